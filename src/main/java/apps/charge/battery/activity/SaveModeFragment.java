/*
 * Lists battery save modes read from SettingsStore and lets the user add, edit, delete and apply
 * them, each action taking a list position. The modes list and its adapter are static fields, and
 * the adapter is given this fragment. Adding and editing both open AddModeActivity with request
 * code 6. onActivityResult then replaces one entry or appends the newest stored mode. Applying a
 * mode stores its id under SAVE_MODE_WILL_RUN, sets SAVE_IS_RUNNING, and changes system settings
 * through SystemToggles. Deleting a mode also rewrites the schedules stored under NEW_VALUE_1 that
 * used it, then has ScheduleFragment.instance reload them.
 */
package apps.charge.battery.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import apps.charge.battery.R;
import apps.charge.battery.data.SettingsStore;
import apps.charge.battery.schedule.SaveModeAdapter;
import apps.charge.battery.schedule.ScheduleItem;
import apps.charge.battery.util.SaveMode;
import apps.charge.battery.util.SystemToggles;

import com.rey.material.widget.FrameLayout;

import java.util.ArrayList;

public class SaveModeFragment extends Fragment {
    /**
     * Static, so all instances share one list. onCreateView replaces it with a fresh read from the
     * store, and onDestroy clears it and sets it to null.
     */
    public static ArrayList<SaveMode> modes = new ArrayList<>();
    /**
     * Static and set to null in onDestroy; onActivityResult checks it for null before use.
     */
    public static SaveModeAdapter modeAdapter;
    private FrameLayout addButton;
    private ListView listView;
    /**
     * Created in onCreateView, and created again in applyMode if it is null.
     */
    private SystemToggles powerSettings;
    /**
     * Created in onCreateView only when null, and closed in onDestroy. loadItems builds nothing
     * while it is null.
     */
    private SettingsStore settingsStore;
    private int selectedPosition = 0;//user selected by click on list item
    public ArrayList<ScheduleItem> items = new ArrayList<>();//schedule items
    public ArrayList<String> names = new ArrayList<>();
    /**
     * Request code 6 is shared with editMode, so onActivityResult tells add from edit only by the
     * RESULT_MODE extra.
     */
    View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_add:
                    Intent addIntent = new Intent(getActivity(), AddModeActivity.class);

                    getActivity().startActivityForResult(addIntent, 6);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                    break;
            }
        }
    };
    private View rootView;
    public static SaveModeFragment instance;

    // schedules are stored as '@'-separated records of seven '_'-separated fields
    private void loadItems() {
        // Clears the list in place, so anyone holding the same list object sees the reload.
        if (items != null)
            items.clear();
        else
            items = new ArrayList<ScheduleItem>();
        String[] strs = null;
        if (settingsStore != null) {
            // Worked example: "false_00_00_08_00_2_1@" splits into one record, because split drops
            // the trailing empty piece. That record then splits into seven fields, giving one
            // item.
            strs = settingsStore.getValue("NEW_VALUE_1").split("@");
            for (int i = 0; i < strs.length; i++) {
                String[] strs_items = strs[i].split("_");
                // A record with fewer than seven fields, such as an empty string, is skipped
                // instead of failing.
                if (strs_items.length > 6) {
                    ScheduleItem item = new ScheduleItem(strs_items[0], strs_items[1], strs_items[2],
                            strs_items[3], strs_items[4], strs_items[5], strs_items[6]);
                    items.add(item);
                }
            }

        }
    }

    /**
     * Writes the fields in the order loadItems reads them, ending each record with '@'. An empty
     * list builds an empty string, and the stored value is then left as it was.
     */
    private void saveItems() {
        String str = "";
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                str = str + items.get(i).isEnabled() + "_" + items.get(i).getStartHour() + "_" + items.get(i).getStartMinute() + "_" + items.get(i).getEndHour()
                        + "_" + items.get(i).getEndMinute() + "_" + items.get(i).getStartMode() + "_" + items.get(i).getEndMode() + "@";
            }
        }
        if (str.length() > 0)
            settingsStore.putValue("NEW_VALUE_1", str);
    }

    /**
     * Sets the static instance to the new fragment. The system rebuilds a fragment without this
     * method, so onCreateView hands SaveModeAdapter the fragment itself.
     */
    public static SaveModeFragment newInstance() {
        Bundle args = new Bundle();
        instance = new SaveModeFragment();
        instance.setArguments(args);

        return instance;
    }

    // resets schedules that referenced the deleted mode to the default modes
    private void updateItemFlags(int id) {
        // Start and end are checked separately, so a schedule that used the deleted id for both
        // gets start mode "2" and end mode "1".
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getStartMode() == id) {
                items.get(i).setStartMode("2");
            }
            if (items.get(i).getEndMode() == id) {
                items.get(i).setEndMode("1");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_battery_save_mode, container, false);
        if (settingsStore == null)
            settingsStore = new SettingsStore(getActivity());

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/RobotoCondensed-Bold.ttf");

        ((TextView) rootView.findViewById(R.id.tv_add)).setTypeface(font);


        names = null;
        names = settingsStore.getNames();

        addButton = (FrameLayout) rootView.findViewById(R.id.btn_add);
        listView = (ListView) rootView.findViewById(R.id.list_view_save_mode);

        addButton.setOnClickListener(addClickListener);
        // A fresh copy from the store starts with its running flags as stored; the block below
        // marks the mode recorded as running.
        modes = settingsStore.getSaveModes();

        // SAVE_MODE_WILL_RUN holds the id of the mode applied last (applyMode writes it). An id
        // not in the list marks no mode as running.
        String saveModeIsRunning = settingsStore.getValue("SAVE_IS_RUNNING");
        if (saveModeIsRunning.equals("true")) {
            int id = Integer.parseInt(settingsStore.getValue("SAVE_MODE_WILL_RUN"));
            for (SaveMode mode : modes)
                if (mode.getId() == id)
                    mode.setRunning(1);
        }
        modeAdapter = new SaveModeAdapter(getActivity(),
                R.layout.save_item, modes, -1, null, this);
        listView.setAdapter(modeAdapter);
        powerSettings = new SystemToggles(getActivity());

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("dev.tag", "onActivityResult Fragment:  requestCode = " + requestCode);
        // Only request code 6 is handled. A null Intent or any null shared field ends the handling
        // with no change.
        if (requestCode == 6) {
            if (data != null) {
                if (modes != null && modeAdapter != null && settingsStore != null) {
                    int modeResult = data.getExtras().getInt("RESULT_MODE");
                    Log.i("dev.tag", "onActivityResult Fragment:  mode = " + modeResult);
                    // RESULT_MODE 1 replaces the entry at RESULT_MODE_POSITION with the stored
                    // mode at the same index. For this to pick the edited mode, the store and the
                    // modes list must share order.
                    if (modeResult == 1) {
                        int position = data.getExtras().getInt(
                                "RESULT_MODE_POSITION");
                        ArrayList<SaveMode> records = settingsStore.getSaveModes();
                        modes.set(position, records.get(position));
                        modeAdapter.notifyDataSetChanged();
                    }
                    // RESULT_MODE 2 appends the last mode in the store.
                    if (modeResult == 2) {
                        ArrayList<SaveMode> records = settingsStore.getSaveModes();
                        modes.add(records.get(records.size() - 1));
                        modeAdapter.notifyDataSetChanged();

                    }
                }
            }
        }

    }

    /**
     * Sends the mode at position and the position itself to AddModeActivity; the reply arrives
     * through onActivityResult with request code 6.
     */
    public void editMode(int position) {
        SaveMode modeEdited = modes.get(position);
        Intent intent = new Intent(getActivity(), AddModeActivity.class);
        intent.putExtra("EDIT_MODE", modeEdited);
        intent.putExtra("EDIT_MODE_POSITION", position);
        getActivity().startActivityForResult(intent,
                6);
    }

    /**
     * Order matters. The mode leaves the list and the store first. Then schedules are reloaded
     * from storage, moved off the deleted id, saved back and shown again on the schedule tab.
     */
    public void deleteMode(int position) {
        // Removes the mode from the shown list before the store, so position refers to the list as
        // the adapter shows it.
        SaveMode modeDelete = modes.remove(position);
        settingsStore.deleteSaveMode(modeDelete.getId());
        // If the deleted mode was the one stored under SAVE_MODE_WILL_RUN, the stored id falls
        // back to "1"; SAVE_IS_RUNNING is left unchanged.
        int idCurrentModeSave = Integer.parseInt(settingsStore.getValue("SAVE_MODE_WILL_RUN"));
        if (modeDelete.getId() == idCurrentModeSave) {
            settingsStore.putValue("SAVE_MODE_WILL_RUN", "1");
        }
        modeAdapter.notifyDataSetChanged();
        // Reloads from the store before the rewrite, so the schedules written back start from the
        // stored ones and not from an earlier copy.
        loadItems();
        updateItemFlags(modeDelete.getId());
        saveItems();
        // The schedule tab keeps its own copy of the records: it reloads them as on resume.
        ScheduleFragment.instance.onResume();
    }

    /**
     * Marks exactly one mode running and stores its id before changing any setting.
     * If a setting then throws, the mode still shows as running, and the remaining settings are
     * skipped silently.
     */
    public void applyMode(int position) {
        try {
            selectedPosition = position;
            if (powerSettings == null)
                powerSettings = new SystemToggles(getActivity());
            // Exactly one flag is set: with three modes and position 1, the flags become 0, 1, 0.
            // A position outside the list leaves every flag at 0. The modes.get below then throws,
            // and the catch swallows it before anything is stored.
            for (int i = 0; i < modes.size(); i++) {
                if (i == selectedPosition) {
                    modes.get(i).setRunning(1);
                } else {
                    modes.get(i).setRunning(0);
                }
            }
            settingsStore.putValue("SAVE_IS_RUNNING", "true");
            settingsStore.putValue("SAVE_MODE_WILL_RUN", "" + modes.get(selectedPosition).getId());
            modeAdapter.notifyDataSetChanged();

            // These four settings are only ever switched off: "0" disables the setting, and any
            // other value leaves it as it is.
            if (modes.get(selectedPosition).getWifi().equals("0")) {
                powerSettings.setWifiEnabled(false);
            }
            if (modes.get(selectedPosition).getMobileData().equals("0")) {
                powerSettings.setMobileDataEnabled(false);
            }
            if (modes.get(selectedPosition).getSync().equals("0")) {
                powerSettings.setMasterSyncEnabled(false);
            }
            if (modes.get(selectedPosition).getBluetooth().equals("0")) {
                powerSettings.setBluetoothEnabled(false);
            }
            // "0", "1" and "2" map to silent, vibrate and normal; any other value leaves the
            // ringer unchanged.
            if (modes.get(selectedPosition).getRingerMode().equals("0")) {
                powerSettings.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            } else if (modes.get(selectedPosition).getRingerMode().equals("1"))
                powerSettings.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            else if (modes.get(selectedPosition).getRingerMode().equals("2"))
                powerSettings.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            // "0" and "1" are passed on as 0 and 1; any other value changes nothing.
            if (modes.get(selectedPosition).getHapticFeedback().equals("0")) {
                powerSettings.setHapticFeedback(0);
            } else if (modes.get(selectedPosition).getHapticFeedback().equals("1")) {
                powerSettings.setHapticFeedback(1);
            }
            // Timeout strings become milliseconds, so "2m" gives 60 * 2 * 1000 = 120000. An
            // unlisted string changes nothing.
            if (modes.get(selectedPosition).getScreenTimeout().equals("15s")) {
                powerSettings.setScreenOffTimeout(getActivity(), 15000);
            } else if (modes.get(selectedPosition).getScreenTimeout().equals("30s")) {
                powerSettings.setScreenOffTimeout(getActivity(), 30000);
            } else if (modes.get(selectedPosition).getScreenTimeout().equals("1m")) {
                powerSettings.setScreenOffTimeout(getActivity(), 60 * 1000);
            } else if (modes.get(selectedPosition).getScreenTimeout().equals("2m")) {
                powerSettings.setScreenOffTimeout(getActivity(), 60 * 2 * 1000);
            } else if (modes.get(selectedPosition).getScreenTimeout().equals("5m")) {
                powerSettings.setScreenOffTimeout(getActivity(), 60 * 5 * 1000);
            } else if (modes.get(selectedPosition).getScreenTimeout().equals("10m")) {
                powerSettings.setScreenOffTimeout(getActivity(), 60 * 10 * 1000);
            } else if (modes.get(selectedPosition).getScreenTimeout().equals("30m")) {
                powerSettings.setScreenOffTimeout(getActivity(), 60 * 30 * 1000);
            }
            // "1000" calls setBrightnessMode(1) instead of setting a level. Each percent string
            // passes its number, so "30%" gives 30. Any other value changes nothing.
            if (modes.get(selectedPosition).getBrightness().equals("1000")) {
                powerSettings.setBrightnessMode(1);
            } else if (modes.get(selectedPosition).getBrightness().equals("10%")) {
                powerSettings.setScreenBrightness(10);
            } else if (modes.get(selectedPosition).getBrightness().equals("20%")) {
                powerSettings.setScreenBrightness(20);
            } else if (modes.get(selectedPosition).getBrightness().equals("30%")) {
                powerSettings.setScreenBrightness(30);
            } else if (modes.get(selectedPosition).getBrightness().equals("50%")) {
                powerSettings.setScreenBrightness(50);
            } else if (modes.get(selectedPosition).getBrightness().equals("80%")) {
                powerSettings.setScreenBrightness(80);
            } else if (modes.get(selectedPosition).getBrightness().equals("100%")) {
                powerSettings.setScreenBrightness(100);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * modes and modeAdapter are static, so clearing and nulling them here affects every instance.
     * The store is closed and released as well.
     */
    @Override
    public void onDestroy() {
        if (modes != null)
            modes.clear();
        modes = null;
        modeAdapter = null;
        powerSettings = null;
        if (settingsStore != null) {
            settingsStore.close();
            settingsStore = null;
        }
        if (names != null)
            names.clear();
        names = null;

        super.onDestroy();
    }

}

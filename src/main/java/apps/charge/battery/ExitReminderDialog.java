package apps.charge.battery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import apps.charge.battery.activity.AddModeActivity;
import apps.charge.battery.activity.SaveModeSettingActivity;
import apps.charge.battery.activity.ScheduleItemActivity;
import apps.charge.battery.data.SettingsStore;
import apps.charge.battery.scan.PathAdapter;
import apps.charge.battery.scan.ResultFragment;
import apps.charge.battery.scan.SizeFormatter;
import apps.charge.battery.schedule.SaveModeAdapter;
import apps.charge.battery.util.SaveMode;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's small dialogs. Each choice dialog shows a list with the current value checked, hands
 * the pick back to the screen that opened it (storing it where that screen expects), and closes.
 */
public class ExitReminderDialog {

    private static final String[] BRIGHTNESS_VALUES = {"1000", "10%", "20%", "30%", "50%", "80%", "100%"};
    private static final String[] TIMEOUT_VALUES = {"15s", "30s", "1m", "2m", "5m", "10m", "30m"};
    private static final String[] SAVE_LEVELS = {"10%", "15%", "20%", "30%", "50%"};

    private Context context;

    public ExitReminderDialog(Context context) {
        this.context = context;
    }

    /**
     * Brightness for AddModeActivity: level 1 is auto ("1000"), levels 2 to 7 are 10% to 100%.
     * The pick goes to AddModeActivity.setBrightness.
     */
    public void showBrightnessDialog(int level) {
        String[] labels = BRIGHTNESS_VALUES.clone();
        labels[0] = context.getString(R.string.auto);
        showChoices(R.string.modes_brightness, labels, level - 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((AddModeActivity) context).setBrightness(BRIGHTNESS_VALUES[which]);
                dialog.dismiss();
            }
        });
    }

    /**
     * Screen timeout for AddModeActivity: levels 1 to 7 are 15 seconds to 30 minutes. The pick
     * goes to AddModeActivity.setTimeout as its code, "15s" to "30m".
     */
    public void showTimeoutDialog(int level) {
        String[] labels = {context.getString(R.string.timeout_15s), context.getString(R.string.timeout_30s),
                context.getString(R.string.timeout_1m), context.getString(R.string.timeout_2m),
                context.getString(R.string.timeout_5m), context.getString(R.string.timeout_10m),
                context.getString(R.string.timeout_30m)};
        showChoices(R.string.modes_screen_timeout, labels, level - 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((AddModeActivity) context).setTimeout(TIMEOUT_VALUES[which]);
                dialog.dismiss();
            }
        });
    }

    /**
     * The mode the battery saver runs: stores the picked mode's id as SAVE_MODE_WILL_RUN and shows
     * its name on the settings screen.
     */
    public void showSavingModeDialog(final SaveModeSettingActivity activity) {
        SettingsStore store = new SettingsStore(activity);
        final ArrayList<SaveMode> modes = store.getSaveModes();
        final String[] names = getNames(modes);
        int checked = indexOfId(modes, store.getValue("SAVE_MODE_WILL_RUN"));
        store.close();
        showChoices(R.string.dialog_saving_mode, names, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SettingsStore store = new SettingsStore(activity);
                store.putValue("SAVE_MODE_WILL_RUN", "" + modes.get(which).getId());
                store.close();
                activity.setSavingModeText(names[which]);
                dialog.dismiss();
            }
        });
    }

    /**
     * The battery level at which the saver runs: stores it as BATTERY_SAVE_LEVEL, e.g. "20%", and
     * shows it on the settings screen.
     */
    public void showSavingWhenDialog(final SaveModeSettingActivity activity) {
        SettingsStore store = new SettingsStore(activity);
        int checked = Arrays.asList(SAVE_LEVELS).indexOf(store.getValue("BATTERY_SAVE_LEVEL"));
        store.close();
        showChoices(R.string.dialog_saving_when, SAVE_LEVELS, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SettingsStore store = new SettingsStore(activity);
                store.putValue("BATTERY_SAVE_LEVEL", SAVE_LEVELS[which]);
                store.close();
                activity.setSavingWhenText(SAVE_LEVELS[which]);
                dialog.dismiss();
            }
        });
    }

    /** Lists the modes for a schedule and hands the picked mode's id to onModeSelected. */
    public void showModePicker(final ScheduleItemActivity activity, int currentModeId) {
        SettingsStore store = new SettingsStore(activity);
        final ArrayList<SaveMode> modes = store.getSaveModes();
        store.close();
        showChoices(R.string.dialog_choose_mode, getNames(modes), indexOfId(modes, "" + currentModeId),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.onModeSelected(modes.get(which).getId());
                        dialog.dismiss();
                    }
                });
    }

    /** Shows a single-choice list with the given entry checked (-1 for none). */
    private void showChoices(int title, String[] labels, int checked, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(labels, checked, listener)
                .show();
    }

    /** The names the mode list shows, in list order. */
    private String[] getNames(ArrayList<SaveMode> modes) {
        String[] names = new String[modes.size()];
        for (int i = 0; i < modes.size(); i++) {
            names[i] = SaveModeAdapter.getDisplayName(context, modes.get(i));
        }
        return names;
    }

    /** The list index of the mode with this id, or -1. */
    private int indexOfId(ArrayList<SaveMode> modes, String id) {
        for (int i = 0; i < modes.size(); i++) {
            if (String.valueOf(modes.get(i).getId()).equals(id))
                return i;
        }
        return -1;
    }

    /**
     * Shows a clean-junk item: its name, its size in bytes, and its files, which ResultFragment
     * keeps in currentItems for the item last tapped.
     */
    public void show(String itemName, Double size) {
        RecyclerView paths = new RecyclerView(context);
        paths.setLayoutManager(new LinearLayoutManager(context));
        paths.setAdapter(new PathAdapter(context, ResultFragment.currentItems));
        new AlertDialog.Builder(context)
                .setTitle(itemName)
                .setMessage(SizeFormatter.formatBytes(size))
                .setView(paths)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}

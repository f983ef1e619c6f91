/*
 * Runs the battery saver screens the way a user would and reads the outcome from system settings,
 * system services and a SettingsStore opened on the same application. row builds a fresh view from
 * the mode list's adapter; text reads a label from a screen or a row; pick taps an item in the
 * latest list dialog. While nothing has been deleted, a mode row's id is its position plus one,
 * and userMode adds copies that become ids 4 and 5. Add and edit screens are built from the
 * intents the saver screen starts, and their results are handed back through receiveResult.
 */
package apps.charge.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import apps.charge.battery.R;
import apps.charge.battery.data.SettingsStore;
import apps.charge.battery.util.BatteryRecord;
import apps.charge.battery.util.SaveMode;
import com.kyleduo.switchbutton.SwitchButton;
import com.nispok.snackbar.SnackbarManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The saving-mode jobs as a user runs them from the battery saver screen. */
@RunWith(RobolectricTestRunner.class)
public class SaveModeJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Reads and writes the same stored values as the screens, so tests can seed state before
     * opening a screen and check it afterwards.
     */
    private final SettingsStore store = new SettingsStore(app);

    private BatterySaverActivity open() {
        return Robolectric.buildActivity(BatterySaverActivity.class).setup().get();
    }

    private View row(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.list_view_save_mode);
        // A new row view on every call, with no recycled view, so it reflects the adapter's
        // current data and click handlers.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(Object view, int id) {
        // An activity is searched from its decor view; anything else must be a View.
        View root = view instanceof Activity ? ((Activity) view).getWindow().getDecorView() : (View) view;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void pick(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void applyingAModeChangesTheSystemSettingsAndMarksItRunning() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Turned on first so that applying the mode visibly turns them off.
        wifi.setWifiEnabled(true);
        ContentResolver.setMasterSyncAutomatically(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        BatterySaverActivity screen = open();
        assertEquals(3, ((ListView) screen.findViewById(R.id.list_view_save_mode)).getCount());
        assertEquals("Sleep Mode", text(row(screen, 1), R.id.tv_mode_name));
        // The built-in modes have no delete icon.
        assertEquals(View.GONE, row(screen, 1).findViewById(R.id.icon_delete_mode).getVisibility());

        row(screen, 1).findViewById(R.id.btn_item_mode).performClick();

        assertFalse(wifi.isWifiEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(AudioManager.RINGER_MODE_SILENT,
                ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
        // After applying Sleep Mode the expected settings are a screen timeout of 15000 ms,
        // brightness 25 and haptic feedback off.
        assertEquals(15000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(25, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED));
        assertEquals("true", store.getValue("SAVE_IS_RUNNING"));
        // Row 1 is the mode with id 2, so that id is recorded as the mode to run.
        assertEquals("2", store.getValue("SAVE_MODE_WILL_RUN"));
    }

    @Test
    public void addThenEditAMode() {
        BatterySaverActivity screen = open();
        ((View) screen.findViewById(R.id.list_view_save_mode).getParent()).findViewById(R.id.btn_add).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // The add screen is built from the exact intent the saver screen started, so it receives
        // the same extras.
        AddModeActivity add = Robolectric.buildActivity(AddModeActivity.class, request.intent).setup().get();

        add.findViewById(R.id.btn_done).performClick();
        // The snackbar appears through the main looper; idling shows it before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(add.getString(R.string.please_enter_name_mode), SnackbarManager.getCurrentSnackbar().getText().toString());
        // With no name nothing is saved, so only the three built-in modes remain.
        assertEquals(3, store.getSaveModes().size());

        ((EditText) add.findViewById(R.id.title_name)).setText("Trip");
        add.findViewById(R.id.fl_wifi).performClick();
        add.findViewById(R.id.fl_brightness).performClick();
        // Item 5 of the brightness dialog; it reads back as "80%" when the mode is edited.
        pick(5);
        add.findViewById(R.id.fl_screen_time_out).performClick();
        // Item 4 of the timeout dialog is stored as "5m".
        pick(4);
        add.findViewById(R.id.btn_done).performClick();
        SaveMode saved = store.getSaveModes().get(3);
        // Sound was not touched, so the ringer keeps the add screen's default of "2".
        assertEquals("2", saved.getRingerMode());
        assertEquals("5m", saved.getScreenTimeout());
        // Passing back the add screen's own result intent refreshes the saver list, so row 3
        // exists.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());

        // Row 3 is the new mode, stored with id 4, which is the id the edit is read back by.
        row(screen, 3).findViewById(R.id.icon_edit_mode).performClick();
        request = shadowOf(screen).getNextStartedActivityForResult();
        AddModeActivity edit = Robolectric.buildActivity(AddModeActivity.class, request.intent).setup().get();
        assertEquals("Trip", text(edit, R.id.title_name));
        // Wifi was toggled off when the mode was added, and sound was left on.
        assertFalse(((SwitchButton) edit.findViewById(R.id.switch_enable_wifi)).isChecked());
        assertTrue(((SwitchButton) edit.findViewById(R.id.switch_enable_sound)).isChecked());
        assertEquals("80%", text(edit, R.id.mode_brightness));
        ((EditText) edit.findViewById(R.id.title_name)).setText("Trip 2");
        // Toggling sound from on changes the stored ringer from "2" to "0".
        edit.findViewById(R.id.fl_sound).performClick();
        edit.findViewById(R.id.btn_done).performClick();
        assertEquals("0", store.getModesById("4").get(0).getRingerMode());
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // The result makes the list show the renamed mode.
        assertEquals("Trip 2", text(row(screen, 3), R.id.tv_mode_name));
    }

    private void userMode(String name) {
        // Copies the mode with id 2 and saves it as a new record, so the first call yields id 4
        // and the second id 5.
        BatteryRecord mode = store.getModesById("2").get(0);
        mode.setName(name);
        store.saveMode(mode, false, 0);
    }

    private static SaveModeSettingActivity settings() {
        return Robolectric.buildActivity(SaveModeSettingActivity.class).setup().get();
    }

    @Test
    public void deletingAModeMovesTheSaverAndSchedulesOffItAndRunningStaysById() {
        userMode("A");
        userMode("B");
        // Seeds the saver to run id 4 and a schedule record that refers to 4 in its last two
        // fields.
        store.putValue("SAVE_MODE_WILL_RUN", "4");
        store.putValue("NEW_VALUE_1", "true_22_0_7_0_4_4@");
        BatterySaverActivity screen = open();
        // Row 3 is "A", id 4. Deleting it must move the saver to id 1 and the schedule's last two
        // fields to 2 and 1, after which the schedule row names Sleep Mode.
        row(screen, 3).findViewById(R.id.icon_delete_mode).performClick();
        assertTrue(store.getModesById("4").isEmpty());
        assertEquals("1", store.getValue("SAVE_MODE_WILL_RUN"));
        assertEquals("true_22_0_7_0_2_1@", store.getValue("NEW_VALUE_1"));
        ListView schedules = screen.findViewById(R.id.list_view_schedule);
        assertEquals("Sleep Mode", text(schedules.getAdapter().getView(0, null, schedules), R.id.schedule_mode));

        // After the deletion row 3 is "B", id 5; applying it records "5", the id and not the
        // position.
        row(screen, 3).findViewById(R.id.btn_item_mode).performClick();
        assertEquals("5", store.getValue("SAVE_MODE_WILL_RUN"));
        // A freshly opened screen must mark row 3 as running, going by the stored id.
        View running = row(open(), 3).findViewById(R.id.icon_mode_running);
        assertEquals(R.drawable.radio_button_checked,
                shadowOf(((ImageView) running).getDrawable()).getCreatedFromResId());
        // The low battery settings screen names the mode with the stored id.
        assertEquals("B", text(settings(), R.id.tv_saving_mode_content));
    }

    @Test
    public void aRecreatedScreenStillAppliesAndDeletesModes() {
        userMode("A");
        ActivityController<BatterySaverActivity> controller =
                Robolectric.buildActivity(BatterySaverActivity.class).setup();
        // The recreated activity must still have working list handlers: applying row 1 records id
        // 2, and deleting row 3 (id 4) leaves three rows.
        BatterySaverActivity screen = controller.recreate().get();
        row(screen, 1).findViewById(R.id.btn_item_mode).performClick();
        assertEquals("2", store.getValue("SAVE_MODE_WILL_RUN"));
        row(screen, 3).findViewById(R.id.icon_delete_mode).performClick();
        assertTrue(store.getModesById("4").isEmpty());
        assertEquals(3, ((ListView) screen.findViewById(R.id.list_view_save_mode)).getCount());
    }

    @Test
    public void lowBatterySettingsAreSetAndShownAfterReopening() {
        SaveModeSettingActivity settings = settings();
        // Auto-run starts disabled.
        assertEquals(settings.getString(R.string.disable), text(settings, R.id.tv_auto_run_save_mode_content));
        settings.findViewById(R.id.ll_saving_mode_content).performClick();
        // While auto-run is disabled, tapping the mode entry opens no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        settings.findViewById(R.id.ll_auto_start_save_mode).performClick();
        settings.findViewById(R.id.ll_saving_mode_content).performClick();
        // Item 2 of the mode dialog shows as the mode_extra string, and item 3 of the threshold
        // dialog shows as "30%".
        pick(2);
        settings.findViewById(R.id.ll_saving_when_content).performClick();
        pick(3);

        // A new activity can only show what was stored, so this proves the choices persisted.
        settings = settings();
        assertTrue(((SwitchButton) settings.findViewById(R.id.switch_auto_start_save_mode)).isChecked());
        assertEquals(settings.getString(R.string.mode_extra), text(settings, R.id.tv_saving_mode_content));
        assertEquals("30%", text(settings, R.id.tv_saving_when_content));
    }
}

/*
 * Checks the schedule part of the battery saver screen and the alarms it drives. Each test gets a
 * fresh, set-up screen from the fields. The stored schedule list is a string of records, each
 * ended by "@" and kept under NEW_VALUE_1, which the tests read back through a SettingsStore.
 * Enabling a schedule arms two daily alarms, and the start alarm's PendingIntent reaches
 * AlarmReceiverStart. ScheduleItemActivity edits, adds or deletes records, and the receiver is
 * also called directly to see which record it follows.
 */
package apps.charge.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import apps.charge.battery.R;
import apps.charge.battery.data.SettingsStore;
import apps.charge.battery.util.BatteryRecord;
import apps.charge.battery.widget.AlarmReceiverStart;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

/** The schedule jobs: the list, editing a schedule, and the daily alarms that switch modes. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SettingsStore store = new SettingsStore(app);
    /**
     * JUnit makes a new instance per test, so every test starts with its own screen.
     */
    private final ActivityController<BatterySaverActivity> controller =
            Robolectric.buildActivity(BatterySaverActivity.class).setup();
    private final BatterySaverActivity screen = controller.get();

    /**
     * Built fresh from the adapter, so it shows the schedules as they are now.
     */
    private View row(int position) {
        ListView list = screen.findViewById(R.id.list_view_schedule);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private int timeout() {
        // Returns 0 when the setting has never been written.
        return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0);
    }

    private static ScheduleItemActivity editFirst() {
        // Opens the item screen in edit mode on the schedule at index 0.
        Intent intent = new Intent().putExtra("isEdit", true).putExtra("modeEdit", 0);
        return Robolectric.buildActivity(ScheduleItemActivity.class, intent).setup().get();
    }

    @Test
    public void enablingArmsTheDailyAlarmsWhoseStartAppliesTheStartMode() throws Exception {
        assertEquals("00:00 - 08:00", text(row(0), R.id.schedule_time));
        assertEquals("Sleep Mode", text(row(0), R.id.schedule_mode));
        // The default schedule is off, so no alarm exists yet.
        assertTrue(alarms().isEmpty());

        row(0).findViewById(R.id.btn_item_schedule).performClick();
        assertEquals(2, alarms().size());
        ScheduledAlarm start = alarms().get(0);
        // The order of the two alarms is not relied on; the start alarm is picked by the receiver
        // class its intent targets.
        if (!shadowOf(start.operation).getSavedIntent().getComponent().getClassName().equals(
                AlarmReceiverStart.class.getName())) {
            start = alarms().get(1);
        }
        assertEquals(AlarmManager.INTERVAL_DAY, start.interval);
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(start.triggerAtTime);
        assertTrue(next.after(Calendar.getInstance()));
        // Hour plus minute is 0 only when both are 0, so the start alarm fires at midnight,
        // matching "00:00".
        assertEquals(0, next.get(Calendar.HOUR_OF_DAY) + next.get(Calendar.MINUTE));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Sending the operation delivers the broadcast; idling then runs the receiver, which
        // applies Sleep Mode and turns wifi off.
        start.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wifi.isWifiEnabled());

        row(0).findViewById(R.id.btn_item_schedule).performClick();
        // Toggling again cancels both alarms.
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void editingSetsTimesAndModesAndAddAndDeleteChangeTheList() {
        row(0).findViewById(R.id.icon_more).performClick();
        ScheduleItemActivity item = Robolectric.buildActivity(ScheduleItemActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        item.findViewById(R.id.btn_start_time).performClick();
        item.getFragmentManager().executePendingTransactions();
        // The picker is a fragment; pending transactions must run before it can be found by its
        // tag.
        assertNotNull(item.getFragmentManager().findFragmentByTag("Timepickerdialog"));
        // Sets the time through the callback rather than the picker's UI: 22:30.
        item.onTimeSet(null, 22, 30, 0);
        item.findViewById(R.id.ll_on_time_switch).performClick();
        // Item 2 of the mode dialog is Extra Mode, which the record stores as 3.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        item.findViewById(R.id.icon_add).performClick();
        // Saved but still off: the start is now 22_30 and the mode field 3, which the list shows
        // as "22:30 - 08:00" and Extra Mode.
        assertEquals("false_22_30_8_0_3_1@", store.getValue("NEW_VALUE_1"));
        // Pausing and resuming makes the screen reload the list from the store.
        controller.pause().resume();
        assertEquals("22:30 - 08:00", text(row(0), R.id.schedule_time));
        assertEquals("Extra Mode", text(row(0), R.id.schedule_mode));

        screen.findViewById(R.id.btn_add_layout).findViewById(R.id.btn_add).performClick();
        item = Robolectric.buildActivity(ScheduleItemActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        item.findViewById(R.id.icon_add).performClick();
        // A new schedule is appended with the defaults, 00:00 to 08:00 with Sleep Mode.
        assertEquals("false_22_30_8_0_3_1@false_0_0_8_0_2_1@", store.getValue("NEW_VALUE_1"));

        item = editFirst();
        item.findViewById(R.id.icon_delete).performClick();
        // Deleting index 0 leaves only the record that was added.
        assertEquals("false_0_0_8_0_2_1@", store.getValue("NEW_VALUE_1"));
    }

    @Test
    public void aRecreatedScreenKeepsItsScheduleListAndToggles() {
        // Recreating must leave a working screen whose toggle still stores the schedule as enabled
        // and arms two alarms.
        BatterySaverActivity again = controller.recreate().get();
        assertFalse(again.isFinishing());
        ListView list = again.findViewById(R.id.list_view_schedule);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_item_schedule).performClick();
        assertEquals("true_0_0_8_0_2_1@", store.getValue("NEW_VALUE_1"));
        assertEquals(2, alarms().size());
    }

    @Test
    public void theModePickerHandsOnIdsAndTheReceiversUseTheLastEnabledRecord() {
        // Saving mode 3 twice adds ids 4 and 5; deleting 4 leaves ids 1, 2, 3 and 5.
        BatteryRecord mode = store.getModesById("3").get(0);
        store.saveMode(mode, false, 0);
        store.saveMode(mode, false, 0);
        store.deleteSaveMode(4);
        ScheduleItemActivity item = editFirst();
        item.findViewById(R.id.ll_on_time_recovery).performClick();
        // Item 3 of the picker is the fourth mode, whose id is 5, so the record stores 5, not 4.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        item.findViewById(R.id.icon_add).performClick();
        assertEquals("false_0_0_8_0_2_5@", store.getValue("NEW_VALUE_1"));

        // Three records, the first and third enabled; the receiver follows the last enabled one,
        // mode 2, and sets the Sleep Mode timeout of 15000.
        store.putValue("NEW_VALUE_1", "true_1_0_2_0_3_1@false_1_0_2_0_1_1@true_1_0_2_0_2_1@");
        new AlarmReceiverStart().onReceive(app, new Intent());
        assertEquals(15000, timeout());
        // Reset so the next check sees a new write rather than the earlier one.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0);
        store.putValue("NEW_VALUE_1", "false_1_0_2_0_3_1@");
        // With only a disabled record stored, the assertion still expects the receiver to write
        // 15000.
        new AlarmReceiverStart().onReceive(app, new Intent());
        assertEquals(15000, timeout());
    }
}

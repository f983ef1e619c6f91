/*
 * Robolectric tests that build SettingActivity, click its rows and switches, and check the intents
 * it starts, the strings written to SettingsStore and the broadcast it sends. The test's store is
 * opened on the same application context the activity uses. A value the test writes is therefore
 * what the activity reads on its next click, and values written by clicks can be read back by a
 * freshly built activity.
 */
package apps.charge.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CompoundButton;
import apps.charge.battery.R;
import apps.charge.battery.data.SettingsStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen opens the other settings screens and stores its switches. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SettingsStore store = new SettingsStore(app);

    /**
     * Clicks the view and returns the intent of the activity it started. The result is null when
     * nothing was started, so a caller that dereferences it fails on a row that opens no screen.
     */
    private static Intent click(SettingActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowsOpenTheirScreensAndTheAlarmAsksForANewPinFirst() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(LanguageActivity.class.getName(),
                click(activity, R.id.btn_language).getComponent().getClassName());
        assertEquals(NotificationActivity.class.getName(),
                click(activity, R.id.btn_notification).getComponent().getClassName());
        assertEquals(IgnoreAppActivity.class.getName(),
                click(activity, R.id.btn_ignore_app).getComponent().getClassName());
        assertEquals(FastChargeSettingActivity.class.getName(),
                click(activity, R.id.btn_fast_charge).getComponent().getClassName());
        Intent unplug = click(activity, R.id.btn_unplug_alarm);
        assertEquals(UnplugActivity.class.getName(), unplug.getComponent().getClassName());
        // MODE 1 is what the alarm row sends while the store holds no PIN.
        assertEquals(1, unplug.getIntExtra("MODE", -1));

        // The PIN is stored after the activity was built. The MODE changing to 2 shows that the
        // row reads the store at each click, not once at creation.
        store.putValue("UNPLUG_REMIN_PASS", "pass_1234");
        assertEquals(2, click(activity, R.id.btn_unplug_alarm).getIntExtra("MODE", -1));
    }

    @Test
    public void switchesStoreWhatTheirReadersParseAndShowItAgain() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        int[] ids = {R.id.switch_temp_unit, R.id.switch_exit_tip, R.id.switch_charge_complete,
                R.id.switch_status_notification, R.id.switch_kill_screen_off};
        // Each switch is clicked once, so the asserted strings are the values after a single
        // toggle. TEMP_REMINDER_LEVEL changes too, although none of the clicked ids is named for
        // it.
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
        assertEquals("0", store.getValue("TEMP_UNIT"));
        assertEquals("0", store.getValue("TEMP_REMINDER_LEVEL"));
        assertEquals("true", store.getValue("CHARGE_COMPLETE_REMIN"));
        assertEquals("false", store.getValue("SHOW_NOTIFI_TOOLBAR"));
        assertEquals("true", store.getValue("SKILL_WHEN_TURN_OFF"));
        // Index 0 requires the notification update to be the first broadcast sent during these
        // clicks.
        Intent update = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("POWER_DOCTOR_NOTIFICATION_UPDATE", update.getAction());
        assertEquals(1, update.getIntExtra("POWER_DOCTOR_NOTIFICATION_UPDATE_MODE", -1));

        // A second activity built on the same store must show the saved states, so the switches
        // read back the strings written above.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((CompoundButton) again.findViewById(R.id.switch_temp_unit)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.switch_charge_complete)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.switch_status_notification)).isChecked());
    }
}

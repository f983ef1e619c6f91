/*
 * Checks that FastChargeSettingActivity writes each of its five switches to the settings store and
 * shows them again when reopened. It also checks that the other rows are locked while auto start
 * is off. The shown helper reads the switches in a fixed order and the stored helper reads the
 * matching keys in the same order, so the two can be compared position by position.
 */
package apps.charge.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;
import apps.charge.battery.R;
import apps.charge.battery.data.SettingsStore;
import com.kyleduo.switchbutton.SwitchButton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The fast-charge settings screen: five switches kept in the settings store. */
@RunWith(RobolectricTestRunner.class)
public class FastChargeSettingActivityTest {

    /**
     * The order is auto start, Wi-Fi, brightness, Bluetooth and sync, and it matches the key order
     * in stored.
     */
    private static final int[] SWITCHES = {R.id.switch_auto_start_on, R.id.switch_enable_wifi_on,
            R.id.switch_enable_brightness_on, R.id.switch_enable_bluetooth_on, R.id.switch_enable_sync_on};

    /**
     * Builds one digit per switch, so the string "01000" means only the Wi-Fi switch is on.
     */
    private static String shown(Activity activity) {
        String states = "";
        for (int id : SWITCHES) {
            states += ((SwitchButton) activity.findViewById(id)).isChecked() ? "1" : "0";
        }
        return states;
    }

    private static String stored(Activity activity) {
        SettingsStore store = new SettingsStore(activity);
        // A key that was never written reads as "NULL", as the second test shows.
        String values = store.getValue("AUTO_OPEN_BATTERY_DOCTTOR") + " " + store.getValue("SKIP_WIFI_ON") + " "
                + store.getValue("AUTO_BRIGHTESS_ON") + " " + store.getValue("MEMORY_REMINDER") + " "
                + store.getValue("MEMORY_REMINDER_LEVEL");
        store.close();
        return values;
    }

    @Test
    public void switchesAreStoredAndShownAgainOnReopening() {
        ActivityController<FastChargeSettingActivity> first = Robolectric.buildActivity(FastChargeSettingActivity.class).setup();
        Activity activity = first.get();
        // On a fresh store only the Wi-Fi switch starts on.
        assertEquals("01000", shown(activity));
        // Auto start is turned on first, so the rows after it are enabled. Taps on a row and on
        // its switch both toggle it.
        activity.findViewById(R.id.ll_auto_start_on).performClick();
        activity.findViewById(R.id.ll_wifi_on).performClick();
        activity.findViewById(R.id.switch_enable_brightness_on).performClick();
        activity.findViewById(R.id.ll_bluetooth_on).performClick();
        activity.findViewById(R.id.switch_enable_sync_on).performClick();
        // Wi-Fi was on by default, so one tap stores false.
        assertEquals("true false true true true", stored(activity));
        activity.findViewById(R.id.icon_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The first screen is destroyed before reopening, so the second one can only read its
        // state from the store.
        first.pause().stop().destroy();

        Activity reopened = Robolectric.buildActivity(FastChargeSettingActivity.class).setup().get();
        // Every switch now reads back as stored, with Wi-Fi off.
        assertEquals("10111", shown(reopened));
        assertEquals(reopened.getString(R.string.enable),
                ((TextView) reopened.findViewById(R.id.tv_auto_start)).getText().toString());
    }

    @Test
    public void autoStartOffDisablesTheOtherRows() {
        Activity activity = Robolectric.buildActivity(FastChargeSettingActivity.class).setup().get();
        // Auto start is off by default, so this tap is ignored.
        activity.findViewById(R.id.ll_bluetooth_on).performClick();
        assertFalse(activity.findViewById(R.id.switch_enable_bluetooth_on).isEnabled());
        // Only the auto-start and brightness keys were written; the three keys still reading
        // "NULL" show the blocked tap stored nothing.
        assertEquals("false NULL false NULL NULL", stored(activity));
    }
}

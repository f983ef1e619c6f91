/*
 * Checks the battery-info screen against battery states sent as sticky ACTION_BATTERY_CHANGED
 * broadcasts. The first test sets the temperature unit and capacity before opening and waits for
 * the intro animation to settle. It then compares each label, sends a second state and presses
 * both buttons. The second test recreates the screen and checks that the old instance stops
 * refreshing its CPU usage. Both poll with waitFor and read labels with text, shared from
 * CleanRAMActivityTest.
 */
package apps.charge.battery.activity;

import static apps.charge.battery.activity.CleanRAMActivityTest.text;
import static apps.charge.battery.activity.CleanRAMActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import apps.charge.battery.R;
import apps.charge.battery.data.SettingsStore;
import apps.charge.battery.util.ThemeColors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Battery info as a user sees it: the battery and CPU details, and the two buttons. */
@RunWith(RobolectricTestRunner.class)
public class BatteryInfoActivityTest {

    /**
     * Builds one battery state with a fixed 4200 mV, Li-ion technology and good health. The
     * temperature is in tenths of a degree Celsius, as BatteryManager reports it.
     */
    private static Intent battery(int level, int plugged, int temperature, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200).putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    @Test
    public void showsTheBatteryInTheChosenUnitAndTheCpuAndOpensSaverAndCoolDown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingsStore store = new SettingsStore(app);
        // With TEMP_UNIT set to "0" the screen shows temperatures in Fahrenheit, as the assertions
        // below expect.
        store.putValue("TEMP_UNIT", "0");
        store.close();
        // Sets a static capacity of 3000 mAh. The current charge shown is this times the level: 60
        // % of 3000 is 1800 mAh.
        ThemeColors.batteryCapacity = 3000;
        // Sent before the activity starts, so the sticky state reaches it as soon as it registers:
        // USB power at 40.0 °C, charging.
        app.sendStickyBroadcast(battery(60, BatteryManager.BATTERY_PLUGGED_USB, 400, BatteryManager.BATTERY_STATUS_CHARGING));
        final BatteryInfoActivity activity = Robolectric.buildActivity(BatteryInfoActivity.class).setup().get();

        // The wheels' intro climbs past the level and settles on it.
        waitFor(() -> text(activity, R.id.tv_battery_info).equals(" 60%"));
        // waitFor can return while the intro is still passing the level. The extra two seconds and
        // an idle check that it has settled on 60 %.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" 60%", text(activity, R.id.tv_battery_info));
        assertEquals("4.2V|Good|Li-ion| 1800mAh| 3000mAh|Charging|USB charging", text(activity, R.id.tv_voltage)
                + "|" + text(activity, R.id.tv_health) + "|" + text(activity, R.id.tv_battery_type)
                + "|" + text(activity, R.id.tv_current_power) + "|" + text(activity, R.id.tv_max_power)
                + "|" + text(activity, R.id.tv_battery_status) + "|" + text(activity, R.id.tv_charging_status));
        assertEquals(View.GONE, activity.findViewById(R.id.fl_charge_count).getVisibility());
        // Cores are printed right-aligned in two characters, so 8 cores show as " 8".
        assertEquals(String.format("%2d", Runtime.getRuntime().availableProcessors()), text(activity, R.id.tv_cores));
        // CPU temperature and usage come from background work, so they are polled for rather than
        // read at once.
        waitFor(() -> text(activity, R.id.tv_tem_cpu).endsWith("\u00b0F") && text(activity, R.id.tv_cpu_info).endsWith("%"));

        // Later broadcasts set the values at once: hot and low shows orange; full overrides the plug.
        app.sendStickyBroadcast(battery(20, BatteryManager.BATTERY_PLUGGED_AC, 510, BatteryManager.BATTERY_STATUS_FULL));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" 20%|123.8\u00b0F|Full|Not charging", text(activity, R.id.tv_battery_info) + "|"
                + text(activity, R.id.tv_tem) + "|" + text(activity, R.id.tv_battery_status)
                + "|" + text(activity, R.id.tv_charging_status));
        // Both a 20 % level and 51.0 °C are expected in deep orange.
        int orange = activity.getResources().getColor(R.color.color_deep_orange);
        assertEquals(orange, ((TextView) activity.findViewById(R.id.tv_battery_info)).getCurrentTextColor());
        assertEquals(orange, ((TextView) activity.findViewById(R.id.tv_tem)).getCurrentTextColor());

        activity.findViewById(R.id.btn_save_battery).performClick();
        assertEquals(BatterySaverActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_cool_down).performClick();
        Intent coolDown = shadowOf(activity).getNextStartedActivity();
        assertEquals(CoolDownCPUActivity.class.getName(), coolDown.getComponent().getClassName());
        // The default is true, so the assertion fails when the extra is missing; the screen must
        // pass KILL as false.
        assertFalse(coolDown.getBooleanExtra("KILL", true));
        activity.finish();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCpuRefreshStopsWhenTheScreenIsRecreated() throws Exception {
        ActivityController<BatteryInfoActivity> controller = Robolectric.buildActivity(BatteryInfoActivity.class).setup();
        final BatteryInfoActivity activity = controller.get();
        // The refresh passes show the usage with a decimal, the intro in whole percents; the intro
        // must be over, or its last steps would overwrite the text below.
        waitFor(() -> text(activity, R.id.tv_cpu_info).contains(".")
                && !ReflectionHelpers.<Boolean>getField(activity, "isUpdatingCpuPer"));
        // Recreating destroys this instance. Its views stay reachable through the old reference,
        // so a refresh still running on it would replace "old".
        controller.recreate();
        ((TextView) activity.findViewById(R.id.tv_cpu_info)).setText("old");
        // A second and a half of real time plus an idle gives any refresh left on the old instance
        // time to post and run.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("old", text(activity, R.id.tv_cpu_info));
    }
}

package apps.charge.battery.activity;

import static apps.charge.battery.activity.CleanRAMActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import apps.charge.battery.R;
import apps.charge.battery.myservice.BatteryHistoryService;
import apps.charge.battery.util.DateUtil;
import com.github.mikephil.charting.charts.LineChart;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The charge history as a user sees it, with the recorder the screen starts hearing the battery. */
@RunWith(RobolectricTestRunner.class)
public class BatteryChargeHistoryTest {

    private Application app;

    /** Opens the history screen once, and runs the recorder it starts. */
    @Before
    public void openOnceAndRecord() {
        app = RuntimeEnvironment.getApplication();
        BatteryChargeHistory first = open();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BatteryHistoryService.class.getName(), started.getComponent().getClassName());
        assertNull(((LineChart) first.findViewById(R.id.today_chart)).getData());
        Robolectric.buildService(BatteryHistoryService.class, started).create().startCommand(0, 1);
    }

    private static BatteryChargeHistory open() {
        BatteryChargeHistory activity = Robolectric.buildActivity(BatteryChargeHistory.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void battery(int level, int plugged, int status) {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_STATUS, status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheLastChargeAndTodaysLine() {
        battery(45, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        battery(50, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING);
        battery(100, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_FULL);
        String fullAt = new SimpleDateFormat("HH:mm 'Today'").format(new Date());
        battery(100, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);

        BatteryChargeHistory activity = open();
        assertEquals("0|1|0", text(activity, R.id.value_healthy) + "|" + text(activity, R.id.value_full)
                + "|" + text(activity, R.id.value_over));
        assertEquals(fullAt, text(activity, R.id.value_last_full));
        assertEquals("AC charging|0 h 00 min|50%", text(activity, R.id.value_mode) + "|"
                + text(activity, R.id.value_duration) + "|" + text(activity, R.id.value_quantity));
        assertEquals(DateUtil.getTodayDate(), text(activity, R.id.date));
        assertTrue(((LineChart) activity.findViewById(R.id.today_chart)).getData().getDataSetCount() > 1);
        assertNull(((LineChart) activity.findViewById(R.id.yesterday_chart)).getData());
    }

    @Test
    public void afterTheDateChangesYesterdaysPageShowsThatDay() {
        battery(80, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // The readings so far were taken yesterday; the next one comes on a new day.
        app.getSharedPreferences("config", 0).edit().putString("day", DateUtil.getYesterdayDate()).commit();
        battery(79, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);

        BatteryChargeHistory activity = open();
        ((ViewPager) activity.findViewById(R.id.chart)).setCurrentItem(1);
        assertEquals(DateUtil.getYesterdayDate(), text(activity, R.id.date));
        assertTrue(((LineChart) activity.findViewById(R.id.yesterday_chart)).getData().getDataSetCount() > 0);
        assertNull(((LineChart) activity.findViewById(R.id.before_yesterday_chart)).getData());
    }
}

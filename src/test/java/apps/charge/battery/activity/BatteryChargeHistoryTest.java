/*
 * Checks the charge-history screen end to end. Setup opens the screen once, which must start
 * BatteryHistoryService, then creates and starts that service so it records battery broadcasts.
 * Each test sends a series of battery states, opens the screen again and reads its labels and
 * charts. A chart is measured by how many paths it strokes on Robolectric's legacy shadow canvas.
 */
package apps.charge.battery.activity;

import static apps.charge.battery.activity.CleanRAMActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import apps.charge.battery.R;
import apps.charge.battery.myservice.BatteryHistoryService;
import apps.charge.battery.util.DateUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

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
        // Before anything is recorded, today's chart draws no path.
        assertEquals(0, lines(first, R.id.today_chart));
        // Robolectric does not run started services by itself, so the test creates and starts this
        // one; without it none of the broadcasts below would be recorded.
        Robolectric.buildService(BatteryHistoryService.class, started).create().startCommand(0, 1);
    }

    private static BatteryChargeHistory open() {
        BatteryChargeHistory activity = Robolectric.buildActivity(BatteryChargeHistory.class).setup().get();
        // Runs whatever the screen posted to the main looper while opening, so its labels are
        // filled before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** How many lines a chart draws; with none it shows its no-data text. */
    private static int lines(Activity activity, int chart) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        activity.findViewById(chart).layout(0, 0, 400, 300);
        activity.findViewById(chart).draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        // Counts the drawPath calls the shadow canvas recorded; anything drawn by other canvas
        // calls is not counted.
        return drawn.getPathPaintHistoryCount();
    }

    private void battery(int level, int plugged, int status) {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_STATUS, status));
        // The broadcast is plain, not sticky. Idling delivers it to the registered receivers
        // before the next state is sent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheLastChargeAndTodaysLine() {
        // The states go discharging at 45 %, plugged into AC at 50 %, full at 100 %, then
        // unplugged. The charge runs from 50 to 100, so the quantity shown is 50 %. All states
        // arrive within the same moment, so the duration is 0 h 00 min.
        battery(45, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        battery(50, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING);
        battery(100, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_FULL);
        // Taken right after the full state, so it matches the minute the recorder stored for it.
        String fullAt = new SimpleDateFormat("HH:mm 'Today'").format(new Date());
        battery(100, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);

        BatteryChargeHistory activity = open();
        assertEquals(fullAt, text(activity, R.id.value_last_full));
        assertEquals("AC charging|0 h 00 min|50%", text(activity, R.id.value_mode) + "|"
                + text(activity, R.id.value_duration) + "|" + text(activity, R.id.value_quantity));
        assertEquals(DateUtil.getTodayDate(), text(activity, R.id.date));
        assertTrue(lines(activity, R.id.today_chart) > 1);
        // No state was sent on an earlier day, so yesterday's chart draws nothing.
        assertEquals(0, lines(activity, R.id.yesterday_chart));
    }
}

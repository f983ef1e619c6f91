/*
 * Drives CleanRAMActivity through Robolectric against a fake set of running processes served by
 * RunningAppsShadow, and checks the rows, totals, kills and result the screen produces. The device
 * method refills the shadow's shared static lists before every test, so one test's processes and
 * kills never carry into the next. The test scans, unticks an app, boosts and presses Done,
 * asserting the visible text at each step. The static helpers waitFor and text are shared with
 * CoolDownCPUActivityTest.
 */
package apps.charge.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import apps.charge.battery.R;
import apps.charge.battery.data.SettingsStore;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

/** The RAM boost as a user runs it: scan, untick an app, boost, done. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningAppsShadow.class)
public class CleanRAMActivityTest {

    /** Lets the screen's tasks and animations run until done holds. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // Each pass sleeps 10 ms of real time so background threads can progress, then advances
        // the main looper by 50 ms so posted callbacks and animations run; at most 1000 passes
        // gives about 10 s of real time.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Checking once more after the loop turns a timeout into a failed test rather than a
        // silent continue.
        assertTrue(done.call());
    }

    @Before
    public void device() {
        // The shadow's lists are static and outlive a single test, so they are emptied before new
        // processes are added.
        RunningAppsShadow.services.clear();
        RunningAppsShadow.killed.clear();
        // The fourth value shows as megabytes after dividing by 1024, so 100 * 1024 becomes the
        // row text "100.0MB".
        RunningAppsShadow.run("com.small", "Small", 11, 100 * 1024);
        // The ":remote" suffix checks that the kill targets the package name, "com.big", and not
        // the process name.
        RunningAppsShadow.run("com.big:remote", "Big", 12, 800 * 1024);
        RunningAppsShadow.run("com.mid", "Mid", 13, 300 * 1024);
        RunningAppsShadow.run("com.kept", "Kept", 14, 200 * 1024);
        // This entry carries the app's own package, which must never be listed or killed.
        RunningAppsShadow.run("apps.charge.battery", "Self", 15, 50 * 1024);
    }

    @Test
    public void boostKillsTheTickedAppsAndReportsTheirMemory() throws Exception {
        // The ignored package is stored before the activity is built, so the scan already sees
        // com.kept as excluded.
        SettingsStore store = new SettingsStore(RuntimeEnvironment.getApplication());
        store.addIgnoredPackage("com.kept");
        ActivityController<CleanRAMActivity> controller = Robolectric.buildActivity(
                CleanRAMActivity.class, new Intent().putExtra("KILL", false)).create();
        final CleanRAMActivity activity = controller.get();
        // The activity is only created and is still scanning, so back must be ignored and the
        // screen must not finish.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        controller.start().resume().visible();
        final ListView list = activity.findViewById(R.id.list_view);
        // The adapter is only set once the scan completes.
        waitFor(() -> list.getAdapter() != null);

        // Largest memory first, the own app left out, the excluded app unticked.
        shadowOf(list).populateItems();
        // The count of 4 leaves out Self; ticked rows sum to 800 + 300 + 100 = 1200 MB, and 1200 /
        // 1024 = 1.17, hence "1.17GB" for the boost label.
        assertEquals("Big 800.0MB true|Mid 300.0MB true|Kept 200.0MB false|Small 100.0MB true|",
                rows(list));
        assertEquals("4", text(activity, R.id.app_count));
        assertEquals("Boost 1.17GB", text(activity, R.id.tv_scanning));

        // Untick Mid with a tap on its row: it is kept from now on.
        list.getChildAt(1).performClick();
        // The rows are populated again so the row views reflect the changed tick.
        shadowOf(list).populateItems();
        assertTrue(rows(list).startsWith("Big 800.0MB true|Mid 300.0MB false|"));
        assertTrue(store.getWhitelist().contains("com.mid"));
        // With Mid unticked the total is 800 + 100 = 900 MB, which stays under 1 GB and is shown
        // in MB with the exact spacing asserted.
        assertEquals("Boost  900MB", text(activity, R.id.tv_scanning));

        activity.findViewById(R.id.btn_boost).performClick();
        // Only ticked apps are killed, in row order: Mid was unticked by the tap, Kept by the
        // stored list, and Self was never listed.
        assertEquals(Arrays.asList("com.big", "com.small"), RunningAppsShadow.killed);
        final View done = activity.findViewById(R.id.ll_btn_done);
        // The boost image gains a background once the boost animation starts.
        waitFor(() -> activity.findViewById(R.id.img_ram_boost).getBackground() != null);
        Thread.sleep(300); // the boost task blocks back once its worker starts; it runs 2.5 s
        // Back pressed while the boost runs must also be ignored.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        waitFor(() -> done.getVisibility() == View.VISIBLE);
        assertEquals("Boosted 900MB", text(activity, R.id.tv_boost_complete_info));

        done.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Done finishes with RESULT_OK and a RESULT_MODE of 11.
        assertEquals(11, shadowOf(activity).getResultIntent().getIntExtra("RESULT_MODE", 0));
        store.close();
    }

    /** Each row's label, memory and tick, as shown. */
    private static String rows(ListView list) {
        String rows = "";
        // Only populated child views are counted, so callers run populateItems first.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows += ((TextView) row.findViewById(R.id.tv_app_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_app_memory)).getText() + " "
                    + ((CheckBox) row.findViewById(R.id.cb_app_selected)).isChecked() + "|";
        }
        return rows;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void rotationKeepsTheAppRunning() {
        // ShadowProcess records kills statically, so they are cleared before checking that
        // recreate kills nothing.
        ShadowProcess.clearKilledProcesses();
        Robolectric.buildActivity(CleanRAMActivity.class).setup().recreate();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}

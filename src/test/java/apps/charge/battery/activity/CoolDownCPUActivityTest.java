/*
 * Runs CoolDownCPUActivity end to end on the fake processes from RunningAppsShadow: the scan, back
 * ignored during it, the kills, and the result that Done returns. There is no @Before here, so the
 * single flow test resets the shadow's static lists itself. It shares waitFor and text with
 * CleanRAMActivityTest.
 */
package apps.charge.battery.activity;

import static apps.charge.battery.activity.CleanRAMActivityTest.text;
import static apps.charge.battery.activity.CleanRAMActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import apps.charge.battery.R;
import apps.charge.battery.data.SettingsStore;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

/** The CPU cool-down as a user runs it: every running app off the list is killed, then Done. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningAppsShadow.class)
public class CoolDownCPUActivityTest {

    @Test
    public void killsTheAppsNotOnTheListAndShowsTheDeviceCool() throws Exception {
        // The lists are static and shared with CleanRAMActivityTest, so they are emptied here. The
        // memory value of 1 plays no part in this screen's asserts.
        RunningAppsShadow.services.clear();
        RunningAppsShadow.killed.clear();
        RunningAppsShadow.run("com.a", "A", 21, 1);
        RunningAppsShadow.run("com.b:remote", "B", 22, 1);
        RunningAppsShadow.run("com.kept", "Kept", 23, 1);
        RunningAppsShadow.run("apps.charge.battery", "Self", 24, 1);
        // The store is written and closed before the activity starts, so the scan sees com.kept as
        // excluded.
        SettingsStore store = new SettingsStore(RuntimeEnvironment.getApplication());
        store.addIgnoredPackage("com.kept");
        store.close();

        final Activity activity = Robolectric.buildActivity(CoolDownCPUActivity.class,
                new Intent().putExtra("KILL", false)).setup().get();
        // Back is pressed once the scanning text shows, and the screen must stay open.
        waitFor(() -> text(activity, R.id.tv_cpu_cool_down_content_info).startsWith("Scanning"));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        final View done = activity.findViewById(R.id.ll_btn_done);
        waitFor(() -> done.getVisibility() == View.VISIBLE);
        // The kills are compared as sets because their order is not asserted. "com.b" shows the
        // ":remote" suffix stripped, while Kept and Self are spared.
        assertEquals(new HashSet<>(Arrays.asList("com.a", "com.b")),
                new HashSet<>(RunningAppsShadow.killed));
        assertEquals("Your device is cool now", text(activity, R.id.tv_cpu_cool_down_info));

        done.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result matches the RAM screen: RESULT_OK with RESULT_MODE 11.
        assertEquals(11, shadowOf(activity).getResultIntent().getIntExtra("RESULT_MODE", 0));
    }

    @Test
    public void rotationKeepsTheAppRunning() {
        // Kills are recorded statically, so they are cleared before checking that a recreate kills
        // nothing.
        ShadowProcess.clearKilledProcesses();
        Robolectric.buildActivity(CoolDownCPUActivity.class).setup().recreate();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}

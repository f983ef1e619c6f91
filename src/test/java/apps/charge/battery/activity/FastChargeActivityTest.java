/*
 * Runs FastChargeActivity in its OPTIMIZE mode and checks what it stops and switches off according
 * to the stored fast-charge settings. Each test starts with Wi-Fi, Bluetooth and sync on and
 * brightness set to manual. The optimize helper writes four setting values, one ignored package
 * and one running service, launches the screen and polls until Done shows. The tests then read
 * device state from the Android managers and shadows to see which switches changed.
 */
package apps.charge.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import apps.charge.battery.R;
import apps.charge.battery.data.SettingsStore;
import apps.charge.battery.util.ThemeColors;
import java.time.Duration;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** Optimize: stops background apps, then switches off what the fast-charge settings say. */
@RunWith(RobolectricTestRunner.class)
public class FastChargeActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    private final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    @Before
    public void everythingOn() {
        wifi.setWifiEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ContentResolver.setMasterSyncAutomatically(true);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /** Stores the four switches, runs a service of packageName, then optimizes as the home screen does. */
    private FastChargeActivity optimize(String wifiOn, String brightness, String bluetooth, String sync,
            String packageName) throws InterruptedException {
        // The keys keep their names as stored: AUTO_BRIGHTESS_ON drives brightness,
        // MEMORY_REMINDER drives Bluetooth and MEMORY_REMINDER_LEVEL drives sync.
        SettingsStore store = new SettingsStore(context);
        store.putValue("SKIP_WIFI_ON", wifiOn);
        store.putValue("AUTO_BRIGHTESS_ON", brightness);
        store.putValue("MEMORY_REMINDER", bluetooth);
        store.putValue("MEMORY_REMINDER_LEVEL", sync);
        // com.kept.app is always ignored, so a service of that package must survive.
        store.addIgnoredPackage("com.kept.app");
        store.close();
        // A single running service in a ":remote" process of packageName is the only candidate for
        // a background kill.
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(packageName, packageName + ".Sync");
        service.process = packageName + ":remote";
        shadowOf(activityManager).setServices(Collections.singletonList(service));

        // The intent carries the OPTIMIZE flag, as the home screen sends it, with KILL set to
        // false.
        Intent intent = new Intent(context, FastChargeActivity.class).putExtra("KILL", false).putExtra("OPTIMIZE", true);
        FastChargeActivity activity = Robolectric.buildActivity(FastChargeActivity.class, intent).setup().get();
        View done = activity.findViewById(R.id.ll_btn_done);
        // Polling runs at most 100 times, advancing 100 ms of real time and 100 ms of looper time
        // on each pass, for about 10 s in all.
        for (int i = 0; i < 100 && done.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(View.VISIBLE, done.getVisibility());
        return activity;
    }

    private int brightnessMode() {
        // -1 is returned if the setting was never written.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1);
    }

    @Test
    public void optimizeStopsAppsAndSwitchesOffWhatTheSettingsSay() throws Exception {
        // Wi-Fi is inverted: "false" for SKIP_WIFI_ON switches Wi-Fi off, while "true" for the
        // other three switches Bluetooth and sync off and turns on automatic brightness.
        FastChargeActivity activity = optimize("false", "true", "true", "true", "com.other.app");
        // The shadow records the package last passed to killBackgroundProcesses, so this shows the
        // service's package was stopped.
        assertEquals("com.other.app", shadowOf(activityManager).getBackgroundPackage());
        assertFalse(wifi.isWifiEnabled());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, brightnessMode());
        assertEquals(activity.getString(R.string.optimized),
                ((TextView) activity.findViewById(R.id.tv_fast_charge_info)).getText().toString());
    }

    @Test
    public void switchesOffLeaveEverythingAndTheDontKillListIsKept() throws Exception {
        // All four switches are the reverse of the first test, and the service belongs to the
        // ignored package, so nothing changes.
        optimize("true", "false", "false", "false", "com.kept.app");
        // Null means no background kill was requested at all.
        assertNull(shadowOf(activityManager).getBackgroundPackage());
        assertTrue(wifi.isWifiEnabled());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, brightnessMode());
    }

    @Test
    public void doneReturnsTheOptimizeResultAndMarksTheIssueFixed() throws Exception {
        // The static flag is reset first, so the final assert proves that Done set it.
        ThemeColors.issueFixed = false;
        FastChargeActivity activity = optimize("true", "false", "false", "false", "com.other.app");
        activity.findViewById(R.id.ll_btn_done).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // This screen returns RESULT_MODE 0, unlike the 11 from the cleaning screens; the default
        // of -1 would expose a missing extra.
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("RESULT_MODE", -1));
        assertTrue(ThemeColors.issueFixed);
    }

    @Test
    public void rotationKeepsTheAppRunning() {
        ShadowProcess.clearKilledProcesses();
        Robolectric.buildActivity(FastChargeActivity.class).setup().recreate();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}

/*
 * Runs the splash and main activities in Robolectric against a faked device and checks what the
 * home screen shows and starts. Before each test, device sets up a 45 °C CPU file, half the RAM
 * free, storage stats and four running service processes; after it, machine restores the CPU
 * reader's file list. The start methods build the activity and, for battery tests, send sticky
 * battery broadcasts around a settle period. The helpers then read texts, icon tints and resource
 * names, click views and run the main looper, and waitFor polls for work done on other threads.
 */
package apps.charge.battery;

import static android.os.BatteryManager.BATTERY_PLUGGED_AC;
import static android.os.BatteryManager.BATTERY_PLUGGED_USB;
import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_FULL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuffColorFilter;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import apps.charge.battery.activity.FastChargeActivity;
import apps.charge.battery.data.SettingsStore;
import apps.charge.battery.util.CpuTempReader;
import apps.charge.battery.util.ThemeColors;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The splash and the home screen as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    private ActivityController<ActivityQC> controller;
    private ActivityQC home;
    /**
     * The CPU reader's original file list, saved in device and put back in machine; the field is
     * static and would otherwise carry the temp file into later tests.
     */
    private Object machineFiles;

    /** The texts of these views, joined by spaces. */
    private String text(int... ids) {
        // Each text is prefixed by a space and the first space is dropped, so at least one id is
        // needed.
        String texts = "";
        for (int id : ids) {
            texts += " " + ((TextView) home.findViewById(id)).getText();
        }
        return texts.substring(1);
    }

    private int color(int id) {
        // Expects the icon to have been tinted with setColorFilter(int), which wraps the colour in
        // a PorterDuffColorFilter; an untinted icon has no filter and this throws.
        return ((PorterDuffColorFilter) ((ImageView) home.findViewById(id)).getColorFilter()).getColor();
    }

    private String icon(int id) {
        // Names the drawable by the resource it was inflated from, as Robolectric records it, so
        // icons can be compared by name.
        return home.getResources().getResourceEntryName(
                shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId());
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        // Runs what the click posted to the main thread before the result is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int system(String key) {
        // -1 marks a setting that was never written.
        return Settings.System.getInt(app.getContentResolver(), key, -1);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 100 rounds, each sleeping 50 ms of real time and advancing the main looper by 100
        // ms; the final assert fails if the condition never held.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.call());
    }

    /** Stores value under key unless it is null, and returns the stored value. */
    private String setting(String key, String value) {
        // Opens and closes a store on each call; with a null value it only reads.
        SettingsStore store = new SettingsStore(app);
        if (value != null) {
            store.putValue(key, value);
        }
        value = store.getValue(key);
        store.close();
        return value;
    }

    private void start() {
        controller = Robolectric.buildActivity(ActivityQC.class).setup();
        home = controller.get();
    }

    /** Starts the main screen on this battery and lets the intro's gauges settle. */
    private void start(int level, int plugged, int status) throws Exception {
        start();
        battery(level, plugged, status);
        // Five seconds of looper time and 1.5 s of real time, then the battery is reported again,
        // so the screen's last battery update comes after the intro.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(1500);
        battery(level, plugged, status);
    }

    /** The device reports its battery (Robolectric hands no sticky broadcast to a new receiver). */
    private void battery(int level, int plugged, int status) {
        // Temperature 315 and voltage 4200 are what the screen shows as 31.5°C and 4.2 V.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315).putExtra(BatteryManager.EXTRA_VOLTAGE, 4200));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Leaves this share of the RAM that /proc/meminfo gives free. */
    private void freeRam(double share) throws Exception {
        // The first line of this machine's /proc/meminfo is MemTotal in kB; dividing by 1024 gives
        // MB.
        long totalMb = Long.parseLong(Files.readAllLines(new File("/proc/meminfo").toPath()).get(0).split("\\s+")[1]) / 1024;
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Only availMem is set, in bytes: MB times the share, shifted left by 20. The tests expect
        // the RAM use shown as 100 % minus the share: 0.5 gives 50% and 0.75 gives 25%.
        memory.availMem = (long) (totalMb * share) << 20;
        shadowOf(activityManager).setMemoryInfo(memory);
    }

    /** Gives the CPU reader this machine's thermal files back. */
    @After
    public void machine() throws Exception {
        ReflectionHelpers.setStaticField(CpuTempReader.class, "temperatureFiles", machineFiles);
    }

    /** A 45 degree CPU, half the RAM free, 4 of 16 GB free, two user apps and a system app running. */
    @Before
    public void device() throws Exception {
        // Static state: an optimize run in an earlier test would otherwise leave the power-issue
        // card showing as fixed.
        ThemeColors.issueFixed = false;
        File cpu = File.createTempFile("temp", null);
        cpu.deleteOnExit();
        // 45000 is read as millidegrees, so the CPU shows 45°C, or 113°F after the unit switch.
        Files.write(cpu.toPath(), "45000".getBytes());
        machineFiles = ReflectionHelpers.getStaticField(CpuTempReader.class, "temperatureFiles");
        ReflectionHelpers.setStaticField(CpuTempReader.class, "temperatureFiles", new String[] {cpu.getPath()});
        freeRam(0.5);
        // Total, free and available blocks. At Robolectric's default block size of 4096 bytes this
        // is 16 GB total and 4 GB free, shown as 12GB used and 75%.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4 << 20, 1 << 20, 1 << 20);
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        // com.one runs two processes but is one package; with com.two that makes two user
        // packages, and android.sys is installed with the system flag.
        for (String process : new String[] {"com.one", "com.one:sync", "com.two", "android.sys"}) {
            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            service.service = new ComponentName(process.split(":")[0], "S");
            service.process = process;
            services.add(service);
            PackageInfo info = new PackageInfo();
            info.packageName = service.service.getPackageName();
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.flags = process.startsWith("android") ? ApplicationInfo.FLAG_SYSTEM : 0;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        shadowOf(activityManager).setServices(services);
    }

    @Test
    public void splashFadesInAndOpensTheMainScreen() {
        ActivityController<ActivitySplish> splash = Robolectric.buildActivity(ActivitySplish.class).create();
        // Created but not yet started, the splash keeps its text invisible; one second after it
        // becomes visible, the text has faded in, the main screen has been started and the splash
        // is finishing.
        assertEquals(View.INVISIBLE, splash.get().findViewById(R.id.tv_app_content).getVisibility());
        splash.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, splash.get().findViewById(R.id.tv_app_content).getVisibility());
        assertEquals(ActivityQC.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void showsTheDeviceStateInTheChosenUnit() throws Exception {
        // Besides time and capacity, the expected line maps 315 to 31.5°C, 4200 mV to 4.2 V, the
        // two user packages to 2+ power issues, half the RAM free to 50%, the storage stats to 75%
        // and 12GB of 16GB, and the CPU file to 45°C.
        start(40, BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING);
        // Capacity: the design capacity (1000 mAh here) at the level. Time left: 61 % at 1.5 min.
        assertEquals("40% 01 31 31.5°C 4.2 V 400 mAh 2+ power issues 50% 75% 12GB 16GB 45°C", text(R.id.tv_battery_percent,
                R.id.tv_time_h, R.id.tv_time_m, R.id.tv_battery_temp_value, R.id.tv_battery_von_value,
                R.id.tv_battery_cap_value, R.id.tv_power_issue, R.id.tv_ram_info, R.id.tv_storage_info,
                R.id.tv_storage_current, R.id.tv_storage_total, R.id.tv_cpu_info));
        setting("TEMP_UNIT", "0");
        // Pausing and resuming makes the screen read the settings again, with 0 as the Fahrenheit
        // choice: 31.5 × 9/5 + 32 = 88.7 °F, and 45 °C gives 113 °F.
        controller.pause().resume();
        battery(40, BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING);
        assertEquals("88.7°F 113°F", text(R.id.tv_battery_temp_value, R.id.tv_cpu_info));
    }

    /** Minutes a percent: 12 on battery, 1.5 on AC, 3 on USB, none when full on power; the label and the stage lit by plug and level. */
    @Test
    public void timeLeftAndChargingStageFollowThePlugState() throws Exception {
        start(50, 0, 0);
        // Each case is level, plug and status. The charging figures count from 101 minus the
        // level: 61 × 1.5 = 91.5 min (01 31), and on USB 16 × 3 = 48 and 5 × 3 = 15. On battery
        // they are the level times 12: 50 gives 600 min (10 00) and 100 gives 20 00.
        int[][] cases = {{50, 0, 0}, {40, BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING},
                {85, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING}, {96, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING},
                {100, BATTERY_PLUGGED_AC, BATTERY_STATUS_FULL}, {100, 0, BATTERY_STATUS_FULL}};
        String shown = "";
        for (int[] c : cases) {
            battery(c[0], c[1], c[2]);
            shown += "," + text(R.id.tv_time_left_text, R.id.tv_time_h, R.id.tv_time_m) + " ";
            for (int id : new int[] {R.id.img_quick_charging, R.id.img_full_charging, R.id.img_trickle_charging}) {
                // A lit stage has alpha 1. The expected string lights quick from the first
                // charging case, full from 85%, and trickle from 96% or when full, and none on
                // battery.
                shown += home.findViewById(id).getAlpha() == 1f ? "o" : "-";
            }
        }
        assertEquals(",Time left 10 00 ---,Charging left 01 31 o--,Charging left 00 48 oo-,Charging left 00 15 ooo,"
                + "Charging left 00 00 ooo,Time left 20 00 ---", shown);
    }

    /** Sound cycles normal, silent, vibrate; the timeout goes from another value to 15 s, 30 s ... 30 min and round. */
    @Test
    public void quickTogglesChangeWhatTheyNameAndTheirIconsFollow() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ContentResolver.setMasterSyncAutomatically(true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // 45 s is not one of the timeouts the button cycles through, so its first press goes to
        // the first value, 15 s.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 45000);
        start();
        int on = ThemeColors.iconActiveColor, off = home.getResources().getColor(R.color.color_icon_setting_off);
        // Each of these toggles in place: Wi-Fi and sync start on and go off, Bluetooth ends on,
        // brightness switches to automatic and auto-rotate turns on.
        for (int id : new int[] {R.id.button_wifi, R.id.button_bluetooth, R.id.button_sync, R.id.button_brightness,
                R.id.button_rotate}) {
            click(id);
        }
        assertFalse(wifi.isWifiEnabled() || !BluetoothAdapter.getDefaultAdapter().isEnabled()
                || ContentResolver.getMasterSyncAutomatically());
        assertEquals("1 1", system(Settings.System.SCREEN_BRIGHTNESS_MODE) + " " + system(Settings.System.ACCELEROMETER_ROTATION));
        // The icons follow the new states: the off colour for Wi-Fi and sync, the active colour
        // for Bluetooth and rotation.
        assertEquals(Arrays.asList(off, on, off, on), Arrays.asList(color(R.id.image_wifi), color(R.id.image_bluetooth),
                color(R.id.image_sync), color(R.id.image_rotate)));
        assertEquals("ic_brightness_auto", icon(R.id.image_brightness));

        String[] opened = {"android.settings.DATA_ROAMING_SETTINGS", Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                Settings.ACTION_AIRPLANE_MODE_SETTINGS};
        int[] buttons = {R.id.button_data, R.id.button_gps, R.id.button_air};
        // These three buttons change nothing themselves; each opens the system settings screen
        // named in opened.
        for (int i = 0; i < 3; i++) {
            click(buttons[i]);
            assertEquals(opened[i], shadowOf(home).getNextStartedActivity().getAction());
        }
        // Back from the system settings, the icons show what the user set there.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled("gps", false);
        Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        // The resume reads the GPS and airplane state again.
        controller.pause().resume();
        assertEquals(Arrays.asList(off, on), Arrays.asList(color(R.id.image_gps), color(R.id.image_air)));

        String shown = "";
        for (int i = 0; i < 3; i++) {
            // Starting from normal, the ringer goes to silent (0), then vibrate (1), then back to
            // normal (2).
            click(R.id.button_sound);
            shown += audio.getRingerMode() + " " + icon(R.id.image_sound) + ",";
        }
        // Eight presses run through the seven values from 15 s to 30 min and wrap back to 15 s.
        for (int i = 0; i < 8; i++) {
            click(R.id.button_lock_screen);
            shown += system(Settings.System.SCREEN_OFF_TIMEOUT) / 1000 + " " + icon(R.id.image_lock_screen) + ",";
        }
        assertEquals("0 ic_silent,1 ic_vibration,2 ic_volume_on,15 timeout_15s,30 timeout_30s,60 timeout_1m,"
                + "120 timeout_2m,300 timeout_5m,600 timeout_10m,1800 timeout_30m,15 timeout_15s,", shown);
    }

    @Test
    public void cardsOpenTheirScreensAndTheHomeScreenUpdatesOnReturn() throws Exception {
        start(40, BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING);
        String opened = "";
        Intent optimize = null;
        // Each card starts its screen for a result, and the request code decides how the home
        // screen handles the answer.
        for (int card : new int[] {R.id.layout_view_battery_info, R.id.fl_ram_info, R.id.fl_storage_info,
                R.id.fl_cpu_info, R.id.layout_battety_more_info, R.id.btn_optimize}) {
            click(card);
            var started = shadowOf(home).getNextStartedActivityForResult();
            optimize = started.intent;
            // KILL reads true either when it was sent as true or when no extra was sent.
            opened += optimize.getComponent().getShortClassName() + " " + started.requestCode + " "
                    + optimize.getBooleanExtra("KILL", true) + ",";
        }
        assertEquals(".activity.FastChargeActivity 0 false,.activity.CleanRAMActivity 1 false,"
                + ".activity.CleanJunkActivity 1 false,.activity.CoolDownCPUActivity 1 false,"
                + ".activity.BatteryInfoActivity 12 true,.activity.FastChargeActivity 0 false,", opened);
        // The loop leaves optimize holding the last intent, the Optimize button's, which carries
        // OPTIMIZE.
        assertTrue(optimize.getBooleanExtra("OPTIMIZE", false));

        // Optimize runs and the user taps Done: back home, the problem is fixed.
        FastChargeActivity fastCharge = Robolectric.buildActivity(FastChargeActivity.class, optimize).setup().get();
        // The home screen is stopped, as when covered, while FastChargeActivity runs.
        controller.pause().stop();
        View done = fastCharge.findViewById(R.id.ll_btn_done);
        // Done appears only after the optimize run completes, so it is polled with waitFor.
        waitFor(() -> done.getVisibility() == View.VISIBLE);
        done.performClick();
        // The result FastChargeActivity set is handed to the home screen by hand and matched to
        // the request through the intent that started it.
        shadowOf(home).receiveResult(optimize, shadowOf(fastCharge).getResultCode(), shadowOf(fastCharge).getResultIntent());
        controller.restart().resume();
        assertEquals("Problem has been fixed Optimize", text(R.id.tv_power_issue, R.id.tv_optimize));
        assertTrue(home.findViewById(R.id.tv_power_issue).isShown());
        // Once fixed, the issue text stays shown but its warning icon is removed.
        assertEquals(View.GONE, home.findViewById(R.id.ic_power_issue).getVisibility());

        // A RAM boost frees memory: back home, the RAM gauge animates to the new use.
        freeRam(0.75);
        // With three quarters of the RAM free, RAM use drops to 25%.
        click(R.id.fl_ram_info);
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        // The gauge animates toward the new value, so the text is polled until it reads 25%.
        waitFor(() -> text(R.id.tv_ram_info).equals("25%"));
    }

    /** Records the results the main screen hands its fragments. */
    public static class ResultRecorder extends Fragment {
        final List<Integer> codes = new ArrayList<>();

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only the request code is kept, in arrival order.
            codes.add(requestCode);
        }
    }

    /** 0, 1 and 11 go to the fragments, 10 and 12 only with data, other codes not at all. */
    @Test
    public void resultsReachTheFragmentsByRequestCode() {
        start();
        ResultRecorder recorder = new ResultRecorder();
        // commitNow attaches the recorder before any result is sent.
        home.getSupportFragmentManager().beginTransaction().add(recorder, "r").commitNow();
        // All are sent as cancelled with no data; 10 and 12 are sent again below as OK with an
        // empty Intent.
        for (int code : new int[] {0, 1, 11, 10, 12, 5}) {
            home.onActivityResult(code, Activity.RESULT_CANCELED, null);
        }
        home.onActivityResult(10, Activity.RESULT_OK, new Intent());
        home.onActivityResult(12, Activity.RESULT_OK, new Intent());
        assertEquals(Arrays.asList(0, 1, 11, 10, 12), recorder.codes);
    }

    @Test
    public void tipsAndWhatsNew() {
        start();
        String titles = "";
        for (int tip : new int[] {R.id.ll_btn_charging_tip, R.id.quick_chaging, R.id.full_charging, R.id.trickle_charging}) {
            // Each tip opens an alert dialog, and the title is read from the most recent one.
            click(tip);
            titles += shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() + ",";
        }
        assertEquals("Charging tips,Fast,Full,Trickle,", titles);

        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_what_new).getVisibility());
        // Open now hides the panel and marks it as seen in the store, as the next line checks.
        click(R.id.btn_open_now);
        assertEquals(View.GONE, home.findViewById(R.id.layout_what_new).getVisibility());
        assertEquals("true true", setting("NEW_VALUE_7", null) + " " + setting("NEW_VALUE_3", null));
        // With NEW_VALUE_7 reset to false, What's New is due again on the next start; closing it
        // with btn_close then keeps it hidden on the start after that.
        setting("NEW_VALUE_7", "false");
        start();
        click(R.id.btn_close);
        start();
        assertEquals(View.GONE, home.findViewById(R.id.layout_what_new).getVisibility());
    }

    @Test
    public void backClosesWhatsNewThenAsksOrExitsOnASecondPress() throws Exception {
        // Each start shows What's New: the first Back closes it.
        start();
        home.onBackPressed();
        assertEquals(View.GONE, home.findViewById(R.id.layout_what_new).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The reminder is on by default and a network is up: the exit question. Asking needs this grant.
        assertEquals(PackageManager.PERMISSION_GRANTED, app.getPackageManager()
                .checkPermission(android.Manifest.permission.ACCESS_NETWORK_STATE, app.getPackageName()));
        home.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit", shadowOf(exit).getTitle());
        // Confirming the exit finishes the activity once the looper runs.
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());

        // Reminder off: a toast, and a second press within a second exits.
        setting("TEMP_REMINDER_LEVEL", "0");
        start();
        // The first Back closes What's New; the second shows the toast and opens the one-second
        // window.
        home.onBackPressed();
        home.onBackPressed();
        assertEquals("Press once again to exit", ShadowToast.getTextOfLatestToast());
        // 1.1 s outlasts the window, so the next press only opens a new window and the press after
        // it exits.
        Thread.sleep(1100);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // Leaving kills the app's process; Robolectric only records it.
        controller.pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Stopped while the screen is off, the main screen finishes and kills the process. */
    @Test
    public void screenOffWhileStoppedEndsTheApp() {
        start();
        // The screen is reported as not interactive, so the stop that follows counts as a stop
        // with the screen off.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        controller.pause().stop();
        assertTrue(home.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}

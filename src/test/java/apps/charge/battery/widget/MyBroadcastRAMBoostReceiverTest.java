/*
 * Drives MyBroadcastRAMBoostReceiver through Robolectric. Each test starts MyService, then uses
 * faked memory figures and battery broadcasts to refresh the RAM widget and the notification
 * layout that NOTIFI_TYPE selects. Taps on those views are followed through the main looper to the
 * activity they start or the system state they change. WidgetHostShadow lets provider-wide widget
 * updates reach widgets placed with createWidget, so their text can be read back. The last test
 * checks through the package manager that senders to the receiver need a signature-level
 * permission.
 */
package apps.charge.battery.widget;

import static android.os.BatteryManager.*;
import static android.provider.Settings.System.SCREEN_OFF_TIMEOUT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import apps.charge.battery.R;
import apps.charge.battery.activity.*;
import apps.charge.battery.data.SettingsStore;
import apps.charge.battery.myservice.MyService;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** What the widgets' taps and the notification buttons make the receiver do. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class MyBroadcastRAMBoostReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private final ActivityManager activities = app.getSystemService(ActivityManager.class);
    private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
    private final SettingsStore store = new SettingsStore(app);

    @Before
    public void startService() {
        // Every test runs with the service created and one start command delivered (flags 0,
        // startId 1).
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
    }

    /**
     * Fakes a 4000 MB device with the given MB in use; << 20 turns MB into bytes. For example,
     * 2400 gives availMem = (4000 - 2400) << 20, which the widget later shows as 60%.
     */
    private void memoryUsedMb(long used) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4000L << 20;
        memory.availMem = memory.totalMem - (used << 20);
        shadowOf(activities).setMemoryInfo(memory);
    }

    /** A battery broadcast; plugged in at 100 % reads as full. */
    private void battery(int level, int plugged) {
        // Unplugged reads as discharging at any level; plugged reads as charging below 100 and as
        // full at 100.
        int status = plugged == 0 ? BATTERY_STATUS_DISCHARGING : level == 100 ? BATTERY_STATUS_FULL : BATTERY_STATUS_CHARGING;
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(EXTRA_LEVEL, level)
                .putExtra(EXTRA_PLUGGED, plugged).putExtra(EXTRA_STATUS, status));
        // Runs the registered receivers before returning, so assertions see their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view of a widget or notification and returns what it started. */
    private Intent tap(View shown, int id) {
        shown.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private void opens(Class<?> screen, View shown, int id) {
        // If the tap started nothing, this fails with a NullPointerException rather than an
        // assertion message.
        assertEquals(screen.getName(), tap(shown, id).getComponent().getClassName());
    }

    private int timeout() {
        return Settings.System.getInt(app.getContentResolver(), SCREEN_OFF_TIMEOUT, 0);
    }

    private View notification(int id) {
        // Inflates the posted notification's RemoteViews into a throwaway FrameLayout, so that its
        // views can be found and clicked like ordinary views.
        return shadowOf(notifications).getNotification(id).contentView.apply(app, new FrameLayout(app));
    }

    private String icon(int id) {
        // Always reads from notification 108, the one whose flashlight button the test toggles.
        ImageView image = notification(108).findViewById(id);
        // Compares by resource entry name, taken from the resource id that Robolectric's drawable
        // shadow recorded when the drawable was loaded.
        return app.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    private static ActivityManager.RunningServiceInfo service(String process) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        // The package is the process name up to any ':', so "com.game:remote" yields com.game.
        info.service = new ComponentName(process.split(":")[0], "S");
        info.process = process;
        return info;
    }

    @Test
    public void ramWidgetRefreshesAndItsTapKillsBackgroundAppsButThisAndKeptOnes() throws Exception {
        memoryUsedMb(3000);
        int widget = host.createWidget(WidgetRAMBoostProvider.class, R.layout.widget_ram_boots);
        // Memory changes after the widget is placed, and the battery broadcast then brings the
        // shown value to 60% (2400 of 4000 MB in use).
        memoryUsedMb(2400);
        battery(50, 0);
        assertEquals("60%", ((TextView) host.getViewFor(widget).findViewById(R.id.tv)).getText().toString());

        // Together with this app's own package, a package that must survive the tap.
        store.addIgnoredPackage("com.player");
        shadowOf(activities).setServices(Arrays.asList(service("com.game:remote"), service(app.getPackageName()), service("com.player")));
        memoryUsedMb(2000);
        tap(host.getViewFor(widget), R.id.btnlayout_widget);
        // The boost completes asynchronously, so the test polls up to 1000 times with 10 ms sleeps
        // (about ten seconds), idling the looper each time until a toast appears.
        for (int i = 0; i < 1000 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The spared packages come after com.game in the receiver's order, so a kill would show.
        assertEquals("com.game", shadowOf(activities).getBackgroundPackage());
        assertEquals("Your phone is already boosted", ShadowToast.getTextOfLatestToast());
        // 2000 of 4000 MB in use gives 50%, so the widget was refreshed after the boost.
        assertEquals("50%", ((TextView) host.getViewFor(widget).findViewById(R.id.tv)).getText().toString());
    }

    @Test
    public void notificationButtonsOpenWhatTheyNameAndClearTheirAlert() {
        // Type "1" selects the layout that has img_clean; the AC broadcast that follows shows it
        // while charging.
        store.putValue("NOTIFI_TYPE", "1");
        battery(50, BATTERY_PLUGGED_AC);
        opens(CleanRAMActivity.class, notification(108), R.id.img_clean);
        // 3600 of 4000 MB in use, followed by ten unplugged broadcasts at 60%, after which the
        // test expects notification 107 to exist with an ll_btn button.
        memoryUsedMb(3600);
        for (int i = 0; i < 10; i++) {
            battery(60, 0);
        }
        opens(CleanRAMActivity.class, notification(107), R.id.ll_btn);
        // Tapping the alert's button also cancels notification 107.
        assertNull(shadowOf(notifications).getNotification(107));

        // Type "2" selects the layout with the clean, RAM, CPU, timeout and flashlight buttons.
        store.putValue("NOTIFI_TYPE", "2");
        battery(60, 0);
        opens(CleanJunkActivity.class, notification(108), R.id.btn_clean);
        opens(CleanRAMActivity.class, notification(108), R.id.btn_ram);
        opens(CoolDownCPUActivity.class, notification(108), R.id.btn_cpu);
    }

    @Test
    public void timeoutButtonCyclesTheTimeoutOrAsksForTheGrantAndFlashlightButtonTogglesTheTorch() {
        store.putValue("NOTIFI_TYPE", "2");
        battery(60, 0);
        // Each pair is the timeout before a tap and the one expected after it: 15 s → 30 s → 1 → 2
        // → 5 → 10 min → back to 15 s. A value outside the cycle, such as 30 min (1800000), also
        // goes back to 15 s.
        int[][] cycle = {{15000, 30000}, {30000, 60000}, {60000, 120000}, {120000, 300000},
                {300000, 600000}, {1800000, 15000}, {600000, 15000}};
        for (int[] step : cycle) {
            Settings.System.putInt(app.getContentResolver(), SCREEN_OFF_TIMEOUT, step[0]);
            tap(notification(108), R.id.btn_time_out);
            assertEquals(step[1], timeout());
        }
        tap(notification(108), R.id.btn_flash_light);
        // Each flashlight tap swaps the button's icon between two drawables, so two taps return it
        // to the first.
        assertEquals("ua", icon(R.id.img_flash_light));
        tap(notification(108), R.id.btn_flash_light);
        assertEquals("v0", icon(R.id.img_flash_light));

        // Denies the WRITE_SETTINGS app-op for this app, so the timeout tap can no longer change
        // the setting.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        Intent grant = tap(notification(108), R.id.btn_time_out);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.getAction());
        assertEquals("package:" + app.getPackageName(), grant.getDataString());
        // Still 15 s, the value left by the last cycle step, so the denied tap changed nothing and
        // only opened the grant screen.
        assertEquals(15000, timeout());
    }

    @Test
    public void lockWidgetLocksThroughTheAdminOrOpensTheScreenThatEnablesIt() {
        int widget = host.createWidget(WidgetLockScreenProvider.class, R.layout.widget_lock_screen);
        // With no active device admin, the tap opens the screen that enables one and leaves the
        // keyguard unlocked.
        opens(DeviceAdminActivity.class, host.getViewFor(widget), R.id.btnlayout_widget);
        KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
        assertFalse(keyguard.isKeyguardLocked());

        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, MyAdminReceiver.class));
        // Once MyAdminReceiver is the active admin, the same tap starts no activity, and the
        // keyguard then reads as locked.
        assertNull(tap(host.getViewFor(widget), R.id.btnlayout_widget));
        assertTrue(keyguard.isKeyguardLocked());
    }

    @Test
    public void itsActionsAreTakenOnlyFromThisApp() throws Exception {
        // The permission the manifest requires of senders to this receiver. getPermissionInfo
        // throws if that permission is not declared, and signature protection admits only apps
        // signed with the same key.
        String permission = app.getPackageManager().getReceiverInfo(new ComponentName(app, MyBroadcastRAMBoostReceiver.class), 0).permission;
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, app.getPackageManager().getPermissionInfo(permission, 0).getProtection());
    }
}

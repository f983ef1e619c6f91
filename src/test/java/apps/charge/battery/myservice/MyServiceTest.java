/*
 * Drives a started MyService with broadcasts sent through the application, idling the main looper
 * after each one. It then checks the notifications posted by id, the screens started, the values
 * written to SettingsStore and the system settings, and the media player, vibrator and camera the
 * service drives. Notification content is inflated from its RemoteViews so texts and images can be
 * read. Private fields such as player and the static camera are read by reflection. Settings are
 * written to the store before the broadcast that should read them.
 */
package apps.charge.battery.myservice;

import static android.os.BatteryManager.BATTERY_PLUGGED_AC;
import static android.os.BatteryManager.BATTERY_PLUGGED_USB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import apps.charge.battery.R;
import apps.charge.battery.activity.FastChargeActivity;
import apps.charge.battery.activity.SmartLockActivity;
import apps.charge.battery.activity.UnplugActivity;
import apps.charge.battery.data.SettingsStore;
import apps.charge.battery.util.CpuTempReader;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The background service driven by battery, screen and app broadcasts: its notifications, screens and alarm. */
@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private SettingsStore store;
    private MyService service;

    @Before
    public void startService() {
        store = new SettingsStore(app);
        // The service is created and started before each test, so its receivers are in place when
        // the first broadcast is sent.
        service = Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
        // Every media source gets a 1000 ms duration so the shadowed MediaPlayer can be prepared
        // and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Idling runs the receivers queued by sendBroadcast before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A battery broadcast at 31.2 °C; plugged in at 100 % reads as full. */
    private void battery(int level, int plugged) {
        // The status is discharging when unplugged; when plugged it is full at level 100 and
        // charging below it, so level 57 on AC gives charging.
        int status = plugged == 0 ? BatteryManager.BATTERY_STATUS_DISCHARGING
                : level == 100 ? BatteryManager.BATTERY_STATUS_FULL : BatteryManager.BATTERY_STATUS_CHARGING;
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    private View shown(int id) {
        Notification notification = shadowOf(notifications).getNotification(id);
        // Applying the RemoteViews to a throwaway FrameLayout parent gives real views to read.
        // Null means no notification is posted under that id.
        return notification == null ? null : notification.contentView.apply(app, new FrameLayout(app));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String startedScreen() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /** Time left as the status notification shows it after one battery broadcast. */
    private String timeLeft(int level, int plugged) {
        battery(level, plugged);
        View view = shown(108);
        return text(view, R.id.tv_app_name) + " " + text(view, R.id.tv_time_left_h) + ":" + text(view, R.id.tv_time_left_m);
    }

    /** Waits up to a second for what the alarm's threads do. */
    private static boolean soon(BooleanSupplier done) throws InterruptedException {
        // Two hundred checks 5 ms apart bound the wait to about one second. The final call reports
        // whether the condition held at the end.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
        }
        return done.getAsBoolean();
    }

    @Test
    public void statusNotificationShowsLevelTimeLeftAndTemperatureInTheChosenLayout() {
        store.putValue("NOTIFI_TYPE", "1");
        store.putValue("NOTIFI_ICON_TYPE", "1");
        assertEquals("Time left 11:24", timeLeft(57, 0));
        Notification status = shadowOf(notifications).getNotification(108);
        // The small icon is chosen by level and is named icon_status_ followed by the percentage.
        assertEquals("icon_status_57", app.getResources().getResourceEntryName(status.getSmallIcon().getResId()));
        assertEquals("57%", text(shown(108), R.id.tv_battery));
        assertEquals("31.2°C", text(shown(108), R.id.tv_temp));
        boolean widgetTold = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            widgetTold |= "COM_UPDATE_WIDGET".equals(sent.getAction());
        }
        assertTrue(widgetTold);

        store.putValue("NOTIFI_TYPE", "2");
        // The flash extra makes this update rebuild with layout 2. The plain update after it reads
        // back the flash image, which must be the ua drawable.
        send(new Intent("POWER_DOCTOR_NOTIFICATION_UPDATE").putExtra("POWER_DOCTOR_NOTIFICATION_FLASH_MODE", true));
        assertEquals(R.layout.notification_custom_layout_2, shadowOf(notifications).getNotification(108).contentView.getLayoutId());
        send(new Intent("POWER_DOCTOR_NOTIFICATION_UPDATE"));
        ImageView flash = shown(108).findViewById(R.id.img_flash_light);
        assertEquals(R.drawable.ua, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void timeLeftFollowsThePlugAndAFullBattery() {
        store.putValue("NOTIFI_TYPE", "1");
        // At 57%, USB charging shows twice the AC time, 02:12 against 01:06, and a full battery on
        // AC shows 00:00.
        assertEquals("Charging left 01:06", timeLeft(57, BATTERY_PLUGGED_AC));
        assertEquals("Charging left 02:12", timeLeft(57, BATTERY_PLUGGED_USB));
        assertEquals("Full 00:00", timeLeft(100, BATTERY_PLUGGED_AC));
    }

    @Test
    public void eachBatteryStateGetsItsAlert() {
        store.putValue("CHARGE_COMPLETE_REMIN", "true");
        battery(50, BATTERY_PLUGGED_AC);
        // The notification under id 1091 must open FastChargeActivity when tapped.
        Intent fastCharge = shadowOf(shadowOf(notifications).getNotification(1091).contentIntent).getSavedIntent();
        assertEquals(FastChargeActivity.class.getName(), fastCharge.getComponent().getClassName());

        battery(100, BATTERY_PLUGGED_AC);
        assertNotNull(shown(1093));
        // With CHARGE_COMPLETE_REMIN on, reaching 100 on AC posts 1093, starts the player and
        // vibrates for 300 ms.
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(service, "player")).isPlaying());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());

        battery(15, 0);
        // Unplugging at 15% removes 1091 and posts 1092.
        assertNull(shown(1091));
        assertNotNull(shown(1092));

        store.putValue("AUTO_OPEN_BATTERY_DOCTTOR", "true");
        battery(50, BATTERY_PLUGGED_USB);
        // With AUTO_OPEN_BATTERY_DOCTTOR on, a plug-in starts FastChargeActivity directly and
        // marks FAST_CHARGE_IS_RUNNING.
        assertEquals(FastChargeActivity.class.getName(), startedScreen());
        assertEquals("true", store.getValue("FAST_CHARGE_IS_RUNNING"));
    }

    @Test
    public void lowBatteryWithAutoRunAppliesTheChosenSavingMode() {
        store.putValue("AUTO_RUN_BATTERY_SAVE", "true");
        store.putValue("SAVE_MODE_WILL_RUN", "2");
        // Mode 2 is the built-in saving mode SettingsStore holds under that id. At 15% it is
        // applied instead of 1092 being posted.
        battery(15, 0);

        assertEquals("true", store.getValue("SAVE_IS_RUNNING"));
        // The mode's values reach the system settings as brightness 25 and a 15000 ms screen
        // timeout.
        assertEquals(25, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(15000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertNull(shown(1092));
    }

    @Test
    public void highMemoryAndHotCpuNotifyOnTheTenthReading() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 1000;
        memory.availMem = 100;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        File thermal = File.createTempFile("thermal", null);
        // Memory is 900 of 1000 used, and the file holds 65000, which the reader takes as 65 °C,
        // above the 60°C in the expected title.
        Files.write(thermal.toPath(), "65000".getBytes());
        // Pointing the static file list at the temp file makes the service read this CPU
        // temperature.
        ReflectionHelpers.setStaticField(CpuTempReader.class, "temperatureFiles", new String[] {thermal.getPath()});

        // Nine broadcasts post nothing under 107; the tenth does, and the CPU warning under 106 is
        // posted as well.
        for (int i = 0; i < 9; i++) {
            battery(60, 0);
        }
        assertNull(shown(107));
        battery(60, 0);
        assertNotNull(shown(107));
        assertEquals("CPU temperature is above 60°C", text(shown(106), R.id.tv_title));
    }

    @Test
    public void unplugAlarmOpensThePinScreenThenRingsVibratesAndFlashesUntilStopped() throws Exception {
        store.putValue("UNPLUG_REMIN", "true");
        store.putValue("UNPLUG_REMIN_SETTINGS_VALUE", "15_80_ON_ON_1");
        // Volume 3 is set first so the test can see it replaced while ringing and restored on
        // stop.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // A plug-in followed by an unplug triggers the alarm, which opens UnplugActivity and posts
        // 1094 as an ongoing notification.
        battery(70, BATTERY_PLUGGED_AC);
        battery(70, 0);
        assertEquals(UnplugActivity.class.getName(), startedScreen());
        assertTrue((shadowOf(notifications).getNotification(1094).flags & Notification.FLAG_ONGOING_EVENT) != 0);

        send(new Intent("UNPLUG_ALERT").putExtra("UNPLUG_ALERT_MODE", 1));
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(service, "player")).isPlaying());
        // The second field of 15_80_ON_ON_1 matches the asserted 80 percent of the music stream's
        // maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 80 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Vibration and torch are checked with soon because they run on other threads.
        assertTrue(soon(() -> shadowOf(vibrator).getMilliseconds() == 300));
        assertTrue(soon(() -> {
            Camera camera = ReflectionHelpers.getStaticField(MyService.class, "camera");
            return camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
        }));

        send(new Intent("UNPLUG_ALERT").putExtra("UNPLUG_ALERT_MODE", 0));
        // Mode 0 releases and clears the player, puts the volume back to 3 and cancels 1094.
        assertNull(ReflectionHelpers.getField(service, "player"));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertNull(shown(1094));

        // The right PIN during the next countdown stops an alarm that never rang: the volume stays.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        send(new Intent("UNPLUG_ALERT").putExtra("UNPLUG_ALERT_MODE", 0));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void screenOffWhileChargingOpensTheSmartLockScreen() {
        battery(40, BATTERY_PLUGGED_USB);
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(SmartLockActivity.class.getName(), startedScreen());
    }

    @Test
    public void theAlarmAndNotificationActionsAreTakenOnlyFromThisApp() throws Exception {
        int found = 0;
        // Every receiver registered for either action must carry a permission whose protection
        // level is signature.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction("UNPLUG_ALERT") || receiver.intentFilter.hasAction("POWER_DOCTOR_NOTIFICATION_UPDATE")) {
                found++;
                assertNotNull(receiver.broadcastPermission);
                assertEquals(PermissionInfo.PROTECTION_SIGNATURE,
                        app.getPackageManager().getPermissionInfo(receiver.broadcastPermission, 0).getProtection());
            }
        }
        // Requiring found > 0 stops the test from passing when no such receiver is registered.
        assertTrue(found > 0);
    }
}

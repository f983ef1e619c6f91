/*
 * Watches battery, screen and in-app broadcasts and turns them into notifications, automatic
 * actions and an unplug alarm. One receiver, registered in onCreate, handles every event. Each
 * battery update refreshes shared static values in ThemeColors, redraws the ongoing status
 * notification and checks thresholds for fast charge, battery saving, full charge, RAM and CPU.
 * Flags kept in SettingsStore ensure each reminder is posted only once until its condition clears.
 * The alarm's sound, volume, vibration and flash run on background threads that share static
 * fields. The stop routine ends those threads, restores the volume and releases the camera.
 */
package apps.charge.battery.myservice;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import apps.charge.battery.ActivitySplish;
import apps.charge.battery.R;
import apps.charge.battery.activity.BatterySaverActivity;
import apps.charge.battery.activity.CleanRAMActivity;
import apps.charge.battery.activity.CoolDownCPUActivity;
import apps.charge.battery.activity.FastChargeActivity;
import apps.charge.battery.activity.SmartLockActivity;
import apps.charge.battery.activity.UnplugActivity;
import apps.charge.battery.data.SettingsStore;
import apps.charge.battery.util.BatteryRecord;
import apps.charge.battery.util.CpuTempReader;
import apps.charge.battery.util.SystemToggles;
import apps.charge.battery.util.ThemeColors;
import apps.charge.battery.widget.MyBroadcastRAMBoostReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

@SuppressLint({ "NewApi", "ServiceCast" })
@SuppressWarnings("deprecation")
public class MyService extends Service {
	// Holds every setting and flag as a string, so booleans are compared with "true" and "false";
	// it is created in onCreate and closed and set to null in onDestroy.
	private SettingsStore settings;

	// One receiver instance handles all three filters registered in onCreate, so onReceive
	// branches on the intent action.
	private BroadcastReceiver batteryReceiver;

	// Estimated minutes left, computed in showStatusNotification from the battery level and plug
	// type.
	private int timeLeft;
	private int batteryLevel;
	// Battery temperature as delivered by BatteryManager, in tenths of a degree Celsius, so 312
	// means 31.2°C.
	private int temperature;
	// Zero means unplugged; the broadcast defaults it to -1 when the extra is missing, and every
	// non-zero value counts as plugged.
	private int plugState;
	private SystemToggles powerSettings;
	private String timeLeftLabel;
	private String hoursText;
	private String minutesText;
	private int batteryIcon;
	private int tempIcon;
	// Static so the flash thread, setTorchOn/setTorchOff and stopUnplugAlarm all see the same
	// camera; a null value is what lets the blink loop end.
	private static Camera camera;
	private static Parameters cameraParameters;
	// Unplug-alarm options split from one "_"-separated setting; only positions 1 to 4 (volume,
	// vibrate, flash, flash interval) are read here.
	private String[] unplugSettings;
	private MediaPlayer player;
	private AudioManager audioManager;

	// Music-stream volume captured when the alarm starts, so stopUnplugAlarm can put it back.
	private int savedVolume = 0;
	private int volumeIndex = 1;
	private int vibrateIndex = 2;
	private int flashIndex = 3;
	private int flashIntervalIndex = 4;
	// Milliseconds per blink step, recomputed on each alarm start as the stored setting times 20.
	private int flashIntervalMs = 100;
	// Number of extra replays of the charge-complete sound; nothing in this class changes it from
	// 0, so the sound plays once.
	private int repeatCount = 0;

	// Static debounce counters that survive service restarts within the same process; each counts
	// battery broadcasts toward its threshold.
	static int ramHighCount = 0, cpuHighCount = 0, fastChargeCount = 0,
			saveModeCount = 0;
	// flashModeOn only picks the flashlight icon; batteryFull mirrors the last status extra;
	// wasPlugged remembers that power was connected, so the next unplugged update can raise the
	// reminder.
	private static boolean flashModeOn = false, batteryFull = false,
			wasPlugged = false;

	// Static handles so stopUnplugAlarm can interrupt the threads that startUnplugAlarm created.
	private static Thread flashThread = null;
	private static Thread vibrateThread = null;
	private static Thread volumeThread = null;
	// Loop conditions for the vibrate and volume threads; stopUnplugAlarm clears them so the
	// threads end at their next check.
	private static boolean vibrating = false, volumeLocked = false;

	// Posts a one-off reminder built from the custom normal layout: the mode picks the activity
	// opened on tap, and every mode hides the ll_btn button. Modes 1 to 5 are removed when tapped.
	// Mode 6, the unplug reminder, is ongoing and stays until cancelNotification(1094) runs.
	private void showNotification(int notificationId, int iconStatus,
			int iconNotifi, String title, String timeLeft, int mode) {
		Intent intent = null;
		Intent buttonIntent = null;

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(iconStatus);

		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notification_custom_normal);

		switch (mode) {
		case 1:
			intent = new Intent(this, FastChargeActivity.class);
			buttonIntent = new Intent(this, MyBroadcastRAMBoostReceiver.class);
			buttonIntent.setAction("FAST_CHARGE");
			contentView.setViewVisibility(R.id.ll_btn, View.GONE);
			mBuilder.setAutoCancel(true);
			break;
		case 2:
			intent = new Intent(this, BatterySaverActivity.class);
			buttonIntent = new Intent(this, MyBroadcastRAMBoostReceiver.class);
			buttonIntent.setAction("SAVE_BATTERY");
			contentView.setViewVisibility(R.id.ll_btn, View.GONE);
			mBuilder.setAutoCancel(true);
			break;
		case 3:
			intent = new Intent(this, ActivitySplish.class);
			buttonIntent = new Intent(this, MyBroadcastRAMBoostReceiver.class);
			buttonIntent.setAction("BATTERY_FULL");
			contentView.setViewVisibility(R.id.ll_btn, View.GONE);
			mBuilder.setAutoCancel(true);
			break;
		case 4:
			intent = new Intent(this, CleanRAMActivity.class);
			buttonIntent = new Intent(this, MyBroadcastRAMBoostReceiver.class);
			buttonIntent.setAction("MEMORY_HIGHT");
			contentView.setViewVisibility(R.id.ll_btn, View.GONE);
			mBuilder.setAutoCancel(true);
			break;
		case 5:
			intent = new Intent(this, CoolDownCPUActivity.class);
			buttonIntent = new Intent(this, MyBroadcastRAMBoostReceiver.class);
			buttonIntent.setAction("MEMORY_HIGHT");
			contentView.setViewVisibility(R.id.ll_btn, View.GONE);
			mBuilder.setAutoCancel(true);
			break;
		// The unplug reminder opens UnplugActivity with MODE 4, while startUnplugActivity opens it
		// with MODE 0.
		case 6:
			intent = new Intent(this, UnplugActivity.class);
			buttonIntent = new Intent(this, UnplugActivity.class);
			intent.putExtra("MODE", 4);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			contentView.setViewVisibility(R.id.ll_btn, View.GONE);
			mBuilder.setOngoing(true);

			break;
		default:
			break;
		}
		// Any mode outside 1 to 6 falls to default and leaves intent and buttonIntent null.
		PendingIntent pIntent = PendingIntent
				.getActivity(this, 0, intent, 0);
		mBuilder.setContent(contentView);
		mBuilder.setContentIntent(pIntent);

		PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(this, 0, buttonIntent, 0);
		contentView.setOnClickPendingIntent(R.id.ll_btn, buttonPendingIntent);

		contentView.setImageViewResource(R.id.notifiation_icon, iconNotifi);
		contentView.setTextViewText(R.id.tv_title, title);
		contentView.setTextViewText(R.id.tv_time_left, timeLeft);

		// NEW_VALUE_5 set to "0" or "NULL" selects the light background and its text colours; any
		// other value selects the dark set.
		if (settings.getValue("NEW_VALUE_5").equalsIgnoreCase("0")
				|| settings.getValue("NEW_VALUE_5").equalsIgnoreCase("NULL")) {
			contentView.setViewVisibility(R.id.bg_light, View.VISIBLE);
			contentView.setViewVisibility(R.id.bg_dark, View.GONE);

			contentView
					.setTextColor(R.id.tv_time_left,
							getResources().getColor(
									R.color.color_text_item_setting));
			contentView.setTextColor(R.id.tv_title,
					getResources().getColor(
							R.color.color_text_title_item_setting));

		} else {
			contentView.setViewVisibility(R.id.bg_light, View.GONE);
			contentView.setViewVisibility(R.id.bg_dark, View.VISIBLE);
			contentView.setTextColor(R.id.tv_time_left,
					getResources().getColor(R.color.color_text_actionbar_dark));
			contentView
					.setTextColor(
							R.id.tv_title,
							getResources().getColor(
									R.color.color_text_title_actionbar_dark));
		}

		// Reposting the same id replaces the earlier reminder of that kind instead of stacking a
		// new one.
		mNotificationManager.notify(notificationId, mBuilder.build());
	}

	// Must run before unplugSettings is indexed; a stored value with fewer than five parts makes
	// the later indexing throw.
	private void loadUnplugSettings() {
		unplugSettings = settings.getValue("UNPLUG_REMIN_SETTINGS_VALUE").split("_");
	}

	private void startUnplugActivity() {
		Intent i = new Intent(this, UnplugActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("MODE", 0);
		startActivity(i);
	}

	// Frees any earlier player first, then raises the music stream to its maximum and plays the
	// bundled asset once, followed by a 300 ms vibration. Any failure is printed and otherwise
	// ignored.
	private void playChargeCompleteSound() {
		try {
			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}

			// set full volume
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null) {

				// The raised volume is not restored afterwards; only the unplug alarm saves and
				// restores volume.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						audioManager
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
						0);
			}

			player = new MediaPlayer();
			AssetFileDescriptor afd = getAssets().openFd("soft-bells.ogg");
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			afd.close();
			player.prepare();
			player.setLooping(false);
			player.setVolume(1.0f, 1.0f);
			player.start();
			// The listener's own counter replays the sound up to repeatCount more times by seeking
			// back to the start.
			player.setOnCompletionListener(new OnCompletionListener() {
				int playCount = 0;

				@Override
				public void onCompletion(MediaPlayer mp) {
					if (playCount < repeatCount) {
						playCount++;
						mp.seekTo(0);
						mp.start();
					}
				}
			});
			Vibrator v = (Vibrator) getApplication().getApplicationContext()
					.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(300);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Starts the unplug alarm. It records the current music volume before changing it, because
	// stopUnplugAlarm restores that value. Depending on the stored settings it then starts a
	// flash-blink thread and a vibrate thread. A volume-lock thread always starts, and a looping
	// sound plays. The threads run until stopUnplugAlarm clears their flags and interrupts them.
	private void startUnplugAlarm() {

		loadUnplugSettings();

		// Fetched once and reused by the volume thread, which reads this field on every loop.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// save current volume
		savedVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);

		// set alarm volume
		float volumeFloatPercentage = Integer
				.parseInt(unplugSettings[volumeIndex]) / ((float) 100);
		// Example: a stored volume of "50" with a maximum of 15 gives 0.5 × 15 = 7.5, which is
		// cast down to 7.
		int maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int volumeToSet = (int) (maxVolume * volumeFloatPercentage);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeToSet, 0);

		// flash blink interval
		flashIntervalMs = Integer.parseInt(unplugSettings[flashIntervalIndex]) * 20;

		// The vibrate and flash options are compared case-sensitively with "ON"; any other text
		// leaves that effect off.
		if (unplugSettings[flashIndex].equals("ON")) // if flash setting value is
											// ON
		{
			// The camera is opened only if no other code path already holds it, and a preview is
			// started before the torch is switched.
			flashThread = new Thread() {
				public void run() {
					try {
						if (camera == null) {
							camera = Camera.open();
							try {
								camera.setPreviewDisplay(null);
							} catch (IOException e) {
								e.printStackTrace();
							}
							camera.startPreview();
						}

						// One cycle is three flashes, five interval sleeps and a pause of 15
						// intervals; at 100 ms that is 500 + 1500 = 2000 ms per burst. An
						// interrupt during sleep throws InterruptedException into the catch, so
						// the cleanup below runs only if the loop sees camera become null.
						while (camera != null) {
							// blink: 3 times quickly
							setTorchOn();
							sleep(flashIntervalMs);
							setTorchOff();
							sleep(flashIntervalMs);
							setTorchOn();
							sleep(flashIntervalMs);
							setTorchOff();
							sleep(flashIntervalMs);
							setTorchOn();
							sleep(flashIntervalMs);
							setTorchOff();
							// pause before the next burst
							sleep(flashIntervalMs * 15);
						}
						if (camera != null) {
							camera.stopPreview();
							camera.release();
							camera = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			flashThread.start();
		}

		// Set before the thread starts, so its first loop test already sees true.
		volumeLocked = true;
		// Puts the music volume back to the configured level every 300 ms, so manual volume
		// changes last at most that long while the alarm is on.
		volumeThread = new Thread() {
			public void run() {
				try {
					while (volumeLocked) {
						float volumeFloatPercentage = Integer
								.parseInt(unplugSettings[volumeIndex]) / ((float) 100);
						int maxVolume = audioManager
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						int volumeToSet = (int) (maxVolume * volumeFloatPercentage);
						// Writes only when the volume differs, which avoids a system call on every
						// pass.
						if (volumeToSet != audioManager
								.getStreamVolume(AudioManager.STREAM_MUSIC))
							audioManager.setStreamVolume(
									AudioManager.STREAM_MUSIC, volumeToSet, 0);
						sleep(300);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		volumeThread.start();

		// Each vibrate cycle buzzes for 300 ms, then sleeps for 600 ms, so a new buzz starts every
		// 600 ms.
		if (unplugSettings[vibrateIndex].equals("ON")) // if vibrate setting value
											// is ON
		{
			vibrating = true;
			vibrateThread = new Thread() {
				public void run() {
					try {
						while (vibrating) {
							Vibrator v = (Vibrator) getApplication()
									.getApplicationContext().getSystemService(
											Context.VIBRATOR_SERVICE);
							v.vibrate(300);
							sleep(600);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			vibrateThread.start();
		}

		try {
			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}

			// Any earlier player, including one from the charge-complete sound, is released above,
			// so only one player is ever held.
			player = new MediaPlayer();
			AssetFileDescriptor afd = getAssets().openFd("police.ogg");
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			afd.close();
			player.prepare();
			// The alarm sound loops without end; only stopUnplugAlarm or onDestroy stops it.
			player.setLooping(true);
			player.setVolume(1.0f, 1.0f);
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Undoes everything startUnplugAlarm set up. It is synchronized with the torch methods, so it
	// cannot release the camera while a torch change is in progress. It is also called from
	// onDestroy and for any UNPLUG_ALERT mode other than 1. In those cases the alarm may not have
	// run, and the alarmRan check keeps the volume unchanged.
	private synchronized void stopUnplugAlarm() {
		// stop alarm sound
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}

		// unlock volume; it was saved and set only if the alarm ran
		boolean alarmRan = volumeLocked;
		volumeLocked = false;

		// The field can be null here because each stop ends by nulling it.
		if (audioManager == null)
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// set original volume
		if (alarmRan)
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);

		// stop vibrating
		vibrating = false;

		try {
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
			} else {
				// open and release the camera in case the flash is still on
				camera = Camera.open();
				if (camera != null) {
					camera.stopPreview();
					camera.release();
					camera = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Clearing the flags stops the loops at their next test, and interrupting wakes any thread
		// that is sleeping, so none waits out a long flash pause.
		if (volumeThread != null) {
			volumeThread.interrupt();
			volumeThread = null;
		}
		if (flashThread != null) {
			flashThread.interrupt();
			flashThread = null;
		}
		if (vibrateThread != null) {
			vibrateThread.interrupt();
			vibrateThread = null;
		}
		// Removes the ongoing unplug reminder posted with mode 6.
		cancelNotification(1094);
		// Forces the next alarm start, or the charge-complete sound, to fetch the service again.
		audioManager = null;
	}

	// Builds the permanent status notification (id 108) from the values last copied into
	// ThemeColors. NOTIFI_TYPE "1" picks a battery-summary layout with time left and temperature.
	// Any other value picks a tools layout showing RAM, CPU temperature, screen timeout and
	// flashlight buttons. Each button sends a broadcast to MyBroadcastRAMBoostReceiver. The
	// service is also promoted to the foreground with this notification.
	private void showStatusNotification() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setOngoing(true);
		mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

		// the status bar icons are consecutive drawables starting at icon_status_0
		if (settings.getValue("NOTIFI_ICON_TYPE").equals("1"))
			mBuilder.setSmallIcon(R.drawable.icon_status_0 + ThemeColors.batteryLevel);
		else
			mBuilder.setSmallIcon(R.drawable.icon_status_0
					+ CpuTempReader.getRamUsagePercent(getApplicationContext()));

		// Assigned in both branches below and then given the shared background choice at the end.
		RemoteViews contentView = null;

		if (settings.getValue("NOTIFI_TYPE").equals("1")) {
			// Temperature is in tenths of °C and the division is an integer one, so 512 becomes
			// 51, which is above 50 and selects the high icon.
			if (ThemeColors.temperature / 10 > 50)
				tempIcon = R.drawable.icon_notifi_temp_hight;
			else
				tempIcon = R.drawable.icon_notifi_temp_normal;

			if (ThemeColors.batteryLevel > 30)
				batteryIcon = R.drawable.icon_notif_battery_100;
			else
				batteryIcon = R.drawable.icon_notif_battery_00;

			if (ThemeColors.plugged > 0)
				batteryIcon = R.drawable.icon_notif_battery_charging;

			// Once full, the hours and minutes show 00 and the label says full, whatever the plug
			// type.
			if (!batteryFull) {
				switch (ThemeColors.plugged) {
				case 0:
					// Unplugged gives 12 minutes per percent, so 50% becomes 600 minutes, shown as
					// 10 h 00 m. The fast-charge reminder (1091) is removed because charging has
					// stopped.
					timeLeft = ThemeColors.batteryLevel * 12;
					timeLeftLabel = getString(R.string.time_left);
					cancelNotification(1091);
					break;
				case 1:
					// Plug type 1 gives (101 − level) × 3 / 2 minutes, so 41% becomes 90 minutes,
					// shown as 01 h 30 m. The battery-save reminder (1092) is removed while
					// charging.
					timeLeft = (101 - ThemeColors.batteryLevel) * 3 / 2;
					timeLeftLabel = getString(R.string.charging_left);
					cancelNotification(1092);
					break;
				case 2:
					timeLeft = (101 - ThemeColors.batteryLevel) * 3;
					timeLeftLabel = getString(R.string.charging_left);
					cancelNotification(1092);
					break;
				default:
					break;
				}
				// A plug value other than 0, 1 or 2 reaches this point with timeLeft and the label
				// unchanged from the previous call.
				hoursText = String.format("%02d", timeLeft / 60);
				minutesText = String.format("%02d", timeLeft % 60);
			} else {
				timeLeftLabel = getString(R.string.battery_full);
				hoursText = String.format("%02d", 0);
				minutesText = String.format("%02d", 0);
			}

			contentView = new RemoteViews(getPackageName(),
					R.layout.notification_custom_layout);
			Intent intent = new Intent(this, ActivitySplish.class);
			PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent,
					0);
			mBuilder.setContent(contentView);
			mBuilder.setContentIntent(pIntent);

			// clean ram
			Intent cleanRamIntent = new Intent(this, MyBroadcastRAMBoostReceiver.class);
			cleanRamIntent.setAction("CLEAN_RAM");
			contentView.setOnClickPendingIntent(R.id.img_clean,
					PendingIntent.getBroadcast(this, 0, cleanRamIntent, 0));

			contentView.setImageViewResource(R.id.img_battery, batteryIcon);
			contentView.setImageViewResource(R.id.img_temp, tempIcon);

			contentView.setTextViewText(R.id.tv_battery,
					String.format("%d", ThemeColors.batteryLevel) + "%");
			contentView.setTextViewText(R.id.tv_app_name, timeLeftLabel);
			contentView.setTextViewText(R.id.tv_time_left_h, hoursText);
			contentView.setTextViewText(R.id.tv_time_left_m, minutesText);

			// TEMP_UNIT "1" shows Celsius; anything else shows Fahrenheit, for example 300 tenths
			// becomes 32 + 1.8 × 300 / 10 = 86.0°F. A value that is not a number throws, and the
			// receiver's catch takes it.
			if (Integer.parseInt(settings.getValue("TEMP_UNIT")) == 1)
				contentView
						.setTextViewText(
								R.id.tv_temp,
								String.format("%.1f°C", ThemeColors.temperature / 10.0));
			else
				contentView
						.setTextViewText(
								R.id.tv_temp,
								String.format(
										"%.1f°F",
										32.0 + 1.8
												* ThemeColors.temperature / 10.0));

			if (settings.getValue("NEW_VALUE_5").equalsIgnoreCase("0")
					|| settings.getValue("NEW_VALUE_5").equalsIgnoreCase("NULL")) {
				contentView.setTextColor(R.id.tv_app_name, getResources()
						.getColor(R.color.color_text_title_item_setting));
				contentView.setTextColor(R.id.tv_time_left_h, getResources()
						.getColor(R.color.color_text_item_setting));
				contentView.setTextColor(R.id.tv_time_left_m, getResources()
						.getColor(R.color.color_text_item_setting));
				contentView.setTextColor(R.id.tv_time_left_h_unit,
						getResources().getColor(
								R.color.color_text_title_item_setting));
				contentView.setTextColor(R.id.tv_time_left_m_unit,
						getResources().getColor(
								R.color.color_text_title_item_setting));

				contentView.setTextColor(R.id.tv_battery, getResources()
						.getColor(R.color.color_text_item_setting));
				contentView.setTextColor(R.id.tv_temp, getResources()
						.getColor(R.color.color_text_item_setting));
			} else {
				contentView.setTextColor(R.id.tv_app_name, getResources()
						.getColor(R.color.color_text_title_actionbar_dark));
				contentView.setTextColor(R.id.tv_time_left_h, getResources()
						.getColor(R.color.color_text_actionbar_dark));
				contentView.setTextColor(R.id.tv_time_left_m, getResources()
						.getColor(R.color.color_text_actionbar_dark));
				contentView.setTextColor(R.id.tv_time_left_h_unit,
						getResources().getColor(
								R.color.color_text_title_actionbar_dark));
				contentView.setTextColor(R.id.tv_time_left_m_unit,
						getResources().getColor(
								R.color.color_text_title_actionbar_dark));

				contentView.setTextColor(R.id.tv_battery, getResources()
						.getColor(R.color.color_text_actionbar_dark));
				contentView.setTextColor(R.id.tv_temp, getResources()
						.getColor(R.color.color_text_actionbar_dark));

			}
		} else {
			contentView = new RemoteViews(getPackageName(),
					R.layout.notification_custom_layout_2);
			Intent intent = new Intent(this, ActivitySplish.class);
			PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent,
					0);
			mBuilder.setContent(contentView);
			mBuilder.setContentIntent(pIntent);

			// clean junk
			Intent cleanJunkIntent = new Intent(this, MyBroadcastRAMBoostReceiver.class);
			cleanJunkIntent.setAction("POWER_DOCTOR_CLEAN_JUNK");
			contentView
					.setOnClickPendingIntent(R.id.btn_clean, PendingIntent
							.getBroadcast(this, 0, cleanJunkIntent, 0));

			// clean ram
			Intent cleanRamIntent = new Intent(this, MyBroadcastRAMBoostReceiver.class);
			cleanRamIntent.setAction("POWER_DOCTOR_CLEAN_RAM");
			contentView.setOnClickPendingIntent(R.id.btn_ram, PendingIntent
					.getBroadcast(this, 0, cleanRamIntent, 0));

			int ramPercent = CpuTempReader.getRamUsagePercent(getApplicationContext());
			contentView.setTextViewText(R.id.tv_ram, "" + ramPercent);
			// Below 80% the first progress bar is shown and the second hidden; from 80% up they
			// swap, and the number also changes colour.
			if (ramPercent < 80) {
				contentView.setTextColor(R.id.tv_ram, Color.parseColor("#AAABAC"));
				contentView.setViewVisibility(R.id.progressBar1, View.VISIBLE);
				contentView.setViewVisibility(R.id.progressBar2, View.GONE);

				contentView.setProgressBar(R.id.progressBar1, 100, ramPercent,
						false);

			} else {
				contentView.setTextColor(R.id.tv_ram, Color.parseColor("#F44336"));
				contentView.setViewVisibility(R.id.progressBar2, View.VISIBLE);
				contentView.setViewVisibility(R.id.progressBar1, View.GONE);
				contentView.setProgressBar(R.id.progressBar2, 100, ramPercent,
						false);
			}

			Intent coolDownIntent = new Intent(this, MyBroadcastRAMBoostReceiver.class);
			coolDownIntent.setAction("POWER_DOCTOR_COOL_DOWN");
			contentView.setOnClickPendingIntent(R.id.btn_cpu, PendingIntent
					.getBroadcast(this, 0, coolDownIntent, 0));
			// cpuTemp() is read after the refresh call and is in tenths of a degree, so it is
			// divided by 10.
			CpuTempReader.readCpuTemperature();
			double cpuTemp = CpuTempReader.cpuTemp() / 10.0;
			// fall back to the battery temperature when no CPU reading is available
			if (cpuTemp < 10){
				cpuTemp = temperature / 10;
			}
			// The value is cut to a whole number before the unit is added, so 47.9 shows as 47°C.
			if (Integer.parseInt(settings.getValue("TEMP_UNIT")) == 1) {
				contentView.setTextViewText(R.id.tv_cpu, (int)cpuTemp
						+ "°C");
			} else {
				contentView.setTextViewText(R.id.tv_cpu,
						(int)(32.0 + 1.8 * cpuTemp) + "°F");
			}

			// The colour switch compares against 50 in Celsius, whatever unit is shown.
			if (cpuTemp < 50) {
				contentView.setTextColor(R.id.tv_cpu, Color.parseColor("#AAABAC"));
			} else {
				contentView.setTextColor(R.id.tv_cpu, Color.parseColor("#F44336"));
			}

			// screen timeout
			Intent timeOutIntent = new Intent(this, MyBroadcastRAMBoostReceiver.class);
			timeOutIntent.setAction("POWER_DOCTOR_TIME_OUT");
			contentView.setOnClickPendingIntent(R.id.btn_time_out,
					PendingIntent.getBroadcast(this, 0, timeOutIntent, 0));
			// Maps the current screen-off timeout in milliseconds to its matching icon.
			switch ((int) powerSettings
					.getScreenOffTimeout(getApplicationContext())) {
			case 15000:
				contentView.setImageViewResource(R.id.img_time_out,
						R.drawable.tool_screen_off_timeout_15_seconds);
				break;
			case 30000:
				contentView.setImageViewResource(R.id.img_time_out,
						R.drawable.tool_screen_off_timeout_30_seconds);
				break;
			case 60000:
				contentView.setImageViewResource(R.id.img_time_out,
						R.drawable.tool_screen_off_timeout_1_minutes);
				break;
			case 120000:
				contentView.setImageViewResource(R.id.img_time_out,
						R.drawable.tool_screen_off_timeout_2_minutes);
				break;
			case 300000:
				contentView.setImageViewResource(R.id.img_time_out,
						R.drawable.tool_screen_off_timeout_5_minutes);
				break;
			case 600000:
				contentView.setImageViewResource(R.id.img_time_out,
						R.drawable.tool_screen_off_timeout_10_minutes);
				break;
			// Timeouts not listed above, such as 30 minutes, fall back to the 30-second icon.
			default:
				contentView.setImageViewResource(R.id.img_time_out,
						R.drawable.tool_screen_off_timeout_30_seconds);

				break;
			}

			// flash light
			if (flashModeOn) {
				contentView.setImageViewResource(R.id.img_flash_light,
						R.drawable.ua);
			} else
				contentView.setImageViewResource(R.id.img_flash_light,
						R.drawable.v0);

			Intent flashlightIntent = new Intent(this, MyBroadcastRAMBoostReceiver.class);
			flashlightIntent.setAction("POWER_DOCTOR_FLASHLIGHT");
			contentView.setOnClickPendingIntent(R.id.btn_flash_light,
					PendingIntent.getBroadcast(this, 0, flashlightIntent, 0));

			// lock screen
			Intent lockScreenIntent = new Intent(this, MyBroadcastRAMBoostReceiver.class);
			lockScreenIntent.setAction("POWER_DOCTOR_LOCK_SCREEN");
			contentView.setOnClickPendingIntent(R.id.btn_lock,
					PendingIntent.getBroadcast(this, 0, lockScreenIntent, 0));
		}
		if (settings.getValue("NEW_VALUE_5").equalsIgnoreCase("0")
				|| settings.getValue("NEW_VALUE_5").equalsIgnoreCase("NULL")) {
			contentView.setViewVisibility(R.id.bg_light, View.VISIBLE);
			contentView.setViewVisibility(R.id.bg_dark, View.GONE);
		} else {
			contentView.setViewVisibility(R.id.bg_light, View.GONE);
			contentView.setViewVisibility(R.id.bg_dark, View.VISIBLE);
		}
		// Failures to enter the foreground are ignored, and the notify call below still posts the
		// notification under the same id.
		try {
			startForeground(108, mBuilder.build());
		} catch (SecurityException e) {

		} catch (Exception e) {
		}

		mNotificationManager.notify(108, mBuilder.build());

	}

	/**
	 * Turn on the flash.
	 */
	public synchronized void setTorchOn() {
		// Reads the parameters fresh on each call, so settings changed elsewhere are kept and only
		// the flash mode is replaced.
		if (camera != null) {
			cameraParameters = camera.getParameters();
			cameraParameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
			camera.setParameters(cameraParameters);
		}
	}

	/**
	 * Cancel the notification with the given id.
	 */
	public void cancelNotification(int notificationId) {

		@SuppressWarnings("static-access")
		NotificationManager nManager = (NotificationManager) this
				.getSystemService(this.NOTIFICATION_SERVICE);
		nManager.cancel(notificationId);
	}

	/**
	 * Send the broadcast to update the widget
	 * 
	 * @param context
	 */
	public void sendWidgetUpdate(Context context) {

		// Sends an implicit broadcast with the COM_UPDATE_WIDGET action; the context parameter is
		// not used, because the service sends it itself.
		Intent intent = new Intent();
		intent.setAction("COM_UPDATE_WIDGET");
		this.sendBroadcast(intent);
	}

	// Binding is not offered; the service works only as a started service.
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("static-access")
	public boolean isAppRunning(String PackageName) {
		ActivityManager activityManager = (ActivityManager) this
				.getSystemService(this.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> localList = activityManager
				.getRunningTasks(Integer.MAX_VALUE);

		// Compares the base activity's package name without regard to case; the first match
		// returns true.
		for (int i = 0; i < localList.size(); i++) {
			if (PackageName.equalsIgnoreCase(localList.get(i).baseActivity
					.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Turn off the flash.
	 */
	public synchronized void setTorchOff() {
		if (camera != null) {
			cameraParameters = camera.getParameters();
			// Writes only when the torch is currently on, which skips a parameter update when it
			// is already off.
			if (cameraParameters.getFlashMode().equals(Parameters.FLASH_MODE_TORCH)) {
				cameraParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
				camera.setParameters(cameraParameters);
			}
		}
	}

	@SuppressWarnings("static-access")
	public void stopForegroundNotification(int notificationId) {
		NotificationManager nManager = (NotificationManager) this
				.getSystemService(this.NOTIFICATION_SERVICE);

		// stopForeground(true) also removes the foreground notification; the explicit cancel also
		// removes a copy posted with notify.
		stopForeground(true);

		nManager.cancel(notificationId);
	}

	/**
	 * Show toast with message.
	 * 
	 * @param message
	 */
	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	// The intent itself is not read here; all work is driven by the receiver registered in
	// onCreate.
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return super.onStartCommand(intent, START_STICKY, startId);
	}

	// Creates the settings helpers before any receiver is registered, so the sticky battery intent
	// that registration delivers finds settings ready. The same receiver is then registered for
	// battery changes and for screen-off. It is registered a third time for two app-internal
	// actions, which need the app's own broadcast permission.
	@Override
	public void onCreate() {
		// Initialize the power settings class
		powerSettings = new SystemToggles(getApplicationContext());

		// Initialize the settings store
		settings = new SettingsStore(getApplicationContext());

		// Initialize the batteryReceiver
		batteryReceiver = new BroadcastReceiver() {

			// Only one action branch runs per call, but the screen-off/on check at the end runs
			// after it. Any exception, such as a non-numeric setting, ends processing for that
			// broadcast without notice, and the remaining checks wait for the next event.
			@Override
			public void onReceive(Context context, Intent intent) {

				// Just to be safe
				if (context != null && intent != null
						&& getApplicationContext() != null) {

					try {

						if (intent.getAction()
								.equals(Intent.ACTION_BATTERY_CHANGED)) {
							// Retrieve the battery level from the
							// intent
							batteryLevel = intent.getIntExtra(
									BatteryManager.EXTRA_LEVEL, 0);
							// Retrieve if power source is connected
							plugState = intent.getIntExtra(
									BatteryManager.EXTRA_PLUGGED, -1);
							// Retrieve the temperature level from the
							// intent
							temperature = intent.getIntExtra(
									BatteryManager.EXTRA_TEMPERATURE, 0);

							// Status FULL is required alongside level 100 before the full-charge
							// reminder is shown.
							batteryFull = intent.getIntExtra(
									BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_FULL;

							// Update the widgets
							sendWidgetUpdate(context);

							// Share the latest battery values

							ThemeColors.batteryLevel = batteryLevel;
							// Written before showStatusNotification, which reads these shared
							// copies rather than the fields of this class.
							ThemeColors.temperature = temperature;
							ThemeColors.plugged = plugState;

							// SHOW_NOTIFI_TOOLBAR must be exactly "true" for the status
							// notification to be rebuilt on each battery update.
							if (settings.getValue("SHOW_NOTIFI_TOOLBAR").equals(
									"true")) {
								showStatusNotification();
							}

							// Fast-charge handling runs only while plugged, below 100% and with
							// FAST_CHARGE_IS_RUNNING "false". It either opens the fast-charge
							// screen, marking the flag "true", or posts reminder 1091 once. Both
							// happen only when the app's own package is not running a task.
							if (plugState != 0
									&& settings.getValue("FAST_CHARGE_IS_RUNNING")
											.equals("false")
									&& batteryLevel < 100) {
								if (!isAppRunning(getString(R.string.app_package))
										&& settings.getValue(
												"AUTO_OPEN_BATTERY_DOCTTOR")
												.equals("true")) {

									settings.putValue("FAST_CHARGE_IS_RUNNING",
											"true");
									startFastChargeActivity();
								} else if (!isAppRunning(getString(R.string.app_package))
										&& settings.getValue("IS_SHOW_NOTIFI_FAST")
												.equals("false")) {
									settings.putValue("IS_SHOW_NOTIFI_FAST", "true");
									showNotification(1091,
											R.drawable.icon_battery_fast_charge,
											R.drawable.icon_fast_charge,
											getString(R.string.mode_name_quick_charger),
											getString(R.string.charge_faster_now_content),
											1);
								}
								// The process-kill task runs only when the counter has reached 40
								// and the flag reads "true" at this inner check.
								fastChargeCount++;
								if (settings.getValue("FAST_CHARGE_IS_RUNNING")
										.equals("true")) {
									if (fastChargeCount >= 40) {
										fastChargeCount = 0;
										new ProcessKillTask()
												.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									}
								}
							} else if (plugState == 0) {
								// The reminder fires only on the first unplugged update after a
								// plugged one, because wasPlugged is set true again only in the
								// plugged block further down.
								if (wasPlugged
										&& settings.getValue("UNPLUG_REMIN").equals(
												"true")) {
									startUnplugActivity();
									showNotification(1094,
											R.drawable.ic_vibration,
											R.drawable.ic_unplug_animation_icon,
											getString(R.string.unplug_remin),
											getString(R.string.enter_pass), 6);
								}
								// Disconnecting resets every fast-charge flag and counter, so the
								// next connection starts a fresh cycle.
								wasPlugged = false;
								fastChargeCount = 0;
								cancelNotification(1091);
								settings.putValue("IS_SHOW_NOTIFI_FAST", "false");
								settings.putValue("FAST_CHARGE_IS_RUNNING", "false");
							}
							// While battery saving is on, every tenth battery update (the counter
							// passes 9) starts a process-kill task; otherwise the counter is held
							// at zero.
							if (settings.getValue("SAVE_IS_RUNNING").equals("true")) {
								saveModeCount++;
								if (saveModeCount > 9) {
									saveModeCount = 0;
									new ProcessKillTask()
											.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
							} else {
								saveModeCount = 0;
							}
							// The threshold is stored with a percent sign, such as "20%", so the
							// part before it ("20") is parsed; a level of 20 or below then counts
							// as low.
							String[] str = settings
									.getValue("BATTERY_SAVE_LEVEL")
									.split("%");
							// Low-battery handling runs only while unplugged and with
							// SAVE_IS_RUNNING "false". Auto-run applies the saver profile;
							// otherwise reminder 1092 is posted once.
							if (plugState == 0
									&& batteryLevel <= Integer
											.parseInt(str[0])
									&& settings.getValue("SAVE_IS_RUNNING").equals(
											"false")) {
								if (!isAppRunning(getString(R.string.app_package))
										&& settings
												.getValue("AUTO_RUN_BATTERY_SAVE")
												.equals("true")) {

									settings.putValue("SAVE_IS_RUNNING", "true");
									runSaveMode();
								} else if (!isAppRunning(getString(R.string.app_package))
										&& settings.getValue("IS_SHOW_NOTIFI_SAVE")
												.equals("false")) {
									settings.putValue("IS_SHOW_NOTIFI_SAVE", "true");
									showNotification(
											1092,
											R.drawable.icon_battery_full_status,
											R.drawable.icon_battery_low,
											getString(R.string.save_your_battery_now),
											getString(R.string.save_your_battery_now_content),
											2);
								}

							}
							// Charging rearms the battery-save reminder and the auto-run, and
							// records that power was connected for the unplug check.
							if (plugState != 0) {
								wasPlugged = true;
								settings.putValue("IS_SHOW_NOTIFI_SAVE", "false");
								settings.putValue("SAVE_IS_RUNNING", "false");
							}
							// IS_SHOW_NOTIFI_FULL limits the full-charge reminder and the optional
							// sound to one per charge; the block below clears it once the battery
							// drops under 100%.
							if (batteryLevel == 100 && batteryFull) {
								if (settings
										.getValue("IS_SHOW_NOTIFI_FULL")
										.equals("false")) {

									settings.putValue("IS_SHOW_NOTIFI_FULL", "true");
									showNotification(
											1093,
											R.drawable.icon_battery_low_status,
											R.drawable.icon_battery_full,
											getString(R.string.battery_full),
											getString(R.string.battery_full_content),
											3);

									if (settings.getValue("CHARGE_COMPLETE_REMIN")
											.equals("true"))
										playChargeCompleteSound();
								}
							}

							if (batteryLevel < 100 && !batteryFull) {
								cancelNotification(1093);
								settings.putValue("IS_SHOW_NOTIFI_FULL", "false");
							}

							// RAM must read above 79% on ten counted updates while the flag is
							// "false" before reminder 107 appears; the counter then resets, and
							// the flag blocks repeats.
							if (CpuTempReader
									.getRamUsagePercent(context) > 79) {
								if (settings
										.getValue("IS_SHOW_NOTIFI_RAM_HIGHT").equals(
												"false")) {
									ramHighCount++;
									if (ramHighCount == 10) {
										settings.putValue("IS_SHOW_NOTIFI_RAM_HIGHT",
												"true");
										showNotification(
												107,
												R.drawable.icon_ram_hight_status,
												R.drawable.icon_ram_hight,
												getString(R.string.memore_usage_hight),
												getString(R.string.memore_usage_hight_content),
												4);
										ramHighCount = 0;
									}
								}
							} else if (CpuTempReader.getRamUsagePercent(context) < 80) {
								// Each update below 80% lowers the counter by one, never below
								// zero, and rearms the reminder.
								ramHighCount--;
								if (ramHighCount < 0)
									ramHighCount = 0;
								settings.putValue("IS_SHOW_NOTIFI_RAM_HIGHT", "false");
							}

							// Refreshes the reading before cpuTemp() is compared; the value is in
							// tenths, so above 590 counts as hot.
							CpuTempReader.readCpuTemperature();
							// Same ten-count debounce as RAM: above 59.0° counts up, and below
							// 60.0° counts down and rearms reminder 106.
							if (CpuTempReader.cpuTemp() / 10.0 > 59.0) {
								if (settings
										.getValue("IS_SHOW_NOTIFI_CPU_HIGHT").equals(
												"false")) {
									cpuHighCount++;
									if (cpuHighCount == 10) {
										settings.putValue("IS_SHOW_NOTIFI_CPU_HIGHT",
												"true");
										if (Integer.parseInt(settings
												.getValue("TEMP_UNIT")) == 1) {
											showNotification(
													106,
													R.drawable.cpu_c,
													R.drawable.icon_temp_high_c,
													getString(R.string.temp_reminder_notify)
															+ " 60°C",
													getString(R.string.temp_reminder_notify_content),
													5);
										} else {
											showNotification(
													106,
													R.drawable.cpu_f,
													R.drawable.icon_temp_high_f,
													getString(R.string.temp_reminder_notify)
															+ " 140°F",
													getString(R.string.temp_reminder_notify_content),
													5);
										}
										cpuHighCount = 0;
									}

								}
							} else if (CpuTempReader.cpuTemp() / 10.0 < 60.0) {
								cpuHighCount--;
								if (cpuHighCount < 0)
									cpuHighCount = 0;
								settings.putValue("IS_SHOW_NOTIFI_CPU_HIGHT", "false");
							}

						} else if (intent.getAction().equals(
								Intent.ACTION_SCREEN_OFF)) {

							// On screen-off, SKILL_WHEN_TURN_OFF "true" starts a process-kill
							// task.
							if (settings.getValue("SKILL_WHEN_TURN_OFF").equals(
									"true")) {
								new ProcessKillTask()
										.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
						} else if (intent.getAction().equals(
								"POWER_DOCTOR_NOTIFICATION_UPDATE")) {
							// Mode 0 stores the flashlight state sent by the sender and redraws
							// the status notification. Mode 1 drops the foreground state and
							// removes notification 108. Other values do nothing.
							switch (intent.getIntExtra(
									"POWER_DOCTOR_NOTIFICATION_UPDATE_MODE", 0)) {
							case 0:
								flashModeOn = intent.getBooleanExtra(
										"POWER_DOCTOR_NOTIFICATION_FLASH_MODE",
										flashModeOn);
								if (settings.getValue("SHOW_NOTIFI_TOOLBAR").equals(
										"true")) {
									showStatusNotification();
								}
								break;
							case 1:
								stopForegroundNotification(108);
								break;
							default:
								break;
							}
						} else if (intent.getAction().equals("UNPLUG_ALERT")) {
							// UNPLUG_ALERT_MODE 1 starts the alarm; any other value, including a
							// missing extra, stops it.
							if (intent.getIntExtra("UNPLUG_ALERT_MODE", 0) == 1)
								startUnplugAlarm();
							else
								stopUnplugAlarm();
						}
						// Runs after the branches above. With NEW_VALUE_3 anything but "false" and
						// the last known plug state non-zero, SmartLockActivity opens.
						if ((intent.getAction().equals(Intent.ACTION_SCREEN_OFF) || intent
								.getAction().equals(Intent.ACTION_SCREEN_ON))) {
							if (!settings.getValue("NEW_VALUE_3").equals("false")
									&& plugState != 0) {
								Intent i = new Intent(MyService.this,
										SmartLockActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(i);
							}
						}
					} catch (final RuntimeException e) {
					} catch (Exception e) {
					}
				}
			}
		};

		// Registering for the sticky battery action delivers the current battery state at once, so
		// the first update does not wait for a change.
		this.registerReceiver(batteryReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		this.registerReceiver(batteryReceiver, new IntentFilter(
				Intent.ACTION_SCREEN_OFF));
		// Custom actions are grouped in one filter so a single permission check covers both.
		IntentFilter filter = new IntentFilter();
		filter.addAction("POWER_DOCTOR_NOTIFICATION_UPDATE");
		filter.addAction("UNPLUG_ALERT");
		// only senders holding this app's signature permission, i.e. this app
		this.registerReceiver(batteryReceiver, filter,
				"apps.charge.battery.permission.APP_BROADCAST", null);

		// Run the super
		super.onCreate();
	}

	// The receiver is unregistered first, so no broadcast can reach code that uses settings after
	// it is closed and nulled below. The alarm is stopped to free the player, camera and threads
	// before the service asks to be started again.
	@Override
	public void onDestroy() {
		// Unregister the batteryReceiver
		unregisterReceiver(batteryReceiver);
		// Release the alarm's and the charge sound's player, camera and threads
		stopUnplugAlarm();

		// Close the settings store
		if (settings != null) {
			settings.close();
			settings = null;
		}
		// restart the service
		startService(new Intent(this, MyService.class));

		// Run the super
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return false;
	}

	// Kills background processes of other apps, skipping this app's own package and the packages
	// in the stored whitelist. It is run from the battery and screen-off handlers. Failures are
	// swallowed, so a failed pass simply kills fewer processes.
	public class ProcessKillTask extends AsyncTask<Void, String, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Read once per run; entries are matched exactly against the process name cut at
				// its first colon.
				ArrayList<String> whitelist = settings.getWhitelist();

				// API 22 and above lists running services and groups them by the package of each
				// service component, while older versions walk the running app processes instead.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
					Hashtable<String, List<ActivityManager.RunningServiceInfo>> t = new Hashtable<String, List<ActivityManager.RunningServiceInfo>>();
					ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningServiceInfo> serviceList = activityManager
							.getRunningServices(Integer.MAX_VALUE);
					for (ActivityManager.RunningServiceInfo runningTaskInfo : serviceList) {
						String taskName = runningTaskInfo.service
								.getPackageName();
						// Groups several services of one package, so each package is killed at
						// most once per run.
						if(t.get(taskName) == null){
							List<ActivityManager.RunningServiceInfo> infos = new ArrayList<ActivityManager.RunningServiceInfo>();
							infos.add(runningTaskInfo);
							t.put(taskName, infos);
						}
						else{
							t.get(taskName).add(runningTaskInfo);
						}
					}
					// The keys are copied to an array before the loop, so the map is not iterated
					// while kills are issued.
					Set<String> keys = t.keySet();
					String[] aKeys = new String[keys.size()];
					keys.toArray(aKeys);
					for (String key : aKeys) {
						List<ActivityManager.RunningServiceInfo> infos = t
								.get(key);
						// Only the first service of each group is used; its process name is cut at
						// ":", so "com.example:remote" becomes "com.example" before the checks and
						// the kill.
						if (!infos.get(0).process.split(":")[0].equalsIgnoreCase(getString(R.string.app_package))) {
							boolean found = false;
							for (int j = 0; j < whitelist.size(); j++) {
								if (infos.get(0).process.split(":")[0]
										.equals(whitelist.get(j))) {
									found = true;
									break;
								}
							}
							if (!found)
								activityManager
										.killBackgroundProcesses(infos.get(0).process
												.split(":")[0]);
						}
					}
					t.clear();
				} else {
					ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

					List<ActivityManager.RunningAppProcessInfo> procList = activityManager
							.getRunningAppProcesses();

					for (ActivityManager.RunningAppProcessInfo runningTaskInfo : procList) {
						// The app's own check ignores case, while the whitelist check below is
						// case-sensitive.
						if(!runningTaskInfo.processName.split(":")[0].equalsIgnoreCase(getString(R.string.app_package))){
							boolean found = false;
							for (int j = 0; j < whitelist.size(); j++) {
								if (runningTaskInfo.processName.split(":")[0].equals(whitelist
										.get(j))) {
									found = true;
									break;
								}
							}
							if (!found)
								activityManager
										.killBackgroundProcesses(runningTaskInfo.processName.split(":")[0]);
						}
					}
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}

	public void startFastChargeActivity() {
		Intent i = new Intent(this, FastChargeActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	// Applies a saved battery-saver profile and starts a process-kill pass in parallel. The first
	// record returned for the id in SAVE_MODE_WILL_RUN supplies the values. Any exception, such as
	// an empty result, skips every remaining setting without notice.
	public void runSaveMode() {
		new SaveModeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		// Each field of the record holds a code: "0" turns off Wi-Fi, mobile data, sync or
		// Bluetooth. Capacity values "0", "1" and "2" pick silent, vibrate or normal ringer, and
		// voltage values "0" and "1" set haptic feedback.
		SystemToggles mSettings = new SystemToggles(
				this);
		try {

			BatteryRecord br = settings.getModesById(
					settings.getValue(
							"SAVE_MODE_WILL_RUN")).get(0);
			if (br.getNote().equals("0")) {
				mSettings.setWifiEnabled(false);
			}
			if (br.getTemperature().equals("0")) {
				mSettings.setMobileDataEnabled(false);
			}
			if (br.getTimestamp().equals("0")) {
				mSettings.setMasterSyncEnabled(false);
			}
			if (br.getHealth().equals("0")) {
				mSettings.setBluetoothEnabled(false);
			}

			if (br.getCapacity().equals("0")) {
				mSettings.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			} else if (br.getCapacity().equals("1")) {
				mSettings.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			} else if (br.getCapacity().equals("2")) {
				mSettings.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			}

			if (br.getVoltage().equals("0")) {
				mSettings.setHapticFeedback(0);
			} else if (br.getVoltage().equals("1")) {
				mSettings.setHapticFeedback(1);
			}

			// Timeout text maps to milliseconds, for example "2m" becomes 120000; unknown text
			// leaves the timeout unchanged.
			if (br.getRemaining().equals("15s")) {
				SystemToggles.setScreenOffTimeout(
						getApplicationContext(), 15000);
			} else if (br.getRemaining().equals("30s")) {
				SystemToggles.setScreenOffTimeout(
						getApplicationContext(), 30000);
			} else if (br.getRemaining().equals("1m")) {
				SystemToggles
						.setScreenOffTimeout(
								getApplicationContext(),
								60000);
			} else if (br.getRemaining().equals("2m")) {
				SystemToggles
						.setScreenOffTimeout(
								getApplicationContext(),
								120000);
			} else if (br.getRemaining().equals("5m")) {
				SystemToggles
						.setScreenOffTimeout(
								getApplicationContext(),
								300000);
			} else if (br.getRemaining().equals("10m")) {
				SystemToggles
						.setScreenOffTimeout(
								getApplicationContext(),
								600000);
			} else if (br.getRemaining().equals("30m")) {

				SystemToggles
						.setScreenOffTimeout(
								getApplicationContext(),
								1800000);
			}

			// "1000" switches brightness to automatic; a percentage such as "30%" passes 30 to
			// setScreenBrightness, and other text changes nothing.
			if (br.getPlugType().equals("1000")) {
				// set automatic brightness
				mSettings
						.setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			} else if (br.getPlugType().equals("10%")) {
				mSettings.setScreenBrightness(10);
			} else if (br.getPlugType().equals("20%")) {
				mSettings.setScreenBrightness(20);
			} else if (br.getPlugType().equals("30%")) {
				mSettings.setScreenBrightness(30);
			} else if (br.getPlugType().equals("50%")) {
				mSettings.setScreenBrightness(50);
			} else if (br.getPlugType().equals("80%")) {
				mSettings.setScreenBrightness(80);
			} else if (br.getPlugType().equals("100%")) {
				mSettings.setScreenBrightness(100);
			}
		} catch (Exception e) {
		}
	}

	// Runs the same kill pass as ProcessKillTask for runSaveMode, then shows a toast when done.
	// onPostExecute runs on the main thread, which is where the toast must be shown.
	public class SaveModeTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... progress) {
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				ArrayList<String> whitelist = settings.getWhitelist();

				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
					Hashtable<String, List<ActivityManager.RunningServiceInfo>> t = new Hashtable<String, List<ActivityManager.RunningServiceInfo>>();
					ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningServiceInfo> serviceList = activityManager
							.getRunningServices(Integer.MAX_VALUE);
					for (ActivityManager.RunningServiceInfo runningTaskInfo : serviceList) {
						String taskName = runningTaskInfo.service
								.getPackageName();
						if(t.get(taskName) == null){
							List<ActivityManager.RunningServiceInfo> infos = new ArrayList<ActivityManager.RunningServiceInfo>();
							infos.add(runningTaskInfo);
							t.put(taskName, infos);
						}
						else{
							t.get(taskName).add(runningTaskInfo);
						}
					}
					Set<String> keys = t.keySet();
					String[] aKeys = new String[keys.size()];
					keys.toArray(aKeys);
					for (String key : aKeys) {
						List<ActivityManager.RunningServiceInfo> infos = t
								.get(key);
						// Here the whitelist is checked before the app's own package, and both
						// must fail for a kill.
						boolean found = false;
						for (int j = 0; j < whitelist.size(); j++) {
							if (infos.get(0).process.split(":")[0]
									.equals(whitelist.get(j))) {
								found = true;
								break;
							}
						}
						if (!found && !infos.get(0).process.split(":")[0].equalsIgnoreCase(getString(R.string.app_package)))
							activityManager
									.killBackgroundProcesses(infos.get(0).process
											.split(":")[0]);
					}
					t.clear();
				} else {
					ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

					List<ActivityManager.RunningAppProcessInfo> procList = activityManager
							.getRunningAppProcesses();

					for (ActivityManager.RunningAppProcessInfo runningTaskInfo : procList) {
						// Before API 22, any process whose name contains this app's package name
						// as a substring is skipped.
						if(!runningTaskInfo.processName.contains(getPackageName())){
							boolean found = false;
							for (int j = 0; j < whitelist.size(); j++) {
								if (runningTaskInfo.processName.split(":")[0].equals(whitelist
										.get(j))) {
									found = true;
									break;
								}
							}
							if (!found)
								activityManager
										.killBackgroundProcesses(runningTaskInfo.processName.split(":")[0]);
						}
					}
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Shown even if the kill pass failed, because doInBackground swallows all exceptions.
			showToast(getString(R.string.save_mode_is_running));
		}

	}

}

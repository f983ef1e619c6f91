/*
 * Wraps Android system controls (Wi-Fi, mobile data, Bluetooth, ringer, brightness, screen
 * timeout, rotation, haptics, sync, airplane mode and GPS) behind getters and setters bound to one
 * Context. Most setters write Settings.System values through the context's ContentResolver or call
 * the matching system service. Most getters return a neutral value such as false or 0 when the
 * context is null, instead of throwing. The Wi-Fi manager is fetched in the constructor and the
 * Bluetooth adapter when the object is created, while the connectivity manager field is fetched
 * again on every mobile-data call. Mobile data is read and switched through reflection on
 * ConnectivityManager, so any failure there is only printed.
 */
package apps.charge.battery.util;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import apps.charge.battery.schedule.AppInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class SystemToggles {
	private Context context;
	

	
	private WifiManager wifiManager;
	/**
	 * Null on hardware without a Bluetooth adapter, which is why both Bluetooth methods check it
	 * before use.
	 */
	BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	ConnectivityManager connectivityManager;
	public SystemToggles(Context context) {
		this.context = context;
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
	}
	
	public static int getScreenOffTimeout(Context context) {
		if (context == null) {
			return 0;
		}
		// Gives the timeout in milliseconds, -1 when the setting is absent, and 0 when there is no
		// context.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT, -1);
	}
	
	public static void setScreenOffTimeout(Context context, int value) {
		if (context != null) {
			try {
				Settings.System.putInt(context.getContentResolver(),
						Settings.System.SCREEN_OFF_TIMEOUT, value);
			} catch (Exception e) {
				
				e.printStackTrace();
			}

		}

	}
	
	// Returns 1 when an entry with the given name is in the list, otherwise 2.
	public int findPackageStatus(ArrayList<AppInfo> list, String name) {
		// Linear scan by package name: for packages [a, b], name b returns 1, while name c or an
		// empty list returns 2.
		int newPosition = 0;

		if (list.size() == 0) {
			return 2;
		}
		boolean found = false;
		int size = list.size();
		while (newPosition < size) {

			if (list.get(newPosition).getPackageName().equals(name)) {
				found = true;
				break;
			}
			newPosition++;
		}
		if (found) {
			return 1;
		} else {
			return 2;
		}
	}
	
	public void setBrightnessMode(int mode) {
		if (context == null) {
			return;
		}

		// 0 selects manual and 1 automatic; any other value leaves the setting unchanged.
		switch (mode) {
		case 0:
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			break;

		case 1:
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			break;

		default:
			break;
		}
	}
	
	public void setWifiEnabled(boolean enabled) {
		try {
			if (wifiManager != null) {
				// A SecurityException, raised when the permission is missing, is swallowed, so the
				// call simply has no effect.
				wifiManager.setWifiEnabled(enabled);
			}
		} catch (SecurityException e) {

		}
	}
	
	public boolean isWifiEnabled() {
		// Reports false when there is no manager or the check is refused.
		boolean ret = false;
		try {
			if (null != wifiManager && null != wifiManager) {
				ret = wifiManager.isWifiEnabled();
			}
		} catch (SecurityException e) {

		}
		return ret;
	}
	
	public void setScreenBrightness(int value) {
		if (context != null) {
			// Manual mode is set first, so the level written below is not overridden by automatic
			// brightness.
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			// Converts a percentage to the 0..255 brightness range
			int transformValue = (value * 255) / 100;
			// Integer division truncates: 50 gives 12750 / 100 = 127, and 100 gives 255.
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, transformValue);
		}

	}
	
	public void setMobileDataEnabled(boolean enabled) {
		if (context == null) {
			return;
		}
		try {
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Hidden API, reached through reflection
			Class c = connectivityManager.getClass();
			// getMethod finds only public methods, inherited ones included; if the method is
			// absent, the NoSuchMethodException branch runs and nothing is switched.
			Method method = c.getMethod("setMobileDataEnabled", boolean.class);

			method.invoke(connectivityManager, enabled);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}

	}
	
	public boolean isMobileDataEnabled() {
		boolean value;
		if(context == null) {
			value = false;
		} else {
			try {
				connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

				// getDeclaredMethod searches only the concrete class, and setAccessible lets a
				// non-public method be invoked.
				Method getMobileDataEnabledMethod = Class.forName(connectivityManager.getClass().getName()).getDeclaredMethod("getMobileDataEnabled");
				getMobileDataEnabledMethod.setAccessible(true);


				// The boxed result is unboxed here; any reflection failure drops to the catch,
				// which returns false.
				value = (Boolean)getMobileDataEnabledMethod.invoke(connectivityManager);
			} catch (Exception e) {
				e.printStackTrace();
				value = false;
			}
		}
		
		return value;
	}
	
	public void setAutoRotation(int value) {
		if (context != null) {
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, value);
		}

	}
	
	public void setMasterSyncEnabled(boolean enabled) {
		if (context != null) {
			// setMasterSyncAutomatically is static and applies system-wide, so the context is only
			// checked, not passed.
			ContentResolver.setMasterSyncAutomatically(enabled);
		}
		
	}
	
	public boolean isMasterSyncEnabled() {
		if (context == null) {
			return false;
		} else {
			return ContentResolver.getMasterSyncAutomatically();
		}

	}
	
	public void setRingerMode(int mode) {
		if (context == null) {
			return;
		}
		// Only the three AudioManager ringer constants do anything; any other value is ignored,
		// and each case fetches its own AudioManager.
		switch (mode) {
		case AudioManager.RINGER_MODE_NORMAL:
			try {
				AudioManager audio = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			} catch (Exception e) {

				e.printStackTrace();
			}

			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			try {
				AudioManager audio = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			} catch (Exception e) {

				e.printStackTrace();
			}

			break;
		case AudioManager.RINGER_MODE_SILENT:
			try {
				AudioManager audio = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			} catch (Exception e) {

				e.printStackTrace();
			}

			break;
		}

	}
	
	public void setBluetoothEnabled(boolean enable) {
		if(context != null && bluetoothAdapter != null) {
			if(enable) {
				// enable and disable ask the adapter to change state asynchronously, so
				// isBluetoothEnabled can still report the old state right after.
				bluetoothAdapter.enable();
			} else {
				bluetoothAdapter.disable();
			}
			
		}
	}
	
	public boolean isBluetoothEnabled() {
		boolean enabled;
		if(context == null || bluetoothAdapter == null) {
			enabled = false;
		} else {
			enabled = bluetoothAdapter.isEnabled();
		}
		
		return enabled;
	}
	
	public int getBrightnessMode() {
		int result;
		if(context == null) {
			result = 0;
		} else {
			try {
				// A missing setting throws SettingNotFoundException and gives -1, distinct from 0
				// (manual) and 1 (automatic); 0 is also returned when there is no context.
				result = Settings.System.getInt(context.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE);
			} catch (Settings.SettingNotFoundException e) {
				result = -1;
			}
		}
		return result;
	}
	
	public void setHapticFeedback(int value) {
		if (context != null) {
			try {
				Settings.System.putInt(context.getContentResolver(),
						Settings.System.HAPTIC_FEEDBACK_ENABLED, value);
			} catch (Exception e) {
				
				e.printStackTrace();
			}

		}

	}
	
	public int getAutoRotation() {
		if (context == null) {
			return 0;
		}
		// Returns 0 when the setting is unset or there is no context; 1 means the screen rotates
		// with the sensor.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0);
	}
	
	public boolean isAirplaneModeOn() {
		if(context == null) {
			return false;
		} else {
			int res = Settings.System.getInt(context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0);
			// Any non-zero stored value counts as on.
			return res != 0;		
		}
				
			}
	
	public void openAirplaneSettings() {
		if(context != null) {
			// Only opens the settings screen, so the user has to switch airplane mode there.
			context.startActivity(new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS));
		}
	}
	
	public boolean isGpsEnabled() {
		if(context == null) {
			return false;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	public void openLocationSettings() {
		if(context != null) {
			context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		}
	}
	
	public int getRingerMode() {
		if(context == null) {
			return 0;
		}
		// Returns an AudioManager ringer constant; the 0 returned without a context equals
		// RINGER_MODE_SILENT.
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
	}
}

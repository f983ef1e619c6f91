/*
 * Applies a stored device profile when its broadcast arrives. onReceive asks settingsLoad which
 * profile id the enabled schedule entry names, then loads that profile's records from
 * SettingsStore. It maps fields of the first record onto the Wi-Fi, mobile data, sync, Bluetooth,
 * ringer, haptic, screen-timeout and brightness toggles. Radios and sync are only ever switched
 * off here, never on, and a value matching none of the strings checked leaves that setting as it
 * was.
 */
package apps.charge.battery.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;

import apps.charge.battery.data.SettingsStore;
import apps.charge.battery.util.BatteryRecord;
import apps.charge.battery.util.SystemToggles;

import java.util.List;

public class AlarmReceiverEnd extends BroadcastReceiver
{

  @Override
  public void onReceive(Context context, Intent intent)
  {
    final SettingsStore settings = new SettingsStore(context);

    // Fallback profile id, kept when no entry of NEW_VALUE_1 starts with "true"; this receiver
    // reads field 6 of the enabled entry, while the start receiver reads field 5.
    String modeId = "1";
    // the enabled entry of NEW_VALUE_1 names the profile to apply
    modeId = this.settingsLoad("NEW_VALUE_1", 6, modeId, settings);

    SystemToggles system = new SystemToggles(context);
    // Only the first record is consulted; an empty list throws IndexOutOfBoundsException before
    // any setting is changed.
    List<? extends BatteryRecord> operations = settings.getModesById(modeId);

    // Each field is a string flag where "0" means switch the feature off; any other value leaves
    // it untouched.
    if(operations.get(0).getNote().equals("0"))
    {
      system.setWifiEnabled(false);
    }

    if(operations.get(0).getTemperature().equals("0"))
    {
      system.setMobileDataEnabled(false);
    }

    if(operations.get(0).getTimestamp().equals("0"))
    {
      system.setMasterSyncEnabled(false);
    }

    if(operations.get(0).getHealth().equals("0"))
    {
      system.setBluetoothEnabled(false);
    }

    // Capacity picks the ringer mode: "0" silent, "1" vibrate, "2" normal; other values keep the
    // current mode.
    if(operations.get(0).getCapacity().equals("0"))
    {
      system.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }
    else if(operations.get(0).getCapacity().equals("1"))
    {
      system.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
    }
    else if(operations.get(0).getCapacity().equals("2"))
    {
      system.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

    }

    // "0" and "1" are passed straight through as the haptic feedback setting; other values skip
    // it.
    if(operations.get(0).getVoltage().equals("0"))
    {
      system.setHapticFeedback(0);
    }

    else if(operations.get(0).getVoltage().equals("1"))
    {
      system.setHapticFeedback(1);
    }

    // Timeout labels become milliseconds, e.g. "2m" is 2 × 60000 = 120000; an unlisted label
    // leaves the timeout unchanged.
    if(operations.get(0).getRemaining().equals("15s"))
    {
      SystemToggles.setScreenOffTimeout(context, 15000);
    }
    else if(operations.get(0).getRemaining().equals("30s"))
    {
      SystemToggles.setScreenOffTimeout(context, 30000);
    }
    else if(operations.get(0).getRemaining().equals("1m"))
    {
      SystemToggles.setScreenOffTimeout(context, 60000);
    }
    else if(operations.get(0).getRemaining().equals("2m"))
    {
      SystemToggles.setScreenOffTimeout(context, 120000);
    }
    else if(operations.get(0).getRemaining().equals("5m"))
    {
      SystemToggles.setScreenOffTimeout(context, 300000);
    }
    else if(operations.get(0).getRemaining().equals("10m"))
    {
      SystemToggles.setScreenOffTimeout(context, 600000);
    }
    else if(operations.get(0).getRemaining().equals("30m"))
    {
      SystemToggles.setScreenOffTimeout(context, 1800000);
    }

    // "1000" selects automatic brightness; a percentage label is passed as its number, so "50%"
    // calls setScreenBrightness(50).
    if(operations.get(0).getPlugType().equals("1000"))
    {
      system.setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }
    else if(operations.get(0).getPlugType().equals("10%"))
    {
      system.setScreenBrightness(10);
    }
    else if(operations.get(0).getPlugType().equals("20%"))
    {
      system.setScreenBrightness(20);
    }
    else if(operations.get(0).getPlugType().equals("30%"))
    {
      system.setScreenBrightness(30);
    }
    else if(operations.get(0).getPlugType().equals("50%"))
    {
      system.setScreenBrightness(50);
    }
    else if(operations.get(0).getPlugType().equals("80%"))
    {
      system.setScreenBrightness(80);
    }
    else if(operations.get(0).getPlugType().equals("100%"))
    {
      system.setScreenBrightness(100);
    }

    settings.close();
  }

  /**
   * Splits the stored value on "@" into entries and each entry on "_" into fields. Every entry
   * whose field 0 is "true" overwrites the result with field index, so the last enabled entry
   * wins. E.g. "false_x@true_a_b_c_d_7_9" with index 6 returns "9". With no enabled entry
   * defaultValue comes back unchanged, and an enabled entry with too few fields throws
   * ArrayIndexOutOfBoundsException.
   */
  protected String settingsLoad(String key, int index, String defaultValue, SettingsStore settingsStore)
  {
    String settingsdata = settingsStore.getValue(key);
    final String[] settingsitems = settingsdata.split("@");


    for (int i = 0; i < settingsitems.length; i++)
    {
      final String[] settingsattribs = settingsitems[i].split("_");
      if(settingsattribs[0].equals("true"))
      {
        defaultValue = settingsattribs[index];
      }
    }
    return defaultValue;
  }

}

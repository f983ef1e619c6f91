/*
 * Applies a stored device profile when its broadcast arrives, using the same steps as the end
 * receiver. The difference is the profile lookup: field 5 of the enabled NEW_VALUE_1 entry,
 * falling back to id "2". The fields of the first record of that profile switch Wi-Fi, mobile
 * data, sync and Bluetooth off, and they set the ringer, haptics, screen timeout and brightness.
 * Strings that match no case leave the related setting alone.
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

public class AlarmReceiverStart extends BroadcastReceiver
{

  @Override
  public void onReceive(Context context, Intent intent)
  {
    final SettingsStore settings = new SettingsStore(context);

    // Used only if no stored entry is marked "true"; field 5 of the enabled entry otherwise
    // replaces it.
    String modeId = "2";
    // the enabled entry of NEW_VALUE_1 names the profile to apply
    modeId = this.settingsLoad("NEW_VALUE_1", 5, modeId, settings);

    SystemToggles system = new SystemToggles(context);
    // getModesById must return at least one record, because every check below reads element 0.
    List<? extends BatteryRecord> operations = settings.getModesById(modeId);

    // Flags equal to "0" turn the feature off; anything else does nothing, so a profile cannot
    // turn these on.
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

    // Ringer mode comes from capacity: "0" silent, "1" vibrate, "2" normal, anything else no
    // change.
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

    // Haptic feedback is set to 0 or 1 only for the matching strings.
    if(operations.get(0).getVoltage().equals("0"))
    {
      system.setHapticFeedback(0);
    }

    else if(operations.get(0).getVoltage().equals("1"))
    {
      system.setHapticFeedback(1);
    }

    // Each label is converted to milliseconds for the screen-off timeout, e.g. "30m" is 30 × 60000
    // = 1800000.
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

    // "1000" switches to automatic brightness, while "10%" to "100%" set a fixed level equal to
    // the number in the label.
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
   * Walks the "@"-separated entries, splitting each on "_"; any entry whose first field is "true"
   * supplies field index as the result, so a later enabled entry overrides an earlier one. E.g.
   * "true_a_b_c_d_7_9" with index 5 returns "7". A missing field in an enabled entry throws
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

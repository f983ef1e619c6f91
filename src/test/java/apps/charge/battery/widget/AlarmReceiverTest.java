package apps.charge.battery.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import apps.charge.battery.data.SettingsStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The schedule alarms apply the enabled schedule's start and end modes from the mode table. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Test
    public void startAppliesSleepModeAndEndAppliesNormalMode() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsStore store = new SettingsStore(app);
        store.putValue("NEW_VALUE_1", "true_22_00_07_00_2_1@");
        store.close();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        wifi.setWifiEnabled(true);

        new AlarmReceiverStart().onReceive(app, new Intent());
        assertFalse(wifi.isWifiEnabled());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(15000, Settings.System.getInt(app.getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, 0));

        new AlarmReceiverEnd().onReceive(app, new Intent());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(60000, Settings.System.getInt(app.getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, 0));
    }
}

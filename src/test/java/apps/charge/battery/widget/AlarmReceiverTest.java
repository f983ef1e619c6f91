/*
 * Writes one schedule to SettingsStore under NEW_VALUE_1, sets a silent ringer and a 15 s
 * screen-off timeout, and then delivers an empty intent to AlarmReceiverEnd. It expects the end
 * mode to leave a normal ringer and a 60 s timeout. The stored string is used as it stands.
 */
package apps.charge.battery.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import apps.charge.battery.data.SettingsStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The schedule's end alarm applies the enabled schedule's end mode from the mode table. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Test
    public void endAppliesTheEndMode() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsStore store = new SettingsStore(app);
        store.putValue("NEW_VALUE_1", "true_22_00_07_00_2_1@");
        // Closed before onReceive runs, so that this test's handle is released before the receiver
        // reads the schedule.
        store.close();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Both starting values differ from what the end mode sets, so each assertion passes only
        // if the receiver changed that setting.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);

        new AlarmReceiverEnd().onReceive(app, new Intent());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(60000, Settings.System.getInt(app.getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, 0));
    }
}

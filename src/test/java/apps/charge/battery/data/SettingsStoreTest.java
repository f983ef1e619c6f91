/*
 * Checks that a fresh SettingsStore lists exactly three saving modes, finds them by string id, and
 * closes afterwards.
 */
package apps.charge.battery.data;

import static org.junit.Assert.assertEquals;

import apps.charge.battery.util.SaveMode;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The built-in saving modes 1 to 3, which the mode screens, schedules and low-battery run look up. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Test
    public void builtInModesAreNormalSleepAndExtra() {
        SettingsStore store = new SettingsStore(RuntimeEnvironment.getApplication());
        ArrayList<SaveMode> modes = store.getSaveModes();
        assertEquals(3, modes.size());
        // getModesById returns a list, so get(0) is the single match for the id. For id 2 the test
        // reads getCurrent, which answers Sleep Mode.
        assertEquals("Normal Mode", store.getModesById("1").get(0).getName());
        assertEquals("Sleep Mode", store.getModesById("2").get(0).getCurrent());
        assertEquals("Extra Mode", modes.get(2).getName());
        store.close();
    }
}

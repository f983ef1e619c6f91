package apps.charge.battery.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import apps.charge.battery.schedule.ScheduleItem;
import apps.charge.battery.util.BatteryRecord;
import apps.charge.battery.util.SaveMode;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store's rules: unset keys, defaults the readers parse, the mode table and the don't-kill list. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
    private final SettingsStore store = new SettingsStore(RuntimeEnvironment.getApplication());

    @After
    public void close() {
        store.close();
    }

    @Test
    public void unsetKeysReadNullAndDefaultsParseAsTheReadersDo() {
        assertEquals("NULL", store.getValue("NEVER_WRITTEN"));
        assertEquals(1, Integer.parseInt(store.getValue("TEMP_UNIT")));
        Integer.parseInt(store.getValue("TEMP_REMINDER_LEVEL"));
        Integer.parseInt(store.getValue("SAVE_MODE_WILL_RUN"));
        assertEquals(20, Integer.parseInt(store.getValue("BATTERY_SAVE_LEVEL").split("%")[0]));
        assertEquals("N/A", store.getValue("LANGUAGE"));
        String[] unplug = store.getValue("UNPLUG_REMIN_SETTINGS_VALUE").split("_");
        assertEquals(5, unplug.length);
        Integer.parseInt(unplug[0]);
        Integer.parseInt(unplug[1]);
        Integer.parseInt(unplug[4]);
        String[] f = store.getValue("NEW_VALUE_1").split("@")[0].split("_");
        ScheduleItem item = new ScheduleItem(f[0], f[1], f[2], f[3], f[4], f[5], f[6]);
        assertEquals(2, item.getModeId());
        assertEquals("false", store.getValue("IS_SHOW_NOTIFI_FULL"));

        store.putValue("TEMP_UNIT", "0");
        SettingsStore other = new SettingsStore(RuntimeEnvironment.getApplication());
        assertEquals("0", other.getValue("TEMP_UNIT"));
        other.close();
    }

    @Test
    public void userModesAreSavedLookedUpAndDeletedWhileBuiltInsStay() {
        ArrayList<SaveMode> modes = store.getSaveModes();
        assertEquals(3, modes.size());
        assertEquals("Normal Mode", store.getModesById("1").get(0).getName());
        assertEquals("Sleep Mode", store.getModesById("2").get(0).getCurrent());
        assertEquals("Extra Mode", modes.get(2).getName());

        BatteryRecord mode = new BatteryRecord();
        mode.setName("Mine");
        mode.setWifi("0");
        mode.setSound("1");
        mode.setBrightness("50%");
        mode.setScreenTimeout("2m");
        store.saveMode(mode, false, 0);
        SaveMode saved = store.getSaveModes().get(3);
        assertEquals("Mine", saved.getName());
        assertEquals("0", saved.getWifi());
        assertEquals("1", saved.getRingerMode());
        assertEquals("50%", saved.getBrightness());
        assertEquals("2m", saved.getScreenTimeout());

        mode.setName("Renamed");
        store.saveMode(mode, true, saved.getId());
        assertEquals("Renamed", store.getModesById("" + saved.getId()).get(0).getName());

        store.deleteSaveMode(saved.getId());
        store.deleteSaveMode(1);
        assertTrue(store.getModesById("" + saved.getId()).isEmpty());
        assertEquals(3, store.getSaveModes().size());
    }

    @Test
    public void theDontKillListAddsOnceAndRemoves() {
        store.addIgnoredPackage("com.example.a");
        store.addIgnoredPackage("com.example.a");
        store.addIgnoredPackage("com.example.b");
        assertEquals(2, store.getWhitelist().size());
        store.removeIgnoredPackage("com.example.a");
        assertFalse(store.getWhitelist().contains("com.example.a"));
        assertTrue(store.getWhitelist().contains("com.example.b"));
    }
}

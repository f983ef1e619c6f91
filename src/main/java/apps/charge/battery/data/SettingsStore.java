/*
 * Wraps one SQLite file with three tables: settings (key to text), modes and whitelist. onCreate
 * runs once, when the file is first made, and fills in the defaults and the three built-in modes,
 * which therefore get ids 1 to 3. Every method opens the database through the helper on each call,
 * and callers create a store, use it and close it. All values, mode fields included, are kept as
 * text, and a missing setting reads as the string "NULL" rather than null.
 */
package apps.charge.battery.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import apps.charge.battery.util.BatteryRecord;
import apps.charge.battery.util.SaveMode;

import java.util.ArrayList;

/**
 * The app's one settings store, kept in SQLite: text values by key, the power-saving mode table
 * and the list of packages that are never killed.
 */
public class SettingsStore extends SQLiteOpenHelper {
    /**
     * Name of the database file in the app's private database folder.
     */
    private static final String DATABASE_NAME = "settings.db";
    /**
     * The schema version; raising it makes the helper call onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Values of the keys that are parsed or compared before any screen has written them.
     * UNPLUG_REMIN_SETTINGS_VALUE is timeout_volume_vibrate_flash_blinkSpeed; NEW_VALUE_1 holds
     * one disabled schedule 00:00 to 08:00, start mode 2, end mode 1.
     */
    private static final String[][] DEFAULTS = {
            {"TEMP_UNIT", "1"},
            {"LANGUAGE", "N/A"},
            {"TEMP_REMINDER_LEVEL", "1"},
            {"BATTERY_SAVE_LEVEL", "20%"},
            {"SAVE_MODE_WILL_RUN", "1"},
            {"UNPLUG_REMIN_SETTINGS_VALUE", "15_80_ON_OFF_10"},
            {"SHOW_NOTIFI_TOOLBAR", "true"},
            {"NEW_VALUE_1", "false_00_00_08_00_2_1@"},
            {"SAVE_IS_RUNNING", "false"},
            {"FAST_CHARGE_IS_RUNNING", "false"},
            {"AUTO_RUN_BATTERY_SAVE", "false"},
            {"AUTO_OPEN_BATTERY_DOCTTOR", "false"},
            {"AUTO_BRIGHTESS_ON", "false"},
            {"IS_SHOW_NOTIFI_FAST", "false"},
            {"IS_SHOW_NOTIFI_SAVE", "false"},
            {"IS_SHOW_NOTIFI_FULL", "false"},
            {"IS_SHOW_NOTIFI_RAM_HIGHT", "false"},
            {"IS_SHOW_NOTIFI_CPU_HIGHT", "false"},
    };

    /**
     * Built-in modes 1, 2 and 3: name, wifi, bluetooth, data, sync, haptic, sound (0 silent,
     * 1 vibrate, 2 normal), brightness ("1000" auto) and screen timeout.
     */
    private static final String[][] BUILT_IN_MODES = {
            {"Normal Mode", "1", "1", "1", "1", "1", "2", "1000", "1m"},
            {"Sleep Mode", "0", "0", "0", "0", "0", "0", "10%", "15s"},
            {"Extra Mode", "0", "0", "1", "0", "0", "1", "30%", "30s"},
    };

    /**
     * Column names in the order of each BUILT_IN_MODES row; onCreate pairs the two by index.
     */
    private static final String[] MODE_COLUMNS = {"name", "wifi", "bluetooth", "data", "sync",
            "haptic", "sound", "brightness", "timeout"};

    public SettingsStore(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /** Creates the tables and writes the defaults and the built-in modes. */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // key is the primary key, so there is one value per key; putValue relies on this to
        // replace a value rather than add a second one.
        db.execSQL("CREATE TABLE settings (key TEXT PRIMARY KEY, value TEXT)");
        // AUTOINCREMENT never reuses an id, so a new mode can't take a deleted mode's id; settings
        // refer to modes by that id, stored as text.
        db.execSQL("CREATE TABLE modes (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, wifi TEXT,"
                + " bluetooth TEXT, data TEXT, sync TEXT, haptic TEXT, sound TEXT, brightness TEXT,"
                + " timeout TEXT)");
        // package is the primary key, which addIgnoredPackage uses to skip duplicates.
        db.execSQL("CREATE TABLE whitelist (package TEXT PRIMARY KEY)");
        for (String[] entry : DEFAULTS) {
            ContentValues values = new ContentValues();
            values.put("key", entry[0]);
            values.put("value", entry[1]);
            db.insert("settings", null, values);
        }
        // Inserted in array order into an empty table, so Normal Mode gets id 1, the id the
        // SAVE_MODE_WILL_RUN default names.
        for (String[] mode : BUILT_IN_MODES) {
            ContentValues values = new ContentValues();
            for (int i = 0; i < MODE_COLUMNS.length; i++) {
                values.put(MODE_COLUMNS[i], mode[i]);
            }
            db.insert("modes", null, values);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The stored text of key, or "NULL" when the key was never set. */
    public String getValue(String key) {
        Cursor cursor = getReadableDatabase().query("settings", new String[]{"value"}, "key = ?",
                new String[]{key}, null, null, null);
        try {
            // moveToFirst is false for an unknown key, which gives "NULL"; the finally block
            // closes the cursor even if reading fails.
            return cursor.moveToFirst() ? cursor.getString(0) : "NULL";
        } finally {
            cursor.close();
        }
    }

    /** Stores value under key, replacing any earlier value. */
    public void putValue(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // CONFLICT_REPLACE deletes any row with the same key and inserts the new one, so this both
        // adds and updates.
        getWritableDatabase().insertWithOnConflict("settings", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** All modes, built-in first, in the order they were added. */
    public ArrayList<SaveMode> getSaveModes() {
        // No filter is used, and queryModes sorts by id, which puts the built-in modes 1 to 3
        // first.
        return queryModes(null, null);
    }

    /** The mode with the given id (a one-element list), or an empty list if there is none. */
    public ArrayList<SaveMode> getModesById(String id) {
        // An id that matches no row gives an empty list, never null.
        return queryModes("id = ?", new String[]{id});
    }

    /** The names of all modes, in list order. */
    public ArrayList<String> getNames() {
        ArrayList<String> names = new ArrayList<>();
        for (SaveMode mode : getSaveModes()) {
            names.add(mode.getName());
        }
        return names;
    }

    /** Adds mode as a new mode, or with isEdit overwrites the mode with the given id. */
    public void saveMode(BatteryRecord mode, boolean isEdit, int id) {
        // Each column takes the getter written beside it, in MODE_COLUMNS order; with isEdit
        // false, id is not used.
        ContentValues values = new ContentValues();
        values.put("name", mode.getCurrent());
        values.put("wifi", mode.getNote());
        values.put("bluetooth", mode.getHealth());
        values.put("data", mode.getTemperature());
        values.put("sync", mode.getTimestamp());
        values.put("haptic", mode.getVoltage());
        values.put("sound", mode.getCapacity());
        values.put("brightness", mode.getPlugType());
        values.put("timeout", mode.getRemaining());
        if (isEdit) {
            // update changes nothing when no mode has this id, and it doesn't add one.
            getWritableDatabase().update("modes", values, "id = ?", new String[]{String.valueOf(id)});
        } else {
            getWritableDatabase().insert("modes", null, values);
        }
    }

    /** Deletes the mode with this id. */
    public void deleteSaveMode(int id) {
        // Settings that still name this id, such as SAVE_MODE_WILL_RUN, are left unchanged.
        getWritableDatabase().delete("modes", "id = ?", new String[]{String.valueOf(id)});
    }

    /** The packages that are never killed or cleaned. */
    public ArrayList<String> getWhitelist() {
        ArrayList<String> packages = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("whitelist", new String[]{"package"}, null,
                null, null, null, null);
        try {
            // No order is asked for, so callers shouldn't rely on the order of the list.
            while (cursor.moveToNext()) {
                packages.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return packages;
    }

    /** Adds a package to the list that is never killed. */
    public void addIgnoredPackage(String packageName) {
        ContentValues values = new ContentValues();
        values.put("package", packageName);
        // CONFLICT_IGNORE keeps an existing row, so adding a package twice still leaves one entry.
        getWritableDatabase().insertWithOnConflict("whitelist", null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** Removes a package from the list that is never killed. */
    public void removeIgnoredPackage(String packageName) {
        // Removing a package that isn't listed deletes nothing.
        getWritableDatabase().delete("whitelist", "package = ?", new String[]{packageName});
    }

    private ArrayList<SaveMode> queryModes(String selection, String[] args) {
        ArrayList<SaveMode> modes = new ArrayList<>();
        // Null columns reads all of them; ordering by id keeps the lists, names and checked
        // indexes of the dialogs aligned from call to call.
        Cursor cursor = getReadableDatabase().query("modes", null, selection, args, null, null,
                "id");
        try {
            while (cursor.moveToNext()) {
                SaveMode mode = new SaveMode();
                // Columns are looked up by name, so this doesn't depend on the column order in the
                // table.
                mode.setScale(cursor.getInt(cursor.getColumnIndex("id")));
                mode.setName(cursor.getString(cursor.getColumnIndex("name")));
                mode.setWifi(cursor.getString(cursor.getColumnIndex("wifi")));
                mode.setBluetooth(cursor.getString(cursor.getColumnIndex("bluetooth")));
                mode.setMobileData(cursor.getString(cursor.getColumnIndex("data")));
                mode.setSync(cursor.getString(cursor.getColumnIndex("sync")));
                mode.setHaptic(cursor.getString(cursor.getColumnIndex("haptic")));
                mode.setSound(cursor.getString(cursor.getColumnIndex("sound")));
                mode.setBrightness(cursor.getString(cursor.getColumnIndex("brightness")));
                mode.setScreenTimeout(cursor.getString(cursor.getColumnIndex("timeout")));
                modes.add(mode);
            }
        } finally {
            cursor.close();
        }
        return modes;
    }
}

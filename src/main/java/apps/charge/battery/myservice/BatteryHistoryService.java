/*
 * A sticky background service whose receiver passes every battery broadcast to record. record does
 * all the work inside one Realm transaction and one preferences edit. It first rolls the day
 * tables over when the stored "day" differs from today, then updates today's hour row and "now"
 * row. It follows the charge in progress through "charge start", "charge start level" and "last
 * full". onCreate must set the Realm default configuration before record runs.
 */
package apps.charge.battery.myservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.IBinder;

import apps.charge.battery.R;
import apps.charge.battery.model.BatteryRecord;
import apps.charge.battery.model.TodayBatteryEntry;
import apps.charge.battery.model.YesterdayBatteryEntry;

import io.realm.RealmConfiguration;
import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Records the battery history that BatteryChargeHistory shows: each battery broadcast becomes
 * today's rows (the level by whole hour of day, a "start" row at the first reading of a charge, a
 * "full" row when a charge makes the battery full, a "now" row for the latest reading), and the
 * charge counters and last-charge details in the "config" preferences.
 */
public class BatteryHistoryService extends Service {

    /** A charge left plugged in longer than this after the battery was full counts as over. */
    static final long OVER_CHARGE_MS = 30 * 60 * 1000;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            record(context, intent, System.currentTimeMillis());
        }
    };

    /** Points the store at the app's rows file and starts hearing the battery. */
    @Override
    public void onCreate() {
        super.onCreate();
        // deleteRealmIfMigrationNeeded drops the stored rows instead of failing when the row
        // classes change.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder(this).deleteRealmIfMigrationNeeded().build());
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state at once and
        // the first reading is recorded straight away.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to restart the service after it is killed, so recording
        // resumes.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Records one battery broadcast received at the time now (ms). A charge runs from the first
     * plugged-in reading to the first unplugged one; when it ends it adds one to "status healthy"
     * if the battery never got full, to "status over" if it stayed plugged in more than
     * OVER_CHARGE_MS after full, else to "status full".
     */
    static void record(Context context, Intent battery, long now) {
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        boolean full = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_FULL;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        float hour = calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) / 60f;
        String day = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());

        SharedPreferences config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // A missing "day" counts as today, so the first run moves nothing, and a clock set back
        // gives a negative count that also moves nothing. After three moves all three tables are
        // empty, so larger gaps are capped at 3.
        for (int days = Math.min(daysBetween(config.getString("day", day), day), 3); days > 0; days--) {
            moveDay(realm);
        }
        editor.putString("day", day);

        // Rounded to the nearest hour, so every reading from 14:30 to 15:29 overwrites row "15" at
        // hour 15, keeping the last; from 23:30 on the id is "24".
        put(realm, String.valueOf(Math.round(hour)), Math.round(hour), level);
        put(realm, "now", hour, level);
        long chargeStart = config.getLong("charge start", -1);
        if (plugged > 0) {
            // -1 means no charge is in progress; the first plugged-in reading sets the start time,
            // the start level and the "start" row.
            if (chargeStart == -1) {
                chargeStart = now;
                editor.putLong("charge start", now).putInt("charge start level", level);
                put(realm, "start", hour, level);
            }
            // Comparing with chargeStart makes this fire once per charge: a full from an earlier
            // charge is older, and once set, "last full" is newer.
            if (full && config.getLong("last full", -1) < chargeStart) {
                editor.putLong("last full", now);
                realm.copyToRealm(entry("full", hour, level));
            }
            editor.putString("last charging mode", context.getString(plugged == BatteryManager.BATTERY_PLUGGED_USB
                    ? R.string.charging_status_usb_charge : plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS
                    ? R.string.charging_status_wireless_charge : R.string.charging_status_ac_charge));
            // e.g. 90 minutes since the start gives 1 hour and 30 minutes for charge_duration.
            long minutes = (now - chargeStart) / 60000;
            editor.putString("duration", context.getString(R.string.charge_duration, minutes / 60, minutes % 60));
            // The gain since the start, e.g. 35 to 80 gives "45%"; it is negative if the level
            // fell while plugged in.
            editor.putString("quantity", (level - config.getInt("charge start level", level)) + "%");
        } else if (chargeStart != -1) {
            long lastFull = config.getLong("last full", -1);
            // e.g. with the start at 10:00 and full at 11:00, unplugging at 11:45 counts as over
            // and at 11:20 as full; a charge with no full since its start counts as healthy.
            String counter = lastFull < chargeStart ? "status healthy"
                    : now - lastFull > OVER_CHARGE_MS ? "status over" : "status full";
            editor.putInt(counter, config.getInt(counter, 0) + 1);
            // Clearing the start ends the charge, so the next plugged-in reading begins a new one;
            // "last full" is kept and stays older than that new start.
            editor.remove("charge start").remove("charge start level");
        }
        realm.commitTransaction();
        realm.close();
        editor.apply();
    }

    /** Days from one "yyyy-MM-dd" date to another; 0 when either can't be read. */
    private static int daysBetween(String from, String to) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // Rounded so that a 23- or 25-hour day across a clock change still counts as one day.
            return (int) Math.round((format.parse(to).getTime() - format.parse(from).getTime()) / 86400000.0);
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    /** The day changed: yesterday's rows become the day before's, today's become yesterday's. */
    private static void moveDay(Realm realm) {
        // The order matters: the oldest day is cleared first, then each table is filled from the
        // newer one before that newer one is cleared.
        realm.delete(BatteryRecord.class);
        for (YesterdayBatteryEntry row : realm.where(YesterdayBatteryEntry.class).findAll()) {
            BatteryRecord record = new BatteryRecord();
            record.setId(row.getId());
            record.setHour(row.getHour());
            record.setLevel(row.getPercentage());
            realm.copyToRealm(record);
        }
        realm.delete(YesterdayBatteryEntry.class);
        for (TodayBatteryEntry row : realm.where(TodayBatteryEntry.class).findAll()) {
            YesterdayBatteryEntry entry = new YesterdayBatteryEntry();
            entry.setId(row.getId());
            entry.setHour(row.getHour());
            entry.setPercentage(row.getPercentage());
            realm.copyToRealm(entry);
        }
        realm.delete(TodayBatteryEntry.class);
    }

    /** Writes today's row of the id, adding it when there is none. */
    private static void put(Realm realm, String id, float hour, int level) {
        // Looks the id up in today's table only, so put keeps at most one row per id.
        TodayBatteryEntry row = realm.where(TodayBatteryEntry.class).equalTo("id", id).findFirst();
        if (row == null) {
            realm.copyToRealm(entry(id, hour, level));
        } else {
            row.setHour(hour);
            row.setPercentage(level);
        }
    }

    /** A new row of today. */
    private static TodayBatteryEntry entry(String id, float hour, int level) {
        TodayBatteryEntry row = new TodayBatteryEntry();
        row.setId(id);
        row.setHour(hour);
        row.setPercentage(level);
        return row;
    }
}

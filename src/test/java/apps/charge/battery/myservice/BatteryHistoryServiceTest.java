/*
 * Feeds battery readings with chosen times to the static BatteryHistoryService.record and checks
 * the Realm rows and the config SharedPreferences it leaves. Today's rows are keyed by whole hour,
 * plus the special ids now, start and full. Older days move into YesterdayBatteryEntry and then
 * BatteryRecord, while the charge counters and the last-charge summary live in SharedPreferences.
 */
package apps.charge.battery.myservice;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import apps.charge.battery.model.BatteryRecord;
import apps.charge.battery.model.TodayBatteryEntry;
import apps.charge.battery.model.YesterdayBatteryEntry;
import io.realm.Realm;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recorder's rules: hourly rows, the start/full/now rows, the counters, the day roll-over. */
@RunWith(RobolectricTestRunner.class)
public class BatteryHistoryServiceTest {

    private Context context;

    @Before
    public void startRecorder() {
        context = RuntimeEnvironment.getApplication();
        // The service is created before each test. Readings then go straight to record with
        // explicit timestamps, so results do not depend on the clock.
        Robolectric.buildService(BatteryHistoryService.class).create();
    }

    /** Records a reading of the level, plug (0 = none) and status at day/hour:minute. */
    private void read(int day, int hour, int minute, int level, int plugged, int status) {
        // The day offset is added to the day of the month, and seconds and milliseconds are
        // zeroed, so consecutive readings differ by exact minutes.
        Calendar time = Calendar.getInstance();
        time.set(2024, Calendar.MARCH, 10 + day, hour, minute, 0);
        time.set(Calendar.MILLISECOND, 0);
        BatteryHistoryService.record(context, new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, status), time.getTimeInMillis());
    }

    private void read(int day, int hour, int minute, int level) {
        read(day, hour, minute, level, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
    }

    /** Today's rows as "id@hour=percentage", in stored order. */
    private static String today() {
        String rows = "";
        for (TodayBatteryEntry row : Realm.getDefaultInstance().where(TodayBatteryEntry.class).findAll()) {
            // The cast truncates the stored percentage, and the expected strings depend on the
            // stored row order.
            rows += row.getId() + "@" + row.getHour() + "=" + (int) row.getPercentage() + " ";
        }
        return rows.trim();
    }

    @Test
    public void eachReadingSetsItsNearestWholeHourAndTheNowRow() {
        // 9:12 and 9:24 round to hour 9, so 49 overwrites 50 in row 9. 9:42 is 9.7 hours and
        // rounds to row 10, and the now row takes 9.7 and 48.
        read(0, 9, 12, 50);
        read(0, 9, 24, 49);
        read(0, 9, 42, 48);
        assertEquals("9@9.0=49 now@9.7=48 10@10.0=48", today());
    }

    @Test
    public void chargesAddStartAndFullRowsAndCountAsHealthyFullOrOver() {
        int usb = BatteryManager.BATTERY_PLUGGED_USB, ac = BatteryManager.BATTERY_PLUGGED_AC;
        int charging = BatteryManager.BATTERY_STATUS_CHARGING, full = BatteryManager.BATTERY_STATUS_FULL;
        read(0, 10, 0, 40, usb, charging);
        read(0, 11, 0, 100, usb, full);
        read(0, 11, 12, 100);
        SharedPreferences config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Start is the 10:00 plug-in at 40 and full is the 11:00 reading at 100. The summary is
        // therefore 1 h 00 min, and 100 minus 40 gives 60%.
        assertEquals("10@10.0=40 now@11.2=100 start@10.0=40 11@11.0=100 full@11.0=100", today());
        assertEquals(1, config.getInt("status full", 0));
        assertEquals("USB charging|1 h 00 min|60%", config.getString("last charging mode", "")
                + "|" + config.getString("duration", "") + "|" + config.getString("quantity", ""));

        // Unplugged before full: healthy. A new charge moves the start row.
        read(0, 12, 0, 90, ac, charging);
        read(0, 12, 30, 95, ac, charging);
        read(0, 12, 31, 95);
        // The AC charge runs from 12:00 at 90 to the last charging reading at 12:30 at 95, giving
        // 0 h 30 min and 5%. The unplug at 12:31 adds nothing to the duration.
        assertEquals(1, config.getInt("status healthy", 0));
        assertEquals("AC charging|0 h 30 min|5%", config.getString("last charging mode", "")
                + "|" + config.getString("duration", "") + "|" + config.getString("quantity", ""));

        // Left plugged in long after full: over; a charge is full once.
        read(0, 13, 0, 80, ac, charging);
        read(0, 13, 30, 100, ac, full);
        read(0, 15, 0, 100, ac, full);
        read(0, 15, 1, 100);
        // Full from 13:30 and still plugged in at 15:00 counts once as over, while the full
        // counter stays at 1. The start row has moved to hour 13, and a second full row was added.
        assertEquals(1, config.getInt("status over", 0));
        assertEquals(1, config.getInt("status full", 0));
        assertEquals(13f, Realm.getDefaultInstance().where(TodayBatteryEntry.class).equalTo("id", "start").findFirst().getHour(), 0);
        assertEquals(2, Realm.getDefaultInstance().where(TodayBatteryEntry.class).equalTo("id", "full").findAll().size());
    }

    @Test
    public void aNewDayMovesTodayToYesterdayAndYesterdayToTheDayBefore() {
        read(0, 10, 0, 50);
        read(1, 9, 0, 60);
        // Day 1 keeps only its own rows as today and moves day 0's row 10 to yesterday; nothing
        // has reached BatteryRecord yet.
        assertEquals("9@9.0=60 now@9.0=60", today());
        assertEquals(50f, Realm.getDefaultInstance().where(YesterdayBatteryEntry.class).equalTo("id", "10").findFirst().getPercentage(), 0);
        assertEquals(0, Realm.getDefaultInstance().where(BatteryRecord.class).findAll().size());

        read(2, 8, 0, 70);
        // On day 2 each older day moves back one step: row 10 at 50 reaches BatteryRecord and row
        // 9 at 60 becomes yesterday.
        assertEquals(50f, Realm.getDefaultInstance().where(BatteryRecord.class).equalTo("id", "10").findFirst().getLevel(), 0);
        assertEquals(60f, Realm.getDefaultInstance().where(YesterdayBatteryEntry.class).equalTo("id", "9").findFirst().getPercentage(), 0);

        // Three days or more without a reading leave only the new day's rows.
        read(6, 7, 0, 80);
        assertEquals(0, Realm.getDefaultInstance().where(BatteryRecord.class).findAll().size() + Realm.getDefaultInstance().where(YesterdayBatteryEntry.class).findAll().size());
        assertEquals("7@7.0=80 now@7.0=80", today());
    }
}

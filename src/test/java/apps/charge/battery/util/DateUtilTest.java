/*
 * Checks DateUtil's texts under the US locale: a Date one millisecond before the epoch gives "No
 * record"; a fixed moment formats as year-month-day, as time with month and day, or as time with
 * "Today"; and the today, yesterday and day-before strings match formatDate of a calendar stepped
 * back one day at a time.
 */
package apps.charge.battery.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import org.junit.Test;

/** The date texts the history screens show. */
public class DateUtilTest {

    @Test
    public void formatsDaysAndTheMissingRecord() {
        // Set before any formatting so that the month abbreviation comes out as the English "Mar".
        Locale.setDefault(Locale.US);
        assertEquals("No record", DateUtil.formatDate(new Date(-1)));
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, 7, 9, 5);
        assertEquals("2026-03-07", DateUtil.formatDate(c.getTime()));
        assertEquals("09:05 Mar 07", DateUtil.formatTimeMonthDay(c.getTime()));
        // The fixed date is not today, yet the test still expects "Today", so the label does not
        // depend on the date passed.
        assertEquals("09:05 Today", DateUtil.formatTimeToday(c.getTime()));
        c = Calendar.getInstance();
        assertEquals(DateUtil.formatDate(c.getTime()), DateUtil.getTodayDate());
        c.add(Calendar.DATE, -1);
        assertEquals(DateUtil.formatDate(c.getTime()), DateUtil.getYesterdayDate());
        c.add(Calendar.DATE, -1);
        assertEquals(DateUtil.formatDate(c.getTime()), DateUtil.getDayBeforeYesterdayDate());
    }
}

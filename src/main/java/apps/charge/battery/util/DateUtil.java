/*
 * Formats dates and times as display strings, and gives today, yesterday and the day before as
 * yyyy-MM-dd, using the device's default time zone and locale. Each method builds its own
 * formatter, so no SimpleDateFormat is shared between calls or threads.
 */
package apps.charge.battery.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	public static String getYesterdayDate() {
		DateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		
		// Calendar rolls the month and year over, so on the first of a month this gives the last
		// day of the previous month.
		cal.add(Calendar.DATE, -1);
		return dateFormat.format(cal.getTime());
	}
	
	public static String formatDate(Date date) {
		// A time of -1 ms marks "no date" and returns the text instead of a formatted day.
		if(date.getTime() == -1) {
			return "No record";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
		
	}
	
	public static String getTodayDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
	}
	
	public static String formatTimeMonthDay(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm MMM dd");
		return formatter.format(date);
	}

	public static String getDayBeforeYesterdayDate() {
		DateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -2);
		return dateFormat.format(cal.getTime());

	}
	
	public static String formatTimeToday(Date date) {
		// Today is quoted so it prints literally, e.g. "18:40 Today", whatever day the date falls
		// on.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm 'Today'");
		return formatter.format(date);
	}
	
	// Current time of day in hours, with minutes as the fractional part
	public static float getHoursOfDay() {
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		Float nsHours = Float.valueOf(hour);
		// At 14:45 this gives 14 + 45/60 = 14.75; seconds are ignored.
		float fMinute = calendar.get(Calendar.MINUTE) / 60.0f;
		return nsHours + fMinute;
	}
}

package apps.utils;

import java.util.Calendar;

public class TimesrUtils {

	/** The first second of the calendar's day, in seconds. */
	public static long getTimesMorning(Calendar c) {
		return secondOfDay(c, 0, 0, 0);
	}

	/** The last second of the calendar's day, in seconds. */
	public static long getTimesLastSec(Calendar c) {
		return secondOfDay(c, 23, 59, 59);
	}

	private static long secondOfDay(Calendar c, int hour, int minute, int second) {
		Calendar day = (Calendar) c.clone();
		day.set(Calendar.HOUR_OF_DAY, hour);
		day.set(Calendar.MINUTE, minute);
		day.set(Calendar.SECOND, second);
		day.set(Calendar.MILLISECOND, 0);
		return day.getTimeInMillis() / 1000;
	}
}

package apps.utils;

import java.util.Calendar;

public class TimesrUtils {

	/** The first second of the calendar's day, in seconds. */
	public static long getTimesMorning(Calendar c) {
		Calendar day = (Calendar) c.clone();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day.getTimeInMillis() / 1000;
	}

	/** The last second of the calendar's day, in seconds. */
	public static long getTimesLastSec(Calendar c) {
		Calendar day = (Calendar) c.clone();
		day.set(Calendar.HOUR_OF_DAY, 23);
		day.set(Calendar.MINUTE, 59);
		day.set(Calendar.SECOND, 59);
		day.set(Calendar.MILLISECOND, 0);
		return day.getTimeInMillis() / 1000;
	}
}

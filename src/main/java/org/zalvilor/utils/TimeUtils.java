package org.zalvilor.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Current time and day labels.
 */
public final class TimeUtils {
	private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private static final String DAY_PATTERN = "MM月dd日";

	private TimeUtils() {
	}

	/**
	 * The current date and time as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getCurrentTime() {
		return new SimpleDateFormat(TIME_PATTERN, Locale.getDefault()).format(new Date());
	}

	/**
	 * Milliseconds since the epoch.
	 */
	public static long getCurrentTimeInLong() {
		return System.currentTimeMillis();
	}

	/** Today's date label, e.g. "03月05日". */
	public static String getTodayData() {
		return dayLabel(0);
	}

	/** Tomorrow's date label. */
	public static String getTomoData() {
		return dayLabel(1);
	}

	/** The date label of the day after tomorrow. */
	public static String getTheDayData() {
		return dayLabel(2);
	}

	private static String dayLabel(int daysFromToday) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, daysFromToday);
		return new SimpleDateFormat(DAY_PATTERN, Locale.getDefault()).format(cal.getTime());
	}
}

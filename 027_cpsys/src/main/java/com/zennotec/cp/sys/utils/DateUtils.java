package com.zennotec.cp.sys.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates and times as the panel shows them. The date format (bje.cp.date.format) is 0
 * day.month.year, 1 month/day/year or 2 year-month-day.
 */
public class DateUtils {

	public static byte getDateFormat() {
		return Byte.parseByte(System.getProperty("bje.cp.date.format", "0"));
	}

	public static String getTimeValue(int hours, int minutes, int seconds) {
		return two(hours) + ':' + two(minutes) + ':' + two(seconds);
	}

	/**
	 * @param shortYear whether the year is shown with two digits
	 * @param dayOfWeek unused
	 */
	public static String localizeDate(int day, int month, int year, boolean shortYear, int dayOfWeek) {
		String y = shortYear ? two(year % 100) : String.valueOf(year);
		switch (getDateFormat()) {
			case 1:
				return two(month) + '/' + two(day) + '/' + y;
			case 2:
				return y + '-' + two(month) + '-' + two(day);
			default:
				return two(day) + '.' + two(month) + '.' + y;
		}
	}

	/**
	 * @param withTime whether the time of day follows the date
	 */
	public static String getDateTimeStamp(long time, boolean withTime) {
		String pattern = getDateFormat() == 1 ? "MM/dd/yyyy" : getDateFormat() == 2 ? "yyyy-MM-dd" : "dd.MM.yyyy";
		return new SimpleDateFormat(withTime ? pattern + " HH:mm" : pattern).format(new Date(time));
	}

	private static String two(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}
}

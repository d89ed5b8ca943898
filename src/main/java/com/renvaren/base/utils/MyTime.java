/*
 * Converts between epoch timestamps (milliseconds, or whole seconds in the int variants),
 * formatted date strings and readable durations. Output goes through getLongToDate and parsing
 * through getDateToLong, so their rules carry into day starts, ages and relative-day labels. Those
 * rules are: a null format falls back to defaultDateFormat, the default time zone is used, and a
 * failed parse gives the current time. Each call builds its own SimpleDateFormat, so no formatter
 * state is shared between callers.
 */
package com.renvaren.base.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyTime {
	/**
	 * Pattern used whenever a format argument is null.
	 */
	public static final String defaultDateFormat = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Within twelve hours of now the result is relative: under a minute a fixed string, under an
	 * hour whole minutes, otherwise whole hours, each truncated by integer division (150,000 ms
	 * ago gives 2 plus the minute suffix). A future timestamp makes the difference negative,
	 * passes both checks and yields the under-a-minute string.
	 */
	public static String getLongToDateAndDistanceNow(String dateFormat, long dateLong) {
		String dateString;
		long nowDate = System.currentTimeMillis();
		// 1000 * 60 * 60 * 12 is 43,200,000, which still fits in int arithmetic.
		long helfDate = 1000 * 60 * 60 * 12;
		if (nowDate - dateLong < helfDate) {
			if (nowDate - dateLong < 1000 * 60) {
				dateString = "刚刚";
			} else if (nowDate - dateLong < 1000 * 60 * 60) {
				dateString = (nowDate - dateLong) / (1000 * 60) + "分钟前";
			} else {
				dateString = (nowDate - dateLong) / (1000 * 60 * 60) + "小时前";
			}
		} else {
			if (dateFormat == null) {
				dateFormat = defaultDateFormat;
			}
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			dateString = sdf.format(new Date(dateLong));
		}
		return dateString;
	}

	public static String getLongToDateAndDistanceNow(long time) {
		return getLongToDateAndDistanceNow(null, time);
	}

	public static String getIntToDateAndDistanceNow(String dateFormat, int dateint) {
		// Multiplying by 1000L widens to long first; an int product would overflow once dateint
		// passes about 2,147,483 seconds.
		long dateLong = dateint * 1000L;
		return getLongToDateAndDistanceNow(dateFormat, dateLong);
	}

	public static String getIntToDateAndDistanceNow(int dateint) {
		return getIntToDateAndDistanceNow(null, dateint);
	}

	public static String getLongToDate(String dateFormat, long time) {
		if (dateFormat == null) {
			dateFormat = defaultDateFormat;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		return sdf.format(new Date(time));
	}

	public static String getLongToDate(long time) {
		return getLongToDate(null, time);
	}

	public static String getIntToDate(String dateFormat, int dateint) {
		long dateLong = dateint * 1000L;
		return getLongToDate(dateFormat, dateLong);
	}

	public static String getIntToDate(int dateint) {
		return getIntToDate(null, dateint);
	}

	/**
	 * Any failure (bad pattern, unparseable or null text) prints the trace and returns the current
	 * time, so callers get "now" rather than an error.
	 */
	public static long getDateToLong(String dateFormat, String date) {
		long time;
		if (dateFormat == null) {
			dateFormat = defaultDateFormat;
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			time = sdf.parse(date).getTime();
		} catch (Exception e) {
			e.printStackTrace();
			time = System.currentTimeMillis();
		}
		return time;
	}

	public static long getDateToLong(String date) {
		return getDateToLong(null, date);
	}

	public static int getDateToInt(String dateFormat, String date) {
		// Truncates milliseconds to whole seconds before the int cast.
		return (int) (getDateToLong(dateFormat, date) / 1000);
	}

	public static int getDateToInt(String date) {
		return (int) (getDateToLong(date) / 1000);
	}

	public static String getFileTimeByLastModified(File file, String dateFormat) {
		return getLongToDate(dateFormat, file.lastModified());
	}

	public static String getFileTimeByLastModified(File file) {
		return getLongToDate(null, file.lastModified());
	}

	public static String getFormatNowTime(String dateFormat) {
		return getLongToDate(dateFormat, System.currentTimeMillis());
	}

	public static String getFormatNowTime() {
		return getFormatNowTime(null);
	}

	public static long getNowDayTime() {
		return getNowDayTime(System.currentTimeMillis());
	}

	/**
	 * Dropping the time of day works by formatting as yyyy-MM-dd and parsing that back, which
	 * yields the millisecond start of the same day in the default time zone.
	 */
	public static long getNowDayTime(long time) {
		String dateFormat = "yyyy-MM-dd";
		String nowDayString = getLongToDate(dateFormat, time);
		return getDateToLong(dateFormat, nowDayString);
	}

	public static int getMysqlNowDayTime() {
		return (int) (getNowDayTime() / 1000L);
	}

	public static int getMysqlIntTime() {
		return (int) (System.currentTimeMillis() / 1000L);
	}

	public static String getMysqlIntTime2() {
		return (System.currentTimeMillis() / 1000L) + "";
	}

	// nine digits of the current milliseconds, skipping the first two
	public static int getMysqlIntToPrimaryKey() {
		String timeString = System.currentTimeMillis() + "";
		// substring(2, 11) needs at least 11 digits or it throws; nine digits stay below
		// 999,999,999, inside int range.
		String timeStringSub = timeString.substring(2, 11);
		return Integer.parseInt(timeStringSub);
	}

	public static String getMysqlIntToPrimaryKey2() {
		String timeString = System.currentTimeMillis() + "";
		return timeString.substring(2, 11);
	}

	public static long getMysqlLongToPrimaryKey() {
		return System.currentTimeMillis();
	}

	public static String getMysqlLongToPrimaryKey2() {
		return System.currentTimeMillis() + "";
	}

	/**
	 * If date does not parse with dateFormatIn, the current time is formatted instead.
	 */
	public static String getDataToDate(String dateFormatOut, String dateFormatIn, String date) {
		long dateLong = getDateToLong(dateFormatIn, date);
		return getLongToDate(dateFormatOut, dateLong);
	}

	/**
	 * Parsing and formatting with one pattern rewrites any accepted string in that pattern's
	 * canonical form.
	 */
	public static String resetDate(String dateFormat, String date) {
		return getDataToDate(dateFormat, dateFormat, date);
	}

	public static int getAgeByYear(int year) {
		Date date = new Date();
		// Date.getYear counts years from 1900, hence the offset.
		int currentYear = date.getYear() + 1900;
		int age = currentYear - year;
		// A future birth year (negative age) or an age of 300 or more both give 0.
		if (age < 0 || age >= 300) {
			age = 0;
		}
		return age;
	}

	public static int getAgeByYear(String year) {
		try {
			return getAgeByYear(Integer.parseInt(year));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static int getAgeByYear(String date, String dateFormatIn) {
		try {
			// An unparseable date makes getDateToLong return now, so the extracted year is the
			// current one and the age comes out 0.
			String year = getDataToDate("yyyy", dateFormatIn, date);
			return getAgeByYear(Integer.parseInt(year));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static int getYearByAge(int age) {
		Date date = new Date();
		int currentYear = date.getYear() + 1900;
		// No range check: a negative age yields a future year.
		return currentYear - age;

	}

	public static int getYearByAge(String age) {
		try {
			return getYearByAge(Integer.parseInt(age));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static boolean isLeapYear(int year) {
		// Gregorian rule: year 100 is not leap, year 400 is.
		return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
	}

	public static boolean isLeapYearNow() {
		String year = MyTime.getFormatNowTime("yyyy");
		return isLeapYear(NumberUtils.getIntFromString(year));
	}

	public static int[] formatTimeInterval(long startTime, long endTime) {
		// Endpoints are swapped so start is never later than end.
		if (startTime > endTime) {
			long c = startTime;
			startTime = endTime;
			endTime = c;
		}

		String startYearString = getLongToDate("yyyy", startTime);
		String endYearString = getLongToDate("yyyy", endTime);

		String startMonthString = getLongToDate("MM", startTime);
		String endMonthString = getLongToDate("MM", endTime);

		String startDayString = getLongToDate("dd", startTime);
		String endDayString = getLongToDate("dd", endTime);

		int startYear = NumberUtils.getIntFromString(startYearString);
		int endYear = NumberUtils.getIntFromString(endYearString);

		int startMonth = NumberUtils.getIntFromString(startMonthString);
		int endMonth = NumberUtils.getIntFromString(endMonthString);

		int startDay = NumberUtils.getIntFromString(startDayString);
		int endDay = NumberUtils.getIntFromString(endDayString);

		int year = endYear - startYear;

		int month;
		// Example: start month 11, end month 2 of the next year gives year 1-1=0 and month
		// 12-11+2=3.
		if (startMonth > endMonth) {
			year--;
			month = 12 - startMonth + endMonth;
		} else {
			month = endMonth - startMonth;
		}

		int day;
		// Day is the absolute gap between day-of-month numbers, with no borrowing from the month;
		// days 3 and 10 give 7.
		if (startDay > endDay) {
			day = startDay - endDay;
		} else {
			day = endDay - startDay;
		}

		return new int[] { year, month, day };
	}

	/**
	 * bushu overrides the seven unit labels by position. The result uses the largest unit whose
	 * count is nonzero, with months counted as 30 days and years as 12 months. With xiaoshu the
	 * nonzero remainder in the next smaller unit is appended: 90,000 ms gives "1min30s", or "1min"
	 * without it.
	 */
	public static String formatTimeInterval(long startTime, long endTime, boolean xiaoshu, String[] bushu) {
		String[] dw = new String[] { "ms", "s", "min", "hour", "day", "month", "year" };

		if (bushu != null) {
			for (int i = 0; i < bushu.length && i < 7; i++) {
				dw[i] = bushu[i];
			}
		}

		long c;
		// Taking the absolute difference makes argument order irrelevant.
		if (endTime > startTime) {
			c = endTime - startTime;
		} else {
			c = startTime - endTime;
		}

		long second = c / 1000;

		if (second == 0) {
			return c + dw[0];
		}

		long minute = second / 60;

		if (minute == 0) {
			return second + dw[1];
		}

		long hour = minute / 60;

		if (hour == 0) {
			if (xiaoshu) {
				long xs = second % 60;
				return minute + dw[2] + (xs == 0 ? "" : (xs + dw[1]));
			}
			return (minute + dw[2]);
		}

		long day = hour / 24;

		if (day == 0) {
			if (xiaoshu) {
				long xs = minute % 60;
				return hour + dw[3] + (xs == 0 ? "" : (xs + dw[2]));
			}
			return (hour + dw[3]);
		}

		long month = day / 30;

		if (month == 0) {
			if (xiaoshu) {
				long xs = hour % 24;
				return day + dw[4] + (xs == 0 ? "" : (xs + dw[3]));
			}
			return (day + dw[4]);
		}

		long year = month / 12;

		if (year == 0) {
			if (xiaoshu) {
				long xs = day % 30;
				return month + dw[5] + (xs == 0 ? "" : (xs + dw[4]));
			}
			return (month + dw[5]);
		}

		if (xiaoshu) {
			long xs = month % 12;
			return year + dw[6] + (xs == 0 ? "" : (xs + dw[5]));
		}
		return (year + dw[6]);
	}

	/**
	 * Renders elapsed milliseconds as mm:ss or hh:mm:ss, without wrapping hours at 24. For example
	 * 3,725,000 ms is 3725 s, 62 min and 1 h, giving "01:02:05", while 5,000 ms gives "00:05".
	 */
	public static String formatTimeInterval(long time) {
		long second = time / 1000;

		String showtime;

		long fen = second / 60;

		if (fen == 0) {
			showtime = String.format("00:%02d", second);
		} else {
			long shi = fen / 60;

			if (shi == 0) {
				showtime = String.format("%02d", fen) + ":" + String.format("%02d", second % 60);
			} else {
				showtime = String.format("%02d", shi) + ":" + String.format("%02d", fen % 60) + ":"
						+ String.format("%02d", second % 60);
			}
		}
		return showtime;
	}

	/**
	 * Any month outside the listed values, including out-of-range ones like 0 or 13, returns 30.
	 */
	public static int getMonthOfDay(int year, int month) {
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			return 31;
		case 2:
			if (isLeapYear(year)) {
				return 29;
			} else {
				return 28;
			}
		default:
			return 30;
		}
	}

	public static String formatTimeInterval(String dateFormatIn, String date, String dateOut, String yestdayFormat) {
		long time = getDateToLong(dateFormatIn, date);
		// Days are compared as yyyyMMdd integers, so 23:59 and 00:01 of the next day are different
		// days; an unparseable date parses to now and gets today's prefix.
		int days = NumberUtils.getIntFromString(getLongToDate("yyyyMMdd", time), 0);
		int today = NumberUtils.getIntFromString(getFormatNowTime("yyyyMMdd"), 0);
		// Prefixes are chosen by matching day offsets 0, 1, 2 and -1 from today; every other day
		// falls through to dateOut.
		if (days == today) {
			return "今天 " + getLongToDate(yestdayFormat, time);
		} else if (days == getNowDayInt(1)) {
			return "明天 " + getLongToDate(yestdayFormat, time);
		} else if (days == getNowDayInt(2)) {
			return "后天 " + getLongToDate(yestdayFormat, time);
		} else if (days == getNowDayInt(-1)) {
			return "昨天 " + getLongToDate(yestdayFormat, time);
		}
		return getLongToDate(dateOut, time);
	}

	/**
	 * Calendar.add rolls over month and year ends, so offset 1 on a month's last day lands on the
	 * next month's first.
	 */
	private static int getNowDayInt(int offset) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, offset);
		return NumberUtils.getIntFromString(getLongToDate("yyyyMMdd", calendar.getTimeInMillis()), 0);
	}
}

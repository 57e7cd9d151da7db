package com.ixvario.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Server times are "yyyy-MM-dd HH:mm:ss" (sometimes without the seconds); an all-zero or
 * unreadable time is shown as it is.
 */
public class DateUtils {

	private static Date parse(String time) {
		if (time == null) {
			return null;
		}
		// "2024-01-05 09:30" is 16 characters long, so only longer strings try the seconds
		// pattern.
		String pattern = time.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm";
		// A new format is made per call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		// Non-lenient parsing rejects out-of-range fields instead of rolling them over, e.g. an
		// all-zero time gives null and is shown raw.
		format.setLenient(false);
		try {
			return format.parse(time.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** "2024-01-05 09:30:00" -> "2024-01-05 09:30" */
	public static String formatDate(String time) {
		Date date = parse(time);
		return date == null ? (time == null ? "" : time) : format(date, "yyyy-MM-dd HH:mm");
	}

	/** "今天 09:30", "明天 09:30", "昨天 09:30", else "01-05 09:30" (another year: "2023-01-05 09:30") */
	public static String converTimeToReadable(String time) {
		Date date = parse(time);
		if (date == null) {
			return time == null ? "" : time;
		}
		Calendar target = Calendar.getInstance();
		target.setTime(date);
		Calendar today = Calendar.getInstance();
		int days = dayNumber(target) - dayNumber(today);
		String hm = format(date, "HH:mm");
		// The one-day test keeps the today, tomorrow and yesterday labels across a year change,
		// e.g. Dec 31 seen on Jan 1.
		if (target.get(Calendar.YEAR) == today.get(Calendar.YEAR) || Math.abs(days) <= 1) {
			if (days == 0) {
				return "今天 " + hm;
			} else if (days == 1) {
				return "明天 " + hm;
			} else if (days == -1) {
				return "昨天 " + hm;
			}
			return format(date, "MM-dd HH:mm");
		}
		return format(date, "yyyy-MM-dd HH:mm");
	}

	private static int dayNumber(Calendar c) {
		Calendar day = (Calendar) c.clone();
		// Noon keeps a daylight-saving shift from moving the time into another day.
		day.set(Calendar.HOUR_OF_DAY, 12);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		long offset = day.getTimeZone().getOffset(day.getTimeInMillis());
		// Adding the zone offset makes the division count local days since the epoch, so two times
		// on the same calendar day get the same number.
		return (int) ((day.getTimeInMillis() + offset) / (24L * 3600 * 1000));
	}

	/** true when the time has passed (an unreadable time counts as passed) */
	public static boolean isTimeOut(String time) {
		Date date = parse(time);
		return date == null || date.getTime() <= System.currentTimeMillis();
	}

	/** time left until the given time, e.g. "1小时5分钟"; "0分钟" once it has passed */
	public static String timeDiff(String time) {
		Date date = parse(time);
		if (date == null) {
			return time == null ? "" : time;
		}
		// Integer division truncates, and a time already past is clamped to 0.
		long seconds = (date.getTime() - System.currentTimeMillis()) / 1000;
		return second2hourFormat((int) Math.max(0, seconds));
	}

	/** seconds -> "X小时Y分钟" or "Y分钟" (part minutes round up) */
	public static String second2hourFormat(int seconds) {
		// Part minutes round up: 61 s gives 2 minutes and 0 s gives "0分钟".
		return minute2HourFormat((seconds + 59) / 60);
	}

	/** minutes -> "X小时Y分钟", "X小时" or "Y分钟" */
	public static String minute2HourFormat(int minutes) {
		// 125 minutes gives 2 hours 5 minutes; 120 gives just 2 hours.
		int hours = minutes / 60;
		int rest = minutes % 60;
		if (hours == 0) {
			return rest + "分钟";
		}
		return rest == 0 ? hours + "小时" : hours + "小时" + rest + "分钟";
	}

	/** "2024-01-05 09:30:00" -> "2024.01.05" */
	public static String periodDateFormat(String time) {
		if (time == null) {
			return "";
		}
		// This assumes the first ten characters are yyyy-MM-dd.
		String day = time.length() > 10 ? time.substring(0, 10) : time;
		return day.replace('-', '.');
	}
}

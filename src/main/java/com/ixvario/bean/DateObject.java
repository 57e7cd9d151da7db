package com.ixvario.bean;

import java.util.Calendar;
import java.util.Locale;

/**
 * One entry of the date/time wheels: a day, an hour or a minute.
 * <p>
 * A day keeps the values it was given (day may run past the month end, week past 7); the text
 * shown is the real date they fall on.
 */
public class DateObject {

	private static final String[] WEEK_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

	private int day;
	private int hour;
	private int minute;
	private String listItem;

	/** a day; month is 1-based, week is Calendar.DAY_OF_WEEK (Sunday = 1) */
	public DateObject(int year, int month, int day, int week) {
		this.day = day;
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes the time fields. The calendar is lenient, so set(2024, 1, 30) moves on
		// and shows "3月1日" (2024 is a leap year), while day stays 30.
		calendar.clear();
		calendar.set(year, month - 1, day);
		// The week wraps modulo 7: week 8 gives index 0, 周日.
		this.listItem = (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日 "
				+ WEEK_NAMES[(week - 1) % 7];
	}

	/** an hour (isHour) or a minute */
	public DateObject(int hour, int minute, boolean isHour) {
		this.hour = hour;
		this.minute = minute;
		// Locale.US keeps ASCII digits whatever the device locale is. For example, hour 5 gives
		// "05时".
		this.listItem = isHour ? String.format(Locale.US, "%02d时", hour) : String.format(Locale.US, "%02d分", minute);
	}

	public int getDay() {
		return day;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	@Override
	public String toString() {
		return listItem;
	}
}

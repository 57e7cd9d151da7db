// Stand-in for the Hyphenate (EaseMob) IM SDK class com.hyphenate.util.DateUtils: a message time as shown in lists.
package com.hyphenate.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	/** "HH:mm" today, "昨天 HH:mm" yesterday, "M月d日 HH:mm" this year, else "yyyy年M月d日 HH:mm". */
	public static String getTimestampString(Date date) {
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long dayStart = today.getTimeInMillis();
		long time = date.getTime();
		String pattern;
		if (time >= dayStart && time < dayStart + 24L * 3600 * 1000) {
			pattern = "HH:mm";
		} else if (time >= dayStart - 24L * 3600 * 1000 && time < dayStart) {
			pattern = "昨天 HH:mm";
		} else if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			pattern = "M月d日 HH:mm";
		} else {
			pattern = "yyyy年M月d日 HH:mm";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}

// Stand-in for xUtils 2's LogUtils: logs to android.util.Log, tagged with the calling class.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	private LogUtils() {
	}

	public static void d(String content) {
		Log.d(callerTag(), String.valueOf(content));
	}

	public static void i(String content) {
		Log.i(callerTag(), String.valueOf(content));
	}

	public static void e(String content) {
		Log.e(callerTag(), String.valueOf(content));
	}

	private static String callerTag() {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		if (stack.length < 3) {
			return "LogUtils";
		}
		String name = stack[2].getClassName();
		return name.substring(name.lastIndexOf('.') + 1);
	}
}

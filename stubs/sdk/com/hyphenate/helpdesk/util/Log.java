// Stand-in for the Hyphenate helpdesk (kefu) SDK class com.hyphenate.helpdesk.util.Log: logs through android.util.Log.
package com.hyphenate.helpdesk.util;

public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}

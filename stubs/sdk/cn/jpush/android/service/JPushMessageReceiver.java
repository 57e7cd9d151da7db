// Stand-in for JPush's JPushMessageReceiver: the receiver the app subclasses; with no push server nothing arrives.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class JPushMessageReceiver extends BroadcastReceiver {

	/**
	 * Empty here; the real receiver passes each broadcast on to its callback methods.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}

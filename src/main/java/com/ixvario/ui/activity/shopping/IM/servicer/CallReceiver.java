/*
 * Records on DemoHelper whether an incoming call broadcast is a video call, and logs the caller.
 * Broadcasts are ignored when no chat session has been logged in.
 */
package com.ixvario.ui.activity.shopping.IM.servicer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.util.EMLog;

/**
 * 来电广播：记下是否为视频通话，通知栏点击时据此直接进入客服聊天界面
 */
public class CallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ChatClient.getInstance().isLoggedInBefore()) {
			return;
		}
		String from = intent.getStringExtra("from");
		String type = intent.getStringExtra("type");
		// Any type other than "video", including a missing one, sets the flag to false.
		DemoHelper.getInstance().isVideoCalling = "video".equals(type);
		EMLog.d("CallReceiver", "call from " + from + ", type " + type);
	}
}

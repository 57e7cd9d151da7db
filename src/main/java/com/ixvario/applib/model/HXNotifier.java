/*
 * Turns an incoming chat message into one status-bar notification, but only while the app is in
 * the background and the model allows notifications. The text comes from the message's body
 * attribute, its text body or a fixed fallback. Sound and vibration follow the model's settings,
 * and a tap opens the app's launch activity.
 */
package com.ixvario.applib.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.util.EasyUtils;
import com.ixvario.applib.controller.HXSDKHelper;

/**
 * 新消息的状态栏通知。应用在前台时由界面自己提示，这里只在后台时通知
 */
public class HXNotifier {

	protected static final int NOTIFY_ID = 341;
	private static final String CHANNEL_ID = "hx_message";

	protected Context appContext;

	public HXNotifier(Context context) {
		appContext = context;
	}

	public synchronized void onNewMsg(EMMessage message) {
		HXSDKModel model = HXSDKHelper.getInstance().getModel();
		// Depends on HXSDKHelper having run onInit, because the model comes from its instance.
		if (!model.getSettingMsgNotification() || EasyUtils.isAppRunningForeground(appContext)) {
			return;
		}
		// 订单/系统消息的正文在"body"属性中，取第一段
		String text = message.getStringAttribute("body", null);
		if (text != null) {
			// e.g. "Order 12\nready\n\nDetails" becomes "Order 12 ready".
			text = text.split("\n\n")[0].replace("\n", " ");
		} else if (message.getBody() instanceof EMTextMessageBody) {
			text = ((EMTextMessageBody) message.getBody()).getMessage();
		} else {
			text = "您有一条新消息";
		}

		NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Needed on Android 8 and later, where a notification without a channel is not shown;
			// creating a channel that already exists adds nothing new.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "新消息", NotificationManager.IMPORTANCE_DEFAULT));
		}
		int defaults = 0;
		if (model.getSettingMsgSound()) {
			defaults |= NotificationCompat.DEFAULT_SOUND;
		}
		if (model.getSettingMsgVibrate()) {
			defaults |= NotificationCompat.DEFAULT_VIBRATE;
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID)
				.setSmallIcon(appContext.getApplicationInfo().icon)
				.setContentTitle(appContext.getPackageManager().getApplicationLabel(appContext.getApplicationInfo()))
				.setContentText(text)
				.setTicker(text)
				.setDefaults(defaults)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);
		Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
		if (intent != null) {
			builder.setContentIntent(PendingIntent.getActivity(appContext, NOTIFY_ID, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		// Because the id is fixed, each new message replaces the previous notification instead of
		// stacking with it.
		manager.notify(NOTIFY_ID, builder.build());
	}
}

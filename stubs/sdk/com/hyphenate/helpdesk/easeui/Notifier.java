// Stand-in for the Hyphenate helpdesk (kefu) EaseUI class com.hyphenate.helpdesk.easeui.Notifier: posts a status-bar
// notification for new messages (texts from the NotificationInfoProvider when one is set) and vibrates / rings.
package com.hyphenate.helpdesk.easeui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.util.CommonUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Notifier {

	public interface NotificationInfoProvider {
		String getDisplayedText(Message message);

		String getLatestText(Message message, int fromUsersNum, int messageNum);

		String getTitle(Message message);

		int getSmallIcon(Message message);

		Intent getLaunchIntent(Message message);
	}

	private static final int NOTIFY_ID = 365;
	private static final String CHANNEL_ID = "helpdesk_message";

	private final Context context;
	private NotificationInfoProvider infoProvider;
	private final Set<String> fromUsers = new HashSet<String>();
	private int messageNum;
	private long lastTone;

	Notifier(Context context) {
		this.context = context;
	}

	public void setNotificationInfoProvider(NotificationInfoProvider provider) {
		this.infoProvider = provider;
	}

	public synchronized void onNewMesg(List<Message> messages) {
		if (messages == null || messages.isEmpty()) {
			return;
		}
		for (Message message : messages) {
			messageNum++;
			fromUsers.add(String.valueOf(message.from()));
		}
		Message message = messages.get(messages.size() - 1);

		String title = String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
		String ticker = message.from() + ": " + CommonUtils.getMessageDigest(message, context);
		String text = fromUsers.size() + "个联系人发来" + messageNum + "条消息";
		int icon = context.getApplicationInfo().icon;
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (infoProvider != null) {
			String s = infoProvider.getTitle(message);
			if (s != null) {
				title = s;
			}
			s = infoProvider.getDisplayedText(message);
			if (s != null) {
				ticker = s;
			}
			s = infoProvider.getLatestText(message, fromUsers.size(), messageNum);
			if (s != null) {
				text = s;
			}
			if (infoProvider.getSmallIcon(message) != 0) {
				icon = infoProvider.getSmallIcon(message);
			}
			Intent launch = infoProvider.getLaunchIntent(message);
			if (launch != null) {
				intent = launch;
			}
		}

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(icon)
				.setContentTitle(title)
				.setTicker(ticker)
				.setContentText(text)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);
		if (intent != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, NOTIFY_ID, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		manager.notify(NOTIFY_ID, builder.build());
		viberateAndPlayTone(message);
	}

	/** Vibrates and plays the default notification tone, at most once a second and never in silent mode. */
	public synchronized void viberateAndPlayTone(Message message) {
		long now = System.currentTimeMillis();
		if (now - lastTone < 1000) {
			return;
		}
		lastTone = now;
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			return;
		}
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(new long[]{0, 180, 80, 120}, -1);
		}
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (ringtone != null) {
				ringtone.play();
			}
		}
	}
}

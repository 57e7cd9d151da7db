// Stand-in for the Hyphenate helpdesk (kefu) EaseUI class com.hyphenate.helpdesk.easeui.UIProvider: holds the
// notifier, the user-profile provider and the stack of the app's visible activities.
package com.hyphenate.helpdesk.easeui;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.Message;

import java.util.ArrayList;
import java.util.List;

public class UIProvider {

	public interface UserProfileProvider {
		void setNickAndAvatar(Context context, Message message, ImageView userAvatarView, TextView usernickView);
	}

	private static final UIProvider instance = new UIProvider();

	private Notifier notifier;
	private UserProfileProvider userProfileProvider;
	private final List<Activity> activityList = new ArrayList<Activity>();

	private UIProvider() {
	}

	public static UIProvider getInstance() {
		return instance;
	}

	public synchronized void init(Context context) {
		if (notifier == null) {
			notifier = new Notifier(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
	}

	public Notifier getNotifier() {
		return notifier;
	}

	public void setUserProfileProvider(UserProfileProvider userProfileProvider) {
		this.userProfileProvider = userProfileProvider;
	}

	public UserProfileProvider getUserProfileProvider() {
		return userProfileProvider;
	}

	public synchronized void pushActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(0, activity);
		}
	}

	public synchronized void popActivity(Activity activity) {
		activityList.remove(activity);
	}
}

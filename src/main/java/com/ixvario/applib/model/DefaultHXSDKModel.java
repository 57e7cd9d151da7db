/*
 * Implements HXSDKModel over the app's default SharedPreferences: each getter reads its key afresh
 * and each setter writes it with apply. The roster, debug and process-name answers are fixed
 * rather than stored.
 */
package com.ixvario.applib.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 默认的设置模型，设置保存在默认的SharedPreferences中
 */
public class DefaultHXSDKModel extends HXSDKModel {

	private static final String KEY_NOTIFICATION = "shared_key_setting_notification";
	private static final String KEY_SOUND = "shared_key_setting_sound";
	private static final String KEY_VIBRATE = "shared_key_setting_vibrate";
	private static final String KEY_VOICE_MODE = "shared_key_setting_voice_mode";

	protected Context context;

	public DefaultHXSDKModel(Context ctx) {
		context = ctx;
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public boolean getSettingMsgNotification() {
		// HXSDKModel declares no setter for this key, so a key that was never written reads true.
		return prefs().getBoolean(KEY_NOTIFICATION, true);
	}

	@Override
	public void setSettingMsgSound(boolean paramBoolean) {
		// apply writes to disk in the background, but the next getter sees the new value at once.
		prefs().edit().putBoolean(KEY_SOUND, paramBoolean).apply();
	}

	@Override
	public boolean getSettingMsgSound() {
		return prefs().getBoolean(KEY_SOUND, true);
	}

	@Override
	public void setSettingMsgVibrate(boolean paramBoolean) {
		prefs().edit().putBoolean(KEY_VIBRATE, paramBoolean).apply();
	}

	@Override
	public boolean getSettingMsgVibrate() {
		return prefs().getBoolean(KEY_VIBRATE, true);
	}

	@Override
	public void setSettingNotificationVoiceMode(int mode) {
		prefs().edit().putInt(KEY_VOICE_MODE, mode).apply();
	}

	@Override
	public int getSettingNotificationVoiceMode() {
		// A mode that was never set reads 0.
		return prefs().getInt(KEY_VOICE_MODE, 0);
	}

	@Override
	public boolean getUseHXRoster() {
		return false;
	}

	@Override
	public String getAppProcessName() {
		// The package name, which is also the name of the app's default process.
		return context.getPackageName();
	}

	@Override
	public boolean isDebugMode() {
		return false;
	}
}

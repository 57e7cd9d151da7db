/*
 * Contract for the chat settings: HXSDKHelper uses a subclass's model or falls back to
 * DefaultHXSDKModel, and HXNotifier reads the notification, sound and vibrate switches from it
 * before posting.
 */
package com.ixvario.applib.model;

/**
 * 环信聊天模块的设置（新消息通知、声音、振动、语音播报男声/女声）
 */
public abstract class HXSDKModel {

	public abstract boolean getSettingMsgNotification();

	public abstract void setSettingMsgSound(boolean paramBoolean);

	public abstract boolean getSettingMsgSound();

	public abstract void setSettingMsgVibrate(boolean paramBoolean);

	public abstract boolean getSettingMsgVibrate();

	/**
	 * 语音播报模式：0 男声，1 女声
	 */
	public abstract void setSettingNotificationVoiceMode(int mode);

	public abstract int getSettingNotificationVoiceMode();

	public abstract boolean getUseHXRoster();

	public abstract String getAppProcessName();

	public abstract boolean isDebugMode();
}

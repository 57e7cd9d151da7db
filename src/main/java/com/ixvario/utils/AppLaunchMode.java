/*
 * Classifies the current launch as a first install, an update or a repeat open by comparing a
 * version code stored in preferences with the running one. One lazily created instance holds the
 * result. markAppLaunchMode must run before the getters, which otherwise report the default
 * repeat-open mode.
 */
package com.ixvario.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppLaunchMode {

	public static final int LMODE_NEW_INSTALL = 1;// 第一次安装

	public static final int LMODE_UPDATE = 2;// 软件更新

	public static final int LMODE_AGAIN = 3;// 再一次打开

	private boolean isOpenMarked = false;

	private int launchMode = LMODE_AGAIN;

	private static AppLaunchMode instance;

    private SharedPreferences share;

	public static AppLaunchMode getThis() {
		if (instance == null)
			instance = new AppLaunchMode();
		return instance;
	}

	public void markAppLaunchMode(Context context) {
		// The flag makes later calls on the same instance return at once, so the stored version is
		// read and written only once per instance.
		if (isOpenMarked) {
			return;
		}
		isOpenMarked = true;

// 取出上次保存的软件版本
        int lastVersion = PreferencesUtils.getInt(context, "lastVersion", 0);

// 获得当前的版本号
        int currentVersion = ZTDeviceInfo.getInstance().getAppVersionCode();

		// ***************************//
		// ****** App 版本跟踪********//

		// code为第一次安装启动
        if (0 == lastVersion) {
            launchMode = LMODE_NEW_INSTALL;
            // 保存最新的版本号
            PreferencesUtils.putInt(context, "lastVersion", currentVersion);
        } else {
            // code不相同是软件被更新了
            if (currentVersion != lastVersion) {
                launchMode = LMODE_UPDATE;
                // 保存最新的版本号
                PreferencesUtils.putInt(context, "lastVersion", currentVersion);

            } // code相同没升级
            else if (currentVersion == lastVersion) {
                launchMode = LMODE_AGAIN;
            }
        }

        // ****** App 版本跟踪结束****//
        // ***************************//

	}

	public int getLaunchMode() {
		return launchMode;
	}

	/**
	 * 是否为安装或更新后的第一次打开，是则返回true，再次打开返回false
	 * 
	 * @return
	 */
	public boolean isFirstOpen() {
		return (launchMode == LMODE_NEW_INSTALL || launchMode == LMODE_UPDATE);
	}

	public boolean isNewInstall() {
		return (launchMode == LMODE_NEW_INSTALL);
	}

	public boolean isUpdate() {
		return (launchMode == LMODE_UPDATE);
	}

}

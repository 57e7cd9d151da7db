/*
 * Wraps an activity's window; the enable flags decide which bars setTintColor paints, so they must
 * be set before it is called, and enabling a bar later does not recolour it.
 */
package com.ixvario.view;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar and/or navigation bar of an activity's window.
 */
public class SystemBarTintManager {

	private final Window mWindow;
	private boolean mStatusBarTintEnabled;
	private boolean mNavBarTintEnabled;

	public SystemBarTintManager(Activity activity) {
		mWindow = activity.getWindow();
		// Window bar colours only take effect while this flag is set.
		mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintEnabled = enabled;
	}

	public void setNavigationBarTintEnabled(boolean enabled) {
		mNavBarTintEnabled = enabled;
	}

	public void setTintColor(int color) {
		if (mStatusBarTintEnabled) {
			mWindow.setStatusBarColor(color);
		}
		if (mNavBarTintEnabled) {
			mWindow.setNavigationBarColor(color);
		}
	}
}

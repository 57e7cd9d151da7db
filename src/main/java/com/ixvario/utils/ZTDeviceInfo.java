/*
 * Lazily created singleton bound to the application context that reports the app's version code
 * and name from PackageManager, the device model and OS release from Build, and the screen size in
 * pixels from display metrics.
 */
package com.ixvario.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.ixvario.TGApplication;

/**
 * Facts about the device and the installed app, read from the application context.
 */
public class ZTDeviceInfo {

	private static ZTDeviceInfo instance;

	private final Context context;

	private ZTDeviceInfo(Context context) {
		// Keeps the application context when there is one, so the long-lived singleton does not
		// hold on to an Activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Synchronized so concurrent first calls create only one instance, built from
	 * TGApplication.getInstance().
	 */
	public static synchronized ZTDeviceInfo getInstance() {
		if (instance == null) {
			instance = new ZTDeviceInfo(TGApplication.getInstance());
		}
		return instance;
	}

	private PackageInfo packageInfo() {
		try {
			// Looks up the app's own package; if it is not found the version getters fall back to
			// 0 and "".
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public int getAppVersionCode() {
		PackageInfo info = packageInfo();
		return info == null ? 0 : info.versionCode;
	}

	public String getAppVersionName() {
		PackageInfo info = packageInfo();
		return info == null ? "" : info.versionName;
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/** screen width in pixels */
	public Integer getWidthDevice() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/** screen height in pixels */
	public int getHeightDevice() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
}

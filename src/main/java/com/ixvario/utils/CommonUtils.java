package com.ixvario.utils;

public class CommonUtils {

	private static final long DOUBLE_CLICK_INTERVAL = 800;
	/**
	 * This is static, so one accepted tap blocks every caller for 800 ms, across buttons and
	 * screens. Rejected calls do not restart the window.
	 */
	private static long lastClickTime;

	/** true when called again within 800 ms of the last accepted call */
	public static boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		if (now - lastClickTime < DOUBLE_CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = now;
		return false;
	}
}

package com.ixvario.utils;

import android.os.Environment;

public class ZTDeviceUtil {

	/** true when external storage is mounted read/write */
	public static boolean hasSdcard() {
		// A read-only mount reports a different state and so counts as no card.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}

// Stand-in for the Hyphenate (EaseMob) IM SDK class com.hyphenate.util.PathUtil: where voice clips are kept.
package com.hyphenate.util;

import android.content.Context;

import com.hyphenate.chat.EMClient;

import java.io.File;

public class PathUtil {
	private static final PathUtil instance = new PathUtil();

	private PathUtil() {
	}

	public static PathUtil getInstance() {
		return instance;
	}

	/** The "voice" folder in the app's files folder (the temp folder before the client is initialised); made if absent. */
	public File getVoicePath() {
		Context context = EMClient.getInstance().getContext();
		File base = context != null ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
		File dir = new File(base, "voice");
		dir.mkdirs();
		return dir;
	}
}

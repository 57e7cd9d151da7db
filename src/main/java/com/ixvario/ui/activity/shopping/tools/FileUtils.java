package com.ixvario.ui.activity.shopping.tools;

import android.os.Environment;

import java.io.File;

/**
 * SDPATH is fixed when the class loads. The folder is not created here.
 */
public class FileUtils {

	/** folder (with trailing "/") for the photos prepared for upload */
	public static final String SDPATH = Environment.getExternalStorageDirectory() + File.separator
			+ "ixvario" + File.separator + "upload" + File.separator;
}

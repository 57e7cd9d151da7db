package com.ixvario.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/** Deletes the file at the path; false when there was nothing to delete. */
	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		// isFile() keeps directories out: a directory path returns false and is left in place.
		return file.isFile() && file.delete();
	}

	/** Writes the whole stream into the file (replacing it) and closes both. */
	public static boolean writeFile(File file, InputStream stream) {
		OutputStream out = null;
		try {
			File parent = file.getParentFile();
			// Missing parent folders are made first; if that fails, the FileOutputStream below
			// throws and false is returned.
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = stream.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				// The input stream is closed here on success and on failure, so callers must not
				// reuse it.
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

package com.ixvario.utils;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * Queries of one DownloadManager download by id.
 */
public class DownloadManagerPro {

	/** the downloads provider, for a ContentObserver on download progress */
	public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");

	private final DownloadManager downloadManager;

	public DownloadManagerPro(DownloadManager downloadManager) {
		this.downloadManager = downloadManager;
	}

	/**
	 * {bytes downloaded so far, total bytes, status}; {-1, -1, 0} when the download is unknown.
	 */
	public int[] getBytesAndStatus(long downloadId) {
		int[] result = new int[]{-1, -1, 0};
		Cursor c = query(downloadId);
		if (c == null) {
			return result;
		}
		try {
			// With no row the id is unknown or removed, and the defaults are returned.
			if (c.moveToFirst()) {
				result[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				result[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				result[2] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
			}
		} finally {
			c.close();
		}
		return result;
	}

	/** a DownloadManager.STATUS_* value, or -1 when the download is unknown */
	public int getStatusById(long downloadId) {
		Cursor c = query(downloadId);
		if (c == null) {
			return -1;
		}
		try {
			return c.moveToFirst() ? c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) : -1;
		} finally {
			c.close();
		}
	}

	/** the local path of the downloaded file, or null */
	public String getFileName(long downloadId) {
		Cursor c = query(downloadId);
		if (c == null) {
			return null;
		}
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			String uri = c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
			// COLUMN_LOCAL_URI is null until the file exists. Only the path part of the uri is
			// returned.
			return uri == null ? null : Uri.parse(uri).getPath();
		} finally {
			c.close();
		}
	}

	private Cursor query(long downloadId) {
		// A missing manager or a negative id counts as an unknown download.
		if (downloadManager == null || downloadId < 0) {
			return null;
		}
		return downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
	}
}

// Stand-in for xUtils 2's BitmapUtils: decodes an image URL or file path on a worker thread into an ImageView.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "xutils-bitmap");
			t.setDaemon(true);
			return t;
		}
	});
	/** The uri each view last asked for; touched on the main thread only. */
	private static final Map<ImageView, String> WANTED = new WeakHashMap<ImageView, String>();

	public BitmapUtils(Context context) {
	}

	/**
	 * Shows uri (http(s) URL or file path) in view. A view reused for another uri before the load ends keeps
	 * the newer one; an unreachable or undecodable image leaves the view as it is.
	 */
	public void display(final ImageView view, final String uri) {
		WANTED.put(view, uri);
		if (uri == null || uri.length() == 0) {
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(uri);
				if (bitmap == null) {
					return;
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						if (uri.equals(WANTED.get(view))) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap decode(String uri) {
		try {
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				try {
					if (conn.getResponseCode() >= 300) {
						return null;
					}
					InputStream in = conn.getInputStream();
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} finally {
					conn.disconnect();
				}
			}
			return BitmapFactory.decodeFile(uri);
		} catch (Exception e) {
			return null;
		}
	}
}

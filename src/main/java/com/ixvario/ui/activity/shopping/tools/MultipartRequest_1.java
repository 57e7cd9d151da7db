/*
 * Volley request that assembles the whole multipart body in memory on getBody: one text part per
 * form field, one part per existing file under the shared part name, then the closing boundary.
 * The reply bytes are decoded with the charset from the headers, UTF-8 when none is given, and
 * handed to the listener as text; caching is off.
 */
package com.ixvario.ui.activity.shopping.tools;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

/**
 * A multipart/form-data POST: the form fields, then each file as a part named filePartName.
 * The answer is delivered as text.
 */
public class MultipartRequest_1 extends Request<String> {

	private static final String CHARSET = "UTF-8";

	private final Response.Listener<String> mListener;
	private final String mFilePartName;
	private final List<File> mFiles;
	private final Map<String, String> mParams;
	/**
	 * Taken from the clock once at construction, so getBodyContentType and getBody always use the
	 * same boundary.
	 */
	private final String mBoundary = "----ixvario" + System.currentTimeMillis();

	public MultipartRequest_1(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
							  String filePartName, List<File> files, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		mFilePartName = filePartName;
		mFiles = files;
		mParams = params;
		setShouldCache(false);
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + mBoundary;
	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (mParams != null) {
				for (Map.Entry<String, String> entry : mParams.entrySet()) {
					write(out, "--" + mBoundary + "\r\n");
					write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
					write(out, "Content-Type: text/plain; charset=" + CHARSET + "\r\n\r\n");
					// A null value is sent as an empty field.
					write(out, (entry.getValue() == null ? "" : entry.getValue()) + "\r\n");
				}
			}
			if (mFiles != null) {
				for (File file : mFiles) {
					// Null entries and paths that are not regular files are skipped silently, so
					// fewer files than given may be sent.
					if (file == null || !file.isFile()) {
						continue;
					}
					write(out, "--" + mBoundary + "\r\n");
					write(out, "Content-Disposition: form-data; name=\"" + mFilePartName + "\"; filename=\""
							+ file.getName() + "\"\r\n");
					write(out, "Content-Type: application/octet-stream\r\n\r\n");
					// Each file is read fully into the buffer, so the body in memory holds all
					// files plus headers.
					copy(file, out);
					write(out, "\r\n");
				}
			}
			// Written even with no fields or files, giving a body of only the closing boundary.
			write(out, "--" + mBoundary + "--\r\n");
		} catch (IOException e) {
			// getBody cannot throw IOException, so a failed file read is rethrown unchecked.
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String text) throws UnsupportedEncodingException {
		byte[] bytes = text.getBytes(CHARSET);
		out.write(bytes, 0, bytes.length);
	}

	private static void copy(File file, ByteArrayOutputStream out) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String text;
		try {
			text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, CHARSET));
		} catch (UnsupportedEncodingException e) {
			// An unknown header charset falls back to the platform default.
			text = new String(response.data);
		}
		return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}

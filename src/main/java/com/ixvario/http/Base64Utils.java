package com.ixvario.http;

import android.util.Base64;

/**
 * Wraps android.util.Base64 so RSAUtils reads keys and writes cipher text with one encoding.
 */
public class Base64Utils {

	/** Standard Base64 without line breaks. */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/** Standard Base64; line breaks and other white space are skipped. */
	public static byte[] decode(String base64) {
		return Base64.decode(base64, Base64.DEFAULT);
	}
}

package com.ixvario.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.baidu.location.BDLocation;

import java.util.Locale;

public class Utils {

	/** "yyyy-MM-dd HH:mm:ss" (or a longer/shorter date-time) -> "yyyy-MM-dd" */
	public static String dateFormat(String dateTime) {
		if (dateTime == null) {
			return "";
		}
		// The first 10 characters are the "yyyy-MM-dd" part; shorter strings come back unchanged.
		return dateTime.length() > 10 ? dateTime.substring(0, 10) : dateTime;
	}

	/** metres -> kilometres with two decimals, e.g. "1250" -> "1.25" */
	public static String distanceFormat(String metres) {
		try {
			// Locale.US keeps the decimal separator a dot whatever the device language.
			return String.format(Locale.US, "%.2f", Double.parseDouble(metres) / 1000);
		} catch (Exception e) {
			// Null or non-numeric input comes back unchanged.
			return metres;
		}
	}

	public static int dp2px(Context context, int dp) {
		return DensityUtil.dip2px(context, dp);
	}

	/** fen -> yuan with two decimals, e.g. 150 -> "1.50" */
	public static String fen2yuan(int fen) {
		return moneyFormat(fen);
	}

	/** fen -> yuan with the ¥ sign, e.g. 1250 -> "¥12.50" */
	public static String fen2yuanpre(int fen) {
		return "¥" + fen2yuan(fen);
	}

	/** fen -> yuan with two decimals, e.g. 1234.0 -> "12.34" */
	public static String moneyFormat(double fen) {
		// Double division keeps small and negative amounts, e.g. 5 -> "0.05" and -150 -> "-1.50".
		return String.format(Locale.US, "%.2f", fen / 100);
	}

	public static String moneyFormat(int fen) {
		return moneyFormat((double) fen);
	}

	/** The order number as shown to the user; null gives "". */
	public static String orderNumberFromat(String orderId) {
		return orderId == null ? "" : orderId.trim();
	}

	/**
	 * Whether a location result carries a position: a GPS, network, offline or cached fix. Failed
	 * results (server error, no network, no permission and the like) carry placeholder coordinates.
	 */
	public static boolean isLocated(BDLocation location) {
		return location != null && (location.getLocType() == BDLocation.TypeGpsLocation
				|| location.getLocType() == BDLocation.TypeNetWorkLocation
				|| location.getLocType() == BDLocation.TypeOffLineLocation
				|| location.getLocType() == BDLocation.TypeCacheLocation);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Keeps a money input well-formed: at most two decimals, and a leading "." becomes "0.".
	 */
	public static void setOnEditTextListener(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if (text.startsWith(".")) {
					// The insert runs afterTextChanged again with the new text, so the decimal
					// check is left to that call.
					s.insert(0, "0");
					return;
				}
				int dot = text.indexOf('.');
				// For example, "12.345" has its dot at 2 and three decimals, so everything from
				// index 5 is cut, leaving "12.34".
				if (dot >= 0 && text.length() - dot - 1 > 2) {
					s.delete(dot + 3, text.length());
				}
			}
		});
	}
}

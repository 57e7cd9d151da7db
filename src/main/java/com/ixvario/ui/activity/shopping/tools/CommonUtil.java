package com.ixvario.ui.activity.shopping.tools;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.ixvario.utils.DensityUtil;
import com.ixvario.utils.ImageLoaderUtils;
import com.ixvario.utils.ImageUtils;
import com.ixvario.utils.ToastUtils;
import com.ixvario.utils.ZTDeviceInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers of the mall screens: toasts, empty checks, images, input checks and the stack of
 * screens of one buy/pay flow.
 */
public class CommonUtil {

	/** screens of the current buy/pay flow, closed together by removeActivity() */
	private static final List<Activity> activityList = new ArrayList<Activity>();

	public static void toast(String message, Context context) {
		ToastUtils.showTextToast(context, message);
	}

	/**
	 * true for null, an empty or "null" text, and an empty collection, map or JSON object/array;
	 * any other object counts as present.
	 */
	public static boolean isEmpty(Object object) {
		if (object == null) {
			return true;
		}
		if (object instanceof CharSequence) {
			String text = object.toString().trim();
			// Trimmed first, so " NULL " or "   " also counts as empty.
			return text.length() == 0 || "null".equalsIgnoreCase(text);
		}
		if (object instanceof Collection) {
			return ((Collection<?>) object).isEmpty();
		}
		if (object instanceof Map) {
			return ((Map<?, ?>) object).isEmpty();
		}
		if (object instanceof JSONObject) {
			return ((JSONObject) object).length() == 0;
		}
		if (object instanceof JSONArray) {
			return ((JSONArray) object).length() == 0;
		}
		return false;
	}

	public static int dp2px(Context context, float dp) {
		return DensityUtil.dip2px(context, dp);
	}

	/** Loads the image url into the view, cut to a circle when circle is true. */
	public static void displayImg(Context context, String url, ImageView imageView, boolean circle) {
		ImageLoaderUtils.display(url, imageView, 0, circle ? new PicassoCircleTransform() : null);
	}

	public static void displayImgByPicasso(Context context, String url, ImageView imageView, boolean circle) {
		displayImg(context, url, imageView, circle);
	}

	public static void addActivity(Activity activity) {
		// Keeps one entry per screen. The list holds these activities until removeActivity is
		// called.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/** Finishes every screen added with addActivity and forgets them. */
	public static void removeActivity() {
		// The list is copied and cleared before finishing. A finish() path that calls addActivity
		// or removeActivity then cannot change the list being walked.
		List<Activity> activities = new ArrayList<Activity>(activityList);
		activityList.clear();
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** Deletes a file, or a directory with everything in it. */
	public static void RecursionDeleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// listFiles returns null for a plain file. Children are deleted first, because a directory
		// that still has entries cannot be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				RecursionDeleteFile(child);
			}
		}
		file.delete();
	}

	/** Bank card number check: 13 to 19 digits passing the Luhn checksum. */
	public static boolean checkBankCard(String cardNo) {
		if (cardNo == null || !cardNo.matches("\\d{13,19}")) {
			return false;
		}
		int sum = 0;
		boolean doubleIt = false;
		// Luhn: starting from the rightmost digit, every second digit is doubled, and 9 is
		// subtracted from results above 9 (8 -> 16 -> 7).
		for (int i = cardNo.length() - 1; i >= 0; i--) {
			int digit = cardNo.charAt(i) - '0';
			if (doubleIt) {
				digit *= 2;
				if (digit > 9) {
					digit -= 9;
				}
			}
			sum += digit;
			doubleIt = !doubleIt;
		}
		// The number is valid when the total is a multiple of 10.
		return sum % 10 == 0;
	}

	/** Mainland mobile number: 11 digits starting with 1 and 3-9. */
	public static boolean isMobile(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/** two decimals, e.g. 3.5 -> "3.50" */
	public static String formatTwo(Double value) {
		// Locale.US keeps a dot as the decimal separator. A null value prints "0.00".
		return String.format(Locale.US, "%.2f", value == null ? 0d : value);
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static int getVersionCode(Context context) {
		return ZTDeviceInfo.getInstance().getAppVersionCode();
	}

	/** Writes a reduced JPEG copy of the image at path to savePath; null when that fails. */
	public static File scal(String path, String savePath) {
		return ImageUtils.compressToFile(path, new File(savePath));
	}
}

package com.ixvario.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The app's key/value store: one private SharedPreferences file.
 */
public class PreferencesUtils {

	/**
	 * Every stored value lives in this file; a new name would start from an empty store.
	 */
	public static final String PREFERENCE_NAME = "ixvario";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean putString(Context context, String key, String value) {
		// commit() writes synchronously and returns whether the write succeeded, so every put
		// blocks the caller until the write is done.
		return prefs(context).edit().putString(key, value).commit();
	}

	/** null when the key is absent */
	public static String getString(Context context, String key) {
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}

	public static boolean putInt(Context context, String key, int value) {
		return prefs(context).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key, int defaultValue) {
		return prefs(context).getInt(key, defaultValue);
	}

	public static boolean putLong(Context context, String key, long value) {
		return prefs(context).edit().putLong(key, value).commit();
	}

	/** -1 when the key is absent */
	public static long getLong(Context context, String key) {
		// A stored -1 reads the same as an absent key.
		return prefs(context).getLong(key, -1);
	}

	public static boolean putFloat(Context context, String key, float value) {
		return prefs(context).edit().putFloat(key, value).commit();
	}

	public static float getFloat(Context context, String key, float defaultValue) {
		return prefs(context).getFloat(key, defaultValue);
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		return prefs(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key) {
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return prefs(context).getBoolean(key, defaultValue);
	}

	/** Stores the list in order, as a JSON array of strings. */
	public static boolean putArrayList(Context context, String key, ArrayList<String> list) {
		JSONArray array = new JSONArray();
		if (list != null) {
			for (String item : list) {
				array.put(item);
			}
		}
		// A null list is stored as "[]" and reads back as an empty list.
		return putString(context, key, array.toString());
	}

	/** The stored list, or an empty list when the key is absent. */
	public static ArrayList<String> getArrayList(Context context, String key) {
		ArrayList<String> list = new ArrayList<String>();
		String json = getString(context, key);
		if (json == null) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static boolean remove(Context context, String key) {
		return prefs(context).edit().remove(key).commit();
	}

	/** Removes the locally kept cart of one shop (its key is "Shop_id" + shop id). */
	public static boolean removeShopInfo(Context context, String key) {
		return remove(context, key);
	}

	/** Removes every key that starts with the prefix, e.g. all locally kept shop carts. */
	public static boolean removeAllShopInfo(Context context, String prefix) {
		SharedPreferences sp = prefs(context);
		SharedPreferences.Editor editor = sp.edit();
		// Matching keys go in a single commit. An empty prefix matches every key and clears the
		// whole file.
		for (String key : sp.getAll().keySet()) {
			if (key.startsWith(prefix)) {
				editor.remove(key);
			}
		}
		return editor.commit();
	}
}

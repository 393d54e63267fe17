package org.zalvilor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Get/put helpers over the app's one SharedPreferences file (the package's default
 * preferences). Absent keys read as null (String), -1 (int, long) or false (boolean).
 */
public final class PreferencesUtils {

	private PreferencesUtils() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(context.getPackageName() + "_preferences",
				Context.MODE_PRIVATE);
	}

	public static boolean putString(Context context, String key, String value) {
		return prefs(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	public static boolean putInt(Context context, String key, int value) {
		return prefs(context).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key) {
		return getInt(context, key, -1);
	}

	public static int getInt(Context context, String key, int defaultValue) {
		return prefs(context).getInt(key, defaultValue);
	}

	public static boolean putLong(Context context, String key, long value) {
		return prefs(context).edit().putLong(key, value).commit();
	}

	public static long getLong(Context context, String key) {
		return prefs(context).getLong(key, -1);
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
}

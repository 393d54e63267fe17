package org.zalvilor.utils;

import android.util.Log;

import com.brinofen.xlzs03ivrclient.BuildConfig;

/**
 * Logging facade over android.util.Log; writes only in debug builds.
 */
public final class LogUtil {
	private static final String TAG = "LogUtil";
	private static final boolean ENABLED = BuildConfig.DEBUG;

	private LogUtil() {
	}

	public static void v(String tag, String msg) {
		print(Log.VERBOSE, tag, msg);
	}

	public static void d(String tag, String msg) {
		print(Log.DEBUG, tag, msg);
	}

	public static void i(String tag, String msg) {
		print(Log.INFO, tag, msg);
	}

	public static void w(String tag, String msg) {
		print(Log.WARN, tag, msg);
	}

	public static void e(String tag, String msg) {
		print(Log.ERROR, tag, msg);
	}

	/**
	 * Logs the exception with its stack trace at ERROR priority.
	 */
	public static void e(Exception e) {
		if (ENABLED && e != null) {
			Log.e(TAG, String.valueOf(e.getMessage()), e);
		}
	}

	/**
	 * Writes msg with an android.util.Log priority (Log.VERBOSE .. Log.ASSERT).
	 */
	public static void print(int priority, String tag, String msg) {
		if (ENABLED) {
			Log.println(priority, tag == null ? TAG : tag, String.valueOf(msg));
		}
	}
}

package org.zalvilor.utils;

import android.content.Context;

import java.util.Locale;

/**
 * Screen sizes, leading-digit length and time labels (one shared instance).
 */
public class CommFunc {
	private static CommFunc instance;

	private CommFunc() {
	}

	public static synchronized CommFunc getInstance() {
		if (instance == null) {
			instance = new CommFunc();
		}
		return instance;
	}

	/** Screen width in pixels. */
	public int getWidth(Context context) {
		return new ScreenUtil().getWidth(context);
	}

	/** Screen height in pixels. */
	public int getHeight(Context context) {
		return new ScreenUtil().getHeight(context);
	}

	/**
	 * Screen resolution as "width*height", e.g. "480*800".
	 */
	public String getScreenPixel(Context context) {
		ScreenUtil screen = new ScreenUtil();
		return screen.getWidth(context) + "*" + screen.getHeight(context);
	}

	/**
	 * Length of the run of digits at the start of s; -1 when s does not start with a digit.
	 */
	public int isNumericLength(String s) {
		if (s == null) {
			return -1;
		}
		int len = 0;
		while (len < s.length() && s.charAt(len) >= '0' && s.charAt(len) <= '9') {
			len++;
		}
		return len == 0 ? -1 : len;
	}

	/**
	 * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
	 */
	public static String toTime(int msec) {
		int totalSeconds = Math.max(msec, 0) / 1000;
		int hours = totalSeconds / 3600;
		int minutes = (totalSeconds % 3600) / 60;
		int seconds = totalSeconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}

package org.zalvilor.utils;

/**
 * Null-safe string checks and parsing.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * True for null, "" or only whitespace.
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * The int value of s (surrounding spaces ignored; a decimal is cut to its whole part), 0 when
	 * s is null or not a number.
	 */
	public static int formatStrToInt(String s) {
		if (isBlank(s)) {
			return 0;
		}
		String t = s.trim();
		try {
			return Integer.parseInt(t);
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(t);
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}
}

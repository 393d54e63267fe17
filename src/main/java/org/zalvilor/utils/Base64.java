package org.zalvilor.utils;

/**
 * Standard Base64 text, through android.util.Base64: one line without breaks, with padding.
 */
public final class Base64 {

	private Base64() {
	}

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/**
	 * Decodes standard Base64; line breaks and other characters outside the alphabet are
	 * skipped.
	 */
	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}

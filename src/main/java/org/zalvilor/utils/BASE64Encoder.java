package org.zalvilor.utils;

/**
 * Base64 for request fields: standard alphabet, padded, on one line.
 */
public final class BASE64Encoder {

	private BASE64Encoder() {
	}

	public static String encode(byte[] data) {
		return Base64.encode(data);
	}
}

package com.tencent.mm.sdk.platformtools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the bitmap helper that came with the old WeChat SDK (com.tencent.mm.sdk), which no
 * registry serves.
 */
public final class Util {

	private Util() {
	}

	/** Encodes the bitmap as PNG; with needRecycle the bitmap is recycled afterwards. */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}
}

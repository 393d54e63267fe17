package org.zalvilor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a picture and names its local copy after its URL.
 */
public final class DownPicUtil {
	private static final int TIMEOUT_MS = 15000;

	private DownPicUtil() {
	}

	/**
	 * The local file name for a picture URL: its last path segment without the query, e.g.
	 * "http://host/a/splash_2.png?v=1" gives "splash_2.png".
	 */
	public static String getFileFullName(String url) {
		if (url == null) {
			return "";
		}
		String name = url;
		int cut = name.indexOf('?');
		if (cut >= 0) {
			name = name.substring(0, cut);
		}
		cut = name.indexOf('#');
		if (cut >= 0) {
			name = name.substring(0, cut);
		}
		return name.substring(name.lastIndexOf('/') + 1);
	}

	/**
	 * Downloads the image at url and decodes it subsampled to about w x h; null on any failure.
	 */
	public static Bitmap DownloadImg(URL url, Context context, int w, int h) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setDoInput(true);
			conn.connect();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[8 * 1024];
			int len;
			while ((len = in.read(chunk)) != -1) {
				buf.write(chunk, 0, len);
			}
			byte[] data = buf.toByteArray();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			options.inSampleSize = PictureUtils.sampleSize(options.outWidth, options.outHeight, w, h);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			LogUtil.e(e);
			return null;
		} catch (OutOfMemoryError e) {
			LogUtil.e("DownPicUtil", "DownloadImg out of memory: " + url);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					LogUtil.e(e);
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

package org.zalvilor.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import com.brinofen.ivrclient.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers: decoding, scaling, cropping, rotating, rounding, blurred backgrounds and saving.
 * Methods that build a new bitmap return null for a null source and leave the source untouched.
 */
public final class PictureUtils {
	/** Translucent black laid over blurred backgrounds so text on them stays readable. */
	private static final int BG_SHADE = 0x66000000;
	/** Downscale factor of the player background blur. */
	private static final int MUSIC_BG_BLUR = 10;

	private PictureUtils() {
	}

	public static Bitmap getBitmap(Resources res, int resId) {
		return BitmapFactory.decodeResource(res, resId);
	}

	public static Bitmap getResBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * Decodes the image file at path, subsampled so it is not much larger than w x h; null when
	 * the file is missing or not an image.
	 */
	public static Bitmap reducePic(String path, int w, int h) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, w, h);
		options.inJustDecodeBounds = false;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			LogUtil.e("PictureUtils", "reducePic out of memory: " + path);
			return null;
		}
	}

	/**
	 * Largest power of two that keeps the decoded image at least reqW x reqH.
	 */
	static int sampleSize(int outW, int outH, int reqW, int reqH) {
		int sample = 1;
		if (reqW <= 0 || reqH <= 0) {
			return sample;
		}
		while (outW / (sample * 2) >= reqW && outH / (sample * 2) >= reqH) {
			sample *= 2;
		}
		return sample;
	}

	public static void recycleBitmap(Bitmap b) {
		if (b != null && !b.isRecycled()) {
			b.recycle();
		}
	}

	/**
	 * Saves the bitmap to path (PNG for a ".png" name, JPEG otherwise), creating the directory.
	 */
	public static void savePictrueToSDCard(String path, Bitmap b) {
		Bitmap.CompressFormat format = path != null && path.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		save(path, b, format, 100);
	}

	/**
	 * Saves the bitmap to path as JPEG at the given quality (0-100).
	 */
	public static void saveReduceQuality(String path, Bitmap b, int quality) {
		save(path, b, Bitmap.CompressFormat.JPEG, quality);
	}

	private static void save(String path, Bitmap b, Bitmap.CompressFormat format, int quality) {
		if (path == null || b == null || b.isRecycled()) {
			return;
		}
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			b.compress(format, quality, out);
			out.flush();
		} catch (IOException e) {
			LogUtil.e(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogUtil.e(e);
				}
			}
		}
	}

	/**
	 * The bitmap with corners rounded to a radius of half its shorter side (a circle for a
	 * square avatar).
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap b) {
		if (b == null) {
			return null;
		}
		int w = b.getWidth();
		int h = b.getHeight();
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, w, h);
		float radius = Math.min(w, h) / 2f;
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(b, rect, rect, paint);
		return out;
	}

	/**
	 * Header background of a detail page: the bitmap cropped to width x width/2, blurred by the
	 * given strength (downscale factor) and shaded.
	 */
	public static Bitmap getDetailBg(Bitmap b, int width, int blur) {
		if (b == null || width <= 0) {
			return null;
		}
		Bitmap cropped = centerCrop(b, width, Math.max(1, width / 2));
		Bitmap blurred = blur(cropped, blur);
		if (blurred != cropped) {
			cropped.recycle();
		}
		shade(blurred);
		return blurred;
	}

	/**
	 * The bitmap scaled and centre-cropped to exactly w x h.
	 */
	public static Bitmap getSpecialDetailImage(Bitmap b, int w, int h) {
		if (b == null || w <= 0 || h <= 0) {
			return null;
		}
		return centerCrop(b, w, h);
	}

	/**
	 * Player background: the bitmap cropped to w x h (its own size when either is not
	 * positive), blurred and shaded.
	 */
	public static Bitmap getMusicBg(Bitmap b, int w, int h) {
		if (b == null) {
			return null;
		}
		if (w <= 0 || h <= 0) {
			w = b.getWidth();
			h = b.getHeight();
		}
		Bitmap cropped = centerCrop(b, w, h);
		Bitmap blurred = blur(cropped, MUSIC_BG_BLUR);
		if (blurred != cropped) {
			cropped.recycle();
		}
		shade(blurred);
		return blurred;
	}

	/**
	 * Decodes an image from a content, file or resource Uri; null when it cannot be read.
	 */
	public static Bitmap decodeUriAsBitmap(Uri uri) {
		if (uri == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = MyApplication.getInstance().getContentResolver().openInputStream(uri);
			return in == null ? null : BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					LogUtil.e(e);
				}
			}
		}
	}

	/**
	 * The bitmap scaled to w x h.
	 */
	public static Bitmap reducePicSize(Bitmap b, int w, int h) {
		if (b == null || w <= 0 || h <= 0) {
			return b;
		}
		return Bitmap.createScaledBitmap(b, w, h, true);
	}

	/**
	 * The bitmap rotated clockwise by degrees.
	 */
	public static Bitmap toRotate(Bitmap b, int degrees) {
		if (b == null) {
			return null;
		}
		Matrix m = new Matrix();
		m.postRotate(degrees);
		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
	}

	/**
	 * Decodes encoded image bytes (e.g. a camera JPEG); null for no data.
	 */
	public static Bitmap bytesToBimap(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * The bitmap cut to w x h: scaled to cover that size, then centre-cropped.
	 */
	public static Bitmap curBitmap(Bitmap b, int w, int h) {
		if (b == null || w <= 0 || h <= 0) {
			return b;
		}
		return centerCrop(b, w, h);
	}

	/**
	 * Album cover sized for a notification's large icon.
	 */
	public static Bitmap getNotifyAblumBitmap(Bitmap b) {
		if (b == null) {
			return null;
		}
		Resources res = Resources.getSystem();
		int w = res.getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
		int h = res.getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
		if (w <= 0 || h <= 0) {
			return b;
		}
		return centerCrop(b, w, h);
	}

	/**
	 * A new bitmap scaled to half the screen width (one waterfall column), aspect kept; the
	 * source may be recycled afterwards.
	 */
	public static Bitmap getScaleBitmap(Bitmap b, Context context) {
		if (b == null) {
			return null;
		}
		int w = Math.max(1, new ScreenUtil().getWidth(context) / 2);
		int h = Math.max(1, w * b.getHeight() / Math.max(1, b.getWidth()));
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()), new Rect(0, 0, w, h),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}

	/**
	 * A new w x h bitmap showing the source scaled to cover it and centred.
	 */
	private static Bitmap centerCrop(Bitmap b, int w, int h) {
		int bw = b.getWidth();
		int bh = b.getHeight();
		float scale = Math.max(w / (float) bw, h / (float) bh);
		float srcW = w / scale;
		float srcH = h / scale;
		int left = Math.round((bw - srcW) / 2f);
		int top = Math.round((bh - srcH) / 2f);
		Rect src = new Rect(left, top, Math.round(left + srcW), Math.round(top + srcH));
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawBitmap(b, src, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}

	/**
	 * Blurs by scaling down by factor and back up with filtering; returns b for factor <= 1.
	 */
	private static Bitmap blur(Bitmap b, int factor) {
		if (factor <= 1) {
			return b;
		}
		int w = b.getWidth();
		int h = b.getHeight();
		Bitmap small = Bitmap.createScaledBitmap(b, Math.max(1, w / factor),
				Math.max(1, h / factor), true);
		Bitmap out = Bitmap.createScaledBitmap(small, w, h, true);
		if (small != out && small != b) {
			small.recycle();
		}
		return out;
	}

	private static void shade(Bitmap b) {
		if (b.isMutable()) {
			new Canvas(b).drawColor(BG_SHADE);
		}
	}
}

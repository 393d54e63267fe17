package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.SimpleDisplayer;

import org.zalvilor.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the afinal image loader (the app's own fork of it, which no registry serves): a
 * small working loader. display() fetches a picture over HTTP (or reads a file path) on a worker
 * thread, keeps the downloaded bytes in a disk cache under the app's cache folder, decodes them
 * to the config's size, keeps the bitmap in a memory cache and hands it to the config's displayer
 * on the main thread. The loading picture is shown at the start and the failure picture on error.
 */
public class FinalBitmap {

	private static final String TAG = "FinalBitmap";
	private static final int TIMEOUT_MS = 15000;
	private static final int THREADS = 3;

	private final Context mContext;
	private final File mDiskCacheDir;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final BitmapDisplayConfig mDefaultConfig = new BitmapDisplayConfig();
	private final LruCache<String, Bitmap> mMemoryCache;
	/** The request each view waits for, so a reused view only shows its latest picture. */
	private final Map<View, String> mPending = new WeakHashMap<View, String>();
	private ExecutorService mExecutor;
	private boolean mRecycleImmediately = true;

	private FinalBitmap(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mDiskCacheDir = new File(mContext.getCacheDir(), "afinalCache");
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mMemoryCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Width and height stay readable after a recycle, so the size stays the same.
				return Math.max(1, value.getWidth() * value.getHeight() * 4 / 1024);
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				if (mRecycleImmediately && oldValue != null && oldValue != newValue && !oldValue.isRecycled()) {
					oldValue.recycle();
				}
			}
		};
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	/** With true, bitmaps leaving the memory cache are recycled at once. */
	public FinalBitmap configRecycleImmediately(boolean recycleImmediately) {
		mRecycleImmediately = recycleImmediately;
		return this;
	}

	public void display(View imageView, String uri, BitmapDisplayConfig config) {
		if (imageView == null || uri == null || uri.length() == 0) {
			return;
		}
		final BitmapDisplayConfig cfg = config != null ? config : mDefaultConfig;
		final View view = imageView;
		final String key = cacheKey(uri, cfg);

		Bitmap cached = mMemoryCache.get(key);
		if (cached != null && !cached.isRecycled()) {
			synchronized (mPending) {
				mPending.remove(view);
			}
			deliverSuccess(view, key, cached, cfg, false);
			return;
		}

		synchronized (mPending) {
			mPending.put(view, key);
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				SimpleDisplayer displayer = cfg.displayer;
				if (displayer != null && isWanted(view, key)) {
					displayer.displayImage(view, SimpleDisplayer.STEP_LOADING, cfg.getLoadingBitmap(), cfg);
				}
			}
		});

		final String src = uri;
		executor().execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					byte[] data = loadBytes(src);
					bitmap = decode(data, cfg);
				} catch (Exception e) {
					LogUtil.e(TAG, "load failed: " + src + " " + e);
				}
				if (bitmap != null) {
					mMemoryCache.put(key, bitmap);
					deliverSuccess(view, key, bitmap, cfg, true);
				} else {
					deliverFail(view, key, cfg);
				}
			}
		});
	}

	/** Drops every memory-cached size of this picture. */
	public void clearMemoryCache(String uri) {
		if (uri == null) {
			return;
		}
		String prefix = uri + "#";
		for (String key : mMemoryCache.snapshot().keySet()) {
			if (key.startsWith(prefix)) {
				mMemoryCache.remove(key);
			}
		}
	}

	public void clearDiskCache() {
		File[] files = mDiskCacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/** Empties the memory cache and stops the loader threads; later display calls start them again. */
	public void closeCache() {
		mMemoryCache.evictAll();
		synchronized (this) {
			if (mExecutor != null) {
				mExecutor.shutdownNow();
				mExecutor = null;
			}
		}
	}

	private synchronized ExecutorService executor() {
		if (mExecutor == null) {
			mExecutor = Executors.newFixedThreadPool(THREADS, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, TAG);
					t.setDaemon(true);
					return t;
				}
			});
		}
		return mExecutor;
	}

	private static String cacheKey(String uri, BitmapDisplayConfig cfg) {
		return uri + "#" + cfg.getBitmapWidth() + "x" + cfg.getBitmapHeight() + "#" + cfg.dispMode;
	}

	private boolean isWanted(View view, String key) {
		synchronized (mPending) {
			return key.equals(mPending.get(view));
		}
	}

	private void deliverSuccess(final View view, final String key, final Bitmap bitmap,
			final BitmapDisplayConfig cfg, final boolean pending) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (pending) {
					synchronized (mPending) {
						if (!key.equals(mPending.get(view))) {
							return;
						}
						mPending.remove(view);
					}
				}
				SimpleDisplayer displayer = cfg.displayer;
				if (displayer != null && !bitmap.isRecycled()) {
					displayer.showSuccess(view, bitmap, cfg);
				}
			}
		});
	}

	private void deliverFail(final View view, final String key, final BitmapDisplayConfig cfg) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				synchronized (mPending) {
					if (!key.equals(mPending.get(view))) {
						return;
					}
					mPending.remove(view);
				}
				SimpleDisplayer displayer = cfg.displayer;
				if (displayer != null) {
					displayer.displayImage(view, SimpleDisplayer.STEP_FAIL, cfg.getLoadfailBitmap(), cfg);
				}
			}
		});
	}

	private void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mMainHandler.post(r);
		}
	}

	/** Reads a picture from the disk cache, the network (http/https) or a file path. */
	private byte[] loadBytes(String uri) throws IOException {
		String lower = uri.toLowerCase();
		if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
			String path = lower.startsWith("file://") ? uri.substring("file://".length()) : uri;
			InputStream in = new FileInputStream(path);
			try {
				return readAll(in);
			} finally {
				in.close();
			}
		}

		File cacheFile = new File(mDiskCacheDir, md5(uri));
		if (cacheFile.isFile() && cacheFile.length() > 0) {
			InputStream in = new FileInputStream(cacheFile);
			try {
				return readAll(in);
			} finally {
				in.close();
			}
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		byte[] data;
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setInstanceFollowRedirects(true);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			try {
				data = readAll(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}

		if (mDiskCacheDir.isDirectory() || mDiskCacheDir.mkdirs()) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(cacheFile);
				out.write(data);
			} catch (IOException e) {
				cacheFile.delete();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						cacheFile.delete();
					}
				}
			}
		}
		return data;
	}

	/** Decodes sampled down towards the config's size; dispMode 1 also scales to that size. */
	private static Bitmap decode(byte[] data, BitmapDisplayConfig cfg) {
		int reqW = cfg.getBitmapWidth();
		int reqH = cfg.getBitmapHeight();

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		int srcW = opts.outWidth;
		int srcH = opts.outHeight;
		if (srcW <= 0 || srcH <= 0) {
			return null;
		}

		int sample = 1;
		while ((reqW > 0 || reqH > 0)
				&& (reqW <= 0 || srcW / (sample * 2) >= reqW)
				&& (reqH <= 0 || srcH / (sample * 2) >= reqH)) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		if (bitmap == null || cfg.dispMode != 1 || reqW <= 0) {
			return bitmap;
		}

		int dstW = reqW;
		int dstH = reqH > 0 ? reqH : Math.max(1, reqW * bitmap.getHeight() / bitmap.getWidth());
		if (dstW == bitmap.getWidth() && dstH == bitmap.getHeight()) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, dstW, dstH, true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(s.hashCode());
		}
	}
}

package org.zalvilor.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts; calls from other threads are shown on the main thread.
 */
public final class ToastUtil {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private ToastUtil() {
	}

	public static void showMessage(final Context context, final String msg) {
		if (context == null) {
			return;
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showMessage(final Context context, final int resId) {
		if (context == null) {
			return;
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private static void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			MAIN.post(r);
		}
	}
}

package org.zalvilor.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen size in pixels, read from the default display.
 */
public class ScreenUtil {

	public ScreenUtil() {
	}

	public int getWidth(Context context) {
		return getMetrics(context).widthPixels;
	}

	public int getHeight(Context context) {
		return getMetrics(context).heightPixels;
	}

	private DisplayMetrics getMetrics(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			wm.getDefaultDisplay().getMetrics(dm);
		} else {
			dm.setTo(context.getResources().getDisplayMetrics());
		}
		return dm;
	}
}

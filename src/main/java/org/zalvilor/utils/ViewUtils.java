package org.zalvilor.utils;

import android.view.View;

/**
 * Size of a view: its laid-out size, or before layout the size it measures itself to.
 */
public final class ViewUtils {

	private ViewUtils() {
	}

	public static int getWidthOfView(View view) {
		if (view.getWidth() > 0) {
			return view.getWidth();
		}
		measure(view);
		return view.getMeasuredWidth();
	}

	public static int getHeightOfView(View view) {
		if (view.getHeight() > 0) {
			return view.getHeight();
		}
		measure(view);
		return view.getMeasuredHeight();
	}

	private static void measure(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
	}
}

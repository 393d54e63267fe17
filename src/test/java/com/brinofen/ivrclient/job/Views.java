package com.brinofen.ivrclient.job;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.xlzs03ivrclient.R;

import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** What a finger and an eye do on a screen: find a shown text or a list's row, scroll a list, drag it down from its top. */
final class Views {

	private Views() {
	}

	/** Lets the app's threads and the main looper run until the condition holds, at most ten seconds. */
	static void until(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Host.idle(50);
		}
		Host.idle(100);
	}

	/** The shown view whose text is the given text, or null. */
	static View withText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A finger drawn down the list from its top and lifted; a row under the finger hands the moves to the list after the first. */
	static void pullDown(View list) {
		long t = SystemClock.uptimeMillis();
		int[] ys = {10, 30, 50, 70, 600};
		for (int i = 0; i <= ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, 100, ys[Math.min(i, ys.length - 1)], 0));
		}
	}

	/** The row of a list that shows the item with this id, scrolled into sight; null if none. */
	static View row(AbsListView list, String id) {
		for (int n = 0; n < 100 && list.canScrollVertically(-1); n++) {
			list.scrollListBy(-300);
		}
		for (int n = 0; n < 100; n++) {
			for (int i = 0; i < list.getChildCount(); i++) {
				Object item = list.getChildAt(i).getTag(R.string.tag_key_obj);
				if (item instanceof BaseInfo && id.equals(((BaseInfo) item).getInfo("id"))) {
					return list.getChildAt(i);
				}
			}
			list.scrollListBy(100);
		}
		return null;
	}

	/** A finger drags the list up to its last row and lets go. */
	static void scrollToEnd(AbsListView list) {
		scrollState(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		for (int n = 0; n < 100 && list.getLastVisiblePosition() < list.getCount() - 1; n++) {
			list.scrollListBy(300);
		}
		scrollState(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void scrollState(AbsListView list, int state) {
		ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "reportScrollStateChange", ClassParameter.from(int.class, state));
	}
}

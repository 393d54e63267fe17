package org.zalvilor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells a listener every time its scroll position changes.
 */
public class CheckScrollView extends ScrollView {

	private ScrollViewListener scrollViewListener = null;

	public CheckScrollView(Context context) {
		super(context);
	}

	public CheckScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	public interface ScrollViewListener {
		void onScrollChanged(CheckScrollView scrollView, int x, int y, int oldx, int oldy);
	}
}

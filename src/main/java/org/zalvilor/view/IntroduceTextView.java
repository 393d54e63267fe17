package org.zalvilor.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description text that ends with an ellipsis when it is cut to its maximum lines, and tells its
 * listeners how many lines the whole text needs at the current width, each time that number
 * changes.
 */
public class IntroduceTextView extends TextView {

	private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<EllipsizeListener>();
	/** Line count last reported; -1 before the first report. */
	private int mFullLines = -1;

	public IntroduceTextView(Context context) {
		super(context);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public IntroduceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public void addEllipsizeListener(EllipsizeListener listener) {
		ellipsizeListeners.add(listener);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		checkLines();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		post(new Runnable() {
			@Override
			public void run() {
				checkLines();
			}
		});
	}

	/**
	 * Lays the whole text out at the view's text width, without the line limit, and reports the
	 * line count when it differs from the last one reported.
	 */
	@SuppressWarnings("deprecation")
	private void checkLines() {
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (width <= 0) {
			return;
		}
		CharSequence text = getText();
		int lines = 0;
		if (text != null && text.length() > 0) {
			StaticLayout layout = new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
					getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
			lines = layout.getLineCount();
		}
		if (lines != mFullLines) {
			mFullLines = lines;
			for (EllipsizeListener listener : ellipsizeListeners) {
				listener.ellipsizeStateChanged(lines);
			}
		}
	}

	public interface EllipsizeListener {
		/** lines: the number of lines the whole text needs. */
		void ellipsizeStateChanged(int lines);
	}
}

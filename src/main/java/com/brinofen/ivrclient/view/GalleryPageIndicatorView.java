package com.brinofen.ivrclient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.brinofen.xlzs03ivrclient.R;

/**
 * Row of page dots, centred in the view, with the current page's dot highlighted.
 */
public class GalleryPageIndicatorView extends View {

	private Drawable dotNormal;
	private Drawable dotFocused;
	private int totalPage = 0;
	private int currentPage = 0;
	/** Space between two dots, in pixels. */
	private int spacing;

	public GalleryPageIndicatorView(Context context) {
		super(context);
		init(context);
	}

	public GalleryPageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		dotNormal = context.getResources().getDrawable(R.drawable.view_sliding_page_indicator);
		dotFocused = context.getResources().getDrawable(R.drawable.view_sliding_page_indicator_focused);
		spacing = (int) (6 * context.getResources().getDisplayMetrics().density);
	}

	public void setTotalPage(int total) {
		this.totalPage = total;
		if (currentPage >= total) {
			currentPage = 0;
		}
		requestLayout();
		invalidate();
	}

	public void setCurrentPage(int index) {
		this.currentPage = index;
		invalidate();
	}

	/** A dot without its own size is drawn as wide and high as the spacing. */
	private int dotWidth() {
		int w = Math.max(dotNormal.getIntrinsicWidth(), dotFocused.getIntrinsicWidth());
		return w > 0 ? w : spacing;
	}

	private int dotHeight() {
		int h = Math.max(dotNormal.getIntrinsicHeight(), dotFocused.getIntrinsicHeight());
		return h > 0 ? h : spacing;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getPaddingLeft() + getPaddingRight()
				+ (totalPage > 0 ? totalPage * dotWidth() + (totalPage - 1) * spacing : 0);
		int h = getPaddingTop() + getPaddingBottom() + dotHeight();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (totalPage <= 0) {
			return;
		}
		int dw = dotWidth();
		int dh = dotHeight();
		int rowWidth = totalPage * dw + (totalPage - 1) * spacing;
		int left = (getWidth() - rowWidth) / 2;
		int top = (getHeight() - dh) / 2;
		for (int i = 0; i < totalPage; i++) {
			Drawable dot = (i == currentPage) ? dotFocused : dotNormal;
			dot.setBounds(left, top, left + dw, top + dh);
			dot.draw(canvas);
			left += dw + spacing;
		}
	}
}

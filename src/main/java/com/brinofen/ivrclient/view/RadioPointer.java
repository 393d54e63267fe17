package com.brinofen.ivrclient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.brinofen.xlzs03ivrclient.R;

/**
 * Tuning needle over the radio scale: draws the pointer picture at its current position, and each
 * slideMove moves it one step, turning back at either end of the view.
 */
public class RadioPointer extends View {

	private Drawable pointer;
	/** Left edge of the pointer, in pixels from the view's left padding. */
	private int offset = 0;
	/** 1 while moving right, -1 while moving left. */
	private int direction = 1;
	private int step;

	public RadioPointer(Context context) {
		super(context);
		init(context);
	}

	public RadioPointer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		pointer = context.getResources().getDrawable(R.drawable.icon_radio_scale_pointer);
		// One density-independent pixel per step.
		step = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = pointer.getIntrinsicWidth() + getPaddingLeft() + getPaddingRight();
		int h = pointer.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	private int getTravel() {
		return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight() - pointer.getIntrinsicWidth());
	}

	/**
	 * Moves the pointer one step and redraws it.
	 */
	public void slideMove() {
		int travel = getTravel();
		offset += direction * step;
		if (offset >= travel) {
			offset = travel;
			direction = -1;
		} else if (offset <= 0) {
			offset = 0;
			direction = 1;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int left = getPaddingLeft() + Math.min(offset, getTravel());
		int top = getPaddingTop();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		pointer.setBounds(left, top, left + pointer.getIntrinsicWidth(), top + height);
		pointer.draw(canvas);
	}
}

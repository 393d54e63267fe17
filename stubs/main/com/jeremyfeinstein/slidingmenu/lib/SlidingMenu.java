package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Stand-in for the SlidingMenu library, which no registry serves: a working sliding menu. The
 * activity's content is moved into an "above" layer; the menu layout lies in a "behind" layer
 * under it, at the left, and opening the menu slides the content to the right by the behind
 * width. The content can be dragged open and shut (touch mode), and a tap on the shifted
 * content closes the menu.
 */
public class SlidingMenu extends RelativeLayout {

	/** The menu lies at the left of the content. */
	public static final int LEFT = 0;
	/** attachToActivity style: the menu slides with the content area below the window decor. */
	public static final int SLIDING_CONTENT = 1;
	/** The content can be dragged anywhere to open the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** The content cannot be dragged to open the menu. */
	public static final int TOUCHMODE_NONE = 2;

	private static final int ANIM_MS = 250;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final int mTouchSlop;
	private View mMenu;
	private int mBehindWidth = 0;
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
	private float mFadeDegree = 0f;
	private boolean mMenuShowing = false;
	private ValueAnimator mAnimator;

	private float mDownX, mDownY, mStartOffset;
	private boolean mDragging;
	private boolean mTracking;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addView(mAbove, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mBehind.setVisibility(View.INVISIBLE);
	}

	public void setMode(int mode) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBehind.getLayoutParams();
		if (mode == LEFT) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
		mBehind.setLayoutParams(lp);
	}

	/** Width of the menu, and how far the content moves when it opens. */
	public void setBehindWidth(int width) {
		mBehindWidth = width;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBehind.getLayoutParams();
		lp.width = width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT;
		mBehind.setLayoutParams(lp);
		if (mMenuShowing) {
			setOffset(openOffset());
		}
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	/** How much darker the menu starts while it slides in (0 = not at all, 1 = fully). */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		setOffset(mAbove.getTranslationX());
	}

	/** Moves the activity's content into this view and puts this view in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			mAbove.addView(child);
		}
		// The content keeps the window background so the menu does not show through it.
		TypedArray a = activity.getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.windowBackground });
		int background = a.getResourceId(0, 0);
		a.recycle();
		if (background != 0) {
			mAbove.setBackgroundResource(background);
		}
		content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		mBehind.removeAllViews();
		mMenu = LayoutInflater.from(getContext()).inflate(layoutRes, mBehind, false);
		mBehind.addView(mMenu);
	}

	public View getMenu() {
		return mMenu;
	}

	public void showMenu(boolean animate) {
		mMenuShowing = true;
		slideTo(openOffset(), animate);
	}

	public void showContent() {
		mMenuShowing = false;
		slideTo(0, true);
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Keeps an open menu fully open once the behind width is known.
		if (mMenuShowing && !mDragging && (mAnimator == null || !mAnimator.isRunning())) {
			setOffset(openOffset());
		}
	}

	private float openOffset() {
		return mBehindWidth > 0 ? mBehindWidth : mBehind.getWidth();
	}

	private void slideTo(float target, boolean animate) {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		float from = mAbove.getTranslationX();
		if (!animate || from == target) {
			setOffset(target);
			return;
		}
		mAnimator = ValueAnimator.ofFloat(from, target);
		mAnimator.setDuration(ANIM_MS);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private void setOffset(float offset) {
		mAbove.setTranslationX(offset);
		mBehind.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
		float open = openOffset();
		float fraction = open > 0 ? Math.min(1f, offset / open) : 1f;
		mBehind.setAlpha(1f - mFadeDegree * (1f - fraction));
	}

	private void startTouch(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mStartOffset = mAbove.getTranslationX();
		mDragging = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startTouch(ev);
				mTracking = true;
				// With the menu open, a touch on the shifted content belongs to the menu.
				return mMenuShowing && mDownX >= mStartOffset;
			case MotionEvent.ACTION_MOVE:
				return mTracking && startsDrag(ev);
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startTouch(ev);
				mTracking = mMenuShowing || mTouchModeAbove != TOUCHMODE_NONE;
				return mTracking;
			case MotionEvent.ACTION_MOVE:
				if (!mTracking) {
					return false;
				}
				if (mDragging || startsDrag(ev)) {
					float offset = mStartOffset + ev.getX() - mDownX;
					setOffset(Math.max(0f, Math.min(openOffset(), offset)));
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!mTracking) {
					return false;
				}
				mTracking = false;
				if (mDragging) {
					mDragging = false;
					if (mAbove.getTranslationX() > openOffset() / 2) {
						showMenu(true);
					} else {
						showContent();
					}
				} else if (mMenuShowing && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					showContent();
				}
				return true;
			default:
				return mTracking;
		}
	}

	/** True once a move is a horizontal drag the current state and touch mode allow. */
	private boolean startsDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		boolean allowed = mMenuShowing ? dx < 0 : (dx > 0 && mTouchModeAbove != TOUCHMODE_NONE);
		if (allowed) {
			mDragging = true;
			if (mAnimator != null) {
				mAnimator.cancel();
				mAnimator = null;
			}
		}
		return allowed;
	}
}

package com.brinofen.ivrclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brinofen.xlzs03ivrclient.R;

import org.zalvilor.utils.ViewUtils;

/**
 * Vertical container around a ScrollView: pulling down while the scroll view is at its top shows
 * a refresh header and, past the header's height, asks the header listener to refresh; pulling up
 * while it is at its bottom asks the footer listener for more.
 */
public class PullToRefreshView extends LinearLayout {

	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;

	/** Finger travel is multiplied by this before it moves the content. */
	private static final float DRAG_RATE = 0.5f;

	private int mLastMotionY;
	private int mTouchSlop;

	private View mHeaderView;
	private TextView mHeaderTextView;
	private TextView mHeaderUpdateTextView;
	private View mHeaderImageView;
	private View mHeaderProgressBar;
	private int mHeaderViewHeight;

	private ScrollView mScrollView;

	private int mHeaderState = PULL_TO_REFRESH;
	private int mPullState = -1;
	/** How far the content was pushed up while pulling at the bottom. */
	private int mFooterPull = 0;

	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);
		mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);

		mHeaderView = LayoutInflater.from(context).inflate(R.layout.view_pull_to_refresh_header, this, false);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdateTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		mHeaderImageView = mHeaderView.findViewById(R.id.pull_to_refresh_icon);
		mHeaderProgressBar = mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);

		mHeaderViewHeight = ViewUtils.getHeightOfView(mHeaderView);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		// The header sits above the top edge until it is pulled down.
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, 0, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof ScrollView) {
				mScrollView = (ScrollView) view;
				break;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			if (Math.abs(deltaY) > mTouchSlop && isRefreshViewScroll(deltaY)) {
				mLastMotionY = y;
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Whether this pull belongs to the container: down with the scroll view at its top, or up with
	 * it at its bottom. Sets mPullState accordingly.
	 */
	private boolean isRefreshViewScroll(int deltaY) {
		if (mHeaderState == REFRESHING || mScrollView == null) {
			return false;
		}
		if (deltaY > 0 && mScrollView.getScrollY() == 0 && mOnHeaderRefreshListener != null) {
			mPullState = PULL_DOWN_STATE;
			return true;
		}
		View child = mScrollView.getChildAt(0);
		if (deltaY < 0 && child != null && mOnFooterRefreshListener != null
				&& child.getMeasuredHeight() <= mScrollView.getScrollY() + mScrollView.getHeight()) {
			mPullState = PULL_UP_STATE;
			mFooterPull = 0;
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			if (mPullState == PULL_DOWN_STATE) {
				headerPrepareToRefresh(deltaY);
			} else if (mPullState == PULL_UP_STATE) {
				footerPull(deltaY);
			}
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int topMargin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN_STATE) {
				if (topMargin >= 0) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
					mHeaderState = PULL_TO_REFRESH;
				}
			} else if (mPullState == PULL_UP_STATE) {
				setHeaderTopMargin(-mHeaderViewHeight);
				if (mFooterPull >= mHeaderViewHeight && mOnFooterRefreshListener != null) {
					mOnFooterRefreshListener.onFooterRefresh();
				}
				mFooterPull = 0;
			}
			mPullState = -1;
			break;
		}
		return true;
	}

	private void headerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderTextView.setText(R.string.pull_to_refresh_release_label);
			mHeaderImageView.clearAnimation();
			mHeaderImageView.startAnimation(mFlipAnimation);
			mHeaderState = RELEASE_TO_REFRESH;
		} else if (newTopMargin < 0 && newTopMargin > -mHeaderViewHeight
				&& mHeaderState == RELEASE_TO_REFRESH) {
			mHeaderImageView.clearAnimation();
			mHeaderImageView.startAnimation(mReverseFlipAnimation);
			mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	/**
	 * Pushes the content up by the pull, with the header kept hidden above it.
	 */
	private void footerPull(int deltaY) {
		mFooterPull -= (int) (deltaY * DRAG_RATE);
		if (mFooterPull < 0) {
			mFooterPull = 0;
		}
		setHeaderTopMargin(-mHeaderViewHeight - mFooterPull);
	}

	/**
	 * Moves the header by the drag, never further up than its hidden position.
	 */
	private int changingHeaderViewTopMargin(int deltaY) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		float newTopMargin = params.topMargin + deltaY * DRAG_RATE;
		if (newTopMargin < -mHeaderViewHeight) {
			newTopMargin = -mHeaderViewHeight;
		}
		params.topMargin = (int) newTopMargin;
		mHeaderView.setLayoutParams(params);
		invalidate();
		return params.topMargin;
	}

	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		setHeaderTopMargin(0);
		mHeaderImageView.clearAnimation();
		mHeaderImageView.setVisibility(View.GONE);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh();
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
		invalidate();
	}

	private int getHeaderTopMargin() {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		return params.topMargin;
	}

	/**
	 * Hides the header again; a null text hides the "last updated" line.
	 */
	public void onHeaderRefreshComplete(String lastUpdated) {
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderImageView.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderState = PULL_TO_REFRESH;
		if (lastUpdated != null) {
			mHeaderUpdateTextView.setVisibility(View.VISIBLE);
			mHeaderUpdateTextView.setText(lastUpdated);
		} else {
			mHeaderUpdateTextView.setVisibility(View.GONE);
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh();
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh();
	}
}

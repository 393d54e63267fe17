package com.brinofen.ivrclient.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.xlzs03ivrclient.R;

import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.ViewUtils;
import org.zalvilor.view.InMeasureListener;

/**
 * ListView with a pull-down header that asks its listener to refresh, and a status footer below
 * the rows: "load more" (showFoot(true)), "end of list" (showFoot(false)) or none (showNoFoot()).
 * Scroll state changes are passed on to the listener.
 */
public class PullToRefreshDownListView extends ListView implements AbsListView.OnScrollListener {

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	/** Finger travel is divided by this before it moves the header. */
	private static final int RATIO = 2;

	private LayoutInflater inflater;

	private View headView;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private View arrowImageView;
	private View progressView;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	private int headContentHeight;

	private LinearLayout footView;
	private View endFootView;
	private View firstView = null;
	private View secondView = null;

	public View loadMoreBtn;
	public View toLoadLayout;
	public View loadingLayout;

	private int state = DONE;
	private boolean isRecored = false;
	private boolean isBack = false;
	private int startY;
	private int firstItemIndex;

	OnRefreshListener refreshListener;
	boolean isRefreshable = false;

	public PullToRefreshDownListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		inflater = LayoutInflater.from(context);

		headView = inflater.inflate(R.layout.view_pull_to_refresh_header, this, false);
		tipsTextView = (TextView) headView.findViewById(R.id.pull_to_refresh_text);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.pull_to_refresh_updated_at);
		arrowImageView = headView.findViewById(R.id.pull_to_refresh_icon);
		progressView = headView.findViewById(R.id.pull_to_refresh_progress);

		// The header is measured once and then pushed above the top edge by its own height.
		headContentHeight = ViewUtils.getHeightOfView(headView);
		headView.setPadding(headView.getPaddingLeft(), -headContentHeight,
				headView.getPaddingRight(), headView.getPaddingBottom());
		headView.invalidate();
		addHeaderView(headView, null, false);

		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		footView = (LinearLayout) inflater.inflate(
				R.layout.view_pull_to_refresh_footer, this, false);
		endFootView = (View) inflater.inflate(R.layout.view_end_foot, this, false);
		loadMoreBtn = footView.findViewById(R.id.searchresult_listview_addmore_button);
		toLoadLayout = footView.findViewById(R.id.LinearLayout_pull_to_refresh_footer_to_load);
		loadingLayout = footView.findViewById(R.id.LinearLayout_pull_to_refresh_footer_loading);

		footView.findViewById(R.id.refresh_footer_top_line).setVisibility( SysConfig.bNewVersion ? View.VISIBLE : View.GONE);
		endFootView.findViewById(R.id.refresh_footer_top_line).setVisibility( SysConfig.bNewVersion ? View.VISIBLE : View.GONE);

		// The footer button switches to its loading state before asking for the next page.
		loadMoreBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toLoadLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
				if (refreshListener != null) {
					refreshListener.onDownRefresh();
				}
			}
		});

		setOnScrollListener(this);
		state = DONE;
		isRefreshable = false;
		changeHeaderViewByState();
		recoverScrollMode();
	}

	/**
	 * Rebuilds the footers so the load-more or end footer comes before firstView and secondView.
	 */
	public void showFoot(boolean isshow) {
		View statusFoot = isshow ? footView : endFootView;
		if (isshow) {
			showLoading(false);
		}
		removeFooters();
		addFooterView(statusFoot, null, false);
		if (firstView != null && secondView != null) {
			this.addFooterView(firstView);
			this.addFooterView(secondView);
		}
	}

	/**
	 * Removes both status footers and keeps only firstView and secondView, if they are set.
	 */
	public void showNoFoot() {
		showLoading(false);
		removeFooters();
		if (firstView != null && secondView != null) {
			this.addFooterView(firstView);
			this.addFooterView(secondView);
		}
	}

	private void removeFooters() {
		if (getFooterViewsCount() > 0) {
			removeFooterView(footView);
			removeFooterView(endFootView);
			if (firstView != null && secondView != null) {
				removeFooterView(firstView);
				removeFooterView(secondView);
			}
		}
	}

	/**
	 * v1 and v2 stay below the status footer that showFoot and showNoFoot put in.
	 */
	public void firstAdd(View v1, View v2) {
		this.firstView = v1;
		this.secondView = v2;
		this.addFooterView(v1);
		this.addFooterView(v2);
	}

	public void showLoading(boolean loading) {
		if (loading) {
			toLoadLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
		} else {
			toLoadLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		}
	}

	public interface OnRefreshListener {
		/** The header was pulled down far enough and released. */
		public void onRefresh();

		/** The next page is wanted. */
		public void onDownRefresh();

		/** The list's scroll state changed (AbsListView.OnScrollListener.SCROLL_STATE_*). */
		public void onScrollChange(AbsListView view, int scrollState);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		isRefreshable = true;
	}

	/**
	 * Closes the header; a null text hides the "last updated" line.
	 */
	public void onRefreshComplete(String updatedText) {
		if (updatedText != null) {
			lastUpdatedTextView.setText(updatedText);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
		} else {
			lastUpdatedTextView.setVisibility(View.GONE);
		}
		onRefreshComplete();
	}

	/**
	 * Closes the header and keeps the "last updated" line as it is.
	 */
	public void onRefreshComplete() {
		state = DONE;
		changeHeaderViewByState();
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (refreshListener != null) {
			refreshListener.onScrollChange(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isRefreshable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (firstItemIndex == 0 && !isRecored) {
					isRecored = true;
					startY = (int) event.getY();
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state != REFRESHING) {
					if (state == PULL_TO_REFRESH) {
						state = DONE;
						changeHeaderViewByState();
					} else if (state == RELEASE_TO_REFRESH) {
						state = REFRESHING;
						changeHeaderViewByState();
						onRefresh();
					}
				}
				isRecored = false;
				isBack = false;
				break;

			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					startY = tempY;
				}
				if (state != REFRESHING && isRecored) {
					int pull = (tempY - startY) / RATIO;
					if (state == RELEASE_TO_REFRESH) {
						setSelection(0);
						if (pull < headContentHeight && pull > 0) {
							// Pushed back above the release line.
							state = PULL_TO_REFRESH;
							changeHeaderViewByState();
						} else if (pull <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					} else if (state == PULL_TO_REFRESH) {
						setSelection(0);
						if (pull >= headContentHeight) {
							state = RELEASE_TO_REFRESH;
							isBack = true;
							changeHeaderViewByState();
						} else if (pull <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					} else if (state == DONE) {
						if (pull > 0) {
							state = PULL_TO_REFRESH;
							changeHeaderViewByState();
						}
					}
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						headView.setPadding(headView.getPaddingLeft(), pull - headContentHeight,
								headView.getPaddingRight(), headView.getPaddingBottom());
					}
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Shows the header's label, arrow and progress for the current state and sets its padding:
	 * fully shown while refreshing, hidden when done.
	 */
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			tipsTextView.setText(R.string.pull_to_refresh_release_label);
			break;
		case PULL_TO_REFRESH:
			progressView.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			// Coming back from "release" turns the arrow down again.
			if (isBack) {
				isBack = false;
				arrowImageView.startAnimation(reverseAnimation);
			}
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		case REFRESHING:
			headView.setPadding(headView.getPaddingLeft(), 0,
					headView.getPaddingRight(), headView.getPaddingBottom());
			progressView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		case DONE:
		default:
			headView.setPadding(headView.getPaddingLeft(), -headContentHeight,
					headView.getPaddingRight(), headView.getPaddingBottom());
			progressView.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}

	/**
	 * Unwraps the adapter that the header and footers wrap around it, so an InMeasureListener
	 * adapter sees the flag; the flag is true only while the superclass measures.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ListAdapter adapter = getAdapter();
		if (adapter != null && adapter instanceof WrapperListAdapter) {
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter != null && adapter instanceof InMeasureListener) {
			((InMeasureListener) adapter).setInMeasure(true);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (adapter != null && adapter instanceof InMeasureListener) {
			((InMeasureListener) adapter).setInMeasure(false);
		}
	}

	@SuppressLint("NewApi")
	private void recoverScrollMode() {
		int apiLevel = 0;
		try {
			apiLevel = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			LogUtil.e(e);
		}
		if (apiLevel > 13) {
			this.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}
	}
}

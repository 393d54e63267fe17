/*
 * Extends ListView with a swappable footer and a pull gesture that stretches a separate background
 * view. showFoot and showNoFoot rebuild the footers, placing the load-more or end footer ahead of
 * the two optional views given to firstAdd. The load-more button switches its footer to the
 * loading layout before calling onDownRefresh. Touch events go through pullToOnTouchEvent, which
 * tracks the drag across calls in shared fields and shrinks the negative margins of the view given
 * to setBgView. Release or cancel restores those margins to mHideSide.
 */
package com.brinofen.ivrclient.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.xlzs03ivrclient.R;

import org.zalvilor.utils.LogUtil;
import org.zalvilor.view.InMeasureListener;

public class PullToShowImageListView extends ListView {
	
	private LayoutInflater inflater;
	private LinearLayout footView;
	private View endFootView;
	private View firstView = null;
	private View secondView = null;
	private float deltaY;
	/**
	 * initTouchY and touchY use 0 to mean no touch yet: ACTION_UP and other actions reset them to
	 * 0, and the next ACTION_MOVE reseeds them from its own y.
	 */
	private float initTouchY;
	private float touchY;
	private boolean shutTouch = false;

	/**
	 * Drag direction from the last ACTION_MOVE. It is reset to NOMAL on down, up or cancel, and in
	 * NOMAL changeHideSide falls back to mHideSide.
	 */
	private State state = State.NOMAL;

	private enum State {
		UP, DOWN, NOMAL
	}

	private View inner;
	private View bgView;
	
	public View loadMoreBtn;
	public View toLoadLayout;
	public View loadingLayout;

	
	OnRefreshListener refreshListener;
	boolean isRefreshable = false;

	public PullToShowImageListView(Context context) {
		super(context);
		init(context, false);
	}

	public PullToShowImageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, false);
	}

	/**
	 * Both constructors pass false, so the list starts with no footer until showFoot, showNoFoot
	 * or firstAdd adds one.
	 */
	private void init(Context context, boolean showFoot) {
		inflater = LayoutInflater.from(context);
		footView = (LinearLayout) inflater.inflate(
				R.layout.view_pull_to_refresh_footer, this, false);
		endFootView = (View) inflater.inflate(R.layout.view_end_foot, this, false);
		loadMoreBtn = footView.findViewById(R.id.searchresult_listview_addmore_button);
		toLoadLayout = footView.findViewById(R.id.LinearLayout_pull_to_refresh_footer_to_load);
		loadingLayout = footView.findViewById(R.id.LinearLayout_pull_to_refresh_footer_loading);

		footView.findViewById(R.id.refresh_footer_top_line).setVisibility( SysConfig.bNewVersion ? View.VISIBLE : View.GONE);
		
		endFootView.findViewById(R.id.refresh_footer_top_line).setVisibility( SysConfig.bNewVersion ? View.VISIBLE : View.GONE);
		
		if (showFoot) {
			this.addFooterView(footView, null, false);
		}
		isRefreshable = false;

		// The loading layout is shown before the listener is notified; showLoading(false) or
		// showFoot puts the load-more layout back.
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
		recoverScrollMode();
	}

	public void showFoot(boolean isshow) {
		if (isshow) {
			showLoading(false);
			// With extra views present, all four footers are removed and re-added so the load-more
			// footer stays above them; ListView ignores removal of a footer that is not attached.
			if (firstView != null && secondView != null) {
				if (getFooterViewsCount() >= 2) {
					removeFooterView(footView);
					removeFooterView(endFootView);
					removeFooterView(firstView);
					removeFooterView(secondView);
				}
				addFooterView(footView, null, false);
				this.addFooterView(firstView);
				this.addFooterView(secondView);
			} else {
				if (getFooterViewsCount() > 0) {
					removeFooterView(footView);
					removeFooterView(endFootView);
				}
				addFooterView(footView, null, false);
			}

		} else {
			if (firstView != null && secondView != null) {
				if (getFooterViewsCount() >= 2) {
					removeFooterView(footView);
					removeFooterView(endFootView);
					removeFooterView(firstView);
					removeFooterView(secondView);
				}
				// Same rebuild as the branch above, with the end footer in place of the load-more
				// footer.
				addFooterView(endFootView, null, false);
				this.addFooterView(firstView);
				this.addFooterView(secondView);
			} else {
				if (getFooterViewsCount() > 0) {
					removeFooterView(footView);
					removeFooterView(endFootView);
				}
				addFooterView(endFootView, null, false);
			}
		}

	}

	public void showNoFoot() {
		showLoading(false);
		if (firstView != null && secondView != null) {
			if (getFooterViewsCount() >= 2) {
				removeFooterView(footView);
				removeFooterView(endFootView);
				removeFooterView(firstView);
				removeFooterView(secondView);
			}
			this.addFooterView(firstView);
			this.addFooterView(secondView);
		} else {
			if (getFooterViewsCount() > 0) {
				removeFooterView(footView);
				removeFooterView(endFootView);
			}
		}

	}

	/**
	 * Adds both views as footers at once and keeps them, so later showFoot and showNoFoot calls
	 * re-add them after the main footer.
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
		public void onRefresh();

		public void onDownRefresh();
		
		public void onScrollChange();
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		isRefreshable = true;
	}

	public void setAdapter(ListAdapter adapter, String time) {
		super.setAdapter(adapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// ListView wraps the adapter once footers are added, so it is unwrapped before the
		// InMeasureListener check. The flag is set only for the duration of super.onMeasure.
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

	public void setBgView(View v) {
		this.bgView = v;
	}

	@Override
	protected void onFinishInflate() {
		if (getChildCount() > 0) {
			inner = getChildAt(0);
		}
	}

	@Override
	public void invalidate() {
		super.invalidate();
		// inner is the first child currently laid out, not necessarily the first item. getInnerTop
		// gives -1 without a child, which blocks the pull-down branch.
		if (getChildCount() > 0) {
			inner = getChildAt(0);
		}
	}

	private int getInnerTop() {
		return inner != null ? inner.getTop() : -1;
	}

	private int viewTopMargin() {
		// Returns -1 without bgView, which the UP branch in pullToOnTouchEvent reads as a margin
		// of 1.
		int topMargin = -1;
		if (bgView != null) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bgView.getLayoutParams();
			topMargin = params.topMargin;
		}
		return topMargin;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return pullToOnTouchEvent(ev);
	}

	public void setHideSide(int side) {
		mHideSide = side;
		changeHideSide(side, State.NOMAL);
	}

	private int mHideSide = 50;

	/**
	 * In NOMAL state the passed side is ignored and mHideSide is used; release restores the
	 * margins this way. A negative side leaves the margins unchanged. Example with mHideSide 50:
	 * deltaY 60 gives side 50 - 60/3 = 30, so margins of -30 top and bottom. At deltaY 150 side is
	 * 0; past that it turns negative, so the last margins stay.
	 */
	private boolean changeHideSide(int side, State state) {
		if (state == State.NOMAL)
			side = mHideSide;

		if (side < 0)
			return shutTouch;
		if (bgView != null) {

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bgView.getLayoutParams();
			params.setMargins(0, -side, 0, -side);
			bgView.setLayoutParams(params);
			postInvalidate();
		}
		return shutTouch;
	}
	
	public boolean pullToOnTouchEvent(MotionEvent ev) {

		boolean bRet = false;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initTouchY = ev.getY();
			touchY = ev.getY();
			state = State.NOMAL;
			break;
		case MotionEvent.ACTION_UP:
			state = State.NOMAL;
			initTouchY = 0;
			touchY = 0;
			showAnimation();
			break;

		case MotionEvent.ACTION_MOVE:
			float curY = ev.getY();
			// A move with no preceding down, after the fields were reset to 0, starts the drag
			// from here.
			if (initTouchY == 0) {
				initTouchY = curY;
			}
			if (touchY == 0) {
				touchY = curY;
			}

			// Direction is judged against the previous move; an equal y keeps the old state.
			if (curY > touchY) {
				state = State.DOWN;
			} else if (curY < touchY) {
				state = State.UP;
			}

			touchY = curY;
			// deltaY is measured from the first touch, so the stretch follows the whole drag, not
			// just this step.
			deltaY = touchY - initTouchY;

			// The move is consumed and not passed to ListView in two cases: when pulling down with
			// the first child at top 0, and when moving up before the margin is back to
			// -mHideSide. Otherwise the list scrolls normally.
			if (getInnerTop() == 0 && state == State.DOWN) {
				changeHideSide((int) (this.mHideSide - deltaY / 3), state);
				return true;
			} else if (state == State.UP && -viewTopMargin() < mHideSide) {
				changeHideSide((int) (this.mHideSide - deltaY / 3), state);
				return true;
			}

			break;

		default:
			state = State.NOMAL;
			initTouchY = 0;
			touchY = 0;
			showAnimation();
			break;
		}

		bRet = super.onTouchEvent(ev);

		return bRet;
	}

	private void showAnimation() {
		changeHideSide(this.mHideSide, this.state);
	}
	
	@SuppressLint("NewApi")
	private void recoverScrollMode() {
		int apiLevel = 0;
		try {
			// Build.VERSION.SDK is a string. If it fails to parse, apiLevel stays 0 and the
			// over-scroll mode is left as it is; above API 13 over-scroll is turned off.
			apiLevel = Integer.valueOf(Build.VERSION.SDK);

		} catch (NumberFormatException e) {
			LogUtil.e(e);
		}
		if (apiLevel > 13) {
			this.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}
	}
}

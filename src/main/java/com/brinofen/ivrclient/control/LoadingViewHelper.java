/*
 * Shows a loading view inflated from a caller-given layout, attached either to an activity's
 * content or as the first child of a ViewGroup, and looks up its load_progress ProgressBar.
 * Attaching, hiding and showing are all posted through HBaseApp.post2UIRunnable, so they take
 * effect after the call returns. hide discards the inflated view and its references; a later show
 * finds mView null and inflates and attaches a fresh copy from the remembered layout id, using
 * whichever host the constructor received.
 */
package com.brinofen.ivrclient.control;

import android.app.Activity;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.xlzs03ivrclient.R;

import org.zalvilor.utils.LogUtil;

/**
 * 
 * Name: LoadingViewHelper Description: 加载中效果
 */
public class LoadingViewHelper {
	private ViewGroup mView;
	private ProgressBar progressBar;
	private Activity activity;
	/**
	 * Only one of activity and viewGroup is set, by the matching constructor; show uses it to
	 * attach a new view.
	 */
	private ViewGroup viewGroup;
	/**
	 * Kept so show can inflate the same layout again after hide.
	 */
	private int viewID;

	public LoadingViewHelper(final Activity activity, int nViewID) {
		this.activity = activity;
		viewID = nViewID;
		// If inflation throws InflateException, the error is logged and mView stays null, so
		// nothing is attached until a later show inflates again.
		try {
			LayoutInflater inflater = LayoutInflater.from(activity);
			mView = (ViewGroup) inflater.inflate(nViewID, null);
			final LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			lay.gravity = Gravity.CENTER;
			progressBar = (ProgressBar) mView.findViewById(R.id.load_progress);
			HBaseApp.post2UIRunnable(new Runnable() {
				
				@Override
				public void run() {
					activity.addContentView(mView, lay);
				}
			});
		} catch (InflateException e) {
			LogUtil.e(LoadingViewHelper.class.getSimpleName(), MyApplication.getInstance().getString(R.string.err_load_fail));
		}
	}

	public LoadingViewHelper(final ViewGroup viewGroup, int nViewID) {
		this.viewGroup = viewGroup;
		viewID = nViewID;
		try {
			LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
			mView = (ViewGroup) inflater.inflate(nViewID, null);
			final LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			lay.gravity = Gravity.CENTER;
			progressBar = (ProgressBar) mView.findViewById(R.id.load_progress);
			mView.setLayoutParams(lay);
			HBaseApp.post2UIRunnable(new Runnable() {
				
				@Override
				public void run() {
					viewGroup.addView(mView, 0);
				}
			});
		} catch (InflateException e) {
			LogUtil.e(LoadingViewHelper.class.getSimpleName(), MyApplication.getInstance().getString(R.string.err_load_fail));
		}
	}

	public void hide() {
		HBaseApp.post2UIRunnable(new Runnable() {
			
			@Override
			public void run() {
				if (mView != null) {
					mView.setVisibility(View.GONE);
					if (progressBar != null) {
						// Clearing the indeterminate drawable's callback detaches it from the
						// ProgressBar before the references are dropped.
						progressBar.getIndeterminateDrawable().setCallback(null);
					}
					// The emptied container is left in its parent, hidden; setting mView to null
					// is what makes the next show re-inflate.
					mView.removeAllViews();
					progressBar = null;
					mView = null;
				}
			}
		});
	}

	public void show() {
		HBaseApp.post2UIRunnable(new Runnable() {
			
			@Override
			public void run() {
				if (mView != null) {
					mView.setVisibility(View.VISIBLE);
				} else {
					try {
						if (viewGroup != null) {
							LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
							mView = (ViewGroup) inflater.inflate(viewID, null);
							final LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.MATCH_PARENT);
							lay.gravity = Gravity.CENTER;
							progressBar = (ProgressBar) mView.findViewById(R.id.load_progress);
							mView.setLayoutParams(lay);
							// The attach is posted again, so a hide that runs in between can null
							// mView; the check below then skips adding.
							HBaseApp.post2UIRunnable(new Runnable() {
								
								@Override
								public void run() {
									if (mView != null) {
										viewGroup.addView(mView, 0);
									}
								}
							});

						} else if (activity != null) {
							LayoutInflater inflater = LayoutInflater.from(activity);
							mView = (ViewGroup) inflater.inflate(viewID, null);
							final LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.MATCH_PARENT);
							lay.gravity = Gravity.CENTER;
							progressBar = (ProgressBar) mView.findViewById(R.id.load_progress);
							HBaseApp.post2UIRunnable(new Runnable() {
								
								@Override
								public void run() {
									// Same guard as the ViewGroup path, for a hide that runs
									// before this posted attach.
									if(activity!=null && mView!=null && lay!=null){
										activity.addContentView(mView, lay);
									}
								}
							});
						}
					} catch (InflateException e) {
						LogUtil.e(LoadingViewHelper.class.getSimpleName(), MyApplication.getInstance().getString(R.string.err_load_fail));
					}
				}
			}
		});
	}
}

/*
 * Inflates the view_data_error layout once and attaches it, filling its parent and centered,
 * either to an activity's content or as the first child of a given ViewGroup; show and hide then
 * only toggle its visibility.
 */
package com.brinofen.ivrclient.control;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brinofen.xlzs03ivrclient.R;

/**
 * 
 * Name: DataErrorViewHelper Description: 异常数据
 */
public class DataErrorViewHelper {
	private ViewGroup mView;

	public DataErrorViewHelper(Activity activity) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		mView = (ViewGroup) inflater.inflate(R.layout.view_data_error, null);
		LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lay.gravity = Gravity.CENTER;
		activity.addContentView(mView, lay);
		

	}

	public DataErrorViewHelper(ViewGroup viewGroup) {
		LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
		mView = (ViewGroup) inflater.inflate(R.layout.view_data_error, null);
		LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lay.gravity = Gravity.CENTER;
		mView.setLayoutParams(lay);
		// Index 0 places it before the group's existing children.
		viewGroup.addView(mView, 0);
	}

	public void hide() {
		mView.setVisibility(View.GONE);
	}

	public void show() {
		mView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Only removes the inflated view's children; the container itself stays attached and mView
	 * stays set, so show afterwards displays an empty container.
	 */
	public void recyle() {
		if (mView != null) {
			mView.removeAllViews();
		}
	}
}

/*
 * Inflates view_no_data and attaches it full-size and centered to an activity or a ViewGroup; show
 * and hide then toggle its visibility.
 */
package com.brinofen.ivrclient.control;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout.LayoutParams;

import com.brinofen.xlzs03ivrclient.R;

/**
 * 无数据页面显示控制
 * 
 */
public class NoDataViewHelper {
	private View mView;

	public NoDataViewHelper(Activity container) {
		// addContentView layers the view over the activity's existing content instead of replacing
		// it.
		mView = LayoutInflater.from(container).inflate(R.layout.view_no_data, null);
		LayoutParams lay = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lay.gravity = Gravity.CENTER;
		container.addContentView(mView, lay);
	}

	public NoDataViewHelper(ViewGroup container) {
		mView = LayoutInflater.from(container.getContext()).inflate(R.layout.view_no_data, null);
		LayoutParams lay = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lay.gravity = Gravity.CENTER;
		mView.setLayoutParams(lay);
		// Index 0 places the view before the container's existing children.
		container.addView(mView, 0);
	}

	public void hide() {
		mView.setVisibility(View.GONE);
	}

	public void show() {
		mView.setVisibility(View.VISIBLE);
	}

}

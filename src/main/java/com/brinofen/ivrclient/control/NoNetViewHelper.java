/*
 * Inflates view_net_error and attaches it full-size and centered to an activity or a ViewGroup.
 * show and hide toggle its visibility, and recyle empties it.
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
 * 无网络提示页面显示控制
 * 
 */
public class NoNetViewHelper {

	private ViewGroup mView;

	public NoNetViewHelper(Activity container) {
		// The cast requires the root of view_net_error to be a ViewGroup, otherwise it throws
		// ClassCastException.
		mView = (ViewGroup) LayoutInflater.from(container).inflate(R.layout.view_net_error, null);
		LayoutParams lay = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lay.gravity = Gravity.CENTER;
		container.addContentView(mView, lay);
	}

	public NoNetViewHelper(ViewGroup container) {
		mView = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.view_net_error, null);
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

	/**
	 * Removes only the inflated children while the root stays attached, so show afterwards
	 * displays an empty container.
	 */
	public void recyle() {
		if (mView != null) {
			mView.removeAllViews();
		}
	}
}

/*
 * Inflates the radio no-data layout and attaches it full-size, either as extra content of an
 * activity or as a child of a given group, then lets callers toggle its visibility.
 */
package com.brinofen.ivrclient.control;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brinofen.xlzs03ivrclient.R;

public class RadioNoDataViewHelper {
	private ViewGroup mView;

	public RadioNoDataViewHelper( Activity activity) {
		mView = (ViewGroup) LayoutInflater.from(activity).inflate(
				R.layout.layouy_radio_nodata_view, null);
		LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lay.gravity = Gravity.CENTER;
		activity.addContentView(mView, lay);
	}

	public RadioNoDataViewHelper( ViewGroup viewGroup ) {
		mView = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.layouy_radio_nodata_view, null);
		LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lay.gravity = Gravity.CENTER;
		mView.setLayoutParams(lay);
		// Index 0 places the view before the group's existing children.
		viewGroup.addView(mView,0);
	}

	public void hide() {
		mView.setVisibility(View.GONE);
	}

	public void show() {
		mView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Removes the inflated layout's children but leaves the view itself attached to its parent.
	 */
	public void recyle() {
		if(mView!=null)
			mView.removeAllViews();
	}
	
}

package com.brinofen.ivrclient.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh list of the left-menu list screens: the same header, footers and callbacks
 * as PullToRefreshDownListView, with its own listener type.
 */
public class PullToRefreshDownSearchListView extends PullToRefreshDownListView {

	public PullToRefreshDownSearchListView(Context context) {
		super(context);
	}

	public PullToRefreshDownSearchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnRefreshListener extends PullToRefreshDownListView.OnRefreshListener {
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		super.setonRefreshListener(refreshListener);
	}
}

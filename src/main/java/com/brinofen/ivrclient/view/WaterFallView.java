/*
 * Lays out adapter views in two columns, sending even positions to the left column and odd ones to
 * the right. setAdapter either clears both columns and starts from position 0 or, when appending,
 * continues from the count reached last time. Each built view is cached by position in mViewMap
 * and handed back to the adapter as its convertView, both on rebuild and in notifyDate.
 */
package com.brinofen.ivrclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

import com.brinofen.ivrclient.adapter.WaterFallAdapter;
import com.brinofen.xlzs03ivrclient.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 用来显示瀑布流
 */
public class WaterFallView extends LinearLayout {
	private String LOGTAG = WaterFallView.class.getSimpleName();
	public LinearLayout layout_left;
	public LinearLayout layout_right;
	private WaterFallAdapter adapter;
	/**
	 * Next position to lay out; set to the adapter count after each pass so appends add only new
	 * items.
	 */
	int startPosition = 0;
	private Set<View> viewSet = new HashSet<View>();
	/**
	 * Position-to-view cache that survives a non-appending setAdapter, so views removed from the
	 * columns are offered back for reuse.
	 */
	private Map<Integer, View> mViewMap = new HashMap<Integer, View>();

	public WaterFallView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_waterfall, null);// 配置文件动态加载（加载开发者根据自己情况定义的布局文件）
		this.addView(view);// 添加到当前视图组
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(lp);
		this.InitView(view);
	}

	public WaterFallView(Context context, AttributeSet attrs) {// 如果是从xml中加载组件，就一定会调用第二个参数(构造方法)的方法
		super(context, attrs);
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_waterfall, null);// 配置文件动态加载（加载开发者根据自己情况定义的布局文件）
		this.addView(view);// 添加到当前视图组
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(lp);
		this.InitView(view);
	}

	public WaterFallView(Context context) {
		super(context);
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_waterfall, null);// 配置文件动态加载（加载开发者根据自己情况定义的布局文件）
		this.addView(view);// 添加到当前视图组
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(lp);
		this.InitView(view);
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WaterFallAdapter adapter, boolean isAdd) {
		this.adapter = adapter;
		if (!isAdd) {
			layout_left.removeAllViews();
			layout_right.removeAllViews();
			startPosition = 0;
		}
		// With 5 items from 0, positions 0, 2 and 4 go left and 1 and 3 right; if the count later
		// reaches 8 and isAdd is true, only positions 5 to 7 are added.
		initChildView(startPosition);
	}

	/**
	 * Rebinds in place: getView gets the cached view and a null parent and its return value is
	 * dropped, so only changes made to the passed view appear.
	 */
	public void notifyDate() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			int count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				View v = mViewMap.get(i);
				adapter.getView(i, v, null);
			}
		}
	}

	private void initChildView(int startPosition) {
		if (adapter != null) {
			int count = adapter.getCount();
			for (int i = startPosition; i < count; i++) {
				View v = mViewMap.get(i);
				if (i % 2 == 0) {
					v = adapter.getView(i, v, layout_left);
					layout_left.addView(v);
					mViewMap.put(i, v);
				} else {
					v = adapter.getView(i, v, layout_right);
					layout_right.addView(v);
					mViewMap.put(i, v);
				}
			}
			this.startPosition = count;
		}
	}

	private void InitView(View view) {
		this.layout_right = (LinearLayout) view.findViewById(R.id.view_waterfall_right);
		this.layout_left = (LinearLayout) view.findViewById(R.id.view_waterfall_left);
	}

}

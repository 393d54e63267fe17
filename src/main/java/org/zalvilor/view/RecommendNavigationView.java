/*
 * Horizontally scrolling strip of navigation cells: a GridView of icon-and-name items inside a
 * HorizontalScrollView, flanked by left and right arrow images. Callers set the column count and
 * list width, then call refreshNavigationView to build the adapter. They add BaseInfo cells and
 * call notityChange to redraw. After a touch release or an arrow click, a runnable on a background
 * HandlerThread polls the scroll offset until it stops, then posts to the UI-thread handler to
 * update the arrows. recyle stops that thread and drops both handlers.
 */
package org.zalvilor.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.adapter.BaseGCAdapter;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.xlzs03ivrclient.R;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class RecommendNavigationView extends LinearLayout implements
		View.OnClickListener, View.OnTouchListener {
	private String LOGTAG = "NavigationView";

	/**
	 * Assigned before the other constructor steps, because initFinalDisplayConfig and initViews
	 * read this field rather than the parameter.
	 */
	Context context;
	RelativeLayout layout;
	ImageView left;
	ImageView right;
	GridView gridView;
	HorizontalScrollView scrollView;

	HandlerThread handlerThread;

	Handler mHandler;
	Handler listenHandler;

	NavigationAdapter adapter;
	private TypedArray type;

	/**
	 * Total grid width in pixels. refreshNavigationView applies it to the grid, and
	 * visibleScalingBtn compares it with the screen width.
	 */
	private float listWidth;

	BitmapDisplayConfig mBDC;

	NavigationListener navigationListener;

	/**
	 * Grid column count, set through setNumCoum before refreshNavigationView runs.
	 */
	int numCoum;

	public RecommendNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		initHandler();

		// The order matters: setupViews looks children up in the layout inflated here, initViews
		// sizes the scrollView found by setupViews, and setListener needs the arrows and scroll
		// view.
		init(context);
		initFinalDisplayConfig();
		setupViews();
		initViews(attrs);
		setListener();
	}

	public void setOnNavigationListener(NavigationListener navigationListener) {
		this.navigationListener = navigationListener;
	}

	private void initFinalDisplayConfig() {
		mBDC = new BitmapDisplayConfig();
		mBDC.setBitmapWidth(-1);
		mBDC.setBitmapHeight(-1);
		mBDC.setAnimation(null);
		mBDC.setAnimationType(1);
		// icon_default is shown in each cell until its real image has loaded.
		mBDC.setLoadingBitmap(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.icon_default));
	}

	/**
	 * mHandler binds to the looper of the constructing thread, normally the UI thread.
	 * listenHandler runs on the separate thread used by the scroll-end poll.
	 */
	private void initHandler() {
		mHandler = new Handler();
		handlerThread = new HandlerThread("listen scroll end");
		handlerThread.start();
		listenHandler = new Handler(handlerThread.getLooper());
	}

	private void init(Context context) {
		// The layout is inflated with a null root, so its layout params are supplied explicitly to
		// make it fill this view.
		layout = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.view_group_navigation_main, null);
		LayoutParams layoutParam = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(layout, layoutParam);
	}

	/**
	 * Quits the polling thread and nulls both handlers. updateScalingButton and endScroll post
	 * through them, so this must be the last call on the view.
	 */
	public void recyle() {
		layout.removeAllViews();

		mHandler = null;

		if (handlerThread != null) {
			handlerThread.quit();
			handlerThread = null;
		}
		listenHandler = null;

		if (mBDC != null) {
			mBDC = null;
		}
	}

	private void setupViews() {
		left = (ImageView) layout.findViewById(R.id.navigation_left);
		right = (ImageView) layout.findViewById(R.id.navigation_right);
		gridView = (GridView) layout.findViewById(R.id.navigation_list);
		scrollView = (HorizontalScrollView) layout.findViewById(R.id.navigation_scrollview);
	}

	private void initViews(AttributeSet attrs) {
		type = context.obtainStyledAttributes(attrs,
				R.styleable.NavigationView);

		// Reads the attribute at index 6 of the NavigationView styleable. When it is absent, the
		// default -1 becomes a width of -1, which equals MATCH_PARENT.
		float scrollViewWidth = type.getDimension(6, -1);
		scrollView.getLayoutParams().width = (int) scrollViewWidth;
	}

	/**
	 * Writes straight into the adapter's list, so refreshNavigationView must have created the
	 * adapter first. The grid only shows the new cell after notityChange.
	 */
	public void addNavigationCell(BaseInfo info) {
		adapter.imgList.add(info);
	}

	private void setListener() {
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		scrollView.setOnTouchListener(this);
	}

	public int getCheckedId() {
		// Returns -1 until refreshNavigationView creates the adapter, and again after adapterGC.
		return adapter == null ? -1 : adapter.getCurCheckedPosition();
	}

	/**
	 * Holds the cells shown in the grid. The outer view reads and clears imgList directly instead
	 * of going through adapter methods.
	 */
	private class NavigationAdapter extends BaseGCAdapter {

		private ArrayList<BaseInfo> imgList = new ArrayList<BaseInfo>();
		public int curCheckedPosition = 0;
		private Context context;

		/**
		 * size is ignored. Only the context is kept, and getView casts it to Activity, so the view
		 * must be created with an Activity context.
		 */
		public NavigationAdapter(Context ctx, int size)
				throws IllegalArgumentException, IllegalAccessException {
			this.context = ctx;
		}

		public int getCurCheckedPosition() {
			return curCheckedPosition;
		}

		/**
		 * Re-attaching the adapter and then notifying makes the grid rebuild every cell for the
		 * new checked position.
		 */
		public void setCurCheckedPosition(int curCheckedPosition) {
			this.curCheckedPosition = curCheckedPosition;
			gridView.setAdapter(adapter);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return imgList.size();
		}

		@Override
		public Object getItem(int position) {
			return imgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused as they are; only their tag, text and image are replaced
			// below.
			if (convertView == null) {
				convertView = ((Activity) context).getLayoutInflater()
						.inflate(
								R.layout.view_group_navigation_item,
								null);
			}

			BaseInfo info = imgList.get(position);
			convertView.setTag(R.string.tag_key_obj , info);

			ImageView business_icon = (ImageView) convertView.findViewById(R.id.business_icon);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);

			String name = (String) info.getInfo("name");
			String userIcon = (String) info.getInfo("icon");
			// Names longer than four characters are cut. For example, "Navigation" becomes
			// "Navi…".
			if (name != null && name.length() > 4) {
				tv_name.setText(name.substring(0, 4) + "…");
			} else {
				// A null name is shown as the text "null" because of the string concatenation.
				tv_name.setText("" + name);
			}
			// The shared FinalBitmap comes from the app's global object registry and loads the
			// icon asynchronously with mBDC.
			FinalBitmap fb = (FinalBitmap) HBaseApp.getGlobalObjs(FinalBitmap.class.getName());
			fb.display(business_icon,userIcon, mBDC);
			return convertView;
		}
	}
	
	/**
	 * Call after setNumCoum and setListWidth, since both values are read here.
	 */
	public void refreshNavigationView(){
		 try {
         	gridView.setNumColumns(getNumCoum());
         	gridView.getLayoutParams().width = (int) getListWidth();
         	if (adapter == null) {
     			// The adapter is created only once. Later calls only update the column count and
     			// width, and keep the existing cells.
     			adapter = new NavigationAdapter(context, getNumCoum());
     			gridView.setAdapter(adapter);
         	}
         } catch (IllegalArgumentException e) {
 			e.printStackTrace();
 		} catch (IllegalAccessException e) {
 			e.printStackTrace();
 		}
	}

	
	public void cleanList(){
		if (adapter != null) {
			adapter.imgList.clear();
		}
	}
	
	public void notityChange(){
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Drops the adapter, so the next refreshNavigationView builds a new, empty one.
	 */
	public void adapterGC(){
		if (adapter != null) {
			adapter.gc();
			adapter = null;
		}

	}

	/**
	 * Polls only when the list is wider than the screen. visibleScalingBtn also resets both arrows
	 * as a side effect.
	 */
	private void updateScalingButton() {
		if (visibleScalingBtn()) {
			listenHandler.post(new Runnable() {
				int lastScrollX;
				@Override
				public void run() {
					// Samples scrollX every 50 ms until two samples match. For example, 120 then
					// 180 keeps looping, and 180 then 180 stops it and calls endScroll.
					do {
						lastScrollX = scrollView.getScrollX();
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} while (scrollView.getScrollX() != lastScrollX);
					endScroll();
				}
			});
		}
	}

	private void endScroll() {
		// Posted to mHandler so the arrow state is changed on the UI thread, not on the polling
		// thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				int x = scrollView.getScrollX();
				if (x <= 5) {
					setLeftNoSelector();
				} else {
					setLeftSelector();
				}

				// The maximum offset is the grid width minus the scroll view width, with 5 px of
				// slack. For example, with a 1000 px grid and a 600 px viewport, x = 396 reaches
				// 395, so the right arrow is treated as at the end.
				if (x >= gridView.getWidth() - scrollView.getWidth() - 5) {
					setRightNoSelector();
				} else {
					setRightSelector();
				}
			}
		});
	}

	public boolean visibleScalingBtn() {
		boolean flag = true;
		// Compares the configured listWidth, not the measured grid width, with the screen width.
		if (listWidth <= MyApplication.getInstance().getScreenUtil().getWidth(context)) {
			setLeftNoSelector();
			setRightNoSelector();
			flag = false;
		} else {
			setLeftSelector();
			setRightSelector();
			flag = true;
		}
		return flag;
	}

	/**
	 * The selector background is set, but every visibility change in this view uses INVISIBLE, so
	 * the arrows stay hidden whichever branch runs.
	 */
	private void setLeftSelector() {
		left.setBackgroundResource(R.drawable.view_navigationt_left_selector);
		left.setVisibility(View.INVISIBLE); // 先不开放左移动
	}

	private void setRightSelector() {
		right.setBackgroundResource(R.drawable.view_navigationt_right_selector);
		right.setVisibility(View.INVISIBLE);// 现在不开放右移动按钮
	}

	private void setLeftNoSelector() {
		left.setVisibility(View.INVISIBLE);
	}

	private void setRightNoSelector() {
		right.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Polling starts on finger release so that a fling is followed until it stops. Returning
		// false lets the scroll view still handle the touch itself.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			updateScalingButton();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigation_left:
			scrollView.arrowScroll(View.FOCUS_LEFT);
			updateScalingButton();
			break;
		case R.id.navigation_right:
			scrollView.arrowScroll(View.FOCUS_RIGHT);
			updateScalingButton();
			break;
		}
	}

	public void setNumCoum(int numCoum) {
		this.numCoum = numCoum;
	}

	public int getNumCoum() {
		return numCoum;
	}

	public GridView getGridView() {
		return gridView;
	}

	/**
	 * Only replaces the reference. The click and touch listeners from setListener, and the
	 * adapter, stay on the views found at construction.
	 */
	public void setGridView(GridView gridView) {
		this.gridView = gridView;
	}

	public HorizontalScrollView getScrollView() {
		return scrollView;
	}

	public void setScrollView(HorizontalScrollView scrollView) {
		this.scrollView = scrollView;
	}

	public float getListWidth() {
		return listWidth;
	}

	public void setListWidth(float listWidth) {
		this.listWidth = listWidth;
	}

	public interface NavigationListener {
		public void onClick(int position ,String tabId);
	}
}

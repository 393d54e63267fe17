/*
 * Shows an auto-rolling advert gallery with a page indicator below it. setData installs the
 * adapter, selects a middle position that maps to page 0, and starts a background task. The task
 * waits 8 seconds, restarting the wait while the gallery is touched, then advances mPosition and
 * publishes it. The progress callback posts a SCROLL message, and its handler selects that
 * position. onItemSelected writes the gallery's real position back into mPosition and updates the
 * indicator, so swipes and automatic steps share one counter. pauseTask and continueTask only skip
 * steps, and adGone ends the task.
 */
package com.brinofen.ivrclient.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.LinearLayout;

import com.brinofen.ivrclient.adapter.ADScrollAdapter;
import com.brinofen.xlzs03ivrclient.R;

import org.zalvilor.view.OneGallery;

public class AutoRollADView extends LinearLayout implements OnItemSelectedListener{
	
	private static final int SCROLL = 1;
	
	private int count_drawble = 0;
	private int cur_index =0;
	private boolean isalive = false;
	private boolean mOnTouch = false;
	private int mPosition = 0;
	private InflateTask task = null;
	private boolean isPause = false;
	private OneGallery gallery;
	
	private GalleryPageIndicatorView pageView;
	
	//ItemSelected事件
	private OnItemSelectedListener onItemSelectedListener;
	//ItemClick事件
    private OnItemClickListener onItemClickListener;
    
    public InflateTask getTask() {
		if(task==null){
			task = new InflateTask();
		}
		return task;
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCROLL:
				gallery.setSelection(msg.arg1);
				break;
			}
		}

	};

	//根据项目调整成需要的view
	public AutoRollADView(Context context) {
		super(context);		
		LayoutInflater layoutInflater = 
			(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 根据布局文件获取根容器的实例  
		View layout = layoutInflater.inflate(R.layout.view_ad_autoroll, null);
		
		// The layout is inflated without a parent, so its root layout params are dropped; this
		// constructor sets full width and wrapped height instead.
		LayoutParams lparams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		layout.setLayoutParams(lparams);
		// 向当前实例中添加布局  
		addView(layout);  
		getView(layout);
	}

	public AutoRollADView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = 
			(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 根据布局文件获取根容器的实例  
		View layout = layoutInflater.inflate(R.layout.view_ad_autoroll, null);  
		// 向当前实例中添加布局  
		addView(layout);  
		getView(layout);
	}
	
	/**
	 * 设置数据
	 * @param galleryAdapter
	 */
	public void setData(ADScrollAdapter galleryAdapter){
		// A null or empty adapter hides the whole view and starts no task.
		int count = galleryAdapter == null ? 0: galleryAdapter.getCount();
		if(count == 0){
			setVisibility(View.GONE);
		}else{
			gallery.setAdapter(galleryAdapter);
			gallery.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					int action = event.getAction();
					if(action == MotionEvent.ACTION_DOWN){
						mOnTouch = true;
					}else if(action == MotionEvent.ACTION_UP){
						mOnTouch = false;
					}
					return false;
				}
			});
			if(galleryAdapter.getList().size()!=0){
				// The start is the middle of the adapter range, rounded down to a multiple of the
				// list size so it maps to page 0. With count 1000 and 3 items this gives 500 -
				// 500%3 = 498, and 498%3 = 0.
				cur_index = count/2 - (count/2)%galleryAdapter.getList().size();
				gallery.setSelection(cur_index);
				pageView.setTotalPage(galleryAdapter.getList().size());
				pageView.setCurrentPage(0);
				count_drawble = galleryAdapter.getList().size();
				
				// This view takes over item selection to keep mPosition and the indicator in step;
				// a listener set later replaces it.
				setOnItemSelectedListener(this);				
				// The task starts only when none exists, so repeated setData calls reuse the
				// running loop, and a task cancelled by adGone is not started again.
				if(task==null && !isalive){
					// From API 11 execute() runs tasks one at a time, and this loop does not end
					// on its own, so it runs on the thread pool instead.
					if (Build.VERSION.SDK_INT >= 11) {
						getTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						getTask().execute();
					}
				}		
			}else{
				setVisibility(View.GONE);
			}		
		}		
	}
	public void adGone(){
		gallery.setVisibility(View.GONE);
		isalive = false;
		getTask().cancel(true);
	}
	public void pauseTask(){
		isPause = true;
	}
	
	public void continueTask(){
		isPause = false;
	}
	public OnItemSelectedListener getOnItemSelectedListener() {
		return onItemSelectedListener;
	}

	public void setOnItemSelectedListener(
			OnItemSelectedListener onItemSelectedListener) {
		this.onItemSelectedListener = onItemSelectedListener;
		gallery.setOnItemSelectedListener(onItemSelectedListener);
	}
	public OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
		gallery.setOnItemClickListener(onItemClickListener);
	}

	private void getView(View layout){
		gallery = (OneGallery)layout.findViewById(R.id.gallery);
		pageView = (GalleryPageIndicatorView)layout.findViewById(R.id.page_view);
	}
	
	private class InflateTask extends AsyncTask<Object,Integer,Integer> {
		@Override
		protected Integer doInBackground(Object... params) {  
			isalive = true;
			int i = 0;
			while(isalive){
				//循环80次，每次100毫秒，总共8秒
				for(i = 0;i< 80;i++){
					if(isalive){
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Setting i to -1 lets the loop increment bring it back to 0, so the full
						// 8 seconds restart after each touch.
						if(mOnTouch){
							//如果已经触摸Gallery，重新计数
							i = -1;
						}
					}else{
						return null;
					}
				}
				//正常不被中断的情况下，每8秒钟执行一次动画
				if(!isPause){
					// While paused, the timer keeps cycling but no step is taken.
					mPosition = mPosition + 1;
					publishProgress(mPosition);
				}				
			}
			return i;
		}
		
		@Override
		//这里的Integer参数对应AsyncTask中的第三个参数
		protected void onPostExecute(Integer result) {
			//到执行完毕后会到doBackground()中的返回值
			return;
		}
		@Override
		//这个函数在doInBackground调用publishProgress()时触发，虽然调用时只有一个参数
		//但是这里取到的是一个数组
		protected void onProgressUpdate(Integer... values) {
			Message msg = mHandler.obtainMessage(SCROLL, mPosition, 0);  
            mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
		mPosition = position;
		// A position of 0 or below resets the counter to cur_index, the page-0 start.
		if (mPosition >= Integer.MAX_VALUE || mPosition <= 0) {
			mPosition = cur_index;
		}			
		// Folds the gallery position into an indicator page; with 3 items, position 500 shows page
		// 2.
		pageView.setCurrentPage(position%count_drawble);
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	
	/**
	 * 设置可见或者不可见
	 * @param flag
	 */
	public void setVisible(boolean flag){
		// Toggles the container and both children together, while adGone hides only the gallery.
		if(flag){
			this.setVisibility(View.VISIBLE);
			gallery.setVisibility(View.VISIBLE);
			pageView.setVisibility(View.VISIBLE);
		}else{
			this.setVisibility(View.GONE);
			gallery.setVisibility(View.GONE);
			pageView.setVisibility(View.GONE);
		}
	}
	
	public int getCurrentPosition(){
		return this.mPosition;
	}
}

/*
 * Backs a two-column waterfall list: each BaseInfo in dataList becomes a waterfallitem row whose
 * title, collect count and icon are filled in getView. The constructor builds one shared
 * BitmapDisplayConfig with width set to half the screen minus 6 and height -1. Its displayer
 * resizes each loaded image view to the bitmap's aspect ratio, so rows get different heights.
 * Icons load through the app-wide FinalBitmap with that config, and items without an icon URL get
 * the default drawable. recyle clears the config that getView passes to every image load.
 */
package com.brinofen.ivrclient.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.control.PictureDownControl;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.xlzs03ivrclient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.SimpleDisplayer;

import org.zalvilor.utils.PictureUtils;
import org.zalvilor.utils.ScreenUtil;
import com.brinofen.ivrclient.data.ConstantTools;

public class WaterFallAdapter extends BaseGCAdapter {
	
	String lOGTAG = WaterFallAdapter.class.getSimpleName();
	protected List<BaseInfo> dataList = new ArrayList<BaseInfo>();
	private boolean hasAdView = false;
	/**
	 * Margin in pixels beyond the visible scroll range that gc allows before it releases an item's
	 * image.
	 */
	private final int RECYCLE_SIDE = 1000;
	/**
	 * Maps item position to its image view; gc and setImageNull look views up here by position.
	 */
	private Map<Integer, ImageView> mImageViewMap= new HashMap<Integer, ImageView>();
	protected BaseAdapter adAdapter;
	protected Context context;
	protected LayoutInflater mInflater;
	FinalBitmap fb = (FinalBitmap) HBaseApp.getGlobalObjs(FinalBitmap.class.getName());
	boolean change=true;
	int mHalfWidth=0;
	BitmapDisplayConfig mBDC;
	Bitmap defaultBitmap = null;
	View.OnClickListener onChildViewClickListener;
	
	
	public WaterFallAdapter(Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);

	    ScreenUtil screenUtil = (ScreenUtil) HBaseApp.getGlobalObjs(ScreenUtil.class.getName());
	    // Holds the same half-width value given to the display config below.
	    mHalfWidth=screenUtil.getWidth(context)/2-6;
	    //create display thumb image config
	    mBDC=new BitmapDisplayConfig();
	    mBDC.setBitmapWidth(screenUtil.getWidth(context)/2-6);
	    // A height of -1 tells the displayer below to derive the view height from the bitmap.
	    mBDC.setBitmapHeight(-1);
	    mBDC.setAnimation(null);
	    mBDC.setAnimationType(1);
	    mBDC.dispMode=1;
	    mBDC.setLoadingBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_special_default));
	    mBDC.displayer=new SimpleDisplayer(){

	    	/**
	    	 * 高度为-1时，按原图宽高比调整图片控件的高度
	    	 * @param imageView
	    	 * @param bitmap
	    	 * @param config
	    	 */
	    	@Override
	    	public void showSuccess(View imageView, Bitmap bitmap,
	    			BitmapDisplayConfig config) {
	    		if(config.getBitmapHeight()==-1){
	    			ViewGroup.LayoutParams imgWH=imageView.getLayoutParams();
	    			imgWH.width=config.getBitmapWidth();
	    			// Keeps the aspect ratio: with a 720-pixel screen the width is 354, and a
	    			// 200x300 bitmap gives a height of 354*300/200 = 531.
	    			imgWH.height=imgWH.width*bitmap.getHeight()/bitmap.getWidth();
	    			imageView.setLayoutParams(imgWH);
	    		}
	    		super.showSuccess(imageView, bitmap, config);
	    	}
	    	
	    };
	}
	/**
	 * 清空资源
	 */
	public void recyle(){
		mBDC=null;
	}
	public boolean isHasAdView() {
		return hasAdView;
	}

	public void setHasAdView(boolean hasAdView) {
		this.hasAdView = hasAdView;
	}
	public BaseAdapter getAdAdapter() {
		return adAdapter;
	}

	public void setAdAdapter(BaseAdapter adAdapter) {
		// The adapter is stored and the flag is set, so getAdAdapter returns the adapter passed in.
		this.adAdapter = adAdapter;
		this.hasAdView = true;
	}
	

	public View.OnClickListener getOnChildViewClickListener() {
		return onChildViewClickListener;
	}

	public void setOnChildViewClickListener(
			View.OnClickListener onChildViewClickListener) {
		this.onChildViewClickListener = onChildViewClickListener;
	}

	public List<BaseInfo> getList() {
		return dataList;
	}

	/**
	 * A null list is ignored and keeps the current items; otherwise the contents are copied into
	 * dataList, so later changes to the passed list don't reach the adapter.
	 */
	public void setList(List<BaseInfo> list) {
		if (list != null) {
			dataList.clear();
			dataList.addAll(list);
		}
	}
	
	
	public void setListNull(){
		if(dataList!=null){
			dataList.clear();
		}
		// After this call dataList is empty: getCount returns 0, and setList can refill it.
		dataList=new ArrayList<BaseInfo>();
	}

	/**
	 * With bAdd true the items are appended, as for a further page; otherwise the list is
	 * replaced. A null list changes nothing in either case.
	 */
	public void setList(List<BaseInfo> list, boolean bAdd) {
		if (list != null && bAdd) {
			dataList.addAll(list);
		} else if (list != null) {
			dataList.clear();
			dataList.addAll(list);
		}
	}

	@Override
	public int getCount() {
			return dataList == null ? 0 : dataList.size();
	}

	@Override
	public BaseInfo getItem(int position) {
			// getItem reads the same position as getView, so both refer to the same item.
			return dataList == null ? null : (BaseInfo) dataList
					.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the ID, so an item's ID changes if items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Only new rows are inflated and their child views looked up; recycled rows reuse the
			// holder stored in the tag.
			convertView = mInflater.inflate(R.layout.waterfallitem, null);
			holder.business_collect_num = (TextView) convertView.findViewById(R.id.business_collect_num);
			holder.business_icon = (ImageView) convertView.findViewById(R.id.waterfall_image);
			holder.business_name = (TextView) convertView.findViewById(R.id.waterfall_title);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BaseInfo item = dataList.get(position);
		// Keyed tags carry the item and its position on the row view, so code holding the view can
		// read both back.
		convertView.setTag(R.string.tag_key_obj, item);
		convertView.setTag(R.string.tag_collect_position, position);
		String url=(String) item.getInfo("icon");
		String name=(String) item.getInfo("name");
		String collectNum = (String) item.getInfo("collectNum");
		holder.business_name.setText(name);
		// A count that is missing, empty or not numeric is shown as 0, and any value above 9999,
		// e.g. 12345, is shown as 9999+.
		if(collectNum!=null&&!collectNum.equals("")&&ConstantTools.isNumeric(collectNum)){
			if(Integer.valueOf(collectNum)>9999){
				collectNum="9999+";
			}
		}else{
			collectNum="0";
		}
		holder.business_collect_num.setText(collectNum);
		if(url!=null&&!url.equals("")){
			// Loads asynchronously with the shared config, so the view shows the loading bitmap
			// first and is resized when the image arrives.
			fb.display(holder.business_icon, url, mBDC);
		}else{
			holder.business_icon.setImageBitmap(PictureUtils.getResBitmap(context, R.drawable.icon_special_default));
		}
		return convertView;
	}

	

	private class ViewHolder {
		TextView  business_collect_num;
		ImageView business_icon;
		TextView business_name;
	}
	
	/**
	 * 内存回收
	 * @param heightCount
	 * @param scrollTop
	 * @param scrollBottom
	 */
	public void gc(int heightCount,int scrollTop,int scrollBottom) {
	// Even positions form the left column and odd positions the right. Each column's running
	// height starts at heightCount and grows by the measured height of each item's parent
	// RelativeLayout. An item is released if its top lies more than RECYCLE_SIDE below
	// scrollBottom, e.g. 3100 > 2000+1000, or if its bottom lies more than RECYCLE_SIDE above
	// scrollTop. Items kept in range are passed to showRecycleFallView with their icon URL.
	int countLine=getCount();
	int left=heightCount,right=heightCount;
	if(countLine<=-100){
		PictureDownControl dc=(PictureDownControl) HBaseApp.getGlobalObjs(PictureDownControl.class.getName());
		for (int i = 0; i<countLine; i=i+2) {
			boolean olderLevelGcFlg=false;
			if(left>scrollBottom+RECYCLE_SIDE){
				setImageNull(i);
				dc.recyleBitmap(i);
				olderLevelGcFlg=true;
			}
			left+=((RelativeLayout)mImageViewMap.get(i).getParent()).getMeasuredHeight();
			if(left<scrollTop-RECYCLE_SIDE){
				//回收
				setImageNull(i);
				dc.recyleBitmap(i);
				olderLevelGcFlg=true;
			}
			if(!olderLevelGcFlg){
				dc.showRecycleFallView(mImageViewMap.get(i), (String)dataList.get(i).getInfo("icon"), i);
			}
			
		}
		for (int i = 1; i<countLine; i=i+2) {
			boolean olderLevelGcFlg=false;
			if(right>scrollBottom+RECYCLE_SIDE){
				setImageNull(i);
				dc.recyleBitmap(i);
				olderLevelGcFlg=true;
			}
			right+=((RelativeLayout)mImageViewMap.get(i).getParent()).getMeasuredHeight();
			if(right<scrollTop-RECYCLE_SIDE){
				//回收
				setImageNull(i);
				dc.recyleBitmap(i);
				olderLevelGcFlg=true;
			}
			if(!olderLevelGcFlg){
				dc.showRecycleFallView(mImageViewMap.get(i), (String)dataList.get(i).getInfo("icon"), i);
			}
		}
		
	}
	
	}
	
	/**
	 * The clearing is posted to the UI thread because Android views may only be changed there. The
	 * map lookup runs when the runnable executes, not when it is posted.
	 */
	private void setImageNull(final int position){
		HBaseApp.post2UIRunnable(new Runnable(){

			public void run() {
				mImageViewMap.get(position).setBackgroundDrawable(null);
			}
			
		});
	}


}

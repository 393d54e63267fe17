/*
 * Serves a list of BaseInfo entries as an endless carousel of ad images: getCount reports
 * Integer.MAX_VALUE whenever the list has items, and getItem and getView wrap the position by the
 * list size. Each new row inflates adview_item and sizes its image to ConstantTools.getADHeight by
 * the width from ScreenUtil. Every bind shows the default picture, then passes the entry's "pic"
 * URL to the FinalBitmap instance with one shared display config, whose target size comes from the
 * first row built.
 */
package com.brinofen.ivrclient.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.data.ConstantTools;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.xlzs03ivrclient.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

import org.zalvilor.utils.PictureUtils;
import org.zalvilor.utils.ScreenUtil;

public class ADScrollAdapter extends BaseGCAdapter {

	private static final String LOGTAG = ADScrollAdapter.class.getSimpleName();
	protected LayoutInflater mInflater;
	private Context mcontext;

	private List<BaseInfo> list = new ArrayList<BaseInfo>();

	FinalBitmap fb = (FinalBitmap)HBaseApp.getGlobalObjs(FinalBitmap.class.getName());


	private BitmapDisplayConfig mBDC;

	public ADScrollAdapter(Context context, List<BaseInfo> ls) {
		super();
		mcontext = context;
		if (ls != null) {
			list = ls;
		}
		mInflater = LayoutInflater.from(context);
		mBDC = new BitmapDisplayConfig();
		// -1 marks the target size as unknown; getView swaps in the first inflated image's width
		// and height.
		mBDC.setBitmapWidth(-1);
		mBDC.setBitmapHeight(-1);
		mBDC.setAnimation(null);
		mBDC.setAnimationType(1);
		mBDC.setLoadingBitmap(BitmapFactory.decodeResource(context.getResources(), ConstantTools.getDefault()));
		mBDC.dispMode = 1;

	}
	
	
	/**
	 * Drops the shared config; getView then skips the size step, and later loads pass a null
	 * config.
	 */
	public void recyle(){	
		mBDC = null;
	}

	/**
	 * Copies into the held list; since the constructor may keep the caller's list, clear empties
	 * that same object. Null is ignored and nothing is notified.
	 */
	public void setList(List<BaseInfo> l) {
		if(l != null) {
			list.clear();
			list.addAll(l);
		}
	}

	@Override
	public int getCount() {
		// an empty list must not report items, getItem/getView take the position modulo the size
		if(list == null || list.isEmpty())
			return 0;
		return Integer.MAX_VALUE;
	}

	@Override
	public BaseInfo getItem(int position) {
		// With 3 entries, position 7 gives 7 % 3 = 1, the second entry.
		return list.get(position % list.size());
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so items are not told apart by id.
		return 0;
	}

	public List<BaseInfo> getList() {
		return list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adview_item, null);

			holder.img = (ImageView) convertView.findViewById(R.id.imageView1);

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.img
					.getLayoutParams();
			params.height = ConstantTools.getADHeight();

			ScreenUtil sUtil = (ScreenUtil) HBaseApp.getGlobalObjs(ScreenUtil.class.getName());
			params.width = sUtil.getWidth(mcontext);
			
			if(mBDC != null)
				if(mBDC.getBitmapHeight() == -1) {
					mBDC.setBitmapWidth(params.width);
					mBDC.setBitmapHeight(params.height);
				}
			holder.img.setLayoutParams(params);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		String url = (String) list.get(position % list.size()).getInfo("pic");
		// The default picture goes in first so a recycled row does not keep the previous ad while
		// the new one loads; a missing or empty URL leaves only the default.
		holder.img.setImageBitmap(PictureUtils.getResBitmap(mcontext, ConstantTools.getDefault()));
		if (url != null && !url.equals(""))
			fb.display(holder.img, url,mBDC);

		return convertView;
	}

	public class ViewHolder {
		private ImageView img;
	}

}

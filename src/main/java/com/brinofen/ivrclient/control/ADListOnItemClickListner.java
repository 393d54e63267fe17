/*
 * Handles taps on a scrolling list of BaseInfo items. It reads the tapped item's "type" string,
 * records a behavior for items that carry an "ad_id", and opens the detail screen chosen by that
 * type. The adapter supplies the item for the tapped position, and the item itself is passed to
 * the started activity as an extra under the tag_key_obj string key, together with its list
 * position.
 */
package com.brinofen.ivrclient.control;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.detail.AlbumDetailAcitvity;
import com.brinofen.ivrclient.activity.detail.MagazineDetailActivity;
import com.brinofen.ivrclient.activity.detail.SpecialDetailAcitvity;
import com.brinofen.ivrclient.activity.detail.VoiceListAcitvity;
import com.brinofen.ivrclient.adapter.ADScrollAdapter;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.xlzs03ivrclient.R;

import org.zalvilor.utils.ToastUtil;

public class ADListOnItemClickListner implements OnItemClickListener {

	ADScrollAdapter adapter;
	
	Context context;
	
	/**
	 * Picks which flag is recorded with the behavior: "11" when true, "23" when false; the
	 * constructor always sets it.
	 */
	private boolean isHome = true;
	
	public ADListOnItemClickListner(Context context,ADScrollAdapter adapter,boolean isHome){
		this.adapter = adapter;
		
		this.context = context;
		this.isHome = isHome;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Intent i = new Intent();
		BaseInfo info = adapter.getItem(position);
		
		String type_str = (String)info.getInfo("type");
		
		// A null or empty type stays -1 and falls to the default branch, which shows an error
		// toast; a non-numeric string makes Integer.valueOf throw NumberFormatException out of
		// onItemClick.
		int type = -1;
		
		if(type_str != null && !type_str.equals("")){
			type = Integer.valueOf(type_str);
		}
		
		// The unbraced if-else below is the body of this check, so items without an "ad_id" record
		// no behavior but still navigate.
		if(info.getInfo("ad_id") != null)
		if(isHome){
			MyApplication.getInstance().getBehavMgr().saveBehavior((String)info.getInfo("ad_id"), "7", "11");
		}else{
			MyApplication.getInstance().getBehavMgr().saveBehavior((String)info.getInfo("ad_id"), "7", "23");
		}
		
		// Types 1 and 3 open the same magazine screen, differing only in the tag_madia_boolean
		// extra (true for 1, false for 3); type 5 does nothing; any value not listed, such as -1,
		// shows the toast.
		switch (type) {
		case 1:
			i.setClass(context, MagazineDetailActivity.class);
			i.putExtra("isAD", false);
			i.putExtra("position", position);
			i.putExtra(context.getString(R.string.tag_madia_boolean), true);
			i.putExtra(context.getString(R.string.tag_key_obj), info);
			
			
			context.startActivity(i);
			break;
		case 2:
			if(SysConfig.bNewVersion){
				i.setClass(context, AlbumDetailAcitvity.class);
			}else{
				i.setClass(context, VoiceListAcitvity.class);
			}
			i.putExtra("isAD", false);
			i.putExtra("position", position);
			i.putExtra(context.getString(R.string.tag_key_obj), info);
			context.startActivity(i);
			break;
		case 3:
			i.setClass(context, MagazineDetailActivity.class);
			i.putExtra("isAD", false);
			i.putExtra("position", position);
			i.putExtra(context.getString(R.string.tag_madia_boolean), false);
			i.putExtra(context.getString(R.string.tag_key_obj), info);
			
			
			context.startActivity(i);
			break;
		case 5:
			break;
		case 6:
			i.setClass(context, SpecialDetailAcitvity.class);
			i.putExtra("isAD", false);
			i.putExtra("position", position);
			i.putExtra(context.getString(R.string.tag_key_obj), info);
			
			
			context.startActivity(i);
			break;
		default:
			ToastUtil.showMessage(context, context.getString(R.string.err_not_get_data));
			break;
		}

	}

}

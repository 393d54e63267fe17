/*
 * Shows a list of BaseInfo entries as text rows of the form "start-end  content", marking an entry
 * whose "online" value is "1" with an icon and a selected text state. The list is held by
 * reference, so setList only swaps it, and callers must refresh the view themselves.
 */
package com.brinofen.ivrclient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.xlzs03ivrclient.R;

import java.util.List;

public class RadioPopAdapter extends BaseGCAdapter {
	private List<BaseInfo> list;
	private Context mContext;

	public RadioPopAdapter(Context context, List<BaseInfo> list) {
		this.mContext = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the entry, so callers must look the entry up in their
		// own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setList(List<BaseInfo> list){
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.radio_pop_item, null);
			viewHolder.iv_radio_palying = (ImageView)convertView.findViewById(R.id.iv_radio_palying);
			viewHolder.tv_radio_pop = (TextView)convertView.findViewById(R.id.tv_radio_pop);
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		BaseInfo info = (BaseInfo)list.get(position);
		// For example, start "8", end "9" and content "News" give "8-9  News"; a value that comes
		// back null appears as "null" in the string concatenation.
		String pop_text = info.getInfo("start")+"-"+info.getInfo("end")+"  "+info.getInfo("content");
		viewHolder.tv_radio_pop.setText(pop_text);
		String online = (String)info.getInfo("online");
		// Every branch sets both the icon visibility and the selected state, so a recycled row
		// never keeps the marking of an earlier entry.
		if(!TextUtils.isEmpty(online)){
			if(online.equals("1")){
				viewHolder.iv_radio_palying.setVisibility(View.VISIBLE);
				viewHolder.tv_radio_pop.setSelected(true);
			}else{
				viewHolder.iv_radio_palying.setVisibility(View.GONE);
				viewHolder.tv_radio_pop.setSelected(false);
			}
		}else{
			viewHolder.iv_radio_palying.setVisibility(View.GONE);
			viewHolder.tv_radio_pop.setSelected(false);
		}
		return convertView;
	}
	
	private class ViewHolder {
		ImageView iv_radio_palying;
		TextView tv_radio_pop;
	}
}

/*
 * Shows a play list of BaseInfo records, with one of two row layouts picked by
 * SysConfig.bNewVersion. Each row shows the record's name with the first match of an optional
 * keyword coloured, the singer and, in the old layout, the price. Outside edit mode the row at the
 * player's current position is highlighted and gets a visible play indicator. In edit mode the
 * state view becomes a delete button tagged with the record and its position. setEdit, deleteAll,
 * refresh and removeItem call notifyDataSetChanged themselves, while setKyword and both setList
 * overloads leave the redraw to the caller.
 */
package com.brinofen.ivrclient.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.xlzs03ivrclient.R;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayerListAdapter extends BaseListAdapter {
	/**
	 * When the constructor gets a list it keeps that list itself, so removeItem and deleteAll act
	 * on the caller's list.
	 */
	private List<BaseInfo> dataList = new ArrayList<BaseInfo>();
	private boolean isEdit = false;
	private String keyword = null;
	private Context context;
	/**
	 * One builder reused by every getView call for the keyword highlight, cleared before each use.
	 */
	private SpannableStringBuilder builder;
	
	public MediaPlayerListAdapter(Context context, List<BaseInfo> listData) {
		super(context, listData);
		this.context = context;
		if (listData != null) {
			dataList = listData;
		}
	}

	private class ViewHolder {
		public TextView name;// 业务名称
		public TextView price;// 费用
		public TextView singer;
		public View play_state;// 播放状态
		public View state;// 下载状态
		
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		notifyDataSetChanged();
	}
	
	public void deleteAll () {
		if (null != dataList) {
			dataList.clear();
			notifyDataSetChanged();
		}
	}
	
	public void setKyword(String keyword){
		this.keyword = keyword;
	}
	
	@Override
	public List<BaseInfo> getList() {
		return dataList;
	}

	/**
	 * Unlike the append overload, this keeps the caller's list itself; passing null first clears
	 * the current list and then leaves no list, so getCount returns 0.
	 */
	public void setList(List<BaseInfo> list) {
		if (list == null) {
			dataList.clear();
		}
		
		dataList = list;
	}
	
	@Override
	public void setList(List<BaseInfo> list, boolean append) {
		if (list != null && append) {
			for (BaseInfo bean : list) {
    			dataList.add(bean);
            }
		}
		else if (list != null) {
			dataList.clear();
			dataList.addAll(list);
        }
	}
	

	public void refresh(List<BaseInfo> listData) {
		dataList = listData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public BaseInfo getItem(int position) {
		return dataList == null ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Removing an item shifts later rows up by one, and the redraw re-tags each visible state view
	 * with its new position.
	 */
	public BaseInfo removeItem (int position) {
		BaseInfo bi = dataList.remove(position);
		notifyDataSetChanged();
		return bi;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A position outside the list returns null instead of a row.
		if (position < 0 || dataList == null || position >= dataList.size()) {
			return null;
		}
		BaseInfo bean = dataList.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			if (!SysConfig.bNewVersion) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.madia_player_list_item, null);
			viewHolder.price = (TextView) convertView.findViewById(R.id.tv_record_price);
			viewHolder.state = convertView.findViewById(R.id.tv_record_download_state);
			}else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.madia_player_list_item_dingzhi, null);
			}
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_record_name);
			viewHolder.singer = (TextView) convertView.findViewById(R.id.tv_record_singer);
			viewHolder.play_state = convertView.findViewById(R.id.iv_record_play_state);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String n = (String)bean.getInfo("name");
		if(null == n)
		{
			n = "";
		}
		// Only the first occurrence is coloured: for the name "love song" and the keyword "song",
		// indexOf gives 5, so characters 5 up to 9 get the colour span.
		if(null == keyword || keyword.equals("")){
			viewHolder.name.setText(n);
		}else{
			if(null != n && n.indexOf(keyword) >= 0){
				if(null==builder){
					builder=new SpannableStringBuilder();
				}else{
					builder.clear();
				}
				builder.append(n);
				
				builder.setSpan(new ForegroundColorSpan(0xffff6600), n.indexOf(keyword),
						n.indexOf(keyword) + keyword.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.name.setText(builder);
			}else{
				viewHolder.name.setText(n);
			}
		}
		viewHolder.singer.setText((String)bean.getInfo("singer"));
		if (!SysConfig.bNewVersion) {
			viewHolder.price.setText((String)bean.getInfo("price"));
		}
		String voiceUrl = (String)bean.getInfo("voiceurl");
		if (isEdit) {
			viewHolder.state.setTag(R.string.tag_key_obj, bean);
			viewHolder.state.setTag(R.string.tag_key_int, position);
			viewHolder.price.setVisibility(View.GONE);
			viewHolder.state.setBackgroundResource(R.drawable.btn_playerlist_item_delete);
			viewHolder.state.setEnabled(true);
		}else{
			// A current position of -1 highlights every row; otherwise only the row at the
			// player's current position is highlighted, and every other row is reset to the plain
			// colours because its views may be recycled.
			if (MyApplication.getInstance().getPlayerControl().getCurPosition() == -1 || position == MyApplication.getInstance().getPlayerControl().getCurPosition())
			{
				viewHolder.play_state.setVisibility(View.VISIBLE);
				if (!SysConfig.bNewVersion) {
					viewHolder.name.setTextColor(0xff0099ff);
					viewHolder.price.setTextColor(0xff0099ff);
					viewHolder.singer.setTextColor(0xff0099ff);
				}else {
					viewHolder.name.setTextColor(0xffe40077);
					viewHolder.singer.setTextColor(0xffe40077);
				}
			}else {
				viewHolder.play_state.setVisibility(View.GONE);
				if (!SysConfig.bNewVersion) {
					viewHolder.name.setTextColor(0xff888888);
					viewHolder.price.setTextColor(0xffc8c8c8);
					viewHolder.singer.setTextColor(0xffc8c8c8);
				}else {
					viewHolder.name.setTextColor(0xff000000);
					viewHolder.singer.setTextColor(0xff808080);
				}
			}
			// Outside edit mode the old layout restores the download button and the price that
			// edit mode changed, and re-tags the button with this row's record and position.
			if (!SysConfig.bNewVersion) {
				viewHolder.state.setBackgroundResource(R.drawable.btn_playerlist_download);
				viewHolder.price.setVisibility(View.VISIBLE);
				viewHolder.state.setEnabled(true);
				viewHolder.state.setTag(R.string.tag_key_obj, bean);
				viewHolder.state.setTag(R.string.tag_key_int, position);
			}
		}
		return convertView;
	}
}

package com.brinofen.ivrclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.xlzs03ivrclient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the edit screen (downloading, downloaded or playlist), each with a check box showing
 * whether it is selected. Selected rows are kept in a map by key: the row position as a string
 * for the playlist, the item's id otherwise. Every change of the selection is reported to the
 * listener.
 */
public class EditMusicAdapter extends BaseAdapter {

	/** Same value as EditMusicListActivity.PLAYLIST_EDIT. */
	private static final int PLAYLIST_EDIT = 3;

	private LayoutInflater mInflater;
	private List<BaseInfo> list = new ArrayList<BaseInfo>();
	private int type;
	private Map<String, BaseInfo> selectMap = new HashMap<String, BaseInfo>();
	private OnSelectChangeListener onSelectChangeListener;

	public EditMusicAdapter(Context context, List<BaseInfo> list, int type) {
		this.mInflater = LayoutInflater.from(context);
		this.type = type;
		if (list != null) {
			this.list.addAll(list);
		}
	}

	public interface OnSelectChangeListener {
		void onSelectChange();
	}

	public void setOnSelectListener(OnSelectChangeListener listener) {
		this.onSelectChangeListener = listener;
	}

	private void notifySelectChange() {
		notifyDataSetChanged();
		if (onSelectChangeListener != null) {
			onSelectChangeListener.onSelectChange();
		}
	}

	private String getKey(int position) {
		if (type == PLAYLIST_EDIT) {
			return "" + position;
		}
		return (String) list.get(position).getInfo("id");
	}

	/**
	 * Selects the row under key, or unselects it when it was selected.
	 */
	public void addSelect(String key, BaseInfo info) {
		if (selectMap.containsKey(key)) {
			selectMap.remove(key);
		} else {
			selectMap.put(key, info);
		}
		notifySelectChange();
	}

	public void selectAll() {
		for (int i = 0; i < list.size(); i++) {
			selectMap.put(getKey(i), list.get(i));
		}
		notifySelectChange();
	}

	/**
	 * Clears the selection.
	 */
	public void deleteAll() {
		selectMap.clear();
		notifySelectChange();
	}

	public Map<String, BaseInfo> getSelectMap() {
		return selectMap;
	}

	public List<BaseInfo> getList() {
		return list;
	}

	/**
	 * Replaces the rows with a copy of the given list; null leaves no rows.
	 */
	public void setList(List<BaseInfo> list) {
		this.list.clear();
		if (list != null) {
			this.list.addAll(list);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public BaseInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.edit_music_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.song_name);
			holder.singer = (TextView) convertView.findViewById(R.id.song_singer);
			holder.select = (CheckBox) convertView.findViewById(R.id.cb_select);
			// The row, not the box, takes the tap; the box only shows the state.
			holder.select.setClickable(false);
			holder.select.setFocusable(false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BaseInfo bean = list.get(position);
		holder.name.setText((String) bean.getInfo("name"));
		holder.singer.setText((String) bean.getInfo("singer"));
		holder.select.setChecked(selectMap.containsKey(getKey(position)));
		return convertView;
	}

	private class ViewHolder {
		TextView name;
		TextView singer;
		CheckBox select;
	}
}

/*
 * Shows the download queue, one row per BaseInfo, with a status text and a circular progress keyed
 * by the item's "voiceurl". Each row asks the app-wide DownLoaderList whether that URL is loading,
 * paused or failed, reads the stored file size from SQLiteManager and reads the percent from
 * DownloadProgress. The constructor registers the adapter as the DownLoaderList finish listener.
 * onfinish then reloads the list from the TB_DOWNLOAD_LIST rows whose DL_STATE is '4' and redraws.
 */
package com.brinofen.ivrclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.db.DBTableInfo;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.ivrclient.down.DownLoaderList;
import com.brinofen.ivrclient.down.DownloadProgress;
import com.brinofen.ivrclient.view.CircleProgress;
import com.brinofen.xlzs03ivrclient.R;

import java.util.ArrayList;
import java.util.List;

import org.zalvilor.utils.FileUtils;

public class DownLoadListAdapter extends BaseAdapter implements
		DownLoaderList.OnFinishListener {
	/**
	 * Starts empty; the constructor's non-null list replaces it by reference, so the caller and
	 * the adapter share that list.
	 */
	private List<BaseInfo> list = new ArrayList<BaseInfo>();
	private LayoutInflater mInflater;
	private Context context;
	private boolean isEdit = false;

	public DownLoadListAdapter(Context context, List<BaseInfo> list) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		if (list != null) {
			this.list = list;
		}
		MyApplication.getInstance().getDownLoaderList()
				.setOnFinishListener(this);
	}

	public List<BaseInfo> getList() {
		return list;
	}

	/**
	 * Copies the list first, so that passing in getList() itself is not emptied by clear before
	 * addAll. It does not call notifyDataSetChanged.
	 */
	public void setList(List<BaseInfo> list) {
		if (list != null) {
			List<BaseInfo> copy = new ArrayList<BaseInfo>(list);
			this.list.clear();
			this.list.addAll(copy);
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.download_list_item, null);
			holder = new ViewHolder();
			holder.state = convertView
					.findViewById(R.id.tv_record_download_state);
			holder.circleProgress = (CircleProgress) convertView
					.findViewById(R.id.roundBar1);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_record_name);
			holder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_download_pause);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.setTag(R.string.tag_key_int, position);

		BaseInfo info = list.get(position);
		// An item without "voiceurl" uses the empty string as its key for every status and
		// progress lookup.
		String strUrl = "";
		if (info.getInfo("voiceurl") != null) {
			strUrl = (String) info.getInfo("voiceurl");
		}
		if (info != null) {
			holder.tv_name.setText("" + info.getInfo("name"));
		}
		holder.state.setTag(R.string.tag_key_int, (String) info.getInfo("id"));
		holder.state.setTag(R.string.tag_key_obj, strUrl);
		//数据库文件大小
		long size ;
		int state=0;
		// The checks run in this order, loading, paused and then error, and anything else counts
		// as waiting; the codes 2, 3, 5 and 4 are passed to CircleProgress.setStatus.
		if (MyApplication.getInstance().getDownLoaderList().isLoading(strUrl)) {// 下载中
			holder.tv_status.setTextColor(0xFF888888);
			size=SQLiteManager.getInstance().getFileSize(strUrl);
			holder.tv_status.setText(FileUtils.getLocalFileSize(size)+","+context.getString(R.string.download_list_pause));
			state=2;
		} else if (MyApplication.getInstance().getDownLoaderList().isPause(strUrl)) {// 暂停
			holder.tv_status.setTextColor(0xFF888888);
			size=SQLiteManager.getInstance().getFileSize(strUrl);
			holder.tv_status.setText(FileUtils.getLocalFileSize(size)+","+context.getString(R.string.download_list_continue));
			state=3;
		} else if (MyApplication.getInstance().getDownLoaderList().isError(strUrl)) {// 失败
			holder.tv_status.setTextColor(-65536);
			holder.tv_status.setText(context.getString(R.string.download_list_error));
			state=5;
		} else {// 等待
			holder.tv_status.setTextColor(0xFF888888);
			holder.tv_status.setText(context.getString(R.string.download_list_wait));
			state=4;
		}
		holder.circleProgress.setStatus(state);
		holder.circleProgress.setMainProgress(DownloadProgress.getInstance().getPercent(strUrl));
		return convertView;
	}

	private class ViewHolder {
		public View state;
		public TextView tv_name;
		public CircleProgress circleProgress;
		public TextView tv_status;// 状态：如5M，已暂停
	}

	@Override
	public void onfinish(String id) {
		list= SQLiteManager.getInstance().getBaseInfoList("TB_DOWNLOAD_LIST", DBTableInfo.COL_BUSINESS_DETAIL_RECORD, "DL_STATE='4'", null);
		notifyDataSetChanged();
	}

}

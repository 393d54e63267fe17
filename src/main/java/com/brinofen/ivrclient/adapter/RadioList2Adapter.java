/*
 * Shows radio columns as rows and marks the one being played according to the latest player status
 * code. The adapter keeps its own copy of the list, and playingId selects the row, by its parsed
 * "id", that gets the loading, normal or playing look; other rows stay normal. Status codes arrive
 * through OnRadioSetStautus, which also keeps the previous code, and updateUI compares the two to
 * decide whether rows must be rebuilt. A row click records the id and position and posts a play
 * request; stop saves both to preferences and clears them, and resume reads them back.
 */
package com.brinofen.ivrclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.left.RadioActivity2;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.xlzs03ivrclient.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.NetWorkTool;
import org.zalvilor.utils.PreferencesUtils;
import org.zalvilor.utils.StringUtils;
import org.zalvilor.utils.ToastUtil;
import org.zalvilor.view.InMeasureListener;

public class RadioList2Adapter extends BaseGCAdapter implements View.OnClickListener,InMeasureListener
{
	private final LayoutInflater mInflater;
	/**
	 * Final, so callers' lists are copied in and never adopted; neither setList refreshes the
	 * view.
	 */
	private final List<BaseInfo> list = new ArrayList<BaseInfo>();

	private int playingId = -1;
	// 记录播放listview位置
	private int playingPosition = -1;
	/**
	 * Starts at 7007, which updateSelItemState shows as normal; statusTag holds the code that came
	 * before the latest one.
	 */
	private int status = 7007;
	private int statusTag = status;

	FinalBitmap fb = (FinalBitmap)HBaseApp.getGlobalObjs(FinalBitmap.class.getName());

	private final String LOGTAG = "RadioListAdapter";


	/**
	 * Display states cached in each ViewHolder, so a row is restyled only when its state changes.
	 */
	private final byte STATUS_LOADING = 1;
	private final byte STATUS_NORMAL = 2;
	private final byte STATUS_PLAYING = 3;
	private boolean mbInMeasure = false;

	private final Context context;
	public RadioList2Adapter(Context context) {
		super();
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}
	public void setList(List<BaseInfo> list) {
		if (list != null){
			this.list.clear();
			this.list.addAll(list);
		}
	}

	/**
	 * With bAdd the items are appended; otherwise the contents are replaced. A null argument is
	 * ignored either way.
	 */
	public void setList(List<BaseInfo> list, boolean bAdd) {
		if ((list != null) && (bAdd))
		{
			for (BaseInfo data : list){
				this.list.add(data);
			}
		}else if (list != null)
		{
			this.list.clear();
			this.list.addAll(list);
		}
	}


	public List<BaseInfo> getList() {
		return list;
	}


	/**
	 * 获取playingId
	 */
	public int getPlayingId() {
		return playingId;
	}

	/**
	 * 设置playingId
	 */
	public void setPlayingId(int playingId) {
		this.playingId = playingId;

	}
	/**
	 * 设置playingPosition
	 */
	public void setPlayingPosition(int playingPosition) {
		this.playingPosition = playingPosition;
	}

	/**
	 * 获取playingPosition
	 */
	public int getPlayingPosition() {
		return playingPosition;
	}
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.radiolist_item, null);

			viewHolder.radio_content = (TextView) convertView
					.findViewById(R.id.radiolist_content);

			viewHolder.radio_name = (TextView) convertView
					.findViewById(R.id.radio_name);
			viewHolder.radio_content = (TextView) convertView
					.findViewById(R.id.radiolist_content);
			viewHolder.progressBar =  (ProgressBar)convertView.findViewById(R.id.loading_progressBar);
			viewHolder.radio_start_bg = (ImageView)convertView.findViewById(R.id.radio_start_bg);
			viewHolder.rl = (RelativeLayout)convertView.findViewById(R.id.rl);
			// -1 matches none of the display states, so the first bind always applies a style.
			viewHolder.status = -1;
			convertView.setTag(viewHolder);
			viewHolder.rl.setOnClickListener(RadioList2Adapter.this);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// While a measure pass is flagged, rows are returned without data, tags or styling.
		if (!mbInMeasure){
			BaseInfo baseInfo = list.get(position);

			int id = StringUtils.formatStrToInt((String)baseInfo.getInfo("id"));
			convertView.setTag(R.string.tag_key_obj,baseInfo);
			convertView.setTag(R.string.tag_collect_position,position);
			String title = (String)baseInfo.getInfo("column_name");
			String content = (String)baseInfo.getInfo("content");
			String part = (String)baseInfo.getInfo("status");

			viewHolder.radio_name.setText(title);
			viewHolder.radio_content.setText(content);
			// A "status" of "2" hides the row's clickable layout.
			if("2".equals(part)){
				viewHolder.rl.setVisibility(View.GONE);
			}
			else
				viewHolder.rl.setVisibility(View.VISIBLE);

			// The id, position and holder are tagged on the clickable layout so onClick can find
			// the record.
			viewHolder.rl.setTag(R.string.tag_id,id);
			viewHolder.rl.setTag(R.string.position_tag,position);
			viewHolder.rl.setTag(R.string.viewhloder_tag, viewHolder);

			// Only the row whose id equals playingId follows the status code; with playingId -1
			// every row is normal.
			if (playingId == -1){
				showProgressByStatus(viewHolder, STATUS_NORMAL);
			} else {
				if (playingId == id) {
					updateSelItemState(viewHolder);
				}else {
					showProgressByStatus(viewHolder, STATUS_NORMAL);
				}
			}
		}
		return convertView;
	}
	public void recyle(){

	}

	/**
	 * Maps the current status code to a display state; any code not listed leaves the row as it
	 * was. For 7006 or 7010, progressPlaying runs directly first. The playing style is reapplied
	 * even when the holder is already cached as playing, in which case showProgressByStatus does
	 * nothing.
	 */
	private void updateSelItemState(ViewHolder viewHolder){
		switch (status) {
		case 7001:
		case 7003:
		case 7004:
		case 7005:
		case 7008:
		case 7009:
		case 7011:
			showProgressByStatus(viewHolder, STATUS_LOADING);
			break;
		case 7002:
		case 7007:
		case 7013:
			showProgressByStatus(viewHolder, STATUS_NORMAL);
			break;
		case 7006:
		case 7010:
			progressPlaying(viewHolder);
			showProgressByStatus(viewHolder, STATUS_PLAYING);
			break;
		default:
			break;
		}
	}

	private void showProgressByStatus(ViewHolder viewHolder, byte status){

		// Skipped when the holder already shows this state, so colours and visibility are not
		// reset on every bind.
		if (status != viewHolder.status) {
			switch (status) {
			case STATUS_LOADING:
				progressLoading(viewHolder);
				break;
			case STATUS_NORMAL:
				progressNormal(viewHolder);
				break;
			case STATUS_PLAYING:
				progressPlaying(viewHolder);
				break;
			default:
				break;
			}
			viewHolder.status = status;
		}
	}

	private void progressLoading(ViewHolder viewHolder){
		viewHolder.radio_name
		.setTextColor(context.getResources().getColor(R.color.white));
		viewHolder.radio_content
		.setTextColor(context.getResources().getColor(R.color.white));
		viewHolder.radio_start_bg.setVisibility(View.GONE);

		viewHolder.progressBar.setVisibility(View.VISIBLE);
	}

	private void progressNormal(ViewHolder viewHolder){
		viewHolder.radio_name
		.setTextColor(context.getResources().getColor(R.color.white_40));
		viewHolder.radio_content
		.setTextColor(context.getResources().getColor(R.color.white_40));
		viewHolder.radio_start_bg.setVisibility(View.GONE);

		viewHolder.progressBar.setVisibility(View.GONE);
	}

	private void progressPlaying(ViewHolder viewHolder){

		viewHolder.radio_name.setTextColor(context
				.getResources().getColor(R.color.white));
		viewHolder.radio_content.setTextColor(context
				.getResources().getColor(R.color.white));

		viewHolder.radio_start_bg.setVisibility(View.VISIBLE);
		viewHolder.progressBar.setVisibility(View.GONE);
	}

	/**
	 * The previous code moves into statusTag before the new one is stored, so updateUI can tell
	 * whether the status changed.
	 */
	public void OnRadioSetStautus(int evtStatus) {
		LogUtil.print(5,LOGTAG, "OnRadioSetStautus:" + evtStatus);
		statusTag = status;
		status = evtStatus;
	}

	public void OnStatusStop(int evtStatus) {
		LogUtil.print(5,LOGTAG, "OnStatusStop:" + evtStatus);
		// Saved before clearing, so OnStatusResume can restore the same row.
		PreferencesUtils.putInt(context, "playingId", playingId);
		PreferencesUtils.putInt(context, "playingPosition", playingPosition);
		playingId = -1;
		playingPosition = -1;

	}

	/**
	 * 播放异常
	 */
	public void OnStatusFailed(int evtStatus) {
		LogUtil.print(5,LOGTAG, "OnStatusFailed:" + evtStatus);
		playingId = -1;
		playingPosition = -1;
	}
	public void OnStatusResume(int evtStatus) {
		LogUtil.print(5,LOGTAG, "OnStatusResume:" + evtStatus);
		System.out.println("OnStatusResume(int evtStatus)");
		System.out.println("playingId + "+ playingId);

		playingId =  PreferencesUtils.getInt(context, "playingId");
		playingPosition =  PreferencesUtils.getInt(context, "playingPosition");
	}

	public void updateUI() {
		LogUtil.print(5,LOGTAG, "updateUI() status:" + status);
		LogUtil.print(5,LOGTAG, "updateUI() statusTag:" + statusTag);
		// Codes 7004, 7011 and 7005 never refresh; 7001, 7007, 7013 and 7002 always do.
		if (status == 7004 ||
				status == 7011 ||
				status == 7005) {
			return;
		}
		if (status == 7001
				|| status == 7007
				|| status == 7013) {

			notifyDataSetChanged();

			return;
		}
		if (status == 7002) {
			notifyDataSetChanged();
			return;
		}
		// 7010 is folded into 7006 for both codes, so a move between them is not a change. For
		// example, statusTag 7003 with status 7010 refreshes, while statusTag 7006 with status
		// 7010 does not. Any other code falls through without a refresh.
		if (status == 7010) {
			status = 7006;
		}
		if (statusTag == 7010) {
			statusTag = 7006;
		}
		if (statusTag != status) {
			if (status == 7006) {
				LogUtil.print(5,LOGTAG, " updateUI() notifyDataSetChanged");
				notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onClick(View v) {
		// When RadioActivity2.isFastDoubleClick() returns true the click is ignored; without
		// network only a toast is shown.
		if (!RadioActivity2.isFastDoubleClick()) {
			if(!NetWorkTool.isNetworkAvailable(context)) {
				ToastUtil.showMessage(context,
						context.getString(R.string.tip_net_err));
				return;
	        }
	        int id = (Integer)v.getTag(R.string.tag_id);
	        int position = (Integer)v.getTag(R.string.position_tag);
	        final BaseInfo info = list.get(position);
	        // The playing id and position change here with no refresh, so the row's look changes
	        // only when a later updateUI or freshAdapter rebuilds the rows.
	        playingId = id;
	        playingPosition = position;
	        HBaseApp.post2WorkRunnable(new Runnable() {

				@Override
				public void run() {
					if (info!=null){
						MyApplication.getInstance().getTransceiverControl().play(info);
					}
				}
			});

	    }
	}

	private class ViewHolder {
		byte status;
		ProgressBar progressBar;
		TextView radio_name;
		TextView radio_content;
		RelativeLayout rl;
		ImageView radio_start_bg;

	}

	/**
	 * Set by the caller through InMeasureListener and read in getView to skip binding.
	 */
	@Override
	public void setInMeasure(boolean bIn) {
		mbInMeasure = bIn;
	}

	public void freshAdapter(){
		notifyDataSetChanged();
	}
}

/*
 * Binds a list of BaseInfo radio entries into rows, each with a name, a capped play count, a
 * cached icon and a play button whose look follows the current player status. A click on the
 * button raises the shown play count, records the clicked entry's id and position as playing, and
 * passes the entry to the application's transceiver control. Player events arrive through
 * OnRadioSetStautus, which must run before updateUI so that updateUI can compare the new status
 * with the previous one and decide whether to refresh. The stop, failed and resume handlers clear
 * or restore the playing id and position, and stop saves them to preferences so resume can read
 * them back.
 */
package com.brinofen.ivrclient.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.xlzs03ivrclient.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.SimpleDisplayer;

import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.NetWorkTool;
import org.zalvilor.utils.PictureUtils;
import org.zalvilor.utils.PreferencesUtils;
import org.zalvilor.utils.StringUtils;
import org.zalvilor.utils.ToastUtil;
import org.zalvilor.view.InMeasureListener;

public class RadioListAdapter extends BaseGCAdapter implements View.OnClickListener,InMeasureListener {
	/**
	 * 视图集合
	 */
	private List<BaseInfo> list = new ArrayList<BaseInfo>();
	/**
	 * Id of the entry marked as playing, or -1 for none; getView compares each row's parsed "id"
	 * with it to pick the selected or unselected look.
	 */
	private int playingId = -1;
	private int playingPosition = -1;
	private Context context; 
	private LayoutInflater mInflater;
	/**
	 * Latest player status code, read by updateSelItemState and updateUI; statusTag holds the
	 * value before it, and both start equal so the first updateUI sees no change.
	 */
	private int status = 7007;
	private int statusTag = status;
	
	private String LOGTAG = "RadioListAdapter";
	
	private BitmapDisplayConfig mBDC;
	private Bitmap defaultbitmap = null;
	
	/**
	 * Shared image loader taken from the application's global object registry and used to fill row
	 * icons asynchronously.
	 */
	FinalBitmap fb = (FinalBitmap)HBaseApp.getGlobalObjs(FinalBitmap.class.getName());
	
	public RadioListAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mBDC = new BitmapDisplayConfig();
		mBDC.setAnimation(null);
		
		//图片显示成功后标记为已显示
		mBDC.displayer = new SimpleDisplayer() 
		{
            // Flags the icon view as showing its real image, so getView can skip reloading the
            // same URL into a recycled row.
            public void showSuccess(View imageView, Bitmap bitmap, BitmapDisplayConfig config) 
            {
            	imageView.setTag(R.string.tag_key_boolean, true);
            	super.showSuccess(imageView, bitmap, config);
            }
        };
		
		// Placeholder shown while an icon loads; it is decoded once here and reused for every row.
		defaultbitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_default);
	}
	
	


	/**
	 * 设置Adapter数据
	 */
	public void setList(List<BaseInfo> list) {
		if (list != null) {
			this.list.clear();
			this.list.addAll(list);
		}
	}
	
	/**
	 * With bAdd false the current rows are replaced; otherwise the new entries are appended after
	 * them. A null list changes nothing, and neither form refreshes the view, so callers must call
	 * notifyDataSetChanged themselves.
	 */
	public void setList(List<BaseInfo> list, boolean bAdd) {
		if (list != null) {
			if(bAdd==false){
				this.list.clear();
				this.list.addAll(list);
			}else{
				for(BaseInfo info:list)this.list.add(info);
			}
		}
	}
	
	/**
	 * Returns the adapter's own backing list, so changes made through it alter the rows directly.
	 */
	public List<BaseInfo> getList(){
		return this.list;
	}

	public int getPlayingId() {
		return playingId;
	}

	public int getPlayingPosition() {
		return playingPosition;
	}

	/**
	 * ListView条目个数
	 */
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	/**
	 * Row ids are just positions, so an entry's id changes when entries before it are inserted or
	 * removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.radio_item, null);
			viewHolder.radio_start = (ImageView) convertView.findViewById(R.id.radio_start);
			viewHolder.radio_play_num = (TextView) convertView.findViewById(R.id.radio_play_num);
			viewHolder.radio_icon = (ImageView) convertView.findViewById(R.id.radio_icon);
			viewHolder.radio_name = (TextView) convertView.findViewById(R.id.radio_name);
			viewHolder.progressBar = (ProgressBar)convertView.findViewById(R.id.loading_progressBar);
			viewHolder.progressBar_loading_slow = (ProgressBar)convertView.findViewById(R.id.loading_slow_progressBar);
			viewHolder.radio_start_bg = (ImageView)convertView.findViewById(R.id.radio_start_bg);
			viewHolder.playing_progressBar = (ProgressBar)convertView.findViewById(R.id.playing_progressBar);
			viewHolder.radio_playing_tag = (ImageView)convertView.findViewById(R.id.radio_playing_tag);
			viewHolder.radio_icon_bg = (ImageView)convertView.findViewById(R.id.radio_icon_bg);
			viewHolder.rl = (RelativeLayout)convertView.findViewById(R.id.rl);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// While the measure flag is set, the view is returned without binding, so measuring
		// triggers no image loads and no tag or listener setup, and a recycled row may still show
		// its old content.
		if(mbInMeasure)return convertView;
		
		viewHolder.radio_start.setOnClickListener(this);
		BaseInfo tempInfo = (BaseInfo) list.get(position);
		
		// This parsed id drives both the playing highlight and the play button's tag.
		int id = StringUtils.formatStrToInt((String)tempInfo.getInfo("id"));
		
		convertView.setTag(R.string.tag_key_obj, tempInfo);
		convertView.setTag(R.string.tag_collect_position, position);

		String userIcon = (String) tempInfo.getInfo("radio_pic_path");
		String title = (String) tempInfo.getInfo("column_name");
		String playNum = (String) tempInfo.getInfo("play_num");
		
		viewHolder.radio_name.setText(title);
		// Counts above 9999 are capped in the text: "12345" shows " 9999+", "42" shows " 42", and
		// an empty value shows " 0".
		if(StringUtils.formatStrToInt(playNum)>9999)
		{			
			viewHolder.radio_play_num.setText(" 9999+");
		} else  if(StringUtils.isEmpty(playNum))
		{
			viewHolder.radio_play_num.setText(" "+ 0);
		} else {
			viewHolder.radio_play_num.setText(" "+playNum);
		}
		String url = (String)viewHolder.radio_icon.getTag(R.string.key_url);
		Boolean hasShow = (Boolean)viewHolder.radio_icon.getTag(R.string.tag_key_boolean);
		
		if(userIcon != null && !userIcon.equals(""))
		{
			// The icon reloads unless this view already holds the same URL and the displayer has
			// flagged it as shown. Because the flag is reset to false before each load, a load
			// that is still running or has failed counts as not shown and is retried on the next
			// bind.
			if(!(url != null && url.equals(userIcon)) || !(hasShow != null && hasShow==true)){
				 viewHolder.radio_icon.setImageBitmap(defaultbitmap);
				 viewHolder.radio_icon.setTag(R.string.key_url,userIcon);
				 viewHolder.radio_icon.setTag(R.string.tag_key_boolean, false);
				 fb.display(viewHolder.radio_icon, userIcon,mBDC);
			} 
		} else {
			// A row without an icon URL gets the placeholder directly, and its tags are reset so
			// that a later URL starts a load.
			viewHolder.radio_icon.setTag(R.string.key_url,userIcon);
			viewHolder.radio_icon.setTag(R.string.tag_key_boolean, false);
			viewHolder.radio_icon.setImageBitmap(PictureUtils.getResBitmap(context, R.drawable.icon_default));
		}
		
		// These tags carry the row's data to onClick, which reads them back from the clicked
		// button instead of looking the row up.
		viewHolder.radio_start.setTag(R.string.tag_playnum, StringUtils.formatStrToInt(playNum));
		viewHolder.radio_start.setTag(R.string.tag_id, id);
		viewHolder.radio_start.setTag(R.string.position_tag, position);
		viewHolder.radio_start.setTag(R.string.viewhloder_tag, viewHolder);
		
		
		// Only the row whose id matches playingId takes the status-driven look. Every other row
		// gets the idle look, which also resets recycled views that once showed the playing row.
		if(playingId == id){
			updateSelItemState(viewHolder);
			convertView.setPadding(0, 0, 0, 0);
			viewHolder.rl.setPadding(0, 0, 0, 0);
		}
		
		
		if(playingId != id){
			updateUnSelItemState(viewHolder);
			convertView.setPadding(0, 0, 0, 0);
			viewHolder.rl.setPadding(0, 0, 0, 0);
		}
		return convertView;
	}
	
	/**
	 * Drops the display config and recycles the placeholder bitmap. After this, getView would pass
	 * a null config and a recycled bitmap to the icons, so the call belongs at the end of the
	 * adapter's use.
	 */
	public void recyle()
	{
		mBDC = null;
		if(defaultbitmap != null) defaultbitmap.recycle();
	}
	
	private class ViewHolder {
		ImageView radio_icon;
		ImageView radio_start;
		TextView radio_play_num;
		TextView radio_name;
		ProgressBar progressBar;
		ProgressBar progressBar_loading_slow;
		ImageView radio_start_bg;
		ProgressBar playing_progressBar;
		ImageView radio_playing_tag;
		RelativeLayout rl;
		ImageView radio_icon_bg;
	}
	
	
	
	
	
	
	
	/**
	 * 更新 显示与隐藏状态
	 * @param viewHolder
	 */
	private void updateSelItemState(ViewHolder viewHolder){
		
		// Sets the selected row's widgets for the current status. The groups are slow-loading
		// spinner, idle play button, playing tag with highlighted background and progress, and
		// loading spinner. Any other status leaves the row as it is.
		switch (status) {
		/*选中项：显示慢加载进度条*/
		case 7001:	
			viewHolder.radio_start_bg.setVisibility(View.GONE);
			viewHolder.progressBar.setVisibility(View.GONE);
			viewHolder.progressBar_loading_slow.setVisibility(View.VISIBLE);
			
			viewHolder.playing_progressBar.setVisibility(View.GONE);
			
			break;
			
			
		/*选中项：显示播放按钮*/
		case 7002:
		case 7007:
		case 7013:
			
			viewHolder.radio_playing_tag.setVisibility(View.GONE);
			viewHolder.rl.setBackgroundResource(R.drawable.home_item_bg);
			viewHolder.radio_icon_bg.setBackgroundResource(R.drawable.home_item_icon_bg);
			
			viewHolder.radio_start_bg.setVisibility(View.VISIBLE);
			viewHolder.radio_start.setBackgroundResource(R.drawable.btn_item_radio_play);
			viewHolder.progressBar.setVisibility(View.GONE);
			viewHolder.progressBar_loading_slow.setVisibility(View.GONE);
			
			viewHolder.playing_progressBar.setVisibility(View.GONE);
			break;

		/*选中项：隐藏开始按钮，显示正在播放状态*/
		case 7006:							
		case 7010:
			viewHolder.radio_playing_tag.setVisibility(View.VISIBLE);
			viewHolder.rl.setBackgroundResource(R.drawable.radio_item_playing_bg);
			viewHolder.radio_icon_bg.setBackgroundResource(R.drawable.home_item_icon_playing_bg);
			
			viewHolder.radio_start.setBackgroundResource(R.drawable.btn_item_playing);
			viewHolder.radio_start_bg.setVisibility(View.GONE);
			viewHolder.progressBar.setVisibility(View.GONE);
			viewHolder.progressBar_loading_slow.setVisibility(View.GONE);
			viewHolder.playing_progressBar.setVisibility(View.VISIBLE);
			break;
		
		/*选中项：显示加载进度条和播放按钮*/
		case 7003:
		case 7004:
		case 7005:
		case 7008:
		case 7011:
			viewHolder.radio_playing_tag.setVisibility(View.GONE);
			viewHolder.radio_icon_bg.setBackgroundResource(R.drawable.home_item_icon_bg);
			viewHolder.rl.setBackgroundResource(R.drawable.home_item_bg);
			viewHolder.radio_start_bg.setVisibility(View.GONE);
			viewHolder.radio_start.setBackgroundResource(R.drawable.btn_item_radio_play);
			viewHolder.progressBar.setVisibility(View.VISIBLE);
			viewHolder.progressBar_loading_slow.setVisibility(View.GONE);
			viewHolder.playing_progressBar.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
	
	
	
	
	
	
	/**
	 * 没有选中条目，显示按钮
	 * @param viewHolder
	 */
	private void updateUnSelItemState(ViewHolder viewHolder){
		// Idle look, setting the same widgets as the play-button group in updateSelItemState.
		viewHolder.radio_playing_tag.setVisibility(View.GONE);
		viewHolder.radio_icon_bg.setBackgroundResource(R.drawable.home_item_icon_bg);
		viewHolder.rl.setBackgroundResource(R.drawable.home_item_bg);
		viewHolder.radio_start_bg.setVisibility(View.VISIBLE);
		viewHolder.radio_start.setBackgroundResource(R.drawable.btn_item_radio_play);
		viewHolder.progressBar.setVisibility(View.GONE);
		viewHolder.progressBar_loading_slow.setVisibility(View.GONE);
		viewHolder.playing_progressBar.setVisibility(View.GONE);
	}

	/**
	 * 记录播放状态变化，保留上一次状态
	 */
	public void OnRadioSetStautus(int evtStatus){
		// Keeps the previous status so that updateUI can tell whether it changed.
		statusTag = status;
		status = evtStatus;
	}
	
	public void OnStatusStop(int evt){
		LogUtil.print(5, LOGTAG, "OnStatusStop:"+evt);
		// Saves the playing id and position before clearing them, so that OnStatusResume can
		// restore them.
		PreferencesUtils.putInt(context, "playingId", playingId);
		PreferencesUtils.putInt(context, "playingPosition", playingPosition);
		playingId = -1;
		playingPosition = -1;
	}
	public void OnStatusFailed(int evt){
		LogUtil.print(5, LOGTAG, "OnStatusFailed:"+evt);
		// Unlike stop, failure clears the playing entry without saving it, so a later resume
		// restores whatever the last stop stored.
		playingId = -1;
		playingPosition = -1;
	}
	public void OnStatusResume(int evt){
		LogUtil.print(5, LOGTAG, "OnStatusResume:"+evt);
		playingId = PreferencesUtils.getInt(context, "playingId");
		playingPosition = PreferencesUtils.getInt(context, "playingPosition");
	}
	
	public void updateUI(){
		LogUtil.print(5, LOGTAG, "updateUI() status:" + status);
		LogUtil.print(5, LOGTAG, "updateUI() statusTag:" + statusTag);
		// These statuses never refresh the list.
		if(status == 7004 ||
			status == 7011 ||
			status == 7005)
		{
			return ;
		}
		else if(status == 7001 ||
				status == 7007 ||
				status == 7013 ||
				status == 7002)
		{
			// These statuses refresh the list on every call.
			notifyDataSetChanged();
		}
		else{
			// Both playing-type statuses are folded into 7006, so a switch between them counts as
			// no change. For example, statusTag 7010 with status 7006 leaves both at 7006 and
			// nothing refreshes, while statusTag 7007 with status 7010 refreshes once. The fold
			// also rewrites status itself, which updateSelItemState renders the same way because
			// both values share one case.
			if(status == 7010)
			{
				status = 7006;
			}
			if(statusTag == 7010)
			{
				statusTag = 7006;
			}
			if(statusTag != status && status == 7006)
			{
				LogUtil.print(5, LOGTAG, " updateUI() notifyDataSetChanged");
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 点击播放按钮操作
	 */
	public void onClick(View v) {
		
		// Without a network, the click only shows a tip; nothing is counted or played.
		if(!NetWorkTool.isNetworkAvailable(context)){
			ToastUtil.showMessage(context, context.getString(R.string.tip_net_err));
			return;
		}
		int playNum = (Integer)v.getTag(R.string.tag_playnum);
		int id = (Integer)v.getTag(R.string.tag_id);
		int position = (Integer)v.getTag(R.string.position_tag);
		ViewHolder viewHolder = (ViewHolder)v.getTag(R.string.viewhloder_tag);
		BaseInfo mBaseInfo = (BaseInfo)list.get(position);
		
		// A click on a row that is not already playing raises its shown count by one. For example,
		// a tag of 41 shows " 42" and stores "42" in the entry; a result above 9999 shows " 9999+"
		// and stores nothing.
		if(playingId != id){//非正在播放条目
			if(playNum+1>9999){
				viewHolder.radio_play_num.setText(" 9999+");
			}else{
				viewHolder.radio_play_num.setText(" "+(playNum+1));
				mBaseInfo.saveInfo("play_num", String.valueOf(playNum+1));
			}
		}
		
		// The playing id and position are set before play is called, so any refresh from this
		// point on highlights the clicked row.
		playingId = id;
		playingPosition = position;
		
		boolean isP = MyApplication.getInstance().getTransceiverControl().isPlaying();
		
		// When the player is idle, the row switches to its loading spinner at once. The count
		// update here writes the same playNum+1 as the block above, since both read the tag value,
		// so a row that passes through both blocks is not counted twice.
		if(isP == false)
		{
			viewHolder.radio_start_bg.setVisibility(View.GONE);
			viewHolder.progressBar.setVisibility(View.VISIBLE);
			if(playNum+1>9999){
				viewHolder.radio_play_num.setText(" 9999+");
			}else{
				viewHolder.radio_play_num.setText(" "+(playNum+1));
				mBaseInfo.saveInfo("play_num", String.valueOf(playNum+1));
			}
		}
		
		MyApplication.getInstance().getTransceiverControl().play(mBaseInfo);
	}
	
	/**
	 * Set through setInMeasure and read at the top of getView to skip binding.
	 */
	private boolean mbInMeasure = false;
	@Override
	public void setInMeasure(boolean bIn) {
		mbInMeasure = bIn;
	}
	
	
}

/*
 * Shows one radio station from the parent activity's list: its poster, its column name and its
 * content. Left and right buttons step to the previous or next displayable station and start it
 * through the shared transceiver controller on a worker thread. The activity observes the network
 * monitor and the transceiver controller, and update() turns their status events into UI states: a
 * scale pointer moved by a timer while loading, a blinking light while playing, and both reset
 * when stopped. Losing the network saves the playing station and stops it, and reconnecting
 * resumes it. Observers registered in onCreate are removed in onDestroy.
 */
package com.brinofen.ivrclient.activity.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.BaseActivity;
import com.brinofen.ivrclient.activity.left.RadioActivity2;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.dialog.RadioPopupWindow;
import com.brinofen.ivrclient.net.HttpResult;
import com.brinofen.ivrclient.view.RadioPointer;
import com.brinofen.xlzs03ivrclient.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.SimpleDisplayer;

import org.zalvilor.bean.EvtInfo;
import org.zalvilor.utils.NetWorkTool;
import org.zalvilor.utils.PictureUtils;
import org.zalvilor.utils.PreferencesUtils;
import org.zalvilor.utils.StringUtils;
import org.zalvilor.utils.ToastUtil;

/**
 * 电台播放界面
 */
public class RadioDetailActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * 当前播放的item
	 */
	private int currentPlayIndex = 0;
    /**
     * 即将播放的item
     */
    private int nextCurrentIndex = 0;
    /**
     * 上一个播放的item
     */
    private int lastCurrentIndex = 0;

	/**
	 * 上下文对象
	 */
	private Context mContext;
	
	private ImageView iv_radio_paly_logo;// 电台海报
	private RadioPointer iv_radioScalePointer;
	
	/**
	 * Direction codes for changeRadio: RADIO_ADD moves to nextCurrentIndex and RADIO_REDUCE moves
	 * to lastCurrentIndex.
	 */
	public static final int RADIO_ADD = 0;
	public static final int RADIO_REDUCE = 1;
	public static final int RADIO_LOADING = 0;
	public static final int RADIO_LOAD_DONE = 1;
	
	/**
	 * Period in milliseconds of the timer that moves the scale pointer while loading. Because it
	 * is public static and not final, a change takes effect the next time slide() schedules a
	 * timer.
	 */
	public static int SLIDESPEED = 10;
	
	private boolean isPlaying = false;
	/**
	 * 是否显示加载中
	 */
	private boolean isLoading = false;
	/**
	 * 播放按钮左边的灯
	 */
	private ImageView iv_radio_paly_light;
	/**
	 * 播放按钮
	 */
	private ImageView btn_radio_paly;
	private ImageButton btn_radio_left;
	private ImageButton btn_radio_right;
	
	
	/**
	 * 播放中的新闻数据
	 */
	private BaseInfo playingItem;
	/**
	 * Fetched again from the parent RadioActivity2 each time getDataList runs. The three index
	 * fields point into this list, so they only hold for the list they were computed against.
	 */
	private List<BaseInfo> radioList;
	
	public BaseInfo currentInfo;
	//播放当前电台时，对话框展示
	/**popupwindow**/
	public static RadioPopupWindow popupWindow;
	/**
	 * Last item pushed to the detail views. setRadioDetail skips the refresh when asked to show an
	 * equal item again.
	 */
	private BaseInfo nowShowItem = null;
	public Map<String,List<BaseInfo>> soloMap = new HashMap<String, List<BaseInfo>>();
	public Map<String,Map<String,List<BaseInfo>>> allMap = new HashMap<String, Map<String,List<BaseInfo>>>();
	private View darkView;
	private View viewShowPop;
	/**
	 * One decoded logo serves as the loading image, the failure image and the placeholder that
	 * bitmapShow sets before each poster load.
	 */
	private Bitmap defaultbitmap=null;
	BitmapDisplayConfig mBDC;
	/**
	 * Shared image loader taken from the application's global object registry by class name.
	 * Posters are loaded with it using mBDC.
	 */
	FinalBitmap fb = (FinalBitmap) HBaseApp.getGlobalObjs(FinalBitmap.class.getName());
	/**
	 * timerTask and timer are non-null together only while the loading pointer runs. slide()
	 * creates both, and playMusicShow, stopMusicShow and onDestroy cancel and clear them.
	 */
	myTimerTask timerTask = null;
	Timer timer = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radio_detail);
		mContext = this;
		System.out.println("  mViewPager  +++ onCreate");
		// Views are bound before the observers are registered, because update() may reach the view
		// fields as soon as events arrive.
		initShowViews();
		initData();
	}

	/**
	 * 注册网络和播放状态的观察者
	 */
	public void initData() {
		// Registering routes controller events into update(). The same two registrations are
		// removed in onDestroy so that the controllers stop notifying a destroyed activity.
		MyApplication.getInstance().getNetMonitorControl().addObserver(this);
		MyApplication.getInstance().getTransceiverControl().addObserver(this);
	}

	@Override
	protected void onDestroy() {
		MyApplication.getInstance().getNetMonitorControl().deleteObserver(this);
		MyApplication.getInstance().getTransceiverControl().deleteObserver(this);
		// Clearing isSlide makes any pointer tick already queued on handler h do nothing.
		isSlide=false;
		if(timer!=null){
			timer.cancel();
			timer=null;
			timerTask=null;
		}
		super.onDestroy();
	}

	private void upDateList(){
		/*获取数据**/
    	if(getDataList()){
    		// Finds the playing station in the freshly loaded list, then refreshes the detail
    		// views and recomputes the neighbour indices. If the list is null or empty, all state
    		// is left unchanged.
    		playingItem = MyApplication.getInstance()
							.getTransceiverControl().getInfo();
    		/*正在播放的电台可能不在列表中，此时取第一条设置展示**/
    		if (playingItem != null && ((RadioActivity2)getParent()).isHasRadio(playingItem, radioList)) {
    			// Linear scan that keeps the last position whose id string equals the playing
    			// item's id. For example, a playing id "12" found at position 3 gives
    			// currentPlayIndex 3.
    			for (int i = 0; i < radioList.size(); i++) {
    				String id = (String) playingItem.getInfo("id");
    				String _id = (String) radioList.get(i).getInfo("id");
    				if (id.equals(_id)) {
    					currentPlayIndex = i;
    				}
				}
    		}else{
    			playingItem = radioList.get(0);
    			currentPlayIndex = 0;
    		}
    		/*重新设置展示详情**/
    		Message message = new Message();
    		message.what=1;
    		handler.sendMessage(message);
    		// Neighbours are computed only after currentPlayIndex is settled, and stations whose
    		// status is not "1" are skipped.
    		nextCurrentIndex = nextBaseInfo(currentPlayIndex);
    		lastCurrentIndex = lastBaseInfo(currentPlayIndex);
		}
	}
	
	/**
	 * 电台切换
	 * @param change RADIO_ADD | RADIO_REDUCE
	 */
	private void changeRadio(final int change) {
		// Uses the neighbour indices from the last upDateList or playMusic. playMusic then
		// recomputes them around the new index, so repeated presses keep walking. Any other change
		// value leaves playingItem as it is and plays it again.
		switch (change) {
		case RADIO_ADD:
			playingItem = radioList.get(nextCurrentIndex);
			currentPlayIndex = nextCurrentIndex;
			break;
		case RADIO_REDUCE:
			playingItem = radioList.get(lastCurrentIndex);
			currentPlayIndex = lastCurrentIndex;
			break;
		}
		
		System.out.println("changeRadio(final int change)");
		
		setRadioDetail(playingItem);
		playMusic(playingItem);
	}
	
	/**
	 * 电台详情展示
	 * @param info
	 */
	private void setRadioDetail(final BaseInfo info) {
		// The equals check avoids reloading the text and the poster for the same station.
		// nowShowItem is set on the calling thread before the post.
		if (nowShowItem == null || !nowShowItem.equals(info)) {
			nowShowItem = info;
			// Posted to the UI thread because callers include observer callbacks.
			HBaseApp.post2UIRunnable(new Runnable() {

				@Override
				public void run() {
					if (info != null) {
						//电台内容
						String str = (String) info.getInfo("content");
						if (!TextUtils.isEmpty(str)) {
							tv_radioContent.setText(str);
						}else{
							tv_radioContent.setText("");
						}
						//电台栏目名称
						String str1 = (String) info.getInfo("column_name");
						if (!TextUtils.isEmpty(str1)) {
							tv_radioName.setText(str1);
						}else{
							tv_radioName.setText("");
						}
						//电台海报
						String str2 = (String) info.getInfo("radio_pic_path");
						// An empty poster path shows the bundled logo directly instead of going
						// through bitmapShow.
						if (!TextUtils.isEmpty(str2)) {
							bitmapShow(str2);
						}else{
							iv_radio_paly_logo.setImageResource(R.drawable.icon_radio_play_logo);
						}
					}
				}
			});
		}
	}

	/**
	 * 功能描述：获取全部电台列表,用于切换上一个下一个
	 */
	private boolean getDataList() {
		// getParent() is cast to RadioActivity2, so this activity must be hosted inside that
		// parent. A null or empty list returns false.
		radioList = ((RadioActivity2) getParent()).getDataList();
		if (radioList == null || radioList.size() == 0) {
			return false;
		}
		return true;
	}

	@SuppressLint("HandlerLeak")
	private void initShowViews() {
		myAnimation_Alpha = AnimationUtils.loadAnimation(mContext, R.anim.light_alpha);
		iv_radioScalePointer = (RadioPointer) findViewById(R.id.iv_radioScalePointer);
		iv_radio_paly_light = (ImageView) findViewById(R.id.iv_radio_paly_light);
		iv_radio_paly_logo = (ImageView) findViewById(R.id.iv_radio_paly_logo);
		btn_radio_paly = (ImageView)findViewById(R.id.btn_radio_paly);
		btn_radio_left = (ImageButton)findViewById(R.id.btn_radio_left);
		btn_radio_right = (ImageButton)findViewById(R.id.btn_radio_right);
		tv_radioName = (TextView) findViewById(R.id.tv_radioName);
		tv_radioContent = (TextView) findViewById(R.id.tv_radioContent);
		rl = (RelativeLayout) findViewById(R.id.rl_radio);
		defaultbitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icon_radio_play_logo);
		mBDC = new BitmapDisplayConfig();
		mBDC.setLoadingBitmap(defaultbitmap);
		mBDC.setLoadfailBitmap(defaultbitmap);
		// With no animation set, the poster replaces the placeholder directly.
		mBDC.setAnimation(null);
		// The displayer sets the view's boolean tag to true only after a successful load.
		// bitmapShow reads that tag to decide whether the same URL must be loaded again.
		mBDC.displayer = new SimpleDisplayer() {
			@Override
			public void showSuccess(View imageView, Bitmap bitmap,
					BitmapDisplayConfig config) {
				imageView.setTag(R.string.tag_key_boolean, true);
				super.showSuccess(imageView, bitmap, config);
			}
		};
		
		darkView = findViewById(R.id.view_dark);
		viewShowPop = findViewById(R.id.view_showPop);
		// The popup gets the activity's handler and the dim overlay view.
		popupWindow = new RadioPopupWindow(mContext,handler);
		popupWindow.setDarkView(darkView);
		
		btn_radio_paly.setOnClickListener(this);
		btn_radio_left.setOnClickListener(this);
		btn_radio_right.setOnClickListener(this);
		iv_radio_paly_logo.setOnClickListener(this);
		viewShowPop.setOnClickListener(this);
	}

	@Override
	public void getMessage(Message message) {
		super.getMessage(message);
		
		// A message with what 47 carries an HttpResult in obj and a type in arg1. The loading
		// indicator is dismissed even when obj is null.
		if(message.what == 47){
			//电台详情
			dismissLoading();
			if (null!=message.obj) {
				HttpResult result = (HttpResult)message.obj;
				int type = message.arg1;
				setRadioDetailResult(result,type);
			}
		}else if (message.what == 1) {
			setRadioDetail(playingItem);
		}
	}

	/**
	 * Maps the result to the popup's display codes. Status 0 with a result list gives 1 with the
	 * data, status 0 with no result object gives 3, and any other status gives 2.
	 */
	private void setRadioDetailResult(HttpResult result,int type) {
		/** 电台*/
		int retStatus = result.getStatus();
		if (retStatus == 0) {
			List<BaseInfo> data = null;
			if(result.getResultObject() != null){
				data = (List<BaseInfo>) result.getResultObject();
			}
			if (data != null) {
				popupWindow.showData(1, data);
			} else {
				popupWindow.showData(3, null);
			}
		} else {
			popupWindow.showData(2, null);
		}
	}

	private RelativeLayout rl;
	private TextView tv_radioName;
	private TextView tv_radioContent;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// Stepping needs at least two stations; with only one, the press does nothing. Without a
		// network, only a toast is shown.
		case R.id.btn_radio_left:
			if (!NetWorkTool.isNetworkAvailable(mContext)) {
				ToastUtil.showMessage(
						mContext,
						mContext.getString(R.string.tip_net_err));
			} else {
				if (radioList!=null&&radioList.size()>1) {
					Log.i(LOGTAG, "btn_radio_left");
					changeRadio(RADIO_REDUCE);
				} 
			}
			break;
		case R.id.btn_radio_right:
			if (!NetWorkTool.isNetworkAvailable(mContext)) {
				ToastUtil.showMessage(
						mContext,
						mContext.getString(R.string.tip_net_err));
			} else {
				if (radioList!=null&&radioList.size()>1) {
					Log.i(LOGTAG, "btn_radio_right");
					changeRadio(RADIO_ADD);
				}
			}
			break;
			
		// Play falls back to the first station when none is chosen. If the list is also null,
		// playMusic receives null and its worker skips play.
		case R.id.btn_radio_paly:
			Log.i(LOGTAG, "btn_radio_paly");//音乐播放按钮
			if (playingItem==null) {
				if (radioList!=null) {
					playingItem = radioList.get(0);
				}
			}
			playMusic(playingItem);
			break;
		// Tapping the poster resets the play UI first, then plays on the calling thread. This
		// skips playMusic's network check and its neighbour recomputation.
		case R.id.iv_radio_paly_logo:
			Log.i(LOGTAG, "暂停播放");
			stopMusicShow();
			if (playingItem==null) {
				if (radioList==null||radioList.isEmpty()) {
					break;
				}
				playingItem = radioList.get(0);
			}
			MyApplication.getInstance().getTransceiverControl().play(playingItem);
			break;
		// The popup opens only when a station is known and the popup is not already showing. It is
		// reset to index 0 and selection 0 and given the station's id and description.
		case R.id.view_showPop:
			if (!popupWindow.isShowing() && playingItem != null) {
				darkView.setVisibility(View.VISIBLE);
				popupWindow.showAtLocation(rl, Gravity.BOTTOM|Gravity.CENTER |Gravity.CENTER_HORIZONTAL, 0, 0);
				popupWindow.showData(0, null);
				popupWindow.index = 0;
				popupWindow.setId((String)playingItem.getInfo("id"));
				popupWindow.setDesc((String)playingItem.getInfo("desc"));
				popupWindow.setHas();
				popupWindow.select(0);
			}
			break;
		}
	}

	/**
	 * 动画控制对象
	 */
	private Animation myAnimation_Alpha;

	@Override
	public void update(Observable observable, Object data) {
		EvtInfo event = (EvtInfo) data;
		if (event != null) {
			// Event codes are the controller status values named in each log line. Views are
			// touched only inside runnables posted to the UI thread.
			switch (event.mEvt) {
			case 7008:
				Log.i(LOGTAG, "MsgKey.STATUS_BEGINING");
				upDateList();
				// The 500 ms delay lets a fast stream skip the loading animation. If the status
				// has moved past 7008 by then, the pointer never starts.
				HBaseApp.post2UIDelayed(new Runnable() {
					@Override
					public void run() {
						// Only while the stream is still starting.
						if (MyApplication.getInstance().getTransceiverControl().getStatus() == 7008) {
							btn_radio_paly.setVisibility(View.INVISIBLE);
							loadingMusicShow();
						}
					}
				}, 500L);
				break;
			case 7007:
				//暂停
				Log.i(LOGTAG, "MsgKey.STATUS_STOP");
				HBaseApp.post2UIRunnable(new Runnable() {
					@Override
					public void run() {
						stopMusicShow();
					}
				});
				break;
			case 7006:
				//播放中
				Log.i(LOGTAG, "MsgKey.STATUS_PLAYING");
				// isSlide is cleared before the post, so pointer ticks already queued stop at
				// once.
				isSlide=false;
				HBaseApp.post2UIRunnable(new Runnable() {
					@Override
					public void run() {
						playMusicShow();
					}
				});
				break;
			case 7002:
				Log.i(LOGTAG, "MsgKey.STATUS_LOAD_FAIL");
				HBaseApp.post2UIRunnable(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showMessage(RadioDetailActivity.this, getString(R.string.connected_fail));
						stopMusicShow();
					}
				});
				break;
			case 7013:
				Log.i(LOGTAG, "MsgKey.STATUS_NET_ERROR_RADIO");
				HBaseApp.post2UIRunnable(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showMessage(RadioDetailActivity.this, getString(R.string.tip_net_err));
					}
				});
				break;
			case 7001:
				Log.i(LOGTAG, "MsgKey.STATUS_LOAD_SLOW");
				break;
			case 3001:
				Log.i(LOGTAG, "MsgKey.STATUS_NET_CONNECT");
				// Also picks up the station that case 3000 stopped and marked with 999.
				if (MyApplication.getInstance().getTransceiverControl().isPlaying()
						|| PreferencesUtils.getInt(mContext, "isNeedToResume") == 999) {
					MyApplication.getInstance().getTransceiverControl().resume();
					// The flag is reset to -1 so that a later reconnect does not resume again on
					// the flag alone.
					PreferencesUtils.putInt(mContext, "isNeedToResume", -1);
				}
				break;
			case 3000:
				Log.i(LOGTAG, "MsgKey.STATUS_NET_NOT_CONNECT");
				// Before stopping, saves the station id parsed to an int, its list position, and
				// the resume flag that case 3001 reads.
				if (MyApplication.getInstance().getTransceiverControl().isPlaying()) {
					int id = StringUtils.formatStrToInt((String)playingItem.getInfo("id"));
					PreferencesUtils.putInt(mContext, "playingId", id);
					PreferencesUtils.putInt(mContext, "playingPosition", currentPlayIndex);
					PreferencesUtils.putInt(mContext, "isNeedToResume", 999);
					MyApplication.getInstance().getTransceiverControl().stop();
				}
				break;
			case 7010:
				Log.i(LOGTAG, "MsgKey.STATUS_REPORT");
				break;
			case 7009:
				Log.i(LOGTAG, "MsgKey.ERR_OPEN_URL");
				break;
			case 7011:
				Log.i(LOGTAG, "MsgKey.STATUS_RESUME");
				break;
			case 11111:
				Log.i(LOGTAG, "MsgKey.STATUS_RADIO_LIST_CHANGE");
				// A list change refreshes the list on the UI thread.
				HBaseApp.post2UIRunnable(new Runnable() {
					@Override
					public void run() {
						//电台列表更新
						upDateList();
					}
				});
				break;
			default:
				break;
			}
		}
		// The superclass sees each event after this activity's own handling.
		super.update(observable, data);
	}

	/**
	 * Reads the last requested URL and a success flag from view tags. A new load starts only when
	 * the URL differs or the earlier load did not end in success.
	 */
	private void bitmapShow(String userIcon) {
		String url = (String) iv_radio_paly_logo.getTag(R.string.key_url);
		Boolean hasShow = (Boolean) iv_radio_paly_logo.getTag(R.string.tag_key_boolean);
		iv_radio_paly_logo.setImageBitmap(defaultbitmap);
		if (userIcon != null && !userIcon.equals("")) {
			if (url == null || !url.equals(userIcon) || hasShow == null || hasShow != true) {
				iv_radio_paly_logo.setImageBitmap(defaultbitmap);
				// The tags are set before display so that the success displayer flips the flag to
				// true for this URL.
				iv_radio_paly_logo.setTag(R.string.key_url, userIcon);
				iv_radio_paly_logo.setTag(R.string.tag_key_boolean, false);
				fb.display(iv_radio_paly_logo, userIcon, mBDC);
			}
		} else {
			iv_radio_paly_logo.setTag(R.string.key_url, userIcon);
			iv_radio_paly_logo.setTag(R.string.tag_key_boolean, false);
			iv_radio_paly_logo.setImageBitmap(PictureUtils.getResBitmap(this, R.drawable.icon_radio_play_logo));
		}
	}
	
	private static final int NOTICE_DETAIL = 1;
		
	/**
	 * 加载中UI
	 */
	private void loadingMusicShow() {//滑动
		// isSlide guards against starting slide() a second time while already loading.
		if(!isSlide){
			isSlide = true;
			slide();
		}
	}

	@SuppressLint("NewApi")
	private void playMusicShow() {//播放
		// Stops the pointer and drops the timer, because slide() reschedules only when both timer
		// fields are null.
		isSlide=false;
		if(timer!=null){
			if(timerTask!=null){
				timerTask.cancel();
				timerTask=null;
			}
			timer.cancel();
			timer=null;
		}
		//播放动画:改成alpha变化
		iv_radio_paly_light.setVisibility(View.VISIBLE);
		iv_radio_paly_light.clearAnimation();
		iv_radio_paly_light.startAnimation(myAnimation_Alpha);
	}
	
	@SuppressLint("NewApi")
	private void stopMusicShow() {
		isSlide=false;//暂停
		if(timer!=null){
			if(timerTask!=null){
				timerTask.cancel();
				timerTask=null;
			}
			timer.cancel();
			timer=null;
		}
		btn_radio_paly.setVisibility(View.VISIBLE);
		iv_radio_paly_light.setVisibility(View.INVISIBLE);
		iv_radio_paly_light.clearAnimation();
		
	}
	
	/**
	 * 播放效果
	 */
	private void slide() {
		// Hides the light and starts ticking every SLIDESPEED ms from now. A timer that is already
		// running is kept, since both fields must be null to create a new one.
		iv_radio_paly_light.setVisibility(View.INVISIBLE);
		iv_radio_paly_light.clearAnimation();
		if(timerTask==null&&timer==null){
			timerTask=new myTimerTask();
			// A daemon timer thread does not keep the process alive by itself.
			timer = new Timer(true);
			timer.schedule(timerTask, 0, SLIDESPEED);
		}
	}
	
	/**
	 * Runs on the timer thread and only posts what 0 to h, so slideMove runs on the thread that
	 * created h with the activity.
	 */
	private class myTimerTask extends TimerTask{
		@Override
		public void run() {
			Message m=new Message();
			h.sendEmptyMessage(0);
		}
	}
	
	private Handler h=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				// Ticks already queued when isSlide is cleared are dropped here.
				if(isSlide){
					iv_radioScalePointer.slideMove();
				}
				break;
			}
		}
	};
	
	private boolean isSlide = false;
	
	/**
	 * 播放音乐
	 * 
	 * @param info
	 *            要播放的电台
	 */
	private void playMusic(final BaseInfo info) {
		// Neighbours are recomputed around currentPlayIndex before the network check, so stepping
		// stays consistent even when playback is refused.
		nextCurrentIndex = nextBaseInfo(currentPlayIndex);
        lastCurrentIndex = lastBaseInfo(currentPlayIndex);
		if (!NetWorkTool.isNetworkAvailable(mContext)) {
			ToastUtil.showMessage(
					mContext,
					mContext.getString(R.string.tip_net_err));
		} else{
			// play runs on a worker thread, and its status comes back through update().
			HBaseApp.post2WorkRunnable(new Runnable() {
				@Override
				public void run() {
					if (info != null) {
						MyApplication.getInstance().getTransceiverControl().play(info);
					}
				}
			});
		}
	}
	/**
     * 功能描述：获取下一个BaseInfo在数据源中的索引
     *
     * @param position
     * @return
     */
    private int nextBaseInfo(int position) {
        // Walks forward with wraparound and stops at the first station whose status is "1", or
        // back at the start. For example, with size 4, position 3 and statuses "0", "1" for
        // positions 0 and 1, it checks 0, skips it and returns 1. If no station qualifies, it
        // returns position, and a one-item list returns 0 at once.
        int next = position;
        do { // 跳过列表不显示的电台(status不为1)
            next = next == radioList.size() - 1 ? 0 : next + 1;
        } while (next != position && !"1".equals(radioList.get(next).getInfo("status")));
        return next;
    }

    /**
     * 功能描述：获取上一个BaseInfo在数据源中的索引
     *
     * @param position
     * @return
     */
    private int lastBaseInfo(int position) {
        // Mirror of nextBaseInfo going backward. For example, with size 4 and position 0, it
        // checks 3, then 2, and so on, until a station with status "1" or position itself is
        // reached.
        int last = position;
        do { // 跳过列表不显示的电台(status不为1)
            last = last == 0 ? radioList.size() - 1 : last - 1;
        } while (last != position && !"1".equals(radioList.get(last).getInfo("status")));
        return last;
    }
	private int playId = -1;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false reports Back as unhandled here instead of passing it to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Runs the app's main screen: a left sliding menu of radio buttons, where each selection starts a
 * child activity whose window is placed inside the mTabPager container through the activity
 * group's local manager. onCreate needs its init steps in order: the drawer setup builds the menu
 * that holds the buttons, and initData checks one of them, which opens the first tab through
 * mTabPager. The activity also observes the download list and the login controller, and update()
 * turns their events into avatar loads or download-badge changes on the UI thread. A broadcast
 * receiver maps play/pause and next-track actions onto the shared player control.
 */
package com.brinofen.ivrclient.activity;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.My.MyActivity;
import com.brinofen.ivrclient.activity.left.ExcellendSpeechActivity;
import com.brinofen.ivrclient.activity.left.HomeActivity;
import com.brinofen.ivrclient.activity.left.LeftFreeZoneActivity;
import com.brinofen.ivrclient.activity.left.MoreActivity;
import com.brinofen.ivrclient.activity.left.RadioActivity2;
import com.brinofen.ivrclient.activity.left.SortActivity;
import com.brinofen.ivrclient.activity.left.VoiceMagazineActivity;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.control.BehaviorManager;
import com.brinofen.ivrclient.control.NotifyManager;
import com.brinofen.ivrclient.control.PlayerControl;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.db.DBTableInfo;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.ivrclient.util.DialogUtil;
import com.brinofen.xlzs03ivrclient.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.SimpleDisplayer;

import org.zalvilor.asr.AsrCtrl;
import org.zalvilor.bean.EvtInfo;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.PictureUtils;
import org.zalvilor.utils.PreferencesUtils;
import org.zalvilor.utils.ToastUtil;

public class IVRClientActivity extends ActivityGroup implements RadioGroup.OnCheckedChangeListener, Observer {
	/**
	 * Replaced in initDrawerGarment by the pixel width of a drawable before the sliding menu is
	 * built, so this default only stands if that step is skipped.
	 */
	private int leftMenuWidth = 300;
	// 左侧菜单
	public SlidingMenu menu;
	private String LOGTAG = IVRClientActivity.class.getSimpleName();

	private LinearLayout mTabPager;
	// 登录icon
	private ImageView imageView_login_icon;
	// 头像
	private ImageView imageView_photo;
	private RadioGroup rbMenu;
	private RadioButton rb_home, rb_sort, rb_voice_magazine;
	private RadioButton rb_my, rb_more, rb_radio, rb_zhuanti,rb_excellent_speech;

	private CheckBox cb_my;
	private FinalBitmap fb; // 下载头像
	private final int DOWNLOAD_USER_ICON_SUCCESS = 1001;
	private BitmapDisplayConfig mBDC;

	private String mUrlUserPhoto;

	private TextView tv_down_number;
	private RelativeLayout rl_down_number;


	/**
	 * Rounded avatar made on a worker thread by the displayer; kept here so onDestroy can recycle
	 * it.
	 */
	Bitmap mBitmap2 = null;
	/**
	 * Created as a field of the activity, so it runs on the main thread; worker threads and
	 * observer callbacks hand it bitmaps so that the image view is only touched here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 处理消息
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				// The bitmap for this code was already rounded on the worker thread in
				// showSuccess, so it is set as is.
				case DOWNLOAD_USER_ICON_SUCCESS:
					if (msg.obj != null) {
						imageView_photo.setImageBitmap((Bitmap) msg.obj);
					}
					break;

				// Code 1005 is forwarded unchanged from update(), carrying a bitmap that has not
				// been rounded yet, so rounding happens here before display.
				case 1005:
					if (msg.obj != null) {
						imageView_photo.setImageBitmap(PictureUtils.getRoundedCornerBitmap((Bitmap) msg.obj));
					}
					break;
				default:
					break;
				}
			}
		}
	};



	/**
	 * Tab indexes passed to onCheckedChanged(int); each one picks the child activity class, its
	 * string id in the local activity manager and the behavior code that is saved.
	 */
	private final int TAB_HOME = 0, TAB_SORT = 1, TAB_MY = 2, TAB_MORE = 3, TAB_ZHUANTI = 4, TAB_DIANTAI = 5,
			TAB_EXCELLENT_SPEECH = 6,TAB_VOICE_MAGAZINE=7;

	/** BroadcastReceiver 接收广播 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		// Reads the shared player on every broadcast, so the state checks below see the player's
		// current state.
		public void onReceive(Context context, Intent intent) {

			PlayerControl playercontrol = MyApplication.getInstance().getPlayerControl();

			if (intent.getAction().equals("com.brinofen.ivrclient.music.control")) { // 播放和暂停 控制

				// Toggle requests are dropped while a track is still preparing or while the
				// test-playback flag is set.
				if (playercontrol.isPrepareing() || MyApplication.getInstance().getSysCfg().isPlayTestPlaying)
					return;

				Bundle bundle = intent.getExtras();
				boolean isPlay = false;
				if (bundle != null) {
					isPlay = bundle.getBoolean("isPlay");
				}
				
				// Checked in order: a playing track is paused, a paused one resumes, and otherwise
				// the current track starts again from its stored position.
				if (playercontrol.isPlaying()) {
					playercontrol.pause();
				} else if (playercontrol.isPause()) {
					playercontrol.resume(true);
				}else if (playercontrol.isPrepareing() && isPlay) {// 网络中断
					playercontrol.pause();
				}else  {			
					playercontrol.play(playercontrol.getCurMusic(), playercontrol.getCurPosition()); 
				}

			} else if (intent.getAction().equals("com.brinofen.ivrclient.music.next")) { // 下一曲
				if (MyApplication.getInstance().getSysCfg().isPlayTestPlaying)
					return;
				playercontrol.playNextOneByUser();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because window features can't be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApplication.getInstance().getLocalActMgr().addActivity(this);// 添加到activity管理
		MyApplication.getInstance().getDownLoaderList().addObserver(this);
		setContentView(R.layout.activity_main);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		NotifyManager.getInstance(this).showNotification(null);

		// 语音识别
		String key = AsrCtrl.class.getName();
		// Stored in the global object map under the class name as key, so other code can look the
		// recognizer up with AsrCtrl.class.getName().
		HBaseApp.setGlobalObjs(key, new AsrCtrl(this).setName("APP_NAME_PLACEHOLDER&developerid=0").setIp("recog.zalravan.cn")
				.setType("0").setExFunc(true));
		
		// Order matters: initDrawerGarment looks up views inside the menu, and initData's
		// setChecked fires the listener, which uses mTabPager from initView.
		initView();
		initDrawerGarment();
		initData();
		initRegisterReceiver();

	}

	/** 初始化view */
	private void initView() {
		mTabPager = (LinearLayout) findViewById(R.id.main_base);
	}

	/** 设置移动界面，静态设置 */
	private void initDrawerGarment() {
		MyApplication.getInstance().getLoginCtrl().addObserver(this);

		// 设置头像下载配置
		mBDC = new BitmapDisplayConfig();
		mBDC.setAnimation(null);
		mBDC.setAnimationType(1);
		// Shown in the avatar view while the real photo downloads.
		mBDC.setLoadingBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.login_icon_default));
		// Replaces the default display step: the downloaded bitmap is rounded on a worker thread
		// and sent to the handler, which sets it on imageView_photo.
		mBDC.displayer = new SimpleDisplayer() {

			@Override
			public void showSuccess(View imageView, final Bitmap bitmap, BitmapDisplayConfig config) {
			
				if (bitmap != null) {
					HBaseApp.post2WorkRunnable(new Runnable() {

						@Override
						public void run() {
							mBitmap2 = PictureUtils.getRoundedCornerBitmap(bitmap);

							if (mBitmap2 != null) {
								Message message = new Message();
								message.what = DOWNLOAD_USER_ICON_SUCCESS;
								message.obj = mBitmap2;
								handler.sendMessage(message);
							}
						}
					});
				}
			}

		};

		// Same shared loader that update() and disPlayUserPhoto use to fetch the avatar.
		fb = (FinalBitmap) HBaseApp.getGlobalObjs(FinalBitmap.class.getName());

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_to_home_n);
		// The drawable is decoded only to read its width, which becomes the menu's behind width;
		// the bitmap is recycled right after, and this must happen before initSlidingMenu uses
		// leftMenuWidth.
		leftMenuWidth = bitmap.getWidth();
		bitmap.recycle();

		initSlidingMenu();
		// These lookups work only after initSlidingMenu has inflated the menu layout through
		// setMenu.
		imageView_login_icon = (ImageView) menu.getMenu().findViewById(R.id.imageView_login_icon);
		imageView_photo = (ImageView) menu.getMenu().findViewById(R.id.imageView_photo);
		rbMenu = (RadioGroup) menu.getMenu().findViewById(R.id.rg_menu);
		cb_my = (CheckBox) menu.getMenu().findViewById(R.id.img_menu_tips);
		cb_my.setChecked(false);
		rb_my = (RadioButton) menu.getMenu().findViewById(R.id.rb_my);
		rb_radio = (RadioButton) menu.getMenu().findViewById(R.id.rb_radio);
		rb_home = (RadioButton) menu.getMenu().findViewById(R.id.rb_home);
		rb_more = (RadioButton) menu.getMenu().findViewById(R.id.rb_more);
		rb_sort = (RadioButton) menu.getMenu().findViewById(R.id.rb_sort);
		rb_zhuanti = (RadioButton) menu.getMenu().findViewById(R.id.rb_zhuanti);
		rb_excellent_speech = (RadioButton) menu.getMenu().findViewById(R.id.rb_excellent_speech);
		rb_voice_magazine = (RadioButton) menu.getMenu().findViewById(R.id.rb_voice_magazine);
		// bNewVersion decides which tab set is visible; it also picks the menu layout in
		// initSlidingMenu, so both places must agree.
		if (SysConfig.bNewVersion) {
			rb_home.setVisibility(View.GONE);
			rb_more.setVisibility(View.GONE);
			rb_sort.setVisibility(View.GONE);
			rb_zhuanti.setVisibility(View.GONE);
			rb_excellent_speech.setVisibility(View.VISIBLE);
			rb_voice_magazine.setVisibility(View.VISIBLE);
		} else {
			rb_home.setVisibility(View.VISIBLE);
			rb_more.setVisibility(View.VISIBLE);
			rb_sort.setVisibility(View.VISIBLE);
			rb_zhuanti.setVisibility(View.VISIBLE);
			rb_excellent_speech.setVisibility(View.GONE);
			rb_voice_magazine.setVisibility(View.GONE);
		}

		rl_down_number = (RelativeLayout) menu.getMenu().findViewById(R.id.rl_down_number);
		tv_down_number = (TextView) menu.getMenu().findViewById(R.id.tv_down_number);

		// Set last, so setChecked(false) above fires nothing; the first real selection comes from
		// initData.
		rbMenu.setOnCheckedChangeListener(this);

	}

	private void initData() {
		Intent intent = getIntent();
		// An intent with the isMaintain marker opens the My tab; otherwise the default tab depends
		// on bNewVersion.
		if (isIntentNull(intent)) {// 下载完成，显示我的
			rb_my.setChecked(true);
		} else {
			if (!SysConfig.bNewVersion) {
				rb_home.setChecked(true);
			} else {
				rb_excellent_speech.setChecked(true);
			}
		}

		Boolean isLogin = MyApplication.getInstance().getSysCfg().isLoginSuccess;
		// The avatar is loaded at start only when the config already reports a successful login;
		// later logins arrive through update().
		if (isLogin) {
			LogUtil.e(LOGTAG, "已经登录");
			disPlayUserPhoto();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the drawer whenever the activity leaves the foreground, so it is shut when the
		// user comes back.
		closeLeftMenu();
	}

	/**
	 * Swaps the content area: it picks the class and id for the tab, saves a behavior code, starts
	 * or brings forward the child under that id, and puts the child's decor view into mTabPager.
	 */
	public void onCheckedChanged(int flag) {
		closeLeftMenu();
		// android中用于在新的Activity之间传递数据或打开一个新Activity的类，或则其他的参数,
		Intent intent = new Intent();
		String strFlag = "", behaviorType = "";

		switch (flag) {
		case TAB_HOME:// 首页
			behaviorType = "15";
			strFlag = "TAB_HOME";
			intent.setClass(this, HomeActivity.class);
			break;
		case TAB_SORT:// 分类
			behaviorType = "17";
			strFlag = "TAB_SORT";
			intent.setClass(this, SortActivity.class);
			break;
		case TAB_MY:// 我的
			behaviorType = "16";
			strFlag = "TAB_MY";
			intent.setClass(this, MyActivity.class);
			break;
		case TAB_MORE:// 更多
			behaviorType = "20";
			strFlag = "TAB_MORE";
			intent.setClass(this, MoreActivity.class);
			break;

		case TAB_ZHUANTI:// 专题
			behaviorType = "18";
			strFlag = "TAB_ZHUANTI";
			intent.setClass(this, SpecialActivity.class);
			break;
		case TAB_DIANTAI:// 电台
			behaviorType = "19";
			strFlag = "TAB_DIANTAI";
			intent.setClass(this, RadioActivity2.class);
			break;
		case TAB_EXCELLENT_SPEECH:// 语音广角
			behaviorType = "30";
			// Blacklisted users get a different activity under the same string id, so both share
			// one slot in the local manager.
			if (MyApplication.getInstance().getSysCfg().isBlackList()) {// 黑名单
				LogUtil.e(LOGTAG, "黑名单");
				strFlag = "TAB_EXCELLENT_SPEECH";
				intent.setClass(this, LeftFreeZoneActivity.class);
			} else {
				strFlag = "TAB_EXCELLENT_SPEECH";
				intent.setClass(this, ExcellendSpeechActivity.class);
			}
            break;
		case TAB_VOICE_MAGAZINE:// 移动杂志 
	        behaviorType = "31";
			strFlag = "TAB_VOICE_MAGAZINE";
			intent.setClass(this, VoiceMagazineActivity.class);
			break;
		default:
			break;
		}

		// 行为类型上传
		BehaviorManager behaviorManager = (BehaviorManager) HBaseApp
				.getGlobalObjs(BehaviorManager.class.getName());
		// The behavior is saved before the child starts, so a tab switch is recorded even if the
		// switch fails afterwards.
		behaviorManager.saveBehavior("", "", behaviorType);

		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// The previous child's view is removed first so that only one tab's view sits in the
		// container.
		mTabPager.removeAllViews();
		View view = getLocalActivityManager().startActivity(strFlag, intent).getDecorView();
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		mTabPager.addView(view);
		view.bringToFront();

	}

	public void onclick_my(View v) {
		rb_my.setChecked(true);
	}

	/** 显示左侧菜单 */
	public void showLeftMenu() {
		menu.showMenu(true);
	}

	/** 关闭侧滑菜单 */
	public void closeLeftMenu() {
		if (menu.isMenuShowing()) {
			menu.showContent();
		}
	}

	/** 设置侧滑菜单是否可用 */
	public void setDrawerEnabled(boolean enabled) {
		menu.setEnabled(enabled);
	}

	public boolean getDrawerOpened() {
		return menu.isMenuShowing();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each case clears the cb_my tip except the My button, which sets it; the isChecked test
		// passes the tab on only when that button is the one now checked.
		LogUtil.e("", "checkedId:" + checkedId);
		switch (checkedId) {
		case R.id.rb_excellent_speech:
			cb_my.setChecked(false);
			if (rb_excellent_speech.isChecked()) {
				onCheckedChanged(TAB_EXCELLENT_SPEECH);
			}
			break;
			
		case R.id.rb_voice_magazine:
			cb_my.setChecked(false);
			if (rb_voice_magazine.isChecked()) {
				onCheckedChanged(TAB_VOICE_MAGAZINE);
			}
			
			break;
		case R.id.rb_home:
			cb_my.setChecked(false);
			if (rb_home.isChecked()) {
				onCheckedChanged(TAB_HOME);

			}
			break;
		case R.id.rb_sort:
			cb_my.setChecked(false);
			if (rb_sort.isChecked()) {
				onCheckedChanged(TAB_SORT);
			}
			break;

		case R.id.rb_radio:// 电台
			cb_my.setChecked(false);
			if (rb_radio.isChecked()) {
				onCheckedChanged(TAB_DIANTAI);
			}
			break;

		case R.id.rb_zhuanti:// 专题
			cb_my.setChecked(false);
			if (rb_zhuanti.isChecked()) {
				onCheckedChanged(TAB_ZHUANTI);
			}
			break;
		case R.id.rb_more:// 更多
			cb_my.setChecked(false);
			if (rb_more.isChecked()) {
				onCheckedChanged(TAB_MORE);
			}
			break;

		case R.id.rb_my:
			cb_my.setChecked(true);
			if (rb_my.isChecked()) {
				onCheckedChanged(TAB_MY);

			}
			break;
		default:
			break;

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {// 重复进入activity
		// When the activity is re-entered with the maintain marker, checking rb_my triggers the
		// listener and switches to the My tab.
		if (isIntentNull(intent)) {
			rb_my.setChecked(true);
		}
		super.onNewIntent(intent);
	}

	private boolean isIntentNull(Intent intent) {
		// True only for a non-null intent whose int extra isMaintain equals 1000; a missing extra
		// reads as 0, so it gives false.
		return null != intent && 1000 == intent.getIntExtra("isMaintain", 0);
	}

	/** 退出应用 */
	public void onclick_quit(View v) {
		// Any busy playback, preparation, download or transceiver chooses the dialog that warns
		// about losing listening; otherwise the plain exit dialog is shown.
		if (MyApplication.getInstance().getPlayerControl().isPlaying()
				|| MyApplication.getInstance().getPlayerControl().isPrepareing()
				|| MyApplication.getInstance().getDownLoaderList().isDownloading()
				|| MyApplication.getInstance().getTransceiverControl().isPlaying()) {
			LogUtil.print(5, LOGTAG, "onclick_quit isPlaying");
			DialogUtil.getInstance().showListenEixtTips(this);
		} else {
			LogUtil.print(5, LOGTAG, "onclick_quit");
			DialogUtil.getInstance().showEixtTips(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The badge is refreshed on each resume from a stored preference; a missing key gives 0,
		// which hides it.
		showDownloadNumber(PreferencesUtils.getInt(this, "down_num_key", 0));
	}

	/**
	 * Time of the back press that last showed the quit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	long firstClick;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes an open drawer before any exit handling.
			if (menu.isMenuShowing()) { // 关闭左侧菜单
				menu.showContent();
			} else {
				if (MyApplication.getInstance().getPlayerControl().isPlaying()
						|| MyApplication.getInstance().getPlayerControl().isPrepareing()
						|| MyApplication.getInstance().getDownLoaderList().isDownloading()
						|| MyApplication.getInstance().getTransceiverControl().isPlaying()) {
					onclick_quit(new View(this));
				} else {
					long secondClick = System.currentTimeMillis();
					// Exits on a second press within 2000 ms: a press at 10000 shows the toast and
					// stores 10000, a press at 11500 (gap 1500) exits, a press at 12500 (gap 2500)
					// shows the toast again.
					if (secondClick - firstClick > 2000) {
						ToastUtil.showMessage(this, getResources().getString(R.string.quit_tips));
						firstClick = secondClick;
					} else {
						MyApplication.getInstance().exit();
					}
				}
			}
		} else {
			// Only non-back keys reach the superclass; back is always consumed by returning true.
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data != null) {
			EvtInfo evt = (EvtInfo) data;
			switch (evt.mEvt) {
			case 1001:// 圆角头像下载
				// The photo URL is read from the event's BaseInfo; the view work is posted to the
				// UI thread, and the background drawable depends on the monthly flag.
				final String photoURL = (String) ((BaseInfo) evt.mObject).getInfo("photo_url");
				HBaseApp.post2UIRunnable(new Runnable() {
					@Override
					public void run() {
						fb.display(imageView_photo, photoURL, mBDC);
						if (MyApplication.getInstance().getSysCfg().isMonthly()) {
							// 头像背景
							imageView_login_icon.setImageResource(R.drawable.login_icon_vipbg);
						} else {
							imageView_login_icon.setImageResource(R.drawable.login_icon_bg);
						}
					}
				});
				break;

			case 1005:
				// The bitmap is passed to the handler, which rounds it before showing it.
				Message message = new Message();
				message.what = 1005;
				message.obj = evt.mObject;
				handler.sendMessage(message);
				break;
			case 8000:
				HBaseApp.post2UIRunnable(new Runnable() {
					@Override
					public void run() {
						// Reads the count from the download list at run time, so the value shown
						// is the newest one when the runnable runs.
						showDownloadNumber(MyApplication.getInstance().getDownLoaderList().getAddNumber());// 显示下载数量
					}
				});
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		// The receiver registered in onCreate is unregistered here. The download-list observer and
		// the login-control observer added in initDrawerGarment() are both removed in this method.
		super.onDestroy();
		MyApplication.getInstance().getLocalActMgr().clearActivity(this);// 清除activity管理
		MyApplication.getInstance().getDownLoaderList().deleteObserver(this);// 移除观察者
		MyApplication.getInstance().getLoginCtrl().deleteObserver(this);
		unregisterReceiver(receiver);

		// Drops the displayer, whose anonymous class holds this activity, and then the config
		// itself.
		mBDC.displayer = null;
		mBDC = null;
		PictureUtils.recycleBitmap(mBitmap2);
	}

	/** 注册播放具体控制广播 */
	private void initRegisterReceiver() {
		IntentFilter filter = new IntentFilter();// 播放和暂停
		filter.addAction("com.brinofen.ivrclient.music.control");
		filter.addAction("com.brinofen.ivrclient.music.null");// 暂不用
		filter.addAction("com.brinofen.ivrclient.music.next"); // 下一曲

		registerReceiver(receiver, filter);
	}

	/** 从缓存中获取用户信息并显示出来 */
	private void disPlayUserPhoto() {
		// The photo URL comes from cached user info; fb is fetched again from the global map
		// before the display is posted to the UI thread.
		BaseInfo info = MyApplication.getInstance().getSysCfg().getUserInfo();
		LogUtil.e(LOGTAG, "info==" + (info == null));
		mUrlUserPhoto = (String) info.getInfo("photo_url"); // 头像
		LogUtil.e(LOGTAG, "mUrlUserPhoto==" + (mUrlUserPhoto == null));

		if (mUrlUserPhoto != null) {
			fb = (FinalBitmap) HBaseApp.getGlobalObjs(FinalBitmap.class.getName());
			HBaseApp.post2UIRunnable(new Runnable() {

				@Override
				public void run() {
					fb.display(imageView_photo, mUrlUserPhoto, mBDC);
					if (MyApplication.getInstance().getSysCfg().isMonthly()) {
						// 头像背景
						imageView_login_icon.setImageResource(R.drawable.login_icon_vipbg);
					} else {
						imageView_login_icon.setImageResource(R.drawable.login_icon_bg);
					}

				}
			});
		}
	}

	/** 从数据库获取下载中的数据 */
	@SuppressWarnings("unused")
	private void onMyDownLoad() {
		// The flag is false only while queued downloads are being re-added and paused, and set
		// true again when that is done.
		MyApplication.getInstance().getSysCfg().isToPoastAddDownFinish = false;

		// Loads rows from TB_DOWNLOAD_LIST whose DL_STATE is '4', ordered by _ID ascending, adds
		// them to the downloader and then pauses the whole list.
		List<BaseInfo> list = SQLiteManager.getInstance().getBaseInfoList("TB_DOWNLOAD_LIST",
				DBTableInfo.COL_BUSINESS_DETAIL_RECORD, "DL_STATE='4'", "_ID asc");
		MyApplication.getInstance().getDownLoaderList().addDownUrl(this, list);
		MyApplication.getInstance().getDownLoaderList().pauseDownList();

		MyApplication.getInstance().getSysCfg().isToPoastAddDownFinish = true;
	}

	private void showDownloadNumber(int number) {
		// A count of zero hides the badge; any other value is shown as its decimal text.
		if (number == 0) {
			rl_down_number.setVisibility(View.GONE);
		} else {
			rl_down_number.setVisibility(View.VISIBLE);
			tv_down_number.setText(String.valueOf(number));
		}
	}

	/** 全屏侧滑 */
	public void setTouchTargetWidthAll() {
		// Lets a swipe anywhere on the content open the menu.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	/** 禁止触摸侧滑 */
	public void setTouchTargetWidthSide() {
		// Turns off opening the menu by swipe; it can still be opened in code through
		// showLeftMenu.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}

	/* 左侧菜单栏设置 */
	private void initSlidingMenu() {
		// configure the SlidingMenu
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setBehindWidth(leftMenuWidth);

		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		menu.setFadeDegree(0.35f);
		// SLIDING_CONTENT wraps only the content view, so the window decoration stays in place
		// while the content slides.
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMode(SlidingMenu.LEFT);
		// The layout chosen here must contain every id that initDrawerGarment looks up, because
		// each lookup result is used without a null check.
		menu.setMenu(SysConfig.bNewVersion ? R.layout.menu_home_left_dingzhi : R.layout.menu_home_left);
	}

}

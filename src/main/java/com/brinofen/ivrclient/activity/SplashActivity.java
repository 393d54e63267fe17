/*
 * Shows the splash screen, optionally with a cached provider picture as background, and decides
 * where the app goes next. onCreate waits 200 ms, then either opens the guide or starts a 3-second
 * timer and an update check. All outcomes arrive as messages on the shared handler. The timer
 * leads to the main screen, a server result leads to maintenance or the update dialog, and with no
 * network the locally stored forced-update info is checked instead. Update and maintenance
 * messages cancel the timer so the splash does not also navigate to the main screen.
 */
package com.brinofen.ivrclient.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.control.BehaviorManager;
import com.brinofen.ivrclient.control.GetDateThread;
import com.brinofen.ivrclient.control.HttpManager;
import com.brinofen.ivrclient.control.SystemMaintenanceActivity;
import com.brinofen.ivrclient.data.Constant;
import com.brinofen.ivrclient.data.ConstantTools;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.db.DBTableInfo;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.ivrclient.net.HttpResult;
import com.brinofen.ivrclient.service.VersionDownService;
import com.brinofen.xlzs03ivrclient.R;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.zalvilor.utils.DeviceUtil;
import org.zalvilor.utils.DownPicUtil;
import org.zalvilor.utils.FileUtils;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.NetWorkTool;
import org.zalvilor.utils.PictureUtils;
import org.zalvilor.utils.PreferencesUtils;
import org.zalvilor.utils.thread.SimpleTask;
import org.zalvilor.utils.thread.ThreadPoolManager;

public class SplashActivity extends BaseActivity {
	private View mLayout;// 背景的布局
	/**
	 * Message codes for handler; GOTO_MAINACTIVITY is sent by the timer task and by
	 * onActivityResult.
	 */
	private final int GOTO_MAINACTIVITY = 1001;
	private final int GOTO_UPDATEAPP = 1002;// 升级APP
	private final int GOTO_SYSTEMWEIHU = 1003;// 服务器维护
	private final int GOTO_CHECK_UPDATA = 1004; // 启动时检测升级

	private String phone;
	private Timer timer;
	/**
	 * Set back to false whenever a stored provider row exists; LoadSpIcon uses the cached picture
	 * only while this is false.
	 */
	private boolean hasUpdateSpInfo = false;// 是否有最新服务商信息,默认没有
	private String SpIconUrl = "";
    /**
     * Cached pictures are stored here under the file name DownPicUtil derives from their URL, so a
     * later launch can find them again.
     */
    private String SpIconPath = Constant.PAHT_ROOT + "/pic" + File.separator;//闪屏图片路径
	/**
	 * Holds the background decoded by LoadSpIcon; it is recycled in onDestroy.
	 */
	Bitmap mBitmap = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		mLayout = findViewById(R.id.rl_layout);

		// The stored picture is applied before the layout becomes visible, so the splash never
		// appears first without it.
		if (SysConfig.bNewVersion) {
			ReadSpInfoFromDB();
			LoadSpIcon();
		}
        mLayout.setVisibility(View.VISIBLE);

		// All navigation is deferred 200 ms so the splash layout is drawn before any other screen
		// is started.
		HBaseApp.post2UIDelayed(new Runnable() {

			@Override
			public void run() {
				checkNewVersion();
				readRecentListenRecord();
				// A first run goes straight to the guide and finishes, so no timer or update check
				// is started on that path.
				if (GuideActivity.isFirst) {
					Intent intent = new Intent(SplashActivity.this,
							GuideActivity.class);
					startActivity(intent);
					finish();
				} else {
					// A daemon timer, so it does not keep the process alive; task fires once after
					// 3000 ms unless an update or maintenance message cancels it first.
					timer = new Timer(true);
					timer.schedule(task, 3000);
					boolean networkFlag = NetWorkTool
							.isNetworkAvailable(SplashActivity.this);
					// The check runs on the thread pool and reports back through handler messages,
					// never by touching views directly.
					if (networkFlag) {// 启动时联网检测更新
						CheckUpdateThread checkUpdateThread = new CheckUpdateThread();
						ThreadPoolManager.getInstance().addTask(
								checkUpdateThread);
					} else {// 无网络时检查本地保存的升级信息
						// Offline, the handler re-checks the update info saved on an earlier
						// launch.
						Message message = new Message();
						message.what = GOTO_CHECK_UPDATA;
						handler.sendMessage(message);
					}
					// 统计
					BehaviorManager behavmgr = (BehaviorManager) HBaseApp
							.getGlobalObjs(BehaviorManager.class.getName());
					// Records an entry behavior, then uploads it.
					behavmgr.saveBehavior("", "", "1");
					behavmgr.uploadBehavior();// 进入程序统计
				}
			}
		}, 200);

	}

	/**
	 * 功能：从数据库中读入服务商信息
	 * 
	 * @param void
	 * @return void
	 * */
	private void ReadSpInfoFromDB() {

		// Only the splash picture URL is read from the stored provider row; with no row SpIconUrl
		// stays empty and LoadSpIcon does nothing.
		BaseInfo info = SQLiteManager.getInstance().getBaseInfo(
				"TB_SP_INFO", DBTableInfo.COL_SP_INFO, null);
		if (info != null) {
			hasUpdateSpInfo = false;
			SpIconUrl = (String) info.getInfo("splashicon");
		}
		// The refresh reports to handler, where case 101 fetches any new picture for later
		// launches.
		GetDateThread gdt = new GetDateThread(handler, GetDateThread.CMD_SP_INFO);
		gdt.start();
	}

	/**
	 * 功能：加载服务商闪屏图片
	 * 
	 * @param void
	 * @return void
	 * */
	private void LoadSpIcon() {
		// Requires a non-empty URL; the picture is read only from the SD card cache.
		if ((hasUpdateSpInfo == false) && (SpIconUrl != null)
				&& (!SpIconUrl.equals(""))) {
			if (!FileUtils.isHaveSDCard()) {
				LogUtil.e(LOGTAG, "读取时SD卡不存在");
				return;
			}
			// Width is passed for both bounds, so the picture is reduced to fit a square of the
			// screen width.
			mBitmap = PictureUtils.reducePic(
					SpIconPath + DownPicUtil.getFileFullName(SpIconUrl),
					MyApplication.getInstance().getScreenUtil().getWidth(this),
					MyApplication.getInstance().getScreenUtil().getWidth(this));
			// A missing cache file triggers a download, which is only saved for the next launch
			// and is not shown now.
			if (null == mBitmap) {
				LogUtil.e(LOGTAG, "图片为空**");
				getSPBitmap(SpIconUrl);
			} else {
				mLayout.setBackgroundDrawable(new BitmapDrawable(mBitmap));
			}
		}
	}

	private void initAfinal() {
	}

	/**
	 * @描述：检查新版本
	 * 
	 *          如果版本号与保存的不同，则重置所有页面是否初次进入的flag；
	 *          然后把当前版本保存到 version
	 */
	private void checkNewVersion() {
		// When the installed version name differs from the stored one, the first-entry flags are
		// set to true so each page shows its first-use behavior again.
		if (DeviceUtil.getAppVersionName(this) != null) {
			if (!DeviceUtil.getAppVersionName(this).equals(
					PreferencesUtils.getString(this, "version"))) {
				PreferencesUtils.putBoolean(this, "pre_is_first_home", true);
				PreferencesUtils.putBoolean(this, "pre_is_first_play_list", true);
				PreferencesUtils.putBoolean(this, "pre_is_first_main", true);
				PreferencesUtils.putBoolean(this, "pre_is_first_home", true);
				PreferencesUtils.putBoolean(this, "pre_is_first_yewu_collect", true);
				PreferencesUtils.putBoolean(this, "pre_is_first_regist", true);
			}
		}
		// Stored on every launch, so the next launch compares against the current version.
		PreferencesUtils.putString(this, "version",
				DeviceUtil.getAppVersionName(this));
	}
	
	/**
	 * 功能：从SharedPerferences中读入最近播放记录的信息
	 * */
	private void readRecentListenRecord() {
		// The record is a JSON object saved as a string; an empty or absent value leaves the last
		// record unchanged.
		String jason = PreferencesUtils.getString(this,
				"pre_recent_record");
		if (!((jason == null) || jason.equals(""))) {
			try {
				JSONObject json = new JSONObject(jason);
				BaseInfo baseInfo = new BaseInfo();
				Iterator<?> it = json.keys();
				while (it.hasNext()) {
					String key = it.next().toString();
					Object value = json.get(key);
					// Every value is kept as text, e.g. a number 5 becomes "5".
					baseInfo.saveInfo(key, "" + value);
				}
				MyApplication.getInstance().getSysCfg()
						.setLastRecord(baseInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 启动计时器
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// Runs on the timer thread, so it only posts to handler, which handles navigation on
			// the main thread.
			Message message = new Message();
			message.what = GOTO_MAINACTIVITY;
			handler.sendMessage(message);
			// Cancelling both the timer and the task makes this fire at most once.
			timer.cancel();
			cancel();
		}
	};

	/**
	 * Created with the main thread's looper during construction, so every case runs on the UI
	 * thread and may start activities.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Bundle bundle = msg.getData();
			switch (what) {
			// Only checks whether the new picture is already cached; the decoded bitmap is local
			// and not used as the background.
			case 101://拷贝闪屏图片,读SP_INFO
				HttpResult hr = (HttpResult) msg.obj;
				if (hr != null) {
					BaseInfo baseInfo = null;
					if (hr.getResultObject() != null) {
						baseInfo = (BaseInfo) hr.getResultObject();
					}
					if (baseInfo != null) {
						String spicon = (String) baseInfo
								.getInfo("splashicon");
						if (spicon != null && (!spicon.equals(""))) {
							if (!FileUtils.isHaveSDCard()) {
								LogUtil.e(LOGTAG, "读取时SD卡不存在");
								break;
							}
							Bitmap mBitmap = PictureUtils.reducePic(
									SpIconPath
											+ DownPicUtil
													.getFileFullName(spicon),
									MyApplication.getInstance()
											.getScreenUtil()
											.getWidth(SplashActivity.this),
									MyApplication.getInstance()
											.getScreenUtil()
											.getWidth(SplashActivity.this));
							// Missing from cache, so it is downloaded for the next launch.
							if (null == mBitmap) {
								getSPBitmap(spicon);
							}
						}
					}
				}
				break;
			case GOTO_MAINACTIVITY:
				// With bNewVersion set, the guide and import checks are skipped.
				if (SysConfig.bNewVersion){
					Intent intent = new Intent(SplashActivity.this,
							IVRClientActivity.class);
					startActivity(intent);
				}else{
					boolean isFirst = PreferencesUtils.getBoolean(
							SplashActivity.this, "pre_is_first_main");
					if (isFirst) {// 第一次启动时
						PreferencesUtils.putBoolean(SplashActivity.this,
								"pre_is_first_main", false);
						Intent intent = new Intent(SplashActivity.this,
								GuideActivity.class);
						startActivity(intent);
					} else {
						// 检测外部导入
						List list = ConstantTools
								.checkImport(SplashActivity.this);
						boolean flag = PreferencesUtils.getBoolean(
								SplashActivity.this, "promt");
						if (flag && FileUtils.isHaveSDCard() && (list != null) && (list.size() > 0)) {
							Intent intent = new Intent(SplashActivity.this,
									IVRClientImportActivity.class);
							startActivity(intent);
						} else {
							PreferencesUtils.putBoolean(SplashActivity.this,
									"showPopup", false);
							Intent intent = new Intent(SplashActivity.this,
									IVRClientActivity.class);
							startActivity(intent);
						}
					}
				}
				// Every path ends the splash, so it is not left on the back stack.
				finish();
				break;
			case GOTO_UPDATEAPP:
				// Stops the 3-second navigation so the update dialog stays in front.
				timer.cancel();
				Intent downIntent = new Intent(SplashActivity.this,
						VersionDownService.class);
				// The incoming bundle with updateurl, new_version, detail and isforce is passed to
				// the service with type 1 added.
				bundle.putInt("type", 1);
				downIntent.putExtras(bundle);
				startService(downIntent);
				Intent newIntent = new Intent(SplashActivity.this,
						UpdateToastActivity.class);
				newIntent.putExtra("taskid", 110);
				newIntent.putExtra("isforce",
						bundle.getBoolean("isforce"));
				newIntent.putExtra("detail", bundle.getString("detail"));
				// Request code 1; when the dialog closes, onActivityResult sends
				// GOTO_MAINACTIVITY.
				startActivityForResult(newIntent, 1);
				break;
			case GOTO_SYSTEMWEIHU:
				timer.cancel();
				Intent systemintent = new Intent(SplashActivity.this,
						SystemMaintenanceActivity.class);
				startActivity(systemintent);
				finish();
				break;
			// Reads update info saved as JSON under the force_updata_info key and offers it only
			// if its version is newer.
			case GOTO_CHECK_UPDATA:// 强制升级
				String jsonString = PreferencesUtils.getString(
						SplashActivity.this, getString(R.string.force_updata_info));
				// Any exception, such as missing saved info or a missing key, is swallowed and no
				// message is sent, so the timer's navigation still happens.
				try {
					JSONObject jObject = new JSONObject(jsonString);
					Message message = new Message();
					// Version names are compared as strings, e.g. "2.1" against "2.0" gives a
					// positive result and the update is offered.
					if (jObject.getString("new_version").compareTo(
									DeviceUtil.getAppVersionName(SplashActivity.this)) > 0) {
						// A message is sent only when updateurl is non-empty; detail is stored
						// Base64-encoded (default flags) and decoded as UTF-8.
						Bundle mmBundle = new Bundle();
						if(jObject.getString("updateurl") != null
									&& !jObject.getString("updateurl").equals("")){
							mmBundle.putString("updateurl", jObject.getString("updateurl"));
							
						// 升级说明
						mmBundle.putString("detail", new String(Base64.decode(jObject.getString("detail").getBytes(), 0), "UTF-8"));
						
						mmBundle.putString("new_version", jObject.getString("new_version"));
						// Stored info is always treated as a forced update.
						mmBundle.putBoolean("isforce", true);//强制更新
						message.what = GOTO_UPDATEAPP;
						message.setData(mmBundle);
						handler.sendMessage(message);
						}
					}
				} catch (Exception e) {

				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Closing the update dialog for any result continues to the normal next screen.
		super.onActivityResult(requestCode, resultCode, data);
		 Message msg = new Message();
		 msg.what = GOTO_MAINACTIVITY;
		 handler.sendMessage(msg);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the splash cannot be left before it decides where to go.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 不允许返回
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Runs on a pool thread; every result is passed to handler.
	 */
	private class CheckUpdateThread extends SimpleTask {
		@Override
		public void run() {
			HttpManager httpManager = HttpManager.getInstance();
			HttpResult httpResult = httpManager.checkVersion(SplashActivity.this);
			// Status 0 with needupdate other than "1", or with an empty updateurl, sends nothing,
			// so the timer leads to the main screen.
			if (httpResult.getStatus() == 0) {
				Map<String, String> map = (Map<String, String>) httpResult
						.getResultObject();
				Message msg = new Message();
				msg.what = GOTO_UPDATEAPP;
				if (map.get("needupdate") != null) {// 请求结果中包含"needupdate"这个字段
					if (map.get("needupdate").equals("1")) {// 需要升级
						Bundle mmBundle = new Bundle();
						if((map.get("updateurl") != null)
								&& !(map.get("updateurl").equals(""))){
							mmBundle.putString("updateurl", map.get("updateurl"));
							// 升级说明
							mmBundle.putString("detail", map.get("detail"));
							
							// new_version
							mmBundle.putString("new_version", map.get("new_version"));
							// Only the exact value "1" marks the update as forced.
							if (map.get("forceUpdate") != null
									&& map.get("forceUpdate").equals("1")) {
								mmBundle.putBoolean("isforce", true);//强制更新
							} else {
								mmBundle.putBoolean("isforce", false);//非强制更新
							}
							msg.setData(mmBundle);
							handler.sendMessage(msg);
						}
					}
				}
			} else if (httpResult.getStatus() == 999) {// 服务器维护
				// Status 999 means server maintenance.
				Message mMessage = new Message();
				mMessage.what = GOTO_SYSTEMWEIHU;
				handler.sendMessage(mMessage);
			}else{
				// Any other status falls back to the update info saved locally.
				Message mMessage = new Message();
				mMessage.what = GOTO_CHECK_UPDATA;
				handler.sendMessage(mMessage);
			}
		}
	}
	

	/**
	 * Releases the background bitmap before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		// 回收Bitmap
		PictureUtils.recycleBitmap(mBitmap);

		super.onDestroy();
	}

	/**
	 * 功能：下载上次未下载完成的下载列表
	 * */
	private void onMyDownLoad() {
		// Loads download rows whose DL_STATE is '4', oldest _ID first, queues them, then pauses
		// the whole list.
		List<BaseInfo> downloadlist = SQLiteManager.getInstance().getBaseInfoList(
				"TB_DOWNLOAD_LIST",
				DBTableInfo.COL_BUSINESS_DETAIL_RECORD, "DL_STATE='4'", "_ID asc");
		MyApplication.getInstance().getDownLoaderList().addDownUrl(this, downloadlist);
		MyApplication.getInstance().getDownLoaderList().pauseDownList();
	}


	/**
	 * 功能：从网络下载SP图标
	 * **/
	private void getSPBitmap(final String url) {
		// Downloads on a work thread so the UI thread is not blocked.
		HBaseApp.post2WorkRunnable(new Runnable() {
			
			@Override
			public void run() {
				Bitmap mBitmap;
				try {
					LogUtil.e(LOGTAG, "下载sp图片");
					// Width is passed for both bounds, as when reading from the cache.
					mBitmap = DownPicUtil.DownloadImg(new URL(url), SplashActivity.this,
							MyApplication.getInstance().getScreenUtil()
									.getWidth(SplashActivity.this),
							MyApplication.getInstance().getScreenUtil()
									.getWidth(SplashActivity.this));
					if (mBitmap != null) {
						if (!FileUtils.isHaveSDCard()) {
							LogUtil.e(LOGTAG, "保存时SD卡不存在");
						}else{
							// Saved under the same name LoadSpIcon looks for, so the next launch
							// shows it without downloading.
							PictureUtils.savePictrueToSDCard(SplashActivity.this.SpIconPath
															+ DownPicUtil.getFileFullName(url), mBitmap);
						}
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		});
	}
}

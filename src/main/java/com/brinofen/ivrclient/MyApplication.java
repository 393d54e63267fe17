/*
 * Registers the app's controllers and managers in the global store when the process starts, each
 * under its class's full name. It then creates cache folders, starts crash logging, restores the
 * saved phone number and subscription flag, starts login and authentication, and reloads saved
 * downloads on the work thread. The typed getters read those store entries back. changeMonthly
 * writes a new subscription value to the user table and to SysConfig. exit() saves player state,
 * unregisters monitors, stops downloads, empties the store and ends the process.
 */
package com.brinofen.ivrclient;

import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.control.AuthenticationControl;
import com.brinofen.ivrclient.control.BehaviorManager;
import com.brinofen.ivrclient.control.FeeManager;
import com.brinofen.ivrclient.control.LocalActManager;
import com.brinofen.ivrclient.control.LoginControl;
import com.brinofen.ivrclient.control.MyActivitManager;
import com.brinofen.ivrclient.control.NetMonitorControl;
import com.brinofen.ivrclient.control.NotifyManager;
import com.brinofen.ivrclient.control.PictureDownControl;
import com.brinofen.ivrclient.control.PlayerControl;
import com.brinofen.ivrclient.control.SDcardMonitorControl;
import com.brinofen.ivrclient.control.TransceiverControl;
import com.brinofen.ivrclient.control.UploadControl;
import com.brinofen.ivrclient.data.Constant;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.db.DBTableInfo;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.ivrclient.down.DownLoaderList;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.zalvilor.utils.CrashHandler;
import org.zalvilor.utils.FileUtils;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.PhoneDeviceUtil;
import org.zalvilor.utils.PreferencesUtils;
import org.zalvilor.utils.ScreenUtil;
import org.zalvilor.utils.TimeUtils;

public class MyApplication extends HBaseApp {
	private static MyApplication instance;
	private static String LOGTAG = MyApplication.class.getSimpleName();

	/**
	 * Before onCreate has run, this builds a plain MyApplication that Android never initialized as
	 * the application, so the store-backed getters should only be used after onCreate.
	 */
	public static MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d(LOGTAG, "onCreate");
		// The init steps below depend on this order. initDataShow reads CrashHandler from the
		// store, and initUser uses SysConfig and LoginControl, so initClass must run first or
		// those lookups give null.
		instance = this;
		initClass();
		initDataShow();
		initUser();
		getAuthentication();

		// The database query and download-list setup in onMyDownLoad run on the work thread, not
		// inside onCreate.
		HBaseApp.post2WorkRunnable(new Runnable() {

			@Override
			public void run() {
				onMyDownLoad();
			}
		});
	}

	/**
	 * Each key is the class's full name. Every getter below must look up exactly the key used
	 * here.
	 */
	private void initClass() {
		// 初始化全局变量
		HBaseApp.setGlobalObjs(BehaviorManager.class.getName(),
				new BehaviorManager());
		HBaseApp.setGlobalObjs(CrashHandler.class.getName(),
				new CrashHandler());
		HBaseApp.setGlobalObjs(MyActivitManager.class.getName(),
				new MyActivitManager());
		HBaseApp.setGlobalObjs(ScreenUtil.class.getName(), new ScreenUtil());
		HBaseApp.setGlobalObjs(LoginControl.class.getName(), new LoginControl(
				this));
		HBaseApp.setGlobalObjs(SysConfig.class.getName(), new SysConfig());
		HBaseApp.setGlobalObjs(NetMonitorControl.class.getName(),
				new NetMonitorControl(this));
		HBaseApp.setGlobalObjs(SDcardMonitorControl.class.getName(),
				new SDcardMonitorControl(this));
		HBaseApp.setGlobalObjs(FeeManager.class.getName(),
				new FeeManager(this));
		HBaseApp.setGlobalObjs(PlayerControl.class.getName(),
				new PlayerControl(this));
		HBaseApp.setGlobalObjs(PictureDownControl.class.getName(),
				new PictureDownControl(this));
		HBaseApp.setGlobalObjs(UploadControl.class.getName(),
				new UploadControl(this));
		HBaseApp.setGlobalObjs(DownLoaderList.class.getName(),
				new DownLoaderList(this));
		HBaseApp.setGlobalObjs(TransceiverControl.class.getName(),
				new TransceiverControl(this));
		// Imageload
		/** 初始化FinalBitmap模块 */
		FinalBitmap fb = FinalBitmap.create(this);
		// The same FinalBitmap object is stored and then configured, so the setting on the next
		// line applies to the stored instance.
		setGlobalObjs(FinalBitmap.class.getName(), fb);
		// 不立即回收 bitmap
		fb.configRecycleImmediately(false);
		HBaseApp.setGlobalObjs(LocalActManager.class.getName(),
				new LocalActManager());
	}

	private void ClearGlobalObj() {
		// 注销全局变量
		HBaseApp.unsetGlobalObjs(BehaviorManager.class.getName());
		HBaseApp.unsetGlobalObjs(CrashHandler.class.getName());
		HBaseApp.unsetGlobalObjs(MyActivitManager.class.getName());
		HBaseApp.unsetGlobalObjs(ScreenUtil.class.getName());
		HBaseApp.unsetGlobalObjs(SysConfig.class.getName());
		HBaseApp.unsetGlobalObjs(NetMonitorControl.class.getName());
		HBaseApp.unsetGlobalObjs(SDcardMonitorControl.class.getName());
		HBaseApp.unsetGlobalObjs(PlayerControl.class.getName());
		HBaseApp.unsetGlobalObjs(PictureDownControl.class.getName());
		HBaseApp.unsetGlobalObjs(UploadControl.class.getName());
		HBaseApp.unsetGlobalObjs(DownLoaderList.class.getName());
		// The cache is closed through the stored object before its key is removed, because the
		// lookup needs the entry to still exist.
		FinalBitmap fb = (FinalBitmap) getGlobalObjs(FinalBitmap.class
				.getName());
		fb.closeCache();
		HBaseApp.unsetGlobalObjs(FinalBitmap.class.getName());
		HBaseApp.unsetGlobalObjs(LocalActManager.class.getName());
		HBaseApp.unsetGlobalObjs(FeeManager.class.getName());
	}

	/**
	 * Folders are created before crash logging is started, and the CrashHandler comes from the
	 * store filled by initClass.
	 */
	private void initDataShow() {
		createFileDir();// 创建目录
		NotifyManager.getInstance(instance).cancelNotify(); // 取消状态栏通知
		CrashHandler crashHandler = (CrashHandler) getGlobalObjs(CrashHandler.class.getName());
		crashHandler.init(this); // 程序日志
	}

	/**
	 * Like the getters after it, this casts the store entry for its class-name key and depends on
	 * initClass having put it there.
	 */
	public DownLoaderList getDownLoaderList() {
		DownLoaderList downloaderlist = (DownLoaderList) getGlobalObjs(DownLoaderList.class
				.getName());
		return downloaderlist;
	}

	public FeeManager getFeeManager() {
		FeeManager feeManager = (FeeManager) getGlobalObjs(FeeManager.class
				.getName());
		return feeManager;
	}

	public LocalActManager getLocalActMgr() {
		LocalActManager actmgr = (LocalActManager) getGlobalObjs(LocalActManager.class
				.getName());
		return actmgr;
	}

	public SysConfig getSysCfg() {
		SysConfig syscfg = (SysConfig) getGlobalObjs(SysConfig.class.getName());
		return syscfg;
	}

	public LoginControl getLoginCtrl() {
		LoginControl loginctrl = (LoginControl) getGlobalObjs(LoginControl.class
				.getName());
		return loginctrl;
	}

	public PlayerControl getPlayerControl() {
		PlayerControl playerControl = (PlayerControl) getGlobalObjs(PlayerControl.class
				.getName());
		return playerControl;
	}

	public UploadControl getUploadControl() {
		UploadControl uploadControl = (UploadControl) getGlobalObjs(UploadControl.class
				.getName());
		return uploadControl;
	}

	public BehaviorManager getBehavMgr() {
		BehaviorManager behavmgr = (BehaviorManager) getGlobalObjs(BehaviorManager.class
				.getName());
		return behavmgr;
	}

	public NetMonitorControl getNetMonitorControl() {
		NetMonitorControl netMonitor = (NetMonitorControl) getGlobalObjs(NetMonitorControl.class
				.getName());
		return netMonitor;
	}

	public TransceiverControl getTransceiverControl() {
		TransceiverControl transceiverControl = (TransceiverControl) getGlobalObjs(TransceiverControl.class
				.getName());
		return transceiverControl;
	}

	public ScreenUtil getScreenUtil() {
		ScreenUtil screenutil = (ScreenUtil) getGlobalObjs(ScreenUtil.class
				.getName());
		return screenutil;
	}

	/**
	 * The steps run in order. Monitors are unregistered and downloads stopped, then player state
	 * is saved before the player is stopped and destroyed. The store is emptied only after every
	 * getter used here has been called.
	 */
	public void exit() {
		LogUtil.print(6, LOGTAG, "exit()()");
		// 状态栏通知
		NotifyManager.getInstance(instance).cancelNotify();
		// 移除数据监听
		NetMonitorControl NetMoncontrol = (NetMonitorControl) getGlobalObjs(NetMonitorControl.class
				.getName());
		NetMoncontrol.unregist();
		SDcardMonitorControl SdControl = (SDcardMonitorControl) getGlobalObjs(SDcardMonitorControl.class
				.getName());
		SdControl.unregist();
		// 停止当前下载队列
		getDownLoaderList().stopDownList();
		// 播放器停止
		if (getPlayerControl().getCurMusic() != null) {
			// The current track is saved before stop() and destoryPlayer() below run.
			PreferencesUtils.putString(this, "pre_recent_record",
					getPlayerControl().getCurMusic().toString());
		}
		getPlayerControl().savePlayerList();
		getPlayerControl().stop(); // 停止音乐
		getPlayerControl().destoryPlayer();
		LogUtil.print(6, LOGTAG, "exit destoryPlayer()()");
		// 清理键值队列
		MyActivitManager actmgr = (MyActivitManager) getGlobalObjs(MyActivitManager.class.getName());
		actmgr.clearAll();
		LogUtil.print(6, LOGTAG, "exit clearAll()()");
		getLocalActMgr().finishActivity();
		// This comes after all getter calls above, since it removes the entries those getters
		// read.
		ClearGlobalObj();
		// Ends the process, so code after a call to exit() in the caller never runs.
		System.exit(0);
	}

	/**
	 * 创建缓存目录
	 */
	public void createFileDir() {
		// The root folder is created before its three subfolders.
		FileUtils.creatDir(Constant.PAHT_ROOT);
		FileUtils.creatDir(Constant.PAHT_ROOT + "/lrc");// 歌词缓存目录
		FileUtils.creatDir(Constant.PAHT_ROOT + "/pic");// 图片缓存目录
		FileUtils.creatDir(Constant.PAHT_ROOT + "/sdata");
	}

	/**
	 * 加载状态为4的下载记录并暂停下载队列
	 */
	private void onMyDownLoad() {
		// isToPoastAddDownFinish stays false while rows with DL_STATE '4' are added in ascending
		// _ID order and the list is paused. It becomes true only after both steps finish.
		getInstance().getSysCfg().isToPoastAddDownFinish = false;

		List<BaseInfo> list = SQLiteManager.getInstance().getBaseInfoList(
				"TB_DOWNLOAD_LIST",
				DBTableInfo.COL_BUSINESS_DETAIL_RECORD,
				"DL_STATE='4'", "_ID asc");
		getInstance().getDownLoaderList().addDownUrl(this, list);
		getInstance().getDownLoaderList().pauseDownList();

		getInstance().getSysCfg().isToPoastAddDownFinish = true;
	}

	private void initUser() {
		// The phone number is stored in preferences under the IMSI as key. A null or empty IMSI
		// leaves mPhone null, and that null is still passed to setPhone.
		String imsi = PhoneDeviceUtil.getIMSI(this);
		LogUtil.print(5, LOGTAG, "imsi:" + imsi);
		String mPhone = null;
		if (imsi != null && !imsi.equals(""))
			mPhone = PreferencesUtils.getString(this, imsi);
		LogUtil.print(5, LOGTAG, "mPhone:" + mPhone);
		getSysCfg().setPhone(mPhone);
		if (mPhone != null && !mPhone.equals("")) {
			// The user row is read with a null selection, and the result may be null. It is stored
			// in SysConfig either way, and only a non-null row updates the monthly flag.
			BaseInfo userInfo = SQLiteManager.getInstance().getBaseInfo(
					"TB_USER", DBTableInfo.COL_USER_INFO, null);
			getSysCfg().setUserInfo(userInfo);
			if (userInfo != null) {
				// 设置monthly
				String mothly = (String) userInfo.getInfo("monthly");
				// The stored value is "1" for a subscriber; the second argument is false.
				getSysCfg().setMonthly(DBTableInfo.COL_USER_ISMONTHLY.equals(mothly), false);
			}
		}

		// 登录
		String phone = getSysCfg().getPhone(true);
		LogUtil.print(5, LOGTAG, "getPhone:" + phone);
		// Login starts only when getPhone(true) gives a non-empty number. The second argument is
		// passed as an empty string.
		if (phone != null && !phone.equals("")) {
			getLoginCtrl().startLogin(phone, "");
			LogUtil.print(5, LOGTAG, "TimerTask startLogin");
		}
	}

	public void changeMonthly(String newMonthly) {
		// The file is overwritten on each call, so it holds only the latest timestamped value.
		writeFileSdcard(Constant.PAHT_ROOT + "/newMonthly.txt",
				TimeUtils.getCurrentTime() + " :newMonthly：" + newMonthly);
		BaseInfo userInfo = getSysCfg().getUserInfo();
		// With no user info, phone is null and the query becomes "phone=null".
		String phone = userInfo != null ? (String) userInfo.getInfo("phone") : null;
		BaseInfo baseinfo = SQLiteManager.getInstance().getBaseInfo(
				"TB_USER", new String[]{"monthly"}, "phone=" + phone);
		if (baseinfo != null) {
			if (userInfo != null) {
				String oldMonthly = (String) baseinfo.getInfo("monthly");
				// The stored row is updated only when both old and new values are known and
				// differ. For example, old "1" and new "0" first call setPointMonthly(this, true),
				// then save "0" and refresh SysConfig.
				if (oldMonthly != null && newMonthly != null && !oldMonthly.equals(newMonthly)) {
					if (!newMonthly.equals("1")) {
						getSysCfg().setPointMonthly(this, true);
					}
					userInfo.saveInfo("monthly",
							newMonthly);
					SQLiteManager.getInstance().saveDate(
							"TB_USER", userInfo);

					getSysCfg().setUserInfo(userInfo);
				}
			}
		}

		// The SysConfig flag is set even when no database update happened. Only "1" gives true,
		// and null or any other value gives false.
		if ("1".equals(newMonthly)) {
			getInstance().getSysCfg().setMonthly(true);
		} else {
			getInstance().getSysCfg().setMonthly(false);
		}
	}

	/**
	 * 发送鉴权请求
	 */
	private void getAuthentication() {
		AuthenticationControl auControl = new AuthenticationControl(this);
		auControl.sendAuthentication();
	}

	public String getNamePackage() {
		return this.getPackageName();
	}

	/**
	 * 取包名最后一段作为文件名
	 */
	public String getFileName() {
		String str = getNamePackage();
		// Keeps the text after the last dot, e.g. "com.brinofen.ivrclient" gives "ivrclient"; with no
		// dot the whole name is returned.
		return str.substring(str.lastIndexOf(".") + 1, str.length());
	}

	/**
	 * The stream opens without append, so existing contents are replaced, and getBytes() uses the
	 * platform default charset. Any exception, such as a missing parent folder making
	 * createNewFile throw, is printed and swallowed.
	 */
	public void writeFileSdcard(String fileName, String message) {
		try {
			File file = new File(fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fout = new FileOutputStream(fileName);
			byte[] bytes = message.getBytes();
			fout.write(bytes);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

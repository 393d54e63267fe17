/*
 * Drives a PlayerImpl stream player for radio URLs and republishes its progress to its own
 * observers as EvtInfo codes. play() toggles or starts a URL, pauses the application's other media
 * player and starts a one-second timer. update() maps player events to status codes, and the timer
 * reports a timeout after 50 seconds unless code 9 arrives first. A call-state listener stops
 * playback during calls and resumes the last URL afterwards, with the timer thread sharing status
 * and radioUrl.
 */
package com.brinofen.ivrclient.control;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.db.BaseInfo;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import jni.media.m3u8.PlayerImpl;

import org.zalvilor.bean.EvtInfo;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.NetWorkTool;

public class TransceiverControl extends Observable implements Observer {
 
	public static final int START_LOADING_TIME = 1;
	private TimerTask myTimerTask;
	private Timer timer;

	/**
	 * isPlaying() treats every value except 7002, 7007, 7012 and 7013 as playing.
	 */
	private int status = 7007;
	private final Context context;
	private final int loadSlowTime = 6;
	private final int loadFailTime = 50;
	private boolean isCallInPause = false;
	/**
	 * radioUrl is the URL currently started and is cleared on stop; resumeRadioUrl keeps the last
	 * started URL for resume().
	 */
	private String radioUrl = "";
	private String resumeRadioUrl = "";
	private BaseInfo info;
	private long startTime = -1;
	private long loadingTime = -1;
	private boolean isChecking;
	private static final String LOGTAG = "TransceiverManager";
	
	private PlayerImpl mRtmp;

	PhoneStateListener mPhoneStateListener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Playback resumes on idle only if a non-idle state stopped it while it was playing.
			if (state == TelephonyManager.CALL_STATE_IDLE) {
				if (isCallInPause) {
					resume();
					isCallInPause = false;
				}
			} else {
				if (isPlaying()) {
					stop();
					isCallInPause = true;
				}
			}
		}
	};

	public TransceiverControl(Context context) {
		super();
		this.context = context;
		TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		initRtmp();
	}

	private void initRtmp() {
		mRtmp = new PlayerImpl();
		mRtmp.addObserver(this);
		mRtmp.initPlayer();
	}

	void postNotify(EvtInfo event) {
		if (countObservers() > 0) {
			setChanged();
			notifyObservers(event);
		}
	}

	public void play(BaseInfo info) {
		String mUrl = null;
		if (info != null) {
			this.info = info;
			mUrl = (String) this.info.getInfo("radio_url");
		}
		if (null == mRtmp) {
			initRtmp();
		}
		// Calling play with the URL already started acts as a toggle and stops it; the non-empty
		// check keeps an empty URL from matching the initial empty radioUrl.
		if (radioUrl.equals(mUrl) && !mUrl.equals("")) {
			mRtmp.stop();
			radioUrl = "";
			stopCheckLoadingTime();
		} else {
			if (checkUrl(mUrl)) {
				EvtInfo event = new EvtInfo();
				event.mEvt = 7008;
				postNotify(event);
				pauseMediaPlayer();
				sendBehavior(info);

				mRtmp.playUrl(mUrl);
				startCheckLoadingTime();
				radioUrl = mUrl;
				resumeRadioUrl = mUrl;
			} else {
				// A null or empty URL, including one from a null info, is reported as 7002 without
				// touching the player.
				EvtInfo event = new EvtInfo();
				event.mEvt = 7002;
				postNotify(event);
			}
		}
	}

	public void resume() {
		if (checkUrl(resumeRadioUrl)) {
			EvtInfo event = new EvtInfo();
			event.mEvt = 7008;
			postNotify(event);
			// Unlike play(), resume() sets status to 7008 at once and also posts 7011.
			status = 7008;
			EvtInfo event2 = new EvtInfo();
			event2.mEvt = 7011;
			postNotify(event2);
			pauseMediaPlayer();
			sendBehavior(info);
			if (null == mRtmp) {
				initRtmp();
			}
			mRtmp.playUrl(resumeRadioUrl);
			startCheckLoadingTime();
			radioUrl = resumeRadioUrl;
		}
	}

	public boolean isPlaying() {

		if (status == 7002
				|| status == 7007
				|| status == 7012
				|| status == 7013) {
			return false;
		} else {
			return true;
		}
	}

	public void stop() {
		if (mRtmp != null) {
			// status is not changed here; it becomes 7007 only when update() receives code 10 or
			// 12.
			if (isPlaying()) {
				stopCheckLoadingTime();
				mRtmp.stop();
			}
		}

	}

	public BaseInfo getInfo() {
		return info;
	}

	private void pauseMediaPlayer() {
		if (MyApplication.getInstance().getPlayerControl().isPlaying() || MyApplication.getInstance().getPlayerControl().isPrepareing()) {
			MyApplication.getInstance().getPlayerControl().pause();
		}
	}

	private boolean checkUrl(String url) {
		boolean isAvaliable;
		if (url != null && !url.equals("")) {
			isAvaliable = true;
		} else {
			isAvaliable = false;
		}
		return isAvaliable;
	}

	/**
	 * Returns the current status; 7007 means stopped.
	 */
	public int getStatus() {
		return status;
	}

	public void stopWithoutCallback() {
		if (mRtmp != null) {
			stopCheckLoadingTime();
			mRtmp.stop();
			// Releasing and nulling mRtmp makes the next play() or resume() build a new player
			// through initRtmp(); no event is posted.
			mRtmp.release();
			mRtmp = null;
			status = 7007;
			radioUrl = "";
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		PlayerImpl.Evt evt = (PlayerImpl.Evt) data;
		if (null != evt) {
			EvtInfo event = new EvtInfo();
			// The event is posted after the switch in every case, including codes that leave mEvt
			// at its default, such as 14 and 101 to 105; status changes only for 6, 7, 8, 9, 10
			// and 12.
			switch (evt.evt) {
			case 6:
				LogUtil.e(LOGTAG, "Evt_Start");
				event.mEvt = 7003;
				status = 7003;
				break;
			case 7:
				LogUtil.e(LOGTAG, "Evt_Connecting");
				event.mEvt = 7004;
				status = 7004;
				break;
			case 8:
				LogUtil.e(LOGTAG, "Evt_Caching");
				event.mEvt = 7005;
				status = 7005;
				break;
			case 9:
				LogUtil.e(LOGTAG, "Evt_Playing");
				event.mEvt = 7006;
				status = 7006;
				isChecking = false;
				stopCheckLoadingTime();
				break;
			case 10:
				LogUtil.e(LOGTAG, "Evt_Stop");
				event.mEvt = 7007;
				status = 7007;
				stopCheckLoadingTime();
				radioUrl = "";
				break;
			case 14:
				LogUtil.e(LOGTAG, "Evt_Finish");
				radioUrl = "";
				break;
			case 13:
				LogUtil.e(LOGTAG, "Evt_Report");
				PlayerImpl.Evt e = (PlayerImpl.Evt) data;
				event.mEvt = 7010;
				break;
			case 12:
				LogUtil.e(LOGTAG, "Evt_Exit");
				event.mEvt = 7007;
				status = 7007;
				break;
			case 100:
				LogUtil.e(LOGTAG, "Err_OpenUrl");
				event.mEvt = 7009;
				break;
			case 101:
				LogUtil.e(LOGTAG, "Err_ParseStream");
				break;
			case 102:
				LogUtil.e(LOGTAG, "Err_UnsupportedCodec");
				break;
			case 103:
				LogUtil.e(LOGTAG, "Err_CodecErr");
				break;
			case 104:
				LogUtil.e(LOGTAG, "Err_ReadDataErr");
				break;
			case 105:
				LogUtil.e(LOGTAG, "Err_ErrorPackage");
				break;
			default:
				break;
			}
			postNotify(event);
		}
	}

	private void startTiming() {
		if (startTime <= 0) {
			startTime = System.currentTimeMillis();
		} else {
			// The first tick only records startTime; later ticks give whole seconds since then, so
			// a tick 1500 ms after the start gives 1.
			loadingTime = (int) (System.currentTimeMillis() - startTime) / 1000;
			checkTime(loadingTime);
		}
	}

	/**
	 * 网络检测
	 */
	public void checkTime(long loadingTime) {
		// Below 50 seconds the count only goes to onLoading(); at 50 or more, status becomes 7013
		// without a network or 7002 with one, and the timer and player are stopped.
		if (loadingTime < loadFailTime) {
			onLoading(loadingTime);
		} else {
			isChecking = false;
			EvtInfo event = new EvtInfo();
			if (!NetWorkTool.isNetworkAvailable(context)) {
				event.mEvt = 7013;
				status = 7013;
			} else {
				event.mEvt = 7002;
				status = 7002;
			}
			postNotify(event);
			stopCheckLoadingTime();
			mRtmp.stop();
			radioUrl = "";
		}
	}

	private void onLoading(long loadingTime) {
		Log.i(LOGTAG, "loading time:" + loadingTime);
		// Fires once per loading cycle, on the tick where exactly one second has passed, because
		// later ticks give larger values.
		if (loadingTime == START_LOADING_TIME) {
			isChecking = true;
			EvtInfo event = new EvtInfo();
			event.mEvt = 7005;
			postNotify(event);
		}
	}

	/**
	 * 检测连接时间，超时ShowErr给用户提示
	 */
	private synchronized void startCheckLoadingTime() {
		// Stopping first resets the clock and cancels any running timer, so each play or resume
		// counts from zero.
		stopCheckLoadingTime();
		if (timer == null) {
			// A daemon timer runs the task at once and then every 1000 ms on its own thread.
			timer = new Timer(true);
			myTimerTask = new MyTimerTask();
			timer.schedule(myTimerTask, 0, 1000);
		}
	}

	/**
	 * 停止检测连接时间
	 */
	public synchronized void stopCheckLoadingTime() {
		reClocking();
		if (timer != null) {
			if (myTimerTask != null) {
				myTimerTask.cancel();
				myTimerTask = null;
			}
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 归零
	 */
	private void reClocking() {
		// -1 makes the next timer's first tick record a fresh startTime.
		startTime = -1;
		loadingTime = -1;
	}

	private class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			startTiming();
		}
	}

	private void sendBehavior(BaseInfo info) {
		// A behaviour record is saved only when info has a non-null id.
		if (info != null) {
			if (info.getInfo("id") != null) {
				MyApplication.getInstance().getBehavMgr().saveBehavior((String) info.getInfo("id"), "8", "29");
			}
		}
	}

	/**
	 * 刷新列表监听接口
	 */
	public void radioListChange() {
		EvtInfo evt = new EvtInfo();
		evt.mEvt = 11111;
		postNotify(evt);
	}

	/**
	 * 切换频道，让正在播放的变成暂停
	 */
	public void changeStop() {
		// Only reports 7007 and sets status; the player itself keeps running.
		EvtInfo evt = new EvtInfo();
		evt.mEvt = 7007;
		postNotify(evt);
		status = 7007;
	}

}

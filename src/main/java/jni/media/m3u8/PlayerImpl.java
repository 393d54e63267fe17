/*
 * Wraps a native m3u8 player whose handle lives in mJniObj: initPlayer obtains it, playUrl and
 * stop act on it, and release frees it and resets it to 0 so initPlayer can run again. Events
 * reaching onEvent are packed into an Evt and posted to a Handler, so registered Observers are
 * notified on the looper of the thread that created the player.
 */
package jni.media.m3u8;

import android.os.Handler;

import java.util.Observable;

public class PlayerImpl extends Observable {
	private Handler mHdr = new Handler();
	static {
		// Runs at class load, so the native methods are bound before any instance calls Init.
		System.loadLibrary("m3u8-jni-player");
	}

	/**
	 * Event codes carried in Evt.evt and named by Evt.toString.
	 */
	public static final int Evt_Start = 6;
	public static final int Evt_Connecting = 7;
	public static final int Evt_Caching = 8;
	public static final int Evt_Playing = 9;
	public static final int Evt_Stop = 10;
	public static final int Evt_ThreadExit = 11;
	public static final int Evt_Exit = 12;
	public static final int Evt_Report = 13;
	public static final int Evt_Finish = 14;

	/**
	 * Error codes share the evt field with events, with code holding the detail.
	 */
	public static final int Err_OpenUrl = 100;
	public static final int Err_ParseStream = 101;
	public static final int Err_UnsupportedCodec = 102;
	public static final int Err_CodecErr = 103;
	public static final int Err_ReadDataErr = 104;
	public static final int Err_ErrorPackage = 105;

	/**
	 * Zero means no native player; Play, Stop and Release are reached only while it is nonzero.
	 */
	private int mJniObj = 0;

	public boolean isInit() {
		return (mJniObj != 0);
	}

	/**
	 * init jni player.
	 * 
	 * @return 1, success; -1 fail(already inited)
	 */
	public int initPlayer() {
		int nRet = 1;
		if (mJniObj != 0) {// already init
			nRet = -1;
		} else {
			mJniObj = Init();
		}
		return nRet;
	}

	public void release() {
		if (mJniObj != 0) {
			Release(mJniObj);
			mJniObj = 0;
		}
	}

	/**
	 * Returns -1 before init, -2 for a null, empty or non-http URL, so an https address is
	 * rejected, and 1 once the URL is handed to the native player.
	 */
	public int playUrl(String m3u8url) {
		int nRet = 1;
		if (mJniObj == 0) {
			nRet = -1;
		} else if (m3u8url == null || m3u8url.length() == 0
				|| !m3u8url.startsWith("http://")) {
			nRet = -2;
		} else {
			PlayerImpl.this.Play(mJniObj, m3u8url);
			nRet = 1;
		}
		return nRet;
	}

	public void stop() {
		if (mJniObj != 0) {
			Stop(mJniObj);
		}
	}

	private void postNotify(Evt et) {
		// Skips the work when no observers are registered; setChanged is needed because Observable
		// ignores notifyObservers otherwise.
		if (this.countObservers() > 0) {
			this.setChanged();
			this.notifyObservers(et);
		}
	}

	private void onEvent(int evt, int code, String desp) {
		final Evt et = new Evt(evt, code, desp);
		// Evt is final so the posted Runnable can use it after onEvent returns.
		mHdr.post(new Runnable() {
			@Override
			public void run() {
				postNotify(et);
			}
		});
	}

	private native int Init();

	private native void Play(int jniobj, String m3u8url);

	private native void Stop(int jniobj);

	private native void Release(int jniobj);

	/* inner class */
	public class Evt {
		public Evt(int evt, int code, String extra) {
			this.evt = evt;
			this.code = code;
			this.extra = extra;
		}

		/**
		 * Builds the class name, "@" and the event label with its number; Report with code 2048
		 * gives "speed=2.0KB", and an unknown evt gives only the name and "@".
		 */
		public String toString() {
			String desp = Evt.class.getName() + "@";
			switch (evt) {
			case Evt_Start:
				desp += "Start(6)";
				break;
			case Evt_Connecting:
				desp += "Connecting(7)";
				break;
			case Evt_Caching:
				desp += ("Caching(8),n=" + this.code);
				break;
			case Evt_Playing:
				desp += ("Playing(9),firstlen=" + this.code);
				break;
			case Evt_Stop:
				desp += "Stop(10)";
				break;
			case Evt_ThreadExit:
				desp += "ThreadExit(11)";
				break;
			case Evt_Exit:
				desp += "Exit(12)";
				break;
			case Evt_Report:
				desp += ("Report(13)," + "speed=" + (this.code / 1024f) + "KB");
				break;
			case Evt_Finish:
				desp += ("Finish(14)," + "err=" + this.code);
				break;
			case Err_OpenUrl:
				desp += ("Err_OpenUrl(100),err=" + this.code);
				break;
			case Err_ParseStream:
				desp += ("Err_ParseStream(101),err=" + this.code);
				break;
			case Err_UnsupportedCodec:
				desp += ("Err_UnsupportedCodec(102),codec_id=" + this.code);
				break;
			case Err_CodecErr:
				desp += ("Err_CodecErr(103),err=" + this.code);
				break;
			case Err_ReadDataErr:
				desp += ("Err_ReadDataErr(104),err=" + this.code);
				break;
			case Err_ErrorPackage:
				desp += ("Err_ErrorPackage(105),skip it,err=" + this.code);
				break;
			default:
			}
			return desp;
		}

		// member variable
		public int evt = -1;
		public int code = -1;
		public String extra = null;
	};
}

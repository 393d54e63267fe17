/*
 * Holds download progress for the whole app as a single shared instance: a map from a key (a URL
 * or business id) to a percentage, plus three status icons loaded once. Progress can be set
 * directly or by sending UPLOAD_PERCENT messages to its Handler. Every update is reported to one
 * optional ProgressChange listener.
 */
package com.brinofen.ivrclient.down;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.xlzs03ivrclient.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.PictureUtils;

public class DownloadProgress {
	private static DownloadProgress instance;

	public static DownloadProgress getInstance() {
		if (instance == null) {
			instance = new DownloadProgress();
		}
		return instance;
	}

	private static final String LOGTAG = "DownloadProgress";

	private int maxProgress = 100;
	public static final int UPLOAD_PERCENT = 0;
	private Map<String, Integer> progressBarMap = new HashMap<String, Integer>();
	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that first calls getInstance. Messages carry the key in obj and the percent in arg1.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_PERCENT:
				setPercent(msg.obj.toString(), msg.arg1);
				break;
			}
			super.handleMessage(msg);
		}

	};

	public void removeProgress(String url) {
		try {
			progressBarMap.remove(url);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public void removeProgress(List<String> url) {
		if (url != null) {
			for (int i = 0; i < url.size(); i++) {
				removeProgress(url.get(i));
			}
		}
	}

	private Bitmap pauseBitmap, errorBitmap, waitBitmap;

	public Bitmap getPauseBitmap() {
		return pauseBitmap;
	}

	public Bitmap getErrorBitmap() {
		return errorBitmap;
	}

	public Bitmap getWaitBitmap() {
		return waitBitmap;
	}

	public DownloadProgress() {
		pauseBitmap = PictureUtils.getBitmap(MyApplication.getInstance()
				.getResources(), R.drawable.downloading_pause_icon);
		errorBitmap = PictureUtils.getBitmap(MyApplication.getInstance()
				.getResources(), R.drawable.downloading_fail_icon);
		waitBitmap = PictureUtils.getBitmap(MyApplication.getInstance()
				.getResources(), R.drawable.downloading_wait_icon);
	}

	public Handler getHandler() {
		return handler;
	}

	private ProgressChange progressChange;

	public static interface ProgressChange {
		void change();

		void changeStatus();
	}

	/**
	 * Stores the value, then drops the entry when it reaches maxProgress (100), so a finished item
	 * reads 0 from getPercent afterwards. The listener is notified in both cases.
	 */
	public void setPercent(String businessId, int progress) {
		progressBarMap.put(businessId, progress);
		if (progressBarMap.containsKey(businessId) && progress == maxProgress) {
			removeProgress(businessId);
		}
		if (progressChange != null) {
			progressChange.change();
		}
	}

	public void setProgressChange(ProgressChange progressChange) {
		this.progressChange = progressChange;
	}

	/**
	 * Unknown or finished keys report 0.
	 */
	public int getPercent(String url) {
		return progressBarMap.containsKey(url) ? progressBarMap.get(url) : 0;
	}

	/**
	 * The url is not used; only the listener's changeStatus is called.
	 */
	public void setStatus(String url) {
		if (progressChange != null) {
			progressChange.changeStatus();
		}
	}
}

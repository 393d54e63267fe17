/*
 * Shows the download rows stored in TB_DOWNLOAD_LIST whose DL_STATE is '4', and lets the user
 * pause, resume, start all or edit them. Every refresh goes through the handler. A LIST_CHANGE
 * message reloads the rows from SQLiteManager into the adapter, while LIST_NOT_CHANGE only redraws
 * the current rows. Database changes arrive through the Observer callback, which is registered
 * only between onResume and onPause. Progress and state callbacks come from the download list and
 * DownloadProgress listeners, which are set in onCreate and cleared in onDestroy.
 */
package com.brinofen.ivrclient.activity.My;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.BaseActivity;
import com.brinofen.ivrclient.activity.EditMusicListActivity;
import com.brinofen.ivrclient.adapter.DownLoadListAdapter;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.db.DBTableInfo;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.ivrclient.down.DownLoaderList;
import com.brinofen.ivrclient.down.DownloadProgress;
import com.brinofen.ivrclient.util.DialogUtil;
import com.brinofen.xlzs03ivrclient.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.zalvilor.utils.FileUtils;
import org.zalvilor.utils.NetWorkTool;
import org.zalvilor.utils.ToastUtil;

/**
 * 下载列表
 */
public class DownloadingActivity extends BaseActivity implements Observer, DownLoaderList.OnStateChangeListener,
		DownloadProgress.ProgressChange {

	public static final int LIST_CHANGE = 1;
	public static final int LIST_NOT_CHANGE = 2;
	private ListView listView;
	private DownLoadListAdapter adapter;

	private Button btn_all;
	private LinearLayout ll_show_data;
	private ViewStub rl_no_data;

	/**
	 * Created with the activity, so its messages run refresh on the UI thread; msg.what chooses
	 * between reloading (LIST_CHANGE) and only redrawing (any other value).
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			refresh(msg.what);
			super.handleMessage(msg);
		};
	};
	/**
	 * A ViewStub can be inflated only once, so this flag stops refresh and showListView from
	 * inflating it a second time; after inflation, setVisibility on the stub acts on the inflated
	 * view.
	 */
	private boolean isViewStubInit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_model);
		MyApplication.getInstance().getDownLoaderList().setOnStateChangeListener(this);
		initViews();
		showListView();
		DownloadProgress.getInstance().setProgressChange(this);
	}	

	private void initViews() {
		btn_all = (Button) findViewById(R.id.btn_left);
		ll_show_data = (LinearLayout) findViewById(R.id.ll_show_data);
		rl_no_data = (ViewStub) findViewById(R.id.rl_no_data);
	}

	private void showListView() {
		listView = (ListView) findViewById(R.id.listview);
		List<BaseInfo> list = SQLiteManager.getInstance().getBaseInfoList(
				"TB_DOWNLOAD_LIST", DBTableInfo.COL_BUSINESS_DETAIL_RECORD,
				"DL_STATE='4'", null);
		adapter = new DownLoadListAdapter(this, list);
		listView.setAdapter(adapter);

		// A null or empty result hides the list container and shows the empty-state stub; the
		// branch that shows the list again exists only in refresh.
		if (list == null || list.size() == 0) {
			ll_show_data.setVisibility(View.GONE);
			if (!isViewStubInit) {
				rl_no_data.inflate();
				isViewStubInit = true;
			}
		}

		if (MyApplication.getInstance().getDownLoaderList().isHaveDownloading()) {
			btn_all.setText("全部暂停");
		} else {
			btn_all.setText("全部开始");
		}
	}

	private void checkFileExist() {
		if (adapter != null) {
			ArrayList<String> wheres = null;
			ArrayList<String> urls = null;
			if (adapter.getList() != null && FileUtils.isHaveSDCard()) {
				wheres = new ArrayList<String>();
				urls = new ArrayList<String>();
				for (int i = 0; i < adapter.getList().size(); i++) {
					String localFile = (String) ((BaseInfo) adapter.getList().get(i))
							.getInfo("BR_FNAME");
					String url = (String) ((BaseInfo) adapter.getList().get(i)).getInfo("voiceurl");
					if (!FileUtils.isFileExist(localFile)) {
						wheres.add("BR_FNAME='" + localFile + "'");
						urls.add(url);
					}
				}
			}
			SQLiteManager.getInstance().deteleDownRecordInfos("TB_DOWNLOAD_LIST", wheres);
			SQLiteManager.getInstance().deletes(urls);
			refresh(LIST_CHANGE);
		}
	}

	public void onclick_downloading_item_click(View v) {
		// The row position is read from an Integer tag stored under R.string.tag_key_int;
		// positions past the last row are ignored, e.g. position 5 with 5 rows fails 5 <= 4.
		int position = (Integer) v.getTag(R.string.tag_key_int);
		if (adapter != null && adapter.getList() != null
				&& position <= (adapter.getList().size() - 1)) {
			// Downloads are toggled by the row's voiceurl, not by list position.
			MyApplication
					.getInstance()
					.getDownLoaderList()
					.pauseOrStart(
							(String) ((BaseInfo) adapter.getList().get(position))
									.getInfo("voiceurl"));
		}
	}

	public void onclick_download_start(View v) {
		DialogUtil.getInstance().showDownloadingDelete_model(this, v, handler);

	}

	/**
	 * LIST_CHANGE queries the rows again, ordered by _ID ascending, and replaces the adapter list;
	 * any other value only redraws, which suits progress ticks where only row contents changed.
	 * Afterwards the method shows either the empty-state view or the list container, depending on
	 * the adapter's current rows.
	 */
	private void refresh(int what) {
		if (what == LIST_CHANGE) {
			List<BaseInfo> list = SQLiteManager.getInstance().getBaseInfoList(
					"TB_DOWNLOAD_LIST", DBTableInfo.COL_BUSINESS_DETAIL_RECORD,
					"DL_STATE='4'",
					"_ID asc");
			adapter.setList(list);
		}

		adapter.notifyDataSetChanged();
		if (adapter.getList() == null || adapter.getList().size() == 0) {
			ll_show_data.setVisibility(View.GONE);
			if (!isViewStubInit) {
				rl_no_data.inflate();
				isViewStubInit = true;
			}
		} else {
			ll_show_data.setVisibility(View.VISIBLE);
			rl_no_data.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops database notifications while the screen is not in front; onResume adds the
		// observer again and forces a reload, so changes made in the meantime still appear.
		SQLiteManager.getInstance().deleteObserver(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SQLiteManager.getInstance().addObserver(this);
		listChange();
	}

	@Override
	public void update(Observable observable, Object data) {
		listChange();
		super.update(observable, data);
	}

	private void listChange() {
		Message msgMessage = new Message();
		msgMessage.what = LIST_CHANGE;
		handler.sendMessage(msgMessage);
	}

	private void listNotChange() {
		Message msgMessage = new Message();
		msgMessage.what = LIST_NOT_CHANGE;
		handler.sendMessage(msgMessage);
	}

	@Override
	protected void onDestroy() {
		// The download list and DownloadProgress are reached through application-wide instances,
		// so their listeners are cleared here to stop them calling into a destroyed activity.
		if(adapter != null) {
			MyApplication.getInstance().getDownLoaderList().setOnFinishListener(null);
		}
		DownloadProgress.getInstance().setProgressChange(null);
		MyApplication.getInstance().getDownLoaderList().setOnStateChangeListener(null);
		super.onDestroy();
	}

	public void onclick_all(View v) {
		// While anything is running, this button pauses all downloads. Otherwise, starting needs a
		// network plus an SD card with free space. Without usable storage, the list is paused and
		// the first failing check is shown in a toast. Without a network, all downloads are marked
		// failed instead.
		if (MyApplication.getInstance().getDownLoaderList().isHaveDownloading()) {// 是全部暂停。
			MyApplication.getInstance().getDownLoaderList().pauseDownList();
		} else {
			if (NetWorkTool.isNetworkAvailable(this)) {
				if ((FileUtils.isHaveSDCard() && FileUtils.getAvailaleDisk())) {
					MyApplication.getInstance().getDownLoaderList().startAllDownList();
				} else {
					MyApplication.getInstance().getDownLoaderList().pauseDownList();
					if (!FileUtils.isHaveSDCard()) {
						ToastUtil.showMessage(this, getString(R.string.no_sdcard));
					} else if (!FileUtils.getAvailaleDisk()) {
						ToastUtil.showMessage(this, getString(R.string.not_enough_sdcard));
					}
				}
			} else {
				MyApplication.getInstance().getDownLoaderList().failAllDownload();
				ToastUtil.showMessage(this, getString(R.string.tip_net_err));
			}
		}
	}

	public void onclick_edit(View v) {
		Intent intent = new Intent(this, EditMusicListActivity.class);
		intent.putExtra("type", 1);
		startActivity(intent);
	}

	@Override
	public void downStateChange() {
		if (MyApplication.getInstance().getDownLoaderList().isHaveDownloading()) {
			btn_all.setText("全部暂停");
		} else {
			btn_all.setText("全部开始");
		}
	}

	/**
	 * Throttle counter for change(): 0 means no redraw is scheduled. For example, three calls
	 * within 500 ms set tag to 1, 2 and 3 but post only one delayed runnable, which resets tag to
	 * 0 and sends a single LIST_NOT_CHANGE redraw.
	 */
	private int tag = 0; // 500 毫秒内只刷新一次列表
	@Override
	public void change() {
		if (tag == 0) {
			tag = 1;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					tag = 0;
					listNotChange();
				}
			}, 500);
		} else {
			tag++;
		}
	}

	@Override
	public void changeStatus() {
		// Posts through HBaseApp's UI runnable before queuing LIST_NOT_CHANGE; unlike change(),
		// this path is not throttled, so each status change causes its own redraw.
		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {
				listNotChange();
			}
		});
	}

}

/*
 * Lists the rows of TB_DOWNLOAD_LIST whose DL_STATE is '2', ordered by id, showing name and
 * singer, and starts playback from them. A row tap or "play all" first checks for the music file
 * that belongs to the row's id. If the file exists, playList runs on a worker thread: it re-reads
 * the same rows, finds the chosen row's new index by id, loads all rows into the player control
 * and opens PlayerMainActivity at that index. If the file is missing, a dialog is shown whose
 * right button plays anyway. The activity observes SQLiteManager from onCreate until onDestroy;
 * each change goes through a Handler that reloads the rows and switches between the list and an
 * empty placeholder.
 */
package com.brinofen.ivrclient.activity.My;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.BaseActivity;
import com.brinofen.ivrclient.activity.EditMusicListActivity;
import com.brinofen.ivrclient.activity.player.PlayerMainActivity;
import com.brinofen.ivrclient.adapter.BaseListAdapter;
import com.brinofen.ivrclient.data.ConstantTools;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.db.DBTableInfo;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.ivrclient.dialog.Dialog_model;
import com.brinofen.ivrclient.util.DialogUtil;
import com.brinofen.xlzs03ivrclient.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.zalvilor.utils.FileUtils;

/** 
 * @Description: 本地音乐列表
 */
public class DownloadedActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, Observer {

	private ListView listView;
	private Button btn_play_all;// 全部播放按钮
	private ImageView imageView;
	private int INTENT_FLAG = 1;
	private Dialog_model dialog_model;
	private BaseListAdapter adapter;
	private LinearLayout ll_show_data;
	/**
	 * Empty-state placeholder, inflated at most once and then shown or hidden together with
	 * ll_show_data.
	 */
	private ViewStub rl_no_data;
	private int width, height;
	private Intent intent;
	private PopupWindow animationPop;
	private TranslateAnimation translateAnimation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_model);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			width = b.getInt("w", 0);
			height = b.getInt("h", 0);
		}
		// The extras "w" and "h" default to 0 when missing, and a 0 falls back to the animation
		// position in the app's SysCfg.
		if (width == 0) {
			width = MyApplication.getInstance().getSysCfg().animationLeft;
		}
		if (height == 0) {
			height = MyApplication.getInstance().getSysCfg().animationTop;
		}
		initViews();
		showListView();
		// After registering as an observer, sending one message runs refresh once, so the list and
		// the placeholder start out in step.
		SQLiteManager.getInstance().addObserver(this);
		handler.sendMessage(new Message());
	}

	private void initViews() {
		intent = this.getIntent();
		btn_play_all = (Button) findViewById(R.id.btn_left);
		btn_play_all.setText(R.string.play_all);
		ll_show_data = (LinearLayout) findViewById(R.id.ll_show_data);
		rl_no_data = (ViewStub) findViewById(R.id.rl_no_data);
	}

	/**
	 * 显示数据
	 */
	private void showListView() {
		// Builds the adapter that maps the "name" field to song_name and "singer" to song_singer
		// in each row view. With a null or empty result, the data layout is hidden and the
		// placeholder is shown.
		listView = (ListView) findViewById(R.id.listview);
		List<BaseInfo> list = SQLiteManager.getInstance().getBaseInfoList(
				"TB_DOWNLOAD_LIST",
				DBTableInfo.COL_BUSINESS_DETAIL_RECORD,
				"DL_STATE='2'",
				"id asc");
		adapter = new BaseListAdapter(DownloadedActivity.this, list);
		adapter = new BaseListAdapter(list, R.layout.downloaded_item,
				new int[] { R.id.song_name, R.id.song_singer },
				new String[] { "name", "singer" }, DownloadedActivity.this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(DownloadedActivity.this);
		if (list == null || list.size() == 0) {
			ll_show_data.setVisibility(View.GONE);
			// ViewStub.inflate may be called only once, because the stub removes itself from its
			// parent, so the shared isViewStubInit flag guards it here and in refresh.
			if (!isViewStubInit) {
				rl_no_data.inflate();
				isViewStubInit = true;
			}
			rl_no_data.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs on a worker thread through HBaseApp.post2WorkRunnable. Re-querying keeps the index
	 * valid if rows changed: if the tapped row with id "17" was at index 2 but one earlier row is
	 * gone, newList finds it at index 1. If the id is not found, playback starts at 0. Both
	 * branches post dismissLoading back to the UI thread.
	 */
	private void playList(final List<BaseInfo> list, final int position) {
		HBaseApp.post2WorkRunnable(new Runnable() {
			@Override
			public void run() {
				int newPosition = 0;
				if (list != null && list.size() > 0) {
					List<BaseInfo> newList = SQLiteManager.getInstance()
							.getBaseInfoList("TB_DOWNLOAD_LIST",
									DBTableInfo.COL_BUSINESS_DETAIL_RECORD,
									"DL_STATE='2'",
									"id asc");
					int len = newList.size();
					// position must be a valid index into the list that the caller passed.
					String id = (String) list.get(position).getInfo(
							"id");
					for (int i = 0; i < len; i++) {
						if (((String) newList.get(i).getInfo("id"))
								.equals(id)) {
							newPosition = i;
							break;
						}
					}

					MyApplication
							.getInstance()
							.getPlayerControl()
							.loadFromJSONArray(
									ConstantTools.listToJsonArray(newList));
					Intent i = new Intent(DownloadedActivity.this,
							PlayerMainActivity.class);
					i.putExtra("position", newPosition);
					i.putExtra(
							"from",
							"down");
					startActivity(i);
					HBaseApp.post2UIRunnable(new Runnable() {
						@Override
						public void run() {
							DialogUtil.getInstance().dismissLoading();
						}
					});
				} else {
					HBaseApp.post2UIRunnable(new Runnable() {
						@Override
						public void run() {
							DialogUtil.getInstance().dismissLoading();
						}
					});
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// A failure while reading the row's id or its path is printed, and the file check below
		// still runs with whatever path was set. An existing file plays at once; otherwise the
		// no-file dialog offers to play anyway.
		final int position2 = position;
		if (adapter != null) {
			String id = "";
			String localfile = "";
			try {
				id = (String) ((List<BaseInfo>) adapter.getList()).get(position).getInfo("id");
				localfile = ConstantTools.getMusicPath(id);
			} catch (Exception e) {
			    e.printStackTrace();
			}
			if (FileUtils.isFileExist(localfile)) {
				playList(adapter.getList(), position2);
			} else {
				showNoFileTips(position2);
			}
		}
	}

	/**
	 * Runs refresh on the thread that created the Handler, which is where the list views may be
	 * touched.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			refresh();
			super.handleMessage(msg);
		};
	};

	/**
	 * Swaps the adapter's data to the fresh query and toggles visibility. Once the stub is
	 * inflated, setVisibility on the ViewStub is passed to the inflated view, so rl_no_data can
	 * still be hidden when rows return.
	 */
	private void refresh() {
		List<BaseInfo> list = SQLiteManager.getInstance().getBaseInfoList(
				"TB_DOWNLOAD_LIST",
				DBTableInfo.COL_BUSINESS_DETAIL_RECORD,
				"DL_STATE='2'",
				"id asc");
		if (adapter != null) {
			adapter.setList(list);
			adapter.notifyDataSetChanged();
		}
		if (list == null || list.size() == 0) {
			ll_show_data.setVisibility(View.GONE);
			if (!isViewStubInit) {
				rl_no_data.inflate();
				isViewStubInit = true;
			}
			rl_no_data.setVisibility(View.VISIBLE);
			ll_show_data.setVisibility(View.GONE);
		} else {
			ll_show_data.setVisibility(View.VISIBLE);
			rl_no_data.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Shared by showListView and refresh so the stub is inflated only once.
	 */
	boolean isViewStubInit = false;

	@Override
	public void update(Observable observable, Object data) {
		// Observer calls can come from any thread, so the reload is posted to the handler.
		handler.sendMessage(new Message());
		super.update(observable, data);
	}

	@Override
	protected void onDestroy() {
		// Releases the adapter and stops observing; once adapter is null, later row taps and the
		// dialog's play button do nothing.
		if (adapter != null) {
			adapter.gc();
			adapter = null;
		}
		SQLiteManager.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	private void showChooseAnimation(int x, int y) {
	}

	/**
	 * 全部播放按钮action
	 * 
	 * @param view
	 *            当前的btn
	 */
	public void onclick_all(View view) {
		DialogUtil.getInstance().showLoading(DownloadedActivity.this);
		Thread thread = new Thread() {
			@SuppressWarnings("unchecked")
			public void run() {
				List<BaseInfo> list = SQLiteManager.getInstance()
						.getBaseInfoList(
								"TB_DOWNLOAD_LIST",
								DBTableInfo.COL_BUSINESS_DETAIL_RECORD,
								"DL_STATE='2'",
								"id asc");

				if (list == null || list.size() == 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							DialogUtil.getInstance().dismissLoading();
						}
					});
					return;
				} else {
					String localfile = "";
					try {
						localfile = ConstantTools.getMusicPath((String) ((List<BaseInfo>) adapter.getList()).get(0).getInfo("id"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (FileUtils.isFileExist(localfile)) {
						playList(adapter.getList(), 0);
					} else {
						HBaseApp.post2UIRunnable(new Runnable() {
							@Override
							public void run() {
								showNoFileTips(0);
							}
						});
					}
					// This dismissal runs in both file cases; playList dismisses again when its
					// worker finishes.
					handler.post(new Runnable() {
						@Override
						public void run() {
							DialogUtil.getInstance().dismissLoading();
						}
					});
				}
			}
		};
		thread.start();

	}

	/**
	 * 编辑
	 */
	public void onclick_edit(View view) {
		Intent intent = new Intent(DownloadedActivity.this,
				EditMusicListActivity.class);
		// Opens the list editor with type 2.
		intent.putExtra("type", 2);
		startActivity(intent);
	}

	public void showNoFileTips(final int position) {
		// Any existing dialog is dismissed and replaced, so only one is shown at a time and the
		// new listener captures the current position.
		if (dialog_model == null) {
			dialog_model = new Dialog_model(DownloadedActivity.this,
					R.style.ModelDialog);
		} else if (dialog_model != null) {
			if (dialog_model.isShowing()) {
				dialog_model.dismiss();
			}
			dialog_model = null;
			dialog_model = new Dialog_model(DownloadedActivity.this,
					R.style.ModelDialog);
		}

		dialog_model.setMessageText(getString(R.string.cancel), getString(R.string.ok), getString(R.string.dialog_no_file), getString(R.string.exittip_title));
		dialog_model.setOnDialogClickListener(new Dialog_model.OnDialogClickListener() {

			@Override
			public void onClickRightButton() {
				// The right button plays from the chosen position even though its file was
				// reported missing; the left button only closes the dialog.
				if (adapter != null) {
					playList(adapter.getList(), position);
				}
				if (dialog_model != null && dialog_model.isShowing()) {
					dialog_model.dismiss();
				}
			}

			@Override
			public void onClickLeftButton() {
				if (dialog_model != null && dialog_model.isShowing()) {
					dialog_model.dismiss();
				}
			}
		});
		dialog_model.show();
	}
}

/*
 * Shows one paged server list (its request kind comes from the launching intent's cmd, "type" and
 * "id") inside a pull-to-refresh list, and turns row actions into player, download, call or detail
 * screens. init and the two refresh callbacks go through getDataFromNet, which replaces the
 * running GetDateThread. Replies come back through getMessage and are routed by message.what to
 * the list, play or purchased handlers. pageIndex, TotalNum and the adapter's list are shared
 * across these calls and decide the footer state. The activity observes the app's SysConfig
 * between onCreate and onDestroy.
 */
package com.brinofen.ivrclient.activity.detail;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.BaseActivity;
import com.brinofen.ivrclient.activity.player.PlayerMainActivity;
import com.brinofen.ivrclient.adapter.AlbumDetailAdapter;
import com.brinofen.ivrclient.adapter.BaseListAdapter;
import com.brinofen.ivrclient.adapter.HomeListAdapter;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.control.GetDateThread;
import com.brinofen.ivrclient.control.LoadingViewHelper;
import com.brinofen.ivrclient.data.ConstantTools;
import com.brinofen.ivrclient.data.HttpConstant;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.net.HttpResult;
import com.brinofen.ivrclient.util.DialogUtil;
import com.brinofen.ivrclient.view.PullToRefreshDownListView;
import com.brinofen.xlzs03ivrclient.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.zalvilor.bean.EvtInfo;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.ToastUtil;

public class ChildActivity extends BaseActivity implements
		PullToRefreshDownListView.OnRefreshListener, AlbumDetailAdapter.OnAlbumItemClickListener {

	// 容器
	private PullToRefreshDownListView listView;
	private BaseListAdapter adapter;
	/**
	 * Set to a fresh empty list by init and handed to the adapter, so the adapter's list is what
	 * the other methods read.
	 */
	private List<BaseInfo> list = null;
	private ViewGroup mMainVp;
	private View mNoDetailView;

	// 请求参
	private int cmd;
	/**
	 * Page number for the next request; a full reload resets it to 1, and each successful append
	 * adds 1.
	 */
	private int pageIndex = 1;
	String requesId = "";
	int type = -1;
	/**
	 * Item total reported by the server. It decides whether more pages remain when
	 * SysConfig.bNewVersion is set, and it is also checked on scroll and album clicks.
	 */
	int TotalNum = 0;

	// 线程
	GetDateThread thread;
	/**
	 * Separate from thread so that a play request does not cancel a list load in progress.
	 */
	GetDateThread thread2;

	LoadingViewHelper loadingViewHelper;
	/**
	 * Id of the album row last clicked; playAll passes it so the player can start at that entry.
	 */
	String chooseId;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When this activity is embedded (as CompanyActivity embeds it), back is passed to the
		// host, which then closes the whole screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null) {
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magazine_list);
		Intent intent = getIntent();
		// With no cmd extra the list request uses 6, and getMessage treats that same value as the
		// list reply.
		cmd = intent.getIntExtra(getString(R.string.key_cmd), 6);
		type = intent.getIntExtra("type", -1);
		requesId = intent.getStringExtra("id");
		initShowViews();
		// Registered here and removed in onDestroy; update() receives the events.
		MyApplication.getInstance().getSysCfg().addObserver(this);
		// 如果不是测试版，在未登陆的状态下进入订购列表页，显示无记录
		if (cmd==45&&!(MyApplication.getInstance().getSysCfg().isLoginSuccess)&& !HttpConstant.isTest) {
			// With cmd 45, no login and no test mode, no request is sent; the empty-purchase view
			// is shown instead.
			showNoDetail();
		}else {
			init(false);
		}

	}

	/**
	 * Adds or replaces one page of items in the adapter, updates the paging state, chooses the
	 * footer and shows an error or empty view when needed. arg1 picks the mode: 1 replaces the
	 * list and ends the pull refresh, 2 appends a page, and any other value replaces the list.
	 */
	private void OnRespMessageList(Message message) {
		if (message.obj != null) {
			int refreshFlag = message.arg1;
			HttpResult result = (HttpResult) message.obj;

			List<BaseInfo> list = null;
			int retStatus = result.getStatus();
			LogUtil.print(5, LOGTAG, "OnRespMessageList:" + retStatus);
			if (result.getMonthly() != null) {
				// Only "1" turns monthly on; any other number turns it off, and a non-numeric
				// value makes Integer.valueOf throw NumberFormatException.
				int isMonthly = Integer.valueOf(result.getMonthly());
				if (isMonthly == 1) {
					MyApplication.getInstance().getSysCfg().setMonthly(true);
				} else {
					MyApplication.getInstance().getSysCfg().setMonthly(false);
				}
			}
			// Creates the adapter if none exists yet, using the same type rule as init.
			if (adapter == null) {
				switch (type) {
				case 4:
					adapter = new AlbumDetailAdapter(this, cmd);
					((AlbumDetailAdapter)adapter).setOnAlbumItemClickListener(this);
					listView.setDivider(new ColorDrawable(0xffe0e0e0));
					listView.setDividerHeight(1);
					break;
				default:
					adapter = new HomeListAdapter(this);
					break;
				}

			}
			if (retStatus == 0) {
				listView.setVisibility(View.VISIBLE);
				list = (List<BaseInfo>) result.getResultObject();
				// A later page that reports 0 keeps the total that is already known. Example:
				// first page total 45, next page total 0, so TotalNum stays 45.
				if (TotalNum == 0 || result.getTotalNum() != 0)
					TotalNum = result.getTotalNum();
			}

			switch (refreshFlag) {
			case 1:
				this.pageIndex = 1;
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete(null);
				break;
			case 2:
				adapter.setList(list, true);
				adapter.notifyDataSetChanged();
				// 下一页的页号
				if (retStatus == 0) {
					this.pageIndex++;
				}
				break;
			default:
				this.pageIndex = 1;
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				break;
			}
			// Footer rules. With bNewVersion, the footer shows while fewer than TotalNum items are
			// loaded (20 of 45 shows it), and it also shows after a failed append so the user can
			// retry. Without bNewVersion, it shows only when the loaded pages are all full: 40
			// items with pageIndex 2 gives 40/20 == 2, so it shows; 35 items gives 1, so it does
			// not.
			if ((SysConfig.bNewVersion && retStatus == 0
					&& adapter.getList().size() < TotalNum)
					|| (retStatus != 0 && message.arg1 == 2)) {
				LogUtil.print(5, LOGTAG, "showFoot()-1");

				listView.showFoot(true);
			} else if (!SysConfig.bNewVersion
					&& (adapter.getList().size() / 20 == this.pageIndex)) {
				LogUtil.print(5, LOGTAG, "showFoot()-2");
				listView.showFoot(true);
			} else if (retStatus == 0) {
				LogUtil.print(5, LOGTAG, "showFoot()-3");
				// showFoot(false) keeps a footer with no more-to-load action. showNoFoot removes
				// the footer for a first load that came back empty.
				if (message.arg1 == 2 || adapter.getList().size() != 0) {
					listView.showFoot(false);
				} else {
					listView.showNoFoot();
				}
			} else if (retStatus != 0 && message.arg1 != 2) {
				LogUtil.print(5, LOGTAG, "showFoot()-4");
				listView.onRefreshComplete(null);
			}

			// 999 and 9000 get their own toasts. An error view replaces the list only when nothing
			// is loaded yet, so rows already shown stay visible.
			if (retStatus == 999) {
				ToastUtil.showMessage(this, R.string.http_system_maintain);
			} else if (retStatus == 9000) {
				ToastUtil.showMessage(getParent(), R.string.net_connect_error);
				if (adapter.getList()==null||adapter.getList().size() == 0) {
					showNoNetViewHelper(listView,mMainVp,true);
				} 
			} else if (retStatus != 0) {
				ToastUtil.showMessage(this, R.string.err_data_fail);
				if (adapter.getList()==null||adapter.getList().size() == 0) {
					showDataErrorViewHelper(listView,mMainVp,true);
				}
			}else if (retStatus == 0 && adapter.getList().size() == 0) {
				if (cmd == 45) {
					showNoDetail();
				} else {
					showNoDataViewHelper(listView,mMainVp,true);
				}
			}

			// The request is finished, so the handle is dropped; getDataFromNet then has no
			// earlier thread to cancel.
			if (thread != null) {
				thread.cancel();
				thread = null;
			}
		}
	}

	/**
	 * Handles the play request started by onclick_play. On success it replaces the player's queue
	 * with the returned records and opens the player at the first entry. Status 999 or a missing
	 * list only produces a toast.
	 */
	private void OnResMessageZZ(Message msg) {
		if (msg.obj != null) {
			HttpResult result = (HttpResult) msg.obj;
			LogUtil.print(5, LOGTAG, "OnResMessageZZ:" + result.getStatus());
			List<BaseInfo> list = null;
			if (result.getResultObject() != null) {
				list = (List<BaseInfo>) result.getResultObject();
			}
			if (result.getStatus() == 999) {
				ToastUtil.showMessage(this, getString(R.string.http_system_maintain));
				dissmissTabLoading();
			} else {
				// 设置连续包月
				if (result.getMonthly() != null) {
					int isMonthly = Integer.valueOf(result.getMonthly());
					if (isMonthly == 1) {
						MyApplication.getInstance().getSysCfg().setMonthly(true);
					} else {
						MyApplication.getInstance().getSysCfg().setMonthly(false);
					}
				}
				if (list != null) {
					// 保存MessageID
					if (result.getResultObject3() != null)
						MyApplication.getInstance().getBehavMgr()
								.saveBehavior((String) result.getResultObject3(),
										"2", "9");
					MyApplication.getInstance().getPlayerControl()
							.loadFromJSONArray(ConstantTools.listToJsonArray(list));
					Intent i = new Intent(this, PlayerMainActivity.class);
					i.putExtra("position", 0);
					startActivity(i);
				} else {
					ToastUtil.showMessage(this, getText(R.string.err_get).toString());
				}
			}
		} else {
			ToastUtil.showMessage(this, getText(R.string.err_get).toString());
		}

	}

	/**
	 * Handles the reply to a request for the full list. If the reply has a list, playback starts
	 * at chooseId whatever the status is. Status 999 also shows the maintenance toast.
	 */
	private void OnResMessagePurchased(Message msg) {
		if (msg.obj != null) {
			HttpResult result = (HttpResult) msg.obj;
			LogUtil.print(5, LOGTAG, "OnResMessageZZ:" + result.getStatus());
			if (result.getResultObject() != null) {
				List<BaseInfo> list = (List<BaseInfo>) result.getResultObject();
				playAll(list);
			}
			if (result.getStatus() == 999) {
				ToastUtil.showMessage(this, getString(R.string.http_system_maintain));
				dissmissTabLoading();
			}
		} else {
			ToastUtil.showMessage(this, getText(R.string.err_get).toString());
		}

	}

	@Override
	public void getMessage(Message message) {
		dissmissTabLoading();
		// The check against cmd comes first, so if cmd were 7 or 103, that reply would be treated
		// as the list reply.
		if (message.what == cmd) {
			OnRespMessageList(message);
		} else if (message.what == 7) {
			OnResMessageZZ(message);
		} else if (message.what == 103) {
			OnResMessagePurchased(message);
		}
	}

	/**
	 * 加载网络数据
	 * 
	 * @param loadMoreFlag
	 *            标记加载下一页
	 */
	public void getDataFromNet(int loadMoreFlag) {
		// 0 is the first load from init, 1 a pull refresh from onRefresh, and 2 a next-page load
		// from onDownRefresh. The flag is given to the new GetDateThread together with the current
		// pageIndex.
		if (loadMoreFlag != 0) {
			dissmissTabLoading();
		}
		// 停止线程
		if (thread != null) {
			thread.cancel();
			// Cancelling a load in progress would leave the footer or the refresh header stuck, so
			// their states are set again here with the same page rules used for replies.
			if (loadMoreFlag == 1 && adapter != null && adapter.getList() != null && adapter.getList().size() > 0) {
				if (!SysConfig.bNewVersion && ((adapter.getList().size() / 20) < pageIndex)) {
					listView.showFoot(false);
				} else if (SysConfig.bNewVersion && (adapter.getList().size() == TotalNum)) {
					listView.showFoot(false);
				} else {
					listView.showFoot(true);
				}
			}
			if (loadMoreFlag == 2) {
				listView.onRefreshComplete(null);
			}
			thread = null;
		}

		// 重新建立新线程
		if (requesId == null) {
			// requesId is null when the intent had no "id" extra, and type -1 means no "type"
			// extra. Each combination uses the matching GetDateThread constructor.
			if (type == -1) {
				thread = new GetDateThread(handler, cmd, pageIndex, loadMoreFlag);
			} else {
				thread = new GetDateThread(handler, cmd, pageIndex, loadMoreFlag, type);
			}
		} else {
			if (type == -1) {
				thread = new GetDateThread(handler, cmd, requesId, pageIndex, loadMoreFlag);
			} else
				thread = new GetDateThread(handler, cmd, requesId, pageIndex, type, loadMoreFlag);
		}

		thread.start();
	}

	public void initShowViews() {
		mMainVp = (ViewGroup)findViewById(R.id.main_layout);
		listView = (PullToRefreshDownListView) findViewById(R.id.magazine_list);
		listView.setonRefreshListener(this);
		// No footer is shown until the first reply says whether more pages exist.
		listView.showNoFoot();
	}

	public void showTabLoading() {
		if (loadingViewHelper == null) {
			// Created on first use and reused afterwards; dissmissTabLoading does nothing before
			// it exists.
			loadingViewHelper = new LoadingViewHelper(this, R.layout.view_loading);
		}
		loadingViewHelper.show();
	}
	public void dissmissTabLoading() {
		if (null != loadingViewHelper) {
			loadingViewHelper.hide();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops watching SysConfig and cancels pending requests so replies do not reach a
		// destroyed activity, then releases the adapter's data.
		MyApplication.getInstance().getSysCfg().deleteObserver(this);
		dissmissTabLoading();
		if (thread != null) {
			thread.cancel();
			thread = null;
		}
		if (thread2 != null) {
			thread2.cancel();
			thread2 = null;
		}
		if (adapter != null) {
			adapter.gc();
			adapter.setListNull();
			adapter = null;
		}
		super.onDestroy();
	}

	@Override
	protected void init(boolean isUpdate) {
		// Clears the list to empty before loading, so a retry or re-init starts over from page
		// state 0.
		showTabLoading();
		list = null;
		if (adapter == null) {
			switch (type) {
			case 4:
				adapter = new AlbumDetailAdapter(this, cmd);
				((AlbumDetailAdapter)adapter).setOnAlbumItemClickListener(this);
				listView.setDivider(new ColorDrawable(0xffe0e0e0));
				listView.setDividerHeight(1);
				break;
			default:
				adapter = new HomeListAdapter(this);
				break;
			}
			// Only a newly created adapter is attached; later calls reuse the one already set on
			// the list.
			listView.setAdapter(adapter);
		}
		if (list == null) {
			list = new ArrayList<BaseInfo>();
		}
		adapter.setList(list, false);
		adapter.notifyDataSetChanged();
		getDataFromNet(0);
	}

	@Override
	public void onclick_play(View v) {
		// Fetches the record list of the clicked row's id; the reply comes back through
		// getMessage.
		showTabLoading();
		BaseInfo info = (BaseInfo) v.getTag(R.string.tag_key_obj);
		if (thread2 != null) {
			thread2.cancel();
			thread2 = null;
		}
		thread2 = new GetDateThread(handler, GetDateThread.CMD_ZZ_RECORD_LIST, info.getInfo("id"));
		thread2.start();
	}

	public void onclick_call(View v) {
		BaseInfo info = (BaseInfo) v.getTag(R.string.tag_key_obj);
		ConstantTools.call(this, info);
	}

	public void onclick_download_start(View v) {
		BaseInfo info = (BaseInfo) v.getTag(R.string.tag_key_obj);
		// When embedded, the dialog is given the parent activity as its context.
		DialogUtil.getInstance().showDownloadTips(getParent() != null ? getParent() : this, info, v);
	}

	public void onclick_link_again(View v) {
		// Retry button on the no-network or data-error views: hides them and reloads from scratch.
		if (noNetViewHelper!=null) {
			noNetViewHelper.hide();
		}
		if (dataErrorViewHelper != null) {
			dataErrorViewHelper.hide();
		}
		init(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen opened by onclick_item_click sends back the row position. "isOffline"
		// means the row must be removed; otherwise its counters are refreshed.
		if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			boolean isOffline = data.getBooleanExtra("isOffline", false);
			if (isOffline) {
				downLineUpdate(data);
			} else {
				valueUpdate(data);
			}
		}
	}

	/**
	 * 从列表中移除返回的位置上的条目
	 * */
	private void downLineUpdate(Intent data) {
		// A missing position gives -1, so nothing is removed; a position equal to or beyond the
		// list size is ignored too.
		int position = data.getIntExtra(getString(R.string.tag_collect_position), -1);
		if (position >= 0 && adapter != null && adapter.getList().size() > position) {
			if (position < adapter.getList().size()) {
				adapter.getList().remove(position);
			}
			adapter.notifyDataSetChanged();
		}
	}

	private void valueUpdate(Intent data) {
		int position = data.getIntExtra(getString(R.string.tag_collect_position), -1);
		BaseInfo baseInfo = (BaseInfo) data.getSerializableExtra(getString(R.string.tag_key_obj));
		if (position >= 0 && baseInfo != null && adapter != null && adapter.getList() != null
				&& adapter.getList().size() > position) {
			// Copies counters from the returned item into the row at the same position, and
			// redraws only when a counter was copied. Type 1 copies testNum (or playNum without
			// bNewVersion). Type 2 copies playNum and downNum (or collectNum). Other types change
			// nothing.
			boolean isChange = false;
			BaseInfo baseInfo1 = (BaseInfo) adapter.getList().get(position);
			switch (Integer.valueOf((String) baseInfo.getInfo("type"))) {
			case 1:
				if (baseInfo1.getInfo("testNum") != baseInfo.getInfo("testNum")) {
					if (SysConfig.bNewVersion) {
						baseInfo1.saveInfo("testNum", baseInfo.getInfo("testNum"));
					} else {
						baseInfo1.saveInfo("playNum", baseInfo.getInfo("playNum"));
					}
					isChange = true;
				}
				break;

			case 2:
				if (baseInfo1.getInfo("playNum") != baseInfo.getInfo("playNum")) {
					baseInfo1.saveInfo("playNum", baseInfo.getInfo("playNum"));
					isChange = true;
				}
				if (baseInfo1.getInfo("downNum") != baseInfo.getInfo("downNum")) {
					if (SysConfig.bNewVersion) {
						baseInfo1.saveInfo("downNum", baseInfo.getInfo("downNum"));
					} else {
						baseInfo1.saveInfo("collectNum", baseInfo.getInfo("collectNum"));
					}
					isChange = true;
				}
				break;
			default:
				break;
			}

			if (isChange) {
				adapter.getList().set(position, baseInfo1);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onRefresh() {
		// Pull refresh reloads the current page state with mode 1.
		getDataFromNet(1);
	}

	@Override
	public void onDownRefresh() {
		// Loads the next page, which the reply appends.
		getDataFromNet(2);
	}

	@Override
	public void onScrollChange(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// When scrolling stops on the last row while fewer than TotalNum items are loaded, the
			// footer switches to its loading layout and the next page is requested.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& adapter.getList().size() < TotalNum) {
				listView.toLoadLayout.setVisibility(View.GONE);
				listView.loadingLayout.setVisibility(View.VISIBLE);
				onDownRefresh();
			}
			break;
		}

	}

	long firstClick;
	@Override
	public void onclick_item_click(View v) {
		long secondClick = System.currentTimeMillis();
		// Ignores clicks within 1000 ms of the last accepted one. For example, clicks at 5000 and
		// 5600 ms: the second is dropped. A click at 6200 is accepted, because 6200 - 5000 > 1000.
		if (secondClick - firstClick > 1000) {
			firstClick = secondClick;
			// For cmd 45 with type 2, a detail screen is opened for a result, and onActivityResult
			// then updates this row.
			if (cmd == 45 && type == 2) {
				Intent i = new Intent();
				BaseInfo info = (BaseInfo)v.getTag(R.string.tag_key_obj);
				i.setClass(this, AlbumDetailAcitvity.class);
				// Rows without a position tag send -1, which both update paths ignore.
				int i1 = (v.getTag(R.string.tag_collect_position) == null)?-1:(Integer)v.getTag(R.string.tag_collect_position);
				i.putExtra(getString(R.string.tag_collect_position), i1);
				i.putExtra(getString(R.string.tag_key_obj),info);
				i.putExtra("isMy", true);
				this.startActivityForResult(i, 2);
			}else {
				super.onclick_item_click(v);
			}
		}
		
	}

	private void showNoDetail() {

		// The empty view is inflated once and reused on later calls.
		if (mNoDetailView == null) {
			mNoDetailView = LayoutInflater.from(this).inflate(
					R.layout.view_download_no_date, null);
			ImageView mNoDetailIv = (ImageView) mNoDetailView.findViewById(R.id.img_no_data);
			TextView mNoDetailTv = (TextView) mNoDetailView.findViewById(R.id.textView1);

			mNoDetailIv.setBackgroundResource(R.drawable.my_mybuy_defaultpic);
			mNoDetailTv.setText(R.string.purchase_no_data);
		}
		// The list is hidden so that only the empty view shows in the main layout.
		listView.setVisibility(View.GONE);
		LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lay.gravity = Gravity.CENTER;
		mNoDetailView.setLayoutParams(lay);
		
		
			// The view is added at index 0 once; a later call finds it already in place.
			if (mNoDetailView.getParent() == null)
				mMainVp.addView(mNoDetailView, 0);
		
	}

	@Override
	public void onAlbumItemClick(int type, int position) {
		switch (type) {
		case 7:
			// Album action 7 plays the album list starting at the clicked row.
			BaseInfo info = (BaseInfo)adapter.getList().get(position);
			if (info != null) {
				chooseId = (String) info.getInfo("id");
			}
			// If not every item is loaded yet, the full list is fetched first, so the player
			// receives all entries.
			if (adapter.getList().size() < TotalNum){
				showTabLoading();
				getAllMusic();
			}else {
				playAll(adapter.getList());
			}
			break;

		default:
			break;
		}
		
	}
	
	GetDateThread getAllMusicThread;
	/**
	 * Cancels any earlier full-list request and starts a new one for this type; the reply goes to
	 * the shared handler.
	 */
	private void getAllMusic() {
		// 停止线程
		if (getAllMusicThread != null) {
			getAllMusicThread.cancel();
			getAllMusicThread = null;
		}
		getAllMusicThread = new GetDateThread(handler, GetDateThread.CMD_ALL_PURCHASED_LIST, type);
		getAllMusicThread.start();
	}

	private void playAll(List<BaseInfo> list) {
		if (list != null) {
			// loadFromJSONArray returns the index of chooseId in the queue, and the player opens
			// at that index.
			int position = MyApplication.getInstance().getPlayerControl()
					.loadFromJSONArray(ConstantTools.listToJsonArray(list), chooseId);
			Intent i = new Intent(this, PlayerMainActivity.class);
			i.putExtra("position", position);
			this.startActivity(i);
		} else {
			ToastUtil.showMessage(this, getText(R.string.err_get).toString());
		}
	}

	@Override
	public void update(Observable arg0, Object arg1) {
		if (arg1 != null) {
			EvtInfo event = (EvtInfo) arg1;
			// Event 10002 redraws the rows. Observable calls update on the notifying thread, so
			// the redraw is posted to the UI thread. Other events go to BaseActivity.
			if (event.mEvt == 10002) {
				HBaseApp.post2UIRunnable(new Runnable() {

					@Override
					public void run() {
						updateUI();
					}
				});
			} else {
				super.update(arg0, arg1);
			}
		}
	}

	private void updateUI() {
		if (null != adapter) {
			adapter.notifyDataSetChanged();
		}
	}

}

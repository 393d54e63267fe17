/*
 * Shows a paged list of home items pulled from the network, with a banner header filled from a
 * local table or a network fetch. onCreate builds the views, sizes the banner image display,
 * starts the first page load through init(false) and registers for database change events. Worker
 * threads post results to getMessage: home results go through OnResGetHomeMain, which replaces or
 * appends the adapter list and sets status flags, then onRefreshListView picks the list footer and
 * netErrorShow picks the error, empty or no-network view. pageIndex and TotalNum are shared by
 * responses, scrolling and refreshes, and connectivity changes or the retry button run init again.
 */
package com.brinofen.ivrclient.activity.left;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.LeftMenuActivity;
import com.brinofen.ivrclient.activity.SearchActivity;
import com.brinofen.ivrclient.activity.detail.FreeZoneActivity;
import com.brinofen.ivrclient.activity.detail.LimitFreeZoneAcitvity;
import com.brinofen.ivrclient.activity.player.PlayerMainActivity;
import com.brinofen.ivrclient.adapter.HomeAndADListAdapter;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.control.GetDateThread;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.db.DBTableInfo;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.ivrclient.dialog.Dialog_Monthly;
import com.brinofen.ivrclient.net.HttpResult;
import com.brinofen.ivrclient.view.PullToRefreshDownSearchListView;
import com.brinofen.ivrclient.view.SpADView;
import com.brinofen.xlzs03ivrclient.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.SimpleDisplayer;

import org.zalvilor.bean.EvtInfo;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.NetWorkTool;
import org.zalvilor.utils.ToastUtil;

/**
 * 精品评书界面
 */
public class ExcellendSpeechActivity extends LeftMenuActivity implements PullToRefreshDownSearchListView.OnRefreshListener, Observer {

	private PullToRefreshDownSearchListView listView;
	private HomeAndADListAdapter adapter;
	private GetDateThread thread;
	private GetDateThread spThread;
	private SpADView spADView;
	/**
	 * Request code for the monthly dialog started in showMonthly; onActivityResult matches it to
	 * begin payment.
	 */
	private final int MONTHLY = 200;

	/**
	 * Size and displayer for the banner image, built in initAfinal and cleared in onDestroy.
	 */
	BitmapDisplayConfig mBDC;

	/**
	 * These four flags are cleared by each init, set from the next home response, and read
	 * together by netErrorShow: empty adapter list, status 9000, status 999 and status 0
	 * respectively.
	 */
	private boolean getHomeError = false;
	private boolean getHomeNetError = false;
	private boolean getMainError = false;
	private boolean getSuccuss = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.print(Log.WARN, LOGTAG, "onCreate");

		// The monthly dialog is started before any view is built, only when login succeeded and
		// isPointMonthly returns true.
		if (MyApplication.getInstance().getSysCfg().isLoginSuccess && MyApplication.getInstance().getSysCfg().isPointMonthly(this)) {
			showMonthly();
		}

		// initShowViews must run first, since initAfinal sets the background and size of spADView,
		// which initShowViews creates.
		initShowViews();
		initAfinal();
		init(false);
		initObserver();

	}

	/**
	 * Page number sent with each home fetch; first load and top refresh reset it to 1, and a
	 * load-more only advances it when it returns status 0 with items.
	 */
	private int pageIndex = 1;

	private RelativeLayout rl_net_show;

	/**
	 * Branch order decides the footer. With 40 of 95 items in new-version mode, the first branch
	 * shows the loading footer. In old mode, 40 items on page 2 gives 40/20 == 2, so it shows as
	 * well. A successful response with nothing more to load shows the end footer, or no footer if
	 * a non-load-more response left the list empty. A failed first load or refresh only stops the
	 * refresh animation.
	 */
	private void onRefreshListView(Message msg, int status, List<BaseInfo> list) {
		if ((SysConfig.bNewVersion && adapter.getList().size() < TotalNum) || (status != 0 && msg.arg1 == 2)) {
			LogUtil.print(Log.WARN, LOGTAG, "showFoot()-1");
			listView.showFoot(true);
		} else if (!SysConfig.bNewVersion && adapter.getList().size() / 20 == pageIndex) {
			LogUtil.print(Log.WARN, LOGTAG, "showFoot()-2");
			listView.showFoot(true);
		} else if (status == 0) {
			LogUtil.print(Log.WARN, LOGTAG, "showFoot()-3");
			if (msg.arg1 != 2 && adapter.getList().size() == 0) {
				listView.showNoFoot();
			} else {
				listView.showFoot(false);
			}
		} else if (status != 0 && msg.arg1 != 2) // 刷新或第一次请求有可能失败，故作此处理。
		{
			listView.onRefreshComplete(null);
		}
	}

	/**
	 * Server total compared with the loaded count to decide whether more pages exist.
	 */
	int TotalNum = 0;
	/**
	 * isInitView is set at the end of initShowViews so onResume and onNetChage skip views not yet
	 * built; isInitData turns true on the first status 0 response, and onNetChage reloads only
	 * while it is false.
	 */
	private boolean isInitView = false;
	private boolean isInitData = false;

	@SuppressWarnings("unchecked")
	private void OnResGetHomeMain(Message msg) {
		dismissLoading();

		if (msg.obj != null) {
			HttpResult result = (HttpResult) msg.obj;
			int status = result.getStatus();
			// A known total survives a response carrying 0: with 95 stored and 0 received,
			// TotalNum stays 95.
			if (TotalNum == 0 || result.getTotalNum() != 0) {
				TotalNum = result.getTotalNum();
			}

			LogUtil.print(Log.WARN, LOGTAG, "OnResGetHomeMain retStatus:" + status + "   TotalNum:" + TotalNum);

			List<BaseInfo> list = null;
			// The result object is treated as the item list only when non-null and not an empty
			// string; otherwise the adapter keeps its current items.
			if (result.getResultObject() != null && !result.getResultObject().equals("")) {
				list = (List<BaseInfo>) result.getResultObject();
			}

			if (status == 0) {
				// 数据获取成功
				isInitData = true;
			}

			if (result.getMonthly() != null) {
				// A value of 1 marks the user as monthly and any other number clears it.
				int monthly = Integer.valueOf(result.getMonthly());
				if (monthly == 1) {
					MyApplication.getInstance().getSysCfg().setMonthly(true);
				} else {
					MyApplication.getInstance().getSysCfg().setMonthly(false);
				}
			}

			if (list != null && list.size() >= 0) {
				LogUtil.print(Log.ERROR, LOGTAG, "list != null && list.size() >= 0");
				listView.setVisibility(View.VISIBLE);

				// arg1 carries the refresh flag given to getDataFromNet: 1 replaces the list and
				// resets the page, 2 appends the next page, anything else replaces.
				switch (msg.arg1) {
					case 1:
						pageIndex = 1;
						adapter.setList(list);
						adapter.notifyDataSetChanged();
						LogUtil.print(Log.WARN, LOGTAG, "REFRESH_TOP onRefreshComplete");
						listView.onRefreshComplete(null);
						break;
					case 2:
						adapter.setList(list, true);
						adapter.notifyDataSetChanged();
						if (status == 0 && list.size() > 0) {
							pageIndex++;
						}
						break;
					default:
						pageIndex = 1;
						adapter.setList(list);
						adapter.notifyDataSetChanged();
						break;
				}

			}

			// Status 9000 counts as a network error, 999 as maintenance, 0 as success, and any
			// other value only shows a toast.
			getHomeNetError = status == 9000;
			if (getHomeNetError) {
				ToastUtil.showMessage(this.getParent(), R.string.net_connect_error);
			} else if (status == 999) {
				ToastUtil.showMessage(this, this.getString(R.string.http_system_maintain));
				getMainError = true;
			} else if (status == 0) {
				getSuccuss = true;
			} else if (status != 0) {
				ToastUtil.showMessage(this, R.string.err_nogetdata);
			}

			// Judged on the adapter after the update, so rows already loaded keep getHomeError
			// false even when this response failed.
			if (adapter.getList() == null || adapter.getList().equals("") || adapter.getList().size() == 0) {
				getHomeError = true;
			}

			onRefreshListView(msg, status, list);

		} else {
			if (adapter.getList() == null || adapter.getList().size() == 0 || adapter.getList().equals("")) {
				getHomeError = true;
			}
		}

	}

	@Override
	public void getMessage(Message msg) {
		Log.d(LOGTAG, "getMessage:" + msg.what);
		switch (msg.what) {
			case 3: {
				OnResGetHomeMain(msg);
				netErrorShow();
				break;
			}
			case 101: {
				OnRespGetSpInfo(msg);
				break;
			}
		}
	}

	private void OnRespGetSpInfo(Message msg) {
		HttpResult result = (HttpResult) msg.obj;
		if (result == null) {
			return;
		}
		if (result.getResultObject() != null) {

			initSPInfo((BaseInfo) result.getResultObject());
		}

	}

	/**
	 * Sets the banner text from spdesc and loads the spicon image through the shared FinalBitmap
	 * instance using mBDC.
	 */
	private void initSPInfo(BaseInfo baseInfo) {
		LogUtil.print(Log.WARN, LOGTAG, "initSPInfo");
		if (baseInfo == null) {
			return;
		}

		String spText = (String) baseInfo.getInfo("spdesc");
		spADView.setSPtext(spText);

		String srcString = (String) baseInfo.getInfo("spicon");

		FinalBitmap fb = (FinalBitmap) HBaseApp.getGlobalObjs(FinalBitmap.class.getName());

		LogUtil.print(Log.ERROR, LOGTAG, "initSPInfo:" + srcString);
		if (spADView != null && srcString != null) {
			fb.display(spADView, srcString, mBDC);
		}
	}

	private void initAfinal() {

		mBDC = new BitmapDisplayConfig();

		int leftWidth = MyApplication.getInstance().getScreenUtil().getWidth(this);
		// Banner height keeps a 280:720 ratio to screen width, e.g. 1080 wide gives 1080 * 280 /
		// 720 = 420; integer division drops any remainder.
		int topWidth = leftWidth * 280 / 720;

		mBDC.setBitmapWidth(leftWidth);
		mBDC.setBitmapHeight(topWidth);

		mBDC.setAnimation(null);
		mBDC.dispMode = 1;
		mBDC.setAnimationType(1);
		spADView.setBackgroundResource(R.drawable.jpyy_morentu);
		spADView.setLayoutParams(new RelativeLayout.LayoutParams(leftWidth, topWidth));

		// Display type 2 draws bitmap2 and restores the default banner background; every other
		// type uses the stock display.
		mBDC.displayer = new SimpleDisplayer() {
			@Override
			public void displayImage(View imageView, int type, Bitmap bitmap, BitmapDisplayConfig config) {

				switch (type) {
					case 2:
						showImage(imageView, bitmap2, config);
						spADView.setBackgroundResource(R.drawable.jpyy_morentu);
						break;
					default:
						super.displayImage(imageView, type, bitmap, config);
						break;
				}

			}
		};

	}

	Bitmap bitmap2 = null;

	/**
	 * Paired with deleteObserver in onDestroy, so the activity only receives SQLiteManager events
	 * while it exists.
	 */
	private void initObserver() {
		SQLiteManager.getInstance().addObserver(this);
	}

	private void deleteObserver() {
		SQLiteManager.getInstance().deleteObserver(this);
	}

	/**
	 * The banner is added as a list header before the adapter is set. The list stays hidden until
	 * OnResGetHomeMain receives data.
	 */
	public void initShowViews() {
		this.title.setTitle(this.getString(R.string.title_finevoice));
		View view = this.getLayoutInflater().inflate(R.layout.main_finevoice, null);

		listView = (PullToRefreshDownSearchListView) view.findViewById(R.id.listView1);

		spADView = new SpADView(this);

		adapter = new HomeAndADListAdapter(this);

		listView.addHeaderView(spADView);

		listView.setAdapter(adapter);
		listView.setonRefreshListener(this);

		rl_net_show = (RelativeLayout) view.findViewById(R.id.rl_net_show);
		rl_net_show.setVisibility(View.GONE);

		viewGroup.addView(view);

		listView.setVisibility(View.GONE);
		isInitView = true;
	}

	@Override
	public void init(boolean isRefresh) {
		super.init(isRefresh);
		getHomeError = false;
		getHomeNetError = false;
		getMainError = false;
		getSuccuss = false;

		if (!isRefresh) {
			showLoading();
		}
		initTabData();
		initSpData();
	}

	/**
	 * Uses the cached row from TB_SP_INFO when present; otherwise fetches after a one-second delay
	 * on the work thread, and the result arrives as message 101.
	 */
	void initSpData() {
		BaseInfo info = SQLiteManager.getInstance().getBaseInfo("TB_SP_INFO", DBTableInfo.COL_SP_INFO, null);
		if (info != null) {
			initSPInfo(info);
		} else {
			HBaseApp.post2WorkDelayed(new Runnable() {
				@Override
				public void run() {
					spThread = new GetDateThread(handler, GetDateThread.CMD_SP_INFO);
					spThread.start();
				}
			}, 1000L);

		}
	}

	private void initTabData() {
		getDataFromNet(1);
	}

	/**
	 * Set by the retry button so that one later network-error response does not show the
	 * no-network strip.
	 */
	private boolean again = false; // 2、当再次连接网络后

	/**
	 * Cancels any running home fetch so only one is in flight, then requests the current page with
	 * the given flag.
	 */
	protected void getDataFromNet(int refreshFlag) {
		if (thread != null) {
			thread.cancel();
			thread = null;
		}
		thread = new GetDateThread(handler, GetDateThread.CMD_HOME_MAIN, pageIndex, refreshFlag);
		thread.start();
	}

	/**
	 * Four cases: empty list without network error shows the no-data or data-error view, unless
	 * maintenance was reported; empty list with network error shows the no-network view; loaded
	 * rows with network error keep the list and show the strip unless a retry just happened;
	 * otherwise only the list shows.
	 */
	private void netErrorShow() {
		if (getHomeError && !getHomeNetError) {
			rl_net_show.setVisibility(View.GONE);
			dismissNoNetViewHelper(null, false);
			listView.setVisibility(View.GONE);
			if (!getMainError) {
				if (getSuccuss) // 此处适应接口返回为空时
				{
					showNoDataViewHelper(null, viewGroup, false);
				} else {
					showDataErrorViewHelper(null, viewGroup, false);
				}
			}
		} else if (getHomeError && getHomeNetError) {
			rl_net_show.setVisibility(View.GONE);
			dismissDataErrorViewHelper(null, false);
			listView.setVisibility(View.VISIBLE);
			showNoNetViewHelper(null, viewGroup, false);
		} else if (!getHomeError && getHomeNetError) {
			dismissNoNetViewHelper(null, false);
			dismissDataErrorViewHelper(null, false);
			if (again) {
				again = false;
				rl_net_show.setVisibility(View.GONE);
			} else {
				// 列表已有缓存数据但网络出错时，显示“当前没有网络”提示
				rl_net_show.setVisibility(View.VISIBLE);
			}
			listView.setVisibility(View.VISIBLE);
		} else {
			dismissNoNetViewHelper(null, false);
			dismissDataErrorViewHelper(null, false);
			rl_net_show.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// The observer is removed first so no banner reload is posted after teardown; the fetch
		// threads are cancelled and the adapter released afterwards.
		deleteObserver();

		if (mBDC != null) {
			mBDC.displayer = null;
			mBDC = null;
		}

		if (thread != null) {
			thread.cancel();
			thread = null;
		}
		if (spThread != null) {
			spThread.cancel();
			spThread = null;
		}

		if (adapter != null) {
			adapter.gc();
			adapter.recyle();
			adapter = null;
		}

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.print(Log.ERROR, LOGTAG, "excelend onResume()");
		// Tells the network monitor the home screen is in front; onPause clears it.
		MyApplication.getInstance().getNetMonitorControl().setIsHome(true);

		// 用于解决切换后台后返回时ui及时更新问题
		if (isInitView) {
			// Rechecks connectivity on return, since the strip may be stale after time in the
			// background.
			rl_net_show.setVisibility(NetWorkTool.isNetworkAvailable(this) ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MyApplication.getInstance().getNetMonitorControl().setIsHome(false);
	}

	@Override
	public void onClickRightButton() {
		LogUtil.print(Log.WARN, LOGTAG, "onClickRightButton");

		Intent intent = new Intent(this, PlayerMainActivity.class);

		intent.setFlags(1000);

		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// The page is reset before init so the refresh requests page 1.
		pageIndex = 1;
		init(true);
	}

	@Override
	public void onDownRefresh() {
		getDataFromNet(2);
	}

	@Override
	public void onScrollChange(AbsListView view, int scrollState) {
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// When scrolling stops with the last row fully visible and fewer items than
				// TotalNum, e.g. 40 of 95, the footer switches to loading and the next page is
				// requested.
				if (view.getLastVisiblePosition() == view.getCount() - 1) { // 最后一条完全显示
					if (adapter.getList().size() < TotalNum) {
						listView.toLoadLayout.setVisibility(View.GONE);
						listView.loadingLayout.setVisibility(View.VISIBLE);
						onDownRefresh();
					}
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 滑动过程中
				break;

		}
	}

	// 去搜索
	public void onclick_jump2search(View v) {
		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtra("type", 2);
		startActivity(intent);
	}

	@Override
	protected boolean onNetChage(boolean isNet) {
		// Regaining the network clears every error view and reloads only if no successful response
		// has arrived yet. Losing it shows just the strip when rows exist, or the full no-network
		// view when the list is empty.
		if (isInitView) {
			if (isNet) {
				rl_net_show.setVisibility(View.GONE);
				dismissNoNetViewHelper(null, false);
				dismissDataErrorViewHelper(null, false);
				if (!isInitData) {
					listView.setVisibility(View.GONE);
					init(false);
				}
			} else {
				if (adapter != null && adapter.getList() != null && adapter.getList().size() > 0) {
					// 加载列表数据正常时，无网或连接发现无网络
					rl_net_show.setVisibility(View.VISIBLE);
				} else {
					rl_net_show.setVisibility(View.GONE);
					dismissDataErrorViewHelper(null, false);
					showNoNetViewHelper(null, viewGroup, false);
				}
			}
		}
		return isNet;
	}

	/**
	 * 重新连接
	 */
	public void onclick_link_again(View v) {
		// 隐藏处理
		dismissNoNetViewHelper(null, false);
		// Error views are cleared and the list hidden before init, so the next response redraws
		// from a blank state.
		dismissDataErrorViewHelper(null, false);
		showLoading();
		rl_net_show.setVisibility(View.GONE);
		again = true; // 2、当再次连接网络后，
		listView.setVisibility(View.GONE);
		init(false);
	}

	public void onClick_Free(View v) {
		Intent intent = new Intent(ExcellendSpeechActivity.this, FreeZoneActivity.class);
		startActivity(intent);
	}

	public void onClick_NotFree(View v) {
		Intent intent = new Intent(ExcellendSpeechActivity.this, LimitFreeZoneAcitvity.class);
		startActivity(intent);
	}

	@Override
	public void onclick_item_click(View view) {
		LogUtil.print(Log.ERROR, LOGTAG, "onclick_item_click");
		BaseInfo info = (BaseInfo) view.getTag(R.string.tag_key_obj);
		if (info == null) {
			LogUtil.print(Log.WARN, LOGTAG, "onclick_item_click info is null");
		} else {
			String value = (String) info.getInfo("type");

			if (value != null && !value.equals("")) {
				Integer.valueOf(value);
			}
			MyApplication.getInstance().getBehavMgr().saveBehavior("" + (String) info.getInfo("id"), value + "", "30");
			super.onclick_item_click(view);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result with the MONTHLY code starts monthly payment. Other OK results carrying
		// extras either remove a row or refresh its counts, depending on isOffline.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == MONTHLY) {
				MyApplication.getInstance().getFeeManager().setContext(this);
				MyApplication.getInstance().getFeeManager().setShowDialog(true);
				MyApplication.getInstance().getFeeManager().payMonthly();
			} else {
				if (data != null && data.getExtras() != null) {
					boolean isOffline = data.getBooleanExtra("isOffline", false);
					if (isOffline) { // 离线下载
						downLineUpdate(data);
					} else { // 播放详情等数据返回刷新
						valueUpdate(data);
					}
				}
			}
		}
	}

	private void downLineUpdate(Intent intent) {
		// The position defaults to -1 when absent, so a missing extra removes nothing.
		int position = intent.getIntExtra(getString(R.string.tag_collect_position), -1);
		if (position >= 0 && adapter != null && adapter.getList().size() > position) {
			if (position < adapter.getList().size()) {
				adapter.getList().remove(position);
			}
			adapter.notifyDataSetChanged();
		}
	}

	private void valueUpdate(Intent intent) {
		int position = intent.getIntExtra(getString(R.string.tag_collect_position), -1);
		BaseInfo info = (BaseInfo) intent.getSerializableExtra(getString(R.string.tag_key_obj));
		// Copies playNum, downNum and albumflag from the returned item onto the row at that
		// position, and redraws only when at least one was written.
		if (position >= 0 && info != null && adapter != null && adapter.getList() != null && adapter.getList().size() > position) {
			boolean isChange = false;
			BaseInfo obj_info = (BaseInfo) adapter.getList().get(position);
			if (obj_info.getInfo("playNum") != info.getInfo("playNum")) {
				obj_info.saveInfo("playNum", info.getInfo("playNum"));
				isChange = true;
			}

			if (obj_info.getInfo("downNum") != info.getInfo("downNum")) {
				obj_info.saveInfo("downNum", info.getInfo("downNum"));
				isChange = true;
			}

			if (obj_info.getInfo("albumflag") != info.getInfo("albumflag")) {
				obj_info.saveInfo("albumflag", info.getInfo("albumflag"));
				isChange = true;
			}

			LogUtil.e(LOGTAG, "isChange == " + isChange);
			if (isChange) {
				adapter.getList().set(position, obj_info);
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void onClick_ShowAll(View v) {
		spADView.setIsShowAll();
	}

	@Override
	public void update(Observable observable, Object obj) {
		if (obj instanceof EvtInfo && ((EvtInfo) obj).mEvt == 201 && "TB_SP_INFO".equals(((EvtInfo) obj).mExtra)) {
			// Only changes to the SP table reload the banner, on the UI thread since the table is
			// written from a worker. Every other notification goes to the parent.
			HBaseApp.post2UIRunnable(new Runnable() {
				@Override
				public void run() {
					initSpData();
				}
			});
		} else {
			super.update(observable, obj);
		}
	}

	/**
	 * The result returns to onActivityResult under MONTHLY; the fade transition is applied on the
	 * parent activity.
	 */
	protected void showMonthly() {
		Intent intent = new Intent(this, Dialog_Monthly.class);
		startActivityForResult(intent, MONTHLY);
		this.getParent().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}

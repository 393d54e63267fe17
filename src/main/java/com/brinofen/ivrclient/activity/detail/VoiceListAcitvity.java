/*
 * Shows one album's detail page: a header built from the BaseInfo passed in the launching intent
 * (title, counts, icon, collect state, offline check) and a pull-to-refresh list of its records
 * loaded page by page. Each network request runs on a GetDateThread that is given the activity
 * handler, and getMessage dispatches the replies on msg.what. For list replies it dispatches again
 * on arg1, whose values 1, 2 and 3 match the TYPE_GET_* constants, to play-all, download-all or
 * paging handling. thread2 holds the pending list request and thread the pending count refresh,
 * and starting a new one cancels the old one. Collect, offline and list-position state go back to
 * the caller through setResult in finish and on the back key.
 */
package com.brinofen.ivrclient.activity.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.BaseActivity;
import com.brinofen.ivrclient.activity.player.PlayerMainActivity;
import com.brinofen.ivrclient.adapter.PlayerListAdapter;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.control.GetDateThread;
import com.brinofen.ivrclient.control.OnCollectCheckedChangeListener;
import com.brinofen.ivrclient.control.OnCollectTouchLisener;
import com.brinofen.ivrclient.data.ConstantTools;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.net.HttpResult;
import com.brinofen.ivrclient.util.DialogUtil;
import com.brinofen.ivrclient.view.PullToRefreshDownListView;
import com.brinofen.xlzs03ivrclient.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.SimpleDisplayer;

import org.zalvilor.utils.FileUtils;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.PictureUtils;
import org.zalvilor.utils.StringUtils;
import org.zalvilor.utils.ToastUtil;
import org.zalvilor.view.TitleViewSimple;

/**
 * Pull-down calls onRefresh (refresh flag 1), while pull-up and idle scrolling to the end call
 * onDownRefresh (flag 2).
 */
public class VoiceListAcitvity extends BaseActivity implements
		PullToRefreshDownListView.OnRefreshListener {
	private PullToRefreshDownListView listView;
	/**
	 * Current rows. Each successful page reply replaces them, as do play and download replies, and
	 * they are handed to the adapter.
	 */
	private List<BaseInfo> list = null;
	private PlayerListAdapter adapter;
	/**
	 * Parsed album id. 0 means no id was parsed, which getDataFromNet treats as an error that
	 * closes the page.
	 */
	private int voiceId = 0;
	private BaseInfo info = null;
	/**
	 * Row the user tapped, used by playAll to pick the start position. Null means playback starts
	 * from the first row.
	 */
	private BaseInfo clickInfo;
	/**
	 * Pending count refresh started by updateNumDate. thread2 below is the pending list request.
	 */
	GetDateThread thread;
	GetDateThread thread2;
	/**
	 * Page to request next. It starts at 1, is incremented after each successful load-more and is
	 * reset to 1 after a pull-down reply.
	 */
	private int pageIndex = 1;
	private PopupWindow voicePopupWindow;
	private boolean isJumpFromCP = false;
	private boolean isJumpFromCollect = false;
	private boolean isOffline = false;
	/**
	 * Caller's list position, read from the intent and returned unchanged in the result.
	 */
	private int position = -1;
	/**
	 * Time of the last accepted play-all or download-all tap, used for a 2000 ms debounce. It is
	 * cleared in onPause so a tap works right after returning.
	 */
	private long clickTime = 0;
	private boolean isFromPlayer = false;
	private boolean isAD = false;

	@Override
	protected void onPause() {
		super.onPause();
		clickTime = 0;
	}

	@Override
	protected void onDestroy() {
		dismissLoading();
		// Both request threads are cancelled and dropped, and the adapter's list, the header
		// background callback and the title view are released before the base class tears down.
		if (thread != null) {
			thread.cancel();
			thread = null;
		}
		if (thread2 != null) {
			thread2.cancel();
			thread2 = null;
		}
		mBDC = null;
		if (adapter != null) {
			adapter.setList(null);
			adapter = null;
		}
		if (vgInfoBg != null) {
			if (vgInfoBg.getBackground() != null) {
				vgInfoBg.getBackground().setCallback(null);
			}
			vgInfoBg = null;
		}
		if (title != null) {
			title.recyle();
			title = null;
		}
		super.onDestroy();
	}

	private Bitmap bm;

	/**
	 * The result carries the ad flag, offline flag, original position and collect state.
	 * cb_collect is null-checked because onCreate can call finish before the views are bound.
	 */
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("isAD", isAD);
		intent.putExtra("isOffline", isOffline);
		intent.putExtra(getString(R.string.tag_collect_position), position);
		intent.putExtra(getString(R.string.tag_collect_flag),
				cb_collect != null && cb_collect.isChecked());
		setResult(RESULT_OK, intent);

		super.finish();
	}

	private CheckBox cb_collect;
	/**
	 * Tag values for cb_collect: "0" is set around each programmatic setChecked and null is
	 * restored afterwards, so a code-driven change is marked by the tag.
	 */
	private final String unOperating = "0", operating = null;
	private ViewGroup mMainLayout;
	private ViewGroup mHideLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_voice_list);

			Intent intent = getIntent();
			info = (BaseInfo) intent
					.getSerializableExtra(getString(R.string.tag_key_obj));
			isFromPlayer = intent.getBooleanExtra("isFromPlayer", false);
			isJumpFromCP = intent.getBooleanExtra(
					getString(R.string.tag_key_boolean), false);
			isJumpFromCollect = intent.getBooleanExtra(
					getString(R.string.tag_jump_from_collect), false);

			isAD = intent.getBooleanExtra("isAD", false);

			position = intent.getIntExtra(
					getString(R.string.tag_collect_position), 0);

			// The id extra must be a non-empty string, otherwise the page toasts and closes
			// without building views. Views are bound before initListData because it sets the
			// adapter on listView.
			String idStr = (String) info.getInfo("id");
			if (StringUtils.isEmpty(idStr)) {
				ToastUtil.showMessage(this, R.string.cpid_error);
				finish();
			} else {
				MyApplication.getInstance().getBehavMgr()
						.saveBehavior(idStr, "2", "4");
				voiceId = Integer.valueOf(idStr);
				initShowViews();
				initListData();
			}
		} catch (InflateException e) {
			ToastUtil.showMessage(this, getText(
					R.string.tips_uiloading_failed).toString());
			finish();
		}
	}

	private ViewGroup vgInfoBg;
	private TextView tv_voice_num;

	/**
	 * Binds the header views and the collect box before initData, which uses title and cb_collect.
	 * The description and company views become list headers through firstAdd, and the company name
	 * is filled in only when SysConfig.bNewVersion is false.
	 */
	protected void initShowViews() {

		mMainLayout = (ViewGroup) findViewById(R.id.main_layout);
		mHideLayout = (ViewGroup) findViewById(R.id.hide_layout);

		title = (TitleViewSimple) findViewById(R.id.base_titleview);
		vgInfoBg = (ViewGroup) findViewById(R.id.magazine_base_info);
		iv_icon = (ImageView) findViewById(R.id.iv_voice_icon);
		tv_collect_num = (TextView) findViewById(R.id.tv_collect_num);
		tv_play_num = (TextView) findViewById(R.id.tv_play_num);
		tv_download_num = (TextView) findViewById(R.id.tv_download_num);
		tv_voice_num = (TextView) findViewById(R.id.tv_voice_num);

		listView = (PullToRefreshDownListView) findViewById(R.id.voice_list);
		cb_collect = (CheckBox) findViewById(R.id.cb_collect);
		cb_collect.setOnTouchListener(new OnCollectTouchLisener(
				VoiceListAcitvity.this));
		cb_collect.setOnCheckedChangeListener(new OnCollectCheckedChangeListener(
				this.info, handler));

		title.setOnTitleActed(this);
		title.setRightSrc(R.drawable.btn_playing, R.drawable.anim_playing_1);
		title.setLeftBg(R.drawable.btn_back);

		initData();

		listView.setonRefreshListener(this);

		View cpView = getLayoutInflater().inflate(R.layout.view_cp, null);
		if (!SysConfig.bNewVersion) {
			TextView cpText = (TextView) cpView.findViewById(R.id.detail_cp_name);
			cpText.setText((String) info.getInfo("cp"));
		}

		View descView = getLayoutInflater()
				.inflate(R.layout.view_detail_desc, null);
		listView.firstAdd(descView, cpView);
	}

	/**
	 * Fills the header from info. It runs at startup and again after every page reply, so server
	 * fields merged into info are shown. It does nothing if info or title is null.
	 */
	private void initData() {
		if (info == null || title == null)
			return;
		String titleName = ((String) info.getInfo("name"));
		title.setTitle(titleName);

		String cnum = ((String) info.getInfo("collectNum"));
		String pnum = ((String) info.getInfo("playNum"));
		String dnum = ((String) info.getInfo("downNum"));
		String isCollect = ((String) info.getInfo("iscollected"));
		String totalNum = ((String) info.getInfo("total"));
		// A missing total shows as 0 in the capacity label.
		if (StringUtils.isEmpty(totalNum))
			totalNum = "0";
		ConstantTools.showDisplayNumber(tv_collect_num, cnum, 1);
		ConstantTools.showDisplayNumber(tv_play_num, pnum, 2);
		ConstantTools.showDisplayNumber(tv_download_num, dnum, 3);
		cb_collect.setTag(unOperating);
		if (isCollect != null && isCollect.equals("1")) {
			cb_collect.setChecked(true);
		} else {
			cb_collect.setChecked(false);
		}
		cb_collect.setTag(operating);
		tv_voice_num.setText("专辑容量:" + totalNum + "首");

		String icon_url = ((String) info.getInfo("icon"));

		FinalBitmap fb = (FinalBitmap) HBaseApp.getGlobalObjs(FinalBitmap.class
				.getName());
		// A new display config is built on each call. On success the icon is shown, and a
		// background derived from it, at screen width with 50 passed to PictureUtils.getDetailBg,
		// is set on the header panel.
		mBDC = new BitmapDisplayConfig();
		mBDC.setBitmapWidth(-1);
		mBDC.setBitmapHeight(-1);
		mBDC.setAnimation(null);
		mBDC.setAnimationType(1);
		mBDC.displayer = new SimpleDisplayer() {

			@Override
			public void showSuccess(View view, Bitmap bitmap,
					BitmapDisplayConfig displayConfig) {
				((ImageView) view).setImageBitmap(bitmap);
				bm = PictureUtils.getDetailBg(bitmap, MyApplication
						.getInstance().getScreenUtil().getWidth(VoiceListAcitvity.this), 50);
				if (bm != null && vgInfoBg != null) {

					vgInfoBg.setBackgroundDrawable(new BitmapDrawable(bm));
				}
			}
		};

		fb.display(iv_icon, icon_url, mBDC);

		String status = (String) info.getInfo("status");
		String name = (String) info.getInfo("name");
		// The album counts as offline when status is "2" or name is an empty string; a null name
		// does not count. When the page was opened from the collect list the box is unchecked, so
		// the returned collect flag is false.
		if (status != null && status.equals("2")
				|| name != null && name.equals("")) {
			isOffline = true;
			if (isJumpFromCollect) {
				cb_collect.setChecked(false);
			}
			DialogUtil.getInstance().showOffline(this);

		} else {
			isOffline = false;
		}
	}

	private TextView tv_collect_num, tv_play_num, tv_download_num;
	private ImageView iv_icon;
	BitmapDisplayConfig mBDC;

	/**
	 * Lighter refresh used after a count update. It reapplies counts and collect state without
	 * reloading the icon, and its offline check uses status only, not the empty name.
	 */
	private void initNumberData() {
		if (info == null)
			return;

		String cnum = ((String) info.getInfo("collectNum"));
		String pnum = ((String) info.getInfo("playNum"));
		String dnum = ((String) info.getInfo("downNum"));
		String isCollect = ((String) info.getInfo("iscollected"));

		ConstantTools.showDisplayNumber(tv_collect_num, cnum, 1);
		ConstantTools.showDisplayNumber(tv_play_num, pnum, 2);
		ConstantTools.showDisplayNumber(tv_download_num, dnum, 3);
		cb_collect.setTag(unOperating);
		if (isCollect != null && isCollect.equals("1")) {
			cb_collect.setChecked(true);
		} else {
			cb_collect.setChecked(false);
		}
		cb_collect.setTag(operating);

		String status = (String) info.getInfo("status");
		if (status != null && status.equals("2")) {
			isOffline = true;
			if (isJumpFromCollect) {
				cb_collect.setChecked(false);
			}
			DialogUtil.getInstance().showOffline(this);

		} else {
			isOffline = false;
		}

	}

	public static final int TYPE_GET_PLAY = 1;
	public static final int TYPE_GET_DWONLOAD = 2;
	public static final int TYPE_GET_BY_PAGE = 3;

	/**
	 * Starts a list request of the given type with refreshFlag 0 (first load), 1 (pull-down), 2
	 * (load more) or any other value. If a list request is still pending, it first settles the
	 * list UI for that request and cancels it, so only the newest request is kept.
	 */
	public void getDataFromNet(final int type, final int refreshFlag) {
		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {
				clearOpen();
			}
		});
		// The error toast and finish are posted to the UI thread.
		if (voiceId == 0) {
			HBaseApp.post2UIRunnable(new Runnable() {

				@Override
				public void run() {
					ToastUtil.showMessage(VoiceListAcitvity.this,
							R.string.cpid_error);
					finish();
				}
			});
		} else {
			if (thread2 != null) {
				// A superseded request meets a new page request: loading is dismissed. A new
				// pull-down (flag 1) restores the footer if thread2.objects[3] is 2, and a new
				// load-more (flag 2) ends the pull-down animation.
				if (type == TYPE_GET_BY_PAGE) {
					dismissLoading();
					if (refreshFlag == 1) {
						if (thread2.objects.length >= 4
								&& ((Integer) thread2.objects[3]).intValue() == 2) {
							listView.showLoading(false);
							listView.showFoot(true);
						}
					} else if (refreshFlag == 2) {
						listView.onRefreshComplete(null);
					}
				} else {
					// Uses a 20-rows-per-page rule: size/20 < pageIndex hides the footer. For
					// example, 35 rows at pageIndex 2 give 1 < 2 and the footer is hidden, while
					// 40 rows give 2 and it is shown.
					if (thread2.objects.length >= 4
							&& (((Integer) thread2.objects[3]).intValue() == 2 || ((Integer) thread2.objects[3])
									.intValue() == 1)) {
						if (adapter != null && adapter.getList() != null
								&& adapter.getList().size() > 0) {
							if (adapter.getList().size() / 20 < pageIndex) {
								listView.showFoot(false);
							} else {
								listView.showFoot(true);
							}
						} else {
							listView.showNoFoot();
						}
						listView.onRefreshComplete(null);
					}
				}
				thread2.cancel();
				thread2 = null;
			}
			// Full-screen loading appears for a first load and for any play or download request.
			// Page requests with other flags skip it.
			if (refreshFlag == 0 || type != TYPE_GET_BY_PAGE) {
				HBaseApp.post2UIRunnable(new Runnable() {

					@Override
					public void run() {
						showLoading();
					}
				});
			}
			// pageIndex is read now and only advances when the load-more reply arrives.
			thread2 = new GetDateThread(handler, GetDateThread.CMD_ZZ_RECORD_LIST,
					info.getInfo("id"), pageIndex, type, refreshFlag);
			thread2.start();
		}
	}

	/**
	 * Total row count reported by the server, used to decide whether more pages exist.
	 */
	private int TotalNum = 0;

	/**
	 * Clears clickInfo so that a later play reply starts from the first row.
	 */
	public void getDataFromNet(int refreshFlag) {
		clickInfo = null;
		getDataFromNet(TYPE_GET_BY_PAGE, refreshFlag);
	}

	private void initListData() {
		initAdpter();
		getDataFromNet(0);
	}

	/**
	 * Creates the adapter once over list, making an empty list if needed. Later calls rebind the
	 * list without appending.
	 */
	private void initAdpter() {
		if (adapter == null) {
			if (list == null)
				list = new ArrayList<BaseInfo>();
			adapter = new PlayerListAdapter(this, this.list, false);
			listView.setAdapter(adapter);
		} else {
			if (list == null)
				list = new ArrayList<BaseInfo>();
			adapter.setList(this.list, false);
			adapter.notifyDataSetChanged();
		}

	}

	@SuppressWarnings("unchecked")
	private void getMessageByPage(Message message, HttpResult result) {
		dismissLoading();
		int retStatus = result.getStatus();
		LogUtil.print(5, LOGTAG, "OnRespMessageList:" + retStatus);
		if (retStatus == 0) {
			// TotalNum is overwritten on the first success or when the server sends a nonzero
			// total. A later reply reporting 0 keeps the known total, so 57 stays 57.
			if (TotalNum == 0 || result.getTotalNum() != 0) {
				TotalNum = result.getTotalNum();
			}
			if (result.getResultObject() != null) {
				list = (List<BaseInfo>) result.getResultObject();
			} else {
				// A page with no rows still clears the list, so the adapter below is given an empty list.
				list = new ArrayList<BaseInfo>();
			}
		}

		// Extra album fields from the reply are merged into info. initData then redraws the
		// header, reloads the icon and rechecks the offline state.
		if (result.getResultObject2() != null) {
			info.addInfo((BaseInfo) result.getResultObject2());
		}
		initData();

		if (adapter == null) {
			initAdpter();
		}
		// arg2 is the refresh flag. 1 replaces the rows and resets pageIndex, 2 appends and
		// advances pageIndex only on success, and any other value replaces the rows. A failed
		// pull-down passes the previous list again.
		switch (message.arg2) {
		case 1: {// 下拉刷新
			pageIndex = 1;
			adapter.setList(list);
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete(null);
		}
			break;
		case 2: {// 上拉加载
			if (retStatus == 0) {
				adapter.setList(list, true);
				adapter.notifyDataSetChanged();
				pageIndex++;
			}
		}
			break;
		default: {
			adapter.setList(list);
			adapter.notifyDataSetChanged();
		}
			break;
		}
		// By operator precedence this reads (new version and success and fewer rows than TotalNum)
		// or (failure during load-more). For example, 40 of 57 rows shows the footer, and so does
		// a failed load-more in either version.
		if (SysConfig.bNewVersion && (retStatus == 0 && adapter.getList().size() < TotalNum)
				|| (retStatus != 0 && message.arg2 == 2)) {
			LogUtil.print(5, LOGTAG, "showFoot()-1");
			listView.showFoot(true);
		} else if (!SysConfig.bNewVersion && adapter.getList().size() / 20 == pageIndex) {
			LogUtil.print(5, LOGTAG, "showFoot()-2");
			listView.showFoot(true);
		} else if (retStatus == 0) {
			LogUtil.print(5, LOGTAG, "showFoot()-3");
			if (message.arg2 == 2 || adapter.getList().size() != 0) {
				listView.showFoot(false);
			} else {
				listView.showNoFoot();
			}

		} else if (retStatus != 0) {
			if (message.arg2 != 2) {
				LogUtil.print(5, LOGTAG, "showFoot()-4");
				listView.onRefreshComplete(null);

				if (adapter.getList() == null || adapter.getList().size() == 0) {
					showNoNetViewHelper(mHideLayout, mMainLayout, true);
				}
			}
		}
		// 999 gives a maintenance toast and 9000 a network toast on the parent activity; 9000 and
		// other nonzero codes swap in their placeholder layout when no rows exist. A successful
		// reply with no rows shows the no-data layout.
		if (retStatus == 999) {
			ToastUtil.showMessage(this, R.string.http_system_maintain);
		} else if (retStatus == 9000) {
			ToastUtil.showMessage(getParent(), R.string.net_connect_error);
			if (adapter.getList() == null || adapter.getList().size() == 0) {
				showNoNetViewHelper(mHideLayout, mMainLayout, true);
			}
		} else if (retStatus != 0) {
			ToastUtil.showMessage(this, R.string.err_nogetdata);
			if (adapter.getList() == null || adapter.getList().size() == 0) {
				showDataErrorViewHelper(mHideLayout, mMainLayout, true);
			}
		} else if (retStatus == 0) {
			if (adapter.getList() == null || adapter.getList().size() == 0) {
				showNoDataViewHelper(mHideLayout, mMainLayout, true);
			}
		}

	}

	/**
	 * what 7 carries list replies, 21 a collect or uncollect result (arg1 1 for add, 2 for remove)
	 * and 22 refreshed counts. Any other value only dismisses loading.
	 */
	@Override
	public void getMessage(Message msg) {
		switch (msg.what) {

		case 7: {
			clearOpen();
			if (msg.obj != null) {
				HttpResult mHttpResult = (HttpResult) msg.obj;
				// The server's monthly value is parsed as an integer: 1 sets monthly and any other
				// number clears it.
				if (mHttpResult.getMonthly() != null) {
					int isMonthly = Integer.valueOf(mHttpResult.getMonthly());
					if (isMonthly == 1) {
						MyApplication.getInstance().getSysCfg()
								.setMonthly(true);
					} else {
						MyApplication.getInstance().getSysCfg()
								.setMonthly(false);
					}
				}
				if (msg.arg1 == 2) {
					dismissLoading();
					downAll(msg);
				} else if (msg.arg1 == 1) {
					dismissLoading();
					playAll(msg);
				} else if (msg.arg1 == 3) {

					HttpResult result = (HttpResult) msg.obj;
					getMessageByPage(msg, result);
				}
			}
			// The request has finished, so the reference is dropped without cancelling it. The
			// next getDataFromNet then skips the superseded-request handling.
			if (thread2 != null) {
				thread2 = null;
			}
		}
			break;

		case 21: {
			HttpResult result = (HttpResult) msg.obj;
			// When an offline album was opened from the collect list, the reply is ignored and the
			// box stays unchecked.
			if (isJumpFromCollect && isOffline) {
				break;
			}
			updateNumDate();
			if (result != null && result.getStatus() == 0) {
				if (msg.arg1 == 1) {
					ToastUtil.showMessage(this, "已添加到\"我的收藏\"");
				} else if (msg.arg1 == 2) {
					ToastUtil.showMessage(this, "取消收藏成功");
				}
			} else {
				// On failure the box goes back to its state before the tap, inside the "0"/null
				// tag bracket so the change is marked as code-driven.
				cb_collect.setTag(unOperating);
				if (msg.arg1 == 1) {
					ToastUtil.showMessage(this, "收藏失败");
					cb_collect.setChecked(false);
				} else if (msg.arg1 == 2) {
					ToastUtil.showMessage(this, "取消收藏失败");
					cb_collect.setChecked(true);
				}
				cb_collect.setTag(operating);
				if (result != null && result.getStatus() == 999) {
					ToastUtil.showMessage(this, R.string.http_system_maintain);

				}

			}
		}
			break;
		case 22: {
			// On success the counts are merged through updateNumUI. On failure only status 999
			// gives a toast.
			HttpResult num_result = (HttpResult) msg.obj;
			if (num_result != null && num_result.getStatus() == 0
					&& num_result.getResultObject() != null) {// 成功
				BaseInfo bi = (BaseInfo) num_result.getResultObject();
				updateNumUI(bi);
				if (num_result.getMonthly() != null) {
					int isMonthly = Integer.valueOf(num_result.getMonthly());
					if (isMonthly == 1) {
						MyApplication.getInstance().getSysCfg()
								.setMonthly(true);
					} else {
						MyApplication.getInstance().getSysCfg()
								.setMonthly(false);
					}
				}
			} else {
				if (num_result != null && num_result.getStatus() == 999) {
					ToastUtil.showMessage(this, R.string.http_system_maintain);

				}
			}
		}
			break;

		default:
			dismissLoading();
		}
	}

	@Override
	protected void init(boolean isUpdate) {
		super.init(isUpdate);
		getDataFromNet(TYPE_GET_BY_PAGE);

	}

	/**
	 * The back key sets the same result as finish, with the current collect state, before the
	 * default handling runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("isAD", isAD);
			intent.putExtra("isOffline", isOffline);
			intent.putExtra(getString(R.string.tag_collect_position), position);
			intent.putExtra(getString(R.string.tag_collect_flag),
					cb_collect.isChecked());
			setResult(RESULT_OK, intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * When this page was opened from the company page it just goes back; otherwise it opens
	 * CompanyActivity with this album's info.
	 */
	public void onclick_jump2cp(View v) {
		clearOpen();
		if (isJumpFromCP) {
			finish();
		} else {
			Intent i = new Intent(this, CompanyActivity.class);
			i.putExtra(getString(R.string.tag_key_obj), info);
			startActivity(i);
		}
	}

	public void onclick_jump2desc(View v) {
		clearOpen();
		Intent i = new Intent(this, DescActivity.class);
		i.putExtra(getString(R.string.tag_key_obj), info);
		startActivity(i);

	}

	/**
	 * Taps within 2000 ms of the last accepted one are ignored. clickInfo is cleared so playback
	 * starts at the first row of the returned list.
	 */
	public void onclick_play_all(View v) {
		LogUtil.e(LOGTAG, "onclick_play_all() 专辑免费");
		clearOpen();
		long curTime = Calendar.getInstance().getTimeInMillis();
		if (curTime - clickTime > 2000) {
			clickTime = curTime;
			clickInfo = null;
			getDataFromNet(TYPE_GET_PLAY, 0);
		}
	}

	/**
	 * Runs on a worker thread. An empty list only dismisses the loading dialog; otherwise the rows
	 * go to the player control as JSON, which returns the start index put in the player intent. A
	 * page opened from the player closes itself after starting it, and the counts are then
	 * refreshed.
	 */
	private void playList(final List<BaseInfo> playlist, final int position) {
		HBaseApp.post2WorkRunnable(new Runnable() {

			@Override
			public void run() {
				if (playlist == null || playlist.size() == 0) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							DialogUtil.getInstance().dismissLoading();
						}
					});
					return;
				}
				int curPosition = MyApplication
						.getInstance()
						.getPlayerControl()
						.loadFromJSONArray(
								ConstantTools.listToJsonArray(playlist), position);
				Intent i = new Intent(VoiceListAcitvity.this,
						PlayerMainActivity.class);
				i.putExtra("position", curPosition);
				i.setFlags(1001);
				startActivity(i);
				if (isFromPlayer) {
					finish();
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
						DialogUtil.getInstance().dismissLoading();
					}
				});
				updateNumDate();
			}
		});

	}

	/**
	 * On a nonzero status it falls back to the adapter's rows, starting at clickInfo's index or 0.
	 * On status 0 it uses the returned list and finds clickInfo by matching id: a tapped id found
	 * at index 5 starts at 5, and a tapped row without an id starts at 0.
	 */
	private void playAll(Message msg) {
		if (msg.obj != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					DialogUtil.getInstance().showLoading(
							VoiceListAcitvity.this);
				}
			});
			@SuppressWarnings("unchecked")
			HttpResult result = (HttpResult) msg.obj;
			int position = 0;
			// This fallback covers every nonzero status, including 9000 and 999, which also toast
			// below.
			if (result.getStatus() != 0) {
				if (clickInfo != null) {
					if (adapter != null && adapter.getList() != null) {
						position = adapter.getList().indexOf(clickInfo);
						if (position == -1) {
							position = 0;
						}
						playList(adapter.getList(), position);
					}
				} else {
					if (adapter != null && adapter.getList() != null) {
						playList(adapter.getList(), position);
					}
				}

			}
			if (result.getStatus() == 9000) {
				ToastUtil.showMessage(this, "网络异常，请检查网络");
			} else if (result.getStatus() == 999) {
				ToastUtil.showMessage(this, R.string.http_system_maintain);
				handler.post(new Runnable() {

					@Override
					public void run() {
						DialogUtil.getInstance().dismissLoading();
					}
				});
			} else if (result.getStatus() == 0) {
				if (result.getResultObject() != null) {
					list = (List<BaseInfo>) result.getResultObject();
				}

				MyApplication.getInstance().getBehavMgr()
						.saveBehavior((String) info.getInfo("id"), "2", "9");
				if (clickInfo != null) {
					clickInfo.getInfo("id");

					if (list != null && clickInfo.getInfo("id") != null) {
						for (int i = 0; i < list.size(); i++) {
							BaseInfo tempInfo = list.get(i);
							if (tempInfo != null
									&& tempInfo.getInfo("id") != null
									&& clickInfo.getInfo("id").equals(
											tempInfo.getInfo("id"))) {
								position = i;
								break;
							}
						}
					}
				}
				playList(list, position);
			}
		}
	}

	/**
	 * Uses the returned rows, or the adapter's rows if the reply has none, and an empty result
	 * only toasts. Otherwise the rows are queued with the downloader on a worker thread, one
	 * behaviour record with flag "6" and type "4" is built per row, a low-disk toast may follow
	 * and the counts are refreshed.
	 */
	private void downAll(Message msg) {
		if (msg.obj != null) {
			DialogUtil.getInstance().showLoading(this);
			@SuppressWarnings("unchecked")
			HttpResult result = (HttpResult) msg.obj;
			BaseInfo info = null;
			if (result.getResultObject2() != null) {
				info = (BaseInfo) result.getResultObject2();
			}
			String alonetate = null;
			if (info != null) {
				alonetate = (String) info.getInfo("status");
			}
			if (result.getStatus() == 9000) {
				ToastUtil.showMessage(this, "网络异常，请检查网络");
			} else if (result.getStatus() == 999) {
				ToastUtil.showMessage(this, R.string.http_system_maintain);
			}
			if (result.getResultObject() != null) {
				list = (List<BaseInfo>) result.getResultObject();
			} else {
				list = null;
			}
			if (list == null) {
				list = adapter.getList();
			}
			if (list != null && list.size() > 0) {
				MyApplication.getInstance().getBehavMgr()
						.saveBehavior(new StringBuilder(String.valueOf(voiceId)).toString(), "2", "10");
			}
			if (list == null || list.size() == 0) {
				DialogUtil.getInstance().dismissLoading();
				ToastUtil.showMessage(this, "没有获取到数据");
			} else {

				final List<BaseInfo> downList = new ArrayList<BaseInfo>();
				HBaseApp.post2WorkRunnable(new Runnable() {

					@Override
					public void run() {

						MyApplication.getInstance().getDownLoaderList()
								.addDownUrl(VoiceListAcitvity.this, list);

						for (int i = 0; i < list.size(); i++) {
							BaseInfo info = list.get(i);
							BaseInfo info1 = new BaseInfo();
							info1.saveInfo("id", info.getInfo("id"));
							info1.saveInfo("flag", "6");
							info1.saveInfo("type", "4");
							info1.saveInfo("addtime", "");
							info1.saveInfo("user",
									MyApplication.getInstance().getSysCfg()
											.getPhone());
							info1.saveInfo("password",
									MyApplication.getInstance().getSysCfg()
											.getPassWord());
							downList.add(info1);
						}

					}
				});

				if (downList != null && downList.size() > 0) {
					MyApplication.getInstance().getBehavMgr()
							.saveBehaviors(downList);
				}
				adapter.notifyDataSetChanged();

				DialogUtil.getInstance().dismissLoading();
				if (!FileUtils.getAvailaleDisk()) {
					ToastUtil.showMessage(this, R.string.not_enough_sdcard);
				}
				updateNumDate();
			}
		}
	}

	/**
	 * Shares the clickTime debounce with play-all and requires external storage before requesting
	 * the list.
	 */
	public void onclick_download_all(View v) {
		clearOpen();
		long curTime = Calendar.getInstance().getTimeInMillis();
		if (curTime - clickTime > 2000) {
			clickTime = curTime;
			if (!FileUtils.isHaveSDCard()) {
				ToastUtil.showMessage(this, R.string.no_sdcard);
			} else {
				clickInfo = null;
				getDataFromNet(TYPE_GET_DWONLOAD, 0);
			}
		}

	}

	/**
	 * Replaces any pending count request with a new one for this album's id and type.
	 */
	private void updateNumDate() {
		if (info == null) {
			return;
		}
		if (thread != null) {
			thread.cancel();
			thread = null;
		}
		thread = new GetDateThread(handler, GetDateThread.CMD_NUM_UPDATE,
				info.getInfo("id"), info.getInfo("type"));
		thread.start();
	}

	/**
	 * Every returned field overwrites the field of the same name in info, and initNumberData then
	 * reapplies them to the header.
	 */
	private void updateNumUI(BaseInfo numInfo) {
		if (info != null && numInfo != null) {
			info.getInfoMap().putAll(numInfo.getInfoMap());
			initNumberData();
		}
	}

	/**
	 * A row tap plays from that row when there is no adapter or checkChagePosition returns true.
	 * The row's BaseInfo comes from the view tag, and a missing tag becomes an empty BaseInfo,
	 * which starts playback at 0.
	 */
	public void onclick_player_list(View v) {
		if (adapter == null || adapter.checkChagePosition()) {
			BaseInfo info = (BaseInfo) v.getTag(R.string.tag_key_obj);
			if (info == null) {
				info = new BaseInfo();
			}
			clickInfo = info;
			getDataFromNet(TYPE_GET_PLAY, 0);
		}
	}

	/**
	 * Resets the adapter's open position to -1. It is called before most actions and on scroll.
	 */
	private void clearOpen() {
		if (adapter != null && adapter instanceof PlayerListAdapter) {
			((PlayerListAdapter) adapter).changePosition(-1);
		}
	}

	public void onclick_download_start(View v) {
		clearOpen();
	}

	@Override
	public void onRefresh() {
		getDataFromNet(1);
	}

	@Override
	public void onDownRefresh() {
		getDataFromNet(2);
	}

	/**
	 * Scrolling to the last row while idle, with fewer rows than TotalNum, loads the next page as
	 * a pull-up would. For example, 40 of 57 rows triggers a load, while 57 of 57 does not.
	 */
	@Override
	public void onScrollChange(AbsListView view, int scrollState) {

		clearOpen();
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& adapter.getList().size() < TotalNum) {
				listView.showLoading(false);
				onDownRefresh();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Sharing uses the BaseInfo stored in the tapped view's tag.
	 */
	public void onclick_share(View v) {
		clearOpen();
		BaseInfo info = ((BaseInfo) v.getTag(R.string.tag_key_obj));
		DialogUtil.getInstance().showWeiXinShare(this, info);
	}

	@Override
	public void onClickLeftButton() {
		finish();
	}

	/**
	 * The title's right button opens the player screen with intent flags 1000.
	 */
	@Override
	public void onClickRightButton() {
		Intent intent = new Intent(this, PlayerMainActivity.class);
		intent.setFlags(1000);
		startActivity(intent);
	}

	/**
	 * Retry after an error: hides both placeholders, shows loading, then reruns init(false).
	 */
	public void onclick_link_again(View v) {
		dismissNoNetViewHelper(mHideLayout,true);
		dismissDataErrorViewHelper(mHideLayout, true);
		showLoading();
		init(false);
	}

}

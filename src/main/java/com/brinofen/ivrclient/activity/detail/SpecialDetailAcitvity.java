/*
 * Shows one album: a header with its cover image, description and collect and play counts, above a
 * paged list of its items loaded through GetDateThread. Requests run on background threads and
 * answer through handler into getMessage, which routes by msg.what; reply 41 is split by msg.arg1
 * into page, play or download handling. Page replies update the shared list, adapter, pageIndex
 * and TotalNum, which the scroll and refresh callbacks read to decide whether to fetch more. At
 * most one list request (thread2) and one count request (thread) are kept, and each is cancelled
 * before a new one starts. On finish or Back, the collect state, offline flag and position go back
 * to the caller as the result.
 */
package com.brinofen.ivrclient.activity.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.BaseActivity;
import com.brinofen.ivrclient.activity.player.PlayerMainActivity;
import com.brinofen.ivrclient.adapter.BaseListAdapter;
import com.brinofen.ivrclient.adapter.HomeListAdapter;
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
import java.util.Observable;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.SimpleDisplayer;

import org.zalvilor.bean.EvtInfo;
import org.zalvilor.utils.FileUtils;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.NetWorkTool;
import org.zalvilor.utils.PictureUtils;
import org.zalvilor.utils.ScreenUtil;
import org.zalvilor.utils.StringUtils;
import org.zalvilor.utils.ToastUtil;
import org.zalvilor.view.IntroduceTextView;
import org.zalvilor.view.TitleViewSimple;

/**
 * 专辑详情 activity
 */
public class SpecialDetailAcitvity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, IntroduceTextView.EllipsizeListener,
		PullToRefreshDownListView.OnRefreshListener {
	/**
	 * Request types handed to GetDateThread; replies carry the same value in msg.arg1, which
	 * OnGetSpecialData uses to choose play, download or page handling.
	 */
	public static final int TYPE_GET_PLAY = 1;
	public static final int TYPE_GET_DWONLOAD = 2;
	public static final int TYPE_GET_BY_PAGE = 3;
	TextView tv_collect_num;
	TextView tv_play_num;
	TextView tv_voice_num;

	protected int listToal = -1;

	/**
	 * Items from the latest reply; page replies pass it to the adapter, while play and download
	 * replies overwrite it with their own item list.
	 */
	private List<BaseInfo> list = null;
	/**
	 * Album id parsed from info in onCreate; while it is 0, getDataFromNet toasts and finishes
	 * instead of sending a request.
	 */
	private int voiceId = 0;

	private BaseInfo info = null;

	/**
	 * Page number sent with the next list request; reset to 1 on refresh and first load, and
	 * raised only after a successful load-more reply.
	 */
	private int pageIndex = 1;
	/**
	 * Header image height, set in onCreate as a fixed ratio of screen width and used when cropping
	 * the cover bitmap.
	 */
	private int TITLE_IMAGE_H;
	/**
	 * Item total reported by the server; onScrollChange stops auto-loading once the adapter holds
	 * this many items.
	 */
	private int TotalNum = 0;
	private boolean isJumpFromCP = false;
	private boolean isRecyle = false;
	private boolean isJumpFromCollect = false;
	private boolean isOffline = false;
	/**
	 * Caller's list position, read from the intent and returned unchanged in the result so the
	 * caller can find the entry.
	 */
	private int position = -1;
	private CheckBox cb_collect;
	private CheckBox cb_more;
	/**
	 * Time of the last accepted play-all or download-all tap; taps within 2000 ms of it are
	 * ignored.
	 */
	private long clickTime = 0l;
	private boolean isFromPlayer = false;

	private LinearLayout ll_choose_all;

	private IntroduceTextView tvMagazineDesc;
	/**
	 * Full line count of the description, reported by the ellipsize listener and used when the
	 * "more" box expands it.
	 */
	private int lines;
	private final int MAX_LINES = 2;
	private ViewGroup layout_desc;
	private ViewGroup layout_total_tip;

	private boolean isMusic = false;
	private boolean isAD = false;

	private BaseListAdapter adapter;

	private PullToRefreshDownListView listView;

	private RelativeLayout rel_layout;

	private ViewGroup mMainLayout;
	private ViewGroup mHideLayout;

	private ViewGroup vgInfoBg;

	private ScreenUtil screenUtil = new ScreenUtil();

	/**
	 * Item the user tapped to play; null means play from the start, and playAll looks it up by id
	 * in the fetched list.
	 */
	private BaseInfo clickInfo;

	/**
	 * Tag values put on cb_collect: "0" is set around check changes made from data, and operating
	 * (null) clears the tag afterwards.
	 */
	private final String unOperating = "0";
	private final String operating = null;

	/**
	 * Binds the views and wires listeners; it reads info for the collect listener, so onCreate
	 * must set info before calling it.
	 */
	private void initShowViews() {
		LogUtil.print(5, LOGTAG, "initShowViews");
		mMainLayout = (ViewGroup) findViewById(R.id.main_layout);
		mHideLayout = (ViewGroup) findViewById(R.id.hide_layout);
		title = (TitleViewSimple) findViewById(R.id.base_titleview);
		LayoutInflater mLayoutInflater = getLayoutInflater();
		layout_desc = (ViewGroup) mLayoutInflater.inflate(
				R.layout.layout_desc, null);
		layout_total_tip = (ViewGroup) mLayoutInflater.inflate(
				R.layout.layout_total_tip, null);

		vgInfoBg = (ViewGroup) findViewById(R.id.magazine_base_info);
		rel_layout = (RelativeLayout) findViewById(R.id.RelativeLayout_1);
		tv_collect_num = (TextView) findViewById(R.id.tv_collect_num);
		tv_play_num = (TextView) findViewById(R.id.tv_play_num);
		View btn_play = findViewById(R.id.btn_play);

		// The play button and play count appear only for music albums.
		if (isMusic) {
			btn_play.setVisibility(View.VISIBLE);
			tv_play_num.setVisibility(View.VISIBLE);
		} else {
			btn_play.setVisibility(View.GONE);
			tv_play_num.setVisibility(View.GONE);
		}

		tv_voice_num = (TextView) layout_total_tip
				.findViewById(R.id.tv_voice_num);
		listView = (PullToRefreshDownListView) findViewById(R.id.voice_list);
		// The description and total-count layouts are added as list headers here, before
		// initAdapter later sets the adapter.
		listView.addHeaderView(layout_desc);
		listView.addHeaderView(layout_total_tip);
		cb_collect = (CheckBox) findViewById(R.id.cb_collect);
		cb_collect.setOnTouchListener(new OnCollectTouchLisener(this));
		cb_collect.setOnCheckedChangeListener(new OnCollectCheckedChangeListener(info, handler));
		cb_more = (CheckBox) layout_desc.findViewById(R.id.cb_more);
		cb_more.setOnCheckedChangeListener(this);
		tvMagazineDesc = (IntroduceTextView) layout_desc
				.findViewById(R.id.tv_madia_desc);
		ll_choose_all = (LinearLayout) layout_desc
				.findViewById(R.id.ll_choose_all);
		// The description starts collapsed to MAX_LINES; the ellipsize listener then reports the
		// real line count.
		tvMagazineDesc.setMaxLines(MAX_LINES);
		tvMagazineDesc.addEllipsizeListener(this);
		title.setOnTitleActed(this);

		title.setRightSrc(R.drawable.btn_playing, R.drawable.anim_playing_1);
		title.setLeftBg(R.drawable.btn_back);
		listView.setonRefreshListener(this);
	}

	Bitmap bm = null;

	/**
	 * Loads the album icon into the header background through the shared FinalBitmap, showing a
	 * default icon while it loads; returns true in every path.
	 */
	private boolean initBgInfoBg() {
		String icon_url = (String) info.getInfo("icon");

		LogUtil.print(5, LOGTAG, "initIcon icon_url:" + icon_url);

		FinalBitmap fb = (FinalBitmap) HBaseApp
				.getGlobalObjs(FinalBitmap.class.getName());
		// Width and height of -1 are passed with no animation, so the image size is left to the
		// library and the custom displayer below.
		mBDC = new BitmapDisplayConfig();
		mBDC.setBitmapWidth(-1);
		mBDC.setBitmapHeight(-1);

		mBDC.setAnimation(null);
		mBDC.setAnimationType(1);
		mBDC.setLoadingBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_special_default));
		// On success the bitmap is cropped to screen width by TITLE_IMAGE_H and set as the header
		// background; bm is kept so onDestroy can recycle it.
		mBDC.displayer = new SimpleDisplayer() {
			@Override
			public void showSuccess(View imageView, Bitmap bitmap,
					BitmapDisplayConfig config) {
				bm = PictureUtils.getSpecialDetailImage(
						bitmap,
						MyApplication.getInstance().getScreenUtil()
								.getWidth(SpecialDetailAcitvity.this),
						TITLE_IMAGE_H);

				if (bm != null) {
					vgInfoBg.setBackgroundDrawable(new BitmapDrawable(bm));
				}
				LogUtil.print(5, LOGTAG,
						"initIcon icon_url  fb.display complect");
			}
		};
		fb.display(vgInfoBg, icon_url, mBDC);
		LogUtil.print(5, LOGTAG, "initIcon icon_url  fb.display:");
		return true;
	}

	BitmapDisplayConfig mBDC;

	/**
	 * Fills the header from info: title, counts, collect state, description, total and offline
	 * status; page replies call it again after merging fresh album data.
	 */
	private void initData() {
		if (info != null) {
			String titleName = (String) info.getInfo("name");
			title.setTitle(titleName);
			String cnum = (String) info.getInfo("collectNum");
			String pnum = (String) info.getInfo("subjectplayNum");
			String isCollect = (String) info.getInfo("iscollected");
			String totalNum = (String) info.getInfo("total");

			String desc = (String) info.getInfo("desc");

			// With no description the whole header and each child are hidden, so the list starts
			// at the total-count row.
			if (desc == null || desc.equals("")) {
				layout_desc.setVisibility(View.GONE);
				for (int i = 0; i < layout_desc.getChildCount(); i++) {
					layout_desc.getChildAt(i).setVisibility(View.GONE);
				}
			} else {
				tvMagazineDesc.setText(desc);
			}
			// A missing total is shown as "0" in the count row.
			if (totalNum == null || totalNum.equals("")) {
				totalNum = "0";
			}

			ConstantTools.showDisplayNumber(tv_collect_num, cnum, 1);
			tv_collect_num.setVisibility(View.VISIBLE);
			ConstantTools.showDisplayNumber(tv_play_num, pnum, 2);
			// The tag is "0" only while the checkbox is set from data and is cleared right after,
			// so these changes are marked apart from user taps.
			cb_collect.setTag("0");
			if (isCollect != null && isCollect.equals("1")) {
				cb_collect.setChecked(true);
			} else {
				cb_collect.setChecked(false);
			}
			cb_collect.setTag(null);

			tv_voice_num.setText(new StringBuilder(
					getString(R.string.tips_special_content_num)).append(
					totalNum).toString());

			// An offline album shows a dialog; when opened from the collect list the checkbox is
			// also unchecked, which the result then reports.
			String status = (String) info.getInfo("status");// 专辑的状态--2(下线)
			if (status != null && status.equals("2")) {
				isOffline = true;
				if (isJumpFromCollect) {
					cb_collect.setChecked(false);
				}
				DialogUtil.getInstance().showOffline(this,
						getString(R.string.special_offline_tips));
			} else {
				isOffline = false;
			}

		}
	}

	/**
	 * Same count, collect and offline refresh as initData without the title, description and
	 * total; used after a count update merges new values into info.
	 */
	private void initNumberData() {
		if (info != null) {

			String cnum = (String) info.getInfo("collectNum");
			String pnum = (String) info.getInfo("subjectplayNum");
			String isCollect = (String) info.getInfo("iscollected");

			ConstantTools.showDisplayNumber(tv_collect_num, cnum, 1);
			ConstantTools.showDisplayNumber(tv_play_num, pnum, 2);
			cb_collect.setTag("0");
			if (isCollect != null && isCollect.equals("1")) {
				cb_collect.setChecked(true);
			} else {
				cb_collect.setChecked(false);
			}
			cb_collect.setTag(null);
			String status = (String) info.getInfo("status");// 专辑的状态--2(下线)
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
	}

	/**
	 * Starts an album request of the given type. Any pending list request is settled first: its
	 * foot or refresh state is closed so the list is not left spinning, then it is cancelled. The
	 * reply arrives as message 41 in getMessage.
	 */
	public void getDataFromNet(final int type, final int refreshFlag) {
		HBaseApp.post2UIRunnable(new Runnable() {
			@Override
			public void run() {
				clearOpen();
			}
		});
		// With no album id nothing is requested; the toast and finish are posted to the UI thread
		// because this can run off it.
		if (voiceId == 0) {
			HBaseApp.post2UIRunnable(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showMessage(
							SpecialDetailAcitvity.this,
							SpecialDetailAcitvity.this
									.getString(R.string.cpid_error));
					finish();
				}
			});
		} else {
			// Before cancelling, the old request's objects are read to close the list state it
			// left open: a page request ends loading or the pull refresh, and other types reset
			// the foot by item count.
			if (thread2 != null) {
				if (type == TYPE_GET_BY_PAGE) {
					dismissLoading();
					if (refreshFlag == 1) {
						if (thread2.objects != null
								&& thread2.objects.length >= 4
								&& (Integer) thread2.objects[3] == 2) {
							listView.showLoading(false);
							listView.showFoot(true);
						}
					} else if (refreshFlag == 2) {
						listView.onRefreshComplete(null);
					}
				} else {
					if (thread2.objects.length >= 4
							&& ((Integer) thread2.objects[3] == 2 || (Integer) thread2.objects[3] == 1)) {
						if (adapter != null && adapter.getList() != null
								&& adapter.getList().size() > 0) {
							// Integer division by the page size of 20: 35 items at pageIndex 2
							// gives 1 < 2, so showFoot(false); 40 items gives 2, so
							// showFoot(true).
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

			// The loading dialog is shown for the first load and for play or download requests,
			// but not for pull refresh or load more.
			if (refreshFlag == 0 || type != TYPE_GET_BY_PAGE) {
				HBaseApp.post2UIRunnable(new Runnable() {
					@Override
					public void run() {
						showLoading();
					}
				});
			}
			// Sends the album id with pageIndex, type and flag; the reply goes to handler.
			thread2 = new GetDateThread(handler, GetDateThread.CMD_SPECIALDETAIL,
					info.getInfo("id"), pageIndex, type, refreshFlag);
			thread2.start();
		}
	}

	/**
	 * Page request with a refresh flag: 0 first load, 1 refresh, 2 load more; other values take
	 * the default branch in getMessageByPage.
	 */
	public void getDataFromNet(int refreshFlag) {
		clickInfo = null;
		getDataFromNet(TYPE_GET_BY_PAGE, refreshFlag);
	}

	/**
	 * thread runs count updates and thread2 runs list requests; each is cancelled before being
	 * replaced and in onDestroy.
	 */
	GetDateThread thread;
	GetDateThread thread2;

	/**
	 * Dispatches background replies by msg.what; msg.obj is the HttpResult and may be null.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void getMessage(Message msg) {
		HttpResult result = (HttpResult) msg.obj;
		switch (msg.what) {
		case GetDateThread.CMD_ZZ_RECORD_LIST:
			LogUtil.print(5, LOGTAG, "GetDateThread.CMD_ZZ_RECORD_LIST");
			playAlbum(msg);
			break;
		// Collect or uncollect reply, arg1 1 for add and 2 for remove. Counts are refreshed either
		// way; nothing happens for an offline album opened from the collect list.
		case 21:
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
				// On failure the checkbox is put back with the "0" tag set, then the tag is
				// cleared.
				cb_collect.setTag("0");
				if (msg.arg1 == 1) {
					ToastUtil.showMessage(this, "收藏失败");
					cb_collect.setChecked(false);
				} else if (msg.arg1 == 2) {
					ToastUtil.showMessage(this, "取消收藏失败");
					cb_collect.setChecked(true);
				}
				cb_collect.setTag(operating);

				if (result != null && result.getStatus() == 999) {
					ToastUtil.showMessage(this,
							R.string.http_system_maintain);
				}
			}
			break;
		// Count reply: the new values are merged into info and shown, and the monthly flag in
		// SysCfg is set when the reply carries one.
		case 22:
			if (result != null && result.getStatus() == 0
					&& result.getResultObject() != null) {
				BaseInfo bi = (BaseInfo) result.getResultObject();
				updateNumUI(bi);
				if (result.getMonthly() != null) {
					int isMonthly = Integer.valueOf(result.getMonthly());
					if (isMonthly == 1) {
						MyApplication.getInstance().getSysCfg()
								.setMonthly(true);
					} else {
						MyApplication.getInstance().getSysCfg()
								.setMonthly(false);
					}
				}
			} else {
				if (result != null && result.getStatus() == 999) {
					ToastUtil.showMessage(this,
							getString(R.string.http_system_maintain));
				}
			}
			break;
		case 41:
			OnGetSpecialData(msg, result);
			break;
		default:
			dismissLoading();
			break;
		}
	}

	/**
	 * Handles a page reply: stores total and items, merges any fresh album data, fills the adapter
	 * by refresh flag in arg2, then sets the list foot and any empty or error view.
	 */
	private void getMessageByPage(Message message, HttpResult result) {
		dismissLoading();
		int retStatus = result.getStatus();
		LogUtil.print(5, LOGTAG, "OnRespMessageList:" + retStatus);
		if (retStatus == 0) {
			// A total of 0 in the reply does not clear a known total: with TotalNum 57 and a reply
			// total of 0 it stays 57.
			if ((TotalNum == 0) || (result.getTotalNum() != 0))
				TotalNum = result.getTotalNum(); // 首次或返回总数不为0时更新
			if (result.getResultObject() != null) {
				list = (List<BaseInfo>) result.getResultObject();
			} else {
				list = null;
			}
		}

		// 若返回最新基本资料,则保存到专辑基本资料中
		if (result.getResultObject2() != null) {
			info.addInfo((BaseInfo) result.getResultObject2());
		}
		// Runs even on failure, so header counts and the offline check reflect any album data
		// merged above.
		initData();
		// 初始化适配器
		if (adapter == null) {
			initAdapter();
		}
		// An empty reply still replaces the adapter contents on refresh and first load, with an
		// empty list.
		if (list == null) {
			list = new ArrayList<BaseInfo>();
		}
		// 1 (refresh) and the first load replace the list and restart at page 1. 2 (load more)
		// appends and advances pageIndex only on success, so a failed page is requested again.
		switch (message.arg2) {
		case 1:
			pageIndex = 1;
			adapter.setList(list);
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete(null);
			break;
		case 2:
			if (result.getStatus() == 0) {
				adapter.setList(list, true);
				adapter.notifyDataSetChanged();
				pageIndex++;
			}
			break;
		default:
			pageIndex = 1;
			adapter.setList(list);
			adapter.notifyDataSetChanged();
			break;
		}

		// 检测是否显示"加载更多"栏
		if ((SysConfig.bNewVersion
				&& (retStatus == 0)
				&& (adapter.getList().size() < TotalNum))
				|| (retStatus != 0)
				&& (message.arg2 == 2)) {
			// Shown with more to load: for example 40 items of 57 on a successful new-version
			// reply, or any failed load-more, so the user can retry.
			LogUtil.print(5, LOGTAG, "showFoot()-1");
			listView.showFoot(true);
		} else if ((SysConfig.bNewVersion == false)
				&& (adapter.getList().size() / 20 == pageIndex)) {
			// Old-version rule by page size: 40 items at pageIndex 2 gives 40 / 20 == 2, so more
			// may follow; 35 items falls to the next branch.
			LogUtil.print(5, LOGTAG, "showFoot()-2");
			listView.showFoot(true);
		} else if (retStatus == 0) {
			LogUtil.print(5, LOGTAG, "showFoot()-3");
			// Success with nothing more: the foot shows no-more when items exist or after load
			// more, and a first load with no items gets showNoFoot.
			if ((message.arg2 == 2) || (adapter.getList().size() != 0))
				listView.showFoot(false);
			else
				listView.showNoFoot();

		} else if ((retStatus != 0)
				&& (message.arg2 != 2)) {
			// 结束刷新
			LogUtil.print(5, LOGTAG, "showFoot()-4");
			// A failed refresh or first load ends the pull refresh, and if nothing is listed the
			// no-network view replaces the main layout.
			listView.onRefreshComplete(null);
			if (adapter.getList() == null || adapter.getList().size() == 0) {
				showNoNetViewHelper(mHideLayout, mMainLayout, true);
			}
		}

		// 提示信息
		if (retStatus == 999) {
			// Status 999 shows the maintenance message, 9000 the connection error, other non-zero
			// an error, and 0 with no items the no-data view.
			ToastUtil
					.showMessage(SpecialDetailAcitvity.this,
							R.string.http_system_maintain);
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
	 * Routes reply 41 by request type; the play and download branches close the loading dialog
	 * here, while the page branch does it itself.
	 */
	@SuppressWarnings("unchecked")
	private void OnGetSpecialData(Message msg, HttpResult result) {
		clearOpen();
		if (msg.obj != null) {
			if (msg.arg1 == TYPE_GET_DWONLOAD) {
				dismissLoading();
				downAll(msg);
			} else if (msg.arg1 == TYPE_GET_PLAY) {
				dismissLoading();
				playAll(msg);
			} else if (msg.arg1 == TYPE_GET_BY_PAGE) {
				getMessageByPage(msg, result);
			}
		}
		// The reply is done, so thread2 is dropped; the next getDataFromNet will not try to settle
		// or cancel it.
		if (thread2 != null) {
			thread2 = null;
		}
	}

	/**
	 * Called by onclick_link_again for a retry; TYPE_GET_BY_PAGE becomes refresh flag 3, which the
	 * page handler treats as a first load.
	 */
	@Override
	protected void init(boolean isUpdate) {
		getDataFromNet(TYPE_GET_BY_PAGE);
	}

	/**
	 * Creates the adapter once: music albums use PlayerListAdapter, others HomeListAdapter; later
	 * calls only redraw.
	 */
	private void initAdapter() {
		if (isMusic && adapter == null) {
			if (list == null)
				list = new ArrayList<BaseInfo>();
			adapter = new PlayerListAdapter(this, list, false);
			listView.setAdapter(adapter);
		} else if (adapter == null) {
			if (list == null)
				list = new ArrayList<BaseInfo>();
			adapter = new HomeListAdapter(this);
			listView.setAdapter(adapter);
			adapter.setList(list);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sets the empty adapter and then starts the first page load with flag 0.
	 */
	private void initListData() {
		initAdapter();
		getDataFromNet(0);
	}

	/**
	 * Reads the album and caller flags from the intent; an album without an id toasts and finishes
	 * before any view setup.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_detail);

		// Header height is 200/480 of screen width: a 1080 px wide screen gives 1080 * 200 / 480 =
		// 450 px.
		TITLE_IMAGE_H = screenUtil.getWidth(this) * 200 / 480;
		Intent intent = getIntent();
		info = (BaseInfo) intent.getSerializableExtra(
				getString(R.string.tag_key_obj));
		isFromPlayer = intent.getBooleanExtra("isFromPlayer", false);
		isJumpFromCP = intent.getBooleanExtra(
				getString(R.string.tag_key_boolean), false);
		isJumpFromCollect = intent.getBooleanExtra(
				getString(R.string.tag_jump_from_collect), false);
		isAD = intent.getBooleanExtra("isAD", false);
		position = intent.getIntExtra(getString(R.string.tag_collect_position),
				0);
		String idStr = (String) info.getInfo("id");

		// "ismusic" equal to "1" selects the music layout and adapter; any other value or none
		// means not music.
		String mSpecialType = (String) info.getInfo("ismusic");
		if (mSpecialType != null && mSpecialType.equals("1")) {
			isMusic = true;
		} else {
			isMusic = false;
		}

		if (StringUtils.isEmpty(idStr)) {
			ToastUtil.showMessage(this, getString(R.string.cpid_error));
			finish();
		} else {
			voiceId = Integer.valueOf(idStr);

			// Order matters: views must exist before the background, header data and adapter use
			// them.
			initShowViews();
			initBgInfoBg();
			initData();
			initListData();
			MyApplication.getInstance().getBehavMgr()
					.saveBehavior(idStr, "6", "25");// 进入专辑上报
		}
	}

	/**
	 * Back sets the same result as finish before the base class handles the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("isAD", isAD);
			intent.putExtra("isOffline", isOffline);
			intent.putExtra(getString(R.string.tag_collect_position), position);
			intent.putExtra(getString(R.string.tag_collect_flag),
					cb_collect.isChecked());
			setResult(BaseActivity.RESULT_OK, intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * When opened from the company page, finishing returns there instead of stacking another one.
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
	 * Ignores taps within 2000 ms of the last accepted one, then requests the full item list to
	 * play from the start.
	 */
	public void onclick_play_all(View v) {
		LogUtil.print(5, LOGTAG, "onclick_play_all");
		clearOpen();
		long curTime = Calendar.getInstance().getTimeInMillis();
		if (curTime - clickTime > 2000) {
			clickTime = curTime;
			if (info == null || info.getInfo("id") == null
					|| ((String) info.getInfo("id")).equals("")) {
				ToastUtil.showMessage(this, getString(R.string.cpid_error));
				finish();
			}
			clickInfo = null;
			getDataFromNet(TYPE_GET_PLAY, 0);
		}
	}

	/**
	 * Loads the list into the player on a work thread and opens the player at the returned index;
	 * the loading dialog is closed through handler on the UI thread.
	 */
	private void playList(List<BaseInfo> playlist, int position) {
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
				} else {
					// The player returns the index it will start at, which may differ from the
					// requested position, so that value is passed to PlayerMainActivity.
					int curPosition = MyApplication
							.getInstance()
							.getPlayerControl()
							.loadFromJSONArray(
									ConstantTools.listToJsonArray(playlist),
									position);
					Intent i = new Intent(SpecialDetailAcitvity.this,
							PlayerMainActivity.class);
					LogUtil.e(LOGTAG, "positon:" + position);
					i.putExtra("position", curPosition);
					i.setFlags(1001);
					startActivity(i);
					// When this album was opened from the player, this screen closes once the
					// player is started again.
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
			}
		});
	}

	/**
	 * Handles a play reply. On failure it still plays what the adapter already shows, from the
	 * tapped item's index or 0; on success it plays the fetched list, finding the tapped item by
	 * id.
	 */
	private void playAll(Message msg) {
		if (msg.obj != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					DialogUtil.getInstance().showLoading(
							SpecialDetailAcitvity.this);
				}
			});
			final HttpResult result = (HttpResult) msg.obj;
			int position = 0;
			if (result.getStatus() != 0) {

				// 出现异常,点击id对应播放 或 播放全部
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
						playList(adapter.getList(), 0);
					}
				}

			}
			if (result.getStatus() == 9000) {
				ToastUtil.showMessage(this, "网络异常，请检查网络");
			} else if (result.getStatus() == 999) {
				ToastUtil
						.showMessage(this, R.string.http_system_maintain);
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
				MyApplication
						.getInstance()
						.getBehavMgr()
						.saveBehavior((String) info.getInfo("id"), "6", "26");// 进入专辑点击按钮播放上报

				// The first fetched item whose id string equals the tapped item's id sets the
				// start position; with no match or no id it stays 0.
				if (clickInfo != null) {
					clickInfo.getInfo("id");
					if (list != null && clickInfo.getInfo("id") != null) {
						for (int i = 0; i < list.size(); i++) {
							BaseInfo tempInfo = list.get(i);
							if (tempInfo != null && tempInfo.getInfo("id") != null
									&& ((String) clickInfo.getInfo("id"))
											.equals((String) tempInfo
													.getInfo("id"))) {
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
	 * Handles a download reply: queues the items with the download list, records one behavior
	 * entry per item, then redraws and closes the loading dialog on a work thread.
	 */
	private void downAll(Message msg) {
		if (msg.obj != null) {
			DialogUtil.getInstance().showLoading(this);
			HttpResult result = (HttpResult) msg.obj;
			if (result.getStatus() == 9000) {
				ToastUtil.showMessage(this, "网络异常，请检查网络");
			} else if (result.getStatus() == 999) {
				ToastUtil
						.showMessage(this, R.string.http_system_maintain);
			}

			if (result.getResultObject() != null) {
				list = (List<BaseInfo>) result.getResultObject();
			} else {
				list = null;
			}
			// Without items in the reply, the items already in the adapter are downloaded instead.
			if (list == null) {
				list = adapter.getList();
			}
			if (list != null && list.size() > 0) {
				MyApplication
						.getInstance()
						.getBehavMgr()
						.saveBehavior(new StringBuilder(String.valueOf(voiceId))
								.toString(), "2", "10");
			}
			HBaseApp.post2WorkRunnable(new Runnable() {
				@Override
				public void run() {
					if (list == null || list.size() == 0) {
						ToastUtil.showMessage(SpecialDetailAcitvity.this,
								"没有获取到数据");
						DialogUtil.getInstance().dismissLoading();
					} else {
						MyApplication.getInstance().getDownLoaderList()
								.addDownUrl(SpecialDetailAcitvity.this, list);

						// Each entry copies only the item id and adds fixed flag and type values
						// with the user's phone and password from SysCfg.
						List<BaseInfo> downList = new ArrayList<BaseInfo>();

						for (int i = 0; i < list.size(); i++) {
							BaseInfo info = list.get(i);
							BaseInfo info1 = new BaseInfo();
							info1.saveInfo("id", info.getInfo("id"));
							info1.saveInfo("flag", "6");
							info1.saveInfo("type", "4");
							info1.saveInfo("addtime", "");
							info1.saveInfo("user", MyApplication.getInstance()
									.getSysCfg().getPhone());
							info1.saveInfo("password", MyApplication
									.getInstance().getSysCfg().getPassWord());
							downList.add(info1);
						}
						if (downList != null && downList.size() > 0) {
							MyApplication.getInstance().getBehavMgr()
									.saveBehaviors(downList);
						}
						// The list is redrawn on the UI thread; this runs on the work thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								adapter.notifyDataSetChanged();
							}
						});
						DialogUtil.getInstance().dismissLoading();
						if (!FileUtils.getAvailaleDisk()) {
							ToastUtil.showMessage(SpecialDetailAcitvity.this,
									R.string.not_enough_sdcard);
						}
						updateNumDate();
					}
				}
			});
		}
	}

	public void onclick_download_all(View v) {
		// 防止快速点击
		long curTime = Calendar.getInstance().getTimeInMillis();
		if ((curTime - clickTime) > 2000) {
			clickTime = curTime;
			LogUtil.e(LOGTAG, "onclick_call true");
			if (!FileUtils.isHaveSDCard()) {
				ToastUtil.showMessage(this, getString(R.string.no_sdcard));
			} else {

				// A low-disk warning does not stop the request; only a missing SD card or no
				// network does.
				if (!FileUtils.getAvailaleDisk()) {
					ToastUtil.showMessage(this,
							getString(R.string.not_enough_sdcard));
				}

				if (!NetWorkTool.isNetworkAvailable(this)) {
					ToastUtil.showMessage(this,
							getString(R.string.tip_net_err));
				} else {
					// The item list comes back as request 41 with type TYPE_GET_DWONLOAD, which
					// goes to downAll.
					getDataFromNet(TYPE_GET_DWONLOAD, 0);
				}
			}
		} else {
			LogUtil.e(LOGTAG, "onclick_call false");
		}
	}

	/**
	 * Opens the player screen from the title's right button.
	 */
	@Override
	public void onClickRightButton() {
		clearOpen();
		Intent intent = new Intent(this, PlayerMainActivity.class);
		intent.setFlags(1000);
		startActivity(intent);
		super.onClickRightButton();
	}

	/**
	 * Cancels both request threads so no late reply reaches this screen, and recycles the cropped
	 * header bitmap.
	 */
	@Override
	protected void onDestroy() {
		if (thread != null) {
			thread.cancel();
			thread = null;
		}
		if (thread2 != null) {
			thread2.cancel();
			thread2 = null;
		}

		mBDC = null;
		if (!isRecyle) {
			if (adapter != null) {
				adapter = null;
			}
			PictureUtils.recycleBitmap(bm);
			super.onDestroy();
		}

	}

	/**
	 * Asks for fresh counts; the reply arrives as message 22 and goes through updateNumUI.
	 */
	private void updateNumDate() {

		if (info != null) {
			if (thread != null) {
				thread.cancel();
				thread = null;
			}
			thread = new GetDateThread(handler, GetDateThread.CMD_NUM_UPDATE,
					info.getInfo("id"), info.getInfo("type"));
			thread.start();
		}
	}

	/**
	 * Merges every returned value into info, overwriting matching keys, then redraws counts and
	 * offline state.
	 */
	private void updateNumUI(BaseInfo numInfo) {
		if (info != null && numInfo != null) {
			info.getInfoMap().putAll(numInfo.getInfoMap());
			initNumberData();
		}
	}

	/**
	 * Every finish sets the result first, so the caller gets the collect state, offline flag and
	 * position however this screen closes.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("isAD", isAD);
		intent.putExtra("isOffline", isOffline);
		intent.putExtra(getString(R.string.tag_collect_position), position);
		intent.putExtra(getString(R.string.tag_collect_flag),
				cb_collect.isChecked());
		setResult(BaseActivity.RESULT_OK, intent);
		super.finish();
	}

	/**
	 * Stores the full line count; the "more" control shows only when the text exceeds MAX_LINES.
	 */
	@Override
	public void ellipsizeStateChanged(int lines) {
		this.lines = lines;
		if (lines > MAX_LINES) {
			ll_choose_all.setVisibility(View.VISIBLE);
		} else {
			ll_choose_all.setVisibility(View.GONE);
		}
	}

	/**
	 * The "more" box toggles between full line count and MAX_LINES.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			tvMagazineDesc.setMaxLines(lines);
		} else {
			tvMagazineDesc.setMaxLines(MAX_LINES);
		}
	}

	/**
	 * Flips the "more" box, which triggers onCheckedChanged to resize the description.
	 */
	public void showMore(View v) {
		clearOpen();
		if (cb_more.isChecked()) {
			cb_more.setChecked(false);
		} else {
			cb_more.setChecked(true);
		}
	}

	/**
	 * Retry from the no-network or error view: hides both views and reloads the first page.
	 */
	public void onclick_link_again(View v) {

		dismissNoNetViewHelper(mHideLayout, true);
		dismissDataErrorViewHelper(mHideLayout, true);

		showLoading();
		init(false);

	}

	/**
	 * Plays from a tapped item. A PlayerListAdapter can veto the tap through checkChagePosition;
	 * the item comes from the view's tag.
	 */
	public void onclick_player_list(View v) {
		LogUtil.print(5, LOGTAG, "onclick_player_list");
		if ((adapter != null && adapter instanceof PlayerListAdapter)) {
			PlayerListAdapter mPlayerListAdapter = (PlayerListAdapter) adapter;
			if (!mPlayerListAdapter.checkChagePosition()) {
				return;
			}
		}
		LogUtil.print(5, LOGTAG, "onclick_player_list  info");
		BaseInfo info = (BaseInfo) v.getTag(R.string.tag_key_obj);
		// A view without an item tag gives an empty item, so playAll finds no id and starts at 0.
		if(info == null){
			info = new BaseInfo();
		}
		clickInfo = info;
		getDataFromNet(TYPE_GET_PLAY, 0);
	}

	/**
	 * Resets the PlayerListAdapter position to -1; called before most taps, scrolls and requests.
	 */
	private void clearOpen() {
		if (adapter != null && adapter instanceof PlayerListAdapter) {
			PlayerListAdapter mPlayerListAdapter = (PlayerListAdapter) adapter;
			mPlayerListAdapter.changePosition(-1);
		}
	}

	/**
	 * If a child screen reports an offline item, that row is removed and page 1 is requested again
	 * with flag 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == BaseActivity.RESULT_OK && data != null
				&& data.getExtras() != null) {
			int position = data.getIntExtra(
					getString(R.string.tag_collect_position), 0);
			boolean isOffline = data.getBooleanExtra("isOffline", false);
			// position defaults to 0 when the extra is missing, so the first row is taken in that
			// case.
			if (isOffline && position >= 0 && adapter != null
					&& adapter.getList().size() > position) {
				if (position < adapter.getList().size())
					adapter.getList().remove(position);
				adapter.notifyDataSetChanged();
				pageIndex = 1;
				getDataFromNet(1);
			}

		}
	}

	@Override
	public void onclick_play(View v) {
		clearOpen();
		super.onclick_play(v);
	}

	public void onclick_download_start(View v) {
		clearOpen();
	}

	public void onclick_share(View v) {
		clearOpen();
		BaseInfo info = ((BaseInfo) v.getTag(R.string.tag_key_obj));
		DialogUtil.getInstance().showWeiXinShare(this, info);
	}

	/**
	 * TYPE_GET_PLAY equals 1, and this overload reads it as the refresh flag, so a pull-down
	 * refresh requests page 1 content with flag 1.
	 */
	@Override
	public void onRefresh() {
		getDataFromNet(TYPE_GET_PLAY);
	}

	/**
	 * TYPE_GET_DWONLOAD equals 2, read here as refresh flag 2, so this requests the next page to
	 * append.
	 */
	@Override
	public void onDownRefresh() {
		getDataFromNet(TYPE_GET_DWONLOAD);
	}

	/**
	 * Clearing clickTime lets the first play or download tap after returning go through at once.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		clickTime = 0l;
	}

	/**
	 * When scrolling stops at the last row and fewer items than TotalNum are listed, switches the
	 * foot to loading and requests the next page.
	 */
	@Override
	public void onScrollChange(AbsListView view, int scrollState) {
		clearOpen();
		switch (scrollState) {
		// 当不滚动时
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// 判断滚动到底部
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				// 判断是否还有更多
				if (adapter.getList().size() >= TotalNum) {
					// While TotalNum is still 0, any list size is >= 0, so nothing loads until a
					// reply reports a total.
					return;
				}

				listView.toLoadLayout.setVisibility(View.GONE);
				listView.loadingLayout.setVisibility(View.VISIBLE);

				onDownRefresh();
			}
			break;
		}
	}

	/**
	 * Event 1001 refreshes counts and, for music albums, reloads page 1 from the start.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (data != null) {
			EvtInfo event = (EvtInfo) data;
			switch (event.mEvt) {
			case 1001:
				updateNumDate();
				if (isMusic) {
					pageIndex = 1;
					getDataFromNet(0);
				}
				break;
			default:
				break;
			}
		}
		super.update(observable, data);
	}

	/**
	 * The title's back button finishes through finish so the result is set.
	 */
	@Override
	public void onClickLeftButton() {
		finish();
	}

}

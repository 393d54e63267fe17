/*
 * Shows a banner of rolling ads above a waterfall grid of items, with pull-to-refresh and a
 * load-more footer for paging. onCreate builds the views, then init starts two GetDateThread
 * requests, one for the ad list and one for a page of items. Their results come back as Messages
 * to getMessage, which fills the two adapters, sets the footer state and records status flags.
 * netErrorShow then reads those flags to choose between the content, the no-network view, the
 * data-error view, the no-data view and the rl_net_show strip. Scrolling queues a delayed pass
 * that asks the grid adapter to release images outside the visible range, and onStart/onStop
 * register and unregister this screen with the shared network monitor and picture download
 * observers.
 */
package com.brinofen.ivrclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.detail.SpecialDetailAcitvity;
import com.brinofen.ivrclient.activity.player.PlayerMainActivity;
import com.brinofen.ivrclient.adapter.ADScrollAdapter;
import com.brinofen.ivrclient.adapter.WaterFallAdapter;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.control.ADListOnItemClickListner;
import com.brinofen.ivrclient.control.GetDateThread;
import com.brinofen.ivrclient.control.NetMonitorControl;
import com.brinofen.ivrclient.control.PictureDownControl;
import com.brinofen.ivrclient.data.ConstantTools;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.net.HttpResult;
import com.brinofen.ivrclient.util.DialogUtil;
import com.brinofen.ivrclient.view.AutoRollADView;
import com.brinofen.ivrclient.view.PullToRefreshView;
import com.brinofen.ivrclient.view.WaterFallView;
import com.brinofen.xlzs03ivrclient.R;

import java.util.List;
import java.util.Observable;

import org.zalvilor.bean.EvtInfo;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.NetWorkTool;
import org.zalvilor.utils.TimeUtils;
import org.zalvilor.utils.ToastUtil;
import org.zalvilor.view.CheckScrollView;

public class SpecialActivity extends LeftMenuActivity implements
        CheckScrollView.ScrollViewListener, PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {
    /**
     * Created on the first ad result and reused after that through setList. The same instance is
     * handed to the grid adapter, the banner and the banner click listener, and it is recycled in
     * onDestroy.
     */
    private ADScrollAdapter adScrollAdapter;
    /** 头图 */
    public AutoRollADView adView;
    /** list数据适配器 */
    private WaterFallAdapter adapter;
    /**
     * endFooterView is shown once every item is loaded, and mFooterView holds the to-load and
     * loading states. showFoot and showEndFooter always make one of the two visible and hide the
     * other.
     */
    private View endFooterView;
    private View layout_ad;
    private View loadMoreBtn;
    private View loadingLayout;
    private View mFooterView;
    private CheckScrollView mScrollView;
    private int position;
    private RelativeLayout rl_net_show;
    private ImageView speechImage;
    /**
     * thread carries item-page requests and thread2 carries ad requests. Each is cancelled before
     * it is replaced, so only the latest request of each kind is live.
     */
    GetDateThread thread;
    GetDateThread thread2;
    private View toLoadLayout;
    private WaterFallView waterFallView;
    private PullToRefreshView mRefreshView = null;
    /**
     * True from onPause until onResume, so an ad result that arrives while paused does not
     * reattach the banner through setAdView.
     */
    private boolean canNotShow = false;
    /**
     * These six flags are cleared by init, set by getMessage, and read only by netErrorShow.
     */
    private boolean getAdError = false;
    private boolean getHomeError = false;
    private boolean getMainError = false;
    private boolean getAdNetError = false;
    private boolean getHomeNetError = false;
    private boolean getSuccuss = false;
    /**
     * A handler message code of this screen's own, sent on every scroll. getMessage does not
     * follow it with netErrorShow.
     */
    private final int MESSAGE_CHECK_IMAGE_RECYCLE = 12003;
    /**
     * Starts at 1, is reset to 1 when a first-load result arrives, and goes up by one after each
     * load-more result with status 0. getDataFromNet passes it to the request thread.
     */
    private int pageIndex = 1;

    /**
     * Set only at the end of initShowViews; onNetChage and onStart touch rl_net_show only after
     * that.
     */
    boolean isInitView = false;
    boolean isPause = false;
    /**
     * Set while a recycle pass is queued and cleared when the pass finishes, so a burst of scroll
     * messages leads to one adapter.gc call per 500 ms window rather than one per message.
     */
    boolean isStart = false;
    /**
     * Matches the case 100 branch in onActivityResult.
     */
    private final int REQUESTCODE = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter and views must exist before init, because the request results are delivered
        // to getMessage, which uses adapter, adView, waterFallView and the footers.
        adapter = new WaterFallAdapter(this);
        initShowViews();
        init(true);
    }

    @Override
    protected void init(boolean isShowLoadingView) {
        super.init(isShowLoadingView);
        getAdError = false;
        getHomeError = false;
        getMainError = false;
        getAdNetError = false;
        getHomeNetError = false;
        getSuccuss = false;

        if (isShowLoadingView == true) {
            showLoading();
        }
        initAdData();
        initTabData();
    }

    /**
     * The null checks make repeated calls no-ops, so the footer views and the click listener are
     * bound only once.
     */
    private void initFooterView(View view) {
        if (null == endFooterView) {
            endFooterView = (View) view.findViewById(R.id.layout_end_footer);
        }
        if (null == mFooterView) {
            mFooterView = (View) view.findViewById(R.id.layout_footer);
            loadMoreBtn = (View) mFooterView
                    .findViewById(R.id.searchresult_listview_addmore_button);
            toLoadLayout = (View) mFooterView
                    .findViewById(R.id.LinearLayout_pull_to_refresh_footer_to_load);
            toLoadLayout.setVisibility(View.VISIBLE);
            loadingLayout = (View) mFooterView
                    .findViewById(R.id.LinearLayout_pull_to_refresh_footer_loading);// 加载布局
            // A load-more click switches the footer to its loading state and requests the next
            // page, the same as a footer pull.
            loadMoreBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    showFooterLoading(true);
                    onFooterRefresh();
                }

            });
            // Both footer states start hidden until the first page result decides what to show.
            showFoot(false);
        }
    }

    /**
     * 初始化主页面元素
     */
    public void initShowViews() {
        title.setTitle("专题");

        View view = getLayoutInflater().inflate(R.layout.main_special, null);
        speechImage = (ImageView) view.findViewById(R.id.speech_image);
        // In the new version the speech icon is hidden and onclick_speech also ignores clicks.
        if (SysConfig.bNewVersion) {
            speechImage.setVisibility(View.GONE);
        }
        mRefreshView = (PullToRefreshView) view
                .findViewById(R.id.main_pull_refresh_view);

        // The banner and its container stay hidden until an ad result with at least one entry
        // arrives.
        adView = (AutoRollADView) view.findViewById(R.id.special_adview);
        adView.setVisible(false);
        layout_ad = (View) view.findViewById(R.id.layout_ad);
        waterFallView = (WaterFallView) view
                .findViewById(R.id.special_waterfallview);
        mScrollView = (CheckScrollView) view.findViewById(R.id.scrollview);
        // The listener only logs cancelled touches and returns false, so the scroll view still
        // handles every touch itself.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                switch (arg1.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                    LogUtil.e(LOGTAG, "ACTION_CANCEL:" + arg1.getY());
                    break;
                }
                return false;
            }
        });
        mScrollView.setScrollViewListener(this);
        initFooterView(view);
        layout_ad.setVisibility(View.GONE);
        mRefreshView.setOnHeaderRefreshListener(this);
        mRefreshView.setOnFooterRefreshListener(this);
        rl_net_show = (RelativeLayout) view.findViewById(R.id.rl_net_show);
        // The inflated page goes into the parent's viewGroup, and isInitView is set only after
        // every field above is bound.
        viewGroup.addView(view);
        isInitView = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        canNotShow = false;
        setAdView(adView);
        if (isPause) {
            handler.sendEmptyMessageDelayed(MESSAGE_CHECK_IMAGE_RECYCLE, 100);
            isPause = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        canNotShow = true;
        setAdView(null);
    }

    /**
     * The previous ad request is cancelled first, so a stale result cannot overwrite a newer one.
     */
    void initAdData() {
        if (null != thread2) {
            thread2.cancel();
            thread2 = null;
        }
        thread2 = new GetDateThread(handler, GetDateThread.CMD_SPECIAL_ADLIST);
        thread2.start();
    }

    @Override
    public void getMessage(Message mesage) {
        Log.d(LOGTAG, "getMessage:" + mesage.what);
        switch (mesage.what) {

        // The ad-list result is cast to a list of BaseInfo entries, each of which may carry a
        // piclist.
        case 42:
            if (mesage.obj != null) {
                HttpResult result = (HttpResult) mesage.obj;

                List<BaseInfo> adList = (List<BaseInfo>) result
                        .getResultObject();

                // A non-zero status is only logged, and the returned list is still used below.
                if (result.getStatus() != 0) {
                    LogUtil.e(LOGTAG, "CMD_AD_List:" + ("读取缓存数据"));
                }
                // Status 9000 sets the ad network flag, and 999 shows the http_system_maintain
                // toast.
                if (result.getStatus() == 9000) {
                    getAdNetError = true;
                }
                if (result.getStatus() == 999) {
                    ToastUtil.showMessage(this, R.string.http_system_maintain);
                }
                if (adList != null) {
                    for (int i = 0; i < adList.size(); i++) {

                        // For each ad, the first picture whose value under
                        // ConstantTools.getAdPath() is non-empty is stored as "pic". For example,
                        // values "", "a.jpg", "b.jpg" give "a.jpg". If every value is empty, the
                        // last one checked is stored, and a null or empty piclist stores null.
                        List<BaseInfo> piclist = (List<BaseInfo>) adList.get(i)
                                .getInfo("piclist");
                        String url = null;
                        if (piclist != null) {
                            // take the first non-empty picture url
                            for (BaseInfo info : piclist) {
                                url = (String) info
                                        .getInfo(ConstantTools.getAdPath());
                                if (url == null || url.equals("")) {
                                    continue;
                                } else {
                                    break;
                                }
                            }
                        }

                        adList.get(i).saveInfo("pic", url);

                    }
                }
                // ADAdapter
                if (adScrollAdapter == null) {
                    adScrollAdapter = new ADScrollAdapter(this, adList);
                } else {
                    adScrollAdapter.setList(adList);
                    adScrollAdapter.notifyDataSetChanged();
                }
                adapter.setAdAdapter(adScrollAdapter);
                adView.setData(adScrollAdapter);
                adView.setOnItemClickListener(new ADListOnItemClickListner(
                        this, adScrollAdapter, false));
                // A null or empty ad list sets getAdError and hides the banner. Otherwise the
                // container is shown, and the banner is reattached only while the screen is not
                // paused.
                if (adList == null || (adList != null && adList.size() <= 0)) {
                    getAdError = true;
                    adView.setVisible(false);
                    layout_ad.setVisibility(View.GONE);
                } else {
                    if (canNotShow == false) {
                        setAdView(adView);
                    }
                    layout_ad.setVisibility(View.VISIBLE);
                    adView.setVisible(true);
                }
            }
            break;
        // The item-page result; the loading view is dismissed even when no result object came
        // back.
        case 40:
            dismissLoading();
            if (mesage.obj != null) {

                HttpResult result = (HttpResult) mesage.obj;
                waterFallView.setVisibility(View.VISIBLE);

                int listToal = result.getTotalNum();
                int nPageTotal = result.getStatus();
                List<BaseInfo> list = (List<BaseInfo>) result.getResultObject();
                // arg1 selects the handling. 1 replaces the list, resets pageIndex and ends the
                // header refresh with the current time. 2 uses the true-flag setList and
                // setAdapter variants, advancing pageIndex only on status 0 and otherwise showing
                // the to-load footer again. Any other value replaces the list without touching
                // pageIndex.
                switch (mesage.arg1) {
                case 1:
                    pageIndex = 1;
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                    waterFallView.setAdapter(adapter, false);
                    mRefreshView.onHeaderRefreshComplete("最后更新："
                            + TimeUtils.getCurrentTime());
                    break;
                case 2:
                    adapter.setList(list, true);
                    adapter.notifyDataSetChanged();
                    waterFallView.setAdapter(adapter, true);

                    if (result.getStatus() == 0) {
                        pageIndex++;
                    } else {

                        showFoot(true);
                    }
                    break;
                default:
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                    waterFallView.setAdapter(adapter, false);
                    break;
                }
                // The footer follows the reported total. Total 45 with 40 items shows to-load, and
                // total 45 with 45 items shows the end footer. A total of 0 with items present
                // still shows to-load, and with no items it shows err_nogetdata and hides both
                // footer states.
                if (mRefreshView != null) {
                    if (listToal != 0) {
                        if (adapter.getList() != null
                                && adapter.getList().size() != 0) {
                            if (adapter.getList().size() < listToal) {
                                showFoot(true);

                            } else {
                                showEndFooter();
                            }
                        } else {
                            showFoot(false);
                        }

                    } else {
                        if (adapter.getList() != null
                                && adapter.getList().size() != 0) {
                            showFoot(true);
                        } else {
                            ToastUtil
                                    .showMessage(this, R.string.err_nogetdata);
                            showFoot(false);
                        }
                    }
                }
                // Only one status flag is set per result. 9000 marks a list network error, 999
                // marks maintenance with a toast, and 0 marks success.
                if (result.getStatus() == 9000) {
                    getHomeNetError = true;
                } else if (result.getStatus() == 999) {
                    ToastUtil.showMessage(this, R.string.http_system_maintain);
                    getMainError = true;
                } else if (result.getStatus() == 0) {
                    getSuccuss = true;
                }
                if (adapter.getList() == null || adapter.getList().size() == 0
                        || adapter.getList().equals("")) {
                    getHomeError = true;
                }
                waterFallView.invalidate();
            }

            // The finished request is released here, so the next getDataFromNet skips its
            // cancel-and-adjust-footer branch.
            if (null != thread) {
                thread.cancel();
                thread = null;
            }
            break;
        // Handles a result carrying a monthly value and a list.
        case 7:
            if (mesage.obj != null) {

                HttpResult result = (HttpResult) mesage.obj;

                List<BaseInfo> list = (List<BaseInfo>) result.getResultObject();

                // On status 999 the method returns early, after closing the dialog loading, so
                // netErrorShow does not run for this message.
                if (result.getStatus() == 999) {
                    ToastUtil.showMessage(this, R.string.http_system_maintain);
                    DialogUtil.getInstance().dismissLoading();
                    return;
                }

                // A monthly value of "1" sets the monthly config flag to true, and any other
                // number sets it to false. A non-numeric string makes Integer.valueOf throw
                // NumberFormatException.
                if (result.getMonthly() != null) {
                    if (Integer.valueOf(result.getMonthly()).intValue() == 1) {
                        MyApplication.getInstance().getSysCfg()
                                .setMonthly(true);
                    } else {
                        MyApplication.getInstance().getSysCfg()
                                .setMonthly(false);
                    }
                }

                // When the list is present and resultObject3 is set, that string is recorded as a
                // behavior with "2" and "9". A missing result or a missing list shows the
                // fetch-failed toast instead.
                if (list != null) {

                    if (result.getResultObject3() != null) {

                        MyApplication
                                .getInstance()
                                .getBehavMgr()
                                .saveBehavior((String) result.getResultObject3(),
                                        "2",
                                        "9");

                    }

                } else {
                    ToastUtil.showMessage(SpecialActivity.this, "获取失败");

                }
            } else {
                ToastUtil.showMessage(SpecialActivity.this, "获取失败");

            }
            DialogUtil.getInstance().dismissLoading();
            break;
        // Only the first message in a burst queues a pass. The pass runs 500 ms later and hands
        // adapter.gc the banner height and the visible scroll window. For example, scrollY 800 and
        // a view height of 1200 give the range 800 to 2000.
        case MESSAGE_CHECK_IMAGE_RECYCLE:
            if (!isStart) {
                isStart = true;

                HBaseApp.post2WorkDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The adapter is checked inside the pass because onDestroy sets it to
                        // null.
                        if (adapter != null) {
                            int y = mScrollView.getScrollY();

                            adapter.gc(adView.getHeight(), y,
                                    y + mScrollView.getHeight());
                        }
                        isStart = false;
                    }
                }, 500);

            }
            break;
        }
        if (mesage.what != MESSAGE_CHECK_IMAGE_RECYCLE) {

            netErrorShow();
        }

    }

    /**
     * 初始化标签栏数据
     */
    private void initTabData() {
        getDataFromNet(1);
    }

    /**
     * 
     * @param loadingType
     *            1 首次加载 2 加载更多
     */
    protected void getDataFromNet(int loadingType) {
        if (null != thread) {
            thread.cancel();
            thread = null;

            if (loadingType == 1) {
                if (adapter != null && adapter.getList() != null
                        && adapter.getList().size() > 0) {
                    // For a first load over existing items, 40 items with pageIndex 3 gives 40/20
                    // = 2 < 3, which hides the footer, while pageIndex 2 shows it.
                    if (adapter.getList().size() / 20 < pageIndex) {
                        showFoot(false);
                    } else {
                        showFoot(true);
                    }
                }
            }
            // A load-more that replaces an in-flight request also ends any header refresh
            // indicator.
            if (loadingType == 2) {
                mRefreshView.onHeaderRefreshComplete("最后更新："
                        + TimeUtils.getCurrentTime());
            }
        }
        thread = new GetDateThread(handler, GetDateThread.CMD_SPECIAL_LIST, pageIndex, loadingType);
        thread.start();

    }

    /**
     * 跳转搜索
     */
    public void onclick_jump2search(View view) {
        startActivity(new Intent(this, SearchActivity.class));
    }

    /**
     * 语音录入
     */
    public void onclick_speech(View view) {
        if (!SysConfig.bNewVersion) {
            showIatDialog();
        }
    }

    /**
     * First branch: ads and items are both empty, and the two network flags are not both set. It
     * shows no-data when a list result had status 0, shows data-error otherwise (except on
     * maintenance), and hides the refresh view.
     */
    private void netErrorShow() {
        if (getAdError == true && getHomeError == true
                && (getAdNetError == false || getHomeNetError == false)) {
            rl_net_show.setVisibility(View.GONE);
            dismissNoNetViewHelper(null, false);
            if (getMainError == false) {
                if (getSuccuss) {
                    showNoDataViewHelper(null, viewGroup, false);
                } else {
                    showDataErrorViewHelper(null, viewGroup, false);
                }
            }
            mRefreshView.setVisibility(View.GONE);
        } else {
            // Both results are empty and both were network failures, so the full no-network view
            // replaces the content.
            if (getAdError == true && getHomeError == true
                    && getAdNetError == true && getHomeNetError == true) {
                rl_net_show.setVisibility(View.GONE);
                dismissDataErrorViewHelper(null, false);
                showNoNetViewHelper(null, viewGroup, false);
            } else {
                // Reaching this point means the ads or the items had data, so only the network
                // flags decide. Unless both are set, the content shows with no error views; with
                // both set, the rl_net_show strip is shown over the content that remains.
                if ((getAdError == true && getHomeError == true)
                        || (getAdNetError == false || getHomeNetError == false)) {
                    dismissNoNetViewHelper(null, false);
                    dismissDataErrorViewHelper(null, false);
                    rl_net_show.setVisibility(View.GONE);
                    mRefreshView.setVisibility(View.VISIBLE);
                } else {
                    dismissNoNetViewHelper(null, false);
                    dismissDataErrorViewHelper(null, false);
                    rl_net_show.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected boolean onNetChage(boolean bConnect) {
        LogUtil.e(LOGTAG, "isInitView=" + isInitView + ",net=" + bConnect);
        if (isInitView) {
            if (bConnect) {

                rl_net_show.setVisibility(View.GONE);
                dismissNoNetViewHelper(null, false);
                dismissDataErrorViewHelper(null, false);

                if (waterFallView == null
                        || waterFallView.getAdapter() == null
                        || adapter == null
                        || adapter.getList() == null
                        || (adapter.getList() != null && adapter.getList()
                                .size() == 0)) {
                    init(true);
                }

            } else {
                if ((adapter != null && adapter.getList() != null && adapter
                        .getList().size() > 0)
                        || (adScrollAdapter != null
                                && adScrollAdapter.getList() != null && adScrollAdapter
                                .getList().size() > 0)) {
                    LogUtil.e(LOGTAG, "VISIBLE");
                    rl_net_show.setVisibility(View.VISIBLE);
                } else {
                    rl_net_show.setVisibility(View.GONE);
                    dismissDataErrorViewHelper(null, false);
                    showNoNetViewHelper(null, viewGroup, false);
                }
            }
        }
        return bConnect;
    }

    @Override
    protected void onDestroy() {
        if (null != thread) {
            thread.cancel();
            thread = null;
        }

        if (null != thread2) {
            thread2.cancel();
            thread2 = null;
        }
        if (adapter != null) {
            adapter.gc();
            adapter.recyle();
            adapter = null;
        }

        if (adScrollAdapter != null) {
            adScrollAdapter.gc();
            adScrollAdapter.recyle();
            adScrollAdapter = null;
        }
        super.onDestroy();

    }

    @Override
    protected void onStart() {
        super.onStart();
        NetMonitorControl netMonitorControl = (NetMonitorControl) HBaseApp
                .getGlobalObjs(NetMonitorControl.class.getName());
        netMonitorControl.setIsHome(true);
        PictureDownControl downControl = (PictureDownControl) HBaseApp
                .getGlobalObjs(PictureDownControl.class.getName());
        downControl.addObserver(this, this);
        downControl.clearData();

        if (waterFallView != null) {
            waterFallView.notifyDate();
            waterFallView.invalidate();
        }
        if (adScrollAdapter != null) {
            adScrollAdapter.notifyDataSetChanged();
        }

        if (isInitView) {
            if (NetWorkTool.isNetworkAvailable(this)) {
                LogUtil.e(LOGTAG, "onStart:true");
                rl_net_show.setVisibility(View.GONE);
            } else {
                rl_net_show.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        NetMonitorControl netMonitorControl = (NetMonitorControl) HBaseApp
                .getGlobalObjs(NetMonitorControl.class.getName());
        netMonitorControl.setIsHome(false);
        PictureDownControl downControl = (PictureDownControl) HBaseApp
                .getGlobalObjs(PictureDownControl.class.getName());
        downControl.deleteObserver(this);
    }

    /**
     * Reads the BaseInfo stored under tag_key_obj on the clicked view and passes it to
     * ConstantTools.call.
     */
    public void onclick_call(View view) {
        BaseInfo info = (BaseInfo) view
                .getTag(R.string.tag_key_obj);
        ConstantTools.call(this, info);
    }

    /**
     * The retry click clears both error views and reloads everything with the loading view.
     */
    public void onclick_link_again(View view) {
        dismissNoNetViewHelper(null, false);
        dismissDataErrorViewHelper(null, false);
        init(true);
    }

    @Override
    public void onFooterRefresh() {
        getDataFromNet(2);
    }

    @Override
    public void onHeaderRefresh() {
        // A header pull reloads both the ads and the first page, without the full loading view.
        init(false);
    }

    /**
     * Opens the detail screen at once with the tagged BaseInfo, keyed by the text of tag_key_obj.
     * The behavior record with the item's id, type and "24" is posted 100 ms later and skipped
     * when info is null.
     */
    public void onclick_waterfaill_item(View view) {
        final BaseInfo info = (BaseInfo) view
                .getTag(R.string.tag_key_obj);

        HBaseApp.post2WorkDelayed(new Runnable() {

            @Override
            public void run() {
                if (info != null) {
                    String type_str = (String) info
                            .getInfo("type");

                    MyApplication
                            .getInstance()
                            .getBehavMgr()
                            .saveBehavior(
                                    ""
                                            + (String) info
                                                    .getInfo("id"),
                                    "" + type_str,
                                            "24");

                }
            }
        }, 100);
        Intent intent = new Intent(this, SpecialDetailAcitvity.class);
        intent.putExtra(getString(R.string.tag_key_obj), info);
        startActivityForResult(intent, REQUESTCODE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 100:
            if (resultCode == 0) {
                break;
            } else if (resultCode == RESULT_OK) {
                if (data != null) {
                    data.getExtras();
                }
            }
            break;
        }
    }

    /**
     * Reloads the item list only while the adapter still exists, since onDestroy sets it to null.
     */
    private void updateAdaper() {
        if (adapter != null) {
            initTabData();
        }
    }

    /**
     * Swaps the footer between its to-load and loading states.
     */
    public void showFooterLoading(boolean bShow) {
        if (bShow) {
            toLoadLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            toLoadLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Always hides the end footer and shows the main footer. bShow then chooses between the
     * to-load state and both states hidden.
     */
    public void showFoot(boolean bShow) {
        if (endFooterView != null) {
            endFooterView.setVisibility(View.GONE);
        }

        if (mFooterView != null) {

            mFooterView.setVisibility(View.VISIBLE);
        }

        if (bShow == false) {
            toLoadLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        } else {
            toLoadLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private void showEndFooter() {

        if (endFooterView != null) {

            endFooterView.setVisibility(View.VISIBLE);
        }

        if (mFooterView != null) {
            mFooterView.setVisibility(View.GONE);

        }
    }

    @Override
    public void update(final Observable observable, Object data) {
        EvtInfo evtInfo = (EvtInfo) data;
        if (evtInfo != null) {
            switch (evtInfo.mEvt) {
            case 5000:

                HBaseApp.post2UIRunnable(new Runnable() {

                    @Override
                    public void run() {
                        waterFallView.notifyDate();
                        waterFallView.invalidate();
                        if (adScrollAdapter != null) {
                            adScrollAdapter.notifyDataSetChanged();
                        }
                    }
                });
                break;
            }
        }
        super.update(observable, data);

    }

    @Override
    public void onScrollChanged(CheckScrollView scrollView, int x, int y,
            int oldx, int oldy) {
        handler.sendEmptyMessage(MESSAGE_CHECK_IMAGE_RECYCLE);
    }

    @Override
    public void onClickRightButton() {
        LogUtil.print(5, LOGTAG, "onClickRightButton");
        Intent intent = new Intent(this, PlayerMainActivity.class);
        intent.setFlags(1000);
        startActivity(intent);
    }
}

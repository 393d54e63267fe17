/*
 * Builds the home screen as a pull-to-refresh list of home items with an auto-rolling ad strip as
 * its header, and keeps what is shown in step with two background requests. init clears the status
 * flags and starts one GetDateThread for the ad list and one for a page of home items. Both
 * threads report back through the inherited handler to getMessage, which dispatches on msg.what,
 * fills ADScrollAdapter or HomeAndADListAdapter and sets the flags. netErrorShow then reads those
 * flags to choose between the list, the offline banner and the loading, no-data, data-error and
 * no-network views. pageIndex and TotalNum carry paging state between a refresh, load-more
 * requests and the footer logic.
 */
package com.brinofen.ivrclient.activity.left;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.LeftMenuActivity;
import com.brinofen.ivrclient.activity.SearchActivity;
import com.brinofen.ivrclient.activity.player.PlayerMainActivity;
import com.brinofen.ivrclient.adapter.ADScrollAdapter;
import com.brinofen.ivrclient.adapter.HomeAndADListAdapter;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.control.ADListOnItemClickListner;
import com.brinofen.ivrclient.control.GetDateThread;
import com.brinofen.ivrclient.data.ConstantTools;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.net.HttpResult;
import com.brinofen.ivrclient.view.AutoRollADView;
import com.brinofen.ivrclient.view.PullToRefreshDownListView;
import com.brinofen.xlzs03ivrclient.R;

import java.util.List;

import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.NetWorkTool;
import org.zalvilor.utils.PreferencesUtils;
import org.zalvilor.utils.ToastUtil;
import org.zalvilor.utils.ViewUtils;

/**
 * Acts as its own list refresh listener: onRefresh reloads everything from page 1, and
 * onDownRefresh or an idle scroll at the bottom asks for the next page.
 */
public class HomeActivity extends LeftMenuActivity implements PullToRefreshDownListView.OnRefreshListener {

    private PullToRefreshDownListView listview = null;
    private boolean isInitView = false;
    /**
     * These two become true when the ad result or the home result message is handled; in the
     * normal case loading stays visible until both are true.
     */
    private boolean dataFromHome = true;
    private boolean dataFromAD = true;
    /**
     * The status flags below are reset by init on each round and read only by netErrorShow.
     * getMainError is set only by a 999 ad status and suppresses the no-data and data-error views;
     * getSuccuss records a home response with status 0.
     */
    private boolean getAdError = false;
    private boolean getHomeError = false;
    private boolean getMainError = false;
    private boolean getAdNetError = false;
    private boolean getHomeNetError = false;
    private boolean getSuccuss = false;
    /**
     * Each field holds at most one live request: the previous thread is cancelled and dropped
     * before a new one is started.
     */
    private GetDateThread thread;
    private GetDateThread ADthread;
    public AutoRollADView adView;
    private ADScrollAdapter adScrollAdapter;
    /**
     * True between onPause and onResume, so that an ad result arriving while paused does not
     * register adView through setAdView.
     */
    private boolean canNotShow = false;
    /**
     * Lets onResume redraw the list only after a real pause, and not on the first resume after
     * onCreate.
     */
    private boolean isOnPause = false;
    private HomeAndADListAdapter adapter;
    private PopupWindow homePopupWindow;
    /**
     * Next page to load. It starts at 1, goes back to 1 on a refresh or reload, and grows only
     * after a successful load-more.
     */
    private int pageIndex = 1;
    /**
     * Total item count reported by the server. The footer and the scroll trigger compare the
     * loaded count against it.
     */
    int TotalNum = 0;

    private ImageView speechImage;

    private RelativeLayout rl_net_show;//无网络时显示图

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter must exist before initShowViews, because that method attaches it to the
        // list.
        adapter = new HomeAndADListAdapter(HomeActivity.this);

        showLoading();
        initShowViews();
        // Passing false shows the loading view and starts both the ad request and the first home
        // page request.
        init(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        canNotShow = false;
        // Paired with setAdView(null) in onPause, so the ad view is registered only while the
        // activity is in the foreground.
        setAdView(adView);
        if (isOnPause) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            isOnPause = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        canNotShow = true;
        isOnPause = true;
        setAdView(null);
    }

    @Override
    protected void init(boolean isUpdate) {
        super.init(isUpdate);
        // Clearing every flag makes netErrorShow judge only this round's results. With both data
        // flags false, the loading view stays until both answers have arrived.
        dataFromAD = false;
        dataFromHome = false;
        getAdError = false;
        getHomeError = false;
        getMainError = false;
        getAdNetError = false;
        getHomeNetError = false;
        getSuccuss = false;

        // A pull-to-refresh passes true, so the full-screen loading view is skipped while the
        // list's own refresh header is showing.
        if (!isUpdate)
            showLoading();

        //数据
        initAdData();
        initTabData();
    }

    public void initShowViews() {
        title.setTitle(getString(R.string.title_home));

        View view = getLayoutInflater().inflate(R.layout.main_home, null);
        listview = (PullToRefreshDownListView) view.findViewById(R.id.listView1);

        // The ad header stays hidden until an ad result with at least one entry makes it visible
        // in getMessage.
        adView = new AutoRollADView(HomeActivity.this);
        adView.setVisible(false);
        listview.addHeaderView(adView);

        listview.setAdapter(adapter);
        listview.setonRefreshListener(this);

        speechImage = (ImageView) view.findViewById(R.id.speech_image);

        // In the new version the speech image is hidden.
        if (SysConfig.bNewVersion) {
            speechImage.setVisibility(View.GONE);
        }

        rl_net_show = (RelativeLayout) view.findViewById(R.id.rl_net_show);

        viewGroup.addView(view);

        color_checked = getResources().getColor(R.color.home_tab_menu_checked);
        color_normal = getResources().getColor(R.color.home_tab_menu_normal);

        // onNetChage and onStart check this flag before touching rl_net_show, which exists only
        // from this point on.
        isInitView = true;

        // The guide popup is posted 200 ms later, not shown at once; it is anchored on
        // rl_net_show, and a BadTokenException at that time is caught inside showGuideDialog.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                showGuideDialog();
            }
        }, 200);

    }

    /**
     * 获取广告数据
     */
    void initAdData() {
        // Any earlier ad request is cancelled, so ADthread always refers to the newest request.
        if (ADthread != null) {
            ADthread.cancel();
            ADthread = null;
        }
        ADthread = new GetDateThread(handler, GetDateThread.CMD_AD_List);
        ADthread.start();
    }

    /**
     * 第一次启动的时，显示引导用户的视图
     */
    private void showGuideDialog() {
        try {

            // The guide runs only while this preference is true. It is cleared before the popup is
            // built, so a failure further down does not bring the guide back on the next launch.
            if (!PreferencesUtils.getBoolean(this, getString(R.string.pre_is_first_home)))
                return;

            PreferencesUtils.putBoolean(this, getString(R.string.pre_is_first_home), false);

            View view = getLayoutInflater().inflate(R.layout.popup_guide, null, false);

            AbsoluteLayout ly = (AbsoluteLayout) view.findViewById(R.id.linearLayout);

            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setBackgroundResource(R.drawable.guide_main_toast);

            ly.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (homePopupWindow != null && homePopupWindow.isShowing()) {
                        homePopupWindow.dismiss();
                    }
                }
            });


            int coords[] = new int[2];
            title.getLocationOnScreen(coords);

            int width = MyApplication.getInstance().getScreenUtil().getWidth(this);
            int height = MyApplication.getInstance().getScreenUtil().getHeight(this);

            // Centres the guide image on the screen. For example, a screen 1080 wide and an image
            // 400 wide give x = (1080 - 400) / 2 = 340; y is found the same way from the heights.
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,//图片宽度
                    ViewGroup.LayoutParams.WRAP_CONTENT,//图片高度
                    (width - ViewUtils.getWidthOfView(imageView)) / 2,
                    (height - ViewUtils.getHeightOfView(imageView)) / 2);
            ly.addView(imageView, params);

            // A full-screen, focusable popup. A tap on the layout dismisses it, and touches
            // outside it are also allowed to close it.
            homePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

            //设置点击window窗口外面是否关闭窗口
            homePopupWindow.setOutsideTouchable(true);
            ColorDrawable dw = new ColorDrawable(0x000000);
            homePopupWindow.setBackgroundDrawable(dw);

            homePopupWindow.showAtLocation(rl_net_show, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);

        } catch (WindowManager.BadTokenException e) {
            // Thrown when the window token is no longer valid. The guide is then skipped for good,
            // because the preference was already cleared.
            return;
        }
    }

    /**
     * 从服务器获取数据
     * <p>
     * cmd：1：初始化或下拉刷新 2：上拉加载更多
     * </p>
     */
    protected void getDataFromNet(int cmd) {
        // Same pattern as initAdData: only the newest home-list request is kept.
        if (thread != null) {
            thread.cancel();
            thread = null;
        }

        // cmd uses the same 1/2 values that OnResGetHomeMain switches on in msg.arg1: 1 for first
        // load or refresh, 2 for load more.
        thread = new GetDateThread(handler, GetDateThread.CMD_HOME_MAIN, pageIndex, cmd);
        thread.start();
    }

    /**
     * 读取主数据
     *
     * @param msg
     */
    private void OnResGetHomeMain(Message msg) {
        // A null msg.obj means there is no result. The only effect is the empty-list check below.
        if (msg.obj != null) {

            HttpResult result = (HttpResult) msg.obj;

            int retStatus = result.getStatus();

            List<BaseInfo> list = null;
            if (retStatus == 0) {

                // A later 0 cannot wipe out a known total. If TotalNum is 45 and a response
                // reports 0, it stays 45; while TotalNum is still 0, any value is taken.
                if (TotalNum == 0 || result.getTotalNum() != 0) {
                    TotalNum = result.getTotalNum();
                }

                if (result.getResultObject() != null) {
                    // On a non-zero status, list stays null.
                    list = (List<BaseInfo>) result.getResultObject();
                }
            }

            if (result.getMonthly() != null) {
                // The monthly string is parsed as a number. Exactly 1 turns the monthly setting
                // on, and any other number turns it off.
                int isMonthly = Integer.valueOf(result.getMonthly());
                if (isMonthly == 1) {
                    MyApplication.getInstance().getSysCfg().setMonthly(true);
                } else {
                    MyApplication.getInstance().getSysCfg().setMonthly(false);
                }
            }

            // Case 1 replaces the rows and resets pageIndex. Case 2 appends through setList(list,
            // true) and moves to the next page only on status 0. Any other value replaces the
            // rows.
            switch (msg.arg1) {
                //1:下拉刷新
                case 1:
                    pageIndex = 1;
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                    listview.onRefreshComplete(null);
                    break;
                //2： 上拉加载更多
                case 2:
                    adapter.setList(list, true);
                    adapter.notifyDataSetChanged();
                    if (retStatus == 0) {
                        pageIndex++;
                    }
                    break;
                default:
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                    break;
            }

            // Shows the load-more footer. In the new version: status 0 and fewer rows than
            // TotalNum, e.g. 20 of 45. In the old version: 20 rows per page, e.g. 40 rows with
            // pageIndex 2 gives 40/20 = 2, so the footer shows. Otherwise, status 0 hides it, and
            // a failure leaves it as it was.
            if (SysConfig.bNewVersion && retStatus == 0 && adapter.getList().size() < TotalNum) {
                listview.showFoot(true);
            } else if (!SysConfig.bNewVersion && adapter.getList().size() / 20 == pageIndex) {
                listview.showFoot(true);
            } else if (retStatus == 0) {
                listview.showFoot(false);
            }

            // Status 9000 marks a network error for netErrorShow, and 999 shows the maintenance
            // toast.
            if (retStatus == 9000) {
                getHomeNetError = true;
            } else if (retStatus == 999) {
                ToastUtil.showMessage(this, getString(R.string.http_system_maintain));
            } else if (retStatus == 0) {
                getSuccuss = true;
            }

            // The home side counts as failed only when the adapter holds no rows at all, so a
            // failed load-more that keeps earlier rows is not an error.
            if (adapter.getList() == null ||
                    adapter.getList().size() == 0 || adapter.getList().equals("")) {
                getHomeError = true;
            }

        } else {
            if (adapter.getList() == null ||
                    adapter.getList().size() == 0 || adapter.getList().equals("")) {
                getHomeError = true;
            }
        }
    }

    //继承的Handler方法
    @Override
    public void getMessage(Message msg) {
        Log.d(LOGTAG, "getMessage:" + msg.what);

        List<BaseInfo> list;
        HttpResult result;
        // 2 handles the ad list, 3 the home list and 7 plays an album. Every message, whatever its
        // what, ends with netErrorShow.
        switch (msg.what) {
            case 2://广告
                // Marked as received even when msg.obj is null, so loading can still be dismissed.
                dataFromAD = true;
                if (msg.obj != null) {
                    result = (HttpResult) msg.obj;
                    list = (List<BaseInfo>) result.getResultObject();
                    if (result.getStatus() != 0) {
                        LogUtil.e(LOGTAG, "CMD_AD_List:读取缓存数据");
                    }
                    // A 999 status sets getMainError, and netErrorShow then shows neither the
                    // no-data view nor the data-error view.
                    if (result.getStatus() == 9000) {
                        getAdNetError = true;
                    } else if (result.getStatus() == 999) {
                        ToastUtil.showMessage(HomeActivity.this, getString(R.string.http_system_maintain));
                        getMainError = true;
                    }

                    String url;
                    List<BaseInfo> piclist;

                    //data中包含图片路径
                    if (list != null) {
                        // Each ad gets a "pic" entry: the first non-null, non-empty path in its
                        // piclist under the key from ConstantTools.getAdPath(). If the first
                        // entry's path is empty and the second's is set, the second is used; if
                        // none is set, null is saved.
                        for (int i = 0; i < list.size(); i++) {

                            piclist = (List<BaseInfo>) list.get(i).getInfo("piclist");
                            url = null;

                            if (piclist != null) {
                                for (BaseInfo info : piclist) {
                                    url = (String) info.getInfo(ConstantTools.getAdPath());
                                    if (url != null && !url.equals("")) {
                                        break;
                                    }
                                }
                            }
                            list.get(i).saveInfo("pic", url);
                        }
                    }

                    // The ad adapter is created once and reused; later results only replace its
                    // list.
                    if (adScrollAdapter == null) {
                        adScrollAdapter = new ADScrollAdapter(HomeActivity.this, list);
                    } else {
                        adScrollAdapter.setList(list);
                        adScrollAdapter.notifyDataSetChanged();
                    }
                    adView.setData(adScrollAdapter);
                    adView.setOnItemClickListener(new ADListOnItemClickListner(HomeActivity.this, adScrollAdapter, true));

                    // The header appears only when the list is non-empty. Registration through
                    // setAdView is skipped while paused, and onResume does it later.
                    if (list != null && list.size() > 0) {
                        if (!canNotShow) {
                            setAdView(adView);
                        }
                        adView.setVisible(true);
                    } else {
                        getAdError = true;
                        adView.setVisible(false);
                    }
                } else if (adScrollAdapter == null || adScrollAdapter.getList() == null
                        || adScrollAdapter.getList().size() == 0) {
                    getAdError = true;
                }
                break;
            case 3://主页数据
                dataFromHome = true;
                OnResGetHomeMain(msg);
                break;
            case 7://播放专辑
                playAlbum(msg);
                break;
            default:
                break;
        }

        netErrorShow();
    }

    private void initTabData() {
        getDataFromNet(1);
    }

    @Override
    public void onRefresh() {
        // Resets paging before init(true) reloads the ads and page 1.
        pageIndex = 1;
        init(true);
    }

    @Override
    public void onDownRefresh() {
        // pageIndex is left as it is here; OnResGetHomeMain advances it once the page has loaded.
        getDataFromNet(2);
    }

    @Override
    public void onScrollChange(AbsListView view, int scrollState) {
        switch (scrollState) {
            // 当不滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // 判断滚动到底部
                if (view.getLastVisiblePosition() == (view.getCount() - 1) && adapter.getList().size() < TotalNum) {
                    listview.toLoadLayout.setVisibility(View.GONE);
                    listview.loadingLayout.setVisibility(View.VISIBLE);
                    onDownRefresh();
                }
                break;
        }
    }

    /**
     * 首页条目的点击，记录用户行为后交给父类处理
     *
     * @param v
     */
    @Override
    public void onclick_item_click(View v) {
        Intent i = new Intent();
        String type_str = null;

        // The row's BaseInfo is stored as a tag under R.string.tag_key_obj. Without it, the click
        // is logged and the parent's handling is skipped.
        BaseInfo info = (BaseInfo) v.getTag(R.string.tag_key_obj);
        if (info == null) {
            LogUtil.print(Log.WARN, LOGTAG, "onclick_item_click info is null");
            return;
        } else {
            type_str = (String) info.getInfo("type");

            //用户行为收集
            MyApplication.getInstance().getBehavMgr().saveBehavior("" + (String) info.getInfo("id"), type_str + "", "22");

            super.onclick_item_click(v);
        }
    }

    public void onclick_jump2search(View v) {
        startActivity(new Intent(this, SearchActivity.class));
    }

    public void onclick_speech(View v) {
        showIatDialog();
    }

    /**
     * 显示无网络，无数据错误，主页面数据
     */
    private void netErrorShow() {
        // Both sides failed, but at least one of them not for network reasons: every view is
        // hidden, and an empty success shows the no-data view while anything else shows the
        // data-error view, unless a 999 ad status was received.
        if (getAdError && getHomeError &&
                (!getAdNetError || !getHomeNetError)) {
            rl_net_show.setVisibility(View.GONE);
            dismissNoNetViewHelper(null, false);
            listview.setVisibility(View.GONE);
            dismissLoading();
            if (!getMainError) {
                if (getSuccuss) {
                    showNoDataViewHelper(null, viewGroup, false);
                } else {
                    showDataErrorViewHelper(null, viewGroup, false);
                }
            }

        } else if (getAdError && getHomeError && getAdNetError && getHomeNetError) {
            rl_net_show.setVisibility(View.GONE);
            dismissDataErrorViewHelper(null, false);
            listview.setVisibility(View.GONE);
            dismissLoading();
            showNoNetViewHelper(null, viewGroup, false);

        } else if (!(getAdError && getHomeError) && (getAdNetError || getHomeNetError)) {

            // At least one side has content but a request hit 9000: the list stays visible with
            // the offline banner over it.
            dismissNoNetViewHelper(null, false);
            dismissDataErrorViewHelper(null, false);
            rl_net_show.setVisibility(View.VISIBLE);
            listview.setVisibility(View.VISIBLE);
            dismissLoading();

        } else {
            dismissNoNetViewHelper(null, false);
            dismissDataErrorViewHelper(null, false);
            rl_net_show.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
            // Normal case: the list is shown, and loading is dismissed only once both the ad
            // result and the home result have been handled.
            if (dataFromAD && dataFromHome) {
                dismissLoading();
            }
        }
    }

    @Override
    protected boolean onNetChage(boolean net) {
        // Before initShowViews has run there are no views to update, so the state is only passed
        // through.
        if (!isInitView) return net;

        if (net) {
            rl_net_show.setVisibility(View.GONE);
            dismissNoNetViewHelper(null, false);
            dismissDataErrorViewHelper(null, false);
            // On reconnect, everything is refetched only if the home list is still empty; shown
            // content is kept.
            if (listview == null || listview.getAdapter() == null
                    || adapter == null || adapter.getList() == null || adapter.getList().size() == 0) {
                init(false);
            }
        } else {
            // When the connection drops, the banner is shown if either list has content; otherwise
            // the full no-network view replaces the page.
            if ((adapter != null && adapter.getList() != null && adapter.getList().size() > 0)
                    || (adScrollAdapter != null && adScrollAdapter.getList() != null && adScrollAdapter.getList().size() > 0)) {
                rl_net_show.setVisibility(View.VISIBLE);
            } else {
                rl_net_show.setVisibility(View.GONE);
                dismissDataErrorViewHelper(null, false);
                showNoNetViewHelper(null, viewGroup, false);
            }
        }
        return net;
    }

    @Override
    protected void onDestroy() {
        // Both requests are cancelled and both adapters released before the parent's teardown; the
        // fields are nulled so later null checks skip them.
        if (thread != null) {
            thread.cancel();
            thread = null;
        }
        if (ADthread != null) {
            ADthread.cancel();
            ADthread = null;
        }

        if (adapter != null) {
            adapter.gc();
            adapter.recyle();
            adapter = null;
        }
        if (adScrollAdapter != null) {
            adScrollAdapter.recyle();
            adScrollAdapter.gc();
            adScrollAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (adScrollAdapter != null) {
            adScrollAdapter.notifyDataSetChanged();
        }

        // Marks home as showing in the network monitor control from onStart until onStop resets
        // it.
        MyApplication.getInstance().getNetMonitorControl().setIsHome(true);

        if (isInitView) {
            // Refreshes the offline banner from the current network state each time the screen
            // becomes visible.
            rl_net_show.setVisibility(NetWorkTool
                    .isNetworkAvailable(this) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyApplication.getInstance().getNetMonitorControl().setIsHome(false);
    }

    /**
     * 拨打电话
     */
    public void onclick_call(View v) {
        BaseInfo info = (BaseInfo) v.getTag(R.string.tag_key_obj);
        ConstantTools.call(this, info);
    }

    /**
     * Retry action on the error views: they are cleared and a full load with the loading view
     * starts again.
     */
    public void onclick_link_again(View v) {
        dismissNoNetViewHelper(null, false);
        dismissDataErrorViewHelper(null, false);
        showLoading();
        init(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on RESULT_OK with extras and isOffline true. A missing position defaults to 0,
        // and negative positions are ignored.
        if (resultCode != RESULT_OK) return;
        if (data == null || data.getExtras() == null) return;

        int position = data.getIntExtra(getString(R.string.tag_collect_position), 0);
        boolean isOffline = data.getBooleanExtra("isOffline", false);
        boolean isAD = data.getBooleanExtra("isAD", false);

        if (!isOffline) return;

        if (position < 0) return;

        // Removes the item at position from whichever list it came from (ads or home rows), then
        // reloads that list: the ad list again, or the home list from page 1.
        if (isAD) {
            if (adScrollAdapter == null || adScrollAdapter.getList().size() <= position) return;

            if (position < adScrollAdapter.getList().size()) {
                adScrollAdapter.getList().remove(position);
            }
            adScrollAdapter.notifyDataSetChanged();
            initAdData();
        } else {
            if (adapter == null || adapter.getList().size() <= position) return;

            if (position < adapter.getList().size()) {
                adapter.getList().remove(position);
            }
            adapter.notifyDataSetChanged();

            // The home list is reloaded from its first page, so paging starts over.
            pageIndex = 1;
            getDataFromNet(1);
        }
    }


    @Override
    public void onClickRightButton() {
        LogUtil.print(Log.WARN, LOGTAG, "onClickRightButton");
        // Opens the player screen; the 1000 flag value is passed as it is.
        Intent intent = new Intent(this, PlayerMainActivity.class);
        intent.setFlags(1000);
        startActivity(intent);
    }
}

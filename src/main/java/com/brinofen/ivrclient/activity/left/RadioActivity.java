/*
 * Shows the radio station list inside the left-menu container and loads it in pages through
 * `GetDateThread`. Each request carries a mode (0 first load, 1 pull-to-refresh, 2 load more), and
 * the result arrives as message 23 with the mode in `arg1`. The activity observes both the network
 * monitor and the transceiver control. `update` turns playback events into adapter status changes
 * and shows or hides the "locate" button that scrolls to the playing row. `pageIndex` and
 * `TotalNum` are shared between loading, the footer logic and scroll-triggered paging. Observers
 * added in `initData` are removed in `onDestroy`, which also stops playback.
 */
package com.brinofen.ivrclient.activity.left;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.LeftMenuActivity;
import com.brinofen.ivrclient.activity.player.PlayerMainActivity;
import com.brinofen.ivrclient.adapter.RadioListAdapter;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.control.GetDateThread;
import com.brinofen.ivrclient.control.LoadingViewHelper;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.net.HttpResult;
import com.brinofen.ivrclient.util.DialogUtil;
import com.brinofen.ivrclient.view.PullToRefreshDownListView;
import com.brinofen.xlzs03ivrclient.R;

import java.util.List;
import java.util.Observable;

import org.zalvilor.bean.EvtInfo;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.PreferencesUtils;
import org.zalvilor.utils.StringUtils;
import org.zalvilor.utils.ToastUtil;

/**
 * 说明：</br> 无线之音界面</br>
 */
public class RadioActivity extends LeftMenuActivity implements PullToRefreshDownListView.OnRefreshListener {

    private PullToRefreshDownListView listView;
    private RadioListAdapter adapter;
    /**
     * Page counter passed to each request; it is set to 1 on first load and refresh, and
     * incremented only after a successful load-more.
     */
    private int pageIndex = 1;
    /**
     * At most one request is referenced at a time; it is cancelled and cleared when replaced,
     * after each handled result, and in `onDestroy`.
     */
    private GetDateThread thread;
    /**
     * Posted from `onResume` so the list redraws once the screen is back.
     */
    private int NOTIFY_LIST = 222;
    private ImageView image_location;
    LoadingViewHelper loadingViewHelper;
    private ViewGroup mMainLayout;
    private ViewGroup mHideLayout;
    /**
     * Guards `onNetChage`, which can fire before the views exist.
     */
    private boolean isInitView = false;
    
    //判断是否请求过数据
    private boolean isInitData = false;
    /**
     * Server-reported total item count; it drives the footer and the automatic load-more on
     * scroll.
     */
    int TotalNum = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initShowViews();
        initData();
    }

    @Override
    protected void init(boolean hasMessages) {
        showLoading();
        pageIndex = 1;
        if (adapter == null) {
            adapter = new RadioListAdapter(this);
            listView.setAdapter(adapter);
        }
        getDataFromNet(0);
    }

    public void initData() {
        // Registers for network and playback events, which arrive in `onNetChage` and `update`.
        MyApplication.getInstance().getNetMonitorControl().addObserver(this);
        MyApplication.getInstance().getTransceiverControl().addObserver(this);
        pageIndex = 1;
        init(false);
    }

    public void initShowViews() {
        title.setTitle(getString(R.string.radio_title));
        View view = getLayoutInflater().inflate(R.layout.activity_radio, null);
        mMainLayout = (ViewGroup) view.findViewById(R.id.main_layout);
        mHideLayout = (ViewGroup) view.findViewById(R.id.hide_layout);
        // 1 绑定布局文件和对应的ListView
        listView = (PullToRefreshDownListView) view.findViewById(R.id.radioDataListView);
        image_location = (ImageView) view.findViewById(R.id.image_location);

        image_location.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @TargetApi(8)
            @Override
            public void onClick(View v) {
                // Scrolls to the playing row, then hides the button; when nothing in the list is
                // playing (negative position) it returns and the button stays.
                if (adapter != null) {
                    int id = adapter.getPlayingPosition();
                    // 如果ID大于等于零说明adapter的ID在listview中
                    if (id >= 0) {
                        // Example: playing position 4 scrolls to 5, while position 0 scrolls to 0.
                        if (id != 0) {
                            // 去掉下拉刷新头布局的item数为一
                            listView.smoothScrollToPosition(id + 1);
                        } else {
                            listView.smoothScrollToPosition(id);
                        }
                    } else {
                        return;
                    }
                    goneLocate();
                }
            }
        });
        // 设置该类为当前listview的监听事件
        listView.setonRefreshListener(this);

        // The footer stays hidden until the first result decides it in `setRadioResult`.
        listView.showNoFoot();
        viewGroup.addView(view);
        isInitView = true;
    }

    private void goneLocate() {
        if (image_location.getVisibility() == View.VISIBLE) {
            image_location.setVisibility(View.GONE);
        }
    }

    /**
     * 显示TAB黑色等待条
     */
    public void showTabLoading() {
        if (loadingViewHelper == null) {
            loadingViewHelper = new LoadingViewHelper(this, R.layout.view_loading);
        }
        loadingViewHelper.show();
    }

    /**
     * 请求电台列表
     * 
     * @param taskId
     *            刷新方式：0 首次加载，1 下拉刷新，2 加载更多
     */
    private void getDataFromNet(int taskId) {
        // Cancels any request still in flight so only the newest one is kept. The current
        // `pageIndex` is passed unchanged.
        if (thread != null) {
            thread.cancel();
            thread = null;
        }
        thread = new GetDateThread(handler, GetDateThread.CMD_RADIO, pageIndex, taskId);

        thread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Waits 50 ms on the work thread, then sends `NOTIFY_LIST` so `getMessage` redraws the
        // list after the resume.
        HBaseApp.post2WorkDelayed(new Runnable() {
            @Override
            public void run() {
                Message msg = new 
                Message();
                msg.what = NOTIFY_LIST;
                handler.sendMessage(msg);
            }
        }, 50);
    }

    @Override
    public void getMessage(Message message) {
        super.getMessage(message);
        // Result of `GetDateThread`; loading is dismissed even when no `HttpResult` is attached.
        if (message.what == 23) {
            dismissLoading();
            if (message.obj != null) {
                HttpResult result = (HttpResult) message.obj;
                setRadioResult(result, message);
            }
        }
        if (message.what == NOTIFY_LIST) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载电台完成
     * 
     * @param result
     * @param message
     */
    @SuppressWarnings("unchecked")
    private void setRadioResult(HttpResult result, Message message) {
        List<BaseInfo> info = null;
        int retStatus = result.getStatus();
        // Only status 0 supplies rows and a total. `TotalNum` is replaced unless a later page
        // reports 0: from 45, a report of 0 keeps 45, while a report of 50 sets 50.
        if (retStatus == 0) {
            isInitData = true;
            if (result.getResultObject() != null) {
                info = (List<BaseInfo>) result.getResultObject();
            }
            if (TotalNum == 0 || result.getTotalNum() != 0) {
                TotalNum = result.getTotalNum();
            }
        }
        dismissDataErrorViewHelper(null, false);

        // 这里判断是否是刷新是判断当前正在播放的电台是否存在，如果不存在，就停止当前正在播放的电台
        if (!(message.arg1 == 2) && info != null) {
            if (MyApplication.getInstance().getTransceiverControl().isPlaying()) {
                boolean hasRadio = isHasRadio(MyApplication.getInstance().getTransceiverControl().getInfo(), info);
                if (!hasRadio) {
                    MyApplication.getInstance().getTransceiverControl().stop();
                    DialogUtil.getInstance().showRadioDownTips(this);
                }
            }
        }
        listView.setVisibility(View.VISIBLE);
        switch (message.arg1) {
        // Refresh replaces the rows only when the new list is non-empty, so a failed or empty
        // refresh keeps the old rows. Load-more appends its page and advances `pageIndex` only on
        // success. The default branch is the first load.
        case 1:
            pageIndex = 1;
            listView.onRefreshComplete();
            if (info != null && info.size() > 0) {
                adapter.setList(info);
            }
            adapter.notifyDataSetChanged();
            break;
        case 2:
            if (retStatus == 0) {
                pageIndex += 1;
            }
            adapter.setList(info, true);
            adapter.notifyDataSetChanged();
            break;
        default:
            pageIndex = 1;
            if (info != null && info.size() > 0) {
                adapter.setList(info);
            }
            adapter.notifyDataSetChanged();
            break;
        }
        // `&&` binds tighter than `||`. In new-version mode the load-more footer appears while
        // fewer rows than `TotalNum` are loaded (for example 20 of 45), and also after a failed
        // load-more. In the other mode it appears when rows fill whole pages of 20: 40 rows with
        // `pageIndex` 2 shows it, but 35 rows does not.
        if (SysConfig.bNewVersion && retStatus == 0 && adapter.getList().size() < TotalNum
                || retStatus != 0 && message.arg1 == 2) {
            LogUtil.print(Log.WARN, LOGTAG, "showFoot()-1");
            // 允许显示加载更多的控件
            listView.showFoot(true);
        } else if (!SysConfig.bNewVersion && adapter.getList().size() / 20 == pageIndex) {
            LogUtil.print(Log.WARN, LOGTAG, "showFoot()-2");
            // 允许显示加载更多的控件
            listView.showFoot(true);
        } else if (retStatus == 0) {
            LogUtil.print(Log.WARN, LOGTAG, "showFoot()-3");
            if (!(message.arg1 == 2) && (adapter.getList().size() == 0)) {
                listView.showNoFoot();
            } else {
                // 添加listview底部视图
                listView.showFoot(false);
            }
        } else if (retStatus != 0 && !(message.arg1 == 2)) {
            LogUtil.print(Log.WARN, LOGTAG, "showFoot()-4");
            listView.onRefreshComplete(null);
            if (adapter.getList() == null || adapter.getList().size() == 0) {
                showNoNetViewHelper(mHideLayout, mMainLayout, true);
            }
        }

        // Toasts by status, and for an empty list picks the matching view: 9000 shows the
        // no-network view, any other failure shows the data-error view, and success shows the
        // no-data view.
        if (retStatus == 999) {// 系统维护
            ToastUtil.showMessage(this, R.string.http_system_maintain);
        } else if (retStatus == 9000) {// 网络错误
            ToastUtil.showMessage(getParent(), R.string.net_connect_error);
            if (adapter.getList() == null || adapter.getList().size() == 0) {
                showNoNetViewHelper(mHideLayout, mMainLayout, true);
            }
        } else if (retStatus != 0) {
            ToastUtil.showMessage(this, R.string.err_nogetdata);
            if (adapter.getList() == null || adapter.getList().size() == 0) {
                showDataErrorViewHelper(mHideLayout, mMainLayout, true);
            }
        } else if (retStatus == 0) {// 接口返回成功但没有数据时，显示没数据的视图
            if (adapter.getList() == null || adapter.getList().size() == 0) {
                showNoDataViewHelper(mHideLayout, mMainLayout, true);
            }
        }
        if (thread != null) {
            thread.cancel();
            thread = null;
        }
    }

    /**
     * 方法说明：判断当前播放的电台是否还在列表中
     */
    private boolean isHasRadio(BaseInfo info, List<BaseInfo> info2) {
        // Linear scan comparing ids converted with `StringUtils.formatStrToInt`. Example: playing
        // id "12" against ids "5", "12" returns true at the second entry; an empty list returns
        // false.
        boolean hasRadio = false;
        for (int i = 0; i < info2.size(); i++) {
            int id1 = StringUtils.formatStrToInt((String) info.getInfo("id"));
            int id2 = StringUtils.formatStrToInt((String) info2.get(i).getInfo("id"));
            if (id1 == id2) {
                hasRadio = true;
                break;
            }
        }
        return hasRadio;
    }

    @Override
    protected boolean onNetChage(boolean netState) {
        // Ignored until the views exist. On reconnect it hides both error views and reloads in
        // mode 1 only if no load has succeeded yet. On loss it shows the no-network view over
        // `viewGroup` only when there are no rows. `netState` is always returned unchanged.
        if (isInitView) {
            if (netState) {
                dismissNoNetViewHelper(mHideLayout, true);
                dismissDataErrorViewHelper(mHideLayout, true);
                if (!isInitData) {
                    showLoading();
                    getDataFromNet(1);
                }
            } else {
                // 加载失败，显示重新加载的图片
                if (adapter == null || adapter.getList() == null || adapter.getList().size() <= 0) {
                    dismissDataErrorViewHelper(null, false);
                    showNoNetViewHelper(null, viewGroup, false);
                }
            }
        }
        return netState;
    }

    @Override
    protected void onDestroy() {
        // Releases the request and adapter, unregisters both observers, and stops playback with
        // the callback-free stop.
        super.onDestroy();
        if (thread != null) {
            thread.cancel();
            thread = null;
        }
        if (adapter != null) {
            adapter.gc();
            adapter.recyle();
            adapter = null;
        }

        MyApplication.getInstance().getNetMonitorControl().deleteObserver(this);
        MyApplication.getInstance().getTransceiverControl().deleteObserver(this);
        MyApplication.getInstance().getTransceiverControl().stopWithoutCallback();
    }

    public void showAndDismissLocationButton() {
        // Shows the locate button while playing when the playing row lies outside first..last-1,
        // and hides it otherwise. Example: visible 2..9 with playing 9 gives 9 > 8, so the button
        // is shown.
        int firstItem = listView.getFirstVisiblePosition();
        int lastItem = listView.getLastVisiblePosition();
        
        //如果有电台在播放 
        if (adapter != null && MyApplication.getInstance().getTransceiverControl().isPlaying()) {
            int playingId = adapter.getPlayingPosition();
            
            if (playingId < firstItem || playingId > (lastItem - 1)) {
              //如果位置按钮不存在，则显示
                if (image_location.getVisibility() == View.GONE) {
                    image_location.setVisibility(View.VISIBLE);
                }
            } else {
                if (image_location.getVisibility() == View.VISIBLE) {
                    image_location.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 方法说明：重写back事件，屏蔽返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void refreshGoneLocate(final int evt) {
        // The hide is posted to the UI thread; the `tip_net_err` toast appears only for event
        // 6009.
        HBaseApp.post2UIRunnable(new Runnable() {
            @Override
            public void run() {
                goneLocate();
            }
        });
        if (evt == 6009) {
            ToastUtil.showMessage(this, R.string.tip_net_err);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Events 7000–7100 first go to `OnRadioSetStautus`, then to the specific cases below.
        // Afterwards 7008 returns early, skipping `super.update`, and every other event in that
        // range schedules `updateUI` on the UI thread. A null event and all non-7008 events reach
        // `super.update`.
        EvtInfo info = (EvtInfo) data;
        if (info != null) {
            if (info.mEvt >= 7000 && info.mEvt <= 7100) {
                adapter.OnRadioSetStautus(info.mEvt);
            }
            switch (info.mEvt) {
            case 3000:// 返回首页
                // Saves the playing id and position, plus a 999 marker, before stopping. Case 3001
                // resumes when it sees the marker and then resets it to -1.
                if (MyApplication.getInstance().getTransceiverControl().isPlaying()) {
                    PreferencesUtils.putInt(this, "playingId", adapter.getPlayingId());
                    PreferencesUtils.putInt(this, "playingPosition", adapter.getPlayingPosition());
                    PreferencesUtils.putInt(this, "isNeedToResume", 999);
                    MyApplication.getInstance().getTransceiverControl().stop();
                }
                break;

            case 3001:// 返回电台
                if (adapter != null && adapter.getList() != null && adapter.getList().size() > 0) {
                    adapter.notifyDataSetChanged();
                }
                // Reloads from scratch via `init(true)` when no rows are loaded.
                if (listView == null || listView.getAdapter() == null || adapter.getList() == null
                        || adapter.getList().size() == 0) {
                    init(true);
                }
                if (PreferencesUtils.getInt(this, "isNeedToResume") == 999) {
                    MyApplication.getInstance().getTransceiverControl().resume();
                    PreferencesUtils.putInt(this, "isNeedToResume", -1);
                }
                break;
            case 7002: // 加载电台超时
                refreshGoneLocate(info.mEvt);
                adapter.OnStatusFailed(info.mEvt);
                // 超时后，Toast提示连接失败
                HBaseApp.post2UIRunnable(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtil.showMessage(RadioActivity.this, getString(R.string.connected_fail));

                    }
                });
                break;
            case 7003: // 当前节目单改变
                showAndDismissLocationButton();
                break;
            case 7007: // 电台停止播放
                refreshGoneLocate(info.mEvt);
                adapter.OnStatusStop(info.mEvt);
                break;
            case 7008: // 电台切换
                adapter.notifyDataSetChanged();
                showAndDismissLocationButton();
                break;
            case 7011: // 恢复播放
                adapter.OnStatusResume(info.mEvt);
                break;
            case 7013: // 外设拔出
                refreshGoneLocate(info.mEvt);
                break;
            default:
                break;
            }
            if (info.mEvt == 7008) {
                adapter.notifyDataSetChanged();
                return;
            } else if (info.mEvt >= 7000 && info.mEvt <= 7000 + 100) {
                HBaseApp.post2UIRunnable(new Runnable() {

                    @Override
                    public void run() {
                        adapter.updateUI();

                    }
                });
            }
        }
        super.update(observable, data);
    }

    /**
     * 功能描述:点击再试按钮时回调方法
     */
    public void onclick_link_again(View v) {
        // 先显示Loading视图
        dismissNoNetViewHelper(mHideLayout, true);
        dismissDataErrorViewHelper(mHideLayout, true);
        showLoading();
        getDataFromNet(1);
    }

    /**
     * 去掉TAB黑色等待条
     */
    public void dissmissTabLoading() {
        if (loadingViewHelper != null) {
            loadingViewHelper.hide();
        }
    }

    /**
     * 下拉刷新数据
     */
    @Override
    public void onRefresh() {
        getDataFromNet(1);

    }

    /*
     * 
     * 
     * 加载更多
     */
    @Override
    public void onDownRefresh() {
        // Mode 2 requests the next page; the result appends rows and advances `pageIndex` only on
        // success.
        getDataFromNet(2);
    }

    /**
     * 当ListView滚动状态发生变化时调用
     * 
     * @param adapterView
     *            操作的ListView
     * @param scrollState
     *            当前的状态
     */
    @Override
    public void onScrollChange(AbsListView adapterView, int scrollState) {

        Log.e(LOGTAG, "==scrollState==" + scrollState);

        // Scrolling updates the locate button only while a station is playing.
        if (MyApplication.getInstance().getTransceiverControl().isPlaying()) {
            showAndDismissLocationButton();
        }
        // 判断当前状态如果停止并且读取的是最后一条数据，就会执行加载更多方法
        switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            // Auto-pages when scrolling stops on the last row and fewer rows than `TotalNum` are
            // loaded. Example: with 20 of 45 loaded, the "to load" bar is hidden, the spinner is
            // shown, and a mode 2 request starts.
            if ((adapterView.getLastVisiblePosition() == (adapterView.getCount() - 1))
                    && adapter.getList().size() < TotalNum) {
                listView.toLoadLayout.setVisibility(View.GONE);
                // 补白工具条显示出来，如果数据没有添加完成时就在ListView底部出现一个滚动条
                listView.loadingLayout.setVisibility(View.VISIBLE);
                // 调用上拉加载更多
                onDownRefresh();

            }
            break;
        default:
            break;
        }
    }

    /**
     * 方法说明：点击actionBar中的右按钮处理事件
     */
    @Override
    public void onClickRightButton() {
        LogUtil.print(Log.WARN, LOGTAG, "onClickRightButton");
        Intent intent = new Intent(this, PlayerMainActivity.class);
        intent.setFlags(1000);
        startActivity(intent);
    }

}

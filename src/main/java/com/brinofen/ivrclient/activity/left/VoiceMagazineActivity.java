/*
 * Shows a paged list of voice-magazine items fetched in the background by GetDateThread and keeps
 * the screen's empty, error and no-network views in line with each reply. A request goes out
 * through getDataFromNet with a type (0 first load, 1 pull refresh, 2 load more), and a reply with
 * what 102 reaching getMessage runs OnResGetHomeMain and then netErrorShow. OnResGetHomeMain
 * merges the data into the adapter, updates paging state and sets the error flags, and
 * netErrorShow reads those flags to pick one overlay. init resets the flags and list and starts a
 * type-0 request, so it runs on create, on retry and on reconnect before any success.
 */
package com.brinofen.ivrclient.activity.left;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.brinofen.ivrclient.activity.LeftMenuActivity;
import com.brinofen.ivrclient.activity.SearchActivity;
import com.brinofen.ivrclient.activity.player.PlayerMainActivity;
import com.brinofen.ivrclient.adapter.HomeListAdapter;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.control.GetDateThread;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.net.HttpResult;
import com.brinofen.ivrclient.view.PullToRefreshDownSearchListView;
import com.brinofen.xlzs03ivrclient.R;

import java.util.List;

import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.NetWorkTool;
import org.zalvilor.utils.ToastUtil;

public class VoiceMagazineActivity extends LeftMenuActivity implements PullToRefreshDownSearchListView.OnRefreshListener {

    private PullToRefreshDownSearchListView listView = null;
    private List<BaseInfo> list = null;
    private HomeListAdapter adapter = null;
    /**
     * Page counter sent with each request: it goes up by one after a successful load-more and back
     * to 1 after a successful refresh.
     */
    private int pageIndex = 1;
    /**
     * Holds the pending request. A load-more is dropped while one is pending, any other type
     * cancels it, and it is cleared once its reply is handled.
     */
    GetDateThread thread = null;
    /**
     * Item total reported by the server, compared with the adapter size to decide whether more
     * pages exist.
     */
    int TotalNum = 0;

    private RelativeLayout rl_net_show;
    /**
     * Guards onStart and onNetChage so rl_net_show is touched only after initShowView has found
     * it.
     */
    private boolean isInitView = false;
    /**
     * Set by any reply with status 0; onNetChage reloads on reconnect only while it is still
     * false.
     */
    private boolean isInitData = false;// 网络数据是否已初始化

    private boolean getHomeError = false;// 记录Home加载数据是否出错,默认没出错
    /**
     * True only when the latest reply carried status 9000.
     */
    private boolean getHomeNetError = false;
    /**
     * Set by status 999; netErrorShow then shows no empty-state or error overlay.
     */
    private boolean getMainError = false;
    private boolean getSuccuss = false;// 是否添加数据成功

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initShowView must run before init, because init uses listView and the adapter that it
        // creates.
        super.onCreate(savedInstanceState);
        initShowView();
        init(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // The adapter is nulled after recycling; init and OnResGetHomeMain build a new one if
            // they find it null.
            adapter.recyle();
            adapter = null;
        }
    }

    private void initShowView() {
        title.setTitle(getString(R.string.title_voicemagazine));
        // The layout goes into the base class's viewGroup. The list and banner start hidden until
        // the first reply's netErrorShow picks what to show.
        View view = getLayoutInflater().inflate(R.layout.activity_voicemagazine, null);
        listView = (PullToRefreshDownSearchListView) view.findViewById(R.id.listView1);
        listView.setonRefreshListener(this);
        listView.showNoFoot();
        adapter = new HomeListAdapter(this);
        adapter.setChildCount(0);
        listView.setAdapter(adapter);
        viewGroup.addView(view);
        rl_net_show = (RelativeLayout) view.findViewById(R.id.rl_net_show);
        rl_net_show.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        isInitView = true;
    }

    @Override
    public void onRefresh() {
        getDataFromNet(1);
    }

    @Override
    public void onDownRefresh() {
        getDataFromNet(2);
    }

    @Override
    public void onScrollChange(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Load more only when scrolling stops with the last row visible and the adapter
                // holds fewer items than TotalNum: 20 of 45 triggers a request, 45 of 45 does
                // nothing.
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    if (adapter.getList().size() < TotalNum) {// 还有的时候就加载更多
                        // The footer switches from its "load more" view to the loading view before
                        // the request starts.
                        listView.toLoadLayout.setVisibility(View.GONE);
                        listView.loadingLayout.setVisibility(View.VISIBLE);
                        onDownRefresh();
                    }
                }
                break;

        }
    }

    @Override
    public void onClickRightButton() {
        LogUtil.print(5, LOGTAG, "onClickRightButton");
        Intent intent = new Intent(this, PlayerMainActivity.class);
        intent.setFlags(1000);
        startActivity(intent);
    }

    /**
     * 请求network返回数据
     */
    public void getDataFromNet(int RequestType) {
        // A load-more arriving while a request is pending is ignored, so scrolling can't start
        // overlapping page requests; a refresh or first load cancels the pending one instead.
        if (thread != null) {
            if (RequestType == 2)
                return;
            thread.cancel();
        }
        // A refresh or load-more hides the loading dialog, while a first load keeps the one that
        // init showed and hides the footer until the reply arrives.
        if (RequestType != 0) {
            dismissLoading();
        } else {
            listView.showNoFoot();
        }
        // The request type passed here comes back to OnResGetHomeMain in arg1.
        thread = new GetDateThread(handler, GetDateThread.CMD_VOICEMAGAZINE_LIST, pageIndex, RequestType);
        thread.start();

    }

    @SuppressWarnings("unchecked")
    private void OnResGetHomeMain(Message mesage) {
        // Hides the loading dialog started by init before the reply is applied.
        dismissLoading();
        if (mesage.obj != null) {
            int refreshType = mesage.arg1;// 0首次请求 1刷新 2加载更多
            HttpResult result = (HttpResult) mesage.obj;
            List<BaseInfo> list = null;

            int status = result.getStatus();
            if (status == 0)
                isInitData = true;

            // TotalNum is replaced only while still 0 or when the reply reports a nonzero total,
            // so a failed reply with total 0 does not erase a known total such as 45.
            if (TotalNum == 0 || result.getTotalNum() != 0) {
                TotalNum = result.getTotalNum();
            }

            // The result object is used as the list only when it is neither null nor an empty
            // string.
            if (result.getResultObject() != null && !result.getResultObject().equals(""))
                list = (List<BaseInfo>) result.getResultObject();
            if (adapter == null)
                adapter = new HomeListAdapter(this);
            switch (refreshType) {
                case 1:
                    // A pull refresh restarts paging; the request asks for page 1 and pageIndex
                    // resets to 1 when the reply succeeds.
                    if (status == 0) {
                        pageIndex = 1;
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                    }
                    listView.onRefreshComplete(null);
                    break;
                case 2:
                    // The reply is appended whatever its status, but the page counter advances
                    // only on success, so a failed page is asked for again next time.
                    adapter.setList(list, true);
                    adapter.notifyDataSetChanged();
                    if (result.getStatus() == 0) {
                        pageIndex++;
                    }
                    break;
                default:
                    // A first load replaces the adapter contents outright.
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                    break;
            }

            // Status 9000 is the network failure case; each reply sets getHomeNetError from its own
            // status so netErrorShow shows the no-network view or banner only while the network fails.
            getHomeNetError = status == 9000;
            if (getHomeNetError) { // 请求异常
                ToastUtil.showMessage(getParent(), R.string.net_connect_error);
            } else {
                if (status == 999) {
                    ToastUtil.showMessage(this, getString(R.string.http_system_maintain));
                    // Maintenance is recorded so netErrorShow leaves the screen without an empty
                    // or error view.
                    getMainError = true;
                } else if (status == 0) {
                    getSuccuss = true;
                } else if (status != 0) {
                    // 请求错误
                    ToastUtil.showMessage(this, R.string.err_nogetdata);
                }
            }

            // The error flag is judged on the adapter's merged list, so a failed load-more with
            // earlier pages on screen does not count as empty.
            if (adapter.getList() == null || adapter.getList().equals("") || adapter.getList().size() == 0) {
                getHomeError = true;
            }
            onRefreshListView(mesage, status, list);
        } else {
            // A message with no result object marks an error only when nothing is displayed.
            if (adapter.getList() == null || adapter.getList().size() == 0 || adapter.getList().equals(""))
                getHomeError = true;
        }

        // Clearing the thread lets the next load-more pass the pending-request check in
        // getDataFromNet.
        if (thread != null) {
            thread.cancel();
            thread = null;
        }
    }

    @Override
    public void getMessage(Message message) {
        switch (message.what) {
            case 102:
                // netErrorShow runs after the reply is merged, so it reads flags set from this
                // reply.
                OnResGetHomeMain(message);
                netErrorShow();
                break;

            default:
                break;
        }
    }

    /**
     * 当网络出错时,.点击再次刷新页面
     * 
     * @param view
     */
    public void onclick_link_again(View view) {
        // Clears both overlays and hides the list before reloading from scratch.
        dismissNoNetViewHelper(null, false);
        dismissDataErrorViewHelper(null, false);
        listView.setVisibility(View.GONE);
        init(false);
    }

    /**
     * 初始化页面,获取新的数据
     * 
     * @param refresh
     */
    @Override
    protected void init(boolean refresh) {
        showLoading();
        // Flags are reset so netErrorShow judges only the coming reply, and the adapter is emptied
        // before the type-0 request goes out.
        getHomeError = false;// 记录Home加载数据是否出错,无错
        getHomeNetError = false;
        getMainError = false;
        getSuccuss = false;
        list = null;
        if (adapter == null) {
            adapter = new HomeListAdapter(this);
            listView.setAdapter(adapter);
        }
        adapter.setList(list, false);
        adapter.notifyDataSetChanged();
        getDataFromNet(0);
    }

    public void onclick_jump2search(View view) {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    public void onclick_speech(View view) {
        showIatDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isInitView) {
            // The banner under the title shows whenever the device reports no network.
            rl_net_show.setVisibility(NetWorkTool.isNetworkAvailable(this) ? View.GONE : View.VISIBLE);
        }
    }

    private void onRefreshListView(Message mesage, int status, List<BaseInfo> list) {
        // The footer stays in its "more" state while items are missing from TotalNum on new
        // versions, or after a failed load-more so the user can retry.
        if (SysConfig.bNewVersion && adapter.getList().size() < TotalNum || (status != 0 && mesage.arg1 == 2)) { // 新版本支持服务器有数据就加载
            LogUtil.print(5, LOGTAG, "showFoot()-1");
            listView.showFoot(true);
        } else if (!SysConfig.bNewVersion && adapter.getList().size() / 20 == pageIndex) { // 老版本支持出现20的倍数就继续有数据
            LogUtil.print(5, LOGTAG, "showFoot()-2");
            listView.showFoot(true);
        } else if (status == 0) { // 请求成功
            LogUtil.print(5, LOGTAG, "showFoot()-3");
            // A first load or refresh that returned an empty list removes the footer; any other
            // success shows it without the "more" state.
            if (mesage.arg1 != 2 && list != null && list.size() == 0) { // 加载更多就不进入
                listView.showNoFoot();
            } else {
                listView.showFoot(false);
            }
        } else if ((status != 0 && mesage.arg1 != 2)) { // 请求失败
            // A failed first load or refresh still ends the pull-refresh animation.
            listView.onRefreshComplete(null);
        }
    }

    private void netErrorShow() {
        // Four cases from two flags: empty without a network error, empty with one, data with one,
        // data without one. In the first case, success shows the no-data view, other errors show
        // the data-error view, and maintenance shows neither.
        if (getHomeError && !getHomeNetError) { // 请求成功但是空
            rl_net_show.setVisibility(View.GONE);
            dismissNoNetViewHelper(null, false);
            listView.setVisibility(View.GONE);
            if (!getMainError) {
                if (getSuccuss)
                    showNoDataViewHelper(null, viewGroup, false);
                else
                    showDataErrorViewHelper(null, viewGroup, false);
            }
            LogUtil.e(LOGTAG, "网络返回正常，数据为空,显示加载失败界面");
        } else if (getHomeError && getHomeNetError) {
            rl_net_show.setVisibility(View.GONE);
            dismissDataErrorViewHelper(null, false);
            listView.setVisibility(View.VISIBLE);
            // With nothing to show and a network error, the full no-network view covers the screen
            // rather than the banner.
            showNoNetViewHelper(null, viewGroup, false);
            LogUtil.e(LOGTAG, "网络返回异常，数据为空，显示当前网络不可用");
        } else if (!getHomeError && getHomeNetError) { // 有数据,网络错误
            dismissNoNetViewHelper(null, false);
            dismissDataErrorViewHelper(null, false);
            // With items already shown, a network error shows only the banner and keeps the list.
            rl_net_show.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            LogUtil.e(LOGTAG, "网络返回异常，有数据，标题下面显示网络不可用");
        } else { // 有数据,网络没错误
            dismissNoNetViewHelper(null, false);
            dismissDataErrorViewHelper(null, false);
            rl_net_show.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            LogUtil.e(LOGTAG, "网络返回正常，有数据");
        }
    }

    @Override
    protected boolean onNetChage(boolean net) {
        // On reconnect the overlays are cleared and data reloads only if no reply has yet
        // succeeded. On loss, an empty list gets the full no-network view and a filled one gets
        // the banner.
        if (isInitView) {
            if (net) { // 网络正常
                rl_net_show.setVisibility(View.GONE);
                dismissNoNetViewHelper(null, false);
                dismissDataErrorViewHelper(null, false);
                if (!isInitData)// 网络是否初始化,没有就加载所有数据
                    init(false);
            } else {
                if (adapter == null || adapter.getList() == null || adapter.getList().size() <= 0) {
                    rl_net_show.setVisibility(View.GONE);
                    dismissDataErrorViewHelper(null, false);
                    showNoNetViewHelper(null, viewGroup, false);
                } else {
                    rl_net_show.setVisibility(View.VISIBLE);
                }
            }

        }
        return net;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A returned screen either reports an item to remove (isOffline) or an item whose
            // testNum should be copied back.
            boolean isOfflineEdit = data.getBooleanExtra("isOffline", false);
            if (isOfflineEdit) {
                downLineUpdate(data);
            } else {
                valueUpdate(data);
            }
        }
    }

    /**
     * 单个附加信息刷新
     */
    private void valueUpdate(Intent data) {
        int collectPosition = data.getIntExtra(getString(R.string.tag_collect_position), -1);
        BaseInfo obj = (BaseInfo) data.getSerializableExtra(getString(R.string.tag_key_obj));
        // The returned position must lie inside the current list; otherwise the result is ignored.
        if (collectPosition >= 0 && obj != null && adapter != null && adapter.getList() != null && adapter.getList().size() > collectPosition) {
            BaseInfo target = (BaseInfo) adapter.getList().get(collectPosition);
            // testNum is copied from the returned object into the list item only when the two
            // values are not the same, and the list then redraws.
            if (target.getInfo("testNum") != obj.getInfo("testNum")) {
                target.saveInfo("testNum", obj.getInfo("testNum"));
                adapter.getList().set(collectPosition, target);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 删除数据刷新
     * 
     * @param data
     */
    private void downLineUpdate(Intent data) {
        int collectPosition = data.getIntExtra(getString(R.string.tag_collect_position), -1);
        // Removes the row at the returned position when that position is inside the current list,
        // then redraws.
        if (collectPosition >= 0 && adapter != null && adapter.getList().size() > collectPosition) {
            if (collectPosition < adapter.getList().size())
                adapter.getList().remove(collectPosition);
            adapter.notifyDataSetChanged();
        }
    }

}

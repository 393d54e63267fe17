/*
 * Shows a paged list of albums for one of two zones, chosen by the selectPage intent extra, with a
 * banner header and a count header above the list. GetDateThread workers do the requests and reply
 * through handler. getMessage sends what 43 to OnRespFreeList for zone-list pages and what 7 to
 * onRespZZRecordList, which loads an album's tracks into the player and opens PlayerMainActivity.
 * Each list request carries a refresh flag: 0 for the first load, 1 for pull-down, 2 for the next
 * page. The flag decides whether rows are replaced or appended and how pageIndex moves. TotalNum
 * from the server limits scroll-triggered paging, and results from child screens patch single rows
 * in place.
 */
package com.brinofen.ivrclient.activity.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.brinofen.ivrclient.data.ConstantTools;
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
import org.zalvilor.utils.PictureUtils;
import org.zalvilor.utils.ToastUtil;

public class ZoneActivity extends BaseActivity implements PullToRefreshDownListView.OnRefreshListener {
    /**
     * Static and not final. selectPage is compared with these values to choose the adapter, the
     * banner and the header text.
     */
    public static int LIMIT_FREE_ZONE_PAGE = 2;

    public static int FREE_ZONE_PAGE = 1;

    /**
     * Page size assumed by the old-version footer check: a list holding exactly pageIndex × 20
     * items is treated as possibly having more.
     */
    private static final int OFFSET = 20;

    private PullToRefreshDownListView listView;

    private BaseListAdapter mAdapter;

    private List<BaseInfo> mDataList = null;

    /**
     * Pages currently shown. First load and pull-down reset it to 1, an appended page adds one
     * after it arrives, and getDataFromNet sends its current value with each request.
     */
    private int pageIndex = 1;

    /**
     * Zone selector read from the launch intent. Values other than FREE_ZONE_PAGE or
     * LIMIT_FREE_ZONE_PAGE build no adapter in initShowViews.
     */
    private int selectPage = 0;

    /**
     * Total album count from the server. A later response reporting 0 keeps the earlier value, and
     * paging stops once the list reaches it.
     */
    int TotalNum = 0;

    private RelativeLayout mViewGroup;

    /**
     * thread runs zone-list requests and thread2 runs album-track requests. Each is cancelled
     * before a replacement starts and again in onDestroy.
     */
    GetDateThread thread;

    GetDateThread thread2;

    private TextView mNumberTv;

    /**
     * Reused buffer for the count header text, cleared before each rebuild.
     */
    private StringBuffer showString = new StringBuffer();

    Bitmap bitmap2 = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the hosting parent activity when there is one, and is handled normally
        // otherwise.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getParent() != null)
                return getParent().onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zone_list);
        Intent intent = getIntent();
        // selectPage must be read before initShowViews, which picks the adapter and banner from
        // it.
        selectPage = intent.getIntExtra(getString(R.string.tag_select_sign), 0);
        initShowViews();
        init(false);
    }

    /**
     * 更新专区列表
     * 
     * @param msg
     *            消息
     * @param RetStatus
     *            结果
     * @param list
     *            列表
     **/
    private void onRefreshListView(Message msg, int RetStatus, List<BaseInfo> list) {

        // Sets the footer. On the new-version path it shows load-more when a successful response
        // still leaves fewer rows than TotalNum; a failed next-page request (arg1 2) also keeps
        // it. The old path shows it when size / OFFSET equals pageIndex, for example 40 rows on
        // page 2. Otherwise a success hides the footer, or shows the no-more footer for an empty
        // non-paging load. A failed non-paging load only ends the pull-down animation.
        if ((SysConfig.bNewVersion && RetStatus == 0 && mAdapter.getList().size() < TotalNum)
                || (RetStatus != 0 && msg.arg1 == 2)) {
            LogUtil.print(5, LOGTAG, "showFoot()-1");
            listView.showFoot(true);
        } else if (!SysConfig.bNewVersion && (mAdapter.getList().size() / ZoneActivity.OFFSET == pageIndex)) {
            LogUtil.print(5, LOGTAG, "showFoot()-2");
            listView.showFoot(true);
        } else if (RetStatus == 0) {
            LogUtil.print(5, LOGTAG, "showFoot()-3");
            if (msg.arg1 == 2 || mAdapter.getList().size() != 0) {
                listView.showFoot(false);
            } else {
                listView.showNoFoot();
            }
        } else if (RetStatus != 0) {
            if (msg.arg1 != 2) {
                LogUtil.print(5, LOGTAG, "showFoot()-4");
                listView.onRefreshComplete(null);
            }
        }
    }

    /**
     * 构建免费专区页面
     * 
     * @param msg
     *            消息
     */
    private void OnRespFreeList(Message msg) {
        // Loading is dismissed first, so it goes away on every reply, including one with a null
        // payload.
        dismissLoading();
        if (msg.obj != null) {
            // arg1 carries the refresh flag that getDataFromNet passed to the worker.
            int refreshFlag = msg.arg1;
            HttpResult result = (HttpResult) msg.obj;
            int RetStatus = result.getStatus();

            List<BaseInfo> list = null;
            if (RetStatus == 0) {
                listView.setVisibility(View.VISIBLE);
                // 获取免费专区总专辑数
                if (TotalNum == 0 || result.getTotalNum() != 0) {
                    // Overwritten only when unset or when this response reports a nonzero total.
                    TotalNum = result.getTotalNum();
                }

                // 对monthly进行赋值
                if (result.getMonthly() != null) {
                    // Integer.valueOf throws NumberFormatException for non-numeric text. Only the
                    // value 1 turns the monthly flag on; any other number turns it off.
                    int monthly = Integer.valueOf(result.getMonthly());

                    if (monthly == 1) {// 连续包月
                        MyApplication.getInstance().getSysCfg().setMonthly(true);
                    } else {
                        MyApplication.getInstance().getSysCfg().setMonthly(false);
                    }
                }

                // 获取专辑列表
                if (result.getResultObject() != null) {
                    list = (List<BaseInfo>) result.getResultObject();
                }

                // The no-data view appears only when both the total and this page are empty.
                if (TotalNum == 0 && (list == null || list.size() == 0)) { // 显示无数据

                    showNoDataViewHelper(listView, mViewGroup, true);

                } else {

                    // 设置页面顶部显示的字符串
                    showString.delete(0, showString.length());
                    // The header is the zone's prefix string, then TotalNum, then its unit string;
                    // with TotalNum 12 the number in the middle is 12.
                    if (selectPage == LIMIT_FREE_ZONE_PAGE) {
                        showString.append(getString(R.string.limit_freezone_freenum));
                        showString.append(TotalNum);
                        showString.append(getString(R.string.limit_freezone_unit));
                    } else if (selectPage == FREE_ZONE_PAGE) {
                        showString.append(getString(R.string.freezone_freenum));
                        showString.append(TotalNum);
                        showString.append(getString(R.string.freezone_unit));
                    }
                    mNumberTv.setText(showString);

                    // Builds an adapter over mDataList for the selected zone when none exists.
                    if (mAdapter == null) {
                        if (selectPage == LIMIT_FREE_ZONE_PAGE) {
                            mAdapter = new AlbumDetailAdapter(this, mDataList, false, true);
                        } else if (selectPage == FREE_ZONE_PAGE) {
                            mAdapter = new HomeListAdapter(this);
                            mAdapter.setList(mDataList);
                            ((HomeListAdapter) mAdapter).setChildCount(2);
                        }
                    }

                    // Flag 2 appends the page and advances pageIndex afterwards. Flags 0, 1 and
                    // any other value replace the rows and reset pageIndex to 1, and only flag 1
                    // also ends the pull-down animation.
                    switch (refreshFlag) {
                        case 1:// 下拉刷新
                            pageIndex = 1;
                            mAdapter.setList(list);
                            mAdapter.notifyDataSetChanged();
                            listView.onRefreshComplete(null);
                            break;

                        case 2:// 滑动翻页
                            mAdapter.setList(list, true);
                            mAdapter.notifyDataSetChanged();
                            pageIndex++;
                            break;

                        case 0: // 首次加载
                        default:
                            pageIndex = 1;
                            mAdapter.setList(list);
                            mAdapter.notifyDataSetChanged();
                            break;
                    }
                }
            }

            // The footer is updated for failures too, before the per-status messages below.
            onRefreshListView(msg, RetStatus, list);
            // 999 and 9000 get their own messages. For 9000 and any other failure, the no-net or
            // error view covers the screen only when no rows are shown yet, so rows from earlier
            // pages stay visible.
            if (RetStatus == 999) {
                ToastUtil.showMessage(this, R.string.http_system_maintain);
            } else if (RetStatus == 9000) {
                ToastUtil.showMessage(getParent(), R.string.net_connect_error);
                if (mAdapter.getList() == null || mAdapter.getList().size() == 0) {
                    showNoNetViewHelper(listView, mViewGroup, true);
                }
            } else if (RetStatus != 0) {
                ToastUtil.showMessage(this, R.string.err_nogetdata);
                if (mAdapter.getList() == null || mAdapter.getList().size() == 0) {
                    showDataErrorViewHelper(listView, mViewGroup, true);
                }
            } else if (RetStatus == 0) {
                if (mAdapter.getList() == null || mAdapter.getList().size() == 0) {
                    showNoDataViewHelper(listView, mViewGroup, true);
                } else {
                    listView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            ToastUtil.showMessage(this, getText(R.string.err_getdata).toString());
        }
        // The finished worker is cancelled and released.
        if (thread != null) {
            thread.cancel();
            thread = null;
        }
    }

    /**
     * 专辑试听列表
     * 
     * @param msg
     */
    private void onRespZZRecordList(Message msg) {
        dismissLoading();
        if (msg.obj != null) {
            HttpResult obj = (HttpResult) msg.obj;
            List<BaseInfo> list = null;
            if (obj.getResultObject() != null)
                list = (List<BaseInfo>) obj.getResultObject();

            // 999 shows the maintenance message and stops there. Any other status is used as long
            // as a result list is present.
            if (obj.getStatus() == 999) {
                ToastUtil.showMessage(this, getString(R.string.http_system_maintain));
                dismissLoading();
            } else {
                // 对monthly进行赋值
                if (obj.getMonthly() != null) {
                    int monthly = Integer.valueOf(obj.getMonthly());

                    if (monthly == 1) {// 连续包月
                        MyApplication.getInstance().getSysCfg().setMonthly(true);
                    } else {
                        MyApplication.getInstance().getSysCfg().setMonthly(false);
                    }
                }

                if (list != null) {
                    // 保存行为，记录用户的收听专辑
                    if (obj.getResultObject3() != null) {
                        // Records the album id from ResultObject3 in the behaviour manager with
                        // the fixed codes "2" and "9".
                        MyApplication.getInstance().getBehavMgr().saveBehavior((String) obj.getResultObject3(), "2", "9");
                    }

                    // 启动播放列表
                    MyApplication.getInstance().getPlayerControl().loadFromJSONArray(ConstantTools.listToJsonArray(list));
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

    @Override
    public void getMessage(Message msg) {

        switch (msg.what) {
            case 7: {
                // 专辑试听列表
                onRespZZRecordList(msg);
                break;
            }
            case 43: {
                // 构建专区页面
                OnRespFreeList(msg);
                break;
            }
        }
    }

    /**
     * 从接口获取服务器资源
     * 
     * @param refreshFlag
     *            刷新标志
     */
    public void getDataFromNet(int refreshFlag) {
        // Only refresh and paging requests dismiss loading here. A first load keeps the view that
        // init just showed.
        if (refreshFlag != 0)
            dismissLoading();

        // An unfinished earlier request is cancelled before the new one starts.
        if (thread != null) {
            thread.cancel();
            thread = null;
        }
        // Sends the current pageIndex, selectPage as a string, and refreshFlag, which
        // OnRespFreeList reads back from msg.arg1.
        thread = new GetDateThread(handler, GetDateThread.CMD_FREE_LIST, pageIndex, Integer.toString(selectPage), refreshFlag);
        thread.start();
    }

    /**
     * 初始化界面
     */
    public void initShowViews() {
        mViewGroup = (RelativeLayout) findViewById(R.id.magazin_relativelayout);

        listView = (PullToRefreshDownListView) findViewById(R.id.magazine_list);

        // mDataList starts empty and is shared with whichever adapter is built below.
        mDataList = new ArrayList<BaseInfo>();
        // 广告点播

        View adviewItem = LayoutInflater.from(this).inflate(R.layout.adview_item, null);

        ImageView adviewIv = (ImageView) adviewItem.findViewById(R.id.imageView1);

        // 专区中显示的专辑数量
        View transparentItem = LayoutInflater.from(this).inflate(R.layout.view_voice_num, null);
        mNumberTv = (TextView) transparentItem.findViewById(R.id.tv_voice_num);

        // The banner spans the screen width at a 720:300 ratio, using integer arithmetic; for
        // example, width 1080 gives height 450.
        int Imgwith = MyApplication.getInstance().getScreenUtil().getWidth(this);
        android.view.ViewGroup.LayoutParams lp = adviewIv.getLayoutParams();
        lp.width = Imgwith;
        lp.height = Imgwith * 300 / 720;
        adviewIv.setLayoutParams(lp);

        // Only the free-zone branch clears the count text and removes the list divider.
        if (selectPage == LIMIT_FREE_ZONE_PAGE) {
            mAdapter = new AlbumDetailAdapter(this, mDataList, false, true);
            adviewIv.setBackgroundResource(R.drawable.song_timefreezone_banner);
        } else if (selectPage == FREE_ZONE_PAGE) {
            mAdapter = new HomeListAdapter(this);
            mAdapter.setList(mDataList);
            ((HomeListAdapter) mAdapter).setChildCount(2);
            adviewIv.setBackgroundResource(R.drawable.song_freezone_banner);
            mNumberTv.setText("");
            listView.setDivider(null);
        }

        // Headers are added before setAdapter. The list stays hidden until a response makes it
        // visible.
        listView.addHeaderView(adviewItem);
        listView.addHeaderView(transparentItem);
        listView.setAdapter(mAdapter);
        listView.setonRefreshListener(this);
        listView.showNoFoot();

        listView.setVisibility(View.GONE);
        // Registers for SysConfig events; update handles them and onDestroy removes the
        // registration.
        MyApplication.getInstance().getSysCfg().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        // Removes the observer, dismisses loading, cancels both workers and releases the adapter
        // and view helpers, all before the superclass onDestroy.
        MyApplication.getInstance().getSysCfg().deleteObserver(this);
        dismissLoading();

        if (thread != null) {
            thread.cancel();
            thread = null;
        }

        if (thread2 != null) {
            thread2.cancel();
            thread2 = null;
        }

        if (mAdapter != null) {
            mAdapter.gc();
            mAdapter.setListNull();
            mAdapter = null;
        }
        if (noNetViewHelper != null) {
            noNetViewHelper.recyle();
            noNetViewHelper = null;
        }

        if (dataErrorViewHelper != null) {
            dataErrorViewHelper.recyle();
            dataErrorViewHelper = null;
        }

        if (noDataViewHelper != null) {
            noDataViewHelper = null;
        }

        PictureUtils.recycleBitmap(bitmap2);

        super.onDestroy();
    }

    @Override
    protected void init(boolean isNeedDelay) {

        // isNeedDelay is not used. Each call shows loading over mViewGroup and requests a load
        // with flag 0.
        showLoading(mViewGroup);
        getDataFromNet(0);
    }

    @Override
    public void onclick_play(View view) {
        // 专辑试听
        showLoading();
        // Each row stores its BaseInfo under tag_key_obj, and its id selects the album whose
        // tracks are fetched.
        BaseInfo obj = (BaseInfo) view.getTag(R.string.tag_key_obj);
        if (thread2 != null) {
            thread2.cancel();
            thread2 = null;
        }
        thread2 = new GetDateThread(handler, GetDateThread.CMD_ZZ_RECORD_LIST, obj.getInfo("id"));
        thread2.start();
    }

    public void onclick_call(View view) {
        BaseInfo obj = (BaseInfo) view.getTag(R.string.tag_key_obj);
        ConstantTools.call(this, obj);
    }

    public void onclick_player_list(View view) {

    }

    public void onclick_download_start(View view) {
        BaseInfo obj = (BaseInfo) view.getTag(R.string.tag_key_obj);
        // The dialog is attached to the parent activity when hosted, and to this activity
        // otherwise.
        DialogUtil.getInstance().showDownloadTips(getParent() != null ? getParent() : this, obj, view);
    }

    public void onclick_link_again(View view) {
        // Clears all three fallback views before retrying the first load.
        dismissDataErrorViewHelper(null, true);
        dismissNoDataViewHelper(null, true);
        dismissNoNetViewHelper(null, true);
        init(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results from child screens carry isOffline, which chooses between removing a row and
        // updating its counters.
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
     * 离线更新
     * 
     * @param data
     */
    private void downLineUpdate(android.content.Intent data) {
        int position = data.getIntExtra(getString(R.string.tag_collect_position), -1);

        // The row at the returned position is removed only when that position is inside the
        // current list.
        if (position >= 0 && mAdapter != null && mAdapter.getList().size() > position) {
            if (position < mAdapter.getList().size()) {
                mAdapter.getList().remove(position);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 值更新
     * 
     * @param data
     */
    private void valueUpdate(android.content.Intent data) {
        int position = data.getIntExtra(getString(R.string.tag_collect_position), -1);

        BaseInfo baseInfo = (BaseInfo) data.getSerializableExtra(getString(R.string.tag_key_obj));

        if (position >= 0 && baseInfo != null && mAdapter != null && mAdapter.getList() != null
                && mAdapter.getList().size() > position) {
            boolean isChange = false; // 判断值是否有改变
            BaseInfo obj = (BaseInfo) mAdapter.getList().get(position);
            // When the child screen's playNum or downNum differs, the row takes the new value, and
            // the list is refreshed once at the end.
            if (obj.getInfo("playNum") != baseInfo.getInfo("playNum")) {
                obj.saveInfo("playNum", baseInfo.getInfo("playNum"));
                isChange = true;
            }
            if (obj.getInfo("downNum") != baseInfo.getInfo("downNum")) {
                obj.saveInfo("downNum", baseInfo.getInfo("downNum"));
                isChange = true;
            }

            LogUtil.e(LOGTAG, "isChange == " + isChange);
            if (isChange) {
                mAdapter.getList().set(position, obj);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Pull-down reloads with flag 1, which resets to the first page.
        getDataFromNet(1);
    }

    @Override
    public void onDownRefresh() {
        // Flag 2 appends the next page.
        getDataFromNet(2);
    }

    @Override
    public void onScrollChange(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { // 空闲状态停止时触发加载数据的方法
            // Paging starts only when scrolling stops with the last row visible and fewer rows
            // loaded than TotalNum. With TotalNum 0 it never starts.
            if (view.getLastVisiblePosition() == view.getCount() - 1 && mAdapter.getList().size() < TotalNum) {
                listView.toLoadLayout.setVisibility(View.GONE);
                listView.loadingLayout.setVisibility(View.VISIBLE);
                onDownRefresh();
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data != null) {
            EvtInfo event = (EvtInfo) data;
            // Event 10002 refreshes the rows through post2UIRunnable. Every other event goes to
            // the superclass, and a null payload is ignored.
            if (event.mEvt == 10002) {
                HBaseApp.post2UIRunnable(new Runnable() {
                    @Override
                    public void run() {
                        updateUI();
                    }
                });
            } else {
                super.update(observable, data);
            }
        }
    }

    private void updateUI() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}

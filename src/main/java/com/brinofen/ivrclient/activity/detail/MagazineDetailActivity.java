/*
 * Shows the detail screen for one magazine item. It takes a BaseInfo from the launching intent and
 * draws what that object already holds. It then requests the full record on a worker thread and
 * merges the reply into the same object. Replies come back through getMessage by code: 4 for the
 * full record plus a list for the recommend strip, 22 for refreshed counts, and 21 for the outcome
 * of a collect or uncollect. Counts are refetched on each resume once the first load has
 * succeeded. On finish the screen returns the offline flag, the list position, and either the
 * object or the collect state to the caller.
 */
package com.brinofen.ivrclient.activity.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.BaseActivity;
import com.brinofen.ivrclient.activity.player.PlayerMainActivity;
import com.brinofen.ivrclient.activity.player.PlayerTestListenActivity;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.control.GetDateThread;
import com.brinofen.ivrclient.control.OnCollectCheckedChangeListener;
import com.brinofen.ivrclient.control.OnCollectTouchLisener;
import com.brinofen.ivrclient.data.ConstantTools;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.net.HttpResult;
import com.brinofen.ivrclient.util.DialogUtil;
import com.brinofen.xlzs03ivrclient.R;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.SimpleDisplayer;

import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.NetWorkTool;
import org.zalvilor.utils.PictureUtils;
import org.zalvilor.utils.ToastUtil;
import org.zalvilor.utils.thread.ThreadPoolManager;
import org.zalvilor.view.IntroduceTextView;
import org.zalvilor.view.RecommendNavigationView;
import org.zalvilor.view.TitleViewSimple;

/**
 * 微杂志详情页
 */
public class MagazineDetailActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener, IntroduceTextView.EllipsizeListener,
        RecommendNavigationView.NavigationListener {
    /**
     * Set in onCreate to the most recently created instance, and returned by getInstannce. It is
     * null until the first onCreate runs.
     */
    public static MagazineDetailActivity act;

    public static MagazineDetailActivity getInstannce() {
        return act;
    }

    private BaseInfo baseInfo; // 渠道微杂志基本信息对象
    private ViewGroup baseInfoBg;
    private ImageView ivMagazineIcon;
    private TextView tvMagazinePrice;
    private TextView tv_magazine_call;
    private IntroduceTextView tvMagazineDesc;
    private LinearLayout ll_choose_all;
    private CheckBox cb_more, cb_collect;
    private ImageView iv_play, iv_more;
    private ImageView iv_test;

    private RecommendNavigationView navigationView;

    private TextView tv_category;
    private TextView tv_cp_name;
    private LinearLayout layout_category;
    private LinearLayout llyt_cp_name;

    /**
     * 推荐该杂志
     */
    private LinearLayout layout_call_recommand;
    private LinearLayout layout_fee, layout_fee_tip;
    /** 是否显示介绍 */
    private RelativeLayout layout_desc;
    private LinearLayout layout_desc_tip;
    /**
     * Worker for the count refresh (message 22). updateNumDate cancels the previous one before
     * queueing a new one, and onDestroy cancels it.
     */
    private GetDateThread thread;
    /**
     * Worker for the full detail request (message 4). GetData starts it directly, and it is
     * cancelled when replaced or in onDestroy.
     */
    private GetDateThread thread2;

    /**
     * Line count last reported by the description view. It is used as the max lines when the more
     * checkbox is checked.
     */
    private int lines;
    /**
     * Collapsed height of the description in lines. The expand row shows only when the text needs
     * more than this, e.g. 3 lines against 2.
     */
    private final int MAX_LINES = 2;
    /**
     * Time of the last accepted call or test tap. Both handlers share it, so an accepted tap on
     * either one blocks both for 2000 ms.
     */
    private long clickTime;

    /**
     * True when the screen was opened from the provider page. onclick_jump2cp then just finishes
     * instead of opening that page again.
     */
    private boolean isJumpFromCP = false;
    private boolean isInitSuccess = false; // 初始化成功

    private final int STATE_WAITING = 1;
    private final int STATE_OVER = 2;
    private final int STATE_PLAYING = 3;
    private int state;

    /**
     * Header background built from the loaded icon, kept so onDestroy can recycle it.
     */
    private Bitmap bm = null;

    private PopupWindow voicePopupWindow;

    private TextView tv_collect_num, tv_call_num;
    private TextView tv_test_num;

    /**
     * The first resume after onCreate skips the refresh, because isInitSuccess only turns true
     * when the message 4 reply succeeds. Later resumes, e.g. coming back from the player, refetch
     * the counts and collect state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isInitSuccess) {
            updateNumDate();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters. getIntentData fills baseInfo and id, which initShowView needs for the
        // collect listener and the first updateData. initFinalDisplayConfig must run before
        // initShowView because updateData passes mBDC to the icon loader. The loading indicator
        // stays up until getMessage dismisses it.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_magazine_detail);
            act = this;
            getIntentData();
            initFinalDisplayConfig();
            initShowView();
            showLoading();
            GetData(false);
            // The behavior record is only saved when the intent supplied a non-empty id.
            if (id != null && !id.equals(""))
                MyApplication.getInstance().getBehavMgr()
                        .saveBehavior(id, "1", "14"); // 保存行为
        } catch (InflateException e) {
            ToastUtil.showMessage(this,
                    getText(R.string.tips_uiloading_failed).toString());
            finish();
        }
    }

    /**
     * Item id read from the intent object. GetData sends it with the detail request.
     */
    String id;
    private boolean isMagazine = true;// 标记判断是否是微杂志
    private boolean isJumpFromCollect = false; // 标记是否是从收藏界面跳转来

    /**
     * @Title: getIntentData
     * @Description: 获取启动容器时附带的数据
     * @return void
     */
    private void getIntentData() {
        // Without a BaseInfo extra the screen finishes at once. The remaining extras fall back
        // when absent: the flags to false, position to 0 and isMagazine to true.
        Intent intent = getIntent();
        this.baseInfo = (BaseInfo) intent
                .getSerializableExtra(getString(R.string.tag_key_obj));
        if (baseInfo == null) {
            LogUtil.print(5, LOGTAG, "getIntentData baseinfo is null");
            finish();
            return;
        }
        LogUtil.print(5, LOGTAG, "getIntentData:" + baseInfo.toString());
        id = (String) baseInfo.getInfo("id");
        isJumpFromCP = intent.getBooleanExtra(
                getString(R.string.tag_key_boolean), false);
        isJumpFromCollect = intent.getBooleanExtra(
                getString(R.string.tag_jump_from_collect), false);
        isAD = intent.getBooleanExtra("isAD", false);
        position = intent.getIntExtra(
                getString(R.string.tag_collect_position), 0);
        isMagazine = intent.getBooleanExtra(
                getString(R.string.tag_madia_boolean), true);
    }

    /**
     * Set from the status value by updateData and updateNumberData. It is returned in finish and
     * used to skip collect replies.
     */
    private boolean isOffline = false; // 判断该杂志是否已下线

    /**
     * Overwritten by getIntentData with the intent value, or 0 if absent. finish hands it back
     * unchanged so the caller can locate the entry.
     */
    private int position = -1; // 该微杂志在收藏列表中的位置

    /**
     * Only returned to the caller in finish, and only on older versions.
     */
    private boolean isAD = false; // 标记是否是广告位微杂志

    /**
     * Binds the views and paints the data carried by the intent, so the page shows content while
     * the network reply is pending.
     */
    private void initShowView() {
        this.title = (TitleViewSimple) findViewById(R.id.base_titleview);
        title.setOnTitleActed(this);
        title.setRightSrc(R.drawable.btn_playing, R.drawable.anim_playing_1);
        title.setLeftBg(R.drawable.btn_back);
        tv_collect_num = (TextView) findViewById(R.id.tv_collect_num);
        tv_call_num = (TextView) findViewById(R.id.tv_call_num);
        tv_test_num = (TextView) findViewById(R.id.tv_test_num);
        this.ivMagazineIcon = (ImageView) findViewById(R.id.magazine_icon);
        this.tvMagazinePrice = (TextView) findViewById(R.id.tv_magazine_price);
        this.tv_magazine_call = (TextView) findViewById(R.id.tv_magazine_call);
        this.tvMagazineDesc = (IntroduceTextView) findViewById(R.id.tv_magazine_desc);
        this.tvMagazineDesc.addEllipsizeListener(this);
        this.baseInfoBg = (ViewGroup) findViewById(R.id.magazine_base_info);

        ll_choose_all = (LinearLayout) findViewById(R.id.ll_choose_all);
        cb_more = (CheckBox) findViewById(R.id.cb_more);
        cb_more.setOnCheckedChangeListener(this);
        iv_play = (ImageView) findViewById(R.id.btn_play);
        iv_test = (ImageView) findViewById(R.id.btn_down);
        cb_collect = (CheckBox) findViewById(R.id.cb_collect);
        // Check changes go to a listener built with baseInfo and the handler whose messages
        // getMessage receives.
        cb_collect.setOnTouchListener(new OnCollectTouchLisener(this));
        cb_collect.setOnCheckedChangeListener(new OnCollectCheckedChangeListener(
                baseInfo, handler));

        tv_category = (TextView) findViewById(R.id.detail_category);
        tv_cp_name = (TextView) findViewById(R.id.detail_cp_name);
        layout_category = (LinearLayout) findViewById(R.id.layout_category);
        llyt_cp_name = (LinearLayout) findViewById(R.id.include1);

        // 推荐部分
        layout_call_recommand = (LinearLayout) findViewById(R.id.layout_call_recommand);
        layout_fee = (LinearLayout) findViewById(R.id.layout_fee);
        layout_fee_tip = (LinearLayout) findViewById(R.id.layout_fee_tip);
        layout_desc = (RelativeLayout) findViewById(R.id.layout_desc);
        layout_desc_tip = (LinearLayout) findViewById(R.id.layout_desc_tip);
        // In the new version the more-arrow image is hidden.
        if (SysConfig.bNewVersion) {
            iv_more = (ImageView) findViewById(R.id.iv_more);
            iv_more.setVisibility(View.GONE);

        }
        initData();
        if (baseInfo != null) {
            updateData(baseInfo.getInfoMap());
        }
        navigationView = (RecommendNavigationView) findViewById(R.id.navigation_view);
        // Passing null hides the recommend strip and its heading until message 4 brings a list.
        configNavigationView(null);
        // When collection is disabled in the system config, both the collect box and its count are
        // hidden.
        if (!MyApplication.getInstance().getSysCfg().bCollection) {
            tv_collect_num.setVisibility(View.GONE);
            cb_collect.setVisibility(View.GONE);
        }
        tvMagazineDesc.setMaxLines(MAX_LINES);
    }

    /*
     * 刷新界面
     */
    private void initData() {
        // Only sets the title; updateData fills in the rest of the page.
        if (baseInfo != null && title != null)
            this.title.setTitle((String) baseInfo.getInfo("name"));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * @Title: onclick_call
     * @Description: 拨号
     * @return void
     */
    public void onclick_call(View v) {
        // Taps less than 2000 ms after the last accepted one are ignored. For example, with
        // clickTime at 10000, a tap at 11500 does nothing and a tap at 12100 is handled.
        Calendar c = Calendar.getInstance();
        long curTime = c.getTimeInMillis();
        if (curTime - clickTime > 2000) {
            clickTime = curTime;
            // tempBaseInfo is the same object as baseInfo, not a copy. The recommend list is
            // therefore removed from the screen's own data before it goes to the call helper.
            BaseInfo tempBaseInfo = baseInfo;
            tempBaseInfo.removeInfo("recommendlist");
            ConstantTools.call(this, tempBaseInfo);
        }
    }

    /**
     * @Title: onclick_test
     * @Description: 试听
     * @return void
     */
    public void onclick_test(View v) {
        Calendar c = Calendar.getInstance();
        long curTime = c.getTimeInMillis();
        if (curTime - clickTime > 2000) {
            clickTime = curTime;
            // Without a network only a toast is shown. The behavior record and the player launch
            // happen only when a connection is available.
            if (!NetWorkTool.isNetworkAvailable(this))
                ToastUtil
                        .showMessage(this, getString(R.string.tip_net_err));
            else {
                Intent intent_play = new Intent(this,
                        PlayerTestListenActivity.class);

                MyApplication
                        .getInstance()
                        .getBehavMgr()
                        .saveBehavior(
                                (String) baseInfo.getInfo("id"),
                                "1",
                                "3");
                // The whole item is passed to the test-listen player under the mp3_url key.
                intent_play.putExtra("mp3_url", baseInfo);
                startActivity(intent_play);
            }
        }
    }

    /**
     * Display settings shared by every icon load; built once in onCreate.
     */
    BitmapDisplayConfig mBDC;

    private void initFinalDisplayConfig() {
        this.mBDC = new BitmapDisplayConfig();
        this.mBDC.setBitmapWidth(-1);
        this.mBDC.setBitmapHeight(-1);
        this.mBDC.setAnimation(null);
        this.mBDC.setAnimationType(1);
        // The default icon is shown while the real icon loads.
        this.mBDC.setLoadingBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_default));
        // On success the displayer also builds the header background from the icon, using the
        // screen width and 50. It keeps the result in bm for recycling, and a null result leaves
        // the header background unchanged.
        this.mBDC.displayer = new SimpleDisplayer() {

            @Override
            public void showSuccess(View imageView, Bitmap bitmap,
                    BitmapDisplayConfig config) {
                ((ImageView) imageView).setImageBitmap(bitmap);
                LogUtil.print(5, MagazineDetailActivity.this.LOGTAG, "loadCompletedisplay");
                bm = PictureUtils.getDetailBg(bitmap, MyApplication
                        .getInstance().getScreenUtil()
                        .getWidth(MagazineDetailActivity.this), 50);
                if (bm != null) {
                    baseInfoBg.setBackgroundDrawable(new BitmapDrawable(bm));
                }
            }
        };
    }

    /**
     * Fills every field from the map. Each optional section (fee, description, category, provider)
     * is hidden when its value is null or empty, and the phone number falls back to a no-available
     * text.
     */
    private void updateData(Map<String, Object> map) {
        if (map != null) {
            this.title.setTitle((String) map.get("name"));
            baseInfo.getInfo("status");

            String price = (String) map.get("price");
            if (price == null || price.equals("")) {
                layout_fee.setVisibility(View.GONE);
                layout_fee_tip.setVisibility(View.GONE);
            } else {
                layout_fee.setVisibility(View.VISIBLE);
                layout_fee_tip.setVisibility(View.VISIBLE);
                // The price_tip string is removed from the price before it is displayed.
                this.tvMagazinePrice.setText(price.replace(
                        getString(R.string.price_tip), ""));
            }
            String callString = (String) map.get("tel");
            if (callString == null || callString.equals("")) {
                tv_magazine_call.setText(R.string.no_available);
            } else {
                tv_magazine_call.setText(callString);
            }

            // The server text may hold the two characters backslash and n. The regex matches that
            // pair and turns it into a real line break, so a-backslash-n-b displays on two lines.
            String desc; // 处理换行符
            if (map.get("desc") == null)
                desc = "";
            else
                desc = ((String) map.get("desc")).replaceAll("\\\\r", "\r")
                        .replaceAll("\\\\n", "\n");
            if (desc == null || desc.equals("")) {
                layout_desc.setVisibility(View.GONE);
                layout_desc_tip.setVisibility(View.GONE);
            } else {
                layout_desc.setVisibility(View.VISIBLE);
                layout_desc_tip.setVisibility(View.VISIBLE);
                this.tvMagazineDesc.setText(desc);
            }
            String cnum = (String) map.get("collectNum");
            String callNum = (String) map.get("callNum");
            String tnum = (String) map.get("testNum");
            String isCollect = (String) map.get("iscollected");

            // The box is unchecked unless iscollected is exactly "1"; null or any other value
            // counts as not collected. The tag is "0" only while the state is set from data, and
            // it is null again right after.
            cb_collect.setTag("0");
            if (isCollect == null || !isCollect.equals("1"))// 无论标识是否为空，都置为为未收藏状态
            {
                cb_collect.setChecked(false);
            } else {
                cb_collect.setChecked(true);
            }
            cb_collect.setTag(null);
            ConstantTools.showDisplayNumber(tv_collect_num, cnum, 1);
            ConstantTools.showDisplayNumber(tv_call_num, callNum, 4);
            ConstantTools.showDisplayNumber(tv_test_num, tnum, 5);

            String icon_url = (String) map.get("icon");
            // The shared FinalBitmap instance is fetched from the app's global objects by class
            // name.
            FinalBitmap fb = (FinalBitmap) HBaseApp
                    .getGlobalObjs(FinalBitmap.class.getName());
            fb.display(this.ivMagazineIcon, icon_url, this.mBDC);
            String category = (String) map.get("category");
            if (category == null || category.equals("")) {
                layout_category.setVisibility(View.GONE);
            } else {
                tv_category.setText(category);
                layout_category.setVisibility(View.VISIBLE);

            }
            String cp_name = (String) map.get("cp");
            if (cp_name == null || cp_name.equals("")) {
                llyt_cp_name.setVisibility(View.GONE);
            } else {
                llyt_cp_name.setVisibility(View.VISIBLE);
                tv_cp_name.setText(cp_name);
            }
            tv_cp_name.setText((String) map.get("cp"));
            // Offline detection only applies to magazine items. Status "2" sets isOffline and
            // shows the offline dialog, and unchecks the box if the screen came from the
            // collection list. Any other status clears the flag.
            if (isMagazine) {
                String status = (String) map.get("status");
                if (status != null && status.equals("2")) {
                    isOffline = true;
                    if (isJumpFromCollect)
                        cb_collect.setChecked(false);
                    DialogUtil.getInstance().showOffline(this);
                } else
                    isOffline = false;
            }
        }

    }

    /**
     * A reduced updateData for count refreshes. It redraws only the counts, collect state and
     * offline status, leaving the title, icon and texts untouched.
     */
    private void updateNumberData(Map<String, Object> map) {
        if (map != null) {
            String cnum = (String) map.get("collectNum");
            String callNum = (String) map.get("callNum");
            String tnum = (String) map.get("testNum");
            String isCollect = (String) map.get("iscollected");

            cb_collect.setTag("0");
            if (isCollect == null || !isCollect.equals("1"))// 无论标识是否为空，都置为为未收藏状态
            {
                cb_collect.setChecked(false);
            } else {
                cb_collect.setChecked(true);
            }
            cb_collect.setTag(null);

            ConstantTools.showDisplayNumber(tv_collect_num, cnum, 1);
            ConstantTools.showDisplayNumber(tv_call_num, callNum, 4);
            ConstantTools.showDisplayNumber(tv_test_num, tnum, 5);

            if (isMagazine) {
                String status = (String) map.get("status");
                if (status != null && status.equals("2")) {
                    isOffline = true;
                    if (isJumpFromCollect)
                        cb_collect.setChecked(false);
                    DialogUtil.getInstance().showOffline(this);
                } else
                    isOffline = false;
            }
        }

    }

    /**
     * Releases what the screen holds. Both workers are cancelled, the recommend strip's adapter
     * and views are recycled, the header background's callback is cleared, and the built
     * background bitmap is recycled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.mBDC.displayer = null;
        this.mBDC = null;

        dismissLoading();

        if (thread != null) {
            thread.cancel();
            thread = null;
        }
        if (thread2 != null) {
            thread2.cancel();
            thread2 = null;
        }

        if (navigationView != null) {
            navigationView.adapterGC();
            navigationView.recyle();
            navigationView = null;
        }

        if (baseInfoBg != null) {
            if (baseInfoBg.getBackground() != null) {
                baseInfoBg.getBackground().setCallback(null);
            }
            baseInfoBg = null;
        }
        if (baseInfo != null) {
            String info = (String) baseInfo.getInfo("icon");
        }
        ivMagazineIcon = null;
        if (title != null) {
            title.recyle();
            title = null;
        }
        PictureUtils.recycleBitmap(bm);
    }

    /**
     * Every exit passes a result, including the early finish in getIntentData. cb_collect may
     * still be null at that point, so the collect state then falls back to false. The new version
     * returns the merged item; older versions return the ad flag and the collect state.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("isOffline", isOffline);
        intent.putExtra(getString(R.string.tag_collect_position), position);

        if (SysConfig.bNewVersion) {
            intent.putExtra(getString(R.string.tag_key_obj), baseInfo);
        } else {
            intent.putExtra("isAD", isAD);
            intent.putExtra(
                    getString(R.string.tag_collect_flag),
                    cb_collect == null ? false : cb_collect.isChecked());
        }
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void getMessage(Message msg) {
        super.getMessage(msg);
        // Every reply dismisses the loading indicator first, whatever its code.
        dismissLoading();

        switch (msg.what) {
        // Code 4 is the full detail reply from GetData. On status 0 the result object fills a
        // missing baseInfo or is merged into the existing one, and the page is redrawn.
        // isInitSuccess is set so counts refresh on resume, and the second result, the recommend
        // list, is configured through a posted runnable.
        case 4:
            HttpResult httpresult = (HttpResult) msg.obj;
            if (httpresult.getStatus() == 0) {
                if (baseInfo == null && httpresult.getResultObject() != null)
                {
                    baseInfo = (BaseInfo) httpresult.getResultObject();
                } else
                    baseInfo.addInfo((BaseInfo) httpresult.getResultObject());

                LogUtil.e(LOGTAG, "get data success");
                isInitSuccess = true;
                updateData(baseInfo.getInfoMap());
                @SuppressWarnings("unchecked")
                final List<BaseInfo> infos = (List<BaseInfo>) httpresult
                        .getResultObject2();
                HBaseApp.post2UIRunnable(new Runnable() {
                    @Override
                    public void run() {
                        MagazineDetailActivity.this.configNavigationView(infos);
                    }
                });

                dismissLoading();
            } else {
                // Status 999 shows a maintenance toast. 9000 and other failures are silent,
                // leaving the intent data on screen.
                if (httpresult.getStatus() == 9000) {

                } else if (httpresult.getStatus() == 999) {
                    ToastUtil.showMessage(this,
                            getString(R.string.http_system_maintain));
                }

            }
            break;
        // Code 21 reports a collect change, with arg1 1 for add and 2 for cancel. Nothing happens
        // if the item is offline and the screen was opened from the collection list.
        case 21:
            HttpResult result = (HttpResult) msg.obj;
            if (isJumpFromCollect && isOffline)
                break;
            // Counts are refetched whatever the outcome of the change.
            updateNumDate();
            if (result != null && result.getStatus() == 0) {
                if (msg.arg1 == 1) {
                    ToastUtil.showMessage(MagazineDetailActivity.this,
                            getText(R.string.collect_hasadded).toString());
                } else if (msg.arg1 == 2) {

                    ToastUtil.showMessage(MagazineDetailActivity.this,
                            getText(R.string.collect_cancelsuccess).toString());
                }
            } else {
                // On failure the box is reverted while the tag is set. A failed add (arg1 1)
                // unchecks it, and a failed cancel (arg1 2) rechecks it.
                cb_collect.setTag("0");
                if (msg.arg1 == 1) {
                    ToastUtil.showMessage(MagazineDetailActivity.this,
                            getText(R.string.collect_failed).toString());
                    cb_collect.setChecked(false);
                } else if (msg.arg1 == 2) {
                    ToastUtil.showMessage(MagazineDetailActivity.this,
                            getText(R.string.collect_cancelfailed).toString());
                    cb_collect.setChecked(true);
                }
                cb_collect.setTag(null);
                if (result != null
                        && result.getStatus() == 999) {
                    ToastUtil.showMessage(this,
                            getString(R.string.http_system_maintain));
                }
            }
            break;
        // Code 22 is the count reply from updateNumDate; its numbers are merged into baseInfo and
        // redrawn.
        case 22:
            HttpResult num_result = (HttpResult) msg.obj;
            if (num_result != null && num_result.getStatus() == 0
                    && num_result.getResultObject() != null) {
                BaseInfo bi = (BaseInfo) num_result.getResultObject();
                updateNumUI(bi);
                // The monthly flag is stored globally: 1 turns it on, any other number turns it
                // off, and null leaves the setting as it was.
                String isMonthlyStr = num_result.getMonthly();
                if (isMonthlyStr != null) {
                    int isMonthly = Integer.valueOf(isMonthlyStr);
                    if (isMonthly == 1) {
                        MyApplication.getInstance().getSysCfg()
                                .setMonthly(true);
                    } else {
                        MyApplication.getInstance().getSysCfg()
                                .setMonthly(false);
                    }
                }
            } else {
                if (num_result != null
                        && num_result.getStatus() == 999) {
                    ToastUtil.showMessage(this,
                            getString(R.string.http_system_maintain));
                }
            }
            break;

        default:
            break;
        }

    }

    /**
     * Does nothing until baseInfo exists. Otherwise it replaces any running count request with a
     * new one for the item's id and type, queued on the shared thread pool.
     */
    private void updateNumDate() {
        if (baseInfo != null) {
            if (this.thread != null) {
                thread.cancel();
                thread = null;
            }

            thread = new GetDateThread(MagazineDetailActivity.this.handler, 22,
                    baseInfo.getInfo("id"), baseInfo.getInfo("type"));
            ThreadPoolManager.getInstance().addTask(thread);
        }

    }

    /**
     * @Title: onclick_jump2cp
     * @Description: 转到所属CP
     * @return void
     */
    public void onclick_jump2cp(View v) {

        // Only older versions open the provider page. If the screen came from that page, it simply
        // returns to it.
        if (!SysConfig.bNewVersion) {
            if (isJumpFromCP) {
                finish();
                return;
            }
            Intent i = new Intent(this, CompanyActivity.class);
            i.putExtra(getString(R.string.tag_key_obj), baseInfo);
            startActivity(i);
        }

    }

    /**
     * @Title: updateNumUI
     * @Description: 合并最新的数量信息并刷新界面
     * @return void
     */
    private void updateNumUI(BaseInfo numInfo) {
        // putAll overwrites existing keys, so newer counts replace old ones. Keys absent from the
        // reply keep their previous values.
        if (baseInfo != null && numInfo != null) {
            baseInfo.getInfoMap().putAll(numInfo.getInfoMap());
            updateNumberData(baseInfo.getInfoMap());
        }
    }

    /**
     * @Description: 获取对应id的微资讯详情
     * @return void
     */
    private void GetData(boolean isUpdate) {
        // A new request always cancels the previous one first. The request carries only the id and
        // reports back with code 4.
        if (this.thread2 != null) {
            thread2.cancel();
            thread2 = null;
        }
        thread2 = new GetDateThread(MagazineDetailActivity.this.handler, 4,
                id);
        thread2.start();
    }

    private void configNavigationView(List<BaseInfo> list) {

        // A null or empty list hides the strip and its heading and returns early.
        if (list == null || list.size() == 0) {
            this.navigationView.setVisibility(View.GONE);
            this.layout_call_recommand.setVisibility(View.GONE);
            return;
        } else {
            this.layout_call_recommand.setVisibility(View.VISIBLE);
            this.navigationView.setVisibility(View.VISIBLE);
        }
        // Each cell is 110/480 of the screen width. On a 480 px screen a cell is 110 px, so 5
        // cells need 550 px and overflow while 4 need 440 px and fit. On a 1080 px screen a cell
        // is 1080*110/480 = 247 after integer division. In both branches the list width is the
        // cell count times the cell width.
        int width = MyApplication.getInstance().getScreenUtil()
                .getWidth(MagazineDetailActivity.this);

        this.navigationView.setNumCoum(list.size());
        int wiidth = MyApplication.getInstance().getScreenUtil()
                .getWidth(MagazineDetailActivity.this) * 110 / 480;
        if (list.size() * wiidth > width) {
            navigationView.setListWidth(list.size() * wiidth);
        } else {

            navigationView.setListWidth(list.size() * wiidth);
            navigationView.visibleScalingBtn();
        }
        // The strip is refreshed and emptied before the cells are added and notityChange is
        // called, so a repeated call shows only the new list.
        navigationView.refreshNavigationView();
        navigationView.cleanList();
        for (int i = 0; i < list.size(); i++) {
            navigationView.addNavigationCell(list.get(i));
        }
        navigationView.notityChange();
        navigationView.setOnNavigationListener(this);
        navigationView.visibleScalingBtn();

    }

    @Override
    public void ellipsizeStateChanged(int lines) {
        this.lines = lines;
        if (lines > MAX_LINES) {

            ll_choose_all.setVisibility(View.VISIBLE);
        } else {
            ll_choose_all.setVisibility(View.GONE);

        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked expands the description to the last reported line count; unchecked folds it back
        // to MAX_LINES.
        if (isChecked)
            tvMagazineDesc.setMaxLines(lines);
        else {
            tvMagazineDesc.setMaxLines(MAX_LINES);
        }
    }

    /**
     * @Title: showMore
     * @Description: 查看更多介绍
     * @return void
     */
    public void showMore(View v) {
        // Toggling the box fires onCheckedChanged, which does the actual resizing.
        if (cb_more.isChecked())
            cb_more.setChecked(false);
        else
            cb_more.setChecked(true);
    }

    @Override
    public void onClick(int requestCode, String tag) {

    }

    @Override
    public void onClickLeftButton() {
        finish();
    }

    @Override
    public void onClickRightButton() {
        // Opens the main player screen from the title's right button.
        Intent intent = new Intent(this, PlayerMainActivity.class);
        intent.setFlags(1000);
        startActivity(intent);
    }

}

/*
 * Shows a popup with three day tabs (index 0, 1, 2) and a list of BaseInfo entries for the
 * selected tab, loading each tab's list on demand through a GetDateThread that reports to the
 * supplied Handler. Whatever receives those results calls showData, which swaps between four
 * panels (loading, list, failure, empty) and caches a loaded list in soloMap under the tab index
 * as a string. isHave marks which tabs are cached and must agree with soloMap's keys. On dismiss
 * the current id's cache moves into allMap, and setHas restores it when the same id is shown
 * again.
 */
package com.brinofen.ivrclient.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.ivrclient.adapter.RadioPopAdapter;
import com.brinofen.ivrclient.control.GetDateThread;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.xlzs03ivrclient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zalvilor.utils.TimeUtils;

public class RadioPopupWindow extends PopupWindow {
    // 显示数据，加载失败，加载中，无数据
    public static final int LOADING = 0, SUCCESS = 1, FAILURE = 2,
            NODATA = 3;
    private Context mContext;
    private View mMenuView;

    private ListView listView;
    private LinearLayout ll_ht,ll_click_get;
    private RelativeLayout rl, rl_loading, rl_empty_data, rlList;
    private TextView  tv_ht;
    private LinearLayout ll_today, ll_tomo;
    private TextView tv_radio_introduction;
    private TextView tv_text_today, tv_text_tomo, tv_text_ht;
    private TextView tv_today, tv_tomo;

    /**
     * Per-tab "already loaded" flags for the current id, indexed like the tabs; select and the
     * retry button fetch only when the flag is false.
     */
    private boolean[] isHave = new boolean[3];
    /**
     * Cache for the current id, keyed by tab index as a string ("0", "1", "2"); an empty list
     * means the tab loaded with no data.
     */
    public Map<String, List<BaseInfo>> soloMap = new HashMap<String, List<BaseInfo>>();
    private List<BaseInfo> currentList = new ArrayList<BaseInfo>();
    /**
     * Caches from earlier ids, keyed by id; each value has the same shape as soloMap.
     */
    public Map<String, Map<String, List<BaseInfo>>> allMap = new HashMap<String, Map<String, List<BaseInfo>>>();
    private View darkView = null;
    private RadioPopAdapter radioPopAdapter;
    private GetDateThread thread;

    private final LinearLayout[] layouts = new LinearLayout[3];
    private final TextView[] tvTexts = new TextView[3];
    private final TextView[] tvs = new TextView[3];

    /**
     * Currently selected tab; getDate sends this field plus one as the day argument of the
     * request.
     */
    public int index = 0;
    public String content = "";
    public String id = "";

    private Handler handler;

    public RadioPopupWindow(Context context, Handler handler) {
        super(context);
        mContext = context;
        this.handler = handler;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.layout_radio_pop, null);
        setContentView(mMenuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.PopupAnimation);
        // Fully transparent, so only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Top of the pop_layout view in the content view's coordinates; a touch released
                // above it, i.e. on the transparent area, closes the popup. Returning true
                // consumes every touch, including those inside the layout.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        initWidget();
    }

    private void initWidget() {
        ll_today = (LinearLayout) mMenuView.findViewById(R.id.ll_today);
        ll_tomo = (LinearLayout) mMenuView.findViewById(R.id.ll_tomo);
        ll_ht = (LinearLayout) mMenuView.findViewById(R.id.ll_ht);

        tv_radio_introduction = (TextView) mMenuView.findViewById(R.id.tv_radio_introduction);

        tv_text_today = (TextView) mMenuView.findViewById(R.id.tv_text_today);
        tv_text_tomo = (TextView) mMenuView.findViewById(R.id.tv_text_tomo);
        tv_text_ht = (TextView) mMenuView.findViewById(R.id.tv_text_ht);

        tv_today = (TextView) mMenuView.findViewById(R.id.tv_today);
        tv_tomo = (TextView) mMenuView.findViewById(R.id.tv_tomo);
        tv_ht = (TextView) mMenuView.findViewById(R.id.tv_ht);

        ll_click_get = (LinearLayout) mMenuView.findViewById(R.id.ll_click_get);

        listView = (ListView) mMenuView.findViewById(R.id.listview);

        rlList = (RelativeLayout) mMenuView.findViewById(R.id.rl_listView);
        rl = (RelativeLayout) mMenuView.findViewById(R.id.rl_no_data);
        rl_loading = (RelativeLayout) mMenuView.findViewById(R.id.rl_loading);
        rl_empty_data = (RelativeLayout) mMenuView.findViewById(R.id.rl_empty_data);

        // Three parallel arrays, one slot per tab, so select can toggle a tab's container, caption
        // and date text together.
        layouts[0] = ll_today;
        layouts[1] = ll_tomo;
        layouts[2] = ll_ht;

        tvTexts[0] = tv_text_today;
        tvTexts[1] = tv_text_tomo;
        tvTexts[2] = tv_text_ht;

        tvs[0] = tv_today;
        tvs[1] = tv_tomo;
        tvs[2] = tv_ht;

        // Date labels are set once at construction and are not refreshed while this popup object
        // is reused.
        tvs[0].setText(TimeUtils.getTodayData());
        tvs[1].setText(TimeUtils.getTomoData());
        tvs[2].setText(TimeUtils.getTheDayData());

        ll_today.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-tapping the tab that is already selected does nothing, so it never triggers
                // another load.
                if (index != 0) {
                    index = 0;
                    select(index);
                }
            }
        });

        ll_tomo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (index != 1) {
                    index = 1;
                    select(index);
                }
            }
        });
        ll_ht.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (index != 2) {
                    index = 2;
                    select(index);
                }
            }
        });


        ll_click_get.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry button: fetches only while the current tab has no cached result, i.e.
                // after a failure or before the first load.
                if (!isHave[index]) {
                    getDate(index);
                }
            }
        });
    }

    /**
     * Only SUCCESS uses list1 and only SUCCESS and NODATA touch the cache; LOADING and FAILURE
     * only switch panels. An unknown state changes nothing.
     */
    public void showData(int state, List<BaseInfo> list1) {
        switch (state) {
            case LOADING:
                rl_loading.setVisibility(View.VISIBLE);
                rlList.setVisibility(View.GONE);
                rl.setVisibility(View.GONE);
                rl_empty_data.setVisibility(View.GONE);
                break;
            case SUCCESS:
                rl.setVisibility(View.GONE);
                rlList.setVisibility(View.VISIBLE);
                rl_loading.setVisibility(View.GONE);
                rl_empty_data.setVisibility(View.GONE);
                // A successful result is cached under the current index, so reselecting the tab
                // later shows it without a new request. A new adapter is built on each call.
                isHave[index] = true;
                currentList = list1;
                soloMap.put(index + "", currentList);
                radioPopAdapter = new RadioPopAdapter(mContext, currentList);
                listView.setAdapter(radioPopAdapter);
                break;
            case FAILURE:
                rl.setVisibility(View.VISIBLE);
                rlList.setVisibility(View.GONE);
                rl_loading.setVisibility(View.GONE);
                rl_empty_data.setVisibility(View.GONE);
                break;
            case NODATA:
                isHave[index] = true;
                currentList = new ArrayList<BaseInfo>();
                soloMap.put(index + "", currentList);
                rl.setVisibility(View.GONE);
                rlList.setVisibility(View.GONE);
                rl_loading.setVisibility(View.GONE);
                rl_empty_data.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setDarkView(View darkview) {
        this.darkView = darkview;
    }

    public void setDesc(String desc) {
        this.content = desc;
        if (content != null) {
            tv_radio_introduction.setText(content);
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void dismiss() {
        if (darkView != null) {
            darkView.setVisibility(View.GONE);
        }
        // Copies the entries into a new map because soloMap is cleared next; after setHas, soloMap
        // may be the very map stored in allMap, and clearing it in place would empty that stored
        // cache.
        Map<String, List<BaseInfo>> solo = new HashMap<String, List<BaseInfo>>();
        for (Map.Entry<String, List<BaseInfo>> entry : soloMap.entrySet()) {
            solo.put(entry.getKey(), entry.getValue());
        }
        // The current id is the key, so setId must have been called with the right id before
        // dismissing.
        allMap.put(id, solo);
        soloMap.clear();
        super.dismiss();
    }

    /**
     * Rebuilds soloMap and isHave for the current id: with a cache in allMap, a flag is true
     * exactly when that tab's key is present (even with an empty list); otherwise all three flags
     * are cleared. soloMap is left unchanged when no cache exists.
     */
    public void setHas() {
        Map<String, List<BaseInfo>> soloTemp = allMap.get(id);
        if (soloTemp != null) {
            this.soloMap = soloTemp;
            for (int i = 0; i < isHave.length; i++) {
                List<BaseInfo> li = soloTemp.get(i + "");
                if (li != null) {
                    this.isHave[i] = true;
                } else {
                    this.isHave[i] = false;
                }
            }
        } else {
            for (int i = 0; i < isHave.length; i++) {
                isHave[i] = false;
            }
        }
    }

    /**
     * Highlights only the chosen tab, then either starts a load or replays the cached list.
     * Example: index 1 with isHave[1] true and an empty cached list shows the empty panel.
     */
    public void select(int index) {
        for (int i = 0; i < 3; i++) {
            if (index == i) {
                layouts[i].setSelected(true);
                tvTexts[i].setSelected(true);
                tvs[i].setSelected(true);
            } else {
                layouts[i].setSelected(false);
                tvTexts[i].setSelected(false);
                tvs[i].setSelected(false);
            }
        }
        if (!isHave[index]) {
            getDate(index);
        } else {
            // Relies on isHave[index] being true only when soloMap has that key; otherwise get
            // returns null.
            currentList = soloMap.get(index + "");
            if (currentList.size() == 0) {
                showData(RadioPopupWindow.NODATA, null);
            } else {
                showData(RadioPopupWindow.SUCCESS, currentList);
            }
        }
    }

    /**
     * Shows the loading panel first so the list from the previous tab is hidden while the request
     * runs.
     */
    private void getDate(int day) {
        showData(RadioPopupWindow.LOADING, null);
        // Cancels any request still running, so an earlier tab's result cannot follow this one.
        if (thread != null) {
            thread.cancel();
            thread = null;
        }
        // The day argument is the field index plus one as a string, e.g. index 2 sends "3".
        thread = new GetDateThread(handler, GetDateThread.CMD_RADIODETAIL, id, (index + 1) + "");
        thread.start();
    }
}

/*
 * Shows a radio list inside a parent RadioActivity2 and keeps it in step with playback events.
 * onCreate builds the list with a RadioList2Adapter, then registers the activity as an observer of
 * the network-monitor and transceiver controls. update() receives EvtInfo codes from those
 * observables, passes status codes to the adapter, saves the playing id and position to
 * preferences, and posts UI refreshes. onResume schedules a delayed refresh through the handler,
 * which getMessage handles. onDestroy releases the adapter and removes both observers that
 * initData added.
 */
package com.brinofen.ivrclient.activity.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.BaseActivity;
import com.brinofen.ivrclient.activity.left.RadioActivity2;
import com.brinofen.ivrclient.activity.player.PlayerMainActivity;
import com.brinofen.ivrclient.adapter.RadioList2Adapter;
import com.brinofen.ivrclient.control.LoadingViewHelper;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.xlzs03ivrclient.R;

import java.util.List;
import java.util.Observable;

import org.zalvilor.bean.EvtInfo;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.PreferencesUtils;
import org.zalvilor.utils.ToastUtil;

public class RadioListActivity extends BaseActivity {

    private ListView listView;

    private RadioList2Adapter adapter;

    /**
     * Message code used only inside this activity: onResume sends it and getMessage answers it by
     * refreshing the adapter.
     */
    private final int NOTIFY_LIST = 222;

    private ViewGroup mHideLayout;

    /**
     * Created on the first showTabLoading call and reused after that.
     */
    LoadingViewHelper loadingViewHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The views and adapter are built before the observers are registered, because update()
        // uses the adapter as soon as events arrive.
        initShowViews();
        initData();
    }

    public void initData() {
        MyApplication.getInstance().getNetMonitorControl().addObserver(this);
        MyApplication.getInstance().getTransceiverControl().addObserver(this);
    }

    public void initShowViews() {

        View v = getLayoutInflater().inflate(R.layout.activity_radiolist, null);
        this.setContentView(v);

        mHideLayout = (ViewGroup) v.findViewById(R.id.hide_layout);

        listView = (ListView) v.findViewById(R.id.radioDataListView);
        adapter = new RadioList2Adapter(this);
        listView.setAdapter(adapter);
    }

    public void showTabLoading() {
        if (loadingViewHelper == null) {
            loadingViewHelper = new LoadingViewHelper(this, R.layout.view_loading);
        }
        loadingViewHelper.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Waits 500 ms via the worker queue, then sends NOTIFY_LIST through handler so the refresh
        // happens in getMessage.
        HBaseApp.post2WorkDelayed(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = NOTIFY_LIST;
                handler.sendMessage(msg);
            }
        }, 500);
    }

    @Override
    public void getMessage(Message msg) {
        super.getMessage(msg);
        switch (msg.what) {
            case NOTIFY_LIST:
                // The null check is needed because onDestroy sets adapter to null, and the delayed
                // message can still arrive after that.
                if (adapter != null) {
                    adapter.freshAdapter();
                }
                break;
        }
    }

    /**
     * 设置电台数据
     */
    private void setRadioResult() {
        // The data comes from the hosting RadioActivity2. A null or empty list leaves the
        // adapter's current rows in place, but the adapter is still notified.
        List<BaseInfo> dataList = ((RadioActivity2) this.getParent()).getDataList();
        listView.setVisibility(View.VISIBLE);

        if (dataList != null && dataList.size() > 0) {
            adapter.setList(dataList);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adapter is set to null so later handler messages and posted runnables skip it through
        // their null checks.
        if (adapter != null) {
            adapter.gc();
            adapter.recyle();
            adapter = null;
        }

        MyApplication.getInstance().getNetMonitorControl().deleteObserver(this);
        MyApplication.getInstance().getTransceiverControl().deleteObserver(this);
        MyApplication.getInstance().getTransceiverControl().stopWithoutCallback();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is reported as unhandled here and does not reach BaseActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void update(Observable observable, Object data) {
        // data is cast to EvtInfo without a type check. A null payload skips all handling and goes
        // straight to the superclass.
        EvtInfo evt = (EvtInfo) data;
        if (evt != null) {

            // Every code from 7000 to 7100 inclusive first goes to the adapter's status setter,
            // before the cases below. For example, 7007 reaches OnRadioSetStautus, then
            // OnStatusStop, then updateUI at the end.
            if (evt.mEvt >= 7000
                    && evt.mEvt <= 7100) {
                adapter.OnRadioSetStautus(evt.mEvt);
            }

            switch (evt.mEvt) {
                // Stops only while playing. It first saves the playing id and position and marks
                // isNeedToResume with 999. Case 3001 resumes and resets that mark to -1.
                case 3000:
                    if (MyApplication.getInstance().getTransceiverControl().isPlaying()) {
                        PreferencesUtils.putInt(this, "playingId", adapter.getPlayingId());
                        PreferencesUtils.putInt(this, "playingPosition", adapter.getPlayingPosition());
                        PreferencesUtils.putInt(this, "isNeedToResume", 999);
                        MyApplication.getInstance().getTransceiverControl().stop();
                    }
                    break;
                case 3001:
                    if (MyApplication.getInstance().getTransceiverControl().isPlaying()) {
                        MyApplication.getInstance().getTransceiverControl().resume();
                        PreferencesUtils.putInt(this, "isNeedToResume", -1);
                    }
                    break;
                case 7007:
                    Log.i(LOGTAG, "MsgKey.STATUS_STOP");
                    adapter.OnStatusStop(evt.mEvt);
                    break;
                case 7011:
                    adapter.OnStatusResume(evt.mEvt);
                    break;
                case 7002:
                    Log.i(LOGTAG, "MsgKey.STATUS_NET_ERROR_RADIO");
                    adapter.OnStatusFailed(evt.mEvt);
                    HBaseApp.post2UIRunnable(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMessage(RadioListActivity.this, RadioListActivity.this.getString(R.string.connected_fail));
                        }
                    });
                    break;
                case 7008:
                    // The transceiver stores the id as a String. It is parsed for the adapter and
                    // again for preferences, and a non-numeric id throws NumberFormatException.
                    String playIdStr = (String) MyApplication.getInstance().getTransceiverControl().getInfo().getInfo("id");
                    adapter.setPlayingId(Integer.parseInt(playIdStr));
                    PreferencesUtils.putInt(this, "playingId", Integer.parseInt(playIdStr));
                    PreferencesUtils.putInt(this, "playingPosition", adapter.getPlayingPosition());

                    HBaseApp.post2UIRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    break;
                case 11111:
                    // Reloads the list from the parent activity's data.
                    setRadioResult();
                    break;
                case 7013:
                    HBaseApp.post2WorkRunnable(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMessage(RadioListActivity.this, R.string.tip_net_err);
                        }
                    });
                    break;
            }

            // 更新UI
            if (evt.mEvt >= 7000 && evt.mEvt <= 7100) {
                // This runs after the switch, so status changes made above are in place before
                // updateUI. The null check covers the adapter being released before the runnable
                // runs.
                HBaseApp.post2UIRunnable(new Runnable() {

                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.updateUI();
                        }
                    }
                });
            }
        }

        // The superclass receives every event, null ones included.
        super.update(observable, data);
    }

    @Override
    public void onClickRightButton() {
        LogUtil.print(5, LOGTAG, "onClickRightButton");
        Intent intent = new Intent(this, PlayerMainActivity.class);
        intent.setFlags(1000);
        startActivity(intent);
    }

}

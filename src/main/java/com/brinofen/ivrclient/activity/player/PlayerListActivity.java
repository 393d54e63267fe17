/*
 * Shows the whole play queue as a list and keeps it in step with the shared player control. On
 * create it reads the queue from the player control. If that is empty, it restores the persisted
 * list and the saved position into the player control before parsing the list into BaseInfo rows.
 * It observes both SQLiteManager and the player control. Events 6000, 201 and 6013, as well as
 * each resume, post a message to the handler, which reparses the queue, fills or creates the
 * adapter, swaps between the list and the no-data panel, and scrolls so the current track sits
 * near the middle.
 */
package com.brinofen.ivrclient.activity.player;

import android.app.ListActivity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.EditMusicListActivity;
import com.brinofen.ivrclient.adapter.MediaPlayerListAdapter;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.control.HttpManager;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.ivrclient.util.DialogUtil;
import com.brinofen.xlzs03ivrclient.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.zalvilor.bean.EvtInfo;
import org.zalvilor.utils.JSONUtils;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.PreferencesUtils;
import org.zalvilor.view.TitleViewSimple;

/**
 * 播放器列表,列表为整个播放列表
 */
public class PlayerListActivity extends ListActivity implements TitleViewSimple.OnSimpleTitleActed,
        AdapterView.OnItemClickListener, Observer {
    final String LOGTAG = PlayerListActivity.class.getSimpleName();

    boolean isEdit = false;

    MediaPlayerListAdapter adapter;

    /**
     * Shared by showListView, the handler and onItemClick; a clicked position indexes straight
     * into this array, so it must hold the same order as the adapter's rows.
     */
    private JSONArray musicArray;  //播放列表数据
    private List<BaseInfo> dataList;
    private LinearLayout ll_show_data;
    private RelativeLayout rl_no_data;
    private TextView tv_nodata;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (SysConfig.bNewVersion) {
            setContentView(R.layout.activity_player_list_dingzhi);
        } else {
            setContentView(R.layout.activity_player_list);
        }
        ll_show_data = (LinearLayout) findViewById(R.id.ll_show_data);
        rl_no_data = (RelativeLayout) findViewById(R.id.rl_no_data);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata2);

        // Registered here and removed in onDestroy; until then events from this manager can reach
        // update().
        SQLiteManager.getInstance().addObserver(this);
        showListView();

        // Makes the hardware volume keys change music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        MyApplication.getInstance().getPlayerControl().addObserver(this);

        // Needs tv_nodata, which is looked up above.
        setNoDataBack();
    }

    /**
     * 显示列表
     */
    private void showListView() {
        musicArray = MyApplication.getInstance().getPlayerControl().getMusicList();
        // 如果没有数据，尝试从持久化层读取
        if (musicArray == null || musicArray.length() <= 0) {
            musicArray = MyApplication.getInstance().getPlayerControl().getPlayerList();
            // A negative saved position is replaced by 0, so the player control never receives a
            // negative index from here.
            if (PreferencesUtils.getInt(this, "mCurPosition") < 0) {
                MyApplication.getInstance().getPlayerControl().setCurPosition(0);
            } else {
                MyApplication.getInstance().getPlayerControl()
                        .setCurPosition(PreferencesUtils.getInt(this, "mCurPosition"));
            }
            // The position is set before the restored array is loaded.
            MyApplication.getInstance().getPlayerControl().loadFromJSONArray(musicArray);
        }

        // An empty or null list falls through to the no-data panel; the adapter is then created
        // by the first handler refresh that has a list.
        if (musicArray != null && musicArray.length() > 0) {
            dataList = HttpManager.getInstance().parseResultListOfJson(musicArray);

            if (dataList != null && dataList.size() != 0) {
                adapter = new MediaPlayerListAdapter(this, dataList);
                setListAdapter(adapter);
                getListView().setOnItemClickListener(this);
                // Delayed 200 ms so the list has laid out its rows; before layout getChildCount()
                // is 0 and the offset would be lost. Unlike the handler, this path does not clamp
                // a negative result.
                HBaseApp.post2UIDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (MyApplication.getInstance().getPlayerControl().getCurPosition() == 0) {
                            getListView()
                                    .setSelection(
                                            MyApplication.getInstance().getPlayerControl()
                                                    .getCurPosition()
                                                    - getListView().getChildCount() / 2);
                        } else {
                            getListView()
                                    .setSelection(
                                            MyApplication.getInstance().getPlayerControl()
                                                    .getCurPosition()
                                                    - getListView().getChildCount() / 2 + 1);
                        }
                    }
                }, 200);
            } else {
                ll_show_data.setVisibility(View.GONE);
                rl_no_data.setVisibility(View.VISIBLE);
            }
        } else {
            ll_show_data.setVisibility(View.GONE);
            rl_no_data.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the BaseInfo stored on the tapped view under tag_key_obj; a missing or wrong tag ends
     * in the catch and is only logged.
     */
    public void onclick_download_start(View view) {
        try {
            BaseInfo info = (BaseInfo) view.getTag(R.string.tag_key_obj);
            DialogUtil.getInstance().showDownloadTips(this, info, view);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /*
     * 左上角点击回退播放器详情
     */
    @Override
    public void onClickLeftButton() {
        finish();
    }

    @Override
    public void onClickRightButton() {

    }

    /**
     * 播放列表选择播放
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored in edit mode, and tapping the current track does nothing, so the
        // playing track is not restarted.
        if (!adapter.isEdit()) {
            if (position != MyApplication.getInstance().getPlayerControl().getCurPosition()) {
                MyApplication
                        .getInstance()
                        .getPlayerControl()
                        .play(JSONUtils.getInstance().getJSONObject(musicArray, position), position);
            }
        }
    }

    /**
     * 更多事件点击
     */
    public void onclick_edit(View view) {
        Intent intent = new Intent(this, EditMusicListActivity.class);
        // Opens the editor with type 3; onResume refreshes the list on return, so edits show up.
        intent.putExtra("type", 3);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes through the same handler path as observer events.
        handler.sendMessage(new Message());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SQLiteManager.getInstance().deleteObserver(this);
        MyApplication.getInstance().getPlayerControl().deleteObserver(this);
    }

    /**
     * 观察者返回
     */
    @Override
    public void update(Observable observable, Object data) {
        // Data other than an EvtInfo would throw ClassCastException here; a null event is ignored.
        EvtInfo event = (EvtInfo) data;
        if (event == null){
            return ;
        }
        // 播放列表相关事件，刷新列表
        switch (event.mEvt) {
            // Only these three event codes refresh the list; all others are dropped.
            case 6000:
            case 201:
            case 6013:
                // Routed through the handler so the refresh runs on the thread that created it
                // (the UI thread, since this field is set while the activity is built), even if
                // the observable notifies from elsewhere.
                handler.sendMessage(new Message());
                break;
        }
    }

    /**
     * Each message rebuilds the rows from the player control's current queue; the message content
     * is not read.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            musicArray = MyApplication.getInstance().getPlayerControl().getMusicList();
            dataList = HttpManager.getInstance().parseResultListOfJson(musicArray);
            // A null parse leaves the existing adapter untouched, while an empty list is still
            // pushed to it and then shows the no-data panel.
            if (dataList != null) {
                if (adapter == null) {
                    adapter = new MediaPlayerListAdapter(PlayerListActivity.this, dataList);
                    setListAdapter(adapter);
                    getListView().setOnItemClickListener(PlayerListActivity.this);
                }
                adapter.setList(dataList);
                adapter.notifyDataSetChanged();
            }
            if (dataList == null || dataList.size() == 0){
                ll_show_data.setVisibility(View.GONE);
                rl_no_data.setVisibility(View.VISIBLE);
            }else{
                ll_show_data.setVisibility(View.VISIBLE);
                rl_no_data.setVisibility(View.GONE);
            }
            // Centres the current track: with position 5 and 6 visible rows the index is 5 - 3 + 1
            // = 3; with position 0 it is 0 - 3 = -3, which is clamped to 0 below.
            int index;
            if (MyApplication.getInstance().getPlayerControl().getCurPosition() == 0) {
                index = MyApplication.getInstance().getPlayerControl().getCurPosition()
                        - getListView().getChildCount() / 2;
            } else {
                index = MyApplication.getInstance().getPlayerControl().getCurPosition()
                        - getListView().getChildCount() / 2 + 1;
            }

            if (index < 0){
                getListView().setSelection(0);
            } else {
                getListView().setSelection(index);
            }
        };
    };

    /**
     * One onClick(View) serves both ClickableSpan and OnClickListener, so the span forwards its
     * click to the wrapped listener.
     */
    class Clickable extends ClickableSpan implements OnClickListener {
        private final OnClickListener mListener;

        public Clickable(OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }
    }
    private void setNoDataBack () {
        OnClickListener clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // getParent() is non-null only when this activity is embedded in a parent
                // activity; then the parent is closed, otherwise the tap does nothing.
                if (getParent() != null)
                    getParent().finish();
            }
        };

        String content = getString(R.string.playlist_no_data2);
        SpannableString spanableInfo = new SpannableString(content);
        // Only characters 1 and 2 of the string become clickable; the string resource must be at
        // least 3 characters long or setSpan throws.
        spanableInfo.setSpan(new Clickable(clickListener), 1, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not deliver taps to the span.
        tv_nodata.setMovementMethod(LinkMovementMethod.getInstance());
        tv_nodata.setText(spanableInfo);
    }
}

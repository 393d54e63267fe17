/*
 * Shows a checkable list for bulk deletion in one of three modes chosen by the "type" intent
 * extra: downloaded records and downloading records, both read from the download table by state,
 * or the player's current playlist. Row clicks and the select-all box feed selections into
 * EditMusicAdapter, whose callback updates the delete button's count. In the two download modes
 * the activity observes SQLiteManager between onResume and onPause, and each change posts a
 * message so the list is reloaded through the handler. Confirming the dialog runs the matching
 * delete routine, unchecks select-all and finishes.
 */
package com.brinofen.ivrclient.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.adapter.EditMusicAdapter;
import com.brinofen.ivrclient.control.HttpManager;
import com.brinofen.ivrclient.control.NotifyManager;
import com.brinofen.ivrclient.data.ConstantTools;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.db.DBTableInfo;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.ivrclient.dialog.Dialog_model;
import com.brinofen.ivrclient.down.DownloadProgress;
import com.brinofen.xlzs03ivrclient.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.zalvilor.utils.JSONUtils;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.ToastUtil;

public class EditMusicListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener, Observer, EditMusicAdapter.OnSelectChangeListener {

    /**
     * Set once from the intent extra in onCreate and read by getList, onItemClick, the lifecycle
     * hooks and the dialog to pick the data source and delete routine; a bundle without "type"
     * gives 0, which matches none of the three modes, so getList returns null.
     */
    private int type;// 1downing_list 2downloaded_list 3playlist
    public static final int DOWNLOADING_EDIT = 1;
    public static final int DOWNLOADED_EDIT = 2;
    public static final int PLAYLIST_EDIT = 3;
    private Button btn_cancel, btn_delete;
    private LinearLayout ll_btn;
    private ImageView img_divide;
    private ListView listView;
    private RelativeLayout rl_choose_all;
    private CheckBox cb_all;
    private EditMusicAdapter adapter;
    private Dialog_model mDialog_loading_detele;
    /**
     * Any message triggers a full reload; both onResume and the observer callback post here, so
     * the adapter is updated on the thread that owns this handler.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            refresh();
            super.handleMessage(msg);
        }
    };
    private Dialog_model dialog_model;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_model);
        Bundle bundle = getIntent().getExtras();
        // Views are bound even when extras are missing, but initListView is then skipped and
        // adapter stays null, which onItemClick and showDeleteDialog check for.
        initViews();
        if (bundle == null) {
            finish();
            return;
        }
        type = bundle.getInt("type");
        initListView();
    }

    private void initListView() {
        // The adapter also receives the type, because in playlist mode selections are keyed by row
        // position rather than by record id (see onItemClick).
        adapter = new EditMusicAdapter(this, getList(), type);
        adapter.setOnSelectListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void initViews() {

        btn_cancel = (Button) findViewById(R.id.btn_left);
        btn_delete = (Button) findViewById(R.id.btn_right);
        ll_btn = (LinearLayout) findViewById(R.id.ll_btn);
        img_divide = (ImageView) findViewById(R.id.img_divide);
        btn_delete.setTextColor(Color.WHITE);
        btn_delete.setBackgroundResource(R.drawable.btn_right_blue);
        img_divide.setVisibility(View.VISIBLE);
        ll_btn.setBackgroundColor(getResources().getColor(R.color.edit_delete));

        rl_choose_all = (RelativeLayout) findViewById(R.id.rl_choose_all);
        listView = (ListView) findViewById(R.id.listview);
        cb_all = (CheckBox) findViewById(R.id.cb_all);
        rl_choose_all.setVisibility(View.VISIBLE);
        btn_cancel.setText(R.string.cancel);
        btn_delete.setText(R.string.delete);

        cb_all.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            adapter.selectAll();
        } else {
            adapter.deleteAll();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        if (adapter == null) {
            return;
        }
        if (adapter.getList() == null || adapter.getList().size() <= 0) {
            return;
        }
        BaseInfo baseInfo = (BaseInfo) adapter.getList().get(position);
        String id;
        // Playlist rows are keyed by their position as a string, e.g. the third row becomes "2",
        // because deletePlayerList parses these keys back into integer indexes for the player;
        // download rows use the record's id field.
        if (type == PLAYLIST_EDIT) {
            id = "" + position;
        } else {
            id = (String) baseInfo.getInfo("id");
        }
        adapter.addSelect(id, baseInfo);
    }

    /**
     * Returns download-table rows filtered by DL_STATE ('2' for downloaded, '4' for downloading)
     * in ascending _ID order, or, in playlist mode, the player's music list parsed from JSON; any
     * other type yields null.
     */
    private List<BaseInfo> getList() {
        List<BaseInfo> list = null;
        if (type == DOWNLOADED_EDIT) {
            list = SQLiteManager.getInstance().getBaseInfoList("TB_DOWNLOAD_LIST", DBTableInfo.COL_BUSINESS_DETAIL_RECORD,
                    "DL_STATE='2'", "_ID asc");
        } else if (type == DOWNLOADING_EDIT) {
            list = SQLiteManager.getInstance().getBaseInfoList("TB_DOWNLOAD_LIST", DBTableInfo.COL_BUSINESS_DETAIL_RECORD,
                    "DL_STATE='4'", "_ID asc");
        } else if (type == PLAYLIST_EDIT) {
            list = HttpManager.getInstance().parseResultListOfJson(
                    MyApplication.getInstance().getPlayerControl().getMusicList());
        }
        return list;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (type == DOWNLOADED_EDIT || type == DOWNLOADING_EDIT)
            SQLiteManager.getInstance().deleteObserver(this);
    }

    private void refresh() {
        adapter.setList(getList());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for database changes and posts one message at once, so changes made while the
        // screen was paused show up on return.
        if (type == DOWNLOADED_EDIT || type == DOWNLOADING_EDIT) {
            SQLiteManager.getInstance().addObserver(this);
            handler.sendMessage(new Message());
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        handler.sendMessage(new Message());
        super.update(observable, data);
    }

   /*--------------------------------Dialog--------------------------------------*/

    public void onclick_all(View v) {
        finish();
    }

    public void onclick_edit(View v) {
        showDeleteDialog();
    }

    /**
     * Deletes the selected playlist rows: each selection key is parsed back to a row index, the
     * matching TB_PLAYLIST records are removed by their id field, and the indexes are handed to
     * the player in descending order. Removing the highest index first keeps lower indexes valid;
     * e.g. selections {1, 4} remove 4 and then 1.
     */
    private void deletePlayerList() {
        Set<String> key = adapter.getSelectMap().keySet();
        final int[] positions = new int[key.size()];
        int i = 0;
        int large = 0;
        int low = 0;
        ArrayList<String> list = new ArrayList<String>();
        int curPosition = MyApplication.getInstance().getPlayerControl().getCurPosition();
        for (String string : key) {
            positions[i] = Integer.parseInt(string);
            if (positions[i] != curPosition) {
                if (positions[i] > curPosition) {
                    large++;
                } else {
                    low++;
                }
            }
            BaseInfo baseInfo = (BaseInfo) adapter.getSelectMap().get(positions[i] + "");
            String voiceurl = (String) baseInfo.getInfo("id");
            list.add("id" + "='" + voiceurl + "'");
            i++;
        }
        // Sorting ascending and then copying from the back yields the descending order used for
        // removal from the player.
        Arrays.sort(positions);
        SQLiteManager.getInstance().deteleDownRecordInfos("TB_PLAYLIST", list);
        final List<Integer> deleteList = new ArrayList<Integer>();
        for (int j = positions.length - 1; j >= 0; j--) {
            deleteList.add(positions[j]);
        }

        // Removal from the player is posted to run on the UI thread through HBaseApp rather than
        // called directly.
        HBaseApp.post2UIRunnable(new Runnable() {
            @Override
            public void run() {
                MyApplication.getInstance().getPlayerControl().remove(deleteList);
            }
        });
        // The music notification is cancelled only when the playing track is among the deleted.
        if (deleteList.contains(curPosition)) {
            NotifyManager.getInstance(this).cancelMusicNotify();
        }

        refresh();
    }

    /**
     * Serves both download modes: for each selection it builds a voiceurl WHERE clause and
     * collects the voiceurl plus the music and info file paths derived from the id; it then pauses
     * those downloads, deletes their table rows and records, removes the local files and progress
     * entries, and clears the selection.
     */
    private void deleteDownloadedList() {
        Set<String> key = adapter.getSelectMap().keySet();
        ArrayList<String> list = new ArrayList<String>();
        ArrayList<String> urllist = new ArrayList<String>();
        ArrayList<String> listfile = new ArrayList<String>();
        for (String string : key) {
            BaseInfo baseInfo = (BaseInfo) adapter.getSelectMap().get(string);
        	String voiceurl = (String) baseInfo.getInfo("id");
        	/* 去除当前播放 */
            if (voiceurl.equals(JSONUtils.getInstance().getString(MyApplication.getInstance().getPlayerControl().getCurMusic(),"id", "0"))){
            	MyApplication.getInstance().getPlayerControl().setNet(true);
            }
            String thumbUrl = (String) baseInfo.getInfo("voiceurl");
            list.add("voiceurl" + "='" + thumbUrl + "'");
            urllist.add(thumbUrl);           
            // A path lookup that throws is only logged: that item's files are not deleted, but its
            // database rows and download are still handled.
            try {             	
				String localfile = ConstantTools.getMusicPath(voiceurl);
	            listfile.add(localfile);
	            listfile.add(ConstantTools.getInfoPath(voiceurl));
			} catch (Exception e) {
				LogUtil.e(e);
			}
        }
        MyApplication.getInstance().getDownLoaderList().pauseDownList(urllist);
        SQLiteManager.getInstance().deteleDownRecordInfos("TB_DOWNLOAD_LIST", list);
        SQLiteManager.getInstance().deletes(urllist);
        for (int i = 0; i < listfile.size(); i++) {
            try {
                File file = new File(listfile.get(i));
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
            	LogUtil.e(e);
            }
        }
        DownloadProgress.getInstance().removeProgress(urllist);
        adapter.deleteAll();
    }

    @Override
    public void onSelectChange() {
        if (adapter != null) {
            if (adapter.getSelectMap().size() == 0) {
                btn_delete.setText(R.string.delete);
            } else {
                btn_delete.setText(getString(R.string.delete) + "(" + adapter.getSelectMap().size() + ")");
            }
        }
    }

    private void showDeleteDialog() {
        // With no adapter or no selection, no dialog appears and a toast says nothing is selected.
        if (adapter == null || adapter.getSelectMap() == null || adapter.getSelectMap().size() == 0) {
            ToastUtil.showMessage(EditMusicListActivity.this, getString(R.string.no_item_selected));
            return;
        }
        // Both branches end with a new dialog instance, so each request shows a freshly configured
        // dialog.
        if (mDialog_loading_detele == null) {
            mDialog_loading_detele = new Dialog_model(this, R.style.ModelDialog);
        } else {
            mDialog_loading_detele = null;
            mDialog_loading_detele = new Dialog_model(this, R.style.ModelDialog);
        }
        String content="";
        // Downloaded and playlist modes share one prompt and downloading mode has its own; any
        // other type leaves the message empty.
        if(type == DOWNLOADED_EDIT){
        	content = getString(R.string.play_list_delete);
        }else if(type == DOWNLOADING_EDIT){
        	content = getString(R.string.downloading_all_delete);
        }else if(type == PLAYLIST_EDIT){
        	content = getString(R.string.play_list_delete);
        }
        mDialog_loading_detele.setMessageText(getString(R.string.cancel), getString(R.string.ok), content, getString(R.string.exittip_title));
        mDialog_loading_detele.setOnDialogClickListener(new Dialog_model.OnDialogClickListener() {

            @Override
            public void onClickRightButton() { // 删除
                if (type == DOWNLOADED_EDIT) {
                    deleteDownloadedList();
                } else if (type == DOWNLOADING_EDIT) {
                    deleteDownloadedList();
                } else if (type == PLAYLIST_EDIT) {
                    deletePlayerList();
                }
                // If the all box was checked, unchecking it fires onCheckedChanged and clears the
                // adapter selection before the dialog is dismissed and the activity finishes.
                cb_all.setChecked(false);
                if (mDialog_loading_detele != null && mDialog_loading_detele.isShowing()) {
                    mDialog_loading_detele.dismiss();
                }
                finish();
            }

            @Override
            public void onClickLeftButton() {
                if (mDialog_loading_detele != null && mDialog_loading_detele.isShowing()) {
                    mDialog_loading_detele.dismiss();
                }

            }
        });
        mDialog_loading_detele.show();
    }
}

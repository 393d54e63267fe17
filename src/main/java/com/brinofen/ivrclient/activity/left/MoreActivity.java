/*
 * Builds the "more" settings screen inside the left-menu container, using its `title`, `viewGroup`
 * and `handler`, and routes every row tap through `onClick`. The push checkbox state is kept in
 * preferences under one key, read at start and written on each change. Cache clearing and the
 * version check both run off the UI thread and report back as messages that `getMessage` handles.
 * `getMessage` resets the clearing flag, refreshes the date, or starts the download service plus
 * the update prompt. The back key is swallowed so this screen does not handle it itself.
 */
package com.brinofen.ivrclient.activity.left;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.activity.AboutActivity;
import com.brinofen.ivrclient.activity.FeedBackActivity;
import com.brinofen.ivrclient.activity.LeftMenuActivity;
import com.brinofen.ivrclient.activity.UpdateToastActivity;
import com.brinofen.ivrclient.activity.player.PlayerMainActivity;
import com.brinofen.ivrclient.control.HttpManager;
import com.brinofen.ivrclient.data.Constant;
import com.brinofen.ivrclient.data.ConstantTools;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.ivrclient.net.HttpResult;
import com.brinofen.ivrclient.service.VersionDownService;
import com.brinofen.xlzs03ivrclient.R;

import java.util.Map;

import org.zalvilor.utils.FileUtils;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.NetWorkTool;
import org.zalvilor.utils.PreferencesUtils;
import org.zalvilor.utils.TimeUtils;
import org.zalvilor.utils.ToastUtil;
import org.zalvilor.utils.thread.SimpleTask;
import org.zalvilor.utils.thread.ThreadPoolManager;

/**
 * 说明：</br> 更多界面</br>
 */
public class MoreActivity extends LeftMenuActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private RelativeLayout updateLayout;
    private RelativeLayout appsLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout feedBackLayout;
    private RelativeLayout pushLayout;
    private CheckBox cb_push;
    private TextView tv_clear_cache;
    private RelativeLayout layout_more_clear;
    /**
     * Outcome codes set by `CheckUpdateThread` and switched on in `getMessage`; update only when
     * the server says so and supplies a non-empty URL.
     */
    private final int GOTO_UPDATEAPP = 1002;
    private final int GOTO_NOT_UPDATEAPP = 1003;
    /**
     * Set when a clear starts and reset only when `getMessage` receives `message_cleared_cache`,
     * so repeated taps meanwhile are ignored.
     */
    boolean isClearing = false;
    /**
     * Sent by the cache-clearing worker; `getMessage` tests it before anything else and returns
     * early.
     */
    private int message_cleared_cache = 2220;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initShowViews();
    }

    /**
     * Inflates the layout, attaches this activity as listener to each row and the checkbox, and
     * restores the push flag and cache date. It then hides the loading bar and adds the view into
     * the container's `viewGroup`.
     */
    public void initShowViews() {
        title.setTitle(getString(R.string.title_more));
        View view = getLayoutInflater().inflate(R.layout.activity_more, null);

        updateLayout = (RelativeLayout) view.findViewById(R.id.layout_more_update);
        feedBackLayout = (RelativeLayout) view.findViewById(R.id.layout_more_feedBack);
        appsLayout = (RelativeLayout) view.findViewById(R.id.layout_more_apps);
        aboutLayout = (RelativeLayout) view.findViewById(R.id.layout_more_about);
        pushLayout = (RelativeLayout) view.findViewById(R.id.layout_more_push);
        cb_push = (CheckBox) view.findViewById(R.id.cb_push);
        tv_clear_cache = (TextView) view.findViewById(R.id.tv_clear_date);
        layout_more_clear = (RelativeLayout) view.findViewById(R.id.layout_more_clear);

        updateLayout.setOnClickListener(this);
        appsLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        feedBackLayout.setOnClickListener(this);
        pushLayout.setOnClickListener(this);
        layout_more_clear.setOnClickListener(this);
        cb_push.setOnCheckedChangeListener(this);
        // The listener is already attached, so this restore also fires `onCheckedChanged`, which
        // writes the same value back to preferences.
        cb_push.setChecked(PreferencesUtils.getBoolean(this, getString(R.string.tag_push_flag)));
        updateCacheDate();

        // 加载完成，把等待条移除，显示内容
        dismissLoading();
        viewGroup.addView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_more_push:
            // Tapping the row only flips the checkbox; saving happens in `onCheckedChanged`.
            cb_push.setChecked(!cb_push.isChecked());
            break;
        case R.id.layout_more_clear:
            onclick_clear_cache(v);
            break;
        // Without network the tap does nothing at all. Otherwise a toast is shown and the check
        // runs on the shared thread pool, replying through `handler`.
        case R.id.layout_more_update:
            // 检测有没有网络，如果有网络去检查版本
            if (NetWorkTool.isNetworkAvailable(this)) {
                ToastUtil.showMessage(this, getString(R.string.check_update));
                CheckUpdateThread checkUpdateThread = new CheckUpdateThread();
                ThreadPoolManager.getInstance().addTask(checkUpdateThread);
            }
            break;
        case R.id.layout_more_feedBack:
            startActivity(new Intent(this, FeedBackActivity.class));
            break;
        case R.id.layout_more_apps:
            ToastUtil.showMessage(this, getString(R.string.no_recommended_app));
            break;
        case R.id.layout_more_about:
            startActivity(new Intent(this, AboutActivity.class));
            break;
        default:
            break;
        }
    }

    /**
     * 方法说明：重写back事件，屏蔽返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is neither passed to super nor consumed, so this activity's own back handling never
        // runs; other keys take the normal path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Same preference key that `initShowViews` reads, so the choice survives restarts.
        PreferencesUtils.putBoolean(this, getString(R.string.tag_push_flag), isChecked);
    }

    private void updateCacheDate() {
        // After a clear, the worker stores the current time under `more_date_clear_cache` before
        // the completion message triggers this refresh.
        tv_clear_cache.setText(ConstantTools.getCacheTime(this));
    }

    @Override
    public void getMessage(Message mesage) {
        if (mesage.what == message_cleared_cache) {
            isClearing = false;
            ToastUtil.showMessage(this, getString(R.string.more_toast_cleared));
            updateCacheDate();
            return;
        }
        // `getData` yields a bundle even when none was set; only `GOTO_UPDATEAPP` reads it.
        Bundle bundle = mesage.getData();
        switch (mesage.what) {
        case GOTO_UPDATEAPP: // update the app
            // 检测到软件可以更新
            Intent service = new Intent(this, VersionDownService.class);
            // The bundle from `CheckUpdateThread` (`updateurl`, `detail`, `new_version`,
            // `isforce`) gets `type` 1 and is handed whole to `VersionDownService`. The prompt
            // activity then opens with the force flag and detail under request code 1.
            bundle.putInt("type", 1);
            service.putExtras(bundle);
            this.startService(service);
            Intent intent = new Intent(this, UpdateToastActivity.class);
            intent.putExtra("taskid", 110);
            intent.putExtra("isforce", bundle.getBoolean("isforce"));
            intent.putExtra("detail", bundle.getString("detail"));
            this.startActivityForResult(intent, 1);
            break;
        case GOTO_NOT_UPDATEAPP:
            ToastUtil.showMessage(this, getString(R.string.app_no_update));
            break;
        default:
            // Any other code, including the base class's own, goes to the superclass.
            super.getMessage(mesage);
            break;
        }
    }

    /**
     * @Description: 清除缓存
     */
    public void onclick_clear_cache(View v) {
        if (!isClearing) {
            isClearing = true;
            ToastUtil.showMessage(this, getString(R.string.more_toast_clearing));
            // 清除数据库和图片缓存
            HBaseApp.post2WorkRunnable(new Runnable() {
                public void run() {
                    SQLiteManager.getInstance().deteleBaseInfo("TB_TEMP", null);
                    FileUtils.deleteFile(Constant.PAHT_ROOT + "/pic");
                    PreferencesUtils.putString(MoreActivity.this, "more_date_clear_cache",
                            TimeUtils.getCurrentTimeInLong() + "");
                    handler.sendEmptyMessage(message_cleared_cache);
                }
            });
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

    /**
     * @ClassName: CheckUpdateThread
     * @Description: 检查更新任务
     */
    private class CheckUpdateThread extends SimpleTask {

        @Override
        public void run() {

            // Runs on a pool thread. Status 0 parses the result map into a message. Status 999
            // only toasts maintenance and sends no message. Any other status sends
            // `GOTO_NOT_UPDATEAPP`.
            HttpResult httpResult = HttpManager.getInstance().checkVersion(MoreActivity.this);
            if (httpResult.getStatus() == 0) {
                Map<String, String> map = (Map<String, String>) httpResult.getResultObject();
                Message msg = new Message();
                // Starts optimistic and is downgraded when `needupdate` isn't "1" or `updateurl`
                // is null or empty. Example: needupdate "1" and updateurl "" sends
                // `GOTO_NOT_UPDATEAPP`, and its attached bundle is ignored.
                msg.what = GOTO_UPDATEAPP;

                if (map.get("needupdate").equals("1")) {// 需要更新

                    Bundle bundle = new Bundle();
                    if (map.get("updateurl") == null || map.get("updateurl").equals("")) {
                        msg.what = GOTO_NOT_UPDATEAPP;
                    }

                    bundle.putString("updateurl", map.get("updateurl"));
                    bundle.putString("detail", map.get("detail"));
                    bundle.putString("new_version", map.get("new_version"));

                    String isForce = map.get("forceUpdate");
                    // Only the exact string "1" forces the update; a missing key or any other
                    // value gives false.
                    if (isForce != null && isForce.equals("1")) {
                        bundle.putBoolean("isforce", true);
                    } else {
                        bundle.putBoolean("isforce", false);
                    }
                    msg.setData(bundle);
                } else {// 不需要更新
                    msg.what = GOTO_NOT_UPDATEAPP;
                }
                handler.sendMessage(msg);
            } else if (httpResult.getStatus() == 999) {
                // This code runs on a worker thread, so the toast is posted to the UI thread.
                HBaseApp.post2UIRunnable(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMessage(MoreActivity.this,
                                MoreActivity.this.getString(R.string.http_system_maintain));
                    }
                });
            } else {
                Message msg = new Message();
                msg.what = GOTO_NOT_UPDATEAPP;
                handler.sendMessage(msg);
            }
        }
    }
}

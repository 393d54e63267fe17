/*
 * Shows a lyrics and now-playing screen for the track held by the app-wide player control, in one
 * of two layouts chosen by SysConfig.bNewVersion. onCreate registers the activity as an observer
 * of the player, reads the current track, configures one FinalBitmap display config and starts
 * loading the album image. Player events then arrive through update: the older layout forwards
 * some codes to the main-thread handler so onLoading can change tips and the rotating icon, while
 * the newer layout refreshes title, singer and background. Album images are post-processed on a
 * worker thread and handed back to the UI through the same handler. View fields are set only for
 * the layout in use, so code must touch only the views found for that layout.
 */
package com.brinofen.ivrclient.activity.player;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.BaseActivity;
import com.brinofen.ivrclient.activity.detail.AlbumDetailAcitvity;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.control.FeeManager;
import com.brinofen.ivrclient.control.LoadingViewHelper;
import com.brinofen.ivrclient.control.PlayerControl;
import com.brinofen.ivrclient.data.ConstantTools;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.db.DBTableInfo;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.ivrclient.util.DialogUtil;
import com.brinofen.xlzs03ivrclient.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.SimpleDisplayer;

import org.json.JSONException;
import org.zalvilor.bean.EvtInfo;
import org.zalvilor.lrc.LyricView;
import org.zalvilor.utils.FileUtils;
import org.zalvilor.utils.JSONUtils;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.NetWorkTool;
import org.zalvilor.utils.PictureUtils;
import org.zalvilor.utils.StringUtils;
import org.zalvilor.utils.ToastUtil;
import org.zalvilor.utils.ViewUtils;

/**
 * Receives player events as the data argument of update, which must be an EvtInfo or null.
 */
public class LRCActivity extends BaseActivity implements Observer {
    private LyricView lyricView;
    private ViewGroup viewGroup;
    private ImageView iv_round;
    private ImageView album_icon;
    private ImageView album_icon_default;
    private ImageView album_backgroud;
    private ImageView iv_icon;
    private TextView musicName;
    private TextView singer;
    private RelativeLayout music_info_muen;
    private Intent intent;
    private Animation anim;
    private BaseInfo curMusic;
    private boolean isAnimationStart;
    /**
     * Last position taken from an event's mArg and passed to lyricView.SelectIndex.
     */
    int mPosition;
    /**
     * From the intent extra, default false; when false the older layout gives the lyric view no
     * track info.
     */
    private boolean isNeedUpdate;
    private int controlMenuHeight;
    /**
     * Tip text shown on the lyric view; reset to empty when loading ends.
     */
    private String mLoadingTip = "";
    /**
     * Shared by every FinalBitmap.display call here; set to null in onDestroy, so no image load
     * may start after that.
     */
    private BitmapDisplayConfig mBDC = new BitmapDisplayConfig();
    private List<String> needGcList;
    private FeeManager feeManager;
    /**
     * Negative so it cannot collide with the positive event codes this handler also receives and
     * passes to onLoading.
     */
    private final int HANDLER_UPDATE_BG = -5;
    /**
     * Created lazily on the first showLoading call.
     */
    private LoadingViewHelper loadingHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SysConfig.bNewVersion) {
            setContentView(R.layout.play_lrc_dingzhi);
        } else {
            setContentView(R.layout.play_lrc);
        }
        MyApplication.getInstance().getLocalActMgr().addActivity(this);
        MyApplication.getInstance().getPlayerControl().addObserver(this);
        // initViews must run before initData and initBitmapconfing, which both use the view fields
        // it fills.
        initViews();
        initData();
        // The display config has to be ready before initAblumBg passes mBDC to FinalBitmap.
        initBitmapconfing();
        // 设置专辑背景
        initAblumBg(curMusic);
    }

    /**
     * Reads the intent extras and finds the views of the active layout; only the older layout
     * loads the rotation animation.
     */
    private void initViews() {
        intent = getIntent();
        isNeedUpdate = intent.getBooleanExtra("isNeedUpdate", false);
        controlMenuHeight = intent.getIntExtra("controlMenuHeight", 0);
        if (!SysConfig.bNewVersion) {
            viewGroup = (ViewGroup) findViewById(R.id.activity_lrc);
            lyricView = (LyricView) findViewById(R.id.mylrc);
            iv_round = (ImageView) findViewById(R.id.icon_round);
            iv_icon = (ImageView) findViewById(R.id.icon_music);
            anim = AnimationUtils.loadAnimation(this, R.anim.round_anim);
        } else {
            viewGroup = (ViewGroup) findViewById(R.id.layout_album_backgroud);
            music_info_muen = (RelativeLayout) findViewById(R.id.music_info_muen);
            musicName = (TextView) findViewById(R.id.music_name);
            singer = (TextView) findViewById(R.id.singer);
            album_icon = (ImageView) findViewById(R.id.album_icon);
            album_icon_default = (ImageView) findViewById(R.id.musicplayer_default_bg);
            album_backgroud = (ImageView) findViewById(R.id.album_backgroud);
        }
    }

    /**
     * Older layout: with isNeedUpdate, parses the player's current track into a BaseInfo, hands it
     * to the lyric view and redraws only when SelectIndex for the current position returns true.
     * Newer layout: fills name and singer when the music list is non-empty, and hides the info
     * menu when the list is null or empty.
     */
    private void initData() {
        MyApplication.getInstance().getPlayerControl().addObserver(this);
        if (!SysConfig.bNewVersion) {
            if (isNeedUpdate) {
                curMusic = ConstantTools
                        .parseJsonToBaseInfo(MyApplication.getInstance()
                                .getPlayerControl().getCurMusic());
                lyricView.setInfo(curMusic);
                if (lyricView.SelectIndex(MyApplication.getInstance()
                        .getPlayerControl().getCurPosition()))
                    lyricView.invalidate();
            } else {
                lyricView.setInfo(null);
            }
        } else {
            if (MyApplication.getInstance().getPlayerControl().getMusicList() != null
                    && MyApplication.getInstance().getPlayerControl()
                            .getMusicList().length() > 0) {

                curMusic = ConstantTools
                        .parseJsonToBaseInfo(MyApplication.getInstance()
                                .getPlayerControl().getCurMusic());
                // If the current track does not parse, curMusic stays null and the menu keeps its
                // earlier visibility.
                if (curMusic != null) {
                    music_info_muen.setVisibility(View.VISIBLE);
                    musicName.setText((String) curMusic.getInfo("name"));
                    singer.setText((String) curMusic.getInfo("singer"));
                }
            } else {
                music_info_muen.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (SysConfig.bNewVersion) {
            if (MyApplication.getInstance().getPlayerControl().getMusicList() != null
                    && MyApplication.getInstance().getPlayerControl()
                            .getMusicList().length() > 0) {
                curMusic = ConstantTools
                        .parseJsonToBaseInfo(MyApplication.getInstance()
                                .getPlayerControl().getCurMusic());
                if (curMusic != null) {
                    music_info_muen.setVisibility(View.VISIBLE);
                    musicName.setText((String) curMusic.getInfo("name"));
                    singer.setText((String) curMusic.getInfo("singer"));
                }
            } else {
                music_info_muen.setVisibility(View.GONE);
                album_icon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the callbacks FinalBitmap runs after loading an album image; each layout uses its own
     * displayer, and only the older one sizes the bitmap from viewGroup.
     */
    private void initBitmapconfing() {
        if (!SysConfig.bNewVersion) {
            mBDC.setBitmapWidth(ViewUtils.getWidthOfView(viewGroup));
            mBDC.setBitmapHeight(ViewUtils.getHeightOfView(viewGroup));
            mBDC.setAnimation(null);
            mBDC.setAnimationType(1);
            // On success the raw bitmap goes into iv_icon. The blurred or scaled background from
            // PictureUtils.getMusicBg is built on a worker thread and sent back as a
            // HANDLER_UPDATE_BG message, because views may only be changed on the main thread.
            mBDC.displayer = new SimpleDisplayer() {

                @Override
                public void showSuccess(View imageView, final Bitmap bitmap,
                        BitmapDisplayConfig config) {
                    iv_icon.setImageBitmap(bitmap);
                    HBaseApp.post2WorkRunnable(new Runnable() {

                        @Override
                        public void run() {
                            Bitmap mBitmap = PictureUtils.getMusicBg(bitmap,
                                    ViewUtils
                                            .getWidthOfView(LRCActivity.this.viewGroup),
                                    ViewUtils
                                            .getHeightOfView(LRCActivity.this.viewGroup));

                            Message message = new Message();
                            message.obj = mBitmap;
                            message.what = HANDLER_UPDATE_BG;
                            handler.sendMessage(message);
                        }
                    });
                }

                @SuppressWarnings("deprecation")
                @Override
                public void displayImage(View imageView, int step,
                        Bitmap bitmap, BitmapDisplayConfig config) {
                    if (step == 2)// 加载失败
                    {
                        // album_icon_default is found only in the newer layout, so it is null here
                        // and needs the check.
                        if (album_icon_default != null)
                            album_icon_default.setVisibility(View.VISIBLE);
                        viewGroup.setVisibility(View.GONE);
                    }
                }
            };
        } else {
            mBDC.setBitmapWidth(ViewGroup.LayoutParams.FILL_PARENT);
            mBDC.setBitmapHeight(ViewGroup.LayoutParams.FILL_PARENT);
            mBDC.setAnimation(null);
            mBDC.setAnimationType(1);
            mBDC.displayer = new SimpleDisplayer() {

                @SuppressWarnings("deprecation")
                @Override
                public void displayImage(View imageView, int step,
                        Bitmap bitmap, BitmapDisplayConfig config) {
                    // Step 0 sets the loaded bitmap as the target view's background, hides the
                    // default picture and resizes the background to the screen width.
                    if (step == 0) {
                        imageView.setBackgroundDrawable(new BitmapDrawable(
                                bitmap));
                        album_icon_default.setVisibility(View.GONE);
                        viewGroup.setVisibility(View.VISIBLE);
                        setBgSize(bitmap.getWidth(), bitmap.getHeight());
                    }
                }

            };
        }

    }

    /**
     * Keeps the bitmap's aspect ratio at screen width: a 400x300 bitmap on a 1080-wide screen
     * gives 1080 * 300 / 400 = 810. Multiplying before dividing keeps integer precision.
     */
    private void setBgSize(int bWidth, int bHeight) {
        int toWidth = MyApplication.getInstance().getScreenUtil()
                .getWidth(this);
        int toHeight = toWidth * bHeight / bWidth;
        ViewGroup.LayoutParams params = album_backgroud.getLayoutParams();
        params.width = toWidth;
        params.height = toHeight;
        album_backgroud.setLayoutParams(params);

    }

    /**
     * Unregisters from the player so events stop reaching this activity, and drops the displayer,
     * whose callbacks refer to this activity's views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().getLocalActMgr().removeActivity(this);
        MyApplication.getInstance().getPlayerControl().deleteObserver(this);
        mBDC.displayer = null;
        mBDC = null;
        gc("");
        if (lyricView != null) {
            lyricView.gc();
        }
    }

    /**
     * Loads the album image named by "albumicon" into viewGroup (older layout) or album_backgroud
     * (newer layout); the displayer callbacks finish the work. With no current track it falls back
     * to the first entry of the player's music list. A JSONException or a blank icon loads nothing
     * and leaves the default look.
     */
    @SuppressWarnings("deprecation")
    private void initAblumBg(BaseInfo curInfo) {
        if (curInfo == null) {
            curInfo = new BaseInfo();
            try {
                PlayerControl playctl = MyApplication.getInstance()
                        .getPlayerControl();
                if (playctl.getMusicList().length() != 0)
                    curInfo.setInfoMap(JSONUtils
                            .getInstance()
                            .parseKeyAndValueToMap(
                                    playctl.getMusicList().getJSONObject(0)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String userIcon = (String) curInfo.getInfo("albumicon");
        if (!StringUtils.isBlank(userIcon)) {

            // The FinalBitmap instance comes from HBaseApp's global object registry, keyed by
            // class name.
            FinalBitmap fb = (FinalBitmap) HBaseApp
                    .getGlobalObjs(FinalBitmap.class.getName());
            if (!SysConfig.bNewVersion) {
                fb.display(viewGroup, userIcon, mBDC);
            } else {

                fb.display(album_backgroud, userIcon, mBDC);

            }

        }
    }

    @Override
    protected void showLoading() {
        if (loadingHelper == null) {
            loadingHelper = new LoadingViewHelper(this, R.layout.view_loading_normal);
        }
        loadingHelper.show();
    }
    @Override
    protected void dismissLoading() {
        if (loadingHelper != null) {
            loadingHelper.hide();
        }
    }
    /**
     * Clears the tip and starts the icon rotation on the UI thread; this is the only place the
     * rotation starts.
     */
    public void onLoaded() {
        dismissLoading();
        HBaseApp.post2UIRunnable(new Runnable() {

            @Override
            public void run() {
                mLoadingTip = "";
                lyricView.setTip(null);
                iv_round.startAnimation(anim);
            }
        });
    }

    /**
     * Runs on the main thread via the handler and maps an event code to a tip string. Codes not
     * listed leave tips null, which clears the lyric tip. Only 6012 shows the loading view, and
     * only 6009 hides it.
     */
    public void onLoading(int what) {
        String tips = null;
        switch (what) {
        case 6007:
            tips = getString(R.string.player_loading_slow);
            break;
        case 6008:
            tips = getString(R.string.player_loading_fail);
            break;
        case 6009:
            tips = getString(R.string.tip_net_err);
            iv_round.clearAnimation();
            dismissLoading();
            break;
        case 6012:
            tips = getResources().getString(R.string.player_loading);
            showLoading();
            break;
        }
        mLoadingTip = tips;
        lyricView.setTip(mLoadingTip);
        // Stops the rotation for every code, so it resumes only through a later onLoaded.
        iv_round.clearAnimation();
    }

    /**
     * Same as onLoaded, except the rotation is stopped rather than started.
     */
    public void onLoadNormal() {
        dismissLoading();
        HBaseApp.post2UIRunnable(new Runnable() {

            @Override
            public void run() {
                mLoadingTip = "";
                lyricView.setTip(null);
                iv_round.clearAnimation();
            }
        });
    }

    /**
     * Null events are ignored. In the older layout, 6001 and 6003 restart the rotation through
     * onLoaded; 6001 reloads the track into the lyric view, and 6003 moves the lyric line to
     * evt.mArg. 6002 and 6004 stop loading, and 6004 picks its tip by network state. Codes 6007 to
     * 6012 go to the handler, 6014 only reparses the track, and 6016 stops the rotation.
     */
    public void update(Observable observable, Object data) {
        EvtInfo evt = (EvtInfo) data;
        if (!SysConfig.bNewVersion) {
            if (evt != null) {
                switch (evt.mEvt) {
                case 6001:
                    onLoaded();
                    curMusic = ConstantTools
                            .parseJsonToBaseInfo(MyApplication.getInstance()
                                    .getPlayerControl().getCurMusic());
                    lyricView.setInfo(curMusic);
                    break;
                case 6002:
                    onLoadNormal();
                    lyricView.setInfo(null);
                    break;
                case 6003:
                    // 歌词位置更新
                    onLoaded();
                    mPosition = evt.mArg;
                    if (lyricView.SelectIndex(mPosition)) {
                        lyricView.invalidate();
                    }
                    break;
                case 6004:
                    onLoadNormal();
                    if (lyricView != null) {
                        if (NetWorkTool.isNetworkAvailable(this)) {
                            lyricView.setTip(getString(R.string.player_loading_fail));
                        }else{
                            lyricView.setTip(getString(R.string.tip_net_err));
                        }

                    }
                    break;
                // 加载状态交给 handler 在主线程显示提示
                case 6007:
                    handler.sendEmptyMessage(6007);
                    break;
                case 6009:
                    handler.sendEmptyMessage(6009);
                    break;
                case 6008:
                    handler.sendEmptyMessage(6008);
                    break;
                case 6012:
                    handler.sendEmptyMessage(6012);
                    break;
                case 6014:
                    curMusic = ConstantTools
                            .parseJsonToBaseInfo(MyApplication.getInstance()
                                    .getPlayerControl().getCurMusic());
                    break;
                case 6016:
                    iv_round.clearAnimation();
                default:
                    break;
                }
            }
        } else {
            if (evt != null) {
                switch (evt.mEvt) {
                case 6014:
                    // Posted to the UI thread. Keeps the previous track so the background reloads
                    // only when a previous track exists and its albumicon differs;
                    // TextUtils.equals treats two null icons as equal. When there was no previous
                    // track, the load from onCreate stands.
                    HBaseApp.post2UIRunnable(new Runnable() {

                        @Override
                        public void run() {

                            BaseInfo musicInfo = curMusic;
                            curMusic = ConstantTools
                                    .parseJsonToBaseInfo(MyApplication
                                            .getInstance().getPlayerControl()
                                            .getCurMusic());
                            if (curMusic == null)
                                return;
                            if (musicInfo != null && !TextUtils.equals((String) musicInfo.getInfo("albumicon"), (String) curMusic.getInfo("albumicon"))) {
                                initAblumBg(curMusic);
                            }
                            music_info_muen.setVisibility(View.VISIBLE);
                            musicName
                                    .setText((String) curMusic.getInfo("name"));
                            singer.setText((String) curMusic.getInfo("singer"));
                        }
                    });

                    break;

                case 6015:

                    // Drops the album image: the default picture and a plain colour background
                    // replace it, and the image group is hidden.
                    album_icon_default.setVisibility(View.VISIBLE);
                    album_backgroud.setImageResource(R.color.lrc_bg);
                    viewGroup.setVisibility(View.GONE);
                    break;

                default:
                    break;
                }
            }
        }

    }

    /**
     * Built during field setup with the no-argument Handler, so it binds to the thread that
     * creates the activity and its messages run there.
     */
    @SuppressWarnings("deprecation")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg != null) {

                // Carries the processed background bitmap in obj. Any other what value is treated
                // as a player event code and passed to onLoading.
                if (msg.what == HANDLER_UPDATE_BG) {
                    if (SysConfig.bNewVersion) {
                        album_backgroud.setImageBitmap((Bitmap) msg.obj);
                        album_icon_default.setVisibility(View.GONE);
                    } else {
                        viewGroup.setBackgroundDrawable(new BitmapDrawable((Bitmap) msg.obj));
                    }
                    viewGroup.setVisibility(View.VISIBLE);
                } else
                    onLoading(msg.what);
            }
        };
    };

    /**
     * Creates the list lazily, so it never returns null.
     */
    private List<String> getNeedGcList() {
        if (needGcList == null) {
            needGcList = new ArrayList<String>();
        }
        return needGcList;
    }

    /**
     * Empties and discards the list; the next getNeedGcList call makes a new one.
     */
    private void gc(String userIcon) {
        getNeedGcList().clear();
        needGcList = null;
    }

    /**
     * Opens the album detail for the current track, passing type "2", the album id and icon, and
     * the isFromPlayer flag. Does nothing when the current track does not parse.
     */
    public void onclick_checkalbum(View v) {
        BaseInfo baseInfo=ConstantTools.parseJsonToBaseInfo(MyApplication.getInstance().getPlayerControl().getCurMusic());
        if(baseInfo!=null){
            Intent i = new Intent(this, AlbumDetailAcitvity.class);
            BaseInfo info = new BaseInfo();
            info.saveInfo("type", "2");
            info.saveInfo("id", baseInfo.getInfo("albumid"));
            info.saveInfo("albumicon",baseInfo.getInfo("albumicon"));
            i.putExtra(getString(R.string.tag_key_obj), info);
            i.putExtra("isFromPlayer", true);
            startActivity(i);
        }

    };

    /**
     * Checks in order: network, a parsed current track, then a non-empty voiceurl. If the URL is
     * already in TB_DOWNLOAD_LIST and the local file exists, a toast reports the state: DL_STATE
     * "2" means downloaded, anything else downloading. Otherwise the fee and login check must pass
     * before the download dialog opens.
     */
    public void onclick_download(View v) {
        BaseInfo info = ConstantTools.parseJsonToBaseInfo( MyApplication
                .getInstance().getPlayerControl().getCurMusic());
        if (NetWorkTool.isNetworkAvailable(this)) {
            if (info != null) {
                String localfile = "";
                try {
                    // If the path cannot be built, the error is logged and localfile stays empty,
                    // so the file-exists check is made with an empty path.
                    localfile = ConstantTools.getMusicPath((String) info
                            .getInfo("id"));
                } catch (Exception e) {
                    LogUtil.e(e);
                }
                String url = (String) info.getInfo("voiceurl");
                if (url != null && !url.equals("")) {
                    if (SQLiteManager.getInstance().isHasInfors(
                            "TB_DOWNLOAD_LIST", url)
                            && FileUtils.isFileExist(localfile)) {
                        // Single quotes in the URL are doubled so the value stays one SQL string
                        // literal in the where clause.
                        BaseInfo tmp = SQLiteManager.getInstance()
                                .getBaseInfo(
                                        "TB_DOWNLOAD_LIST",
                                        DBTableInfo.COL_BUSINESS_DETAIL_RECORD,
                                        "voiceurl='" + url.replace("'", "''") + "'");
                        String DL_STATE = (String) tmp
                                .getInfo("DL_STATE");
                        if (DL_STATE
                                .equals("2")) {
                            ToastUtil.showMessage(this,
                                    R.string.toast_downloaded);
                        } else {
                            ToastUtil.showMessage(this,
                                    R.string.toast_downloading);
                        }
                    } else {
                        feeManager = MyApplication.getInstance()
                                .getFeeManager();
                        if (feeManager.checkFeeAndLogin(info,
                                6,
                                "4",
                                0)
                                && info != null) {
                            DialogUtil.getInstance()
                                    .showDownloadTips(this, info, v);
                        }
                    }
                } else {
                    ToastUtil.showMessage(this,
                            R.string.toast_download_nourl);
                }
            }
        } else {
            ToastUtil.showMessage(this,
                    R.string.net_connect_error);
        }
    }
}

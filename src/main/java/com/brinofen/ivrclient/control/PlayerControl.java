/*
 * Keeps a playlist of track JSON objects and drives a wrapped media player through it, choosing
 * the next track by a play mode and reporting every change to its own observers as numbered
 * events. A list is loaded by writing it to the TB_PLAYLIST table and reading it back. play(music,
 * pos) then decides whether the track is a local file or a network URL, starts a one-second
 * loading timer for network tracks and hands the path to the player. Player and fee-manager
 * callbacks arrive in update(), which turns them into outgoing events and starts the next track
 * when one finishes. mCurPosition and mNextPosition are shared by every list edit and mode change,
 * and each edit shifts them to keep pointing at the same entries. Many calls only wrap their work
 * in a runnable passed to HBaseApp.post2WorkRunnable, so their effects are not in place when the
 * call returns.
 */
package com.brinofen.ivrclient.control;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.data.ConstantTools;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.db.DBTableInfo;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.xlzs03ivrclient.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zalvilor.bean.EvtInfo;
import org.zalvilor.utils.FileUtils;
import org.zalvilor.utils.JSONUtils;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.MediaPlayerEx;
import org.zalvilor.utils.NetWorkTool;
import org.zalvilor.utils.PreferencesUtils;
import org.zalvilor.utils.TimeUtils;
import org.zalvilor.utils.ToastUtil;

/**
 * Plays two observer roles: it watches the player and the fee manager through update(), and it is
 * itself observed by callers, who receive only the events built in postNotify().
 */
public class PlayerControl extends Observable implements Observer {
    private MediaPlayerEx mPlayer;
    private int duration;
    private int mCurProgress;
    private int mCurBuffer;
    private int mCurPosition;// 当前播放的下标
    private int mNextPosition;// 下一首的下标
    /**
     * Starts at -1 and is only stored and returned here; nothing else in this class reads it.
     */
    private int mUiPosition = -1;

    /**
     * Key of a track's network URL, read by play() when checkMusicIsNet() decides the track must
     * be streamed.
     */
    public static final String PCK_MUSIC_NET_PATH = "net";
    /**
     * Key of a track's local file path; checkMusicIsNet() treats the track as local only when this
     * file exists and is large enough.
     */
    public static final String PCK_MUSIC_LOCAL_PATH = "local";
    public static final String PCK_MUSIC_ID = "id";
    public static final String PCK_MUSIC_LRC = "lrc";

    /**
     * Play modes for calculationNextMusic(): ORDER stops after the last track (next becomes -1),
     * ONE repeats the current track, LIST wraps to index 0, and RANDOM picks among tracks not yet
     * marked.
     */
    public static final int   PLAY_STATE_ORDER = 0;
    public static final int   PLAY_STATE_ONE = 1;
    public static final int   PLAY_STATE_LIST = 2;
    public static final int   PLAY_STATE_RANDOM = 3;

    /**
     * Marker key written into track objects. Its presence, not its value, takes a track out of the
     * random draw until resetRandomMark() removes it from every entry.
     */
    private final String PCK_IS_RANDOM = "is_random";

    private JSONObject mCurMusic; // 当前播放的
    private JSONObject mNextMusic; // 下一首

    private JSONArray mMusicList;
    private Context context;
    private String LOGTAG = "PlayerControl";

    private Timer timer;
    private MyTimerTask myTimerTask;
    /**
     * Both are -1 while no loading is being timed; reClocking() restores -1, and startTiming()
     * treats a non-positive startTime as the first tick.
     */
    private long startTime = -1, loadingTime = -1;
    /**
     * Elapsed whole seconds at which onLoading() raises isLoading and posts event 6012.
     */
    public static final int START_LOADING_TIME = 1;
    /**
     * Thresholds in whole seconds since loading began: at loadSlowTime event 6007 is posted and
     * the network is checked, and at exactly loadFailTime the track is dropped and the next one
     * started.
     */
    private int loadSlowTime = 6, loadFailTime = 44;
    private int play_state = PLAY_STATE_LIST;
    public boolean isNet;// 当前播放的是否网络
    /**
     * Set only when the phone listener paused playback, so the end of a call resumes just the
     * playback the call interrupted.
     */
    private boolean isCallInPause = false;
    /**
     * Last progress argument from event 106 that was already passed to checkTime(); a repeated
     * value is ignored.
     */
    private int loadedTime = -1;
    private boolean isPauseByFee = false;

    /**
     * Set true before each automatic or user start and false when a fee check pauses playback.
     */
    public boolean isGoOnToPlay = true;
    public boolean isLoading = false;
    /**
     * Cleared when pause() runs during loading, so the completion event 102 does not start the
     * next track; play() sets it true again.
     */
    public boolean isToPlayNextOne = true;

    /**
     * False from event 106 until event 103. While it is false, pause() still pauses the player and
     * play() resets the player before starting a new source.
     */
    private boolean isSeekCompleted = true;//默认为true

    public int getmUiPosition() {
        return mUiPosition;
    }

    public void setmUiPosition(int mUiPosition) {
        this.mUiPosition = mUiPosition;
    }

    public boolean isPauseByFee() {
        return isPauseByFee;
    }

    public void setPauseByFee(boolean isPauseByFee) {
        this.isPauseByFee = isPauseByFee;
    }

    /**
     * 构造函数
     *
     * @param context
     */
    public PlayerControl(Context context) {
        // The fee manager is observed so its 10004 events can pause or release playback; the
        // player is created before any listener can fire.
        this.context = context;
        initMediaPlayer(this.context);
        MyApplication.getInstance().getFeeManager().addObserver(this);
        TelephonyManager mTelephonyManager = (TelephonyManager) context
                .getSystemService(context.TELEPHONY_SERVICE);
        /** 主要是针对来电 **/
        PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:// 通话状态停止
                        // resume(false) skips the fee check, and the flag is cleared so a later
                        // idle state does not resume a track the user paused.
                        if (isCallInPause) {
                            resume(false);
                            isCallInPause = false;
                        }
                        break;
                    // OFFHOOK has no break and falls through to RINGING, so answering or dialling
                    // pauses playback the same way ringing does.
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        // 电话被接起或者回拨电话时,这个状态最先被接收到
                    case TelephonyManager.CALL_STATE_RINGING:
                        // 有来电话,响铃状态,后台有电话，正在通话
                        if (isPlaying()) {
                            pause();
                            isCallInPause = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Registers for call-state changes only; the listener holds this object for as long as the
        // telephony service keeps it registered.
        mTelephonyManager.listen(mPhoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * 初始化播放器
     *
     * @param context
     */
    private void initMediaPlayer(Context context) {
        // Creates the player once; later calls keep the existing instance and do not add this
        // object as an observer a second time.
        if (mPlayer == null) {
            mPlayer = new MediaPlayerEx(context);

            mPlayer.addObserver(this);
        }
    }

    /**
     * 播放器当前事件通知
     *
     * @param event
     */
    void postNotify(EvtInfo event) {
        // setChanged() must come first, because notifyObservers() sends nothing unless the object
        // is marked changed.
        if (countObservers() > 0) {
            setChanged();
            notifyObservers(event);
        }
    }

    public boolean isNet() {
        return isNet;
    }

    public void setNet(boolean isNet) {
        this.isNet = isNet;
    }

    /**
     * 从list中截取，创建新的播放列表
     *
     * @param list
     */
    public int loadFromJSONArray(JSONArray list) {
        // The caller's array is saved to TB_PLAYLIST and the list is read back from the table, so
        // mMusicList holds the database copy. The current track is taken at the existing
        // mCurPosition, which this overload does not change.
        mMusicList = getMusicList(list);
        if (mMusicList == null) {
            mMusicList = new JSONArray();
        }
        mCurMusic = JSONUtils.getInstance().getJSONObject(mMusicList,
                mCurPosition);

        mNextMusic = calculationNextMusic(play_state);
        return list.length();
    }

    /**
     * 从list中截取，创建新的播放列表，从position开始，给主页列表
     *
     * @param list
     */
    public int loadFromJSONArray(JSONArray list, int position) {
        // position indexes the caller's array. The id found there is used to look the track up in
        // the reloaded list, and getOrderPlayerList() overwrites mCurPosition with that index, so
        // the value returned is the position in the reloaded list.
        mCurPosition = position;
        mCurMusic = JSONUtils.getInstance().getJSONObject(list, mCurPosition);
        try {
            String order = mCurMusic.getString("id");
            mMusicList = getMusicList(list, "id", order);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mNextMusic = calculationNextMusic(play_state);
        return mCurPosition;
    }

    /**
     * 从list中截取，创建新的播放列表，从position开始，给个人中心列表
     *
     * @param list
     */
    public int loadFromJSONArray(JSONArray list, String order) {
        // The given id locates the current track in the reloaded list; getOrderPlayerList() stores
        // its index in mCurPosition before it is used here.
        mMusicList = getMusicList(list, "id", order);
        mCurMusic = JSONUtils.getInstance().getJSONObject(mMusicList,
                mCurPosition);
        mNextMusic = calculationNextMusic(play_state);
        return mCurPosition;
    }

    /**
     * 手动记录当前的曲目位置
     */
    public void setCurPosition(int mCurPosition) {
        this.mCurPosition = mCurPosition;
    }

    /**
     * 保存播放列表(个人中心)
     */
    public void savePlayerList() {
        // Replaces the whole table rather than merging, and keeps mCurPosition in preferences so
        // the position can be restored with the list.
        if (null != mMusicList) {
            SQLiteManager.getInstance().deleteAll("TB_PLAYLIST");
            SQLiteManager.getInstance().saveDate("TB_PLAYLIST",
                    HttpManager.getInstance().parseResultListOfJson(mMusicList));
            PreferencesUtils.putInt(context, "mCurPosition",mCurPosition);
        }
    }

    /**
     * 保存播放列表(主页)
     *
     */
    public void savePlayerList(JSONArray list) {
        if (null != list) {
            SQLiteManager.getInstance().deleteAll("TB_PLAYLIST");
            SQLiteManager.getInstance().saveDate("TB_PLAYLIST",
                    HttpManager.getInstance().parseResultListOfJson(list));
        }
    }

    /**
     * 获取播放列表(主页)
     *
     */
    public JSONArray getPlayerList() {
        // Reads every row of TB_PLAYLIST, passing the id key, and converts the BaseInfo rows back
        // into a JSON array.
        return ConstantTools.listToJsonArray(SQLiteManager.getInstance().getBaseInfoList(
                "TB_PLAYLIST", DBTableInfo.COL_BUSINESS_DETAIL_RECORD,
                null, PCK_MUSIC_ID));
    }

    /**
     * 获取播放列表(个人中心)
     *
     */
    public JSONArray getOrderPlayerList(String colName, String mid) {
        // objs[0] holds the row list and objs[1] the Integer index of the row whose colName equals
        // mid. That index becomes mCurPosition and is also written to preferences as a side effect
        // of reading.
        Object[] objs = SQLiteManager.getInstance().getBaseInfoList(
                "TB_PLAYLIST", DBTableInfo.COL_BUSINESS_DETAIL_RECORD,
                null, colName, mid);
        mCurPosition = (Integer) objs[1];
        PreferencesUtils.putInt(context, "mCurPosition",mCurPosition);

        return ConstantTools.listToJsonArray((List<BaseInfo>) objs[0]);
    }

    /**
     * 添加一首歌(可指定添加位置，以当前播放为标准)
     *
     * @param music
     */
    public void add(JSONObject music, boolean isBeforeCur) {
        LogUtil.i(LOGTAG, "add music beforeCur=" + isBeforeCur);

        if (mMusicList == null) {
            mMusicList = new JSONArray();
        }
        // Inserts before the current entry only when the current index lies inside the list. The
        // shift runs from the end backward so no entry is overwritten: [A,B,C] with current 1
        // becomes [A,B,C,null], then [A,B,C,C], then [A,B,B,C], and finally [A,X,B,C] once X is
        // placed at 1.
        if (isBeforeCur && mCurPosition < mMusicList.length()) {// 在当前位置前插入
            try {
                mMusicList.put(null);
                for (int i = mMusicList.length() - 2; i >= mCurPosition; i--) {
                    mMusicList.put(i + 1, mMusicList.getJSONObject(i));
                }
                mMusicList.put(mCurPosition, music);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {// 添加至最后
            append(music);
        }
        // After an insertion at 1 the current index moves from 1 to 2, so it still points at B.
        reCaculatePositionAdd(mCurPosition);
        mNextMusic=regetNextMusic();
        notifyUpdate();

    }

    /**
     * Event 6013 is posted after every change to the list or to the next track.
     */
    private void notifyUpdate() {
        EvtInfo event = new EvtInfo();
        event.mEvt = 6013;
        postNotify(event);
    }

    private JSONObject regetNextMusic() {
        return JSONUtils.getInstance().getJSONObject(mMusicList, mNextPosition);
    }
    private JSONObject reGetCurMusic() {
        return JSONUtils.getInstance().getJSONObject(mMusicList, mCurPosition);
    }

    /**
     * 添加一首
     *
     * @param music
     */
    public void append(JSONObject music) {
        // Outside random mode the next track is recomputed. calculationNextMusic() writes
        // mNextMusic and posts 6013 itself, so the return value is not needed. In random mode the
        // earlier pick is kept.
        LogUtil.i(LOGTAG, "append music");
        if (null == mMusicList) {
            mMusicList = new JSONArray();
        }
        if (null != music) {
            mMusicList.put(music);
        }
        if(play_state!=PLAY_STATE_RANDOM) {
            calculationNextMusic(play_state);
        }
    }

    /**
     * 追加一系列歌
     *
     * @param list
     */
    public void append(JSONArray list) {
        // Each element goes through append(JSONObject), so in non-random modes the next track is
        // recomputed and 6013 posted once per element.
        LogUtil.i(LOGTAG, "append musics");
        if (null == mMusicList) {
            mMusicList = new JSONArray();
        }
        if (null != list && 0 != list.length()) {
            for (int i = 0; i < list.length(); i++) {
                try {
                    JSONObject music = list.getJSONObject(i);
                    append(music);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 插入一首歌(在指定位置)
     *
     * @param idx
     * @param music
     */
    public void insert(int idx, JSONObject music) {
        LogUtil.i(LOGTAG, "insert music    index=" + idx);

        if (mMusicList == null) {
            mMusicList = new JSONArray();
        }
        if (null != music) {
            try {
                mMusicList.put(null);
                // The same backward shift as in add(): [A,B,C] with idx 1 and music X ends as
                // [A,X,B,C], and any tracked index at or after 1 then moves up by one.
                for (int i = mMusicList.length() - 2; i >= idx; i--) {
                    mMusicList.put(i + 1, mMusicList.getJSONObject(i));
                }
                mMusicList.put(idx, music);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            reCaculatePositionAdd(idx);
            mNextMusic=regetNextMusic();
            notifyUpdate();
        }
    }

    /**
     * 插入一系列歌(在指定位置)
     *
     * @param idx
     * @param list
     */
    public void insert(int idx, JSONArray list) {
        LogUtil.i(LOGTAG, "insert musics    index=" + idx);

        if (mMusicList == null) {
            mMusicList = new JSONArray();
        }
        if (null != list && 0 != list.length()) {
            // When idx is at or past the end, the list is appended instead. That path relies on
            // append() to recompute the next track, and it does not shift the tracked positions,
            // since nothing sits after the end.
            if (idx >= mMusicList.length()) {// 判断是否超出数组边界
                append(list);
            } else {
                int size = list.length();
                try {
                    // The list grows by size slots, the old entries from idx onward move up by
                    // size, and the new ones fill the gap. [A,B,C] with idx 1 and [X,Y] gives
                    // [A,X,Y,B,C], and a current index of 2 becomes 4, still pointing at C.
                    for (int i = 0; i < size; i++)
                        mMusicList.put(null);
                    for (int i = mMusicList.length() - 1 - size; i >= idx; i--)
                        mMusicList.put(i + size, mMusicList.getJSONObject(i));
                    for (int i = 0; i < size; i++)
                        mMusicList.put(idx + i, list.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reCaculatePositionAdd(idx,size);
                mNextMusic=regetNextMusic();
                notifyUpdate();
            }
        }
    }

    /**
     * 移除一首歌
     *
     * @param idex
     */
    public void remove(int idex) {
        LogUtil.i(LOGTAG, "remove position =" + idex);
        // An index outside 0 to length-1 leaves everything unchanged. Otherwise the list is
        // rebuilt without that entry.
        if ((mMusicList != null) && idex < mMusicList.length()&&idex>=0) {
            JSONArray newArray = new JSONArray();
            for (int i = 0; i < mMusicList.length(); i++) {
                if (i != idex) {
                    try {
                        newArray.put(mMusicList.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            mMusicList = newArray;
            // Removing the last remaining entry clears both positions to -1 and stops playback
            // through resetData().
            if(mMusicList.length()==0){
                resetData();
            }else {
                List<Integer> delList=new ArrayList<Integer>();
                delList.add(idex);
                // The single index is wrapped in a list so that single and batch removal share the
                // position arithmetic.
                boolean isNeedPlayNextOne=reCaculatePositionRemove(delList);

                if(isNeedPlayNextOne){
                    mCurMusic=reGetCurMusic();
                    mNextMusic=regetNextMusic();
                    // In LIST and ORDER the current index already points at the entry that slid
                    // into the removed slot, and next is set equal to it so that playNextOne()
                    // starts that entry. For [A,B,C] with current B removed, the list becomes
                    // [A,C], the current index stays 1, and C is played.
                    if(play_state==PLAY_STATE_LIST
                            ||play_state==PLAY_STATE_ORDER){
                        mNextMusic=mCurMusic;
                        mNextPosition=mCurPosition;
                    }
                    playNextOne();
                }
                // Runs before the runnable posted by playNextOne() and refreshes mNextMusic from
                // the recalculated next index.
                mNextMusic=regetNextMusic();

                notifyUpdate();
            }
        }
    }

    /**
     * 移除一系列歌
     *
     * @param list
     */
    public void remove(List<Integer> list) {
        LogUtil.i(LOGTAG, "remove musics");
        if (mMusicList != null && list != null && list.size() != 0) {
            JSONArray newArray = new JSONArray();
            for (int i = 0; i < mMusicList.length(); i++) {
                // Indexes in list refer to positions before removal; new Integer(i) relies on
                // Integer equality, so each original index is compared by value.
                if (!list.contains(new Integer(i))) {
                    try {
                        newArray.put(mMusicList.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            mMusicList = newArray;
            if(mMusicList.length()==0){
                resetData();
            }else {
                boolean isNeedPlayNextOne=reCaculatePositionRemove(list);
                if(isNeedPlayNextOne){
                    mCurMusic=reGetCurMusic();
                    mNextMusic=regetNextMusic();

                    if(play_state==PLAY_STATE_LIST
                            ||play_state==PLAY_STATE_ORDER){
                        mNextMusic=mCurMusic;
                        mNextPosition=mCurPosition;
                    }
                    playNextOne();
                }
                mNextMusic=regetNextMusic();
                notifyUpdate();
            }
        }
    }

    /**
     * Clears both tracks and sets both indexes to -1. It then posts 6015 followed by 6013 and asks
     * the player to stop.
     */
    private void resetData(){
        mCurMusic=null;
        mNextMusic=null;
        mCurPosition=-1;
        mNextPosition=-1;
        EvtInfo event = new EvtInfo();
        event.mEvt = 6015;
        postNotify(event);
        notifyUpdate();
        stop();
    }

    public int getPlay_state() {
        return play_state;
    }

    /**
     * One entry inserted at addIndex pushes every tracked index at or after it up by one. With
     * current 3 and next 4, an insertion at 4 gives current 3 and next 5.
     */
    private  void reCaculatePositionAdd(int addIndex){
        if(addIndex<=mCurPosition){
            mCurPosition++;
        }
        if(addIndex<=mNextPosition){
            mNextPosition++;
        }
    }
    /**
     * Same rule for a block. With addCount 2 inserted at 1, a current index of 2 becomes 4.
     */
    private  void reCaculatePositionAdd(int addIndex,int addCount){
        if(addIndex<=mCurPosition){
            mCurPosition+=addCount;
        }
        if(addIndex<=mNextPosition){
            mNextPosition+=addCount;
        }
    }

    /**
     * Returns whether the current track was among the removed indexes. Each tracked index moves
     * down by the number of removed indexes below it, and the play mode then decides the
     * replacement positions.
     */
    private boolean reCaculatePositionRemove(List<Integer> list){
        boolean isNeedPlayNextOne=false;
        LogUtil.e(LOGTAG, "reCaculatePositionRemove:" + play_state);
        if(mMusicList ==null || mMusicList.length() ==0){
            mCurPosition=-1;
            mNextPosition=-1;

            isNeedPlayNextOne=true;
        }else{
            if(list==null || list.size()==0){
            }else{
                // Both membership tests use the positions from before the shift, which is why they
                // come before the subtraction.
                isNeedPlayNextOne=list.contains(new Integer(mCurPosition));
                boolean isNeedCaculateNext=list.contains(new Integer(mNextPosition));
                int indexCur=0;
                int indexNext=0;
                // Example: current 4, next 5, removed [1,2,6]. Two removed indexes lie below 4 and
                // two below 5, so current becomes 2 and next becomes 3.
                for(int i=0;i<list.size();i++){
                    if(list.get(i).intValue()<mCurPosition){
                        indexCur++;
                    }
                    if(list.get(i).intValue()<mNextPosition){
                        indexNext++;
                    }
                }
                mCurPosition-=indexCur;
                mNextPosition-=indexNext;
                switch (play_state){
                    case PLAY_STATE_ONE:
                    case PLAY_STATE_LIST:
                    case PLAY_STATE_ORDER:
                        if(isNeedPlayNextOne) {//当前的被删除
                            // When the removed current track was the last one, its shifted index
                            // equals the new length. For [A,B,C] with current 2 removed, the index
                            // stays 2 in a list of 2, so it wraps to 0, with next 1 in LIST or
                            // ORDER and next 0 in ONE.
                            if (mCurPosition > (mMusicList.length() - 1)) {
                                mCurPosition = 0;
                                if (play_state == PLAY_STATE_ONE) {
                                    mNextPosition = mCurPosition;
                                } else if (play_state == PLAY_STATE_LIST) {
                                    mNextPosition = mCurPosition + 1;
                                } else if (play_state == PLAY_STATE_ORDER) {
                                    mNextPosition = mCurPosition + 1;
                                }
                            }
                        }else{//当前的未被删除
                            if(mCurPosition>(mMusicList.length() -1)){
                                mNextPosition=0;
                            }
                        }
                        break;
                    case PLAY_STATE_RANDOM:
                        // If the current track is removed but the next survives, the next one
                        // (already shifted) becomes current. If both are removed, fresh random
                        // picks are made. Either pick can be -1 when every remaining track is
                        // marked.
                        if(isNeedPlayNextOne && !isNeedCaculateNext){//当前的被删除
                            mCurPosition=mNextPosition;
                        }else if(isNeedPlayNextOne && isNeedCaculateNext){//当前的跟下一首都被删除
                            mCurPosition=caculateNextRandomPosition();
                            mNextPosition=caculateNextRandomPosition();
                        }else if(!isNeedPlayNextOne && isNeedCaculateNext){//下一首被删除
                            mNextPosition=caculateNextRandomPosition();
                        }
                        break;
                }
            }
        }
        return isNeedPlayNextOne;
    }

    /**
     * 设置播放方式
     *
     * @param play_state
     */
    public void setPlay_state(int play_state) {
        // Nothing is recomputed when the mode is unchanged. Switching into random marks a playing,
        // paused or preparing track so that it is not drawn as the next one. The new mode is
        // passed as an argument because the field is assigned only afterwards.
        if(this.play_state!=play_state) {
            if (play_state == PLAY_STATE_RANDOM) {
                if(isPlaying() || isPause() || isPrepareing()){
                    setRandomMark(mCurPosition);
                }
            }
            mNextMusic = calculationNextMusic(play_state);
        }
        this.play_state = play_state;
    }

    /**
     * 获取当前播放时长
     *
     * @return
     */
    public int getDuration() {
        // Returns 0 while the player is preparing; otherwise the player's own value is returned.
        return mPlayer.isPrepareing() ? 0 : mPlayer.getDuration();
    }

    /**
     * 获取当前进度
     *
     * @return
     */
    public int getmCurProgress() {
        return mPlayer.isPrepareing() ? 0 : mPlayer.getCurrentPosition();
    }

    /**
     * 获取当前缓冲值
     *
     * @return
     */
    public int getmCurBuffer() {
        // Derived in update() from the buffering percentage of event 105 and the last known
        // duration.
        return mCurBuffer;
    }

    /**
     * 获取歌曲个数
     *
     * @return
     */
    public int getCount() {
        return mMusicList.length();
    }

    /**
     * Creates an empty list on first access, so this getter never returns null.
     */
    public JSONArray getMusicList() {
        if (null == mMusicList) {
            mMusicList = new JSONArray();
        }
        return mMusicList;
    }

    /**
     * A null input gives an empty list and leaves the table untouched. Any other input replaces
     * the table and is read back in its stored form.
     */
    private JSONArray getMusicList(JSONArray list) {
        JSONArray	musicList = null;
        if (null == list) {
            musicList = new JSONArray();
        } else {
            savePlayerList(list);
            musicList = getPlayerList();
        }
        return musicList;
    }

    private JSONArray getMusicList(JSONArray list, String colName, String mid) {
        JSONArray musicList;
        if (null == list) {
            musicList = new JSONArray();
        } else {
            savePlayerList(list);
            musicList = getOrderPlayerList(colName, mid);
        }
        return musicList;
    }

    public int getCurPosition() {
        return mCurPosition;
    }

    /**
     * 获取当前播放
     *
     * @return
     */
    public JSONObject getCurMusic() {
        return mCurMusic;
    }

    /**
     * 获取下一首
     *
     * @return
     */
    public JSONObject getNextMusic() {
        return mNextMusic;
    }

    /**
     * 设置加载时间标准
     *
     * @param loadSlowTime
     */
    public void setLoadSlowTime(int loadSlowTime) {
        this.loadSlowTime = loadSlowTime;
    }

    /**
     * 设置加载时间标准
     *
     * @param loadFailTime
     */
    public void setLoadFailTime(int loadFailTime) {
        this.loadFailTime = loadFailTime;
    }

    /**
     * 计算下一首位置
     *
     * @param playState
     * @return
     */
    private JSONObject calculationNextMusic(int playState) {
        // Sets mNextPosition according to playState, then loads mNextMusic from that index, posts
        // 6013 and returns it, so a caller that ignores the return value still sees the new next
        // track.
        LogUtil.i(LOGTAG, "calculationNextMusic   play_state" + playState);
        switch (playState) {
            case PLAY_STATE_ORDER: // 顺序
                if (mMusicList != null) {
                    // ORDER has no wrap: in a list of 3 with current 2, the next index becomes -1.
                    if ((mCurPosition + 1) >= 0
                            && (mCurPosition + 1) < mMusicList.length()) {
                        mNextPosition = mCurPosition + 1;
                    } else {
                        mNextPosition = -1;
                    }
                }
                break;
            case PLAY_STATE_ONE: // 单曲
                mNextPosition = mCurPosition;
                break;
            case PLAY_STATE_LIST: // 列表
                if (mMusicList != null) {
                    // LIST wraps: in a list of 3 with current 2, the next index is 0. With current
                    // 1 it is 2.
                    if ((mCurPosition + 1) >= 0
                            && (mCurPosition + 1) < mMusicList.length()) {
                        mNextPosition = mCurPosition + 1;
                    } else if ((mCurPosition + 1) >= mMusicList.length()) {
                        mNextPosition = 0;
                    }
                }
                break;
            case PLAY_STATE_RANDOM: // 随机
                // A single-track list repeats it. Otherwise an unmarked track is drawn, and when
                // all are marked (result -1) the marks are cleared, the current track is marked
                // again and the draw repeats. With 3 tracks all marked and current 1, the second
                // draw picks from {0,2}.
                if(mMusicList.length()==1){
                    mNextPosition = mCurPosition;
                }else {
                    mNextPosition=caculateNextRandomPosition();
                    if(mNextPosition==-1){
                        resetRandomMark();
                        setRandomMark(mCurPosition);
                        mNextPosition=caculateNextRandomPosition();
                    }
                }
                break;
            default:
                break;
        }

        mNextMusic = JSONUtils.getInstance().getJSONObject(mMusicList, mNextPosition);
        notifyUpdate();
        return mNextMusic;
    }

    /**
     * 播放歌曲
     *
     * @param music
     * @param pos
     */
    public void play(JSONObject music, int pos) {
        // The player is reset when it is playing or in the middle of a seek so that it can accept
        // a new source.
        if (isPlaying() || !isSeekCompleted) {
            mPlayer.reset();
        }
        isSeekCompleted = true;
        isToPlayNextOne = true;


        setPauseByFee(false);

        // Playback here and the transceiver control do not run at the same time; a playing
        // transceiver is stopped first.
        if (MyApplication.getInstance().getTransceiverControl().isPlaying()) {
            MyApplication.getInstance().getTransceiverControl().stop();
        }

        LogUtil.i(LOGTAG, "play");
        if (null != music) {
            String path = "";
            // A network track needs connectivity. Without it, event 6011 is posted with an extra,
            // a toast is shown and playback stops, while the current position is left unchanged.
            if (checkMusicIsNet(music)){
                isNet = true;
                if (!NetWorkTool.isNetworkAvailable(context)) {
                    EvtInfo event = new EvtInfo();
                    event.mEvt = 6011;
                    event.mExtra = "isNeedToChangedPlayBg";
                    postNotify(event);
                    ToastUtil.showMessage(context, context.getResources()
                            .getString(R.string.tip_net_err));
                    stop();
                    return;
                }
                path = JSONUtils.getInstance().getString(music, PCK_MUSIC_NET_PATH, "");
                // An empty URL is skipped and the next track is computed and played, unless the
                // next track is this same entry, in which case playback stops.
                if (path.equals("")) {
                    mNextMusic = calculationNextMusic(play_state);
                    if (mNextPosition != pos) {
                        playNextOne();
                    } else {
                        stop();
                    }
                    return;
                }
                // Only network tracks are timed; the local branch cancels any timer still running
                // from an earlier track.
                startCheckLoadingTime();
                //检查是否为限免歌曲
                BaseInfo baseInfo = new BaseInfo();
                baseInfo.setInfoMap(JSONUtils.getInstance().parseKeyAndValueToMap(music));
                if (MyApplication.getInstance().getFeeManager().checkSongLimitFree(baseInfo)) {
                    LogUtil.i(LOGTAG, "限免歌曲，需要数值更新");
                    HBaseApp.post2WorkRunnable(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            } else {
                isNet = false;
                try {
                    // The local path is derived from the track id. If that throws, path stays
                    // empty, the file check fails and the track is skipped the same way as an
                    // empty URL.
                    path = ConstantTools.getMusicPath(JSONUtils.getInstance()
                        .getString(music, PCK_MUSIC_ID, ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                stopCheckLoadingTime();
                // A missing local file leads to the same skip or stop choice as an empty network
                // URL.
                if (!FileUtils.isFileExist(path)) {
                    mNextMusic = calculationNextMusic(play_state);
                    if (mNextPosition != pos) {
                        playNextOne();
                    } else {
                        stop();
                    }
                    return;
                }
            }

            // After the path is resolved, observers receive 6011, then 6014 with the new position
            // as its argument, then 6017.
            EvtInfo event = new EvtInfo();
            event.mEvt = 6011;
            postNotify(event);

            // The position is stored only after the path has been resolved, so a skipped or failed
            // attempt never becomes the current track here.
            mCurPosition = pos;//位置索引的记录
            // In random mode the started track is marked so that it is not drawn again until the
            // marks are cleared.
            if (play_state == PLAY_STATE_RANDOM) {
                setRandomMark(mCurPosition);
            }
            mCurMusic = music;//该歌曲信息的记录

            EvtInfo eventState = new EvtInfo();
            eventState.mEvt = 6014;
            eventState.mArg = mCurPosition;
            postNotify(eventState);

            EvtInfo seekEvent = new EvtInfo();
            seekEvent.mEvt = 6017;
            postNotify(seekEvent);

            // 保存播放行为
            try {
                // Tags the current track object with type "4" before the behaviour record is saved
                // under its id.
                mCurMusic.put("type", "4");
                MyApplication.getInstance().getBehavMgr()
                        .saveBehavior(mCurMusic.getString("id"), "4", "5");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mPlayer.play(path, "",isNet);

            // The next track is computed inside the runnable, against the mCurPosition stored
            // above.
            HBaseApp.post2WorkRunnable(new Runnable() {
                @Override
                public void run() {
                    mNextMusic = calculationNextMusic(play_state);
                }
            });

            notifyUpdate();
        }

    }

    /**
     * Work runs inside the runnable. The fee check applies only to network tracks and only when
     * requested, and the transceiver is stopped before the player resumes.
     */
    public void resume(final boolean isToCheckPlayFee) {
        HBaseApp.post2WorkRunnable(new Runnable() {
            @Override
            public void run() {
                setPauseByFee(false);

                //检查是否为限免歌曲
                BaseInfo baseInfo = new BaseInfo();
                baseInfo.setInfoMap(JSONUtils.getInstance().parseKeyAndValueToMap(mCurMusic));
                if (isToCheckPlayFee && isNet) {
                    if (MyApplication.getInstance().getFeeManager().checkSongLimitFree(baseInfo)) {
                        LogUtil.i(LOGTAG, "限免歌曲，需要数值更新");
                        HBaseApp.post2WorkRunnable(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }


                LogUtil.i("aaa", MyApplication.getInstance().getTransceiverControl().isPlaying() + "" + MyApplication.getInstance().getTransceiverControl().getStatus());
                MyApplication.getInstance().getTransceiverControl().stopCheckLoadingTime();
                MyApplication.getInstance().getTransceiverControl().stop();
                MyApplication.getInstance().getTransceiverControl().changeStop();
                LogUtil.i(LOGTAG, "resume");
                // Only a paused player is resumed. A behaviour record is saved and the current
                // track's JSON is stored in preferences under "pre_recent_record" before resume()
                // is called.
                if (mPlayer != null && mPlayer.isPause()) {
                    //录播放歌曲那时可能会空指针 崩溃
                    if (mCurMusic != null) {
                        //保存播放行为
                        MyApplication.getInstance().getBehavMgr()
                                .saveBehavior((String) baseInfo.getInfo("id"), "4", "5");

                        PreferencesUtils.putString(context, "pre_recent_record",mCurMusic.toString());
                    }

                    mPlayer.resume();

                    EvtInfo event = new EvtInfo();
                    event.mEvt = 6017;
                    postNotify(event);
                }
            }
        });
    }

    /**
     * 暂停
     */
    public void pause() {
        // Each branch posts 6016. A playing player (when not loading) or one in the middle of a
        // seek is paused. A preparing or loading player is stopped instead, and during loading
        // isToPlayNextOne is cleared so a later completion does not advance. Otherwise only the
        // event is sent.
        HBaseApp.post2WorkRunnable(new Runnable() {
            @Override
            public void run() {
                LogUtil.i(LOGTAG, "pause");
                if (mPlayer != null&& ( (mPlayer.isPlaying() && !isLoading) || !isSeekCompleted) ){
                    mPlayer.pause();
                    EvtInfo event = new EvtInfo();
                    event.mEvt = 6016;
                    postNotify(event);
                }else if((mPlayer!=null && mPlayer.isPrepareing()) || isLoading){
                    if(isLoading){
                        isToPlayNextOne=false;
                    }

                    EvtInfo event = new EvtInfo();
                    event.mEvt = 6016;
                    postNotify(event);
                    // stopByPause() runs directly within this runnable rather than posting another
                    // one as stop() would, and the loading timer is cancelled after it.
                    stopByPause();
                    stopCheckLoadingTime();
                }else{
                    EvtInfo event = new EvtInfo();
                    event.mEvt = 6016;
                    postNotify(event);
                }
            }
        });
    }

    /**
     * 拖放
     *
     * @param progress
     */
    public void seekTo(final int progress) {
        // Clears the fee-pause flag, asks the player to seek, then posts 6017.
        HBaseApp.post2WorkRunnable(new Runnable() {
            @Override
            public void run() {
                setPauseByFee(false);
                LogUtil.d(LOGTAG, "seekTo:" + progress);
                mPlayer.seek(progress);
                EvtInfo event = new EvtInfo();
                event.mEvt = 6017;
                postNotify(event);
            }
        });
    }

    /**
     * 停止
     */
    public void stop() {
        // Clears isLoading and the fee flag inside the runnable, then posts 6011 before stopping
        // the player.
        HBaseApp.post2WorkRunnable(new Runnable() {
            @Override
            public void run() {
                isLoading = false;
                setPauseByFee(false);
                LogUtil.d(LOGTAG, "stop");
                if (mPlayer != null) {
                    EvtInfo eventIsNet = new EvtInfo();
                    eventIsNet.mEvt = 6011;
                    postNotify(eventIsNet);

                    mPlayer.stop();
                }
            }
        });
    }

    /**
     * 停止
     */
    public void stopByPause() {
        // Same as stop() but runs on the caller's thread, and it leaves isLoading and the fee flag
        // unchanged.
        LogUtil.d(LOGTAG, "stop");
        if (mPlayer != null) {
            EvtInfo eventIsNet = new EvtInfo();
            eventIsNet.mEvt = 6011;
            postNotify(eventIsNet);

            mPlayer.stop();
        }
    }

    /**
     * 销毁播放器
     */
    public void destoryPlayer() {
        // Destroys the player and cancels the loading timer inside the runnable; mPlayer keeps its
        // reference afterwards.
        HBaseApp.post2WorkRunnable(new Runnable() {
            @Override
            public void run() {
                setPauseByFee(false);
                LogUtil.d(LOGTAG, "destoryPlayer");
                if (mPlayer != null) {
                    mPlayer.destroy();
                    stopCheckLoadingTime();
                }
            }
        });
    }

    /**
     * The three state queries return false when there is no player and otherwise forward to it.
     */
    public boolean isPlaying() {
        if (mPlayer == null) {
            return false;
        } else {
            return mPlayer.isPlaying();
        }
    }

    public boolean isPause() {
        if (mPlayer == null) {
            return false;
        } else {
            return mPlayer.isPause();
        }
    }

    public boolean isPrepareing() {
        if (mPlayer == null) {
            return false;
        } else {
            return mPlayer.isPrepareing();
        }
    }

    /**
     * 播放下一曲
     */
    public void playNextOneByUser() {

        // Shows a toast and returns without posting anything when there is no network, whichever
        // kind of track would be next.
        if(!NetWorkTool.isNetworkAvailable(context)){
            ToastUtil.showMessage(context, context.getResources()
                    .getString(R.string.tip_net_err));
            return;
        }
        HBaseApp.post2WorkRunnable(new Runnable() {
            @Override
            public void run() {
                if (mMusicList != null) {
                    switch (play_state) {
                        // ORDER and RANDOM take the precomputed next track. When mNextMusic is
                        // null the current track and position stay as they are, and that track is
                        // started again.
                        case PLAY_STATE_ORDER:
                        case PLAY_STATE_RANDOM:
                            if (mNextMusic != null) {
                                mCurMusic = mNextMusic;
                                mCurPosition =mNextPosition;
                            }
                            break;
                        // ONE and LIST both step forward and wrap, so a user skip in single mode
                        // moves on instead of repeating. In a list of 3, current 2 goes to 0.
                        case PLAY_STATE_ONE:
                        case PLAY_STATE_LIST:
                            if ((mCurPosition + 1) >= 0
                                    && (mCurPosition + 1) < mMusicList.length()) {
                                mCurMusic = JSONUtils.getInstance().getJSONObject(
                                        mMusicList, mCurPosition + 1);
                                mCurPosition = mCurPosition + 1;
                            } else if ((mCurPosition + 1) >= 0) {
                                mCurMusic = JSONUtils.getInstance().getJSONObject(
                                        mMusicList, 0);
                                mCurPosition = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    isGoOnToPlay = true;
                    play(mCurMusic, mCurPosition);
                }
            }
        });
    }

    /**
     * 播放上一首
     */
    public void playLastOneByUser() {
        if(!NetWorkTool.isNetworkAvailable(context)){
            ToastUtil.showMessage(context, context.getResources()
                    .getString(R.string.tip_net_err));
            return;
        }
        HBaseApp.post2WorkRunnable(new Runnable() {
            @Override
            public void run() {
                if (mMusicList != null) {
                    switch (play_state) {
                        // ORDER does not wrap backward: at index 0 mCurMusic becomes null and
                        // play() reaches no start branch, while the position stays 0.
                        case PLAY_STATE_ORDER:
                            if ((mCurPosition - 1) >= 0
                                    && (mCurPosition - 1) < mMusicList.length()) {
                                mCurMusic = JSONUtils.getInstance().getJSONObject(
                                        mMusicList, mCurPosition - 1);
                                mCurPosition = mCurPosition - 1;
                            } else {
                                mCurMusic = null;
                            }
                            break;
                        case PLAY_STATE_ONE:
                        case PLAY_STATE_LIST:
                        // The other modes, random included, step back by index and wrap from 0 to
                        // the last entry. With 4 tracks, current 0 goes to 3.
                        case PLAY_STATE_RANDOM:
                            if ((mCurPosition - 1) >= 0
                                    && (mCurPosition - 1) < mMusicList.length()) {
                                mCurMusic = JSONUtils.getInstance().getJSONObject(
                                        mMusicList, mCurPosition - 1);
                                mCurPosition = mCurPosition - 1;
                            } else if ((mCurPosition - 1) < 0) {
                                mCurMusic = JSONUtils.getInstance().getJSONObject(
                                        mMusicList, mMusicList.length() - 1);
                                mCurPosition = mMusicList.length() - 1;
                            }
                            break;
                        default:
                            break;
                    }
                    isGoOnToPlay = true;
                    play(mCurMusic, mCurPosition);
                }
            }
        });
    }

    /**
     * Advances to the precomputed next track. When there is none, it only posts 6016 and nothing
     * is played.
     */
    private void playNextOne() {
        HBaseApp.post2WorkRunnable(new Runnable() {
            @Override
            public void run() {
                if (mNextMusic != null) {
                    mCurMusic = mNextMusic;
                    mCurPosition = mNextPosition;
                    isGoOnToPlay = true;
                    play(mCurMusic, mCurPosition);
                } else {
                    EvtInfo event = new EvtInfo();
                    event.mEvt = 6016;
                    postNotify(event);
                }
            }
        });
    }

    /**
     * 开始检测加载时间
     */
    private synchronized void startCheckLoadingTime() {
        // Any earlier timer is cancelled and the counters reset first. A daemon Timer then ticks
        // every 1000 ms with no initial delay.
        stopCheckLoadingTime();
        if (timer == null) {
            timer = new Timer(true);
            myTimerTask = new MyTimerTask();
            timer.schedule(myTimerTask, 0, 1000);
        }
    }

    /**
     * 停止检测加载时间
     */
    private synchronized void stopCheckLoadingTime() {
        // The counters are reset even when no timer exists, so the next timing starts from
        // scratch.
        reClocking();
        if (timer != null) {
            if (myTimerTask != null) {
                myTimerTask.cancel();
                myTimerTask = null;
            }
            timer.cancel();
            timer = null;
        }
    }

    private void reClocking() {
        startTime = -1;
        loadingTime = -1;
        loadedTime = -1;
    }

    /**
     * 启动计时器
     */
    private void startTiming() {
        // The first tick only records the start time. Later ticks compute whole elapsed seconds: a
        // tick 1000 ms after the start gives 1, and checkTime(1) posts 6012.
        if (startTime <= 0) {
            startTime = TimeUtils.getCurrentTimeInLong();
        } else {
            loadingTime = (int) (TimeUtils.getCurrentTimeInLong() - startTime) / 1000;
            checkTime(loadingTime);
        }
    }

    /**
     * 检查时间
     *
     * @param time
     */
    private void checkTime(long time) {
        // Below loadFailTime the loading callbacks run. Exactly at loadFailTime the track is given
        // up, and larger values do nothing. Because the timer is cancelled on failure, that branch
        // runs once per timer.
        if (time < loadFailTime) {
            onLoading(time);
        } else if (time == loadFailTime) {
            // The player is reset and 6008 posted, the timer is cancelled, and the next
            // precomputed track is started.
            isLoading = false;
            mPlayer.reset();
            EvtInfo event = new EvtInfo();
            event.mEvt = 6008;
            postNotify(event);
            stopCheckLoadingTime();
            timer = null;
            myTimerTask = null;
            playNextOne();
        }
    }

    /**
     * 计时过程中加载时的监听回调
     *
     * @param time
     */
    private void onLoading(long time) {
        LogUtil.i(LOGTAG, "loading time:" + time);
        // At 1 second loading is flagged and 6012 posted. At loadSlowTime (6 by default) 6007 is
        // posted, and with no network playback stops, 6009 is posted and timing ends.
        if (time == START_LOADING_TIME) {
            isLoading = true;

            EvtInfo event = new EvtInfo();
            event.mEvt = 6012;
            postNotify(event);
        }
        if (time == loadSlowTime) {
            EvtInfo event = new EvtInfo();
            event.mEvt = 6007;
            postNotify(event);
            if (!NetWorkTool.isNetworkAvailable(context)) {
                stop();
                EvtInfo eventNet = new EvtInfo();
                eventNet.mEvt = 6009;
                postNotify(eventNet);
                stopCheckLoadingTime();
            }
        }
    }

    /**
     * Runs on the Timer thread, so startTiming(), checkTime() and a failure-triggered
     * playNextOne() are all called from there.
     */
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            startTiming();
        }
    }

    /**
     * Each recognised incoming code fills the fresh event, which is posted at the end. An
     * unrecognised code still posts that event without a code assigned here. A null 10004 payload
     * returns before anything is posted.
     */
    @Override
    public void update(Observable observable, Object data) {
        EvtInfo evt = (EvtInfo) data;
        if (null != evt) {
            EvtInfo event = new EvtInfo();
            switch (evt.mEvt) {
                // Player reports its duration: it is stored, forwarded as 6001, and loading timing
                // ends.
                case 101:
                    duration = evt.mArg;
                    event.mEvt = 6001;
                    event.mArg = duration;
                    stopCheckLoadingTime();
                    break;
                // Completion: loading is cleared, 6002 is sent, the counters are reset, and the
                // next track starts unless a pause during loading cleared isToPlayNextOne.
                case 102:

                    isLoading = false;

                    event.mEvt = 6002;
                    reClocking();
                    if(isToPlayNextOne) {
                        playNextOne();
                    }
                    break;
                case 103://拖动点的移动

                    isSeekCompleted =true;
                    isLoading = false;

                    // When the duration is still unknown it is read from the player and queued as
                    // 6001. A progress below the duration then replaces it with 6003. For duration
                    // 200000 and progress 5000, the event sent is 6003 with 5000.
                    if (duration <= 0 && mPlayer != null) {
                        duration = mPlayer.getDuration();
                        event.mEvt = 6001;
                        event.mArg = duration;
                    }
                    mCurProgress = evt.mArg;
                    if (mCurProgress < duration) {
                        event.mEvt = 6003;
                        event.mArg = mCurProgress;
                        stopCheckLoadingTime();
                    }
                    break;
                case 104:
                    event.mEvt = 6004;
                    stopCheckLoadingTime();
                    stop();
                    break;
                // Converts a buffering percentage into milliseconds: with duration 200000 and 25
                // percent, both the event argument and mCurBuffer become 50000.
                case 105:
                    int curPer = evt.mArg;
                    event.mEvt = 6005;
                    event.mArg = duration * curPer / 100;
                    mCurBuffer = duration * curPer / 100;// 计算出当前缓冲位置
                    break;
                // Marks a seek as running and loading as active. For network tracks each new
                // argument value is checked once through checkTime() in a runnable.
                case 106://拖动点开始移动
                    isSeekCompleted = false;//播放器在拖动状态时为false
                    isLoading = true;

                    HBaseApp.post2WorkRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (mCurMusic != null && loadedTime != evt.mArg && isNet) {
                                loadedTime = evt.mArg;
                                checkTime(loadedTime);
                            }
                        }
                    });
                    break;
                // Fee result: flag "4" with playfree "2" pauses playback, marks it as a fee pause,
                // blocks automatic continuation and copies both values into the current track. Any
                // other flag clears the fee pause, copies the values and allows continuation.
                case 10004:
                    BaseInfo baseInfo = (BaseInfo) evt.mObject;
                    if (baseInfo != null) {
                        if (baseInfo != null && baseInfo.getInfo("flag").equals("4")) {
                            if (baseInfo.getInfo("playfree").equals("2")) {
                                setPauseByFee(true);
                                pause();
                                isGoOnToPlay = false;
                                if (mCurMusic != null) {
                                    try {
                                        mCurMusic.put("flag", (String) baseInfo.getInfo("flag"));
                                        mCurMusic.put("playfree", (String) baseInfo.getInfo("playfree"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else if (baseInfo != null && mCurMusic != null) {
                            setPauseByFee(false);
                            try {
                                mCurMusic.put("flag", (String) baseInfo.getInfo("flag"));
                                mCurMusic.put("playfree", (String) baseInfo.getInfo("playfree"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            isGoOnToPlay = true;
                        }
                    } else {
                        return;
                    }
                    break;
            }
            postNotify(event);
        }
    }

    /**
     * 更新列表中相应歌曲信息
     *
     * @param UPDATE
     */
    public void updatePlayList(JSONObject UPDATE) {
        // Replaces only the first entry whose id matches. A missing id reads as "0" on both sides,
        // so an update without an id replaces the first entry that also lacks one.
        if (null != UPDATE) {
            String mid = JSONUtils.getInstance().getString(UPDATE, "id", "0");
            if (mMusicList != null && mMusicList.length() > 0) {
                for (int i = 0; i < mMusicList.length(); i++) {
                    JSONObject musicObject = JSONUtils.getInstance()
                            .getJSONObject(mMusicList, i);
                    String Midtemp = JSONUtils.getInstance().getString(
                            musicObject, "id", "0");
                    if (Midtemp.equals(mid)) {
                        try {
                            mMusicList.put(i, UPDATE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * In org.json, putting a null value removes the key, so after this loop every track is
     * eligible for the random draw again.
     */
    private void resetRandomMark() {
        if(mMusicList!=null) {
            for (int i = 0; i < mMusicList.length(); i++) {
                try {
                    mMusicList.getJSONObject(i).put(PCK_IS_RANDOM, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only the presence of the key matters to the random draw. A position at or past the end is
     * ignored.
     */
    private void setRandomMark(int position){
        if(mMusicList!=null && position<mMusicList.length()) {
            try {
                mMusicList.getJSONObject(position).put(PCK_IS_RANDOM, "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Collects every unmarked index and picks one uniformly. With 5 tracks and marks on 0 and 2,
     * the candidates are [1,3,4] and Math.random()*3 chooses among them. Returns -1 for an empty
     * list or when all tracks are marked.
     */
    private int caculateNextRandomPosition(){
        int random=-1;
        if(mMusicList!=null && mMusicList.length()!=0){
            ArrayList<Integer> positions=new ArrayList<Integer>();
            try {
                for (int i = 0; i < mMusicList.length(); i++) {
                    JSONObject jsonObject=mMusicList.getJSONObject(i);
                    if(jsonObject!=null && (jsonObject.has(PCK_IS_RANDOM) && jsonObject.get(PCK_IS_RANDOM)!=null)){//有标记，不参与随机
                    }else{
                        positions.add(i);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            if(positions.size()==0){//全部已被标记

            }else{
                int loc= (int) (Math.random()*positions.size());
                random=positions.get(loc);
                positions.clear();
            }
        }
        return  random;
    }

    /**
     * A track counts as local when its local path exists and the file is at least downfilesize
     * bytes (0 when absent). Without a local path, it counts as local only if the id-derived file
     * exists, TB_DOWNLOAD_LIST has its voiceurl, and the size test passes. Otherwise it is treated
     * as a network track. Example: downfilesize 1000 with an 800-byte file means network.
     */
    private boolean checkMusicIsNet(JSONObject music){
        boolean isMusicTypeNet=true;
        //存在本地歌曲地址且歌曲文件存在
        if(music!=null && !JSONUtils.getInstance().getString(music, PlayerControl.PCK_MUSIC_LOCAL_PATH, "").equals("")){
            if(FileUtils.isFileExist(JSONUtils.getInstance().getString(music, PlayerControl.PCK_MUSIC_LOCAL_PATH, ""))
                    && FileUtils.getFileSize(JSONUtils.getInstance().getString(music, PlayerControl.PCK_MUSIC_LOCAL_PATH, "")) >= Integer.parseInt(JSONUtils.getInstance().getString(music,"downfilesize","0"))) {
                isMusicTypeNet = false;
            }else{
                isMusicTypeNet=true;
            }
        }else{
            // An exception here, such as a non-numeric downfilesize, is caught and leaves the
            // initial value, so the track is treated as a network track.
            try {
                //根据本地歌曲id获取下载文件，且下载列表中存在该歌曲记录
                if(FileUtils.isFileExist(ConstantTools.getMusicPath(JSONUtils.getInstance ()
                                .getString(music, "id", "")))
                          && SQLiteManager.getInstance().isHasInfors("TB_DOWNLOAD_LIST", JSONUtils.getInstance ()
                                 .getString(music, "voiceurl", ""))
                          && FileUtils.getFileSize(ConstantTools.getMusicPath(JSONUtils.getInstance ()
                                .getString(music, "id", ""))) >= Integer.parseInt(JSONUtils.getInstance ().getString(music,"downfilesize","0"))
                        ){
                    isMusicTypeNet = false;
                }else{
                    isMusicTypeNet=true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isMusicTypeNet;
    }
}

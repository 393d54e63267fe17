/*
 * Keeps a queue of audio file downloads keyed by URL, stores each entry as a row in
 * TB_DOWNLOAD_LIST, and runs at most MAX_DOWNLOAD_NUM of them at once through Downloader objects.
 * The add methods and startUndoneDownList create a Downloader for each URL and append the URL to
 * downList, then either start it or set it waiting. Each Downloader is given mHandler, which
 * handles progress (what 1) and failure (what 2) messages keyed by URL. When a slot frees up
 * through completion, failure, pause or a storage problem, startWaitDown walks downList in order
 * and starts the next waiting entry. downloaders, downList and downloadingSet are shared by every
 * method, and stopDownList sets them to null.
 */
package com.brinofen.ivrclient.down;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.control.NotifyManager;
import com.brinofen.ivrclient.data.ConstantTools;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.db.DBTableInfo;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.xlzs03ivrclient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.zalvilor.bean.EvtInfo;
import org.zalvilor.utils.FileUtils;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.NetWorkTool;
import org.zalvilor.utils.ToastUtil;

/**
 * 类说明：下载管理类
 */
public class DownLoaderList extends Observable {
    /**
     * Cap on concurrent transfers. Every start path compares downloadingSet.size() against it.
     * With 1, starting one URL leaves all others waiting until startWaitDown promotes them.
     */
    private final int MAX_DOWNLOAD_NUM = 1; // 最大下载任务数量
    private final String LOGTAG = DownLoaderList.class.getSimpleName();

    /**
     * Used for toasts, string resources and network checks, and handed to each Downloader.
     */
    Context context;
    /**
     * Queue order of URLs. startWaitDown and startAllDownList walk it front to back, so earlier
     * entries get a free slot first. A URL is only appended when it is not already present.
     */
    private List<String> downList = new ArrayList<String>(); // 下载列表
    /**
     * One Downloader per managed URL. A URL missing here counts as not queued, so startWaitDown
     * never promotes it even if it is still in downList.
     */
    private Map<String, Downloader> downloaders = new HashMap<String, Downloader>(); // 下载器
    /**
     * Bytes received so far per URL. It is seeded with the resume offset when a Downloader is
     * created and increased by each progress message in mHandler.
     */
    private Map<String, Integer> haveDownMap = new HashMap<String, Integer>();
    /**
     * Total size per URL, taken from the downfilesize field. It is the divisor for every percent
     * that mHandler computes.
     */
    private Map<String, Integer> fileSizeMap = new HashMap<String, Integer>(); // 下载文件大小map
    /**
     * URLs accepted by the add paths since the last clearAddSet. addDownUrl(List) compares its
     * size before and after to tell whether anything new was queued.
     */
    private HashSet<String> addSet = new HashSet<String>(); // 添加set
    /**
     * URLs holding a transfer slot. Its size is what gets compared with MAX_DOWNLOAD_NUM, so every
     * path that stops a transfer has to remove the URL here, or the slot stays taken.
     */
    private HashSet<String> downloadingSet = new HashSet<String>();

    public DownLoaderList(Context context) {
        this.context = context;
    }

    /**
     * Called from mHandler once a URL has received at least its full size, after its Downloader
     * has been dropped.
     */
    OnFinishListener onFinishListener;
    /**
     * Called after pauses, starts, failures and queue changes so that a UI can re-read the
     * download states.
     */
    OnStateChangeListener onStateChangeListener;

    public interface OnFinishListener {
        public void onfinish(String url);
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    public interface OnStateChangeListener {
        public void downStateChange();
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    /**
     * Observable only delivers to observers when the changed flag is set, so setChanged comes
     * before notifyObservers. The check skips both when no observer is registered. The add paths
     * send event code 8000 through here.
     */
    void postNotify(EvtInfo event) {
        if (countObservers() > 0) {
            setChanged();
            notifyObservers(event);
        }
    }

    /**
     * Replaces the running byte count for a URL. Later progress messages add to this value, so it
     * becomes the new baseline for the percent.
     */
    public void changeHaveDown(String url, int haveDown) {
        haveDownMap.put(url, haveDown);
    }

    /**
     * Handler() binds to the Looper of the thread that constructs this object, so messages from
     * the Downloaders are processed one at a time on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Progress message: obj is the URL and arg1 is the number of bytes just written. The
            // URL must already be in haveDownMap and fileSizeMap, which the add and restore paths
            // fill before starting. Example: size 4000, count 1000 and arg1 1000 give a count of
            // 2000 and 50 percent.
            if (msg.what == 1) {
                String url = (String) msg.obj;
                int writeNum = msg.arg1;
                int currentSend = haveDownMap.get(url);

                currentSend += writeNum;
                haveDownMap.put(url, currentSend);

                DownloadProgress.getInstance().setPercent(url,
                        (currentSend * 100) / (fileSizeMap.get(url)));
                // Writes are added whole, so the count can pass the size; hence >= rather than ==.
                if (currentSend >= fileSizeMap.get(url)) {
                    // The slot is released before the listener and startWaitDown run, because
                    // startWaitDown needs a free slot to start the next waiting URL.
                    DownLoaderList.this.downloadingSet.remove(url);
                    if (downloaders.get(url) != null) {
                        downloaders.get(url).reset();
                        downloaders.remove(url); // 移除完成的下载
                        downList.remove(url); // 移除下载列表中的下载项
                    }
                    if (onFinishListener != null) {
                        onFinishListener.onfinish(url);
                    }
                    DownloadProgress.getInstance().removeProgress(url);

                    startWaitDown();
                }
            } else if (msg.what == 2) { // 下载失败
                // Failure message: the Downloader stays registered while its progress status is
                // set and its slot goes to the next waiting entry.
                String url = (String) msg.obj;
                DownloadProgress.getInstance().setStatus(url);
                downloadingSet.remove(url);
                startWaitDown();
            }
        }
    };

    /**
     * 判断 是否有下载任务
     * 
     * @return
     */
    public boolean isHaveTask(String url) {
        // True while any Downloader is registered for the URL, whatever its state, including
        // paused or failed.
        return downloaders != null && downloaders.containsKey(url);
    }

    /**
     * Returns false after stopDownList, because that call sets the map to null.
     */
    public boolean isHaveTask() {
        return downloaders != null && downloaders.size() != 0;
    }

    /**
     * 停止正在下载的任务并开始未下载的任务
     * 
     * @param url
     */
    public void pauseOrStart(String url) {
        // The network is checked first. Without a network the task is marked failed and its slot
        // freed, even if it was paused, and the method returns before the storage check.
        boolean flag = !NetWorkTool.isNetworkAvailable(context);
        if (downloaders == null || downloaders.get(url) == null) {
            return;
        }
        if (flag) {
            downloaders.get(url).error();
            downloadingSet.remove(url);
            ToastUtil.showMessage(context, context.getString(R.string.tip_net_err));
            if (onStateChangeListener != null) {
                onStateChangeListener.downStateChange();
            }
            return;
        }
        // Toggle by state. A running task is paused and its slot given to the next waiting one. A
        // paused or failed task is resumed if a slot is free, otherwise set waiting. A waiting
        // task is paused. Example with a cap of 1: pausing A lets startWaitDown start waiting B,
        // and tapping A again sets A waiting.
        if (FileUtils.isHaveSDCard() && FileUtils.getAvailaleDisk()) {// 有sd卡

            if (downloaders.get(url).isdownloading()) {
                downloaders.get(url).pause();
                downloadingSet.remove(url);
                startWaitDown();
            } else if (downloaders.get(url).isPause() || downloaders.get(url).isError()) {
                // The contains check keeps a URL that still holds a slot from being started twice.
                if (!downloadingSet.contains(url) && downloadingSet.size() < MAX_DOWNLOAD_NUM) {
                    downloaders.get(url).getDownloaderInfors();
                    downloaders.get(url).download();
                    downloadingSet.add(url);
                } else {
                    downloaders.get(url).waitDown();
                }
            } else if (downloaders.get(url).isWaiting()) {
                downloaders.get(url).pause();
            }

            if (onStateChangeListener != null) {
                onStateChangeListener.downStateChange();
            }
        } else {// 无sd卡
            noSD(url);
        }
    }

    /**
     * Shared promotion step, called whenever a slot may have freed. It updates the notification,
     * then starts registered downList entries that are not running, paused or failed, in list
     * order. Paused and failed entries are passed over, so they restart only through pauseOrStart
     * or startAllDownList.
     */
    private void startWaitDown() {
        noDataShowNotify();
        if (downList != null) {
            for (int i = 0; i < downList.size(); i++) {
                String url = downList.get(i);
                // Blank entries are skipped rather than looked up.
                if (url == null || url.equals("")) {
                    continue;
                }
                if (downloaders.containsKey(url)) {
                    if (!(downloaders.get(url) != null && (downloaders.get(url).isdownloading()
                            || downloaders.get(url).isPause() || downloaders.get(url).isError()))) {
                        // Once all slots are taken no later entry can start either, so the walk
                        // ends.
                        if (downloadingSet.size() < MAX_DOWNLOAD_NUM) {
                            downloaders.get(url).getDownloaderInfors();
                            downloaders.get(url).download();
                            if (downloadingSet != null) {
                                downloadingSet.add(url);
                            }
                        } else {
                            break;
                        }
                    }
                }
            }

            if (onStateChangeListener != null) {
                onStateChangeListener.downStateChange();
            }
        }
    }

    /**
     * 将正在下载和等待中的任务全部置为失败
     */
    public void failAllDownload() {
        // Only running and waiting tasks are failed; paused ones keep their state. All slots are
        // released at once, and nothing is promoted because every waiting task was just failed
        // too.
        if (downloaders != null) {
            for (Map.Entry<String, Downloader> entry : downloaders.entrySet()) {
                if (downloaders.get(entry.getKey()).isdownloading() || downloaders.get(entry.getKey()).isWaiting()) {
                    downloaders.get(entry.getKey()).error();
                }
            }
            downloadingSet.clear();
            if (onStateChangeListener != null) {
                onStateChangeListener.downStateChange();
            }
        }
    }

    /**
     * These three lookups read downloaders without a null check, so they need stopDownList not to
     * have run.
     */
    public boolean isLoading(String url) {
        Downloader underDownload = downloaders.get(url);
        return (underDownload != null && underDownload.isdownloading());
    }
    
    public boolean isPause(String url) {
        Downloader downloader = downloaders.get(url);
        return (downloader!=null && downloader.isPause());
    }
    
    public boolean isError(String url) {
        Downloader downloader = downloaders.get(url);
        return (downloader!=null && downloader.isError());
    }

    /**
     * Queues a batch in two steps. A first pass only counts entries and sets initial percents in
     * order to choose the toast. Then down(list) inserts and starts the entries. Returns true when
     * at least one URL entered addSet, meaning a new Downloader was created that was not already
     * running.
     */
    public boolean addDownUrl(Context context, List<BaseInfo> list) {
        if (list != null) {// 下载保存数据库
            int hadCount = 0; // 已经在下载队列的数量
            int downOver = 0; // 已经存在的，并且下载完成的数量
            if (addSet == null) {
                addSet = new HashSet<String>();
            }
            int addNumber = addSet.size();
            for (int i = 0; i < list.size(); i++) {
                BaseInfo info = list.get(i);
                String urlstr = (String) info.getInfo("voiceurl");
                String localfile = "";
                try {
                    localfile = ConstantTools.getMusicPath((String) info
                            .getInfo("id"));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                String downfilesize = (String) info.getInfo("downfilesize");

                // A size of false or 0 is skipped with a toast. Any other value must parse as an
                // int, so a null or non-numeric size makes parseInt throw NumberFormatException.
                if (downfilesize != null && (downfilesize.equals("false") || downfilesize.equals("0"))) {
                    ToastUtil.showMessage(context, context.getString(R.string.down_file_not_exist));
                    // 如果文件大小有问题，不创建下载，跳到下一条
                    continue;
                }
                String infoPath = "";
                try {
                    infoPath = ConstantTools.getInfoPath((String) info.getInfo("id"));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                int fileSize = Integer.parseInt(downfilesize);

                // Checked before down(list) inserts anything, so hadCount counts only rows that
                // existed before this call.
                boolean ishas = SQLiteManager.getInstance().isHasInfors(
                        "TB_DOWNLOAD_LIST", urlstr);
                if (ishas) {
                    hadCount++;
                }
                if (!downloaders.keySet().contains(urlstr)) {
                    String dlcnum = (String) info.getInfo("DL_CNUM");

                    if (dlcnum == null || dlcnum.equals("")) {
                        dlcnum = "0";
                    }
                    int downLoaded = Integer.parseInt(dlcnum);
                    // Only URLs without a Downloader can count as finished. A stored byte count at
                    // or above the size marks the file as complete.
                    if (downLoaded >= fileSize) {
                        downOver++;
                        continue;
                    }

                    noDataShowNotify();
                    DownloadProgress.getInstance().setPercent(urlstr, (downLoaded * 100) / fileSize);
                    if (!downloadingSet.contains(urlstr)
                            && (downloadingSet.size() < MAX_DOWNLOAD_NUM)) {
                        ;
                    } else {
                        if (!downloadingSet.contains(urlstr)) {
                        } else {
                        }
                    }
                }
            }
            // 在下载管理`添加时`根据设置提示相关语句
            if (MyApplication.getInstance().getSysCfg().isToPoastAddDownFinish) {
                // Example with three items: if all three are already stored and all three are
                // finished, the repeat tip shows. If all are stored but only two are finished, or
                // if any item is new, the added message shows.
                if ((list.size() == hadCount) && (list.size() != downOver)) {
                    ToastUtil.showMessage(context, context.getString(R.string.download_add_all));// 都在队列中，但是没有下载完
                } else if ((list.size() == hadCount) && (list.size() == downOver)) {
                    ToastUtil.showMessage(context,
                            context.getString(R.string.download_list_repeat_tip));// 都在队列中，并且都已经完成
                } else {
                    ToastUtil.showMessage(context, context.getString(R.string.download_add_all));
                }
            }

            down(list);
            return addNumber < addSet.size();
        }
        return false;
    }

    /**
     * Per item, does the same work as the single-item addDownUrl, with two differences. An
     * existing row is used as passed in rather than reloaded from the table. The observer event is
     * posted only once at the end, and only when the config flag is set.
     */
    private void down(final List<BaseInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            BaseInfo info = list.get(i);
            String urlstr = (String) info.getInfo("voiceurl");
            String localfile = "";
            try {
                localfile = ConstantTools.getMusicPath((String) info.getInfo("id"));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            String downfilesize = (String) info.getInfo("downfilesize");
            if (downfilesize != null && (downfilesize.equals("false") || downfilesize.equals("0"))) {
                ToastUtil.showMessage(context, context.getString(R.string.down_file_not_exist));
                // 如果文件大小有问题，不创建下载，跳到下一条
                continue;
            }
            String infoPath = "";
            try {
                infoPath = ConstantTools.getInfoPath((String) info.getInfo("id"));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            int fileSize = Integer.parseInt(downfilesize);

            boolean ishas = SQLiteManager.getInstance().isHasInfors("TB_DOWNLOAD_LIST",
                    urlstr);
            // A URL not yet stored gets a new row in state 4 with 0 bytes. Any file left at its
            // music or info path is deleted so that the download starts from nothing.
            if (!ishas) {
                info.saveInfo("BR_FNAME", localfile);
                info.saveInfo("downfilesize", info.getInfo("downfilesize"));
                info.saveInfo("DL_CNUM", "0");
                info.saveInfo("DL_STATE", "4");
                SQLiteManager.getInstance().saveDate("TB_DOWNLOAD_LIST", info);
                if (downList == null) {
                    downList = new ArrayList<String>();
                }
                if (!downList.contains(urlstr)) {
                    downList.add(urlstr);
                }
                if (FileUtils.isFileExist(localfile)) {
                    FileUtils.deleteFile(localfile);
                }
                if (FileUtils.isFileExist(infoPath)) {
                    FileUtils.deleteFile(infoPath);
                }
            }

            if (!downloaders.keySet().contains(urlstr)) {
                String dlcnum = (String) info.getInfo("DL_CNUM");

                if (dlcnum == null || dlcnum.equals("")) {
                    dlcnum = "0";
                }
                int downLoaded = Integer.parseInt(dlcnum);
                // A stored count at or above the size means the file is complete, so no Downloader
                // is created for it.
                if (downLoaded >= fileSize) {
                    continue;
                }

                if (!downList.contains(urlstr)) {
                    downList.add(urlstr);
                }
                // The Downloader gets mHandler for its reports, plus the total size and the resume
                // offset.
                Downloader downloader = new Downloader(urlstr, localfile, context,
                        this.mHandler, fileSize, downLoaded);
                downloaders.put(urlstr, downloader);
                if (!downList.contains(urlstr)) {
                    downList.add(urlstr);
                }

                noDataShowNotify();
                // A Downloader that already reports running right after construction is not
                // counted, tracked or started again.
                if (downloader.isdownloading()) {
                    continue;
                }
                addSet.add(urlstr);

                // mHandler reads both maps for every progress message from this URL, so they are
                // filled before the start below.
                haveDownMap.put(urlstr, downLoaded);
                fileSizeMap.put(urlstr, fileSize);

                DownloadProgress.getInstance().setPercent(urlstr, (downLoaded * 100) / fileSize);
                // The URL takes the slot before the storage check, so when storage is missing noSD
                // has a slot to release and can let startWaitDown try the next entry.
                if (!downloadingSet.contains(urlstr)
                        && (downloadingSet.size() < MAX_DOWNLOAD_NUM)) {
                    downloadingSet.add(urlstr);
                    if (FileUtils.isHaveSDCard() && FileUtils.getAvailaleDisk()) {// 有sd卡
                        downloader.download();
                        if (onStateChangeListener != null) {
                            onStateChangeListener.downStateChange();
                        }
                    } else {// 无sd卡
                        // The one-second delay only postpones the low-space toast; the pause and
                        // slot release inside noSD happen at once.
                        noSD(urlstr, 1 * 1000);
                    }
                } else {
                    if (!downloadingSet.contains(urlstr)) {
                        downloader.waitDown();
                    }
                }
            }

        }
        if (MyApplication.getInstance().getSysCfg().isToPoastAddDownFinish) {
            EvtInfo evtinfo = new EvtInfo();
            evtinfo.mEvt = 8000;
            postNotify(evtinfo);
        }
    }

    /**
     * Queues one item. If the item is already in the table, it is reloaded from there and its row
     * rewritten. If its audio file is gone, the stored progress is reset to 0 and the in-memory
     * Downloader dropped, so a fresh one starts from the beginning. Otherwise an existing
     * Downloader is kept and nothing new starts.
     */
    public void addDownUrl(Context context, BaseInfo info) {
        String urlstr = (String) info.getInfo("voiceurl");
        LogUtil.print(5, LOGTAG, "addDownUrl urlstr:" + urlstr);
        if (urlstr == null || urlstr.equals("")) {
            // 如果该文件的下载地址有问题，不创建下载，提示异常语句
            ToastUtil.showMessage(context,
                    context.getString(R.string.toast_download_nourl));

        } else {

            String localfile = "";
            try {
                localfile = ConstantTools.getMusicPath((String) info
                        .getInfo("id"));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            String downfilesize = (String) info.getInfo("downfilesize");

            if (downfilesize != null
                    && (downfilesize.equals("false") || downfilesize.equals("0"))) {
                // 如果文件大小有问题，不创建下载，提示无法下载
                ToastUtil.showMessage(context, context.getString(R.string.down_file_not_exist));
            } else {
                int fileSize = Integer.parseInt(downfilesize);
                String infoPath = "";
                try {
                    infoPath = ConstantTools.getInfoPath((String) info
                            .getInfo("id"));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                boolean ishas = SQLiteManager.getInstance().isHasInfors(
                        "TB_DOWNLOAD_LIST", urlstr);
                if (!ishas) {
                    info.saveInfo("BR_FNAME", localfile);
                    info.saveInfo("downfilesize",
                            info.getInfo("downfilesize"));
                    info.saveInfo("DL_CNUM", "0");
                    info.saveInfo("DL_STATE", "4");
                    SQLiteManager.getInstance().saveDate("TB_DOWNLOAD_LIST", info);
                    if (downList == null) {
                        downList = new ArrayList<String>();
                    }
                    if (!downList.contains(urlstr)) {
                        downList.add(urlstr);
                    }
                    if (FileUtils.isFileExist(localfile)) {
                        FileUtils.deleteFile(localfile);
                    }
                    if (FileUtils.isFileExist(infoPath)) {
                        FileUtils.deleteFile(infoPath);
                    }
                } else {// 已在下载列表中的相同文件
                    // Single quotes in the URL are doubled, which is the SQL string-literal
                    // escape, so the where clause stays a single literal.
                    info = SQLiteManager.getInstance().getBaseInfo(
                            "TB_DOWNLOAD_LIST",
                            DBTableInfo.COL_BUSINESS_DETAIL_RECORD,
                            "voiceurl='" + urlstr.replace("'", "''") + "'");
                    // The row is deleted here and saved again below, with its progress reset when
                    // the file is missing.
                    SQLiteManager.getInstance().deteleBaseInfo("TB_DOWNLOAD_LIST",
                            "voiceurl='" + urlstr.replace("'", "''") + "'");
                    if (!FileUtils.isFileExist(localfile)) {
                        if (FileUtils.isFileExist(infoPath)) {
                            FileUtils.deleteFile(infoPath);
                        }
                        info.saveInfo("DL_CNUM", "0");
                        info.saveInfo("DL_STATE", "4");
                        downloaders.remove(urlstr);
                    }
                    SQLiteManager.getInstance().saveDate("TB_DOWNLOAD_LIST", info);
                }

                if (!downloaders.keySet().contains(urlstr)) {
                    String dlcnum = (String) info.getInfo("DL_CNUM");
                    if (dlcnum == null || dlcnum.equals("")) {
                        dlcnum = "0";
                    }
                    int downLoaded = Integer.parseInt(dlcnum);
                    // Returning here also skips the notification update and the observer event.
                    if (downLoaded >= fileSize) {
                        // 如果该文件已经下载完了，则不创建下载
                        return;
                    }
                    if (!downList.contains(urlstr)) {
                        downList.add(urlstr);
                    }
                    Downloader downloader = new Downloader(urlstr, localfile, context, mHandler, fileSize,
                            downLoaded);
                    this.downloaders.put(urlstr, downloader);
                    if (!downList.contains(urlstr)) {
                        downList.add(urlstr);
                    }

                    noDataShowNotify();
                    if (downloader.isdownloading()) {
                        return;
                    }
                    addSet.add(urlstr);

                    // Unlike down(List), this posts the event whatever the config flag says.
                    EvtInfo evtinfo = new EvtInfo();
                    evtinfo.mEvt = 8000;
                    postNotify(evtinfo);

                    haveDownMap.put(urlstr, downLoaded);
                    fileSizeMap.put(urlstr, fileSize);

                    DownloadProgress.getInstance().setPercent(urlstr, (downLoaded * 100) / fileSize);
                    if (!downloadingSet.contains(urlstr)
                            && (downloadingSet.size() < MAX_DOWNLOAD_NUM)) {
                        downloadingSet.add(urlstr);
                        if (FileUtils.isHaveSDCard() && FileUtils.getAvailaleDisk()) {// 有sd卡
                            downloader.download();
                            if (onStateChangeListener != null) {
                                onStateChangeListener.downStateChange();
                            }
                        } else {// 无sd卡
                            noSD(urlstr, 1 * 1000);
                        }
                    } else {
                        if (!downloadingSet.contains(urlstr)) {
                            downloader.waitDown();
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets the count used by getAddNumber and by the return value of addDownUrl(List).
     */
    public void clearAddSet() {
        if (addSet != null) {
            addSet.clear();
        }
    }

    /**
     * Restores unfinished tasks from the table: rows with DL_STATE 4, oldest _ID first. The first
     * restored row gets the slot and the rest wait. URLs that already have a Downloader are
     * skipped, and restored entries are not added to addSet.
     */
    public void startUndoneDownList() {

        List<BaseInfo> unhandles = SQLiteManager.getInstance().getBaseInfoList(
                "TB_DOWNLOAD_LIST", DBTableInfo.COL_BUSINESS_DETAIL_RECORD,
                "DL_STATE='4'",
                "_ID asc");
        if (unhandles != null) {
            for (int i = 0; i < unhandles.size(); i++) {
                BaseInfo info = unhandles.get(i);
                String urlstr = (String) info.getInfo("voiceurl");
                String localfile = "";
                try {
                    localfile = ConstantTools.getMusicPath((String) info
                            .getInfo("id"));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                String downfilesize = (String) info.getInfo("downfilesize");
                // Unlike the add paths, a bad size here ends the whole restore. Later rows are not
                // restored, and the notification at the end is not updated.
                if (downfilesize != null
                        && (downfilesize.equals("false") || downfilesize.equals("0"))) {
                    ToastUtil.showMessage(context, context.getString(R.string.down_file_not_exist));
                    return;
                }

                String dlcnum = (String) info.getInfo("DL_CNUM");

                if (dlcnum == null || dlcnum.equals("")) {
                    dlcnum = "0";
                }
                int downLoaded = Integer.parseInt(dlcnum);
                int fileSize = Integer.parseInt(downfilesize);

                if (!downloaders.keySet().contains(urlstr)) {
                    if (!downList.contains(urlstr)) {
                        downList.add(urlstr);
                    }
                    Downloader downloader = new Downloader(urlstr, localfile, context, mHandler, fileSize,
                            downLoaded);
                    this.downloaders.put(urlstr, downloader);
                    if (!downList.contains(urlstr)) {
                        downList.add(urlstr);
                    }

                    if (downloader.isdownloading()) {
                        continue;
                    }
                    haveDownMap.put(urlstr, downLoaded);
                    fileSizeMap.put(urlstr, fileSize);

                    DownloadProgress.getInstance().setPercent(urlstr, (downLoaded * 100) / fileSize);
                    if (!downloadingSet.contains(urlstr)
                            && (downloadingSet.size() < MAX_DOWNLOAD_NUM)) {
                        downloadingSet.add(urlstr);
                        if (FileUtils.isHaveSDCard() && FileUtils.getAvailaleDisk()) {// 有sd卡
                            downloader.download();
                            if (onStateChangeListener != null) {
                                onStateChangeListener.downStateChange();
                            }
                        } else {// 无sd卡
                            // No delay here, so the storage toast shows at once.
                            noSD(urlstr);
                        }
                    } else {
                        if (!downloadingSet.contains(urlstr)) {
                            downloader.waitDown();
                        }
                    }
                }
            }
            // 显示下载通知
            noDataShowNotify();
        }
    }

    /**
     * Pauses every task, then sets downloaders, downloadingSet and downList to null. Afterwards
     * only the methods that null-check downloaders stay usable, because the add, per-URL query and
     * per-URL pause methods read these fields directly.
     */
    public void stopDownList() {
        if (downloaders != null) {
            for (String url : downloaders.keySet()) {
                if (downloaders.get(url) != null) {
                    downloaders.get(url).pause();
                }
            }
            if (onStateChangeListener != null) {
                onStateChangeListener.downStateChange();
            }
            downloaders.clear();
            downloaders = null;
            downloadingSet.clear();
            downloadingSet = null;
            downList.clear();
            downList = null;
        }
    }

    /**
     * 是否正在下载
     */
    public boolean isHaveDownloading() {
        if (downloaders != null) {
            for (String url : downloaders.keySet()) {
                if (downloaders.get(url) != null && downloaders.get(url).isdownloading()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every registered task, including waiting ones, is paused and all slots are released.
     * startWaitDown is not called, since nothing is left to promote.
     */
    public void pauseDownList() {
        if (downloaders != null) {
            for (String url : downloaders.keySet()) {
                if (downloaders.get(url) != null) {
                    downloaders.get(url).pause();
                }
            }
            downloadingSet.clear();
            if (onStateChangeListener != null) {
                onStateChangeListener.downStateChange();
            }
        }
    }

    /**
     * Each URL is paused if it is running, then unregistered and its slot freed. It stays in
     * downList, but startWaitDown skips it because it only starts URLs that are still in
     * downloaders.
     */
    public void pauseDownList(ArrayList<String> urls) {
        if (downloaders != null) {
            for (int i = 0; i < urls.size(); i++) {
                if (downloaders.get(urls.get(i)) != null && downloaders.get(urls.get(i)).isdownloading()) {
                    downloaders.get(urls.get(i)).pause();
                }
                downloaders.remove(urls.get(i));
                downloadingSet.remove(urls.get(i));
            }
            startWaitDown();
        }
    }

    /**
     * startWaitDown passes over paused entries, so the paused URL is not restarted and the slot
     * goes to the next waiting one.
     */
    public void pauseDownList(String url) {
        if (downloaders.get(url) != null) {
            downloaders.get(url).pause();
            downloadingSet.remove(url);
        }
        startWaitDown();
    }

    /**
     * Unregisters the URL without pausing it. A running URL keeps its entry in downloadingSet.
     */
    public void remove(String url) {
        if (downloaders != null) {
            downloaders.remove(url);
            downList.remove(url);
        }
        noDataShowNotify();
    }

    /**
     * Shows the ongoing-download notification while any Downloader is registered and cancels it
     * when none is. On API levels below 11 it does nothing.
     */
    public void noDataShowNotify() {
        if (Build.VERSION.SDK_INT >= 11) {// 3.0以上才有的
            if (downloaders == null || downloaders.size() == 0) {
                NotifyManager.getInstance(context).cancelRunNotify();
            } else {
                NotifyManager.getInstance(context).haveDownShow();
            }
        }
    }

    /**
     * 是否正在下载
     */
    public boolean isDownloading() {
        // Gives the same result as isHaveDownloading.
        if (downloaders != null && downloaders.size() > 0) {
            for (Map.Entry<String, Downloader> entry : downloaders.entrySet()) {
                String key = entry.getKey();
                if (downloaders.get(key) != null && downloaders.get(key).isdownloading()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取任务条数
     */
    public int getAddNumber() {
        return addSet == null ? 0 : addSet.size();
    }

    /**
     * Reports storage problems and takes a task off its slot. The toast depends on the config
     * flag; a missing card is reported first and low space second. Given a URL, the task is
     * paused, its progress status set, its slot freed and the next waiting task started. A null
     * URL only shows the toast, which is how startAllDownList uses it.
     */
    private void noSD(String url) {
        if (MyApplication.getInstance().getSysCfg().isToPoastAddDownFinish) {
            if (!FileUtils.isHaveSDCard()) {// 无sd卡
                ToastUtil.showMessage(context, context.getString(R.string.no_sdcard));
            } else if (!FileUtils.getAvailaleDisk()) {// sd卡空间不足
                ToastUtil.showMessage(context, context.getString(R.string.not_enough_sdcard));
            }
        }
        if (url == null) {
            return;
        }
        if (downloaders.get(url) != null) {
            downloaders.get(url).pause();
        }
        DownloadProgress.getInstance().setStatus(url);
        downloadingSet.remove(url);
        startWaitDown();
    }

    /**
     * Works like noSD(String), except that the low-space toast is deferred by time milliseconds
     * through HBaseApp.post2UIDelayed. The no-card toast still shows at once.
     */
    private void noSD(final String url, long time) {// 添加下载进来的情况
        if (MyApplication.getInstance().getSysCfg().isToPoastAddDownFinish) {
            if (!FileUtils.isHaveSDCard()) {// 无sd卡
                ToastUtil.showMessage(context, context.getString(R.string.no_sdcard));
            } else if (!FileUtils.getAvailaleDisk()) {// sd卡空间不足
                HBaseApp.post2UIDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMessage(context,
                                context.getString(R.string.not_enough_sdcard));
                    }
                }, time);
            }
        }
        if (url == null) {
            return;
        }
        if (downloaders.get(url) != null) {
            downloaders.get(url).pause();
        }
        DownloadProgress.getInstance().setStatus(url);
        downloadingSet.remove(url);
        startWaitDown();
    }

    /**
     * Starts each registered downList entry that is not running, in list order and up to the cap,
     * and sets the rest waiting; paused and failed entries are included. Storage is only reported
     * by the toast from noSD(null) and does not stop the loop. Example with a cap of 1 and A, B, C
     * idle: A starts, while B and C wait.
     */
    public void startAllDownList() {
        noSD(null);

        if (downloaders != null && downList != null) {
            for (int i = 0; i < downList.size(); i++) {
                if (downloaders.get(downList.get(i)) != null
                        && !downloaders.get(downList.get(i)).isdownloading()
                        && (downloadingSet.size() < MAX_DOWNLOAD_NUM)) {
                    downloadingSet.add(downList.get(i));
                    downloaders.get(downList.get(i)).download();
                } else {
                    if (downloaders.get(downList.get(i)) != null
                            && !downloaders.get(downList.get(i)).isdownloading()) {
                        downloaders.get(downList.get(i)).waitDown();
                    }
                }
            }

            if (onStateChangeListener != null) {
                onStateChangeListener.downStateChange();
            }
        }
    }
}

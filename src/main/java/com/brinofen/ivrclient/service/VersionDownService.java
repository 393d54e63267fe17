/*
 * Downloads an update package and hands it to the installer, driven by start intents whose "type"
 * extra picks a step. Type 1 stores the URL, version and file name and builds the notification;
 * type 2 downloads; type 3 launches the installer and stops the service. The download runs in an
 * AsyncTask writing "<name>.tmp", posting percent progress to one notification. On success it
 * renames the file, shows completion and opens UpdateToastActivity; on failure it shows a failure
 * notification. Type 1 must come first: the others read the fields it sets, and isDownloading
 * blocks a second concurrent download.
 */
package com.brinofen.ivrclient.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.brinofen.ivrclient.activity.UpdateToastActivity;
import com.brinofen.ivrclient.data.Constant;
import com.brinofen.xlzs03ivrclient.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.zalvilor.utils.FileUtils;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.NetWorkTool;
import org.zalvilor.utils.TimeUtils;
import org.zalvilor.utils.ToastUtil;

public class VersionDownService extends Service {

    private final String LOGTAG = "VersionDownService";

    private String downloadUrl;

    /**
     * One fixed id for notify and cancel, so each progress update replaces the same notification.
     */
    private static final int NOTIFY_DOWNLOAD = 2012;

    private Notification notification;

    /**
     * Set in downloadApp and cleared when showNotification receives 100 or 200 and in
     * onPostExecute.
     */
    private boolean isDownloading = false;

    private String newVersion = "";

    private PendingIntent contentIntent1;

    private PendingIntent contentIntent;

    private Bundle bundle;

    private NotificationManager notificationManager;

    /**
     * Static so the static isExist can read it; when derived from the URL it begins with "/".
     */
    private static String zipFilePath;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        LogUtil.print(Log.ERROR, LOGTAG, "onDestroy()");
        LogUtil.print(Log.ERROR, "VersionDownService", "installUpdate: onDestroy");
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A null intent stops the service; null extras or a type other than 1 to 3 (getInt gives 0
        // when "type" is missing) do nothing.
        if (intent == null) {
            this.stopSelf();
        } else {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int type = bundle.getInt("type");
                LogUtil.e(LOGTAG, "onStart type 1 init; 2 downapp;3installapp:"
                        + type + " startId:" + startId);
                switch (type) {
                    case 1:
                        // An empty path makes init derive the file name from the URL.
                        init(bundle,"");
                        break;
                    case 2:
                        downloadApp();
                        break;
                    case 3:
                        installUpdate();
                        break;
                }
            }

        }

    }

    public void downloadApp() {

        // If the final file already exists, UpdateToastActivity is opened with taskid 114 instead
        // of downloading.
        if (isExist()) {
        	LogUtil.print(Log.ERROR, LOGTAG, "downloadApp  isExist");
            Intent it = new Intent(this, UpdateToastActivity.class);
            if (this.bundle == null)
                bundle = new Bundle();
            this.bundle.putInt("taskid", 114);
            it.putExtras(this.bundle);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(it);
        } else if (isDownloading) {
        	ToastUtil.showMessage(this, R.string.update_version_loading);
        	LogUtil.print(Log.ERROR, LOGTAG, "downloadApp  isDownloading");
        } else {
        	// Set before the task starts, so a second type-2 intent arriving meanwhile takes the
        	// toast branch.
        	isDownloading = true;
        	if (FileUtils.isFileExist(Constant.PATH_APP_DOWNLOAD + zipFilePath)) {
        		LogUtil.print(Log.ERROR, LOGTAG, "downloadApp  isFileExist:" + Constant.PATH_APP_DOWNLOAD + zipFilePath);
        	}else{
        		// Deletes the whole download folder, including any earlier .tmp file, and
        		// recreates it, so each download starts into an empty folder.
        		if (FileUtils.isFolderExist(Constant.PATH_APP_DOWNLOAD)) {
                   FileUtils.deleteFile(Constant.PATH_APP_DOWNLOAD);
                   LogUtil.print(Log.ERROR, LOGTAG, "downloadApp  isFolderExist del");
               }
               FileUtils.creatDirs(Constant.PATH_APP_DOWNLOAD);
               LogUtil.print(Log.ERROR, LOGTAG, "downloadApp  PATH_APP_DOWNLOAD:"+Constant.PATH_APP_DOWNLOAD);
               MyAsyncTask async = new MyAsyncTask();
               async.execute();
               LogUtil.print(Log.ERROR, LOGTAG, "downloadApp  new MyAsyncTask");
           }
        }
    }

    /**
     * doSize is a percent 0 to 99 while running, 100 for completion and 200 for failure. Values
     * other than 100 reuse the Notification built by initNotification, so init must have run.
     */
    public void showNotification(int doSize) {
        if (doSize == 100) {
            notification = new Notification(
                    R.drawable.notificion_downloading_image, "下载完成",
                    TimeUtils.getCurrentTimeInLong());
        }
        // The content view is rebuilt on every call, so each branch sets visibility for both rows.
        notification.contentView = new RemoteViews(this.getPackageName(),
                R.layout.notify_version_update);
        notification.contentView.setTextViewText(R.id.tv_name, "新浪之声 V" + newVersion);
        notification.contentView.setProgressBar(R.id.pb_update, 100, doSize,
                false);
        notification.contentView.setTextViewText(R.id.tv_percent, doSize + "%");
        if (doSize == 100) {
            notification.contentView.setTextViewText(R.id.tv_down_state, "新版本下载完成");
            Intent intent = new Intent(this, UpdateToastActivity.class);
            bundle.putInt("taskid", 113);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 100 keeps this PendingIntent distinct from the in-progress one made
            // with code 0, so FLAG_UPDATE_CURRENT does not overwrite its taskid.
            contentIntent = PendingIntent.getActivity(this, doSize, intent,
            		PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = contentIntent;
            notification.contentView.setViewVisibility(R.id.ll_update_pro,
                    View.GONE);
            notification.contentView.setViewVisibility(R.id.ll_state,
                    View.VISIBLE);
            // The activity is also started directly, not only when the notification is tapped.
            this.startActivity(intent);
        } else if (doSize == 200) {
            notification.contentView.setTextViewText(R.id.tv_down_state, "新版本下载失败");
            // Tapping the failure notification sends a broadcast with this action, and
            // FLAG_AUTO_CANCEL removes the notification on that tap.
            Intent intent = new Intent("com.brinofen.nodata");
            notification.contentIntent = PendingIntent.getBroadcast(this,
                    doSize, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.contentView.setViewVisibility(R.id.ll_update_pro,
                    View.GONE);
            notification.contentView.setViewVisibility(R.id.ll_state,
                    View.VISIBLE);
        } else {
            // Progress updates tap through to UpdateToastActivity with taskid 115, set up in
            // initNotification.
            notification.contentIntent = contentIntent1;
            notification.contentView
                    .setViewVisibility(R.id.ll_state, View.GONE);
            notification.contentView.setViewVisibility(R.id.ll_update_pro,
                    View.VISIBLE);
        }
        notificationManager.notify(NOTIFY_DOWNLOAD, notification);
        // 100 and 200 are the two terminal states, so only they end the download.
        if(doSize == 100 || doSize == 200)
        	isDownloading = false;
    }

    public void clearNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFY_DOWNLOAD);
        }
    }

    /**
     * Moves the finished .tmp file to the name isExist checks, which lets a later type-2 intent
     * skip downloading.
     */
    private void renameFile(){
        File oldFile = new File((Constant.PATH_APP_DOWNLOAD+zipFilePath+".tmp"));
        File newFile = new File((Constant.PATH_APP_DOWNLOAD+zipFilePath));
        oldFile.renameTo(newFile);
    }
    
    

    /**
     * Runs the transfer off the main thread; publishProgress routes percentages to
     * onProgressUpdate and the result string to onPostExecute.
     */
    class MyAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            String result = null;
            HttpURLConnection httpURLConnection = null;
            InputStream in = null;
            RandomAccessFile threadfile = null;
            String compeleteSize = "1";
            String localfile = Constant.PATH_APP_DOWNLOAD + zipFilePath+".tmp";
            //先新建一个文件

            LogUtil.print(Log.ERROR, LOGTAG, "MyAsyncTask localfile:"+localfile);
            File targetFile = new File(localfile);
            if(!targetFile.exists()){
                try {
                    targetFile.createNewFile();
                    LogUtil.print(Log.ERROR, LOGTAG, "createNewFile:"+localfile);
                } catch (IOException e) {
                    LogUtil.print(Log.ERROR, LOGTAG, "createNewFile IOException:"+e.getMessage());
                    e.printStackTrace();
                }
            }
            try {
                int totalsize = 0;
                int downloadedAllSize = 0;
                // 下载总是从文件开头开始
                if (!compeleteSize.equals("")) {
                    Integer.valueOf(compeleteSize);
                }
                URL url = new URL(downloadUrl);
                httpURLConnection = (HttpURLConnection) url
                        .openConnection();
                httpURLConnection.setConnectTimeout(5 * 1000);
                httpURLConnection.setRequestMethod("GET");
                // With downloadedAllSize at 0 the header is "bytes=0-", which asks for the whole
                // file.
                httpURLConnection.setRequestProperty(
                        "Range",
                        new StringBuilder().append("bytes=")
                                .append(downloadedAllSize)
                                .append("-").toString());
                totalsize = httpURLConnection.getContentLength();
                int progress = 0;
                // "rwd" mode writes file content synchronously to storage on each write.
                threadfile = new RandomAccessFile(localfile, "rwd");
                threadfile.seek(downloadedAllSize);
                in = httpURLConnection.getInputStream();
                byte[] buffer = new byte[1024 * 4];
                int length = 0;
                while ((length = in.read(buffer)) != -1) {
                    threadfile.write(buffer, 0, length);
                    downloadedAllSize += length;
                    // Integer percent: 409600 of 1024000 bytes gives 40960000 / 1024000 = 40. The
                    // product is int arithmetic, so it leaves int range once more than 21474836
                    // bytes have been read.
                    progress = downloadedAllSize * 100
                            / totalsize;
                    publishProgress(progress);
                    // Checked after each chunk of up to 4 KB; losing the network throws, which
                    // sends control to the failure path below.
                    if (!NetWorkTool.isNetworkAvailable(VersionDownService.this)) {
                        throw new Exception();
                    }
                }
                if (!NetWorkTool.isNetworkAvailable(VersionDownService.this)) {
                    throw new Exception();
                }
                result = "ok";         

            } catch (Exception e) {
                LogUtil.print(Log.ERROR, LOGTAG, "doInBackground:"+e.getMessage()+"  cause:"+e.getCause());
                LogUtil.e(e);
                isDownloading = false;
                showNotification(200);
            }finally{
                try {
                    if(in != null)
                        in.close();  
                    if(threadfile != null)
                        threadfile.close();
                    // If the URL failed to parse, the connection is still null here; the resulting
                    // NullPointerException is caught and logged by the catch below.
                    httpURLConnection.disconnect();
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            

            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
        	// Runs on the main thread and clears the flag whatever the outcome.
        	isDownloading = false;
            if (result!=null && result.equals("ok")){
                // Renaming must come first, because showNotification(100) opens
                // UpdateToastActivity and isExist looks only for the final name.
                renameFile();
                showNotification(100);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // 100 is shown once by onPostExecute, after the file is renamed
            if (values[0] < 100) {
                showNotification(values[0]);
            }
        }

    }

    /**
     * Before init has run, zipFilePath is null and the concatenation checks a path ending in
     * "null".
     */
    public static boolean isExist() {
        return FileUtils.isFileExist(Constant.PATH_APP_DOWNLOAD + zipFilePath);
    }

    /**
     * For an updateurl ending ".../files/app.apk" and an empty zfilepath, zipFilePath becomes
     * "/app.apk", slash included. A missing updateurl makes the substring call throw
     * NullPointerException.
     */
    public void init(Bundle bundle,String zfilepath) {
        this.bundle = bundle;
        downloadUrl = bundle.getString("updateurl");
        newVersion = bundle.getString("new_version");
        if(zfilepath != null && !zfilepath.equals(""))
        	zipFilePath = zfilepath;
        else zipFilePath = downloadUrl.substring(downloadUrl.lastIndexOf("/"));
        initNotification();
    }

    /**
     * Builds the in-progress notification and its tap intent (taskid 115, request code 0) that
     * showNotification reuses.
     */
    private void initNotification() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, UpdateToastActivity.class);
        intent.putExtra("taskid", 115);
        notification = new Notification(R.drawable.notificion_download_image,
                "正在下载", TimeUtils.getCurrentTimeInLong());
        contentIntent1 = PendingIntent.getActivity(this, 0, intent,
        		PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void installUpdate() {
        clearNotification();
        String url = "file://" + Constant.PATH_APP_DOWNLOAD+"/"
                + zipFilePath;
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.parse(url), "application/vnd.android.package-archive");
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(install);
        LogUtil.print(Log.ERROR, LOGTAG, "installUpdate: stopservice");
        Intent mIntent = new Intent(this,VersionDownService.class);
        this.stopService(mIntent);
    }

}

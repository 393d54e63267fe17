/*
 * Posts and clears the app's status-bar notifications: an ongoing "running" notification, one
 * notification per push message, and a music-player notification with play/pause and next buttons.
 * At construction it registers as an observer of the application's player control, and update
 * turns player events into music-notification refreshes or its removal. runFlag stops the running
 * notification being rebuilt while it is shown on API 11+. musicFlag records that the music
 * notification is up, so the running one can give way to it when no download task exists. Push ids
 * are kept in notifySet so cancelNotify can remove them all.
 */
package com.brinofen.ivrclient.control;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.CatchActivity;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.xlzs03ivrclient.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.SimpleDisplayer;

import org.zalvilor.bean.EvtInfo;
import org.zalvilor.utils.JSONUtils;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.PictureUtils;
import org.zalvilor.utils.PreferencesUtils;
import com.brinofen.ivrclient.data.ConstantTools;
import org.zalvilor.utils.TimeUtils;

public class NotifyManager implements Observer{
	private Context context;
	/**
	 * Fixed id of the running notification, also used as its PendingIntent request code so each
	 * rebuild replaces the same intent.
	 */
	private final int STATUS_NOTIFY_ID = 1111112101;
	private final int STATUS_MUSIC_ID = 1111112102;
	/**
	 * Example: a push message with id "7" is posted under 3107.
	 */
	private int notifyId = 3100 ;  //推送通知id的基数
	private static NotifyManager instance;
	private NotificationManager notificationManager;
	private static String LOGTAG = "NotifyManager";
	private Bitmap bmpIcon;
	private FinalBitmap fb;
	private BitmapDisplayConfig mBDC;
	private boolean isPlaying;
	private RemoteViews rv;
	/**
	 * Set once the running notification is shown on API 11+; the cancel and re-show methods clear
	 * it so the next showNotification rebuilds it.
	 */
	private boolean runFlag=false;
	private boolean musicFlag = false;
	
	private List<String> needGcList;
	private PlayerControl playerControl;
	/**
	 * Ids of posted push notifications, kept so cancelNotify can cancel each one; the set stores a
	 * repeated id only once.
	 */
	private Set<Integer> notifySet;
	/**
	 * 单例
	 * @return
	 */
	public static NotifyManager getInstance(Context ctx){
		// Created lazily on the first call; later calls return that instance and ignore ctx, so
		// the first caller's context is the one kept.
		if(instance == null){
			instance = new NotifyManager(ctx);
		}
			
		return instance;
	}
	
	public NotifyManager(Context ctx){
		context = ctx;
		notifySet = new HashSet<Integer>();
		// init reads the notification service from context, so context must be assigned before it
		// runs.
		init();
	}
	private List<String> getNeedGcList() {
		if(needGcList == null){
			needGcList = new ArrayList<String>();
		}
		return needGcList;
	}
	/**
	 * 初始化
	 */
	public void init(){
		//取得系统的通知服务
		notificationManager = ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE));
		// When the player control is null no observer is added, and player events will not reach
		// this object.
		playerControl = MyApplication.getInstance().getPlayerControl();
		//加入observer
		if(playerControl!=null){
			LogUtil.print(5, LOGTAG, "init() addObserver");
			playerControl.addObserver(this);
		}
	}
	
	/**
	 * 取消通知
	 */
	public void cancelNotify(){
		LogUtil.d(LOGTAG, "cancelNotify");
		// Clearing both flags lets the next showNotification call rebuild the running
		// notification.
		runFlag =false;
		musicFlag = false;
		notificationManager.cancel(STATUS_NOTIFY_ID);
		notificationManager.cancel(STATUS_MUSIC_ID);
		// Push notifications are cancelled one by one, then forgotten so they are not cancelled
		// again.
		if(notifySet!=null && notifySet.size()!=0){
			 Iterator i =  notifySet.iterator();  
			while(i.hasNext()){
				notificationManager.cancel(Integer.parseInt(""+i.next()));
			}
			notifySet.clear();
		}
	}
	
	public void cancelRunNotify(){
		LogUtil.d(LOGTAG, "cancelRunNotify:musicFlag == " + musicFlag);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			// The running notification is dropped only while the music notification is showing, so
			// the music one stands in for it; below API 11 nothing is cancelled here.
			if(musicFlag){
				notificationManager.cancel(STATUS_NOTIFY_ID);	
			}
		}
	}
	
	public void cancelMusicNotify(){
		LogUtil.d(LOGTAG, "cancelMusicNotify");
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			// Clearing runFlag before showNotification(null) brings the running notification back
			// with its default text in place of the music one.
			musicFlag = false;
			notificationManager.cancel(STATUS_MUSIC_ID);
			runFlag =false;
			showNotification(null);
		}
		
		
	}
	
	public void haveDownShow(){
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			// runFlag is cleared first so the running notification is re-posted with default text
			// even if it is already shown.
			runFlag =false;
			showNotification(null);
		}

	}
	/**
	 * 显示通知
	 */
	public void showNotification(String name){
		
		// On API 11+ a call while runFlag is true returns at once, so a new name is not shown
		// until a cancel method clears the flag; below API 11 every call rebuilds the
		// notification.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			if(runFlag ){
				return;
			}
			runFlag = true;
		}
		Notification notification = new Notification(R.drawable.notify_online_icon, "", TimeUtils.getCurrentTimeInLong());
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notify_view);
		Intent intent = new Intent(context, CatchActivity.class);
		PendingIntent  pi = PendingIntent.getActivity(context, STATUS_NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentView = rv;
		notification.contentIntent = pi;
		// Ongoing plus no-clear means the user cannot swipe it away; only the cancel methods
		// remove it.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		
		// A null or empty name falls back to the notify_running string.
		if(name == null || name.equals("")){
			name = MyApplication.getInstance().getString(R.string.notify_running);
		}
			
		// set the text
		notification.contentView.setTextViewText(R.id.tv_content, "" + name);
		notification.contentView.setTextViewText(R.id.tv_title,  MyApplication.getInstance().getString(R.string.app_name));
		// send the notification to the system
		notificationManager.notify(STATUS_NOTIFY_ID, notification);
	}
	
	public void showPushNotification(BaseInfo info){
		String content = (String)info.getInfo("content");
		String idString = (String) info.getInfo("id");
		// A push is shown only when its id is present and numeric per ConstantTools.isNumeric;
		// otherwise nothing is posted or recorded.
		if(idString!=null && !idString.equals("") ){
			if(ConstantTools.isNumeric(idString)){
				// The sum serves as both notification id and request code, so a second push with
				// the same message id replaces the first.
				int id = Integer.parseInt(idString)+notifyId;
				notifySet.add(id);
				Notification notification = new Notification(R.drawable.notify_online_icon, "", TimeUtils.getCurrentTimeInLong());
				RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notify_push_view);
				Intent intent = new Intent(context, CatchActivity.class);
				PendingIntent  pi = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentView = rv;
				notification.contentIntent = pi;
				// Auto-cancel removes it when tapped, but its id stays in notifySet until
				// cancelNotify.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				// set the text
				notification.contentView.setTextViewText(R.id.tv_content, "" + content);
				// send the notification to the system
				notificationManager.notify(id, notification);
			}
		}
		
	}
	
	public void showMusicNotification(BaseInfo info, boolean isPlaying){
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			// A null info is handled as the end of playback and removes the music notification.
			if(info ==null){
				cancelMusicNotify();
			}else{
				this.isPlaying = isPlaying;
				musicFlag = true;
				
				// With no pending download the running notification is removed so only the music
				// one shows; with a download running both stay.
				if(!MyApplication.getInstance().getDownLoaderList().isHaveTask()){
					LogUtil.d(LOGTAG,"showMusicNotification:MyApplication.getInstance().getDownLoaderList().isHaveTask()==false");
					cancelRunNotify();
				}
				Notification notification = new Notification(R.drawable.notify_online_icon, "", TimeUtils.getCurrentTimeInLong());
				Intent intent = new Intent(context, CatchActivity.class);
				PendingIntent  pi = PendingIntent.getActivity(context, STATUS_MUSIC_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				// Kept in a field because the image displayer below writes the loaded album
				// picture into it.
				rv = new RemoteViews(context.getPackageName(), R.layout.notify_music_view);
				
				rv.setTextViewText(R.id.tv_name, ""+(String)info.getInfo("name"));
				rv.setTextViewText(R.id.tv_singer, ""+(String)info.getInfo("singer"));
				String userIcon = (String) info.getInfo("icon");
				LogUtil.d(LOGTAG,"showMusicNotify:userIcon:"+userIcon);
				FinalBitmap fb = (FinalBitmap)HBaseApp.getGlobalObjs(FinalBitmap.class.getName()); 
				
				mBDC = new BitmapDisplayConfig();
				mBDC.setBitmapWidth(-1);
				mBDC.setBitmapHeight(-1);
			    mBDC.setAnimation(null);
			    mBDC.setAnimationType(1);
			    // The default disc image is set first and stays until the image loader reports
			    // success.
			    rv.setImageViewResource( R.id.img_back, R.drawable.bg_notify_disk_default);
			    mBDC.displayer = new SimpleDisplayer() {
					
					@Override
					public void showSuccess(View imageView, Bitmap bitmap,
							BitmapDisplayConfig config) {
						LogUtil.d(LOGTAG,"showMusicNotify:showSuccess");
						rv.setImageViewBitmap( R.id.img_back, PictureUtils.getNotifyAblumBitmap(bitmap));
					}
				};
				// The new ImageView is only a target for the loader; the picture reaches the
				// notification through the displayer callback.
				fb.display(new ImageView(context), userIcon, mBDC);
				// Pause icon while playing, play icon while paused.
				if (this.isPlaying) {
					rv.setImageViewResource(R.id.img_play, R.drawable.btn_notify_pause);
				} else {
					rv.setImageViewResource(R.id.img_play, R.drawable.btn_notify_play);
				}
				Intent playIntent = new Intent("com.brinofen.ivrclient.music.control");
				// The broadcast carries the play state at posting time; FLAG_UPDATE_CURRENT makes
				// the stored extra follow the latest call.
				playIntent.putExtra("isPlay", isPlaying);
				
				rv.setOnClickPendingIntent(R.id.img_play, PendingIntent.getBroadcast(context, 1, playIntent, PendingIntent.FLAG_UPDATE_CURRENT));
				
				Intent nextIntent = new Intent("com.brinofen.ivrclient.music.next");
				rv.setOnClickPendingIntent(R.id.img_next, PendingIntent.getBroadcast(context, 0, nextIntent, 0));
				
				notification.contentView = rv;
				notification.contentIntent = pi;
				// Ongoing but without no-clear, unlike the running notification.
				notification.flags = Notification.FLAG_ONGOING_EVENT;
				notificationManager.notify(STATUS_MUSIC_ID, notification);
			}
			
		}
		
	
	}
	
	@Override
	public void update(Observable observable, Object data) {
		EvtInfo evt = (EvtInfo)data;
		// Anything that is not an EvtInfo fails the cast; a null event or mEvt of -1 is ignored.
		if(evt == null || evt.mEvt == -1)
		{
			return;
		}
		switch(evt.mEvt) {
			//开始播放
			case 6001:{
				BaseInfo baseinfo = new BaseInfo();
				// The player's current track is parsed from JSON into the info map before the
				// notification is built.
				baseinfo.setInfoMap(JSONUtils.getInstance().parseKeyAndValueToMap(playerControl.getCurMusic()));
				showMusicNotification(baseinfo,true);
				// The type is added after the notification is posted, so only the saved recent
				// record carries it.
				baseinfo.saveInfo("type", "4");
				//将最近播放记录保存到sp
				PreferencesUtils.putString(context,context.getString(R.string.pre_recent_record),JSONUtils.getInstance().toJson(baseinfo.getInfoMap()));
				break;
			}
			//暂停播放
			case 6002:{
				BaseInfo baseinfo = new BaseInfo();
				baseinfo.setInfoMap(JSONUtils.getInstance().parseKeyAndValueToMap(playerControl.getCurMusic()));
				showMusicNotification(baseinfo,false);
				break;
			}
			// Shows the playing state like 6001 but saves no recent record.
			case 6017:{
				BaseInfo baseinfo = new BaseInfo();
				baseinfo.setInfoMap(JSONUtils.getInstance().parseKeyAndValueToMap(playerControl.getCurMusic()));
				showMusicNotification(baseinfo,true);
				break;
			}
			// Shows the paused state like 6002.
			case 6016:{
				BaseInfo baseinfo = new BaseInfo();
				baseinfo.setInfoMap(JSONUtils.getInstance().parseKeyAndValueToMap(playerControl.getCurMusic()));
				showMusicNotification(baseinfo,false);
				
				break;
			}
			//停止播放
			case 6008:
			case 6009:
			case 6015:{
				cancelMusicNotify();
				break;
			}
	
			default:
				break;
		}
	}
}

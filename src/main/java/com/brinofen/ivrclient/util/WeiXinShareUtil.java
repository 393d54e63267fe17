/*
 * Shares a music item to WeChat, either to a chat session or to the timeline, through one lazily
 * built instance. The constructor creates and registers the IWXAPI handle that shareMusic later
 * uses. shareMusic checks the network and the WeChat client, then builds a music message from the
 * item's fields with the app icon as thumbnail and sends it. When the send succeeds, it records a
 * behavior entry through the global BehaviorManager.
 */
package com.brinofen.ivrclient.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.control.BehaviorManager;
import com.brinofen.ivrclient.data.HttpConstant;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.xlzs03ivrclient.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.platformtools.Util;

import org.zalvilor.utils.NetWorkTool;
import org.zalvilor.utils.PictureUtils;
import org.zalvilor.utils.TimeUtils;
import org.zalvilor.utils.ToastUtil;

/**
 * 功能：微信分享工具类
 */
public class WeiXinShareUtil {
	
	private static WeiXinShareUtil instance;
	private Context context;
	//微信api
	private IWXAPI api;
	
	
	private WeiXinShareUtil(Context context){
		this.context = context;
		registerApp();
	}
	
	/**
	 * 填充context获得实例
	 * @param context
	 * @return
	 */
	public static WeiXinShareUtil getInstance(Context context){
		// Built once; the context from the first call is kept for every later call, whatever
		// context later callers pass.
		if(instance == null){
			instance = new WeiXinShareUtil(context);
		}
		return instance;
	}

	/**
	 * 注册应用
	 */
	private void registerApp(){
		// When the context is null, api stays null, so the first getInstance call needs a non-null
		// context for sharing to work.
		if(context != null){
			 // 通过WXAPIFactory工厂，获取IWXAPI的实例
			api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID",false);
				
			// 将应用的appId注册到微信
			api.registerApp("YOUR_WX_APP_ID");
		}
	}
	
	/**
	* 判断 手机是否安装了微信
	*/
	private boolean isWXAppInstalledAndSupported(IWXAPI wxapi) {
		// Returns true if either check passes.
		return (wxapi.isWXAppInstalled() || wxapi.isWXAppSupportAPI()) ? true:false;
	}
	
	/**
	 * 分享音乐
	 * @param mInfo 音乐信息
	 * @param isFriend	true分享到好友，false朋友圈
	 */
	public void shareMusic(BaseInfo mInfo, boolean isFriend){
		// A null item sends nothing and records nothing; without a network only a toast is shown.
		if(mInfo != null){
			if (!NetWorkTool.isNetworkAvailable(context)) {
				ToastUtil.showMessage(context, context.getString(R.string.net_connect_error));
			} else {
				//取得音乐信息
				String id = (String) mInfo.getInfo("id");
				String albumname = (String) mInfo.getInfo("albumname");
				String name = (String)mInfo.getInfo("name");
				String voiceurl = (String) mInfo.getInfo("voiceurl");
				boolean isShareSucess = false;
				int wxSdkVersion = 0;
				Bitmap bmp = null;
				if(isWXAppInstalledAndSupported(api)) {
					//已安装，开始分享
					WXMusicObject music = new WXMusicObject();
					//设置音乐网页链接
					music.musicUrl = HttpConstant.SHARE_URL_PATH +id;
					//设置音乐播放链接
					music.musicDataUrl =voiceurl;
					
					WXMediaMessage msg = new WXMediaMessage();  
					msg.mediaObject = music;
					msg.title =albumname + "-"+name;
					msg.description = context.getString(R.string.app_name);
					// wxSdkVersion is still 0 at this point, so the app icon is always loaded as
					// the thumbnail.
					if (wxSdkVersion == 0) {
						bmp = PictureUtils.getBitmap(context.getResources(),
								R.drawable.icon);
					}
					msg.thumbData = Util.bmpToByteArray(bmp, true);
					SendMessageToWX.Req req = new SendMessageToWX.Req();  
					req.transaction = buildTransaction("music");  
					req.message = msg;  
					// When isFriend is true the message goes to a chat session, otherwise to the
					// timeline.
					req.scene = isFriend ? SendMessageToWX.Req.WXSceneSession  : SendMessageToWX.Req.WXSceneTimeline;
					
					BehaviorManager behavmgr = (BehaviorManager) HBaseApp.getGlobalObjs(BehaviorManager.class.getName());
					isShareSucess = api.sendReq(req);
					// A behavior is saved only when sendReq returns true, with a different last
					// code for session and timeline shares.
					if(isShareSucess){
						if(isFriend){
							behavmgr.saveBehavior(id, "4", "27");
						}else{
							behavmgr.saveBehavior(id, "4", "28");
						}
					}
				}
			}
		}
	}
	
	private String buildTransaction(final String type) {
		// Appends the current time to the type, such as "music" followed by the time digits, to
		// tag the request; a null type yields the time alone.
		return (type == null) ? String.valueOf(TimeUtils.getCurrentTimeInLong()) : (type + TimeUtils.getCurrentTimeInLong());
	}
}

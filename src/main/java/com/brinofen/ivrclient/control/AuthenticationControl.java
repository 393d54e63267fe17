/*
 * Runs an authentication request on a worker thread and stores the outcome as a black-list flag in
 * the app's system config. Status 800001 or 800000 sets the flag true; any other status, or a null
 * result, sets it false, so each call overwrites whatever the previous call left.
 */
package com.brinofen.ivrclient.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.net.HttpResult;

import java.util.Observable;

import org.zalvilor.utils.LogUtil;

public class AuthenticationControl extends Observable{
	
	private static String LOGTAG = AuthenticationControl.class.getSimpleName();
	
	private Context mContext;
	
	public AuthenticationControl(Context context){
		mContext = context;
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			msg.getData();
		};
	};
	
	/**
	 * Returns at once; the flag changes later, when the posted runnable finishes the request.
	 */
	public void sendAuthentication(){
		HBaseApp.post2WorkRunnable(new Runnable() {
			
			@Override
			public void run() {
				HttpResult result = HttpManager.getInstance().getAuthentication(mContext);
				if(result!=null){
					LogUtil.e(LOGTAG, "鉴权返回"+result.getStatus());
					if(result.getStatus() == 800001 
							|| result.getStatus() == 800000){
						MyApplication.getInstance().getSysCfg().setBlackList(true);
					}else{
						MyApplication.getInstance().getSysCfg().setBlackList(false);
					}
				}else{
					MyApplication.getInstance().getSysCfg().setBlackList(false);
				}
			}
		});
	}

}

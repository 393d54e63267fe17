/*
 * Reacts to connectivity broadcasts and reports the state to an optional Handler as a Message
 * whose Bundle has boolean "net". When no network is active, it fails every download in the
 * application's downloader list, sends false, and toasts an error unless in home mode. When a
 * network is active, it sends true, tries an automatic login, and toasts whether Wi-Fi or mobile
 * is connected. The owner sets home mode through setHome; the handler is fixed at construction.
 */
package com.brinofen.ivrclient.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.xlzs03ivrclient.R;

import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.ToastUtil;

public class NetMonitorReceiver extends BroadcastReceiver {
    /**
     * May be null; then no message is sent and no login is attempted.
     */
    private Handler handler;
    /**
     * Only decides whether a toast appears on disconnect; the false message is sent in both cases.
     */
    private boolean isHome = false;

    public boolean getHome() {
        return isHome;
    }

    public NetMonitorReceiver(Handler handler) {
        this.handler = handler;
    }
    
    public void setHome(boolean isHome) {
		this.isHome = isHome;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            NetworkInfo  mobNetInfo= connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo  wifiNetInfo= connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
            // One Message per broadcast, sent at most once, so it is never reused after being
            // queued.
            Message msg = new Message();
            // A null active network is the only case treated as disconnected.
            if (activeNetInfo == null) { // 网络断开
            	// Runs before any notification and regardless of home mode.
            	MyApplication.getInstance().getDownLoaderList().failAllDownload();
            	

                if (isHome) {
                    if (handler != null) {
                        Bundle data = new Bundle();
                        data.putBoolean("net", false);
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }
                } else {
                    // 加载网络不可用界面
                	if( handler != null ){
                    	Bundle data = new Bundle();
            			data.putBoolean("net", false);
            			msg.setData(data);
            			handler.sendMessage(msg);
                    }
                    ToastUtil.showMessage(context, R.string.tip_net_err);
                }


            } else {// 当网络连接正常时恢复数据
                if (handler != null) {
                    Bundle data = new Bundle();
                    data.putBoolean("net", true);
                    msg.setData(data);
                    handler.sendMessage(msg);  
                	// Sits inside the handler check, so a receiver built with a null handler never
                	// starts a login.
                	login();
                }
                // Wi-Fi is tested first, so when both report connected only the Wi-Fi toast
                // appears.
                if(wifiNetInfo!=null && wifiNetInfo.isConnected()) {
                    ToastUtil.showMessage(context, R.string.tip_net_change_wifi);
                }else if(mobNetInfo!=null && mobNetInfo.isConnected()){
                    ToastUtil.showMessage(context, R.string.tip_net_change_gprs);
                }

            }
        } catch (SecurityException se){
            // ConnectivityManager throws this when the app lacks network-state permission; the
            // broadcast is then ignored apart from the log.
            LogUtil.e(se);
        }
    }
    
	/**
	 * @Description :进行登录流程
	 */
	private void login() {
		// Starts a login only if none has been started, the user is not logged in, and a non-empty
		// phone is stored; the second argument is always an empty string.
		if (!MyApplication.getInstance().getLoginCtrl().isHasStartLogin()) {
			Boolean isLogin = MyApplication.getInstance().getSysCfg().isLoginSuccess;
			if (!isLogin) {
				String phone = MyApplication.getInstance().getSysCfg().getPhone(true);
				if (phone != null && !phone.equals("")) {
					MyApplication.getInstance().getLoginCtrl().startLogin(phone, "");
				}
			}
		}
	}

}

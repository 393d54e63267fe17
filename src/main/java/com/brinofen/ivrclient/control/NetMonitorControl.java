/*
 * Turns connectivity-change broadcasts into observer events: NetMonitorReceiver posts to the
 * handler, which sends 3001 when connected and 3000 otherwise. The receiver is registered in the
 * constructor and stays registered until unregist.
 */
package com.brinofen.ivrclient.control;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brinofen.ivrclient.service.NetMonitorReceiver;

import java.util.Observable;

import org.zalvilor.bean.EvtInfo;

/**
 * 网络监听控制
 */
public class NetMonitorControl extends Observable{
	private Context context;
	private NetMonitorReceiver receiver;

	void postNotify(EvtInfo evt) {
		if (countObservers() > 0) {
			setChanged();
			notifyObservers(evt);
		}
	}
	
	/**
	 * Field initializers run before the constructor body, so handler is already set when it is
	 * passed to the receiver.
	 */
	public NetMonitorControl(Context context){
		this.context = context;
		receiver =  new NetMonitorReceiver(handler);
		// 注册网络状态监听广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		context.registerReceiver(receiver, intentFilter);
	}
	
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			if (bundle != null) {
				// A bundle without "net" reads false and so reports 3000.
				boolean net = bundle.getBoolean("net");
				EvtInfo evt = new EvtInfo();
				if (net) {
					// net连接
					evt.mEvt = 3001;
				} else {
					evt.mEvt = 3000;
				}
				postNotify(evt);
			}
		};
	};
	
	public void setIsHome(boolean home) {
		if (receiver != null) {
			receiver.setHome(home);
		}
	}
	
	/**
	 * Nulling receiver makes a second unregist, and any later setIsHome, do nothing.
	 */
	public void unregist(){
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
}

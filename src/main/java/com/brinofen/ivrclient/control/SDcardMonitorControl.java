/*
 * Registers a broadcast receiver for SD card mount, scan, removal and eject actions on the file
 * scheme, and gives it this object's handler. Each message reaching the handler with a data bundle
 * becomes an EvtInfo for observers: 4000 when its "sdcard" flag is true, 4001 otherwise. Call
 * unregist() to release the receiver registered in the constructor.
 */
package com.brinofen.ivrclient.control;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brinofen.ivrclient.service.SDcardListenerReceiver;

import java.util.Observable;

import org.zalvilor.bean.EvtInfo;

public class SDcardMonitorControl extends Observable {
	private SDcardListenerReceiver receiver;
	private Context context;
	/**
	 * Observable only delivers after setChanged(), so both run together, and nothing is done when
	 * no observer is attached.
	 */
	void postNotify(EvtInfo event)
	{
		if(countObservers()>0)
		{
			setChanged();
			notifyObservers(event);
		}
	}
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle=msg.getData();
			if(bundle!=null){
				// A bundle without the "sdcard" key reads as false, so it yields 4001.
				boolean isSDMount=bundle.getBoolean("sdcard");
				EvtInfo event = new EvtInfo();
				if(isSDMount){
					event.mEvt=4000;
				}else{
					event.mEvt=4001;
				}
				postNotify(event);
			}
		};
	};
	
	public SDcardMonitorControl(Context context) {
		super();
		this.context = context;
		receiver=new SDcardListenerReceiver(handler);
		IntentFilter sdFilter=new IntentFilter();
		sdFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);// SD卡成功挂载
		sdFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);// sd开始进行扫描
		sdFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);// sd扫描完成
		sdFilter.addAction(Intent.ACTION_MEDIA_REMOVED);// SD卡被移除
		sdFilter.addAction(Intent.ACTION_MEDIA_EJECT);// SD卡主动卸载
		sdFilter.addDataScheme("file");
		sdFilter.setPriority(1000);// 设置优先级
		context.registerReceiver(receiver,sdFilter);
	}
	public void unregist(){
		// Nulling the field makes a second call a no-op instead of unregistering the same receiver
		// twice.
		if(receiver!=null){
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
}

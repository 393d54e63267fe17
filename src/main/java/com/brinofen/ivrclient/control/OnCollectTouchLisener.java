/*
 * Touch guard that blocks a view when no phone number is configured: it calls an optional
 * callback, shows a registration tip dialog unless one is open, and consumes the touch. With a
 * phone number it returns false so the view handles the event normally.
 */
package com.brinofen.ivrclient.control;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.util.DialogUtil;

public class OnCollectTouchLisener implements View.OnTouchListener {
	Context context;
	PlayerOnTouchListener listener;
	
	public OnCollectTouchLisener(Context context) {
		this.context = context;
	}
	
	public OnCollectTouchLisener(Context context,PlayerOnTouchListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		String phone = MyApplication.getInstance().getSysCfg().getPhone();
		boolean hasPhone  = false;
		if(phone == null || phone.equals("")){
			hasPhone = false;
		}else{
			hasPhone = true;
		}
		// Returning true consumes every event of the gesture, so the callback runs for each one;
		// the dialog check keeps a second tip from opening.
		if(!hasPhone){
			if(listener!=null){
				listener.collectTouch();
			}
			if(!DialogUtil.getInstance().isRegistTipsDialogShow()){
				DialogUtil.getInstance().showNotRegistTips(context);
			}
			return true;
		}
		return false;
		
	}
	/**
	 * Optional hook called on each blocked touch before the registration tip.
	 */
	public interface PlayerOnTouchListener{
		public void collectTouch();
	}
}

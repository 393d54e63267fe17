/*
 * Wraps a speech-recognition dialog view. Callers set a name, server address, type and
 * extra-function flag through chained setters, then call show(), which builds a new view, passes
 * those settings to it as named parameters and displays it. The view calls back through
 * onMVCMessage and onMVCResult, which turn message ids into begin and end callbacks and
 * recognition results into a String array for the registered Listener. mbRunning is set true by
 * show() and cleared when the quit message arrives.
 */
package org.zalvilor.asr;

import android.content.Context;
import android.util.Log;

import com.zalravan.MVC.MVCResult;
import com.zalravan.MVC.MVCView;
import com.zalravan.MVC.MVCViewListener;

import java.util.ArrayList;

public class AsrCtrl implements MVCViewListener{
	private MVCView mDlg;
	private Context mCtx;
	private String mName = "your_app_name&developerid=0";
	private String mIp = "recog.zalravan.cn";
	private String mType = "0";
	private boolean mbExFunc = true;
	private Listener mListener = null;
	private boolean mbRunning = false;
	
	public AsrCtrl(Context ctx){
		this.mCtx = ctx;
		// This is a static call on the view class, so the setting applies to every view created,
		// not just this controller's.
		MVCView.setPostC(2);
	}
	
	void _log(String txt){
		Log.e("AsrCtrl", txt);
	}
	
	public AsrCtrl setName(String name){
		this.mName = name;
		return this;
	}
	
	public AsrCtrl setIp(String ip){
		this.mIp = ip;
		return this;
	}
	
	public AsrCtrl setType(String type){
		this.mType = type;
		return this;
	}
	
	
	public AsrCtrl setExFunc(boolean bEnable){
		this.mbExFunc = bEnable;
		return this;
	}
	
	public AsrCtrl setListener(Listener lis){
		this.mListener = lis;
		return this;
	}
	
	public boolean isRunning(){
		return mbRunning;
	}
	public AsrCtrl setRunning(boolean  bRun) {
		this.mbRunning = bRun;
		return this;
	}
	
	/**
	 * Each call replaces mDlg with a new view, so setter changes made since the last show take
	 * effect here.
	 */
	public AsrCtrl show(){
		init();
		initParameters();
		
		mbRunning = true;
		mDlg.MVCShowView();
		
		return this;
	}
	
	private void init(){
		mDlg = new MVCView(mCtx);
	}
	private void initParameters(){
		if(mDlg != null){
			mDlg.MVCSetListener(this);
			mDlg.MVCSetParam("Rec_Name", mName);
			mDlg.MVCSetParam("Rec_IP", mIp);
			mDlg.MVCSetParam("Rec_Type", mType);
			mDlg.MVCSetParam("OpenExFunction", mbExFunc);
		}
	}
	
	/**
	 * Rebuilds and reconfigures the view like show() does, but neither displays it nor changes
	 * mbRunning.
	 */
	public void reInit(){
		init();
		initParameters();
	}
	

	@Override
	public void onMVCMessage(int id, Object obj, Object obje) {
		
		// 6: quit, 111: begin speaking, 112: wave data callback
		if(id == 6){
			_log("onMVCMessage:quit!");
			// The flag is cleared before the listener is notified, so isRunning() already returns
			// false inside onAsrEnd.
			mbRunning = false;
			if(mListener != null) mListener.onAsrEnd();
		}
		else if(id == 111)
		{
			_log("onMVCMessage:begin say!");
			if(mListener != null) mListener.onAsrBegin();
		}
		else if(id == 112)
		{
			// For this id, obj must be a short[] of audio samples, and only its length is logged.
			_log("onMVCMessage:wav data callback = " + ((short[])obj).length);
		}
		else{
			_log("onMVCMessage:ID = "+id + ", obje"+ obj);
		}
		
	
	}

	@Override
	public void onMVCResult(MVCResult rslt) {
		_log("onMVCResult:" + rslt.rsltType);
		// Other result types are only logged above and never reach the listener.
		if(rslt.rsltType.equals("RecognizeRslt"))
		{
			ArrayList<String> wds = rslt.recRslt.textLst;
			// An empty candidate list returns without calling the listener at all.
			if(wds.size() <= 0) return;
			
			// The list is copied in order into an array, so two candidates give a String[2] with
			// index 0 first.
			String[] wdsz = new String[wds.size()];
			for(int i = 0; i < wds.size(); i++) {
				wdsz[i] = wds.get(i);
				_log("onMVCResult:" + i + ":" + wdsz[i]);
			}
			
			if(mListener != null) mListener.onAsrResult(wdsz);
			
		}
	}
	
	
	public interface Listener{
		public void onAsrResult(String[] wdsz);
		public void onAsrBegin();
		public void onAsrEnd();
	}

}

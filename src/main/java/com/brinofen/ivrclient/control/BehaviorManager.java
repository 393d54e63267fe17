/*
 * Records user behaviors in the TB_BEHAVIOR table and uploads pending rows in batches through a
 * GetDateThread. Rows are written first and uploaded afterwards; a row is deleted only after the
 * server reports status 0, so failed rows stay in the table and are sent again by a later upload.
 * The static uploadMap holds the _IDs already in a running batch so overlapping uploads skip them.
 */
package com.brinofen.ivrclient.control;

import android.os.Handler;
import android.os.Message;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.db.DBTableInfo;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.ivrclient.net.HttpResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BehaviorManager {
	
	private static HashMap<Integer,BaseInfo> uploadMap = new HashMap<Integer, BaseInfo>();
	
	private GetDateThread thread;
	
	/**
	 * The row is inserted on the calling thread before the upload is posted, so the upload that
	 * runs afterwards can see it.
	 */
	public void saveBehavior(String id,String type,String flag){
		
		BaseInfo info = new BaseInfo();
		info.saveInfo("id", id);
		info.saveInfo("type", type);
		info.saveInfo("flag", flag);
		info.saveInfo("user", MyApplication.getInstance().getSysCfg().getPhone());
		info.saveInfo("password", MyApplication.getInstance().getSysCfg().getPassWord());
		
		SQLiteManager.getInstance().saveDate("TB_BEHAVIOR", info);
		
		HBaseApp.post2WorkRunnable(new Runnable() {
			
			@Override
			public void run() {
				uploadBehavior();
			}
		});
	}
	
	public void saveBehaviors(final List<BaseInfo> list){
		HBaseApp.post2WorkRunnable(new Runnable() {
			@Override
			public void run() {
				SQLiteManager.getInstance().saveDate("TB_BEHAVIOR", list);
				uploadBehavior();
			}
		});
		
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what){
			case 10:
				HttpResult result = (HttpResult) msg.obj;
				List<BaseInfo> list = null;
				if(result.getResultObject()!=null){
					list = (List<BaseInfo>)result.getResultObject();
				}
				if(list ==null || list.size()==0){
					return;
				}
				for(int i = 0;i<list.size();i++){
					BaseInfo info = list.get(i);
					if(uploadMap.containsKey((Integer)info.getInfo("_ID"))){
						uploadMap.remove((Integer)info.getInfo("_ID"));
					}
				}
				// IDs were already released from uploadMap above whatever the status, so a failed
				// batch's rows become eligible again on the next uploadBehavior call.
				if(result.getStatus()==0){
					for(int i = 0;i<list.size();i++){
						BaseInfo info = list.get(i);
						SQLiteManager.getInstance().deteleBaseInfo("TB_BEHAVIOR", "_ID=\'"+(Integer)info.getInfo("_ID")+"\'");
					}
				}
				if(thread!=null){
					thread = null;
				}
				break;
			}
		};
	};
	
	public void uploadBehavior(){
		List<BaseInfo> list = SQLiteManager.getInstance().getBaseInfoList("TB_BEHAVIOR", DBTableInfo.COL_BEHAV);
		if(list==null || list.size()==0){
			return;
		}
		
		List<BaseInfo> upload = new ArrayList<BaseInfo>();
		
		// Example: rows with _ID 1, 2, 3 while uploadMap holds 2 give a batch of 1 and 3, and
		// uploadMap then holds 1, 2 and 3.
		for(int i = 0;i<list.size();i++){
			BaseInfo info = list.get(i);
			if(uploadMap.containsKey((Integer)info.getInfo("_ID"))){
				continue;
			}else{
				upload.add(info);
				uploadMap.put((Integer)info.getInfo("_ID"), info);
			}
		}
		if(upload.size()>0){
			if(thread!=null){
				thread.cancel();
				thread = null;
			}
			thread = new GetDateThread(handler, GetDateThread.CMD_UPLOAD_BEHAVIOR, upload);
			thread.start();
		}
	}

}

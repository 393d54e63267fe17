/*
 * Keeps a list of registered activities so they can be finished together, either all of them or
 * all except one. Entries are added by addActivity and dropped only by finishActivity and
 * removeActivity.
 */
package com.brinofen.ivrclient.control;

import android.app.Activity;
import android.app.ActivityManager;

import java.util.ArrayList;
import java.util.List;

import org.zalvilor.utils.LogUtil;

/**
 * 控制activity结束
 */
public class MyActivitManager {
	
	private List<Activity> mList = new ArrayList<Activity>();
	String TAG=ActivityManager.class.getName();
	/**
	 * 自定义activity管理 添加
	 * @param activity
	 */
	public void addActivity(Activity activity){
		mList.add(activity);
	}
	
	/**
	 * 结束act以外的Activity
	 * @param act
	 */
	public void finishActivity(Activity act){
		Activity activity;
		try {
			// Removing an entry shifts later ones left, so i-- makes the loop re-read the same
			// index. For example, [A,B,C] keeping B finishes A and C and leaves [B].
			for (int i = 0; i < mList.size(); i++) {
				activity = mList.get(i);
				if (activity != null && activity != act) {
					mList.remove(i);
					i--;
					activity.finish();
				}
			}
		} catch (Exception e) {
			LogUtil.print(5, MyActivitManager.class.getName(), "clearActivity:"+e.getMessage());
		}
	}
	
	/**
	 * 清除activity
	 * @param act
	 */
	public void removeActivity(Activity act){
		Activity activity;
		try {
			for (int i = 0; i < mList.size(); i++) {
				activity = mList.get(i);
				if (activity != null && activity == act) {
					LogUtil.print(5, TAG,"removeActivity:activity="+act.toString());
					mList.remove(i);
				}
			}
		} catch (Exception e) {
			LogUtil.print(5, TAG, "removeActivity:"+e.getMessage());
		}
	}
	
	/**
	 * 应用清理
	 */
	public void clearAll() {
		Activity activity;
		// Finishes the activities but leaves their entries in the list.
		for (int i = 0; i < mList.size(); i++) {
			activity = mList.get(i);
			LogUtil.print(5, TAG, "Activitysize-for:"+activity.toString());
			if (activity != null) {
				activity.finish();
			}
		}
	}

}

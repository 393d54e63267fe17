/*
 * On creation, reads the top running task and, when that task holds a single activity whose top is
 * this class, launches IVRClientActivity; in every case it then finishes itself, so it only passes
 * control on.
 */
package com.brinofen.ivrclient.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

public class CatchActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo info = manager.getRunningTasks(1).get(0);
		List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(1);
		int count = list.size();
		int numactivitys = info.numActivities;
		int numRunning = info.numRunning;
		String shortClassName = info.topActivity.getShortClassName(); // 类名
		String className = info.topActivity.getClassName(); // 完整类名
		String packageName = info.topActivity.getPackageName(); // 包名
		// Only a task made of this activity alone starts the main screen; otherwise finish() just
		// returns to whatever activity lies beneath it in the task.
		if(numactivitys==1&&className.equals(CatchActivity.class.getName())){
			startActivity(new Intent(CatchActivity.this, IVRClientActivity.class));
		}
		finish();
	}
}

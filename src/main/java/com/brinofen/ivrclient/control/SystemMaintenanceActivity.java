/*
 * Shows a maintenance screen with two actions: the maintenance button opens the download list and
 * closes this screen, and the exit text asks the application object to exit.
 */
package com.brinofen.ivrclient.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.My.DownLoadListActivity;
import com.brinofen.xlzs03ivrclient.R;

public class SystemMaintenanceActivity extends Activity implements View.OnClickListener{

	private Button goToDownLoad;
	private TextView exit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_maintenance);
		initView();
	}
	private void initView(){
		goToDownLoad = (Button) findViewById(R.id.system_weihu_button);
		exit = (TextView) findViewById(R.id.system_exit);
		goToDownLoad.setOnClickListener(this);
		exit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.system_weihu_button:
			Intent intent = new Intent(this,DownLoadListActivity.class);
			intent.setFlags(1000);
			startActivity(intent);
			// finish() takes this screen off the back stack, so leaving the download list does not
			// come back here.
			finish();
			break;
		case R.id.system_exit:
			MyApplication.getInstance().exit();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press returns false without calling super, so the default back handling
		// is not started from here; repeats of a held key and all other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}

package com.brinofen.ivrclient.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.brinofen.ivrclient.activity.IVRClientActivity;
import com.brinofen.ivrclient.activity.My.DownLoadListActivity;
import com.brinofen.ivrclient.activity.My.MyActivity;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * While the server is under maintenance (appupdate answers 999) the start leads to the
 * maintenance screen, which offers only the downloads; back from them shows the main screen on My.
 */
@RunWith(HostRunner.class)
public class MaintenanceTest {

	@Test
	public void maintenanceLeadsToDownloadsOnly() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Host.server().setMaintenance(true);
		Host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Intent next = Host.waitForStart(10000);
		assertEquals(SystemMaintenanceActivity.class.getName(), next.getComponent().getClassName());
		Activity maintenance = Host.launch(next);

		// back is swallowed: the screen can only be left through its buttons
		back(maintenance);
		assertFalse(maintenance.isFinishing());

		maintenance.findViewById(R.id.system_weihu_button).performClick();
		assertTrue(maintenance.isFinishing());
		next = Host.waitForStart(1000);
		assertEquals(DownLoadListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1000, next.getFlags());

		// back from the downloads opens the main screen on its My tab
		back(Host.launch(next));
		next = Host.waitForStart(1000);
		assertEquals(1000, next.getIntExtra("isMaintain", 0));
		IVRClientActivity main = Host.launch(next);
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MyActivity);
	}

	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}

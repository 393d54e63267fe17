package com.brinofen.ivrclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.IVRClientActivity;
import com.brinofen.ivrclient.control.LoginControl;
import com.brinofen.ivrclient.control.PictureDownControl;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;
import org.zalvilor.bean.EvtInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The monitors the app registers. Losing the network shows the no-network banner on the home
 * list; getting it back hides it, says which network it is and signs the stored user in again. A
 * removed or mounted SD card has the picture loader refresh its pictures.
 */
@RunWith(HostRunner.class)
public class MonitorTest {

	private static final String PHONE = "13800000001";

	@Test
	public void networkAndCardChangesReachTheApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		IVRClientActivity main = Host.launch(new Intent(app, IVRClientActivity.class));
		Host.idle(3000);
		Activity home = main.getLocalActivityManager().getCurrentActivity();
		View banner = home.findViewById(R.id.rl_net_show);
		LoginControl login = MyApplication.getInstance().getLoginCtrl();
		login.getRegisterCode(PHONE, new TextView(main));
		Host.idle(1000);
		login.login(PHONE, Host.server().smsCode(PHONE));
		Host.idle(1000);
		assertEquals(View.GONE, banner.getVisibility());

		// the network goes: the banner over the list
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.idle(500);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// a start with the number stored signs in with it, which fails offline
		login.startLogin(PHONE, "");
		Host.idle(1000);
		assertFalse(MyApplication.getInstance().getSysCfg().isLoginSuccess);

		// it comes back: banner gone, the network named, signed in again
		shadowOf(cm).setActiveNetworkInfo(network);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.idle(1500);
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(app.getString(R.string.tip_net_change_gprs), ShadowToast.getTextOfLatestToast());
		assertTrue(MyApplication.getInstance().getSysCfg().isLoginSuccess);

		// the SD card: removed, then mounted again, each time a picture refresh (5000)
		List<Integer> events = new ArrayList<Integer>();
		((PictureDownControl) HBaseApp.getGlobalObjs(PictureDownControl.class.getName()))
				.addObserver((o, evt) -> events.add(((EvtInfo) evt).mEvt));
		Uri card = Uri.fromFile(Environment.getExternalStorageDirectory());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, card));
		Host.idle(700);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, card));
		Host.idle(700);
		assertEquals(List.of(5000, 5000), events);
	}
}

package com.brinofen.ivrclient.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.IVRClientActivity;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.control.LoginControl;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.zalvilor.utils.PreferencesUtils;

/** The start from the launcher, and the silent sign-in of the phone a previous login left under the SIM. */
@RunWith(HostRunner.class)
public class StartSignInTest {

	private static final String IMSI = "460001234567890";
	private static final String PHONE = "13800000001";

	@Test
	public void startReachesMainScreenAndSignsInStoredPhone() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(IMSI);

		// the launcher's intent: the splash, then by itself the main screen; nobody is signed in
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Host.launch(launch);
		assertEquals(IVRClientActivity.class.getName(), Host.waitForStart(10000).getComponent().getClassName());
		assertNull(app.getSysCfg().getPhone());

		// a login with the SMS code, as the login screen drives LoginControl, keeps the phone under the IMSI
		LoginControl login = app.getLoginCtrl();
		login.getRegisterCode(PHONE, new TextView(app));
		Views.until(() -> Host.server().smsCode(PHONE) != null);
		login.login(PHONE, Host.server().smsCode(PHONE));
		Views.until(() -> PreferencesUtils.getString(app, IMSI) != null);
		assertEquals(PHONE, PreferencesUtils.getString(app, IMSI));

		// The next start signs in silently in MyApplication.initUser: the phone stored under the
		// IMSI logs in with no code. A second process start can't be had in one test, so the test
		// gives the app the fresh SysConfig a new process registers (initClass) and runs that step.
		HBaseApp.setGlobalObjs(SysConfig.class.getName(), new SysConfig());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// without network the login fails: the phone is known, nobody is signed in
		shadowOf(cm).setActiveNetworkInfo(null);
		ReflectionHelpers.callInstanceMethod(app, "initUser");
		Views.until(() -> !login.isHasStartLogin());
		assertEquals(PHONE, app.getSysCfg().getPhone(true));
		assertFalse(app.getSysCfg().isLoginSuccess);
		assertNull(app.getSysCfg().getPhone());

		// with network the stored phone is signed in, with the user the server keeps
		shadowOf(cm).setActiveNetworkInfo(network);
		ReflectionHelpers.callInstanceMethod(app, "initUser");
		Views.until(() -> app.getSysCfg().isLoginSuccess);
		assertTrue(app.getSysCfg().isLoginSuccess);
		assertEquals(PHONE, app.getSysCfg().getPhone());
		assertEquals("小明", app.getSysCfg().getUserInfo().getInfo("username"));
	}
}

package com.brinofen.ivrclient.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.IVRClientActivity;
import com.brinofen.ivrclient.activity.left.LeftFreeZoneActivity;
import com.brinofen.ivrclient.adapter.BaseListAdapter;
import com.brinofen.ivrclient.control.AuthenticationControl;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** A phone the server's authentication answers as blacklisted gets the free zone as its home. */
@RunWith(HostRunner.class)
public class BlacklistHomeTest {

	@Test
	public void blacklistedPhoneGetsFreeZoneHome() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

		// The start sends one authentication (MyApplication.getAuthentication, through
		// AuthenticationControl) with the SIM's own number while nobody is signed in. A second start
		// can't be had in one test, so the test sends it as that step does, for a number it gives the SIM.
		// an ordinary number is let through
		shadowOf(tm).setLine1Number("13800000001");
		new AuthenticationControl(app).sendAuthentication();
		Host.idle(1000);
		assertFalse(app.getSysCfg().isBlackList());

		// the black-listed number: its main screen holds the free zone in the speeches slot
		shadowOf(tm).setLine1Number("13900000009");
		new AuthenticationControl(app).sendAuthentication();
		Views.until(() -> app.getSysCfg().isBlackList());
		assertTrue(app.getSysCfg().isBlackList());
		IVRClientActivity main = Host.launch(new Intent(app, IVRClientActivity.class));
		ActivityGroup tab = (ActivityGroup) main.getLocalActivityManager().getCurrentActivity();
		assertEquals(LeftFreeZoneActivity.class, tab.getClass());
		ListView list = (ListView) tab.getLocalActivityManager().getActivity("freezone").findViewById(R.id.magazine_list);
		BaseListAdapter adapter = (BaseListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		Views.until(() -> adapter.getList().size() > 0);
		assertEquals(1, adapter.getList().size());
		assertEquals("20002", adapter.getList().get(0).getInfo("id"));
	}
}

package com.brinofen.ivrclient.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.IVRClientActivity;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.zalvilor.utils.PreferencesUtils;

/** Dialling an item's IVR number: the call intent, the recent record and the call counted. */
@RunWith(HostRunner.class)
public class DialIvrTest {

	@Test
	public void callButtonsDialTheIvrNumber() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		IVRClientActivity main = Host.launch(new Intent(app, IVRClientActivity.class));
		ListView home = (ListView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.listView1);
		Views.until(() -> home.getVisibility() == View.VISIBLE);

		// a magazine row's call button dials its number and keeps it as the recent record
		Views.row(home, "10001").findViewById(R.id.business_call).performClick();
		Intent call = Host.waitForStart(1000);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:125900001", call.getDataString());
		assertEquals("10001", new JSONObject(PreferencesUtils.getString(app, app.getString(R.string.pre_recent_record))).getString("id"));
		assertEquals("10001", app.getSysCfg().getLastRecord().getInfo("id"));

		// a call-in programme (type 3) dials too, without becoming the recent record
		Views.row(home, "10004").findViewById(R.id.business_call).performClick();
		assertEquals("tel:125900004", Host.waitForStart(1000).getDataString());
		assertEquals("10001", app.getSysCfg().getLastRecord().getInfo("id"));

		// the server counts each call (behaviour 2 for a magazine, 12 for a programme)
		Host.idle(1000);
		assertTrue(counted("10001", "2"));
		assertTrue(counted("10004", "12"));

		// on the magazine's page a quick second tap on the call button dials only once
		Views.row(home, "10001").performClick();
		View page = Host.launch(Host.waitForStart(1000)).getWindow().getDecorView();
		Host.idle(500);
		page.findViewById(R.id.btn_play).performClick();
		page.findViewById(R.id.btn_play).performClick();
		assertEquals("tel:125900001", Host.waitForStart(500).getDataString());
		assertNull(Host.waitForStart(500));
	}

	private static boolean counted(String id, String flag) {
		for (Map<String, Object> b : Host.server().behaviours()) {
			if (id.equals(b.get("id")) && flag.equals(b.get("flag"))) {
				return true;
			}
		}
		return false;
	}
}

package com.brinofen.ivrclient.control;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.brinofen.ivrclient.activity.IVRClientActivity;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.db.DBTableInfo;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The behaviour statistics (here the main screen's tab switches) reach the server and leave
 * the app's TB_BEHAVIOR; one made without network does not, and stays there. (Its later upload is not taken
 * here: such rows all share the empty id and overwrite each other.)
 */
@RunWith(HostRunner.class)
public class BehaviourTest {

	@Test
	public void tabSwitchesReachTheServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		IVRClientActivity main = Host.launch(new Intent(app, IVRClientActivity.class));
		Host.idle(1500);
		assertTrue(flags().contains("30"));
		// what reached the server leaves the app's table
		assertFalse(kept().contains("30"));

		// no network: the switch to My is kept back in the app
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		main.findViewById(R.id.rb_my).performClick();
		Host.idle(1000);
		assertFalse(flags().contains("16"));
		assertTrue(kept().contains("16"));
	}

	private static List<Object> kept() {
		List<Object> flags = new ArrayList<Object>();
		for (BaseInfo row : SQLiteManager.getInstance().getBaseInfoList("TB_BEHAVIOR", DBTableInfo.COL_BEHAV)) {
			flags.add(row.getInfo("flag"));
		}
		return flags;
	}

	private static List<Object> flags() {
		List<Object> flags = new ArrayList<Object>();
		for (Map<String, Object> b : Host.server().behaviours()) {
			flags.add(b.get("flag"));
		}
		return flags;
	}
}

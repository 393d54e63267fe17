package com.brinofen.ivrclient.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.brinofen.ivrclient.activity.AboutActivity;
import com.brinofen.ivrclient.activity.IVRClientActivity;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

/**
 * Server answers reaching the screens: the SP info (sp_info) fetched on first use fills the home
 * tab's banner and About; a nested object in an answer is kept under its own key.
 */
@RunWith(HostRunner.class)
public class ServerAnswerTest {

	@Test
	public void freshSpInfoShowsAndNestedValuesKeepTheirKeys() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// nothing stored yet: the home tab and About both fetch the SP info and show it
		IVRClientActivity main = Host.launch(new Intent(app, IVRClientActivity.class));
		AboutActivity about = Host.launch(new Intent(app, AboutActivity.class));
		TextView phone = about.findViewById(R.id.tv_phone);
		Activity home = main.getLocalActivityManager().getCurrentActivity();
		ArrayList<View> banner = new ArrayList<View>();
		for (int i = 0; i < 200 && (banner.isEmpty() || phone.getText().length() == 0); i++) {
			Host.idle(100);
			home.getWindow().getDecorView().findViewsWithText(banner, "每天听一点，收获多一点", View.FIND_VIEWS_WITH_TEXT);
		}
		assertTrue(banner.size() > 0);
		assertEquals(app.getString(R.string.about_tip_phone_dingzhi) + "4000000000", phone.getText().toString());
		assertTrue(((TextView) about.findViewById(R.id.tv_company_name)).getText().toString().endsWith("示例声讯服务有限公司"));

		// a nested object's value is stored under its own key
		BaseInfo parsed = HttpManager.getInstance().getBaseInfoFromJSON(new JSONObject("{\"name\":\"a\",\"sp\":{\"sptel\":\"1\"}}"));
		assertEquals("1", ((BaseInfo) parsed.getInfo("sp")).getInfo("sptel"));
	}
}

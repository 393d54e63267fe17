package com.brinofen.ivrclient.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.IVRClientActivity;
import com.brinofen.ivrclient.activity.detail.MagazineDetailActivity;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

/** A magazine's page opened from the home list: its details, counts and recommended magazines. */
@RunWith(HostRunner.class)
public class MagazinePageTest {

	@Test
	public void magazinePageShowsDetailsAndRecommendations() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		IVRClientActivity main = Host.launch(new Intent(app, IVRClientActivity.class));
		ListView home = (ListView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.listView1);
		Views.until(() -> home.getVisibility() == View.VISIBLE);
		Views.row(home, "10001").performClick();
		Intent intent = Host.waitForStart(1000);
		assertEquals(MagazineDetailActivity.class.getName(), intent.getComponent().getClassName());

		// opened without network, the page shows what the row carried and recommends nothing
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		View page = Host.launch(intent).getWindow().getDecorView();
		Host.idle(1000);
		assertEquals("健康之声", text(page, R.id.tv_title));
		assertEquals("125900001", text(page, R.id.tv_magazine_call));
		assertEquals(View.GONE, page.findViewById(R.id.layout_call_recommand).getVisibility());

		// with network: description, price, counts and the magazines it recommends
		shadowOf(cm).setActiveNetworkInfo(network);
		View online = Host.launch(intent).getWindow().getDecorView();
		Views.until(() -> online.findViewById(R.id.layout_call_recommand).getVisibility() == View.VISIBLE);
		assertEquals("医生在线解答日常健康问题。\r\n每周一、三、五更新。", text(online, R.id.tv_magazine_desc));
		assertEquals("1元/分钟", text(online, R.id.tv_magazine_price));
		assertEquals("拨打 300次", text(online, R.id.tv_call_num));
		assertEquals("试听 150次", text(online, R.id.tv_test_num));
		assertNotNull(Views.withText(online, "财经早报"));
		assertNotNull(Views.withText(online, "情感夜话"));
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}
}

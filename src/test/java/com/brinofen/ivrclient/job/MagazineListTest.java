package com.brinofen.ivrclient.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.IVRClientActivity;
import com.brinofen.ivrclient.activity.SearchActivity;
import com.brinofen.ivrclient.activity.detail.MagazineDetailActivity;
import com.brinofen.ivrclient.activity.left.VoiceMagazineActivity;
import com.brinofen.ivrclient.adapter.BaseListAdapter;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The voice-magazine list from the side menu, its rows and its search box. */
@RunWith(HostRunner.class)
public class MagazineListTest {

	@Test
	public void magazineListOpensMagazinesAndSearch() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		IVRClientActivity main = Host.launch(new Intent(app, IVRClientActivity.class));
		Host.idle(1000);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();

		// the menu's voice-magazine entry, opened without network: the no-network page, whose retry loads the list
		shadowOf(cm).setActiveNetworkInfo(null);
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.img_left).performClick();
		main.findViewById(R.id.rb_voice_magazine).performClick();
		Activity magazines = main.getLocalActivityManager().getCurrentActivity();
		assertEquals(VoiceMagazineActivity.class, magazines.getClass());
		Host.idle(1000);
		assertEquals(app.getString(R.string.net_connect_error), ShadowToast.getTextOfLatestToast());
		View screen = magazines.getWindow().getDecorView();
		shadowOf(cm).setActiveNetworkInfo(network);
		Views.withText(screen, "重新加载").performClick();
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		List<BaseInfo> rows = ((BaseListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getList();
		Views.until(() -> rows.size() == 4);
		assertEquals("健康之声", ((TextView) Views.row(list, "10001").findViewById(R.id.business_name)).getText().toString());

		// a refresh offline keeps the rows under the no-network banner; the next refresh, online, clears it
		shadowOf(cm).setActiveNetworkInfo(null);
		Views.pullDown(list);
		Views.until(() -> screen.findViewById(R.id.rl_net_show).getVisibility() == View.VISIBLE);
		shadowOf(cm).setActiveNetworkInfo(network);
		Views.pullDown(list);
		Host.idle(1000);
		assertEquals(View.GONE, screen.findViewById(R.id.rl_net_show).getVisibility());

		// a row opens that magazine's page
		Views.row(list, "10002").performClick();
		Intent detail = Host.waitForStart(1000);
		assertEquals(MagazineDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("10002", ((BaseInfo) detail.getSerializableExtra(app.getString(R.string.tag_key_obj))).getInfo("id"));

		// after the one-second tap guard, a dial-only row (type 3) opens its magazine with the media flag off
		Host.idle(1000);
		Views.row(list, "10004").performClick();
		Intent dial = Host.waitForStart(1000);
		assertEquals(MagazineDetailActivity.class.getName(), dial.getComponent().getClassName());
		assertFalse(dial.getBooleanExtra(app.getString(R.string.tag_madia_boolean), true));

		// the search box opens the search over magazines (type 1)
		Views.withText(screen, "搜索专辑、单曲、节目").performClick();
		Intent search = Host.waitForStart(1000);
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(1, search.getIntExtra("type", 0));
	}
}

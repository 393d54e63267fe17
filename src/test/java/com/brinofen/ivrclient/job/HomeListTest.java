package com.brinofen.ivrclient.job;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.ivrclient.activity.IVRClientActivity;
import com.brinofen.ivrclient.adapter.BaseListAdapter;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The speeches home list, its SP banner, the next page at the end and the pull-down refresh. */
@RunWith(HostRunner.class)
public class HomeListTest {

	@Test
	public void homeListPagesAndRefreshes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// a finger on the screen: the window is in touch mode
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// the main screen as the splash opens it; its first tab is the home list
		IVRClientActivity main = Host.launch(new Intent(app, IVRClientActivity.class));
		View home = main.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView();
		ListView list = (ListView) home.findViewById(R.id.listView1);
		BaseListAdapter adapter = (BaseListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		Views.until(() -> list.getVisibility() == View.VISIBLE);

		// page 1 of the server's 21 items, in its order, and the SP banner
		assertEquals(20, adapter.getList().size());
		assertEquals("20001", adapter.getList().get(0).getInfo("id"));
		assertEquals("三国故事", ((TextView) Views.row(list, "20001").findViewById(R.id.business_name)).getText().toString());
		TextView sp = (TextView) home.findViewById(R.id.tv_sp_explain);
		Views.until(() -> sp.getText().length() > 0);
		assertEquals("每天听一点，收获多一点", sp.getText().toString());

		// scrolling to the end loads page 2 and appends it
		Views.scrollToEnd(list);
		Views.until(() -> adapter.getList().size() > 20);
		assertEquals(21, adapter.getList().size());
		assertEquals("40014", adapter.getList().get(20).getInfo("id"));

		// pulling the list down reloads page 1 in place of the two pages shown
		list.setSelection(0);
		Host.idle(200);
		Views.pullDown(list);
		Views.until(() -> adapter.getList().size() == 20);
		assertEquals(20, adapter.getList().size());

		// without network a refresh keeps the cached page 1 and shows the no-network banner
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Views.pullDown(list);
		Host.idle(1000);
		assertEquals(app.getString(R.string.net_connect_error), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_net_show).getVisibility());
		assertEquals(20, adapter.getList().size());

		// network back: the next page loads and the no-network banner goes
		shadowOf(cm).setActiveNetworkInfo(network);
		Views.scrollToEnd(list);
		Views.until(() -> adapter.getList().size() > 20);
		assertEquals(View.GONE, home.findViewById(R.id.rl_net_show).getVisibility());
	}
}

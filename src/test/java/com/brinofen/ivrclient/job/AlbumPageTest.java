package com.brinofen.ivrclient.job;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
import com.brinofen.ivrclient.activity.detail.AlbumDetailAcitvity;
import com.brinofen.ivrclient.activity.player.PlayerMainActivity;
import com.brinofen.ivrclient.adapter.BaseListAdapter;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

/** An album opened from the home list: its header, its tracks page by page, and play all. */
@RunWith(HostRunner.class)
public class AlbumPageTest {

	@Test
	public void albumPageShowsTracksAndPlaysAll() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		IVRClientActivity main = Host.launch(new Intent(app, IVRClientActivity.class));
		ListView home = (ListView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.listView1);
		Views.until(() -> home.getVisibility() == View.VISIBLE);

		// the home row of 成语故事 opens its album page
		Views.row(home, "20002").performClick();
		Intent intent = Host.waitForStart(1000);
		assertEquals(AlbumDetailAcitvity.class.getName(), intent.getComponent().getClassName());
		View page = Host.launch(intent).getWindow().getDecorView();
		ListView list = (ListView) page.findViewById(R.id.voice_list);
		BaseListAdapter adapter = (BaseListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		Views.until(() -> adapter.getList().size() > 0);
		assertEquals("每天一个成语故事，三分钟听懂一个道理。", ((TextView) page.findViewById(R.id.tv_album_detail)).getText().toString());
		assertEquals("专辑容量：24首", ((TextView) page.findViewById(R.id.tv_voice_num)).getText().toString());
		assertEquals(20, adapter.getList().size());

		// at the end without network the next page fails and the first stays
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Views.scrollToEnd(list);
		Host.idle(1000);
		assertEquals(20, adapter.getList().size());
		// with network again, reaching the end brings the last 4 tracks
		shadowOf(cm).setActiveNetworkInfo(network);
		Views.scrollToEnd(list);
		Views.until(() -> adapter.getList().size() > 20);
		assertEquals(24, adapter.getList().size());
		assertEquals("30124", adapter.getList().get(23).getInfo("id"));

		// back at the top, play all: the player opens on the album's 24 tracks
		list.setSelection(0);
		Host.idle(200);
		Views.withText(page, app.getString(R.string.play_all)).performClick();
		Intent player = Host.waitForStart(5000);
		assertEquals(PlayerMainActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(24, app.getPlayerControl().getCount());
		assertEquals("30101", app.getPlayerControl().getMusicList().getJSONObject(0).getString("id"));
	}
}

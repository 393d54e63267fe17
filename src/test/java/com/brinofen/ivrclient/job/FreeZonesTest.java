package com.brinofen.ivrclient.job;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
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
import com.brinofen.ivrclient.adapter.AlbumDetailAdapter;
import com.brinofen.ivrclient.adapter.BaseListAdapter;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

/** The free zone and the limited-free zone, opened from the home banner. */
@RunWith(HostRunner.class)
public class FreeZonesTest {

	@Test
	public void freeAndLimitedFreeZones() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		IVRClientActivity main = Host.launch(new Intent(app, IVRClientActivity.class));
		View home = main.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView();
		Views.until(() -> home.findViewById(R.id.listView1).getVisibility() == View.VISIBLE);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();

		// the free zone opened without network shows the no-network page; its retry loads the list
		shadowOf(cm).setActiveNetworkInfo(null);
		View zone = zone(home, R.id.img_free);
		Views.until(() -> Views.withText(zone, "重新加载") != null);
		shadowOf(cm).setActiveNetworkInfo(network);
		Views.withText(zone, "重新加载").performClick();
		ListView list = (ListView) zone.findViewById(R.id.magazine_list);
		Views.until(() -> rows(list).size() > 0);
		// the free albums: 成语故事 alone; tapping its row opens its album page
		assertEquals(1, rows(list).size());
		assertEquals("免费内容共1首", ((TextView) zone.findViewById(R.id.tv_voice_num)).getText().toString());
		Views.row(list, "20002").performClick();
		Intent album = Host.waitForStart(1000);
		assertEquals(AlbumDetailAcitvity.class.getName(), album.getComponent().getClassName());
		assertEquals("20002", ((BaseInfo) album.getSerializableExtra(app.getString(R.string.tag_key_obj))).getInfo("id"));

		// the limited-free zone lists the tracks free for a time; playing one opens the player with it
		View limited = zone(home, R.id.img_not_free);
		ListView tracks = (ListView) limited.findViewById(R.id.magazine_list);
		Views.until(() -> rows(tracks).size() > 0);
		assertEquals(3, rows(tracks).size());
		assertEquals("限时免费专辑共3张", ((TextView) limited.findViewById(R.id.tv_voice_num)).getText().toString());
		Views.row(tracks, "30004").findViewById(R.id.ll_song_play).performClick();
		Intent player = Host.waitForStart(2000);
		assertEquals(PlayerMainActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(1, app.getPlayerControl().getCount());
		assertEquals("30004", app.getPlayerControl().getMusicList().getJSONObject(0).getString("id"));
		// a zone adapter made before its rows arrive takes them when they come
		BaseListAdapter early = new AlbumDetailAdapter(app, null, false, true);
		early.setList(rows(tracks));
		assertEquals(3, early.getCount());
	}

	/** Taps a banner button of the home list and returns the zone list its screen shows. */
	private static View zone(View home, int button) throws Exception {
		home.findViewById(button).performClick();
		ActivityGroup screen = Host.launch(Host.waitForStart(1000));
		Activity zone = screen.getLocalActivityManager().getActivity("freezone");
		return zone.getWindow().getDecorView();
	}

	@SuppressWarnings("unchecked")
	private static java.util.List<BaseInfo> rows(ListView list) {
		return ((BaseListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getList();
	}
}

package com.brinofen.ivrclient.activity.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.detail.AlbumDetailAcitvity;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The now-playing page shows the track a user plays from an album row, opens its album, and
 * downloads it (not without a network).
 */
@RunWith(HostRunner.class)
public class NowPlayingTest {

	@Test
	public void showsTheTrackOpensItsAlbumAndDownloadsIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		BaseInfo album = new BaseInfo();
		album.saveInfo("id", "20002");
		album.saveInfo("type", "2");
		AlbumDetailAcitvity page = Host.launch(new Intent(app, AlbumDetailAcitvity.class).putExtra(app.getString(R.string.tag_key_obj), album));
		Host.idle(2000);
		// the second row's play button: the player opens on that track and plays it
		ListView tracks = (ListView) page.findViewById(R.id.voice_list);
		tracks.getAdapter().getView(tracks.getHeaderViewsCount() + 1, null, tracks).findViewById(R.id.ll_song_play).performClick();
		PlayerMainActivity player = Host.launch(Host.waitForStart(5000));
		LRCActivity nowPlaying = (LRCActivity) player.getLocalActivityManager().getActivity("LrcActivity");
		Host.idle(1000);
		assertTrue(MyApplication.getInstance().getPlayerControl().isPlaying());
		assertEquals("亡羊补牢", ((TextView) nowPlaying.findViewById(R.id.music_name)).getText().toString());
		assertEquals("李老师", ((TextView) nowPlaying.findViewById(R.id.singer)).getText().toString());
		assertEquals(View.VISIBLE, nowPlaying.findViewById(R.id.music_info_muen).getVisibility());
		// the album cover is loaded as the page's background
		assertTrue(nowPlaying.findViewById(R.id.album_backgroud).getBackground() != null);
		assertEquals(View.GONE, nowPlaying.findViewById(R.id.musicplayer_default_bg).getVisibility());
		// 专辑 opens the track's album
		button(nowPlaying, "专辑").performClick();
		Intent albumPage = Host.waitForStart(2000);
		assertEquals(AlbumDetailAcitvity.class.getName(), albumPage.getComponent().getClassName());
		assertEquals("20002", ((BaseInfo) albumPage.getSerializableExtra(app.getString(R.string.tag_key_obj))).getInfo("id"));
		// 下载 without a network only tells so; with one, the track is queued
		String url = MyApplication.getInstance().getPlayerControl().getCurMusic().getString("voiceurl");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		button(nowPlaying, "下载").performClick();
		assertEquals(app.getString(R.string.net_connect_error), ShadowToast.getTextOfLatestToast());
		assertFalse(SQLiteManager.getInstance().isHasInfors("TB_DOWNLOAD_LIST", url));
		shadowOf(cm).setActiveNetworkInfo(network);
		Host.idle(600);
		button(nowPlaying, "下载").performClick();
		assertTrue(SQLiteManager.getInstance().isHasInfors("TB_DOWNLOAD_LIST", url));
	}

	private static View button(LRCActivity page, String text) {
		ArrayList<View> found = new ArrayList<View>();
		page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}
}

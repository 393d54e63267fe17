package com.brinofen.ivrclient.activity.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.EditMusicListActivity;
import com.brinofen.ivrclient.activity.detail.VoiceListAcitvity;
import com.brinofen.ivrclient.control.PlayerControl;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The player's queue page, empty and then filled, playing a row from it, and its edit
 * page deleting rows (the music notification goes only with the playing track).
 */
@RunWith(HostRunner.class)
public class PlaylistTest {

	private static final int MUSIC_NOTIFICATION = 1111112102;

	@Test
	public void queueShowsPlaysAndDeletes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PlayerControl control = MyApplication.getInstance().getPlayerControl();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// the title bar's player button with nothing queued: the queue page says so, play only tells it
		PlayerMainActivity empty = Host.launch(new Intent(app, PlayerMainActivity.class).setFlags(1000));
		PlayerListActivity emptyQueue = (PlayerListActivity) empty.getLocalActivityManager().getActivity("PlayListActivity");
		assertEquals(View.VISIBLE, emptyQueue.findViewById(R.id.rl_no_data).getVisibility());
		empty.findViewById(R.id.playBtn).performClick();
		assertEquals(app.getString(R.string.playlist_no_data1), ShadowToast.getTextOfLatestToast());
		// an album's fourth track is played: the queue page still open fills with the album
		BaseInfo album = new BaseInfo();
		album.saveInfo("id", "20002");
		album.saveInfo("type", "2");
		VoiceListAcitvity page = Host.launch(new Intent(app, VoiceListAcitvity.class).putExtra(app.getString(R.string.tag_key_obj), album));
		Host.idle(2000);
		ListView tracks = (ListView) page.findViewById(R.id.voice_list);
		tracks.getAdapter().getView(tracks.getHeaderViewsCount() + 3, null, tracks).performClick();
		PlayerMainActivity player = Host.launch(Host.waitForStart(5000));
		Host.idle(1000);
		int queued = control.getMusicList().length();
		assertEquals(View.VISIBLE, emptyQueue.findViewById(R.id.ll_show_data).getVisibility());
		assertEquals(queued, emptyQueue.getListView().getAdapter().getCount());
		// the player's queue page marks the playing row; a tap on another row plays it
		PlayerListActivity queue = (PlayerListActivity) player.getLocalActivityManager().getActivity("PlayListActivity");
		ListView rows = queue.getListView();
		assertEquals(View.VISIBLE, rows.getAdapter().getView(3, null, rows).findViewById(R.id.iv_record_play_state).getVisibility());
		assertEquals(View.GONE, rows.getAdapter().getView(4, null, rows).findViewById(R.id.iv_record_play_state).getVisibility());
		rows.performItemClick(null, 5, 5);
		Host.idle(1000);
		assertEquals(5, control.getCurPosition());
		assertNotNull(shadowOf(notifications).getNotification(MUSIC_NOTIFICATION));
		// edit: the first two rows deleted, the playing track and its notification stay
		queue.onclick_edit(queue.findViewById(R.id.btn_edit));
		EditMusicListActivity edit = Host.launch(Host.waitForStart(2000));
		delete(edit, 0, 1);
		Host.idle(1000);
		assertEquals(queued - 2, control.getMusicList().length());
		assertEquals("井底之蛙", control.getCurMusic().getString("name"));
		assertNotNull(shadowOf(notifications).getNotification(MUSIC_NOTIFICATION));
		// deleting the playing track cancels its notification and the next track plays
		queue.onclick_edit(queue.findViewById(R.id.btn_edit));
		edit = Host.launch(Host.waitForStart(2000));
		delete(edit, control.getCurPosition());
		assertNull(shadowOf(notifications).getNotification(MUSIC_NOTIFICATION));
		Host.idle(1000);
		assertEquals(queued - 3, control.getMusicList().length());
		assertEquals("狐假虎威", control.getCurMusic().getString("name"));
		assertTrue(control.isPlaying());
	}

	private static void delete(EditMusicListActivity edit, int... positions) {
		ListView list = (ListView) edit.findViewById(R.id.listview);
		for (int position : positions) {
			list.performItemClick(null, position, position);
		}
		edit.findViewById(R.id.btn_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
	}
}

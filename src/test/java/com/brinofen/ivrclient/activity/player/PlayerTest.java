package com.brinofen.ivrclient.activity.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.detail.VoiceListAcitvity;
import com.brinofen.ivrclient.control.PlayerControl;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.ivrclient.dialog.Dialog_fee;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import android.app.Application;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * A track chosen on an album page plays in the player (MediaPlayerEx's events as PlayerControl
 * passes them on: duration, progress, seek, completion), a charged track's 15-second preview and
 * the login it asks for, the download from the player's menu, the play modes with next and previous,
 * and a track chosen again while the player is open.
 */
@RunWith(HostRunner.class)
public class PlayerTest {

	@Test
	public void chosenTrackPlaysWithPreviewModesAndNext() throws Exception {
		// each stream takes a second to prepare, as over a phone's network; animation frames follow the clock
		ShadowChoreographer.setPaused(true);
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			MediaInfo info = Host.mediaInfo(source);
			info.setPreparationDelay(1000);
			return info;
		});
		Application app = RuntimeEnvironment.getApplication();
		BaseInfo album = new BaseInfo();
		album.saveInfo("id", "20001");
		album.saveInfo("type", "2");
		VoiceListAcitvity page = Host.launch(new Intent(app, VoiceListAcitvity.class).putExtra(app.getString(R.string.tag_key_obj), album));
		Host.idle(2000);
		// the third track is chosen: the player opens on it (a charged track, 20 s)
		ListView tracks = (ListView) page.findViewById(R.id.voice_list);
		tracks.getAdapter().getView(tracks.getHeaderViewsCount() + 2, null, tracks).performClick();
		PlayerMainActivity player = Host.launch(Host.waitForStart(5000));
		PlayerControl control = MyApplication.getInstance().getPlayerControl();
		TextView name = (TextView) player.getLocalActivityManager().getActivity("LrcActivity").findViewById(R.id.music_name);
		SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekbar);
		assertEquals(2, control.getCurPosition());
		assertEquals("煮酒论英雄", name.getText().toString());
		// prepared: the duration shows; playing: the progress moves
		Host.idle(2500);
		assertEquals("00:20", ((TextView) player.findViewById(R.id.duration)).getText().toString());
		assertTrue(control.isPlaying() && seekBar.getProgress() >= 1000);
		// past 15 s the charged track is held at 15 s, paused, and the fee dialog opens
		seekBar.setProgress(16000);
		Host.idle(700);
		assertEquals(15000, seekBar.getProgress());
		assertTrue(control.isPause() && ShadowDialog.getLatestDialog() instanceof Dialog_fee && ShadowDialog.getLatestDialog().isShowing());
		// bought while logged out: the login sheet asks to log in to listen to the song
		ShadowDialog.getLatestDialog().findViewById(R.id.pop_fee_submit).performClick();
		Host.idle(300);
		assertEquals("登录后才能收听歌曲，是否立即登录？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pop_login_text)).getText().toString());
		// more › download: the unpaid charged track is not queued
		ArrayList<View> download = new ArrayList<View>();
		LayoutInflater.from(player).inflate(R.layout.popu_menu_player_more, null).findViewsWithText(download, "下载", View.FIND_VIEWS_WITH_TEXT);
		download.get(0).performClick();
		Host.idle(500);
		assertFalse(SQLiteManager.getInstance().isHasInfors("TB_DOWNLOAD_LIST", control.getCurMusic().getString("voiceurl")));
		// another charged track chosen in the queue is not held while it only prepares
		ListView queue = ((PlayerListActivity) player.getLocalActivityManager().getActivity("PlayListActivity")).getListView();
		queue.performItemClick(null, 1, 1);
		Host.idle(300);
		assertTrue(control.isPrepareing() && seekBar.getProgress() == 0);
		Host.idle(1500);
		assertTrue(control.isPlaying());
		// the mode button steps from repeat-all to random, then to in-order
		View mode = player.findViewById(R.id.switch_play_mode_button);
		mode.performClick();
		assertEquals(app.getString(R.string.play_mode_random), ShadowToast.getTextOfLatestToast());
		Host.idle(1200);
		mode.performClick();
		assertEquals(PlayerControl.PLAY_STATE_ORDER, control.getPlay_state());
		// in order: next, next, and past the last track only a notice
		View next = player.findViewById(R.id.nextBtn);
		for (int expected : new int[] { 2, 3, 3 }) {
			next.performClick();
			Host.idle(1200);
			assertEquals(expected, control.getCurPosition());
		}
		assertEquals(app.getString(R.string.player_click_tip_islast), ShadowToast.getTextOfLatestToast());
		player.findViewById(R.id.lastBtn).performClick();
		Host.idle(1200);
		assertEquals(2, control.getCurPosition());
		// single, then repeat-all: next from the last track wraps to the first
		mode.performClick();
		Host.idle(1200);
		mode.performClick();
		assertEquals(PlayerControl.PLAY_STATE_LIST, control.getPlay_state());
		next.performClick();
		Host.idle(1200);
		next.performClick();
		Host.idle(2000);
		assertEquals("桃园三结义", name.getText().toString());
		// dragged near its end, the track completes and the next one starts
		seekBar.setProgress(19000);
		player.onStopTrackingTouch(seekBar);
		Host.idle(2500);
		assertEquals(1, control.getCurPosition());
		assertTrue(control.isPlaying() && seekBar.getProgress() < 2000);
		// the first track chosen on the album page while the player is open: the open player plays it
		tracks.getAdapter().getView(tracks.getHeaderViewsCount(), null, tracks).performClick();
		player.onNewIntent(Host.waitForStart(5000));
		Host.idle(2000);
		assertEquals(0, control.getCurPosition());
		assertEquals("桃园三结义", name.getText().toString());
	}
}

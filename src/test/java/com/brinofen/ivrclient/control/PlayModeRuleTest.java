package com.brinofen.ivrclient.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.data.ConstantTools;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;

import org.robolectric.RuntimeEnvironment;

/**
 * PlayerControl's next track in each play mode: repeat-all wraps, in-order ends, single repeats
 * (while the user's next moves on), random plays every track once before one comes again.
 */
@RunWith(HostRunner.class)
public class PlayModeRuleTest {

	@SuppressWarnings("unchecked")
	@Test
	public void nextTrackFollowsThePlayMode() throws Exception {
		PlayerControl control = MyApplication.getInstance().getPlayerControl();
		// an album's three tracks as the server lists them, queued with the last one current
		List<BaseInfo> album = (List<BaseInfo>) HttpManager.getInstance().getRecordList(RuntimeEnvironment.getApplication(), "20003", 1, 0).getResultObject();
		control.loadFromJSONArray(ConstantTools.listToJsonArray(album), 2);
		assertEquals(2, control.getCurPosition());
		// repeat-all (the start mode): after the last track comes the first
		assertEquals(PlayerControl.PLAY_STATE_LIST, control.getPlay_state());
		assertEquals(album.get(0).getInfo("id"), control.getNextMusic().getString("id"));
		// in order: nothing after the last
		control.setPlay_state(PlayerControl.PLAY_STATE_ORDER);
		assertNull(control.getNextMusic());
		// single: the same track again, while the user's next moves on to the first
		control.setPlay_state(PlayerControl.PLAY_STATE_ONE);
		assertEquals(album.get(2).getInfo("id"), control.getNextMusic().getString("id"));
		control.playNextOneByUser();
		settle();
		assertEquals(0, control.getCurPosition());
		// random: three distinct tracks, then a new round that does not start with the last one
		control.setPlay_state(PlayerControl.PLAY_STATE_RANDOM);
		List<Integer> played = new ArrayList<Integer>();
		played.add(control.getCurPosition());
		for (int i = 0; i < 3; i++) {
			control.playNextOneByUser();
			settle();
			played.add(control.getCurPosition());
		}
		assertEquals(3, new HashSet<Integer>(played.subList(0, 3)).size());
		assertNotEquals(played.get(2), played.get(3));
	}

	/** Lets the work thread finish what the player posted to it (twice: play posts once more), and the track start. */
	private static void settle() throws InterruptedException {
		for (int round = 0; round < 2; round++) {
			CountDownLatch done = new CountDownLatch(1);
			HBaseApp.post2WorkRunnable(done::countDown);
			while (!done.await(20, TimeUnit.MILLISECONDS)) {
				Host.idle(20);
			}
		}
		Host.idle(100);
	}
}

package com.brinofen.ivrclient.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.IVRClientActivity;
import com.brinofen.ivrclient.activity.detail.VoiceListAcitvity;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The status bar: the app's running notification, the music notification of the track playing,
 * and its play/pause and next buttons.
 */
@RunWith(HostRunner.class)
public class MusicNotificationTest {

	private static final int RUNNING = 1111112101;
	private static final int MUSIC = 1111112102;

	@Test
	public void musicNotificationFollowsThePlayer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Host.launch(new Intent(app, IVRClientActivity.class));
		Host.idle(1000);
		// the main screen: the app's running notification
		assertEquals(app.getString(R.string.notify_running), text(shadowOf(notifications).getNotification(RUNNING), R.id.tv_content));
		// a track played from an album: the music notification names it and takes the running one's place
		BaseInfo album = new BaseInfo();
		album.saveInfo("id", "20002");
		album.saveInfo("type", "2");
		VoiceListAcitvity page = Host.launch(new Intent(app, VoiceListAcitvity.class).putExtra(app.getString(R.string.tag_key_obj), album));
		Host.idle(2000);
		ListView tracks = (ListView) page.findViewById(R.id.voice_list);
		tracks.getAdapter().getView(tracks.getHeaderViewsCount(), null, tracks).performClick();
		Host.launch(Host.waitForStart(5000));
		Host.idle(1000);
		assertEquals("守株待兔", text(shadowOf(notifications).getNotification(MUSIC), R.id.tv_name));
		assertEquals("李老师", text(shadowOf(notifications).getNotification(MUSIC), R.id.tv_singer));
		assertNull(shadowOf(notifications).getNotification(RUNNING));
		// its pause button (the broadcast it sends): the player pauses, the button turns to play
		PlayerControl control = MyApplication.getInstance().getPlayerControl();
		app.sendBroadcast(new Intent("com.brinofen.ivrclient.music.control").putExtra("isPlay", true));
		Host.idle(1000);
		assertTrue(control.isPause());
		assertEquals(R.drawable.btn_notify_play, button(shadowOf(notifications).getNotification(MUSIC)));
		// its next button without a network: only a notice
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent("com.brinofen.ivrclient.music.next"));
		Host.idle(500);
		assertEquals(app.getString(R.string.tip_net_err), ShadowToast.getTextOfLatestToast());
		assertEquals("守株待兔", text(shadowOf(notifications).getNotification(MUSIC), R.id.tv_name));
		// with the network back: the next track plays and the notification follows
		shadowOf(cm).setActiveNetworkInfo(network);
		app.sendBroadcast(new Intent("com.brinofen.ivrclient.music.next"));
		Host.idle(1500);
		assertTrue(control.isPlaying());
		assertEquals("亡羊补牢", text(shadowOf(notifications).getNotification(MUSIC), R.id.tv_name));
		assertEquals(R.drawable.btn_notify_pause, button(shadowOf(notifications).getNotification(MUSIC)));
	}

	private static int button(Notification notification) {
		return shadowOf(((ImageView) view(notification).findViewById(R.id.img_play)).getDrawable()).getCreatedFromResId();
	}

	private static View view(Notification notification) {
		return notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
	}

	private static String text(Notification notification, int id) {
		return ((TextView) view(notification).findViewById(id)).getText().toString();
	}
}

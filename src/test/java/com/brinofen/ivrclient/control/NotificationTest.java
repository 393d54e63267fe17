package com.brinofen.ivrclient.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinofen.ivrclient.activity.CatchActivity;
import com.brinofen.ivrclient.activity.IVRClientActivity;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * While the main screen is up the status bar holds one lasting "running" notification, whose
 * tap opens CatchActivity; a second main screen does not add another. With no other screen of the
 * app open, the tap brings the main screen back.
 */
@RunWith(HostRunner.class)
public class NotificationTest {

	private static final int RUNNING = 1111112101;

	@Test
	public void mainScreenShowsOneRunningNotification() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
		Host.launch(new Intent(app, IVRClientActivity.class));

		Notification running = shadowOf(nm).getNotification(RUNNING);
		int lasting = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		assertEquals(lasting, running.flags & lasting);
		assertEquals(CatchActivity.class.getName(),
				shadowOf(running.contentIntent).getSavedIntent().getComponent().getClassName());
		View shown = running.contentView.apply(app, new FrameLayout(app));
		assertEquals(app.getString(R.string.app_name), ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(app.getString(R.string.notify_running), ((TextView) shown.findViewById(R.id.tv_content)).getText().toString());

		// the main screen again: still the one notification, not posted anew
		Host.launch(new Intent(app, IVRClientActivity.class));
		assertEquals(1, shadowOf(nm).size());
		assertEquals(running, shadowOf(nm).getNotification(RUNNING));

		// its tap with no other screen of the app open (CatchActivity alone in its task) opens the main screen
		Intent tap = shadowOf(running.contentIntent).getSavedIntent();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.numActivities = 1;
		task.topActivity = tap.getComponent();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
		Host.launch(tap);
		assertTrue(new Intent(app, IVRClientActivity.class).filterEquals(shadowOf(app).getNextStartedActivity()));
	}
}

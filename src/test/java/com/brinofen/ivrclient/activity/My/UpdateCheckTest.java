package com.brinofen.ivrclient.activity.My;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brinofen.ivrclient.activity.IVRClientActivity;
import com.brinofen.ivrclient.activity.UpdateToastActivity;
import com.brinofen.ivrclient.data.Constant;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.ivrclient.service.VersionDownService;
import com.brinofen.xlzs03ivrclient.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * My › version update. With the server on the app's own version nothing is offered; once a
 * newer version is out the prompt offers it, the download service fetches the package the server
 * serves (its progress in a notification), offers the install once, and accepting the install
 * hands the file to the package installer.
 */
@RunWith(HostRunner.class)
public class UpdateCheckTest {

	private static final int DOWNLOAD_NOTIFICATION = 2012;

	@Test
	public void newVersionIsDownloadedAndOfferedForInstall() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		IVRClientActivity main = Host.launch(new Intent(app, IVRClientActivity.class));
		main.findViewById(R.id.rb_my).performClick();
		Activity my = main.getLocalActivityManager().getCurrentActivity();

		// the server is on the app's version: nothing to update
		my.findViewById(R.id.layout_more_update).performClick();
		Host.idle(1500);
		assertEquals(app.getString(R.string.app_no_update), ShadowToast.getTextOfLatestToast());

		Host.server().releaseVersion("1.1");
		my.findViewById(R.id.layout_more_update).performClick();
		Intent prompt = Host.waitForStart(3000);
		assertEquals(110, prompt.getIntExtra("taskid", 0));
		assertFalse(prompt.getBooleanExtra("isforce", true));
		ServiceController<VersionDownService> service = Robolectric.buildService(VersionDownService.class).create();
		startCommand(service, app);

		// accept: the service downloads the package, then asks to install it
		Activity toast = Host.launch(prompt);
		toast.findViewById(R.id.btn_left).performClick();
		startCommand(service, app);
		Intent done = Host.waitForStart(10000);
		assertEquals(UpdateToastActivity.class.getName(), done.getComponent().getClassName());
		assertEquals(113, done.getIntExtra("taskid", 0));
		// the install dialog is started once: none more by the time the download is complete
		File apk = new File(Constant.PATH_APP_DOWNLOAD, "ivrclient-1.1.apk");
		Host.until(apk::exists);
		assertNull(shadowOf(app).getNextStartedActivity());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(DOWNLOAD_NOTIFICATION));
		try (InputStream in = new URL("http://" + Host.server().address() + "/media/app/ivrclient-1.1.apk").openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}

		Host.launch(done).findViewById(R.id.btn_left).performClick();
		startCommand(service, app);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk, new File(install.getData().getPath()));
		assertNull(shadowOf(nm).getNotification(DOWNLOAD_NOTIFICATION));
	}

	/** What the system does with the service intent the app started: delivers it to the running service. */
	private static void startCommand(ServiceController<VersionDownService> service, Application app) {
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
	}
}

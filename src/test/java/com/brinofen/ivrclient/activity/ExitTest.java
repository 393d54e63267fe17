package com.brinofen.ivrclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * Leaving the app with back on the main screen. One back only warns; a second one within two
 * seconds runs MyApplication.exit(), which clears the status bar, drops the monitors and closes the
 * screens before it ends the process (a call the host leaves without effect, see HostRunner).
 */
@RunWith(HostRunner.class)
public class ExitTest {

	@Test
	public void doubleBackExits() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		IVRClientActivity main = Host.launch(new Intent(app, IVRClientActivity.class));
		Host.idle(1000);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());

		// one back: only the tip, the app stays
		back(main);
		assertEquals(app.getString(R.string.quit_tips), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// a second back at once: exit
		back(main);
		assertTrue(main.isFinishing());
		assertEquals(0, shadowOf(nm).size());
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			String name = w.getBroadcastReceiver().getClass().getSimpleName();
			assertFalse(name, name.equals("NetMonitorReceiver") || name.equals("SDcardListenerReceiver"));
		}
	}

	private static void back(IVRClientActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}

package com.brinofen.ivrclient.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.IVRClientActivity;
import com.brinofen.ivrclient.activity.player.PlayerTestListenActivity;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Test-listen a magazine from its page: the preview plays through to its end. */
@RunWith(HostRunner.class)
public class TestListenTest {

	@Test
	public void magazinePreviewPlaysToItsEnd() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		IVRClientActivity main = Host.launch(new Intent(app, IVRClientActivity.class));
		ListView home = (ListView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.listView1);
		Views.until(() -> home.getVisibility() == View.VISIBLE);
		Views.row(home, "10001").performClick();
		View page = Host.launch(Host.waitForStart(1000)).getWindow().getDecorView();
		Host.idle(1000);

		// the test-listen button without network only tells so
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		page.findViewById(R.id.btn_down).performClick();
		assertEquals(app.getString(R.string.tip_net_err), ShadowToast.getTextOfLatestToast());
		assertNull(Host.waitForStart(200));

		// with network (after the page's two-second tap guard) the preview screen opens for this magazine
		shadowOf(cm).setActiveNetworkInfo(network);
		Host.idle(2000);
		page.findViewById(R.id.btn_down).performClick();
		Intent intent = Host.waitForStart(1000);
		assertEquals(PlayerTestListenActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("10001", ((BaseInfo) intent.getSerializableExtra("mp3_url")).getInfo("id"));

		// it streams the magazine's 10-second preview: the time and the bar follow it
		Activity listen = Host.launch(intent);
		SeekBar bar = (SeekBar) listen.findViewById(R.id.seekBar1);
		Views.until(() -> bar.getMax() > 0);
		assertEquals(10000, bar.getMax());
		assertTrue(app.getSysCfg().isPlayTestPlaying);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals("0:00:03", ((TextView) listen.findViewById(R.id.textView1)).getText().toString());
		// at its end the preview stops and its screen closes
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertFalse(app.getSysCfg().isPlayTestPlaying);
		assertTrue(listen.isFinishing());

		// the server counted the test-listen of the magazine (behaviour 3)
		Host.idle(500);
		boolean counted = false;
		for (Map<String, Object> b : Host.server().behaviours()) {
			counted |= "10001".equals(b.get("id")) && "3".equals(b.get("flag"));
		}
		assertTrue(counted);
	}
}

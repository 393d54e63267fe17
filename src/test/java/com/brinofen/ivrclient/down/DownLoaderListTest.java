package com.brinofen.ivrclient.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.control.HttpManager;
import com.brinofen.ivrclient.data.ConstantTools;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * DownLoaderList's states as the downloads manager drives them: one download at a time, the rest
 * waiting; a tap pauses a running or waiting one; resuming with no network fails it; a resumed
 * one runs to the end, and the next waiting one follows.
 */
@RunWith(HostRunner.class)
public class DownLoaderListTest {

	@Test
	public void downloadsWaitRunPauseFailAndFinish() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		DownLoaderList downloads = MyApplication.getInstance().getDownLoaderList();
		@SuppressWarnings("unchecked")
		List<BaseInfo> found = (List<BaseInfo>) HttpManager.getInstance().searchList(app, "三", 1, 2).getResultObject();
		String a = (String) found.get(1).getInfo("voiceurl");
		String b = (String) found.get(2).getInfo("voiceurl");

		// two queued: the first runs (its transfer held back on the work thread), the second waits
		CountDownLatch hold = new CountDownLatch(1);
		HBaseApp.post2WorkRunnable(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
		});
		downloads.addDownUrl(app, Arrays.asList(found.get(1), found.get(2)));
		assertTrue(downloads.isLoading(a));
		assertTrue(downloads.isHaveTask(b) && !downloads.isLoading(b) && !downloads.isPause(b) && !downloads.isError(b));

		// a tap pauses the waiting one, then the running one; neither starts again by itself
		downloads.pauseOrStart(b);
		downloads.pauseOrStart(a);
		hold.countDown();
		Host.idle(500);
		assertTrue(downloads.isPause(a) && downloads.isPause(b));
		assertEquals("4", state(a));

		// resuming with no network fails it
		shadowOf(cm).setActiveNetworkInfo(null);
		downloads.pauseOrStart(a);
		assertTrue(downloads.isError(a));
		assertEquals(app.getString(R.string.tip_net_err), ShadowToast.getTextOfLatestToast());

		// with network the failed one runs and the other waits for it; both finish in turn
		shadowOf(cm).setActiveNetworkInfo(net);
		downloads.pauseOrStart(a);
		downloads.pauseOrStart(b);
		assertTrue(downloads.isLoading(a) && !downloads.isLoading(b) && !downloads.isPause(b));
		for (int i = 0; i < 200 && downloads.isHaveTask(); i++) {
			Host.idle(100);
		}
		assertFalse(downloads.isHaveTask());
		assertEquals("2", state(a));
		assertEquals("2", state(b));
		assertEquals(Long.parseLong((String) found.get(1).getInfo("downfilesize")),
				new File(ConstantTools.getMusicPath((String) found.get(1).getInfo("id"))).length());
	}

	private static String state(String url) {
		BaseInfo row = SQLiteManager.getInstance().getBaseInfo("TB_DOWNLOAD_LIST", new String[] {"DL_STATE"},
				"voiceurl=" + android.database.DatabaseUtils.sqlEscapeString(url));
		return (String) row.getInfo("DL_STATE");
	}
}

package com.brinofen.ivrclient.activity.left;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.IVRClientActivity;
import com.brinofen.ivrclient.activity.detail.RadioDetailActivity;
import com.brinofen.ivrclient.activity.detail.RadioListActivity;
import com.brinofen.ivrclient.control.TransceiverControl;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.zalvilor.utils.PreferencesUtils;

/**
 * The radio from the menu: the station list, a station playing its live stream (the loading
 * view only after 500 ms), the next station (over a hidden one), and no switching without a network.
 */
@RunWith(HostRunner.class)
public class RadioTest {

	@Test
	public void stationPlaysAndNextStationFollows() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		IVRClientActivity main = Host.launch(new Intent(app, IVRClientActivity.class));
		Host.idle(1000);
		main.findViewById(R.id.rb_radio).performClick();
		Host.idle(2000);
		RadioActivity2 radio = (RadioActivity2) main.getLocalActivityManager().getActivity("TAB_DIANTAI");
		RadioDetailActivity station = (RadioDetailActivity) radio.getLocalActivityManager().getActivity("RadioDetailActivity");
		RadioListActivity stations = (RadioListActivity) radio.getLocalActivityManager().getActivity("RadioListActivity");
		TransceiverControl tuner = MyApplication.getInstance().getTransceiverControl();
		TextView name = (TextView) station.findViewById(R.id.tv_radioName);
		assertEquals(3, ((ListView) stations.findViewById(R.id.radioDataListView)).getAdapter().getCount());
		assertEquals("城市之声", name.getText().toString());
		// play: the loading view is not there at once (animation frames wait for the clock here)
		ShadowChoreographer.setPaused(true);
		View play = station.findViewById(R.id.btn_radio_paly);
		play.performClick();
		for (int i = 0; i < 100 && tuner.getInfo() == null; i++) {
			Thread.sleep(20);
		}
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, play.getVisibility());
		Host.idle(600);
		// the station's m3u8 stream is playing before the 500 ms: the loading view stays away
		assertEquals(7006, tuner.getStatus());
		assertEquals(View.VISIBLE, play.getVisibility());
		assertEquals("城市之声", tuner.getInfo().getInfo("column_name"));
		// without a network the next station is not tuned, only a notice
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		station.findViewById(R.id.btn_radio_right).performClick();
		assertEquals(app.getString(R.string.tip_net_err), ShadowToast.getTextOfLatestToast());
		assertEquals("城市之声", name.getText().toString());
		// with the network back, the next station plays
		shadowOf(cm).setActiveNetworkInfo(network);
		station.findViewById(R.id.btn_radio_right).performClick();
		Host.idle(1500);
		assertEquals("音乐频道", name.getText().toString());
		assertEquals("音乐频道", tuner.getInfo().getInfo("column_name"));
		assertTrue(tuner.isPlaying() && tuner.getStatus() == 7006);
		// the next arrow steps over the station the list hides (交通广播, status 2) round to the first
		station.findViewById(R.id.btn_radio_right).performClick();
		Host.idle(1500);
		assertEquals("城市之声", tuner.getInfo().getInfo("column_name"));
		// the network drops while a station plays: the station stops, kept to be resumed
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.idle(1500);
		assertEquals(7007, tuner.getStatus());
		assertEquals(999, PreferencesUtils.getInt(app, "isNeedToResume"));
		// and plays again when the network comes back
		shadowOf(cm).setActiveNetworkInfo(network);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.idle(1500);
		assertEquals(7006, tuner.getStatus());
		assertEquals("城市之声", tuner.getInfo().getInfo("column_name"));
	}
}

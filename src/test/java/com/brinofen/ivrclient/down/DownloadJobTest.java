package com.brinofen.ivrclient.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.zalvilor.utils.AES;
import org.zalvilor.utils.PreferencesUtils;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.SearchActivity;
import com.brinofen.ivrclient.activity.My.DownLoadListActivity;
import com.brinofen.ivrclient.activity.My.DownloadedActivity;
import com.brinofen.ivrclient.activity.player.PlayerMainActivity;
import com.brinofen.ivrclient.adapter.SearchListAdapter;
import com.brinofen.ivrclient.data.Constant;
import com.brinofen.ivrclient.data.ConstantTools;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A track downloaded from a search row lands under PAHT_ROOT/sdata, named by the AES
 * of its id (which the import scan reads back), then plays from that file with no network.
 */
@RunWith(HostRunner.class)
public class DownloadJobTest {

	@Test
	public void aDownloadedTrackPlaysOffline() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		SearchActivity search = Host.launch(new Intent(app, SearchActivity.class).putExtra("type", 2));
		((TextView) search.findViewById(R.id.search_text)).setText("三顾茅庐");
		search.findViewById(R.id.search_image).performClick();
		ListView list = search.findViewById(R.id.search_list);
		SearchListAdapter rows = (SearchListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		Host.until(() -> rows.getList().size() > 0);
		BaseInfo track = rows.getList().get(0);

		// no network: the row's download is refused
		shadowOf(cm).setActiveNetworkInfo(null);
		rows.getView(0, null, list).findViewById(R.id.img_down).performClick();
		assertEquals(app.getString(R.string.tip_net_err), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(net);
		Host.idle(600);

		// with network it is queued and lands as <AES(id)>.dat, as large as the server says
		rows.getView(0, null, list).findViewById(R.id.img_down).performClick();
		assertEquals("三顾茅庐 " + app.getString(R.string.toast_download_wait), ShadowToast.getTextOfLatestToast());
		File dat = new File(Constant.PAHT_ROOT + "/sdata/" + AES.encrypt("30124") + ".dat");
		Host.until(() -> "2".equals(state(track)));
		assertEquals("2", state(track));
		assertEquals(Long.parseLong((String) track.getInfo("downfilesize")), dat.length());
		assertEquals("30124", AES.decrypt(dat.getName().substring(0, dat.getName().length() - 4)));
		Host.idle(600);
		rows.getView(0, null, list).findViewById(R.id.img_down).performClick();
		assertEquals(app.getString(R.string.toast_downloaded), ShadowToast.getTextOfLatestToast());

		// with no network, Downloads > Downloaded plays it from the file
		shadowOf(cm).setActiveNetworkInfo(null);
		DownLoadListActivity downloads = Host.launch(new Intent(app, DownLoadListActivity.class));
		DownloadedActivity done = (DownloadedActivity) downloads.getLocalActivityManager().getActivity("havedown");
		ListView doneList = done.findViewById(R.id.listview);
		assertEquals(1, doneList.getAdapter().getCount());
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		doneList.performItemClick(null, 0, 0);
		Intent play = Host.waitForStart(3000);
		assertEquals("down", play.getStringExtra("from"));
		PlayerMainActivity player = Host.launch(play);
		Host.until(() -> MyApplication.getInstance().getPlayerControl().isPlaying());
		assertTrue(MyApplication.getInstance().getPlayerControl().isPlaying());
		assertEquals("30124", MyApplication.getInstance().getPlayerControl().getCurMusic().getString("id"));
		player.finish();

		// the import scan decrypts the file names back: with the record lost (as after a
		// reinstall) it finds the track again, with its address from the info file
		SQLiteManager.getInstance().deteleBaseInfo("TB_DOWNLOAD_LIST", null);
		assertEquals(Arrays.asList(AES.encrypt("30124")), ConstantTools.checkImport(app));
		assertEquals(track.getInfo("voiceurl"), PreferencesUtils.getString(app, "importURL0"));
	}

	/** Runs the app until the condition holds (20 s at most). */
	private static String state(BaseInfo track) {
		BaseInfo row = SQLiteManager.getInstance().getBaseInfo("TB_DOWNLOAD_LIST", new String[] {"DL_STATE"},
				"voiceurl=" + android.database.DatabaseUtils.sqlEscapeString((String) track.getInfo("voiceurl")));
		return row == null ? null : (String) row.getInfo("DL_STATE");
	}
}

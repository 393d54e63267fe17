package com.brinofen.ivrclient.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.SearchActivity;
import com.brinofen.ivrclient.activity.detail.VoiceListAcitvity;
import com.brinofen.ivrclient.activity.player.PlayerMainActivity;
import com.brinofen.ivrclient.adapter.BaseListAdapter;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The album page a search result opens (VoiceListAcitvity): its tracks, download all and play all. */
@RunWith(HostRunner.class)
public class SearchAlbumPageTest {

	@Test
	public void searchResultAlbumDownloadsAndPlaysAll() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// the home's search box opens the search with type 2; the album 三国故事 is found
		SearchActivity search = Host.launch(new Intent(app, SearchActivity.class).putExtra("type", 2));
		((EditText) search.findViewById(R.id.search_text)).setText("三国故事");
		search.findViewById(R.id.search_image).performClick();
		ListView results = (ListView) search.findViewById(R.id.search_list);
		Views.until(() -> results.getVisibility() == View.VISIBLE);
		View row = Views.row(results, "20001");
		results.performItemClick(row, results.getPositionForView(row), 0);
		Intent intent = Host.waitForStart(1000);
		assertEquals(VoiceListAcitvity.class.getName(), intent.getComponent().getClassName());

		View page = Host.launch(intent).getWindow().getDecorView();
		ListView list = (ListView) page.findViewById(R.id.voice_list);
		List<BaseInfo> tracks = ((BaseListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getList();
		Views.until(() -> tracks.size() > 0);
		assertEquals(4, tracks.size());
		assertEquals("专辑容量:4首", ((TextView) page.findViewById(R.id.tv_voice_num)).getText().toString());

		// download all with the SD card out is refused
		View downloadAll = Views.withText(page, "全部下载");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		downloadAll.performClick();
		Host.idle(500);
		assertEquals(app.getString(R.string.no_sdcard), ShadowToast.getTextOfLatestToast());
		assertFalse(SQLiteManager.getInstance().isHasInfors("TB_DOWNLOAD_LIST", (String) tracks.get(0).getInfo("voiceurl")));
		// with the card in (after the page's two-second tap guard), every track gets its download
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host.idle(2000);
		downloadAll.performClick();
		Views.until(() -> SQLiteManager.getInstance().isHasInfors("TB_DOWNLOAD_LIST", (String) tracks.get(3).getInfo("voiceurl")));
		for (BaseInfo track : tracks) {
			assertTrue(SQLiteManager.getInstance().isHasInfors("TB_DOWNLOAD_LIST", (String) track.getInfo("voiceurl")));
		}

		// play all (with no fee check, as on this page) opens the player on the album's tracks
		Host.idle(2000);
		Views.withText(page, app.getString(R.string.play_all)).performClick();
		assertEquals(PlayerMainActivity.class.getName(), Host.waitForStart(5000).getComponent().getClassName());
		assertEquals(4, app.getPlayerControl().getCount());
	}
}

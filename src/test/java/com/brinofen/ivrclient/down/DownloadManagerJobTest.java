package com.brinofen.ivrclient.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.EditMusicListActivity;
import com.brinofen.ivrclient.activity.SearchActivity;
import com.brinofen.ivrclient.activity.My.DownLoadListActivity;
import com.brinofen.ivrclient.activity.My.DownloadingActivity;
import com.brinofen.ivrclient.adapter.DownLoadListAdapter;
import com.brinofen.ivrclient.data.ConstantTools;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.ivrclient.util.DialogUtil;
import com.brinofen.xlzs03ivrclient.R;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The downloads manager while an album downloads: pause, resume (a failure with no network
 * first), delete a download with its file (both DialogUtil delete prompts), and the edit screens'
 * multi-select delete of downloading and downloaded tracks.
 */
@RunWith(HostRunner.class)
public class DownloadManagerJobTest {

	private DownloadingActivity downloading;

	@Test
	public void theManagerPausesResumesAndDeletesWithTheFiles() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// the album of 24 tracks, found by search, is downloaded whole from its page
		SearchActivity search = Host.launch(new Intent(app, SearchActivity.class).putExtra("type", 2));
		((TextView) search.findViewById(R.id.search_text)).setText("成语故事");
		search.findViewById(R.id.search_image).performClick();
		ListView results = search.findViewById(R.id.search_list);
		Host.until(() -> ((HeaderViewListAdapter) results.getAdapter()).getWrappedAdapter().getCount() > 0);
		results.performItemClick(null, 1, 0);
		Activity album = Host.launch(shadowOf(search).getNextStartedActivityForResult().intent);
		Host.until(() -> ((HeaderViewListAdapter) ((ListView) album.findViewById(R.id.voice_list)).getAdapter()).getWrappedAdapter().getCount() > 0);
		ArrayList<View> found = new ArrayList<View>();
		album.getWindow().getDecorView().findViewsWithText(found, "全部下载", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		Host.until(() -> MyApplication.getInstance().getDownLoaderList().getAddNumber() == 24);

		// the manager opens on its downloading tab; the last four queued are paused there
		DownLoadListActivity manager = Host.launch(new Intent(app, DownLoadListActivity.class));
		downloading = (DownloadingActivity) manager.getLocalActivityManager().getActivity("downloading");
		List<BaseInfo> queued = adapter().getList();
		List<BaseInfo> paused = new ArrayList<BaseInfo>(queued.subList(queued.size() - 4, queued.size()));
		for (BaseInfo track : paused) {
			row(track).performClick();
			assertTrue(status(track).endsWith(app.getString(R.string.download_list_continue)));
		}
		Host.until(() -> adapter().getList().size() == 4);
		assertEquals(4, adapter().getList().size());

		// resuming with no network fails it; with network it downloads to the end
		shadowOf(cm).setActiveNetworkInfo(null);
		row(paused.get(0)).performClick();
		assertEquals(app.getString(R.string.tip_net_err), ShadowToast.getTextOfLatestToast());
		assertTrue(status(paused.get(0)).endsWith(app.getString(R.string.download_list_error)));
		shadowOf(cm).setActiveNetworkInfo(net);
		row(paused.get(0)).performClick();
		Host.until(() -> adapter().getList().size() == 3);
		assertEquals(3, adapter().getList().size());
		assertTrue(file(paused.get(0)).length() > 1);

		// a row's delete and DialogUtil's other delete prompt remove the row and its file
		row(paused.get(1)).findViewById(R.id.tv_record_download_state).performClick();
		Host.idle(100);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		DialogUtil.getInstance().showDownloadingDelete(downloading, row(paused.get(2)).findViewById(R.id.tv_record_download_state), new Handler());
		Host.idle(100);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		Host.until(() -> adapter().getList().size() == 1);
		assertEquals(1, adapter().getList().size());
		assertFalse(file(paused.get(1)).exists());
		assertFalse(file(paused.get(2)).exists());

		// the edit screens: a tap selects a row, a second tap unselects it, "all" selects every row;
		// delete takes the selected rows and their files (type 1: downloading, type 2: downloaded)
		EditMusicListActivity edit = Host.launch(new Intent(app, EditMusicListActivity.class).putExtra("type", 1));
		ListView rows = edit.findViewById(R.id.listview);
		TextView delete = edit.findViewById(R.id.btn_right);
		rows.performItemClick(null, 0, 0);
		assertEquals(app.getString(R.string.delete) + "(1)", delete.getText().toString());
		rows.performItemClick(null, 0, 0);
		assertEquals(app.getString(R.string.delete), delete.getText().toString());
		rows.performItemClick(null, 0, 0);
		delete.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		assertFalse(file(paused.get(3)).exists());
		edit = Host.launch(new Intent(app, EditMusicListActivity.class).putExtra("type", 2));
		rows = edit.findViewById(R.id.listview);
		assertEquals(21, rows.getAdapter().getCount());
		BaseInfo first = (BaseInfo) rows.getAdapter().getItem(0);
		rows.performItemClick(null, 0, 0);
		rows.performItemClick(null, 1, 0);
		assertEquals(app.getString(R.string.delete) + "(2)", ((TextView) edit.findViewById(R.id.btn_right)).getText().toString());
		edit.findViewById(R.id.btn_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		Host.idle(300);
		assertFalse(file(first).exists());
		edit = Host.launch(new Intent(app, EditMusicListActivity.class).putExtra("type", 2));
		assertEquals(19, ((ListView) edit.findViewById(R.id.listview)).getAdapter().getCount());
		edit.findViewById(R.id.cb_all).performClick();
		assertEquals(app.getString(R.string.delete) + "(19)", ((TextView) edit.findViewById(R.id.btn_right)).getText().toString());
	}

	/** Runs the app until the condition holds (20 s at most). */
	private DownLoadListAdapter adapter() {
		return (DownLoadListAdapter) ((ListView) downloading.findViewById(R.id.listview)).getAdapter();
	}

	/** The downloading tab's row of the track, as the list shows it now. */
	private View row(BaseInfo track) {
		List<BaseInfo> list = adapter().getList();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getInfo("id").equals(track.getInfo("id"))) {
				return adapter().getView(i, null, (ListView) downloading.findViewById(R.id.listview));
			}
		}
		throw new AssertionError("no row for " + track.getInfo("name"));
	}

	private String status(BaseInfo track) {
		return ((TextView) row(track).findViewById(R.id.tv_download_pause)).getText().toString();
	}

	private static File file(BaseInfo track) throws Exception {
		return new File(ConstantTools.getMusicPath((String) track.getInfo("id")));
	}
}

package com.brinofen.ivrclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import com.brinofen.ivrclient.activity.detail.VoiceListAcitvity;
import com.brinofen.ivrclient.adapter.BaseListAdapter;
import com.brinofen.ivrclient.adapter.SearchListAdapter;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.ivrclient.view.PullToRefreshDownListView;
import com.brinofen.xlzs03ivrclient.R;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * Search from the home tab's box, its results, the album page a result opens (with the
 * pull-to-refresh list's load-more and refresh) and the row number that page hands back.
 */
@RunWith(HostRunner.class)
public class SearchJobTest {

	@Test
	public void searchFindsAndTheAlbumPageAnswersForTheRowTapped() throws Exception {
		SearchActivity search = Host.launch(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("type", 2));
		TextView box = search.findViewById(R.id.search_text);

		// an empty box is refused
		search.findViewById(R.id.search_image).performClick();
		assertEquals(search.getString(R.string.search_please_enter_content), ShadowToast.getTextOfLatestToast());

		// the keyword goes out Base64 and the two albums named with it come back
		box.setText("故事");
		search.findViewById(R.id.search_image).performClick();
		PullToRefreshDownListView list = search.findViewById(R.id.search_list);
		Host.until(() -> ((SearchListAdapter) adapter(list)).getList().size() > 0);
		assertEquals(Arrays.asList("三国故事", "成语故事"), names(((SearchListAdapter) adapter(list)).getList()));
		assertTrue(((TextView) search.findViewById(R.id.search_result_tips)).getText().toString().contains("2"));

		// the second row opens its album page, which is told the row number
		list.performItemClick(null, 2, 0);
		IntentForResult detail = shadowOf(search).getNextStartedActivityForResult();
		assertEquals(VoiceListAcitvity.class.getName(), detail.intent.getComponent().getClassName());
		VoiceListAcitvity album = Host.launch(detail.intent);
		PullToRefreshDownListView songs = album.findViewById(R.id.voice_list);
		Host.until(() -> adapter(songs).getCount() > 0);
		assertEquals(20, ((BaseListAdapter) adapter(songs)).getList().size());

		// load more brings the last 4 of its 24 tracks; a pull down reloads the first page
		songs.loadMoreBtn.performClick();
		Host.until(() -> adapter(songs).getCount() > 20);
		assertEquals(24, ((BaseListAdapter) adapter(songs)).getList().size());
		pull(songs);
		Host.until(() -> adapter(songs).getCount() < 24);
		assertEquals(20, ((BaseListAdapter) adapter(songs)).getList().size());

		// back: the album page answers with the row tapped (1, not 0) for search to update
		album.findViewById(R.id.img_left).performClick();
		Intent answer = shadowOf(album).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
		assertEquals(1, answer.getIntExtra(search.getString(R.string.tag_collect_position), -1));
		shadowOf(search).receiveResult(detail.intent, Activity.RESULT_OK, answer);
		assertEquals(2, ((SearchListAdapter) adapter(list)).getList().size());

		// the hot words (tags) show in the old layout only (bNewVersion off); a tip searches for itself
		SysConfig.bNewVersion = false;
		SearchActivity old = Host.launch(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
		Host.until(() -> old.findViewById(R.id.search_tips).findViewById(100) != null);
		TextView tip = old.findViewById(R.id.search_tips).findViewById(100);
		assertEquals("三国", tip.getText().toString());
		tip.performClick();
		PullToRefreshDownListView found = old.findViewById(R.id.search_list);
		Host.until(() -> adapter(found).getCount() > 0);
		assertEquals(Arrays.asList("三国故事"), names(((SearchListAdapter) adapter(found)).getList()));
	}

	/** Runs the app until the condition holds (20 s at most). */
	private static ListAdapter adapter(PullToRefreshDownListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static List<String> names(List<BaseInfo> rows) {
		List<String> names = new ArrayList<String>();
		for (BaseInfo row : rows) {
			names.add((String) row.getInfo("name"));
		}
		return names;
	}

	/** A finger pulls the list down from its top, past the header, and lets go. */
	private static void pull(PullToRefreshDownListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y : new int[] {40, 70, 100, 600}) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
	}
}

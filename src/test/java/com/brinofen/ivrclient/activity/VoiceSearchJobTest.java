package com.brinofen.ivrclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.brinofen.ivrclient.adapter.SearchListAdapter;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Voice search from the voice-magazine tab, through the speech recogniser's stand-in (which
 * hears the phrase in the system property ivr.asr.phrase), to search results for the phrase.
 */
@RunWith(HostRunner.class)
public class VoiceSearchJobTest {

	@Test
	public void theSpokenPhraseIsSearched() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		IVRClientActivity main = Host.launch(new Intent(app, IVRClientActivity.class));
		main.getWindow().getDecorView().findViewById(R.id.rb_voice_magazine).performClick();
		Host.idle(500);
		Activity magazines = main.getLocalActivityManager().getCurrentActivity();
		ArrayList<View> found = new ArrayList<View>();
		magazines.getWindow().getDecorView().findViewsWithText(found, "语音搜索", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		View speak = found.get(0);
		while (shadowOf(app).getNextStartedActivity() != null) {
		}

		// nothing heard: no search starts
		speak.performClick();
		Host.idle(2000);
		assertNull(shadowOf(app).getNextStartedActivity());

		// a phrase heard opens search with it, which shows its results
		System.setProperty("ivr.asr.phrase", "成语");
		speak.performClick();
		Intent next = Host.waitForStart(5000);
		assertEquals("成语", next.getStringExtra("key"));
		SearchActivity search = Host.launch(next);
		assertEquals("成语", ((TextView) search.findViewById(R.id.search_text)).getText().toString());
		ListView list = search.findViewById(R.id.search_list);
		SearchListAdapter rows = (SearchListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < 200 && rows.getList().isEmpty(); i++) {
			Host.idle(100);
		}
		assertEquals("成语故事", rows.getList().get(0).getInfo("name"));
	}
}

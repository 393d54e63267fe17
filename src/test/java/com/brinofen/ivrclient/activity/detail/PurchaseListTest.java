package com.brinofen.ivrclient.activity.detail;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.brinofen.ivrclient.activity.My.MyPurchaseActivity;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import android.content.Intent;
import android.view.View;

/**
 * My > purchases with nothing bought: the "no purchases" view shows, and a refresh that answers
 * empty again keeps showing it once (no second copy, no crash).
 */
@RunWith(HostRunner.class)
public class PurchaseListTest {

	@Test
	public void aRefreshOfAnEmptyPurchaseListShowsItsNoticeOnce() throws Exception {
		MyPurchaseActivity purchases = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MyPurchaseActivity.class));
		ChildActivity albums = (ChildActivity) purchases.getLocalActivityManager().getActivity("havedown");
		String notice = albums.getString(R.string.purchase_no_data);
		assertEquals(1, shown(albums, notice));

		// the list's pull-down refresh; the server answers with no purchases again
		albums.onRefresh();
		Host.idle(2000);
		assertEquals(1, shown(albums, notice));
	}

	private static int shown(ChildActivity albums, String text) {
		ArrayList<View> found = new ArrayList<View>();
		albums.findViewById(R.id.main_layout).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.size();
	}
}

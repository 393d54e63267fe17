package com.brinofen.ivrclient.activity.My;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.brinofen.ivrclient.activity.IVRClientActivity;
import com.brinofen.ivrclient.db.DBTableInfo;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * My › clear cache. The lists the first tab cached are dropped and the page shows when the
 * cache was last cleared; a second tap while clearing starts nothing more.
 */
@RunWith(HostRunner.class)
public class ClearCacheTest {

	@Test
	public void clearingDropsCachedListsAndShowsTheDate() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		IVRClientActivity main = Host.launch(new Intent(app, IVRClientActivity.class));
		Host.idle(3000);
		assertFalse(SQLiteManager.getInstance().getBaseInfoList("TB_TEMP", DBTableInfo.COL_TEMP).isEmpty());
		main.findViewById(R.id.rb_my).performClick();
		Activity my = main.getLocalActivityManager().getCurrentActivity();
		TextView date = my.findViewById(R.id.tv_clear_date);
		assertEquals("", date.getText().toString());

		// two taps at once: one clearing
		int toasts = ShadowToast.shownToastCount();
		my.findViewById(R.id.layout_more_clear).performClick();
		my.findViewById(R.id.layout_more_clear).performClick();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		Host.idle(1000);
		assertEquals(app.getString(R.string.more_toast_cleared), ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.more_clear_cache_time).replace("days", "0"), date.getText().toString());
		assertTrue(SQLiteManager.getInstance().getBaseInfoList("TB_TEMP", DBTableInfo.COL_TEMP).isEmpty());
	}
}

package com.brinofen.ivrclient.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.IVRClientActivity;
import com.brinofen.ivrclient.activity.detail.SpecialDetailAcitvity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** A special opened from the home list: its items, download all and play all. */
@RunWith(HostRunner.class)
public class SpecialPageTest {

	@Test
	public void specialDownloadsAllAndPlaysAll() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		IVRClientActivity main = Host.launch(new Intent(app, IVRClientActivity.class));
		ListView home = (ListView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.listView1);
		Views.until(() -> home.getVisibility() == View.VISIBLE);

		// the home row of the special 经典故事合集 opens its page with its four tracks
		Views.row(home, "40001").performClick();
		Intent intent = Host.waitForStart(1000);
		assertEquals(SpecialDetailAcitvity.class.getName(), intent.getComponent().getClassName());
		View page = Host.launch(intent).getWindow().getDecorView();
		ListView list = (ListView) page.findViewById(R.id.voice_list);
		List<BaseInfo> items = ((BaseListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getList();
		Views.until(() -> items.size() == 4);
		assertEquals("30001", items.get(0).getInfo("id"));

		// download all without network is refused with a tip
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		View downloadAll = Views.withText(page, "全部下载");
		downloadAll.performClick();
		Host.idle(500);
		assertEquals(app.getString(R.string.tip_net_err), ShadowToast.getTextOfLatestToast());

		// with network (after the two-second tap guard) every item gets its download and nothing
		// starts playing
		shadowOf(cm).setActiveNetworkInfo(network);
		Host.idle(2000);
		downloadAll.performClick();
		Views.until(() -> SQLiteManager.getInstance().isHasInfors("TB_DOWNLOAD_LIST", (String) items.get(3).getInfo("voiceurl")));
		for (BaseInfo item : items) {
			assertTrue(SQLiteManager.getInstance().isHasInfors("TB_DOWNLOAD_LIST", (String) item.getInfo("voiceurl")));
		}
		assertNull(Host.waitForStart(500));

		// play all opens the player on the special's tracks
		Host.idle(2000);
		page.findViewById(R.id.btn_play).performClick();
		Intent player = Host.waitForStart(5000);
		assertEquals(PlayerMainActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(4, app.getPlayerControl().getCount());

		// a track row's share icon opens the share dialog
		View row = Views.row(list, "30001");
		row.findViewById(R.id.img_more).performClick();
		Host.idle(200);
		row.findViewById(R.id.img_share).performClick();
		Host.idle(200);
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing() && share.findViewById(R.id.rl_weixin_friends) != null);

		// download all on the special of magazines and an album skips each item as having no file, to the end
		Views.row(home, "40002").performClick();
		View mixed = Host.launch(Host.waitForStart(1000)).getWindow().getDecorView();
		Host.idle(1000);
		Views.withText(mixed, "全部下载").performClick();
		Views.until(() -> app.getString(R.string.down_file_not_exist).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(app.getString(R.string.down_file_not_exist), ShadowToast.getTextOfLatestToast());
	}
}

package com.brinofen.ivrclient.activity.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.brinofen.ivrclient.data.HttpConstant;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMusicObject;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * An album's track shared to a WeChat friend from the album page's row menu. Without network
 * the share stops with a toast; with it the request reaches WeChat and the share is counted.
 */
@RunWith(HostRunner.class)
public class ShareTest {

	@Test
	public void trackIsSharedToAFriend() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		BaseInfo album = new BaseInfo();
		album.saveInfo("type", "2");
		album.saveInfo("id", "20001");
		Intent intent = new Intent(app, VoiceListAcitvity.class).putExtra(app.getString(R.string.tag_key_obj), album);
		VoiceListAcitvity page = Host.launch(intent);
		Host.idle(2000);

		// no network: the share stops with a toast
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		shareFirstRow(page);
		assertEquals(app.getString(R.string.net_connect_error), ShadowToast.getTextOfLatestToast());
		assertNull(WXAPIFactory.getLastReq());

		shadowOf(cm).setActiveNetworkInfo(network);
		BaseInfo track = shareFirstRow(page);
		SendMessageToWX.Req req = WXAPIFactory.getLastReq();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(track.getInfo("albumname") + "-" + track.getInfo("name"), req.message.title);
		WXMusicObject music = (WXMusicObject) req.message.mediaObject;
		assertEquals(HttpConstant.SHARE_URL_PATH + track.getInfo("id"), music.musicUrl);
		assertEquals(track.getInfo("voiceurl"), music.musicDataUrl);
		Host.idle(1000);
		boolean counted = false;
		for (Map<String, Object> b : Host.server().behaviours()) {
			counted |= "27".equals(b.get("flag")) && track.getInfo("id").equals(b.get("id"));
		}
		assertTrue(counted);
	}

	/** Opens the first track's menu, taps share, then "WeChat friends" in the share dialog. */
	private static BaseInfo shareFirstRow(VoiceListAcitvity page) throws Exception {
		ListView list = page.findViewById(R.id.voice_list);
		View row = null;
		for (int i = 0; row == null; i++) {
			row = list.getChildAt(i).findViewById(R.id.img_more) != null ? list.getChildAt(i) : null;
		}
		row.findViewById(R.id.img_more).performClick();
		Host.idle(200);
		View share = row.findViewById(R.id.img_share);
		share.performClick();
		Host.idle(200);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.rl_weixin_friends).performClick();
		return (BaseInfo) share.getTag(R.string.tag_key_obj);
	}
}

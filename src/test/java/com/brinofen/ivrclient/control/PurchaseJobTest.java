package com.brinofen.ivrclient.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.detail.AlbumDetailAcitvity;
import com.brinofen.ivrclient.activity.player.PlayerMainActivity;
import com.brinofen.ivrclient.data.RSAHttpTools;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.dialog.Dialog_fee;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import java.security.KeyPair;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.zalvilor.encryption.MD5;
import org.zalvilor.utils.Base64;
import org.zalvilor.utils.RSAUtils;

/**
 * A charged track plays its 15-second preview, then asks to be bought; the purchase goes out
 * in the RSA/MD5 envelope and the server refuses it as unpaid. An album bought from its play-all
 * fee sheet plays; the monthly plan chosen on the album's fee sheet is bought once the operator bills it.
 */
@RunWith(HostRunner.class)
public class PurchaseJobTest {

	@Test
	public void previewThenPurchaseRefusedAsUnpaid() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String phone = "13800000001";
		HttpManager.getInstance().getLoginCode(app, phone);
		MyApplication.getInstance().getLoginCtrl().login(phone, Host.server().smsCode(phone));
		Host.idle(1500);

		// the album from the home list; its second track (charged to listen) played from its row
		BaseInfo album = null;
		for (BaseInfo item : (List<BaseInfo>) HttpManager.getInstance().getHomeMainList(app, 1).getResultObject()) {
			album = "20001".equals(item.getInfo("id")) ? item : album;
		}
		AlbumDetailAcitvity page = Host.launch(new Intent(app, AlbumDetailAcitvity.class)
				.putExtra(app.getString(R.string.tag_key_obj), album));
		Host.idle(1500);
		ListView rows = page.findViewById(R.id.voice_list);
		rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, null, rows).findViewById(R.id.ll_song_play).performClick();
		PlayerMainActivity player = Host.launch(Host.waitForStart(5000));
		PlayerControl control = MyApplication.getInstance().getPlayerControl();
		SeekBar bar = player.findViewById(R.id.seekbar);

		// the preview plays; past 15 s with no network: held at 15 s, paused, no fee dialog
		Host.idle(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(control.isPlaying());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(15000, bar.getProgress());
		assertTrue(control.isPause());
		assertEquals(app.getString(R.string.tip_net_err), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof Dialog_fee);

		// network back, play again: at 15 s the fee dialog; the song is chosen and bought
		shadowOf(cm).setActiveNetworkInfo(network);
		player.findViewById(R.id.playBtn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Host.idle(1500);
		Dialog fee = ShadowDialog.getLatestDialog();
		assertTrue(fee instanceof Dialog_fee);
		assertTrue(control.isPause());
		((RadioButton) fee.findViewById(R.id.pop_fee_song_radio)).setChecked(true);
		fee.findViewById(R.id.pop_fee_submit).performClick();
		Host.idle(2000);

		// the server read the envelope (key from ppk) and refused: not paid, the track stays charged
		Dialog refused = ShadowDialog.getLatestDialog();
		assertEquals("未支付，购买未完成", ((TextView) refused.findViewById(R.id.pop_pay_fail_text)).getText().toString());
		assertTrue(RSAHttpTools.PUBLIC_KEY.length() > 0);
		assertEquals("4", control.getCurMusic().getString("flag"));
		assertTrue(control.isPause());

		// play all on another charged album: its fee sheet, the album billed by the operator, and the player opens on its tracks
		for (BaseInfo item : (List<BaseInfo>) HttpManager.getInstance().getHomeMainList(app, 1).getResultObject()) {
			album = "20003".equals(item.getInfo("id")) ? item : album;
		}
		AlbumDetailAcitvity poems = Host.launch(new Intent(app, AlbumDetailAcitvity.class)
				.putExtra(app.getString(R.string.tag_key_obj), album));
		Host.idle(1500);
		ArrayList<View> playAll = new ArrayList<View>();
		poems.getWindow().getDecorView().findViewsWithText(playAll, app.getString(R.string.play_all), View.FIND_VIEWS_WITH_TEXT);
		playAll.get(0).performClick();
		Host.idle(1500);
		Dialog poemsFee = ShadowDialog.getLatestDialog();
		Host.server().markPurchased(phone, "20003");
		poemsFee.findViewById(R.id.pop_fee_submit).performClick();
		// the app's work thread loads the queue and starts the player; the screen rests meanwhile
		for (int i = 0; i < 250 && !"30201".equals(control.getMusicList().getJSONObject(0).getString("id")); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		Thread.sleep(500);
		assertEquals("30201", control.getMusicList().getJSONObject(0).getString("id"));
		assertEquals(PlayerMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// the album's fee sheet (buy album), the monthly plan chosen and billed by the operator: bought
		ArrayList<View> buy = new ArrayList<View>();
		page.getWindow().getDecorView().findViewsWithText(buy, "购买专辑", View.FIND_VIEWS_WITH_TEXT);
		buy.get(0).performClick();
		Host.idle(1500);
		Dialog albumFee = ShadowDialog.getLatestDialog();
		albumFee.findViewById(R.id.pop_monthly_select_album_bg).performClick();
		Host.server().markMonthlyPaid(phone, true);
		albumFee.findViewById(R.id.pop_fee_submit).performClick();
		Host.idle(2000);
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());

		// the envelope as RSAHttpTools makes and reads it: RSA of the MD5 hex, round trip
		KeyPair pair = RSAUtils.generateRSAKeyPair(1024);
		RSAHttpTools.PUBLIC_KEY = Base64.encode(pair.getPublic().getEncoded());
		RSAHttpTools.PRIVATE_KEY = Base64.encode(pair.getPrivate().getEncoded());
		String digest = MD5.encode("examplecorp;6012;;13800000001;30002;4;;1.0;123456");
		assertEquals(32, digest.length());
		String sealed = RSAHttpTools.strEncrypt(digest);
		assertFalse(sealed.isEmpty() || sealed.contains(digest));
		assertEquals(digest, RSAHttpTools.strDecrypt(sealed));
	}
}

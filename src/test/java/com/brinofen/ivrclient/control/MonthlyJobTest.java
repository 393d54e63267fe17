package com.brinofen.ivrclient.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.IVRClientActivity;
import com.brinofen.ivrclient.activity.My.MyMonthlyActivity;
import com.brinofen.ivrclient.activity.My.MyPurchaseActivity;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.dialog.Dialog_Monthly;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A monthly plan that lapsed brings the monthly prompt on the home tab at the next start; the plan is refused as
 * unpaid; a song bought after that asks for the song; My › purchases shows the plan's status.
 */
@RunWith(HostRunner.class)
public class MonthlyJobTest {

	@Test
	public void monthlyPromptAndStatus() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String phone = "13800000001";
		// a subscriber logs in on this phone (its SIM keeps the number for the next start)
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
		Host.server().markMonthlyPaid(phone, true);
		HttpManager.getInstance().getLoginCode(app, phone);
		MyApplication.getInstance().getLoginCtrl().login(phone, Host.server().smsCode(phone));
		Host.idle(1500);
		assertTrue(MyApplication.getInstance().getSysCfg().isMonthly());

		// the plan lapses; at the next start the silent sign-in sees it go 1 -> 0
		Host.server().markMonthlyPaid(phone, false);
		app.onCreate();
		Host.idle(1500);
		assertTrue(MyApplication.getInstance().getSysCfg().isLoginSuccess);
		assertFalse(MyApplication.getInstance().getSysCfg().isMonthly());

		// the home tab prompts (its group is its parent, as the system sets it); renewing is refused as unpaid
		IVRClientActivity main = Host.launch(new Intent(app, IVRClientActivity.class));
		Activity home = main.getLocalActivityManager().getCurrentActivity();
		Intent prompt = shadowOf(app).getNextStartedActivity();
		assertEquals(Dialog_Monthly.class.getName(), prompt.getComponent().getClassName());
		Dialog_Monthly monthly = Host.launch(prompt);
		monthly.findViewById(R.id.btn_right_01).performClick();
		shadowOf(home).receiveResult(prompt, shadowOf(monthly).getResultCode(), null);
		Host.idle(2000);
		assertEquals("未支付，购买未完成", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pop_pay_fail_text)).getText().toString());

		// then a charged song played (as an album row plays it) reaches 15 s: the song is asked for, not the plan
		BaseInfo song = ((List<BaseInfo>) HttpManager.getInstance().getRecordList(app, "20001", 1, 0).getResultObject()).get(1);
		new FeeManager(home).play(song);
		Host.launch(Host.waitForStart(5000));
		Host.idle(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
		Host.idle(1500);
		Dialog feeDialog = ShadowDialog.getLatestDialog();
		((RadioButton) feeDialog.findViewById(R.id.pop_fee_song_radio)).setChecked(true);
		Host.server().markPurchased(phone, "30002"); // the operator bills the song
		feeDialog.findViewById(R.id.pop_fee_submit).performClick();
		Host.idle(2000);
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
		assertEquals("3", MyApplication.getInstance().getPlayerControl().getCurMusic().getString("flag"));

		// My › purchases, monthly page: no network, then (retry) not subscribed, then subscribed with days left
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		monthlyPage(app); // seen online once: the app keeps the purchases list for offline use
		shadowOf(cm).setActiveNetworkInfo(null);
		MyMonthlyActivity status = monthlyPage(app);
		assertEquals(app.getString(R.string.net_connect_error), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, status.findViewById(R.id.rlyt_my_monthly).getVisibility());
		// offline the kept list does not stand in for the plan's state: the no-network view with its retry
		ArrayList<View> retry = new ArrayList<View>();
		status.findViewById(R.id.error_show_rl).findViewsWithText(retry, "重新加载", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, retry.size());
		shadowOf(cm).setActiveNetworkInfo(network);
		retry.get(0).performClick();
		Host.idle(1000);
		assertEquals("您尚未开通包月服务", ((TextView) status.findViewById(R.id.tv_monthly_buy_status)).getText().toString());
		assertTrue(status.findViewById(R.id.btn_buy).isEnabled());
		Host.server().markMonthlyPaid(phone, true);
		status = monthlyPage(app);
		assertEquals("您已开通包月服务", ((TextView) status.findViewById(R.id.tv_monthly_buy_status)).getText().toString());
		assertEquals("30天", ((TextView) status.findViewById(R.id.tv_days)).getText().toString());
		assertFalse(status.findViewById(R.id.btn_buy).isEnabled());
	}

	private static MyMonthlyActivity monthlyPage(Application app) throws Exception {
		MyPurchaseActivity purchases = Host.launch(new Intent(app, MyPurchaseActivity.class));
		Host.idle(1000);
		return (MyMonthlyActivity) purchases.getLocalActivityManager().getActivity("monthly");
	}
}

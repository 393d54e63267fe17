package com.brinofen.ivrclient.activity.My;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brinofen.ivrclient.activity.IVRClientActivity;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * My › About shows the version and the service provider from the server; its agreement line
 * opens the fee agreement page (user_xieyi). Without network that page offers a retry, which
 * loads it once the network is back.
 */
@RunWith(HostRunner.class)
public class AboutTest {

	@Test
	public void aboutShowsProviderAndAgreementLoadsFeePage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		IVRClientActivity main = Host.launch(new Intent(app, IVRClientActivity.class));
		main.findViewById(R.id.rb_my).performClick();
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.layout_more_about).performClick();
		Activity about = Host.launch(Host.waitForStart(1000));
		assertEquals("V1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
		Host.idle(2000);
		assertEquals(app.getString(R.string.about_tip_phone_dingzhi) + "4000000000",
				((TextView) about.findViewById(R.id.tv_phone)).getText().toString());
		assertEquals(app.getString(R.string.about_tip_bottom_dingzhi) + "示例声讯服务有限公司",
				((TextView) about.findViewById(R.id.tv_company_name)).getText().toString());

		// no network: the agreement page shows its retry text instead of the page
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		about.findViewById(R.id.rlyt_agreement).performClick();
		Intent open = Host.waitForStart(1000);
		assertEquals(FeeAgreementActivity.TYPE_FEE, open.getIntExtra("type", 0));
		Activity agreement = Host.launch(open);
		Host.idle(1000);
		TextView retry = agreement.findViewById(R.id.tv_toast);
		WebView web = agreement.findViewById(R.id.webview);
		assertEquals(View.VISIBLE, retry.getVisibility());
		assertEquals(View.GONE, web.getVisibility());

		// network back, tap retry: the fee page is loaded
		shadowOf(cm).setActiveNetworkInfo(network);
		Spanned text = (Spanned) retry.getText();
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(retry);
		Host.idle(1000);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("http://" + Host.server().address() + "/pages/fee.html", shadowOf(web).getLastLoadedUrl());
	}
}

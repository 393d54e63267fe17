package com.brinofen.ivrclient.activity.My;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.IVRClientActivity;
import com.brinofen.ivrclient.activity.player.PlayerMainActivity;
import com.brinofen.ivrclient.control.HttpManager;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.ivrclient.net.HttpResult;
import com.brinofen.xlzs03ivrclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The My page before and after login: the masked phone, the nickname, the recent-record card
 * and its replay (also when the album fetch meets maintenance, 999).
 */
@RunWith(HostRunner.class)
public class MyPageJobTest {

	@Test
	public void myPage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String phone = "13800000001";
		IVRClientActivity main = Host.launch(new Intent(app, IVRClientActivity.class));
		main.findViewById(R.id.rb_my).performClick();
		Host.idle(300);
		MyActivity my = (MyActivity) main.getLocalActivityManager().getCurrentActivity();

		// not logged in: the login tip, and the avatar opens quick registration
		assertEquals(View.VISIBLE, my.findViewById(R.id.layout_login_tip).getVisibility());
		shadowOf(app).clearNextStartedActivities();
		my.findViewById(R.id.imageView_icon).performClick();
		assertEquals(QuickRegistActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// logged in with the SMS code; a track is played (reported), then the silent sign-in brings the record
		HttpManager.getInstance().getLoginCode(app, phone);
		MyApplication.getInstance().getLoginCtrl().login(phone, Host.server().smsCode(phone));
		Host.idle(1500);
		MyApplication.getInstance().getBehavMgr().saveBehavior("30001", "4", "5");
		Host.idle(1500);
		MyApplication.getInstance().getLoginCtrl().startLogin(phone, "");
		Host.idle(1500);
		assertEquals("手机号：1380***0001", ((TextView) my.findViewById(R.id.textView_phone)).getText().toString());
		assertEquals("小明", ((TextView) my.findViewById(R.id.textView_name)).getText().toString());
		View record = my.findViewById(R.id.layout_recent_record);
		assertEquals(View.VISIBLE, record.getVisibility());
		assertTrue(((TextView) my.findViewById(R.id.textView_record_tips)).getText().toString().contains("桃园三结义"));

		// the card replays the track in the player
		shadowOf(app).clearNextStartedActivities();
		record.performClick();
		assertEquals(PlayerMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("30001", MyApplication.getInstance().getPlayerControl().getCurMusic().getString("id"));

		// the replay's album answer says maintenance (999): the current track is what the player gets
		HttpResult maintenance = new HttpResult();
		maintenance.setStatus(999);
		Handler handler = ReflectionHelpers.getField(my, "handler");
		handler.obtainMessage(7, maintenance).sendToTarget();
		Host.idle(200);
		assertEquals("30001", MyApplication.getInstance().getPlayerControl().getCurMusic().getString("id"));
	}
}

package com.brinofen.ivrclient.activity.My;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.IVRClientActivity;
import com.brinofen.ivrclient.control.HttpManager;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The nickname edited on the My page reaches the server and the stored user. */
@RunWith(HostRunner.class)
public class NicknameJobTest {

	@Test
	public void editNickname() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String phone = "13800000001";
		HttpManager.getInstance().getLoginCode(app, phone);
		MyApplication.getInstance().getLoginCtrl().login(phone, Host.server().smsCode(phone));
		Host.idle(1500);
		IVRClientActivity main = Host.launch(new Intent(app, IVRClientActivity.class));
		main.findViewById(R.id.rb_my).performClick();
		Host.idle(300);
		MyActivity my = (MyActivity) main.getLocalActivityManager().getCurrentActivity();
		TextView name = my.findViewById(R.id.textView_name);
		assertEquals("小明", name.getText().toString());

		// a blank name is not sent: the edit box stays open
		my.findViewById(R.id.ll_edit_name).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		TextView box = edit.findViewById(R.id.et_edit);
		box.setText("  ");
		edit.findViewById(R.id.img_edit).performClick();
		assertTrue(edit.isShowing());

		// a new name: the server takes it, the page and the stored user show it
		box.setText("小红");
		edit.findViewById(R.id.img_edit).performClick();
		Host.idle(1500);
		assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("小红", name.getText().toString());
		assertEquals("小红", SQLiteManager.getInstance().getBaseInfo("TB_USER", new String[] { "username" }, "phone=" + phone).getInfo("username"));
	}
}

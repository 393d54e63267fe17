package com.brinofen.ivrclient.activity.My;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in with the code the server sends by SMS, after one wrong code. */
@RunWith(HostRunner.class)
public class LoginJobTest {

	@Test
	public void loginWithSmsCode() throws Exception {
		String phone = "13912345678";
		// the login layout, as QuickRegistActivity's title button opens it
		LoginActivity login = Host.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
				.putExtra("tag_key_boolean", true));
		((TextView) login.findViewById(R.id.editText_phone)).setText(phone);
		login.findViewById(R.id.button_getCode).performClick();
		for (int i = 0; i < 50 && Host.server().smsCode(phone) == null; i++) {
			Host.idle(100);
		}
		String code = Host.server().smsCode(phone);
		assertNotNull(code);

		// a wrong code: the server's message, the screen stays
		TextView codeField = login.findViewById(R.id.editText_code);
		codeField.setText(code.equals("1234") ? "4321" : "1234");
		login.findViewById(R.id.button_login).performClick();
		Host.idle(1500);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(MyApplication.getInstance().getSysCfg().isLoginSuccess);

		// the code from the SMS: logged in, the screen closes, the user is stored
		codeField.setText(code);
		login.findViewById(R.id.button_login).performClick();
		Host.idle(1500);
		assertTrue(login.isFinishing());
		assertTrue(MyApplication.getInstance().getSysCfg().isLoginSuccess);
		assertEquals(phone, MyApplication.getInstance().getSysCfg().getPhone());
		assertNotNull(SQLiteManager.getInstance().getBaseInfo("TB_USER", new String[] { "monthly" }, "phone=" + phone));
	}
}

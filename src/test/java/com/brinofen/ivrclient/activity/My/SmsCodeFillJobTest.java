package com.brinofen.ivrclient.activity.My;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The code in an incoming SMS from the service number fills the login screen's code field. */
@RunWith(HostRunner.class)
public class SmsCodeFillJobTest {

	@Test
	public void codeFilledFromIncomingSms() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.BROADCAST_SMS");
		String phone = "13912345678";
		LoginActivity login = Host.launch(new Intent(app, LoginActivity.class).putExtra("tag_key_boolean", true));
		((TextView) login.findViewById(R.id.editText_phone)).setText(phone);
		login.findViewById(R.id.button_getCode).performClick();
		for (int i = 0; i < 50 && Host.server().smsCode(phone) == null; i++) {
			Host.idle(100);
		}
		String code = Host.server().smsCode(phone);
		assertNotNull(code);
		TextView codeField = login.findViewById(R.id.editText_code);

		// a code from another sender is not taken
		app.sendBroadcast(sms("10086", "验证码：9999"));
		Host.idle(200);
		assertEquals("", codeField.getText().toString());

		// the service number's SMS fills the field
		app.sendBroadcast(sms("+8610658176802", "您的验证码：" + code + "，请勿告诉他人"));
		Host.idle(200);
		assertEquals(code, codeField.getText().toString());
	}

	/** What the system broadcasts for an incoming SMS: one GSM SMS-DELIVER PDU, text in UCS-2. */
	private static Intent sms(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		String digits = from.replace("+", "");
		pdu.write(0); // no SMSC
		pdu.write(0x04); // SMS-DELIVER
		pdu.write(digits.length());
		pdu.write(from.startsWith("+") ? 0x91 : 0x81);
		String padded = digits.length() % 2 == 0 ? digits : digits + "F";
		for (int i = 0; i < padded.length(); i += 2) {
			pdu.write(Character.digit(padded.charAt(i + 1), 16) << 4 | Character.digit(padded.charAt(i), 16));
		}
		pdu.write(0); // protocol id
		pdu.write(0x08); // UCS-2
		pdu.writeBytes(new byte[] { 0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00 });
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.writeBytes(body);
		return new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu.toByteArray() }).putExtra("format", "3gpp");
	}
}

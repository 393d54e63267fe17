package com.brinofen.ivrclient.activity.My;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brinofen.ivrclient.dialog.Dialog_quick_regist;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

/** Quick register sends the registration SMS; the send result shows in the dialog. */
@RunWith(HostRunner.class)
public class QuickRegistJobTest {

	@Test
	public void quickRegisterBySms() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		QuickRegistActivity quick = Host.launch(new Intent(app, QuickRegistActivity.class));

		// the agreement box unticked: the button is off
		CheckBox read = quick.findViewById(R.id.cb_read);
		read.setChecked(false);
		assertFalse(quick.findViewById(R.id.btn_quick_regist).isEnabled());
		read.setChecked(true);
		quick.findViewById(R.id.btn_quick_regist).performClick();

		// the SMS: IMEI, version and channel to the registration number
		TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10658176802", sms.getDestinationAddress());
		assertEquals("860000000000001,1.0,6012", sms.getText());
		Dialog_quick_regist dialog = (Dialog_quick_regist) ShadowDialog.getLatestDialog();
		assertEquals(Dialog_quick_regist.STATE_SEND, dialog.getState());

		// the system reports the send on the app's sent intent: a failure offers manual registration
		shadowOf(app).grantPermissions("android.permission.SEND_SMS");
		Intent sent = shadowOf(sms.getSentIntent()).getSavedIntent();
		app.sendOrderedBroadcast(sent, null, null, null, Activity.RESULT_CANCELED, null, null);
		Host.idle(200);
		dialog = (Dialog_quick_regist) ShadowDialog.getLatestDialog();
		assertEquals(Dialog_quick_regist.STATE_FAILURE, dialog.getState());
		// the dialog is wide enough to read: its message takes most of the screen's width
		assertTrue(dialog.findViewById(R.id.tv_message).getWidth() > quick.getWindow().getDecorView().getWidth() / 2);
		dialog.findViewById(R.id.btn_left).performClick();
		Intent manual = shadowOf(quick).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), manual.getComponent().getClassName());
		assertFalse(manual.getBooleanExtra("tag_key_boolean", true));

		// sent again from the screen: success
		quick.findViewById(R.id.btn_quick_regist).performClick();
		app.sendOrderedBroadcast(sent, null, null, null, Activity.RESULT_OK, null, null);
		Host.idle(200);
		dialog = (Dialog_quick_regist) ShadowDialog.getLatestDialog();
		assertEquals(Dialog_quick_regist.STATE_SUCCESS, dialog.getState());
		assertTrue(dialog.isShowing());

		// manual registration: its read text opens the fee notes and the user agreement
		LoginActivity register = Host.launch(manual);
		TextView readText = register.findViewById(R.id.tv_read);
		ClickableSpan[] agreement = ((Spanned) readText.getText()).getSpans(9, 13, ClickableSpan.class);
		assertEquals(1, agreement.length);
		agreement[0].onClick(readText);
		assertEquals(FeeAgreementActivity.TYPE_AGREEMENT, shadowOf(register).getNextStartedActivity().getIntExtra("type", 0));
	}
}

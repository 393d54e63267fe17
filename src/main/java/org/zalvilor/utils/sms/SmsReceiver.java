package org.zalvilor.utils.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

/**
 * SMS receiver and sender ACTION receive.
 */
public class SmsReceiver extends BroadcastReceiver{
	private static final String mACTION = "android.provider.Telephony.SMS_RECEIVED";
	private static final String SMS_SEND_ACTIOIN = "android.intent.action.SMS_SEND_ACTIOIN";
	private static final int STATE_SEND = 1;
	private static final int STATE_FAILURE = 2;
	private static final int STATE_SUCCESS = 3;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Throws if the intent has no action.
		if(intent.getAction().equals(mACTION)) {
			// Volume is reported for every received SMS, before the content listener check.
			SmsUtils.getInstance().onGetSmsVolume(context);
			
			// Without a content listener the PDUs are never parsed.
			if(SmsUtils.getInstance().getOnSmsReceivedContentListener() == null)
				return;
			
			Object[] pdus = (Object[]) intent.getExtras().get("pdus");
			// A missing or empty pdus extra ends handling quietly.
			if(pdus == null || pdus.length <= 0) return;
			int len = pdus.length;
			// Each PDU is passed on separately, so a multi-part SMS reaches the listener as
			// several calls.
			for(int i=0; i<len; i++) {
				byte[] pdu = (byte[]) pdus[i];
				SmsMessage message = SmsMessage.createFromPdu(pdu);
				String content = message.getMessageBody();
				String sender = message.getOriginatingAddress();
				SmsUtils.getInstance().onGetSmsContent(sender, content);
			}
		} else if(intent.getAction().equals(SMS_SEND_ACTIOIN)) {
			try {
				// Any result code other than RESULT_OK counts as failure, and so does any
				// exception while reading it.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					SmsUtils.getInstance().onGetSmsAction(STATE_SUCCESS);
					break;
				default:
					SmsUtils.getInstance().onGetSmsAction(STATE_FAILURE);
					break;
				}
			} catch(Exception e) {
				SmsUtils.getInstance().onGetSmsAction(STATE_FAILURE);
			}
		}
	}
}

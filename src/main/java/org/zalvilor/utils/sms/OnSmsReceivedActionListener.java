package org.zalvilor.utils.sms;

/**
 * Receives the send result as the int SmsReceiver passes on: 3 when the send broadcast reports
 * RESULT_OK, 2 otherwise.
 */
public interface OnSmsReceivedActionListener {
	/**
	 * Invoked through {@link SmsUtils} with the result of the SMS send action received by {@link SmsReceiver}.
	 * @param state
	 */
	public void OnSmsReceivedAction(int state);
}

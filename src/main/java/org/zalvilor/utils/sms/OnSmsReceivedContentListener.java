package org.zalvilor.utils.sms;

/**
 * Received SMS Content Listener Interface.
 */
public interface OnSmsReceivedContentListener {
	/**
	 * From {@link SmsReceiver}, through {@link SmsUtils} to invoke.
	 * @param sender
	 * @param smsContent
	 */
	public void onSmsReceived(String sender, String smsContent);
}

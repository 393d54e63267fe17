package org.zalvilor.utils.sms;

/**
 * Called before the content listener is checked, so it fires even when no content listener is set.
 */
public interface OnSmsReceivedVolumeListener {
	/**
	 * Called with the current SMS ringtone volume when an SMS is received.
	 * @param volume
	 */
	public void onSmsReceivedVolume(int volume);
}

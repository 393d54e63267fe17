package org.zalvilor.utils.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.telephony.SmsManager;

/**
 * SMS helper: receiving, observing and sending SMS, and the SMS ringtone volume.
 */
public class SmsUtils {
	private SmsReceiver smsreceiver;
	private SmsContentObserver smsObserver;
	private OnSmsReceivedContentListener onSmsReceivedContentListener;
	private OnSmsReceivedVolumeListener onSmsReceivedVolumeListener;
	private OnSmsReceivedActionListener onSmsReceivedActionListener;
	/**
	 * Lazily created, unsynchronized singleton; holds the receiver, observer and listeners.
	 */
	private static SmsUtils smsManager;
	// Cached maximum SMS ringtone volume, -1 until read
	private int maxVolume = -1;
	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	private static final String SMS_SEND_ACTIOIN = "android.intent.action.SMS_SEND_ACTIOIN";
	
	public static SmsUtils getInstance() {
		if(smsManager == null) {
			smsManager = new SmsUtils();
		}
		return smsManager;
	}
	
	/**
	 * Registered listening SMS reception, only one instance, otherwise listener will multiple calls.
	 * <uses-permission android:name="android.permission.RECEIVE_SMS" />
	 */
	public void registerSMSReceived(Context context) {
		// Registering twice is ignored so each broadcast reaches the listeners once.
		if(smsreceiver != null || context == null) return;
		
		IntentFilter smsreceiverfilter = new IntentFilter();
		smsreceiverfilter.addAction(SMS_RECEIVED);
		IntentFilter smsSendFilter = new IntentFilter();
		smsSendFilter.addAction(SMS_SEND_ACTIOIN);
		smsreceiver = new SmsReceiver();
		// The same receiver handles both filters; only senders holding the named permission can
		// reach it.
		context.registerReceiver(smsreceiver, smsreceiverfilter,
				"android.permission.BROADCAST_SMS", null);
		context.registerReceiver(smsreceiver, smsSendFilter,
				"android.permission.SEND_SMS", null);
	}
	
	public void unRegisterSMSReceived(Context context) {
		if(smsreceiver == null || context == null)
			return;
		
		// One call removes both registrations made in registerSMSReceived.
		context.unregisterReceiver(smsreceiver);
		smsreceiver = null;
	}
	
	/**
	 * Registers a {@link SmsContentObserver} on the SMS content provider.
	 * <uses-permission android:name="android.permission.READ_SMS" />
	 * @param handler
	 */
	public void registerSMSObserver(Handler handler, Context context, String checkNumber1,
									String checkNumber2) {
		// Only one observer at a time; a later call with other numbers is ignored until
		// unregistered.
		if(smsObserver != null || context == null)
			return;
		
		smsObserver = new SmsContentObserver(handler, context, checkNumber1, checkNumber2);
		Uri inSMSUri = Uri.parse("content://sms");
		context.getContentResolver().registerContentObserver(inSMSUri, true, smsObserver);
	}
	
	public void unRegisterSMSObserver(Context context) {
		if(smsObserver != null && context != null) {
			context.getContentResolver().unregisterContentObserver(smsObserver);
			smsObserver = null;
		}
	}
	
	/**
	 * Package-private so SmsReceiver can skip parsing when nobody listens.
	 */
	OnSmsReceivedContentListener getOnSmsReceivedContentListener() {
		return onSmsReceivedContentListener;
	}
	
	public void setOnSmsReceivedContentListener(OnSmsReceivedContentListener onSmsReceivedContentListener) {
		this.onSmsReceivedContentListener = onSmsReceivedContentListener;
	}
	
	public void setOnSmsReceivedVolumeListener(OnSmsReceivedVolumeListener onSmsReceivedVolumeListener) {
		this.onSmsReceivedVolumeListener = onSmsReceivedVolumeListener;
	}
	
	public void setOnSmsReceivedActionListener(OnSmsReceivedActionListener onSmsReceivedActionListener) {
		this.onSmsReceivedActionListener = onSmsReceivedActionListener;
	}

	/**
	 * Called by SmsReceiver once per PDU; nothing happens without a listener.
	 */
	void onGetSmsContent(String sender, String content) {
		if(onSmsReceivedContentListener != null)
			onSmsReceivedContentListener.onSmsReceived(sender, content);
	}
	
	void onGetSmsVolume(Context context) {
		if(onSmsReceivedVolumeListener != null)
			onSmsReceivedVolumeListener.onSmsReceivedVolume(getSmsVolume(context));
	}
	
	/**
	 * Forwards 3 for success or 2 for failure from SmsReceiver.
	 */
	void onGetSmsAction(int event) {
		if(onSmsReceivedActionListener != null)
			onSmsReceivedActionListener.OnSmsReceivedAction(event);
	}
	
	/**
	 * <uses-permission android:name="android.permission.SEND_SMS"/>
	 * @param destPhone
	 * @param smsBody
	 * @param sentIntent
	 */
	public void sendSMS(String destPhone, String smsBody, PendingIntent sentIntent) {
		SmsManager smsManager = SmsManager.getDefault();
		// Sends one text message with no delivery intent; sentIntent reports the send result.
		smsManager.sendTextMessage(destPhone, null, smsBody, sentIntent, null);
	}
	
	/**
	 * Sent directly to call the system interface
	 * @param context
	 * @param destPhone
	 * @param smsBody
	 */
	public void sendSMS(Context context, String destPhone, String smsBody) {
		// Opens the messaging app with the number and body filled in; the user sends it.
		Uri smsToUri = Uri.parse("smsto:" + destPhone);
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", smsBody);
		context.startActivity(intent);
	}
	
	/**
	 * Get the current SMS ringtone volume.
	 * @param context
	 * @return
	 */
	public int getSmsVolume(Context context) {
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).
				getStreamVolume(AudioManager.STREAM_NOTIFICATION);
	}
	
	/**
	 * Obtain the maximum SMS ringtone volume.
	 * @return
	 */
	public int getSmsMaxVolume(Context context) {
		// The maximum is read once and cached; a cached value of 0 or less is read again.
		if(maxVolume > 0)
			return maxVolume;
		
		maxVolume = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).
				getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
		
		return maxVolume;
	}
	
	/**
	 * Set SMS ringtone volume.
	 * @param context
	 * @param volume
	 */
	public void setSmsVolume(Context context, int volume) {
		// Clamps to 0..max; for example, 20 with a maximum of 7 becomes 7.
		if(volume < 0) volume = 0;
		// getSmsMaxVolume fills maxVolume, so the following line can use the field.
		if(volume > getSmsMaxVolume(context))
			volume = maxVolume;
		
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(
				AudioManager.STREAM_NOTIFICATION, volume, AudioManager.FLAG_SHOW_UI);
	}
}

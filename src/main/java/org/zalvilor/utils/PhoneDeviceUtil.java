package org.zalvilor.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Device and SIM identifiers from TelephonyManager. Each gives null when the system has no value
 * or refuses to give it (SecurityException without the phone-state permission).
 */
public final class PhoneDeviceUtil {

	private PhoneDeviceUtil() {
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The device id (IMEI/MEID). */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = telephony(context);
			return tm == null ? null : tm.getDeviceId();
		} catch (SecurityException e) {
			LogUtil.e(e);
			return null;
		}
	}

	/** The SIM subscriber id (IMSI). */
	public static String getIMSI(Context context) {
		try {
			TelephonyManager tm = telephony(context);
			return tm == null ? null : tm.getSubscriberId();
		} catch (SecurityException e) {
			LogUtil.e(e);
			return null;
		}
	}

	/** The SIM's own phone number (line 1). */
	public static String getNativePhoneNumber(Context context) {
		try {
			TelephonyManager tm = telephony(context);
			return tm == null ? null : tm.getLine1Number();
		} catch (SecurityException e) {
			LogUtil.e(e);
			return null;
		}
	}
}

package org.zalvilor.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * App version and device facts from PackageManager and Build.
 */
public final class DeviceUtil {

	private DeviceUtil() {
	}

	/**
	 * The app's versionName, or null when the system gives none.
	 */
	public static String getAppVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return info == null ? null : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(e);
			return null;
		}
	}

	/** Build.MANUFACTURER */
	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	/** Build.MODEL */
	public static String getDevice() {
		return Build.MODEL;
	}

	/** Build.VERSION.RELEASE */
	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}
}

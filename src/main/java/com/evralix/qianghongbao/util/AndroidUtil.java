/*
 * Static helpers that read the app's package metadata and device identifiers. Most getters take a
 * Context, and some also have a no-arg form that uses the application instance from
 * QianghongbaoApp. Failures are logged under the class tag and mapped to a neutral value:
 * NameNotFoundException gives "" or 0, SecurityException gives "", and null values from the system
 * pass through nonNull.
 */
package com.evralix.qianghongbao.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.evralix.qianghongbao.QianghongbaoApp;

import java.io.File;

/**
 * Device and package information. String getters return "" rather than null, also when the
 * system refuses the value (SecurityException).
 */
public class AndroidUtil {
	private static final String TAG = "[LM-AndroidUtil]";

	/**
	 * The UMENG_CHANNEL meta-data of the application.
	 */
	public static String getUmengChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the application declares no meta-data at all. A missing key or
			// a non-string value is turned into "" by nonNull.
			return info.metaData == null ? "" : nonNull(info.metaData.getString("UMENG_CHANNEL"));
		} catch (PackageManager.NameNotFoundException e) {
			L.e(TAG, "getUmengChannel: " + e.getMessage());
		}
		return "";
	}

	public static String getUmengChannel() {
		return getUmengChannel(QianghongbaoApp.getInstance());
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getPackageName() {
		return getPackageName(QianghongbaoApp.getInstance());
	}

	/**
	 * The versionCode, 0 if unknown.
	 */
	public static int getVersion(Context context) {
		// Shares getPackageInfo with getVersionName, so a failed lookup gives 0 here and "" there.
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static int getVersion() {
		return getVersion(QianghongbaoApp.getInstance());
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			L.e(TAG, "getPackageInfo: " + e.getMessage());
			return null;
		}
	}

	/**
	 * True when an su binary is present in one of the usual places.
	 */
	public static boolean isRootSystem() {
		// Checks each directory in order and stops at the first su found; no su in any of them
		// gives false.
		for (String dir : new String[] {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"}) {
			if (new File(dir + "su").exists()) {
				return true;
			}
		}
		return false;
	}

	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A missing TelephonyManager and a null id both read as "". A refused READ_PHONE_STATE
			// permission throws SecurityException, which is logged as a warning.
			return tm == null ? "" : nonNull(tm.getDeviceId());
		} catch (SecurityException e) {
			L.w(TAG, "getImei: " + e.getMessage());
			return "";
		}
	}

	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? "" : nonNull(tm.getSubscriberId());
		} catch (SecurityException e) {
			L.w(TAG, "getImsi: " + e.getMessage());
			return "";
		}
	}

	/**
	 * The Wi-Fi MAC address; since API 23 the system reports a constant.
	 */
	public static String getMac(Context context) {
		try {
			// The Wi-Fi service is taken from the application context; a missing manager or
			// missing connection info gives "".
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			return info == null ? "" : nonNull(info.getMacAddress());
		} catch (SecurityException e) {
			L.w(TAG, "getMac: " + e.getMessage());
			return "";
		}
	}

	private static String nonNull(String str) {
		return str == null ? "" : str;
	}
}

package com.evralix.qianghongbao.util;

import android.util.Log;

/**
 * Logging facade over android.util.Log. Every call is logged; a null message is logged as "null"
 * because Log throws on it.
 */
public class L {

	/**
	 * e.g. L.d(TAG, null) logs the text "null".
	 */
	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/**
	 * With a null tr only the message is logged.
	 */
	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}

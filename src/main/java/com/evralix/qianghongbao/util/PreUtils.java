/*
 * Wraps one named SharedPreferences file, opened in private mode, and writes string values to it
 * synchronously.
 */
package com.evralix.qianghongbao.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named private SharedPreferences file.
 */
public class PreUtils {
	private final SharedPreferences mPref;

	public PreUtils(Context context, String name) {
		mPref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Builds a new wrapper on every call; no instance is cached here.
	 */
	public static PreUtils getPreUtils(Context context, String name) {
		return new PreUtils(context, name);
	}

	public SharedPreferences sharedPreferences() {
		return mPref;
	}

	public void savePre(String key, String value) {
		// commit writes before returning, so the value is stored when this call ends, but it
		// blocks the calling thread while it does.
		mPref.edit().putString(key, value).commit();
	}
}

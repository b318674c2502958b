package com.evralix.qianghongbao.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe getters over org.json. A null object or a missing key gives "" for strings, 0 for
 * numbers and null for objects and arrays.
 */
public class JSONUtil {
	private static final String TAG = "[LM-JSON]";

	/**
	 * Null, empty or invalid input gives null.
	 */
	public static JSONObject getJSON(String json) {
		if (StringUtil.isEmpty(json)) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			L.w(TAG, "invalid json: " + e.getMessage());
			return null;
		}
	}

	public static JSONObject getJSON(JSONObject obj, String key) {
		// Also null when the value is not an object, e.g. a string.
		return obj == null ? null : obj.optJSONObject(key);
	}

	/**
	 * A JSON null reads as "" too. A nested object or array comes back as its JSON text.
	 */
	public static String getString(JSONObject obj, String key) {
		// optString turns a number into its text, e.g. 12 gives "12".
		return obj == null || obj.isNull(key) ? "" : obj.optString(key);
	}

	public static int getInt(JSONObject obj, String key) {
		// optInt coerces: "7" gives 7, 3.9 gives 3, and a non-numeric value gives 0.
		return obj == null ? 0 : obj.optInt(key);
	}

	public static long getLong(JSONObject obj, String key) {
		return obj == null ? 0L : obj.optLong(key);
	}

	public static double getDouble(JSONObject obj, String key) {
		// A non-numeric value gives 0 too.
		return obj == null ? 0D : obj.optDouble(key, 0D);
	}

	/**
	 * Entries that are not objects are null in the result.
	 */
	public static JSONObject[] getJSONArray(JSONObject obj, String key) {
		JSONArray array = obj == null ? null : obj.optJSONArray(key);
		if (array == null) {
			return null;
		}
		JSONObject[] result = new JSONObject[array.length()];
		for (int i = 0; i < result.length; i++) {
			// e.g. [{"a":1}, 5] gives {that object, null}; the length always matches the array.
			result[i] = array.optJSONObject(i);
		}
		return result;
	}
}

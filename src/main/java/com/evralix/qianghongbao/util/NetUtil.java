package com.evralix.qianghongbao.util;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.interf.IServerConfig;

import java.util.Map;

import org.json.JSONObject;

public class NetUtil {
	private static final String TAG = "[LM-NetUtil]";

	/**
	 * The response itself has the shape Config.update reads (user, message, category_list ... at
	 * the top level). It is saved under prefs key "config", as the push receiver does, and then
	 * applied. A null response changes nothing.
	 */
	public static void parseConfig(JSONObject resp) {
		if (resp == null) {
			return;
		}
		// Saving before update keeps the stored copy equal to what is applied, and it stays saved
		// even if update throws.
		String config = resp.toString();
		// savePre uses commit, so the config is on disk before update runs.
		PreUtils.getPreUtils(QianghongbaoApp.getInstance(), "lucky_money_settings").savePre("config", config);
		Config.getInstance().update(config, true);
	}

	/**
	 * Registers the device (user_info.jsp cmd 1, as StartActivity does), applies the config in the
	 * reply and then calls cb, which may be null. A failure is only logged.
	 */
	public static void commitUserInfo(String channel, String userId, String jpushRegId, String imei,
			String imsi, String mac, String model, int root, int androidSdk, int appVersion,
			final IServerConfig cb) {
		// Empty when no WeChat open id has been stored.
		String openId = QianghongbaoApp.getInstance().getSharedPreferences().getString("lm_login_wx_open_id", "");
		Map<String, String> params = NiuniuRequestUtils.getRegisterUserParams(userId, jpushRegId, imei,
				imsi, mac, model, openId, appVersion);
		// Added after the shared register params, so these three overwrite any entry of the same
		// name.
		params.put("channel", channel);
		params.put("root", Integer.toString(root));
		params.put("android_version", Integer.toString(androidSdk));
		// The request copies params here, so later changes to the map are not sent.
		NiuniuJSONObjectRequest request = new NiuniuJSONObjectRequest(Request.Method.POST,
				"https://api.example/user_info.jsp", params, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						L.i(TAG, "onResponse" + response.toString());
						// cb runs only after the new config is applied, so it can read it.
						parseConfig(response);
						if (cb != null) {
							cb.onConfigUpdate();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// cb is not called on failure and nothing is retried.
						L.e(TAG, "onErrorResponse" + error.toString());
					}
				});
		QianghongbaoApp.getInstance().addToRequestQueue(request, "http_tag_1_register_user");
	}
}

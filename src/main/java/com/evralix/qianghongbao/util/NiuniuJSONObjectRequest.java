package com.evralix.qianghongbao.util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends params as a form-urlencoded body and delivers the UTF-8 response body parsed as one JSON
 * object. A null param value is sent as "". A body that is not a JSON object goes to the error
 * listener as a ParseError.
 */
public class NiuniuJSONObjectRequest extends Request<JSONObject> {
	/**
	 * A copy of the caller's map, so later changes to it are not sent. Values are never null,
	 * because Volley's form encoding would fail on a null value.
	 */
	private final Map<String, String> mParams = new HashMap<String, String>();
	private final Response.Listener<JSONObject> mListener;

	public NiuniuJSONObjectRequest(int method, String url, Map<String, String> params,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				mParams.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
			}
		}
	}

	@Override
	protected Map<String, String> getParams() {
		// Volley form-encodes this map into the body only for methods that have a body, such as
		// POST.
		return mParams;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset header is ignored; the body is always read as UTF-8.
			return Response.success(new JSONObject(new String(response.data, StandardCharsets.UTF_8)),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// Volley calls this on the main thread. The listener must not be null.
		mListener.onResponse(response);
	}
}

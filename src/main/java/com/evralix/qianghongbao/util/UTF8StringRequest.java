/*
 * Fetches a URL as text and overrides only the decoding step of the base request, so every body is
 * read as UTF-8.
 */
package com.evralix.qianghongbao.util;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;

/**
 * A GET StringRequest that decodes the body as UTF-8 whatever the charset header says.
 */
public class UTF8StringRequest extends StringRequest {

	public UTF8StringRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// The cache entry comes from the response headers, so Volley's cache follows the server's
		// caching headers just as for a plain StringRequest.
		return Response.success(new String(response.data, StandardCharsets.UTF_8),
				HttpHeaderParser.parseCacheHeaders(response));
	}
}

/*
 * Volley POST request whose body and content type both come from one MultipartEntity, so the
 * boundary in the header matches the one in the body. Parts are added through getMultiPartEntity
 * before the request is queued, because Volley reads getBody when it performs the request. The raw
 * response bytes are decoded as UTF-8 whatever the response charset is, and the string is handed
 * to the listener.
 */
package com.evralix.qianghongbao.util;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;

/**
 * A POST whose body is the multipart entity filled through getMultiPartEntity(). The response
 * body is delivered as a UTF-8 string.
 */
public class MultipartRequest extends Request<String> {
	private final MultipartEntity mEntity = new MultipartEntity();
	private final Response.Listener<String> mListener;

	public MultipartRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		mListener = listener;
	}

	public MultipartEntity getMultiPartEntity() {
		return mEntity;
	}

	@Override
	public String getBodyContentType() {
		return mEntity.getContentType();
	}

	@Override
	public byte[] getBody() {
		return mEntity.getBody();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		return Response.success(new String(response.data, StandardCharsets.UTF_8),
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}

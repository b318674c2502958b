/*
 * Checks the request class in two directions. Outgoing, a POST's params are encoded as a form
 * body. Incoming, reply bytes are parsed as UTF-8 JSON, and a reply that is not JSON becomes a
 * failed Response. The tests never queue a request and only call getBody, getBodyContentType and
 * parseNetworkResponse directly.
 */
package com.evralix.qianghongbao.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NiuniuJSONObjectRequestTest {

	private NiuniuJSONObjectRequest request(Map<String, String> params) {
		return new NiuniuJSONObjectRequest(Request.Method.POST, "http://api.example/user_info.jsp", params, null, null);
	}

	@Test
	public void paramsGoAsAFormBodyWithNullAsEmpty() throws Exception {
		Map<String, String> params = new LinkedHashMap<>();
		params.put("cmd", "1");
		// A null value must still appear, as an empty value.
		params.put("imei", null);
		params.put("nick", "牛 牛");
		NiuniuJSONObjectRequest req = request(params);
		String body = new String(req.getBody(), StandardCharsets.UTF_8);
		assertTrue(req.getBodyContentType().startsWith("application/x-www-form-urlencoded"));
		assertTrue(body.contains("cmd=1"));
		// Either form is accepted, because the check does not depend on whether imei is the last
		// pair.
		assertTrue(body.contains("imei=&") || body.endsWith("imei="));
		// The text is sent as percent-encoded UTF-8 bytes, with the space encoded as '+'.
		assertTrue(body.contains("nick=%E7%89%9B+%E7%89%9B"));
	}

	@Test
	public void replyIsReadAsUtf8JsonAndAnythingElseIsAnError() {
		// Parsing needs no params, so null is passed here.
		NiuniuJSONObjectRequest req = request(null);
		Response<JSONObject> ok = req.parseNetworkResponse(
				new NetworkResponse("{\"error_info\":\"邀请码错误\"}".getBytes(StandardCharsets.UTF_8)));
		assertEquals("邀请码错误", JSONUtil.getString(ok.result, "error_info"));
		// Markup that is not JSON yields an unsuccessful Response rather than an exception.
		assertFalse(req.parseNetworkResponse(new NetworkResponse("<html>".getBytes(StandardCharsets.UTF_8))).isSuccess());
	}
}

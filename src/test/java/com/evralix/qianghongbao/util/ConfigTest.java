/*
 * Checks that Config.update copies a JSON reply into its fields, that missing scalar keys fall
 * back to the JSON helpers' defaults ("" and 0), and that the category list and share link survive
 * a reply that leaves them out. It also checks those helpers on null and malformed input. Config
 * is a shared singleton, so each update builds on the state left by the one before.
 */
package com.evralix.qianghongbao.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	@Test
	public void missingKeysReadAsTheJsonHelpersDefaults() {
		Config config = Config.getInstance();
		// Per the asserts below, user_number lands in user_shake_left and category_id lands in
		// getmId().
		config.update("{\"user\":{\"wx_nickname\":\"牛牛\",\"balance\":250,\"vip\":2},\"user_number\":3,"
				+ "\"category_list\":[{\"category_id\":7,\"category_name\":\"新闻\"}],"
				+ "\"wx_recommend_info\":{\"wx_recommend_info_url\":\"http://files.example/s.html\"}}", true);
		assertEquals("牛牛", config.user_name);
		assertEquals(250, config.user_balance);
		assertEquals(3, config.user_shake_left);
		assertEquals(7, config.config_categories.get(0).getmId());

		// A reply without those keys resets the scalars, but keeps the categories and the share link.
		config.update("{\"user\":{\"balance_nb\":9}}", true);
		assertEquals("", config.user_name);
		assertEquals(0, config.user_balance);
		assertEquals(0, config.user_vip_type);
		assertEquals(9, config.user_balance_nb);
		assertEquals("", config.notification_msg);
		assertEquals(1, config.config_categories.size());
		assertEquals("http://files.example/s.html", config.shareUrl);

		// Empty input changes nothing.
		config.update("", true);
		assertEquals(9, config.user_balance_nb);
	}

	@Test
	public void jsonHelpersAreNullSafe() {
		assertEquals("", JSONUtil.getString(null, "a"));
		// A missing key reads as 0.
		assertEquals(0, JSONUtil.getInt(JSONUtil.getJSON("{\"a\":\"x\"}"), "b"));
		assertNull(JSONUtil.getJSONArray(JSONUtil.getJSON("{}"), "data"));
		// Text that is not JSON still reads as 0 rather than throwing.
		assertEquals(0, JSONUtil.getLong(JSONUtil.getJSON("not json"), "a"));
	}
}

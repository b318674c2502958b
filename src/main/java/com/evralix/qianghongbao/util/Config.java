/*
 * Keeps the app-wide settings and the signed-in user's profile as public fields on one eagerly
 * created singleton. update parses a server JSON string and copies values into those fields. It
 * reads the systemConfig, user, message and vip_purchase_state sections, the top-level time and
 * user_number, the category list and the share section. Callers read the fields directly after an
 * update, so the instance is shared mutable state with no locking on the fields themselves.
 */
package com.evralix.qianghongbao.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Config {
	/**
	 * Created when the class loads and never reassigned here, so getInstance never returns null.
	 */
	private static Config INSTANCE = new Config();

    public String user_name = "";
    public String user_wx_openid = "";
    public String user_headimg = "";
    public String user_invite_code = "";
    public int user_mailbox = 0;
    public int user_age = 0;
    public int user_gender = 0;
    public String user_signature = "";
    public String user_province = "";
    public String user_city = "";
    public String user_album_1s = "";
    public String user_album_1h = "";
    public String user_album_2s = "";
    public String user_album_2h = "";
    public String user_album_3s = "";
    public String user_album_3h = "";
    public String user_album_4s = "";
    public String user_album_4h = "";
    public String notification_msg = "";
    public String notification_url = "";
    public String yysc_main_title = "";
    public String yysc_sub_title = "";
    public String yysc_main_icon = "";
    public int user_status_invite_get;
    public int user_vip_type;
    public int user_balance;
    public long user_vip_end_date;
    public int user_invite_count;
    public int user_status_flux_get;
    public int user_state;
    public int user_balance_nb;
    public int user_shake_left;
    public int vip_item_1;
    public int vip_item_2;
    public int vip_item_3;
    public int vip_item_4;
    /**
     * Replaced as a whole by update only when the response carries a category list; otherwise the
     * previous entries stay.
     */
    public List<TaskCategory> config_categories = new ArrayList<TaskCategory>();
    public long current_time;
    /**
     * These three share fields keep their old values when wx_recommend_info is absent.
     */
    public String bannerUrl = "";
	public String shareThumb = "";
	public String shareUrl = "";
	
	private Config() { }

	/**
	 * Synchronization only guards the return of the reference; the fields are read and written
	 * without locks.
	 */
	public static synchronized Config getInstance() {
    	return INSTANCE;
    }

	/**
	 * Does nothing when StringUtil.isEmpty reports the string empty. Otherwise most fields are
	 * overwritten with whatever the JSONUtil getters yield, whether or not the key is present;
	 * only the categories and share fields are guarded by a null check.
	 */
	public void update(String result, boolean fromNet) {
		if (!StringUtil.isEmpty(result)) {
			JSONObject configJ = JSONUtil.getJSON(result);
			current_time = JSONUtil.getLong(configJ, "current_time");
			JSONObject systemConfig = JSONUtil.getJSON(configJ, "systemConfig");
			yysc_main_title = JSONUtil.getString(systemConfig, "main_title");
			yysc_sub_title = JSONUtil.getString(systemConfig, "sub_title");
			yysc_main_icon = JSONUtil.getString(systemConfig, "guide_img");
			// Every user_* field comes from the nested user object, under server keys that often
			// differ from the field names, for example wx_nickname into user_name and status into
			// user_state.
			JSONObject userInfo = JSONUtil.getJSON(configJ, "user");
			user_name = JSONUtil.getString(userInfo, "wx_nickname");
			user_status_invite_get = JSONUtil.getInt(userInfo, "status_invite_get");
			user_vip_type = JSONUtil.getInt(userInfo, "vip");
			user_wx_openid = JSONUtil.getString(userInfo, "wx_open_id");
			user_balance = JSONUtil.getInt(userInfo, "balance");
			user_vip_end_date = JSONUtil.getLong(userInfo, "vip_end_time");
			user_headimg = JSONUtil.getString(userInfo, "wx_headimg_url");
			user_invite_count = JSONUtil.getInt(userInfo, "invite_count");
			user_status_flux_get = JSONUtil.getInt(userInfo, "status_flux_get");
			user_state = JSONUtil.getInt(userInfo, "status");
			user_balance_nb = JSONUtil.getInt(userInfo, "balance_nb");
			user_invite_code = JSONUtil.getString(userInfo, "invite_code");
			user_mailbox = JSONUtil.getInt(userInfo, "mailbox_new");
			user_age = JSONUtil.getInt(userInfo, "age");
			user_gender = JSONUtil.getInt(userInfo, "gender");
			user_signature = JSONUtil.getString(userInfo, "signature");
			user_province = JSONUtil.getString(userInfo, "province");
			user_city = JSONUtil.getString(userInfo, "city");
			user_album_1s = JSONUtil.getString(userInfo, "img1_s");
			user_album_1h = JSONUtil.getString(userInfo, "img1_h");
			user_album_2s = JSONUtil.getString(userInfo, "img2_s");
			user_album_2h = JSONUtil.getString(userInfo, "img2_h");
			user_album_3s = JSONUtil.getString(userInfo, "img3_s");
			user_album_3h = JSONUtil.getString(userInfo, "img3_h");
			user_album_4s = JSONUtil.getString(userInfo, "img4_s");
			user_album_4h = JSONUtil.getString(userInfo, "img4_h");
			JSONObject msgInfo = JSONUtil.getJSON(configJ, "message");
			notification_msg = JSONUtil.getString(msgInfo, "msg_content");
			notification_url = JSONUtil.getString(msgInfo, "msg_url");
			JSONObject vipPurchaseInfo = JSONUtil.getJSON(configJ, "vip_purchase_state");
			vip_item_1 = JSONUtil.getInt(vipPurchaseInfo, "vip1");
			vip_item_2 = JSONUtil.getInt(vipPurchaseInfo, "vip2");
			vip_item_3 = JSONUtil.getInt(vipPurchaseInfo, "vip3");
			vip_item_4 = JSONUtil.getInt(vipPurchaseInfo, "vip4");
			// The shake count comes from the top-level user_number key, not from the user object.
			user_shake_left = JSONUtil.getInt(configJ, "user_number");
			JSONObject[] categories = JSONUtil.getJSONArray(configJ, "category_list");
			if (categories != null) {
				// Clearing before the loop keeps the list from accumulating duplicates across
				// repeated updates; each entry pairs category_id with category_name in array
				// order.
				config_categories.clear();
				for (int i = 0; i < categories.length; i++) {
					JSONObject category = categories[i];
					int id = JSONUtil.getInt(category, "category_id");
					String name = JSONUtil.getString(category, "category_name");
					config_categories.add(new TaskCategory(id, name));
				}
			}
			JSONObject shareConfig = JSONUtil.getJSON(configJ, "wx_recommend_info");
			if (shareConfig != null) {
				bannerUrl = JSONUtil.getString(shareConfig, "wx_recommend_info_banner");
				shareThumb = JSONUtil.getString(shareConfig, "wx_recommend_info_wximg");
				shareUrl = JSONUtil.getString(shareConfig, "wx_recommend_info_url");
			}
		}
	}
}

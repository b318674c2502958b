/*
 * Builds the key–value maps that the app sends as request parameters, one static builder per
 * request, each naming its operation with a "cmd" key. Every builder creates a fresh HashMap,
 * fills in the request-specific keys, then adds client fields such as "random", "channel",
 * "app_version" and sometimes "package_name" and "android_version". It adds these either inline or
 * by passing the map through extendCommonParams, which also attaches a stored "token". No state is
 * kept between calls; the only shared inputs are the application singleton, its shared
 * preferences, the clock and Build.VERSION. Several builders reuse the same "cmd" string with
 * different keys, so the "cmd" value alone does not tell these maps apart.
 */
package com.evralix.qianghongbao.util;

import android.os.Build;

import com.evralix.qianghongbao.QianghongbaoApp;

import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static builders; every call returns a new mutable map that the caller owns and may
 * extend before sending.
 */
public class NiuniuRequestUtils {
    /**
     * Config request (cmd "0"): sends the user id, a time stamp, the channel and the caller's
     * version number, but neither "token" nor "package_name", unlike the builders that use
     * extendCommonParams.
     */
    public static Map<String, String> getConfigParams(String userId, int appVersion) {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "0");
        params.put("user_id", userId);
        // Milliseconds since the epoch at build time, so two maps built in different milliseconds
        // differ in "random" even when every other field is equal.
        params.put("random", Long.toString(System.currentTimeMillis()));
        // The channel is looked up through the application singleton on every call; nothing is
        // cached in this class.
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        params.put("app_version", Integer.toString(appVersion));
        return params;
    }

    public static Map<String, String> getUserInfoParams(String openId) {      // cmd 7
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "7");
        params.put("wx_open_id", openId);
        // Goes through extendCommonParams, so the map also carries the stored token and the
        // package name; it shares cmd "7" with getOrderForLiuliangParams, which sends "user_id"
        // and "mobile_number" instead of "wx_open_id".
        return extendCommonParams(params);
    }


    /**
     * Registration map (cmd 1), built inline rather than through extendCommonParams: the device
     * identifiers exactly as the caller passes them, plus a root flag, the SDK level and a fixed
     * "appId". No "token" or "package_name" is sent.
     */
    public static Map<String, String> getRegisterUserParams(String userId,    // cmd 1
                                            String jpId,
                                            String imei,
                                            String imsi,
                                            String mac,
                                            String phoneModel,
                                            String wxOpenId,
                                            int appVersion) {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "1");
        params.put("user_id", userId);
        params.put("jiguang_id", jpId);
        params.put("imei", imei);
        params.put("imsi", imsi);
        params.put("mac", mac);
        params.put("phone_model", phoneModel);
        // AndroidUtil.isRootSystem() is evaluated on each call and encoded as "1" when true and
        // "0" otherwise.
        params.put("root", Integer.toString((AndroidUtil.isRootSystem()) ? 1 : 0));
        params.put("wx_open_id", wxOpenId);
        // Build.VERSION.SDK_INT is the platform API level, sent as decimal text; for example, 28
        // becomes "28".
        params.put("android_version", Integer.toString(Build.VERSION.SDK_INT));

        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        // ""+appVersion turns the int into its decimal text, the same result Integer.toString
        // gives in other builders.
        params.put("app_version", ""+appVersion);
        // Fixed "appId" of "6"; getRecommendParams sends the same value.
        params.put("appId", Integer.toString(6));

        return params;
    }

    /**
     * Uploads a batch of records (cmd 2). The list is serialized into one JSON string under
     * "content", shaped as {"data":[{...}, ...]}, with one object per Record in list order.
     */
    public static Map<String, String> getCommitLuckyMoneyParams(String tag,
                                                String userId,
                                                int appVersion,
                                                List<Record> hbs) {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "2");
        params.put("tag", tag);
        params.put("user_id", userId);
        params.put("app_version", ""+appVersion);
        // The array is attached to data only after the loop finishes, so a JSONException part-way
        // through leaves data as an empty object and content becomes "{}".
        JSONObject data = new JSONObject();
        JSONArray hb_data = new JSONArray();
        try {
            // hbs must be non-null; an empty list yields content {"data":[]}.
            for (Record r : hbs) {
                JSONObject hb_item_data = new JSONObject();
                hb_item_data.put("friend_name", r.who);
                hb_item_data.put("money", r.money);
                // r.timestamp is treated as epoch milliseconds, which is what java.sql.Date's long
                // constructor takes; the text itself comes from StringUtil.dateFormat.
                hb_item_data.put("data_time", StringUtil.dateFormat(new Date(r.timestamp)));
                // The boolean statusQiang is sent as the number 1 or 0, not as JSON true or false.
                hb_item_data.put("status_qiang", r.statusQiang ? 1 : 0);
                hb_data.put(hb_item_data);
            }
            data.put("data", hb_data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // JSONObject.toString() yields compact JSON text, so the whole batch travels as a single
        // string value under one key.
        params.put("content", data.toString());
        return params;
    }

    /**
     * cmd 3
     * @param userId
     * @param wxOpenId
     * @param wxUnionId
     * @param wxToken
     * @param wxCity
     * @param wxProvince
     * @param wxCountry
     * @param wxLanguage
     * @param wxNickname
     * @param wxGender
     * @param wxHeadImgUrl
     * @return
     */
    public static Map<String, String> getBindWechatParams(String userId,
                                          String wxOpenId,
                                          String wxUnionId,
                                          String wxToken,
                                          String wxCity,
                                          String wxProvince,
                                          String wxCountry,
                                          String wxLanguage,
                                          String wxNickname,
                                          int wxGender,
                                          String wxHeadImgUrl) {
        // Takes every profile field from the caller, but reads the package name and app version
        // from the running app, whereas most builders here take app_version as an argument.
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "3");
        params.put("user_id", userId);
        params.put("wx_open_id", wxOpenId);
        params.put("wx_union_id", wxUnionId);
        params.put("wx_token", wxToken);
        params.put("wx_city", wxCity);
        params.put("wx_province", wxProvince);
        params.put("wx_country", wxCountry);
        params.put("wx_language", wxLanguage);
        params.put("wx_nickname", wxNickname);
        // Gender is turned into its decimal text; a null String argument anywhere in this map is
        // stored as a null value, which HashMap accepts.
        params.put("wx_gender", ""+wxGender);
        params.put("wx_headimg_url", wxHeadImgUrl);
        params.put("package_name", AndroidUtil.getPackageName(QianghongbaoApp.getInstance()));
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        // app_version comes from AndroidUtil.getVersion as an int and is converted to text here.
        params.put("app_version", Integer.toString(AndroidUtil.getVersion(QianghongbaoApp.getInstance())));

        return params;
    }

    /**
     * cmd 4
     * @param wxOpenId
     * @param inviteCode
     * @param appVersion
     * @return
     */
    public static Map<String, String> getInviteByCodeParams(String wxOpenId, String inviteCode,
                                                String appVersion) {
        // Invite-code map (cmd 4); unlike the register builder, appVersion here arrives already as
        // a String.
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "4");
        params.put("wx_open_id", wxOpenId);
        params.put("invite_code", inviteCode);
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        // ""+appVersion on a String gives the same text, except that a null argument becomes the
        // four-letter string "null" rather than a null value.
        params.put("app_version", ""+appVersion);
        return params;
    }

    /**
     * cmd 5
     * @param wxOpenId
     * @param cPage
     * @return
     */
    public static Map<String, String> getQueryAccountRecordsParams(String wxOpenId, String cPage,
                                                   String appVersion) {
        // Account record page query (cmd 5); both the page and the version are passed in as
        // Strings.
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "5");
        params.put("wx_open_id", wxOpenId);
        // "cp" carries the page indicator exactly as the caller formats it; no parsing or range
        // check happens here.
        params.put("cp", cPage);
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        params.put("app_version", ""+appVersion);
        return params;
    }

    /**
     * cmd 6
     * @param userId
     * @param aliAccount
     * @return
     */
    public static Map<String, String> getOrderForCashParams(String userId, String aliAccount, String appVer) {
        // Minimal map (cmd 6): only the user id, "alipay_account" and the version; no "random",
        // "channel" or token is added.
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "6");
        params.put("user_id", userId);
        params.put("alipay_account", aliAccount);
        params.put("app_version", appVer);
        return params;
    }

    /**
     * cmd 7
     * @param userId
     * @param mobileNumber
     * @return
     */
    public static Map<String, String> getOrderForLiuliangParams(String userId, String mobileNumber,
                                                String appVer) {
        // Like the cmd 6 builder, this one adds no "random", "channel" or token.
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "7");
        params.put("user_id", userId);
        params.put("mobile_number", mobileNumber);
        params.put("app_version", appVer);
        return params;
    }

    /**
     * cmd 8
     * @param openId
     * @param type
     * @param hbType
     * @return
     */
    public static Map<String, String> getGroupLMParams(String openId, int type, int hbType,
                                       String callback, String appVersion) {
        // Both type and hbType are sent as decimal text without validation, so any int, including
        // a negative one, passes straight through.
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "8");
        params.put("wx_open_id", openId);
        params.put("type", Integer.toString(type));
        params.put("hb_type", Integer.toString(hbType));
        // "callback" is copied unchanged; a null callback is stored as a null map value.
        params.put("callback", callback);
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        params.put("app_version", appVersion);
        return params;
    }

    /**
     * cmd 9
     * @param openId
     * @param lmId
     * @param lmType
     * @return
     */
    public static Map<String, String> getLmGroupOpenParams(String openId, int lmId, int lmType,
                                           String appVersion) {
        // lmId is sent under "hongbao_id" and lmType under "hb_type", so the parameter names
        // differ from the keys.
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "9");
        params.put("wx_open_id", openId);
        params.put("hongbao_id", Integer.toString(lmId));
        params.put("hb_type", Integer.toString(lmType));
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        params.put("app_version", appVersion);
        return params;
    }

    /**
     * cmd 10
     * @param lmId
     * @return
     */
    public static Map<String, String> getLMGroupLuckParams(int lmId, String callback,
                                             String appVersion) {
        // Queries by "hongbao_id" only; no open id is included in this map.
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "10");
        params.put("hongbao_id", Integer.toString(lmId));
        params.put("callback", callback);
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        params.put("app_version", appVersion);
        return params;
    }

    /**
     * cmd 11
     * @return
     */
    public static Map<String, String> getLMGroupMemberParams(String callback, int type,
                                             String appVersion) {
        // type is sent under "hb_type", not "type".
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "11");
        params.put("callback", callback);
        params.put("hb_type", Integer.toString(type));
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        params.put("app_version", appVersion);
        return params;
    }

    /**
     * cmd 12
     * @return
     */
    public static Map<String, String> getOrderProductParams(
            String userId, int pId, String alipayAccount, String appVersion) {
        // Product order map with cmd "12" and no "random", "channel" or token.
        // getYyscProductParams also uses cmd "12" but sends "wx_open_id" with the client fields
        // instead.
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "12");
        params.put("user_id", userId);
        params.put("product_id", Integer.toString(pId));
        params.put("alipay_account", alipayAccount);
        params.put("app_version", appVersion);
        return params;
    }

    /**
     * cmd 12
     * @return
     */
    public static Map<String, String> getYyscProductParams(String wxOpenId, String appVersion) {
        // Same cmd "12" as getOrderProductParams; the two maps differ only in their other keys.
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "12");
        params.put("wx_open_id", wxOpenId);
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        params.put("app_version", appVersion);
        return params;
    }

    /**
     * cmd 13
     * @return
     */
    public static Map<String, String> getYyscProductHistoryParams(String wxOpenId, int goodsId, int type,
                                                    String callback, String appVersion) {
        // goodsId and type are plain ints, turned into decimal text.
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "13");
        params.put("wx_open_id", wxOpenId);
        params.put("goods_id", Integer.toString(goodsId));
        params.put("type", Integer.toString(type));
        params.put("callback", callback);
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        params.put("app_version", appVersion);
        return params;
    }

    /**
     * cmd 15
     * @return
     */
    public static Map<String, String> getYyscProductParticipatesParams(String wxOpenId,
                                                    int goodsRoundId, String callback,
                                                    String appVersion) {
        // Round-based query: "goods_round_id" plus the caller's callback.
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "15");
        params.put("wx_open_id", wxOpenId);
        params.put("goods_round_id", Integer.toString(goodsRoundId));
        params.put("callback", callback);
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        params.put("app_version", appVersion);
        return params;
    }

    /**
     * cmd 17
     * @return
     */
    public static Map<String, String> getYyscMyPendingParams(String wxOpenId,
                                               String callback, String appVersion) {
        // The cmd 17, 19 and 20 builders produce identical key sets and differ only in the "cmd"
        // value.
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "17");
        params.put("wx_open_id", wxOpenId);
        params.put("callback", callback);
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        params.put("app_version", appVersion);
        return params;
    }

    /**
     * cmd 19
     * @return
     */
    public static Map<String, String> getYyscMyOpenParams(String wxOpenId,
                                            String callback, String appVersion) {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "19");
        params.put("wx_open_id", wxOpenId);
        params.put("callback", callback);
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        params.put("app_version", appVersion);
        return params;
    }

    /**
     * cmd 20
     * @return
     */
    public static Map<String, String> getYyscMyMineParams(String wxOpenId,
                                            String callback, String appVersion) {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "20");
        params.put("wx_open_id", wxOpenId);
        params.put("callback", callback);
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        params.put("app_version", appVersion);
        return params;
    }

    /**
     * Address submission whose cmd and id key depend on type: 0 selects cmd "21" with
     * "goods_round_id", and 1 selects cmd "32" with "seckill_round_id".
     */
    public static Map<String, String> getSubmitUserAddrParams(String wxOpenId, String roundId,
                                                              String address, String phone,
                                                              String receiver, int type,
                                                              String appVersion) {
        Map<String, String> params = new HashMap<>();
        // Any other type, for example 2, falls through both branches. The map then has no "cmd"
        // and no round id, while the address and client fields are still added.
        if (type == 0) {
            params.put("cmd", "21");
            params.put("goods_round_id", roundId);
        } else if (type == 1) {
            params.put("cmd", "32");
            params.put("seckill_round_id", roundId);
        }
        params.put("wx_open_id", wxOpenId);
        params.put("express_address", address);
        params.put("express_phone", phone);
        params.put("express_receiver", receiver);
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        params.put("app_version", appVersion);
        return params;
    }

    /**
     * Listing request (cmd 25), keyed only by type and callback; no user identifier is included.
     */
    public static Map<String, String> getUserPostsParams(int type, String callback, String appVersion) {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "25");
        params.put("type", Integer.toString(type));
        params.put("callback", callback);
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        params.put("app_version", appVersion);
        return params;
    }

    /**
     * The only builder here that puts no "cmd" key; it carries the package name and "out_trade_no"
     * exactly as passed in.
     */
    public static Map<String, String> getPaymentVerifyParams(String pName, String oTradeNo,
                                                             String appVersion) {
        Map<String, String> params = new HashMap<>();
        params.put("package_name", pName);
        params.put("out_trade_no", oTradeNo);
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        params.put("app_version", appVersion);
        return params;
    }

    /**
     * cmd 26 sends only the open id and the client fields.
     */
    public static Map<String, String> getMSGoodsParams(String wxOpenId, String appVersion) {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "26");
        params.put("wx_open_id", wxOpenId);
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        params.put("app_version", appVersion);
        return params;
    }

    /**
     * Differs from getMSSubmitParams1 only in cmd, "27" here and "33" there, with the same
     * "seckill_round_id" key.
     */
    public static Map<String, String> getMSSubmitParams(String wxOpenId, int rId, String appVersion) {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "27");
        params.put("wx_open_id", wxOpenId);
        params.put("seckill_round_id", Integer.toString(rId));
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        params.put("app_version", appVersion);
        return params;
    }

    /**
     * cmd 28 adds a callback to the same round id key.
     */
    public static Map<String, String> getMSParticipatesParams(String wxOpenId, int rId,
                                                              String callback, String appVersion) {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "28");
        params.put("wx_open_id", wxOpenId);
        params.put("seckill_round_id", Integer.toString(rId));
        params.put("callback", callback);
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        params.put("app_version", appVersion);
        return params;
    }

    public static Map<String, String> getMSMineParams(String wxOpenId,
                                                      String callback, String appVersion) {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "29");
        params.put("wx_open_id", wxOpenId);
        params.put("callback", callback);
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        params.put("app_version", appVersion);
        return params;
    }

    /**
     * cmd 30; getCommitBonusParams (cmd 31) adds "share_id" to the same fields.
     */
    public static Map<String, String> getBonusWallParams(String wxOpenId, String appVersion) {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "30");
        params.put("wx_open_id", wxOpenId);
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        params.put("app_version", appVersion);
        return params;
    }

    /**
     * id is sent under "share_id" as decimal text.
     */
    public static Map<String, String> getCommitBonusParams(String wxOpenId, int id, String appVersion) {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "31");
        params.put("wx_open_id", wxOpenId);
        params.put("share_id", Integer.toString(id));
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        params.put("app_version", appVersion);
        return params;
    }

    /**
     * Same keys as getMSSubmitParams, but with cmd "33".
     */
    public static Map<String, String> getMSSubmitParams1(String wxOpenId, int rId, String appVersion) {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "33");
        params.put("wx_open_id", wxOpenId);
        params.put("seckill_round_id", Integer.toString(rId));
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        params.put("app_version", appVersion);
        return params;
    }

    /**
     * code 43
     * @param wxOpenId : "wx_open_id" -> weixin openid
     * @param catId: "category_id" -> catory id
     * @param callback: "callback" -> callback id
     * @param type: "type"
     * @return params
     */
    public static Map<String, String> getRecommendParams(String wxOpenId,
                                              int catId, String callback, int type) {
        // Recommendation map (cmd 43): open id, type, fixed "appId" "6", category id and callback.
        // The package name, app version and SDK level are read from the running app rather than
        // passed in.
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "43");
        params.put("wx_open_id", wxOpenId);
        params.put("type", Integer.toString(type));
        params.put("appId", Integer.toString(6));
        params.put("category_id", Integer.toString(catId));
        params.put("callback", callback);
        params.put("package_name", AndroidUtil.getPackageName(QianghongbaoApp.getInstance()));
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        params.put("app_version", Integer.toString(AndroidUtil.getVersion(QianghongbaoApp.getInstance())));
        params.put("android_version", Integer.toString(Build.VERSION.SDK_INT));
        return params;
    }

    /**
     * code 44
     * @param wxOpenId
     * @return
     */
    public static Map<String, String> getShakeConfigParams(String wxOpenId) {
        // The cmd 44, 45 and 46 builders produce the same key set and differ only in "cmd"; none
        // of them takes a version argument.
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "44");
        params.put("wx_open_id", wxOpenId);
        params.put("package_name", AndroidUtil.getPackageName(QianghongbaoApp.getInstance()));
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        params.put("app_version", Integer.toString(AndroidUtil.getVersion(QianghongbaoApp.getInstance())));
        params.put("android_version", Integer.toString(Build.VERSION.SDK_INT));
        return params;
    }

    /**
     * code 45
     * @param wxOpenId
     * @return
     */
    public static Map<String, String> getShakeParams(String wxOpenId) {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "45");
        params.put("wx_open_id", wxOpenId);
        params.put("package_name", AndroidUtil.getPackageName(QianghongbaoApp.getInstance()));
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        params.put("app_version", Integer.toString(AndroidUtil.getVersion(QianghongbaoApp.getInstance())));
        params.put("android_version", Integer.toString(Build.VERSION.SDK_INT));
        return params;
    }

    /**
     * code 46
     * @param wxOpenId
     * @return
     */
    public static Map<String, String> getExchangeShakeChanceParams(String wxOpenId) {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "46");
        params.put("wx_open_id", wxOpenId);
        params.put("package_name", AndroidUtil.getPackageName(QianghongbaoApp.getInstance()));
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        params.put("app_version", Integer.toString(AndroidUtil.getVersion(QianghongbaoApp.getInstance())));
        params.put("android_version", Integer.toString(Build.VERSION.SDK_INT));
        return params;
    }

    /**
     * Message send (cmd "1"): type and fee are sent as decimal text, for example fee 100 becomes
     * "100".
     */
    public static Map<String, String> getSendMsgToUserParams(
            String wxOpenIdFrom, String wxOpenIdTo, String message, int type, int fee, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "1");
        params.put("wx_open_id_from", wxOpenIdFrom);
        params.put("wx_open_id_to", wxOpenIdTo);
        params.put("message_type", Integer.toString(type));
        params.put("message", message);
        params.put("fee", Integer.toString(fee));
        params.put("token", token);

        // extendCommonParams then puts "token" from shared preferences, so the returned map holds
        // the stored token rather than the token argument.
        return extendCommonParams(params);
    }

    /**
     * Mailbox map (cmd "2"), built inline, so it gets the package name and SDK level but no
     * "token".
     */
    public static Map<String, String> getMyMailboxParams(String wxOpenId) {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "2");
        params.put("wx_open_id", wxOpenId);
        params.put("package_name", AndroidUtil.getPackageName(QianghongbaoApp.getInstance()));
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        params.put("app_version", Integer.toString(AndroidUtil.getVersion(QianghongbaoApp.getInstance())));
        params.put("android_version", Integer.toString(Build.VERSION.SDK_INT));
        return params;
    }

    /**
     * messageId is a long, so Long.toString keeps values beyond int range; for example, 3000000000
     * stays "3000000000".
     */
    public static Map<String, String> getPayForMsgParams(String wxOpenId, long messageId) {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "3");
        params.put("wx_open_id", wxOpenId);
        params.put("message_id", Long.toString(messageId));
        params.put("package_name", AndroidUtil.getPackageName(QianghongbaoApp.getInstance()));
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        params.put("app_version", Integer.toString(AndroidUtil.getVersion(QianghongbaoApp.getInstance())));
        params.put("android_version", Integer.toString(Build.VERSION.SDK_INT));
        return params;
    }

    /**
     * Purchase map: count is sent as decimal text, and the token and client fields come from
     * extendCommonParams.
     */
    public static Map<String, String> getNBBuyParams(String wxOpenId, int count) {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "1");
        params.put("wx_open_id", wxOpenId);
        params.put("count", Integer.toString(count));

        return extendCommonParams(params);
    }

    /**
     * vip_type carries type as decimal text; this map includes both the user id and the open id.
     */
    public static Map<String, String> getVipBuyParams(String userId, String wxOpenId, int type) {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "2");
        params.put("user_id", userId);
        params.put("wx_open_id", wxOpenId);
        params.put("vip_type", Integer.toString(type));

        return extendCommonParams(params);
    }

    /**
     * roundId goes under "goods_round_id", the same key the cmd 21 address map uses.
     */
    public static Map<String, String> getBuyLuckyNoParams(String wxOpenId, int roundId, int count) {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "3");
        params.put("wx_open_id", wxOpenId);
        params.put("goods_round_id", Integer.toString(roundId));
        params.put("count", Integer.toString(count));

        return extendCommonParams(params);
    }

    /**
     * fee is sent as decimal text, then the common fields are added.
     */
    public static Map<String, String> getSendLMParams(String wxOpenId, int fee) {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "4");
        params.put("wx_open_id", wxOpenId);
        params.put("fee", Integer.toString(fee));

        return extendCommonParams(params);
    }

    /**
     * Adds the shared fields to the given map and returns that same instance, so callers can
     * return its result directly; any existing value under these five keys is overwritten.
     */
    private static Map<String, String> extendCommonParams(Map<String, String> params) {
        // Reads the token saved under "lm_login_wx_at"; when nothing is saved, the default "" is
        // used, so the "token" key is always present.
        String token = QianghongbaoApp.getInstance().getSharedPreferences()
                .getString("lm_login_wx_at", "");
        params.put("token", token);
        // Uses AndroidUtil's no-argument overloads, whereas the inline builders pass
        // QianghongbaoApp.getInstance() explicitly.
        params.put("package_name", AndroidUtil.getPackageName());
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel());
        // The version is the int from AndroidUtil.getVersion(), rendered as decimal text.
        params.put("app_version", Integer.toString(AndroidUtil.getVersion()));

        return params;
    }

    /**
     * Short-link request: only "cmd" set to "create" and the URL; no client fields are added.
     */
    public static Map<String, String> getShortUrlParams(String url) {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "create");
        params.put("url", url);
        return params;
    }
}

// Stand-in for the backend's user_info.jsp (register, config, WeChat bind, invite code, records,
// profile) and for WeChat's sns/oauth2/access_token and sns/userinfo.
package server;

import static server.StandInServer.m;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import server.StandInServer.Req;
import server.State.User;

final class UserApi {
    private static final String[] NICKS = {"快乐的小牛", "红包猎手", "幸运的风", "牛气冲天"};
    private static final int INVITE_MONEY = 200;
    /** Auth codes already exchanged, and the WeChat profile behind each access token. */
    private static final Set<String> CODES = new HashSet<>();
    private static final Map<String, Map<String, Object>> TOKENS = new HashMap<>();

    static Map<String, Object> userInfo(Req r) {
        User u = State.byOpenId(r.s("wx_open_id"));
        switch (r.i("cmd")) {
            case 0:
                User known = State.USERS.get(r.s("user_id"));
                return known == null ? null : State.withConfig(m("result", 0), known);
            case 1:
                return r.s("user_id").isEmpty() ? null : State.withConfig(m("result", 0), State.user(r.s("user_id")));
            case 3:
                return bind(r);
            case 4:
                return invite(u, r.s("invite_code"));
            case 5:
                return u == null ? null : StandInServer.page(State.withConfig(m("result", 0), u), "cp", r.s("cp"), u.ledger);
            case 6:
                return profile(u, r);
            case 7:
                return info(u);
            default:
                return null;
        }
    }

    private static Map<String, Object> bind(Req r) {
        if (r.s("user_id").isEmpty() || r.s("wx_open_id").isEmpty()) {
            return null;
        }
        User u = State.user(r.s("user_id"));
        boolean first = u.openId.isEmpty();
        State.bind(u, r.s("wx_open_id"));
        u.token = r.s("wx_token");
        u.nickname = r.s("wx_nickname");
        u.head = r.s("wx_headimg_url");
        u.gender = r.i("wx_gender");
        u.province = r.s("wx_province");
        u.city = r.s("wx_city");
        if (first) {
            MessageApi.deliver(State.OTHERS.get(0), u, "欢迎来到牛牛红包！抢红包、秒杀、一元购，好运天天有。", 1, 0);
        }
        return State.withConfig(m("result", 0), u);
    }

    /** Another user's invite code gives a new-comer's red packet once; its owner gets a reward. */
    private static Map<String, Object> invite(User u, String code) {
        User owner = null;
        for (User o : State.USERS.values()) {
            if (o.inviteCode.equalsIgnoreCase(code.trim())) {
                owner = o;
            }
        }
        String error = u == null ? "请先绑定微信" : owner == null ? "邀请码不存在"
                : owner == u ? "不能使用自己的邀请码" : u.inviteUsed ? "您已经领取过新手红包" : "";
        if (!error.isEmpty()) {
            return m("result", 1, "money", 0, "balance", u == null ? 0 : u.balance, "error_info", error);
        }
        u.inviteUsed = true;
        owner.inviteCount++;
        State.add(u, "新手红包", INVITE_MONEY, 1);
        State.add(owner, "邀请好友奖励", INVITE_MONEY / 2, 1);
        return m("result", 0, "money", INVITE_MONEY, "balance", u.balance, "error_info", "");
    }

    private static Map<String, Object> profile(User u, Req r) {
        if (u == null || !r.s("age").matches("\\d{0,3}")) {
            return m("result", 1);
        }
        u.age = StandInServer.num(r.s("age"));
        u.signature = r.s("signature");
        for (int i = 0; i < 4; i++) {
            byte[] jpeg = r.files.get("img" + (i + 1));
            if (jpeg != null) {
                u.album[i] = Pages.upload(jpeg);
            }
        }
        return State.withConfig(m("result", 0), u);
    }

    private static Map<String, Object> info(User u) {
        if (u == null) {
            return m("result", 1);
        }
        Map<String, Object> user = m("user_name", u.nickname, "url_head", u.head, "url_head_h", u.head,
                "age", u.age, "gender", u.gender, "signature", u.signature, "province", u.province, "city", u.city);
        for (int i = 0; i < 4; i++) {
            user.put("img" + (i + 1) + "_s", u.album[i]);
            user.put("img" + (i + 1) + "_h", u.album[i]);
        }
        return m("result", 0, "user", user);
    }

    /** Each auth code of the WeChat stand-in is good once; the WeChat identity follows from it. */
    static Map<String, Object> wxToken(Req r) {
        String code = r.s("code");
        // Only the code is checked here, unlike WeChat's sns/oauth2/access_token, which also
        // requires appid, secret and grant_type and rejects expired codes; a code in this stub
        // stays good until its first use, and the OpenID and profile always follow from the code
        // alone.
        if (code.isEmpty() || !CODES.add(code)) {
            return m("errcode", 40163, "errmsg", "code been used");
        }
        String openId = "o" + md5(code).substring(0, 27);
        String token = md5("access" + code);
        int h = code.hashCode() & 0x7fffffff;
        // Each profile gets the same fixed city, province and country, unlike WeChat, which
        // returns the user's own.
        TOKENS.put(token, m("openid", openId, "nickname", NICKS[h % NICKS.length], "sex", 1 + h % 2,
                "language", "zh_CN", "city", "深圳", "province", "广东", "country", "中国",
                "headimgurl", State.img("wx_" + openId), "privilege", new ArrayList<Object>(),
                "unionid", "u" + md5(openId).substring(0, 27)));
        // Tokens kept in TOKENS never lapse, although expires_in says 7200 seconds; WeChat rejects
        // an access token after that time, and this stub offers no refresh endpoint.
        return m("access_token", token, "expires_in", 7200, "refresh_token", md5("refresh" + code),
                "openid", openId, "scope", "snsapi_userinfo");
    }

    static Map<String, Object> wxUserInfo(Req r) {
        Map<String, Object> info = TOKENS.get(r.s("access_token"));
        if (info == null || !info.get("openid").equals(r.s("openid"))) {
            return m("errcode", 40001, "errmsg", "invalid credential");
        }
        return info;
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

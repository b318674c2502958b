package com.evralix.lmsq.api;

import com.evralix.lmsq.R;
import com.evralix.lmsq.api.bean.AppConfig;
import com.evralix.lmsq.api.bean.ShakeLucky;
import com.evralix.lmsq.api.resp.SpUserStatus;
import com.evralix.lmsq.lmportal.GroupLmOwner;

import java.util.Random;

import okhttp3.HttpUrl;

/**
 * Local mock data for the lmsq screens; only the app config and the 彩铃 status are asked from the server.
 */
public class LmsqMockAPI {

    public static final String APP_HELP = "http://help.example/lmsq/help.html";

    /**
     * GET answers AppConfig {admoney: {name, poster, apk, pkg}}.
     */
    private static final String APP_CONFIG = "http://api.example/lmsq/app_config";

    /**
     * GET ?mobile=... answers SpUserStatus {code, msg, vip_user}.
     */
    private static final String CAILING_USER_STATUS = "http://api.example/cailing/user_status";

    /**
     * The entries differ only in appEntrance (1 to 3); getRandomIAD picks one uniformly.
     */
    private static final String[] IADS = {
            "https://i.tandehao.com/activities/?appKey=YOUR_APP_KEY&appEntrance=1&business=money&appType=app",
            "https://i.tandehao.com/activities/?appKey=YOUR_APP_KEY&appEntrance=2&business=money&appType=app",
            "https://i.tandehao.com/activities/?appKey=YOUR_APP_KEY&appEntrance=3&business=money&appType=app"
    };

    /**
     * Avatar and nickname are drawn independently, so any avatar can pair with any nickname.
     */
    private static final int[] HEADS = {R.drawable.lmsq_avatar_1, R.drawable.lmsq_avatar_2, R.drawable.lmsq_avatar_3};

    private static final String[] NICKS = {"红包达人", "快乐星球", "小鱼儿", "追风少年", "幸运草"};

    private static final Random random = new Random();

    public static String getRandomIAD() {
        return IADS[random.nextInt(IADS.length)];
    }

    public static GroupLmOwner getRandomGroupLMOwner() {
        // The title is the nickname plus "的红包群", e.g. "小鱼儿的红包群".
        return new GroupLmOwner(HEADS[random.nextInt(HEADS.length)], NICKS[random.nextInt(NICKS.length)] + "的红包群");
    }

    public static ShakeLucky getShakeLucky() {
        // nextInt(20) gives 0 to 19, so the amount is 1 to 20 yuan, e.g. "摇中7元红包".
        return new ShakeLucky("最新中奖", HEADS[random.nextInt(HEADS.length)], NICKS[random.nextInt(NICKS.length)],
                "摇中" + (1 + random.nextInt(20)) + "元红包");
    }

    /**
     * Asks the server for the app config (the promoted app of AdMoneyActivity).
     */
    public static void getAppConfig(ResultCallback<AppConfig> callback) {
        ApiHttpClient.get(HttpUrl.get(APP_CONFIG), callback);
    }

    /**
     * Asks the 彩铃 service whether this mobile has paid by ring-back tone.
     */
    public static void payByCailing(String mobile, ResultCallback<SpUserStatus> callback) {
        // OkHttp percent-encodes the mobile into the query; its format is not checked here.
        HttpUrl url = HttpUrl.get(CAILING_USER_STATUS).newBuilder().addQueryParameter("mobile", mobile).build();
        ApiHttpClient.get(url, callback);
    }
}

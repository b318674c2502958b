// Stand-in for the backend's database: the in-memory model behind StandInServer's replies, with a
// few other users, goods, rounds, posts and news to start from. Tests may seed it directly.
package server;

import static server.StandInServer.m;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class State {
    static final long MIN = 60000L;
    static final long DAY = 24 * 60 * MIN;
    static final int SHAKES_A_DAY = 3;

    public static final class User {
        public final String userId;
        public final String inviteCode;
        public String openId = "";
        public String token = "";
        public String nickname = "";
        public String head = "";
        public String province = "";
        public String city = "";
        public String signature = "";
        public int gender;
        public int age;
        public int balance;
        public int nb;
        public int vip;
        public long vipEnd;
        public int inviteCount;
        /** Above 0 the account is no longer valid (the account screen says so). */
        public int status;
        public boolean inviteUsed;
        int shakes;
        long shakeDay;
        public final String[] album = {"", "", "", ""};
        final List<Map<String, Object>> ledger = new ArrayList<>();
        final List<Map<String, Object>> mailbox = new ArrayList<>();

        User(String userId) {
            this.userId = userId;
            inviteCode = "NN" + (10001 + USERS.size());
        }

        public int vipLevel() {
            return vipEnd > System.currentTimeMillis() ? vip : 0;
        }

        /** Shakes left today; a new day starts again from SHAKES_A_DAY. */
        int shakesLeft() {
            long day = System.currentTimeMillis() / DAY;
            if (shakeDay != day) {
                shakeDay = day;
                shakes = SHAKES_A_DAY;
            }
            return shakes;
        }
    }

    /** A delivery for a won seckill or mall round. */
    static class Won {
        User winner;
        int express;
        String receiver = "";
        String address = "";
        String phone = "";
        String comment = "";
    }

    static final class Packet {
        final int id;
        final int type;
        final long point;
        final int total;
        final int shares;
        final List<Grab> grabs = new ArrayList<>();

        Packet(int type, long point) {
            this.id = PACKETS.size() + 1;
            this.type = type;
            this.point = point;
            this.total = type == 0 ? 1000 : type == 2 ? 3000 : 10000;
            this.shares = 10;
        }

        boolean over() {
            return grabs.size() >= shares || System.currentTimeMillis() > point + 10 * MIN;
        }
    }

    static final class Grab {
        final User user;
        final int money;
        final long time;

        Grab(User user, int money, long time) {
            this.user = user;
            this.money = money;
            this.time = time;
        }
    }

    static final class Seckill {
        final int id;
        final String name;
        final String oldPrice;
        final String newPrice;
        final int price;
        final int authority;

        Seckill(int id, String name, String oldPrice, String newPrice, int price, int authority) {
            this.id = id;
            this.name = name;
            this.oldPrice = oldPrice;
            this.newPrice = newPrice;
            this.price = price;
            this.authority = authority;
        }
    }

    static final class SkRound extends Won {
        final int id;
        final Seckill goods;
        final long start;
        final List<User> joined = new ArrayList<>();

        SkRound(Seckill goods, long start) {
            this.id = 100 + SK_ROUNDS.size() + 1;
            this.goods = goods;
            this.start = start;
        }

        /** 0 upcoming, 1 started and not drawn, 3 drawn (the winner is known). */
        int status() {
            return winner != null ? 3 : System.currentTimeMillis() >= start ? 1 : 0;
        }
    }

    static final class Goods {
        final int id;
        final String name;
        final int total;
        final int payDefault;
        MallRound current;

        Goods(int id, String name, int total, int payDefault) {
            this.id = id;
            this.name = name;
            this.total = total;
            this.payDefault = payDefault;
        }
    }

    static final class MallRound extends Won {
        final int id;
        final Goods goods;
        final int round;
        final List<Buy> buys = new ArrayList<>();
        int sold;
        long openTime;
        String luckyCode = "";

        MallRound(Goods goods, int round) {
            this.id = 1000 + MALL_ROUNDS.size() + 1;
            this.goods = goods;
            this.round = round;
        }
    }

    static final class Buy {
        final User user;
        final int count;
        final String codes;
        final long time;

        Buy(User user, int count, String codes, long time) {
            this.user = user;
            this.count = count;
            this.codes = codes;
            this.time = time;
        }
    }

    static final class Post {
        final int type;
        final User user;
        final String content;
        final long time;
        final String[] imgs;

        Post(int type, User user, String content, long time, String... imgs) {
            this.type = type;
            this.user = user;
            this.content = content;
            this.time = time;
            this.imgs = imgs;
        }
    }

    public static final class News {
        public final int id;
        public final int category;
        public final String title;
        public final String summary;
        public final int nb;
        public int given;

        News(int id, int category, String title, String summary, int nb) {
            this.id = id;
            this.category = category;
            this.title = title;
            this.summary = summary;
            this.nb = nb;
        }
    }

    /** While a test sets it, the backend is down: every request fails with a server error. */
    public static volatile boolean down;
    static final Map<String, User> USERS = new LinkedHashMap<>();
    static final Map<String, User> BY_OPEN_ID = new HashMap<>();
    static final List<Packet> PACKETS = new ArrayList<>();
    static final List<SkRound> SK_ROUNDS = new ArrayList<>();
    static final List<Goods> GOODS = new ArrayList<>();
    static final List<MallRound> MALL_ROUNDS = new ArrayList<>();
    static final List<Post> POSTS = new ArrayList<>();
    public static final List<News> NEWS = new ArrayList<>();
    static final List<byte[]> UPLOADS = new ArrayList<>();
    /** The app promoted on the lmsq AdMoney page (app config): its name and package; Pages serves its apk. */
    static final String[] PROMOTED_APP = {"幸运消消乐", "com.example.xiaoxiaole"};
    static final String[][] CATEGORIES = {{"1", "热点"}, {"2", "娱乐"}, {"3", "生活"}};
    static final Seckill[] SECKILLS = {
            new Seckill(1, "小米手环2", "149.00", "0.99", 100, 0),
            new Seckill(2, "美的电饭煲", "299.00", "1.99", 200, 1),
            new Seckill(3, "iPhone 7 32G", "5388.00", "9.90", 500, 2)};

    /** The user with this device id, registered on first sight with 200 牛币 to start with. */
    public static User user(String userId) {
        User u = USERS.get(userId);
        if (u == null) {
            u = new User(userId);
            USERS.put(userId, u);
            add(u, "新用户赠送牛币", 200, 2);
        }
        return u;
    }

    public static User byOpenId(String openId) {
        return openId.isEmpty() ? null : BY_OPEN_ID.get(openId);
    }

    public static void bind(User u, String openId) {
        BY_OPEN_ID.remove(u.openId);
        u.openId = openId;
        BY_OPEN_ID.put(openId, u);
    }

    /** Changes the balance (unit 1, fen) or the 牛币 (unit 2) and writes the ledger line for it. */
    public static void add(User u, String desc, int amount, int unit) {
        if (unit == 1) {
            u.balance += amount;
        } else {
            u.nb += amount;
        }
        u.ledger.add(0, m("desc", desc, "date", fmt("yyyy-MM-dd HH:mm", System.currentTimeMillis()),
                "money", amount, "unit", unit));
    }

    /** VIP level for 30 more days (from now or from the current end, whichever is later). */
    static void addVip(User u, int level) {
        long now = System.currentTimeMillis();
        u.vip = Math.max(u.vipLevel(), level);
        u.vipEnd = Math.max(now, u.vipEnd) + 30 * DAY;
    }

    /** The Config shape (what Config.update and NetUtil.parseConfig read) for this user. */
    static Map<String, Object> config(User u) {
        Map<String, Object> user = m("wx_nickname", u.nickname, "status_invite_get", u.inviteUsed ? 1 : 0,
                "vip", u.vipLevel(), "wx_open_id", u.openId, "balance", u.balance, "vip_end_time", u.vipEnd,
                "wx_headimg_url", u.head, "invite_count", u.inviteCount, "status_flux_get", 0, "status", u.status,
                "balance_nb", u.nb, "invite_code", u.inviteCode, "mailbox_new", u.mailbox.isEmpty() ? 0 : 1,
                "age", u.age, "gender", u.gender, "signature", u.signature, "province", u.province,
                "city", u.city);
        for (int i = 0; i < 4; i++) {
            user.put("img" + (i + 1) + "_s", u.album[i]);
            user.put("img" + (i + 1) + "_h", u.album[i]);
        }
        List<Object> categories = new ArrayList<>();
        for (String[] c : CATEGORIES) {
            categories.add(m("category_id", Integer.parseInt(c[0]), "category_name", c[1]));
        }
        int vip = u.vipLevel();
        return m("current_time", System.currentTimeMillis(),
                "systemConfig", m("main_title", "一元商城", "sub_title", "一元也能抢好货", "guide_img", img("guide")),
                "user", user,
                "message", m("msg_content", "输入好友的邀请码，领取新手红包", "msg_url", "http://static.example/notice.html"),
                "vip_purchase_state", m("vip1", vip >= 1 ? 1 : 0, "vip2", vip >= 2 ? 1 : 0, "vip3", vip >= 3 ? 1 : 0,
                        "vip4", 0),
                "user_number", u.shakesLeft(),
                "category_list", categories,
                "wx_recommend_info", m("wx_recommend_info_banner", img("banner"),
                        "wx_recommend_info_wximg", img("share"),
                        "wx_recommend_info_url", "http://files.example/share/index.html?invite_code=" + u.inviteCode));
    }

    /** The reply with the config both under "config" and at its top level (NetUtil.parseConfig). */
    static Map<String, Object> withConfig(Map<String, Object> reply, User u) {
        Map<String, Object> config = config(u);
        reply.putAll(config);
        reply.put("config", config);
        return reply;
    }

    /** The keys every row about a person carries. */
    static Map<String, Object> who(User u, Map<String, Object> row) {
        row.put("wx_open_id", u.openId);
        row.put("province", u.province);
        row.put("city", u.city);
        row.put("gender", u.gender);
        return row;
    }

    /** The delivery state of a won round (express_status 0 asks for an address, 1 is being checked). */
    static Map<String, Object> delivery(Map<String, Object> row, Won w) {
        row.put("express_status", w.express);
        row.put("express_receiver", w.receiver);
        row.put("express_address", w.address);
        row.put("express_phone", w.phone);
        row.put("express_comment", w.comment);
        return row;
    }

    /** Where a person is seen from, made from the user id. */
    static String ip(User u) {
        int h = u.userId.hashCode() * 0x9E3779B1;
        return "113." + (h >>> 24) + "." + (h >>> 16 & 255) + "." + (h >>> 8 & 255);
    }

    static String img(String name) {
        return "http://static.example/img/" + name + ".png";
    }

    static String fmt(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /** The last few grabs or winners come from these people. */
    static final List<User> OTHERS = new ArrayList<>();

    static {
        long now = System.currentTimeMillis();
        String[][] people = {{"牛牛客服", "广东", "深圳", "2", "3"}, {"小红包", "广东", "广州", "2", "1"},
                {"追风少年", "北京", "北京", "1", "2"}, {"幸运草", "上海", "上海", "2", "3"},
                {"大吉大利", "浙江", "杭州", "1", "0"}, {"财神到", "四川", "成都", "1", "2"}};
        for (int i = 0; i < people.length; i++) {
            User u = user("seed" + (i + 1));
            bind(u, "o_seed_" + (i + 1));
            u.nickname = people[i][0];
            u.head = img("head_" + (i + 1));
            u.province = people[i][1];
            u.city = people[i][2];
            u.gender = Integer.parseInt(people[i][3]);
            u.age = 20 + i * 3;
            u.signature = "抢红包，我最快";
            u.nb = 5000;
            if (!people[i][4].equals("0")) {
                addVip(u, Integer.parseInt(people[i][4]));
            }
            OTHERS.add(u);
        }
        for (int type : new int[]{0, 2, 3}) {
            for (int k = 2; k >= 1; k--) {
                Packet p = new Packet(type, now - k * 15 * MIN);
                PACKETS.add(p);
                for (int g = 0; g < 5; g++) {
                    p.grabs.add(new Grab(OTHERS.get((g + k) % OTHERS.size()), p.total / p.shares + (g % 3 - 1) * 7,
                            p.point + (g + 1) * 1000));
                }
            }
        }
        SkRound drawn = new SkRound(SECKILLS[0], now - 2 * 60 * MIN);
        SK_ROUNDS.add(drawn);
        drawn.joined.addAll(OTHERS.subList(1, 5));
        drawn.winner = OTHERS.get(2);
        drawn.express = 2;
        drawn.comment = "顺丰 1234567890";
        SK_ROUNDS.add(new SkRound(SECKILLS[1], now - MIN));
        SK_ROUNDS.add(new SkRound(SECKILLS[0], now + 60 * MIN));
        SK_ROUNDS.add(new SkRound(SECKILLS[2], now + DAY));
        for (SkRound r : SK_ROUNDS.subList(1, 4)) {
            r.joined.addAll(OTHERS.subList(3, 6));
        }
        GOODS.addAll(Arrays.asList(new Goods(1, "小米充电宝 10000mAh", 20, 2), new Goods(2, "100元话费", 10, 1),
                new Goods(3, "Kindle 电子书阅读器", 50, 5), new Goods(4, "牛牛定制抱枕", 5, 1)));
        for (Goods g : GOODS) {
            MallApi.next(g);
            for (int k = 0; k < 7; k++) {
                MallApi.buy(g.current, OTHERS.get(1 + k % 5), g.total / 5, now - (10 - k) * MIN);
            }
        }
        POSTS.add(new Post(0, OTHERS.get(1), "一块钱中了充电宝，太开心了！", now - DAY, img("post_1"), img("post_2"), ""));
        POSTS.add(new Post(1, OTHERS.get(2), "秒杀到了小米手环，手速就是快", now - 60 * MIN, img("post_3"), "", ""));
        String[][] news = {{"1", "春节红包怎么抢？这份攻略请收好", "抢红包的小技巧"},
                {"1", "今年最火的红包玩法，你试过了吗", "新玩法盘点"},
                {"2", "周末去哪儿：城市周边游推荐", "轻松出游"}, {"2", "十部好看的贺岁电影", "贺岁档片单"},
                {"3", "省钱小妙招：网购如何更划算", "网购省钱"}, {"3", "冬季养生，从一碗汤开始", "养生汤谱"},
                {"1", "红包手气最佳的秘密", "手气揭秘"}, {"2", "新年音乐会曲目一览", "音乐会"},
                {"3", "年货清单：这些一定要买", "年货攻略"}, {"1", "微信群红包的十个冷知识", "冷知识"},
                {"2", "最受欢迎的春晚节目", "春晚回顾"}, {"3", "过年回家，这样带娃不累", "育儿"}};
        for (int i = 0; i < news.length; i++) {
            News n = new News(i + 1, Integer.parseInt(news[i][0]), news[i][1], news[i][2], 100 * (i % 3 + 1));
            n.given = n.nb / 4 * (i % 4);
            NEWS.add(n);
        }
    }

    private State() {
    }
}

// Stand-in for the backend's yiy.jsp (摇一摇): a few shakes a day, each a merchant's cash gift into
// the red-packet balance; more shakes for 牛币; the latest winner is shown to everyone.
package server;

import static server.StandInServer.m;

import java.util.Map;
import java.util.Random;

import server.StandInServer.Req;
import server.State.User;

final class ShakeApi {
    private static final String[] MERCHANTS = {"牛牛商城", "好运超市", "开心果园"};
    private static final int EXCHANGE_NB = 100;
    private static final int EXCHANGE_SHAKES = 5;
    private static int shakes = 1;
    private static Map<String, Object> last = gift(State.OTHERS.get(4), 0, 88, System.currentTimeMillis() - State.MIN);

    static Map<String, Object> yiy(Req r) {
        User u = State.byOpenId(r.s("wx_open_id"));
        int cmd = r.i("cmd");
        if (u == null) {
            return cmd == 44 ? m("result", 1) : null;
        } else if (cmd == 44) {
            return m("result", 0, "config", State.config(u), "prize", last);
        } else if (cmd == 46) {
            if (u.nb < EXCHANGE_NB) {
                return m("result", 2);
            }
            State.add(u, "兑换摇一摇机会", -EXCHANGE_NB, 2);
            u.shakesLeft();
            u.shakes += EXCHANGE_SHAKES;
            return m("result", 0, "config", State.config(u));
        } else if (cmd != 45) {
            return null;
        } else if (u.shakesLeft() == 0) {
            return m("result", 0, "money", 0, "user_number", 0,
                    "prize", m("prize_name", "今日机会已用完", "prize_url", "", "prize_link", ""));
        }
        u.shakes--;
        shakes++;
        int merchant = shakes % MERCHANTS.length;
        int money = 1 + new Random(shakes).nextInt(200);
        State.add(u, "摇一摇 " + MERCHANTS[merchant] + "红包", money, 1);
        last = gift(u, merchant, money, System.currentTimeMillis());
        return m("result", 0, "money", money, "user_number", u.shakes, "prize", last);
    }

    private static Map<String, Object> gift(User u, int merchant, int money, long time) {
        return m("wx_nickname", u.nickname, "url_head", u.head, "prize_name", MERCHANTS[merchant],
                "prize_url", State.img("merchant_" + merchant), "prize_link", "http://static.example/shake/" + merchant + ".html",
                "prize_money", money, "time", time, "yiy_number", shakes);
    }
}

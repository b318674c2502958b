// Stand-in for the backend's pay.jsp (buy 牛币, VIP, lucky numbers, top up for a chat red packet)
// and pay_order_verify.jsp. What the user's own balance or 牛币 covers is paid at once (result 0);
// the rest, and every VIP order, becomes a WeChat prepay order (result 3), settled only by WeChat
// Pay's notice (its stand-in sends it when it answers paid); verify answers from the order's state.
package server;

import static server.StandInServer.m;

import java.util.HashMap;
import java.util.Map;

import server.StandInServer.Req;
import server.State.User;

final class PayApi {
    /** vip_type 5, 6, 7 are VIP1..3; 9 is the shake VIP (VIP1 and more shakes). */
    private static final Map<Integer, Integer> VIP_PRICE = new HashMap<>();
    private static final Map<String, Order> ORDERS = new HashMap<>();

    static {
        VIP_PRICE.put(5, 1990);
        VIP_PRICE.put(6, 9900);
        VIP_PRICE.put(7, 24000);
        VIP_PRICE.put(9, 1990);
    }

    private static final class Order {
        final String no;
        final User user;
        final int cmd;
        final int amount;
        final int arg;
        final int count;
        boolean paid;

        Order(User user, int cmd, int amount, int arg, int count) {
            this.no = "NN" + State.fmt("yyyyMMddHHmmss", System.currentTimeMillis()) + (1000 + ORDERS.size());
            this.user = user;
            this.cmd = cmd;
            this.amount = amount;
            this.arg = arg;
            this.count = count;
        }
    }

    static Map<String, Object> pay(Req r) {
        User u = State.byOpenId(r.s("wx_open_id"));
        int cmd = r.i("cmd");
        int count = r.i("count");
        if (u == null) {
            return m("result", 1);
        }
        switch (cmd) {
            case 1:
                if (count != 1500 && count != 3000 && count != 6000) {
                    return m("result", 2);
                }
                if (u.balance >= count) {
                    State.add(u, "红包余额兑换牛币", -count, 1);
                    State.add(u, "兑换牛币", count, 2);
                    return State.withConfig(m("result", 0), u);
                }
                return prepay(new Order(u, 1, count - u.balance, count, count));
            case 2:
                Integer price = VIP_PRICE.get(r.i("vip_type"));
                if (price == null) {
                    return m("result", 2);
                }
                return prepay(new Order(u, 2, price, r.i("vip_type"), 0));
            case 3:
                State.MallRound round = MallApi.selling(r.i("goods_round_id"));
                if (round == null || count < 1 || count > round.goods.total - round.sold) {
                    return m("result", 2);
                }
                if (u.nb < count * 100) {
                    return prepay(new Order(u, 3, count * 100, round.id, count));
                }
                State.add(u, "一元商城购买幸运号", -count * 100, 2);
                MallApi.buy(round, u, count, System.currentTimeMillis());
                return State.withConfig(m("result", 0), u);
            case 4:
                int fee = r.i("fee");
                return fee <= 0 ? State.withConfig(m("result", 0), u) : prepay(new Order(u, 4, fee, 0, 0));
            default:
                return null;
        }
    }

    private static Map<String, Object> prepay(Order o) {
        ORDERS.put(o.no, o);
        return m("result", 3, "product_order_id", "P" + o.no, "trade_order_id", "T" + o.no,
                "prepare_order_id", "wx" + o.no, "out_trade_no", o.no, "app_id", "YOUR_WX_APP_ID",
                "mch_id", "1900000109", "amount", o.amount);
    }

    /** Paid only once WeChat Pay's notice has settled the order. */
    static Map<String, Object> verify(Req r) {
        Order o = ORDERS.get(r.s("out_trade_no"));
        return o == null || !o.paid ? m("result", 1) : State.withConfig(m("result", 0), o.user);
    }

    /** WeChat Pay's notice that the prepay order was paid: it takes effect once. */
    static Map<String, Object> paid(Req r) {
        Order o = ORDERS.get(r.s("prepay_id").replaceFirst("^wx", ""));
        if (o == null || !o.paid && !apply(o)) {
            return null;
        }
        o.paid = true;
        return m("return_code", "SUCCESS");
    }

    private static boolean apply(Order o) {
        User u = o.user;
        switch (o.cmd) {
            case 1:
                State.add(u, "红包余额兑换牛币", -Math.min(u.balance, o.arg - o.amount), 1);
                State.add(u, "兑换牛币", o.count, 2);
                return true;
            case 2:
                State.addVip(u, o.arg == 9 ? 1 : o.arg - 4);
                if (o.arg == 9) {
                    u.shakesLeft();
                    u.shakes += 10;
                }
                return true;
            case 3:
                State.MallRound round = MallApi.selling(o.arg);
                if (round == null || o.count > round.goods.total - round.sold) {
                    return false;
                }
                MallApi.buy(round, u, o.count, System.currentTimeMillis());
                return true;
            default:
                State.add(u, "微信充值", o.amount, 1);
                return true;
        }
    }
}

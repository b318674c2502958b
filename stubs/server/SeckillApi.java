// Stand-in for the backend's seckill.jsp: rounds that open at their start time; before it a user
// signs up. The first click after it opens the draw for DRAW ms (the clickers are told to wait);
// then the first qualified user in line wins (and pays the 牛币 price): those who signed up come
// first, then the clickers in click order.
package server;

import static server.StandInServer.m;
import static server.StandInServer.page;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StandInServer.Req;
import server.State.SkRound;
import server.State.User;

final class SeckillApi {
    private static final long DRAW = 1000;
    /** The rounds whose draw is open, and when each is drawn. */
    private static final Map<SkRound, Long> DRAWS = new HashMap<>();

    static Map<String, Object> seckill(Req r) {
        User u = State.byOpenId(r.s("wx_open_id"));
        SkRound x = find(r.i("seckill_round_id"));
        List<Map<String, Object>> rows = new ArrayList<>();
        switch (r.i("cmd")) {
            case 26:
                schedule();
                List<SkRound> rounds = new ArrayList<>(State.SK_ROUNDS);
                rounds.sort(Comparator.comparingLong(k -> k.start));
                for (SkRound k : rounds) {
                    rows.add(row(k));
                }
                return m("result", 0, "data", rows);
            case 33:
                return u == null || x == null ? null : submit(u, x);
            case 28:
                if (x == null) {
                    return m("result", 1);
                }
                for (int i = x.joined.size() - 1; i >= 0; i--) {
                    User p = x.joined.get(i);
                    rows.add(State.who(p, m("user_name", p.nickname, "url_head", p.head, "area", p.province + p.city,
                            "ip", State.ip(p), "is_seckill_king", p == x.winner ? 1 : 0)));
                }
                return page(m("result", 0), "callback", r.s("callback"), rows);
            case 29:
                if (u == null) {
                    return null;
                }
                for (int i = State.SK_ROUNDS.size() - 1; i >= 0; i--) {
                    SkRound k = State.SK_ROUNDS.get(i);
                    if (k.winner == u) {
                        rows.add(State.delivery(row(k), k));
                    }
                }
                return page(m("result", 0), "callback", r.s("callback"), rows);
            case 32:
                Map<String, Object> reply = MallApi.address(u, x, r);
                if (reply.get("result").equals(0) && !x.phone.matches("1\\d{10}")) {
                    x.express = 3;
                    x.comment = "手机号码有误";
                }
                return reply;
            default:
                return null;
        }
    }

    private static Map<String, Object> submit(User u, SkRound x) {
        State.Seckill g = x.goods;
        int status = x.status();
        if (status == 3) {
            return m("result", x.winner == u ? 1 : 0, "seckill_round", winner(x));
        } else if (u.vipLevel() < g.authority) {
            return m("result", 3);
        } else if (u.nb < g.price) {
            return m("result", 2);
        } else if (status == 0) {
            if (x.joined.contains(u)) {
                return m("result", 9);
            }
            x.joined.add(u);
            return m("result", 10);
        }
        if (!x.joined.contains(u)) {
            x.joined.add(u);
        }
        long now = System.currentTimeMillis();
        Long at = DRAWS.get(x);
        if (at == null) {
            at = now + DRAW;
            DRAWS.put(x, at);
        }
        if (now < at) {
            return m("result", 6, "wait", at - now);
        }
        draw(x);
        return m("result", x.winner == u ? 1 : 0, "seckill_round", winner(x));
    }

    /** The first qualified user in line wins and pays. */
    private static void draw(SkRound x) {
        DRAWS.remove(x);
        for (User p : x.joined) {
            if (p.vipLevel() >= x.goods.authority && p.nb >= x.goods.price) {
                State.add(p, "秒杀 " + x.goods.name, -x.goods.price, 2);
                x.winner = p;
                return;
            }
        }
    }

    /** Draws the rounds whose draw is due; keeps one open round (the cheapest goods, no VIP needed) and one coming round on the list. */
    private static void schedule() {
        boolean open = false;
        boolean coming = false;
        for (SkRound x : new ArrayList<>(DRAWS.keySet())) {
            if (DRAWS.get(x) <= System.currentTimeMillis()) {
                draw(x);
            }
        }
        for (SkRound x : State.SK_ROUNDS) {
            open |= x.status() == 1 && x.goods.authority == 0;
            coming |= x.status() == 0;
        }
        long now = System.currentTimeMillis();
        if (!open) {
            State.SK_ROUNDS.add(new SkRound(State.SECKILLS[0], now));
        }
        if (!coming) {
            State.SK_ROUNDS.add(new SkRound(State.SECKILLS[1], now + 60 * State.MIN));
        }
    }

    private static Map<String, Object> row(SkRound x) {
        State.Seckill g = x.goods;
        Map<String, Object> row = m("seckill_id", g.id, "seckill_round_id", x.id, "seckill_name", g.name,
                "seckill_img", State.img("seckill_" + g.id), "seckill_detail", "http://static.example/seckill/" + g.id + ".html",
                "start_time", x.start, "old_price", g.oldPrice, "new_price", g.newPrice, "price", g.price,
                "authority", g.authority);
        row.putAll(winner(x));
        return row;
    }

    private static Map<String, Object> winner(SkRound x) {
        User w = x.winner;
        Map<String, Object> row = m("status", x.status(), "lucky_wx_nickname", w == null ? "" : w.nickname,
                "lucky_wx_headimg", w == null ? "" : w.head, "lucky_area", w == null ? "" : w.province + w.city,
                "lucky_ip", w == null ? "" : State.ip(w), "wx_open_id", "", "province", "", "city", "", "gender", 0);
        return w == null ? row : State.who(w, row);
    }

    private static SkRound find(int id) {
        for (SkRound x : State.SK_ROUNDS) {
            if (x.id == id) {
                return x;
            }
        }
        return null;
    }
}

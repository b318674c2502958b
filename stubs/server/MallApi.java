// Stand-in for the backend's yiyuan.jsp (one-yuan mall: goods, rounds, lucky codes, winners,
// delivery) and shaidan.jsp (users' posts about what they won).
package server;

import static server.StandInServer.m;
import static server.StandInServer.page;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StandInServer.Req;
import server.State.Buy;
import server.State.Goods;
import server.State.MallRound;
import server.State.Post;
import server.State.User;

final class MallApi {
    private static final int FIRST_CODE = 10000001;

    static Map<String, Object> yiyuan(Req r) {
        User u = State.byOpenId(r.s("wx_open_id"));
        int cmd = r.i("cmd");
        List<Map<String, Object>> rows = new ArrayList<>();
        if (cmd == 12) {
            for (Goods g : State.GOODS) {
                rows.add(product(g.current));
            }
            return m("result", 0, "data", rows);
        } else if (cmd == 15) {
            MallRound x = round(r.i("goods_round_id"));
            if (x == null) {
                return m("result", 1);
            }
            for (int i = x.buys.size() - 1; i >= 0; i--) {
                Buy b = x.buys.get(i);
                rows.add(State.who(b.user, m("goods_round_id", x.id, "lucky_wx_nickname", b.user.nickname,
                        "total_bought", b.count, "pay_time", b.time, "lucky_wx_headimg", b.user.head,
                        "area", b.user.province + b.user.city, "ip", State.ip(b.user), "lucky_code", b.codes)));
            }
            return page(m("result", 0), "callback", r.s("callback"), rows);
        } else if (cmd == 21) {
            return address(u, round(r.i("goods_round_id")), r);
        } else if (u == null && cmd != 13) {
            return null;
        }
        for (int i = State.MALL_ROUNDS.size() - 1; i >= 0; i--) {
            MallRound x = State.MALL_ROUNDS.get(i);
            String mine = u == null ? "" : codes(x, u);
            Map<String, Object> row = product(x);
            if (cmd == 13 && x.winner != null && x.goods.id == r.i("goods_id")
                    || cmd == 19 && x.winner != null && !mine.isEmpty()) {
                rows.add(opened(row, x));
                row.put("my_lucky_code", mine);
            } else if (cmd == 17 && x.winner == null && !mine.isEmpty()) {
                row.put("mine_lucky_code", mine);
                rows.add(row);
            } else if (cmd == 20 && x.winner == u) {
                rows.add(State.delivery(opened(row, x), x));
            }
        }
        if (cmd == 13 && r.i("type") == 0) {
            return m("result", 0, "data", rows.subList(0, Math.min(1, rows.size())));
        }
        return cmd == 13 || cmd == 17 || cmd == 19 || cmd == 20 ? page(m("result", 0), "callback", r.s("callback"), rows) : null;
    }

    static Map<String, Object> shaidan(Req r) {
        if (r.i("cmd") == 25) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int i = State.POSTS.size() - 1; i >= 0; i--) {
                if (State.POSTS.get(i).type == r.i("type")) {
                    rows.add(post(State.POSTS.get(i)));
                }
            }
            return page(m("result", 1), "callback", r.s("callback"), rows);
        } else if (r.i("cmd") == 22) {
            User u = State.byOpenId(r.s("wx_open_id"));
            if (u == null || r.s("content").trim().isEmpty()) {
                return m("result", 0);
            }
            String[] imgs = new String[3];
            for (int i = 0; i < 3; i++) {
                byte[] jpeg = r.files.get("image" + (i + 1));
                imgs[i] = jpeg == null ? "" : Pages.upload(jpeg);
            }
            State.POSTS.add(new Post(r.i("type"), u, r.s("content"), System.currentTimeMillis(), imgs));
            return m("result", 1);
        }
        return null;
    }

    static Map<String, Object> post(Post p) {
        return State.who(p.user, m("type", p.type, "name", p.user.nickname, "content", p.content, "url", p.user.head,
                "time", p.time, "imgs", m("img1", p.imgs[0], "img2", p.imgs[1], "img3", p.imgs[2])));
    }

    /** A delivery address for a round this user won: seckill.jsp cmd 32 and yiyuan.jsp cmd 21. */
    static Map<String, Object> address(User u, State.Won won, Req r) {
        if (u == null || won == null || won.winner != u || r.s("express_address").trim().isEmpty()
                || r.s("express_phone").trim().isEmpty() || r.s("express_receiver").trim().isEmpty()) {
            return m("result", 1);
        }
        won.receiver = r.s("express_receiver");
        won.address = r.s("express_address");
        won.phone = r.s("express_phone");
        won.comment = "";
        won.express = 1;
        return m("result", 0);
    }

    static void next(Goods g) {
        g.current = new MallRound(g, g.current == null ? 1 : g.current.round + 1);
        State.MALL_ROUNDS.add(g.current);
    }

    static MallRound selling(int roundId) {
        for (Goods g : State.GOODS) {
            if (g.current.id == roundId) {
                return g.current;
            }
        }
        return null;
    }

    /** Hands out the next lucky codes; a sold-out round is drawn at once and the next one opens. */
    static void buy(MallRound x, User u, int count, long time) {
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < count; i++) {
            codes.append(i > 0 ? "," : "").append(FIRST_CODE + x.sold + i);
        }
        x.buys.add(new Buy(u, count, codes.toString(), time));
        x.sold += count;
        if (x.sold < x.goods.total) {
            return;
        }
        long sum = 0;
        for (Buy b : x.buys) {
            sum += b.time % 100000;
        }
        int lucky = (int) (sum % x.goods.total);
        int seen = 0;
        for (Buy b : x.buys) {
            seen += b.count;
            if (lucky < seen && x.winner == null) {
                x.winner = b.user;
            }
        }
        x.luckyCode = String.valueOf(FIRST_CODE + lucky);
        x.openTime = time;
        next(x.goods);
    }

    private static MallRound round(int id) {
        for (MallRound x : State.MALL_ROUNDS) {
            if (x.id == id) {
                return x;
            }
        }
        return null;
    }

    private static String codes(MallRound x, User u) {
        StringBuilder s = new StringBuilder();
        for (Buy b : x.buys) {
            if (b.user == u) {
                s.append(s.length() > 0 ? "," : "").append(b.codes);
            }
        }
        return s.toString();
    }

    private static Map<String, Object> product(MallRound x) {
        Goods g = x.goods;
        return m("goods_name", g.name, "goods_detail", "http://static.example/goods/" + g.id + ".html",
                "goods_img", State.img("goods_" + g.id), "goods_id", g.id, "goods_round_id", x.id,
                "total", g.total, "count_sold", x.sold, "goods_round", x.round, "status", x.winner == null ? 0 : 1,
                "pay_min", 1, "pay_default", g.payDefault, "pay_step", 1);
    }

    private static Map<String, Object> opened(Map<String, Object> row, MallRound x) {
        int bought = 0;
        for (Buy b : x.buys) {
            bought += b.user == x.winner ? b.count : 0;
        }
        row.putAll(State.who(x.winner, m("lucky_code", x.luckyCode, "open_time", x.openTime,
                "lucky_wx_headimg", x.winner.head, "lucky_wx_nickname", x.winner.nickname,
                "lucky_total_bought", bought)));
        return row;
    }
}

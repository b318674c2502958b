// Stand-in for the backend's group.jsp (the red-packet feed of one group) and hongbao.jsp (open a
// packet, who got what, group members). A group gives a new packet every 10 minutes; its amount is
// split among those who open it, each getting a part of what is left (the last share all of it), and
// it is over when nothing is left or after 10 minutes. VIP groups cost 牛币 to open. VIPs grab at
// once; a non-VIP's first tap on a packet is queued ("wait") and served when it comes back after it.
package server;

import static server.StandInServer.m;
import static server.StandInServer.page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import server.StandInServer.Req;
import server.State.Grab;
import server.State.Packet;
import server.State.User;

final class GroupApi {
    private static final String[] NAMES = {"普通群", "", "VIP2群", "VIP3群"};
    private static final long QUEUE_MS = 1000;
    /** When a queued non-VIP may open a packet, by packet id and user id. */
    private static final Map<String, Long> QUEUE = new HashMap<>();

    static Map<String, Object> feed(Req r) {
        int type = r.i("hb_type");
        if (r.i("cmd") != 8 || type != 0 && type != 2 && type != 3) {
            return null;
        }
        User u = State.byOpenId(r.s("wx_open_id"));
        Packet latest = current(type);
        List<Map<String, Object>> rows = new ArrayList<>();
        Map<String, Object> reply = m("result", 0, "type", r.i("type"),
                "next_time", State.fmt("HH:mm", latest.point + 10 * State.MIN), "data", rows,
                "shaidan", MallApi.post(State.POSTS.get(State.POSTS.size() - 1)));
        if (r.i("type") == 1) {
            rows.add(row(latest, u));
            return reply;
        }
        int before = r.s("callback").isEmpty() ? Integer.MAX_VALUE : r.i("callback");
        for (int i = State.PACKETS.size() - 1; i >= 0 && rows.size() < StandInServer.PAGE; i--) {
            Packet p = State.PACKETS.get(i);
            if (p.type == type && p.id < before) {
                rows.add(row(p, u));
                before = p.id;
            }
        }
        reply.put("callback", before == Integer.MAX_VALUE ? "" : String.valueOf(before));
        return reply;
    }

    static Map<String, Object> hongbao(Req r) {
        Packet p = null;
        for (Packet k : State.PACKETS) {
            p = k.id == r.i("hongbao_id") ? k : p;
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        switch (r.i("cmd")) {
            case 9:
                User u = State.byOpenId(r.s("wx_open_id"));
                return u == null ? null : p == null ? m("result", 2) : open(p, u);
            case 10:
                for (Grab g : p == null ? new ArrayList<Grab>() : p.grabs) {
                    int kind = g == best(p) ? 2 : g == lucky(p) ? 3 : g == p.grabs.get(0) ? 1 : 0;
                    rows.add(State.who(g.user, m("user_name", g.user.nickname, "url_head", g.user.head,
                            "date_time", State.fmt("HH:mm:ss", g.time), "money", g.money, "type", kind,
                            "vip", g.user.vipLevel())));
                }
                return page(m("result", 0, "hongbao_id", r.i("hongbao_id")), "callback", r.s("callback"), rows);
            case 11:
                int type = r.i("hb_type");
                for (User o : State.USERS.values()) {
                    if (!o.openId.isEmpty() && o.vipLevel() >= type) {
                        rows.add(State.who(o, m("user_name", o.nickname, "url_head", o.head)));
                    }
                }
                return page(m("result", 0), "callback", r.s("callback"), rows);
            default:
                return null;
        }
    }

    private static Map<String, Object> open(Packet p, User u) {
        for (Grab g : p.grabs) {
            if (g.user == u) {
                return State.withConfig(m("result", 1, "money", g.money), u);
            }
        }
        if (p.over()) {
            return m("result", 2);
        }
        int cost = p.type == 0 ? 0 : p.type == 2 ? 20 : 50;
        if (u.nb < cost) {
            return m("result", 3, "need_nb", cost, "error_info", "牛币不足");
        }
        long now = System.currentTimeMillis();
        if (u.vipLevel() == 0) {
            Long due = QUEUE.get(p.id + "/" + u.userId);
            if (due == null) {
                QUEUE.put(p.id + "/" + u.userId, now + QUEUE_MS);
                return m("result", 6, "wait", QUEUE_MS);
            }
            if (now < due) {
                return m("result", 6, "wait", due - now);
            }
        }
        if (cost > 0) {
            State.add(u, "开" + NAMES[p.type] + "红包", -cost, 2);
        }
        int left = p.total;
        for (Grab g : p.grabs) {
            left -= g.money;
        }
        int n = p.shares - p.grabs.size();
        int money = n == 1 ? left : Math.min(left - n + 1,
                1 + new Random(p.id * 31L + n).nextInt(Math.max(1, 2 * left / n - 1)));
        p.grabs.add(new Grab(u, money, now));
        State.add(u, "抢到" + NAMES[p.type] + "红包", money, 1);
        return State.withConfig(m("result", 0, "money", money), u);
    }

    /** The group's packet of these 10 minutes, made when the last one is past. */
    private static Packet current(int type) {
        Packet latest = null;
        for (Packet p : State.PACKETS) {
            latest = p.type == type ? p : latest;
        }
        long now = System.currentTimeMillis();
        if (latest == null || now >= latest.point + 10 * State.MIN) {
            latest = new Packet(type, now);
            State.PACKETS.add(latest);
        }
        return latest;
    }

    private static Map<String, Object> row(Packet p, User u) {
        Grab first = p.grabs.isEmpty() ? null : p.grabs.get(0);
        Grab best = best(p);
        Grab lucky = lucky(p);
        int mine = 0;
        for (Grab g : p.grabs) {
            mine = g.user == u ? g.money : mine;
        }
        return m("id", p.id, "title", NAMES[p.type] + State.fmt("HH:mm", p.point) + "红包", "state", p.over() ? 2 : 1,
                "first_user", first == null ? "" : first.user.nickname, "first_money", first == null ? 0 : first.money,
                "best_user", best == null ? "" : best.user.nickname, "best_money", best == null ? 0 : best.money,
                "lucky_user", lucky == null ? "" : lucky.user.nickname, "lucky_money", lucky == null ? 0 : lucky.money,
                "mine_money", mine, "hb_point", p.point);
    }

    /** 手气最佳, known once the packet is over. */
    private static Grab best(Packet p) {
        Grab best = null;
        for (Grab g : p.grabs) {
            best = p.over() && (best == null || g.money > best.money) ? g : best;
        }
        return best;
    }

    /** The lucky one takes the last share, known once the packet is over. */
    private static Grab lucky(Packet p) {
        return p.over() && !p.grabs.isEmpty() ? p.grabs.get(p.grabs.size() - 1) : null;
    }
}

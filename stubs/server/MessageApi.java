// Stand-in for the backend's message.jsp: private messages between users. Greetings are free, a
// text (never an empty one) costs the sender 牛币, a red packet moves balance from sender to
// receiver, and reading a text costs the reader 牛币. The mailbox hands each message out once.
package server;

import static server.StandInServer.m;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StandInServer.Req;
import server.State.User;

final class MessageApi {
    private static final int TEXT_NB = 10;
    private static final int READ_NB = 10;

    static Map<String, Object> message(Req r) {
        int cmd = r.i("cmd");
        User u = State.byOpenId(r.s(cmd == 1 ? "wx_open_id_from" : "wx_open_id"));
        if (u == null || cmd == 1 && !u.token.equals(r.s("token"))) {
            return fail(400, "认证失败，请重新登录。");
        } else if (cmd == 2) {
            List<Map<String, Object>> data = new ArrayList<>(u.mailbox);
            u.mailbox.clear();
            return m("result_code", 0, "error_message", "", "data", data);
        } else if (cmd == 3) {
            if (u.nb < READ_NB) {
                return fail(1, "牛币不足");
            }
            State.add(u, "查看私信", -READ_NB, 2);
            return m("result_code", 0, "error_message", "", "message_id", r.i("message_id"));
        } else if (cmd != 1) {
            return null;
        }
        User to = State.byOpenId(r.s("wx_open_id_to"));
        int type = r.i("message_type");
        int fee = r.i("fee");
        if (to == null || to == u || type < 1 || type > 3) {
            return fail(2, "无法发送给该用户");
        } else if (type == 2 && r.s("message").trim().isEmpty()) {
            return fail(3, "消息不能为空");
        } else if (type == 3) {
            if (fee <= 0 || u.balance < fee) {
                return fail(1, "红包余额不足");
            }
            State.add(u, "发私信红包", -fee, 1);
            State.add(to, "收到私信红包", fee, 1);
        } else if (type == 2) {
            if (u.nb < TEXT_NB) {
                return fail(1, "牛币不足");
            }
            State.add(u, "发送私信", -TEXT_NB, 2);
        }
        String text = r.s("message").isEmpty() && type == 1 ? "你好，很高兴认识你！" : r.s("message");
        deliver(u, to, text, type, type == 3 ? fee : 0);
        return m("result_code", 0, "error_message", "");
    }

    static void deliver(User from, User to, String content, int type, int fee) {
        to.mailbox.add(m("user_from", m("wx_open_id", from.openId, "nick_name", from.nickname, "gender", from.gender,
                "url_headimg", from.head), "content", content, "send_time", System.currentTimeMillis(),
                "type", type, "fee", fee));
    }

    private static Map<String, Object> fail(int code, String text) {
        return m("result_code", code, "error_message", text);
    }
}

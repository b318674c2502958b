// Stand-in for the backend's static files and pages: help pages, goods/seckill/news/merchant pages
// made from State, solid-colour PNGs for every image URL, uploaded photos, short-link redirects,
// the 彩铃 service (its subscribe page on port 88 and the status query), the lmsq app config and apk downloads.
package server;

import static server.StandInServer.m;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import server.StandInServer.Page;
import server.StandInServer.Req;

final class Pages {
    private static final String[][] HELP = {
            {"/lmsq/help.html", "帮助", "红包来了会自动提醒，开启辅助功能即可自动抢红包。"},
            {"/help.html", "使用帮助", "打开牛牛红包，绑定微信后即可抢群红包、参加秒杀和一元商城。"},
            {"help-shop.html", "一元商城规则", "每件商品分成若干份，一份一元；份数售完后按规则算出幸运号码，持有者获得商品。"},
            {"/help-ms.html", "秒杀规则", "开抢前可报名；开抢后点击“立即开奖”参加开奖，报名的用户排在前面，排在最前且符合条件的用户秒杀成功，扣除相应牛币。"},
            {"/share/index.html", "牛牛红包", "抢红包神器，一起来抢吧！"},
            {"/notice.html", "邀请好友领红包", "在账户页输入好友的邀请码，即可领取新手红包。"},
            {"/activities/", "精彩活动", "参与活动，赢取现金红包。"}};
    private static final Set<String> CAILING = new HashSet<>();

    static Object get(Req r) throws IOException {
        String path = r.path;
        int id = StandInServer.num(path.replaceAll("\\D", ""));
        if (path.startsWith("/img/")) {
            return new Page(200, "image/png", png(path.hashCode()), null);
        } else if (path.startsWith("/upload/")) {
            return id < 1 || id > State.UPLOADS.size() ? notFound() : new Page(200, "image/jpeg", State.UPLOADS.get(id - 1), null);
        } else if (path.startsWith("/s/")) {
            return id < 1 || id > NewsApi.SHORT.size() ? notFound() : new Page(302, "text/plain", new byte[0], NewsApi.SHORT.get(id - 1));
        } else if (path.startsWith("/apk/")) {
            return new Page(200, "application/vnd.android.package-archive", apk(path), null);
        } else if (path.equals("/lmsq/app_config")) {
            String pkg = State.PROMOTED_APP[1];
            return m("admoney", m("name", State.PROMOTED_APP[0], "poster", State.img("admoney_" + pkg),
                    "apk", "http://static.example/apk/" + pkg + ".apk", "pkg", pkg));
        } else if (path.equals("/cailing/user_status")) {
            return m("code", "0", "msg", "", "vip_user", CAILING.contains(r.s("mobile")));
        } else if (path.equals("/YOUR_APP_ID")) {
            CAILING.add(r.s("mobile"));
            return html("彩铃开通", r.s("mobile") + " 已开通彩铃《" + r.s("name") + "》", "");
        } else if (path.startsWith("/news/")) {
            for (State.News n : State.NEWS) {
                if (n.id == id) {
                    NewsApi.visited(n, r.s("wx_open_id"));
                    return html(n.title, n.summary, State.img("news_" + n.id));
                }
            }
        } else if (path.startsWith("/goods/")) {
            for (State.Goods g : State.GOODS) {
                if (g.id == id) {
                    return html(g.name, "共" + g.total + "份，一元一份，售完即开奖。", State.img("goods_" + g.id));
                }
            }
        } else if (path.startsWith("/seckill/") && id >= 1 && id <= State.SECKILLS.length) {
            State.Seckill s = State.SECKILLS[id - 1];
            return html(s.name, "原价" + s.oldPrice + "元，秒杀价" + s.newPrice + "元，需" + s.price + "牛币。", State.img("seckill_" + id));
        } else if (path.startsWith("/shake/")) {
            return html("摇一摇商家", "感谢参与摇一摇，更多优惠请到店咨询。", State.img("merchant_" + id));
        }
        for (String[] h : HELP) {
            if (path.endsWith(h[0])) {
                return html(h[1], h[2], "");
            }
        }
        return notFound();
    }

    static String upload(byte[] jpeg) {
        State.UPLOADS.add(jpeg);
        return "http://static.example/upload/" + State.UPLOADS.size() + ".jpg";
    }

    private static Page html(String title, String text, String img) {
        String body = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + (img.isEmpty() ? "" : "<img src=\"" + img + "\">") + "<p>" + text + "</p></body></html>";
        return new Page(200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8), null);
    }

    private static Page notFound() {
        return new Page(404, "text/plain", new byte[0], null);
    }

    /** The bytes of an app package offered for download: 64 KB made from its path. */
    private static byte[] apk(String path) {
        // A real Android package is a ZIP archive, but these bytes are just the path's characters
        // repeated, so the package installer cannot parse them. Only the size and the content type
        // look like a real download.
        byte[] apk = new byte[64 * 1024];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) path.charAt(i % path.length());
        }
        return apk;
    }

    /** A 48x48 PNG in one light colour picked by the seed. */
    private static byte[] png(int seed) throws IOException {
        int size = 48;
        int rgb = seed & 0x7f7f7f | 0x808080;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(head);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", head.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}

// Stand-in for the backend's news.jsp (news to share for free 牛币) and small_url.jsp (short links).
package server;

import static server.StandInServer.m;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StandInServer.Req;
import server.State.News;
import server.State.User;

final class NewsApi {
    static final int VISIT_NB = 10;
    /** News come a few at a time, so that a category's list is paged. */
    static final int PAGE = 3;
    static final List<String> SHORT = new ArrayList<>();

    static Map<String, Object> news(Req r) {
        if (r.i("cmd") != 43) {
            return null;
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (News n : State.NEWS) {
            if (r.i("category_id") == 0 || n.category == r.i("category_id")) {
                String url = "http://static.example/news/" + n.id + ".html";
                rows.add(m("id", n.id, "title", n.title, "summary", n.summary, "url_img", State.img("news_" + n.id),
                        "url_detail", url, "url_encoded", url, "url_video", "", "nb", n.nb, "give_nb", n.given));
            }
        }
        int from = Math.min(Math.max(StandInServer.num(r.s("callback")), 0), rows.size());
        int to = Math.min(from + PAGE, rows.size());
        return m("result", 0, "data", rows.subList(from, to), "callback", to);
    }

    static Map<String, Object> shortUrl(Req r) {
        if (!r.s("cmd").equals("create")) {
            return null;
        } else if (!r.s("url").startsWith("http")) {
            return m("result", 1, "url", "");
        }
        SHORT.add(r.s("url"));
        return m("result", 0, "url", "http://shorturl.example/s/" + SHORT.size());
    }

    /** Each visit of a news page shared by a user gives that user 牛币 from the item's pool. */
    static void visited(News n, String sharer) {
        User u = State.byOpenId(sharer);
        if (u != null && n.given + VISIT_NB <= n.nb) {
            n.given += VISIT_NB;
            State.add(u, "分享新闻奖励", VISIT_NB, 2);
        }
    }
}

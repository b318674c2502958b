// Stand-in for the app's own backend (and WeChat's sns API and pay notice): one in-JVM server that answers every
// request that the app's request code in src/main/java sends, from the in-memory State. HTTP on 80 (and 88 for
// the 彩铃 page), HTTPS on 443 with the key in -Dstandin.keystore; the hosts reach it through -Djdk.net.hosts.file.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    static final int PAGE = 10;
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private StandInServer() {
    }

    /**
     * Starts the servers once per JVM (a system property marks it, so a second class loader of
     * this class does not bind the ports again); later calls do nothing.
     */
    public static synchronized void start() {
        if (Boolean.getBoolean("standin.started")) {
            return;
        }
        try {
            ExecutorService pool = Executors.newFixedThreadPool(6, r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            });
            KeyStore keys = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
                keys.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "changeit".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            HttpServer[] servers = {HttpServer.create(new InetSocketAddress(80), 50),
                    HttpServer.create(new InetSocketAddress(88), 50), https};
            for (HttpServer s : servers) {
                s.createContext("/", StandInServer::handle);
                s.setExecutor(pool);
                s.start();
            }
            System.setProperty("standin.started", "true");
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** One request: host (without port), path, the query and form or multipart fields, the files. */
    static final class Req {
        final String host;
        final String path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        Req(String host, String path) {
            this.host = host;
            this.path = path;
        }

        String s(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }

        int i(String key) {
            return num(s(key));
        }
    }

    /** A non-JSON reply: a page, an image or a redirect. */
    static final class Page {
        final int status;
        final String type;
        final byte[] body;
        final String location;

        Page(int status, String type, byte[] body, String location) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.location = location;
        }
    }

    private static void handle(HttpExchange ex) {
        try {
            if (State.down) {
                send(ex, 500, "text/plain", new byte[0]);
                return;
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            Req r = new Req(host, ex.getRequestURI().getPath());
            form(ex.getRequestURI().getRawQuery(), r.p);
            byte[] body = read(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9), r);
            } else {
                form(new String(body, StandardCharsets.UTF_8), r.p);
            }
            Object out;
            byte[] json = null;
            synchronized (State.class) {
                out = route(r);
                if (!(out instanceof Page)) {
                    Map<String, Object> reply = out != null ? map(out) : m("result", -1, "result_code", -1,
                            "error_info", "请求无效", "error_message", "请求无效");
                    json = new JSONObject(reply).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
            if (json != null) {
                send(ex, out != null ? 200 : 400, "application/json; charset=utf-8", json);
            } else {
                Page pg = (Page) out;
                if (pg.location != null) {
                    ex.getResponseHeaders().set("Location", pg.location);
                }
                String range = ex.getRequestHeaders().getFirst("Range");
                if (pg.status == 200 && range != null && range.matches("bytes=\\d+-\\d*")) {
                    sendRange(ex, range.substring(6).split("-", -1), pg);
                } else {
                    send(ex, pg.status, pg.type, pg.body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", new byte[0]);
            } catch (Exception ignored) {
                // the client has gone
            }
        } finally {
            ex.close();
        }
    }

    private static Object route(Req r) throws IOException {
        switch (r.path) {
            case "/user_info.jsp":
                return UserApi.userInfo(r);
            case "/sns/oauth2/access_token":
                return UserApi.wxToken(r);
            case "/sns/userinfo":
                return UserApi.wxUserInfo(r);
            case "/pay.jsp":
                return PayApi.pay(r);
            case "/pay_order_verify.jsp":
                return PayApi.verify(r);
            case "/pay/notify":
                return PayApi.paid(r);
            case "/group.jsp":
                return GroupApi.feed(r);
            case "/hongbao.jsp":
                return GroupApi.hongbao(r);
            case "/seckill.jsp":
                return SeckillApi.seckill(r);
            case "/yiyuan.jsp":
                return MallApi.yiyuan(r);
            case "/shaidan.jsp":
                return MallApi.shaidan(r);
            case "/yiy.jsp":
                return ShakeApi.yiy(r);
            case "/message.jsp":
                return MessageApi.message(r);
            case "/news.jsp":
                return NewsApi.news(r);
            case "/small_url.jsp":
                return NewsApi.shortUrl(r);
            default:
                return Pages.get(r);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    /** A file asked for by part (Range: bytes=from-[to]), as a file server answers: 206 with Content-Range. */
    private static void sendRange(HttpExchange ex, String[] fromTo, Page pg) throws Exception {
        // A start past the end of the body, or an end before the start, makes copyOfRange throw,
        // so this stub answers 500. HTTP servers answer 416 for the first and ignore the Range
        // header for the second, sending the whole body with 200.
        int from = num(fromTo[0]);
        int to = fromTo[1].isEmpty() ? pg.body.length - 1 : Math.min(num(fromTo[1]), pg.body.length - 1);
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + pg.body.length);
        send(ex, 206, pg.type, Arrays.copyOfRange(pg.body, from, to + 1));
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void form(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Text parts go to the fields, parts with a filename to the files, as raw bytes. */
    private static void multipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
            if (!name.find()) {
                continue;
            }
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, head).contains("filename=")) {
                r.files.put(name.group(1), bytes);
            } else {
                r.p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A JSON object as an ordered map from key, value pairs. */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    /** Puts one page of rows from the offset in cursor under "data", and the next offset under key. */
    static Map<String, Object> page(Map<String, Object> reply, String key, String cursor, List<?> rows) {
        int from = Math.min(Math.max(num(cursor), 0), rows.size());
        int to = Math.min(from + PAGE, rows.size());
        reply.put("data", rows.subList(from, to));
        reply.put(key, to);
        return reply;
    }
}

// A replacement for the app's HTTP API, which cannot be had here: a small working server that
// answers the app's and the rewards library's calls from catalog.json and in-memory state.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Lifecycle, routing and the shared request helpers. All hosts the app uses resolve to this
 * machine and their paths do not overlap, so requests are routed by path alone. State lives in
 * {@link Api} and is guarded by one lock.
 */
public final class ReplacementServer {

    /** How a route treats the Authorization header. A header that is present must always be valid. */
    enum Sig { REQUIRED, OPTIONAL }

    interface Handler { Reply handle(Req r) throws Exception; }

    private static final class Route {
        final String method; final Pattern path; final Sig sig; final Handler handler;
        Route(String method, String path, Sig sig, Handler handler) {
            this.method = method; this.path = Pattern.compile(path); this.sig = sig; this.handler = handler;
        }
    }

    private static final List<Route> ROUTES = new ArrayList<>();
    static final Object LOCK = new Object();
    private static ReplacementServer instance;
    private final HttpServer http;

    private ReplacementServer(HttpServer http) { this.http = http; }

    /**
     * Starts the server once per JVM (port: system property stubserver.port, default 80), on the
     * address the app's API host resolves to, or on loopback when it does not resolve.
     */
    public static synchronized ReplacementServer start() {
        if (instance != null) return instance;
        try {
            reset();
            int port = Integer.parseInt(System.getProperty("stubserver.port", "80"));
            InetAddress address;
            try {
                address = InetAddress.getByName("api-v2-dev.appserver.example");
            } catch (IOException unresolved) {
                address = InetAddress.getLoopbackAddress();
            }
            HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 0);
            server.createContext("/", ReplacementServer::dispatch);
            server.setExecutor(Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "replacement-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            instance = new ReplacementServer(server);
            return instance;
        } catch (IOException e) {
            throw new IllegalStateException("replacement server could not start", e);
        }
    }

    /** The bound port. */
    public int port() { return http.getAddress().getPort(); }

    /** Back to the data file's state: catalogue reloaded, no users, no tokens, no records. */
    public static void reset() {
        String path = System.getProperty("stubserver.data", "stubs/server/catalog.json");
        try {
            JSONObject fresh = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            synchronized (LOCK) { Api.reset(fresh); }
        } catch (Exception e) {
            throw new IllegalStateException("cannot load " + path, e);
        }
    }

    /**
     * The live, mutable catalogue and settings (a test can change geo_country, waterfalls,
     * settings, items). reset() replaces it, so fetch it again after a reset.
     */
    public static JSONObject data() {
        if (Api.data == null) reset();
        return Api.data;
    }

    /** The last phone verification code sent to the user of this access token, or null. */
    public static String lastCode(String accessToken) {
        synchronized (LOCK) { User u = Api.byToken(accessToken); return u == null ? null : u.lastCode; }
    }

    /** Available points of the user of this access token, or -1 for an unknown token. */
    public static int points(String accessToken) {
        synchronized (LOCK) { User u = Api.byToken(accessToken); return u == null ? -1 : u.points; }
    }

    /** Available tokens of the user of this access token, or -1 for an unknown token. */
    public static int tokens(String accessToken) {
        synchronized (LOCK) { User u = Api.byToken(accessToken); return u == null ? -1 : u.tokens; }
    }

    /** A copy of the recorded checkout orders of the user of this access token. */
    public static JSONArray orders(String accessToken) {
        synchronized (LOCK) {
            User u = Api.byToken(accessToken);
            return u == null ? new JSONArray() : Api.copy(u.orders);
        }
    }

    /** A copy of the devices assigned to the user of this access token. */
    public static List<String> devices(String accessToken) {
        synchronized (LOCK) { User u = Api.byToken(accessToken); return u == null ? new ArrayList<>() : new ArrayList<>(u.devices); }
    }

    /** A copy of the feedback received, oldest first. */
    public static JSONArray feedback() { synchronized (LOCK) { return Api.copy(Api.feedback); } }

    /** A copy of the notification-open reports received, oldest first. */
    public static JSONArray openedNotifications() { synchronized (LOCK) { return Api.copy(Api.opened); } }

    /** A copy of the reported video views (video_id, view_type, ad_sdk, filled, bonus), oldest first. */
    public static JSONArray views() { synchronized (LOCK) { return Api.copy(Api.views); } }

    public static void main(String[] args) throws InterruptedException {
        ReplacementServer s = start();
        System.out.println("replacement server listening on port " + s.port());
        Thread.currentThread().join();
    }

    // ---- routing ----

    static void route(String method, String path, Sig sig, Handler h) { ROUTES.add(new Route(method, path, sig, h)); }

    static {
        Api.register();
        Pages.register();
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getRawPath();
            Route found = null;
            Matcher m = null;
            boolean pathKnown = false;
            for (Route rt : ROUTES) {
                Matcher mm = rt.path.matcher(path);
                if (!mm.matches()) continue;
                pathKnown = true;
                if (rt.method.equals(ex.getRequestMethod())) { found = rt; m = mm; break; }
            }
            if (found == null) {
                reply = pathKnown ? Reply.fail(405, "fail", "Method not allowed") : Reply.fail(404, "fail", "Not found");
            } else {
                Req req = new Req(ex, m, body);
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                if (auth == null && found.sig == Sig.REQUIRED) {
                    reply = Reply.fail(401, "fail", "Authorization failure: missing signature");
                } else if (auth != null && !validSignature(auth, req.signedText)) {
                    reply = Reply.fail(401, "fail", "Authorization failure: bad signature");
                } else {
                    synchronized (LOCK) { reply = found.handler.handle(req); }
                }
            }
        } catch (HttpError e) {
            reply = Reply.fail(e.code, e.status, e.getMessage());
        } catch (Exception e) {
            reply = Reply.fail(500, "error", "Server error: " + e);
        }
        send(ex, reply);
    }

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        try {
            if (reply.body == null) {
                ex.sendResponseHeaders(reply.code, -1);
            } else {
                byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", reply.type);
                ex.sendResponseHeaders(reply.code, bytes.length);
                try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
            }
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream i = in) { return i.readAllBytes(); }
    }

    // ---- signing ----

    /**
     * The text the app signed. POST: the raw body. GET: the query after the first "?", except
     * that a request sent with empty params carries only "?timestamp=…" and that text is signed
     * with its "?". A second "?timestamp=" glued onto a value (a URL already holding its query,
     * sent with empty params) is the same case: the signed text starts at that "?".
     */
    static String signedText(String method, String rawQuery, byte[] body) {
        if (!"GET".equals(method) && !"DELETE".equals(method)) return new String(body, StandardCharsets.UTF_8);
        String q = rawQuery == null ? "" : rawQuery;
        int glued = q.indexOf("?timestamp=");
        if (glued >= 0) return q.substring(glued);
        return q.startsWith("timestamp=") ? "?" + q : q;
    }

    /** Checks "Authorization: <scheme> <lowercase hex HMAC-SHA256>" against PTV_SIGNING_KEY (or the key in system property stubserver.key). */
    static boolean validSignature(String header, String signed) {
        String key = System.getProperty("stubserver.key", System.getenv("PTV_SIGNING_KEY"));
        int space = header.trim().lastIndexOf(' ');
        if (key == null || key.length() < 64 || space < 0) return false;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.substring(0, 64).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(signed.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            byte[] given = header.trim().substring(space + 1).getBytes(StandardCharsets.UTF_8);
            return MessageDigest.isEqual(hex.toString().getBytes(StandardCharsets.UTF_8), given);
        } catch (Exception e) {
            return false;
        }
    }

    // ---- request and reply ----

    /** One request: its path groups, its decoded parameters (query and form body), its cookies. */
    static final class Req {
        final Matcher path;
        final Map<String, String> params = new LinkedHashMap<>();
        final String signedText;
        final HttpExchange ex;

        Req(HttpExchange ex, Matcher path, byte[] body) {
            this.ex = ex;
            this.path = path;
            String rawQuery = ex.getRequestURI().getRawQuery();
            this.signedText = signedText(ex.getRequestMethod(), rawQuery, body);
            parse(rawQuery);
            if (body.length > 0) parse(new String(body, StandardCharsets.UTF_8));
        }

        /** Form decoding. A literal "?" can only be the glued "?timestamp=", so it splits too. */
        private void parse(String text) {
            if (text == null) return;
            for (String pair : text.replace('?', '&').split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(decode(k), decode(v));
            }
        }

        private static String decode(String s) {
            try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
        }

        String p(String name) { String v = params.get(name); return v == null ? "" : v.trim(); }

        int i(String name, int dflt) {
            try { return Integer.parseInt(p(name)); } catch (NumberFormatException e) { return dflt; }
        }

        String group(int n) { return path.group(n); }

        String cookie(String name) {
            String all = ex.getRequestHeaders().getFirst("Cookie");
            if (all == null) return "";
            for (String c : all.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv[0].equals(name)) return kv.length > 1 ? decode(kv[1]) : "";
            }
            return "";
        }

        /** The offset/limit page of a list; without a limit the rest of the list. */
        JSONArray page(List<JSONObject> items) {
            int offset = Math.max(0, i("offset", 0));
            int limit = i("limit", Integer.MAX_VALUE);
            JSONArray out = new JSONArray();
            for (int k = offset; k < items.size() && out.length() < Math.max(0, limit); k++) out.put(items.get(k));
            return out;
        }
    }

    static final class Reply {
        final int code; final String type; final String body;
        Reply(int code, String type, String body) { this.code = code; this.type = type; this.body = body; }

        /** {"status":"success","data":{…}} */
        static Reply ok(JSONObject data) {
            JSONObject o = Api.obj("status", "success");
            if (data != null) Api.put(o, "data", data);
            return new Reply(200, "application/json; charset=utf-8", o.toString());
        }

        static Reply fail(int code, String status, String message) {
            return new Reply(code, "application/json; charset=utf-8", Api.obj("status", status, "message", message).toString());
        }

        static Reply html(String body) { return new Reply(200, "text/html; charset=utf-8", body); }

        static Reply empty(int code) { return new Reply(code, null, null); }
    }

    /** Ends a request with an HTTP status and a {"status","message"} body. */
    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code; final String status;
        HttpError(int code, String status, String message) { super(message); this.code = code; this.status = status; }
    }
}

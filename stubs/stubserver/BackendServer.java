// Stand-in for the app's own backend server: a small working replacement on the JDK HttpServer,
// state kept in memory. It serves every endpoint of com/ralmeren/Api.java under /app/..., each
// answer computed from what earlier calls stored (see Endpoints), the content pages, words,
// expressions, documents, app version and guide images from stubs/stubserver/content.json (see
// Content), and files: POST /upload stores raw bytes, GET /files/<name> serves them back. GET /invite
// is the page behind a shared link: it sends the phone on to the app's link (see handleInvite).
// SMS codes are printed on the console and readable through lastCode(phone), never answered.
// Start: java -cp <classes + deps> stubserver.BackendServer   (loopback port 18080)
package stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台服务替身：start / stop / reset，main 启动后阻塞。
 * Envelope of every /app/ answer (HTTP 200): {"code":200,"message":"…","data":…}; any other code is an
 * error the client shows as a toast, 401 only for a bad or missing token on a logged-in endpoint.
 */
public class BackendServer {

    public static final int PORT = 18080;

    static final ObjectMapper MAPPER = new ObjectMapper();
    static final Object LOCK = new Object();

    private static HttpServer server;
    private static ExecutorService executor;
    private static String baseUrl = "http://127.0.0.1:" + PORT + "/";

    static Store store = new Store();
    static Content content = Content.load();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("[stubserver] listening on " + baseUrl + " (Ctrl+C stops)");
        Thread.currentThread().join();
    }

    /** 在 127.0.0.1:port 上启动（0 = 任一空闲端口）。 */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", BackendServer::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    /** 清空所有状态（用户、验证码、好友、房间、文件…），内容文件重新读取。 */
    public static void reset() {
        synchronized (LOCK) {
            store = new Store();
            content = Content.load();
        }
    }

    /** 最近一次发给该手机号的验证码（测试读取用），没有时为 null。 */
    public static String lastCode(String phone) {
        synchronized (LOCK) {
            return store.codes.get(Store.normalPhone(phone));
        }
    }

    /** 该用户绑定的极光推送 registrationId（bindAlias），没有时为 null。 */
    public static String registrationId(String uid) {
        synchronized (LOCK) {
            Store.User u = store.user(uid);
            return u == null ? null : u.registrationId;
        }
    }

    /** 用一段 JSON 文本替换内容（格式同 content.json），reset() 后恢复文件内容。 */
    public static void setContent(String json) {
        synchronized (LOCK) {
            content = Content.parse(json);
        }
    }

    /** 服务器本该推送（RongIM 系统消息 / JPush / 短信）的记录，按发生顺序。 */
    public static List<Map<String, Object>> pushes() {
        synchronized (LOCK) {
            return new java.util.ArrayList<>(store.pushes);
        }
    }

    static String baseUrl() {
        return baseUrl;
    }

    // ------------------------------------------------------------------ HTTP

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/app/")) {
                handleApi(ex, path.substring(1));
            } else if (path.equals("/upload")) {
                handleUpload(ex);
            } else if (path.startsWith("/files/")) {
                handleFile(ex, path.substring("/files/".length()));
            } else if (path.equals("/invite")) {
                handleInvite(ex);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "server error".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void handleApi(HttpExchange ex, String path) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        boolean json = type != null && type.toLowerCase().contains("json");
        if (!json && body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        Endpoints.Req req = new Endpoints.Req(params, json ? body : null, tokens(ex));
        Map<String, Object> reply = new LinkedHashMap<>();
        synchronized (LOCK) {
            try {
                Object data = Endpoints.call(path, req);
                reply.put("code", 200);
                reply.put("message", req.message);
                reply.put("data", data);
            } catch (ApiError e) {
                reply.put("code", e.code);
                reply.put("message", e.getMessage());
                reply.put("data", null);
            }
        }
        send(ex, 200, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(reply));
    }

    /** 上传：请求体即文件内容，可选 query name 保留扩展名；答复公开地址（纯文本）。 */
    private static void handleUpload(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod()) && !"PUT".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain; charset=utf-8", new byte[0]);
            return;
        }
        Map<String, String> q = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), q);
        byte[] bytes = readAll(ex.getRequestBody());
        String name;
        synchronized (LOCK) {
            name = store.saveFile(q.get("name"), bytes);
        }
        send(ex, 200, "text/plain; charset=utf-8", (baseUrl + "files/" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static void handleFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes;
        synchronized (LOCK) {
            bytes = store.files.get(name);
            if (bytes == null) {
                bytes = content.media(name, store);
            }
        }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=utf-8", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Type", Content.mimeOf(name));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        send(ex, 200, Content.mimeOf(name), bytes);
    }

    /** 分享链接的页面：转到 App 的链接 ralmeren://app/a?mobid=<mobId>&startPage=<本页地址>，MobLink 凭它还原场景。 */
    private static void handleInvite(HttpExchange ex) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), q);
        String page = baseUrl + ex.getRequestURI().toString().substring(1);
        ex.getResponseHeaders().set("Location", "ralmeren://app/a?mobid=" + URLEncoder.encode(q.getOrDefault("mobId", ""),
                StandardCharsets.UTF_8) + "&startPage=" + URLEncoder.encode(page, StandardCharsets.UTF_8));
        send(ex, 302, "text/plain; charset=utf-8", new byte[0]);
    }

    /** authorization: Bearer <token>（可能出现两次）。 */
    private static List<String> tokens(HttpExchange ex) {
        List<String> out = new java.util.ArrayList<>();
        List<String> values = ex.getRequestHeaders().get("authorization");
        if (values != null) {
            for (String v : values) {
                String t = v.trim();
                if (t.regionMatches(true, 0, "Bearer ", 0, 7)) {
                    t = t.substring(7).trim();
                }
                out.add(t);
            }
        }
        return out;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    /** 非 200 答复：code + 给用户看的 message。 */
    static class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}

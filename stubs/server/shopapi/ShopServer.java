// Stand-in for the shop HTTP API the app posts its forms to (all the code's api.*.example hosts are this one server).
// A small working replacement: JDK HTTP server on 127.0.0.1 (http :80, https :443), data kept in memory, loaded
// at start from a seed file; every answer is computed from what was posted.
// Run: java -cp <classes>:<gson.jar> shopapi.ShopServer stubs/seed.json [httpPort] [httpsPort] [keystore] [address]
package shopapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopServer {

    /** One job of the API: the posted request in, the reply out. */
    public interface Job {
        JsonObject run(Req req) throws ApiError;
    }

    /** A reply with an error code and its info text. */
    public static class ApiError extends Exception {
        final String code;

        ApiError(String code, String info) {
            super(info);
            this.code = code;
        }
    }

    /** A posted request: its form fields and uploaded files, and the account its token names. */
    public static class Req {
        final Map<String, String> form = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        JsonObject account;

        String get(String key) {
            String v = form.get(key);
            return v == null ? "" : v;
        }

        String need(String key, String what) throws ApiError {
            String v = get(key).trim();
            if (v.isEmpty()) throw new ApiError("-1", what + "不能为空");
            return v;
        }
    }

    final Store store;
    final Map<String, Job> jobs = new HashMap<>();
    /** Jobs that need no access_token. */
    final Map<String, Boolean> open = new HashMap<>();

    ShopServer(Store store) {
        this.store = store;
        AccountJobs.register(this);
        HomeJobs.register(this);
        DeliveryPrintJobs.register(this);
        ProductJobs.register(this);
        OrderJobs.register(this);
        OrderManageJobs.register(this);
        PayJobs.register(this);
        MemberJobs.register(this);
        StaffStatsJobs.register(this);
    }

    void add(String name, Job job) {
        jobs.put(name, job);
    }

    void addOpen(String name, Job job) {
        jobs.put(name, job);
        open.put(name, true);
    }

    /** Answers one posted form; a JSON object with code and info. */
    JsonObject answer(Req req) {
        String name = req.get("job");
        Job job = jobs.get(name);
        JsonObject reply;
        try {
            if (job == null) throw new ApiError("1003", "未知的接口: " + name);
            if (!open.containsKey(name)) {
                req.account = store.accountByToken(req.get("access_token"));
                if (req.account == null) throw new ApiError("-3001", "登录已过期，请重新登录");
            }
            synchronized (store) {
                reply = job.run(req);
            }
            if (!reply.has("code")) reply.addProperty("code", "1");
            if (!reply.has("info")) reply.addProperty("info", "成功");
        } catch (ApiError e) {
            reply = new JsonObject();
            reply.addProperty("code", e.code);
            reply.addProperty("info", e.getMessage());
        }
        return reply;
    }

    void handle(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            byte[] file = store.files.get(path);
            if (file != null) {
                out = file;
                type = path.endsWith(".apk") ? "application/vnd.android.package-archive"
                        : path.endsWith(".html") || path.equals("/") ? "text/html; charset=utf-8" : "application/octet-stream";
            } else {
                Req req = new Req();
                byte[] body = readAll(ex.getRequestBody());
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                if (ct != null && ct.startsWith("multipart/form-data")) {
                    Multipart.parse(body, ct, req.form, req.files);
                } else {
                    parseQuery(new String(body, StandardCharsets.UTF_8), req.form);
                }
                if (ex.getRequestURI().getRawQuery() != null) parseQuery(ex.getRequestURI().getRawQuery(), req.form);
                JsonObject reply = answer(req);
                System.out.println("[shop " + (ex instanceof HttpsExchange ? "https] " : "http] ") + req.get("job") + " -> " + reply.get("code").getAsString());
                out = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject reply = new JsonObject();
            reply.addProperty("code", "-1");
            reply.addProperty("info", "服务器错误");
            out = reply.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static void parseQuery(String s, Map<String, String> into) throws UnsupportedEncodingException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    public static void main(String[] a) throws Exception {
        String seed = a.length > 0 ? a[0] : "stubs/seed.json";
        int httpPort = a.length > 1 ? Integer.parseInt(a[1]) : 80;
        int httpsPort = a.length > 2 ? Integer.parseInt(a[2]) : 443;
        String keystore = a.length > 3 ? a[3] : "stubs/server.p12";
        String ip = a.length > 4 ? a[4] : "127.0.0.1";
        ShopServer server = new ShopServer(new Store(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8)));

        DeliveryPrintJobs.startPrinter(ip);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream f = new FileInputStream(keystore)) {
            ks.load(f, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(kmf.getKeyManagers(), null, null);
        HttpServer http = HttpServer.create(new InetSocketAddress(ip, httpPort), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sc));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", server::handle);
            s.setExecutor(Executors.newFixedThreadPool(8));
            s.start();
        }
        System.out.println("[shop] ready on " + ip + " http:" + httpPort + " https:" + httpsPort);
    }

    /** The server's data: the seed file's JSON, changed by the jobs. */
    public static class Store {
        final JsonObject data;
        final Map<String, JsonObject> tokens = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        Store(String seedJson) {
            data = JsonParser.parseString(seedJson).getAsJsonObject();
            JsonObject v = obj("version");
            // the download the version job names: a file the server holds
            String url = v.get("download_url").getAsString();
            files.put(url.replaceFirst("^https?://[^/]+", ""), ("stand-in apk " + v.get("version").getAsString()).getBytes(StandardCharsets.UTF_8));
            // the seed's QR-card payments and platform orders fall on the day the stand-in starts
            for (JsonElement e : list("tcard_orders")) dated(e.getAsJsonObject(), "" + System.currentTimeMillis() / 1000);
            OrderJobs.seedPlatformOrders(this);
        }

        /** A seeded row's fields given as "now" take this time (unix seconds). */
        static void dated(JsonObject row, String time) {
            for (Map.Entry<String, JsonElement> f : row.entrySet()) {
                if (f.getValue().toString().equals("\"now\"")) f.setValue(new JsonPrimitive(time));
            }
        }

        JsonObject obj(String key) {
            return data.getAsJsonObject(key);
        }

        JsonArray list(String key) {
            if (!data.has(key)) data.add(key, new JsonArray());
            return data.getAsJsonArray(key);
        }

        /** Next id of a list: one more than the largest value of its id field. */
        int nextId(String key, String idField) {
            int max = 0;
            for (JsonElement e : list(key)) max = Math.max(max, e.getAsJsonObject().get(idField).getAsInt());
            return max + 1;
        }

        /** The shop a request works on: its shop_id if it sends one, else the first shop of the token's account. */
        JsonObject shop(Req req) throws ApiError {
            String owner = req.account.get("mobile").getAsString();
            String id = req.get("shop_id");
            for (JsonObject shop : AccountJobs.shopsOf(this, owner)) {
                if (id.isEmpty() || shop.get("shop_id").getAsString().equals(id)) return shop;
            }
            throw new ApiError("-1", "店铺不存在");
        }

        JsonObject find(String key, String field, String value) {
            for (JsonElement e : list(key)) {
                JsonObject o = e.getAsJsonObject();
                if (o.has(field) && o.get(field).getAsString().equals(value)) return o;
            }
            return null;
        }

        JsonObject accountByToken(String token) {
            return token == null ? null : tokens.get(token);
        }

        String newToken(JsonObject account) {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, account);
            return token;
        }
    }
}

// Part of the shop API stand-in: couriers, delivery settings, platform binding; the network printer listener on port 9100.
package shopapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Registers jobs on a ShopServer that keep couriers, per-shop delivery settings and platform
 * bindings as JSON records in the store's named lists; deliveryConfig and binding create a default
 * record the first time a shop is looked up. A bind, unbind or authorise request makes a random
 * ticket, keeps it in the static tickets map and writes an HTML page into store.files. That page's
 * form posts to platform.page.confirm, which removes the ticket, so each page works once, and then
 * applies the recorded action. startPrinter binds port 9100 and runs a daemon thread that reads
 * each connection to its end and appends the bytes to printed. That thread and the
 * stubs.printer.received job both lock on printed. When a shop first lists its printers, its
 * default printer record is named with whatever printerAddress holds at that moment.
 */
class DeliveryPrintJobs {

    static final String[] CONFIG_KEYS = {"ele_delivery_team", "ele_is_auto_delivery", "ele_is_auto_time",
            "mt_delivery_team", "mt_is_auto_delivery", "mt_is_auto_time",
            "wx_delivery_team", "wx_is_auto_delivery", "wx_is_auto_time"};
    /** Pages of the platforms (Meituan, Ele.me) handed out: ticket -> {shop_id, owner, action}. */
    static final Map<String, JsonObject> tickets = new HashMap<>();
    /** What the kitchen printer received, one entry per connection. */
    static final List<byte[]> printed = new ArrayList<>();
    /** Where the kitchen printer listens (ip:9100). */
    static String printerAddress = "";

    static void register(ShopServer s) {
        final ShopServer.Store store = s.store;

        // couriers: list "couriers" {id, shop_id, username, password, real_name, mobile, status "0" normal / "1" disabled}
        s.add("ixvetor.shop.courier.list.get", req -> {
            String shopId = store.shop(req).get("shop_id").getAsString();
            JsonArray data = new JsonArray();
            for (JsonElement e : store.list("couriers")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                if (!c.get("shop_id").getAsString().equals(shopId)) continue;
                c.remove("password");
                data.add(c);
            }
            JsonObject reply = new JsonObject();
            reply.add("data", data);
            return reply;
        });

        s.add("ixvetor.shop.courier.add", req -> {
            String shopId = store.shop(req).get("shop_id").getAsString();
            JsonObject c = new JsonObject();
            c.addProperty("id", "" + store.nextId("couriers", "id"));
            c.addProperty("shop_id", shopId);
            c.addProperty("password", req.need("password", "密码"));
            fillCourier(store, req, c);
            store.list("couriers").add(c);
            return new JsonObject();
        });

        s.add("ixvetor.shop.courier.modify", req -> {
            String shopId = store.shop(req).get("shop_id").getAsString();
            JsonObject c = store.find("couriers", "id", req.get("id"));
            if (c == null || !c.get("shop_id").getAsString().equals(shopId)) throw new ShopServer.ApiError("-1", "配送员不存在");
            fillCourier(store, req, c);
            // an empty password keeps the old one
            if (!req.get("password").trim().isEmpty()) c.addProperty("password", req.get("password").trim());
            return new JsonObject();
        });

        // delivery settings: list "delivery_configs", one per shop with the 9 keys of ConfigGetBean.DataBean
        s.add("ixvetor.shop.delivery.config.get", req -> {
            JsonObject reply = new JsonObject();
            JsonObject data = deliveryConfig(store, bodyShop(store, req)).deepCopy();
            data.remove("shop_id");
            reply.add("data", data);
            return reply;
        });

        s.add("ixvetor.shop.delivery.config.update", req -> {
            JsonObject config = deliveryConfig(store, bodyShop(store, req));
            for (String key : CONFIG_KEYS) {
                String v = req.get("body[" + key + "]");
                if (key.endsWith("team") ? !v.matches("[123]") : !v.matches("[01]")) {
                    throw new ShopServer.ApiError("-1", key.endsWith("team") ? "请选择配送公司" : "参数错误: " + key);
                }
            }
            for (String key : CONFIG_KEYS) config.addProperty(key, req.get("body[" + key + "]"));
            return new JsonObject();
        });

        // Meituan: list "platform_bindings" {shop_id, meituan_bound "0"/"1", eleme_shop_id}; the binding pages are local
        s.add("ixvetor.meituan.shop.message.get", req -> {
            if (!binding(store, bodyShop(store, req)).get("meituan_bound").getAsString().equals("1")) {
                throw new ShopServer.ApiError("-1", "尚未绑定美团");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("info", "已绑定");
            return reply;
        });
        s.add("ixvetor.meituan.binding.url.get", req -> pageReply(store, req, "meituan.bind", "0", "尚未绑定美团", "美团外卖 店铺绑定", "确认绑定"));
        s.add("ixvetor.meituan.unbinding.url.get", req -> pageReply(store, req, "meituan.unbind", "1", "尚未绑定美团", "美团外卖 解除绑定", "确认解绑"));

        // Ele.me: authorisation per account (list "eleme_auth" {owner}), the bound Ele.me store per shop
        s.add("ixvetor.eleme.shop.message.get", req -> {
            JsonObject b = binding(store, bodyShop(store, req));
            if (!b.get("eleme_shop_id").getAsString().isEmpty()) {
                JsonObject reply = new JsonObject();
                reply.addProperty("info", "已绑定");
                return reply;
            }
            needElemeAuth(store, req);
            throw new ShopServer.ApiError("-1", "尚未绑定");
        });
        s.add("ixvetor.eleme.auth.url.get", req -> pageReply(store, req, "eleme.auth", null, null, "饿了么 授权", "同意授权"));
        s.add("ixvetor.eleme.auth.cancel", req -> {
            needElemeAuth(store, req);
            store.list("eleme_auth").remove(store.find("eleme_auth", "owner", owner(req)));
            return new JsonObject();
        });
        s.add("ixvetor.eleme.user.info.get", req -> {
            needElemeAuth(store, req);
            JsonObject reply = new JsonObject();
            reply.add("shops", elemeShops(store, owner(req)));
            return reply;
        });
        s.add("ixvetor.eleme.shop.binding", req -> {
            needElemeAuth(store, req);
            JsonObject b = binding(store, bodyShop(store, req));
            String elemeId = req.need("body[eleme_shop_id]", "饿了么店铺");
            boolean known = false;
            for (JsonElement e : elemeShops(store, owner(req))) known |= e.getAsJsonObject().get("id").getAsString().equals(elemeId);
            if (!known) throw new ShopServer.ApiError("-1", "饿了么店铺不存在");
            if (store.find("platform_bindings", "eleme_shop_id", elemeId) != null) throw new ShopServer.ApiError("-1", "该饿了么店铺已被绑定");
            b.addProperty("eleme_shop_id", elemeId);
            return new JsonObject();
        });
        s.add("ixvetor.eleme.shop.unbinding", req -> {
            JsonObject b = binding(store, bodyShop(store, req));
            if (b.get("eleme_shop_id").getAsString().isEmpty()) throw new ShopServer.ApiError("-1", "尚未绑定");
            b.addProperty("eleme_shop_id", "");
            return new JsonObject();
        });

        // the platform page's confirm button (the platform's own side, no shop token)
        s.addOpen("platform.page.confirm", req -> {
            JsonObject t = tickets.remove(req.get("ticket"));
            if (t == null) throw new ShopServer.ApiError("-1", "页面已失效");
            String action = t.get("action").getAsString();
            if (action.equals("eleme.auth")) {
                if (store.find("eleme_auth", "owner", t.get("owner").getAsString()) == null) {
                    JsonObject a = new JsonObject();
                    a.addProperty("owner", t.get("owner").getAsString());
                    store.list("eleme_auth").add(a);
                }
            } else {
                binding(store, store.find("shops", "shop_id", t.get("shop_id").getAsString()))
                        .addProperty("meituan_bound", action.equals("meituan.bind") ? "1" : "0");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("info", "操作成功");
            return reply;
        });

        // the shop's printers on the server: list "printers" {shop_id, name}; a shop starts with the kitchen printer listening here
        s.add("ixvetor.print.list.get", req -> {
            String shopId = store.shop(req).get("shop_id").getAsString();
            if (store.find("printers", "shop_id", shopId) == null) {
                JsonObject p = new JsonObject();
                p.addProperty("shop_id", shopId);
                p.addProperty("name", "厨房打印机 " + printerAddress);
                store.list("printers").add(p);
            }
            JsonArray data = new JsonArray();
            for (JsonElement e : store.list("printers")) {
                if (!e.getAsJsonObject().get("shop_id").getAsString().equals(shopId)) continue;
                JsonObject p = new JsonObject();
                p.add("name", e.getAsJsonObject().get("name"));
                data.add(p);
            }
            JsonObject reply = new JsonObject();
            reply.add("data", data);
            return reply;
        });

        // what the kitchen printer received: data [{bytes, text (GBK)}], one per connection
        s.addOpen("stubs.printer.received", req -> {
            JsonArray data = new JsonArray();
            synchronized (printed) {
                for (byte[] b : printed) {
                    JsonObject o = new JsonObject();
                    o.addProperty("bytes", b.length);
                    o.addProperty("text", new String(b, Charset.forName("GBK")));
                    data.add(o);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("data", data);
            return reply;
        });
    }

    /** The kitchen printer: listens on ip:9100 (the port the app dials) and keeps every byte of each connection. */
    static void startPrinter(String ip) throws Exception {
        final ServerSocket server = new ServerSocket();
        server.bind(new InetSocketAddress(ip, 9100));
        printerAddress = ip + ":9100";
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                    byte[] b = ShopServer.readAll(in);
                    synchronized (printed) {
                        printed.add(b);
                    }
                    System.out.println("[printer] " + b.length + " bytes");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    static void fillCourier(ShopServer.Store store, ShopServer.Req req, JsonObject c) throws ShopServer.ApiError {
        String username = req.need("username", "登录账号");
        for (JsonElement e : store.list("couriers")) {
            JsonObject other = e.getAsJsonObject();
            if (other != c && other.get("username").getAsString().equals(username)) throw new ShopServer.ApiError("-1", "该账号已存在");
        }
        c.addProperty("username", username);
        c.addProperty("real_name", req.need("real_name", "真实姓名"));
        c.addProperty("mobile", req.need("mobile", "手机号"));
        c.addProperty("status", req.get("status").equals("1") ? "1" : "0");
    }

    /** The shop of a job that sends body[shop_id]. */
    static JsonObject bodyShop(ShopServer.Store store, ShopServer.Req req) throws ShopServer.ApiError {
        if (req.get("shop_id").isEmpty()) req.form.put("shop_id", req.get("body[shop_id]"));
        return store.shop(req);
    }

    static String owner(ShopServer.Req req) {
        return req.account.get("mobile").getAsString();
    }

    static JsonObject deliveryConfig(ShopServer.Store store, JsonObject shop) {
        String shopId = shop.get("shop_id").getAsString();
        JsonObject c = store.find("delivery_configs", "shop_id", shopId);
        if (c == null) {
            c = new JsonObject();
            c.addProperty("shop_id", shopId);
            for (String key : CONFIG_KEYS) c.addProperty(key, key.endsWith("team") ? "1" : "0");
            store.list("delivery_configs").add(c);
        }
        return c;
    }

    static JsonObject binding(ShopServer.Store store, JsonObject shop) {
        String shopId = shop.get("shop_id").getAsString();
        JsonObject b = store.find("platform_bindings", "shop_id", shopId);
        if (b == null) {
            b = new JsonObject();
            b.addProperty("shop_id", shopId);
            b.addProperty("meituan_bound", "0");
            b.addProperty("eleme_shop_id", "");
            store.list("platform_bindings").add(b);
        }
        return b;
    }

    static void needElemeAuth(ShopServer.Store store, ShopServer.Req req) throws ShopServer.ApiError {
        if (store.find("eleme_auth", "owner", owner(req)) == null) throw new ShopServer.ApiError("-1", "尚未授权,请先授权");
    }

    /** The Ele.me stores of an authorised account: one per shop it owns. */
    static JsonArray elemeShops(ShopServer.Store store, String owner) {
        JsonArray shops = new JsonArray();
        for (JsonObject shop : AccountJobs.shopsOf(store, owner)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", "" + (100000 + shop.get("shop_id").getAsInt()));
            o.addProperty("name", shop.get("shop_name").getAsString() + "(饿了么)");
            shops.add(o);
        }
        return shops;
    }

    /**
     * Hands out a platform page (a plain local page with one confirm button) and replies its url. needBound: the
     * Meituan state the action needs ("0" to bind, "1" to unbind), null for Ele.me authorisation.
     */
    static JsonObject pageReply(ShopServer.Store store, ShopServer.Req req, String action, String needBound, String notBound,
                                String title, String button) throws ShopServer.ApiError {
        JsonObject shop = needBound == null ? store.shop(req) : bodyShop(store, req);
        String bound = binding(store, shop).get("meituan_bound").getAsString();
        if (needBound != null && !bound.equals(needBound)) throw new ShopServer.ApiError("-1", bound.equals("1") ? "已绑定美团" : notBound);
        String ticket = UUID.randomUUID().toString().replace("-", "");
        JsonObject t = new JsonObject();
        t.addProperty("shop_id", shop.get("shop_id").getAsString());
        t.addProperty("owner", owner(req));
        t.addProperty("action", action);
        tickets.put(ticket, t);
        String path = "/platform/" + ticket + ".html";
        String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
                + "<p>" + shop.get("shop_name").getAsString() + "</p><form method=\"post\" action=\"/index/index\">"
                + "<input type=\"hidden\" name=\"job\" value=\"platform.page.confirm\">"
                + "<input type=\"hidden\" name=\"ticket\" value=\"" + ticket + "\">"
                + "<button type=\"submit\">" + button + "</button></form></body></html>";
        store.files.put(path, page.getBytes(StandardCharsets.UTF_8));
        JsonObject reply = new JsonObject();
        reply.addProperty("url", "http://api.shop-service.example" + path);
        return reply;
    }
}

// Part of the shop API stand-in: categories, products, specs, combos, images, best sellers.
// Stored shapes: /tmp/tools/PRODUCTS.md (categories and products keep the keys the app's parsers read, plus shop_id).
package shopapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ProductJobs {
    /** Host the uploaded images are served from (one of stubs/hosts). */
    static final String IMG_HOST = "http://api.shop.example";
    static final String[] FLAGS = {"status", "is_stock", "is_score", "is_hot", "hot_order", "is_discount",
            "is_modify_price", "is_present"};
    static final String[] TEXTS = {"unit", "description"};
    static final String[] NUMBERS = {"waiter_profit", "box_price", "box_nums"};

    static void register(ShopServer s) {
        ShopServer.Store store = s.store;

        s.add("ixvetor.product.type.list", req -> {
            String shopId = shopId(store, req);
            JsonArray data = new JsonArray();
            for (JsonElement e : store.list("categories")) {
                if (e.getAsJsonObject().get("shop_id").getAsString().equals(shopId)) data.add(e);
            }
            return reply(data);
        });

        s.add("ixvetor.product.type.add", req -> {
            JsonObject type = new JsonObject();
            type.addProperty("type_id", "" + store.nextId("categories", "type_id"));
            type.addProperty("name", req.need("name", "分类名称"));
            type.addProperty("parentid", req.get("parentid"));
            type.addProperty("status", req.get("status").isEmpty() ? "1" : req.get("status"));
            type.addProperty("sort", req.get("sort").isEmpty() ? "0" : req.get("sort"));
            type.addProperty("shop_id", shopId(store, req));
            store.list("categories").add(type);
            return new JsonObject();
        });

        s.add("ixvetor.product.type.edit", req -> {
            JsonObject type = category(store, req);
            type.addProperty("name", req.need("name", "分类名称"));
            if (!req.get("status").isEmpty()) type.addProperty("status", req.get("status"));
            if (!req.get("sort").isEmpty()) type.addProperty("sort", req.get("sort"));
            return new JsonObject();
        });

        s.add("ixvetor.product.type.delete", req -> {
            store.list("categories").remove(category(store, req));
            return new JsonObject();
        });

        s.add("ixvetor.product.list.get", req -> {
            String typeId = req.get("type_id");
            JsonArray data = new JsonArray();
            for (JsonObject p : products(store, shopId(store, req), "0")) {
                if (typeId.isEmpty() || p.get("type_id").getAsString().equals(typeId)) data.add(p);
            }
            return reply(data);
        });

        s.add("ixvetor.product.info.get", req -> {
            JsonObject p = product(store, shopId(store, req), req.get("product_id"), "0").deepCopy();
            JsonArray imgs = new JsonArray();
            if (!p.get("img_url").getAsString().isEmpty()) imgs.add(p.get("img_url").getAsString());
            p.add("imgs", imgs);
            JsonObject reply = new JsonObject();
            reply.add("data", p);
            return reply;
        });

        s.add("ixvetor.product.add", req -> {
            JsonObject p = new JsonObject();
            String id = "" + store.nextId("products", "product_id");
            p.addProperty("product_id", id);
            p.addProperty("shop_id", shopId(store, req));
            p.addProperty("code", id);
            p.addProperty("second_type_id", "");
            p.addProperty("is_vip_price", "0");
            p.addProperty("img_url", "");
            p.addProperty("deleted", "0");
            save(store, req, p);
            store.list("products").add(p);
            JsonObject reply = new JsonObject();
            reply.addProperty("product_id", id);
            return reply;
        });

        s.add("ixvetor.product.update", req -> {
            save(store, req, product(store, shopId(store, req), req.get("product_id"), "0"));
            return new JsonObject();
        });

        s.add("ixvetor.product.status", req -> {
            String status = req.get("status");
            if (!status.equals("0") && !status.equals("1")) throw new ShopServer.ApiError("-1", "状态不正确");
            product(store, shopId(store, req), req.get("product_id"), "0").addProperty("status", status);
            return new JsonObject();
        });

        // the three jobs below post their fields as body[...]
        s.add("ixvetor.product.delete", req -> {
            product(store, bodyShopId(store, req), req.get("body[product_id]"), "0").addProperty("deleted", "1");
            return new JsonObject();
        });

        s.add("ixvetor.product.deleted.list.get", req -> {
            JsonArray data = new JsonArray();
            for (JsonObject p : products(store, bodyShopId(store, req), "1")) data.add(p);
            return reply(data);
        });

        s.add("ixvetor.product.deleted.recovery", req -> {
            product(store, bodyShopId(store, req), req.get("body[product_id]"), "1").addProperty("deleted", "0");
            return new JsonObject();
        });

        s.add("ixvetor.service.img.upload", req -> {
            byte[] img = req.files.get("img");
            if (img == null || img.length == 0) throw new ShopServer.ApiError("-1", "请选择图片");
            JsonObject image = new JsonObject();
            String fileid = "" + store.nextId("images", "fileid");
            String path = "/upload/" + (req.get("type").isEmpty() ? "img" : req.get("type")) + "/" + fileid + ".jpg";
            image.addProperty("fileid", fileid);
            image.addProperty("path", path);
            image.addProperty("url", IMG_HOST + path);
            image.addProperty("shop_id", shopId(store, req));
            store.list("images").add(image);
            store.files.put(path, img);
            JsonObject reply = new JsonObject();
            reply.addProperty("fileid", fileid);
            reply.addProperty("path", IMG_HOST + path);
            return reply;
        });

        s.add("ixvetor.product.sales.statistics", req -> salesStatistics(store, req));
    }

    static JsonObject reply(JsonArray data) {
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    static String shopId(ShopServer.Store store, ShopServer.Req req) throws ShopServer.ApiError {
        return store.shop(req).get("shop_id").getAsString();
    }

    /** The shop of a job that posts body[shop_id] in place of shop_id. */
    static String bodyShopId(ShopServer.Store store, ShopServer.Req req) throws ShopServer.ApiError {
        req.form.put("shop_id", req.get("body[shop_id]"));
        return shopId(store, req);
    }

    static JsonObject category(ShopServer.Store store, ShopServer.Req req) throws ShopServer.ApiError {
        String shopId = shopId(store, req);
        for (JsonElement e : store.list("categories")) {
            JsonObject type = e.getAsJsonObject();
            if (type.get("type_id").getAsString().equals(req.get("type_id"))
                    && type.get("shop_id").getAsString().equals(shopId)) return type;
        }
        throw new ShopServer.ApiError("-1", "分类不存在");
    }

    /** A stored product of any shop by id (for other jobs: order lines, statistics); null when unknown. */
    static JsonObject product(ShopServer.Store store, String productId) {
        return store.find("products", "product_id", productId);
    }

    static JsonObject product(ShopServer.Store store, String shopId, String productId, String deleted) throws ShopServer.ApiError {
        JsonObject p = product(store, productId);
        if (p == null || !p.get("shop_id").getAsString().equals(shopId) || !p.get("deleted").getAsString().equals(deleted)) {
            throw new ShopServer.ApiError("-1", "商品不存在");
        }
        return p;
    }

    static List<JsonObject> products(ShopServer.Store store, String shopId, String deleted) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : store.list("products")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("shop_id").getAsString().equals(shopId) && p.get("deleted").getAsString().equals(deleted)) list.add(p);
        }
        return list;
    }

    /** Writes the posted product form (add and update) into p; specs, natures and combos arrive as JSON strings. */
    static void save(ShopServer.Store store, ShopServer.Req req, JsonObject p) throws ShopServer.ApiError {
        String name = req.need("name", "商品名称");
        String typeId = req.need("type_id", "商品分类");
        category(store, req);
        JsonArray specIn = jsonArray(req.get("specifications"));
        if (specIn.size() == 0) throw new ShopServer.ApiError("-1", "请添加规格");
        JsonArray naturesIn = jsonArray(req.get("natures"));
        boolean combo = req.form.containsKey("combos");
        JsonArray combosIn = jsonArray(req.get("combos"));
        if (combo && combosIn.size() == 0) throw new ShopServer.ApiError("-1", "请选择套餐商品");

        String id = p.get("product_id").getAsString();
        int next = nextSubId(store);
        JsonArray specs = new JsonArray();
        for (JsonElement e : specIn) {
            JsonObject in = e.getAsJsonObject();
            JsonObject spec = new JsonObject();
            String specId = "" + next++;
            // a spec saved again under its name keeps its id, so combos holding it still find it
            if (p.has("specifications")) {
                for (JsonElement o : p.getAsJsonArray("specifications")) {
                    if (str(o.getAsJsonObject(), "name").equals(str(in, "name"))) specId = str(o.getAsJsonObject(), "id");
                }
            }
            spec.addProperty("id", specId);
            spec.addProperty("pid", id);
            spec.addProperty("name", str(in, "name"));
            spec.addProperty("price", str(in, "price"));
            spec.addProperty("vip_price", str(in, "vip_price"));
            spec.addProperty("score", str(in, "score"));
            spec.addProperty("stock", str(in, "stock"));
            specs.add(spec);
        }
        // natures: [{name: group, value: "a,b"}] -> {group: [{id, name, value, price, vipprice}]}
        JsonObject natures = new JsonObject();
        for (JsonElement e : naturesIn) {
            JsonObject in = e.getAsJsonObject();
            JsonArray options = new JsonArray();
            for (String v : str(in, "value").split(",")) {
                if (v.trim().isEmpty()) continue;
                JsonObject option = new JsonObject();
                option.addProperty("id", "" + next++);
                option.addProperty("name", v.trim());
                option.addProperty("value", v.trim());
                option.addProperty("price", "0");
                option.addProperty("vipprice", "0");
                options.add(option);
            }
            natures.add(str(in, "name"), options);
        }
        JsonArray combos = new JsonArray();
        for (JsonElement e : combosIn) {
            JsonObject in = e.getAsJsonObject();
            JsonObject child = product(store, str(in, "product_id"));
            if (child == null) throw new ShopServer.ApiError("-1", "套餐商品不存在");
            JsonObject spec = spec(child, str(in, "specification_id"));
            JsonObject c = new JsonObject();
            c.addProperty("product_id", id);
            c.addProperty("child_product_id", child.get("product_id").getAsString());
            c.addProperty("child_specification_id", spec == null ? "" : spec.get("id").getAsString());
            c.addProperty("product_number", str(in, "product_number"));
            c.addProperty("product_name", child.get("name").getAsString());
            c.addProperty("product_image", child.get("img_url").getAsString());
            c.addProperty("product_price", spec == null ? "0" : spec.get("price").getAsString());
            c.addProperty("specification_name", spec == null ? "" : spec.get("name").getAsString());
            combos.add(c);
        }

        p.addProperty("name", name);
        p.addProperty("type_id", typeId);
        for (String k : FLAGS) p.addProperty(k, req.get(k).equals("1") ? "1" : "0");
        for (String k : TEXTS) p.addProperty(k, req.get(k));
        for (String k : NUMBERS) p.addProperty(k, req.get(k).isEmpty() ? "0" : req.get(k));
        if (!req.get("image").isEmpty()) {
            JsonObject image = store.find("images", "fileid", req.get("image"));
            if (image == null) throw new ShopServer.ApiError("-1", "图片不存在");
            p.addProperty("img_url", image.get("url").getAsString());
        }
        p.add("specifications", specs);
        p.add("natures", natures.size() > 0 ? natures : new JsonArray());
        p.addProperty("is_natures", natures.size() > 0 ? "1" : "0");
        p.add("combos", combos);
        p.addProperty("product_type", combo ? "3" : specs.size() > 1 || natures.size() > 0 ? "2" : "1");
    }

    /** Spec and nature option ids share one id space (the app caches both in one table by id). */
    static int nextSubId(ShopServer.Store store) {
        int max = 0;
        for (JsonElement e : store.list("products")) {
            JsonObject p = e.getAsJsonObject();
            for (JsonElement s : p.getAsJsonArray("specifications")) max = Math.max(max, s.getAsJsonObject().get("id").getAsInt());
            if (p.get("natures").isJsonObject()) {
                for (Map.Entry<String, JsonElement> g : p.getAsJsonObject("natures").entrySet()) {
                    for (JsonElement o : g.getValue().getAsJsonArray()) max = Math.max(max, o.getAsJsonObject().get("id").getAsInt());
                }
            }
        }
        return max + 1;
    }

    /** A product's spec by id, else its first spec. */
    static JsonObject spec(JsonObject product, String specId) {
        JsonArray specs = product.getAsJsonArray("specifications");
        for (JsonElement e : specs) {
            if (e.getAsJsonObject().get("id").getAsString().equals(specId)) return e.getAsJsonObject();
        }
        return specs.size() > 0 ? specs.get(0).getAsJsonObject() : null;
    }

    static JsonArray jsonArray(String json) throws ShopServer.ApiError {
        if (json.trim().isEmpty()) return new JsonArray();
        try {
            return JsonParser.parseString(json).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ShopServer.ApiError("-1", "数据格式不正确");
        }
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString().trim() : "";
    }

    /** Best sellers in [date_start, date_end) from the order lines of the shop's orders (list "orders"). */
    static JsonObject salesStatistics(ShopServer.Store store, ShopServer.Req req) throws ShopServer.ApiError {
        String shopId = shopId(store, req);
        long start = time(req.need("date_start", "开始时间"), false);
        long end = time(req.need("date_end", "结束时间"), true);
        Map<String, double[]> sums = new LinkedHashMap<>();
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        for (JsonElement e : store.list("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (!str(order, "shop_id").equals(shopId) || !sold(order)) continue;
            long t = time(str(order, "create_time"), false);
            if (t < start || t >= end) continue;
            int kind = channel(order);
            for (JsonElement l : order.getAsJsonArray("detail")) {
                JsonObject line = l.getAsJsonObject();
                String key = str(line, "product_id") + "|" + str(line, "product_name");
                if (!rows.containsKey(key)) {
                    JsonObject row = new JsonObject();
                    JsonObject p = product(store, str(line, "product_id"));
                    row.addProperty("name", str(line, "product_name"));
                    row.addProperty("price", str(line, "price"));
                    row.addProperty("images", p != null ? p.get("img_url").getAsString() : str(line, "img"));
                    rows.put(key, row);
                    sums.put(key, new double[8]);
                }
                double num = number(str(line, "num"));
                double total = num * number(str(line, "price"));
                double[] sum = sums.get(key);
                sum[0] += num;
                sum[1] += total;
                sum[2 + kind * 2] += num;
                sum[3 + kind * 2] += total;
            }
        }
        List<String> keys = new ArrayList<>(rows.keySet());
        keys.sort((a, b) -> Double.compare(sums.get(b)[0], sums.get(a)[0]));
        if (req.get("sort").equals("NUM_ASC")) java.util.Collections.reverse(keys);
        int limit = req.get("limit").isEmpty() ? keys.size() : Integer.parseInt(req.get("limit"));
        String[] names = {"all", "lobby", "takeout", "third"};
        JsonArray data = new JsonArray();
        for (String key : keys.subList(0, Math.min(limit, keys.size()))) {
            JsonObject row = rows.get(key);
            double[] sum = sums.get(key);
            for (int i = 0; i < names.length; i++) {
                row.addProperty(names[i] + "_num", plain(i == 0 ? sum[0] : sum[i * 2]));
                row.addProperty(names[i] + "_total", plain(i == 0 ? sum[1] : sum[i * 2 + 1]));
            }
            data.add(row);
        }
        JsonObject reply = reply(data);
        reply.addProperty("count", "" + keys.size());
        return reply;
    }

    /** Orders that count as sold: neither cancelled nor refunded (status codes: /tmp/tools/ORDERS.md). */
    static boolean sold(JsonObject order) {
        return !str(order, "status").equals("-4") && !str(order, "pay_status").equals("2");
    }

    /** 0 lobby (order_type "2" dine-in), 1 takeout ("1"), 2 third-party platforms ("3"). */
    static int channel(JsonObject order) {
        String type = str(order, "order_type");
        return type.equals("1") ? 1 : type.equals("3") ? 2 : 0;
    }

    /** A posted or stored time: ms or s timestamp, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-M-d" (an end date counts whole). */
    static long time(String s, boolean end) throws ShopServer.ApiError {
        if (s.matches("\\d{12,}")) return Long.parseLong(s);
        if (s.matches("\\d{1,11}")) return Long.parseLong(s) * 1000;
        String[] formats = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String f : formats) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(f);
                format.setLenient(false);
                long t = format.parse(s).getTime();
                return end && f.length() == 10 ? t + 24 * 3600 * 1000L : t;
            } catch (ParseException e) {
                // next format
            }
        }
        throw new ShopServer.ApiError("-1", "时间格式不正确");
    }

    static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String plain(double d) {
        return d == Math.rint(d) ? "" + (long) d : String.format("%.2f", d);
    }
}

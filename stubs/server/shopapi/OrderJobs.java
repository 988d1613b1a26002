// Part of the shop API stand-in: table areas, tables, taking an order, table orders.
// Stored shapes: /tmp/tools/ORDERS.md (lists "table_areas", "tables", "orders"; every value a string).
package shopapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

class OrderJobs {

    static final String[] TABLE_SETTINGS = {"table_name", "area_id", "status", "people_number", "minimum_charge",
            "is_reserve", "reserve_charge", "retain_minute", "reserve_day", "more_order"};

    static void register(ShopServer s) {
        ShopServer.Store store = s.store;

        s.add("ixvetor.shop.table.area.list.get", req -> {
            String shopId = shopId(store, req);
            JsonArray data = new JsonArray();
            for (JsonObject area : ofShop(store, "table_areas", shopId)) data.add(area);
            return reply(data);
        });

        s.add("ixvetor.shop.table.area.add", req -> {
            String shopId = shopId(store, req);
            String name = req.need("area_name", "区域名称");
            for (JsonObject area : ofShop(store, "table_areas", shopId)) {
                if (area.get("area_name").getAsString().equals(name)) throw new ShopServer.ApiError("-1", "区域已存在");
            }
            JsonObject area = new JsonObject();
            area.addProperty("id", "" + store.nextId("table_areas", "id"));
            area.addProperty("area_name", name);
            area.addProperty("shop_id", shopId);
            store.list("table_areas").add(area);
            return reply(area);
        });

        s.add("ixvetor.shop.table.area.update", req -> {
            JsonObject area = area(store, req);
            area.addProperty("area_name", req.need("area_name", "区域名称"));
            return new JsonObject();
        });

        s.add("ixvetor.shop.table.area.delete", req -> {
            JsonObject area = area(store, req);
            String id = area.get("id").getAsString();
            for (JsonObject table : ofShop(store, "tables", area.get("shop_id").getAsString())) {
                if (table.get("area_id").getAsString().equals(id)) throw new ShopServer.ApiError("-1", "该区域下还有桌台");
            }
            store.list("table_areas").remove(area);
            return new JsonObject();
        });

        // Tables grouped by area: area_id "" = every area, status "" or a list such as "2,1".
        s.add("ixvetor.shop.table.list.get", req -> {
            String shopId = shopId(store, req);
            String areaId = req.get("area_id");
            List<String> statuses = Arrays.asList(req.get("status").split(","));
            JsonArray data = new JsonArray();
            for (JsonObject area : ofShop(store, "table_areas", shopId)) {
                if (!areaId.isEmpty() && !area.get("id").getAsString().equals(areaId)) continue;
                JsonArray tables = new JsonArray();
                for (JsonObject table : ofShop(store, "tables", shopId)) {
                    if (!table.get("area_id").getAsString().equals(area.get("id").getAsString())) continue;
                    if (req.get("status").isEmpty() || statuses.contains(table.get("status").getAsString())) tables.add(table);
                }
                if (tables.size() == 0 && !req.get("status").isEmpty()) continue;
                JsonObject row = new JsonObject();
                row.add("id", area.get("id"));
                row.add("area_name", area.get("area_name"));
                row.add("table", tables);
                data.add(row);
            }
            return reply(data);
        });

        s.add("ixvetor.shop.table.add", req -> {
            String shopId = shopId(store, req);
            String name = req.need("table_name", "桌号名称");
            for (JsonObject table : ofShop(store, "tables", shopId)) {
                if (table.get("table_name").getAsString().equals(name)) throw new ShopServer.ApiError("-1", "桌号已存在");
            }
            JsonObject table = new JsonObject();
            table.addProperty("id", "" + store.nextId("tables", "id"));
            for (String key : TABLE_SETTINGS) table.addProperty(key, req.get(key).trim());
            table.addProperty("table_name", name);
            table.addProperty("area_id", areaOfShop(store, shopId, req.need("area_id", "区域")).get("id").getAsString());
            if (req.get("status").isEmpty()) table.addProperty("status", "1");
            for (String key : new String[]{"is_reserve", "more_order"}) {
                if (req.get(key).isEmpty()) table.addProperty(key, "0");
            }
            table.addProperty("sort", "0");
            table.addProperty("shop_id", shopId);
            store.list("tables").add(table);
            return reply(table);
        });

        // Changes only the settings posted (clearing a table posts name, area and status only).
        s.add("ixvetor.shop.table.update", req -> {
            String shopId = shopId(store, req);
            JsonObject table = table(store, shopId, req.need("table_id", "桌台"));
            if (req.form.containsKey("table_name")) req.need("table_name", "桌号名称");
            if (req.form.containsKey("area_id")) areaOfShop(store, shopId, req.need("area_id", "区域"));
            for (String key : TABLE_SETTINGS) {
                if (req.form.containsKey(key)) table.addProperty(key, req.get(key).trim());
            }
            // a freed table leaves its orders behind: they no longer show on the table
            if (!table.get("status").getAsString().equals("2")) {
                for (JsonObject order : tableOrders(store, shopId, table.get("id").getAsString())) {
                    order.addProperty("table_cleared", "1");
                }
            }
            return new JsonObject();
        });

        // A dine-in order from the ordering screen: lines as posted in `products`; the total is counted here.
        s.add("ixvetor.order.add", req -> {
            JsonObject shop = store.shop(req);
            String shopId = shop.get("shop_id").getAsString();
            JsonArray products;
            try {
                products = JsonParser.parseString(req.get("products")).getAsJsonArray();
            } catch (RuntimeException e) {
                throw new ShopServer.ApiError("-1", "商品数据有误");
            }
            JsonArray lines = new JsonArray();
            for (JsonElement e : products) {
                JsonObject p = e.getAsJsonObject();
                int num = Integer.parseInt(str(p, "num"));
                if (num <= 0) continue;
                JsonObject line = new JsonObject();
                line.addProperty("product_id", str(p, "id"));
                line.addProperty("product_name", str(p, "name"));
                line.addProperty("product_type", str(p, "product_type"));
                line.addProperty("num", "" + num);
                line.addProperty("price", money(Double.parseDouble(str(p, "price"))));
                line.addProperty("specification", str(p, "specification_name"));
                line.addProperty("specification_id", str(p, "specification_id"));
                List<String> natures = new ArrayList<>();
                if (p.has("natureList")) {
                    for (JsonElement n : p.getAsJsonArray("natureList")) natures.add(str(n.getAsJsonObject(), "value"));
                }
                line.addProperty("natures_name", String.join(",", natures));
                line.addProperty("is_nature", natures.isEmpty() ? "0" : "1");
                lines.add(line);
            }
            if (lines.size() == 0) throw new ShopServer.ApiError("-1", "请选择商品");
            JsonObject table = null;
            if (!req.get("table_number").isEmpty()) {
                table = table(store, shopId, req.get("table_number"));
                if (table.get("status").getAsString().equals("0")) throw new ShopServer.ApiError("-1", "桌位禁用");
            }
            JsonObject member = null;
            if (!req.get("mem_id").isEmpty()) {
                member = store.find("members", "id", req.get("mem_id"));
                if (member == null) throw new ShopServer.ApiError("-1", "会员不存在");
            }
            String type = req.get("type").isEmpty() ? "2" : req.get("type");
            JsonObject order = newOrder(store, shop, type, lines);
            order.addProperty("people_number", req.get("people_number").trim());
            order.addProperty("memo", req.get("remark"));
            if (req.account.has("employee_id")) order.add("waiter_id", req.account.get("employee_id")); // taken by a cashier
            if (table != null) {
                order.addProperty("table_number", table.get("id").getAsString());
                order.addProperty("table_name", table.get("table_name").getAsString());
                table.addProperty("status", "2");
            }
            if (member != null) {
                order.addProperty("mem_id", member.get("id").getAsString());
                order.addProperty("name", str(member, "name"));
                order.addProperty("mobile", str(member, "mobile"));
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("order_no", order.get("order_no").getAsString());
            return reply;
        });

        // A table's open orders (not cancelled, not left behind by clearing the table), newest first.
        s.add("ixvetor.order.get.by.table", req -> {
            String shopId = shopId(store, req);
            List<JsonObject> orders = tableOrders(store, shopId, req.need("table_number", "桌台"));
            JsonArray data = new JsonArray();
            for (int i = orders.size() - 1; i >= 0; i--) data.add(orders.get(i));
            return reply(data);
        });
    }

    /** The seed's platform orders ("platform_orders", as Meituan and Ele.me pass them: lines, amounts, "third"), taken now. */
    static void seedPlatformOrders(ShopServer.Store store) {
        for (JsonElement e : store.list("platform_orders")) {
            JsonObject in = e.getAsJsonObject();
            JsonObject shop = store.find("shops", "shop_id", in.get("shop_id").getAsString());
            JsonObject order = newOrder(store, shop, "3", in.getAsJsonArray("detail").deepCopy());
            for (Map.Entry<String, JsonElement> f : in.entrySet()) {
                if (!f.getKey().equals("detail")) order.add(f.getKey(), f.getValue().deepCopy());
            }
            ShopServer.Store.dated(order, order.get("create_time").getAsString());
        }
    }

    /** The stored order with this number, or null. */
    static JsonObject order(ShopServer.Store store, String orderNo) {
        return store.find("orders", "order_no", orderNo);
    }

    /**
     * A new order of the shop with every stored key (see ORDERS.md), appended to "orders". Lines need product_id,
     * product_name, num and price; the rest is filled in.
     */
    static JsonObject newOrder(ShopServer.Store store, JsonObject shop, String orderType, JsonArray lines) {
        String shopId = shop.get("shop_id").getAsString();
        Date now = new Date();
        String time = "" + now.getTime() / 1000;
        String today = new SimpleDateFormat("yyyyMMdd").format(now);
        int dayNumber = 1;
        for (JsonObject o : ofShop(store, "orders", shopId)) {
            if (new SimpleDateFormat("yyyyMMdd").format(new Date(Long.parseLong(o.get("create_time").getAsString()) * 1000)).equals(today)) dayNumber++;
        }
        JsonObject order = new JsonObject();
        order.addProperty("order_no", new SimpleDateFormat("yyyyMMddHHmmss").format(now)
                + String.format("%04d", store.list("orders").size() + 1));
        order.addProperty("shop_id", shopId);
        for (String key : new String[]{"out_order_no", "finish_time", "failure_time", "invoice_title", "invoice_taypayer_id",
                "order_way", "order_nature", "name", "mobile", "address", "pay_type", "memo", "lon", "lat", "third_day_number",
                "people_number", "refund_time", "order_from", "table_number", "table_name", "cancel_type", "cancel_time", "mem_id"}) {
            order.addProperty(key, "");
        }
        order.addProperty("create_time", time);
        order.addProperty("confirm_time", orderType.equals("2") ? time : "");
        order.addProperty("is_invoice", "0");
        order.addProperty("order_type", orderType);
        order.addProperty("pay_status", "0");
        order.addProperty("status", orderType.equals("2") ? "2" : "1");
        order.addProperty("appointment_time", "0");
        order.addProperty("order_score", "0");
        order.addProperty("day_number", "" + dayNumber);
        order.addProperty("pack_amt", "0.00");
        order.addProperty("print_state", "0");
        order.addProperty("sendout_amt", "0.00");
        int detailId = nextDetailId(store);   // the order is stored after its lines: count on from here
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            JsonObject product = null;
            for (JsonObject p : ofShop(store, "products", shopId)) {
                if (p.get("product_id").getAsString().equals(str(line, "product_id"))) product = p;
            }
            line.addProperty("detail_id", "" + detailId++);
            line.addProperty("price", money(Double.parseDouble(str(line, "price"))));
            line.addProperty("price1", str(line, "price"));
            line.addProperty("type_id", product == null ? str(line, "type_id") : str(product, "type_id"));
            line.addProperty("img", product == null ? str(line, "img") : str(product, "img_url"));
            line.addProperty("size", "");
            for (String key : new String[]{"product_type", "specification", "natures_name"}) line.addProperty(key, str(line, key));
            if (!line.has("is_nature")) line.addProperty("is_nature", "0");
            // a combo's parts, from the stored product (see PRODUCTS.md)
            JsonArray combos = new JsonArray();
            if (product != null && product.has("combos")) {
                for (JsonElement c : product.getAsJsonArray("combos")) {
                    JsonObject part = c.getAsJsonObject();
                    JsonObject row = new JsonObject();
                    row.add("detail_id", line.get("detail_id"));
                    row.addProperty("product_id", str(part, "product_id"));
                    row.addProperty("child_product_id", str(part, "child_product_id"));
                    row.addProperty("child_product_name", str(part, "product_name"));
                    row.addProperty("product_num", str(part, "product_number"));
                    JsonObject child = store.find("products", "product_id", str(part, "child_product_id"));
                    row.addProperty("child_product_type_id", child == null ? "" : str(child, "type_id"));
                    row.addProperty("child_specification_id", str(part, "child_specification_id"));
                    combos.add(row);
                }
            }
            line.addProperty("combos_json", combos.size() == 0 ? "" : combos.toString());
        }
        order.add("detail", lines);
        order.add("express", new JsonArray());
        order.add("history", new JsonArray());
        recount(order);
        store.list("orders").add(order);
        return order;
    }

    /** order_amt = pay_amt = the sum of num x price over the order's lines. */
    static void recount(JsonObject order) {
        double total = 0;
        for (JsonElement e : order.getAsJsonArray("detail")) {
            JsonObject line = e.getAsJsonObject();
            total += Integer.parseInt(line.get("num").getAsString()) * Double.parseDouble(line.get("price").getAsString());
        }
        order.addProperty("order_amt", money(total));
        order.addProperty("pay_amt", money(total));
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    static int nextDetailId(ShopServer.Store store) {
        int max = 0;
        for (JsonElement o : store.list("orders")) {
            for (JsonElement line : o.getAsJsonObject().getAsJsonArray("detail")) {
                max = Math.max(max, Integer.parseInt(line.getAsJsonObject().get("detail_id").getAsString()));
            }
        }
        return max + 1;
    }

    /** Orders still on a table: not cancelled and not left behind when it was cleared. */
    static List<JsonObject> tableOrders(ShopServer.Store store, String shopId, String tableId) {
        List<JsonObject> orders = new ArrayList<>();
        for (JsonObject o : ofShop(store, "orders", shopId)) {
            if (o.get("table_number").getAsString().equals(tableId) && !o.get("status").getAsString().equals("-4")
                    && !o.has("table_cleared")) orders.add(o);
        }
        return orders;
    }

    static List<JsonObject> ofShop(ShopServer.Store store, String key, String shopId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : store.list(key)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("shop_id") && o.get("shop_id").getAsString().equals(shopId)) rows.add(o);
        }
        return rows;
    }

    static String shopId(ShopServer.Store store, ShopServer.Req req) throws ShopServer.ApiError {
        return store.shop(req).get("shop_id").getAsString();
    }

    static JsonObject area(ShopServer.Store store, ShopServer.Req req) throws ShopServer.ApiError {
        return areaOfShop(store, shopId(store, req), req.need("area_id", "区域"));
    }

    static JsonObject areaOfShop(ShopServer.Store store, String shopId, String areaId) throws ShopServer.ApiError {
        for (JsonObject area : ofShop(store, "table_areas", shopId)) {
            if (area.get("id").getAsString().equals(areaId)) return area;
        }
        throw new ShopServer.ApiError("-1", "区域不存在");
    }

    static JsonObject table(ShopServer.Store store, String shopId, String tableId) throws ShopServer.ApiError {
        for (JsonObject table : ofShop(store, "tables", shopId)) {
            if (table.get("id").getAsString().equals(tableId)) return table;
        }
        throw new ShopServer.ApiError("-1", "桌台不存在");
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static JsonObject reply(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }
}

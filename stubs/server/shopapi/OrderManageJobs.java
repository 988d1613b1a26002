// Part of the shop API stand-in: order management: lists, filters, detail, confirm, finish, send out, cancel, refund, urge, dish returns.
// Orders are the list "orders" (shape: /tmp/tools/ORDERS.md); urges go to "urges", refunds to "refunds".
package shopapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class OrderManageJobs {

    /** Refunds of direct receipts (trade_type Receipt) belong to the payments area, which sets this handler. */
    static ShopServer.Job receiptRefund;

    static final String[] EXPRESS_NAMES = {"店铺配送", "达达", "UU跑腿", "蜂鸟配送"};

    static void register(ShopServer s) {
        ShopServer.Store store = s.store;

        // Today's lists by status. page_size "" is the new-order poll: each order is returned to it once per status.
        s.add("ixvetor.order.sold.increment.get", req -> {
            String shopId = store.shop(req).get("shop_id").getAsString();
            long start = seconds(req.get("start_date")), end = seconds(req.get("end_date"));
            if (end - start > 86400) throw new ShopServer.ApiError("-1001", "查询时间不能超过1天");
            String status = req.get("status");
            List<JsonObject> found = new ArrayList<>();
            int takeout = 0;
            for (JsonObject o : ordersOf(store, shopId, start, end, req.get("key"))) {
                String st = o.get("status").getAsString();
                if (!status.isEmpty() && !st.equals(status) && !("1".equals(status) && "-1".equals(st))) continue;
                if (!req.get("order_type").isEmpty() && !req.get("order_type").equals(o.get("order_type").getAsString())) continue;
                found.add(o);
                if (!"2".equals(o.get("order_type").getAsString())) takeout++;
            }
            found.sort(Comparator.comparingInt((JsonObject o) -> o.get("day_number").getAsInt()).reversed());
            JsonArray data = new JsonArray();
            if (req.get("page_size").isEmpty()) {
                for (JsonObject o : found) {
                    if (o.has("polled_" + status)) continue;
                    o.addProperty("polled_" + status, "1");
                    data.add(row(o));
                }
            } else {
                int size = Integer.parseInt(req.get("page_size"));
                int from = 0;
                if (!req.get("last_order_no").isEmpty()) {
                    while (from < found.size() && !found.get(from).get("order_no").getAsString().equals(req.get("last_order_no"))) from++;
                    from++;
                } else if (!req.get("page_no").isEmpty()) {
                    from = (Integer.parseInt(req.get("page_no")) - 1) * size;
                }
                for (int i = from; i < found.size() && i < from + size; i++) data.add(row(found.get(i)));
            }
            JsonObject reply = new JsonObject();
            reply.add("data", data);
            reply.addProperty("takeout_num", "" + takeout);
            return reply;
        });

        // The filter: any dates, pay types, received (pay_status "1") / refunded ("2"), order types or platforms.
        s.add("ixvetor.order.sold.get", req -> {
            String shopId = store.shop(req).get("shop_id").getAsString();
            List<String> payTypes = strings(req.get("pay_type"));
            List<String> deals = strings(req.get("pay_status"));
            List<String> types = strings(req.get("order_type"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject o : ordersOf(store, shopId, seconds(req.get("start_date")), seconds(req.get("end_date")), req.get("key"))) {
                String payStatus = o.get("pay_status").getAsString();
                if (!payTypes.isEmpty() && !payTypes.contains(o.get("pay_type").getAsString())) continue;
                if (!deals.isEmpty() && !(deals.contains("0") && "1".equals(payStatus)) && !(deals.contains("1") && "2".equals(payStatus))) continue;
                if (!types.isEmpty() && !types.contains(o.get("order_type").getAsString())
                        && !types.contains("MT".equals(o.get("order_from").getAsString()) ? "MeiTuan" : o.get("order_from").getAsString())) continue;
                if (!req.get("status").isEmpty() && !req.get("status").equals(o.get("status").getAsString())) continue;
                found.add(o);
            }
            found.sort(Comparator.comparingLong((JsonObject o) -> o.get("create_time").getAsLong()).reversed());
            int size = Integer.parseInt(req.need("page_size", "page_size"));
            int from = (Integer.parseInt(req.need("page_no", "page_no")) - 1) * size;
            JsonArray data = new JsonArray();
            for (int i = from; i < found.size() && i < from + size; i++) data.add(row(found.get(i)));
            JsonObject reply = new JsonObject();
            reply.add("data", data);
            return reply;
        });

        s.add("ixvetor.order.fullinfo.get", req -> {
            JsonObject o = row(order(store, req, "order_no"));
            if ("3".equals(o.get("order_type").getAsString()) && !o.has("third")) {
                JsonObject third = new JsonObject();
                third.addProperty("from", o.get("order_from").getAsString());
                third.addProperty("activities", "");
                o.add("third", third);
            }
            JsonObject reply = new JsonObject();
            reply.add("data", o);
            return reply;
        });

        s.add("ixvetor.order.confirm", req -> {
            JsonObject o = order(store, req, "order_no");
            String st = o.get("status").getAsString();
            if (!st.equals("1") && !st.equals("-1")) throw new ShopServer.ApiError("-1", "订单不是待处理订单");
            o.addProperty("status", "2");
            o.addProperty("confirm_time", now());
            return new JsonObject();
        });

        s.add("ixvetor.order.finish", req -> {
            JsonObject o = order(store, req, "order_no");
            String st = o.get("status").getAsString();
            if (!st.equals("2") && !st.equals("3")) throw new ShopServer.ApiError("-1", "订单未接单或已结束");
            o.addProperty("status", "4");
            o.addProperty("finish_time", now());
            return new JsonObject();
        });

        s.add("ixvetor.order.cancel", req -> {
            JsonObject o = order(store, req, "order_no");
            String st = o.get("status").getAsString();
            if (st.equals("4") || st.equals("-4")) throw new ShopServer.ApiError("-1", "订单已结束");
            if ("1".equals(o.get("pay_status").getAsString())) throw new ShopServer.ApiError("-1", "订单已支付，请申请退款");
            o.addProperty("status", "-4");
            o.addProperty("cancel_type", "1");
            o.addProperty("cancel_time", now());
            return new JsonObject();
        });

        // A refund of a paid order (trade_type Trade): recorded in "refunds"; auto_audit "1" refunds at once.
        s.add("ixvetor.order.refund.apply", req -> {
            if ("Receipt".equals(req.get("trade_type")) && receiptRefund != null) return receiptRefund.run(req);
            if (!"Trade".equals(req.get("trade_type"))) throw new ShopServer.ApiError("-1", "不支持的交易类型");
            JsonObject o = order(store, req, "order_no");
            if (!"1".equals(o.get("pay_status").getAsString())) throw new ShopServer.ApiError("-1", "订单未支付或已退款");
            String paid = o.get("pay_amt").getAsString();
            String money = req.get("money").isEmpty() ? paid : req.get("money");
            if (Double.parseDouble(money) <= 0 || Double.parseDouble(money) > Double.parseDouble(paid)) {
                throw new ShopServer.ApiError("-1", "退款金额不正确");
            }
            boolean done = "1".equals(req.get("auto_audit"));
            int id = store.nextId("refunds", "id");
            JsonObject refund = new JsonObject();
            refund.addProperty("id", "" + id);
            refund.addProperty("refund_no", "R" + o.get("order_no").getAsString() + id);
            refund.addProperty("shop_id", o.get("shop_id").getAsString());
            refund.addProperty("order_no", o.get("order_no").getAsString());
            refund.addProperty("trade_type", "Trade");
            refund.addProperty("pay_no", o.get("order_no").getAsString());
            refund.addProperty("out_trade_no", o.get("order_no").getAsString());
            refund.addProperty("cause", req.get("remark"));
            refund.addProperty("pay_money", paid);
            refund.addProperty("money", money);
            refund.addProperty("status", done ? "3" : "0");
            refund.addProperty("create_time", now());
            refund.addProperty("finish_time", done ? now() : "");
            store.list("refunds").add(refund);
            if (done) {
                o.addProperty("status", "-4");
                o.addProperty("pay_status", "2");
                o.addProperty("refund_time", now());
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("refund_no", refund.get("refund_no").getAsString());
            return reply;
        });

        // Refund records of the shop, newest first: by trade_type / out_trade_no; paged after last_refund_no.
        s.add("ixvetor.order.refund.list.get", req -> {
            String shopId = store.shop(req).get("shop_id").getAsString();
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : store.list("refunds")) {
                JsonObject r = e.getAsJsonObject();
                if (!r.get("shop_id").getAsString().equals(shopId)) continue;
                if (!req.get("trade_type").isEmpty() && !req.get("trade_type").equals(r.get("trade_type").getAsString())) continue;
                if (!req.get("out_trade_no").isEmpty() && !req.get("out_trade_no").equals(r.get("out_trade_no").getAsString())) continue;
                found.add(0, r);
            }
            int from = 0;
            if (!req.get("last_refund_no").isEmpty()) {
                while (from < found.size() && !found.get(from).get("refund_no").getAsString().equals(req.get("last_refund_no"))) from++;
                from++;
            }
            int size = req.get("page_size").isEmpty() ? found.size() : Integer.parseInt(req.get("page_size"));
            JsonArray data = new JsonArray();
            for (int i = from; i < found.size() && i < from + size; i++) data.add(found.get(i));
            JsonObject reply = new JsonObject();
            reply.add("data", data);
            return reply;
        });

        s.add("ixvetor.order.urge.request.add", req -> {
            JsonObject o = order(store, req, "order_no");
            String st = o.get("status").getAsString();
            if (st.equals("4") || st.equals("-4")) throw new ShopServer.ApiError("-1", "订单已结束，不能催单");
            JsonObject urge = new JsonObject();
            urge.addProperty("id", "" + store.nextId("urges", "id"));
            urge.addProperty("shop_id", o.get("shop_id").getAsString());
            urge.addProperty("order_no", o.get("order_no").getAsString());
            urge.addProperty("type", "Single".equals(req.get("type")) ? "Single" : "Full");
            urge.addProperty("detail_id", "");
            urge.addProperty("product_name", "");
            urge.addProperty("product_size", "");
            if ("Single".equals(req.get("type"))) {
                JsonObject line = line(o, req.need("detail_id", "菜品"));
                String spec = line.get("specification").getAsString();
                urge.addProperty("detail_id", line.get("detail_id").getAsString());
                urge.addProperty("product_name", line.get("product_name").getAsString());
                urge.addProperty("product_size", spec.isEmpty() ? "" : "(" + spec + ")");
            }
            urge.addProperty("handle_time", now());
            urge.addProperty("status", req.get("status").isEmpty() ? "1" : req.get("status"));
            store.list("urges").add(urge);
            return new JsonObject();
        });

        s.add("ixvetor.order.urge.request.list.get", req -> {
            JsonObject o = order(store, req, "order_no");
            JsonArray data = new JsonArray();
            for (JsonElement e : store.list("urges")) {
                JsonObject u = e.getAsJsonObject();
                if (!u.get("order_no").equals(o.get("order_no"))) continue;
                if (!req.get("status").isEmpty() && !req.get("status").equals(u.get("status").getAsString())) continue;
                data.add(u);
            }
            JsonObject reply = new JsonObject();
            reply.add("data", data);
            return reply;
        });

        s.add("ixvetor.order.detail.modify.history.get", req -> {
            JsonObject o = order(store, req, "order_no");
            JsonObject reply = new JsonObject();
            reply.add("data", o.has("history") ? o.getAsJsonArray("history") : new JsonArray());
            return reply;
        });

        // Dish returns: product_remove = [{detail_id, num}]; lowers the lines (drops them at 0), records history "D".
        s.add("ixvetor.order.remove.product", req -> {
            JsonObject o = order(store, req, "order_no");
            if (o.get("status").getAsString().equals("-4")) throw new ShopServer.ApiError("-1", "订单已退单");
            JsonArray removes = JsonParser.parseString(req.need("product_remove", "退菜")).getAsJsonArray();
            if (!o.has("history")) o.add("history", new JsonArray());
            for (JsonElement e : removes) {
                JsonObject r = e.getAsJsonObject();
                JsonObject line = line(o, r.get("detail_id").getAsString());
                int has = line.get("num").getAsInt(), num = r.get("num").getAsInt();
                if (num < 1 || num > has) throw new ShopServer.ApiError("-1", "退菜数量不正确");
                line.addProperty("num", "" + (has - num));
                if (has == num) o.getAsJsonArray("detail").remove(line);
                JsonObject h = new JsonObject();
                h.addProperty("product_name", line.get("product_name").getAsString());
                h.addProperty("num", "" + num);
                h.addProperty("type", "D");
                JsonArray combos = new JsonArray();
                String cj = line.has("combos_json") ? line.get("combos_json").getAsString() : "";
                if (!cj.isEmpty()) {
                    for (JsonElement c : JsonParser.parseString(cj).getAsJsonArray()) {
                        JsonObject combo = new JsonObject();
                        combo.addProperty("product_name", c.getAsJsonObject().get("child_product_name").getAsString());
                        combo.addProperty("product_number", c.getAsJsonObject().get("product_num").getAsString());
                        combos.add(combo);
                    }
                }
                h.add("combos", combos);
                o.getAsJsonArray("history").add(h);
            }
            OrderJobs.recount(o);
            return new JsonObject();
        });

        // Send out (fields in body[...]): express_type 0 own courier (name and mobile needed), 1 Dada, 2 UU, 3 Fengniao.
        s.add("ixvetor.order.send.out", req -> {
            JsonObject o = order(store, req, "body[order_no]");
            String st = o.get("status").getAsString();
            if (!st.equals("2") && !st.equals("3")) throw new ShopServer.ApiError("-1", "订单未接单或已结束");
            int type = Integer.parseInt(req.need("body[express_type]", "配送方式"));
            if (type < 0 || type > 3) throw new ShopServer.ApiError("-1", "配送方式不正确");
            JsonObject express = new JsonObject();
            express.addProperty("express_name", EXPRESS_NAMES[type]);
            express.addProperty("courier_name", type == 0 ? req.need("body[courier_name]", "配送员") : req.get("body[courier_name]"));
            express.addProperty("courier_mobile", req.get("body[courier_mobile]"));
            express.addProperty("express_price", o.get("sendout_amt").getAsString());
            express.addProperty("status", "1");
            express.addProperty("status_title", "配送中");
            express.addProperty("time", now());
            express.addProperty("remark", "");
            if (!o.has("express")) o.add("express", new JsonArray());
            o.getAsJsonArray("express").add(express);
            o.addProperty("status", "3");
            return new JsonObject();
        });
    }

    /** The request's order (order_no in the given field) if it belongs to one of the token account's shops. */
    static JsonObject order(ShopServer.Store store, ShopServer.Req req, String field) throws ShopServer.ApiError {
        JsonObject o = store.find("orders", "order_no", req.need(field, "订单号"));
        if (o != null) {
            for (JsonObject shop : AccountJobs.shopsOf(store, req.account.get("mobile").getAsString())) {
                if (shop.get("shop_id").equals(o.get("shop_id"))) return o;
            }
        }
        throw new ShopServer.ApiError("-1", "订单不存在");
    }

    static JsonObject line(JsonObject order, String detailId) throws ShopServer.ApiError {
        for (JsonElement e : order.getAsJsonArray("detail")) {
            if (e.getAsJsonObject().get("detail_id").getAsString().equals(detailId)) return e.getAsJsonObject();
        }
        throw new ShopServer.ApiError("-1", "菜品不存在");
    }

    /** The shop's orders created in [start, end] whose number, day number, table, name or mobile contains the key. */
    static List<JsonObject> ordersOf(ShopServer.Store store, String shopId, long start, long end, String key) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.list("orders")) {
            JsonObject o = e.getAsJsonObject();
            long created = o.get("create_time").getAsLong();
            if (!o.get("shop_id").getAsString().equals(shopId) || created < start || created > end) continue;
            String text = o.get("order_no").getAsString() + " " + o.get("day_number").getAsString() + " "
                    + o.get("table_name").getAsString() + " " + o.get("name").getAsString() + " " + o.get("mobile").getAsString();
            if (text.contains(key)) found.add(o);
        }
        return found;
    }

    /** An order as the lists send it: the stored keys plus print_status (the home screen's print marks). */
    static JsonObject row(JsonObject o) {
        JsonObject row = o.deepCopy();
        if (!row.has("express")) row.add("express", new JsonArray());
        if (!row.has("print_status")) {
            JsonObject ps = new JsonObject();
            ps.addProperty("confirm_status", "0");
            ps.addProperty("refund_status", "0");
            ps.addProperty("confirm_time", "");
            ps.addProperty("refund_time", "");
            row.add("print_status", ps);
        }
        return row;
    }

    /** "yyyy-MM-dd HH:mm:ss" (or a bare date) to unix seconds. */
    static long seconds(String date) throws ShopServer.ApiError {
        try {
            String f = date.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
            return new SimpleDateFormat(f).parse(date.trim()).getTime() / 1000;
        } catch (ParseException e) {
            throw new ShopServer.ApiError("-1", "日期格式不正确");
        }
    }

    /** A JSON array text of strings (or "") as a list. */
    static List<String> strings(String json) {
        List<String> list = new ArrayList<>();
        if (json.trim().isEmpty()) return list;
        for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) list.add(e.getAsString());
        return list;
    }

    static String now() {
        return "" + System.currentTimeMillis() / 1000;
    }
}

// Part of the shop API stand-in: pay types, receipts, order payments, payment records, refunds, coupons.
// Cash is paid at once; member balance is paid from the order's member when it covers the amount; WeChat/Alipay
// (QR or the customer's scanned code) go to a payment service outside this app: here they stay unpaid.
package shopapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Registers the payment handlers on the server and keeps all payment state in the shared in-memory
 * store lists (pay types, receipts, orders, members, coupons, refunds, cards). Handlers change
 * those JSON objects in place. Linking a member or a coupon to an order only records its id and
 * returns the amount due. Only the order pay handler moves money: cash always, member balance when
 * it covers the sum, and the coupon is spent at that point. The receipt refund handler is set from
 * here into OrderManageJobs, so this registration must run before that job is used. Amounts are
 * kept as two-decimal strings and times as epoch-second strings.
 */
class PayJobs {

    static void register(ShopServer s) {
        final ShopServer.Store store = s.store;

        s.add("ixvetor.shop.paytype.list.get", req -> {
            JsonArray data = new JsonArray();
            for (JsonObject t : payTypes(store, shopOf(store, req))) {
                JsonObject row = new JsonObject();
                for (String k : new String[]{"code", "name", "status"}) row.add(k, t.get(k));
                data.add(row);
            }
            JsonObject reply = new JsonObject();
            reply.add("data", data);
            return reply;
        });

        s.add("ixvetor.shop.paytype.status.update", req -> {
            String code = req.need("body[code]", "支付方式");
            String status = req.need("body[status]", "状态");
            for (JsonObject t : payTypes(store, shopOf(store, req))) {
                if (t.get("code").getAsString().equals(code)) {
                    t.addProperty("status", status.equals("1") ? "1" : "0");
                    return new JsonObject();
                }
            }
            throw new ShopServer.ApiError("-1", "支付方式不存在");
        });

        s.add("ixvetor.receipt.order.add", req -> {
            String shopId = shopOf(store, req);
            double money = money(req.need("money", "金额"));
            if (money <= 0) throw new ShopServer.ApiError("-1", "金额必须大于0");
            String way = checkPayType(store, shopId, req.need("pay_type", "支付方式"), "收款订单生成失败:");
            JsonObject r = new JsonObject();
            r.addProperty("order_no", "R" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + (1000 + store.list("receipts").size() + 1));
            r.addProperty("shop_id", shopId);
            r.addProperty("pay_money", String.format("%.2f", money));
            r.addProperty("pay_way", way);
            r.addProperty("status", "0");
            r.addProperty("create_time", now());
            r.addProperty("finish_time", "");
            r.addProperty("auth_code", req.get("auth_code"));
            if (way.equals("Cash")) pay(r, "status");
            store.list("receipts").add(r);
            JsonObject reply = new JsonObject();
            reply.addProperty("ordername", r.get("order_no").getAsString());
            reply.addProperty("qrcode", qrcode(way, r));
            return reply;
        });

        s.add("ixvetor.receipt.order.pay.status.get", req -> {
            JsonObject r = receipt(store, req);
            JsonObject reply = new JsonObject();
            reply.add("status", r.get("status"));
            reply.add("finsih_time", r.get("finish_time"));
            reply.add("pay_way", r.get("pay_way"));
            return reply;
        });

        s.add("ixvetor.receipt.order.list.get", req -> {
            String shopId = shopOf(store, req);
            String last = req.get("last_order_no");
            JsonArray data = new JsonArray();
            JsonArray all = store.list("receipts");
            boolean after = last.isEmpty();
            for (int i = all.size() - 1; i >= 0 && data.size() < 20; i--) {
                JsonObject r = all.get(i).getAsJsonObject();
                if (!after) {
                    after = r.get("order_no").getAsString().equals(last);
                    continue;
                }
                if (!r.get("shop_id").getAsString().equals(shopId)) continue;
                if (!req.get("pay_way").isEmpty() && !r.get("pay_way").getAsString().equals(req.get("pay_way"))) continue;
                if (!req.get("status").isEmpty() && !r.get("status").getAsString().equals(req.get("status"))) continue;
                data.add(r);
            }
            JsonObject reply = new JsonObject();
            reply.add("data", data);
            return reply;
        });

        s.add("ixvetor.receipt.order.info.get", req -> {
            JsonObject reply = new JsonObject();
            reply.add("data", receipt(store, req));
            return reply;
        });

        // QR-card payments (the shop's printed collection code, paid outside the app): list "tcard_orders"
        s.add("ixvetor.tcard.order.list.get", req -> {
            String shopId = shopOf(store, req);
            int lastId = req.get("last_id").isEmpty() ? 0 : Integer.parseInt(req.get("last_id"));
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            JsonArray data = new JsonArray();
            for (JsonElement e : store.list("tcard_orders")) {
                JsonObject t = e.getAsJsonObject();
                String date = day.format(new Date(t.get("create_time").getAsLong() * 1000));
                if (t.get("shop_id").getAsString().equals(shopId) && t.get("id").getAsInt() > lastId
                        && date.compareTo(req.get("start_date")) >= 0 && date.compareTo(req.get("end_date")) <= 0
                        && data.size() < 20) data.add(t);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("count", "" + data.size());
            reply.add("data", data);
            return reply;
        });

        s.add("ixvetor.order.relation.member", req -> {
            JsonObject order = order(store, req);
            JsonObject member = store.find("members", "id", req.need("mem_id", "会员"));
            if (member == null || !member.get("shop_id").getAsString().equals(order.get("shop_id").getAsString())) {
                throw new ShopServer.ApiError("-1", "会员不存在");
            }
            order.addProperty("mem_id", member.get("id").getAsString());
            return receivable(store, order);
        });

        s.add("ixvetor.order.relation.coupon", req -> {
            JsonObject order = order(store, req);
            JsonObject coupon = store.find("member_coupons", "coupon_id", req.need("coupon_id", "优惠券"));
            if (coupon == null || !coupon.get("shop_id").getAsString().equals(order.get("shop_id").getAsString())) {
                throw new ShopServer.ApiError("-1", "优惠券不存在");
            }
            if (!coupon.get("status").getAsString().equals("0")) throw new ShopServer.ApiError("-1", "优惠券已使用");
            if (money(order.get("order_amt").getAsString()) < money(coupon.get("min_amt").getAsString())) {
                throw new ShopServer.ApiError("-1", "订单金额未满" + coupon.get("min_amt").getAsString() + "元，不能使用该优惠券");
            }
            order.addProperty("coupon_id", coupon.get("coupon_id").getAsString());
            return receivable(store, order);
        });

        s.add("ixvetor.order.pay", req -> {
            JsonObject order = order(store, req);
            if (order.get("pay_status").getAsString().equals("1")) throw new ShopServer.ApiError("-1", "订单无需支付");
            double money = money(req.need("true_pay", "金额"));
            String way = checkPayType(store, order.get("shop_id").getAsString(), req.need("pay_type", "支付方式"), "订单支付失败:");
            order.addProperty("pay_type", req.get("pay_type"));
            order.addProperty("pay_amt", String.format("%.2f", money));
            order.addProperty("auth_code", req.get("auth_code"));
            JsonObject member = order.has("mem_id") ? store.find("members", "id", order.get("mem_id").getAsString()) : null;
            boolean paid = way.equals("Cash");
            if (way.equals("Balance") && member != null && money(member.get("balance").getAsString()) >= money) {
                member.addProperty("balance", String.format("%.2f", money(member.get("balance").getAsString()) - money));
                paid = true;
            }
            if (paid) {
                pay(order, "pay_status");
                order.addProperty("status", "4");
                if (member != null) {
                    member.addProperty("consume_amount", String.format("%.2f", money(member.get("consume_amount").getAsString()) + money));
                }
                JsonObject coupon = order.has("coupon_id") ? store.find("member_coupons", "coupon_id", order.get("coupon_id").getAsString()) : null;
                if (coupon != null) coupon.addProperty("status", "1");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("ordername", order.get("order_no").getAsString());
            reply.addProperty("qrcode", qrcode(way, order));
            if (!req.get("auth_code").isEmpty()) reply.addProperty("info", "等待顾客确认付款");
            return reply;
        });

        s.add("ixvetor.order.pay.status.get", req -> {
            JsonObject order = order(store, req);
            JsonObject reply = new JsonObject();
            reply.add("pay_status", order.get("pay_status"));
            reply.addProperty("pay_way", order.has("pay_type") ? order.get("pay_type").getAsString() : "");
            return reply;
        });

        // A refund of a direct receipt (ixvetor.order.refund.apply, trade_type Receipt; the job is OrderManageJobs'):
        // recorded in "refunds" like an order's; auto_audit "1" refunds at once (status 3), else it waits for review (2).
        OrderManageJobs.receiptRefund = req -> {
            JsonObject r = receipt(store, req);
            if (!r.get("status").getAsString().equals("1")) throw new ShopServer.ApiError("-1", "该收款未支付或已退款");
            double money = req.get("money").isEmpty() ? money(r.get("pay_money").getAsString()) : money(req.get("money"));
            if (money <= 0 || money > money(r.get("pay_money").getAsString())) throw new ShopServer.ApiError("-1", "退款金额不正确");
            boolean done = req.get("auto_audit").equals("1");
            int id = store.nextId("refunds", "id");
            JsonObject refund = new JsonObject();
            refund.addProperty("id", "" + id);
            refund.addProperty("refund_no", "R" + r.get("order_no").getAsString() + id);
            refund.addProperty("shop_id", r.get("shop_id").getAsString());
            refund.addProperty("order_no", r.get("order_no").getAsString());
            refund.addProperty("trade_type", "Receipt");
            refund.addProperty("pay_no", r.get("order_no").getAsString());
            refund.addProperty("out_trade_no", r.get("order_no").getAsString());
            refund.addProperty("cause", req.get("remark"));
            refund.addProperty("pay_money", r.get("pay_money").getAsString());
            refund.addProperty("money", String.format("%.2f", money));
            refund.addProperty("status", done ? "3" : "0");
            refund.addProperty("create_time", now());
            refund.addProperty("finish_time", done ? now() : "");
            store.list("refunds").add(refund);
            r.addProperty("status", done ? "3" : "2");
            JsonObject reply = new JsonObject();
            reply.addProperty("refund_no", refund.get("refund_no").getAsString());
            return reply;
        };

        s.add("ixvetor.wechat.card.code.info.get", req -> {
            JsonObject card = card(store, req);
            JsonObject reply = new JsonObject();
            reply.add("data", card.get("data"));
            return reply;
        });

        s.add("ixvetor.wechat.card.code.consume", req -> {
            card(store, req).addProperty("used", "1");
            return new JsonObject();
        });
    }

    /** The request's shop id (sent as shop_id or body[shop_id]; else the token's first shop). */
    static String shopOf(ShopServer.Store store, ShopServer.Req req) throws ShopServer.ApiError {
        if (!req.get("body[shop_id]").isEmpty()) req.form.put("shop_id", req.get("body[shop_id]"));
        return store.shop(req).get("shop_id").getAsString();
    }

    /** The shop's pay types, made on first use with all four switched on. */
    static java.util.List<JsonObject> payTypes(ShopServer.Store store, String shopId) {
        java.util.List<JsonObject> types = new java.util.ArrayList<>();
        for (JsonElement e : store.list("pay_types")) {
            if (e.getAsJsonObject().get("shop_id").getAsString().equals(shopId)) types.add(e.getAsJsonObject());
        }
        if (types.isEmpty()) {
            String[][] all = {{"Wechat", "微信"}, {"Alipay", "支付宝"}, {"Balance", "会员余额"}, {"Cash", "现金"}};
            for (String[] a : all) {
                JsonObject t = new JsonObject();
                t.addProperty("shop_id", shopId);
                t.addProperty("code", a[0]);
                t.addProperty("name", a[1]);
                t.addProperty("status", "1");
                store.list("pay_types").add(t);
                types.add(t);
            }
        }
        return types;
    }

    /** The pay way a posted pay_type stands for (Cash, Balance, Alipay, Wechat); refused when switched off. */
    static String checkPayType(ShopServer.Store store, String shopId, String payType, String prefix) throws ShopServer.ApiError {
        String way = payType.replace("Qrcode", "").replace("Scan", "");
        for (JsonObject t : payTypes(store, shopId)) {
            if (!t.get("code").getAsString().equals(way)) continue;
            if (t.get("status").getAsString().equals("1")) return way;
            if (way.equals("Alipay")) throw new ShopServer.ApiError("-1", prefix + "支付宝配置有误");
            if (way.equals("Wechat")) throw new ShopServer.ApiError("-1", prefix + "微信支付商户号尚未配置");
            throw new ShopServer.ApiError("-1", prefix + t.get("name").getAsString() + "未开启");
        }
        throw new ShopServer.ApiError("-1", "支付方式不存在");
    }

    /** The QR a customer pays by: none for cash; else a link to the outside payment service. */
    static String qrcode(String way, JsonObject o) {
        // The link is put together locally on the reserved example.com-style host pay.example, so
        // it opens nothing. A real payment service would issue its own code, and this stub never
        // receives one.
        return way.equals("Cash") ? "" : "https://pay.example/qrcode/" + way + "/" + o.get("order_no").getAsString() + ".png";
    }

    /** Marks a receipt (field status) or an order (field pay_status) paid now. */
    static void pay(JsonObject o, String field) {
        o.addProperty(field, "1");
        o.addProperty("finish_time", now());
    }

    static JsonObject receipt(ShopServer.Store store, ShopServer.Req req) throws ShopServer.ApiError {
        JsonObject r = store.find("receipts", "order_no", req.need("order_no", "订单号"));
        if (r == null || !r.get("shop_id").getAsString().equals(shopOf(store, req))) throw new ShopServer.ApiError("-1", "订单不存在");
        return r;
    }

    static JsonObject order(ShopServer.Store store, ShopServer.Req req) throws ShopServer.ApiError {
        JsonObject o = store.find("orders", "order_no", req.need("order_no", "订单号"));
        if (o == null || !o.get("shop_id").getAsString().equals(shopOf(store, req))) throw new ShopServer.ApiError("-1", "订单不存在");
        return o;
    }

    /** The order's amount to pay: its total, at the member's group price or discount, less the coupon. */
    static JsonObject receivable(ShopServer.Store store, JsonObject order) {
        double total = money(order.get("order_amt").getAsString());
        JsonObject member = order.has("mem_id") ? store.find("members", "id", order.get("mem_id").getAsString()) : null;
        JsonObject card = member != null && member.has("card_info") && member.get("card_info").isJsonObject() ? member.getAsJsonObject("card_info") : null;
        String privilege = card == null ? "0" : card.get("team_privilege_type").getAsString();
        if (privilege.equals("1")) {
            total = total * money(card.get("discount").getAsString()) / 100;
        } else if (privilege.equals("2")) {
            total = 0;
            for (JsonElement e : order.getAsJsonArray("detail")) {
                JsonObject line = e.getAsJsonObject();
                total += money(line.get("num").getAsString()) * memberPrice(store, line);
            }
        }
        JsonObject coupon = order.has("coupon_id") ? store.find("member_coupons", "coupon_id", order.get("coupon_id").getAsString()) : null;
        if (coupon != null) total = Math.max(0, total - money(coupon.get("money").getAsString()));
        JsonObject reply = new JsonObject();
        reply.addProperty("receivable_total", String.format("%.2f", total));
        return reply;
    }

    /** A line's member price: its spec's vip_price when the product has member prices, else its price. */
    static double memberPrice(ShopServer.Store store, JsonObject line) {
        JsonObject p = store.find("products", "product_id", line.get("product_id").getAsString());
        if (p != null && p.get("is_vip_price").getAsString().equals("1")) {
            for (JsonElement e : p.getAsJsonArray("specifications")) {
                JsonObject spec = e.getAsJsonObject();
                if (spec.get("name").getAsString().equals(line.get("specification").getAsString())) {
                    return money(spec.get("vip_price").getAsString());
                }
            }
        }
        return money(line.get("price").getAsString());
    }

    /** A WeChat card code of one of the token's shops (the app names no shop); each shop's codes are made on first use:
     *  one cash coupon, one discount card. */
    static JsonObject card(ShopServer.Store store, ShopServer.Req req) throws ShopServer.ApiError {
        java.util.List<String> shops = new java.util.ArrayList<>();
        for (JsonObject shop : AccountJobs.shopsOf(store, req.account.get("mobile").getAsString())) {
            String shopId = shop.get("shop_id").getAsString();
            shops.add(shopId);
            if (store.find("wechat_cards", "shop_id", shopId) != null) continue;
            for (int i = 1; i <= 2; i++) {
                JsonObject data = new JsonObject();
                data.addProperty("title", i == 1 ? "满50减5元券" : "全场8折卡");
                data.addProperty("card_type", i == 1 ? "CASH" : "DISCOUNT");
                data.addProperty("discount", i == 1 ? "0" : "80");
                data.addProperty("reduce_cost", i == 1 ? 500 : 0);
                data.addProperty("notice", "请出示二维码");
                data.addProperty("receive_time", now());
                JsonObject date = new JsonObject();
                date.addProperty("type", "DATE_TYPE_FIX_TERM");
                date.addProperty("fixed_begin_term", "0");
                date.addProperty("fixed_term", "30");
                date.addProperty("begin_timestamp", "0");
                date.addProperty("end_timestamp", "0");
                data.add("date_info", date);
                JsonObject c = new JsonObject();
                c.addProperty("code", String.format("8%05d%06d", Integer.parseInt(shopId), i));
                c.addProperty("shop_id", shopId);
                c.addProperty("used", "0");
                c.add("data", data);
                store.list("wechat_cards").add(c);
            }
        }
        JsonObject c = store.find("wechat_cards", "code", req.need("code", "卡券码"));
        if (c == null || !shops.contains(c.get("shop_id").getAsString())) throw new ShopServer.ApiError("-1", "卡券码不存在");
        if (c.get("used").getAsString().equals("1")) throw new ShopServer.ApiError("-1", "该卡券已核销");
        return c;
    }

    static double money(String s) throws NumberFormatException {
        return s == null || s.trim().isEmpty() ? 0 : Double.parseDouble(s.trim());
    }

    static String now() {
        return "" + System.currentTimeMillis() / 1000;
    }
}

// Part of the shop API stand-in: members, cards, groups, balance and points.
// Shapes: /tmp/tools/MEMBERS.md (members = keys of VipDetailBean.DataBean + shop_id). Member jobs mostly send no
// shop id: the shop is the token's (store.shop(req)).
package shopapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registers member jobs that work on the token shop's records in the store lists members,
 * member_teams, member_coupons, member_recharges and member_scores, matching records by shop_id.
 * Adding a member also stores a welcome coupon for that member. A balance is kept as a two-decimal
 * string through money(). Each recharge or points grant appends a ledger row. Member replies go
 * through shown(), which returns a copy without card_password. Changing a group rewrites card_info
 * on the members that point at it, and deleting a group clears it on them. card_status is "0" with
 * no card; setting a card turns "0" into "1", and the loss job switches between "1" and "-1".
 * Lists are paged by page(), which sorts ids largest first with compareIds (length first, so "10"
 * ranks above "9"), keeps only ids below last_id and stops at page_size, or 20 when page_size is
 * missing. For example, ids 9, 10 and 11 with last_id "10" give just 9.
 */
class MemberJobs {

    static void register(ShopServer s) {
        ShopServer.Store store = s.store;

        s.add("ixvetor.member.list.get", req -> {
            String shopId = shopId(store, req);
            String key = req.get("key").trim();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : store.list("members")) {
                JsonObject m = e.getAsJsonObject();
                if (!str(m, "shop_id").equals(shopId)) continue;
                if (key.isEmpty() || str(m, "name").contains(key) || str(m, "mobile").contains(key)
                        || str(m, "id").equals(key) || str(m, "card_number").equals(key)) rows.add(shown(m));
            }
            return reply(page(rows, req.get("last_id"), req.get("page_size")));
        });

        s.add("ixvetor.member.info.get", req -> {
            JsonObject reply = new JsonObject();
            reply.add("data", shown(member(store, req, req.get("id"))));
            return reply;
        });

        s.add("ixvetor.member.add", req -> {
            String shopId = shopId(store, req);
            String name = req.need("name", "会员名");
            String mobile = req.need("mobile", "手机号");
            if (!mobile.matches("1\\d{10}")) throw new ShopServer.ApiError("-1", "手机号格式不正确");
            if (byMobile(store, shopId, mobile) != null) throw new ShopServer.ApiError("-1", "该手机号已是会员");
            JsonObject m = new JsonObject();
            String id = "" + store.nextId("members", "id");
            m.addProperty("id", id);
            m.addProperty("shop_id", shopId);
            m.addProperty("name", name);
            m.addProperty("mobile", mobile);
            m.addProperty("avatar", "");
            m.addProperty("balance", "0.00");
            m.addProperty("score", "0");
            m.addProperty("score_use", "0");
            m.addProperty("consume_amount", "0.00");
            m.addProperty("status", "0");
            m.addProperty("vip", "0");
            m.addProperty("card_number", "");
            m.addProperty("card_status", "0");
            m.addProperty("vip_type_id", "");
            m.add("card_info", cardInfo(null));
            m.addProperty("card_password", "");
            m.addProperty("isset_pay_password", "0");
            m.addProperty("bind_wechat", "0");
            m.addProperty("remark", "");
            m.addProperty("create_time", "" + System.currentTimeMillis() / 1000);
            store.list("members").add(m);
            // the shop's welcome coupon for a new member (what coupon.list.get and the checkout offer)
            JsonObject c = new JsonObject();
            c.addProperty("coupon_id", "" + store.nextId("member_coupons", "coupon_id"));
            c.addProperty("name", "新会员优惠券");
            c.addProperty("money", "5.00");
            c.addProperty("desc", "新会员专享，满20元减5元");
            c.addProperty("min_amt", "20.00");
            c.addProperty("valid_type", "0");
            c.addProperty("valid_day", "30");
            c.addProperty("valid_date", "");
            c.addProperty("mem_id", id);
            c.addProperty("mobile", mobile);
            c.addProperty("shop_id", shopId);
            c.addProperty("status", "0");
            store.list("member_coupons").add(c);
            JsonObject reply = new JsonObject();
            reply.addProperty("mem_id", id);
            return reply;
        });

        s.add("ixvetor.member.vip.status.update", req -> {
            JsonObject m = member(store, req, req.get("id"));
            String vip = req.get("is_vip");
            if (!vip.equals("0") && !vip.equals("1")) throw new ShopServer.ApiError("-1", "VIP状态不正确");
            m.addProperty("vip", vip);
            JsonObject reply = new JsonObject();
            reply.addProperty("is_vip", vip);
            return reply;
        });

        s.add("ixvetor.member.status.update", req -> {
            JsonObject m = member(store, req, req.get("id"));
            String status = req.get("status");
            if (!status.matches("[0-3]")) throw new ShopServer.ApiError("-1", "会员状态不正确");
            m.addProperty("status", status);
            return new JsonObject();
        });

        s.add("ixvetor.member.set.vipcard", req -> {
            JsonObject m = member(store, req, req.get("mem_id"));
            String number = req.get("card_number").trim();
            String teamId = req.get("team_id").trim();
            if (number.isEmpty()) number = str(m, "card_number");
            if (number.isEmpty()) {
                if (!teamId.isEmpty()) throw new ShopServer.ApiError("-1", "会员卡号不能为空");
                return new JsonObject(); // no card asked for
            }
            for (JsonElement e : store.list("members")) {
                JsonObject o = e.getAsJsonObject();
                if (o != m && str(o, "shop_id").equals(str(m, "shop_id")) && str(o, "card_number").equals(number)) {
                    throw new ShopServer.ApiError("-1", "会员卡号已存在");
                }
            }
            if (!teamId.isEmpty()) {
                JsonObject team = team(store, str(m, "shop_id"), teamId);
                if (team == null) throw new ShopServer.ApiError("-1", "会员分组不存在");
                m.addProperty("vip_type_id", teamId);
                m.add("card_info", cardInfo(team));
            }
            m.addProperty("card_number", number);
            if (str(m, "card_status").equals("0")) m.addProperty("card_status", "1");
            String password = req.get("card_password").trim();
            if (!password.isEmpty()) {
                m.addProperty("card_password", password);
                m.addProperty("isset_pay_password", "1");
            }
            return new JsonObject();
        });

        s.add("ixvetor.member.vipcard.loss", req -> {
            JsonObject m = member(store, req, req.get("mem_id"));
            String method = req.get("method");
            String card = str(m, "card_status");
            if (method.equals("loss") && card.equals("1")) {
                m.addProperty("card_status", "-1");
            } else if (method.equals("cancel") && card.equals("-1")) {
                m.addProperty("card_status", "1");
            } else {
                throw new ShopServer.ApiError("-1", card.equals("0") ? "该会员没有会员卡" : "会员卡状态不允许此操作");
            }
            return new JsonObject();
        });

        s.add("ixvetor.member.balance.add", req -> {
            JsonObject m = member(store, req, req.get("id"));
            double money = amount(req.get("money"));
            m.addProperty("balance", money(num(m, "balance") + money));
            long now = System.currentTimeMillis();
            JsonObject row = new JsonObject();
            String id = "" + store.nextId("member_recharges", "id");
            row.addProperty("id", id);
            row.addProperty("order_no", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + String.format("%04d", Integer.parseInt(id)));
            row.addProperty("create_time", "" + now / 1000);
            row.addProperty("amt", money(money));
            row.addProperty("status", "1");
            row.addProperty("pay_way", "Cash");
            row.addProperty("over_time", "" + now / 1000);
            row.addProperty("mem_id", str(m, "id"));
            row.addProperty("shop_id", str(m, "shop_id"));
            store.list("member_recharges").add(row);
            JsonObject reply = new JsonObject();
            reply.addProperty("balance", str(m, "balance"));
            return reply;
        });

        s.add("ixvetor.member.balance.add.history.get", req -> history(store, req, "member_recharges"));

        s.add("ixvetor.member.score.add", req -> {
            JsonObject m = member(store, req, req.get("id"));
            String score = req.get("score").trim();
            if (!score.matches("\\d{1,7}") || Integer.parseInt(score) == 0) {
                throw new ShopServer.ApiError("-1", "积分不正确");
            }
            m.addProperty("score", "" + (Integer.parseInt(str(m, "score")) + Integer.parseInt(score)));
            JsonObject row = new JsonObject();
            row.addProperty("id", "" + store.nextId("member_scores", "id"));
            row.addProperty("title", "商家赠送积分");
            row.addProperty("score", "" + Integer.parseInt(score));
            row.addProperty("type", "A");
            row.addProperty("time", "" + System.currentTimeMillis() / 1000);
            row.addProperty("mem_id", str(m, "id"));
            store.list("member_scores").add(row);
            JsonObject reply = new JsonObject();
            reply.addProperty("score", str(m, "score"));
            return reply;
        });

        s.add("ixvetor.member.score.history.get", req -> history(store, req, "member_scores"));

        // the member's paid orders (ORDERS.md: orders carry mem_id), newest first; row id = order_no
        s.add("ixvetor.member.consume.history.get", req -> {
            JsonObject m = member(store, req, req.get("mem_id"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : store.list("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (!str(o, "mem_id").equals(str(m, "id")) || !str(o, "shop_id").equals(str(m, "shop_id"))
                        || !str(o, "pay_status").equals("1")) continue;
                JsonObject row = new JsonObject();
                row.addProperty("id", str(o, "order_no"));
                row.addProperty("trade_type", "Trade");
                row.addProperty("pay_no", str(o, "out_order_no"));
                row.addProperty("order_no", str(o, "order_no"));
                row.addProperty("pay_type", str(o, "pay_type"));
                row.addProperty("order_info", "");
                row.addProperty("status", str(o, "pay_status"));
                row.addProperty("create_time", str(o, "create_time"));
                row.addProperty("amt", str(o, "pay_amt"));
                row.addProperty("finish_time", str(o, "finish_time"));
                rows.add(row);
            }
            return reply(page(rows, req.get("last_id"), req.get("page_size")));
        });

        s.add("ixvetor.member.vip.team.list.get", req -> {
            String shopId = shopId(store, req);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : store.list("member_teams")) {
                if (str(e.getAsJsonObject(), "shop_id").equals(shopId)) rows.add(e.getAsJsonObject());
            }
            return reply(rows);
        });

        s.add("ixvetor.member.vip.team.add", req -> {
            String shopId = shopId(store, req);
            JsonObject team = new JsonObject();
            team.addProperty("id", "" + store.nextId("member_teams", "id"));
            team.addProperty("shop_id", shopId);
            team.addProperty("is_auto_update", "0");
            team.addProperty("next_team_id", "0");
            team.addProperty("price", "0.00");
            team.addProperty("need_score", "0");
            setTeam(store, req, team);
            store.list("member_teams").add(team);
            return new JsonObject();
        });

        s.add("ixvetor.member.vip.team.modify", req -> {
            JsonObject team = team(store, shopId(store, req), req.get("team_id"));
            if (team == null) throw new ShopServer.ApiError("-1", "会员分组不存在");
            setTeam(store, req, team);
            for (JsonElement e : store.list("members")) {
                JsonObject m = e.getAsJsonObject();
                if (str(m, "vip_type_id").equals(str(team, "id"))) m.add("card_info", cardInfo(team));
            }
            return new JsonObject();
        });

        s.add("ixvetor.member.vip.team.delete", req -> {
            String shopId = shopId(store, req);
            JsonObject team = team(store, shopId, req.get("team_id"));
            if (team == null) throw new ShopServer.ApiError("-1", "会员分组不存在");
            store.list("member_teams").remove(team);
            for (JsonElement e : store.list("members")) {
                JsonObject m = e.getAsJsonObject();
                if (str(m, "shop_id").equals(shopId) && str(m, "vip_type_id").equals(str(team, "id"))) {
                    m.addProperty("vip_type_id", "");
                    m.add("card_info", cardInfo(null));
                }
            }
            return new JsonObject();
        });

        // a member's coupons by phone, with the posted statuses (a JSON array such as ["0"])
        s.add("ixvetor.member.coupon.list.get", req -> {
            String shopId = shopId(store, req);
            String mobile = req.need("mobile", "手机号");
            if (byMobile(store, shopId, mobile) == null) throw new ShopServer.ApiError("-1", "会员不存在");
            List<String> statuses = new ArrayList<>();
            if (!req.get("status").isEmpty()) {
                for (JsonElement e : JsonParser.parseString(req.get("status")).getAsJsonArray()) statuses.add(e.getAsString());
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : store.list("member_coupons")) {
                JsonObject c = e.getAsJsonObject();
                if (str(c, "shop_id").equals(shopId) && str(c, "mobile").equals(mobile)
                        && (statuses.isEmpty() || statuses.contains(str(c, "status")))) rows.add(c);
            }
            return reply(rows);
        });
    }

    /** Name, privilege type, free delivery and discount of a group, from the posted form. */
    static void setTeam(ShopServer.Store store, ShopServer.Req req, JsonObject team) throws ShopServer.ApiError {
        String name = req.need("team_name", "分组名称");
        String type = req.get("team_privilege_type");
        if (!type.matches("[0-2]")) throw new ShopServer.ApiError("-1", "优惠类型不正确");
        String discount = req.get("discount").trim();
        if (type.equals("1") && !discount.matches("[1-9]\\d?")) throw new ShopServer.ApiError("-1", "请输入1-99的折扣");
        for (JsonElement e : store.list("member_teams")) {
            JsonObject o = e.getAsJsonObject();
            if (o != team && str(o, "shop_id").equals(str(team, "shop_id")) && str(o, "team_name").equals(name)) {
                throw new ShopServer.ApiError("-1", "分组名称已存在");
            }
        }
        team.addProperty("team_name", name);
        team.addProperty("team_privilege_type", type);
        team.addProperty("is_free_express", req.get("is_free_express").equals("1") ? "1" : "0");
        team.addProperty("discount", type.equals("1") ? discount : "");
    }

    /** The card_info of a member in a group (blank without one). */
    static JsonObject cardInfo(JsonObject team) {
        JsonObject info = new JsonObject();
        info.addProperty("team_name", team == null ? "" : str(team, "team_name"));
        info.addProperty("discount", team == null ? "" : str(team, "discount"));
        info.addProperty("team_privilege_type", team == null ? "0" : str(team, "team_privilege_type"));
        info.addProperty("is_free_express", team == null ? "0" : str(team, "is_free_express"));
        return info;
    }

    /** A ledger of one member (recharges or points), newest first, paged by last_id. */
    static JsonObject history(ShopServer.Store store, ShopServer.Req req, String key) throws ShopServer.ApiError {
        JsonObject m = member(store, req, req.get("mem_id"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : store.list(key)) {
            if (str(e.getAsJsonObject(), "mem_id").equals(str(m, "id"))) rows.add(e.getAsJsonObject());
        }
        return reply(page(rows, req.get("last_id"), req.get("page_size")));
    }

    /** Rows sorted by id, largest first, those after last_id, at most page_size (20 when not sent). */
    static List<JsonObject> page(List<JsonObject> rows, String lastId, String pageSize) {
        rows.sort((a, b) -> compareIds(str(b, "id"), str(a, "id")));
        int size = pageSize.matches("\\d+") && Integer.parseInt(pageSize) > 0 ? Integer.parseInt(pageSize) : 20;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) {
            if (!lastId.isEmpty() && compareIds(str(r, "id"), lastId) >= 0) continue;
            if (out.size() < size) out.add(r);
        }
        return out;
    }

    static int compareIds(String a, String b) {
        return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
    }

    static JsonObject reply(List<JsonObject> rows) {
        JsonArray data = new JsonArray();
        for (JsonObject r : rows) data.add(r);
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    /** A member of the request's shop, or "-1". */
    static JsonObject member(ShopServer.Store store, ShopServer.Req req, String id) throws ShopServer.ApiError {
        String shopId = shopId(store, req);
        for (JsonElement e : store.list("members")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "id").equals(id) && str(m, "shop_id").equals(shopId)) return m;
        }
        throw new ShopServer.ApiError("-1", "会员不存在");
    }

    static JsonObject byMobile(ShopServer.Store store, String shopId, String mobile) {
        for (JsonElement e : store.list("members")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "mobile").equals(mobile) && str(m, "shop_id").equals(shopId)) return m;
        }
        return null;
    }

    static JsonObject team(ShopServer.Store store, String shopId, String id) {
        for (JsonElement e : store.list("member_teams")) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "id").equals(id) && str(t, "shop_id").equals(shopId)) return t;
        }
        return null;
    }

    /** A member as replies show it: without the card password. */
    static JsonObject shown(JsonObject m) {
        JsonObject copy = m.deepCopy();
        copy.remove("card_password");
        return copy;
    }

    static String shopId(ShopServer.Store store, ShopServer.Req req) throws ShopServer.ApiError {
        return store.shop(req).get("shop_id").getAsString();
    }

    /** A posted money amount above 0 with at most 2 decimals, or "-1". */
    static double amount(String s) throws ShopServer.ApiError {
        if (!s.trim().matches("\\d*\\.?\\d{1,2}|\\d+\\.") || Double.parseDouble(s.trim()) <= 0) {
            throw new ShopServer.ApiError("-1", "金额不正确");
        }
        return Double.parseDouble(s.trim());
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static double num(JsonObject o, String key) {
        String v = str(o, key);
        return v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }
}

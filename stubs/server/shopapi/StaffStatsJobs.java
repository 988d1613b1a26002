// Part of the shop API stand-in: cashiers and statistics.
// Cashiers: list "employees" {id, name (login), password, realname, status "0" ok | "1" disabled, shop (JSON text of
// shop ids, e.g. ["1"]), owner (account mobile)}. Statistics are counted from "orders" (ORDERS.md), "receipts"
// (direct collections, PayJobs), "members" and "member_recharges" (MEMBERS.md) over the range asked.
package shopapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves cashier accounts and shop statistics from the in-memory lists of ShopServer.Store, with
 * each handler registered by name through register. The cashier handlers list, add and edit
 * employee records in place, and update checks each id in the JSON text of the shop parameter
 * through store.shop before it saves realname, status and shop. employeeLogin turns a cashier's
 * name and password into a token whose account carries the owner's mobile and the employee id. The
 * statistics handlers share a few helpers: range reads date_start and date_end (or their body[...]
 * forms) into a half-open [start, end) span of unix seconds, and with the limit flag refuses spans
 * over 30 days. orders keeps the request shop's orders created in that span, valid and paid sort
 * them by status and pay_status, and days and slot bucket them by local day or hour. Sums are kept
 * as doubles and sent back as two-decimal strings by money, and when only body[shop_id] is sent,
 * shopId copies it into the request form as shop_id.
 */
class StaffStatsJobs {
    static final String[] PAY_TYPES = {"Alipay", "Wechat", "Balance", "Cash", "After"};
    static final long DAY = 24 * 3600;

    static void register(ShopServer s) {
        ShopServer.Store store = s.store;

        s.add("ixvetor.employee.list", req -> {
            String shopId = shopId(store, req);
            JsonArray rows = new JsonArray();
            for (JsonElement e : store.list("employees")) {
                JsonObject emp = e.getAsJsonObject();
                if (!shopsOf(emp).contains(shopId)) continue;
                JsonObject row = emp.deepCopy();
                row.remove("password");
                rows.add(row);
            }
            JsonObject reply = new JsonObject();
            reply.add("data", rows);
            return reply;
        });

        s.add("ixvetor.employee.add", req -> {
            String name = req.need("name", "登录账号");
            String password = req.need("password", "密码");
            if (store.find("employees", "name", name) != null || store.find("accounts", "mobile", name) != null) {
                throw new ShopServer.ApiError("-1", "该账号已存在");
            }
            JsonObject emp = new JsonObject();
            emp.addProperty("id", "" + store.nextId("employees", "id"));
            emp.addProperty("name", name);
            emp.addProperty("password", password);
            emp.addProperty("owner", req.account.get("mobile").getAsString());
            store.list("employees").add(emp);
            return update(store, req, emp, req.need("realname", "真实姓名"));
        });

        s.add("ixvetor.employee.update", req -> {
            JsonObject emp = store.find("employees", "id", req.need("id", "收银员"));
            if (emp == null || !emp.get("owner").getAsString().equals(req.account.get("mobile").getAsString())) {
                throw new ShopServer.ApiError("-1", "收银员不存在");
            }
            if (!req.get("password").isEmpty()) emp.addProperty("password", req.get("password"));
            return update(store, req, emp, req.get("realname").isEmpty() ? emp.get("realname").getAsString() : req.get("realname"));
        });

        // today's figures of the statistics hub
        s.add("ixvetor.order.count.by.day", req -> {
            double all = 0, real = 0, notPay = 0;
            int num = 0, valid = 0, paid = 0, unpaid = 0, people = 0;
            for (JsonObject o : orders(store, req, range(req, false))) {
                num++;
                if (!valid(o)) continue;
                valid++;
                all += num(o, "order_amt");
                people += (int) num(o, "people_number");
                if (paid(o)) {
                    paid++;
                    real += num(o, "pay_amt");
                } else {
                    unpaid++;
                    notPay += num(o, "pay_amt");
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("total_all", money(all));
            data.addProperty("total_real", money(real));
            data.addProperty("num_all", "" + num);
            data.addProperty("num_valid", "" + valid);
            data.addProperty("not_pay_total", money(notPay));
            data.addProperty("num_already_pay", "" + paid);
            data.addProperty("num_not_pay", "" + unpaid);
            data.addProperty("num_people", "" + people);
            return reply(data);
        });

        // sales: all orders, the paid ones (valid), their discounts, the refunded ones; one row a day
        // Order sources of the valid orders in the range: dine-in (lobby), own takeaway, Meituan, Ele.me.
        s.add("ixvetor.order.bill.count", req -> {
            long[] r = range(req, false);
            String[] names = {"lobby", "takeout", "meituan", "eleme"};
            int[] counts = new int[4];
            double[] totals = new double[4];
            for (JsonObject o : orders(store, req, r)) {
                if (!valid(o)) continue;
                String type = o.get("order_type").getAsString();
                int i = type.equals("2") ? 0 : type.equals("1") ? 1 : OrderJobs.str(o, "order_from").equals("MT") ? 2 : 3;
                counts[i]++;
                totals[i] += num(o, "pay_amt");
            }
            JsonObject total = new JsonObject();
            total.addProperty("real_all_total", money(totals[0] + totals[1] + totals[2] + totals[3]));
            total.addProperty("all_count", "" + (counts[0] + counts[1] + counts[2] + counts[3]));
            JsonObject row = total.deepCopy();
            for (int i = 0; i < 4; i++) {
                JsonObject source = new JsonObject();
                source.addProperty("count", counts[i]);
                source.addProperty("total", money(totals[i]));
                total.add(names[i], source);
            }
            String[] rowNames = {"lobby", "takeout", "third"};
            int[] rowCounts = {counts[0], counts[1], counts[2] + counts[3]};
            for (int i = 0; i < 3; i++) {
                JsonObject count = new JsonObject();
                count.addProperty("count", "" + rowCounts[i]);
                row.add(rowNames[i], count);
            }
            JsonArray data = new JsonArray();
            data.add(row);
            JsonObject reply = reply(data);
            reply.add("total_data", total);
            return reply;
        });

        s.add("ixvetor.order.count", req -> {
            long[] r = range(req, true);
            double all = 0, valid = 0, discount = 0, back = 0;
            int numValid = 0, numBack = 0;
            Map<String, double[]> days = days(r);
            for (JsonObject o : orders(store, req, r)) {
                all += num(o, "order_amt");
                double[] day = days.get(day(o));
                day[1] += num(o, "order_amt");
                if (paid(o)) {
                    numValid++;
                    day[0]++;
                    valid += num(o, "pay_amt");
                    discount += num(o, "order_amt") - num(o, "pay_amt");
                } else if (o.get("pay_status").getAsString().equals("2")) {
                    numBack++;
                    back += num(o, "pay_amt");
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("total_all", money(all));
            data.addProperty("total_valid", money(valid));
            data.addProperty("num_valid", "" + numValid);
            data.addProperty("total_discount", money(discount));
            data.addProperty("total_back", money(back));
            data.addProperty("num_back", "" + numBack);
            JsonArray list = new JsonArray();
            for (Map.Entry<String, double[]> d : days.entrySet()) {
                JsonObject row = new JsonObject();
                row.addProperty("day", d.getKey());
                row.addProperty("num_valid", "" + (int) d.getValue()[0]);
                row.addProperty("total_all", money(d.getValue()[1]));
                list.add(row);
            }
            data.add("day_list", list);
            return reply(data);
        });

        // paid orders by pay type
        s.add("ixvetor.order.pay.count", req -> {
            Map<String, double[]> types = new LinkedHashMap<>();
            for (String t : PAY_TYPES) types.put(t, new double[2]);
            for (JsonObject o : orders(store, req, range(req, true))) {
                double[] t = paid(o) ? types.get(payType(o)) : null;
                if (t == null) continue;
                t[0]++;
                t[1] += num(o, "pay_amt");
            }
            JsonArray rows = new JsonArray();
            for (Map.Entry<String, double[]> t : types.entrySet()) {
                JsonObject row = new JsonObject();
                row.addProperty("pay_type", t.getKey());
                row.addProperty("order_num", "" + (int) t.getValue()[0]);
                row.addProperty("pay_total", money(t.getValue()[1]));
                rows.add(row);
            }
            return reply(rows);
        });

        s.add("ixvetor.order.get.by.paytype", req -> {
            String type = req.need("pay_type", "支付方式");
            int size = Integer.parseInt(req.get("page_size").isEmpty() ? "10" : req.get("page_size"));
            int page = Integer.parseInt(req.get("page_no").isEmpty() ? "1" : req.get("page_no"));
            List<JsonObject> orders = orders(store, req, range(req, false));
            JsonArray rows = new JsonArray();
            int n = 0;
            for (int i = orders.size() - 1; i >= 0; i--) {
                JsonObject o = orders.get(i);
                if (!paid(o) || !type.equals(payType(o)) || n++ < (page - 1) * size || rows.size() >= size) continue;
                JsonObject row = new JsonObject();
                row.addProperty("create_time", Long.parseLong(o.get("create_time").getAsString()));
                row.addProperty("order_no", o.get("order_no").getAsString());
                row.addProperty("pay_amt", o.get("pay_amt").getAsString());
                rows.add(row);
            }
            return reply(rows);
        });

        // business daily: totals of the range and one row an hour or a day (body[show_type])
        s.add("ixvetor.order.daily", req -> {
            long[] r = range(req, false);
            boolean hour = req.get("body[show_type]").equals("hour");
            Map<String, double[]> rows = new LinkedHashMap<>();
            if (hour) {
                for (long t = r[0]; t < r[1]; t += 3600) rows.put(slot(t, true), new double[2]);
            } else {
                rows = days(r);
            }
            double all = 0, real = 0, discount = 0;
            int num = 0, people = 0;
            for (JsonObject o : orders(store, req, r)) {
                if (!valid(o)) continue;
                num++;
                people += (int) num(o, "people_number");
                all += num(o, "order_amt");
                double[] row = rows.get(slot(Long.parseLong(o.get("create_time").getAsString()), hour));
                if (row != null) row[0] += num(o, "order_amt");
                if (!paid(o)) continue;
                real += num(o, "pay_amt");
                discount += num(o, "order_amt") - num(o, "pay_amt");
                if (row != null) row[1] += num(o, "pay_amt");
            }
            JsonObject total = new JsonObject();
            total.addProperty("order_total", money(all));
            total.addProperty("real_total", money(real));
            total.addProperty("discount_total", money(discount));
            total.addProperty("order_num", "" + num);
            total.addProperty("people_num", "" + people);
            JsonArray data = new JsonArray();
            for (Map.Entry<String, double[]> e : rows.entrySet()) {
                JsonObject row = new JsonObject();
                row.addProperty("time", e.getKey());
                row.addProperty("order_total", money(e.getValue()[0]));
                row.addProperty("real_total", money(e.getValue()[1]));
                data.add(row);
            }
            JsonObject reply = reply(data);
            reply.add("total_data", total);
            return reply;
        });

        // income by pay way: paid orders and paid direct collections (receipts); nothing is given away here
        s.add("ixvetor.income.count", req -> {
            long[] r = range(req, false);
            Map<String, Double> sums = new LinkedHashMap<>();
            for (String t : PAY_TYPES) sums.put(t, 0.0);
            for (JsonObject o : orders(store, req, r)) {
                if (paid(o) && sums.containsKey(payType(o))) sums.put(payType(o), sums.get(payType(o)) + num(o, "pay_amt"));
            }
            String shopId = shopId(store, req);
            for (JsonElement e : store.list("receipts")) {
                JsonObject o = e.getAsJsonObject();
                String way = o.get("pay_way").getAsString();
                if (o.get("shop_id").getAsString().equals(shopId) && o.get("status").getAsString().equals("1")
                        && in(o, "create_time", r) && sums.containsKey(way)) sums.put(way, sums.get(way) + num(o, "pay_money"));
            }
            JsonObject total = new JsonObject();
            total.addProperty("alipay", money(sums.get("Alipay")));
            total.addProperty("wechat", money(sums.get("Wechat")));
            total.addProperty("balance", money(sums.get("Balance")));
            total.addProperty("cash", money(sums.get("Cash")));
            total.addProperty("zengsong", money(0));
            JsonObject reply = new JsonObject();
            reply.add("total_data", total);
            return reply;
        });

        // star waiters: the cashiers who took the valid orders of the range, by sales (Total_DESC) or orders (NUM_DESC)
        s.add("ixvetor.waiter.profit.count", req -> {
            Map<String, double[]> waiters = new LinkedHashMap<>();
            for (JsonObject o : orders(store, req, range(req, false))) {
                String id = OrderJobs.str(o, "waiter_id");
                if (id.isEmpty() || !valid(o)) continue;
                if (!waiters.containsKey(id)) waiters.put(id, new double[4]);
                double[] w = waiters.get(id);
                w[0] += num(o, "order_amt");
                if (paid(o)) w[1] += num(o, "pay_amt");
                w[2]++;
                for (JsonElement e : o.getAsJsonArray("detail")) {
                    JsonObject line = e.getAsJsonObject();
                    JsonObject p = store.find("products", "product_id", line.get("product_id").getAsString());
                    if (p != null) w[3] += num(line, "num") * num(p, "waiter_profit");
                }
            }
            List<Map.Entry<String, double[]>> sorted = new ArrayList<>(waiters.entrySet());
            int key = req.get("body[sort]").equals("NUM_DESC") ? 2 : 0;
            sorted.sort((a, b) -> Double.compare(b.getValue()[key], a.getValue()[key]));
            int limit = req.get("body[limit]").isEmpty() ? sorted.size() : Integer.parseInt(req.get("body[limit]"));
            JsonArray rows = new JsonArray();
            for (Map.Entry<String, double[]> w : sorted.subList(0, Math.min(limit, sorted.size()))) {
                JsonObject emp = store.find("employees", "id", w.getKey());
                JsonObject row = new JsonObject();
                row.addProperty("waiter_id", w.getKey());
                row.addProperty("realname", emp == null ? "" : emp.get("realname").getAsString());
                row.addProperty("headimg", "");
                row.addProperty("order_total", money(w.getValue()[0]));
                row.addProperty("real_total", money(w.getValue()[1]));
                row.addProperty("order_num", "" + (int) w.getValue()[2]);
                row.addProperty("profit", money(w.getValue()[3]));
                rows.add(row);
            }
            JsonObject reply = reply(rows);
            reply.addProperty("count", waiters.size());
            return reply;
        });

        // members: registrations and top-ups of the shop, in all and one row a day
        s.add("ixvetor.member.count", req -> {
            long[] r = range(req, true);
            String shopId = shopId(store, req);
            Map<String, double[]> days = days(r);
            int register = 0;
            double recharge = 0;
            for (JsonElement e : store.list("members")) {
                JsonObject m = e.getAsJsonObject();
                if (!m.get("shop_id").getAsString().equals(shopId) || !in(m, "create_time", r)) continue;
                register++;
                days.get(slot(Long.parseLong(m.get("create_time").getAsString()), false))[0]++;
            }
            for (JsonElement e : store.list("member_recharges")) {
                JsonObject m = e.getAsJsonObject();
                if (!m.get("shop_id").getAsString().equals(shopId) || !in(m, "create_time", r)) continue;
                recharge += num(m, "amt");
                days.get(slot(Long.parseLong(m.get("create_time").getAsString()), false))[1] += num(m, "amt");
            }
            JsonObject data = new JsonObject();
            data.addProperty("register", "" + register);
            data.addProperty("recharge", money(recharge));
            JsonArray list = new JsonArray();
            for (Map.Entry<String, double[]> d : days.entrySet()) {
                JsonObject row = new JsonObject();
                row.addProperty("day", d.getKey());
                row.addProperty("register", "" + (int) d.getValue()[0]);
                row.addProperty("recharge", money(d.getValue()[1]));
                list.add(row);
            }
            data.add("register_recharge_day_list", list);
            return reply(data);
        });

    }

    /** A cashier's login (AccountJobs' login when no account has that name): its token works on the owner's shops. */
    static JsonObject employeeLogin(ShopServer.Store store, String name, String password) throws ShopServer.ApiError {
        JsonObject emp = store.find("employees", "name", name);
        if (emp == null) throw new ShopServer.ApiError("-2001", "帐号不存在");
        if (!emp.get("password").getAsString().equals(password)) throw new ShopServer.ApiError("-2002", "密码错误");
        if (emp.get("status").getAsString().equals("1")) throw new ShopServer.ApiError("-1", "该收银员已停用");
        JsonObject account = new JsonObject();
        account.add("mobile", emp.get("owner"));
        account.add("employee_id", emp.get("id"));
        JsonArray shops = new JsonArray();
        for (String id : shopsOf(emp)) {
            JsonObject shop = store.find("shops", "shop_id", id);
            JsonObject row = new JsonObject();
            row.addProperty("mer_id", shop.get("shop_id").getAsInt());
            row.addProperty("mer_username", name);
            row.addProperty("mer_name", shop.get("shop_name").getAsString());
            row.addProperty("icon", shop.get("img").getAsString());
            shops.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", store.newToken(account));
        reply.addProperty("employee_id", emp.get("id").getAsString());
        reply.addProperty("is_employee", "1");
        reply.addProperty("mer_id", shops.size() > 0 ? shops.get(0).getAsJsonObject().get("mer_id").getAsString() : "");
        reply.add("data", shops);
        return reply;
    }

    static JsonObject update(ShopServer.Store store, ShopServer.Req req, JsonObject emp, String realname) throws ShopServer.ApiError {
        List<String> shops = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(req.need("shop", "门店")).getAsJsonArray()) shops.add(e.getAsString());
        } catch (RuntimeException e) {
            throw new ShopServer.ApiError("-1", "门店数据有误");
        }
        for (String id : shops) {
            req.form.put("shop_id", id);
            store.shop(req);
        }
        emp.addProperty("realname", realname);
        emp.addProperty("status", req.get("status").equals("1") ? "1" : "0");
        emp.addProperty("shop", req.get("shop"));
        return new JsonObject();
    }

    static List<String> shopsOf(JsonObject emp) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(emp.get("shop").getAsString()).getAsJsonArray()) ids.add(e.getAsString());
        return ids;
    }

    /** The request's shop id, sent as shop_id or body[shop_id]. */
    static String shopId(ShopServer.Store store, ShopServer.Req req) throws ShopServer.ApiError {
        if (req.get("shop_id").isEmpty()) req.form.put("shop_id", req.get("body[shop_id]"));
        return store.shop(req).get("shop_id").getAsString();
    }

    /** The shop's orders created in the range, oldest first. */
    static List<JsonObject> orders(ShopServer.Store store, ShopServer.Req req, long[] r) throws ShopServer.ApiError {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : OrderJobs.ofShop(store, "orders", shopId(store, req))) {
            if (in(o, "create_time", r)) rows.add(o);
        }
        return rows;
    }

    /**
     * The range [start, end) in unix seconds of date_start / date_end (or body[...]). Dates come as "yyyy-M-d" or
     * "yyyy-MM-dd HH:mm:ss"; a date without a time as end counts that whole day. With limit, more than 30 days is refused.
     */
    static long[] range(ShopServer.Req req, boolean limit) throws ShopServer.ApiError {
        String start = req.get("date_start").isEmpty() ? req.get("body[date_start]") : req.get("date_start");
        String end = req.get("date_end").isEmpty() ? req.get("body[date_end]") : req.get("date_end");
        long[] r = {time(start, false), time(end, true)};
        if (r[1] <= r[0]) throw new ShopServer.ApiError("-1", "结束时间须晚于开始时间");
        if (limit && r[1] - r[0] > 30 * DAY + 3600) throw new ShopServer.ApiError("-1", "最大查询区间为30天");
        return r;
    }

    static long time(String s, boolean end) throws ShopServer.ApiError {
        Matcher m = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})(?: (\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?").matcher(s.trim());
        if (!m.matches()) throw new ShopServer.ApiError("-1", "日期格式错误");
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)));
        if (m.group(4) != null) {
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(4)));
            c.set(Calendar.MINUTE, Integer.parseInt(m.group(5)));
            c.set(Calendar.SECOND, m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
        } else if (end) {
            c.add(Calendar.DATE, 1);
        }
        return c.getTimeInMillis() / 1000;
    }

    /** One empty row for each day the range touches, keyed "yyyy-MM-dd". */
    static Map<String, double[]> days(long[] r) {
        Map<String, double[]> days = new LinkedHashMap<>();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(r[0] * 1000);
        while (c.getTimeInMillis() / 1000 < r[1]) {
            days.put(slot(c.getTimeInMillis() / 1000, false), new double[2]);
            c.add(Calendar.DATE, 1);
        }
        return days;
    }

    /** The day ("yyyy-MM-dd") or hour ("HH:00") a unix time falls in. */
    static String slot(long seconds, boolean hour) {
        return new SimpleDateFormat(hour ? "HH:00" : "yyyy-MM-dd").format(new Date(seconds * 1000));
    }

    static String day(JsonObject o) {
        return slot(Long.parseLong(o.get("create_time").getAsString()), false);
    }

    static boolean in(JsonObject o, String key, long[] r) {
        String t = OrderJobs.str(o, key);
        return !t.isEmpty() && Long.parseLong(t) >= r[0] && Long.parseLong(t) < r[1];
    }

    /** Not cancelled or refunded. */
    static boolean valid(JsonObject o) {
        return !o.get("status").getAsString().equals("-4");
    }

    static boolean paid(JsonObject o) {
        return o.get("pay_status").getAsString().equals("1");
    }

    /** The pay way an order's pay_type stands for (AlipayScan and Alipay are both Alipay). */
    static String payType(JsonObject o) {
        return o.get("pay_type").getAsString().replace("Qrcode", "").replace("Scan", "");
    }

    static double num(JsonObject o, String key) {
        String v = OrderJobs.str(o, key).trim();
        return v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    static JsonObject reply(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }
}

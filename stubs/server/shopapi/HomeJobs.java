// Part of the shop API stand-in: the home screen: order counts, notices, printed-ticket marks.
package shopapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;

/**
 * Registers three jobs. The first counts the token shop's orders created between local midnight
 * and 86400 seconds later, using order_type as an index into a four-slot array (only slots 1 to 3
 * are reported). The second lists notices, adding a welcome notice to the stored list when it is
 * empty. The third writes a print result into an order's print_status object, which printStatus
 * creates with zeroed fields on first use.
 */
class HomeJobs {

    static void register(ShopServer s) {
        ShopServer.Store store = s.store;

        // today's orders of the shop by type: 2 dine-in, 1 takeaway, 3 platform
        s.add("ixvetor.order.count.by.type", req -> {
            String shopId = store.shop(req).get("shop_id").getAsString();
            Calendar day = Calendar.getInstance();
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            long start = day.getTimeInMillis() / 1000;
            int[] counts = new int[4];
            for (JsonElement e : store.list("orders")) {
                JsonObject o = e.getAsJsonObject();
                long t = Long.parseLong(o.get("create_time").getAsString());
                if (o.get("shop_id").getAsString().equals(shopId) && t >= start && t < start + 86400) {
                    counts[Integer.parseInt(o.get("order_type").getAsString())]++;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("forhere_num", "" + counts[2]);
            data.addProperty("takeout_num", "" + counts[1]);
            data.addProperty("thirdparty_num", "" + counts[3]);
            data.addProperty("server_time", "" + System.currentTimeMillis() / 1000);
            JsonObject reply = new JsonObject();
            reply.add("data", data);
            return reply;
        });

        // system notices, newest first; the service's own welcome notice when none were published
        s.addOpen("ixvetor.service.system.notice.list.get", req -> {
            JsonArray notices = store.list("notices");
            if (notices.size() == 0) {
                JsonObject n = new JsonObject();
                n.addProperty("title", "欢迎使用店管家");
                n.addProperty("content", "<p>店管家已为您的店铺开通，点餐、收银、订单均可在手机上完成。</p>");
                notices.add(n);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("count", notices.size());
            reply.add("result", notices.deepCopy());
            return reply;
        });

        // the printer reports a ticket printed: type Refund (or Confirm), status "1"
        s.add("ixvetor.order.print.status.update", req -> {
            JsonObject order = shopOrder(store, req);
            String type = req.need("type", "type").toLowerCase();
            JsonObject ps = printStatus(order);
            ps.addProperty(type + "_status", req.need("status", "status"));
            ps.addProperty(type + "_time", "" + System.currentTimeMillis() / 1000);
            return new JsonObject();
        });
    }

    /** The order named by order_no, of the request's shop. */
    static JsonObject shopOrder(ShopServer.Store store, ShopServer.Req req) throws ShopServer.ApiError {
        JsonObject order = store.find("orders", "order_no", req.need("order_no", "订单号"));
        if (order == null || !order.get("shop_id").getAsString().equals(store.shop(req).get("shop_id").getAsString())) {
            throw new ShopServer.ApiError("-1", "订单不存在");
        }
        return order;
    }

    /** The order's print state (OrderBean.print_status), created unprinted on first use. */
    static JsonObject printStatus(JsonObject order) {
        if (!order.has("print_status")) {
            JsonObject ps = new JsonObject();
            ps.addProperty("confirm_status", "0");
            ps.addProperty("refund_status", "0");
            ps.addProperty("confirm_time", "");
            ps.addProperty("refund_time", "");
            order.add("print_status", ps);
        }
        return order.getAsJsonObject("print_status");
    }
}

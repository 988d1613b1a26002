// Part of the shop API stand-in: the app's version, accounts and login.
package shopapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class AccountJobs {

    static void register(ShopServer s) {
        ShopServer.Store store = s.store;

        s.addOpen("ixvetor.service.app.version.get", req -> store.obj("version").deepCopy());

        s.addOpen("ixvetor.service.login", req -> {
            String mobile = req.need("mobile", "帐号");
            String password = req.need("password", "密码");
            JsonObject account = store.find("accounts", "mobile", mobile);
            if (account == null) return StaffStatsJobs.employeeLogin(store, mobile, password);
            if (!account.get("password").getAsString().equals(password)) {
                throw new ShopServer.ApiError("-2002", "密码错误");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("access_token", store.newToken(account));
            reply.addProperty("employee_id", "0");
            reply.addProperty("is_employee", "0");
            JsonArray shops = new JsonArray();
            for (JsonObject shop : shopsOf(store, mobile)) {
                JsonObject row = new JsonObject();
                row.addProperty("mer_id", shop.get("shop_id").getAsInt());
                row.addProperty("mer_username", mobile);
                row.addProperty("mer_name", shop.get("shop_name").getAsString());
                row.addProperty("icon", shop.get("img").getAsString());
                shops.add(row);
            }
            reply.addProperty("mer_id", shops.size() > 0 ? shops.get(0).getAsJsonObject().get("mer_id").getAsString() : "");
            reply.add("data", shops);
            return reply;
        });

        s.add("ixvetor.shop.list", req -> {
            JsonArray shops = new JsonArray();
            for (JsonObject shop : shopsOf(store, req.account.get("mobile").getAsString())) shops.add(shop);
            JsonObject reply = new JsonObject();
            reply.add("data", shops);
            return reply;
        });
    }

    /** The shops an account owns. */
    static List<JsonObject> shopsOf(ShopServer.Store store, String mobile) {
        List<JsonObject> shops = new ArrayList<>();
        for (JsonElement e : store.list("shops")) {
            JsonObject shop = e.getAsJsonObject();
            if (shop.get("owner").getAsString().equals(mobile)) shops.add(shop);
        }
        return shops;
    }
}

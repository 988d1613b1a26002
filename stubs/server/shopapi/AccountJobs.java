// Part of the shop API stand-in: the app's version, accounts, login, shops, certification, version purchase
// and feedback.
package shopapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

class AccountJobs {
    /** Host of the files the stand-in serves (images, QR codes, the APK); stubs/hosts maps it to the server. */
    static final String FILES = "http://api.example";

    static void register(ShopServer s) {
        ShopServer.Store store = s.store;
        Map<String, String> smsCodes = new HashMap<>();

        // the help centre's web page (HelpCenterActivity opens http://qa.example/?/explore/category-2)
        store.files.put("/", ("<html><head><meta charset=\"utf-8\"><title>帮助中心</title></head><body><h1>帮助中心</h1>"
                + "<p>店铺、商品、订单、会员的常见问题请联系客服。</p></body></html>").getBytes(StandardCharsets.UTF_8));

        s.addOpen("ixvetor.service.app.version.get", req -> store.obj("version").deepCopy());

        // The stand-in's own job (not the app's): publish a version, so a run can make a newer one appear.
        s.addOpen("stubs.app.version.set", req -> {
            JsonObject v = store.obj("version");
            v.addProperty("version", req.need("version", "版本"));
            if (!req.get("explain").isEmpty()) v.addProperty("explain", req.get("explain"));
            String url = v.get("download_url").getAsString();
            store.files.put(url.replaceFirst("^https?://[^/]+", ""), ("stand-in apk " + req.get("version")).getBytes(StandardCharsets.UTF_8));
            return v.deepCopy();
        });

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

        // the SMS stand-in: the code goes to the server's log instead of the phone
        s.addOpen("ixvetor.service.sms.reg", req -> {
            String mobile = req.need("mobile", "手机号");
            if (store.find("accounts", "mobile", mobile) != null) throw new ShopServer.ApiError("-1", "该手机号已注册");
            String code = String.format("%06d", new Random().nextInt(1000000));
            smsCodes.put(mobile, code);
            System.out.println("[sms] " + mobile + " " + code);
            return new JsonObject();
        });

        s.addOpen("ixvetor.service.reg", req -> {
            String mobile = req.need("mobile", "手机号");
            String code = req.need("smscode", "验证码");
            String password = req.need("password", "密码");
            if (!code.equals(smsCodes.get(mobile))) throw new ShopServer.ApiError("-1", "验证码错误");
            if (store.find("accounts", "mobile", mobile) != null) throw new ShopServer.ApiError("-1", "该手机号已注册");
            smsCodes.remove(mobile);
            JsonObject account = new JsonObject();
            account.addProperty("mobile", mobile);
            account.addProperty("password", password);
            store.list("accounts").add(account);
            return new JsonObject();
        });

        s.add("ixvetor.shop.list", req -> {
            JsonArray shops = new JsonArray();
            // a cashier's login lists only the shops the cashier works for
            List<String> cashier = req.account.has("employee_id")
                    ? StaffStatsJobs.shopsOf(store.find("employees", "id", req.account.get("employee_id").getAsString())) : null;
            for (JsonObject shop : shopsOf(store, req.account.get("mobile").getAsString())) {
                if (cashier == null || cashier.contains(shop.get("shop_id").getAsString())) shops.add(shop);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("num", "" + shops.size());
            reply.add("data", shops);
            return reply;
        });

        s.add("ixvetor.shop.status", req -> {
            String status = req.need("status", "状态");
            if (!status.equals("0") && !status.equals("1")) throw new ShopServer.ApiError("-1", "状态错误");
            store.shop(req).addProperty("status", status);
            return new JsonObject();
        });

        s.add("ixvetor.industry.get", req -> {
            JsonObject reply = new JsonObject();
            reply.add("data", industries(store));
            return reply;
        });

        s.add("ixvetor.shop.create", req -> {
            String name = req.need("name", "店铺名称");
            String industry = req.need("industry", "行业");
            industries(store);
            if (store.find("industries", "id", industry) == null) throw new ShopServer.ApiError("-1", "行业不存在");
            JsonObject shop = new JsonObject();
            shop.addProperty("shop_id", "" + store.nextId("shops", "shop_id"));
            shop.addProperty("owner", req.account.get("mobile").getAsString());
            shop.addProperty("shop_name", name);
            shop.addProperty("industry", industry);
            shop.addProperty("status", "1");
            // a new shop is not authorised until a version is bought
            shop.addProperty("auth_end", "" + System.currentTimeMillis() / 1000);
            shop.addProperty("yystart1", "08:00");
            shop.addProperty("yyend1", "22:00");
            shop.addProperty("shop_phone", req.account.get("mobile").getAsString());
            shop.addProperty("img", "");
            setAddress(shop, req);
            store.list("shops").add(shop);
            JsonObject reply = new JsonObject();
            reply.addProperty("shop_id", shop.get("shop_id").getAsString());
            return reply;
        });

        s.add("ixvetor.shop.info", req -> {
            JsonObject reply = new JsonObject();
            reply.add("data", store.shop(req).deepCopy());
            return reply;
        });

        s.add("ixvetor.shop.name.update", req -> {
            String name = req.need("name", "店铺名称");
            store.shop(req).addProperty("shop_name", name);
            return new JsonObject();
        });

        s.add("ixvetor.shop.address.update", req -> {
            req.need("province", "省份");
            setAddress(store.shop(req), req);
            return new JsonObject();
        });

        s.add("ixvetor.shop.logo.update", req -> {
            JsonObject shop = store.shop(req);
            byte[] jpeg;
            try {
                jpeg = Base64.getMimeDecoder().decode(req.need("logo_data", "图片"));
            } catch (IllegalArgumentException e) {
                throw new ShopServer.ApiError("-1", "图片格式错误");
            }
            shop.addProperty("img", keep(store, "/img/logo_" + shop.get("shop_id").getAsString(), ".jpg", jpeg));
            return new JsonObject();
        });

        s.add("ixvetor.shop.collect.qrcode.get", req -> {
            JsonObject shop = store.shop(req);
            String level = req.get("level");
            int margin = req.get("margin").isEmpty() ? 2 : Integer.parseInt(req.get("margin"));
            int size = req.get("size").isEmpty() ? 400 : Integer.parseInt(req.get("size"));
            String content = FILES + "/pay?shop_id=" + shop.get("shop_id").getAsString();
            JsonObject reply = new JsonObject();
            reply.addProperty("qrcode_url", keep(store, "/qrcode/shop_" + shop.get("shop_id").getAsString(), ".png",
                    qrPng(content, size, margin, level)));
            return reply;
        });

        s.add("ixvetor.certification.check", req -> {
            JsonObject cert = store.find("certifications", "shop_id", store.shop(req).get("shop_id").getAsString());
            // the record as submitted (the app reads its status: 0 none, 1 reviewing, 2 rejected, 3 passed, 4 banned)
            JsonObject data = cert == null ? new JsonObject() : cert.deepCopy();
            data.addProperty("status", cert == null ? 0 : cert.get("status").getAsInt());
            JsonObject reply = new JsonObject();
            reply.add("data", data);
            return reply;
        });

        s.add("ixvetor.certification.img.upload", req -> {
            byte[] img = req.files.get("img");
            if (img == null || img.length == 0) throw new ShopServer.ApiError("-1", "图片不能为空");
            JsonObject reply = new JsonObject();
            reply.addProperty("real", keep(store, "/cert/" + store.shop(req).get("shop_id").getAsString(), ".png", img));
            return reply;
        });

        s.add("ixvetor.certification.submit", req -> {
            String shopId = store.shop(req).get("shop_id").getAsString();
            req.need("type", "认证类型");
            req.need("real_name", "姓名");
            req.need("real_id", "身份证号");
            JsonObject cert = store.find("certifications", "shop_id", shopId);
            if (cert != null && cert.get("status").getAsInt() != 2) throw new ShopServer.ApiError("-1", "认证已提交");
            if (cert == null) {
                cert = new JsonObject();
                store.list("certifications").add(cert);
            }
            for (Map.Entry<String, String> f : req.form.entrySet()) {
                if (!f.getKey().matches("job|appid|access_token|time|version|sign")) cert.addProperty(f.getKey(), f.getValue());
            }
            cert.addProperty("shop_id", shopId);
            cert.addProperty("status", 1); // reviewing
            return new JsonObject();
        });

        s.add("ixvetor.system.product.list.get", req -> {
            JsonObject reply = new JsonObject();
            reply.add("data", plans(store));
            return reply;
        });

        // billing: the order is kept unpaid; no payment reaches the stand-in, so the shop's auth_end stays
        s.add("ixvetor.system.order.add", req -> {
            JsonObject shop = store.shop(req);
            plans(store);
            JsonObject plan = store.find("version_plans", "id", req.need("product_id", "版本"));
            if (plan == null) throw new ShopServer.ApiError("-1", "版本不存在");
            String payType = req.need("pay_type", "支付方式");
            if (!payType.equals("Wechat") && !payType.equals("Alipay")) throw new ShopServer.ApiError("-1", "支付方式错误");
            JsonObject order = new JsonObject();
            order.addProperty("order_no", "V" + System.currentTimeMillis() + store.list("system_orders").size());
            order.addProperty("shop_id", shop.get("shop_id").getAsString());
            order.addProperty("product_id", plan.get("id").getAsString());
            order.addProperty("price", plan.get("price").getAsString());
            order.addProperty("pay_type", payType);
            order.addProperty("paid", "0");
            store.list("system_orders").add(order);
            String time = "" + System.currentTimeMillis() / 1000;
            JsonObject reply = new JsonObject();
            if (payType.equals("Wechat")) {
                JsonObject wx = new JsonObject();
                wx.addProperty("appId", "YOUR_WX_APP_ID");
                // partnerId stays empty here as well as sign, so WeChat Pay cannot accept these
                // parameters; WeChat Pay needs the merchant number here and a sign made with the
                // merchant key.
                wx.addProperty("partnerId", "");
                wx.addProperty("prepayId", order.get("order_no").getAsString());
                wx.addProperty("nonceStr", Long.toHexString(new Random().nextLong()));
                wx.addProperty("timeStamp", Long.parseLong(time));
                wx.addProperty("package", "Sign=WXPay");
                wx.addProperty("sign", ""); // the stand-in holds no merchant key
                reply.add("wxPayData", wx);
            } else {
                JsonObject biz = new JsonObject();
                biz.addProperty("out_trade_no", order.get("order_no").getAsString());
                biz.addProperty("total_amount", plan.get("price").getAsString());
                biz.addProperty("subject", plan.get("name").getAsString());
                JsonObject ali = new JsonObject();
                // app_id stays empty here as well as sign, so Alipay cannot take this order;
                // Alipay's app payment needs the merchant's app ID and an RSA2 signature over
                // these fields.
                ali.addProperty("app_id", "");
                ali.addProperty("version", "1.0");
                ali.addProperty("sign_type", "RSA2");
                ali.addProperty("method", "alipay.trade.app.pay");
                ali.addProperty("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
                ali.addProperty("notify_url", FILES + "/notify");
                ali.addProperty("charset", "utf-8");
                ali.addProperty("biz_content", biz.toString());
                ali.addProperty("sign", ""); // the stand-in holds no merchant key
                reply.add("alipayData", ali);
            }
            return reply;
        });

        s.add("ixvetor.service.feedback", req -> {
            JsonObject f = new JsonObject();
            f.addProperty("shop_id", store.shop(req).get("shop_id").getAsString());
            f.addProperty("content", req.need("content", "反馈内容"));
            f.addProperty("time", "" + System.currentTimeMillis() / 1000);
            store.list("feedback").add(f);
            return new JsonObject();
        });

        // a VIP member's own details (members: see MemberJobs); one of mobile or pay_password a call
        s.add("ixvetor.member.info.modify", req -> {
            JsonObject m = MemberJobs.member(store, req, req.need("id", "会员"));
            if (req.form.containsKey("mobile")) {
                String mobile = req.get("mobile");
                if (!mobile.matches("1\\d{10}")) throw new ShopServer.ApiError("-1", "手机号格式错误");
                JsonObject other = MemberJobs.byMobile(store, m.get("shop_id").getAsString(), mobile);
                if (other != null && other != m) throw new ShopServer.ApiError("-1", "该手机号已是会员");
                m.addProperty("mobile", mobile);
            } else {
                m.addProperty("card_password", req.need("pay_password", "支付密码"));
                m.addProperty("isset_pay_password", "1");
            }
            return new JsonObject();
        });

        s.add("ixvetor.member.name.update", req -> {
            JsonObject m = MemberJobs.member(store, req, req.need("id", "会员"));
            m.addProperty("name", req.need("name", "姓名"));
            return new JsonObject();
        });
    }

    /** The shops an account owns; a date-form auth_end (as the seed writes it) is kept as unix seconds, as the app reads it. */
    static List<JsonObject> shopsOf(ShopServer.Store store, String mobile) {
        List<JsonObject> shops = new ArrayList<>();
        for (JsonElement e : store.list("shops")) {
            JsonObject shop = e.getAsJsonObject();
            if (!shop.get("owner").getAsString().equals(mobile)) continue;
            String end = shop.has("auth_end") ? shop.get("auth_end").getAsString() : "";
            if (end.contains("-")) {
                try {
                    end = "" + new SimpleDateFormat("yyyy-MM-dd").parse(end).getTime() / 1000;
                } catch (ParseException ex) {
                    end = "0";
                }
            }
            shop.addProperty("auth_end", end);
            shop.addProperty("auth", !end.isEmpty() && Long.parseLong(end) > System.currentTimeMillis() / 1000 ? 1 : 0);
            shops.add(shop);
        }
        return shops;
    }

    static void setAddress(JsonObject shop, ShopServer.Req req) {
        for (String k : new String[]{"province", "city", "district", "address", "lat", "lon"}) {
            if (req.form.containsKey(k)) shop.addProperty(k, req.get(k));
        }
    }

    /** Keeps a file the server then serves by GET; returns its URL. */
    static String keep(ShopServer.Store store, String base, String ext, byte[] bytes) {
        String path = base + "_" + System.nanoTime() + ext;
        store.files.put(path, bytes);
        return FILES + path;
    }

    static byte[] qrPng(String content, int size, int margin, String level) throws ShopServer.ApiError {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.MARGIN, margin);
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.values()[level.isEmpty() ? 1 : Integer.parseInt(level) % 4]);
            BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new ShopServer.ApiError("-1", "二维码生成失败");
        }
    }

    /** The industries a shop can be filed under (made on first use). */
    static JsonArray industries(ShopServer.Store store) {
        JsonArray list = store.list("industries");
        if (list.size() == 0) {
            String[] names = {"餐饮", "零售", "烘焙", "饮品", "生鲜"};
            for (int i = 0; i < names.length; i++) {
                JsonObject o = new JsonObject();
                o.addProperty("id", "" + (i + 1));
                o.addProperty("name", names[i]);
                list.add(o);
            }
        }
        return list;
    }

    /** The software versions a shop can buy (made on first use). */
    static JsonArray plans(ShopServer.Store store) {
        JsonArray list = store.list("version_plans");
        if (list.size() == 0) {
            String[][] rows = {{"1", "标准版（一年）", "698.00"}, {"2", "高级版（一年）", "1298.00"}};
            for (String[] r : rows) {
                JsonObject o = new JsonObject();
                o.addProperty("id", r[0]);
                o.addProperty("name", r[1]);
                o.addProperty("price", r[2]);
                list.add(o);
            }
        }
        return list;
    }
}

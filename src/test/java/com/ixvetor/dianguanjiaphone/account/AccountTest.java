/*
 * Drives the account screens on Robolectric against the stub server, checking both the screens and
 * what the server then holds. Each test either registers a fresh number with one new shop or logs
 * in the seeded account, then writes token and shop into the app's preferences. It then builds
 * activities, clicks views and, through waitUntil, waits for toasts, started intents or server
 * state.
 */
package com.ixvetor.dianguanjiaphone.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvetor.dianguanjiaphone.AppTestSupport;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.StubServer;
import com.ixvetor.dianguanjiaphone.activity.AuthStatusActivity;
import com.ixvetor.dianguanjiaphone.activity.BuyVersionActivity;
import com.ixvetor.dianguanjiaphone.activity.ChangeAuthActivity;
import com.ixvetor.dianguanjiaphone.activity.FirstActivity;
import com.ixvetor.dianguanjiaphone.activity.InitMapActivity;
import com.ixvetor.dianguanjiaphone.activity.ModifyShopNameActivity;
import com.ixvetor.dianguanjiaphone.activity.RebuildShopActivity;
import com.ixvetor.dianguanjiaphone.activity.RegisterActivity;
import com.ixvetor.dianguanjiaphone.activity.SettingActivity;
import com.ixvetor.dianguanjiaphone.activity.ShopListActivity;
import com.ixvetor.dianguanjiaphone.activity.ShopManagerActivity;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Registering, creating and choosing a shop, its details, certification and buying a version. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Runs after each test and fails it if the server log lists a job that arrived over plain
     * http.
     */
    @Rule
    public final TestRule sentOverTls = AppTestSupport.sentOverTls();

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = SharedPrefsUtils.getPrefs(app);
    /**
     * The random tail runs from 10000000 to 99999999, making an 11-digit number starting 139, so
     * each test most likely registers a number the server has not seen.
     */
    private final String mobile = "139" + (10000000 + new Random().nextInt(90000000));

    @Before
    public void serverUp() throws Exception {
        // Starting the server first also makes sure the log file that smsCode reads exists.
        StubServer.ensureRunning();
    }

    /** The SMS stand-in writes each code to the server's log. */
    private String smsCode() throws Exception {
        // The whole log is read on each call and the last match wins, so after a resend the newest
        // code for this number is returned. When no code was logged the result is null.
        String log = new String(Files.readAllBytes(Paths.get("target/stubs-server.log")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\\[sms\\] " + mobile + " (\\d+)").matcher(log);
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }

    /** Registers the test's phone number and logs it in with one new shop, as the screens below leave it. */
    private String newShopOwner() throws Exception {
        // The order matters: the code is requested before registering, and the login token is
        // needed to create the shop.
        AppTestSupport.post("ixvetor.service.sms.reg", "mobile", mobile);
        AppTestSupport.post("ixvetor.service.reg", "mobile", mobile, "smscode", smsCode(), "password", "abc123");
        String token = AppTestSupport.post("ixvetor.service.login", "mobile", mobile, "password", "abc123").get("access_token").getAsString();
        String shopId = AppTestSupport.post("ixvetor.shop.create", "access_token", token, "name", "新店", "industry", "1",
                "province", "广东省", "city", "深圳市", "district", "南山区", "address", "科技园1号", "lat", "22.5", "lon", "113.9")
                .get("shop_id").getAsString();
        // Only the token, shop id and shop name are stored, which the screens below read for the
        // current shop.
        SharedPrefsUtils.putString(prefs, "TOKEN", token);
        SharedPrefsUtils.putString(prefs, "SHOPID", shopId);
        SharedPrefsUtils.putString(prefs, "SHOPNAME", "新店");
        return token;
    }

    private JsonObject myShop(String token) throws Exception {
        // Takes the first shop listed, which for a newShopOwner account is its only shop.
        return AppTestSupport.post("ixvetor.shop.list", "access_token", token).getAsJsonArray("data").get(0).getAsJsonObject();
    }

    private Intent nextStarted() throws Exception {
        // The one-element array lets the lambda keep the intent it polled, since a lambda cannot
        // assign a local variable.
        final Intent[] next = new Intent[1];
        AppTestSupport.waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void registerWithTheSmsCodeThenCreateAShop() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.tv_phone_num)).setText(mobile);
        // The success toast shows the code request has been handled, so smsCode can find the code
        // in the log.
        register.findViewById(R.id.tv_get_code).performClick();
        AppTestSupport.waitUntil(() -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        String code = smsCode();
        ((EditText) register.findViewById(R.id.et_pwd)).setText("abc123");
        ((EditText) register.findViewById(R.id.et_note)).setText(code.equals("000000") ? "111111" : "000000");
        // The first attempt uses a code sure to differ from the real one (111111 when the real one
        // is 000000) and must give 验证码错误. Only then is the logged code entered.
        register.findViewById(R.id.tv_next_step).performClick();
        AppTestSupport.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) register.findViewById(R.id.et_note)).setText(code);
        register.findViewById(R.id.tv_next_step).performClick();
        Intent toShop = nextStarted();
        assertEquals(RebuildShopActivity.class.getName(), toShop.getComponent().getClassName());

        RebuildShopActivity build = Robolectric.buildActivity(RebuildShopActivity.class, toShop).setup().get();
        // The new-shop screen loads its industries on start; this toast shows they arrived before
        // the type list is opened.
        AppTestSupport.waitUntil(() -> "获取行业成功".equals(ShadowToast.getTextOfLatestToast()));
        String token = SharedPrefsUtils.getString(prefs, "TOKEN");
        ((EditText) build.findViewById(R.id.et_shop_name)).setText("面馆");
        build.findViewById(R.id.et_shop_type).performClick();
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.lv_type);
        // Row 1 is shown as 零售 and, as checked below, saved on the server as industry 2.
        shadowOf(types).performItemClick(1);
        assertEquals("零售", ((TextView) build.findViewById(R.id.et_shop_type)).getText().toString());
        build.findViewById(R.id.tv_address).performClick();
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(InitMapActivity.class.getName(), map.getComponent().getClassName());
        // The map must open once with key 1. The test then answers it with request code 22 and the
        // picked address fields, as the map screen would.
        assertEquals(1, map.getIntExtra("key", 0));
        assertEquals(null, shadowOf(app).getNextStartedActivity()); // the map opens once
        shadowOf(build).receiveResult(map, 22, new Intent().putExtra("mProvince", "广东省").putExtra("mCity", "深圳市")
                .putExtra("mDistrict", "南山区").putExtra("mAddress", "科技园").putExtra("mLon", "113.9").putExtra("mLat", "22.5"));
        ((EditText) build.findViewById(R.id.et_address_detail)).setText("2号");
        build.findViewById(R.id.tv_finish).performClick();
        assertEquals(ShopListActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Reading the shop back from the server proves the form values were sent, not just shown.
        JsonObject shop = myShop(token);
        assertEquals("面馆", shop.get("shop_name").getAsString());
        assertEquals("2", shop.get("industry").getAsString());
        assertEquals("科技园2号", shop.get("address").getAsString());
        assertEquals("113.9", shop.get("lon").getAsString());
    }

    @Test
    public void aNewShopIsListedAsExpiredAndItsRenewalStaysUnpaid() throws Exception {
        String token = newShopOwner();
        ShopListActivity list = Robolectric.buildActivity(ShopListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rl_shoplist);
        AppTestSupport.waitUntil(() -> rows.getChildCount() == 1);
        assertEquals("新店", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // a new shop has no authorisation yet: renewing buys a version, which the stand-in leaves unpaid
        assertEquals("店铺已过期", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());
        // A shop with no authorisation is listed as expired, and its renewal button opens
        // BuyVersionActivity.
        rows.getChildAt(0).findViewById(R.id.tv_statue).performClick();
        Intent buy = shadowOf(app).getNextStartedActivity();
        assertEquals(BuyVersionActivity.class.getName(), buy.getComponent().getClassName());
        // auth_end is read before buying so the test can show the unpaid order leaves it
        // unchanged.
        String authEnd = myShop(token).get("auth_end").getAsString();
        BuyVersionActivity version = Robolectric.buildActivity(BuyVersionActivity.class, buy).setup().get();
        // The 698.00 price shows the versions have loaded before WeChat pay is picked and the
        // order placed.
        AppTestSupport.waitUntil(() -> "698.00".equals(((TextView) version.findViewById(R.id.tv_version_price)).getText().toString()));
        version.findViewById(R.id.iv_weixin_check).performClick();
        version.findViewById(R.id.tv_buy).performClick();
        // The buy screen closes, yet auth_end and auth stay as before because the order is never
        // paid.
        AppTestSupport.waitUntil(version::isFinishing);
        assertEquals(authEnd, myShop(token).get("auth_end").getAsString());
        assertEquals(0, myShop(token).get("auth").getAsInt());

        // Choosing an expired shop only shows a toast and starts no screen.
        rows.getChildAt(0).performClick();
        assertEquals("当前店铺授权已过期", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anAuthorisedShopIsClosedOpenedAndChosen() throws Exception {
        String token = AppTestSupport.loginSeededShop();
        ShopListActivity list = Robolectric.buildActivity(ShopListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rl_shoplist);
        // The seeded account has two shops; the first row is the one switched and then chosen.
        AppTestSupport.waitUntil(() -> rows.getChildCount() == 2);
        // Closes the shop (0), then opens it again (1), confirming each change in the dialog. Each
        // pass waits for the server status, then the row icon, so the shop ends open.
        for (String status : new String[]{"0", "1"}) {
            rows.getChildAt(0).findViewById(R.id.iv_status).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
            AppTestSupport.waitUntil(() -> status.equals(myShop(token).get("status").getAsString()));
            int icon = status.equals("1") ? R.mipmap.shop_list_open : R.mipmap.shop_list_close; // and the row shows it
            AppTestSupport.waitUntil(() -> icon == shadowOf(((ImageView) rows.getChildAt(0).findViewById(R.id.iv_status)).getDrawable()).getCreatedFromResId());
        }
        // Choosing an open, authorised shop starts FirstActivity and stores its id and name in
        // preferences.
        rows.getChildAt(0).performClick();
        assertEquals(FirstActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", SharedPrefsUtils.getString(prefs, "SHOPID"));
        assertEquals("示例小店", SharedPrefsUtils.getString(prefs, "SHOPNAME"));
    }

    @Test
    public void shopDetailsShowTheShopAndRenameIt() throws Exception {
        String token = newShopOwner();
        ShopManagerActivity manager = Robolectric.buildActivity(ShopManagerActivity.class).setup().get();
        // The details load asynchronously; an address containing the district shows they have
        // arrived.
        AppTestSupport.waitUntil(() -> ((TextView) manager.findViewById(R.id.tv_shop_adress)).getText().toString().contains("南山区"));
        assertEquals("新店", ((TextView) manager.findViewById(R.id.tv_shop_name)).getText().toString());
        manager.findViewById(R.id.rl_shop_name).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ModifyShopNameActivity.class.getName(), next.getComponent().getClassName());

        Activity rename = Robolectric.buildActivity(ModifyShopNameActivity.class, next).setup().get();
        ((EditText) rename.findViewById(R.id.et_shop_name)).setText("老店");
        // Saving closes the rename screen and updates both the server and the stored shop name.
        rename.findViewById(R.id.tv_right).performClick();
        AppTestSupport.waitUntil(rename::isFinishing);
        assertEquals("老店", myShop(token).get("shop_name").getAsString());
        assertEquals("老店", SharedPrefsUtils.getString(prefs, "SHOPNAME"));
    }

    @Test
    public void certificationStatusFollowsWhatWasSubmitted() throws Exception {
        String token = newShopOwner();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A condition that is already true makes waitUntil simply run the main looper's pending
        // work once.
        AppTestSupport.waitUntil(() -> true);
        // Before any submission the certification row opens ChangeAuthActivity.
        setting.findViewById(R.id.rl_set_auth).performClick();
        assertEquals(ChangeAuthActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The submission goes straight to the server, so the screens built next must read the
        // pending state from it.
        AppTestSupport.post("ixvetor.certification.submit", "access_token", token, "type", "个人", "real_name", "张三",
                "real_id", "440300199001011234", "contact_tel", mobile);
        Robolectric.buildActivity(ChangeAuthActivity.class).setup();
        // With a submission under review, ChangeAuthActivity shows 认证中，请耐心等待.
        AppTestSupport.waitUntil(() -> "认证中，请耐心等待".equals(ShadowToast.getTextOfLatestToast()));
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AppTestSupport.waitUntil(() -> true);
        again.findViewById(R.id.rl_set_auth).performClick();
        Intent status = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthStatusActivity.class.getName(), status.getComponent().getClassName());
        // Once a submission exists, the same row opens AuthStatusActivity with status 1 instead.
        assertEquals(1, status.getIntExtra("status", 0));
        // A second submission, sent without contact_tel, is refused with code -1.
        assertEquals("-1", AppTestSupport.post("ixvetor.certification.submit", "access_token", token, "type", "个人",
                "real_name", "张三", "real_id", "440300199001011234").get("code").getAsString());
    }
}

/*
 * Robolectric tests that drive the home screen (FirstActivity) against the backend reached through
 * AppTestSupport.post, then compare what the screen shows, starts or stops with what that backend
 * answers for the same request. Each test logs in the seeded shop and seeds any orders, printers
 * or preference switches the screen reads. Only then does it build the activity, and it polls with
 * waitUntil wherever the screen fills its views from replies that arrive later. The private
 * helpers wrap three backend calls: placing an order, reading an order's full info and reading
 * what the kitchen printer endpoint recorded.
 */
package com.ixvetor.dianguanjiaphone.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixvetor.dianguanjiaphone.AppTestSupport;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.StubServer;
import com.ixvetor.dianguanjiaphone.activity.CustomScanAct;
import com.ixvetor.dianguanjiaphone.activity.FirstActivity;
import com.ixvetor.dianguanjiaphone.activity.LoginActivity;
import com.ixvetor.dianguanjiaphone.activity.VerificationDetailActivity;
import com.ixvetor.dianguanjiaphone.bean.PrintMachinBean;
import com.ixvetor.dianguanjiaphone.bean.VericationDetailbean;
import com.ixvetor.dianguanjiaphone.utils.CheckService;
import com.ixvetor.dianguanjiaphone.utils.NewOrderPrintService;
import com.ixvetor.dianguanjiaphone.utils.PreferenceHelper;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The rule object comes from AppTestSupport and JUnit applies it around every test in this
     * class.
     */
    @Rule
    public final TestRule sentOverTls = AppTestSupport.sentOverTls();

    /**
     * JUnit runs this before each test, so every test starts from the same AppTestSupport setup.
     */
    @Before
    public void hostDevices() {
        AppTestSupport.hostDevices();
    }

    @Test
    public void homeShowsTodaysFiguresNoticeAndShop() throws Exception {
        String token = AppTestSupport.loginSeededShop();
        newOrder(token, "2");
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        JsonObject counts = AppTestSupport.post("ixvetor.order.count.by.type", "access_token", token, "shop_id", "1", "day", "")
                .getAsJsonObject("data");
        String notice = AppTestSupport.post("ixvetor.service.system.notice.list.get", "shop_id", "1")
                .getAsJsonArray("result").get(0).getAsJsonObject().get("title").getAsString();
        TextView dineIn = home.findViewById(R.id.tv_tangshi_count);
        TextView noticeText = home.findViewById(R.id.tv_notice);
        View overdue = home.findViewById(R.id.rl_overdue_notice);
        // All three conditions are waited on together: both texts filled and the overdue notice
        // hidden. Reading any of them earlier could see the layout's initial state.
        AppTestSupport.waitUntil(() -> dineIn.getText().length() > 0 && noticeText.getText().length() > 0
                && overdue.getVisibility() == View.GONE);
        // This guards against a pass where both sides are "0". It relies on the type "2" order
        // placed above being counted in forhere_num.
        assertNotEquals("0", counts.get("forhere_num").getAsString());
        assertEquals(counts.get("forhere_num").getAsString(), dineIn.getText().toString());
        assertEquals(counts.get("takeout_num").getAsString(),
                ((TextView) home.findViewById(R.id.tv_waimai_count)).getText().toString());
        assertEquals(notice, noticeText.getText().toString());
        assertEquals("示例小店", ((TextView) home.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void expiredLoginGoesToLogin() throws Exception {
        AppTestSupport.loginSeededShop();
        SharedPreferences prefs = SharedPrefsUtils.getPrefs(RuntimeEnvironment.getApplication());
        SharedPrefsUtils.putString(prefs, "TOKEN", "expired");
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // The screen finishes on its own once the rejection arrives; the checks below expect it to
        // start LoginActivity, blank the stored token and toast the backend's message.
        AppTestSupport.waitUntil(home::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SharedPrefsUtils.getString(prefs, "TOKEN"));
        // The expected toast text is the info field the backend returns for the same expired
        // token, so the message is not hard-coded here.
        assertEquals(AppTestSupport.post("ixvetor.shop.info", "access_token", "expired").get("info").getAsString(),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceExitsAndStopsTheNetworkWatch() throws Exception {
        AppTestSupport.loginSeededShop();
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // CheckService must be among the services started during setup; the final assertion
        // expects that same service to be stopped.
        assertTrue(shadowOf(home).getAllStartedServices().stream()
                .anyMatch(i -> i.getComponent().getClassName().equals(CheckService.class.getName())));
        // The first back press only toasts and leaves the activity running. The second one
        // finishes it and stops the service.
        home.onBackPressed();
        assertEquals("再次点击退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertEquals(CheckService.class.getName(), shadowOf(home).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void scannedCouponCodeOpensItsDetail() throws Exception {
        String token = AppTestSupport.loginSeededShop();
        String code = "800001000001";
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        home.findViewById(R.id.rl_verification).performClick();
        Intent scan = shadowOf(home).getNextStartedActivity();
        assertEquals(CustomScanAct.class.getName(), scan.getComponent().getClassName());
        // receiveResult delivers the result for the exact intent the screen started, as
        // Robolectric does not run CustomScanAct itself.
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        // peek leaves the intent queued so that getNextStartedActivity below can still take it.
        AppTestSupport.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(VerificationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(code, detail.getStringExtra("code"));
        // The bean passed under "DATA" must carry the same title that the coupon code lookup
        // returns from the backend for this code.
        VericationDetailbean.DataBean data = (VericationDetailbean.DataBean) detail.getSerializableExtra("DATA");
        assertEquals(AppTestSupport.post("ixvetor.wechat.card.code.info.get", "access_token", token, "code", code)
                .getAsJsonObject("data").get("title").getAsString(), data.getTitle());
    }

    @Test
    public void newOrderReachesHomeOnce() throws Exception {
        String token = AppTestSupport.loginSeededShop();
        String no = newOrder(token, "1");
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        TextView badge = home.findViewById(R.id.order_red_circle);
        AppTestSupport.waitUntil(() -> badge.getText().toString().equals("1"));
        assertEquals(View.VISIBLE, badge.getVisibility());
        // the 30 s poll of the service finds nothing new: the badge goes
        Robolectric.buildService(NewOrderPrintService.class).create();
        AppTestSupport.waitUntil(() -> badge.getVisibility() == View.GONE);
        // Without ReMode set, the order is still at status "1" after it has reached home and the
        // badge has cleared.
        assertEquals("1", order(token, no).get("status").getAsString());
    }

    @Test
    public void newOrderIsConfirmedInAutoPrintMode() throws Exception {
        String token = AppTestSupport.loginSeededShop();
        new PreferenceHelper(RuntimeEnvironment.getApplication(), "initUserData").putBoolean("ReMode", true);
        String no = newOrder(token, "1");
        Robolectric.buildActivity(FirstActivity.class).setup();
        AppTestSupport.waitUntil(() -> order(token, no).get("status").getAsString().equals("2"));
        // no paired Bluetooth printer: the receipt is not printed
        assertEquals("没有连接到蓝牙设备", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refundTicketPrintedOnce() throws Exception {
        String token = AppTestSupport.loginSeededShop();
        PrintMachinBean kitchen = new PrintMachinBean();
        kitchen.setName("后厨");
        kitchen.setIP(StubServer.IP);
        kitchen.setShop_name("示例小店");
        kitchen.setFoodCount(true);
        kitchen.setAreaName(new Integer[]{1});
        PreferenceHelper.putList(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(kitchen)), "printMachinBeanList");
        new PreferenceHelper(RuntimeEnvironment.getApplication(), "initUserData").putBoolean("isBackOrder", true);
        String no = newOrder(token, "2");
        AppTestSupport.post("ixvetor.order.pay", "access_token", token, "order_no", no, "true_pay", "18.00", "pay_type", "Cash");
        AppTestSupport.post("ixvetor.order.refund.apply", "access_token", token, "order_no", no, "trade_type", "Trade",
                "auto_audit", "1", "remark", "");
        // The count is taken before the activity starts, so entries left by earlier connections do
        // not matter. Exactly one new entry must appear, at index before.
        int before = printed().size();
        Robolectric.buildActivity(FirstActivity.class).setup();
        // The test waits on refund_status "1" in the order's print_status before reading the
        // printer list, so the list is read only after the app has reported the print.
        AppTestSupport.waitUntil(() -> order(token, no).getAsJsonObject("print_status").get("refund_status").getAsString().equals("1"));
        JsonArray tickets = printed();
        assertEquals(before + 1, tickets.size());
        assertTrue(tickets.get(before).getAsJsonObject().get("text").getAsString().contains("订单已退！（总单）"));
    }

    /**
     * Places a one-dish order at price 18 for shop 1 with the given type and returns its order_no.
     * The refund test pays 18.00 against this order.
     */
    private static String newOrder(String token, String type) throws Exception {
        return AppTestSupport.post("ixvetor.order.add", "access_token", token, "shop_id", "1", "type", type,
                "products", "[{\"id\":\"1\",\"name\":\"宫保鸡丁\",\"product_type\":\"1\",\"num\":\"1\",\"price\":\"18\"}]")
                .get("order_no").getAsString();
    }

    /**
     * Returns the data object of the order's full info. Tests read status and
     * print_status.refund_status from it.
     */
    private static JsonObject order(String token, String no) throws Exception {
        return AppTestSupport.post("ixvetor.order.fullinfo.get", "access_token", token, "order_no", no).getAsJsonObject("data");
    }

    // what the kitchen printer stand-in received, one entry per connection
    private static JsonArray printed() throws Exception {
        return AppTestSupport.post("stubs.printer.received").getAsJsonArray("data");
    }
}

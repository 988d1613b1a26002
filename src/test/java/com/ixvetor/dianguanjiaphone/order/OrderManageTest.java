/*
 * Drives the order-management screens under Robolectric and checks each outcome twice: once on
 * screen (button texts, toasts, list rows, result intents) and once in the order read back through
 * ixvetor.order.fullinfo.get. Each test creates its own orders with addOrder. It opens detail
 * screens through open, which puts the server's current order into the "orderbean" extra, and then
 * taps views by id. The assertions show these status values: "1" pending, "2" accepted, "3" sent
 * out, "4" done and "-4" cancelled or refunded. Work that finishes later is awaited with
 * AppTestSupport.waitUntil on a visible condition.
 */
package com.ixvetor.dianguanjiaphone.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.dianguanjiaphone.AppTestSupport;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.CourierManagerActivity;
import com.ixvetor.dianguanjiaphone.activity.FoodBackActivity;
import com.ixvetor.dianguanjiaphone.activity.LoginActivity;
import com.ixvetor.dianguanjiaphone.activity.OderDetailActivity;
import com.ixvetor.dianguanjiaphone.activity.OrderDetailActivity;
import com.ixvetor.dianguanjiaphone.activity.OrderManagerActivity;
import com.ixvetor.dianguanjiaphone.activity.OutOrderDetailActivity;
import com.ixvetor.dianguanjiaphone.activity.ReminderActivity;
import com.ixvetor.dianguanjiaphone.activity.ReminderRecordActivity;
import com.ixvetor.dianguanjiaphone.activity.ScreenActivity;
import com.ixvetor.dianguanjiaphone.activity.ScreenOrderActivity;
import com.ixvetor.dianguanjiaphone.bean.OrderBean;
import com.ixvetor.dianguanjiaphone.fragment.SoldOrderFragment;
import com.ixvetor.dianguanjiaphone.utils.DateUtils2;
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

import java.util.ArrayList;

/** Order management: lists, filter, dine-in and takeaway detail, urges and dish returns, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderManageTest {
    @Rule
    public final TestRule sentOverTls = AppTestSupport.sentOverTls();

    /**
     * Access token of the seeded shop, set before each test and sent as access_token in every
     * direct call, so the checks read the same shop the screens act on.
     */
    private String token;

    /**
     * Each test starts logged in to the seeded shop. The screens take their own login from the
     * app's stored prefs, which is why the expired-login test can break it by overwriting TOKEN
     * there.
     */
    @Before
    public void login() throws Exception {
        token = AppTestSupport.loginSeededShop();
        AppTestSupport.hostDevices();
    }

    /**
     * A type "1" order passes through the dine-in detail screen twice. The first tap on
     * btn_conform2 moves it from "1" to "2" and closes with page "jiedan". The second opening
     * shows a different label on the same button and moves it to "4" with page "succ".
     */
    @Test
    public void pendingOrderIsAcceptedThenDoneInTheDetailScreen() throws Exception {
        String no = addOrder("1");
        // open builds a new screen from the order as the server holds it now, so each opening
        // reflects the status left by the step before.
        Activity detail = open(OderDetailActivity.class, no);
        assertEquals("接单", ((TextView) detail.findViewById(R.id.btn_conform2)).getText().toString());
        detail.findViewById(R.id.btn_conform2).performClick();
        // Waiting for isFinishing before reading the order back keeps the status check after the
        // screen's own call.
        AppTestSupport.waitUntil(detail::isFinishing);
        assertEquals("jiedan", shadowOf(detail).getResultIntent().getStringExtra("page"));
        assertEquals("2", order(no).get("status").getAsString());

        // A new instance is needed because the first one has finished.
        detail = open(OderDetailActivity.class, no);
        assertEquals("完成", ((TextView) detail.findViewById(R.id.btn_conform2)).getText().toString());
        detail.findViewById(R.id.btn_conform2).performClick();
        AppTestSupport.waitUntil(detail::isFinishing);
        assertEquals("succ", shadowOf(detail).getResultIntent().getStringExtra("page"));
        assertEquals("4", order(no).get("status").getAsString());
    }

    /**
     * The same rl_pay view first accepts a takeaway order ("1" to "2"). On a second opening it
     * leads to a dialog, where ll_shop followed by tv_confirm starts CourierManagerActivity to
     * pick a courier.
     */
    @Test
    public void takeawayIsAcceptedAndSentOutByTheChosenCourier() throws Exception {
        String no = addOrder("1");
        Activity detail = open(OutOrderDetailActivity.class, no);
        detail.findViewById(R.id.rl_pay).performClick();
        AppTestSupport.waitUntil(detail::isFinishing);
        assertEquals("2", order(no).get("status").getAsString());

        detail = open(OutOrderDetailActivity.class, no);
        assertEquals("配送", ((TextView) detail.findViewById(R.id.tv_complete)).getText().toString());
        detail.findViewById(R.id.rl_pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_shop).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // getNextStartedActivity consumes the started intent, and receiveResult needs that same
        // intent to deliver the result.
        Intent pick = shadowOf(detail).getNextStartedActivity();
        assertEquals(CourierManagerActivity.class.getName(), pick.getComponent().getClassName());
        // the courier list's result, as CourierManagerActivity sends it for a picked courier
        Intent picked = new Intent().putExtra("courier_name", "张三").putExtra("courier_mobile", "13900000000");
        // The pick comes back under request code 22 with the courier's name and mobile extras.
        // From these the screen sends the order out itself and finishes with page "express".
        shadowOf(detail).receiveResult(pick, 22, picked);
        AppTestSupport.waitUntil(detail::isFinishing);
        assertEquals("express", shadowOf(detail).getResultIntent().getStringExtra("page"));
        JsonObject sent = order(no);
        assertEquals("3", sent.get("status").getAsString());
        // The chosen courier is expected as the first entry of the order's "express" array, next
        // to status "3".
        JsonObject express = sent.getAsJsonArray("express").get(0).getAsJsonObject();
        assertEquals("张三", express.get("courier_name").getAsString());
        assertEquals("13900000000", express.get("courier_mobile").getAsString());
    }

    /**
     * A whole-order return acts two ways. On an unpaid order it only cancels, shown by a toast and
     * status "-4". On a paid order it also refunds and finishes with page "cancel".
     */
    @Test
    public void unpaidOrderIsCancelledAndPaidOrderRefunded() throws Exception {
        String unpaid = addOrder("2");
        Activity detail = open(OrderDetailActivity.class, unpaid);
        wholeOrderBack(detail);
        AppTestSupport.waitUntil(detail::isFinishing);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertEquals("-4", order(unpaid).get("status").getAsString());

        String paid = addOrder("2");
        // The order is paid directly through the API for 36.00, which is addOrder's 2 x 18 with no
        // extra lines.
        AppTestSupport.post("ixvetor.order.pay", "access_token", token, "order_no", paid, "true_pay", "36.00", "pay_type", "Cash");
        detail = open(OrderDetailActivity.class, paid);
        wholeOrderBack(detail);
        AppTestSupport.waitUntil(detail::isFinishing);
        assertEquals("cancel", shadowOf(detail).getResultIntent().getStringExtra("page"));
        JsonObject refunded = order(paid);
        assertEquals("-4", refunded.get("status").getAsString());
        // pay_status is expected to move to "2" alongside the cancelled status.
        assertEquals("2", refunded.get("pay_status").getAsString());
        // The refund is looked up as a Trade refund by the paid order number. Its first entry must
        // carry the full 36.00 and status "3".
        JsonObject refund = AppTestSupport.post("ixvetor.order.refund.list.get", "access_token", token, "trade_type", "Trade",
                "out_trade_no", paid, "last_refund_no", "", "page_size", "20").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("36.00", refund.get("money").getAsString());
        assertEquals("3", refund.get("status").getAsString());
    }

    /**
     * With COLA the order has two lines. ll_cui_all in the manage dialog urges the whole order,
     * and ReminderActivity (reached through ll_cui) urges a single line. ReminderRecordActivity
     * must then list both urges.
     */
    @Test
    public void wholeOrderUrgeSingleDishUrgeAndTheirRecords() throws Exception {
        String no = addOrder("2", COLA);
        Activity detail = open(OrderDetailActivity.class, no);
        detail.findViewById(R.id.rl_order_manager).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_cui_all).performClick();
        AppTestSupport.waitUntil(() -> "催单成功".equals(ShadowToast.getTextOfLatestToast()));

        // dishScreen waits until both lines are loaded before opening, so the reminder list has a
        // row for each.
        Activity reminder = Robolectric.buildActivity(ReminderActivity.class, dishScreen(detail, R.id.ll_cui)).setup().get();
        ListView list = reminder.findViewById(R.id.prlv_nomal);
        // Row 1 is the cola line added by COLA; the urge list checked below confirms it as a
        // "Single" urge naming that product.
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_status).performClick();
        AppTestSupport.waitUntil(() -> "催菜成功".equals(ShadowToast.getTextOfLatestToast()));

        Intent records = new Intent(RuntimeEnvironment.getApplication(), ReminderRecordActivity.class).putExtra("orderNo", no);
        Activity record = Robolectric.buildActivity(ReminderRecordActivity.class, records).setup().get();
        // The records sit inside a PullToRefreshListView, so rows and header/footer counts come
        // from its refreshable view.
        ListView recordList = ((PullToRefreshListView) record.findViewById(R.id.prlv_nomal)).getRefreshableView();
        AppTestSupport.waitUntil(() -> "数据获取成功".equals(ShadowToast.getTextOfLatestToast()));
        // Subtracting header and footer rows leaves exactly two records: the whole-order urge and
        // the single-dish urge.
        assertEquals(2, recordList.getAdapter().getCount() - recordList.getHeaderViewsCount() - recordList.getFooterViewsCount());
        JsonArray urges = AppTestSupport.post("ixvetor.order.urge.request.list.get", "access_token", token,
                "order_no", no, "status", "1").getAsJsonArray("data");
        // Entry 1 is expected to be the single-dish urge, following the whole-order one.
        assertEquals("Single", urges.get(1).getAsJsonObject().get("type").getAsString());
        assertEquals("可乐", urges.get(1).getAsJsonObject().get("product_name").getAsString());
    }

    /**
     * One cola is returned through FoodBackActivity. The return dialog's count is lowered once
     * with iv_jian before btn_back_num confirms, so exactly one of the two colas goes back.
     */
    @Test
    public void dishReturnLowersTheLineAndShowsInTheEditHistory() throws Exception {
        String no = addOrder("2", COLA);
        Activity back = Robolectric.buildActivity(FoodBackActivity.class, dishScreen(open(OrderDetailActivity.class, no), R.id.ll_back)).setup().get();
        ListView list = back.findViewById(R.id.prlv_nomal);
        // Row 1 is the cola line, as in the urge test.
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_status).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_jian).performClick();
        dialog.findViewById(R.id.btn_back_num).performClick();
        AppTestSupport.waitUntil(() -> "退菜成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonArray lines = order(no).getAsJsonArray("detail");
        // The 2 x 18 line is untouched, and the cola line drops from 2 to 1.
        assertEquals("2", lines.get(0).getAsJsonObject().get("num").getAsString());
        assertEquals("1", lines.get(1).getAsJsonObject().get("num").getAsString());
        // Worked: 2 x 18 + 1 x 5 = 36 + 5 = 41.00.
        assertEquals("41.00", order(no).get("order_amt").getAsString());

        Activity detail = open(OrderDetailActivity.class, no);
        TextView records = detail.findViewById(R.id.tv_order_product_record);
        // Once the reopened detail screen has loaded, its edit-history count shows the one return.
        AppTestSupport.waitUntil(() -> "1".equals(records.getText().toString()));
    }

    @Test
    public void pendingTabListsTodaysOrdersAndSearchesByKey() throws Exception {
        // Two pending orders, so that the search has one to leave out.
        String first = addOrder("1");
        String second = addOrder("1");
        OrderManagerActivity manager = Robolectric.buildActivity(OrderManagerActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) manager.findViewById(R.id.prlv_nomal)).getRefreshableView();
        // rows reads order numbers out of the adapter, and the wait lasts until the first load has
        // shown both orders.
        AppTestSupport.waitUntil(() -> rows(list).contains(first) && rows(list).contains(second));
        EditText search = manager.findViewById(R.id.ev_search);
        search.setText(second);
        shadowOf(manager).setCurrentFocus(search); // the host's activity keeps no focus of its own
        // Enter on the focused search field searches by the typed order number; the list must then
        // hold just that row.
        manager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppTestSupport.waitUntil(() -> rows(list).size() == 1 && rows(list).contains(second));

        // a row opens its detail screen; a result without "page" keeps the tab, "cancel" shows the returns tab
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        // A type "1" row opens the takeaway detail screen, OutOrderDetailActivity.
        Intent opened = shadowOf(manager).getNextStartedActivity();
        assertEquals(OutOrderDetailActivity.class.getName(), opened.getComponent().getClassName());
        // An empty result intent leaves the pager on tab 0.
        shadowOf(manager).receiveResult(opened, Activity.RESULT_OK, new Intent());
        ViewPager pager = manager.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        // The order is cancelled on the server first, so the returns tab has it to show when it is
        // switched to.
        AppTestSupport.post("ixvetor.order.cancel", "access_token", token, "order_no", second);
        shadowOf(manager).receiveResult(opened, Activity.RESULT_OK, new Intent().putExtra("page", "cancel"));
        // Tab 4 is the returns tab, reached by the "cancel" page.
        assertEquals(4, pager.getCurrentItem());
        // The number of today's "-4" orders is taken straight from the API, up to a page of 40.
        int returned = AppTestSupport.post("ixvetor.order.sold.increment.get", "access_token", token, "status", "-4",
                "start_date", DateUtils2.getTodayStart(), "end_date", DateUtils2.getTodayEnd(), "key", "",
                "page_no", "1", "page_size", "40").getAsJsonArray("data").size();
        RecyclerView returns = SoldOrderFragment.getInstance().getView().findViewById(R.id.rl_order);
        // The check is ">=" rather than equality because the tab's list adds a footer row (see
        // OrderTabsTest).
        AppTestSupport.waitUntil(() -> returns.getAdapter().getItemCount() >= returned);
    }

    /**
     * Seeded platform orders of today are opened through promotions. The "2"/"MT" one has two
     * promotion rows, and its first row's type and name texts are checked. The "4"/"EleMe" one
     * shows its cut as a signed amount.
     */
    @Test
    public void platformOrdersOpenWithTheirPromotions() throws Exception {
        ListView meituan = promotions("2", "MT");
        assertEquals(2, meituan.getAdapter().getCount());
        View first = meituan.getAdapter().getView(0, null, meituan);
        assertEquals("满减", ((TextView) first.findViewById(R.id.tv_coupon_type)).getText().toString());
        assertEquals("满30减5", ((TextView) first.findViewById(R.id.tv_coupon_name)).getText().toString());
        ListView eleme = promotions("4", "EleMe");
        View cut = eleme.getAdapter().getView(0, null, eleme);
        assertEquals("店铺满减", ((TextView) cut.findViewById(R.id.tv_coupon_type)).getText().toString());
        assertEquals("-3.00", ((TextView) cut.findViewById(R.id.tv_coupon_name)).getText().toString());
        // A screen whose order has no promotions leaves lv_coupon without an adapter.
        assertNull(promotions("4", "MT").getAdapter());   // one without promotions
    }

    /**
     * ScreenActivity builds the filter and ScreenOrderActivity runs it. Only the order paid in
     * cash must be found, not the unpaid one of the same type.
     */
    @Test
    public void filterFindsOrdersByPayType() throws Exception {
        String cash = addOrder("2");
        AppTestSupport.post("ixvetor.order.pay", "access_token", token, "order_no", cash, "true_pay", "36.00", "pay_type", "Cash");
        String unpaid = addOrder("2");
        Activity screen = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        // ll_cash selects the cash pay type, and tv_screen confirms. The chosen types travel as a
        // JSON array string in the "pay" extra.
        screen.findViewById(R.id.ll_cash).performClick();
        screen.findViewById(R.id.tv_screen).performClick();
        Intent filter = shadowOf(screen).getNextStartedActivity();
        assertEquals("[\"Cash\"]", filter.getStringExtra("pay"));
        // The filter intent is handed straight to ScreenOrderActivity, as if ScreenActivity had
        // started it.
        Activity found = Robolectric.buildActivity(ScreenOrderActivity.class, filter).setup().get();
        ListView list = ((PullToRefreshListView) found.findViewById(R.id.prlv_nomal)).getRefreshableView();
        AppTestSupport.waitUntil(() -> rows(list).contains(cash));
        assertTrue(!rows(list).contains(unpaid));
    }

    @Test
    public void newPendingOrderReachesThePollOnce() throws Exception {
        // The first incremental fetch of today's pending orders returns the new order, and a
        // second fetch no longer does.
        String no = addOrder("1");
        assertTrue(poll().contains(no));
        assertTrue(!poll().contains(no));
    }

    @Test
    public void expiredLoginOpensLoginAndServerErrorIsShown() throws Exception {
        // The order is finished on the server first, so the whole-order urge is refused and the
        // screen shows the server's message.
        String no = addOrder("2");
        AppTestSupport.post("ixvetor.order.finish", "access_token", token, "order_no", no);
        Activity detail = open(OrderDetailActivity.class, no);
        detail.findViewById(R.id.rl_order_manager).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_cui_all).performClick();
        AppTestSupport.waitUntil(() -> "订单已结束，不能催单".equals(ShadowToast.getTextOfLatestToast()));

        // Overwriting the stored TOKEN makes the next screen's request fail as an expired login.
        SharedPrefsUtils.putString(SharedPrefsUtils.getPrefs(RuntimeEnvironment.getApplication()), "TOKEN", "expired");
        Intent records = new Intent(RuntimeEnvironment.getApplication(), ReminderRecordActivity.class).putExtra("orderNo", no);
        Activity again = Robolectric.buildActivity(ReminderRecordActivity.class, records).setup().get();
        // peekNextStartedActivity waits without consuming, so getNextStartedActivity can still
        // read the LoginActivity intent after it.
        AppTestSupport.waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    /** A second line for an order: 2 x 可乐 (5). */
    private static final String COLA = ",{\"id\":\"9002\",\"name\":\"可乐\",\"product_type\":\"1\",\"num\":\"2\",\"price\":\"5\","
            + "\"specification_name\":\"\",\"specification_id\":\"\"}";

    /** An order of 2 x 宫保鸡丁 (18), then the lines given. */
    private String addOrder(String type, String... more) throws Exception {
        // Each extra line string starts with a comma, so joining them with "" appends them as
        // further array elements. With none, the array holds only the chicken line. Worked:
        // addOrder("2", COLA) gives lines of 2 x 18 and 2 x 5, totalling 46.
        String products = "[{\"id\":\"9001\",\"name\":\"宫保鸡丁\",\"product_type\":\"1\",\"num\":\"2\",\"price\":\"18\","
                + "\"specification_name\":\"大份\",\"specification_id\":\"\"}" + String.join("", more) + "]";
        // The order number is read from the top-level "order_no" of the add reply.
        return AppTestSupport.post("ixvetor.order.add", "access_token", token, "type", type, "products", products)
                .get("order_no").getAsString();
    }

    /** Today's platform order with this status from this platform, opened as the lists open it: its promotions list. */
    private ListView promotions(String status, String platform) throws Exception {
        // Fetches today's order_type "3" orders with the given status, first page of 40, and opens
        // the first one whose order_from equals platform.
        for (JsonElement e : AppTestSupport.post("ixvetor.order.sold.increment.get", "access_token", token, "status", status,
                "start_date", DateUtils2.getTodayStart(), "end_date", DateUtils2.getTodayEnd(), "key", "", "order_type", "3",
                "page_no", "1", "page_size", "40").getAsJsonArray("data")) {
            if (!e.getAsJsonObject().get("order_from").getAsString().equals(platform)) continue;
            Activity detail = open(OutOrderDetailActivity.class, e.getAsJsonObject().get("order_no").getAsString());
            TextView from = detail.findViewById(R.id.tv_order_from);
            // tv_order_from being filled shows that the detail has loaded, so lv_coupon is read
            // only after that.
            AppTestSupport.waitUntil(() -> !from.getText().toString().isEmpty());
            return detail.findViewById(R.id.lv_coupon);
        }
        // If no order matches, the test fails, naming the platform and status.
        throw new AssertionError("no " + platform + " order with status " + status);
    }

    private JsonObject order(String no) throws Exception {
        // Returns the reply's "data" object; every status, amount and line check in this class
        // reads from it.
        return AppTestSupport.post("ixvetor.order.fullinfo.get", "access_token", token, "order_no", no).getAsJsonObject("data");
    }

    /** A detail screen opened as the order lists open it: the list row under "orderbean". */
    private <T extends Activity> T open(Class<T> screen, String no) throws Exception {
        // Gson maps the full-info object onto OrderBean and drops fields the bean lacks, giving
        // the screen the row the lists would pass.
        OrderBean row = new Gson().fromJson(order(no), OrderBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("orderbean", row);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The dish screen the detail screen's manage dialog opens (with the loaded lines). */
    private Intent dishScreen(Activity detail, int item) throws Exception {
        // tv_order_priduct_num reaching "2" means both lines are loaded. This wait only ends for
        // two-line orders, such as those built with COLA.
        TextView count = detail.findViewById(R.id.tv_order_priduct_num);
        AppTestSupport.waitUntil(() -> "2".equals(count.getText().toString()));   // both lines loaded
        detail.findViewById(R.id.rl_order_manager).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        // The dish screen's intent is returned rather than started, so the caller builds that
        // activity itself.
        return shadowOf(detail).getNextStartedActivity();
    }

    private void wholeOrderBack(Activity detail) {
        detail.findViewById(R.id.rl_order_manager).performClick();
        // ll_back_all opens a confirmation dialog, so the second getLatestDialog call gets that
        // newer dialog and its tv_confirm.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_back_all).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
    }

    private ArrayList<String> poll() throws Exception {
        ArrayList<String> nos = new ArrayList<>();
        // Today's status "1" orders with an empty page_size and no page_no or key; every returned
        // order_no is collected.
        JsonObject reply = AppTestSupport.post("ixvetor.order.sold.increment.get", "access_token", token,
                "start_date", DateUtils2.getTodayStart(),
                "end_date", DateUtils2.getTodayEnd(), "status", "1", "page_size", "");
        for (com.google.gson.JsonElement e : reply.getAsJsonArray("data")) nos.add(e.getAsJsonObject().get("order_no").getAsString());
        return nos;
    }

    private static ArrayList<String> rows(ListView list) {
        ArrayList<String> nos = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only items that are OrderBean are counted, which skips header, footer or other
            // non-order items.
            if (adapter.getItem(i) instanceof OrderBean) nos.add(((OrderBean) adapter.getItem(i)).getOrder_no());
        }
        return nos;
    }
}

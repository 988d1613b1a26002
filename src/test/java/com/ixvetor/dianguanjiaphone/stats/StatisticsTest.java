/*
 * Checks the statistics screens against the figures the server returns for the same queries. Most
 * tests first read a baseline total through AppTestSupport.post, then add orders and payments of
 * known size through order and pay. They then open a screen and wait until it shows the baseline
 * plus the known change, formatted to two decimals by plus. Because the baselines are read inside
 * each test, totals left by other tests on the same day don't break the comparisons. Paged screens
 * are read through their ViewPager children.
 */
package com.ixvetor.dianguanjiaphone.stats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvetor.dianguanjiaphone.AppTestSupport;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.BusinessDailyActivity;
import com.ixvetor.dianguanjiaphone.activity.HotProductActivity;
import com.ixvetor.dianguanjiaphone.activity.ChangeWithdrawActivity;
import com.ixvetor.dianguanjiaphone.activity.LoginActivity;
import com.ixvetor.dianguanjiaphone.activity.MyIncomeActivity;
import com.ixvetor.dianguanjiaphone.activity.NumStatisticActivity;
import com.ixvetor.dianguanjiaphone.activity.OrderFromActivity;
import com.ixvetor.dianguanjiaphone.activity.PayOrderDetailActivity;
import com.ixvetor.dianguanjiaphone.activity.PayStatisticActivity;
import com.ixvetor.dianguanjiaphone.activity.PaymentActivity;
import com.ixvetor.dianguanjiaphone.activity.SalesStatisticActivity;
import com.ixvetor.dianguanjiaphone.activity.StarCashierActivity;
import com.ixvetor.dianguanjiaphone.activity.StatisticsActivity;
import com.ixvetor.dianguanjiaphone.activity.StatisticsDetailActivity;
import com.ixvetor.dianguanjiaphone.activity.WithDrawDetailActivity;
import com.ixvetor.dianguanjiaphone.activity.WithDrawRecordActivity;
import com.ixvetor.dianguanjiaphone.activity.WithdrawActivity;
import com.ixvetor.dianguanjiaphone.bean.OrderFromBean;
import com.ixvetor.dianguanjiaphone.ui.MonthDateView;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The statistics screens show the figures the stand-in counts from the orders, payments and members it holds. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class StatisticsTest {
    /**
     * Applied to every test in this class.
     */
    @Rule
    public final TestRule sentOverTls = AppTestSupport.sentOverTls();

    private String token;
    /**
     * Midnight of today and of the next day, in "yyyy-MM-dd 00:00:00" form, recomputed before each
     * test and used as the range for the day's queries.
     */
    private String today, tomorrow;

    @Before
    public void login() throws Exception {
        token = AppTestSupport.loginSeededShop();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        Calendar c = Calendar.getInstance();
        today = day.format(c.getTime());
        // Adding one day through Calendar rolls over month and year ends.
        c.add(Calendar.DATE, 1);
        tomorrow = day.format(c.getTime());
    }

    @Test
    public void hubShowsTodaysFiguresAndOpensItsScreens() throws Exception {
        JsonObject before = AppTestSupport.post("ixvetor.order.count.by.day", "access_token", token, "shop_id", "1",
                "date_start", today, "date_end", tomorrow).getAsJsonObject("data");
        // An order of 20 x 2 = 40 paid 38 in cash, and an unpaid order of 15 x 1, with 3 and 2
        // people: the total grows by 55, real income by 38, unpaid by 15, valid orders by 2 and
        // people by 5.
        pay(order(token, "20", "2", "3"), "38", "Cash");
        order(token, "15", "1", "2");

        StatisticsActivity hub = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        TextView sale = hub.findViewById(R.id.tv_total_sale);
        // Waits on the first figure only; once it shows the new total, the rest of the screen is
        // checked at once.
        AppTestSupport.waitUntil(() -> sale.getText().toString().equals(plus(before, "total_all", 55)));
        assertEquals(plus(before, "total_real", 38), text(hub, R.id.tv_total_real));
        assertEquals("" + (int) (num(before, "num_valid") + 2), text(hub, R.id.tv_effect_num));
        assertEquals(plus(before, "not_pay_total", 15), text(hub, R.id.tv_out_price));
        // Shown as paid count / unpaid count, each one higher than its baseline.
        assertEquals((int) (num(before, "num_already_pay") + 1) + "/" + (int) (num(before, "num_not_pay") + 1), text(hub, R.id.tv_num));
        assertEquals("" + (int) (num(before, "num_people") + 5), text(hub, R.id.tv_people_num));

        // Rows and screens are paired by index, so the two arrays must stay in the same order.
        int[] rows = {R.id.ll_day_product, R.id.ll_day_real_price, R.id.ll_day_num, R.id.ll_day_cashier, R.id.ll_day_price, R.id.ll_day_table};
        Class<?>[] screens = {HotProductActivity.class, PaymentActivity.class, OrderFromActivity.class, StarCashierActivity.class,
                BusinessDailyActivity.class, NumStatisticActivity.class};
        for (int i = 0; i < rows.length; i++) {
            hub.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void businessDailyShowsTheDayAndTheMonth() throws Exception {
        JsonObject day = AppTestSupport.post("ixvetor.order.daily", "access_token", token, "body[shop_id]", "1",
                "body[date_start]", today, "body[date_end]", tomorrow, "body[show_type]", "hour").getAsJsonObject("total_data");
        // 12.5 x 2 = 25 ordered and 20 paid, so the real total rises by 20, the discount by 5,
        // orders by 1 and people by 4.
        pay(order(token, "12.5", "2", "4"), "20", "Cash");

        BusinessDailyActivity daily = Robolectric.buildActivity(BusinessDailyActivity.class).setup().get();
        ViewPager pages = daily.findViewById(R.id.vp);
        // Child 0 is the day page; text returns "" until that page exists, so the wait keeps
        // polling.
        AppTestSupport.waitUntil(() -> plus(day, "order_total", 25).equals(text(pages.getChildAt(0), R.id.tv_total)));
        View dayPage = pages.getChildAt(0);
        assertEquals(plus(day, "real_total", 20), text(dayPage, R.id.tv_total_num));
        assertEquals(plus(day, "discount_total", 5), text(dayPage, R.id.tv_save));
        assertEquals("" + (int) (num(day, "order_num") + 1), text(dayPage, R.id.tv_order_num));
        assertEquals("" + (int) (num(day, "people_num") + 4), text(dayPage, R.id.tv_people_num));

        Calendar c = Calendar.getInstance();
        String month = new SimpleDateFormat("yyyy-MM-").format(c.getTime());
        // The month runs from day 1 to the month's last day, for example 30 for a 30-day month,
        // which getActualMaximum gives.
        String monthTotal = AppTestSupport.post("ixvetor.order.daily", "access_token", token, "body[shop_id]", "1",
                "body[date_start]", month + "1", "body[date_end]", month + c.getActualMaximum(Calendar.DAY_OF_MONTH),
                "body[show_type]", "day").getAsJsonObject("total_data").get("order_total").getAsString();
        pages.setCurrentItem(2);
        // After moving to page 2, the month total is read from the last child once the pager holds
        // more than two children.
        AppTestSupport.waitUntil(() -> pages.getChildCount() > 2 && monthTotal.equals(text(pages.getChildAt(pages.getChildCount() - 1), R.id.tv_total)));
    }

    @Test
    public void orderSourcesCountTodaysOrdersByChannel() throws Exception {
        JsonObject before = AppTestSupport.post("ixvetor.order.bill.count", "access_token", token, "shop_id", "1",
                "date_start", today, "date_end", tomorrow).getAsJsonObject("total_data");
        // One order of 30 x 1, paid in full, counted once among all orders.
        pay(order(token, "30", "1", "2"), "30", "Cash");

        OrderFromActivity sources = Robolectric.buildActivity(OrderFromActivity.class).setup().get();
        ViewPager pages = sources.findViewById(R.id.vp);
        AppTestSupport.waitUntil(() -> plus(before, "real_all_total", 30).equals(text(pages.getChildAt(0), R.id.tv_total)));
        assertEquals("" + (int) (num(before, "all_count") + 1), text(pages.getChildAt(0), R.id.tv_total_num));
        JsonObject after = AppTestSupport.post("ixvetor.order.bill.count", "access_token", token, "shop_id", "1",
                "date_start", today, "date_end", tomorrow).getAsJsonObject("total_data");
        // Checked straight from the server after the screen has loaded: the new order counts under
        // lobby and not under takeout.
        assertEquals(before.getAsJsonObject("lobby").get("count").getAsInt() + 1, after.getAsJsonObject("lobby").get("count").getAsInt());
        assertEquals(before.getAsJsonObject("takeout").get("count").getAsInt(), after.getAsJsonObject("takeout").get("count").getAsInt());
    }

    @Test
    public void incomeByPayTypeCountsTodaysPayments() throws Exception {
        JsonObject before = AppTestSupport.post("ixvetor.income.count", "access_token", token, "shop_id", "1",
                "date_start", today, "date_end", tomorrow).getAsJsonObject("total_data");
        // The people number is empty; only the 9 paid in cash matters here.
        pay(order(token, "9", "1", ""), "9", "Cash");

        PaymentActivity income = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        ViewPager pages = income.findViewById(R.id.vp);
        // The adapter is null until the first load, hence the null check before counting its five
        // rows.
        AppTestSupport.waitUntil(() -> ((ListView) pages.getChildAt(0).findViewById(R.id.lv_order)).getAdapter() != null
                && ((ListView) pages.getChildAt(0).findViewById(R.id.lv_order)).getAdapter().getCount() == 5);
        ListView types = pages.getChildAt(0).findViewById(R.id.lv_order);
        // Row 1 must be cash, named "现金", holding the baseline cash sum plus 9.
        OrderFromBean cash = (OrderFromBean) types.getAdapter().getItem(1);
        assertEquals("现金", cash.getName());
        assertEquals(plus(before, "cash", 9), cash.getPrice());
    }

    @Test
    public void starWaiterIsTheCashierWithTheMostSales() throws Exception {
        String name = "star" + System.nanoTime() % 100000;
        // Adds a cashier with status "0" assigned to shop 1, then logs in as that cashier to place
        // the order.
        AppTestSupport.post("ixvetor.employee.add", "access_token", token, "name", name, "password", "pw",
                "realname", "明星" + name, "status", "0", "shop", "[\"1\"]");
        String cashierToken = AppTestSupport.post("ixvetor.service.login", "mobile", name, "password", "pw").get("access_token").getAsString();
        // A 9999 order under the cashier's token; the test expects the new cashier to head the
        // ranking on the first page and on the last page.
        order(cashierToken, "9999", "1", "2");

        StarCashierActivity stars = Robolectric.buildActivity(StarCashierActivity.class).setup().get();
        ViewPager pages = stars.findViewById(R.id.vp);
        AppTestSupport.waitUntil(() -> ("明星" + name).equals(text(pages.getChildAt(0), R.id.tv_one)));
        pages.setCurrentItem(2);
        AppTestSupport.waitUntil(() -> pages.getChildCount() > 2 && ("明星" + name).equals(text(pages.getChildAt(pages.getChildCount() - 1), R.id.tv_one)));
    }

    @Test
    public void memberFiguresCountRegistrationsAndTopUpsAndRefuseMoreThan30Days() throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -29);
        // The baseline covers the range from 29 days back to the next midnight.
        JsonObject before = AppTestSupport.post("ixvetor.member.count", "access_token", token, "methods", "register,recharge",
                "date_start", new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(c.getTime()), "date_end", tomorrow).getAsJsonObject("data");
        // The clock modulo 100000000, padded to eight digits, gives a number such as 13900004567
        // for a value of 4567, unlikely to repeat across runs.
        String mobile = "139" + String.format("%08d", System.nanoTime() % 100000000);
        String memId = AppTestSupport.post("ixvetor.member.add", "access_token", token, "shop_id", "1", "name", "统计会员",
                "mobile", mobile).get("mem_id").getAsString();
        // A top-up of 100 for the new member, on top of its registration: registrations rise by 1
        // and recharges by 100.
        AppTestSupport.post("ixvetor.member.balance.add", "access_token", token, "id", memId, "money", "100");

        NumStatisticActivity members = Robolectric.buildActivity(NumStatisticActivity.class).setup().get();
        AppTestSupport.waitUntil(() -> text(members, R.id.tv_register).equals("" + (int) (num(before, "register") + 1)));
        assertEquals(plus(before, "recharge", 100), text(members, R.id.tv_rechargd));

        // start date two months back: the stand-in refuses the range and the screen says so
        members.findViewById(R.id.rl_sales_time1).performClick();
        // The date picker shows in a popup window, and the calendar view is found inside its
        // content.
        MonthDateView month = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.monthDateView);
        month.showPreviousMonth();
        month.showPreviousMonth();
        tapFirstWeek(month);
        AppTestSupport.waitUntil(() -> "日期查询错误，最大查询区间为30天".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void salesAndPaySummaryAndTheOrdersOfAPayType() throws Exception {
        // 30 ordered and 28 paid, so the cash figures include at least 28.
        String orderNo = order(token, "30", "1", "1");
        pay(orderNo, "28", "Cash");

        StatisticsDetailActivity hub = Robolectric.buildActivity(StatisticsDetailActivity.class).setup().get();
        hub.findViewById(R.id.ll_xiaoshou).performClick();
        Intent toSales = shadowOf(hub).getNextStartedActivity();
        SalesStatisticActivity sales = Robolectric.buildActivity(SalesStatisticActivity.class, toSales).setup().get();
        // The query uses the start and end dates the sales screen shows, so both sides of the
        // comparison cover the same range.
        JsonObject figures = AppTestSupport.post("ixvetor.order.count", "access_token", token, "shop_id", "1",
                "date_start", text(sales, R.id.tv_time1), "date_end", text(sales, R.id.tv_time2)).getAsJsonObject("data");
        AppTestSupport.waitUntil(() -> text(sales, R.id.tv_total_all).equals("￥" + figures.get("total_all").getAsString()));
        assertEquals(figures.get("num_valid").getAsString(), text(sales, R.id.tv_num_valid));
        assertEquals("￥" + figures.get("total_discount").getAsString(), text(sales, R.id.tv_total_discount));

        hub.findViewById(R.id.ll_pay).performClick();
        PayStatisticActivity pay = Robolectric.buildActivity(PayStatisticActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        // At least 28 rather than exactly 28, because earlier payments in the same range add to
        // the cash total.
        AppTestSupport.waitUntil(() -> !text(pay, R.id.tv_cash_total).isEmpty() && Double.parseDouble(text(pay, R.id.tv_cash_total)) >= 28);
        pay.findViewById(R.id.rl_cash).performClick();
        PayOrderDetailActivity orders = Robolectric.buildActivity(PayOrderDetailActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();
        assertEquals("现金", text(orders, R.id.tv_title));
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) orders.findViewById(R.id.pr_lv)).getRefreshableView();
        // Waits until there are data rows beyond the list's header and footer views; the first
        // data row follows the headers.
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        assertEquals(orderNo, ((com.ixvetor.dianguanjiaphone.bean.PayOrderBean.DataBean) list.getAdapter().getItem(list.getHeaderViewsCount())).getOrder_no());
    }

    @Test
    public void expiredLoginGoesBackToLogin() throws Exception {
        // A token the server doesn't recognise is saved before the hub loads.
        SharedPrefsUtils.putString(SharedPrefsUtils.getPrefs(RuntimeEnvironment.getApplication()), "TOKEN", "expired");
        StatisticsActivity hub = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        AppTestSupport.waitUntil(() -> shadowOf(hub).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        // Sending the user back to login also leaves SHOPID as "" in the preferences.
        assertEquals("", SharedPrefsUtils.getString(SharedPrefsUtils.getPrefs(RuntimeEnvironment.getApplication()), "SHOPID"));
    }

    @Test
    public void incomeOpensWithdrawItsRecordsAndAccount() throws Exception {
        MyIncomeActivity income = Robolectric.buildActivity(MyIncomeActivity.class).setup().get();
        income.findViewById(R.id.tv_income_withdraw).performClick();
        // next checks the class of each started intent, and each screen is built from that intent
        // so it gets the extras it was sent.
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, next(income, WithdrawActivity.class)).setup().get();
        assertEquals("收入提现", text(withdraw, R.id.tv_title));
        withdraw.findViewById(R.id.rl_select_bank).performClick();
        Robolectric.buildActivity(ChangeWithdrawActivity.class, next(withdraw, ChangeWithdrawActivity.class)).setup();
        withdraw.findViewById(R.id.tv_right).performClick();
        WithDrawRecordActivity records = Robolectric.buildActivity(WithDrawRecordActivity.class, next(withdraw, WithDrawRecordActivity.class)).setup().get();
        ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) records.findViewById(R.id.prlv_nomal)).getRefreshableView();
        // Clicks the first data row, past any header views the pull-to-refresh list adds.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Robolectric.buildActivity(WithDrawDetailActivity.class, next(records, WithDrawDetailActivity.class)).setup();
    }

    /** The intent the screen started, checked to open the given screen. */
    private static Intent next(Activity from, Class<?> to) {
        // Takes the started intent off the screen's queue, so a second call returns the next one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A dine-in order of one line (price x num) taken under the given login; returns its order_no. */
    private String order(String tok, String price, String num, String people) throws Exception {
        // Product id 1 and its name are fixed; people may be "".
        return AppTestSupport.post("ixvetor.order.add", "access_token", tok, "shop_id", "1", "people_number", people,
                "products", "[{\"id\":\"1\",\"name\":\"测试菜\",\"num\":\"" + num + "\",\"price\":\"" + price + "\"}]")
                .get("order_no").getAsString();
    }

    private void pay(String orderNo, String amount, String type) throws Exception {
        // Always pays with the shop owner's token, even for an order placed under another login.
        AppTestSupport.post("ixvetor.order.pay", "access_token", token, "shop_id", "1", "order_no", orderNo,
                "true_pay", amount, "pay_type", type);
    }

    /** Draws the calendar so it knows its cells, then taps the last cell of its first week (always a day). */
    private static void tapFirstWeek(MonthDateView month) {
        // An exact 700 x 600 measure, then layout and draw, give the calendar the size it computes
        // its cells from.
        month.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        month.layout(0, 0, 700, 600);
        month.draw(new Canvas(Bitmap.createBitmap(700, 600, Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and time form a tap.
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 690, 10, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 690, 10, 0));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        // Returns "" for a missing view, such as a pager page not yet created.
        return v == null ? "" : ((TextView) v.findViewById(id)).getText().toString();
    }

    private static double num(JsonObject o, String key) {
        // Each figure is read as a string and parsed, so values sent as JSON strings or JSON
        // numbers both work.
        return Double.parseDouble(o.get(key).getAsString());
    }

    /**
     * For example, a baseline of "120.5" plus 55 gives "175.50"; String.format uses the default
     * locale's decimal separator.
     */
    private static String plus(JsonObject o, String key, double more) {
        return String.format("%.2f", num(o, key) + more);
    }
}

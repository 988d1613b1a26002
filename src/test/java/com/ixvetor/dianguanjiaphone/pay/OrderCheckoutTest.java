/*
 * Walks the checkout path: ReceiptChooseActivity takes a member, a coupon and a pay type and
 * computes the price, then OrderpayActivity takes the payment. Orders, members, groups, balances
 * and pay-type settings are set up directly through the API with post, which adds the token to
 * every call. The pickers that the choose screen would start are answered with receiveResult. Each
 * result is checked on screen, then in the order, coupon list or member balance read back from the
 * server.
 */
package com.ixvetor.dianguanjiaphone.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixvetor.dianguanjiaphone.AppTestSupport;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.LoginActivity;
import com.ixvetor.dianguanjiaphone.activity.OrderDetailActivity;
import com.ixvetor.dianguanjiaphone.activity.OrderpayActivity;
import com.ixvetor.dianguanjiaphone.activity.ReceiptChooseActivity;
import com.ixvetor.dianguanjiaphone.bean.CouponListBean;
import com.ixvetor.dianguanjiaphone.bean.OrderDetailBean;
import com.ixvetor.dianguanjiaphone.bean.PayTypeBean;
import com.ixvetor.dianguanjiaphone.bean.VIPListBean;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Checking out an order: ReceiptChooseActivity (member, coupon, pay type) → OrderpayActivity. */
@RunWith(RobolectricTestRunner.class)
public class OrderCheckoutTest {
    @Rule
    public final TestRule sentOverTls = AppTestSupport.sentOverTls();

    /**
     * Set before each test and prefixed to every call by post.
     */
    private String token;

    @Before
    public void login() throws Exception {
        token = AppTestSupport.loginSeededShop();
    }

    /**
     * Puts access_token and the token ahead of the given pairs; for example, three kv values make
     * an array of five.
     */
    private JsonObject post(String job, String... kv) throws Exception {
        String[] all = new String[kv.length + 2];
        all[0] = "access_token";
        all[1] = token;
        System.arraycopy(kv, 0, all, 2, kv.length);
        return AppTestSupport.post(job, all);
    }

    /** A dine-in order of two 25.00 dishes; returns its order_no. */
    private String newOrder() throws Exception {
        // Two lines at 25 make 50, the "50.00" the tests pass as PAY.
        return post("ixvetor.order.add", "shop_id", "1", "type", "2", "mem_id", "", "products",
                "[{\"id\":\"1\",\"name\":\"牛肉面\",\"product_type\":\"1\",\"num\":\"2\",\"price\":\"25\","
                        + "\"specification_id\":\"1\",\"specification_name\":\"大份\"}]").get("order_no").getAsString();
    }

    /** A member (with its welcome coupon) in a group with 90% of the price; returns the member as the search lists it. */
    private VIPListBean.DataBean newMember(String mobile) throws Exception {
        String id = post("ixvetor.member.add", "name", "王芳", "mobile", mobile).get("mem_id").getAsString();
        // The group name carries the mobile, so each member gets a separate 90% group.
        post("ixvetor.member.vip.team.add", "team_name", "九折组" + mobile, "team_privilege_type", "1", "discount", "90", "is_free_express", "0");
        JsonObject teams = post("ixvetor.member.vip.team.list.get");
        // The newest group is taken as the last entry of the list.
        String team = teams.getAsJsonArray("data").get(teams.getAsJsonArray("data").size() - 1).getAsJsonObject().get("id").getAsString();
        post("ixvetor.member.set.vipcard", "mem_id", id, "card_number", "C" + mobile, "team_id", team);
        // The member is returned as the search by mobile lists it, the first match, so it can be
        // passed as the "VIP" result.
        return new Gson().fromJson(post("ixvetor.member.list.get", "key", mobile, "page_size", "20", "last_id", ""), VIPListBean.class).getData().get(0);
    }

    private Intent payIntent(String orderNo, String pay, String payType) {
        // The bean carries only the order number; a null payType is used when opening the choose
        // screen.
        OrderDetailBean order = new OrderDetailBean();
        order.setOrder_no(orderNo);
        return new Intent().putExtra("ID", orderNo).putExtra("PAY", pay).putExtra("orderDetailBean", order).putExtra("payType", payType);
    }

    private JsonObject order(String orderNo) throws Exception {
        return post("ixvetor.order.fullinfo.get", "shop_id", "1", "order_no", orderNo).getAsJsonObject("data");
    }

    @Test
    public void cashCheckoutWithMemberDiscountAndCouponPaysTheComputedAmount() throws Exception {
        String orderNo = newOrder();
        VIPListBean.DataBean member = newMember("13977710001");
        // The member's first unused coupon (status ["0"]), the welcome one.
        CouponListBean.DataBean coupon = new Gson().fromJson(post("ixvetor.member.coupon.list.get", "shop_id", "1",
                "mobile", member.getMobile(), "status", "[\"0\"]"), CouponListBean.class).getData().get(0);

        ReceiptChooseActivity choose = Robolectric.buildActivity(ReceiptChooseActivity.class, payIntent(orderNo, "50.00", null)).setup().get();
        TextView real = choose.findViewById(R.id.et_real_price);
        choose.findViewById(R.id.rl_choose_vip).performClick();
        shadowOf(choose).receiveResult(shadowOf(choose).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("VIP", member));
        // The member group's 90% applies: 50 x 0.9 = 45.0.
        AppTestSupport.waitUntil(() -> real.getText().toString().equals("￥45.0"));
        choose.findViewById(R.id.rl_sao).performClick();
        shadowOf(choose).receiveResult(shadowOf(choose).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("coupon", coupon));
        // The coupon takes off 5: 45 - 5 = 40.0.
        AppTestSupport.waitUntil(() -> real.getText().toString().equals("￥40.0"));

        choose.findViewById(R.id.btn_pay).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gv);
        // Clicks the grid item whose pay-type code is "Cash", which starts the pay screen.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((PayTypeBean.DataBean) grid.getAdapter().getItem(i)).getCode().equals("Cash")) grid.performItemClick(null, i, i);
        }
        Intent toPay = shadowOf(choose).getNextStartedActivity();
        // The price shown carries on as the display text in "PAY".
        assertEquals("￥40.0", toPay.getStringExtra("PAY"));

        OrderpayActivity pay = Robolectric.buildActivity(OrderpayActivity.class, toPay).setup().get();
        pay.findViewById(R.id.btn_souyisou).performClick();
        AppTestSupport.waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        // A successful payment leads on to OrderDetailActivity.
        assertEquals(OrderDetailActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        JsonObject paid = order(orderNo);
        assertEquals("1", paid.get("pay_status").getAsString());
        assertEquals("40.00", paid.get("pay_amt").getAsString());
        assertEquals("Cash", paid.get("pay_type").getAsString());
        // No unused coupon is left, so paying used up the one chosen.
        assertEquals("[]", post("ixvetor.member.coupon.list.get", "mobile", member.getMobile(), "status", "[\"0\"]").get("data").toString());
    }

    /**
     * The tall screen lets the keypad lay out its keys; findViewHolderForAdapterPosition returns
     * null for a position that is not laid out.
     */
    @Test
    @Config(qualifiers = "w400dp-h1600dp")
    public void aDeletedPercentShowsTheLowerTotalWhenTheCouponCameFirst() throws Exception {
        VIPListBean.DataBean member = newMember("13977710003");
        CouponListBean.DataBean coupon = new Gson().fromJson(post("ixvetor.member.coupon.list.get", "shop_id", "1",
                "mobile", member.getMobile(), "status", "[\"0\"]"), CouponListBean.class).getData().get(0);
        ReceiptChooseActivity choose = Robolectric.buildActivity(ReceiptChooseActivity.class, payIntent(newOrder(), "50.00", null)).setup().get();
        TextView real = choose.findViewById(R.id.et_real_price);
        choose.findViewById(R.id.rl_sao).performClick();
        shadowOf(choose).receiveResult(shadowOf(choose).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("coupon", coupon));
        // With the coupon first, 50 - 5 = 45.0.
        AppTestSupport.waitUntil(() -> real.getText().toString().equals("￥45.0"));
        choose.findViewById(R.id.rl_choose_vip).performClick();
        shadowOf(choose).receiveResult(shadowOf(choose).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("VIP", member));
        // The same 40.0 as in the member-first test: 50 x 0.9 - 5 = 40, not (50 - 5) x 0.9 = 40.5.
        // The percentage applies before the coupon whichever comes first.
        AppTestSupport.waitUntil(() -> real.getText().toString().equals("￥40.0"));

        RecyclerView keypad = choose.findViewById(R.id.rl_number);
        keypad.findViewHolderForAdapterPosition(8).itemView.performClick();   // a 9% discount
        choose.findViewById(R.id.btn_delete).performClick();
        // Deleting the typed percent leaves the total at the member-and-coupon price.
        assertEquals("￥40.0", real.getText().toString());
    }

    @Test
    public void aQrPaymentStaysUnpaidThenMemberBalancePaysItOnce() throws Exception {
        String orderNo = newOrder();
        VIPListBean.DataBean member = newMember("13977710002");
        // A balance of 100 is loaded, and the member is linked to the order so the balance can pay
        // it.
        post("ixvetor.member.balance.add", "id", member.getId(), "money", "100");
        post("ixvetor.order.relation.member", "shop_id", "1", "order_no", orderNo, "mem_id", member.getId());

        // "￥45.0" is the member price of the 50.00 order.
        OrderpayActivity pay = Robolectric.buildActivity(OrderpayActivity.class, payIntent(orderNo, "￥45.0", "Wechat")).setup().get();
        pay.onActivityResult(0x0000c0de, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "134500001111"));
        // A scanned code only starts the payment, and the screen reports it is waiting for the
        // customer.
        AppTestSupport.waitUntil(() -> "等待顾客确认付款".equals(ShadowToast.getTextOfLatestToast()));
        Thread.sleep(2500);
        AppTestSupport.waitUntil(() -> true);
        assertNull(shadowOf(pay).getNextStartedActivity());
        // After the wait, nothing was started and the order is still unpaid, with the scanned code
        // stored as auth_code.
        assertEquals("0", order(orderNo).get("pay_status").getAsString());
        assertEquals("134500001111", order(orderNo).get("auth_code").getAsString());

        ((RadioButton) pay.findViewById(R.id.rb_yue)).setChecked(true);
        AppTestSupport.waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        shadowOf(pay).getNextStartedActivity();
        Thread.sleep(2500);
        AppTestSupport.waitUntil(() -> true);
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals("BalanceQrcode", order(orderNo).get("pay_type").getAsString());
        // The balance is charged once: 100 - 45 = 55.00.
        assertEquals("55.00", post("ixvetor.member.info.get", "id", member.getId()).getAsJsonObject("data").get("balance").getAsString());
    }

    @Test
    public void aRefusedPaymentShowsTheServersMessageAndAnExpiredLoginGoesToLogin() throws Exception {
        // The Alipay pay type is switched off for the shop, so paying with it is refused.
        post("ixvetor.shop.paytype.status.update", "shop_id", "1", "body[code]", "Alipay", "body[status]", "0");
        OrderpayActivity refused = Robolectric.buildActivity(OrderpayActivity.class, payIntent(newOrder(), "￥50.0", "Alipay")).setup().get();
        AppTestSupport.waitUntil(refused::isFinishing);
        // The refused screen finishes, showing the server's reason in the toast.
        assertEquals("订单支付失败:支付宝配置有误", ShadowToast.getTextOfLatestToast());

        // With the stored TOKEN overwritten, the next pay screen's request fails as an expired
        // login, and it starts LoginActivity.
        SharedPrefsUtils.putString(SharedPrefsUtils.getPrefs(RuntimeEnvironment.getApplication()), "TOKEN", "expired");
        OrderpayActivity pay = Robolectric.buildActivity(OrderpayActivity.class, payIntent(newOrder(), "￥50.0", "Alipay")).setup().get();
        AppTestSupport.waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}

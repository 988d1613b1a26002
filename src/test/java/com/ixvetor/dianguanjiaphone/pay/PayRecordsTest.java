/*
 * Drives the payment-record, pay-type, card-verification and QR-card screens under Robolectric and
 * checks each screen's rows and messages against the server's own answers. Before each test the
 * shop logs in, and the token is kept for direct server calls. These calls seed data, such as a
 * fresh Cash order, or read back what a screen stored, such as an order's status or a pay type's
 * switch. Screens are chained by taking the Intent the previous screen started and building the
 * next activity from it, so each hop also asserts which class was targeted. Results that depend on
 * the network are awaited with AppTestSupport.waitUntil polls rather than read at once.
 */
package com.ixvetor.dianguanjiaphone.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.dianguanjiaphone.AppTestSupport;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.BackCashActivity;
import com.ixvetor.dianguanjiaphone.activity.CardPayRecordActivity;
import com.ixvetor.dianguanjiaphone.activity.PayRecordActivity;
import com.ixvetor.dianguanjiaphone.activity.PayTypeManagerActivity;
import com.ixvetor.dianguanjiaphone.activity.PaymentActivity;
import com.ixvetor.dianguanjiaphone.activity.ReBackOrderActivity;
import com.ixvetor.dianguanjiaphone.activity.RecordDetailActivity;
import com.ixvetor.dianguanjiaphone.activity.VerificationActivity;
import com.ixvetor.dianguanjiaphone.activity.VerificationDetailActivity;
import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Payment records and their detail, pay types on / off, WeChat card code verification. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class PayRecordsTest {
    /**
     * JUnit applies this AppTestSupport rule around every test in the class.
     */
    @Rule
    public final TestRule sentOverTls = AppTestSupport.sentOverTls();

    /**
     * Access token of the seeded shop, replaced before each test; the direct server calls here all
     * pass it with shop 1.
     */
    private String token;

    @Before
    public void login() throws Exception {
        // Runs before each test, so each test works with its own login.
        token = AppTestSupport.loginSeededShop();
    }

    @Test
    public void recordsListOncePerPageAndOpenTheirDetailAndRefund() throws Exception {
        // Creates a 3.5 Cash order directly on the server so the list has a known newest row; its
        // order number is read from the ordername field.
        String orderNo = AppTestSupport.post("ixvetor.receipt.order.add", "access_token", token, "shop_id", "1",
                "money", "3.5", "pay_type", "Cash").get("ordername").getAsString();
        // Counts the server's first page with every filter left empty (last_order_no, pay_way,
        // status), which is the page the screen is expected to show.
        int onServer = AppTestSupport.post("ixvetor.receipt.order.list.get", "access_token", token, "shop_id", "1",
                "last_order_no", "", "pay_way", "", "status", "").getAsJsonArray("data").size();

        PayRecordActivity records = Robolectric.buildActivity(PayRecordActivity.class).setup().get();
        RecyclerView list = records.findViewById(R.id.rl_vip_list);
        // Waits until the list has bound more than one child before reading it.
        AppTestSupport.waitUntil(() -> list.getChildCount() > 1);
        // The pause gives any further page load time to arrive, so a second load of the same page
        // would inflate the count checked below.
        Thread.sleep(500);
        AppTestSupport.waitUntil(() -> true);
        // For example, 20 orders on the server's page must give 21 adapter items.
        assertEquals(onServer + 1, list.getAdapter().getItemCount());   // the rows and the footer
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // The newest order is expected first, so position 0 must carry the order just created.
        assertEquals(orderNo, ((TextView) first.itemView.findViewById(R.id.tv_ordernum)).getText().toString());
        first.itemView.findViewById(R.id.rl_content).performClick();
        // The row's click is read off the application's queue of started activities.
        Intent toDetail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RecordDetailActivity.class.getName(), toDetail.getComponent().getClassName());

        AppTestSupport.hostDevices();
        // Built from the row's own Intent, so it loads whatever order the row passed.
        RecordDetailActivity detail = Robolectric.buildActivity(RecordDetailActivity.class, toDetail).setup().get();
        TextView price = detail.findViewById(R.id.tv_order_price);
        // The price comes from the server asynchronously; 3.5 is shown with two decimals as 3.50.
        AppTestSupport.waitUntil(() -> price.getText().toString().equals("3.50"));
        // The Cash code is shown by its display label on the detail screen.
        assertEquals("现金支付", ((TextView) detail.findViewById(R.id.tv_pay_way)).getText().toString());
        detail.findViewById(R.id.tv_back).performClick();
        Intent toRefund = shadowOf(detail).getNextStartedActivity();
        assertEquals(BackCashActivity.class.getName(), toRefund.getComponent().getClassName());
        // The refund screen receives the order as a Serializable extra under the key bean.
        assertNotNull(toRefund.getExtras().getSerializable("bean"));

        BackCashActivity refund = Robolectric.buildActivity(BackCashActivity.class, toRefund).setup().get();
        ((EditText) refund.findViewById(R.id.et_back_reason)).setText("顾客退货");
        refund.findViewById(R.id.btn_pay).performClick();
        // Submitting asks for confirmation in a dialog, and its confirm button is what sends the
        // refund.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        AppTestSupport.waitUntil(() -> "申请已提交".equals(ShadowToast.getTextOfLatestToast()));
        // Once the refund is submitted, the refund screen goes back to the records list.
        assertEquals(PayRecordActivity.class.getName(), shadowOf(refund).getNextStartedActivity().getComponent().getClassName());
        JsonObject refunded = AppTestSupport.post("ixvetor.receipt.order.info.get", "access_token", token, "shop_id", "1",
                "order_no", orderNo).getAsJsonObject("data");
        // After the refund the server stores this order with status 3.
        assertEquals("3", refunded.get("status").getAsString());
        // Type 2 with the order number opens the detail that shows the refunded amount in
        // tv_back_price; this Intent is built by hand rather than taken from a screen.
        Intent toRefundDetail = new Intent().putExtra("type", 2).putExtra("orderNo", orderNo);
        RecordDetailActivity refundDetail = Robolectric.buildActivity(RecordDetailActivity.class, toRefundDetail).setup().get();
        TextView back = refundDetail.findViewById(R.id.tv_back_price);
        // The refunded amount carries the currency sign and two decimals, unlike the plain 3.50
        // price above.
        AppTestSupport.waitUntil(() -> back.getText().toString().equals("￥3.50"));

        // The title bar's right-hand button on the records screen leads to the refund list.
        records.findViewById(R.id.tv_right).performClick();
        Intent toRefunds = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReBackOrderActivity.class.getName(), toRefunds.getComponent().getClassName());
        ReBackOrderActivity refunds = Robolectric.buildActivity(ReBackOrderActivity.class, toRefunds).setup().get();
        ListView refundRows = ((PullToRefreshListView) refunds.findViewById(R.id.prlv_nomal)).getRefreshableView();
        // The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter, so the row count
        // is read from the wrapped adapter and excludes header and footer views.
        AppTestSupport.waitUntil(() -> ((HeaderViewListAdapter) refundRows.getAdapter()).getWrappedAdapter().getCount() > 0);
    }

    @Test
    public void aPayTypeSwitchedOffOnItsScreenIsStoredOff() throws Exception {
        PayTypeManagerActivity types = Robolectric.buildActivity(PayTypeManagerActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) types.findViewById(R.id.prlv_nomal)).getRefreshableView();
        // Waits until the pay types have been set on the list and there is more than one item.
        AppTestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // the adapter's rows: Wechat, Alipay, Balance, Cash
        SwitchButton balance = list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list).findViewById(R.id.sb_status);
        // Toggling the switch sends the status change; the success toast shows the server accepted
        // it.
        balance.toggle();
        AppTestSupport.waitUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the server's list directly; index 2 must be the same Balance row, now with status
        // 0.
        JsonObject stored = AppTestSupport.post("ixvetor.shop.paytype.list.get", "access_token", token, "body[shop_id]", "1")
                .getAsJsonArray("data").get(2).getAsJsonObject();
        assertEquals("Balance", stored.get("code").getAsString());
        assertEquals("0", stored.get("status").getAsString());
        // Toggling back returns Balance to status 1, and the poll holds until the server shows it,
        // so later tests find it enabled.
        balance.toggle();
        AppTestSupport.waitUntil(() -> "1".equals(AppTestSupport.post("ixvetor.shop.paytype.list.get", "access_token", token,
                "body[shop_id]", "1").getAsJsonArray("data").get(2).getAsJsonObject().get("status").getAsString()));
    }

    @Test
    public void aCardCodeIsConsumedOnceThenShowsItsMessage() throws Exception {
        VerificationActivity verify = Robolectric.buildActivity(VerificationActivity.class).setup().get();
        // With the code field empty, the toast is asserted at once without waiting, so the check
        // happens before anything asynchronous.
        verify.findViewById(R.id.tv_confirm).performClick();
        assertEquals("输入卡券不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) verify.findViewById(R.id.tv_result)).setText("800001000002");
        verify.findViewById(R.id.tv_confirm).performClick();
        // The code lookup is asynchronous; peek leaves the Intent queued so the next line can take
        // it.
        AppTestSupport.waitUntil(() -> shadowOf(verify).peekNextStartedActivity() != null);
        Intent toDetail = shadowOf(verify).getNextStartedActivity();

        VerificationDetailActivity detail = Robolectric.buildActivity(VerificationDetailActivity.class, toDetail).setup().get();
        // The detail shows the coupon's kind and value as returned for the seeded code.
        assertEquals("折扣券", ((TextView) detail.findViewById(R.id.kaquan_title)).getText().toString());
        assertEquals("8.0折", ((TextView) detail.findViewById(R.id.kaquan_count)).getText().toString());
        // Clicking consumes the code on the server and reports success in a toast.
        detail.findViewById(R.id.tv_hexiao).performClick();
        AppTestSupport.waitUntil(() -> "卡券试用成功".equals(ShadowToast.getTextOfLatestToast()));

        // Clearing toasts makes the next wait see only a message raised from here on.
        ShadowToast.reset();
        // Reusing the same Intent opens a second detail for the code that is already consumed;
        // consuming it again must give the already-used message.
        VerificationDetailActivity again = Robolectric.buildActivity(VerificationDetailActivity.class, toDetail).setup().get();
        again.findViewById(R.id.tv_hexiao).performClick();
        AppTestSupport.waitUntil(() -> "该卡券已核销".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        // A fresh lookup of the consumed code reports the same already-used message.
        VerificationActivity lookup = Robolectric.buildActivity(VerificationActivity.class).setup().get();
        ((EditText) lookup.findViewById(R.id.tv_result)).setText("800001000002");
        lookup.findViewById(R.id.tv_confirm).performClick();
        AppTestSupport.waitUntil(() -> "该卡券已核销".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void todaysQrCardPaymentsAndThePaymentReportOpen() throws Exception {
        // QR-card payments are made outside the app: the seed's, of today
        CardPayRecordActivity card = Robolectric.buildActivity(CardPayRecordActivity.class).setup().get();
        // The seed holds exactly 3 of today's QR-card payments; header and footer views are
        // subtracted so only content rows are counted.
        ListView rows = ((PullToRefreshListView) card.findViewById(R.id.prlv_nomal)).getRefreshableView();
        AppTestSupport.waitUntil(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 3);
        // Builds the first content row through the adapter, offset past the header views.
        View first = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        // The first row's amount and paid status come from the seeded payment.
        assertEquals("￥15.00", ((TextView) first.findViewById(R.id.tv_count)).getText().toString());
        assertEquals("已支付", ((TextView) first.findViewById(R.id.tv_statue)).getText().toString());

        PaymentActivity report = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        TabLayout tabs = report.findViewById(R.id.tabs);
        // The payment report offers four tabs, the fourth labelled 自定义.
        assertEquals(4, tabs.getTabCount());
        assertEquals("自定义", tabs.getTabAt(3).getText().toString());
    }
}

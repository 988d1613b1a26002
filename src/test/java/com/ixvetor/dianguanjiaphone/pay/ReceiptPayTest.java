/*
 * Walks a payment with no order from the keypad screen, through the pay-type dialog and the pay
 * screen, to the result screen, checking amounts, labels and what the server stored. typeAmount
 * and offerAndPick drive the first two steps and are shared by several tests; press drives single
 * keys for the keypad arithmetic test. Before each test the shop logs in, and the token is used
 * for direct server calls that read back orders or switch a pay type. One test turns the shop's
 * Alipay off on the server and turns it on again in a finally block, so later tests see it
 * enabled.
 */
package com.ixvetor.dianguanjiaphone.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvetor.dianguanjiaphone.AppTestSupport;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.LoginActivity;
import com.ixvetor.dianguanjiaphone.activity.PayActivity;
import com.ixvetor.dianguanjiaphone.activity.PayResultActivity;
import com.ixvetor.dianguanjiaphone.activity.ReceiptActivity;
import com.ixvetor.dianguanjiaphone.bean.PayTypeBean;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Collecting a payment with no order: ReceiptActivity keypad → PayActivity → PayResultActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ReceiptPayTest {
    /**
     * JUnit applies this AppTestSupport rule around every test in the class.
     */
    @Rule
    public final TestRule sentOverTls = AppTestSupport.sentOverTls();

    /**
     * Access token of the seeded shop, replaced before each test and used for the direct server
     * calls.
     */
    private String token;

    @Before
    public void login() throws Exception {
        token = AppTestSupport.loginSeededShop();
    }

    /** Types the keys (keypad positions) and taps 收款; returns the screen. */
    private ReceiptActivity typeAmount(int... keys) throws Exception {
        // Each call builds a new keypad screen, so no sum carries over between calls.
        ReceiptActivity receipt = Robolectric.buildActivity(ReceiptActivity.class).setup().get();
        RecyclerView keypad = receipt.findViewById(R.id.rl_number);
        // Waits for more than ten keys to be laid out and for the latest dialog to be closed,
        // since findViewHolderForAdapterPosition returns null for keys not yet laid out.
        AppTestSupport.waitUntil(() -> keypad.getChildCount() > 10 && !ShadowDialog.getLatestDialog().isShowing());
        // Each key is an adapter position, clicked in order; with no keys, nothing is typed.
        for (int k : keys) keypad.findViewHolderForAdapterPosition(k).itemView.performClick();
        // With an amount present this opens the pay-type dialog; with an empty sum it shows a
        // toast instead.
        receipt.findViewById(R.id.btn_pay).performClick();
        return receipt;
    }

    /** The pay-type dialog's offered codes, and picks the one named (null: pick none). */
    private String offerAndPick(ReceiptActivity receipt, String code) {
        // Reads the most recently shown dialog, which must be the pay-type dialog that typeAmount
        // opened.
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gv);
        StringBuilder offered = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            String c = ((PayTypeBean.DataBean) grid.getAdapter().getItem(i)).getCode();
            offered.append(c).append(' ');
            // Clicks the matching item but keeps looping, so the full offered list is still
            // collected; with a null code, equals is never true and nothing is picked.
            if (c.equals(code)) grid.performItemClick(null, i, i);
        }
        // trim drops the trailing space, e.g. "Wechat Balance Cash " becomes "Wechat Balance
        // Cash".
        return offered.toString().trim();
    }

    @Test
    public void cashCollectionEndsPaidWithTheAmountInTheRecords() throws Exception {
        ReceiptActivity receipt = typeAmount(1, 9, 4);   // "2" "." "5"
        // The sum is shown as typed text, not padded to two decimals.
        assertEquals("2.5", ((TextView) receipt.findViewById(R.id.et_count_sum)).getText().toString());
        offerAndPick(receipt, "Cash");
        // Picking Cash starts the pay screen with the code under PAYWAY.
        Intent toPay = shadowOf(receipt).getNextStartedActivity();
        assertEquals("Cash", toPay.getStringExtra("PAYWAY"));

        PayActivity pay = Robolectric.buildActivity(PayActivity.class, toPay).setup().get();
        // The result screen is started only after the server answers, so the test polls for it.
        pay.findViewById(R.id.btn_souyisou).performClick();
        AppTestSupport.waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent toResult = shadowOf(pay).getNextStartedActivity();
        assertEquals(PayResultActivity.class.getName(), toResult.getComponent().getClassName());

        AppTestSupport.hostDevices();
        PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class, toResult).setup().get();
        // The result screen shows the amount as passed, 2.5, while the server stores it as 2.50
        // below.
        assertEquals("￥2.5", ((TextView) result.findViewById(R.id.tv_paycount)).getText().toString());
        assertEquals("现金支付", ((TextView) result.findViewById(R.id.tv_payway_detail)).getText().toString());

        // The newest Cash order with status 1 must be this one, first on the server's page.
        JsonObject last = AppTestSupport.post("ixvetor.receipt.order.list.get", "access_token", token, "shop_id", "1",
                "last_order_no", "", "pay_way", "Cash", "status", "1").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("2.50", last.get("pay_money").getAsString());
    }

    @Test
    public void qrAndScannedCodesStayUnpaidAndTheCodeReachesTheServer() throws Exception {
        // Opened directly with the Wechat code and an amount of 8.0, skipping the keypad and
        // dialog.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, new Intent()
                .putExtra("PAYWAY", "Wechat").putExtra("PAYCOUNT", "8.0")).setup().get();
        // Delivers a scanned code as a scanner result would arrive, through onActivityResult with
        // RESULT_OK and the SCAN_RESULT extra.
        pay.onActivityResult(0x0000c0de, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "134567890123456789"));
        // Polls until the newest Wechat order carries the scanned code as auth_code, which shows
        // the code reached the server.
        AppTestSupport.waitUntil(() -> AppTestSupport.post("ixvetor.receipt.order.list.get", "access_token", token,
                "last_order_no", "", "pay_way", "Wechat", "status", "").getAsJsonArray("data").get(0).getAsJsonObject()
                .get("auth_code").getAsString().equals("134567890123456789"));
        // Waits 2.5 s so that a result screen started late would still be caught by the assertion
        // below.
        Thread.sleep(2500);
        AppTestSupport.waitUntil(() -> true);
        assertNull(shadowOf(pay).getNextStartedActivity());
        JsonObject scanned = AppTestSupport.post("ixvetor.receipt.order.list.get", "access_token", token,
                "last_order_no", "", "pay_way", "Wechat", "status", "").getAsJsonArray("data").get(0).getAsJsonObject();
        // The scanned order stays at status 0.
        assertEquals("0", scanned.get("status").getAsString());
    }

    @Test
    public void aSwitchedOffPayTypeIsNotOfferedAndRefusedAsNotConfigured() throws Exception {
        // Switches Alipay off on the server before any screen loads its pay types.
        AppTestSupport.post("ixvetor.shop.paytype.status.update", "access_token", token, "body[shop_id]", "1",
                "body[code]", "Alipay", "body[status]", "0");
        try {
            // One key, position 4, gives a non-empty amount; the dialog must then offer only the
            // other three codes.
            assertEquals("Wechat Balance Cash", offerAndPick(typeAmount(4), null));
            // Opening the pay screen with Alipay anyway must bring up the not-configured dialog.
            PayActivity pay = Robolectric.buildActivity(PayActivity.class, new Intent()
                    .putExtra("PAYWAY", "Alipay").putExtra("PAYCOUNT", "5.0")).setup().get();
            // Waits for a showing dialog that has the message view, so a different dialog shown
            // earlier is not mistaken for it.
            AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_title) != null);
            assertEquals("您尚未配置支付信息，请进行官方配置。",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_title)).getText().toString());
        } finally {
            // Restores Alipay even when an assertion above fails.
            AppTestSupport.post("ixvetor.shop.paytype.status.update", "access_token", token, "body[shop_id]", "1",
                    "body[code]", "Alipay", "body[status]", "1");
        }
    }

    @Test
    public void anAmountBroughtBackByDeleteIsReplacedWhenTypedOver() throws Exception {
        ReceiptActivity receipt = Robolectric.buildActivity(ReceiptActivity.class).setup().get();
        RecyclerView keypad = receipt.findViewById(R.id.rl_number);
        // More than eleven children are needed because position 11, the cancel key, is pressed
        // below.
        AppTestSupport.waitUntil(() -> keypad.getChildCount() > 11 && !ShadowDialog.getLatestDialog().isShowing());
        TextView sum = receipt.findViewById(R.id.et_count_sum);
        // Keypad positions, -1 for "+" and -2 for delete. 5 + 3 + ⌫ brings the 3 back as input,
        // and typing 4 makes it 34.
        for (int k : new int[]{4, -1, 2, -1, -2, 3}) press(receipt, keypad, k);
        // Trace: 5, +, 3, +, delete, then 4 gives 5 + 34 = 39.0.
        assertEquals("39.0", sum.getText().toString());
        for (int k : new int[]{-1, 1}) press(receipt, keypad, k);
        // Adding 2 (position 1) gives 39 + 2 = 41.0.
        assertEquals("41.0", sum.getText().toString());
        // After a delete and the cancel key (11), a new sum starts from nothing.
        for (int k : new int[]{-2, 11, 4, -1, 2}) press(receipt, keypad, k);
        // Trace: delete, cancel, then 5 + 3 gives 8.0, not 41 + 8.
        assertEquals("8.0", sum.getText().toString());
    }

    private void press(ReceiptActivity receipt, RecyclerView keypad, int key) {
        // Non-negative keys are keypad positions; -1 clicks the add button, and any other negative
        // key clicks delete.
        if (key >= 0) keypad.findViewHolderForAdapterPosition(key).itemView.performClick();
        else receipt.findViewById(key == -1 ? R.id.btn_add : R.id.btn_delete).performClick();
    }

    @Test
    public void anEmptyAmountIsRefusedAndAnExpiredLoginGoesToLogin() throws Exception {
        // No keys are typed, so pay is tapped on an empty sum.
        ReceiptActivity receipt = typeAmount();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());

        // Replaces the stored token so the next screen's server call is refused.
        SharedPrefsUtils.putString(SharedPrefsUtils.getPrefs(RuntimeEnvironment.getApplication()), "TOKEN", "expired");
        ReceiptActivity again = Robolectric.buildActivity(ReceiptActivity.class).setup().get();
        // The refusal sends the new screen to the login activity asynchronously, so the test polls
        // for it.
        AppTestSupport.waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // The first screen is not finished by the second one's redirect.
        assertFalse(receipt.isFinishing());
    }
}

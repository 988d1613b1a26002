/*
 * Robolectric tests for a member's money and points. Before each test a new member is created for
 * the seeded shop, so balances, points and histories start empty. Top-ups go through
 * RechargeActivity and its password re-check dialog, and points through ScoreAddActivity. Each
 * result is then checked twice: in the backend's member info, and in the history screen's list.
 * The coupon test searches by the new member's phone. The helpers handle typing the password,
 * sending the search key, reading the balance and reading a list row's text.
 */
package com.ixvetor.dianguanjiaphone.member;

import static com.ixvetor.dianguanjiaphone.AppTestSupport.post;
import static com.ixvetor.dianguanjiaphone.AppTestSupport.waitUntil;
import static com.ixvetor.dianguanjiaphone.member.MemberScreensTest.adapter;
import static com.ixvetor.dianguanjiaphone.member.MemberScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.dianguanjiaphone.AppTestSupport;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.CouponListActivity;
import com.ixvetor.dianguanjiaphone.activity.PresentIntegralActivity;
import com.ixvetor.dianguanjiaphone.activity.RechargeActivity;
import com.ixvetor.dianguanjiaphone.activity.ScoreAddActivity;
import com.ixvetor.dianguanjiaphone.activity.VIPDetailActivity;
import com.ixvetor.dianguanjiaphone.activity.VipRechargeActivity;
import com.ixvetor.dianguanjiaphone.bean.CouponListBean;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A member's money and points: cash top-up with its password re-check and limits, points, histories, coupons. */
@RunWith(RobolectricTestRunner.class)
public class MemberMoneyTest {
    @Rule
    public final TestRule sentOverTls = AppTestSupport.sentOverTls();

    private String token;
    /**
     * This is the new member's phone, used by the coupon search.
     */
    private String mobile;
    /**
     * This is the mem_id the backend returns for the new member. It is passed to each screen as
     * the "ID" extra.
     */
    private String id;

    @Before
    public void memberOfTheSeededShop() throws Exception {
        token = AppTestSupport.loginSeededShop();
        // Builds "137" plus the last eight digits of nanoTime, zero-padded. For example,
        // 123456789012 % 100000000 = 56789012 gives "13756789012", so each run uses a new 11-digit
        // number.
        mobile = "137" + String.format("%08d", System.nanoTime() % 100000000);
        id = post("ixvetor.member.add", "access_token", token, "name", "李四", "mobile", mobile).get("mem_id").getAsString();
    }

    @Test
    public void cashTopUpRaisesTheBalanceAndListsInHistory() throws Exception {
        RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class, new Intent().putExtra("ID", id)).setup().get();
        type(screen, R.id.et_number, "100.5");
        screen.findViewById(R.id.rb_cash).performClick();
        // With the right password, the dialog this returns is the amount confirmation.
        AlertDialog confirm = enterPassword(screen, AppTestSupport.PASSWORD);
        assertEquals("会员充值金额为：100.5元", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive click leads to a new alert. It is detected by identity, since the latest
        // alert stays the confirmation until then.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        // The 100.5 entered comes back from the backend as "100.50".
        assertEquals("100.50", balance());
        // Pressing the positive button of the following alert is what starts VIPDetailActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(VIPDetailActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        Activity history = Robolectric.buildActivity(VipRechargeActivity.class, new Intent().putExtra("ID", id)).setup().get();
        ListView list = ((PullToRefreshListView) history.findViewById(R.id.pr_lv)).getRefreshableView();
        // The member is new, so exactly one row means this top-up and nothing else.
        waitUntil(() -> adapter(list).getCount() == 1);
        assertEquals("￥100.50", rowText(list, 0, R.id.tv_cash));
    }

    @Test
    public void topUpNeedsAnAmountAPayWayTheLoginPasswordAndAtMost2000() throws Exception {
        RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class, new Intent().putExtra("ID", id)).setup().get();
        screen.findViewById(R.id.btn_conform).performClick();
        assertEquals("请正确输入金额！", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_number, "2500");
        enterPassword(screen, AppTestSupport.PASSWORD);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.rb_cash).performClick();
        enterPassword(screen, AppTestSupport.PASSWORD);
        assertEquals("一次最多只能充值2000元", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_number, ".");
        enterPassword(screen, AppTestSupport.PASSWORD);
        assertEquals("请正确输入金额！", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_number, "50");
        enterPassword(screen, "wrong");
        assertEquals("您输入的密码错误，请重试", ShadowToast.getTextOfLatestToast());
        // Bank card, chosen after cash, has no way to pay here.
        screen.findViewById(R.id.rb_yinhangka).performClick();
        enterPassword(screen, AppTestSupport.PASSWORD);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        // No step above got through, so the balance stays "0.00".
        assertEquals("0.00", balance());
    }

    @Test
    public void pointsAreAddedAndListed() throws Exception {
        ScoreAddActivity screen = Robolectric.buildActivity(ScoreAddActivity.class, new Intent().putExtra("ID", id)).setup().get();
        // With no points typed, the prompt toast appears and no dialog opens.
        screen.findViewById(R.id.btn_conform).performClick();
        assertEquals("请输入积分", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_number, "30");
        screen.findViewById(R.id.btn_conform).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        // Unlike the top-up, the amount is only shown in the alert that follows the confirmation.
        assertEquals("会员充值积分为：30", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("30", post("ixvetor.member.info.get", "access_token", token, "id", id)
                .getAsJsonObject("data").get("score").getAsString());

        Activity history = Robolectric.buildActivity(PresentIntegralActivity.class, new Intent().putExtra("ID", id)).setup().get();
        ListView list = ((PullToRefreshListView) history.findViewById(R.id.pr_lv)).getRefreshableView();
        waitUntil(() -> adapter(list).getCount() == 1);
        assertEquals("+30", rowText(list, 0, R.id.tv_present_score));
    }

    @Test
    public void couponsAreFoundByTheMembersPhone() throws Exception {
        CouponListActivity screen = Robolectric.buildActivity(CouponListActivity.class, new Intent()).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.prlv_nomal)).getRefreshableView();
        search(screen, "13000000000");
        // A phone with no member behind it toasts 会员不存在.
        waitUntil(() -> "会员不存在".equals(ShadowToast.getTextOfLatestToast()));
        search(screen, mobile);
        waitUntil(() -> adapter(list).getCount() == 1);
        // The new member's only coupon is the one named 新会员优惠券, as the backend returns it.
        assertEquals("新会员优惠券", ((CouponListBean.DataBean) adapter(list).getItem(0)).getName());
        assertEquals(View.GONE, screen.findViewById(R.id.no_data).getVisibility());
    }

    private void search(Activity screen, String phone) {
        // Types into the search box and gives it focus, so the ENTER key-up sent to the activity
        // reaches it.
        EditText edit = screen.findViewById(R.id.et_search_shop);
        edit.setText(phone);
        shadowOf(screen).setCurrentFocus(edit);
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** Presses 确定 on the amount, types the password into the re-check dialog and confirms; the latest alert. */
    private static AlertDialog enterPassword(Activity screen, String password) {
        // The password dialog is the latest dialog after the click. If validation toasted instead,
        // the alert returned may be an older one, and callers that expect a toast ignore it.
        screen.findViewById(R.id.btn_conform).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_edit_manager)).setText(password);
        dialog.findViewById(R.id.tv_confirm).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Returns the member's balance as the backend's string, such as "100.50".
     */
    private String balance() throws Exception {
        return post("ixvetor.member.info.get", "access_token", token, "id", id).getAsJsonObject("data").get("balance").getAsString();
    }

    /**
     * Builds the row with getView and no convertView, then returns the text of one view inside it.
     */
    private static String rowText(ListView list, int position, int viewId) {
        Adapter a = adapter(list);
        return ((TextView) a.getView(position, null, list).findViewById(viewId)).getText().toString();
    }
}

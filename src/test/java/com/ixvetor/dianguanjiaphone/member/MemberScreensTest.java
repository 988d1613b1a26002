/*
 * Robolectric tests for member screens: creating a member with a card, searching, the VIP and
 * freeze switches, the history rows, and reporting a card lost. Each test works against the
 * backend with a fresh login token, and new members, phones and group names are made unique with
 * System.nanoTime(). The static helpers at the end are shared by the other member test classes.
 * adapter unwraps a pull list's adapter, text and type read and set fields, and pick finds the
 * NumberPicker in the latest dialog, sets it and confirms.
 */
package com.ixvetor.dianguanjiaphone.member;

import static com.ixvetor.dianguanjiaphone.AppTestSupport.post;
import static com.ixvetor.dianguanjiaphone.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.dianguanjiaphone.AppTestSupport;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.LoginActivity;
import com.ixvetor.dianguanjiaphone.activity.PresentIntegralActivity;
import com.ixvetor.dianguanjiaphone.activity.VIPDetailActivity;
import com.ixvetor.dianguanjiaphone.activity.VIPManagerActivity;
import com.ixvetor.dianguanjiaphone.activity.VipBuildActivity;
import com.ixvetor.dianguanjiaphone.activity.VipCardActivity;
import com.ixvetor.dianguanjiaphone.activity.VipConsumeActivity;
import com.ixvetor.dianguanjiaphone.activity.VipRechargeActivity;
import com.ixvetor.dianguanjiaphone.bean.VIPListBean;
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

/** Members: new member with a card, search, a member's switches and history rows, the card's loss. */
@RunWith(RobolectricTestRunner.class)
public class MemberScreensTest {
    @Rule
    public final TestRule sentOverTls = AppTestSupport.sentOverTls();

    /**
     * This is set before each test and used by every backend helper in the class.
     */
    private String token;

    @Before
    public void login() throws Exception {
        token = AppTestSupport.loginSeededShop();
    }

    @Test
    public void newMemberWithCardIsFoundBySearch() throws Exception {
        String team = "组" + System.nanoTime();
        post("ixvetor.member.vip.team.add", "access_token", token, "team_name", team, "team_privilege_type", "1",
                "discount", "85", "is_free_express", "0");
        // The new group is assumed to be the last entry of the backend's list. Its index is then
        // used in the picker, which relies on the picker listing the groups in the same order.
        int teamIndex = post("ixvetor.member.vip.team.list.get", "access_token", token).getAsJsonArray("data").size() - 1;
        String mobile = newMobile();
        String card = "C" + mobile;

        VipBuildActivity build = Robolectric.buildActivity(VipBuildActivity.class, new Intent()).setup().get();
        // The screen shows a dialog while it loads. The test waits until that latest dialog is no
        // longer showing before typing.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        build.findViewById(R.id.tv_save).performClick();
        // Saving with an empty form toasts the name prompt first.
        assertEquals("请输入会员名", ShadowToast.getTextOfLatestToast());
        type(build, R.id.et_name, "王小明");
        type(build, R.id.et_phone, mobile);
        type(build, R.id.tv_vip_card_num, card);
        type(build, R.id.et_pwd, "8888");
        type(build, R.id.et_re_pwd, "8888");
        build.findViewById(R.id.ll_type).performClick();
        pick(teamIndex);
        assertEquals(team, ((TextView) build.findViewById(R.id.tv_type)).getText().toString());
        build.findViewById(R.id.tv_save).performClick();
        waitUntil(() -> shadowOf(build).peekNextStartedActivity() != null);
        Intent detail = shadowOf(build).getNextStartedActivity();
        assertEquals(VIPDetailActivity.class.getName(), detail.getComponent().getClassName());
        JsonObject member = post("ixvetor.member.info.get", "access_token", token, "id", detail.getStringExtra("ID"))
                .getAsJsonObject("data");
        assertEquals(mobile, member.get("mobile").getAsString());
        assertEquals(card, member.get("card_number").getAsString());
        assertEquals(team, member.getAsJsonObject("card_info").get("team_name").getAsString());
        // Because matching passwords were typed, the backend reports isset_pay_password "1".
        assertEquals("1", member.get("isset_pay_password").getAsString());

        VIPManagerActivity list = Robolectric.buildActivity(VIPManagerActivity.class, new Intent()).setup().visible().get();
        Adapter rows = adapter(((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView());
        // The test waits for the unfiltered list first, so the later count of 1 comes from the
        // search and not from an empty start.
        waitUntil(() -> rows.getCount() > 0);
        EditText search = list.findViewById(R.id.ev_search);
        search.setText(card);
        shadowOf(list).setCurrentFocus(search); // Robolectric keeps the activity's focus apart
        // This screen searches on an ENTER key-down, while MemberMoneyTest's coupon search sends a
        // key-up.
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitUntil(() -> rows.getCount() == 1);
        assertEquals(member.get("id").getAsString(), ((VIPListBean.DataBean) rows.getItem(0)).getId());
    }

    @Test
    public void vipAndFreezeSwitchesAreStoredAndRowsOpenTheirHistories() throws Exception {
        String id = newMember();
        // The screen is opened for the new member, with position 0 passed alongside its ID.
        Intent intent = new Intent().putExtra("ID", id).putExtra("position", 0);
        VIPDetailActivity detail = Robolectric.buildActivity(VIPDetailActivity.class, intent).setup().get();
        waitUntil(() -> "王小明".equals(text(detail, R.id.tv_name_detail)));
        // A new member is not VIP yet, so the button offers the upgrade.
        assertEquals("升级VIP", text(detail, R.id.btn_refund));

        // Each switch asks through a dialog whose tv_confirm sends the change. The test then waits
        // for the label to flip before reading the backend.
        detail.findViewById(R.id.btn_refund).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        waitUntil(() -> "撤销VIP".equals(text(detail, R.id.btn_refund)));
        assertEquals("1", info(id).get("vip").getAsString());

        detail.findViewById(R.id.btn_freeze).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        waitUntil(() -> "冻结".equals(text(detail, R.id.tv_statue_detail)));
        assertEquals("1", info(id).get("status").getAsString());
        // Once frozen, the button offers the opposite state, 正常.
        assertEquals("正常", text(detail, R.id.btn_freeze));

        // Each assertOpens takes the next started intent, so the three row clicks must be checked
        // in click order.
        assertOpens(detail, R.id.rl_consume_record, VipConsumeActivity.class, id);
        assertOpens(detail, R.id.rl_recharge_record, VipRechargeActivity.class, id);
        assertOpens(detail, R.id.rl_integration_record, PresentIntegralActivity.class, id);
        Activity consume = Robolectric.buildActivity(VipConsumeActivity.class, new Intent().putExtra("ID", id)).setup().get();
        // The new member has no purchases, so the consumption screen shows its no-data view.
        waitUntil(() -> consume.findViewById(R.id.rl_nodata).getVisibility() == View.VISIBLE);
    }

    @Test
    public void cardIsReportedLostAndFoundAgain() throws Exception {
        String team = "组" + System.nanoTime();
        // This group uses type "0" with an empty discount, and it is picked for the card at the
        // end of the test.
        post("ixvetor.member.vip.team.add", "access_token", token, "team_name", team, "team_privilege_type", "0",
                "discount", "", "is_free_express", "0");
        int teamIndex = post("ixvetor.member.vip.team.list.get", "access_token", token).getAsJsonArray("data").size() - 1;
        String id = newMember();
        String card = "C" + System.nanoTime();
        // The card is bound through the backend before the screen opens, with no group and no
        // password.
        post("ixvetor.member.set.vipcard", "access_token", token, "mem_id", id, "card_number", card, "team_id", "",
                "card_password", "");
        // The extras carry what the card screen shows. The test expects the label 挂 失 for the
        // card_status "1" passed in.
        Intent intent = new Intent().putExtra("name", "王小明").putExtra("phone", "").putExtra("vipId", id)
                .putExtra("cardNo", card).putExtra("teamName", "").putExtra("card_status", "1");
        VipCardActivity screen = Robolectric.buildActivity(VipCardActivity.class, intent).setup().get();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("挂 失", text(screen, R.id.tv_loss));

        screen.findViewById(R.id.tv_loss).performClick();
        waitUntil(() -> "取消挂失".equals(text(screen, R.id.tv_loss)));
        // Reporting the loss stores card_status "-1", and the second click restores "1".
        assertEquals("-1", info(id).get("card_status").getAsString());
        screen.findViewById(R.id.tv_loss).performClick();
        waitUntil(() -> "挂 失".equals(text(screen, R.id.tv_loss)));
        assertEquals("1", info(id).get("card_status").getAsString());
        screen.findViewById(R.id.ll_type).performClick(); // the groups are still offered after a loss reply
        pick(teamIndex);
        screen.findViewById(R.id.tv_save).performClick();
        waitUntil(screen::isFinishing);
        assertEquals(team, info(id).getAsJsonObject("card_info").get("team_name").getAsString());
    }

    @Test
    public void theGroupPickerOfAShopWithNoGroupsPicksNothing() throws Exception {
        // A new shop is created and made current through SHOPID, so the picker has no groups to
        // offer.
        String shop = post("ixvetor.shop.create", "access_token", token, "name", "三店", "industry", "1", "province", "广东省",
                "city", "深圳市", "district", "南山区", "address", "科技园3号").get("shop_id").getAsString();
        SharedPrefsUtils.putString(SharedPrefsUtils.getPrefs(RuntimeEnvironment.getApplication()), "SHOPID", shop);
        VipBuildActivity build = Robolectric.buildActivity(VipBuildActivity.class, new Intent()).setup().get();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        build.findViewById(R.id.ll_type).performClick();
        // Confirming the empty picker leaves tv_type blank.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals("", ((TextView) build.findViewById(R.id.tv_type)).getText().toString());
    }

    @Test
    public void expiredLoginOpensLogin() throws Exception {
        // The login from @Before is replaced by a rejected token, so the list screen's first
        // request fails and it moves to LoginActivity.
        SharedPrefsUtils.putString(SharedPrefsUtils.getPrefs(RuntimeEnvironment.getApplication()), "TOKEN", "expired");
        VIPManagerActivity list = Robolectric.buildActivity(VIPManagerActivity.class, new Intent()).setup().get();
        waitUntil(() -> list.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Adds a member named 王小明 with a fresh phone and returns its mem_id.
     */
    private String newMember() throws Exception {
        return post("ixvetor.member.add", "access_token", token, "name", "王小明", "mobile", newMobile())
                .get("mem_id").getAsString();
    }

    /**
     * Returns the member's info data object, whose vip, status, card_status and card_info fields
     * the tests read.
     */
    private JsonObject info(String id) throws Exception {
        return post("ixvetor.member.info.get", "access_token", token, "id", id).getAsJsonObject("data");
    }

    private static String newMobile() {
        // This is "139" plus the last eight nanoTime digits, zero-padded. For example, 5000000123
        // % 100000000 = 123 gives "13900000123".
        return "139" + String.format("%08d", System.nanoTime() % 100000000);
    }

    /**
     * Clicks a row and takes the next started intent. It must name the expected screen and carry
     * the member's id as "ID".
     */
    private static void assertOpens(Activity from, int row, Class<?> screen, String id) {
        from.findViewById(row).performClick();
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getStringExtra("ID"));
    }

    /** The list's own adapter (the pull list wraps it with its header and footer). */
    static Adapter adapter(ListView list) {
        Adapter a = list.getAdapter();
        // Unwrapping makes positions passed to getItem and getView line up with the data rows,
        // with no header offset. An adapter that is not wrapped is returned as it is.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * setText fills the field directly without key events, so the screen only sees the value when
     * it reads the field.
     */
    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Picks an entry in the options picker that is showing and confirms it. */
    static void pick(int index) {
        // The latest dialog must be the picker that was just opened. The first NumberPicker in it
        // is set to the index and the dialog's tv_confirm is clicked.
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker wheel = find(picker.getWindow().getDecorView());
        wheel.setValue(index);
        picker.findViewById(R.id.tv_confirm).performClick();
    }

    /**
     * Searches depth-first, visiting children in order, and returns the first NumberPicker found,
     * or null if the tree has none.
     */
    private static NumberPicker find(View v) {
        if (v instanceof NumberPicker) return (NumberPicker) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                NumberPicker found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}

/*
 * Robolectric tests for member groups and the points-rule screens. Each test runs against the
 * backend with a fresh login token. One test walks a group through create, edit and delete across
 * VipGroupManagerActivity and BuildVipGroupActivity, checking every step in the backend's group
 * list and in the screen's own list. Another checks the save validation toasts, and a third only
 * opens the points-rule and member-chooser screens. Group names end in System.nanoTime(), so
 * groups left by earlier runs do not match. The input and picker helpers come from
 * MemberScreensTest.
 */
package com.ixvetor.dianguanjiaphone.member;

import static com.ixvetor.dianguanjiaphone.AppTestSupport.post;
import static com.ixvetor.dianguanjiaphone.AppTestSupport.waitUntil;
import static com.ixvetor.dianguanjiaphone.member.MemberScreensTest.adapter;
import static com.ixvetor.dianguanjiaphone.member.MemberScreensTest.pick;
import static com.ixvetor.dianguanjiaphone.member.MemberScreensTest.text;
import static com.ixvetor.dianguanjiaphone.member.MemberScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.dianguanjiaphone.AppTestSupport;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.AddIntegrationActivity;
import com.ixvetor.dianguanjiaphone.activity.BuildVipGroupActivity;
import com.ixvetor.dianguanjiaphone.activity.ChooseVIPActivity;
import com.ixvetor.dianguanjiaphone.activity.IntegrationRuleActivity;
import com.ixvetor.dianguanjiaphone.activity.IntegrationRuleDetailActivity;
import com.ixvetor.dianguanjiaphone.activity.VipGroupManagerActivity;
import com.ixvetor.dianguanjiaphone.bean.VipGrouPManagerBean;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Member groups (create, edit, delete, with discount type, discount and free delivery); the points-rule screens. */
@RunWith(RobolectricTestRunner.class)
public class MemberGroupTest {
    @Rule
    public final TestRule sentOverTls = AppTestSupport.sentOverTls();

    /**
     * This is set before every test and is used by team() for its backend calls.
     */
    private String token;

    @Before
    public void login() throws Exception {
        token = AppTestSupport.loginSeededShop();
    }

    @Test
    public void groupIsCreatedEditedAndDeleted() throws Exception {
        String name = "金卡" + System.nanoTime();
        VipGroupManagerActivity manager = Robolectric.buildActivity(VipGroupManagerActivity.class, new Intent()).setup().get();
        // tv_rebuild only records a started intent. The build screen is then built by hand from
        // that intent, because Robolectric does not launch started activities.
        manager.findViewById(R.id.tv_rebuild).performClick();
        BuildVipGroupActivity build = Robolectric.buildActivity(BuildVipGroupActivity.class,
                shadowOf(manager).getNextStartedActivity()).setup().get();
        type(build, R.id.et_name, name);
        build.findViewById(R.id.ll_save_type).performClick();
        // Index 1 in the save-type picker becomes team_privilege_type "1" and shows rl_disCount,
        // where the 85 discount is typed.
        pick(1);
        assertEquals(View.VISIBLE, build.findViewById(R.id.rl_disCount).getVisibility());
        type(build, R.id.et_percent, "85");
        build.findViewById(R.id.ll_status).performClick();
        // Index 1 in the status picker is what ends up stored as is_free_express "1".
        pick(1);
        build.findViewById(R.id.btn_save).performClick();
        waitUntil(build::isFinishing);
        JsonObject team = team(name);
        assertEquals("1", team.get("team_privilege_type").getAsString());
        assertEquals("85", team.get("discount").getAsString());
        assertEquals("1", team.get("is_free_express").getAsString());

        // A new manager instance loads the list afresh, so it includes the new group. Rows are
        // found by name because their position depends on the other groups.
        VipGroupManagerActivity list = Robolectric.buildActivity(VipGroupManagerActivity.class, new Intent()).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.prlv_nomal)).getRefreshableView();
        waitUntil(() -> position(rows, name) >= 0);
        // getView on the wrapped adapter builds the row for the group, and clicking that row opens
        // the edit screen with the group's values.
        adapter(rows).getView(position(rows, name), null, rows).performClick();
        BuildVipGroupActivity edit = Robolectric.buildActivity(BuildVipGroupActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("85", text(edit, R.id.et_percent));
        type(edit, R.id.et_name, name + "改");
        edit.findViewById(R.id.ll_save_type).performClick();
        // Index 2 stores type "2". The free-delivery value set at creation is still "1"
        // afterwards, although it was not touched in the edit.
        pick(2);
        edit.findViewById(R.id.btn_save).performClick();
        waitUntil(edit::isFinishing);
        team = team(name + "改");
        assertEquals("2", team.get("team_privilege_type").getAsString());
        assertEquals("1", team.get("is_free_express").getAsString());

        VipGroupManagerActivity del = Robolectric.buildActivity(VipGroupManagerActivity.class, new Intent()).setup().get();
        ListView delRows = ((PullToRefreshListView) del.findViewById(R.id.prlv_nomal)).getRefreshableView();
        waitUntil(() -> position(delRows, name + "改") >= 0);
        // tv_right is clicked before the row's iv_edit. That order leads to the confirm dialog
        // whose tv_confirm deletes the group.
        del.findViewById(R.id.tv_right).performClick();
        adapter(delRows).getView(position(delRows, name + "改"), null, delRows).findViewById(R.id.iv_edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        waitUntil(() -> "删除分组成功".equals(ShadowToast.getTextOfLatestToast()));
        // team() returns null once no group with that name remains in the backend list.
        assertNull(team(name + "改"));
        // The screen's list must also drop the row, not just the backend.
        waitUntil(() -> position(delRows, name + "改") < 0);
    }

    @Test
    public void groupNeedsANameAndAValidDiscount() throws Exception {
        BuildVipGroupActivity build = Robolectric.buildActivity(BuildVipGroupActivity.class, new Intent()).setup().get();
        build.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入分组名称", ShadowToast.getTextOfLatestToast());
        type(build, R.id.et_name, "银卡" + System.nanoTime());
        build.findViewById(R.id.ll_save_type).performClick();
        pick(1);
        build.findViewById(R.id.btn_save).performClick();
        waitUntil(() -> "请输入1-99的折扣".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pointsRuleScreensAndMemberChooserOpen() throws Exception {
        IntegrationRuleActivity rules = Robolectric.buildActivity(IntegrationRuleActivity.class, new Intent()).setup().get();
        rules.findViewById(R.id.tv_right).performClick();
        Activity add = Robolectric.buildActivity(AddIntegrationActivity.class, shadowOf(rules).getNextStartedActivity()).setup().get();
        assertEquals("添加积分规则", text(add, R.id.tv_title));
        ((PullToRefreshListView) rules.findViewById(R.id.pr_lv)).getRefreshableView().performItemClick(null, 1, 1);
        Activity detail = Robolectric.buildActivity(IntegrationRuleDetailActivity.class, shadowOf(rules).getNextStartedActivity()).setup().get();
        assertEquals("积分规则详情", text(detail, R.id.tv_title));
        Activity choose = Robolectric.buildActivity(ChooseVIPActivity.class, new Intent()).setup().get();
        assertEquals(View.VISIBLE, choose.findViewById(R.id.ll_search_shop).getVisibility());
    }

    /**
     * Walks the backend's group list and returns the first group whose team_name matches exactly,
     * or null if none does.
     */
    private JsonObject team(String name) throws Exception {
        for (JsonElement e : post("ixvetor.member.vip.team.list.get", "access_token", token).getAsJsonArray("data")) {
            if (e.getAsJsonObject().get("team_name").getAsString().equals(name)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Returns the row index in the wrapped adapter, or -1 when no row matches. getCount is read on
     * each loop, so the method sees the adapter's current data whenever waitUntil calls it.
     */
    private static int position(ListView rows, String name) {
        Adapter a = adapter(rows);
        for (int i = 0; i < a.getCount(); i++) {
            if (((VipGrouPManagerBean.DataBean) a.getItem(i)).getTeam_name().equals(name)) return i;
        }
        return -1;
    }
}

/*
 * Drives the table-area and table screens under Robolectric, then checks the outcome by querying
 * the backend through AppTestSupport with the same login token. Each test starts from a fresh
 * login in the @Before method. The post helper puts that token first in every request. Screen
 * actions finish asynchronously, so the tests wait on a toast text or an adapter count before
 * reading the backend. Names carry System.nanoTime() so that a run can find its own rows among
 * those left by earlier runs.
 */
package com.ixvetor.dianguanjiaphone.table;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixvetor.dianguanjiaphone.AppTestSupport;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.AddTableActivity;
import com.ixvetor.dianguanjiaphone.activity.AreaManagerActivity;
import com.ixvetor.dianguanjiaphone.activity.PayTableActivity;
import com.ixvetor.dianguanjiaphone.activity.TableActivity;
import com.ixvetor.dianguanjiaphone.activity.LoginActivity;
import com.ixvetor.dianguanjiaphone.activity.TableAreaManagerActivity;
import com.ixvetor.dianguanjiaphone.activity.TableManagerActivity;
import com.ixvetor.dianguanjiaphone.bean.TableContentBean;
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

/** Table areas (TableAreaManagerActivity) and tables (TableManagerActivity, AddTableActivity). */
@RunWith(RobolectricTestRunner.class)
public class TableSetupTest {
    @Rule
    public final TestRule sentOverTls = AppTestSupport.sentOverTls();

    /**
     * Access token of the seeded shop's login, replaced before each test and read by post and
     * tablesOf.
     */
    private String token;

    @Before
    public void login() throws Exception {
        token = AppTestSupport.loginSeededShop();
    }

    /**
     * Builds the argument array as access_token, token, then kv in order, so kv must alternate
     * keys and values; e.g. post(job, "area_id", "7") sends [access_token, token, area_id, 7].
     */
    private JsonObject post(String job, String... kv) throws Exception {
        String[] all = new String[kv.length + 2];
        all[0] = "access_token";
        all[1] = token;
        System.arraycopy(kv, 0, all, 2, kv.length);
        return AppTestSupport.post(job, all);
    }

    /**
     * Scans the whole area list for an exact area_name match and returns the first one, or null
     * when none matches; the delete check relies on that null.
     */
    private JsonObject areaNamed(String name) throws Exception {
        for (com.google.gson.JsonElement e : post("ixvetor.shop.table.area.list.get").getAsJsonArray("data")) {
            if (e.getAsJsonObject().get("area_name").getAsString().equals(name)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Finds the dialog's root through its et_edit_manager field, so the latest dialog must be the
     * edit dialog; typing then confirming goes through the screen's own input check.
     */
    private void typeInDialogAndConfirm(String text) {
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.et_edit_manager).getRootView();
        ((EditText) dialog.findViewById(R.id.et_edit_manager)).setText(text);
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void areasAreAddedRenamedAndDeleted() throws Exception {
        // The nanoTime suffix makes the name unique, so areaNamed finds this run's area and not
        // one left by an earlier run.
        String name = "大厅" + System.nanoTime();
        TableAreaManagerActivity screen = Robolectric.buildActivity(TableAreaManagerActivity.class).setup().get();
        screen.findViewById(R.id.tv_add_area).performClick();
        typeInDialogAndConfirm(name);
        // The add finishes asynchronously; the success toast is the sign that the backend has the
        // area before it is queried.
        AppTestSupport.waitUntil(() -> "添加区域成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject area = areaNamed(name);
        ListView list = screen.findViewById(R.id.lv_area);
        // Waits for the list to reload to the backend's count, because the next step takes the
        // last row as the area just added.
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == post("ixvetor.shop.table.area.list.get").getAsJsonArray("data").size());

        int row = list.getAdapter().getCount() - 1;
        screen.findViewById(R.id.tv_right).performClick();
        // getView with a null convertView inflates a fresh row for that position, whose icons
        // carry that row's click handlers.
        list.getAdapter().getView(row, null, list).findViewById(R.id.iv_edit).performClick();
        typeInDialogAndConfirm(name + "B");
        AppTestSupport.waitUntil(() -> "修改区域成功".equals(ShadowToast.getTextOfLatestToast()));
        // The same id before and after the rename shows the area was updated in place rather than
        // added again.
        assertEquals(area.get("id").getAsString(), areaNamed(name + "B").get("id").getAsString());

        // Tapping the row's iv_select opens a confirm dialog, and its tv_confirm sends the delete.
        list.getAdapter().getView(row, null, list).findViewById(R.id.iv_select).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        AppTestSupport.waitUntil(() -> "删除区域成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, areaNamed(name + "B"));
    }

    @Test
    public void anEmptyAreaNameIsRefused() {
        TableAreaManagerActivity screen = Robolectric.buildActivity(TableAreaManagerActivity.class).setup().get();
        screen.findViewById(R.id.tv_add_area).performClick();
        // Whitespace-only input counts as empty; the toast is checked with no wait, so the refusal
        // comes before any request.
        typeInDialogAndConfirm("  ");
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTableIsAddedWithItsSettingsThenEdited() throws Exception {
        String areaName = "包间" + System.nanoTime();
        // The area is created directly through the backend so that its id is known to tablesOf.
        String areaId = post("ixvetor.shop.table.area.add", "area_name", areaName).getAsJsonObject("data").get("id").getAsString();
        String tableName = "T" + System.nanoTime();

        AddTableActivity add = Robolectric.buildActivity(AddTableActivity.class).setup().get();
        // Waits until the form has filled tv_table_room from its own area load, and only then sets
        // the fields.
        AppTestSupport.waitUntil(() -> !((TextView) add.findViewById(R.id.tv_table_room)).getText().toString().isEmpty());
        ((TextView) add.findViewById(R.id.tv_table_room)).setText(areaName);
        ((EditText) add.findViewById(R.id.tv_table_num)).setText(tableName);
        ((EditText) add.findViewById(R.id.et_people_num)).setText("6");
        ((EditText) add.findViewById(R.id.et_low_price)).setText("100");
        ((TextView) add.findViewById(R.id.tv_status)).setText("空闲");
        add.findViewById(R.id.tv_right).performClick();
        AppTestSupport.waitUntil(() -> "添加桌位成功".equals(ShadowToast.getTextOfLatestToast()));
        // get(0) works because the area was just created and holds only the table added here.
        JsonObject table = tablesOf(areaId).get(0).getAsJsonObject();
        assertEquals(tableName, table.get("table_name").getAsString());
        assertEquals("6", table.get("people_number").getAsString());
        assertEquals("100", table.get("minimum_charge").getAsString());
        // The status text set on tv_status is stored as code 1.
        assertEquals("1", table.get("status").getAsString());

        // the manager lists the first area's tables; a tap opens the editor with the table
        TableManagerActivity manager = Robolectric.buildActivity(TableManagerActivity.class).setup().get();
        ListView tables = manager.findViewById(R.id.lv_table);
        // The manager loads its area list and the first area's tables on start; this wait makes
        // sure the area list exists before it is searched.
        AppTestSupport.waitUntil(() -> tables.getAdapter().getCount() > 0);
        ListView areas = manager.findViewById(R.id.lv_type);
        // If several rows matched, the last would win; the name is unique, so only one can match.
        int areaRow = -1;
        for (int i = 0; i < areas.getAdapter().getCount(); i++) {
            if (((com.ixvetor.dianguanjiaphone.bean.TableAreaBean.DataBean) areas.getAdapter().getItem(i)).getArea_name().equals(areaName)) areaRow = i;
        }
        // Selecting the area's row makes the manager load that area's tables, and the wait expects
        // exactly the one table added above.
        areas.performItemClick(null, areaRow, areaRow);
        AppTestSupport.waitUntil(() -> tables.getAdapter().getCount() == 1
                && ((TableContentBean.DataBean.TableBean) tables.getAdapter().getItem(0)).getTable_name().equals(tableName));
        tables.getAdapter().getView(0, null, tables).performClick();
        // Under Robolectric the click records the started activity instead of launching it; that
        // Intent then builds the editor for this table.
        Intent editIntent = shadowOf(manager).getNextStartedActivity();

        AddTableActivity edit = Robolectric.buildActivity(AddTableActivity.class, editIntent).setup().get();
        // Reading back 6 shows the editor loaded the saved table, not a blank form.
        assertEquals("6", ((EditText) edit.findViewById(R.id.et_people_num)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_people_num)).setText("8");
        edit.findViewById(R.id.tv_right).performClick();
        AppTestSupport.waitUntil(() -> "修改桌位成功".equals(ShadowToast.getTextOfLatestToast()));
        table = tablesOf(areaId).get(0).getAsJsonObject();
        assertEquals("8", table.get("people_number").getAsString());
        // minimum_charge still being 100 shows that the edit changed people_number and kept the
        // other fields.
        assertEquals("100", table.get("minimum_charge").getAsString());
    }

    @Test
    public void anUpdateWithNameAreaAndStatusOnlyKeepsTheOtherSettings() throws Exception {
        // Every optional field is set when the table is created so that the partial update below
        // can show which ones survive.
        String areaId = post("ixvetor.shop.table.area.add", "area_name", "露台" + System.nanoTime()).getAsJsonObject("data").get("id").getAsString();
        String id = post("ixvetor.shop.table.add", "table_name", "P" + System.nanoTime(), "area_id", areaId, "status", "2",
                "people_number", "4", "minimum_charge", "50", "is_reserve", "1", "more_order", "1").getAsJsonObject("data").get("id").getAsString();
        // Code "1" marks a successful reply; the update sends only table_id, table_name, area_id
        // and status.
        assertEquals("1", post("ixvetor.shop.table.update", "table_id", id, "table_name", "P2", "area_id", areaId, "status", "1").get("code").getAsString());
        JsonObject table = tablesOf(areaId).get(0).getAsJsonObject();
        assertEquals("P2", table.get("table_name").getAsString());
        assertEquals("1", table.get("status").getAsString());
        assertEquals("4", table.get("people_number").getAsString());
        assertEquals("50", table.get("minimum_charge").getAsString());
        assertEquals("1", table.get("more_order").getAsString());
    }

    @Test
    public void anEmptyTableNameIsRefusedAndAnExpiredLoginGoesToLogin() throws Exception {
        AddTableActivity add = Robolectric.buildActivity(AddTableActivity.class).setup().get();
        // An empty table name is refused at once, with no wait, before any request is made.
        add.findViewById(R.id.tv_right).performClick();
        assertEquals("桌号名称必须填写", ShadowToast.getTextOfLatestToast());

        // A shop with no areas yet: the form opens, and a table sent without an area is refused.
        SharedPrefsUtils.putString(SharedPrefsUtils.getPrefs(RuntimeEnvironment.getApplication()), "SHOPID",
                post("ixvetor.shop.create", "name", "三店", "industry", "1", "province", "广东省", "city", "深圳市",
                        "district", "南山区", "address", "科技园3号").get("shop_id").getAsString());
        // The SHOPID stored just above points this form at a newly created shop that has no areas.
        AddTableActivity bare = Robolectric.buildActivity(AddTableActivity.class).setup().get();
        bare.findViewById(R.id.tv_table_room).performClick();   // the area picker offers nothing to pick
        // Confirming the empty picker leaves the area field blank, as the next assertion checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals("", ((TextView) bare.findViewById(R.id.tv_table_room)).getText().toString());
        ((EditText) bare.findViewById(R.id.tv_table_num)).setText("T1");
        // Each try resets the toast so that the check sees only this click's toast; the loop ends
        // once a click yields something other than the loading text.
        AppTestSupport.waitUntil(() -> {
            ShadowToast.reset();
            bare.findViewById(R.id.tv_right).performClick();
            return !"加载中……".equals(ShadowToast.getTextOfLatestToast());
        });
        // The area refusal may come after the click, so it is waited for as well.
        AppTestSupport.waitUntil(() -> "区域不能为空".equals(ShadowToast.getTextOfLatestToast()));

        // A bad token makes the manager's first request fail; the test then expects a move to
        // LoginActivity and an empty stored token.
        SharedPrefsUtils.putString(SharedPrefsUtils.getPrefs(RuntimeEnvironment.getApplication()), "TOKEN", "expired");
        Activity manager = Robolectric.buildActivity(TableManagerActivity.class).setup().get();
        AppTestSupport.waitUntil(() -> {
            // getNextStartedActivity removes each recorded Intent as it returns it, so earlier
            // starts are passed over until the login one appears.
            Intent next = shadowOf(manager).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
        });
        assertEquals("", SharedPrefsUtils.getString(SharedPrefsUtils.getPrefs(RuntimeEnvironment.getApplication()), "TOKEN"));
    }

    @Test
    public void theOldAreaAndTableScreensOpen() {
        // The three older screens are built only to show that they set up without throwing; only
        // the area manager's title is checked.
        assertEquals("区域管理", ((TextView) Robolectric.buildActivity(AreaManagerActivity.class).setup().get().findViewById(R.id.tv_title)).getText().toString());
        Robolectric.buildActivity(TableActivity.class).setup();
        Robolectric.buildActivity(PayTableActivity.class).setup();
    }

    /**
     * Lists tables with an empty status filter and reads the table array of the first group in
     * data, which for a single area_id is that area's group.
     */
    private JsonArray tablesOf(String areaId) throws Exception {
        return post("ixvetor.shop.table.list.get", "area_id", areaId, "status", "").getAsJsonArray("data")
                .get(0).getAsJsonObject().getAsJsonArray("table");
    }
}

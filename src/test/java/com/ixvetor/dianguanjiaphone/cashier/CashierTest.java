/*
 * Drives the cashier screens under Robolectric and checks each step by reading the shop 1 employee
 * list back through AppTestSupport.post. Every test starts from the token that login() stores.
 * saveInSelectShop takes the intent that AddCashierActivity starts, builds SelectShopActivity from
 * it and saves there. cashier looks up a stored employee by login name. The tests also rewrite the
 * TOKEN preference, so a login can start with no stored session or a screen can load with a token
 * the server rejects.
 */
package com.ixvetor.dianguanjiaphone.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.dianguanjiaphone.AppTestSupport;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.AddCashierActivity;
import com.ixvetor.dianguanjiaphone.activity.ApplyAddActivity;
import com.ixvetor.dianguanjiaphone.activity.CashierManagerActivity;
import com.ixvetor.dianguanjiaphone.activity.FirstActivity;
import com.ixvetor.dianguanjiaphone.activity.LoginActivity;
import com.ixvetor.dianguanjiaphone.activity.SelectShopActivity;
import com.ixvetor.dianguanjiaphone.activity.TurnCashierActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Cashiers: added through AddCashierActivity and SelectShopActivity, listed, edited, logging in with their own name. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CashierTest {
    @Rule
    public final TestRule sentOverTls = AppTestSupport.sentOverTls();

    /**
     * Set before every test and passed as access_token on each direct API call.
     */
    private String token;

    @Before
    public void login() throws Exception {
        token = AppTestSupport.loginSeededShop();
    }

    @Test
    public void cashierAddedIsListedAndLogsInWithItsOwnName() throws Exception {
        // The suffix is nanoTime modulo 100000, at most five digits (e.g. cash42817), so each run
        // most likely gets a login name not used before.
        String name = "cash" + System.nanoTime() % 100000;
        AddCashierActivity add = Robolectric.buildActivity(AddCashierActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_load_name)).setText(name);
        ((EditText) add.findViewById(R.id.et_password)).setText("pw1");
        ((EditText) add.findViewById(R.id.et_password_re)).setText("pw1");
        // This first tap is made while the real name is still empty. The screen must stop with the
        // toast asking for it.
        add.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_real_name)).setText("李收银");
        // With the real name filled in, the same button must start SelectShopActivity, which
        // saveInSelectShop checks first.
        add.findViewById(R.id.btn_next).performClick();
        Activity select = saveInSelectShop(shadowOf(add).getNextStartedActivity());
        // After saving, the select screen must go on to CashierManagerActivity.
        assertEquals(CashierManagerActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        JsonObject cashier = cashier(name);
        assertEquals("李收银", cashier.get("realname").getAsString());
        // The shop field is stored as a JSON array string of shop ids. Here it holds only shop 1,
        // which comes already checked, since saveInSelectShop never checks a row itself.
        assertEquals("[\"1\"]", cashier.get("shop").getAsString());

        CashierManagerActivity list = Robolectric.buildActivity(CashierManagerActivity.class).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.prlv_nomal)).getRefreshableView();
        // The adapter count includes the pull-to-refresh header and footer views. Those are
        // subtracted, and the remainder must equal the size of the data array the API returns for
        // shop 1.
        AppTestSupport.waitUntil(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount()
                == AppTestSupport.post("ixvetor.employee.list", "access_token", token, "shop_id", "1").getAsJsonArray("data").size());

        // The stored TOKEN is emptied before LoginActivity is built, so the login below starts
        // with no stored session.
        SharedPrefsUtils.putString(SharedPrefsUtils.getPrefs(RuntimeEnvironment.getApplication()), "TOKEN", "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText("pw1");
        login.findViewById(R.id.bt_login).performClick();
        // Peeking leaves the started intent in place, so the next line can still take it with
        // getNextStartedActivity.
        AppTestSupport.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(FirstActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A cashier login sets the isEmploee key to 1 and SHOPID to the cashier's single shop, 1.
        assertEquals("1", SharedPrefsUtils.getString(SharedPrefsUtils.getPrefs(RuntimeEnvironment.getApplication()), "isEmploee"));
        assertEquals("1", SharedPrefsUtils.getString(SharedPrefsUtils.getPrefs(RuntimeEnvironment.getApplication()), "SHOPID"));
    }

    @Test
    public void cashierDisabledInEditCannotLogIn() throws Exception {
        String name = "dis" + System.nanoTime() % 100000;
        // The cashier is created straight through the API with status 0 and shop 1, so only the
        // edit path goes through the screen.
        AppTestSupport.post("ixvetor.employee.add", "access_token", token, "name", name, "password", "pw2",
                "realname", "王五", "status", "0", "shop", "[\"1\"]");
        JsonObject cashier = cashier(name);
        // Edit mode is entered with the extras the list would pass: real name, status, id and shop
        // ids. Status 1 makes the status field read 禁用.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddCashierActivity.class);
        edit.putExtra("real", "王五");
        edit.putExtra("status", "1");
        edit.putExtra("id", cashier.get("id").getAsString());
        edit.putStringArrayListExtra("shop", new java.util.ArrayList<>(java.util.Arrays.asList("1")));
        AddCashierActivity add = Robolectric.buildActivity(AddCashierActivity.class, edit).setup().get();
        assertEquals("禁用", ((TextView) add.findViewById(R.id.tv_status)).getText().toString());
        // The tap changes nothing on the form, so the save carries status 1 from the intent.
        add.findViewById(R.id.btn_next).performClick();
        saveInSelectShop(shadowOf(add).getNextStartedActivity());
        // The stored status moves from 0 to 1.
        assertEquals("1", cashier(name).get("status").getAsString());
        // The login job is called directly, with the login name sent as mobile. A disabled cashier
        // is refused with 该收银员已停用 in info.
        JsonObject refused = AppTestSupport.post("ixvetor.service.login", "mobile", name, "password", "pw2");
        assertEquals("该收银员已停用", refused.get("info").getAsString());
    }

    @Test
    public void applyOpensTurnCashierAndExpiredLoginLeavesTheList() throws Exception {
        ApplyAddActivity apply = Robolectric.buildActivity(ApplyAddActivity.class).setup().get();
        apply.findViewById(R.id.btn_apply).performClick();
        Intent turn = shadowOf(apply).getNextStartedActivity();
        assertEquals(TurnCashierActivity.class.getName(), turn.getComponent().getClassName());
        // TurnCashierActivity is built from the started intent, so it receives the same extras.
        // Its title button must finish it.
        TurnCashierActivity turnCashier = Robolectric.buildActivity(TurnCashierActivity.class, turn).setup().get();
        turnCashier.findViewById(R.id.title_btn_layout).performClick();
        assertTrue(turnCashier.isFinishing());

        // An expired TOKEN makes SelectShopActivity's own load of the shop list fail, and the
        // screen must then start LoginActivity.
        SharedPrefsUtils.putString(SharedPrefsUtils.getPrefs(RuntimeEnvironment.getApplication()), "TOKEN", "expired");
        SelectShopActivity select = Robolectric.buildActivity(SelectShopActivity.class).setup().get();
        AppTestSupport.waitUntil(() -> shadowOf(select).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens SelectShopActivity with what AddCashierActivity sent, waits for the shops and taps 完成. */
    private Activity saveInSelectShop(Intent toSelect) throws Exception {
        assertEquals(SelectShopActivity.class.getName(), toSelect.getComponent().getClassName());
        // The controller is kept so the screen can be paused and resumed below.
        ActivityController<SelectShopActivity> screen = Robolectric.buildActivity(SelectShopActivity.class, toSelect).setup();
        SelectShopActivity select = screen.get();
        ListView shops = select.findViewById(R.id.lv_shop);
        // Shops load asynchronously. At least one checked row means the list has arrived with the
        // cashier's shops ticked.
        AppTestSupport.waitUntil(() -> shops.getCheckedItemCount() > 0);
        // back from another screen the list is fetched again, and its shops still count once
        shops.clearChoices();
        // Pausing and resuming runs the resume path again. The second wait proves the checks
        // return after clearChoices emptied them.
        screen.pause().resume();
        AppTestSupport.waitUntil(() -> shops.getCheckedItemCount() > 0);
        select.findViewById(R.id.tv_right).performClick();
        // The save is seen only through the 操作成功 toast.
        AppTestSupport.waitUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        // Returned so the caller can read which activity it started after saving.
        return select;
    }

    /**
     * Returns the first employee in the shop 1 list whose name equals the login name. If none
     * matches it throws AssertionError, which fails the test.
     */
    private JsonObject cashier(String name) throws Exception {
        for (JsonElement e : AppTestSupport.post("ixvetor.employee.list", "access_token", token, "shop_id", "1").getAsJsonArray("data")) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) return e.getAsJsonObject();
        }
        throw new AssertionError("no cashier " + name);
    }
}

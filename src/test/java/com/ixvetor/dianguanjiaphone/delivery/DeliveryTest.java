/*
 * Robolectric tests for courier management, delivery settings, an expired login and the two
 * platform binding screens, each run against StubServer after a fresh login. Screens are followed
 * through the intents they start with next, option pickers are driven with pick, and list rows are
 * found by clickCourier once loaded. Every flow is checked from both sides: the toast or result
 * the screen shows, and the state read back by posting jobs straight to the server. Pages a
 * platform would show in a browser are completed by confirmPage, which pulls the ticket from the
 * page and posts the confirmation itself.
 */
package com.ixvetor.dianguanjiaphone.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.dianguanjiaphone.AppTestSupport;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.AddCourierActivity;
import com.ixvetor.dianguanjiaphone.activity.BindEleActivity;
import com.ixvetor.dianguanjiaphone.activity.BindMeiActivity;
import com.ixvetor.dianguanjiaphone.activity.CourierManagerActivity;
import com.ixvetor.dianguanjiaphone.activity.DeliveryConfigActivity;
import com.ixvetor.dianguanjiaphone.activity.DeliveryWayActivity;
import com.ixvetor.dianguanjiaphone.activity.LoginActivity;
import com.ixvetor.dianguanjiaphone.bean.CourierListBean;
import com.ixvetor.dianguanjiaphone.bean.EleUserBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.squareup.okhttp.Request;
import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Couriers and delivery settings against the shop API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {
    @Rule
    public final TestRule sentOverTls = AppTestSupport.sentOverTls();

    /**
     * Fresh access token from the seeded login before each test, sent with every direct API call.
     */
    private String token;

    @Before
    public void login() throws Exception {
        token = AppTestSupport.loginSeededShop();
    }

    @Test
    public void courierAddedEditedAndPicked() throws Exception {
        DeliveryWayActivity way = Robolectric.buildActivity(DeliveryWayActivity.class).setup().get();
        way.findViewById(R.id.rl_courier).performClick();
        CourierManagerActivity manager = next(way, CourierManagerActivity.class);
        manager.findViewById(R.id.tv_right).performClick();
        AddCourierActivity add = next(manager, AddCourierActivity.class);
        // The timestamp suffix makes the login name new on each run, since couriers stored by
        // earlier runs can stay on the server.
        String username = "ps" + System.currentTimeMillis();
        fillCourier(add, username, "abc123", "张三", "13900000001");
        add.findViewById(R.id.btn_next).performClick();
        AppTestSupport.waitUntil(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        JsonObject stored = courier(username);
        assertEquals("张三", stored.get("real_name").getAsString());
        // A new courier is stored with status "0", which the edit screen below displays as 正常.
        assertEquals("0", stored.get("status").getAsString());

        // edit from the list: the screen opens with the courier's values; password left empty, status 禁用
        CourierManagerActivity list = Robolectric.buildActivity(CourierManagerActivity.class).setup().get();
        clickCourier(list, username);
        AddCourierActivity edit = next(list, AddCourierActivity.class);
        assertEquals(username, text(edit, R.id.et_load_name));
        assertEquals("正常", text(edit, R.id.tv_status));
        ((TextView) edit.findViewById(R.id.et_real_name)).setText("李四");
        edit.findViewById(R.id.tv_status).performClick();
        // Index 1 of the status picker; the server must then hold status "1".
        pick(1);
        edit.findViewById(R.id.btn_next).performClick();
        AppTestSupport.waitUntil(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        stored = courier(username);
        assertEquals("李四", stored.get("real_name").getAsString());
        assertEquals("1", stored.get("status").getAsString());

        // the same login name again is refused by the server, and the screen says why
        AddCourierActivity again = Robolectric.buildActivity(AddCourierActivity.class).setup().get();
        fillCourier(again, username, "abc123", "王五", "13900000002");
        again.findViewById(R.id.btn_next).performClick();
        AppTestSupport.waitUntil(() -> "该账号已存在".equals(ShadowToast.getTextOfLatestToast()));
        // The add screen stays open after the server refuses the duplicate name.
        assertFalse(again.isFinishing());

        // pick mode (takeaway order): a disabled courier is refused, an active one is handed back with result 22
        String active = username + "b";
        // A second courier is stored directly through the API with status "0", so the picker below
        // has an enabled one to hand back.
        AppTestSupport.post("ixvetor.shop.courier.add", "access_token", token, "shop_id", "1", "username", active,
                "password", "x1", "real_name", "赵六", "mobile", "13900000003", "status", "0");
        // The extra type 1 switches the list into pick mode, where tapping a row decides on that
        // courier instead of opening the editor.
        Intent pickIntent = new Intent(RuntimeEnvironment.getApplication(), CourierManagerActivity.class).putExtra("type", 1);
        CourierManagerActivity chooser = Robolectric.buildActivity(CourierManagerActivity.class, pickIntent).setup().get();
        // The first courier has status "1" after the edit above, so it is refused and the list
        // stays open.
        clickCourier(chooser, username);
        assertEquals("该配送员已禁用", ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isFinishing());
        clickCourier(chooser, active);
        assertTrue(chooser.isFinishing());
        // The chosen courier goes back as result code 22 with its name and mobile as extras.
        assertEquals(22, shadowOf(chooser).getResultCode());
        assertEquals("赵六", shadowOf(chooser).getResultIntent().getStringExtra("courier_name"));
        assertEquals("13900000003", shadowOf(chooser).getResultIntent().getStringExtra("courier_mobile"));
    }

    @Test
    public void deliverySettingsStored() throws Exception {
        DeliveryWayActivity way = Robolectric.buildActivity(DeliveryWayActivity.class).setup().get();
        way.findViewById(R.id.rl_delivery).performClick();
        DeliveryConfigActivity config = next(way, DeliveryConfigActivity.class);
        // The settings screen has loaded once the company field is filled.
        AppTestSupport.waitUntil(() -> !text(config, R.id.et_mei_name).isEmpty());
        // This job takes its shop as body[shop_id], unlike the courier jobs' plain shop_id.
        JsonObject before = AppTestSupport.post("ixvetor.shop.delivery.config.get", "access_token", token,
                "body[shop_id]", "1").getAsJsonObject("data");
        SwitchButton meiAuto = (SwitchButton) config.findViewById(R.id.sb_mei_status);
        assertEquals(before.get("mt_is_auto_delivery").getAsString().equals("1"), meiAuto.isChecked());

        // Meituan: the other company than now (UU跑腿 or 达达配送), auto dispatch flipped
        boolean uu = !before.get("mt_delivery_team").getAsString().equals("2");
        config.findViewById(R.id.et_mei_name).performClick();
        pick(uu ? 1 : 0);
        boolean auto = !meiAuto.isChecked();
        meiAuto.setChecked(auto);
        // Waits until the switch reports the new state before saving.
        AppTestSupport.waitUntil(() -> meiAuto.isChecked() == auto);
        config.findViewById(R.id.tv_right).performClick();
        AppTestSupport.waitUntil(config::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JsonObject after = AppTestSupport.post("ixvetor.shop.delivery.config.get", "access_token", token,
                "body[shop_id]", "1").getAsJsonObject("data");
        assertEquals(uu ? "2" : "1", after.get("mt_delivery_team").getAsString());
        assertEquals(auto ? "1" : "0", after.get("mt_is_auto_delivery").getAsString());
        // The other platform's delivery team must be unchanged by saving.
        assertEquals(before.get("ele_delivery_team"), after.get("ele_delivery_team"));
    }

    @Test
    public void expiredLoginOpensLogin() throws Exception {
        // The server rejects this token, so the screen must finish, start LoginActivity and clear
        // the stored TOKEN to an empty string.
        SharedPrefsUtils.putString(SharedPrefsUtils.getPrefs(RuntimeEnvironment.getApplication()), "TOKEN", "expired");
        DeliveryConfigActivity config = Robolectric.buildActivity(DeliveryConfigActivity.class).setup().get();
        AppTestSupport.waitUntil(config::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SharedPrefsUtils.getString(SharedPrefsUtils.getPrefs(RuntimeEnvironment.getApplication()), "TOKEN"));
    }

    @Test
    public void meituanBoundThenUnbound() throws Exception {
        // Starts from whatever state the server holds, where code "1" means bound and "-1"
        // unbound; the two passes flip the binding and then flip it back, checking the toast, the
        // page and the code each time.
        boolean bound = code("ixvetor.meituan.shop.message.get").equals("1");
        for (int i = 0; i < 2; i++) {
            DeliveryWayActivity way = Robolectric.buildActivity(DeliveryWayActivity.class).setup().get();
            way.findViewById(R.id.rl_bind_mei).performClick();
            BindMeiActivity bind = next(way, BindMeiActivity.class);
            String url = loadedUrl(bind);
            assertEquals(bound ? "已绑定" : "尚未绑定美团", ShadowToast.getTextOfLatestToast());
            // The platform page must offer the action matching the current state before it is
            // confirmed.
            assertTrue(page(url).contains(bound ? "解除绑定" : "店铺绑定"));
            confirmPage(url);
            bound = !bound;
            assertEquals(bound ? "1" : "-1", code("ixvetor.meituan.shop.message.get"));
        }
    }

    @Test
    public void elemeAuthorizedBoundUnbound() throws Exception {
        // Resets the server to unbound and unauthorised so the three phases below always start
        // from the same state.
        if (code("ixvetor.eleme.shop.message.get").equals("1")) code("ixvetor.eleme.shop.unbinding");
        code("ixvetor.eleme.auth.cancel");

        // not authorised: the screen offers to, and loads the authorisation page
        BindEleActivity bind = Robolectric.buildActivity(BindEleActivity.class).setup().get();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm) != null);
        // The loading dialog must be gone by the time the prompt shows.
        assertFalse(loading());
        clickInDialog(R.id.tv_confirm);
        confirmPage(loadedUrl(bind));
        assertEquals("尚未绑定", AppTestSupport.post("ixvetor.eleme.shop.message.get", "access_token", token,
                "body[shop_id]", "1").get("info").getAsString());

        // authorised: pick the Ele.me store to bind
        bind = Robolectric.buildActivity(BindEleActivity.class).setup().get();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lv_type) != null);
        ListView shops = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_type);
        assertFalse(loading());
        // The dialog lists the stores available to bind; the first entry must be the expected
        // store, and tapping it binds.
        assertEquals("示例小店(饿了么)", ((EleUserBean.ShopsBean) shops.getAdapter().getItem(0)).getName());
        shops.performItemClick(shops, 0, 0);
        AppTestSupport.waitUntil(bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", code("ixvetor.eleme.shop.message.get"));

        // bound: unbinding also cancels the authorisation
        bind = Robolectric.buildActivity(BindEleActivity.class).setup().get();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm) != null);
        assertFalse(loading());
        clickInDialog(R.id.tv_confirm);
        AppTestSupport.waitUntil(bind::isFinishing);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertEquals("尚未授权,请先授权", AppTestSupport.post("ixvetor.eleme.shop.message.get", "access_token", token,
                "body[shop_id]", "1").get("info").getAsString());
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Reads the next started intent without waiting, so the caller's click must already have
        // started the screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Picks a row in the options picker that is showing, and confirms it. */
    private static void pick(int index) {
        // The picker is the latest alert dialog, whose custom view is a NumberPicker; its value is
        // set and the positive button pressed, then the main looper is idled so work posted by the
        // click runs before the caller continues.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) shadowOf(picker).getView()).setValue(index);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void fillCourier(Activity a, String username, String password, String name, String mobile) {
        ((TextView) a.findViewById(R.id.et_load_name)).setText(username);
        ((TextView) a.findViewById(R.id.et_password)).setText(password);
        ((TextView) a.findViewById(R.id.et_password_re)).setText(password);
        ((TextView) a.findViewById(R.id.et_real_name)).setText(name);
        ((TextView) a.findViewById(R.id.et_mobile)).setText(mobile);
    }

    /** Waits for the list to show the courier, then taps its row. */
    private static void clickCourier(CourierManagerActivity a, String username) throws Exception {
        // The pull-to-refresh widget wraps the real ListView, which holds the adapter and receives
        // the click.
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.prlv_nomal)).getRefreshableView();
        int[] row = {-1};
        AppTestSupport.waitUntil(() -> {
            ListAdapter adapter = lv.getAdapter();
            // Scans every row on each poll, skipping items that are not courier beans; with
            // duplicates the last matching row wins, and the wait ends once any row matched.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof CourierListBean.DataBean && ((CourierListBean.DataBean) item).getUsername().equals(username)) row[0] = i;
            }
            return row[0] >= 0;
        });
        // Position and id are both the row index.
        lv.performItemClick(lv, row[0], row[0]);
    }

    private String code(String job) throws Exception {
        // Posts a job for shop 1 and returns only its code as a string.
        return AppTestSupport.post(job, "access_token", token, "body[shop_id]", "1").get("code").getAsString();
    }

    private static String loadedUrl(Activity a) throws Exception {
        WebView web = (WebView) a.findViewById(R.id.webView);
        // Waits until the WebView has been asked to load a URL and returns it.
        AppTestSupport.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    private static String page(String url) throws Exception {
        return HttpUtils.getClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    /** The user presses the platform page's confirm button. */
    private static void confirmPage(String url) throws Exception {
        // The ticket is the value of the page's "ticket" field, one or more word characters; the
        // confirmation must answer code "1".
        Matcher m = Pattern.compile("name=\"ticket\" value=\"(\\w+)\"").matcher(page(url));
        assertTrue(m.find());
        assertEquals("1", AppTestSupport.post("platform.page.confirm", "ticket", m.group(1)).get("code").getAsString());
    }

    /** Whether a loading dialog is still on screen. */
    private static boolean loading() {
        // Only LoadingDialog instances that are still showing count; other dialogs are ignored.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof LoadingDialog && d.isShowing()) return true;
        }
        return false;
    }

    private static void clickInDialog(int id) throws Exception {
        // Waits for a dialog containing the view before tapping it, since dialogs appear after
        // server responses.
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private JsonObject courier(String username) throws Exception {
        // Lists shop 1's couriers and returns the one with this login name, failing the test if it
        // is not stored.
        for (JsonElement e : AppTestSupport.post("ixvetor.shop.courier.list.get", "access_token", token, "shop_id", "1").getAsJsonArray("data")) {
            if (e.getAsJsonObject().get("username").getAsString().equals(username)) return e.getAsJsonObject();
        }
        throw new AssertionError("courier not stored: " + username);
    }
}

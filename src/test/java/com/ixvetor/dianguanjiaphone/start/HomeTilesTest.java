/*
 * Checks that clicks on the home screen, the settings screen and a few nested screens each start
 * the expected activity. Every check goes through assertOpens. That helper empties the
 * application's queue of started activities, clicks one view and compares the class of the
 * activity that click started. Before each test, AppTestSupport.hostDevices runs and the seeded
 * shop logs in.
 */
package com.ixvetor.dianguanjiaphone.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.AppTestSupport;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.*;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// every tile and row opens the screen its click handler names (the scan tile, certification and logout have their own tests)
@RunWith(RobolectricTestRunner.class)
public class HomeTilesTest {
    /**
     * Applied to every test in this class.
     */
    @Rule
    public final TestRule sentOverTls = AppTestSupport.sentOverTls();

    /**
     * Started activities are read from the application's shadow, so starts made from any screen
     * land in one queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void hostDevices() throws Exception {
        AppTestSupport.hostDevices();
        AppTestSupport.loginSeededShop();
    }

    @Test
    public void homeTilesOpenTheirScreens() throws Exception {
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Waits until the shop name has been filled in, so the tiles are checked on a loaded home
        // screen.
        AppTestSupport.waitUntil(() -> ((TextView) home.findViewById(R.id.tv_name)).getText().length() > 0);
        assertOpens(home, R.id.ll_notice, NoticeActivity.class);
        assertOpens(home, R.id.id_diancan, DianZongGuanActivity.class);
        assertOpens(home, R.id.id_receivepay, ReceiptActivity.class);
        assertOpens(home, R.id.id_order, OrderManagerActivity.class);
        assertOpens(home, R.id.id_product_manager, ProductManagerActivity.class);
        assertOpens(home, R.id.id_vipmanager, VIPManagerActivity.class);
        assertOpens(home, R.id.id_statistics, StatisticsActivity.class);
        assertOpens(home, R.id.rl_guqing, TablePlatformActivity.class);
        assertOpens(home, R.id.id_setting, SettingActivity.class);
        assertOpens(home, R.id.iv_to_auth, BuyVersionActivity.class);
        assertOpens(home, R.id.iv_change, ShopListActivity.class);
        // After all these clicks, the home screen must be finishing.
        assertTrue(home.isFinishing());
    }

    @Test
    public void settingRowsOpenTheirScreens() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertOpens(setting, R.id.rl_set_change_shop, ShopListActivity.class);
        assertOpens(setting, R.id.rl_shop_detail, ShopManagerActivity.class);
        assertOpens(setting, R.id.rl_set_cashier, CashierManagerActivity.class);
        assertOpens(setting, R.id.rl_set_device_manager, DeviceManagerActivity.class);
        assertOpens(setting, R.id.rl_set_net_print, PrintManagerActivity.class);
        assertOpens(setting, R.id.rl_set_collect, SettingCashActivity.class);
        assertOpens(setting, R.id.rl_set_rule, IntegrationRuleActivity.class);
        assertOpens(setting, R.id.rl_set_materiel, ReceiverMaterielActivity.class);
        assertOpens(setting, R.id.rl_about_us, AboutUsActivity.class);
        // Both push rows open PushActivity and differ only in the "type" extra, 1 and 2, which the
        // default of 0 would not match.
        assertEquals(1, assertOpens(setting, R.id.rl_tui, PushActivity.class).getIntExtra("type", 0));
        assertEquals(2, assertOpens(setting, R.id.rl_receiver, PushActivity.class).getIntExtra("type", 0));
        assertOpens(setting, R.id.rl_courier, DeliveryWayActivity.class);
        assertOpens(setting, R.id.rl_pay, PayTypeManagerActivity.class);
        assertOpens(setting, R.id.rl_delivery, DeliveryConfigActivity.class);
        assertOpens(setting, R.id.rl_bind, BindMeiActivity.class);
    }

    @Test
    public void rowsThatHadNoCaseOpenTheirScreens() throws Exception {
        Activity cash = Robolectric.buildActivity(SettingCashActivity.class).setup().get();
        // The intent returned by assertOpens is used to build the opened screen, so that screen is
        // also created from the exact extras it was sent.
        Robolectric.buildActivity(SettingAccoutActivity.class,
                assertOpens(cash, R.id.rl_account_set, SettingAccoutActivity.class)).setup();
        Activity shop = Robolectric.buildActivity(ShopManagerActivity.class).setup().get();
        Activity version = Robolectric.buildActivity(ShopVersionActivity.class,
                assertOpens(shop, R.id.rl_shop_version, ShopVersionActivity.class)).setup().get();
        // The version screen shows the name of the logged-in seeded shop.
        assertEquals("示例小店", ((TextView) version.findViewById(R.id.tv_shop_name)).getText().toString());
        Activity buy = Robolectric.buildActivity(BuyVersionActivity.class).setup().get();
        Robolectric.buildActivity(VersionDetailActivity.class,
                assertOpens(buy, R.id.tv_right, VersionDetailActivity.class)).setup();
    }

    // clicks the view and returns the one screen it started, after checking its class
    private Intent assertOpens(Activity from, int viewId, Class<?> screen) {
        // Drains every earlier start, such as those made while a screen was set up, so the next
        // read returns only what this click started.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        from.findViewById(viewId).performClick();
        // If the click started nothing, this is null and the next line fails with a
        // NullPointerException rather than an assertion message.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }
}

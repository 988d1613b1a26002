/*
 * Runs the login and logout flows of the app under Robolectric against the stub server, and checks
 * three outcomes: which screen starts next, which toast shows, and what ends up in shared
 * preferences. Each test builds an activity with setup, fills in fields and clicks views by id.
 * Results that depend on a server reply are awaited through AppTestSupport.waitUntil, while local
 * checks are asserted at once. The prefs field reads the same store the activities write, so the
 * TOKEN, USERNAME, SHOPID and ISAUTOLOGIN entries can be checked directly.
 */
package com.ixvetor.dianguanjiaphone.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.ixvetor.dianguanjiaphone.AppTestSupport;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.StubServer;
import com.ixvetor.dianguanjiaphone.activity.LoginActivity;
import com.ixvetor.dianguanjiaphone.activity.SettingActivity;
import com.ixvetor.dianguanjiaphone.activity.ShopListActivity;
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

/** Logging in, the home screen opening, logging out and an expired login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final TestRule sentOverTls = AppTestSupport.sentOverTls();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken from the same Application the activities run in, so anything the app saves is visible
     * here without reloading.
     */
    private final SharedPreferences prefs = SharedPrefsUtils.getPrefs(app);

    @Before
    public void serverUp() throws Exception {
        StubServer.ensureRunning();
    }

    /**
     * Builds a fresh LoginActivity through create, start and resume, types both fields and clicks
     * the login button. It returns at once without waiting for any reply, so callers that need the
     * outcome must wait themselves. The activity is returned so callers can check isFinishing.
     */
    private LoginActivity typeLogin(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        return login;
    }

    /**
     * Waits until Robolectric has a started-activity intent, takes it off the queue and returns
     * it. The one-element array lets the lambda store the intent, because a lambda can only
     * capture effectively final locals.
     */
    private Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        AppTestSupport.waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void loginWithTwoShopsSavesTheLoginAndOpensTheShopList() throws Exception {
        LoginActivity login = typeLogin(AppTestSupport.MOBILE, AppTestSupport.PASSWORD);
        Intent next = nextStarted();
        assertEquals(ShopListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // Using the saved TOKEN in a real ixvetor.shop.list call and getting code "1" shows that
        // the stored token is one the server accepts, not just that some value was written.
        assertEquals("1", AppTestSupport.post("ixvetor.shop.list", "access_token", SharedPrefsUtils.getString(prefs, "TOKEN"))
                .get("code").getAsString());
        assertEquals(AppTestSupport.MOBILE, SharedPrefsUtils.getString(prefs, "USERNAME"));
        assertTrue(SharedPrefsUtils.getBoolean(prefs, "ISAUTOLOGIN"));
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordShowsTheMessageAndStays() throws Exception {
        // The two empty-field cases assert the toast straight after the click, with no wait, so
        // these checks happen before any request is sent.
        typeLogin("", "123456");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        typeLogin(AppTestSupport.MOBILE, "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        // The wrong-password message comes from the server's reply, so unlike the empty-field
        // cases it has to be awaited.
        LoginActivity login = typeLogin(AppTestSupport.MOBILE, "wrong");
        AppTestSupport.waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Runs after the toast has appeared, so by then the reply has been handled and still no
        // screen was started.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", SharedPrefsUtils.getString(prefs, "TOKEN"));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void logoutClearsTheLoginAndReturnsToLogin() throws Exception {
        AppTestSupport.loginSeededShop();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.tv_exit).performClick();
        // Exiting asks for confirmation in a dialog; the latest dialog's confirm button is the one
        // that logs out.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Asserted without waiting: the logout confirm starts LoginActivity synchronously, unlike
        // the login flows above.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SharedPrefsUtils.getString(prefs, "TOKEN"));
        assertEquals("", SharedPrefsUtils.getString(prefs, "SHOPID"));
        assertEquals(false, SharedPrefsUtils.getBoolean(prefs, "ISAUTOLOGIN"));
        assertTrue(setting.isFinishing());
    }

    @Test
    public void anExpiredLoginClearsItAndReturnsToLogin() throws Exception {
        AppTestSupport.loginSeededShop();
        // Replaces a valid token with one the server will reject, so the request ShopListActivity
        // makes on setup takes the expired-login path.
        SharedPrefsUtils.putString(prefs, "TOKEN", "expired");
        Activity list = Robolectric.buildActivity(ShopListActivity.class).setup().get();
        // The rejection arrives asynchronously, hence the wait before the toast and prefs are
        // checked.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", SharedPrefsUtils.getString(prefs, "TOKEN"));
        assertTrue(list.isFinishing());
    }
}

/*
 * Exercises the launch path from AppInit: where it routes on first and later launches, how it
 * reacts to a permission result, and the update dialog when the server reports a newer version.
 * Each test grants the app's runtime permissions first. Launch state is set through the "config"
 * preferences flag isFirst and the saved token. routeFromLauncher starts AppInit and returns the
 * class of the first activity it starts, consuming that entry from the application's queue. The
 * update test changes the server's reported version and sets it back in a finally block.
 */
package com.ixvetor.dianguanjiaphone.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvetor.dianguanjiaphone.AppTestSupport;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.StubServer;
import com.ixvetor.dianguanjiaphone.activity.AppInit;
import com.ixvetor.dianguanjiaphone.activity.FirstActivity;
import com.ixvetor.dianguanjiaphone.activity.LoginActivity;
import com.ixvetor.dianguanjiaphone.activity.SplashActivity;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The app's start: version check, first-launch guide and routing to login or home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final TestRule sentOverTls = AppTestSupport.sentOverTls();

    /**
     * Set before each test and used for preferences, permissions and the started-activity queue.
     */
    private Application app;

    @Before
    public void grantPermissions() throws Exception {
        // Called before any screen is built in a test.
        StubServer.ensureRunning();
        app = RuntimeEnvironment.getApplication();
        // The permission test below denies and grants the same five permissions by name.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
    }

    /** Starts the launcher and returns the class of the screen it routes to. */
    private String routeFromLauncher() throws Exception {
        Robolectric.buildActivity(AppInit.class).setup();
        // A one-element array lets the lambda store the intent it reads, since a captured local
        // must be effectively final.
        final Intent[] next = new Intent[1];
        AppTestSupport.waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    private void notFirstLaunch() {
        // commit writes synchronously, so the flag is in place before AppInit reads it.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
    }

    @Test
    public void firstLaunchShowsTheGuideWhoseLastPageLeadsToLogin() throws Exception {
        assertEquals(SplashActivity.class.getName(), routeFromLauncher());
        // Routing to the guide also stores isFirst as false; the default of true in this lookup
        // makes a missing key fail the check.
        assertFalse(app.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isFirst", true));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager pager = splash.findViewById(R.id.vp_start);
        // There are three pages, so index 2 is the last one.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // Gives the pager a pass through waitUntil after the page change, before its children are
        // searched.
        AppTestSupport.waitUntil(() -> true);
        View lastPage = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The last child with a click listener is kept; if none has one, lastPage stays null
            // and the click throws.
            if (pager.getChildAt(i).hasOnClickListeners()) lastPage = pager.getChildAt(i);
        }
        lastPage.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aSavedLoginGoesHomeOtherwiseToLogin() throws Exception {
        notFirstLaunch();
        AppTestSupport.loginSeededShop();
        assertEquals(FirstActivity.class.getName(), routeFromLauncher());

        // Clearing the saved token sends the launcher to login, even though isFirst is still
        // false.
        SharedPrefsUtils.putString(SharedPrefsUtils.getPrefs(app), "TOKEN", "");
        assertEquals(LoginActivity.class.getName(), routeFromLauncher());
    }

    @Test
    public void permissionsGrantedAtTheStartOpenTheNextScreenOnce() throws Exception {
        notFirstLaunch();
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE};
        // Permissions are denied while the screen is built and granted before the result is
        // delivered.
        shadowOf(app).denyPermissions(perms);
        ActivityController<AppInit> start = Robolectric.buildActivity(AppInit.class).setup();
        shadowOf(app).grantPermissions(perms);
        // A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED for every
        // permission.
        start.get().onRequestPermissionsResult(10000, perms, new int[perms.length]);
        // The pause and resume give the screen a second chance to start the next activity, which
        // the check below must not see.
        start.pause().resume();
        AppTestSupport.waitUntil(() -> shadowOf(app).getNextStartedActivity() != null);
        // After the first start, two seconds pass and the queue must still be empty, so the next
        // screen was opened only once.
        Thread.sleep(2000);
        AppTestSupport.waitUntil(() -> true);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aNewerServerVersionOffersTheUpdateWhichDownloadsTheServedApk() throws Exception {
        notFirstLaunch();
        // The response to setting the version carries the download_url the update should fetch.
        JsonObject v = AppTestSupport.post("stubs.app.version.set", "version", "3.10", "explain", "修复若干问题");
        try {
            Robolectric.buildActivity(AppInit.class).setup();
            AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("修复若干问题", ((TextView) dialog.findViewById(R.id.tv_update_content)).getText().toString());
            dialog.findViewById(R.id.update).performClick();

            DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
            assertEquals(1, shadowOf(dm).getRequestCount());
            String url = v.get("download_url").getAsString();
            DownloadManager.Request request = null;
            // The request id isn't known here, so ids 0 to 4 are tried until the shadow returns a
            // request.
            for (long id = 0; request == null && id < 5; id++) request = shadowOf(dm).getRequest(id);
            assertEquals(url, shadowOf(request).getUri().toString());
            // Fetches the URL with the app's own HTTP client and checks that the served file
            // mentions the new version.
            assertTrue(com.ixvetor.dianguanjiaphone.utils.HttpUtils.getClient().newCall(new com.squareup.okhttp.Request.Builder()
                    .url(url).build()).execute().body().string().contains("3.10"));
            // Starting the download doesn't start another activity.
            assertEquals(null, shadowOf(app).getNextStartedActivity());
        } finally {
            // Sets the version back to 3.0.0 in a finally block, so later tests aren't met by an
            // update dialog on launch.
            AppTestSupport.post("stubs.app.version.set", "version", "3.0.0", "explain", "当前为最新版本");
        }
    }
}

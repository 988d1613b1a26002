/*
 * Acts as the launch screen. On every resume it records the display size, reads the first-launch
 * flag and stored login data, checks the needed runtime permissions, then asks the server for the
 * current app version. The reply is posted to the handler, which either shows an update dialog or
 * routes to the splash, main or login screen. Permission results come back through
 * EasyPermissions, and the skipNextRequest flag links that callback to the next resume so the
 * version is requested once per grant.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.GetVersionBean;
import com.ixvetor.dianguanjiaphone.utils.AppVersionUtil;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.ixvetor.dianguanjiaphone.utils.UpdateDialog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pub.devrel.easypermissions.EasyPermissions;

public class AppInit extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    private String timestamp;
    private Uri serverUrl;
    private String token;
    private String shopId;
    private String shopName;
    private String serverVersion;
    /**
     * True until the first routing after install. The handler then writes isFirst as false so
     * later starts skip the splash screen.
     */
    private boolean firstLaunch;
    private String loginTime;
    boolean loggedIn;
    private String username;
    private SharedPreferences configPrefs;
    private SharedPreferences userPrefs;
    private GetVersionBean versionBean;
    /**
     * Set when permissions have just been granted and a request is already sent. The next initData
     * pass clears it instead of sending a second request.
     */
    private boolean skipNextRequest;

    /**
     * Code 0 only shows the network-error toast. Code 1 means a version came back, and code 2
     * means the server refused or the reply could not be read. Codes 1 and 2 route the same way,
     * except that 1 checks for an update first and waits 1 second instead of 1.5.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastUtils.showNetworkError(AppInit.this);
                    break;
                case 1:
                    AppVersionUtil.getVersionCode(AppInit.this);
                    String mNowVersion = AppVersionUtil.getVersionName(AppInit.this);
                    // When the server version is newer, the update dialog is shown and no screen
                    // switch happens here.
                    if (isNewer(serverVersion, mNowVersion)) {
                        UpdateDialog.getInstance().show(AppInit.this, versionBean);
                    } else {

                        if (firstLaunch) {

                            Jump.toActivity(AppInit.this, SplashActivity.class, true);
                            SharedPreferences.Editor editor = configPrefs.edit();
                            editor.putBoolean("isFirst", false);
                            editor.commit();


                        } else {
                            // The timer cancels itself inside run, so it fires once and its thread
                            // ends.
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    timer.cancel();
                                    // The main screen needs the auto-login flag plus a non-empty
                                    // token, shop id, user name, login time and shop name.
                                    // Otherwise the login screen opens.
                                    if (loggedIn && !token.equals("") && !shopId.equals("")
                                            && !username.equals("") && !loginTime.equals("")
                                            && !serverUrl.equals("") && !shopName.equals("")) {
                                        Jump.toActivity(AppInit.this, FirstActivity.class, true);
                                    } else {
                                        Jump.toActivity(AppInit.this, LoginActivity.class, true);
                                    }


                                }
                            }, 1000);

                        }
                    }
                    break;
                case 2:
                    if (firstLaunch) {

                        Jump.toActivity(AppInit.this, SplashActivity.class, true);
                        SharedPreferences.Editor editor = configPrefs.edit();
                        editor.putBoolean("isFirst", false);
                        editor.commit();

                    } else {
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                if (loggedIn && !token.equals("") && !shopId.equals("")
                                        && !username.equals("") && !loginTime.equals("")
                                        && !serverUrl.equals("") && !shopName.equals("")) {
                                    Jump.toActivity(AppInit.this, FirstActivity.class, true);
                                } else {
                                    Jump.toActivity(AppInit.this, LoginActivity.class, true);
                                }
                            }
                        }, 1500);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    // compares the versions part by part ("2.0" is newer than "1.9.1")
    private static boolean isNewer(String server, String now) {
        // Splits both versions on dots and compares the parts as numbers, treating missing parts
        // as 0. For example, "1.10" against "1.9" compares 10 with 9 and returns true, while "1.2"
        // against "1.2.0" ends equal and returns false. Every part must parse as an integer or
        // parseInt throws.
        String[] a = server.split("\\."), n = now.split("\\.");
        for (int i = 0; i < Math.max(a.length, n.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < n.length ? Integer.parseInt(n[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    /**
     * Kept in its own config file, apart from the login data read in initData.
     */
    private void loadConfig() {
        configPrefs = getSharedPreferences("config", Context.MODE_PRIVATE);
        firstLaunch = configPrefs.getBoolean("isFirst", true);
    }

    /**
     * Stores the parsed bean so the update dialog in handler case 1 can read it. Only code "1"
     * sets serverVersion.
     */
    private void handleVersionResponse(String result) {
        Gson gson = new Gson();
        versionBean = gson.fromJson(result, GetVersionBean.class);
        if (versionBean.getCode().equals("1")) {
            serverVersion = versionBean.getVersion();
            handler.sendEmptyMessage(1);
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Reloads the stored login state on each resume, so values written by other screens are picked
     * up. The version request is sent only when all five permissions are held; otherwise the
     * rationale dialog asks for them with request code 10000.
     */
    private void initData() {
        userPrefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        loggedIn = SharedPrefsUtils.getBoolean(userPrefs, "ISAUTOLOGIN");
        token = SharedPrefsUtils.getString(userPrefs, "TOKEN");
        shopId = SharedPrefsUtils.getString(userPrefs, "SHOPID");
        shopName = SharedPrefsUtils.getString(userPrefs, "SHOPNAME");
        serverUrl = Uri.parse(SharedPrefsUtils.getString(userPrefs, "URL"));
        loginTime = SharedPrefsUtils.getString(userPrefs, "TIME");
        username = SharedPrefsUtils.getString(userPrefs, "USERNAME");
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.READ_PHONE_STATE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            if (skipNextRequest) {
                skipNextRequest = false;
            } else {
                requestVersion();
            }
        } else {
            EasyPermissions.requestPermissions(this, "当前应用需要以下必要权限才能运行，现在就设置吗?",
                    10000, perms);
        }

    }


    /**
     * Unlike the table requests, this one carries no token or shop id. A failed connection posts
     * 0, while any exception reading or parsing the reply posts 2, so the app still routes onward.
     */
    private void requestVersion() {
        timestamp = "" + System.currentTimeMillis();
        HttpUtils.postAsync("https://api.shop-service.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.service.app.version.get")
                .add("appid", "YOUR_APP_ID")
                .add("time", timestamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.service.app.version.get", timestamp))
                .build(), new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);

            }

            @Override
            public void onResponse(Response response) {
                try {
                    String arg0 = response.body().string();
                    Log.e("TAG", arg0);
                    handleVersionResponse(arg0);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_init_layout);

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Sends the request directly and sets skipNextRequest, so the initData run from the following
     * onResume does not send another one.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // 请求的权限全部授权成功
        requestVersion();
        skipNextRequest = true;
    }

    /**
     * Without the permissions the app does not continue: the launch screen closes and a toast asks
     * the user to enable them.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // 权限被拒绝，关闭页面并提示用户
        finish();
        Toast.makeText(this, "请开启权限重试。。", Toast.LENGTH_LONG).show();
    }

    /**
     * Loads the config before initData because the handler routes on firstLaunch. Both run on
     * every resume, not only on creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().addActivity(this);
        Display display = getWindowManager().getDefaultDisplay();
        MyApplication.setWidth(this, display.getWidth());
        MyApplication.setHeight(this, display.getHeight());

        loadConfig();
        initData();

    }
}

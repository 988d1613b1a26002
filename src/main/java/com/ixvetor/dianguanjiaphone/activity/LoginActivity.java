/*
 * Logs a user in with phone and password, then fetches the user's shop list and chooses the next
 * screen from it. Network callbacks never touch views: they store results in the token, errorInfo
 * and shops fields and send a numbered message to the handler, which does all dialog, toast and
 * navigation work. The steps always run in order: login, then handleLoginResponse, message 1,
 * requestShopList, and finally message 3 or 4. Message 0 covers transport and parse failures from
 * either request.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.LoginBean;
import com.ixvetor.dianguanjiaphone.bean.ShopBean;
import com.ixvetor.dianguanjiaphone.bean.ShopListBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.PreferenceHelper;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText usernameEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private TextView registerText;
    private LoadingDialog loadingDialog;
    private SharedPreferences prefs;
    private PreferenceHelper userData;
    private String username;
    private String password;
    private String token;
    private String requestTime;
    private String errorInfo;
    private List<ShopBean> shops;

    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to the
     * main looper. The what values 0–4 are the whole protocol between the callbacks and the UI.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:     //网络错误
                    hideLoading();
                    ToastUtils.showNetworkError(LoginActivity.this);
                    break;
                case 1:     //登录成功,获取店铺列表
                    // The loading dialog stays up through this second request; it is hidden only
                    // in cases 0, 2, 3 and 4.
                    requestShopList();
                    break;
                case 2:     //登录失败
                    hideLoading();
                    ToastUtils.show(LoginActivity.this, errorInfo);
                    break;
                case 3:     //获取店铺列表成功
                    hideLoading();
                    // A null or empty list, or two or more shops, takes the ShopListActivity
                    // branch. Exactly one shop saves its id, name, image and hours and goes
                    // straight to FirstActivity.
                    if (shops != null && shops.size() == 1) {
                        //只有一个店铺,直接进入
                        ShopBean shop = shops.get(0);
                        SharedPrefsUtils.putString(prefs, "SHOPID", shop.getShop_id());
                        SharedPrefsUtils.putString(prefs, "SHOPNAME", shop.getShop_name());
                        SharedPrefsUtils.putString(prefs, "URL", shop.getImg());
                        // Opening hours are stored as "start-end", so a yystart1 of "09:00" and a
                        // yyend1 of "22:00" give "09:00-22:00".
                        SharedPrefsUtils.putString(prefs, "TIME", shop.getYystart1() + "-" + shop.getYyend1());
                        Jump.toActivity(LoginActivity.this, FirstActivity.class, true);
                    } else {
                        //多个店铺或者还没有店铺,到店铺列表选择或添加
                        Jump.toActivity(LoginActivity.this, ShopListActivity.class, true);
                    }
                    break;
                case 4:     //获取店铺列表失败
                    hideLoading();
                    // Here errorInfo holds the response code rather than a message, because the
                    // shop-list failure path stores getCode().
                    ToastUtils.showErrorCode(LoginActivity.this, errorInfo);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        MyApplication.getInstance().addActivity(this);
        initViews();
    }

    private void initViews() {
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        userData = new PreferenceHelper(this, "initUserData");
        usernameEdit = (EditText) findViewById(R.id.et_username);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        loginButton = (Button) findViewById(R.id.bt_login);
        registerText = (TextView) findViewById(R.id.tv_register);
        // Prefills the fields with the credentials saved by the last successful login.
        usernameEdit.setText(SharedPrefsUtils.getString(prefs, "USERNAME"));
        passwordEdit.setText(SharedPrefsUtils.getString(prefs, "PASSWORD"));
        loginButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                username = usernameEdit.getText().toString().trim();
                password = passwordEdit.getText().toString().trim();
                // Both fields are checked after trimming, so input made only of spaces counts as
                // empty and sends no request.
                if (username.equals("")) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (password.equals("")) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                } else {
                    showLoading();
                    login();
                }
                break;
            case R.id.tv_register:
                Jump.toActivity(this, RegisterActivity.class);
                break;
        }
    }

    private void login() {
        // The same requestTime is sent as "time" and fed into the sign, so both must come from
        // this one value. requestShopList overwrites the field later.
        requestTime = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.service.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.service.login")
                .add("appid", "YOUR_APP_ID")
                .add("mobile", username)
                .add("password", password)
                .add("time", requestTime)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.service.login", requestTime))
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Any transport failure is reported through the network-error toast.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // 登录结果包含 access_token，不写入日志
                    handleLoginResponse(response.body().string());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse failures, including a missing code that makes getCode().equals throw,
                    // are shown to the user as a network error.
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    private void handleLoginResponse(String result) {
        LoginBean loginBean = new Gson().fromJson(result, LoginBean.class);
        // Only the code "1" counts as success; any other code shows the server's info text through
        // message 2.
        if (loginBean.getCode().equals("1")) {
            // The token must be stored in the field before message 1 is sent, because
            // requestShopList reads it from there.
            token = loginBean.getAccess_token();
            SharedPrefsUtils.putString(prefs, "TOKEN", token);
            SharedPrefsUtils.putString(prefs, "USERNAME", username);
            SharedPrefsUtils.putString(prefs, "PASSWORD", password);
            SharedPrefsUtils.putString(prefs, "isEmploee", loginBean.getIs_employee());
            SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", true);
            //推送别名用
            userData.putString("LoginType", loginBean.getIs_employee());
            userData.putString("Merchant", loginBean.getMer_id());
            userData.putString("Employee", loginBean.getEmployee_id());
            handler.sendEmptyMessage(1);
        } else {
            errorInfo = loginBean.getInfo();
            handler.sendEmptyMessage(2);
        }
    }

    private void requestShopList() {
        requestTime = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.service.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.shop.list")
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", requestTime)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.shop.list", requestTime))
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // Parsing runs inside the try, so a malformed body goes to message 0 like a
                    // failed connection.
                    ShopListBean shopListBean = new Gson().fromJson(response.body().string(), ShopListBean.class);
                    if (shopListBean.getCode().equals("1")) {
                        // shops is published before message 3 so the handler sees the new list.
                        shops = shopListBean.data;
                        handler.sendEmptyMessage(3);
                    } else {
                        errorInfo = shopListBean.getCode();
                        handler.sendEmptyMessage(4);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    private void showLoading() {
        // The dialog is built lazily. hideLoading sets it back to null, so every new login attempt
        // gets a fresh dialog.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("登录中……");
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}

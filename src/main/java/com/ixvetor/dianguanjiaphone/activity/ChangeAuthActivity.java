/*
 * Fetches the shop's certification status and uses it to decide what the personal and company
 * certification buttons do. initData reads the shop id and token from shared prefs, starts a
 * signed "certification.check" request and shows a loading dialog. The callback parses the JSON
 * and posts a code to the handler, which copies the status into authStatus and shows a matching
 * toast. Button clicks read authStatus, so they behave differently before and after the response
 * is handled.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.ChangeAuthBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class ChangeAuthActivity extends BaseActivity implements View.OnClickListener {
    private SharedPreferences prefs;
    private String token;
    private String shopId;
    private LinearLayout backLayout;
    private TextView titleView;
    private TextView personalAuthButton;
    private TextView companyAuthButton;
    private LoadingDialog loadingDialog;
    private String errorInfo = "";
    private int authStatus = -1; // 0未认证，1认证中，2未通过，3已通过， 4禁止
    /**
     * Set by parseResponse before message 1 is posted; the handler reads its status only on that
     * message.
     */
    ChangeAuthBean.DataBean authData;
    /**
     * Result codes: 0 is a transport failure or an exception while reading or parsing, 1 is server
     * code "1" with authData set, and 2 is a server rejection whose info text is shown.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    dismissLoading();
                    ToastUtils.showNetworkError(ChangeAuthActivity.this);
                    break;
                case 1:
                    dismissLoading();
                    // authStatus stays at -1 until this line runs, so clicks made earlier fall
                    // through to the data-error toast.
                    authStatus = authData.getStatus();
                    if (authStatus == 2) {
                        Toast.makeText(ChangeAuthActivity.this, "认证不通过，请重新认证", Toast.LENGTH_SHORT).show();
                    } else if (authStatus == 3) {
                        Toast.makeText(ChangeAuthActivity.this, "您的认证已通过", Toast.LENGTH_SHORT).show();
                    } else if (authStatus == 4) {
                        Toast.makeText(ChangeAuthActivity.this, "您的认证已禁止", Toast.LENGTH_SHORT).show();
                    } else if (authStatus == 1) {
                        Toast.makeText(ChangeAuthActivity.this, "认证中，请耐心等待", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    dismissLoading();
                    Toast.makeText(ChangeAuthActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void initViews(){
        backLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        personalAuthButton = (TextView) findViewById(R.id.tv_persion_auth);
        companyAuthButton = (TextView) findViewById(R.id.tv_company_auth);
        titleView.setText("认证");
    }

    /**
     * Called from the HTTP callback; it only stores fields and posts messages, so toasts and
     * dialogs are handled on the handler's thread. A body that is not JSON, or a null code, throws
     * here and the caller turns it into message 0.
     */
    private void parseResponse(String response){
        Gson gson = new Gson();
        ChangeAuthBean changeAuthBean = gson.fromJson(response, ChangeAuthBean.class);
        if (changeAuthBean.getCode().equals("1")) {
            authData = changeAuthBean.getData();
            handler.sendEmptyMessage(1);
        } else {
            errorInfo = changeAuthBean.getInfo();
            handler.sendEmptyMessage(2);
        }
    }

    private void initData(){
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        requestAuthStatus();
        // The request starts before the dialog is shown. This still works because the handler was
        // created on the main thread, so its dismiss message can only be handled after onCreate
        // returns, when the dialog is already showing.
        showLoading();
    }

    private void bindListeners(){
        backLayout.setOnClickListener(this);
        personalAuthButton.setOnClickListener(this);
        companyAuthButton.setOnClickListener(this);
    }

    private void requestAuthStatus(){
        String job = "ixvetor.certification.check";
        // One timestamp string is both sent as the time field and fed to the signature.
        String time = "" + System.currentTimeMillis();
        String sign = Md5Utils.sign(job, time);
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("job", job)
                .add("shop_id", shopId)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", time)
                .add("version", "1.0")
                .add("sign", sign);
        HttpUtils.postAsync("https://api.shop.example/index/index", builder.build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String response1 = response.body().string();
                    parseResponse(response1);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Reuses the dialog if a reference is still held; otherwise creates a new one, since
     * dismissLoading drops the reference.
     */
    private void showLoading(){
        if(loadingDialog == null){
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    private void dismissLoading(){
        if(loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons follow the same status rules. Status 0 or 2 opens the form, and 1, 3 and 4
        // show a status toast. Any other value, including the initial -1 before the response, asks
        // the user to retry. For example, status 2 opens AuthPersonalActivity from the personal
        // button and AuthCompanyActivity from the company button.
        switch (v.getId()){
            case R.id.title_btn_layout:
                finish();
                break;
            case R.id.tv_persion_auth:
                if (authStatus == 0) {
                    Jump.toActivity(ChangeAuthActivity.this, AuthPersonalActivity.class);
                } else if (authStatus == 1) {
                    Toast.makeText(this, "认证中，请耐心等待", Toast.LENGTH_SHORT).show();
                } else if (authStatus == 2) {
                    Jump.toActivity(ChangeAuthActivity.this, AuthPersonalActivity.class);
                } else if (authStatus == 3) {
                    Toast.makeText(this, "您的认证已通过", Toast.LENGTH_SHORT).show();
                } else if (authStatus == 4) {
                    Toast.makeText(this, "您的认证已禁止", Toast.LENGTH_SHORT).show();
                } else {
                    // Reached while authStatus is still -1, or for any status the server returns
                    // outside 0 to 4.
                    Toast.makeText(this, "数据异常，请您稍后重试", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_company_auth:
                if (authStatus == 0) {
                    Jump.toActivity(ChangeAuthActivity.this, AuthCompanyActivity.class);
                } else if (authStatus == 1) {
                    Toast.makeText(this, "认证中，请耐心等待", Toast.LENGTH_SHORT).show();
                } else if (authStatus == 2) {
                    Jump.toActivity(ChangeAuthActivity.this, AuthCompanyActivity.class);
                } else if (authStatus == 3) {
                    Toast.makeText(this, "您的认证已通过", Toast.LENGTH_SHORT).show();
                } else if (authStatus == 4) {
                    Toast.makeText(this, "您的认证已禁止", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "数据异常，请您稍后重试", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_choose_auth);
        initViews();
        initData();
        // bindListeners depends on the views found in initViews, which in turn must come after
        // setContentView.
        bindListeners();
    }
}

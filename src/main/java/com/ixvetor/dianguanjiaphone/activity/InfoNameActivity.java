/*
 * Edits a member's name. The current name and member id come from the "initUserData"
 * PreferenceHelper store, and the user can change or clear the name in a text field. Saving a
 * non-empty name shows a loading dialog and posts the update. A handler on the main thread then
 * stores the new name and closes the screen, or shows a failure toast. Token and shop id come from
 * shared preferences in initData, which onCreate runs before any click is possible.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.BaseBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.PreferenceHelper;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * 修改会员姓名界面
 */

public class InfoNameActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout titleBtnLayout;
    private ImageView clearButton;
    private TextView saveView;
    private EditText nameEdit;
    private TextView titleView;

    private String token;
    private String shopId;
    private String timestamp;
    private String name;
    private String memberId;
    /**
     * Set on the save tap and read again in case 1. The name stored locally is therefore the exact
     * trimmed text that was sent.
     */
    private String newName;

    private LoadingDialog loadingDialog;
    private SharedPreferences preferences;
    PreferenceHelper userInfo;

    /**
     * Code 0 means a network failure, 1 means the server accepted the name, and 2 means the server
     * refused it or its reply could not be read.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    hideLoading();
                    ToastUtils.showNetworkError(InfoNameActivity.this);
                    break;
                case 1:
                    hideLoading();
                    // The new name is stored under "vipName" before finish(), so the next screen
                    // to read that key sees the change.
                    userInfo.putString("vipName",newName);
                    Toast.makeText(InfoNameActivity.this,"修改成功",Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case 2:
                    hideLoading();
                    Toast.makeText(InfoNameActivity.this,"修改失败",Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    private void initViews(){
        // Created first, because memberId and name below are read from it.
        userInfo = new PreferenceHelper(this,"initUserData");
        titleBtnLayout = (LinearLayout)findViewById(R.id.title_btn_layout);
        saveView = (TextView)findViewById(R.id.tv_right);
        titleView = (TextView)findViewById(R.id.tv_title);
        clearButton = (ImageView)findViewById(R.id.iv_clean_content);
        nameEdit = (EditText)findViewById(R.id.et_name);
        saveView.setVisibility(View.VISIBLE);
        titleView.setText("基本信息");
        saveView.setText("保存");
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            name  = bundle.getString("name","");
        }
        // Both values fall back to empty when the store has no entry. The text field starts with
        // whatever name ends up holding.
        memberId = userInfo.getString2("vipId","");
        name = userInfo.getString2("vipName","");
        nameEdit.setText(name);
    }

    /**
     * Sends memberId as "id" and the new name as "name", signed with the job name and the
     * timestamp that is also sent as "time". A read or parse exception in the reply is reported as
     * message 2, a failed change, not as a network error.
     */
    private void updateName(String newName) {
        timestamp = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.shop.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.member.name.update")
                .add("shop_id", shopId)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timestamp)
                .add("name", newName)
                .add("id", memberId)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.member.name.update", timestamp))
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String message = response.body().string();
                    Log.e("TAG", message);
                    handleUpdateResult(message);

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    private void initData(){
        preferences = SharedPrefsUtils.getPrefs(getApplicationContext());
        token = SharedPrefsUtils.getString(preferences, "TOKEN");
        shopId = SharedPrefsUtils.getString(preferences, "SHOPID");
    }

    /**
     * Only code "1" counts as success. Any other code, including an expired login, shows the
     * generic failure toast.
     */
    private void handleUpdateResult(String result){
        Gson gson  = new Gson();
        BaseBean bean = gson.fromJson(result, BaseBean.class);
        if (bean.getCode().equals("1")){
            handler.sendEmptyMessage(1);
        }else {
            handler.sendEmptyMessage(2);
        }
    }

    private void bindListeners(){
        titleBtnLayout.setOnClickListener(this);
        saveView.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }
    /**
     * Reuses an existing dialog, so a second save tap while one is open does not add another.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    /**
     * Nulling the field lets the next showLoading build a fresh dialog. A call with no dialog open
     * does nothing.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_btn_layout:
                finish();
                break;
            case R.id.iv_clean_content:
                nameEdit.setText("");
                break;
            case R.id.tv_right:
                // The text is trimmed first, so input made only of spaces counts as empty and no
                // request is sent.
                newName = nameEdit.getText().toString().trim();
                if (newName.equals("")){
                    Toast.makeText(InfoNameActivity.this,"输入内容为空",Toast.LENGTH_LONG).show();
                }else {
                    // The dialog is shown before the request starts, and each handler case
                    // dismisses it.
                    showLoading();
                    updateName(newName);
                }

                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_name_modify_layout);
        MyApplication.getInstance().addActivity(this);
        // initViews must run before bindListeners, which needs the views it finds. initData fills
        // token and shop id before any save tap can call updateName.
        initViews();
        initData();
        bindListeners();
    }
}

/*
 * Lets the user rename the shop: the edit field is prefilled from the stored shop name, and saving
 * posts the trimmed text as a signed form request. As in the address screen, the OkHttp callback
 * reports 0, 1 or 2 to a main-thread handler that hides the loading dialog and shows a toast. On
 * success the new name is written back to shared preferences under the same key that prefilled the
 * field, then the screen finishes. newName carries the sent value from the click to that handler.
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
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class ModifyShopNameActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private LinearLayout titleBtnLayout;
    private EditText nameEdit;
    private SharedPreferences prefs;
    private String shopId;
    private String token;
    private String timestamp;
    private TextView saveView;
    private ImageView clearIcon;
    /**
     * Captured at click time and read by the handler on success, so the stored name matches what
     * was sent even if the field changes while the request is in flight.
     */
    private String newName;
    private LoadingDialog loadingDialog;

    private void initViews() {
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        nameEdit = (EditText) findViewById(R.id.et_shop_name);
        saveView = (TextView) findViewById(R.id.tv_right);
        saveView.setVisibility(View.VISIBLE);
        clearIcon = (ImageView) findViewById(R.id.iv_close);
        saveView.setText("保存");
        titleView.setText("修改门店名称");
    }

    private void updateShopName(String name) {
        // One timestamp serves both the time field and the signature, so they match.
        timestamp = System.currentTimeMillis() + "";

        HttpUtils.postAsync("https://api.shop-service.example/index/index",
                new FormEncodingBuilder()
                        .add("job", "ixvetor.shop.name.update")
                        .add("shop_id", shopId)
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token", token)
                        .add("time", timestamp)
                        .add("name", name)
                        .add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.shop.name.update", timestamp))
                        .build(), new Callback() {

                    @Override
                    public void onFailure(Request request, IOException e) {
                        // Transport failure with no response becomes code 0, the network-error
                        // toast.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Response response) {
                        // Any exception while reading or parsing the body is treated like a server
                        // refusal, code 2.
                        try {
                            String jString = response.body().string();
                            Log.e("TAG", jString);
                            handleResponse(jString);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(2);
                        }
                    }
                });
    }

    /**
     * Must run after initViews because it writes into nameEdit.
     */
    private void initData() {
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        String shopName = SharedPrefsUtils.getString(prefs, "SHOPNAME");
        nameEdit.setText(shopName);
    }

    private void handleResponse(String response) {
        BaseBean baseBean = new Gson().fromJson(response, BaseBean.class);
        // Only code "1" is success; anything else is reported as failure.
        if (baseBean.getCode().equals("1")) {
            handler.sendEmptyMessage(1);
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    private void bindListeners() {
        titleBtnLayout.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        saveView.setOnClickListener(this);
    }

    /**
     * Bound to the main looper because it is created on the main thread, so it may update views
     * and preferences for callbacks from OkHttp threads.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    hideLoading();
                    ToastUtils.showNetworkError(ModifyShopNameActivity.this);
                    break;
                case 1:
                    hideLoading();
                    // prefs is set in initData during onCreate, before any click can send a
                    // request.
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", newName);
                    Toast.makeText(ModifyShopNameActivity.this, "修改店铺名称成功", Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case 2:
                    hideLoading();
                    Toast.makeText(ModifyShopNameActivity.this, "修改店铺名称失败", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    private void showLoading() {
        // Lazily created; hideLoading drops it, so each save gets a new dialog.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_right:
                // A blank name is not rejected; it is sent as an empty string after trimming.
                newName = nameEdit.getText().toString().trim();
                updateShopName(newName);
                showLoading();
                break;
            case R.id.iv_close:
                // Only clears the field; nothing is sent or stored until save is tapped.
                nameEdit.setText("");
                break;
            case R.id.title_btn_layout:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must exist before initViews, and initData must follow initViews because it
        // fills nameEdit.
        setContentView(R.layout.activity_modify_shop_name_layout);
        MyApplication.getInstance().addActivity(this);
        initViews();
        initData();
        bindListeners();
    }
}

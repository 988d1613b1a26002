/*
 * Lets the user change the shop's address as a region chosen in a popup picker plus a free-text
 * detail line, both prefilled from optional intent extras. onCreate finds the views, reads the
 * token and shop id from shared preferences, then binds clicks. Saving posts a signed form on
 * OkHttp's background thread, and the callback turns the outcome into message code 0, 1 or 2 for
 * the main-thread handler. The handler hides the loading dialog, shows a toast, and finishes the
 * screen only on success.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.BaseBean;
import com.ixvetor.dianguanjiaphone.ui.AddressPickerPopup;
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

public class ModifyAddressActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private LinearLayout titleBtnLayout;
    private SharedPreferences prefs;
    private String shopId;
    private String token;
    private TextView selectAddressView;
    private EditText addressDetailEdit;
    /**
     * Set fresh for each request; the same string fills the time field and feeds the signature, so
     * the two always agree.
     */
    private String timestamp;
    private TextView saveView;
    /**
     * These stay empty until the picker reports a choice, so a prefilled address from the intent
     * still requires picking a region before saving.
     */
    private String province = "";
    private String city = "";
    private String district = "";
    private LoadingDialog loadingDialog;

    private void initViews() {
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        saveView = (TextView) findViewById(R.id.tv_right);
        selectAddressView = (TextView) findViewById(R.id.tv_select_address);
        addressDetailEdit = (EditText) findViewById(R.id.et_eit_address_detail);
        saveView.setVisibility(View.VISIBLE);
        saveView.setText("保存");
        titleView.setText("修改门店地址");
        // Each extra is optional; a missing key leaves that view with its layout text.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getString("address") != null) {
                String address = getIntent().getExtras().getString("address");
                selectAddressView.setText(address);
            }
            if (getIntent().getExtras().getString("addressd") != null) {

                String addressd = getIntent().getExtras().getString("addressd");
                addressDetailEdit.setText(addressd);
            }


        }
    }

    private void updateAddress(String address) {
        // Millisecond clock as a decimal string, e.g. 1700000000000 becomes "1700000000000".
        timestamp = System.currentTimeMillis() + "";

        // Province and city get a suffix appended, so the picker's 广东 and 深圳 are sent as 广东省 and
        // 深圳市, while district goes unchanged.
        HttpUtils.postAsync("https://api.shop-service.example/index/index",
                new FormEncodingBuilder()
                        .add("job", "ixvetor.shop.address.update")
                        .add("shop_id", shopId)
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token", token)
                        .add("time", timestamp)
                        .add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.shop.address.update", timestamp))
                        .add("province", province + "省")
                        .add("city", city + "市")
                        .add("district", district)
                        .add("address", address)
                        .build(), new Callback() {

                    // No response at all maps to code 0, the network-error toast.
                    @Override
                    public void onFailure(Request request, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Response response) {
                        // Runs off the main thread, so it only posts handler messages; a read or
                        // JSON parse exception is reported as code 2, the same as a server
                        // refusal.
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

    private void initData() {
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
    }

    private void handleResponse(String response) {
        // Only a code of "1" counts as success; any other code sends 2.
        BaseBean baseBean = new Gson().fromJson(response, BaseBean.class);
        if (baseBean.getCode().equals("1")) {
            handler.sendEmptyMessage(1);
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    private void bindListeners() {
        titleBtnLayout.setOnClickListener(this);
        saveView.setOnClickListener(this);
        selectAddressView.setOnClickListener(this);
    }

    /**
     * Built with the no-argument constructor on the main thread, so it is bound to the main looper
     * and can touch views for messages sent from OkHttp threads.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    hideLoading();
                    ToastUtils.showNetworkError(ModifyAddressActivity.this);
                    break;
                case 1:
                    hideLoading();
                    Toast.makeText(ModifyAddressActivity.this, "修改店铺地址成功", Toast.LENGTH_LONG).show();
                    // Finishing only on success keeps the form open after a failure so the user
                    // can retry.
                    finish();
                    break;
                case 2:
                    hideLoading();
                    Toast.makeText(ModifyAddressActivity.this, "修改店铺地址失败", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    private void showLoading() {
        // Created lazily; hideLoading nulls the field, so each save shows a new dialog.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Nulling makes a second hide a no-op and forces the next show to create a dialog.
            loadingDialog = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_btn_layout:
                finish();
                break;
            case R.id.tv_right:
                // Only province is checked, since the picker callback sets city and district
                // together with it.
                if (province.isEmpty()) {
                    Toast.makeText(this, "请选择所在地区", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The trimmed detail is sent as is; an empty detail is not rejected.
                updateAddress(addressDetailEdit.getText().toString().trim());
                // Showing after queueing is still safe: the result message is handled only after
                // this click returns, so hide always follows show.
                showLoading();
                break;
            case R.id.tv_select_address:
                // A new popup is built on each tap, preset to a default region; its listener is
                // attached in the same tap, before any selection can occur.
                AddressPickerPopup popup = new AddressPickerPopup(this);
                popup.setDefaultAddress("广东", "深圳", "福田区");
                popup.showAtLocation(selectAddressView, Gravity.BOTTOM, 0, 0);
                popup.setOnAddressSelectListener(new AddressPickerPopup.AddressSelectListener() {
                    @Override
                    public void onAddressSelected(String province, String city, String area) {
                        // The label joins the names without separators, e.g. the defaults give
                        // 广东深圳福田区; the qualified this is needed because the parameters shadow the
                        // fields.
                        selectAddressView.setText(province + city + area);
                        ModifyAddressActivity.this.province = province;
                        ModifyAddressActivity.this.city = city;
                        ModifyAddressActivity.this.district = area;
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, and initViews must run before bindListeners,
        // which needs the found views.
        setContentView(R.layout.activity_modify_adress_layout);
        MyApplication.getInstance().addActivity(this);
        initViews();
        initData();
        bindListeners();
    }
}

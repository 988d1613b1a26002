/*
 * Print settings menu whose rows open the network printer screen and the device manager screen.
 * onCreate creates settingsHelper before initData, which reads the stored manufacturer and model
 * through it from the "initUserData" preferences. When the manufacturer is exactly "SUNMI" and the
 * model contains "V1", the device manager row is hidden. All clicks go through one onClick and are
 * chosen by view id.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.PreferenceHelper;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

public class PrintManagerActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private LinearLayout titleBtnLayout;
    private SharedPreferences prefs;
    private String shopId;
    private String token;
    private LinearLayout managerLayout;
    private LinearLayout kitchenLayout;
    private LinearLayout deviceManagerLayout;
    /**
     * Created in onCreate with the name "initUserData". It is null until then, so initData must
     * not run earlier.
     */
    private PreferenceHelper settingsHelper;
    private String model;
    private String manufacturer;

    private void initViews() {
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("打印设置");
        managerLayout = (LinearLayout) findViewById(R.id.ll_manager);
        kitchenLayout = (LinearLayout) findViewById(R.id.ll_kitchen);
        deviceManagerLayout = (LinearLayout) findViewById(R.id.ll_device_manager);
    }

    private void initData() {
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");

        // With the empty default, a missing value never matches. equals is case-sensitive, so
        // "sunmi" leaves the row visible.
        manufacturer = settingsHelper.getString2("manufacturer", "");
        model = settingsHelper.getString2("model", "");
        if (manufacturer.equals("SUNMI") && model.contains("V1")) {
            deviceManagerLayout.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        titleBtnLayout.setOnClickListener(PrintManagerActivity.this);
        kitchenLayout.setOnClickListener(PrintManagerActivity.this);
        managerLayout.setOnClickListener(PrintManagerActivity.this);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three cases below fall through and do nothing.
        switch (v.getId()) {
            case R.id.title_btn_layout:
                finish();
                break;
            case R.id.ll_kitchen:
                Jump.toActivity(PrintManagerActivity.this, NetPrintManagerActivity.class);
                break;
            case R.id.ll_manager:
                Jump.toActivity(PrintManagerActivity.this, DeviceManagerActivity.class);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_print_manager);
        // Created before initData, which reads manufacturer and model through it.
        settingsHelper = new PreferenceHelper(PrintManagerActivity.this, "initUserData");
        initViews();
        initData();
        bindListeners();
    }
}

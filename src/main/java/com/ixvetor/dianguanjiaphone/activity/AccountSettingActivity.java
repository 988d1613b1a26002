/*
 * Displays a settings screen titled "支付配置" whose only action is the title-bar back area, which
 * finishes the activity. onCreate registers the activity and inflates the layout. It then looks up
 * the views, reads the shop id and token from shared preferences into fields, and attaches the
 * click listener.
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
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

/**
 * 账号管理
 */

public class AccountSettingActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backLayout;
    private TextView titleView;
    private SharedPreferences prefs;
    private String shopId;
    private String token;

    private void initView() {
        backLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);


        titleView.setText("支付配置");
    }

    private void loadSettings() {
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");

    }

    private void setListeners() {
        // Relies on initView having assigned backLayout first, otherwise this throws.
        backLayout.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        // Only the back area is handled; a click from any other view falls through the switch
        // without effect.
        switch (view.getId()) {
            case R.id.title_btn_layout:
                finish();
                break;

        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_account_setting);

        initView();
        loadSettings();
        setListeners();
    }
}

/*
 * Shows a screen titled "更换提现账户" whose only wired action is leaving it. onCreate registers the
 * activity with MyApplication, inflates the layout, finds the title and text views, and loads the
 * stored shop id and token from shared preferences. It then binds this activity as the click
 * listener, and onClick finishes the activity when the title button layout is tapped.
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

public class ServiceTipActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout titleBtnLayout;
    private TextView titleView;
    private TextView receiverView, tableNumView;
    private SharedPreferences prefs;
    private String shopId, token;


    private void initViews() {
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        receiverView = (TextView) findViewById(R.id.tv_receiver);
        tableNumView = (TextView) findViewById(R.id.tv_table_num);
        titleView.setText("更换提现账户");
    }

    /**
     * Copies SHOPID and TOKEN from the app's shared preferences into fields.
     */
    private void initData() {
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
    }

    private void bindListeners() {
        titleBtnLayout.setOnClickListener(this);
        receiverView.setOnClickListener(this);
    }

    /**
     * Dispatches clicks by view id; only the title button layout id has a case, and it closes the
     * screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_layout:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The views must be found in initViews before bindListeners attaches listeners to them.
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_service_tip);
        // 初始化控件
        initViews();
        // 初始化数据
        initData();
        // 绑定监听器
        bindListeners();
    }
}

/*
 * Shows the change-withdrawal-account screen. It sets the title, loads the shop id and token from
 * shared prefs into fields, and finishes when the back area is tapped; this class sends no
 * request.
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

public class ChangeWithdrawActivity extends BaseActivity implements View.OnClickListener {
    private SharedPreferences prefs;
    private String token;
    private String shopId;
    private LinearLayout backLayout;
    private TextView titleView;

    private void initViews(){
        backLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("更换提现账户");
    }

    /**
     * Reads the same SHOPID and TOKEN keys that the other screens send with their signed requests.
     */
    private void initData(){
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
    }

    private void bindListeners(){
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back area is registered with this listener, so it is the only case handled.
        switch (v.getId()){
            case R.id.title_btn_layout:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_change_withdraw_layout);
        // initViews must follow setContentView because it finds views by id, and bindListeners
        // needs the backLayout that initViews found.
        initViews();
        initData();
        bindListeners();
    }
}

/*
 * Shows the discount settings screen using the activity_cash_setting_layout layout, titled
 * "优惠折扣设置". onCreate sets the layout, registers the activity with the application instance, then
 * binds views, loads the saved token and shop id, and attaches click listeners, in that order
 * because the listeners need the bound views. The activity itself is the click listener for the
 * title button and the two add icons, and the only click it acts on is the title button, which
 * closes the screen.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.ui.FlowLayout;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.suke.widget.SwitchButton;

public class SettingAccoutActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout titleBtnLayout;
    private TextView titleView;
    private SharedPreferences prefs;
    private String token;
    private String shopId;
    private SwitchButton switchButton;
    private FlowLayout addLayout;
    private FlowLayout addLayoutMoney;
    private ImageView addVip;
    private ImageView addVipMoney;

    /**
     * Must run after setContentView, because the lookups search the content view that call
     * installed.
     */
    private void initViews() {
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        switchButton = (SwitchButton) findViewById(R.id.switch_button);
        addLayout = (FlowLayout) findViewById(R.id.add_layout);
        addLayoutMoney = (FlowLayout) findViewById(R.id.add_layout_money);
        addVip = (ImageView) findViewById(R.id.add_vip);
        addVipMoney = (ImageView) findViewById(R.id.add_vip_money);
        titleView.setText("优惠折扣设置");
    }

    /**
     * Reads from the app-wide preferences under the keys "TOKEN" and "SHOPID", the same keys the
     * main settings screen blanks when the user logs out.
     */
    private void initData() {
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
    }

    private void initListeners() {
        titleBtnLayout.setOnClickListener(this);
        addVip.setOnClickListener(this);
        addVipMoney.setOnClickListener(this);
    }

    /**
     * Dispatches on view id; title_btn_layout finishes the activity and returns to the screen that
     * opened it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_layout:
                this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_setting_layout);
        MyApplication.getInstance().addActivity(this);
        initViews();
        initData();
        initListeners();
    }
}

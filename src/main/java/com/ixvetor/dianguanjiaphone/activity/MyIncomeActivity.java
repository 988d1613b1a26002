/*
 * Shows the income page and routes taps: the back bar finishes the screen, the withdraw link opens
 * WithdrawActivity, and the detail link opens AreaManagerActivity. onCreate registers the activity
 * with the application, sets the layout, and then finds the views, loads the shop id and token
 * from shared preferences, and binds the click listener, in that order.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

public class MyIncomeActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private LinearLayout titleBtnLayout;
    private SharedPreferences prefs;
    private String shopId;
    private String token;
    private TextView cashView;
    private TextView withdrawView;
    private TextView detailView;
    private TextView todayCountView;
    private TextView sevenCountView;
    private TextView thirtyCountView;
    private RelativeLayout todayLayout;
    private RelativeLayout sevenLayout;
    private RelativeLayout thirtyLayout;


    /**
     * Depends on the layout set in onCreate; before setContentView, findViewById returns null, and
     * bindListeners would then fail on null views.
     */
    private void initViews() {
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        cashView = (TextView) findViewById(R.id.tv_income_cash);
        withdrawView = (TextView) findViewById(R.id.tv_income_withdraw);
        detailView = (TextView) findViewById(R.id.tv_income_detail);
        todayCountView = (TextView) findViewById(R.id.tv_today_count);
        sevenCountView = (TextView) findViewById(R.id.tv_seven_count);
        thirtyCountView = (TextView) findViewById(R.id.tv_thirty_count);
        todayLayout = (RelativeLayout) findViewById(R.id.rl_today);
        sevenLayout = (RelativeLayout) findViewById(R.id.rl_seven);
        thirtyLayout = (RelativeLayout) findViewById(R.id.rl_thirty);
        titleView.setText("我的收入");

    }

    /**
     * Reads identifiers stored under the same SHOPID and TOKEN keys that the other screens use.
     */
    private void initData() {
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
    }

    /**
     * One listener serves every bound view, and onClick tells them apart by view id.
     */
    private void bindListeners() {
        titleBtnLayout.setOnClickListener(this);
        withdrawView.setOnClickListener(this);
        detailView.setOnClickListener(this);
        todayLayout.setOnClickListener(this);
        sevenLayout.setOnClickListener(this);
        thirtyLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids without a case fall through the switch, and the tap does nothing.
        switch (view.getId()) {
            case R.id.title_btn_layout:
                finish();
                break;
            case R.id.tv_income_withdraw:
                Jump.toActivity(this, WithdrawActivity.class);
                break;
            case R.id.tv_income_detail:
                Jump.toActivity(this, AreaManagerActivity.class);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        // The layout is set before initViews so findViewById can resolve the ids.
        setContentView(R.layout.activity_my_income);
        initViews();
        initData();
        bindListeners();
    }
}

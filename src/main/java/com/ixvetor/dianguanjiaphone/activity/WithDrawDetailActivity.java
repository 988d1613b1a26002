/*
 * Sets up a withdrawal detail screen. It binds the title and the detail text views, sets the
 * title, and reads the shop id and session token from shared preferences. Tapping the title bar's
 * back layout closes it. onCreate runs these steps in a fixed order: layout, view lookup,
 * preference reads, then listener setup.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

public class WithDrawDetailActivity extends BaseActivity implements View.OnClickListener
{

    private TextView tvTitle;
    private LinearLayout titleBtnLayout;
    private SharedPreferences sharedPreferences;
    private String shopId;
    private String token;
    private TextView tvCash;
    private TextView tvProcessCash;
    private TextView tvTime;
    private TextView tvName;
    private TextView tvPhone;
    private TextView tvAccount;
    private TextView tvBank;
    private TextView tvArea;
    private TextView tvState;

    /**
     * Looks views up in the layout that onCreate sets, so it must run after setContentView or
     * findViewById returns null and the setText call fails.
     */
    private void initView()
    {
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvCash = (TextView) findViewById(R.id.tv_withdraw_detail_cash);
        tvProcessCash = (TextView) findViewById(R.id.tv_withdraw_detail_process_cash);
        tvTime = (TextView) findViewById(R.id.tv_withdraw_detail_time);
        tvName = (TextView) findViewById(R.id.tv_withdraw_detail_name);
        tvPhone = (TextView) findViewById(R.id.tv_withdraw_detail_phone);
        tvAccount = (TextView) findViewById(R.id.tv_withdraw_detail_account);
        tvBank = (TextView) findViewById(R.id.tv_withdraw_detail_bank);
        tvArea = (TextView) findViewById(R.id.tv_withdraw_detail_area);
        tvState = (TextView) findViewById(R.id.tv_withdraw_detail_state);
        tvTitle.setText("提现详情");
    }

    /**
     * Reads the values stored under SHOPID and TOKEN from the app's shared preferences.
     */
    private void initData()
    {
        sharedPreferences = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(sharedPreferences, "SHOPID");
        token = SharedPrefsUtils.getString(sharedPreferences, "TOKEN");
    }

    private void setListeners()
    {
        titleBtnLayout.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_detail_layout);
        MyApplication.getInstance().addActivity(this);
        // Order matters: setListeners uses titleBtnLayout, which initView finds.
        initView();
        initData();
        setListeners();
    }

    @Override
    public void onClick(View v)
    {
        // Only the title-bar layout is handled, and it closes this screen.
        switch (v.getId())
        {
            case R.id.title_btn_layout:
                finish();
                break;
        }
    }
}

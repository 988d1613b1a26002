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

//收银设置
public class SettingCashActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout titleBtnLayout;
    private TextView titleView;
    private SharedPreferences prefs;
    private String token;
    private String shopId;
    private RelativeLayout accountSetLayout;
    private RelativeLayout saveSetLayout;
    private RelativeLayout noticeVoiceLayout;
    private TextView accountStatusView;
    private TextView saveStatusView;
    private TextView noticeVoiceStatusView;

    /**
     * Must run after setContentView. The title is set here because it is not taken from the
     * layout.
     */
    private void initViews() {
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        accountStatusView = (TextView) findViewById(R.id.tv_account_status);
        saveStatusView = (TextView) findViewById(R.id.tv_save_status);
        noticeVoiceStatusView = (TextView) findViewById(R.id.tv_notice_voice_status);
        accountSetLayout = (RelativeLayout) findViewById(R.id.rl_account_set);
        saveSetLayout = (RelativeLayout) findViewById(R.id.rl_save_set);
        noticeVoiceLayout = (RelativeLayout) findViewById(R.id.rl_notice_voice_set);
        titleView.setText("收银设置");
    }

    /**
     * Reads the stored token and shop id once, when the screen is created.
     */
    private void initData() {
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
    }

    private void initListeners() {
        titleBtnLayout.setOnClickListener(this);
        accountSetLayout.setOnClickListener(this);
        noticeVoiceLayout.setOnClickListener(this);
        saveSetLayout.setOnClickListener(this);
    }

    /**
     * Handles back, discount, save settings and notice voice settings. Each setting entry opens its own
     * screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_layout:
                this.finish();
                break;
            case R.id.rl_save_set:
                Jump.toActivity(SettingCashActivity.this, SaveActivity.class);
                break;
            case R.id.rl_notice_voice_set:
                Jump.toActivity(SettingCashActivity.this, NoticeVoiceActivity.class);
                break;
            case R.id.rl_account_set:
                Jump.toActivity(SettingCashActivity.this, SettingAccoutActivity.class);
                break;


        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_cash_layout);
        MyApplication.getInstance().addActivity(this);
        // The order matters: views must be found before initListeners registers clicks on them.
        initViews();
        initData();
        initListeners();
    }
}

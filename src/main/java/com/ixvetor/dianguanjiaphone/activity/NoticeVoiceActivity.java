/*
 * Shows a settings screen for a payment prompt sound. onCreate inflates the layout, registers the
 * activity with the MyApplication singleton, looks up the views, reads the stored token and shop
 * id, and attaches this activity as the click listener. Of the views it listens to, onClick acts
 * only on the title button, which closes the screen.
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
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.suke.widget.SwitchButton;

public class NoticeVoiceActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private LinearLayout titleBtnLayout;
    private SwitchButton switchButton;
    private ImageView mofenSelect;
    private ImageView halfSelect;
    private ImageView mojiaoSelect;
    private String token;
    private String shopId;
    private SharedPreferences prefs;

    /**
     * Must run after setContentView, because findViewById searches the content view set there.
     */
    private void initViews() {
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        mofenSelect = (ImageView) findViewById(R.id.iv_mofen_select);
        mojiaoSelect = (ImageView) findViewById(R.id.iv_mojiao_select);
        halfSelect = (ImageView) findViewById(R.id.iv_half_select);
        switchButton = (SwitchButton) findViewById(R.id.switch_button);
        titleView.setText("台卡收款提示音");
    }
    //加载SharedPreference
    private void loadPreferences() {
        // Token and shop id are read from shared preferences under the keys TOKEN and SHOPID, the
        // same keys NumStatisticActivity clears when a session expires.
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
    }

    private void bindListeners() {
        titleBtnLayout.setOnClickListener(this);
        mojiaoSelect.setOnClickListener(this);
        mofenSelect.setOnClickListener(this);
        halfSelect.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; an id with no case leaves the switch without doing
        // anything.
        switch (view.getId()) {
            case R.id.title_btn_layout:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_voice_layout);
        // Registers this activity with the MyApplication singleton after the layout is set and
        // before views are wired.
        MyApplication.getInstance().addActivity(this);
        initViews();
        loadPreferences();
        bindListeners();
    }

}

/*
 * One screen serves two switches, chosen by the "type" extra, which defaults to 1. Type 1 edits
 * ReMode and any other value edits reOrder; both are booleans in the "initUserData" preferences
 * and default to false. Each toggle is saved right away and then announced: ValueHolder("2") for
 * type 1, and ValueHolder("1") followed by MessageEvent("1") for the other type.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.utils.PreferenceHelper;
import com.suke.widget.SwitchButton;

import org.greenrobot.eventbus.EventBus;

/**
 * 新订单设置, "type": 1 推送设置(新订单自动打印 ReMode), 2 接单设置(本机不接收新订单 reOrder).
 * 开关保存在initUserData中, 改变后通知首页和新订单服务重新读取.
 */
public class PushActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout titleBtnLayout;
    private TextView titleText;
    private TextView switchNameText;
    private TextView switchTipText;
    private SwitchButton switchButton;
    private PreferenceHelper userData;
    private int type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push);
        MyApplication.getInstance().addActivity(this);
        userData = new PreferenceHelper(this, "initUserData");
        // Only 1 picks the print setting; 0, 2 or any other value opens the order setting.
        type = getIntent().getIntExtra("type", 1);
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleText = (TextView) findViewById(R.id.tv_title);
        switchNameText = (TextView) findViewById(R.id.tv_switch_name);
        switchTipText = (TextView) findViewById(R.id.tv_switch_tip);
        switchButton = (SwitchButton) findViewById(R.id.switch_button);
        titleBtnLayout.setOnClickListener(this);
        if (type == 1) {
            titleText.setText("推送设置");
            switchNameText.setText("新订单自动打印");
            switchTipText.setText("开启后收到新订单时自动打印小票");
            // The stored state is applied before the listener is attached at the end of onCreate,
            // so this initial setChecked neither saves nor posts anything.
            switchButton.setChecked(userData.getBoolean("ReMode", false));
        } else {
            titleText.setText("接单设置");
            switchNameText.setText("本机不接收新订单");
            switchTipText.setText("开启后本机不再获取和提醒新订单");
            switchButton.setChecked(userData.getBoolean("reOrder", false));
        }
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (type == 1) {
                    // The value is stored before the events are posted; keep that order so a
                    // receiver that reads the preference back sees the new value.
                    userData.putBoolean("ReMode", isChecked);
                    EventBus.getDefault().post(new ValueHolder("2"));
                } else {
                    userData.putBoolean("reOrder", isChecked);
                    EventBus.getDefault().post(new ValueHolder("1"));
                    EventBus.getDefault().post(new MessageEvent("1"));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_layout:
                finish();
                break;
        }
    }
}

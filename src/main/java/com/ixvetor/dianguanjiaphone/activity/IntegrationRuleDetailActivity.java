/*
 * Shows a fixed rule-detail layout under the title "积分规则详情" and registers itself with
 * MyApplication as the other screens do. Tapping the title-bar layout finishes it; this is the
 * only click it handles.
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

/**
 * 积分规则详情(规则列表还是静态数据, 详情同样只显示布局中的内容)
 */
public class IntegrationRuleDetailActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout titleBtnLayout;
    private TextView titleText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integration_rule_detail_layout);
        MyApplication.getInstance().addActivity(this);
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("积分规则详情");
        titleBtnLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the title-bar id is handled; any other view id does nothing.
        switch (v.getId()) {
            case R.id.title_btn_layout:
                finish();
                break;
        }
    }
}

/*
 * Shows a pull-to-refresh list of integration rules backed by IntegrationRuleAdapter and routes
 * taps. Any row opens the rule detail screen, the right title button opens the add screen, and the
 * back layout closes this screen.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.IntegrationRuleAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.utils.Jump;

public class IntegrationRuleActivity extends BaseActivity implements View.OnClickListener{
    private PullToRefreshListView listView;
    private IntegrationRuleAdapter adapter;
    private TextView rightText;
    private TextView titleText;
    private LinearLayout backLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integration_rule_layout);
        MyApplication.getInstance().addActivity(this);
        initViews();
        setItemListener();
        setClickListeners();
    }

    /**
     * 初始化各种控件
     */
    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        rightText = (TextView) findViewById(R.id.tv_right);
        titleText = (TextView) findViewById(R.id.tv_title);
        listView = (PullToRefreshListView) findViewById(R.id.pr_lv);
        adapter = new IntegrationRuleAdapter(this);
        listView.setAdapter(adapter);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("添加");
        titleText.setText("积分规则");
    }

    /**
     * ListView的item点击事件
     */
    private void setItemListener() {
        // The row position and id are not passed on, so every row opens
        // IntegrationRuleDetailActivity in the same way.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Jump.toActivity(IntegrationRuleActivity.this, IntegrationRuleDetailActivity.class);
            }
        });
    }

    private void setClickListeners() {
        rightText.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                Jump.toActivity(this, AddIntegrationActivity.class);
                break;
            case R.id.title_btn_layout:
                finish();
                break;
        }
    }
}

/*
 * Shows the result of a certification review, chosen by the int "status" extra, with matching
 * banner images and text. Status 1 means pending. Status 2 means rejected and reveals a link to
 * ChangeAuthActivity. Any other value means approved and reveals a link to FirstActivity. The
 * title button finishes the screen.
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

public class AuthStatusActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout titleBtnLayout;
    private TextView titleText;
    private RelativeLayout statusLayout;
    private View inTitleView;
    /**
     * Stays 1 (pending) when the intent has no extras at all.
     */
    private int status = 1;
    private TextView authTitleText, authContextText,modifyText,backFrontText;
    private SharedPreferences prefs;
    private String shopId, token;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_auth_status);
        initViews();
        applyStatus();
        bindListeners();
    }

    private void initViews() {
        // in_title is the included title bar whose background changes with the status.
        inTitleView = findViewById(R.id.in_title);
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        authContextText = (TextView) findViewById(R.id.tv_auth_context);
        authTitleText = (TextView) findViewById(R.id.tv_auth_title);
        titleText = (TextView) findViewById(R.id.tv_title);
        statusLayout = (RelativeLayout) findViewById(R.id.rl_auth_status);
        backFrontText = (TextView) findViewById(R.id.tv_back_front);
        modifyText = (TextView) findViewById(R.id.tv_modify);
        titleText.setText("认证状态");
    }

    private void applyStatus() {
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If extras exist but lack "status", getInt returns 0, which falls to the approved
            // branch.
            status = bundle.getInt("status");
        }
        if (status == 1) {
            inTitleView.setBackgroundResource(R.mipmap.top3);
            statusLayout.setBackgroundResource(R.mipmap.cont3);
            authTitleText.setText("提交成功，请等待管理员审核！");
            authContextText.setText("预计一个工作日内审核完毕，请耐心等候。");
        } else if (status == 2) {
            inTitleView.setBackgroundResource(R.mipmap.top1);
            statusLayout.setBackgroundResource(R.mipmap.cont1);
            authTitleText.setText("抱歉，您的认证审核未通过！");
            authContextText.setText("您的填写信息有误，请重新填写。");
            modifyText.setVisibility(View.VISIBLE);
        } else {
            // Every value other than 1 and 2, including 0 and negatives, is shown as approved,
            // with the context line hidden.
            inTitleView.setBackgroundResource(R.mipmap.top2);
            statusLayout.setBackgroundResource(R.mipmap.cont2);
            authTitleText.setText("恭喜，您的企业认证已通过。");
            authContextText.setVisibility(View.GONE);
            authContextText.setText("预计一个工作日内审核完毕，请耐心等候。");
            backFrontText.setVisibility(View.VISIBLE);
        }
    }

    private void bindListeners() {
        titleBtnLayout.setOnClickListener(this);
        backFrontText.setOnClickListener(this);
        modifyText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The modify and home links open their screens without finishing this one, unlike the
        // title button.
        switch (v.getId()) {
            case R.id.title_btn_layout:
                finish();
                break;
            case R.id.tv_back_front:
                Jump.toActivity(AuthStatusActivity.this, FirstActivity.class);
                break;
            case R.id.tv_modify:
                Jump.toActivity(AuthStatusActivity.this, ChangeAuthActivity.class);
                break;
            default:
                break;
        }
    }
}

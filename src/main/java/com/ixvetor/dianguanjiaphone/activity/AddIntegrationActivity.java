/*
 * Shows a form for a new points rule, with amount, price and order number fields and a save action
 * in the title bar. onCreate binds the views, then reads the token and shop id from shared
 * preferences, then routes clicks on the back area and the save text to onClick.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

//添加积分
public class AddIntegrationActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout titleBtnLayout;
    private TextView titleText;
    private TextView rightText;
    private EditText integrationNumEdit;
    private EditText integrationPriceEdit;
    private EditText orderNumEdit;

    //登录信息
    private String shopId;
    private String token;
    private SharedPreferences prefs;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_integration_layout);
        MyApplication.getInstance().addActivity(this);
        initViews();
        initPrefs();
        setListeners();
    }

    private void initViews() {
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleText = (TextView) findViewById(R.id.tv_title);
        rightText = (TextView) findViewById(R.id.tv_right);
        integrationNumEdit = (EditText) findViewById(R.id.et_integration_num);
        integrationPriceEdit = (EditText) findViewById(R.id.et_integration_price);
        orderNumEdit = (EditText) findViewById(R.id.et_order_num);
        // The title bar's right-hand text is made visible and relabelled as this screen's save
        // button.
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("保存");
        titleText.setText("添加积分规则");
    }

    /**
     * 初始化SharedPreferences类，获取token和shopId
     */
    private void initPrefs() {
        // Read once when the screen is created, so a later change to the stored values is not
        // picked up here.
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
    }

    private void setListeners(){
        titleBtnLayout.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back area has a case, and it closes the screen.
        switch (v.getId()){
            case R.id.title_btn_layout:
                finish();
                break;
        }
    }
}

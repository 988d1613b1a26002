/*
 * A menu screen for takeaway management: four rows each open another screen through
 * Jump.toActivity, and the title button closes it. The row that leads to BindEleActivity is hidden
 * in initView, so it cannot be tapped even though it has a click listener. On creation it reads
 * the shop id and token from shared preferences but sends no requests.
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

public class DeliveryWayActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout titleBtnLayout;
    private TextView titleView;

    private String shopId;
    private String accessToken;
    private SharedPreferences prefs;
    private RelativeLayout rlDelivery;
    private RelativeLayout rlCourier;
    private RelativeLayout rlBindMei;
    private RelativeLayout rlBindEle;

    private void initView() {
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("外卖管理");

        rlCourier = (RelativeLayout) findViewById(R.id.rl_courier);
        rlDelivery = (RelativeLayout) findViewById(R.id.rl_delivery);
        rlBindMei = (RelativeLayout) findViewById(R.id.rl_bind_mei);
        rlBindEle = (RelativeLayout) findViewById(R.id.rl_bind_ele);
        // GONE also removes the row from the layout, so the rows below it move up. Making it
        // visible is enough to restore its route, because its listener and onClick case are
        // already in place.
        rlBindEle.setVisibility(View.GONE);
    }

    private void initData() {
        // Uses the same preference keys that the login flow writes and the delivery config screen
        // reads.
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        accessToken = SharedPrefsUtils.getString(prefs, "TOKEN");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_delivery_way);
        initView();
        initData();

        bindListeners();
    }

    /**
     * All rows share one listener, and onClick tells them apart by view id.
     */
    private void bindListeners() {
        titleBtnLayout.setOnClickListener(this);
        rlCourier.setOnClickListener(this);
        rlDelivery.setOnClickListener(this);
        rlBindMei.setOnClickListener(this);
        rlBindEle.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // Each row id maps to exactly one target screen, and any id without a case falls to the
        // default branch and does nothing.
        switch (v.getId()) {
            case R.id.title_btn_layout:
                DeliveryWayActivity.this.finish();
                break;
            case R.id.rl_courier:
                Jump.toActivity(DeliveryWayActivity.this, CourierManagerActivity.class);
                break;
            case R.id.rl_delivery:
                Jump.toActivity(DeliveryWayActivity.this, DeliveryConfigActivity.class);
                break;
            case R.id.rl_bind_mei:
                Jump.toActivity(DeliveryWayActivity.this, BindMeiActivity.class);
                break;
            case R.id.rl_bind_ele:
                Jump.toActivity(DeliveryWayActivity.this, BindEleActivity.class);
                break;
            default:
                break;
        }
    }
}

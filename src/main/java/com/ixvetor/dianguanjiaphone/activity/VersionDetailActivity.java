/*
 * Sets up a screen titled for buying a version. onCreate inflates the layout, registers the
 * activity with MyApplication's activity list, then looks up the screen's text views. It also
 * wires the back icon and the surrounding title area so that a tap on either closes the activity.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;

public class VersionDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private ImageView backButton;
    private TextView versionNameText;
    private TextView orderNumText;
    private TextView versionDataText;
    private TextView productNameText;
    private TextView startDateText;
    private TextView endDateText;
    private TextView totalPriceText;
    private TextView versionPriceText;
    private LinearLayout titleBtnLayout;
    /**
     * The back icon and the title layout both get this activity as their listener, so a tap on
     * either reaches onClick.
     */
    private void initViews(){
        titleText = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.im_back);
        versionNameText = (TextView) findViewById(R.id.tv_version_name);
        orderNumText = (TextView) findViewById(R.id.tv_order_num);
        versionDataText = (TextView) findViewById(R.id.tv_version_data);
        productNameText = (TextView) findViewById(R.id.tv_product_name);
        startDateText = (TextView) findViewById(R.id.tv_start_date);
        endDateText = (TextView) findViewById(R.id.tv_end_date);
        totalPriceText = (TextView) findViewById(R.id.tv_total_price);
        versionPriceText = (TextView) findViewById(R.id.tv_version_price);
        titleText.setText("购买版本");
        backButton.setOnClickListener(this);
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleBtnLayout.setOnClickListener(this);
    }

    private void initData(){

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_detail);
        MyApplication.getInstance().addActivity(this);
        initViews();
        initData();
    }

    @Override
    public void onClick(View v) {
        // Both handled ids call finish; a click from any other view id falls through the switch
        // and does nothing.
        switch (v.getId()){
            case R.id.title_btn_layout:
                finish();
                break;
            case R.id.im_back:
                finish();
                break;
        }
    }
}

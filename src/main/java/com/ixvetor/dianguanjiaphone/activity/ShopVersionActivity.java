/*
 * Displays the shop's cached name and logo on the shop version screen, read from the same
 * preference keys that ShopManagerActivity writes after each shop-info response. No request is
 * made here, and the title back area closes the screen.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

public class ShopVersionActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleText;
    private LinearLayout titleBtnLayout;
    private TextView rightText;
    private SharedPreferences prefs;
    private String shopId;
    private String token;
    private SimpleDraweeView shopImage;
    private TextView shopNameText;
    private TextView versionText;
    private TextView dataText;
    private TextView renewText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_shop_version);
        initViews();
        initData();
        bindListeners();

    }//onCreate

    private void initViews() {
        rightText = (TextView) findViewById(R.id.tv_right);
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleText = (TextView) findViewById(R.id.tv_title);
        shopNameText = (TextView) findViewById(R.id.tv_shop_name);
        shopImage = (SimpleDraweeView) findViewById(R.id.iv_shop);
        versionText = (TextView) findViewById(R.id.tv_shop_version);
        dataText = (TextView) findViewById(R.id.tv_shop_data);
        renewText = (TextView) findViewById(R.id.tv_renew);
        titleText.setText("店铺版本");
    }

    /**
     * Reads SHOPID, TOKEN, SHOPNAME and URL from preferences; only the name and logo URL reach the
     * views.
     */
    private void initData() {
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        String shopName = SharedPrefsUtils.getString(prefs, "SHOPNAME");
        Uri imgUri = Uri.parse(SharedPrefsUtils.getString(prefs, "URL"));
        shopImage.setImageURI(imgUri);
        shopNameText.setText(shopName);
    }

    private void bindListeners() {
        titleBtnLayout.setOnClickListener(this);
        renewText.setOnClickListener(this);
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

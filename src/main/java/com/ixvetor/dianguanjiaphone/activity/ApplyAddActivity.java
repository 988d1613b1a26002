/*
 * Shows the apply-to-join screen: onCreate registers the activity with the application object,
 * inflates the layout, binds the title bar, image, address, name and apply views, reads the stored
 * shop id and token, then wires the clicks. Tapping the back area closes the screen, and tapping
 * the apply button moves on to TurnCashierActivity.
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
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

public class ApplyAddActivity extends BaseActivity implements View.OnClickListener{
    private ImageView applyImage;
    private LinearLayout titleBackLayout;
    private TextView titleText,applyAddressText,applyNameText,applyButton;
    private SharedPreferences prefs;
    private String shopId;
    private String token;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_apply_add);
        // Runs after setContentView because findViewById finds nothing until the layout is
        // inflated; initListeners comes after initViews since it dereferences the fields set
        // there.
        initViews();
        initData();
        initListeners();
    }
    private void initViews(){
        titleBackLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleText = (TextView) findViewById(R.id.tv_title);
        applyImage = (ImageView) findViewById(R.id.iv_apply);
        applyAddressText = (TextView) findViewById(R.id.tv_apply_address);
        applyNameText = (TextView) findViewById(R.id.tv_apply_name);
        applyButton = (TextView) findViewById(R.id.btn_apply);
        titleText.setText("申请加入");
    }
    /**
     * Reads the values stored under the keys SHOPID and TOKEN from the prefs returned by
     * SharedPrefsUtils.getPrefs.
     */
    private void initData(){
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs,"SHOPID");
        token = SharedPrefsUtils.getString(prefs,"TOKEN");
    }
    private void initListeners(){
        titleBackLayout.setOnClickListener(this);
        applyButton.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Only the two registered views reach this handler; any other id falls through without
        // action.
        switch (v.getId()){
            case R.id.title_btn_layout:
                finish();
                break;
            case R.id.btn_apply:
                Jump.toActivity(ApplyAddActivity.this, TurnCashierActivity.class);
                break;
        }

    }
}

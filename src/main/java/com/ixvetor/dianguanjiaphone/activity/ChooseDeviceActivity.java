/*
 * Shows the cashier-settings screen: a list backed by a DeviceChooseAdapter and a title. It loads
 * the token and shop id from shared prefs into fields and finishes when the back area is tapped.
 * This class sends no request and gives the adapter no data itself.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.DeviceChooseAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

public class ChooseDeviceActivity extends BaseActivity implements View.OnClickListener{
    private SharedPreferences prefs;
    private String token;
    private String shopId;
    private TextView titleView;
    private LinearLayout backLayout;
    private PullToRefreshListView listView;
    private DeviceChooseAdapter adapter;

    private void initViews(){
        backLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (PullToRefreshListView) findViewById(R.id.prlv_choose_device);
        // DISABLED turns off both the pull-down and pull-up refresh gestures, so the view acts as
        // a plain list.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // The adapter is built with this activity as its context and attached once; the class
        // keeps the field but does not touch the adapter again.
        adapter = new DeviceChooseAdapter(this);
        listView.setAdapter(adapter);
        titleView.setText("收银设置");
    }

    private void initData(){
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        // Reads the same TOKEN and SHOPID keys that the other screens use for their signed
        // requests.
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
    }

    private void bindListeners(){
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back area is registered with this listener, so it is the only case handled.
        switch (v.getId()){
            case R.id.title_btn_layout:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which finds its views by id. The activity is
        // also registered through MyApplication.addActivity.
        setContentView(R.layout.activity_choose_device);
        MyApplication.getInstance().addActivity(this);
        initViews();
        initData();
        // bindListeners relies on the backLayout found in initViews, so it runs last.
        bindListeners();
    }
}

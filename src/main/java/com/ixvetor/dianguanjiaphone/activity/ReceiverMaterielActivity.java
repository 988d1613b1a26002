/*
 * Shows a titled list screen whose rows come from ReceiverMaterielAdapter, with an add action in
 * the title bar that opens ChooseDeviceActivity and a title button area that closes the page.
 * onCreate registers the activity with MyApplication, then runs view setup, loading of the saved
 * token and shop id, and listener binding in that order, since the listeners need the views found
 * first.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.ReceiverMaterielAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.ui.ListViewForScrollView;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

/**
 * 收银物料Activity
 */

public class ReceiverMaterielActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout titleBtnLayout;
    private SharedPreferences prefs;
    private TextView titleText;
    private ListViewForScrollView listView;
    private ReceiverMaterielAdapter adapter;

    private TextView rightText;

    /**
     * Saved login values, filled by initPrefs from the TOKEN and SHOPID keys.
     */
    private String token;
    private String shopId;


    private void initViews() {
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleText = (TextView) findViewById(R.id.tv_title);
        rightText = (TextView) findViewById(R.id.tv_right);

        listView = (ListViewForScrollView) findViewById(R.id.lv_device_buy);
        // The right title text acts as the add action, handled in onClick.
        rightText.setText("添加");
        rightText.setVisibility(View.VISIBLE);
        adapter = new ReceiverMaterielAdapter(this);
        listView.setAdapter(adapter);
        titleText.setText("收银物料");

    }

    private void initPrefs() {
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
    }

    private void bindListeners() {
        titleBtnLayout.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The title button area closes the screen; the right text opens ChooseDeviceActivity.
        switch (v.getId()) {
            case R.id.title_btn_layout:
                finish();
                break;
            case R.id.tv_right:
                Jump.toActivity(this, ChooseDeviceActivity.class);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiver_materiel_layout);

        MyApplication.getInstance().addActivity(this);

        // 界面初始化
        initViews();

        // 读取本地保存的登录信息
        initPrefs();

        // 绑定监听事件
        bindListeners();
    }
}

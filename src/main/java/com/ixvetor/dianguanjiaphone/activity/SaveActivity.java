/*
 * Sets up a settings screen titled by initViews. onCreate inflates the layout, registers the
 * activity with the application's activity list, looks up the views, reads the stored token and
 * shop id from shared preferences, and then makes this activity the click listener for the title
 * bar and the three selector images. In onClick, a tap on the title-bar layout closes the screen.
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
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.suke.widget.SwitchButton;

public class SaveActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleText;
    private LinearLayout titleBtnLayout;
    private String shopId, token;
    private SharedPreferences prefs;
    private SwitchButton switchButton;
    private ImageView mofenSelect, mojiaoSelect, halfSelect;

    private void initViews()
    {
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleText = (TextView) findViewById(R.id.tv_title);
        mofenSelect = (ImageView) findViewById(R.id.iv_mofen_select);
        mojiaoSelect = (ImageView) findViewById(R.id.iv_mojiao_select);
        halfSelect = (ImageView) findViewById(R.id.iv_half_select);
        switchButton = (SwitchButton) findViewById(R.id.switch_button);
        titleText.setText("抹零设置");

    }
    private void initData(){
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
    }
    private void bindListeners(){
        // The same listener instance handles all four views, and onClick tells them apart by view
        // id.
        titleBtnLayout.setOnClickListener(this);
        mojiaoSelect.setOnClickListener(this);
        mofenSelect.setOnClickListener(this);
        halfSelect.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_btn_layout:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_layout);
        MyApplication.getInstance().addActivity(this);
        // bindListeners must come after initViews, because it uses the views that initViews stores
        // in fields.
        initViews();
        initData();
        bindListeners();
    }
}

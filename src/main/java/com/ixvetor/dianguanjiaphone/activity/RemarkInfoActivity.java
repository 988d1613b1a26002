/*
 * Shows a remark text field under a title bar, with a right-hand save button that initViews makes
 * visible. initViews must run before bindListeners, because the listeners are attached to the
 * views it finds. onClick handles only the title-bar area, which closes the screen.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;

/**
 * 输入备注信息页面
 */

public class RemarkInfoActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout titleBtnLayout;
    private TextView titleView;
    private TextView saveView;
    private EditText remarkEdit;



    /**
     * The right title-bar view is hidden unless made visible, so this turns it into a visible save
     * button.
     */
    private void initViews() {

        remarkEdit = (EditText) findViewById(R.id.et_remark);
        saveView = (TextView) findViewById(R.id.tv_right);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView.setText("基本信息");
        saveView.setVisibility(View.VISIBLE);
        saveView.setText("保存");

    }

    private void placeholder() {

    }

    /**
     * Both the title area and the save view send clicks to onClick. Only the title area has a case
     * there.
     */
    private void bindListeners() {
        titleBtnLayout.setOnClickListener(this);
        saveView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_layout:
                finish();
                break;

        }

    }
    /**
     * The activity registers with MyApplication before setting up its views.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark_info_layout);
        MyApplication.getInstance().addActivity(this);
        initViews();
        placeholder();
        bindListeners();
    }
}

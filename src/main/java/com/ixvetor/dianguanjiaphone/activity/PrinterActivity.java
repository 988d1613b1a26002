/*
 * Printer screen with a title bar and a radio group for choosing the connection type. Checking the
 * wireless option swaps PrinterFragment into the fl_contant frame. onCreate commits no fragment
 * itself, so the frame is filled only from onCheckedChanged. The back image and the title area
 * both finish the activity.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.fragment.PrinterFragment;

public class PrinterActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private ImageView backButton;
    private TextView titleView;
    private TextView rightButton;
    private RadioButton wirelessButton;
    private RadioButton bluetoothButton;
    private RadioGroup printerGroup;
    private FrameLayout contentLayout;
    private FragmentManager fragmentManager;
    private PrinterFragment printerFragment;
    private LinearLayout titleBtnLayout;

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.im_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        rightButton = (TextView) findViewById(R.id.tv_right);
        rightButton.setText("添加");
        rightButton.setVisibility(View.VISIBLE);
        titleView.setText("打印机");
        wirelessButton = (RadioButton) findViewById(R.id.rb_wireless);
        bluetoothButton = (RadioButton) findViewById(R.id.rb_blueteeth);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        printerGroup = (RadioGroup) findViewById(R.id.rg_printer);
        // The listener is attached after inflation, so a checked state set in the layout does not
        // fire the callback at startup.
        printerGroup.setOnCheckedChangeListener(this);
        contentLayout = (FrameLayout) findViewById(R.id.fl_contant);

        titleBtnLayout = (LinearLayout)findViewById(R.id.title_btn_layout);
        titleBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The fragment manager and PrinterFragment.getInstance() are fetched again on every
        // change. Only rb_wireless commits a transaction, and any other id leaves the frame
        // unchanged.
        fragmentManager = getSupportFragmentManager();
        printerFragment=PrinterFragment.getInstance();
        switch (checkedId) {
            case R.id.rb_wireless:
                // replace removes whatever fragment is already in fl_contant before adding
                // printerFragment.
                fragmentManager.beginTransaction().replace(R.id.fl_contant, printerFragment).commit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer);
        MyApplication.getInstance().addActivity(this);
        initViews();
    }
}

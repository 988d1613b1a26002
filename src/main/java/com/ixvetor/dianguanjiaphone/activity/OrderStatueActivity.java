/*
 * Order status screen that only sets its layout and registers itself with MyApplication in
 * onCreate; it has no other logic.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.os.Bundle;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;

/**
 * 订单状态  Activity
 */
public class OrderStatueActivity extends BaseActivity {

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_statue);
        MyApplication.getInstance().addActivity(this);
    }
}

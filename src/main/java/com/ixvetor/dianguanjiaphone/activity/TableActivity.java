/*
 * Shows the table layout and registers itself through the application instance's addActivity, with
 * no other behavior.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.os.Bundle;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;

public class TableActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table);
        MyApplication.getInstance().addActivity(this);
    }
}

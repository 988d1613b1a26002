/*
 * Printer settings screen that only inflates activity_printer_setting and registers itself with
 * MyApplication. It loads no data and sets no listeners.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.os.Bundle;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;

//打印机的设置
public class PrinterSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_setting);
        MyApplication.getInstance().addActivity(this);
    }
}

/*
 * Shows a plain "about us" screen with the app's version name and a title-bar back area that
 * finishes the activity. onCreate inflates the layout, registers with the application and calls
 * initView. initView looks up the views, fills in the version from the package manager and
 * attaches the back click handler.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;

/**
 * 关于我们
 */

public class AboutUsActivity extends BaseActivity {

    private LinearLayout backLayout;
    private TextView titleView;

    private void initView() {
        backLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        TextView versionTv = (TextView) findViewById(R.id.tv_version);
        // Unlike AboutActivity, no "V" prefix is added, and a lookup failure leaves the version
        // null.
        versionTv.setText(getVersionName());

        titleView.setText("关于我们");
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Description：获取版本号
     *
     * @return 当前应用版本号
     */
    private String getVersionName() {
        String versionName = null;
        //获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        //getPackageName()是当前应用的包名
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // Concatenating with "" turns a null versionName into the text "null" rather than
            // null.
            versionName = "" + packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us_layout);
        MyApplication.getInstance().addActivity(this);
        initView();
    }
}

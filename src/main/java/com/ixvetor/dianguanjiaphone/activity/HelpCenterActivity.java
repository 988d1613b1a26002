/*
 * Shows a help page in a WebView under the title "帮助中心". Both the back image and the title layout
 * finish the activity.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;

/**
 * 帮助中心页面
 */
public class HelpCenterActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleView;
    private LinearLayout titleBtnLayout;
    private WebView webView;

    private void initViews(){
        backButton = (ImageView) findViewById(R.id.im_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("帮助中心");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.web_view);
        // The WebViewClient is set right after this call, within the same call chain, so it is
        // already in place for any link the page leads to.
        webView.loadUrl("http://qa.example/?/explore/category-2");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set before initViews, because initViews looks up the title, button and
        // WebView from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);
        MyApplication.getInstance().addActivity(this);
        initViews();
    }
}

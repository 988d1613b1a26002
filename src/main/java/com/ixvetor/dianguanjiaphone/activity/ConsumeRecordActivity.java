/*
 * Shows the consumption record screen with a title, a back control and four record rows, and
 * reports the page to Google App Indexing while it is visible. onCreate finds the views, binds
 * listeners and builds the API client; onStart connects and starts the index action, onStop ends
 * it and disconnects. The back control finishes the screen.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;

public class ConsumeRecordActivity extends BaseActivity implements View.OnClickListener {
    /*****标题头******/
    private TextView titleView;
    private LinearLayout titleBackLayout;

    /******标题内容******/
    private RelativeLayout yueLayout;//余额
    private RelativeLayout zhifuLayout;//资付宝
    private RelativeLayout weixinLayout;//微信
    private RelativeLayout cashLayout;//现金

    /**
     * Built once in onCreate with only the AppIndex API; onStart and onStop rely on it being
     * non-null.
     */
    private GoogleApiClient apiClient;


    private void initViews() {
        /** 标题 **/
        titleView = (TextView) this.findViewById(R.id.tv_title);
        titleBackLayout = (LinearLayout) this.findViewById(R.id.title_btn_layout);
        titleView.setText("消费记录");

        /** 条目 **/
        yueLayout = (RelativeLayout) this.findViewById(R.id.rl_yue);
        zhifuLayout = (RelativeLayout) this.findViewById(R.id.rl_zhifu);
        weixinLayout = (RelativeLayout) this.findViewById(R.id.rl_weixin);
        cashLayout = (RelativeLayout) this.findViewById(R.id.rl_cash);
    }

    private void initData() {
    }

    private void bindClickListeners() {
        titleBackLayout.setOnClickListener(this);//左上角返回按钮

        /******记录界面的点击事件监听******/
        cashLayout.setOnClickListener(this);//现金子界面
        weixinLayout.setOnClickListener(this);//微信子界面
        zhifuLayout.setOnClickListener(this);//资付宝子界面
        yueLayout.setOnClickListener(this);//余额子界面
    }

    /**
     * Builds a view action for a page object with a fixed name and URL, marked completed; a new
     * but equal action is built for both start and end, so the two calls describe the same page.
     */
    public Action getIndexAction() {
        Thing object = new Thing.Builder()
                .setName("ConsumeRecord Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_layout:
                this.finish();
                break;
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consume_record_layout);
        MyApplication.getInstance().addActivity(this);
        // bindClickListeners uses the views found by initViews and would throw
        // NullPointerException if run first.
        initViews();
        initData();
        bindClickListeners();

        apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Connecting before start and ending before disconnect pairs each visible period of the
        // screen with one index action.
        apiClient.connect();
        AppIndex.AppIndexApi.start(apiClient, getIndexAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        // end is sent before disconnect so it goes out while the client is still connected.
        AppIndex.AppIndexApi.end(apiClient, getIndexAction());
        apiClient.disconnect();
    }
}

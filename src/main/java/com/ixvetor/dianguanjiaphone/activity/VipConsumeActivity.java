/*
 * Shows one member's consumption records in a pull-to-refresh list, paging by the id of the last
 * record received. initData reads the member id from the intent, attaches the adapter and requests
 * the first page with loadType 0. Pulling down repeats that request, and pulling up asks for
 * records after lastId with loadType 1. The OkHttp callback parses the JSON off the main thread
 * and posts a message, and the handler replaces or appends the adapter's records, moves lastId
 * forward and ends the refresh animation.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.VipConsumeAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.VipConsumeBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

/**
 * 消费记录
 */

public class VipConsumeActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView listView;
    private LinearLayout titleBtnLayout;
    private TextView titleView;
    private ImageView backView;
    private RelativeLayout noDataLayout;
    private LoadingDialog loadingDialog;
    private SharedPreferences prefs;
    private String shopId;
    /**
     * Paging cursor. It starts empty for the first page, becomes the id of the last record of each
     * non-empty page, and is sent as last_id on the next pull-up.
     */
    private String lastId = "";
    private String token;
    private int type;
    private String memberId;
    private VipConsumeAdapter adapter;
    //请求异常
    private String errorInfo;

    private void initViews() {
        noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata);
        noDataLayout.setVisibility(View.GONE);
        backView = (ImageView) findViewById(R.id.im_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (PullToRefreshListView) findViewById(R.id.pr_lv);
        backView.setOnClickListener(this);
        listView.setOnRefreshListener(this);
        // Mode BOTH enables pull-down to reload and pull-up for the next page, handled by the two
        // OnRefreshListener2 methods.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleBtnLayout.setOnClickListener(this);
    }

    /**
     * loadType 0 replaces the list (message 2), and any other value appends (message 1). "-3001"
     * forces logout through message 3. Other codes post message 0.
     */
    private void handleHistoryResponse(String json, final int loadType) {
        Gson gson = new Gson();
        VipConsumeBean consumeBean = gson.fromJson(json, VipConsumeBean.class);
        List<VipConsumeBean.DataBean> datas = consumeBean.getData();
        // obtainMessage takes a pooled message already addressed to this handler. It is sent only
        // on success; the other codes use empty messages.
        Message msg = handler.obtainMessage();
        if (consumeBean.getCode().equals("1")) {
            if (loadType == 0) {
                msg.obj = datas;
                msg.what = 2;
            } else {
                msg.obj = datas;
                msg.what = 1;
            }
            handler.sendMessage(msg);
        } else if (consumeBean.getCode().equals("-3001")) {
            errorInfo = consumeBean.getInfo();
            handler.sendEmptyMessage(3);
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * The parameters shadow the fields of the same names, so each caller chooses the cursor and
     * load type. Every failure, including a body-read or parse exception, posts 0.
     */
    private void loadHistory(String memberId, String lastId, final int loadType) {
        String time = "" + System.currentTimeMillis();
        HttpUtils.postAsync("https://api.shop.example/index/index", new FormEncodingBuilder()
                        .add("job", "ixvetor.member.consume.history.get")
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token", token)
                        .add("time", time)
                        .add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.member.consume.history.get", time))
                        .add("mem_id", memberId)
                        .add("last_id", lastId)
                        .add("page_size", "")
                        .build(),
                new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Response response) {
                        try {
                            String json = response.body().string();
                            handleHistoryResponse(json, loadType);

                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }
                    }

                });
    }

    private void initData() {
        if (getIntent().getExtras() != null) {
            // Without extras, memberId stays null and type stays 0.
            memberId = getIntent().getExtras().getString("ID");
            type = getIntent().getExtras().getInt("TYPE");
        }
        titleView.setText("消费记录");
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        adapter = new VipConsumeAdapter(this);
        listView.setAdapter(adapter);
        showLoading();
        // The first load uses the initial empty lastId and loadType 0, so the reply replaces the
        // list.
        loadHistory(memberId, lastId, 0);

    }

    /**
     * Runs on the main looper because it is built during construction, and each case closes the
     * loading dialog first.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    dismissLoading();
                    ToastUtils.showNetworkError(VipConsumeActivity.this);
                    // A failure ends the refresh at once, while both success cases end it after a
                    // 1000 ms delay.
                    listView.onRefreshComplete();
                    break;
                case 1:
                    dismissLoading();
                    List<VipConsumeBean.DataBean> list = (List<VipConsumeBean.DataBean>) msg.obj;
                    // An empty page only shows the no-more-data toast and keeps lastId, so the
                    // next pull-up sends the same cursor. For example, a page whose last record
                    // has id 57 sets lastId to "57", which is sent as last_id next time.
                    if (list.size() == 0) {
                        Toast.makeText(VipConsumeActivity.this, "已经没有更多的数据了", Toast.LENGTH_LONG).show();
                    }
                    if (list.size() != 0) {
                        lastId = String.valueOf(list.get(list.size() - 1).getId());
                    }
                    adapter.appendRecords(list);
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 1000);
                    break;
                case 2:
                    dismissLoading();
                    list = (List<VipConsumeBean.DataBean>) msg.obj;
                    // Replace case: an empty result shows the no-data layout, otherwise lastId
                    // moves to the last record's id. lastId is not cleared when the reply is
                    // empty.
                    if (list.size() != 0) {
                        noDataLayout.setVisibility(View.GONE);
                        lastId = String.valueOf(list.get(list.size() - 1).getId());
                    } else {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    adapter.setRecords(list);
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 1000);
                    break;
                case 3:
                    dismissLoading();
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(VipConsumeActivity.this, LoginActivity.class, true);
                    Toast.makeText(VipConsumeActivity.this, errorInfo, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Reuses one dialog until dismissLoading clears the field.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        String label = DateUtils.formatDateTime(
                getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        // 显示最后更新的时间
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Pull-down always restarts from an empty cursor with loadType 0; the lastId field changes
        // only when the reply arrives.
        loadHistory(memberId, "", 0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        String label = DateUtils.formatDateTime(
                getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        // 显示最后更新的时间
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Pull-up continues from lastId and appends. No loading dialog is shown here; the list's
        // own indicator shows progress.
        loadHistory(memberId, lastId, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_layout:
                finish();
                break;
            case R.id.im_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews looks up the views, and initData needs the list and
        // title found there.
        setContentView(R.layout.activity_vip_detail_child_layout);
        MyApplication.getInstance().addActivity(this);
        initViews();
        initData();
    }
}

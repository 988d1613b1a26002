/*
 * Shows today's 收款记录 in a pull-to-refresh list that pages through the server with a last_id
 * cursor, 20 records per request. initData loads credentials, fixes the date to the current day
 * and sends the first request. Pulling down reloads from the start, and pulling up fetches the
 * records after the last one shown. The OkHttp callback parses each reply on its own thread,
 * stores it in cardRecords and posts a message to handler. The handler ends the refresh, dismisses
 * the loading dialog and either replaces or appends the adapter's rows.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.PayRecordAdapter3;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.TCardStatusBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.FormatUtils;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

public class CardPayRecordActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {


    private TextView titleTextView;
    private LinearLayout titleBtnLayout;

    private SharedPreferences sharedPreferences;
    private String token;
    private String shopId;

    /**
     * Set once in initData, so the list keeps showing the day the screen was opened even if it
     * stays open past midnight.
     */
    private String dateStr;
    /**
     * Paging cursor sent as last_id: empty asks for the first page, and otherwise it holds the id
     * of the last record received.
     */
    private String lastId = "";
    private String cursorId = "";

    private PullToRefreshListView listView;
    private PayRecordAdapter3 adapter;

    /**
     * Works as a flag, not a page count: 1 means the next reply replaces the list, and 2 means it
     * is appended.
     */
    private int pageIndex = 1;
    private LoadingDialog loadingDialog;
    private LinearLayout noDataLayout;
    private void initViews() {
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        listView = (PullToRefreshListView) findViewById(R.id.prlv_nomal);
        // BOTH enables pull-down reload and pull-up load-more, which arrive as the two
        // OnRefreshListener2 callbacks.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data);
        listView.setOnRefreshListener(this);
        titleTextView.setText("收款记录");
    }


    private void requestRecords(String lastId) {
        String timeStamp = System.currentTimeMillis() + "";
        // Both date bounds are the same day, so only that day's records are requested, in
        // ascending order, 20 at a time after lastId.
        HttpUtils.postAsync("https://api.store.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.tcard.order.list.get")
                .add("shop_id", shopId)
                .add("page_size", "20")
                .add("last_id", lastId)
                .add("start_date", dateStr)
                .add("end_date", dateStr)
                .add("sort", "ASC")
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timeStamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.tcard.order.list.get", timeStamp))
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Messages 1, 2 and 3 mean network failure, success, and server or parse failure;
                // each one ends the refresh and dismisses the dialog.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String responseString = response.body().string();
                    handleRecordsResponse(responseString);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while reading or parsing, including a reply without a code, is
                    // reported as message 3.
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    private void initData() {
        sharedPreferences = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(sharedPreferences, "SHOPID");
        token = SharedPrefsUtils.getString(sharedPreferences, "TOKEN");
        adapter = new PayRecordAdapter3(this);
        dateStr = FormatUtils.formatDate(Calendar.getInstance().getTime());
        listView.setAdapter(adapter);
        requestRecords(lastId);
        // showLoading runs after the request is sent but before any reply is handled, because
        // replies reach the main thread only through the handler after onCreate returns.
        showLoading();
    }

    private void handleRecordsResponse(String responseString) {
        Gson gson = new Gson();
        TCardStatusBean res = gson.fromJson(responseString, TCardStatusBean.class);
        if (res.getCode().equals("1")) {
            cardRecords = res.getData();
            handler.sendEmptyMessage(2);
        } else {
            handler.sendEmptyMessage(3);
        }
    }

    List<TCardStatusBean.DataBean> cardRecords;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    listView.onRefreshComplete();
                    dismissLoading();
                    ToastUtils.showNetworkError(CardPayRecordActivity.this);
                    break;
                case 2:
                    listView.onRefreshComplete();
                    dismissLoading();
                    if (cardRecords != null && cardRecords.size() > 0) {
                        noDataLayout.setVisibility(View.GONE);
                        // The last record's id becomes the cursor for the next pull-up, whether
                        // this page replaced the list or was appended to it.
                        lastId = cardRecords.get(cardRecords.size() - 1).getId();
                        if (pageIndex == 1) {
                            adapter.setPayRecords(cardRecords);
                        } else {
                            adapter.addPayRecords(cardRecords);
                        }
                    } else {
                        // An empty first page shows the no-data view. An empty later page means
                        // the end of the list was reached, so it only shows a toast.
                        if (pageIndex == 1) {
                            noDataLayout.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(CardPayRecordActivity.this,"没有更多数据了",Toast.LENGTH_SHORT).show();
                            noDataLayout.setVisibility(View.GONE);
                        }
                    }
                    break;

                case 3:
                    listView.onRefreshComplete();
                    dismissLoading();
                    Toast.makeText(CardPayRecordActivity.this,"获取数据失败",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void initListeners() {
        titleBtnLayout.setOnClickListener(this);
    }


    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    /**
     * Nulls the dialog after dismissing it so that the next showLoading creates a fresh one.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
        pageIndex = 1;
        lastId = "";
        requestRecords(lastId);
        showLoading();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
        // Keeps lastId, so the request continues from the last record shown.
        pageIndex = 2;
        requestRecords(lastId);
        showLoading();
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
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_nomal_lv);
        initViews();
        initData();
        initListeners();
    }


}

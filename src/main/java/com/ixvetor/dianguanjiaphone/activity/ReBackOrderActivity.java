/*
 * Shows the shop's refund records in a pull-to-refresh list and pages through them with a cursor:
 * each request sends the refund_no of the last record shown, and an empty cursor starts from the
 * top. Requests go out on the OkHttp callback thread, which parses the reply, stores the result in
 * fields (refundList, errorInfo) and then posts a message code. The Handler applies that code on
 * the UI thread. Pull-down resets the cursor and replaces the rows. Pull-up keeps the cursor and
 * appends rows.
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
import com.ixvetor.dianguanjiaphone.adapter.PayRecordAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.RebackOrderBean;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Description :退款账单
 */

public class ReBackOrderActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView listView;
    private TextView titleText;
    private LinearLayout titleBtnLayout;
    private LinearLayout noDataLayout;

    /**
     * Holds only the most recent page. It is written on the callback thread before message 1 is
     * sent, and the handler reads it.
     */
    private List<RebackOrderBean.DataBean> refundList;
    private PayRecordAdapter adapter;

    /**
     * Sent as last_refund_no. After each non-empty page it becomes the refund_no of that page's
     * last item, so the next pull-up continues from there.
     */
    private String lastRefundNo = "";

    /**
     * Only 1 versus anything else matters to the handler: 1 replaces the adapter rows, and any
     * other value appends.
     */
    private int page = 1;

    private SharedPreferences preferences;
    private String shopId;
    private String errorInfo;
    private String token;
    /**
     * Created as a field initializer, so it is bound to the thread that constructs the activity.
     * Codes: 0 is a network or parse failure, 1 is data, 2 is a server error text and 3 forces a
     * new login.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    listView.onRefreshComplete();
                    ToastUtils.showNetworkError(ReBackOrderActivity.this);
                    break;
                case 1:
                    listView.onRefreshComplete();
                    // Example: a first load returning 20 records replaces all rows and sets
                    // lastRefundNo to the 20th record's refund_no. A later pull-up with 20 more
                    // appends them, giving 40 rows.
                    if (page == 1) {
                        if (refundList != null && refundList.size() > 0) {
                            adapter.setRecords(refundList);
                            lastRefundNo = refundList.get(refundList.size() - 1).getRefund_no();
                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            // An empty first page still clears the adapter, using an empty list
                            // rather than null, and shows the no-data view.
                            adapter.setRecords(new ArrayList<RebackOrderBean.DataBean>());
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (refundList != null && refundList.size() > 0) {
                            adapter.addRecords(refundList);
                            lastRefundNo = refundList.get(refundList.size() - 1).getRefund_no();
                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            // When a pull-up returns nothing, lastRefundNo is left unchanged, so
                            // the next pull-up sends the same cursor again.
                            Toast.makeText(ReBackOrderActivity.this, "没有更多数据了", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case 2:
                    listView.onRefreshComplete();
                    Toast.makeText(ReBackOrderActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // Blanks the stored token, credentials and shop fields and turns auto-login
                    // off, then opens LoginActivity and shows the server's message.
                    SharedPrefsUtils.putString(preferences, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(preferences, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(preferences, "USERNAME", "");
                    SharedPrefsUtils.putString(preferences, "PASSWORD", "");
                    SharedPrefsUtils.putString(preferences, "SHOPID", "");
                    SharedPrefsUtils.putString(preferences, "SHOPNAME", "");
                    Jump.toActivity(ReBackOrderActivity.this, LoginActivity.class, true);
                    Toast.makeText(ReBackOrderActivity.this, errorInfo, Toast.LENGTH_LONG).show();
                    break;
            }

        }

    };

    private void initViews() {
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleText = (TextView) findViewById(R.id.tv_title);
        listView = (PullToRefreshListView) findViewById(R.id.prlv_nomal);
        noDataLayout = (LinearLayout) this.findViewById(R.id.no_data);

        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        adapter = new PayRecordAdapter(this);
        listView.setAdapter(adapter);

        titleText.setText("退款账单");
    }

    /**
     * Runs on the callback thread. Fields are assigned before sendEmptyMessage so the handler
     * reads the new values. If Gson fails or the code is null, the exception reaches onResponse's
     * catch, which sends 0.
     */
    private void handleResponse(String response) {
        Gson gson = new Gson();
        RebackOrderBean bean = gson.fromJson(response, RebackOrderBean.class);
        if (bean.getCode().equals("1")) {
            refundList = bean.getData();
            handler.sendEmptyMessage(1);

        } else if (bean.getCode().equals("-3001")) {
            errorInfo = bean.getInfo();
            handler.sendEmptyMessage(3);
        } else {
            errorInfo = bean.getInfo();
            handler.sendEmptyMessage(2);
        }

    }

    /**
     * shopId and token must be loaded before requestRefunds, because the form reads them from
     * these fields.
     */
    private void initData() {
        preferences = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(preferences, "SHOPID");
        token = SharedPrefsUtils.getString(preferences, "TOKEN");
        requestRefunds();

    }

    private void setListeners() {
        titleBtnLayout.setOnClickListener(this);
    }

    private void requestRefunds() {
        // The same timestamp is sent as "time" and passed to Md5Utils.sign, so both carry one
        // value.
        final String timestamp = System.currentTimeMillis() + "";

        FormEncodingBuilder formBody;
        formBody = new FormEncodingBuilder()
                .add("job", "ixvetor.order.refund.list.get")
                .add("shop_id", shopId)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timestamp)
                .add("trade_type", "Receipt")
                .add("last_refund_no", lastRefundNo)
                .add("page_size", "20")
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.order.refund.list.get", timestamp));

        // Both callbacks run off the UI thread, so they only post message codes and never touch
        // views.
        HttpUtils.postAsync("https://api.shop-backend.example/index/index", formBody.build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                String responseBody;
                try {
                    responseBody = response.body().string();
                    handleResponse(responseBody);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // The cursor and page are reset before the request, so the reply replaces the list instead
        // of appending to it.
        lastRefundNo = "";
        page = 1;
        requestRefunds();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // lastRefundNo is not cleared, so the request carries the cursor of the last shown record.
        // Any page other than 1 makes the handler append.
        page = 2;
        requestRefunds();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_layout:
                this.finish();
                break;
        }
    }

    /**
     * initViews must run before initData: initData starts the request, and the handler needs
     * listView and adapter to exist when the reply arrives.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_nomal_lv);
        initViews();
        initData();
        setListeners();
    }

}

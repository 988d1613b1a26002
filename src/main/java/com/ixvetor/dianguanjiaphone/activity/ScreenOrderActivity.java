/*
 * Shows a paged, pull-to-refresh list of sold orders, filtered by criteria passed in the launching
 * Intent's extras. onCreate reads the filters, loads the stored shop id and token, and requests
 * page 1. Pulling down reloads page 1, and pulling up advances pageNo and appends the new rows.
 * Each request runs on an OkHttp worker thread, which parses the JSON, stores the rows in the
 * shared orders field and posts a numbered message to handler; the handler then updates the views
 * on the main thread. loadMode tells the handler whether to replace or append, and a failed append
 * rolls pageNo back so the next pull asks for the same page again.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.OrderAdapter2;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.OrderBean;
import com.ixvetor.dianguanjiaphone.bean.OrderBeanList;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Description 过滤订单
 */
public class ScreenOrderActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {
    private LinearLayout titleBtnLayout, noDataLayout;
    private TextView titleView;
    private PullToRefreshListView refreshListView;
    private SharedPreferences prefs;
    private String shopId, token;
    private String startDate = "";
    private String endDate = "";
    private String searchKey = "";
    private String payType = "";
    private String payStatus = "";
    /**
     * mReqTime is the millisecond timestamp of the latest request and is sent both as "time" and
     * into the sign, so both must use the same value; errorInfo holds the server's text for the
     * re-login toast in message 4.
     */
    private String mReqTime,errorInfo;
    private String orderType;  // 订单类型
    /**
     * pageNo is the 1-based page last requested; loadMode 1 replaces the list (first load and pull
     * down) and 2 appends to it (pull up).
     */
    private int pageNo = 1, loadMode = 1;
    // 订单列表***************************************
    private List<OrderBean> orders;
    /**
     * Created in initViews before any request, because the handler's success case writes rows into
     * it.
     */
    private OrderAdapter2 orderAdapter;

    /**
     * Message codes are 1 for a network or parse failure, 2 for success, 3 for a server error code
     * and 4 for a rejected session. The handler is created on the main thread, so the OkHttp
     * callbacks reach the views only through these messages.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    refreshListView.onRefreshComplete();
                    // Undoes the increment from onPullUpToRefresh so the failed page is asked for
                    // again. For example, a failed request for page 3 sets pageNo back to 2, and
                    // the next pull up requests page 3 again.
                    if (loadMode == 2) pageNo--;
                    ToastUtils.showNetworkError(ScreenOrderActivity.this);
                    break;
                case 2:
                    refreshListView.onRefreshComplete();
                    if (loadMode == 1) {
                        // An empty first page only shows the no-data layout; the adapter is not
                        // given an empty list.
                        if (orders != null && orders.size() > 0) {
                            noDataLayout.setVisibility(View.GONE);
                            orderAdapter.setData(orders);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // In append mode a non-empty page is added after the rows already shown,
                        // and an empty page only shows the end-of-data toast.
                        if (orders != null && orders.size() > 0) {
                            orderAdapter.addData(orders);
                        } else {
                            // 提示到底啦
                            Toast.makeText(ScreenOrderActivity.this,"已经没有更多数据了", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case 3:
                    refreshListView.onRefreshComplete();
                    if (loadMode == 2) pageNo--;
                    // msg.obj carries the server's code string set in handleOrderResponse.
                    String errorCode = (String) msg.obj;
                    ToastUtils.showErrorCode(ScreenOrderActivity.this, errorCode);
                    break;
                case 4:
                    // Code -3001 clears the stored token, login details and shop selection, and
                    // turns off auto-login, before opening LoginActivity with the server's
                    // message.
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(ScreenOrderActivity.this, LoginActivity.class, true);
                    Toast.makeText(ScreenOrderActivity.this, errorInfo, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    // 初始化控件
    private void initViews() {
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data);
        orderAdapter = new OrderAdapter2(this);
        refreshListView = (PullToRefreshListView) findViewById(R.id.prlv_nomal);
        // BOTH enables the pull down and pull up gestures, which call onPullDownToRefresh and
        // onPullUpToRefresh respectively.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(this);
        ListView actualListView = refreshListView.getRefreshableView();
        actualListView.setAdapter(orderAdapter);

        // Each missing filter key falls back to an empty string, which is sent to the server as an
        // empty field.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            startDate = bundle.getString("start", "");
            endDate = bundle.getString("end", "");
            searchKey = bundle.getString("tip", "");
            payType = bundle.getString("pay", "");
            payStatus = bundle.getString("deal", "");
            orderType = bundle.getString("order_type", "");
        }
        titleView.setText("订单列表");
    }

    // 获取订单列表
    private void loadOrders(final int requestPageNo) {
        // A fresh timestamp is taken for every request and is reused for both the "time" field and
        // the sign.
        mReqTime = System.currentTimeMillis() + "";
        // Sends the filters from the extras, the requested page with a fixed page size of 20, and
        // the auth fields: token, time, version and a sign computed from the job name and the same
        // time.
        HttpUtils.postAsync("https://api.shop-service.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.order.sold.get")
                .add("shop_id", shopId)
                .add("start_date", startDate)
                .add("end_date", endDate)
                .add("key", searchKey)
                .add("pay_type", payType)
                .add("pay_status", payStatus)
                .add("page_no", requestPageNo + "")
                .add("page_size", "20")
                .add("appid", "YOUR_APP_ID")
                .add("status", "")
                .add("order_type", orderType)
                .add("access_token", token)
                .add("time", mReqTime)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.order.sold.get", mReqTime))
                .build(), new Callback() {
            @Override
            public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                // An I/O failure is reported as message 1, the same as a read or parse failure
                // below.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) {
                try {
                    // This runs on OkHttp's worker thread, so any exception from reading or
                    // parsing, including a missing code, ends up as message 1.
                    String result = response.body().string();
                    Log.e("TAG",result);
                    handleOrderResponse(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Code "1" stores the data in orders, sorts it and sends message 2; "-3001" keeps the info
     * text and sends message 4. Any other code is sent as message 3 after a 2000 ms delay.
     */
    private void handleOrderResponse(String result) {
        Gson gson = new Gson();
        OrderBeanList orderResponse = gson.fromJson(result, OrderBeanList.class);
        if (orderResponse.code.equals("1")) {
            orders = orderResponse.data;
            // 对orders进行降序排序
            if (orders != null) sortByDayNumber(orders);
            handler.sendEmptyMessage(2);
        } else if (orderResponse.code.equals("-3001")) {
            errorInfo = orderResponse.info;
            handler.sendEmptyMessage(4);
        } else {
            Message msg = handler.obtainMessage();
            msg.obj = orderResponse.code;
            msg.what = 3;
            handler.sendMessageDelayed(msg, 2000);
        }
    }

    // 对orders进行降序排序
    private void sortByDayNumber(List<OrderBean> orders) {
        // Sorts by day_number in descending order, parsed as integers. For example, "12" against
        // "9" returns 9 - 12 = -3, so "12" comes first. Equal strings return 0, and
        // Collections.sort is stable, so ties keep the server's order. A non-numeric value throws
        // here, which onResponse turns into message 1.
        Collections.sort(orders, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                OrderBean order1 = (OrderBean) o1;
                OrderBean order2 = (OrderBean) o2;
                int result;
                if (!order1.getDay_number().equals(order2.getDay_number())) {
                    result = Integer.parseInt(order2.getDay_number()) - Integer.parseInt(order1.getDay_number());
                } else {
                    result = 0;
                }
                return result;
            }
        });
    }

    /**
     * The first load uses the field defaults, page 1 in replace mode, after reading the shop id
     * and token that every request needs.
     */
    private void initData() {
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        loadOrders(pageNo);
    }

    private void bindListeners() {
        titleBtnLayout.setOnClickListener(this);
    }

    /**
     * Stamps the header with the current date and time, then reloads page 1 in replace mode.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshBase) {
        // 下拉刷新
        String label = DateUtils.formatDateTime(
                getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        refreshBase.getLoadingLayoutProxy()
                .setLastUpdatedLabel(label);
        loadMode = 1;
        pageNo = 1;
        loadOrders(pageNo);
    }

    /**
     * pageNo is incremented before the request is sent; the handler's failure cases decrement it
     * again.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshBase) {    // 上拉加载更多
        String label = DateUtils.formatDateTime(
                getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        refreshBase.getLoadingLayoutProxy()
                .setLastUpdatedLabel(label);
        loadMode = 2;
        pageNo++;
        loadOrders(pageNo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_layout:
                finish();
                break;
        }
    }

    /**
     * initViews must run before initData, because the first request reads the filters from the
     * extras and its response uses refreshListView and orderAdapter.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_nomal_lv);
        initViews();
        initData();
        bindListeners();
    }
}

/*
 * Lists today's orders with status 4 for the stored shop in a recycler view, 40 per page, with
 * pull-to-refresh, load-more paging and keyword search. requestOrders posts the query
 * asynchronously, and parseResponse decodes the reply on the callback thread and sorts it by day
 * number. The handler then either replaces or appends the adapter's list, depending on loadMode.
 * Each onStart and each refresh reloads page 1 with no keyword, searchOrders reloads page 1 with a
 * keyword, and onLoadMore fetches the next page. Server code -3001 wipes the stored login and
 * opens LoginActivity.
 */
package com.ixvetor.dianguanjiaphone.fragment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.LoginActivity;
import com.ixvetor.dianguanjiaphone.adapter.OrderListAdapter3;
import com.ixvetor.dianguanjiaphone.bean.OrderBean;
import com.ixvetor.dianguanjiaphone.bean.OrderBeanList;
import com.ixvetor.dianguanjiaphone.ui.AnimRFLinearLayoutManager;
import com.ixvetor.dianguanjiaphone.ui.AnimRFRecyclerView;
import com.ixvetor.dianguanjiaphone.ui.SwipeRefreshLayout;
import com.ixvetor.dianguanjiaphone.utils.DateUtils2;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrderListFragment2 extends BaseFragment {

    private static OrderListFragment2 instance;
    private TextView countText;
    private AnimRFRecyclerView recyclerView;
    private OrderListAdapter3 orderAdapter;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout noDataLayout;
    private View footerView;
    private String token;
    private String shopId;
    /**
     * Page to request next; onLoadMore increments it and the handler rolls it back if that page
     * fails.
     */
    private int pageNo = 1;
    private List<OrderBean> orders;
    private String errorInfo;
    /**
     * Reset before each request; both the time field and the sign are built from it.
     */
    private String requestTime = "" + System.currentTimeMillis();
    /**
     * 1 replaces the list (first load, refresh, search) and 2 appends another page.
     */
    private int loadMode = 1;
    private String keyword = "";
    private String orderType="";

    // 自定义排序方法
    private void sortOrders(List<OrderBean> lst) {
        // Orders with the larger numeric day_number come first: for d1 = 5 and d2 = 3, compare
        // returns 3 - 5 = -2, so 5 sorts ahead. Equal strings compare as 0, and Collections.sort
        // is stable, so those orders keep their server order. A non-numeric day_number throws
        // here.
        Collections.sort(lst, new Comparator() {
            public int compare(Object o1, Object o2) {
                OrderBean d1 = (OrderBean) o1;
                OrderBean d2 = (OrderBean) o2;
                if (!d1.getDay_number().equals(d2.getDay_number())) {
                    return Integer.parseInt(d2.getDay_number()) - Integer.parseInt(d1.getDay_number());
                } else {
                    return 0;
                }
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every reply, success or not, ends the pull-to-refresh spinner.
            if (refreshLayout.isRefreshing())
                refreshLayout.setRefreshing(false);
            recyclerView.setFocusable(true);
            recyclerView.hasFocus();
            // A failed load-more (network code 1 or server code 3) undoes onLoadMore's increment.
            // If page 3 fails, pageNo goes back to 2, so the next scroll asks for page 3 again.
            if (loadMode == 2 && (msg.what == 1 || msg.what == 3)) {
                pageNo--;
                recyclerView.loadMoreComplete();
            }
            switch (msg.what) {
                case 1://请求出错
                    ToastUtils.showNetworkError(activity);
                    break;
                case 2://解析成功
                    if (loadMode == 2) {
                        orderAdapter.appendOrders(orders);
                    } else {
                        // Only full reloads toggle the no-data view; an empty appended page leaves
                        // it unchanged.
                        if (orders != null && orders.size() > 0) {
                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                        orderAdapter.replaceOrders(orders);
                    }
                    recyclerView.getAdapter().notifyDataSetChanged();
                    recyclerView.loadMoreComplete();
                    break;
                case 3://服务器返回错误码
                    // obj carries the raw server code set in parseResponse, not the info text.
                    String info = (String) msg.obj;
                    ToastUtils.showErrorCode(activity, info);
                    break;
                case 4:
                    // Code -3001 clears the token, auto-login flag, credentials and shop keys
                    // before returning to LoginActivity.
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(activity, LoginActivity.class, true);
                    Toast.makeText(activity, errorInfo, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    private void parseResponse(String resultString) {
        Gson gson = new Gson();
        OrderBeanList response = gson.fromJson(resultString, OrderBeanList.class);
        if (response.code.equals("1")) {
            orders = response.data;
            //自定义排序方法
            sortOrders(orders);
            handler.sendEmptyMessage(2);
        } else if (response.code.equals("-3001")) {
            errorInfo = response.info;
            handler.sendEmptyMessage(4);
        } else {
            // Server errors reach the handler only after a 2000 ms delay.
            Message message = handler.obtainMessage();
            message.obj = response.code;
            message.what = 3;
            handler.sendMessageDelayed(message, 2000);
        }
    }

    public static OrderListFragment2 getInstance() {
        if (instance == null) {
            instance = new OrderListFragment2();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the field only while this is still the shared instance, so destroying an older
        // copy cannot drop a newer one.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public View createView() {
        View view = View.inflate(activity, R.layout.item_order_viewpage, null);
        countText = (TextView) view.findViewById(R.id.tv_count);
        recyclerView = (AnimRFRecyclerView) view.findViewById(R.id.rl_order);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sl_refresh);
        // The spinner starts on, and the handler turns it off when the first reply arrives.
        refreshLayout.setRefreshing(true);
        footerView = View.inflate(activity, R.layout.footerview, null);
        recyclerView.addFooterView(footerView);
        // Pull-to-refresh drops any search keyword and reloads page 1 in replace mode.
        refreshLayout.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                keyword = "";
                loadMode = 1;
                requestOrders();
            }
        });
        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_nodata);
        return view;
    }

    private void requestOrders() {
        requestTime = "" + System.currentTimeMillis();
        // Queries today's range from DateUtils2 with status 4, the current keyword and page, and
        // 40 orders per page; orderType is sent as it stands.
        HttpUtils.postAsync("https://api.store-manager.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.order.sold.increment.get")
                .add("shop_id", shopId)
                .add("start_date", DateUtils2.getTodayStart())
                .add("end_date", DateUtils2.getTodayEnd())
                .add("status", "4")
                .add("key", keyword)
                .add("page_no", pageNo + "")
                .add("page_size", "40")
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", requestTime)
                .add("order_type",orderType)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.order.sold.increment.get", requestTime))
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                try {

                    String resultString = response.body().string();
                    Log.e("TAG",resultString);
                    parseResponse(resultString);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Read or parse failures, including a non-numeric day_number met during the
                    // sort, are reported through code 1 as a network error.
                    handler.sendEmptyMessage(1);
                }

            }
        });
    }

    /**
     * Public entry point for a keyword search; its results replace the list, starting from page 1.
     */
    public void searchOrders(String keyword) {
        this.keyword = keyword;
        pageNo = 1;
        loadMode = 1;
        requestOrders();
    }

    @Override
    public void initData() {
        Log.d("debug","InvalidOrderFragment initData: =======");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        // orders starts empty and the adapter is built on that list; replies later reach it
        // through replaceOrders or appendOrders.
        orders = new ArrayList<>();
        requestOrders();
        orderAdapter = new OrderListAdapter3(activity, orders);
        recyclerView.setLayoutManager(new AnimRFLinearLayoutManager(activity));
        recyclerView.setAdapter(orderAdapter);
        recyclerView.setLoadDataListener(new AnimRFRecyclerView.OnLoadDataListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Advances the page before requesting; the handler rolls this back if the page
                // fails.
                pageNo++;
                loadMode = 2;
                requestOrders();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start reloads page 1 without a keyword, so an earlier search is dropped whenever
        // the fragment restarts.
        loadMode = 1;
        pageNo = 1;
        keyword = "";
        requestOrders();
    }


}

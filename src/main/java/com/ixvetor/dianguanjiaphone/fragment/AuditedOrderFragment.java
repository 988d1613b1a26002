/*
 * Shows today's orders that the server returns for status 2 in a recycler view, fetched page by
 * page with a cursor. Each fetch posts a signed form to the order endpoint. The response callback
 * parses the reply with Gson, stores the list in the shared orders field and sends a numbered
 * message to the handler, which does all view updates. Swipe refresh, search and every start reset
 * the cursor and fetch again, while load-more keeps the cursor and appends. getInstance hands out
 * one shared instance, which is dropped when that instance is destroyed.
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
import com.ixvetor.dianguanjiaphone.adapter.OrderAdapter3;
import com.ixvetor.dianguanjiaphone.bean.OrderBean;
import com.ixvetor.dianguanjiaphone.bean.OrderBeanList;
import com.ixvetor.dianguanjiaphone.ui.AnimRFLinearLayoutManager;
import com.ixvetor.dianguanjiaphone.ui.AnimRFRecyclerView;
import com.ixvetor.dianguanjiaphone.ui.SwipeRefreshLayout;
import com.ixvetor.dianguanjiaphone.utils.DateUtils2;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AuditedOrderFragment extends BaseFragment {

    private AnimRFRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private List<OrderBean> orders;
    private String token;
    private OrderAdapter3 adapter;
    private int startPage = 1;
    private String keyword = "";
    /**
     * 1 means the next result replaces the list and 2 means it is appended; only load-more sets 2,
     * and refresh, search and start reset it to 1.
     */
    private int pageNo = 1;
    private String shopId;
    private static AuditedOrderFragment instance;
    /**
     * Order number of the last item of the latest non-empty page, sent as last_order_no so the
     * server continues after it; an empty string asks for the first page.
     */
    private String lastOrderNo = "";
    private TextView countView;
    private String orderType = "";
    private RelativeLayout emptyView;
    /**
     * Sent as the time parameter and signed together with the job name, so it is regenerated
     * before each request to keep the two matching.
     */
    private String requestTime = System.currentTimeMillis() + "";
    /**
     * Server text from a -3001 reply, stored by the parser and shown by message 4 after the jump
     * to login.
     */
    private String errorMessage;

    /**
     * Message codes: 1 is a network or parse failure, 2 means orders are ready in the orders
     * field, 3 carries a server error code in obj, and 4 means the session was rejected; every
     * code first ends the swipe spinner.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            recyclerView.setFocusable(true);
            recyclerView.hasFocus();
            switch (msg.what) {
                case 1:
                    recyclerView.loadMoreComplete();
                    ToastUtils.showNetworkError(activity);
                    break;
                case 2:
                    recyclerView.getAdapter().notifyDataSetChanged();
                    recyclerView.loadMoreComplete();
                    // On load-more, an empty page only shows a toast and leaves the list and
                    // cursor unchanged, so a further load-more repeats the same cursor.
                    if (pageNo == 2) {
                        if (orders != null && orders.size() > 0) {
                            adapter.addOrders(orders);
                            // The list was sorted by day number in descending order, so the cursor
                            // is the order with the lowest day: days 7, 3, 5 become 7, 5, 3, and
                            // the day-3 order becomes the cursor.
                            lastOrderNo = orders.get(orders.size() - 1).getOrder_no();
                        } else {
                            Toast.makeText(activity, "已经没有更多数据了", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (orders != null && orders.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                            lastOrderNo = orders.get(orders.size() - 1).getOrder_no();
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        // A first-page result replaces the whole list, even when empty, and the
                        // empty view is toggled by its size.
                        adapter.setOrders(orders);
                    }
                    break;
                case 3:
                    String errorMsg = (String) msg.obj;
                    ToastUtils.showErrorCode(activity, errorMsg);
                    break;
                case 4:
                    // Clears the stored token, credentials and auto-login flag so the login screen
                    // does not sign back in with the rejected session, then opens it.
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(activity, LoginActivity.class, true);
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    private void sortByDayNumber(List<OrderBean> orderBeen) {
        // Sorts in place in descending order of day_number parsed as integers. Equal strings
        // compare as 0, and Collections.sort is stable, so ties keep the server's order. A
        // non-numeric or null day number throws, and the response callback turns that into message
        // 1.
        Collections.sort(orderBeen, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                OrderBean orderBean1 = (OrderBean) lhs;
                OrderBean orderBean2 = (OrderBean) rhs;
                if (!orderBean1.getDay_number().equals(orderBean2.getDay_number())) {
                    return Integer.parseInt(orderBean2.getDay_number()) - Integer.parseInt(orderBean1.getDay_number());
                }
                return 0;
            }
        });
    }

    private void handleOrderResponse(String response) {
        OrderBeanList orderBeanList = new Gson().fromJson(response, OrderBeanList.class);
        // Code "1" carries data and "-3001" triggers logout. Any other code is shown as an error
        // two seconds later through message 3.
        if (orderBeanList.code.equals("1")) {
            orders = orderBeanList.data;
            sortByDayNumber(orders);
            handler.sendEmptyMessage(2);
        } else if (orderBeanList.code.equals("-3001")) {
            errorMessage = orderBeanList.info;
            handler.sendEmptyMessage(4);
        } else {
            Message msg = handler.obtainMessage();
            msg.obj = orderBeanList.code;
            msg.what = 3;
            handler.sendMessageDelayed(msg, 2000);
        }
    }

    public static AuditedOrderFragment getInstance() {
        if (instance == null) {
            instance = new AuditedOrderFragment();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static field only while it still points at this instance, so destroying an
        // older fragment does not drop a newer one.
        if (instance == this) {
            instance = null;
        }
    }


    private void requestOrders() {
        // Asks for at most 40 orders after the cursor, dated from today's start to today's end,
        // with status 2, filtered by keyword and order type; the sign is computed from the job
        // name and the same time string.
        requestTime = System.currentTimeMillis() + "";
        RequestBody body = new FormEncodingBuilder()
                .add("job", "ixvetor.order.sold.increment.get")
                .add("shop_id", shopId)
                .add("start_date", DateUtils2.getTodayStart())
                .add("end_date", DateUtils2.getTodayEnd())
                .add("status", "2")
                .add("key", keyword)
                .add("last_order_no", lastOrderNo)
                .add("page_size", "40")
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", requestTime)
                .add("order_type", orderType)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.order.sold.increment.get", requestTime))
                .build();

        HttpUtils.postAsync("https://api.orders.example/index/index", body, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                // Any exception while reading, parsing or sorting the reply is reported like a
                // failed connection, through message 1.
                try {
                    String resStr = response.body().string();
                    handleOrderResponse(resStr);
                    Log.e("TAG", resStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });

    }
    @Override
    public View createView() {
        View view = View.inflate(activity, R.layout.item_order_viewpage, null);
        countView = (TextView) view.findViewById(R.id.tv_count);
        recyclerView = (AnimRFRecyclerView) view.findViewById(R.id.rl_order);
        footerView = View.inflate(activity, R.layout.footerview, null);
        recyclerView.addFooterView(footerView);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sl_refresh);
        // The spinner stays on until the handler receives its first message, whatever the code.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                keyword = "";
                pageNo = 1;
                lastOrderNo = "";
                // A pull clears the keyword and the cursor, so it always reloads the first
                // unfiltered page.
                requestOrders();
            }
        });
        emptyView = (RelativeLayout) view.findViewById(R.id.rl_nodata);
        return view;
    }


    public void search(String content) {
        // Replaces the list with the first page matching content; the keyword stays set for later
        // load-more calls until a refresh or start clears it.
        keyword = content;
        pageNo = 1;
        lastOrderNo = "";
        requestOrders();
    }
    private View footerView;
    @Override
    public void initData() {
        Log.d("dev", "AuditeFragment initData: =======");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        orders = new ArrayList<>();
        requestOrders();
        adapter = new OrderAdapter3(activity, orders);
        recyclerView.setLayoutManager(new AnimRFLinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadDataListener(new AnimRFRecyclerView.OnLoadDataListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Keeps the current lastOrderNo as the cursor and marks the result for appending.
                pageNo = 2;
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
        // Each start reloads the first page without a keyword, so a search term does not survive a
        // stop and restart. On first display, initData and onStart each send a request.
        pageNo = 1;
        lastOrderNo = "";
        keyword = "";
        requestOrders();
    }

}

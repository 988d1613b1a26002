/*
 * Lists today's orders for the stored shop with pull-to-refresh, keyword search and page-by-page
 * loading of 40 orders. requestOrders posts the current page, keyword and type. The OkHttp
 * callback parses the reply, sorts the orders by descending day number and passes a code to the
 * handler. The handler then replaces or appends the adapter's orders, shows errors, or clears the
 * login and opens the login screen. loadMode and pageNo are shared between the triggers and the
 * handler: 1 means a fresh first page and 2 means the next page.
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
import com.ixvetor.dianguanjiaphone.adapter.OrderListAdapter2;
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
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.FormEncodingBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrderListFragment extends BaseFragment {

    /**
     * Timestamp of the latest request; it is sent as "time" and signed with the job name.
     */
    private String requestTime;
    private String token;
    private String message;
    private TextView countText;
    private AnimRFRecyclerView recyclerView;
    private RelativeLayout noDataLayout;

    private String shopId;
    private List<OrderBean> orderList;


    //页码
    private int pageNo = 1;
    /**
     * Search text sent as "key"; refresh and onStart reset it to empty.
     */
    private String keyword = "";
    /**
     * 1 replaces the list and 2 appends a loaded page; the handler reads it to choose how to apply
     * the result.
     */
    private int loadMode = 1;
    private OrderListAdapter2 orderAdapter;
    private View footerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * 要显示的订单的类型
     */
    private String orderType = "";

    /**
     * Shared instance returned by getInstance and cleared in onDestroy.
     */
    private static OrderListFragment instance;

    /**
     * Sorts in place by day_number parsed as an integer, highest first. With "12" before "3",
     * compare returns 3 - 12 = -9, so "12" stays first. Values that are not numeric throw.
     */
    private void sortByDayNumber(List<OrderBean> list) {
        Collections.sort(list, new Comparator() {

            @Override
            public int compare(Object o, Object t1) {
                OrderBean beanA = (OrderBean) o;
                OrderBean beanB = (OrderBean) t1;
                if (!beanA.getDay_number().equals(beanB.getDay_number())) {

                    return Integer.parseInt(beanB.getDay_number()) - Integer.parseInt(beanA.getDay_number());
                } else {
                    return 0;
                }
            }
        });
    }

    /***
     * 解析工单列表
     *
     * @param json
     */
    private void parseOrders(String json) {
        // Runs on the network thread; code "1" stores and sorts the orders before the handler
        // applies them.
        Gson gson = new Gson();
        OrderBeanList orderBeanList = gson.fromJson(json, OrderBeanList.class);
        if (orderBeanList.code.equals("1")) {
            orderList = orderBeanList.data;

            sortByDayNumber(orderList);
            handler.sendEmptyMessage(2);
        } else if (orderBeanList.code.equals("-3001")) {
            message = orderBeanList.info;
            handler.sendEmptyMessage(4);
        }else {
            // Other codes go to the handler as code 3 after 2 seconds, with the server code as the
            // message object for the error toast.
            Message msg = handler.obtainMessage();
            msg.obj = orderBeanList.code;
            msg.what = 3;
            handler.sendMessageDelayed(msg, 2000);
        }
    }

    /**
     * Codes: 1 is a failed or unreadable response, 2 success, 3 a server error code, 4 a forced
     * logout. Every message first stops the refresh spinner.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            recyclerView.setFocusable(true);
            recyclerView.hasFocus();
            // A failed next-page load moves pageNo back, so the next scroll asks for the same page
            // again.
            if (loadMode == 2 && (msg.what == 1 || msg.what == 3)) {
                pageNo--;
                recyclerView.loadMoreComplete();
            }

            switch (msg.what) {
                case 1:
                    ToastUtils.showNetworkError(activity);
                    break;
                case 2:
                    recyclerView.getAdapter().notifyDataSetChanged();
                    recyclerView.loadMoreComplete();
                    // In next-page mode the page is appended. Otherwise the list is replaced, and
                    // an empty or null result shows the no-data layout.
                    if (loadMode == 2) {
                        orderAdapter.addOrders(orderList);
                    } else {
                        if (orderList != null && orderList.size() > 0) {
                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                        orderAdapter.setOrders(orderList);

                    }
                    break;
                case 3:
                    String errorCodeMsg = (String) msg.obj;
                    ToastUtils.showErrorCode(activity,errorCodeMsg);
                    break;

                case 4:
                    // Clears the stored session and credentials before opening login, so the
                    // rejected token is not reused.
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs,"USERNAME","");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(activity, LoginActivity.class,true);
                    Toast.makeText(activity, message,Toast.LENGTH_LONG).show();
                    break;
            }


        }
    };

    /**
     * 实例化工单列表页
     *
     * @return
     */
    public static OrderListFragment getInstance() {
        // Lazily creates one shared fragment; onDestroy clears it so the next call builds a fresh
        // one.
        if (instance == null) {
            instance = new OrderListFragment();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    //请求工单
    private void requestOrders() {
        requestTime = System.currentTimeMillis() + "";
        // Asks for orders between today's start and end with status "3", 40 per page, and the
        // current keyword, page and order type.
        HttpUtils.postAsync("https://api.service-host.example/index/index", new FormEncodingBuilder()
                        .add("job", "ixvetor.order.sold.increment.get")
                        .add("shop_id", shopId)
                        .add("start_date", DateUtils2.getTodayStart())
                        .add("end_date", DateUtils2.getTodayEnd())
                        .add("status", "3")
                        .add("key", keyword)
                        .add("page_no", pageNo + "")
                        .add("page_size", "40")
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token", token)
                        .add("time", requestTime)
                        .add("order_type", orderType)
                        .add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.order.sold.increment.get", requestTime))
                        .build(),

                new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(Response response) {

                        try {
                            String json = response.body().string();
                            Log.e("TAG", json);
                            parseOrders(json);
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
        countText = (TextView) view.findViewById(R.id.tv_count);
        recyclerView = (AnimRFRecyclerView) view.findViewById(R.id.rl_order);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sl_refresh);

        // Pull-to-refresh drops the keyword and reloads page 1 in replace mode.
        refreshLayout.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMode = 1;
                keyword = "";
                pageNo = 1;
                requestOrders();
            }
        });
        footerView = View.inflate(activity, R.layout.footerview, null);
        recyclerView.addFooterView(footerView);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_nodata);
        return view;
    }

    /**
     * 设置关键字搜索
     *
     * @param keyWord
     */
    public void setKeyword(String keyWord) {
        // Each search starts over at page 1 and replaces the list.
        keyword = keyWord;

        loadMode = 1;
        pageNo = 1;

        requestOrders();

    }

    @Override
    public void initData() {
        // The first request is posted before the adapter exists; its result comes back later
        // through the handler.
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        orderList = new ArrayList<>();
        requestOrders();
        orderAdapter = new OrderListAdapter2(activity, orderList);
        recyclerView.setLayoutManager(new AnimRFLinearLayoutManager(activity));
        recyclerView.setAdapter(orderAdapter);
        recyclerView.setLoadDataListener(new AnimRFRecyclerView.OnLoadDataListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Advances the page first, so a failure must undo this in the handler.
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
        // Every start reloads page 1 with no keyword, which drops any search and loaded pages.
        loadMode = 1;
        pageNo = 1;
        keyword = "";
        requestOrders();
    }

}

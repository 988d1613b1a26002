/*
 * Shows the current shop's orders with status 1 in a recycler list, fetched page by page from an
 * order API for the range between DateUtils2's today start and end. Pull-to-refresh, a keyword
 * search, a shown push notification and the fragment starting each reset to page 1 and replace the
 * list. Scrolling to the end fetches the next page and appends it. requestOrders posts a signed
 * form, handleResponse parses the JSON in the OkHttp callback, and results reach the views only as
 * handler messages. pageNo, loadMode, keyword and orders are shared across these paths and decide
 * whether a result replaces or extends the list.
 */
package com.ixvetor.dianguanjiaphone.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.OrderAdapter;
import com.ixvetor.dianguanjiaphone.activity.LoginActivity;
import com.ixvetor.dianguanjiaphone.bean.OrderBean;
import com.ixvetor.dianguanjiaphone.bean.OrderBeanList;
import com.ixvetor.dianguanjiaphone.ui.AnimRFLinearLayoutManager;
import com.ixvetor.dianguanjiaphone.ui.AnimRFRecyclerView;
import com.ixvetor.dianguanjiaphone.utils.DateUtils2;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.PreferenceHelper;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 待审核订单fragment
 */

public class UnauditedFragment extends BaseFragment {

    private AnimRFRecyclerView orderList;

    private SwipeRefreshLayout refreshLayout;

    private OrderAdapter adapter;

    private View footerView;

    /**
     * Sent as the key parameter; set by searchOrders and cleared by pull-to-refresh and onStart,
     * so load-more and push reloads reuse whatever search is active.
     */
    private String keyword = "";

    private boolean hasMore = true;

    private int pageNo = 1;
    /**
     * DISREFRESH makes a successful result replace the adapter's orders; LOADMORE appends them
     * instead and lets a failed request roll pageNo back.
     */
    private int loadMode = DISREFRESH;//刷新或加载模式

    private static final int DISREFRESH = 1;
    private static final int LOADMORE = 2;

    /**
     * Latest parsed and sorted page, written by handleResponse on the network callback thread and
     * read by the handler when it gets message 2.
     */
    private List<OrderBean> orders;

    /**
     * Both are read from preferences in initData and sent with every request.
     */
    private String shopId;
    private String accessToken;

    private CustomPushReceiver pushReceiver;

    /**
     * Server info text from a -3001 response, set before message 4 is sent and shown as a toast
     * after logout.
     */
    private String infoMessage;
    private SharedPreferences prefs;

    // 订单状态
    private String orderType = "";

    private PreferenceHelper userDataLoader;

    private RelativeLayout noDataLayout;

    /**
     * 覆写handler，用于处理消息
     */
    private Handler handler = new Handler() {

        // Bound to the Looper of the thread that constructed the fragment, so network results are
        // applied to the views there. Message 2 means success, 3 carries a server error code in
        // obj, 4 ends the session; any other what, such as 1 for network or parse failures, only
        // stops the spinner and rolls back a load-more.
        public void handleMessage(Message msg) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            orderList.setFocusable(true);
            orderList.hasFocus();
            // A failed load-more undoes the increment made in onLoadMore, for example page 3 goes
            // back to 2, so the next scroll asks for the same page again.
            if (msg.what != 2 && loadMode == LOADMORE) {
                pageNo -= 1;
                orderList.loadMoreComplete();
            }
            String code;
            switch (msg.what) {
                case 2:
                    // 更新Adapter并重置loading状态
                    orderList.getAdapter().notifyDataSetChanged();
                    orderList.loadMoreComplete();
                    // Load-more appends the new page; any other mode replaces the whole list.
                    if (loadMode == LOADMORE) {
                        adapter.appendOrders(orders);
                    } else {
                        // A null or empty result on a refresh shows the no-data layout, otherwise
                        // it is hidden.
                        if (orders != null && orders.size() > 0) {
                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                        adapter.setOrders(orders);
                    }
                    break;
                case 3:
                    code = (String) msg.obj;
                    // -1001 gets an extra toast in front of the generic error-code toast that
                    // every code gets.
                    if (code.equals("-1001")) {
                        Toast.makeText(activity, "查询时间不能超过1天", Toast.LENGTH_SHORT).show();
                    }
                    ToastUtils.showErrorCode(activity, code);
                    break;
                case 4:
                    // Clears the stored token, auto-login flag, credentials and shop before
                    // opening the login screen.
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    // 跳转
                    Jump.toActivity(activity, LoginActivity.class, true);
                    Toast.makeText(activity, infoMessage, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 按当日序号降序排序订单
     */
    private void sortOrders(List<OrderBean> orderList) {
        //排序
        Collections.sort(orderList, new Comparator() {
            // Orders by day_number parsed as an integer, larger first: "12" against "7" gives 7 -
            // 12 = -5, so "12" sorts ahead. Equal strings return 0, and Collections.sort is
            // stable, so their order is kept.
            public int compare(Object o1, Object o2) {
                OrderBean order1 = (OrderBean) o1;
                OrderBean order2 = (OrderBean) o2;
                int flag = 0;
                if (!order1.getDay_number().equals(order2.getDay_number())) {
                    return Integer.parseInt(order2.getDay_number()) - Integer.parseInt(order1.getDay_number());
                }

                return flag;
            }
        });

    }

    /**
     * gson解析
     */
    private void handleResponse(String response) {
        OrderBeanList orderBeanList;
        Gson gson = new Gson();
        // The body must be JSON matching OrderBeanList; its code field selects one of three
        // branches.
        orderBeanList = gson.fromJson(response, OrderBeanList.class);
        if (orderBeanList.code.equals("1")) {
            orders = orderBeanList.data;

            // Sorted in place before the handler reads the list.
            sortOrders(orders);
            // takeout_num is parsed and saved under OLDWAIMAICNT on every successful response.
            SharedPrefsUtils.putInt(prefs, "OLDWAIMAICNT", Integer.parseInt(orderBeanList.takeout_num));
            handler.sendEmptyMessage(2);
        } else if (orderBeanList.code.equals("-3001")) {
            infoMessage = orderBeanList.info;
            handler.sendEmptyMessage(4);
        } else {
            Message msg = handler.obtainMessage();
            msg.obj = orderBeanList.code;
            msg.what = 3;
            // Any other code reaches the UI after a 2000 ms delay, with the code string in obj.
            handler.sendMessageDelayed(msg, 2000);
        }


    }

    private static UnauditedFragment instance;

    // 单例模式
    public static UnauditedFragment getInstance() {
        // Lazily creates one shared instance; onDestroy clears it only when the destroyed fragment
        // is that instance, so a later call builds a fresh one.
        if (instance == null) {
            instance = new UnauditedFragment();
        }
        return instance;
    }

    private void requestOrders() {
        // The same millisecond timestamp goes into the time field and into the sign, so both come
        // from this one value.
        String time = System.currentTimeMillis() + "";
        // 创建一个网络请求参数对象
        RequestBody pBuiler = new FormEncodingBuilder()
                .add("job", "ixvetor.order.sold.increment.get")
                .add("shop_id", shopId)
                .add("start_date", DateUtils2.getTodayStart())
                .add("end_date", DateUtils2.getTodayEnd())
                .add("status", "1")
                .add("key", keyword)
                .add("page_no", pageNo + "")
                .add("page_size", "40")
                .add("appid", "YOUR_APP_ID")
                .add("access_token", accessToken)
                .add("time", time)
                .add("order_type", orderType)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.order.sold.increment.get", time))
                .build();
        Log.e("UnauditedFragment", shopId + "---" + DateUtils2.getTodayStart() + "---" + DateUtils2.getTodayEnd() + "---");

        // The callback runs off the UI thread, so it never touches views directly and only posts
        // handler messages.
        HttpUtils.postAsync("https://api.orders.example/index/index", pBuiler, new Callback() {

            @Override
            public void onFailure(Request call, IOException e) {
                // Message 1 has no case of its own; the handler only stops the spinner and ends any load-more.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                String json;
                try {
                    json = response.body().string();
                    Log.e("UnauditedFragment", json);

                    // Any exception while reading or parsing, including a body that is not the
                    // expected JSON or lacks a code, ends up as message 1.
                    handleResponse(json);

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    @Override
    public View createView() {
        userDataLoader = new PreferenceHelper(activity, "initUserData");

        //接收消息
        pushReceiver = new CustomPushReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tencent.android.tpush.action.PUSH_MESSAGE");
        filter.addAction("com.tencent.android.tpush.action.FEEDBACK");
        // Registered here and unregistered in onDestroy; while registered, a shown notification
        // triggers a reload.
        activity.registerReceiver(pushReceiver, filter);

        prefs = SharedPrefsUtils.getPrefs(activity);

        // 填充view
        View view = View.inflate(activity, R.layout.item_order_viewpage, null);

        // 查找控件
        orderList = (AnimRFRecyclerView) view.findViewById(R.id.rl_order);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sl_refresh);
        // The spinner stays on until the first handler message turns it off.
        refreshLayout.setRefreshing(true);
        // 脚布局
        footerView = View.inflate(activity, R.layout.footerview, null);
        orderList.addFooterView(footerView);

        // 下拉刷新监听
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {

                // Pull-to-refresh also drops any search keyword.
                loadMode = DISREFRESH;
                keyword = "";
                pageNo = 1;
                requestOrders();
            }
        });

        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_nodata);
        noDataLayout.setVisibility(View.GONE);
        Bundle data = getArguments();
        // Arguments must have been set before this runs; status becomes the order_type parameter,
        // empty when absent.
        orderType = data.getString("status", "");
        return view;
    }

    /**
     * 按关键字查询订单
     */
    public void searchOrders(String s) {
        // Starts a fresh page-1 query whose keyword is kept for later load-more and push reloads.
        keyword = s;
        loadMode = DISREFRESH;
        pageNo = 1;
        requestOrders();
    }

    @Override
    public void initData() {
        // Uses prefs and orderList assigned in createView, so createView must run first.
        accessToken = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");

        adapter = new OrderAdapter(activity);
        orderList.setLayoutManager(new AnimRFLinearLayoutManager(activity));
        orderList.setAdapter(adapter);
        orderList.setLoadDataListener(new AnimRFRecyclerView.OnLoadDataListener() {

            // Refresh is handled by the SwipeRefreshLayout listener, so this one is left empty.
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The page number goes up before the request, is taken back if it fails, and is
                // reset to 1 by refresh, search, push or onStart.
                pageNo += 1;
                loadMode = LOADMORE;
                requestOrders();
            }
        });
    }

    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
        if (pushReceiver != null) {
            activity.unregisterReceiver(pushReceiver);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        Log.d("debugtest", "onHiddenChanged:hidden= " + hidden);
    }

    @Override
    public synchronized void onResume() {

        super.onResume();

    }

    // 接收到推送更新通知刷新订单列表
    public class CustomPushReceiver extends XGPushBaseReceiver {
        @Override
        public void onDeleteTagResult(Context context, int errorCode, String tagName) {
            Log.d("debugtest", "onDeleteTagResult----");
        }

        @Override
        public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
            Log.d("debugtest", "onNotifactionClickedResult----" + message.getContent());
        }

        @Override
        public void onNotifactionShowedResult(Context context, XGPushShowedResult notification) {
            Log.d("debugtest", "onNotifactionShowedResult----");
            // Reloads page 1 with the current keyword, replacing the list.
            loadMode = DISREFRESH;
            pageNo = 1;
            requestOrders();
        }

        @Override
        public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result) {
            Log.d("debugtest", "onRegisterResult----");

        }

        @Override
        public void onSetTagResult(Context context, int errorCode, String tagName) {
            Log.d("debugtest", "onSetTagResult----");

        }

        @Override
        public void onTextMessage(Context context, XGPushTextMessage message) {
            Log.d("debugtest", "onTextMessage----");
        }

        @Override
        public void onUnregisterResult(Context context, int errorCode) {
            Log.d("debugtest", "onUnregisterResult----");
        }
    }

    public void onStart() {
        super.onStart();
        // Every start reloads page 1 with no keyword, so a search does not survive the fragment
        // being stopped and started again.
        loadMode = DISREFRESH;
        pageNo = 1;
        keyword = "";
        requestOrders();
    }


}

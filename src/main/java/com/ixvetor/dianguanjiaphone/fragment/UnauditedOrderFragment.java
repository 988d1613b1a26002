/*
 * Shows today's orders with status 1 in a pull-to-refresh list that pages by page number. Pull
 * down, search and each start request page 1 and replace the list; pull up requests the next page
 * and appends it. The request callback parses each reply with Gson, sorts the orders, stores the
 * takeout count in preferences and messages the handler. The handler then updates the list, shows
 * an error or, on -3001, clears the saved login and opens the login screen. Token and shop id come
 * from prefs2, which is set in createView.
 */
package com.ixvetor.dianguanjiaphone.fragment;

import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.LoginActivity;
import com.ixvetor.dianguanjiaphone.adapter.OrderListAdapter;
import com.ixvetor.dianguanjiaphone.bean.OrderBean;
import com.ixvetor.dianguanjiaphone.bean.OrderBeanList;
import com.ixvetor.dianguanjiaphone.utils.DateUtils2;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.PreferenceHelper;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UnauditedOrderFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView listView;
    private OrderListAdapter adapter;
    private List<OrderBean> orders;
    private String token;
    private boolean initialized = true;
    /**
     * Sent as page_no; it starts at 1 and grows by one on each pull-up.
     */
    private int pageNo = 1;
    private String keyword = "";
    private String shopId;
    private View footerView;
    /**
     * 1 replaces the list with the result and 2 appends it. It is set before each request so the
     * handler knows how to apply the reply.
     */
    private int loadMode = 1;
    private static UnauditedOrderFragment instance;
    private PreferenceHelper dialogHelper;
    private SharedPreferences prefs2;
    private RelativeLayout emptyView;
    private String orderType = "";
    private String errorMessage;


    /**
     * Codes: 1 is a network or parse failure, 2 means orders are ready, 3 carries a server error
     * code in obj, and 4 means the session was rejected. Codes 1 to 3 end the pull animation; code
     * 4 leaves for login.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 2: {// 刷新数据 , 更新UI
                    listView.onRefreshComplete();
                    if (loadMode == 2) {
                        // Appended pages leave the empty view alone, so it reflects the first page
                        // only.
                        adapter.appendOrders(orders);
                    } else {
                        if (orders != null && orders.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        adapter.setOrders(orders);
                    }
                }
                break;
                case 1:
                    listView.onRefreshComplete();
                    ToastUtils.showNetworkError(activity);
                    break;
                case 3:
                    listView.onRefreshComplete();
                    final String errorMsg = (String) msg.obj;
                    // Code "-1001" gets a fixed message about the one-day query range instead of
                    // the generic error text.
                    if (errorMsg.equals("-1001")) {
                        Toast.makeText(activity, "查询时间不能超过1天", Toast.LENGTH_SHORT).show();
                    } else {
                        ToastUtils.showErrorCode(activity, errorMsg);
                    }
                    break;
                case 4:
                    // Clears the same store the token and shop id were read from, so the login
                    // screen starts without saved credentials.
                    SharedPrefsUtils.putString(prefs2, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs2, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs2, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs2, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs2, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs2, "SHOPNAME", "");
                    Jump.toActivity(activity, LoginActivity.class, true);
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                    break;
            }
        }

        ;

    };

    private void sortByDayNumber(List<OrderBean> orderBeen) {
        // Uses the same descending day_number sort as the audited list. A non-numeric value throws
        // into the callback's catch and becomes message 1.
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
        if (orderBeanList.code.equals("1")) {
            orders = orderBeanList.data;
            sortByDayNumber(orders);
            // If takeout_num is missing or not a number, the exception skips message 2. The orders
            // field then already holds the new sorted list, but the view is not updated and
            // message 1 is shown instead.
            SharedPrefsUtils.putInt(prefs2, "OLDWAIMAICNT", Integer.parseInt(orderBeanList.takeout_num));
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

    public static UnauditedOrderFragment getInstance() {
        if (instance == null) {
            instance = new UnauditedOrderFragment();
        }
        return instance;
    }

    private void requestOrders() {
        // A single time string serves as both the time field and the sign input, so the two match.
        String time = System.currentTimeMillis() + "";
        // Uses page_no rather than a last-order cursor, so appending relies on pageNo tracking how
        // many pages of 40 are already shown.
        RequestBody body = new FormEncodingBuilder()
                .add("job", "ixvetor.order.sold.increment.get")
                .add("shop_id", shopId)
                .add("start_date", DateUtils2.getTodayStart())
                .add("end_date", DateUtils2.getTodayEnd())
                .add("status", "1")
                .add("key", keyword)
                .add("page_no", pageNo + "")
                .add("page_size", "40")
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", time)
                .add("order_type", orderType)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.order.sold.increment.get", time))
                .build();
        Log.e("UnauditedFragment", shopId + "---" + DateUtils2.getTodayStart() + "---" + DateUtils2.getTodayEnd() + "---");
        HttpUtils.postAsync("https://api.orders.example/index/index", body, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String resStr = response.body().string();
                    Log.e("UnauditedFragment", resStr);
                    handleOrderResponse(resStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });

    }

    @Override
    public View createView() {
        dialogHelper = new PreferenceHelper(activity, "initUserData");
        IntentFilter spushFilter = new IntentFilter();
        spushFilter
                .addAction("com.tencent.android.tpush.action.PUSH_MESSAGE");
        spushFilter.addAction("com.tencent.android.tpush.action.FEEDBACK");
        // prefs2 must be set here because BaseFragment calls initData after createView, and
        // initData reads the token and shop id from it.
        prefs2 = SharedPrefsUtils.getPrefs(activity);
        View view = View.inflate(activity, R.layout.item_order_viewpage_lv, null);
        listView = (PullToRefreshListView) view.findViewById(R.id.prlv_nomal);
        // This fragment receives both pull directions through its OnRefreshListener2 methods.
        listView.setOnRefreshListener(this);
        footerView = View.inflate(activity, R.layout.footerview, null);
        emptyView = (RelativeLayout) view.findViewById(R.id.rl_nodata);
        // Hidden until a first-page result arrives and turns out empty.
        emptyView.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // 下拉刷新, 从第一页开始加载
        loadMode = 1;
        keyword = "";
        pageNo = 1;
        requestOrders();
    }

    public void search(String content) {
        keyword = content;
        // Resets to page 1 in replace mode; the keyword then also applies to later pull-ups until
        // a pull-down or start clears it.
        loadMode = 1;
        pageNo = 1;
        requestOrders();
    }

    @Override
    public void initData() {
        token = SharedPrefsUtils.getString(prefs2, "TOKEN");
        shopId = SharedPrefsUtils.getString(prefs2, "SHOPID");
        adapter = new OrderListAdapter(activity);
        listView.setAdapter(adapter);
        // BOTH enables pull down and pull up. No request is sent here; the first load comes from
        // onStart.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // 加载更多
        pageNo++;
        // After page 1, for example, a pull-up asks for page 2 and appends its orders below the
        // first 40.
        loadMode = 2;
        requestOrders();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start reloads page 1 without a keyword in replace mode, and this is the fragment's
        // first request, since initData sends none.
        loadMode = 1;
        pageNo = 1;
        keyword = "";
        requestOrders();
    }
}

/*
 * Shows a seller's orders for today in a pull-to-refresh, load-more list, fetching them page by
 * page from an HTTP form-post API. requestSoldOrders builds the signed form from the shared paging
 * and filter fields and posts it asynchronously; the callback passes the JSON body to
 * handleResponse, which parses it and sends the handler a message code. The handler then updates
 * the views: code 1 is a network error, 2 is new data, 3 is a server error code, and 4 clears
 * stored credentials and goes to login. Refresh, search, onStart and load-more each set pageNo,
 * keyword and loadType before calling requestSoldOrders.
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
import com.ixvetor.dianguanjiaphone.adapter.OrderAdapter;
import com.ixvetor.dianguanjiaphone.activity.LoginActivity;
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
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 卖家订单
 */
public class SoldOrderFragment extends BaseFragment {

    private TextView countView;
    private AnimRFRecyclerView orderList;
    private OrderAdapter adapter;
    /**
     * Holds the last page parsed by handleResponse on the callback thread; the handler reads it
     * when it gets message 2, so it is replaced on each successful response.
     */
    private List<OrderBean> orders;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout noDataView;
    private String keyword = "";
    private int pageNo = 1;
    /**
     * Value 1 replaces the adapter's list with the fetched page and value 2 appends it, so every
     * caller sets this before requesting.
     */
    private int loadType = 1;
    private String orderType = "";
    private View footerView;

    /**
     * The network callback never touches views and only posts message codes here, so every view
     * update happens in handleMessage.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            orderList.setFocusable(true);
            orderList.hasFocus();
            // A failed load-more rolls back the pageNo++ done in onLoadMore. For example, a
            // failure after a move from page 2 to 3 leaves pageNo at 2, so the next load-more asks
            // for page 3 again.
            if (loadType == 2 && (msg.what == 1 || msg.what == 3)) {
                pageNo--;
                orderList.loadMoreComplete();
            }
            switch (msg.what){
                case 1:
                    ToastUtils.showNetworkError(activity);
                    break;
                case 2:
                    orderList.getAdapter().notifyDataSetChanged();
                    orderList.loadMoreComplete();
                    if (loadType == 2){
                        adapter.appendOrders(orders);
                    } else {
                        // Only a full load decides whether the empty view shows; an empty appended
                        // page leaves it as it is.
                        if (orders != null && orders.size() > 0) {
                            noDataView.setVisibility(View.GONE);
                        } else {
                            noDataView.setVisibility(View.VISIBLE);
                        }
                        adapter.setOrders(orders);
                    }
                    break;
                case 3:
                    String code = (String) msg.obj;
                    ToastUtils.showErrorCode(activity,code);
                    break;
                case 4://退出登录
                    // The server code -3001 leads here, and these stored values are blanked before
                    // the jump to the login screen.
                    SharedPrefsUtils.putString(prefs,"TOKEN","");
                    SharedPrefsUtils.putBoolean(prefs,"ISAUTOLOGIN",false);
                    SharedPrefsUtils.putString(prefs,"USERNAME","");
                    SharedPrefsUtils.putString(prefs,"PASSWORD","");
                    SharedPrefsUtils.putString(prefs,"SHOPID","");
                    SharedPrefsUtils.putString(prefs,"SHOPNAME","");
                    Jump.toActivity(activity, LoginActivity.class, true);
                    Toast.makeText(activity,errorInfo,Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    private String errorInfo;

    private static SoldOrderFragment instance;

    private String token;
    private String shopId;
    private String requestTime = System.currentTimeMillis()+"";

    /**
     * Lazily creates one shared instance. It is not synchronized, so it relies on being called
     * from a single thread.
     */
    public static SoldOrderFragment getInstance(){
        if (instance == null){
            instance = new SoldOrderFragment();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference only when it points at this fragment, so a newer instance
        // made by getInstance is not dropped when an older one is destroyed.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Sorts in place by day number from highest to lowest. For "3" and "12" the compare returns 12
     * - 3 = 9, so "12" comes first. Equal strings return 0, and Collections.sort is stable, so
     * those orders keep their server order. A day number that is not an integer makes parseInt
     * throw.
     */
    private void sortByDayNumber(List<OrderBean> orders){
        Collections.sort(orders, new Comparator<OrderBean>() {
            @Override
            public int compare(OrderBean lhs, OrderBean rhs) {
                if (!lhs.getDay_number().equals(rhs.getDay_number())){
                    return  Integer.parseInt(rhs.getDay_number()) - Integer.parseInt(lhs.getDay_number());
                }
                return 0;
            }
        });
    }

    private void handleResponse(String responseInfo){
        Gson gson = new Gson();
        OrderBeanList beanList = gson.fromJson(responseInfo, OrderBeanList.class);
        // The code field is compared as a string, and a response without it would throw here;
        // onResponse catches that and reports a network error.
        if (beanList.code.equals("1")){
            orders = beanList.data;
            sortByDayNumber(orders);
            handler.sendEmptyMessage(2);
        } else if(beanList.code.equals("-3001")){
            errorInfo = beanList.info;
            handler.sendEmptyMessage(4);
        } else {
            Message msg = handler.obtainMessage();
            msg.obj = beanList.code;
            msg.what = 3;
            // Error codes reach the UI only after a 2000 ms delay, while success and logout
            // messages are sent at once.
            handler.sendMessageDelayed(msg, 2000);
        }
    }
    private void requestSoldOrders(){
        // The same timestamp goes into both the time field and the Md5Utils.sign input, so the two
        // always match within one request.
        requestTime = System.currentTimeMillis()+"";
        HttpUtils.postAsync("https://api.order-service.example/index/index",
                new FormEncodingBuilder().add("job", "ixvetor.order.sold.increment.get").add("shop_id", shopId)
                        .add("start_date",DateUtils2.getTodayStart())
                        .add("end_date", DateUtils2.getTodayEnd()).add("status", "-4").add("key", keyword).add("page_no", "" + pageNo)
                        .add("page_size", "40").add("appid", "YOUR_APP_ID").add("access_token", token)
                        .add("time", requestTime).add("order_type", orderType).add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.order.sold.increment.get", requestTime)).build(),
                new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(Response response) {
                        try {
                            // Any exception from reading or parsing is reported as message 1, the
                            // same as a transport failure.
                            String responseInfo = response.body().string();
                            Log.e("TAG", responseInfo);
                            handleResponse(responseInfo);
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
        orderList = (AnimRFRecyclerView) view.findViewById(R.id.rl_order);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sl_refresh);
        // The spinner starts on, and the handler turns it off when the first response arrives,
        // whatever its result.
        refreshLayout.setRefreshing(true);
        footerView = View.inflate(activity, R.layout.footerview, null);
        orderList.addFooterView(footerView);
        // A pull-to-refresh drops any search keyword and reloads from page 1.
        refreshLayout.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                keyword = "";
                loadType = 1;
                requestSoldOrders();
            }
        });
        noDataView = (RelativeLayout) view.findViewById(R.id.rl_nodata);
        return view;
    }

    /**
     * A new keyword always restarts at page 1 in replace mode, so results from an earlier search
     * are not appended to.
     */
    public void search(String keyword){
        this.keyword = keyword;
        pageNo = 1;
        loadType = 1;
        requestSoldOrders();
    }

    @Override
    public void initData() {
        Log.d("feng", "RefundOrderFragment initData: =======");

        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        orders = new ArrayList<OrderBean>();
        // The request starts before the adapter is attached, but handleMessage uses the adapter
        // only when a response arrives.
        requestSoldOrders();
        adapter = new OrderAdapter(activity);
        orderList.setLayoutManager(new AnimRFLinearLayoutManager(activity));
        orderList.setAdapter(adapter);
        orderList.setLoadDataListener(new AnimRFRecyclerView.OnLoadDataListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request, and the handler undoes this if the
                // request fails.
                pageNo++;
                loadType = 2;
                requestSoldOrders();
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
        // Each onStart resets to the first, unfiltered page and fetches it again, so the list is
        // reloaded whenever the fragment becomes visible again.
        loadType = 1;
        pageNo = 1;
        keyword = "";
        requestSoldOrders();
    }
}

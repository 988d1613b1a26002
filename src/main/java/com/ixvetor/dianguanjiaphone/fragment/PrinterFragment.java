/*
 * Shows the shop's printer list in a recycler view with swipe to refresh. requestPrinters posts a
 * signed form to the list endpoint. The callback parses the reply with Gson, stores it in the
 * printers field and messages the handler, which stops the spinner and then either updates the
 * adapter or shows an error. There is no paging or logout path here: every non-success code, -3001
 * included, is shown as an error code. getInstance returns one shared instance, which is cleared
 * on destroy.
 */
package com.ixvetor.dianguanjiaphone.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.PrinterAdapter;
import com.ixvetor.dianguanjiaphone.bean.PrinterBean;
import com.ixvetor.dianguanjiaphone.bean.PrinterListBean;
import com.ixvetor.dianguanjiaphone.ui.DividerItemDecoration;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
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
import java.util.List;

public class PrinterFragment extends BaseFragment {

    private String token;
    private String requestTime = System.currentTimeMillis() + "";
    private RecyclerView recyclerView;
    private PrinterAdapter adapter;
    private List<PrinterBean> printers;
    private SwipeRefreshLayout refreshLayout;
    private static PrinterFragment instance;
    private String shopId;

    /**
     * Codes: 1 is a network or parse failure, 2 means printers are ready, and 3 carries a server
     * error code in obj; the spinner is stopped for each.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            switch (msg.what) {
                case 1:
                    ToastUtils.showNetworkError(activity);
                    break;
                case 2:
                    // Replaces the adapter's contents with the latest list on every successful
                    // fetch.
                    adapter.setPrinters(printers);
                    break;
                case 3:
                    String errorMsg = (String) msg.obj;
                    ToastUtils.showErrorCode(activity, errorMsg);
                    break;
            }
        }
    };

    private void handlePrinterResponse(String response) {
        PrinterListBean printerListBean = new Gson().fromJson(response, PrinterListBean.class);
        // Any code other than "1" reaches the user two seconds later. For example, "-3001" arrives
        // as message 3 and goes through showErrorCode.
        if (printerListBean.code.equals("1")) {
            printers = printerListBean.data;
            handler.sendEmptyMessage(2);
        } else {
            Message msg = handler.obtainMessage();
            msg.obj = printerListBean.code;
            msg.what = 3;
            handler.sendMessageDelayed(msg, 2000);
        }
    }

    public static PrinterFragment getInstance() {
        if (instance == null) {
            instance = new PrinterFragment();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only clears the static field while it still refers to this instance.
        if (instance == this) {
            instance = null;
        }
    }

    private void requestPrinters() {
        // A fresh time for each call keeps the time field and the sign computed from it in step.
        requestTime = System.currentTimeMillis() + "";
        RequestBody body = new FormEncodingBuilder()
                .add("job", "ixvetor.print.list.get")
                .add("shop_id", shopId)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", requestTime)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.print.list.get", requestTime))
                .build();
        HttpUtils.postAsync("https://api.orders.example/index/index", body, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                // A body that cannot be read or parsed is reported the same way as a failed
                // connection.
                try {
                    String resStr = response.body().string();
                    Log.e("WirelessFragment.class", resStr);
                    handlePrinterResponse(resStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });

    }

    @Override
    public View createView() {
        View view = View.inflate(activity, R.layout.printer_fragment, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.rl_printer);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sl_refresh);
        return view;
    }

    @Override
    public void initData() {
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        printers = new ArrayList<>();
        requestPrinters();
        // The adapter starts with an empty list, and message 2 replaces it with the fetched
        // printers.
        adapter = new PrinterAdapter(activity, printers);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));
        recyclerView.setAdapter(adapter);
        // The spinner shows until the first handler message, and each pull calls requestPrinters
        // again.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestPrinters();
            }
        });
    }

}

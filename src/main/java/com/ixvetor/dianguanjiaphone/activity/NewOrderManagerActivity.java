/*
 * Shows today's order totals for the logged-in shop and links to the order list filtered by
 * channel. onCreate binds the views, reads SHOPID and TOKEN, works out today's start and end, and
 * posts a signed form request for the bill count. The OkHttp callback runs off the main thread and
 * parses the JSON there. It only stores dataList or errorInfo before sending a message code, and
 * messageHandler then updates the views or the login state on the main thread. Tapping one of the
 * three channel rows puts a status code into orderBundle and opens OrderManagerActivity.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.ProductSalesBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.FormatUtils;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 订单管理新建界面
 */

public class NewOrderManagerActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout titleBtnLayout;
    private TextView titleView;
    private TextView totalAllView;
    private TextView realPriceView;
    private TextView orderCountView;
    private TextView validNumView;
    private RelativeLayout shopInLayout;
    private RelativeLayout shopOutLayout;
    private RelativeLayout thirdLayout;
    private String token;
    private String shopId;
    /**
     * Server info text; it is set just before message 5 or 7 is sent and is shown by the handler
     * in a toast.
     */
    private String errorInfo;
    ProductSalesBean salesData;
    private List<ProductSalesBean.DataBean> dataList;
    private SharedPreferences prefs;
    private TextView lobbyNumView;
    private TextView takeoutNumView;
    private TextView thirdNumView;
    private String startDate = "";
    private String endDate = "";
    private SimpleDateFormat dateFormat;
    private LoadingDialog loadingDialog;

    /**
     * One bundle is reused for every row tap; the status key is overwritten each time, so only the
     * latest choice is carried.
     */
    Bundle orderBundle = new Bundle();

    private void initViews() {
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("订单管理");
        totalAllView = (TextView) findViewById(R.id.tv_total_all);
        realPriceView = (TextView) findViewById(R.id.tv_real_price);
        orderCountView = (TextView) findViewById(R.id.tv_order_count);
        validNumView = (TextView) findViewById(R.id.tv_valid_num);
        shopInLayout = (RelativeLayout) findViewById(R.id.rl_shop_in);
        shopOutLayout = (RelativeLayout) findViewById(R.id.rl_shop_out);
        thirdLayout = (RelativeLayout) findViewById(R.id.rl_third);
        lobbyNumView = (TextView) findViewById(R.id.tv_lobby_num);
        takeoutNumView = (TextView) findViewById(R.id.tv_takeout_num);
        thirdNumView = (TextView) findViewById(R.id.tv_third_num);
    }

    private void initData() {
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs,"TOKEN");

        // Formatting the current time with a date-only pattern and parsing it back drops the time
        // of day. A call at 15:42 gives today's date string, which parses to 00:00 of the same
        // day.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        String strDate= dateFormat.format(new Date());

        try {
            // Midnight is passed to FormatUtils.getDayBoundary with offset 0 for date_start and 1
            // for date_end; the request is sent only after both strings are set.
            startDate = FormatUtils.formatDateTime(FormatUtils.getDayBoundary(dateFormat.parse(strDate),0));
            endDate = FormatUtils.formatDateTime(FormatUtils.getDayBoundary(dateFormat.parse(strDate),1));
            requestOrderCount(startDate,endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void bindListeners() {
        titleBtnLayout.setOnClickListener(this);
        shopOutLayout.setOnClickListener(this);
        shopInLayout.setOnClickListener(this);
        thirdLayout.setOnClickListener(this);
    }

    /**
     * Created on the main thread, so it handles messages on the main looper; the network callback
     * only posts codes here and never touches views directly.
     */
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Code 1 covers both a transport failure and any exception thrown while reading or
                // parsing the response.
                case 1:
                    dismissLoading();
                    ToastUtils.showNetworkError(NewOrderManagerActivity.this);
                    break;
                case 4:
                    // Only the first data entry is read. Its total fills both amount views and
                    // all_count fills both count views, with the per-channel counts below.
                    if(dataList != null && !dataList.isEmpty()){
                        totalAllView.setText(dataList.get(0).getReal_all_total());
                        realPriceView.setText(dataList.get(0).getReal_all_total());
                        orderCountView.setText(dataList.get(0).getAll_count());
                        validNumView.setText(dataList.get(0).getAll_count());
                        lobbyNumView.setText(dataList.get(0).getLobby().getCount());
                        takeoutNumView.setText(dataList.get(0).getTakeout().getCount());
                        thirdNumView.setText(dataList.get(0).getThird().getCount());
                    }
                    break;
                case 5:
                    Toast.makeText(NewOrderManagerActivity.this, errorInfo, Toast.LENGTH_LONG).show();
                    break;
                // Code 7 means the server answered -3001. The stored token, auto-login flag,
                // credentials and shop are cleared before the screen jumps to LoginActivity and
                // shows the server's message.
                case 7:
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(NewOrderManagerActivity.this, LoginActivity.class, true);
                    Toast.makeText(NewOrderManagerActivity.this, errorInfo, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    private void parseOrderData(String loadString) {
        Gson gson = new Gson();
        salesData = gson.fromJson(loadString,ProductSalesBean.class);
        // Response codes are compared as strings: "1" is success, "-3001" leads to the login
        // reset, and anything else to a toast. A body that Gson maps to null throws here, and the
        // catch in onResponse turns it into message 1.
        if(salesData.getCode().equals("1")) {
            dataList = salesData.getData();
            messageHandler.sendEmptyMessage(4);
        }else if(salesData.getCode().equals("-3001")){
            errorInfo = salesData.getInfo();
            messageHandler.sendEmptyMessage(7);
        }else{
            errorInfo = salesData.getInfo();
            messageHandler.sendEmptyMessage(5);
        }
    }

    private void requestOrderCount( String startStr,String endStr) {
        // The same millisecond string goes into the time field and, together with the job name,
        // into Md5Utils.sign.
        String time =  System.currentTimeMillis()+"";
        HttpUtils.postAsync("https://api.store-service.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.order.bill.count")
                .add("shop_id", shopId)
                .add("date_start",startStr)
                .add("date_end",endStr)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time",time)
                .add("version","1.0")
                .add("sign",Md5Utils.sign("ixvetor.order.bill.count",time)).build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                messageHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The body can be read as a string only once, so the text is kept in ss and
                    // passed on.
                    String ss = response.body().string();
                    Log.e("TAG11111", ss);
                    parseOrderData(ss);
                } catch (Exception e) {
                    e.printStackTrace();
                    messageHandler.sendEmptyMessage(1);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The three channel rows send status "1" for rl_shop_out, "2" for rl_shop_in and "3" for
        // rl_third to OrderManagerActivity.
        switch (view.getId()){
            case R.id.title_btn_layout:
                this.finish();
                break;
            case R.id.rl_shop_out:
                orderBundle.putString("status","1");
                Jump.toActivity(this, OrderManagerActivity.class,orderBundle);
                break;
            case R.id.rl_shop_in:
                orderBundle.putString("status","2");
                Jump.toActivity(this, OrderManagerActivity.class,orderBundle);
                break;
            case R.id.rl_third:
                orderBundle.putString("status","3");
                Jump.toActivity(this, OrderManagerActivity.class,orderBundle);
                break;
        }
    }

    /**
     * Clearing the field after dismissing makes a second call do nothing.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(NewOrderManagerActivity.this);
        setContentView(R.layout.activity_new_order_manager);
        initViews();
        // initData already starts the network request. Its reply is handled on the main thread
        // only after onCreate returns, so the views are bound by then.
        initData();
        bindListeners();
    }
}

/*
 * Lists the orders of one table, whose number, name and area id arrive in the launching Intent,
 * and lets the user clear the table or go on to ordering for it. Each onResume requests the
 * table's orders. Replies are parsed on the callback thread, saved in fields and passed to the
 * handler as numbered messages, so views change only on the main thread. Clearing sends a table
 * update with status 1 and, on success, requests the orders again. A -3001 code on the order
 * request clears the saved login and opens the login screen.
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
import com.ixvetor.dianguanjiaphone.adapter.TableOrderListAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.BaseBean;
import com.ixvetor.dianguanjiaphone.bean.TableOrderListBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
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
import java.util.List;

public class TableOrderListActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backLayout;
    private TextView titleView;
    private PullToRefreshListView orderList;
    private String tableNumber;

    private SharedPreferences prefs;
    private String shopId;
    private String token;
    private String timestamp;
    private TableOrderListAdapter orderAdapter;
    /**
     * Written by handleOrdersResponse on the callback thread before message 1 is sent. Message 1
     * also handles a null value.
     */
    private List<TableOrderListBean.DataBean> orders;//台列表bean
    LoadingDialog loadingDialog;
    private TextView cleanText;
    private TextView toOrderText;
    private String tableName;
    private String areaId;
    private LinearLayout emptyLayout;
    /**
     * Server text for the -3001 case, toasted by message 3.
     */
    private String infoMessage;
    /**
     * Reused for the ordering-screen jump. Each jump overwrites table_number and table_name.
     */
    private Bundle extras = new Bundle();

    /**
     * Codes: 0 network or parse failure, 1 orders loaded, 2 other order error, 3 login expired, 4
     * table cleared, 5 clear failed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastUtils.showNetworkError(TableOrderListActivity.this);
                    hideLoading();
                    break;
                case 1:
                    try {
                        hideLoading();
                        // Both branches hand orders to the adapter, so a null or empty reply also
                        // replaces the old rows. Exceptions thrown here are caught and only
                        // printed.
                        if (null != orders && orders.size() > 0) {
                            emptyLayout.setVisibility(View.GONE);
                            orderAdapter.setOrders(orders);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                            orderAdapter.setOrders(orders);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    hideLoading();
                    break;
                case 3:
                    hideLoading();
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(TableOrderListActivity.this, LoginActivity.class, true);
                    Toast.makeText(TableOrderListActivity.this, infoMessage, Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    hideLoading();
                    Toast.makeText(TableOrderListActivity.this, "清台成功", Toast.LENGTH_SHORT).show();
                    // Reloads the same table so the cleared state appears. No loading dialog is
                    // opened for this reload.
                    loadOrders(tableNumber);
                    break;
                case 5:
                    hideLoading();
                    Toast.makeText(TableOrderListActivity.this, "清台失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        emptyLayout = (LinearLayout) findViewById(R.id.no_data);
        titleView.setText("桌台");
        cleanText = (TextView) findViewById(R.id.tv_clean);
        toOrderText = (TextView) findViewById(R.id.tv_to_order);
        orderList = (PullToRefreshListView) findViewById(R.id.prlv_nomal);
        // Pull-to-refresh is off. The list refreshes only through onResume and after a clear.
        orderList.setMode(PullToRefreshBase.Mode.DISABLED);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Fetches orders by table number with the signed form, where the sign comes from the job name
     * and the timestamp sent as time. Replies go to handleOrdersResponse. I/O failures and read or
     * parse exceptions become message 0.
     */
    private void loadOrders(String tableNumber) {
        timestamp = "" + System.currentTimeMillis();
        HttpUtils.postAsync("https://api.ordering.example/index/index",
                new FormEncodingBuilder()
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token", token)
                        .add("time", timestamp)
                        .add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.order.get.by.table", timestamp))
                        .add("job", "ixvetor.order.get.by.table")
                        .add("shop_id", shopId)
                        .add("table_number", tableNumber)
                        .build(),
                new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Response response) {
                        try {
                            String string = response.body().string();
                            handleOrdersResponse(string);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    /**
     * The extras are read only when table_number is present. Otherwise the three fields stay null
     * and the title keeps the text set in initViews. The adapter receives tableName, and the title
     * and list views come from initViews, so this must run after it.
     */
    private void initData() {
        Bundle extras = getIntent().getExtras();
        if (null != getIntent().getExtras() && getIntent().getExtras().getString("table_number") != null) {
            tableNumber = extras.getString("table_number", "");
            tableName = extras.getString("table_name", "");
            areaId = extras.getString("area_id", "");
            titleView.setText(tableName);
        }
        orderAdapter = new TableOrderListAdapter(this, tableName);
        orderList.setAdapter(orderAdapter);
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
    }

    /**
     * Code 1 stores the list and sends message 1. Code -3001 sends message 3 with the server info.
     * Any other code sends message 2, which only hides loading.
     */
    private void handleOrdersResponse(String string) {
        TableOrderListBean tableOrderListBean = new Gson().fromJson(string, TableOrderListBean.class);
        if (tableOrderListBean.getCode().equals("1")) {
            orders = tableOrderListBean.getData();
            handler.sendEmptyMessage(1);
        } else if (tableOrderListBean.getCode().equals("-3001")) {
            infoMessage = tableOrderListBean.getInfo();
            handler.sendEmptyMessage(3);
        } else {
            handler.sendEmptyMessage(2);
        }

    }

    private void bindListeners() {
        backLayout.setOnClickListener(this);
        cleanText.setOnClickListener(this);
        toOrderText.setOnClickListener(this);
    }

    /**
     * Only code 1 counts as cleared. Every other code sends message 5.
     */
    private void handleCleanResponse(String string) {
        BaseBean baseBean = new Gson().fromJson(string, BaseBean.class);
        if (baseBean.getCode().equals("1")) {
            handler.sendEmptyMessage(4);
        } else {
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * Sends a table update with status 1, passing the table number as table_id along with the name
     * and area id. Unlike the loaders, a read or parse exception becomes message 5 (clear failed)
     * rather than 0. An I/O failure still sends 0.
     */
    private void cleanTable() {
        timestamp = "" + System.currentTimeMillis();
        HttpUtils.postAsync("https://api.ordering.example/index/index",
                new FormEncodingBuilder()
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token", token)
                        .add("time", timestamp)
                        .add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.shop.table.update", timestamp))
                        .add("job", "ixvetor.shop.table.update")
                        .add("shop_id", shopId)
                        .add("table_id", tableNumber)
                        .add("table_name", tableName)
                        .add("area_id", areaId)
                        .add("status", "1")
                        .build(),
                new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Response response) {
                        try {
                            String string = response.body().string();
                            handleCleanResponse(string);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(5);
                        }
                    }
                });
    }

    /**
     * Creates the dialog lazily and reuses it until hideLoading clears the field.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    /**
     * Dismisses and nulls the dialog, so a later call does nothing and the next showLoading builds
     * a new one.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_clean:
                cleanTable();//清台
                break;
            case R.id.tv_to_order:
                //就跳转点餐页面
                extras.putString("table_number", tableNumber);
                extras.putString("table_name", tableName);
                Jump.toActivity(TableOrderListActivity.this, DianZongGuanActivity.class, extras);
                break;

            case R.id.title_btn_layout:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Runs initViews, then initData, then bindListeners. initData writes the title and sets the
     * adapter on views found by initViews.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_table_list);
        initViews();
        initData();
        bindListeners();
    }

    /**
     * Refetches orders on every return, so coming back from the ordering screen shows the current
     * list. The reply is handled on the main thread only after this method returns, so the dialog
     * opened here is showing before message 1 can hide it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadOrders(tableNumber);
        showLoading();
    }
}

/*
 * Shows the shop's cashier list. initData reads the shop id and token from shared prefs, and
 * requestCashiers posts a signed "employee.list" form. The HTTP callback parses the JSON body with
 * Gson, stores the list, and posts a result code to the handler, which fills the adapter or shows
 * the empty layout. Tapping a row packs that cashier's name, status, id and shops into a Bundle
 * and opens AddCashierActivity; the title's right button opens the same screen without extras.
 * onResume requests the list again, so coming back from that screen reloads it.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.CashierAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.CashierListBean;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CashierManagerActivity extends BaseActivity implements View.OnClickListener {

    private SharedPreferences prefs;
    private String token;
    private String shopId;
    private TextView rightButton;
    private LinearLayout backLayout;
    private TextView titleView;
    private PullToRefreshListView listView;
    private String errorInfo;
    private LoadingDialog loadingDialog;
    private String time;
    /**
     * Set by parseResponse and read by the handler and the row click listener; it stays null until
     * a response with code "1" arrives.
     */
    private List<CashierListBean.DataBean> cashiers;
    private CashierAdapter adapter;
    private LinearLayout noDataView;

    /**
     * One Bundle is shared by every row tap, so each tap overwrites the same keys before the
     * Bundle is passed on.
     */
    Bundle args = new Bundle();

    /**
     * Result codes posted from the request path: 0 is a transport failure or an exception while
     * reading or parsing, 1 is server code "1" with cashiers set, and 2 is any other server code.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    dismissLoading();
                    ToastUtils.showNetworkError(CashierManagerActivity.this);
                    break;
                case 1:
                    dismissLoading();
                    // A null or empty list only shows the no-data layout; setCashiers is not
                    // called, so the adapter keeps whatever rows it already had.
                    if (cashiers != null && cashiers.size()>0) {
                        adapter.setCashiers(cashiers);
                        noDataView.setVisibility(View.GONE);
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    dismissLoading();
                    break;
            }
        }
    };

    private void initViews(){
        rightButton = (TextView) findViewById(R.id.tv_right);
        backLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        noDataView = (LinearLayout) findViewById(R.id.no_data);
        noDataView.setVisibility(View.GONE);

        listView = (PullToRefreshListView) findViewById(R.id.prlv_nomal);
        // DISABLED turns off both pull gestures, so the list is reloaded only by the requests from
        // initData and onResume.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        adapter = new CashierAdapter(this);
        listView.setAdapter(adapter);

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("添加收银员");

        titleView.setText("收银员管理");


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the header row (position 0) gives index -1. That throws, and the catch
                // below swallows it, so nothing opens; a null realname or shop field ends the same
                // way.
                try {
                    // position is offset by one for the list's header view
                    args.putString("real", cashiers.get(position-1).getRealname());
                    args.putString("status", cashiers.get(position-1).getStatus());
                    args.putString("id", cashiers.get(position-1).getId());
                    // Turns an array-like string into a list. For example, ["3","7"] loses its
                    // quotes and brackets to become 3,7, which splits into 3 and 7.
                    String sss = cashiers.get(position-1).getShop().replace("\"", "").replace("[", "").replace("]", "");
                    String[] compIds = sss.split(",");
                    ArrayList<String> compIdList = new ArrayList<String>(Arrays.asList(compIds));
                    args.putStringArrayList("shop", compIdList);
                    Jump.toActivity(CashierManagerActivity.this, AddCashierActivity.class, args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called from the HTTP callback; it only stores fields and posts a message, so all view work
     * happens in the handler. A body that is not JSON, or a null code, throws here and the caller
     * reports it as code 0.
     */
    private void parseResponse(String response){
        Gson gson = new Gson();
        CashierListBean cashierListBean = gson.fromJson(response, CashierListBean.class);
        if (cashierListBean.getCode().equals("1")) {
            cashiers = cashierListBean.getData();
            handler.sendEmptyMessage(1);

        } else {
            errorInfo = cashierListBean.getInfo();
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * shopId and token must be loaded before requestCashiers, which sends both as form fields.
     */
    private void initData(){
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");

        requestCashiers();
    }

    private void bindListeners(){
        backLayout.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    private void requestCashiers(){
        String job = "ixvetor.employee.list";
        // One timestamp string is both sent as the time field and fed to the signature, so the two
        // always match.
        time = "" + System.currentTimeMillis();
        String sign = Md5Utils.sign(job, time);
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("job", job)
                .add("shop_id", shopId)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", time)
                .add("version", "1.0")
                .add("sign", sign);
        // Both failure paths post code 0, so the user sees the network-error toast whether the
        // connection failed or the body could not be read or parsed.
        HttpUtils.postAsync("https://api.shop.example/index/index", builder.build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String response1 = response.body().string();
                    Log.e("TAG", response1);
                    parseResponse(response1);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Drops the reference after dismissing, so later calls (one per handler message) do nothing.
     */
    private void dismissLoading(){
        if(loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_btn_layout:
                finish();
                break;
            case R.id.tv_right:
                Jump.toActivity(this, AddCashierActivity.class);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_nomal_lv);
        // initViews must follow setContentView because it finds views by id. It must also come
        // before initData, so the adapter and empty layout exist when the handler uses them.
        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes back to the foreground, for example after returning from
        // AddCashierActivity.
        requestCashiers();
    }
}

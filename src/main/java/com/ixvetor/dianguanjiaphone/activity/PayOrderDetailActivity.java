/*
 * Lists the shop's orders for one pay type within a date range, both taken from the launching
 * intent's extras, in pages of ten fetched from the server. The first load and each pull-down
 * request page 1 and replace the list, while a pull-up advances pageNo and appends the next page.
 * Network callbacks parse the JSON off the main thread and post numbered messages, and the handler
 * updates the adapter, the empty view and the pull-to-refresh state. Code -3001 clears the stored
 * login and returns to the login screen.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.PayOrderAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.PayOrderBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

public class PayOrderDetailActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2 {
    private ImageView backImage;
    private PullToRefreshListView listView;
    private SharedPreferences prefs;
    private PayOrderAdapter adapter;
    private TextView titleText;
    private Bundle extras;
    private String dateStart;
    private String dateEnd;
    private String payType;
    private String token;
    private String shopId;
    private String errorMsg;
    private LinearLayout titleBtnLayout;
    /**
     * Page size sent with every request; pageNo starts at 1 and holds the last page requested.
     */
    private int pageSize = 10;
    private int pageNo = 1;
    private RelativeLayout emptyLayout;
    private LoadingDialog loadingDialog;
    /**
     * Codes: 1 append a page, 2 replace with a first page, 3 session expired, 4 request or server
     * error. Cases 1, 2 and 4 also end the refresh animation.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    dismissLoading();
                    listView.onRefreshComplete();
                    // Appended pages are added without any empty check; only a first page toggles
                    // the empty view.
                    List orders1 = (List) msg.obj;
                    adapter.addOrders(orders1);
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    dismissLoading();
                    listView.onRefreshComplete();
                    List orders = (List) msg.obj;
                    // An empty or missing first page shows the empty view, and the adapter is not
                    // updated in that case.
                    if(orders==null||orders.size()==0){
                        emptyLayout.setVisibility(View.VISIBLE);
                    }else {
                        adapter.setOrders(orders);
                        adapter.notifyDataSetChanged();
                        emptyLayout.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    dismissLoading();
                    // Token, auto-login flag, credentials and shop are cleared before jumping to
                    // login.
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME","");
                    Jump.toActivity(PayOrderDetailActivity.this, LoginActivity.class, true);
                    Toast.makeText(PayOrderDetailActivity.this,errorMsg,Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    dismissLoading();
                    listView.onRefreshComplete();
                    Toast.makeText(PayOrderDetailActivity.this,"请求错误，请重试",Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };


    private void initViews() {

        titleText = (TextView)findViewById(R.id.tv_title);
        backImage = (ImageView)findViewById(R.id.im_back);
        emptyLayout=(RelativeLayout)findViewById(R.id.rl_nodata);
        emptyLayout.setVisibility(View.GONE);
        listView = (PullToRefreshListView)findViewById(R.id.pr_lv);
        // BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
        // onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        //标题栏退出按钮
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleBtnLayout.setOnClickListener(this);
    }
    //解析订单请求数据
    private void handleOrdersResponse(final String responseStr,int type) {
        Log.i("*************",responseStr);
        Gson gson = new Gson();
        PayOrderBean payOrderBean = gson.fromJson(responseStr, PayOrderBean.class);
        // Example: code "1" with type 1 posts 2 carrying data, and with type 2 posts 1; "-3001"
        // saves info and posts 3; any other code posts 4.
        if(payOrderBean.getCode().equals("1")){
            Message message = handler.obtainMessage();
            if(type==1){
                message.what=2;
            }else {
                message.what = 1;
            }
            message.obj = payOrderBean.getData();
            handler.sendMessage(message);
        }else if(payOrderBean.getCode().equals("-3001")){
            errorMsg=payOrderBean.getInfo();
            handler.sendEmptyMessage(3);
        }else{
            handler.sendEmptyMessage(4);
        }
    }
    private void initData(){

        backImage.setOnClickListener(this);

        // Pay type and dates are read only when the extras are not empty; otherwise the fields
        // keep their default null values.
        if(!getIntent().getExtras().isEmpty()) {
            extras = getIntent().getExtras();
            payType = extras.getString("pay_type");
            // Known pay types map to their display titles, and any other value gets the
            // cash-on-delivery title.
            if(payType.equals("Alipay")){
                titleText.setText("支付宝");
            }else if(payType.equals("Wechat")){
                titleText.setText("微信");
            }else if(payType.equals("Balance")){
                titleText.setText("余额");
            }else if(payType.equals("Cash")){
                titleText.setText("现金");
            }else {
                titleText.setText("货到付款");
            }
            dateStart = extras.getString("date_start");
            dateEnd = extras.getString("date_end");
        }

        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        // Token and shop id are read once per screen and sent with every page request.
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        adapter = new PayOrderAdapter(PayOrderDetailActivity.this);
        listView.setAdapter(adapter);
        showLoading();
        // The first load uses type 1 so its response replaces the list.
        requestOrders(dateStart,dateEnd,pageSize,pageNo,1);
    }

    private void showLoading() {
        if(loadingDialog==null){
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }
    /**
     * Nulling the dialog means the next showLoading creates a fresh one.
     */
    private void dismissLoading() {
        if(loadingDialog!=null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    // 下拉刷新：从第一页重新加载
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resetting to page 1 makes later pull-ups count from the start again.
        pageNo=1;
        requestOrders(dateStart,dateEnd,pageSize,pageNo,1);
    }

    /**
     * The parameters shadow the fields of the same name, so the page sent is whatever the caller
     * passes.
     */
    public void requestOrders(String dateStart, String dateEnd, int pageSize,int pageNo,final int type){
        // One timestamp is sent as "time" and also signed together with the job name.
        String timestamp = System.currentTimeMillis()+"";
        HttpUtils.postAsync("https://api.shop-service.example/index/index", new FormEncodingBuilder()
                        .add("job", "ixvetor.order.get.by.paytype")
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token",token)
                        .add("time", timestamp)
                        .add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.order.get.by.paytype", timestamp))
                        .add("shop_id",shopId)
                        .add("pay_type",payType)
                        .add("date_start", dateStart)
                        .add("date_end", dateEnd)
                        .add("page_size", pageSize+"")
                        .add("page_no", pageNo+"")
                        .build(), new Callback() {

                    @Override
                    public void onFailure(Request request, IOException e) {
                        // Transport failures are handled here directly, not through the handler,
                        // and do not change pageNo back.
                        runOnUiThread(new Runnable() { public void run() { // onFailure runs off the UI thread
                        dismissLoading();
                        listView.onRefreshComplete();
                        Toast.makeText(PayOrderDetailActivity.this,"网络错误，请重试",Toast.LENGTH_LONG).show();
                        }});
                    }

                    @Override
                    public void onResponse(Response response) {
                        try {
                            String responseStr = response.body().string();
                            handleOrdersResponse(responseStr,type);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Read or parse failures go through case 4, the same as a server error
                            // code.
                            handler.sendEmptyMessage(4);
                        }
                    }
                }
        );

    }

    // 上拉加载：请求下一页
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Example: after the first load pageNo is 1; a pull-up sends page_no "2" with page_size
        // "10" and type 2, so the results are appended.
        pageNo++;
        requestOrders(dateStart,dateEnd,pageSize,pageNo,2);
    }

    @Override
    public void onClick(View view) {
        // The back image and the title bar area both close the screen.
        switch (view.getId()){
            case R.id.im_back:
                finish();
                break;
            case R.id.title_btn_layout:
                finish();
                break;
        }
    }



    @Override
    protected void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_order);
        MyApplication.getInstance().addActivity(this);
        // initViews must run first because initData uses titleText, listView and backImage.
        initViews();
        initData();
    }
}

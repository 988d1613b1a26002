/*
 * Loads today's order totals for the stored shop and shows them, with six tiles that open detailed
 * statistics screens. After onCreate finds the views, initData reads the shop id and token,
 * derives today's start and end times, posts a signed form request and shows a loading dialog. The
 * OkHttp callback runs off the main thread, so it only parses the reply and sends a message code;
 * the handler then hides the dialog and fills the totals, shows an error toast, or on a session
 * error wipes the stored login and opens LoginActivity.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.StatiscDayDataBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.FormatUtils;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.DateUtils2;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

/**
 * 统计分析
 */

public class StatisticsActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout titleBackLayout;
    private TextView titleView;
    private TextView totalSaleView,totalRealView,totalNumView,effectNumView,outPriceView,numView,peopleNumView,dayPriceView,dayNumView,
    dayTableView,dayRealView,dayProductView,dayCashierView;
    private LinearLayout llDayProduct,llDayRealPrice,llDayNum,llDayCashier,llDayPrice,llDayTable;
    private Calendar calendar;
    /**
     * errorInfo and dataBean are written by parseResponse on the OkHttp thread just before a
     * message is sent, and read by the handler on the main thread when that message arrives.
     */
    String errorInfo;
    StatiscDayDataBean.DataBean dataBean;
    private String shopId, token;
    private SharedPreferences prefs;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_statistics);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        titleBackLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        totalSaleView = (TextView) findViewById(R.id.tv_total_sale);
        totalRealView = (TextView) findViewById(R.id.tv_total_real);
        totalNumView = (TextView) findViewById(R.id.tv_total_num);
        effectNumView = (TextView) findViewById(R.id.tv_effect_num);
        outPriceView = (TextView) findViewById(R.id.tv_out_price);
        numView = (TextView) findViewById(R.id.tv_num);
        peopleNumView = (TextView) findViewById(R.id.tv_people_num);
        dayPriceView = (TextView) findViewById(R.id.tv_day_price);
        dayNumView = (TextView) findViewById(R.id.tv_day_num);
        dayTableView = (TextView) findViewById(R.id.tv_day_table);
        dayRealView = (TextView) findViewById(R.id.tv_day_real);
        dayProductView = (TextView) findViewById(R.id.tv_day_product);
        dayCashierView = (TextView) findViewById(R.id.tv_day_cashier);

        llDayProduct = (LinearLayout) findViewById(R.id.ll_day_product);//热销单品
        llDayRealPrice = (LinearLayout) findViewById(R.id.ll_day_real_price);//销售实收
        llDayNum = (LinearLayout) findViewById(R.id.ll_day_num);//订单来源
        llDayCashier = (LinearLayout) findViewById(R.id.ll_day_cashier);//明星服务员
        llDayPrice = (LinearLayout) findViewById(R.id.ll_day_price);//营业日报
        llDayTable = (LinearLayout) findViewById(R.id.ll_day_table);//单量统计
        titleView.setText("统计分析");

    }

    /**
     * Runs on the main thread and does all UI work for the request. Message codes: 0 network or
     * parsing failure, 1 success with dataBean filled, 2 server error with errorInfo, 3 expired
     * session with errorInfo.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    hideLoading();
                    ToastUtils.showNetworkError(StatisticsActivity.this);
                    break;

                case 1:
                    hideLoading();
                    totalRealView.setText(dataBean.getTotal_real());
                    totalSaleView.setText(dataBean.getTotal_all());
                    totalNumView.setText(dataBean.getNum_all());
                    effectNumView.setText(dataBean.getNum_valid());
                    outPriceView.setText(dataBean.getNot_pay_total());
                    // Paid and unpaid counts share one view; for example 12 paid and 3 unpaid
                    // shows as 12/3.
                    numView.setText(dataBean.getNum_already_pay()+"/"+dataBean.getNum_not_pay());
                    // An empty people count from the server is shown as 0 instead of a blank
                    // field.
                    peopleNumView.setText(dataBean.getNum_people().equals("")?"0":dataBean.getNum_people());
                    break;
                case 2:
                    hideLoading();
                    Toast.makeText(StatisticsActivity.this,errorInfo,Toast.LENGTH_SHORT).show();
                    break;

                case 3:
                    // clear the saved login and return to the login screen
                    hideLoading();
                    SharedPrefsUtils.putString(prefs,"TOKEN","");
                    SharedPrefsUtils.putBoolean(prefs,"ISAUTOLOGIN",false);
                    SharedPrefsUtils.putString(prefs,"USERNAME","");
                    SharedPrefsUtils.putString(prefs,"PASSWORD","");
                    SharedPrefsUtils.putString(prefs,"SHOPID","");
                    SharedPrefsUtils.putString(prefs,"SHOPNAME","");
                    // Leaves for the login screen once every stored login field is blanked and
                    // auto-login is off; the server's info text is then toasted with this activity
                    // as context.
                    Jump.toActivity(StatisticsActivity.this,LoginActivity.class,true);
                    Toast.makeText(StatisticsActivity.this,errorInfo,Toast.LENGTH_LONG).show();
                    break;

                default:break;
            }
        }
    };

    // 解析
    private void parseResponse(String responseStr) {
        // Branches on the response code: 1 is success, -3001 is treated as an invalid session, any
        // other code as a server error. Malformed JSON or a missing code throws, and onResponse
        // catches that and sends message 0, so the user sees the network error toast.
        Gson gson=new Gson();
        StatiscDayDataBean dayBean=gson.fromJson(responseStr,StatiscDayDataBean.class);
        if (dayBean.getCode().equals("1")){
            dataBean=dayBean.getData();
            handler.sendEmptyMessage(1);
        }else if (dayBean.getCode().equals("-3001")){
            errorInfo = dayBean.getInfo();
            handler.sendEmptyMessage(3);
        }else {
            errorInfo = dayBean.getInfo();
            handler.sendEmptyMessage(2);
        }
    }

    // 请求数据
    private void requestStatistics(String dateStart, String dateEnd) {
        // The same millisecond timestamp goes into the sign computation and the time field, so it
        // is computed once and reused; Md5Utils.sign takes the job name and this time.
        String time=System.currentTimeMillis()+"";
        String sign= Md5Utils.sign("ixvetor.order.count.by.day",time);
        HttpUtils.postAsync("https://api.service.example/index/index", new FormEncodingBuilder().add("job","ixvetor.order.count.by.day").add("shop_id",shopId)
                .add("date_start",dateStart).add("date_end",dateEnd).add("appid", "YOUR_APP_ID").add("access_token",token)
                .add("time",time).add("version","1.0").add("sign",sign).build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Any transport failure maps to message 0, hiding the dialog and showing the
                // network error toast.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The body is read and parsed on the callback thread; only messages cross to
                    // the main thread.
                    String responseStr=response.body().string();
                    Log.e("TAG11111",responseStr);
                    parseResponse(responseStr);
                }catch (Exception e){
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    private void initData() {
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        calendar=Calendar.getInstance();
        Date date= DateUtils2.parseDate(FormatUtils.formatDate(calendar.getTime()));
        // Start and end come from getDayBoundary with offsets 0 and 1 on today's date, and are
        // sent as date_start and date_end.
        String start=FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date,0));
        String end=FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date,1));
        requestStatistics(start,end);
        // Calling showLoading after starting the request works because the result reaches the UI
        // only through the main-thread handler, which cannot run until this onCreate call returns,
        // so the dialog is always shown before hideLoading dismisses it.
        showLoading();
    }

    private void initListener() {
        titleBackLayout.setOnClickListener(this);
        llDayProduct.setOnClickListener(this);
        llDayRealPrice.setOnClickListener(this);
        llDayNum.setOnClickListener(this);
        llDayCashier.setOnClickListener(this);
        llDayPrice.setOnClickListener(this);
        llDayTable.setOnClickListener(this);
    }



    /**
     * The dialog is built lazily and hideLoading drops the reference, so each showLoading after a
     * hide creates a new dialog.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        // The null check makes a second hide, or one with no dialog shown, do nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Each of the six statistics tiles opens its own detail activity and the title layout
        // closes this screen; ids without a case are ignored.
        switch (v.getId()){
            case R.id.title_btn_layout:
                finish();
                break;

            case R.id.ll_day_product:
                Jump.toActivity(StatisticsActivity.this,HotProductActivity.class);
                break;

            case R.id.ll_day_real_price:
                Jump.toActivity(StatisticsActivity.this,PaymentActivity.class);
                break;

            case R.id.ll_day_num:
                Jump.toActivity(StatisticsActivity.this,OrderFromActivity.class);
                break;

            case R.id.ll_day_cashier:
                Jump.toActivity(StatisticsActivity.this,StarCashierActivity.class);
                break;

            case R.id.ll_day_price:
                Jump.toActivity(StatisticsActivity.this,BusinessDailyActivity.class);
                break;

            case R.id.ll_day_table:
                Jump.toActivity(StatisticsActivity.this,NumStatisticActivity.class);
                break;

        }
    }
}

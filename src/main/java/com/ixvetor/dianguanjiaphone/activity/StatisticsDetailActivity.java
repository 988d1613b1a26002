/*
 * Loads today's bill count summary for the stored shop into four figures and links to sales,
 * product, payment and count statistics screens. onCreate registers the activity and finds the
 * views, then initData reads the shop id and token, posts a signed request for today and shows a
 * loading dialog. The OkHttp callback parses the reply off the main thread and sends a message
 * code to the handler, which hides the dialog and fills the figures, shows a network error toast,
 * or on a session error clears the stored login and opens LoginActivity.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.ProductSalesBean;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StatisticsDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageView backView;
    private String shopId;
    private String token;
    private SharedPreferences prefs;
    private LinearLayout salesLayout,productLayout,payLayout,numLayout;
    private LinearLayout titleBackLayoutView;
    private TextView validAllView,receiverAllView,perSalesView,orderNumView;
    private String errorInfo;
    private LoadingDialog loadingDialog;
    /**
     * Written by parseResponse on the callback thread before message 2 is sent and read by the
     * handler when it arrives; holds the response's data list.
     */
    List<ProductSalesBean.DataBean> salesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_detail);
        MyApplication.getInstance().addActivity(this);
        initView();
        initData();

    }



    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes: 1 network or parsing failure, 2 success with salesList set, 3 any
            // other server code, 7 expired session with errorInfo set.
            switch (msg.what){
                case 1:
                    hideLoading();
                    ToastUtils.showNetworkError(StatisticsDetailActivity.this);
                    break;

                case 2:
                    hideLoading();
                    // Only the first entry of the list is shown; a null or empty list leaves the
                    // four views as they were.
                    if (salesList!=null && !salesList.isEmpty()){
                        perSalesView.setText(salesList.get(0).getReal_all_total());
                        orderNumView.setText(salesList.get(0).getAll_count());
                        receiverAllView.setText(salesList.get(0).getAll_count());
                        validAllView.setText(salesList.get(0).getAll_count());
                    }

                    break;
                case 7:
                    hideLoading();
                    // clear the saved login and return to the login screen
                    SharedPrefsUtils.putString(prefs,"TOKEN","");
                    SharedPrefsUtils.putBoolean(prefs,"ISAUTOLOGIN",false);
                    SharedPrefsUtils.putString(prefs,"USERNAME","");
                    SharedPrefsUtils.putString(prefs,"PASSWORD","");
                    SharedPrefsUtils.putString(prefs,"SHOPID","");
                    SharedPrefsUtils.putString(prefs,"SHOPNAME","");
                    Jump.toActivity(StatisticsDetailActivity.this,LoginActivity.class,true);
                    Toast.makeText(StatisticsDetailActivity.this,errorInfo,Toast.LENGTH_LONG).show();
                    break;
                // Other server codes only close the dialog; errorInfo is not set for them and no
                // message is shown.
                case 3:
                    hideLoading();
                    break;

                default:break;
            }
        }
    };


    private void initData() {
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        // Both ends of the range are the same yyyy-MM-dd string for today in the device's default
        // time zone, so the request covers a single calendar day.
        String dateStart=new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String dateEnd=dateStart;
        requestDetail(dateStart,dateEnd);
        // The title layout is wired here rather than in initView; onClick handles its id by
        // finishing the activity.
        titleBackLayoutView = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleBackLayoutView.setOnClickListener(this);
        // Showing the dialog after the request starts works because replies reach the UI only
        // through the main-thread handler, which runs after onCreate returns.
        showLoading();
    }

    // 解析
    private void parseResponse(String responseStr) {
        Gson gson=new Gson();
        ProductSalesBean salesBean=gson.fromJson(responseStr,ProductSalesBean.class);
        // Code 1 is success, -3001 an invalid session, anything else goes to message 3. Malformed
        // JSON or a missing code throws, and onResponse catches that and sends message 1.
        if (salesBean.getCode().equals("1")){
            salesList=salesBean.getData();
            handler.sendEmptyMessage(2);
        }else if (salesBean.getCode().equals("-3001")){
            errorInfo=salesBean.getInfo();
            handler.sendEmptyMessage(7);
        }else {
            handler.sendEmptyMessage(3);
        }
    }

    // 请求数据
    private void requestDetail(String dateStart, String dateEnd) {
        // One timestamp feeds both the signature, made from the job name and this time, and the
        // time field.
        String time=System.currentTimeMillis()+"";
        String sign= Md5Utils.sign("ixvetor.order.bill.count",time);
        HttpUtils.postAsync("https://api.service.example/index/index", new FormEncodingBuilder().add("job","ixvetor.order.bill.count").add("shop_id",shopId)
                .add("date_start",dateStart).add("date_end",dateEnd).add("appid", "YOUR_APP_ID").add("access_token",token)
                .add("time",time).add("version", "1.0").add("sign",sign).build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Transport failures and exceptions while reading or parsing both map to message
                // 1.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String responseStr=response.body().string();
                    Log.e("TAG11111",responseStr);
                    parseResponse(responseStr);
                }catch (Exception e){
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    private void initView() {

        titleView= (TextView) findViewById(R.id.tv_title);
        backView= (ImageView) findViewById(R.id.im_back);
        titleView.setText("统计分析");
        // The back image has its own listener that finishes the activity, separate from the shared
        // onClick below.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        salesLayout= (LinearLayout) findViewById(R.id.ll_xiaoshou);
        productLayout= (LinearLayout) findViewById(R.id.ll_product);
        payLayout= (LinearLayout) findViewById(R.id.ll_pay);
        numLayout= (LinearLayout) findViewById(R.id.ll_num);

        validAllView = (TextView) findViewById(R.id.tv_valid_all);
        receiverAllView = (TextView) findViewById(R.id.tv_receiver_all);
        perSalesView = (TextView) findViewById(R.id.tv_per_sales);
        orderNumView = (TextView) findViewById(R.id.tv_order_num);

        salesLayout.setOnClickListener(this);
        productLayout.setOnClickListener(this);
        payLayout.setOnClickListener(this);
        numLayout.setOnClickListener(this);

    }

    /**
     * Created lazily; hideLoading drops the reference, so each show after a hide builds a new
     * dialog, and a repeated hide does nothing.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Each of the four statistics tiles opens its screen and the title layout closes this one;
        // other ids are ignored.
        switch (v.getId()){
            case R.id.ll_xiaoshou:
                Jump.toActivity(StatisticsDetailActivity.this,SalesStatisticActivity.class);
                break;
            case R.id.ll_product:
                Jump.toActivity(StatisticsDetailActivity.this,HotProductActivity.class);
                break;
            case R.id.ll_pay:
                Jump.toActivity(StatisticsDetailActivity.this,PayStatisticActivity.class);
                break;
            case R.id.ll_num:
                Jump.toActivity(StatisticsDetailActivity.this,NumStatisticActivity.class);
                break;
            case R.id.title_btn_layout:
                finish();
                break;
            default:break;
        }
    }
}

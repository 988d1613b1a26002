/*
 * Shows one cashier record or one refund record fetched from the server by the order number passed
 * in the intent extras, and prints it as a receipt. onCreate runs initViews, which finds the views
 * and binds BlueToothConnService, then initData, which reads the stored session values and starts
 * one request, then bindListeners. The HTTP callbacks parse the JSON with Gson into recordData or
 * backOrderData and post a numeric code to messageHandler, which dismisses the loading dialog and
 * fills the views. Printing uses either the SUNMI V1 ReceiptPrinter or the BluetoothPrinter that
 * the bound service hands over through its status callback.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.RebackOrderBean;
import com.ixvetor.dianguanjiaphone.bean.RecordDetailBean;
import com.ixvetor.dianguanjiaphone.printer.ReceiptPrinter;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.BlueToothConnService;
import com.ixvetor.dianguanjiaphone.utils.BluetoothPrinter;
import com.ixvetor.dianguanjiaphone.utils.DateUtils2;
import com.ixvetor.dianguanjiaphone.utils.FormatUtils;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.OrderLabelUtils;
import com.ixvetor.dianguanjiaphone.utils.PreferenceHelper;
import com.ixvetor.dianguanjiaphone.utils.PrintCommands;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class RecordDetailActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout titleBtnLayout;
    private TextView titleView;
    private ImageView statusImage;
    private TextView shopNameView;
    private TextView priceView;
    private TextView trackingNumView;
    private TextView timeView;
    private TextView payWayView;
    private TextView totalView;
    private TextView exactPriceView;
    private TextView completeView;
    private TextView backView;
    private RelativeLayout layoutBackPrice;
    private TextView tvBackPrice;

    private TextView cashierView;

    private LoadingDialog loadingDialog;
    private SharedPreferences prefs;
    /**
     * Written from the refund-list callback and read later by messageHandler case 3. It stays null
     * if the response code is not "1".
     */
    private RebackOrderBean.DataBean backOrderData;
    /**
     * Written from the order-info callback and read by messageHandler case 1, by print on the
     * SUNMI path, and by the back button, which passes it to BackCashActivity.
     */
    private RecordDetailBean.DataBean recordData;
    private String shopId;
    private String token;

    private String orderNo;
    private String userName;
    private String errorInfo;
    private String shopName;

    /**
     * Stays 0 until initData finds an orderNo extra, then comes from the "type" extra with a
     * default of 1. The value 2 selects the refund-list request, and only 1 lets the back button
     * open BackCashActivity.
     */
    private int type = 0;

    private boolean initialized = true;
    /**
     * Reused to carry recordData to BackCashActivity. It is separate from the local intent bundle
     * in initData.
     */
    private Bundle bundle = new Bundle();
    /** The printer object used for the communication with the bluetooth device */
    private BluetoothPrinter printer = null;

    /**
     * Fills the shared views from a refund record. A status of "3" shows the success icon and any
     * other value shows the in-progress icon. The refund row is made visible with getMoney, while
     * the total and exact price both show getPay_money. payWayView is left unchanged here.
     */
    private void showBackOrder(RebackOrderBean.DataBean data) {

        userName_setText();
        shopNameView.setText(shopName);
        priceView.setText(data.getPay_money());
        trackingNumView.setText(data.getOut_trade_no());
        timeView.setText(DateUtils2.formatDateTime(data.getCreate_time()));
        if (data.getStatus().equals("3")){
            statusImage.setImageResource(R.mipmap.back_sucess);
        }else{
            statusImage.setImageResource(R.mipmap.back_in);
        }

        totalView.setText("￥" +data.getPay_money());
        exactPriceView.setText("￥" + data.getPay_money());
        layoutBackPrice.setVisibility(View.VISIBLE);
        tvBackPrice.setText("￥" + data.getMoney());
    }


    /**
     * Fills the views from a cashier record. A status of "0" shows the unpaid icon and any other
     * value shows the paid icon. The refund row is hidden because this record type has no refund
     * amount.
     */
    private void showRecordDetail(RecordDetailBean.DataBean data) {

        userName_setText();
        shopNameView.setText(shopName);
        priceView.setText(data.getPay_money());
        trackingNumView.setText(data.getOrder_no());
        payWayView.setText(OrderLabelUtils.getPaymentName(data.getPay_way()));
        timeView.setText(DateUtils2.formatDateTime(data.getCreate_time()));
        if (data.getStatus().equals("0")){
            statusImage.setImageResource(R.mipmap.weizhifu);
        }else{
            statusImage.setImageResource(R.mipmap.yizhifu);
        }
        layoutBackPrice.setVisibility(View.GONE);
        totalView.setText("￥" +data.getPay_money());
        exactPriceView.setText("￥" + data.getPay_money());

    }
    private void userName_setText() {
        cashierView.setText(userName);
    }
    /**
     * Sends raw bytes to the connected bluetooth printer.
     */
    private void writeBytes(byte[] res) {

        if (res.length >0){
            printer.write(res);
        }

    }
    /**
     * Opened on the "initUserData" preferences file in initViews. It supplies manufacturer and
     * model to initData and "size" to printReceipt.
     */
    private PreferenceHelper spHelper;

    /**
     * Together with model, read in initData and checked in print: "SUNMI" plus a model containing
     * "V1" selects the built-in printer. The default "" sends printing to the bluetooth path.
     */
    private String manufacturer;
    private String model;
    /**
     * Must run before initData, which reads through spHelper. BIND_AUTO_CREATE starts the service
     * if needed, and the binder arrives later in serviceConnection.onServiceConnected.
     */
    private void initViews() {
        spHelper = new PreferenceHelper(this, "initUserData");

        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);

        statusImage = (ImageView) findViewById(R.id.iv_order_status);
        shopNameView = (TextView) findViewById(R.id.tv_shop_name);
        priceView = (TextView) findViewById(R.id.tv_order_price);
        trackingNumView = (TextView) findViewById(R.id.tv_order_tracking_num);
        timeView = (TextView) findViewById(R.id.tv_order_time);
        cashierView = (TextView)findViewById(R.id.tv_casher);
        payWayView = (TextView) findViewById(R.id.tv_pay_way);
        totalView = (TextView) findViewById(R.id.tv_total_all);
        exactPriceView = (TextView) findViewById(R.id.tv_order_exact_price);
        completeView = (TextView) findViewById(R.id.tv_complete);
        backView = (TextView) findViewById(R.id.tv_back);
        tvBackPrice = (TextView) findViewById(R.id.tv_back_price);
        layoutBackPrice = (RelativeLayout) findViewById(R.id.rl_back_price);

        titleView.setText("收银详情");

        Intent i = new Intent(this, BlueToothConnService.class);
        bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Runs on the HTTP callback thread, so it only stores results and signals messageHandler. With
     * code "1" it keeps the first element of the data list. If that list is empty, get(0) throws,
     * and the catch in the caller reports it as message 0. Any other code stores the server info
     * and sends message 2.
     */
    private void onBackOrderResponse(String response) {

        RebackOrderBean backOrderBean = new Gson().fromJson(response,RebackOrderBean.class);
        if (backOrderBean.getCode().equals("1")){
            if (backOrderBean.getData().get(0) != null ){
                backOrderData = backOrderBean.getData().get(0);
            }
            messageHandler.sendEmptyMessage(3);
        }else{
            errorInfo = backOrderBean.getInfo();
            messageHandler.sendEmptyMessage(2);
        }
    }

    /**
     * If there are no extras or no "orderNo" extra, no request is made and no loading dialog is
     * shown. showLoading can follow the request because messageHandler runs on the main thread and
     * cannot hide the dialog before this method returns.
     */
    private void initData() {

        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs,"SHOPID");
        token = SharedPrefsUtils.getString(prefs,"TOKEN");
        userName = SharedPrefsUtils.getString(prefs,"USERNAME");
        shopName = SharedPrefsUtils.getString(prefs,"SHOPNAME");

         manufacturer = spHelper.getString2("manufacturer", "");
         model = spHelper.getString2("model", "");

        // This local bundle holds the launching intent's extras and hides the field of the same
        // name.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getString("orderNo") != null) {
                orderNo = bundle.getString("orderNo");
                type = bundle.getInt("type",1);
                if (type == 2){
                   requestRefundList();
                }else {
                    requestOrderInfo();
                }
                    showLoading();
            }
        }
    }

    /**
     * The success path sends message 1 and the failure path sends message 2 with errorInfo set,
     * mirroring onBackOrderResponse but for a single data object.
     */
    private void onOrderResponse(String response) {

        RecordDetailBean recordDetailBean = new Gson().fromJson(response, RecordDetailBean.class);
        if (recordDetailBean.getCode().equals("1")) {
            recordData = recordDetailBean.getData();
            messageHandler.sendEmptyMessage(1);
        } else {
            errorInfo = recordDetailBean.getInfo();
            messageHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Queries refunds of trade type "Receipt" whose out_trade_no is this orderNo. A transport
     * failure, or any exception while reading or parsing the body, becomes message 0.
     */
    private void requestRefundList() {

        // The same timestamp is sent as "time" and fed to Md5Utils.sign, so the signature matches
        // the request it travels with.
        String timestamp = System.currentTimeMillis() + "";

        HttpUtils.postAsync("https://api.service.example/index/index",
                new FormEncodingBuilder()
                        .add("job", "ixvetor.order.refund.list.get")
                        .add("shop_id", shopId)
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token", token)
                        .add("time", timestamp)
                        .add("trade_type", "Receipt")
                        .add("out_trade_no", orderNo)
                        .add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.order.refund.list.get", timestamp))
                        .build(),
                new Callback() {

                    @Override
                    public void onFailure(Request request, IOException e) {

                        messageHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Response response) {

                        try {
                            String json = response.body().string();
                            onBackOrderResponse(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                            messageHandler.sendEmptyMessage(0);
                        }
                    }
                }
        );
    }

    private void bindListeners() {
        titleBtnLayout.setOnClickListener(this);
        completeView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    /**
     * Same form of signed request as requestRefundList, but for the receipt order identified by
     * order_no. Its result goes through onOrderResponse.
     */
    private void requestOrderInfo() {

        String timestamp = System.currentTimeMillis() + "";

        HttpUtils.postAsync("https://api.service.example/index/index",
                new FormEncodingBuilder()
                        .add("job", "ixvetor.receipt.order.info.get")
                        .add("shop_id", shopId)
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token", token)
                        .add("time", timestamp)
                        .add("order_no", orderNo)
                        .add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.receipt.order.info.get", timestamp))
                        .build(),
                new Callback() {

                    @Override
                    public void onFailure(Request request, IOException e) {

                        messageHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Response response) {

                        try {
                            String json = response.body().string();
                            onOrderResponse(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                            messageHandler.sendEmptyMessage(0);
                        }
                    }
                }
        );
    }

    /**
     * Created on the main thread with the activity, so it updates the views safely for the
     * background callbacks. Every message dismisses the loading dialog first. Code 0 is a network
     * or parse error, 1 a loaded record, 2 a server-side failure and 3 a loaded refund. Code 2
     * only dismisses the dialog.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoading();
            switch (msg.what) {
                case 0: // 网络错误
                    ToastUtils.showNetworkError(RecordDetailActivity.this);
                    break;
                case 1: // 查询收银记录成功
                    if (recordData != null){
                        showRecordDetail(recordData);
                    }
                    break;
                case 2: // 查询收银记录失败

                    break;
                case 3:
                    if (backOrderData != null){
                        showBackOrder(backOrderData);
                    }

                    break;
            }
        }
    };





    /**
     * The back button needs type 1. Types 2 (refund) and 0 (no extras) only show the
     * already-refunded toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_layout:
                finish();
                break;
            case R.id.tv_complete: // 完成
                print();
                break;
            case R.id.tv_back:
                if (type == 1) {
                    bundle.putSerializable("bean", recordData);
                    Jump.toActivity(this, BackCashActivity.class, bundle);
                }else{
                    Toast.makeText(this, "订单已退款", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    // 打印任务
    private void print() {

        Toast.makeText(this, "开始打印", Toast.LENGTH_SHORT).show();
        try {
            if (manufacturer.equals("SUNMI") && model.contains("V1")) {
                ReceiptPrinter receiptPrinter = new ReceiptPrinter(this);
                receiptPrinter.printPaymentReceipt("￥"+recordData.getPay_money(),timeView.getText().toString().trim(), OrderLabelUtils.getPaymentName(recordData.getPay_way()));
            } else {
                printReceipt();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this,"没有连接的设备",Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * The dialog is created lazily. hideLoading clears the reference, so the next call builds a
     * new one.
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

    /** Service connection which is used to retrieve the BluetoothPrinter Object */
    ServiceConnection serviceConnection = new ServiceConnection() {

        // 与服务器端交互的接口方法 绑定服务的时候被回调，在这个方法获取绑定Service传递过来的IBinder对象，
        //通过这个IBinder对象，实现宿主和Service的交互。
        public void onServiceConnected(ComponentName className, IBinder service) {

            // The service hands the printer over through the registered StatusCallback, so printer
            // stays null until updateStatus is first called.
            connBinder = ((BlueToothConnService.LocalBinder) service);
            connBinder.getService().setCallback(new BlueToothConnService.StatusCallback() {

                @Override
                public void updateStatus(BluetoothPrinter p) {
                    printer = p;
                }

            });

        }

        // Nothing is reset here, so printer keeps the last object the service delivered.
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };
    /** The bluetooth connectivity service reference */
    BlueToothConnService.LocalBinder connBinder;

    /**
     * Prints from the text already shown in the views rather than from the beans, so it reflects
     * whichever record type was loaded. A stored size of 0 selects the longer divider and any
     * other value the shorter one. The same size is passed to FormatUtils.padLine so the labelled
     * lines fit that width.
     */
    public void printReceipt() {
        // state 3: printer connected
        if (printer.getState() != 3) {
            Toast.makeText(this,"没有连接到蓝牙设备",Toast.LENGTH_SHORT).show();
        }else{
            writeBytes(PrintCommands.initPrinter);

            writeBytes(PrintCommands.alignCenterAlt);
            int size = spHelper.getInt("size");
            String divider;
            if (size == 0){
                divider = "------------------------------------------------";
            }else{
                divider = "--------------------------------";
            }
            // Print amount

            writeBytes(PrintCommands.alignCenter);
            writeBytes(PrintCommands.doubleSize);
            // The amount is printed in double size and centered, then the alignment and size are
            // reset before the detail lines.
            String st = "金额："+priceView.getText().toString().trim()+"\n";
            printText(st);

            writeBytes(PrintCommands.alignLeftAlt);
            writeBytes(PrintCommands.normalSize);

            printText(divider +"\n");
            // Print store name.
            String shopName = FormatUtils.padLine("店铺：",SharedPrefsUtils.getString(prefs,"SHOPNAME"), size) + "\n" +"\n";
            printText(shopName);
            // Print cashier.
            String cashier = FormatUtils.padLine("操作员：",SharedPrefsUtils.getString(prefs,"USERNAME"),size) +"\n" + "\n";
            printText(cashier);
            // Print date and time.
            String time = FormatUtils.padLine("支付时间：",timeView.getText().toString().trim(),size)+"\n" +"\n";
            printText(time);
            // Print payment method.
            String payName = FormatUtils.padLine("支付方式：",payWayView.getText().toString().trim(),size)+"\n" + "\n";
            printText(payName);
            printText(divider+"\n");
            // Blank lines and the feedLines command follow the last divider.
            printText("\n\n\n\n");
            writeBytes(PrintCommands.feedLines);
        }

    }



    /**
     * Encodes the text as GBK before sending. If that charset is unsupported the array stays empty
     * and nothing is written, and an empty message also writes nothing.
     */
    public void printText(String msg) {

        byte[] msgBytes = new byte[0];
        try {
            msgBytes = msg.toString().getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (msgBytes.length != 0) {
            writeBytes(msgBytes);
        }
    }


    /**
     * The order matters: views and spHelper must exist before initData uses them, and listeners
     * are attached last.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_record_detail);
        initViews();
        initData();
        bindListeners();
    }
}

/*
 * Runs the payment screen for one order, by cash, by showing a payment QR code, or by scanning the
 * customer's own code. onCreate reads the order and pay type from the launching intent in
 * initViews, then setupPayView either shows the cash panel or asks the server for a QR code
 * through requestPay. The radio group repeats that same choice through onCheckedChanged. Each
 * OkHttp callback parses the JSON reply and posts a numbered message to the handler, which changes
 * views on the main thread. After the first successful pay request, queryPayStatus polls until the
 * server reports a result, then opens the matching detail screen.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.OrderBean;
import com.ixvetor.dianguanjiaphone.bean.OrderDetailBean;
import com.ixvetor.dianguanjiaphone.bean.OrderpayBean;
import com.ixvetor.dianguanjiaphone.bean.PaySucessBean;
import com.ixvetor.dianguanjiaphone.bean.TableOrderListBean;
import com.ixvetor.dianguanjiaphone.bean.payResultBean;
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

/**
 * Registers itself as the listener of the pay-way radio group in initViews, so each change of the
 * selected button calls onCheckedChanged.
 */
public class OrderpayActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private TextView titleText, payCountText, wayText, shopNameText, orderNoText;
    private SimpleDraweeView qrPhoto;
    private ImageView backImage;
    /**
     * payType holds "Cash", "Wechat", "Alipay" or "BalanceQrcode" once set up, and is sent as
     * pay_type. timestamp is overwritten by every request and used both as the time field and as
     * input to the signature.
     */
    private String payType, orderId, qrcodeUrl,timestamp;
    private String payAmount;
    private String token;
    private String shopId, orderName, orderSource;
    private RadioGroup payWayGroup;
    private RadioButton wechatRadio, alipayRadio, balanceRadio, cashRadio;
    private SharedPreferences prefs;
    private LinearLayout titleBtnLayout, scanLayout;
    private Button confirmButton;
    private RelativeLayout shopLayout, orderLayout;
    /**
     * Static, so all instances of this screen share one dialog; showLoading builds one only when
     * this is null, and dismissLoading nulls it so the next show builds a fresh one.
     */
    public static LoadingDialog loadingDialog;
    private TableOrderListBean.DataBean tableOrderBean;
    private OrderDetailBean orderDetailBean;
    private OrderBean orderBean;
    IntentIntegrator intentIntegrator;
    /**
     * orderNo comes from whichever order bean was passed in and is sent only by the scan pay
     * request; the QR and status requests send orderId from the "ID" extra instead.
     */
    String orderNo;
    /**
     * Written on OkHttp callback threads just before messages 7, 8, 10 and 11 are sent, and read
     * by the handler when it shows those toasts.
     */
    String message;
    private String tokenExpiredMessage;

    /**
     * Set to true on the first message 2 and not reset anywhere shown, so later QR requests from
     * switching pay ways reuse the poll that is already running.
     */
    private boolean isProcessing = false;
  /**
   * When several bean extras are present, the last check in initViews wins, so 3 overrides 2 and 2
   * overrides 1.
   */
  int  orderType=1;//1 为   商品点单列表过来，2为餐桌点单列表，3为点单列表
    /**
     * Created with the no-argument constructor during construction of the activity, so it runs on
     * the main thread; every network callback reaches the views only through the message codes
     * handled here.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 请求网络失败
                    dismissLoading();
                    // The status poll also sends this on each failed attempt, so a long outage
                    // shows one toast per retry while polling goes on.
                    ToastUtils.showNetworkError(OrderpayActivity.this);
                    break;
                case 2://收款二维码请求成功
                    dismissLoading();

                    // 不是现金支付，显示支付二维码
                    if (!payType.equals("Cash") && qrcodeUrl != null) {
                        Uri uri = Uri.parse(qrcodeUrl);
                        qrPhoto.setImageURI(uri);
                    }
                    // 开始查询支付状态; one polling loop per screen, whichever pay type started it
                    if (!isProcessing) {
                        isProcessing = true;
                        queryPayStatus();
                    }
                    break;

                case 5: // 显示提示信息
                    String msg1 = (String) msg.obj;
                    ToastUtils.show(OrderpayActivity.this, msg1);
                    break;
                case 3://查询失败，重新查询
                case 6://循环请求支付状态
                    queryPayStatus();
                    break;
                // Polling loop: status "0" re-sends message 6 after 2000 ms, and message 6 calls
                // queryPayStatus again. The loop ends only on a status other than "0" or on a
                // token timeout.
                case 4:
                    // 支付状态查询结果
                    payResultBean s = (payResultBean) msg.obj;
                    // Unpaid replies schedule message 6, which calls queryPayStatus again, giving
                    // one query about every two seconds plus network time.
                    if(s.pay_status.equals("0")){//未支付
                        handler.sendEmptyMessageDelayed(6, 2000);
                    }else  if(s.pay_status.equals("1")){//已支付
                        if(s.pay_way.equals("Alipay")){//支付宝支付
                        }
                        if(s.pay_way.equals("Wechat")){//微信支付
                        }
                        if(s.pay_way.equals("Cash")){//现金支付
                        }
                        if(s.pay_way.equals("Balance")){//余额支付
                        }
                        // finish() only marks the activity to close, so the following
                        // startActivity still runs from it; onDestroy later clears any pending
                        // messages.
                        OrderpayActivity.this.finish();
                        // Each branch marks its own bean as paid (status "4") before attaching it,
                        // so the detail screen opens with the paid state. Type 1 uses the
                        // "orderbean" key, types 2 and 3 use "orderBean".
                        if(orderType==1){
                            Intent intent = new Intent(OrderpayActivity.this,OrderDetailActivity.class);
                            intent.putExtra("ORDERTYPE", orderSource);
                            intent.putExtra("ID",orderId);
                            intent.putExtra("ORDERSTATUE","4");
                            orderBean.setStatus("4");
                            orderBean.setPay_status("1");
                            intent.putExtra("orderbean",orderBean);//传送价格，给详情界面
                            startActivity(intent);
                        }else if(orderType==2){
                            Intent intent=new Intent(OrderpayActivity.this,TableDetailActivity.class);
                            tableOrderBean.setStatus("4");
                            intent.putExtra("orderBean",tableOrderBean);
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(OrderpayActivity.this,OrderDetailActivity.class);
                            orderDetailBean.setStatus("4");
                            orderDetailBean.setPay_status("1");
                            intent.putExtra("orderBean",orderDetailBean);
                            startActivity(intent);
                        }
                        Toast.makeText(OrderpayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 7://条码支付成功
                    Toast.makeText(OrderpayActivity.this,message, Toast.LENGTH_LONG).show();
                    break;
                case 8://条码支付失败
                    Toast.makeText(OrderpayActivity.this,message, Toast.LENGTH_LONG).show();
                    break;
                case 10://登录超时
                    dismissLoading();
                    // 清除登录信息及数据
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(OrderpayActivity.this, LoginActivity.class, true);
                    Toast.makeText(OrderpayActivity.this,message, Toast.LENGTH_LONG).show();
                    break;
                // Any rejection of the pay request other than a token timeout ends up here,
                // closing the screen with the server's message.
                case 11:
                    dismissLoading();
                    OrderpayActivity.this.finish();
                    Toast.makeText(OrderpayActivity.this,message, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    // 查询支付状态
    private void queryPayStatus() {
        // Each query gets a fresh timestamp, and the same string feeds both the time field and
        // Md5Utils.sign with the job name, so the two always agree.
        timestamp=System.currentTimeMillis()+"";//获取当前时间
        HttpUtils.postAsync("https://api.payshop.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.order.pay.status.get")
                .add("shop_id",shopId)
                .add("order_no",orderId)
                .add("appid", "YOUR_APP_ID")
                .add("access_token",token)
                .add("time", timestamp)
                .add("version", "1.0")
                .add("sign",Md5Utils.sign("ixvetor.order.pay.status.get",timestamp))
                .build(), new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                // 通知网络连接错误
                handler.sendEmptyMessage(1);
                // After a network failure the poll is rescheduled two seconds later instead of
                // stopping, so polling survives short outages.
                handler.sendEmptyMessageDelayed(6, 2000);
            }

            @Override
            public void onResponse(Response response) {
                String result = null;
                try {
                    // If reading the body fails, result stays null; Gson returns null for a null
                    // string, so handlePayStatus throws and the second catch reschedules the poll.
                    result = response.body().string();
                    Log.e("OrderpayActivity.class", result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Any exception in parsing or in reading the reply's fields is treated like a
                    // network failure: message 1 plus a retry after two seconds.
                    handlePayStatus(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                    handler.sendEmptyMessageDelayed(6, 2000);
                }
            }
        });
    }
    // 处理请求支付状态返回的实体

    private void handlePayStatus(String result) {
        Gson gson = new Gson();

        // The reply must carry code, and for code "1" also pay_status and pay_way, which case 4
        // compares as strings.
        payResultBean payResultBean = gson.fromJson(result, payResultBean.class);
        if (payResultBean.code.equals("1")) {
            // 发送支付状态到Handler
            Message msg = handler.obtainMessage();
            msg.obj = payResultBean;
            msg.what = 4;
            handler.sendMessage(msg);
        } else {

            // Message 3 repeats the status query, so any code other than "1" or "-3001"
            // polls again after 1 second.
            if (payResultBean.code.equals("-3001")) {// token超时
                message=payResultBean.info;
                handler.sendEmptyMessage(10);
            }else{
                // 查询失败，延迟 1 秒发送消息
                Message msg = handler.obtainMessage();
                // Case 3 ignores msg.obj and only repeats the query, so the code is carried along
                // without being shown.
                msg.obj = payResultBean.code;
                msg.what = 3;
                handler.sendMessageDelayed(msg, 1000);
            }
        }
    }

    // 创建支付视图，根据支付类型渲染不同的视图和布局
    private void setupPayView(){//微信支付宝余额扫码   //现金付款
        // shopId and token are loaded only here, and every request method reads them, including
        // the ones started later from the radio group and the scan result.
        prefs= SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId=SharedPrefsUtils.getString(prefs,"SHOPID");
        token=SharedPrefsUtils.getString(prefs,"TOKEN");
        if (payType.equals("Cash")) {
            confirmButton.setVisibility(View.GONE);
            titleText.setText("现金支付");
            scanLayout.setVisibility(View.GONE);
        } else if (payType.equals("Wechat")) {//微信
            titleText.setText("微信支付");
            confirmButton.setVisibility(View.GONE);
            wayText.setVisibility(View.VISIBLE);
            scanLayout.setVisibility(View.VISIBLE);
            wayText.setText("请顾客使用微信“扫一扫”扫码支付");
        } else if (payType.equals("Alipay")) {//支付宝
            titleText.setText("支付宝");
            scanLayout.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
            wayText.setVisibility(View.VISIBLE);
            wayText.setText("请顾客使用支付宝“扫一扫”扫码支付");
        } else if (payType.equals("Balance")) {//余额
            // The intent value "Balance" is rewritten to "BalanceQrcode", which is what requestPay
            // sends; after this line payType is never "Balance".
            payType="BalanceQrcode";
            titleText.setText("余额支付");
            confirmButton.setVisibility(View.GONE);
            wayText.setVisibility(View.VISIBLE);
            scanLayout.setVisibility(View.GONE);
            wayText.setText("请顾客使用微信余额“扫一扫”扫码支付");
        }
        // Cash waits for the confirm button before contacting the server, while every other type
        // requests a QR code at once behind the loading dialog.
        if (payType.equals("Cash")) {
            confirmButton.setVisibility(View.VISIBLE);
            showCashView();
        } else {
            orderLayout.setVisibility(View.GONE);
            shopLayout.setVisibility(View.GONE);
            qrPhoto.setVisibility(View.VISIBLE);
            showLoading();
            requestPay(payType);
        }
    }

    // 初始视图
    private void initViews() {
        Intent intent=getIntent();
        orderId = intent.getStringExtra("ID");
        payAmount = intent.getStringExtra("PAY");
        orderSource = intent.getStringExtra("ORDERTYPE");
        payType = intent.getStringExtra("payType");
        // The three bean extras are checked in turn, each one that is present replacing orderNo
        // and orderType; with none present orderType keeps its default of 1.
        if(intent.getSerializableExtra("orderbean")!=null){
            orderBean = (OrderBean) intent.getSerializableExtra("orderbean");//获取点单实体
            orderNo = orderBean.getOrder_no();
            orderType = 1;
        }
        if(intent.getSerializableExtra("orderBean")!=null){
            tableOrderBean=(TableOrderListBean.DataBean)intent.getSerializableExtra("orderBean");//获取点单详情
            orderNo = tableOrderBean.getOrder_no();
            orderType = 2;
        }
        if(getIntent().getSerializableExtra("orderDetailBean")!=null){
            orderDetailBean=(OrderDetailBean)getIntent().getSerializableExtra("orderDetailBean");//获取点单列表跳转的实体
            orderNo=orderDetailBean.getOrder_no();
            orderType=3;
        }
        backImage = (ImageView) findViewById(R.id.im_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderpayActivity.this.finish();
            }
        });
        payCountText = (TextView) findViewById(R.id.tv_paycount); //付款信息
        payCountText.setText(payAmount);
        qrPhoto = (SimpleDraweeView) findViewById(R.id.im_photo);//二维码
        wayText = (TextView) findViewById(R.id.tv_way);//文本信息
        payWayGroup = (RadioGroup) findViewById(R.id.rg_paway); //支付方式类型
        scanLayout = (LinearLayout) findViewById(R.id.btn_sao);//嵌套布局
        payWayGroup.setOnCheckedChangeListener(this);
        wechatRadio = (RadioButton) findViewById(R.id.rb_wechat);//微信  //radiobutton选择框对象
        alipayRadio = (RadioButton) findViewById(R.id.rb_alipay);//支付宝
        balanceRadio = (RadioButton) findViewById(R.id.rb_yue); //余额
        cashRadio = (RadioButton) findViewById(R.id.rb_cash);//现金

        // setCompoundDrawables uses the bounds exactly as set, so each icon is drawn at 50 by 50
        // pixels above its label whatever the image's own size.
        Drawable drawable = getResources().getDrawable(R.drawable.alipay);
        drawable.setBounds(0, 0, 50, 50);//第一0是距左边距离，第二0是距上边距离，50分别是长宽
        alipayRadio.setCompoundDrawables(null, drawable, null, null);//只放上面

        Drawable drawable2 = getResources().getDrawable(R.drawable.wechat);
        drawable2.setBounds(0, 0, 50, 50);
        wechatRadio.setCompoundDrawables(null, drawable2, null, null);

        Drawable drawable3 = getResources().getDrawable(R.drawable.huiyuan);
        drawable3.setBounds(0, 0, 50, 50);
        balanceRadio.setCompoundDrawables(null, drawable3, null, null);

        Drawable drawable4 = getResources().getDrawable(R.drawable.cash);
        drawable4.setBounds(0, 0, 50, 50);
        cashRadio.setCompoundDrawables(null, drawable4, null, null);

        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);//标题栏
        titleBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderpayActivity.this.finish();
            }
        });
        orderLayout = (RelativeLayout) findViewById(R.id.ll_order);//订单布局
        shopLayout = (RelativeLayout) findViewById(R.id.ll_shop);//门店布局
        shopNameText = (TextView) findViewById(R.id.tv_name_detail);//shop信息
        orderNoText = (TextView) findViewById(R.id.tv_num_detail);//num信息
        confirmButton = (Button) findViewById(R.id.btn_souyisou); //现金付款按钮
        // This default text is replaced by setupPayView for the QR types and hidden by
        // showCashView for cash.
        wayText.setText("请使用微信扫一扫支付"); //信息
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 现金支付，请求接口
                if (payType.equals("Cash")) {
                    requestPay("Cash");
                }
            }
        });
        scanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scanning is offered only for Wechat and Alipay, the two types that keep
                // scanLayout visible. Both branches set up the same QR scan, and its result comes
                // back in onActivityResult.
                if (payType.equals("Wechat")) {
                    intentIntegrator=new IntentIntegrator(OrderpayActivity.this);
                    intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)//格式化
                            .setPrompt("将二维码/条码放入框内，即可自动扫描")//提示
                            .setOrientationLocked(false)
                            .setCaptureActivity(CustomScanActProduct.class)// 设置自定义的扫描界面
                            .initiateScan();// 初始化扫描
                }else if(payType.equals("Alipay")){
                    intentIntegrator=new IntentIntegrator(OrderpayActivity.this);
                    intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)//格式化
                            .setPrompt("将二维码/条码放入框内，即可自动扫描")//提示
                            .setOrientationLocked(false)
                            .setCaptureActivity(CustomScanActProduct.class)// 设置自定义的扫描界面
                            .initiateScan();// 初始化扫描
                }
            }
        });

    }
    // 请求收款二维码
    private void requestPay(final String mPayWay) {
        timestamp = System.currentTimeMillis()+"";
        // The amount text from the intent loses its currency sign before sending, so "￥12.50" is
        // posted as true_pay "12.50".
        String money= payAmount.replace("￥","");
        HttpUtils.postAsync("https://api.payshop.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.order.pay")
                .add("shop_id",shopId)
                .add("order_no",orderId)
                .add("pay_type",mPayWay)
                .add("appid","YOUR_APP_ID")
                .add("access_token",token)
                .add("time",timestamp)
                .add("true_pay",money)//支付金额
                .add("version", "1.0")
                .add("sign",Md5Utils.sign("ixvetor.order.pay",timestamp))
                .build(), new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                // 请求网络失败
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                String result = null;
                try {
                    result = response.body().string();
                    // Parsing runs on the callback thread. An exception thrown while parsing is
                    // caught here and reported as a network error, which closes the loading dialog.
                    handlePayResponse(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }

            }
        });
    }

    // 处理请求收款二维码返回的实体
    private void handlePayResponse(String result) {
        Gson gson = new Gson();
        // The reply is read for code, info, ordername and qrcode.
        OrderpayBean orderpayBean = gson.fromJson(result, OrderpayBean.class);
        if (orderpayBean.code.equals("1")) {
            Log.e("OrderpayActivity.class","111");

            orderName = orderpayBean.ordername;
            // qrcodeUrl is stored before message 2 is sent, so the handler finds it set when it
            // shows the image.
            qrcodeUrl = orderpayBean.qrcode;
            // 通知显示二维码视图
            handler.sendEmptyMessage(2);
        } else {
            if (orderpayBean.code.equals("-3001")) {// token超时
                message=orderpayBean.info;
                handler.sendEmptyMessage(10);
            }else{
                // Any other failure code closes the screen one second later through message 11,
                // showing the server's info text as the toast.
                message=orderpayBean.info;
                Message msg = handler.obtainMessage();
                msg.obj=orderpayBean.code;
                msg.what=11;
                handler.sendMessageDelayed(msg, 1000);
            }

        }
    }

    // 现金支付视图
    private void showCashView() {
        // Hides the QR area and fills the cash panel with the shop name stored at login and the
        // order id from the intent.
        wayText.setVisibility(View.GONE);
        qrPhoto.setVisibility(View.GONE);
        orderLayout.setVisibility(View.VISIBLE);
        shopLayout.setVisibility(View.VISIBLE);
        shopNameText.setText(SharedPrefsUtils.getString(prefs,"SHOPNAME"));
        orderNoText.setText(orderId);
        confirmButton.setText("确认收款");

    }

    // 提交条码扫描支付
    private void submitScanPay(final String authCode) {
        // Maps the on-screen type to the scan variant of the job: Alipay becomes AlipayScan and
        // Wechat becomes WechatScan.
        String pay_way = null;
        if (payType.equals("Alipay")) {
            pay_way="AlipayScan";
        }else if(payType.equals("Wechat")){
            pay_way="WechatScan";
        }
        String money= payAmount.replace("￥","");//付款金额
        timestamp=System.currentTimeMillis()+"";
        // Uses the same job and signature as requestPay, but adds auth_code from the scanned code
        // and sends orderNo from the order bean rather than orderId.
        HttpUtils.postAsync("https://api.payshop.example/index/index", new FormEncodingBuilder()
                .add("shop_id",shopId)
                .add("access_token",token)
                 .add("appid", "YOUR_APP_ID")
                .add("time", timestamp)
                .add("sign",Md5Utils.sign("ixvetor.order.pay",timestamp))
                .add("version", "1.0")
                .add("job", "ixvetor.order.pay")
                .add("order_no",orderNo)
                .add("pay_type",pay_way)
                .add("true_pay",money)
                .add("auth_code",authCode)
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // 请求网络失败
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String result=response. body().string();
                    handleScanPayResponse(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }

            }
        });
    }

    private void showLoading() {
        // Builds the dialog only once per shared instance, so calls that repeat before a dismiss
        // reuse the same dialog.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    // 条码扫描支付返回
    private void handleScanPayResponse(String result) {
        Gson gson = new Gson();
        PaySucessBean paySucessBean = gson.fromJson(result, PaySucessBean.class);
        // message is stored before either outcome is posted, because cases 7, 8 and 10 all show
        // it.
        message=paySucessBean.getInfo();
        if (paySucessBean.getCode().equals("1")) {
            // Message 7 only shows a toast; the screen is closed by the status poll once the
            // server reports the order as paid.
            handler.sendEmptyMessage(7);
        } else {
            if (paySucessBean.getCode().equals("-3001")) {// token超时
                handler.sendEmptyMessage(10);
                    message=paySucessBean.getInfo();
                }else{
                handler.sendEmptyMessage(8);
            }
        }
    }
    /**
     * 隐藏加载框
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Nulling the shared field makes the next showLoading build a new dialog bound to the
            // current activity.
            loadingDialog = null;
        }
    }


    //此方法为扫描二维码返回的调用方法，
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for request codes that are not the scanner's, and those
        // results go to the superclass.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (result != null) {
            // A cancelled scan gives null contents, so nothing is submitted.
            if (result.getContents() != null) {
                String authCode = result.getContents();// 获取扫描的条码/二维码
                submitScanPay(authCode);// 提交扫描支付
                Log.i("scan**********", authCode);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    //此方法为radioG监听方法
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Mirrors the type switch in setupPayView but sets payType itself, using "BalanceQrcode"
        // directly for the balance button.
        switch (checkedId) {
            case R.id.rb_wechat:
                payType = "Wechat";
                titleText.setText("微信支付");
                confirmButton.setVisibility(View.GONE);
                wayText.setVisibility(View.VISIBLE);
                scanLayout.setVisibility(View.VISIBLE);
                wayText.setText("请顾客使用微信“扫一扫”扫码支付");
                break;
            case R.id.rb_alipay:
                payType = "Alipay";
                titleText.setText("支付宝");
                scanLayout.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
                wayText.setVisibility(View.VISIBLE);
                wayText.setText("请顾客使用支付宝“扫一扫”扫码支付");


                break;
            case R.id.rb_yue:
                payType = "BalanceQrcode";
                titleText.setText("余额支付");
                confirmButton.setVisibility(View.GONE);
                wayText.setVisibility(View.VISIBLE);
                scanLayout.setVisibility(View.GONE);
                wayText.setText("请顾客使用微信余额“扫一扫”扫码支付");
                break;
            case R.id.rb_cash:
                payType = "Cash";
                confirmButton.setVisibility(View.GONE);
                titleText.setText("现金支付");
                scanLayout.setVisibility(View.GONE);
                break;
        }

        // Each switch to a non-cash type sends a new pay request and shows a new QR code, while
        // the existing status poll keeps running.
        if (payType.equals("Cash")) {
            confirmButton.setVisibility(View.VISIBLE);
            showCashView();
        } else {
            orderLayout.setVisibility(View.GONE);
            shopLayout.setVisibility(View.GONE);
            qrPhoto.setVisibility(View.VISIBLE);
            showLoading();
            requestPay(payType);
        }
    }

    // Polling stops with the screen.
    @Override
    protected void onDestroy() {
        // Removing every pending message stops delayed polls and the delayed close in message 11
        // from running after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        dismissLoading();
        super.onDestroy();
    }

    //在这里完成的数据的获取和赋值
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderpay);//设置视图
        MyApplication.getInstance().addActivity(this);//增加此界面到栈区
        // initViews must run first, since setupPayView reads payType from the intent and changes
        // the views that initViews looks up.
        initViews();//初始化视图
        setupPayView();//创建支付视图，根据支付类型渲染不同的视图和布局
    }

}

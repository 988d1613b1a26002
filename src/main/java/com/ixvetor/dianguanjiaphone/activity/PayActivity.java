/*
 * Runs one checkout: the pay method and amount come from the launching intent, an order is created
 * on the server, and the server is then polled until the order reports a paid status, when the
 * result screen opens. Network callbacks run off the main thread. They only parse JSON, set the
 * shared fields payBean, orderName and errorMsg, and post numbered messages that the handler acts
 * on in the main thread. For Alipay and WeChat the screen shows the order's QR code and also lets
 * the cashier scan the customer's code, which creates a second order whose polling replaces the
 * first. pollId is the counter that lets stale poll callbacks be discarded.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ixvetor.dianguanjiaphone.bean.PayBean;
import com.ixvetor.dianguanjiaphone.bean.PayForResultBean;
import com.ixvetor.dianguanjiaphone.bean.PayResult;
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

public class PayActivity extends BaseActivity {
    /**
     * Static, so one dialog is shared by every instance of this screen; dismissLoading nulls it so
     * the next showLoading builds one bound to the current activity.
     */
    public static LoadingDialog loadingDialog;
    private TextView countText;
    private Button actionButton;
    private TextView shopText;
    private TextView wayText;
    private RelativeLayout backLayout ;
    private ImageView backImage;
    private TextView titleText;
    /**
     * Set from the PAYWAY extra; the values "Cash", "Balance", "Alipay" and "Wechat" select both
     * the UI setup and what the main button does.
     */
    private String payWay = "";
    private String payCount;
    private String timestamp;
    private String token;
    private String shopId;
    private TextView rightText;
    private LinearLayout titleBtnLayout;
    Dialog dialog;
    View dialogView;
    private TextView cancelText;
    private TextView confirmText;
    private TextView deleteTitleText;
    private PayBean payBean;
    /**
     * Order number returned by the server; it is written on the network thread before message 2 or
     * 7 is posted, and every status poll reads it.
     */
    private String orderName;
    private SharedPreferences prefs;
    private SimpleDraweeView qrcodeImage;
    IntentIntegrator scanIntegrator;
    /**
     * Server info text from the last refused response, read by handler cases 3 and 9.
     */
    private String errorMsg;
    /**
     * Poll generation. Each status request captures the value at send time, and its callback does
     * nothing further once the value has moved on; it is bumped when a scan replaces the order and
     * when the screen is destroyed.
     */
    private volatile int pollId;

    /**
     * Created on the main thread, so every case runs there. Codes: 1 network failure, 2 order
     * created, 3 order creation refused, 4 status received, 5 poll again, 6 status query refused,
     * 7 scan payment accepted, 8 scan payment refused, 9 session expired.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dismissLoading();
                    ToastUtils.showNetworkError(PayActivity.this);
                    break;
                case 2:
                    dismissLoading();
                    // Cash orders have no QR code to display, so only polling starts.
                    if(payWay.equals("Cash")){
                        queryPayStatus(orderName);
                    }else {
                        // Other methods show the QR image from the URL the server returned, then
                        // start polling.
                        Uri qrCodeUrl = Uri.parse(payBean.qrcode);
                        qrcodeImage.setImageURI(qrCodeUrl);
                        queryPayStatus(orderName);
                    }
                    break;
                case 3:
                    dismissLoading();
                    // These two exact server messages report that the Alipay or WeChat merchant
                    // setup is missing, so a dialog replaces the toast and either of its buttons
                    // closes the screen.
                    if(errorMsg.equals("收款订单生成失败:支付宝配置有误") || errorMsg.equals("收款订单生成失败:微信支付商户号尚未配置")){
                        showNoPayConfigDialog();
                    }else {
                        String errorCode = (String) msg.obj;
                        Toast.makeText(PayActivity.this,errorMsg,Toast.LENGTH_LONG).show();
                    }
                    break;
                case 4:
                    PayResult payResult = (PayResult) msg.obj;
                    // Status "1" opens the result screen, with the amount from the intent filled
                    // into the result before it is passed along.
                    if(payResult.status.equals("1")){
                        payResult.paycount=payCount;
                        Intent intent  = new Intent(PayActivity.this,PayResultActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("PAYRESULT",payResult);
                        Log.e("PayActivity.class",payResult.finsih_time+"-----");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // Clearing every queued message stops the polling loop; this screen itself
                        // stays open under the result screen.
                        handler.removeCallbacksAndMessages(null);
                    }else{
                        // Any other status asks again two seconds later through case 5.
                        handler.sendEmptyMessageDelayed(5,2000);
                    }
                    break;
                case 5:
                    if(orderName!=null){
                        queryPayStatus(orderName);
                    }
                    break;
                case 6:
                    // A refused query reaches this case after a one-second delay and waits two
                    // more, so the next poll comes about three seconds after the refusal.
                    handler.sendEmptyMessageDelayed(5,2000);
                    break;
                case 7:
                    // A scan created a new order. Bumping pollId makes any in-flight poll for the
                    // old order drop its result, and removing queued 4, 5 and 6 keeps old retries
                    // from running a second polling loop next to the new one.
                    if(orderName!=null){
                        pollId++;
                        handler.removeMessages(4);
                        handler.removeMessages(5);
                        handler.removeMessages(6);
                        queryPayStatus(orderName);
                    }
                    break;
                case 9:
                    dismissLoading();
                    // Code -3001 from any request wipes the saved token, credentials and shop,
                    // then sends the user to login.
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME","");
                    Jump.toActivity(PayActivity.this, LoginActivity.class, true);
                    Toast.makeText(PayActivity.this,errorMsg,Toast.LENGTH_LONG).show();
                    break;
                case 8:
                    Toast.makeText(PayActivity.this, "支付失败，请重试", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    private void showNoPayConfigDialog() {
        // The dialog and its view are built once and reused; the title and listeners are set again
        // on every show.
        if(dialogView == null){
            dialogView = getLayoutInflater().inflate(R.layout.dialog_delete, null, true);
            dialog = new Dialog(this, R.style.defined_dialog);
            dialog.setContentView(dialogView);
        }
        cancelText = (TextView) dialogView.findViewById(R.id.tv_cancle);
        confirmText = (TextView) dialogView.findViewById(R.id.tv_confirm);
        deleteTitleText = (TextView) dialogView.findViewById(R.id.tv_delete_title);
        deleteTitleText.setText("您尚未配置支付信息，请进行官方配置。");
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                PayActivity.this.finish();
            }
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                PayActivity.this.finish();
            }
        });
        // Shown at the top of the window, full width.
        Window win = dialog.getWindow();
        win.setGravity(Gravity.TOP);
        win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private void initViews() {
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        backLayout = (RelativeLayout)findViewById(R.id.rl_back);
        backImage = (ImageView) findViewById(R.id.im_back);
        titleText = (TextView)findViewById(R.id.tv_title);
        wayText = (TextView)findViewById(R.id.tv_way);
        qrcodeImage = (SimpleDraweeView) findViewById(R.id.im_erweima);
        actionButton = (Button)findViewById(R.id.btn_souyisou);
        rightText= (TextView)findViewById(R.id.tv_right);
        countText = (TextView)findViewById(R.id.tv_count);
        // Shop id and token are read once here and sent with every request from this screen.
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopText = (TextView)findViewById(R.id.tv_shop);
        Intent intent = getIntent();
        payWay = intent.getStringExtra("PAYWAY");
        payCount = intent.getStringExtra("PAYCOUNT");
        Log.e("PayActivity.class",payWay+"");
        // For Balance, Alipay and WeChat this also starts order creation at once; Cash waits for
        // the button.
        setupPayWayUi(payWay);

        //标题栏退出按钮
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Log.e("PayActivity.class",payCount+"--");
        // The amount is the raw PAYCOUNT string after the currency sign, and the same string is
        // sent unchanged as "money".
        countText.setText("￥"+payCount);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmReceipt();
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handlePayWay(payWay);
            }
        });

    }

    /**
     * Balance does nothing here; setupPayWayUi hides the button for that method.
     */
    private void handlePayWay(String payWay) {
        switch (payWay){
            case "Cash":
                showLoading();
                createOrder();
                break;
            case "Balance":
                break;
            case "Alipay":
                /**跳转到扫一扫界面**/
                scanIntegrator = new IntentIntegrator(this);
                scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
                        .setPrompt("将二维码/条码放入框内，即可自动扫描")//底部的提示文字
                        .setOrientationLocked(false)
                        .setCaptureActivity(CustomScanActProduct.class)
                        .initiateScan();

                break;
            case "Wechat":
                /**跳转到扫一扫界面**/
                scanIntegrator = new IntentIntegrator(this);
                scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
                        .setPrompt("将二维码/条码放入框内，即可自动扫描")//底部的提示文字
                        .setOrientationLocked(false)
                        .setCaptureActivity(CustomScanActProduct.class)
                        .initiateScan();

                break;
            default:
        }
    }

    private void confirmReceipt() {
        /**确认收款点击事件**/
    }

    //解析订单请求数据
    private void handleOrderResponse(final String responseStr) {
        // Runs on the network callback thread, so it only parses and posts, leaving UI work to the
        // handler.
        Gson gson = new Gson();
        payBean = gson.fromJson(responseStr, PayBean.class);
        // Example: code "1" stores ordername and posts 2; "-3001" saves info and posts 9; any
        // other code saves info as errorMsg and posts 3 two seconds later with the code in obj.
        if(payBean.code.equals("1")){
            orderName = payBean.ordername;
            handler.sendEmptyMessage(2);
        }else if(payBean.code.equals("-3001")){
            errorMsg = payBean.info;
            handler.sendEmptyMessage(9);
        }
        else{
            Message message = handler.obtainMessage();
            message.obj = payBean.code;
            message.what=3;
            errorMsg=payBean.getInfo();
            handler.sendMessageDelayed(message,2000);
        }
    }

    //获取订单号
    private void createOrder() {
        // Balance orders are requested with pay type "BalanceQrcode"; the other methods send their
        // own name.
        String payTypeParam = payWay;
        if(payWay.equals("Balance")){
            payTypeParam = "BalanceQrcode";
        }
        Log.e("PayActivity.class",shopId);
        // One timestamp is used both for "time" and for the sign built with the job name.
        timestamp = System.currentTimeMillis()+"";
        HttpUtils.postAsync("https://api.shop-service.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.receipt.order.add")
                .add("ordername", "")
                .add("shop_id", shopId)
                .add("money", payCount)
                .add("pay_type", payTypeParam)
                .add("sale_order", "")
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timestamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.receipt.order.add", timestamp))
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Transport failure dismisses the loader and shows a toast; order creation is not
                // retried.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // Any exception while reading or parsing the body is reported the same way as
                    // a network failure.
                    String responseStr = response.body().string();
                    Log.e("PayActivity.class",responseStr);
                    handleOrderResponse(responseStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    //检查支付结果
    private void queryPayStatus(String orderName) {
        // Captured before sending so the callback can tell whether a newer order or onDestroy has
        // superseded this request.
        final int requestPollId = pollId;
        timestamp = System.currentTimeMillis()+"";
        HttpUtils.postAsync("https://api.shop-service.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.receipt.order.pay.status.get")
                .add("order_no", orderName)
                .add("shop_id", shopId)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timestamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.receipt.order.pay.status.get", timestamp))
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Transport failures keep polling every two seconds unless the request is stale.
                if(requestPollId == pollId){
                    handler.sendEmptyMessageDelayed(5,2000);
                }
            }

            @Override
            public void onResponse(Response response) {
                // A stale response is dropped before parsing, so it can neither open the result
                // screen nor schedule another poll.
                if(requestPollId != pollId){
                    return;
                }
                try {
                    String responseStr = response.body().string();
                    Log.e("PayActivity.class11111",responseStr);
                    handlePayStatusResponse(responseStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    if(requestPollId == pollId){
                        handler.sendEmptyMessageDelayed(5,2000);
                    }
                }
            }
        });
    }

    private void showLoading() {
        // Created only when absent, so the dialog stays bound to the activity that created it.
        if(loadingDialog==null){
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }
    //解析支付结果数据
    private void handlePayStatusResponse(final String responseStr) {
        Gson gson = new Gson();
        PayResult payResult = gson.fromJson(responseStr, PayResult.class);
        // code is the outcome of the query; whether the order counts as paid is decided by status
        // in case 4.
        if(payResult.code.equals("1")){
            Log.e("PayActivity.class",payResult.finsih_time+"++++");
            Message message = handler.obtainMessage();
            message.obj=payResult;
            message.what=4;
            handler.sendMessage(message);
        }else if(payResult.code.equals("-3001")){
            errorMsg=payResult.info;
            handler.sendEmptyMessage(9);
        }else{
            Message message = handler.obtainMessage();
            message.obj = payResult.code;
            message.what=6;
            // Other codes reach case 6 one second later with the code in obj, and case 6 schedules
            // the next poll.
            handler.sendMessageDelayed(message,1000);
        }
    }

    private void dismissLoading() {
        // The null check makes repeated calls harmless, since several handler cases dismiss
        // without knowing whether a loader is showing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    private void submitScanCode(String scanCode) {
        // Only Alipay and WeChat reach this through the scanner, and each maps to its scan pay
        // type.
        String payTypeParam = null;
        if(payWay.equals("Alipay")){
            payTypeParam = "AlipayScan";
        }else if(payWay.equals("Wechat")){
            payTypeParam = "WechatScan";
        }
        timestamp = System.currentTimeMillis()+"";
        // Same order-creation job as createOrder, but it carries the scanned customer code as
        // auth_code and no ordername or sale_order fields.
        HttpUtils.postAsync("https://api.shop-service.example/index/index", new FormEncodingBuilder()
                .add("shop_id", shopId)
                .add("access_token", token)
                .add("appid", "YOUR_APP_ID")
                .add("time", timestamp)
                .add("sign", Md5Utils.sign("ixvetor.receipt.order.add", timestamp))
                .add("version", "1.0")
                .add("job", "ixvetor.receipt.order.add")
                .add("money",payCount)
                .add("pay_type",payTypeParam)
                .add("auth_code",scanCode)
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String responseStr = response.body().string();
                    handleScanResponse(responseStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    private void handleScanResponse(String responseStr) {
        Gson gson = new Gson();
        PayForResultBean resultBean = gson.fromJson(responseStr, PayForResultBean.class);
        // Code "1" switches polling to the new order through case 7. Codes other than -3001 only
        // show a failure toast, and any polling already running is left as it is.
        if(resultBean.getCode().equals("1")){
            orderName=resultBean.getOrdername();
            handler.sendEmptyMessage(7);
        }else if(resultBean.getCode().equals("-3001")){
            errorMsg=resultBean.getInfo();
            handler.sendEmptyMessage(9);
        }else{
            handler.sendEmptyMessage(8);
        }
    }
    /**
     * 设置支付方式UI显示
     * @param paytype
     */
    public void setupPayWayUi(String paytype) {
        // The checks are independent ifs, one per method; each sets titles, texts and visibility,
        // and an unmatched value leaves the layout as inflated.
        if(paytype.equals("Cash")){
            titleText.setText("现金支付");
            actionButton.setText("确定收款");
            qrcodeImage.setVisibility(View.GONE);
            wayText.setVisibility(View.GONE);
            backLayout.setBackgroundResource(R.drawable.text_shape_type);
            shopText.setVisibility(View.VISIBLE);
            shopText.setText(SharedPrefsUtils.getString(prefs, "SHOPNAME"));
        }
        if(paytype.equals("Balance")){
            titleText.setText("会员卡支付");
            wayText.setText("请顾客使用会员卡支付");
            actionButton.setText("确定收款");
            actionButton.setVisibility(View.GONE);
            // Balance has no button, so its order is created on entry.
            showLoading();
            createOrder();
            backLayout.setBackgroundColor(Color.WHITE);
            shopText.setVisibility(View.INVISIBLE);
        }
        if(paytype.equals("Alipay")){
            titleText.setText("支付宝支付");
            wayText.setText("请顾客使用支付宝扫一扫支付");
            actionButton.setText("扫一扫");
            rightText.setText("确定收款");
            createOrder();
            showLoading();
            backLayout.setBackgroundColor(Color.WHITE);
            shopText.setVisibility(View.INVISIBLE);
        }
        if(paytype.equals("Wechat")){
            titleText.setText("微信支付");
            wayText.setText("请顾客使用微信扫一扫支付");
            actionButton.setText("扫一扫");
            rightText.setText("确定收款");
            createOrder();
            showLoading();
            backLayout.setBackgroundColor(Color.WHITE);
            shopText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //扫描结果回调
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data); //获取解析结果
        // parseActivityResult returns null for results that did not come from the scanner, and
        // those go to the superclass.
        if (scanResult != null) {
            // No contents means the scan ended without a code, so nothing is sent.
            if (scanResult.getContents() == null) {

            } else {
                String scanCode = scanResult.getContents();
                submitScanCode(scanCode);
                Log.i("scan**********",scanCode);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    // Polling stops with the screen.
    @Override
    protected void onDestroy() {
        // Bumping pollId drops any in-flight status response, removing all messages cancels queued
        // retries, and the shared loader is dismissed.
        pollId++;
        handler.removeCallbacksAndMessages(null);
        dismissLoading();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        MyApplication.getInstance().addActivity(this);
        // initViews can start network requests for Balance, Alipay and WeChat, so it has to run
        // after setContentView has supplied the views.
        initViews();
    }
}

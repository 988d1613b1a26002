/*
 * Lets the shop buy a product version. It loads the purchasable items from the server into a grid,
 * tracks which item and payment method are chosen, and on purchase creates an order and hands it
 * to the Alipay or WeChat payment SDK. Every server call runs asynchronously through
 * HttpUtils.postAsync. Its callback parses the JSON with Gson, stores the result in a field
 * (payItems, alipayData or wxPayData) and posts a numbered message to handler, which does the UI
 * and SDK work on the main thread. Handing a payment to either SDK ends with finish().
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.PayModeAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.AliPayPayBean;
import com.ixvetor.dianguanjiaphone.bean.AliPayResultBean;
import com.ixvetor.dianguanjiaphone.bean.PayInfoBean;
import com.ixvetor.dianguanjiaphone.bean.VersionPayStatusBean;
import com.ixvetor.dianguanjiaphone.ui.MyGridView;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.QueryPair;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class BuyVersionActivity extends BaseActivity implements View.OnClickListener {

    private TextView rightTextView;
    private ImageView backImage;
    private TextView titleTextView;
    private LinearLayout titleBtnLayout;

    private MyGridView gridView;
    private PayModeAdapter payAdapter;
    private TextView priceTextView;
    private TextView buyTextView;

    private ImageView saveCheckImage;
    private ImageView alipayCheckImage;
    private ImageView wxCheckImage;

    private String token;
    private String shopId;
    private String productId;
    private SharedPreferences sharedPreferences;
    private String timeStamp;
    /**
     * Filled by handlePayInfo on a network thread and read later on the main thread by the handler
     * and the grid click listener. Grid positions index straight into this list.
     */
    private List<PayInfoBean.DataBean> payItems;

    private IWXAPI wxApi;
    /**
     * Payment method code: 1 is the option behind saveCheckImage, 2 is Alipay (alipayCheckImage)
     * and 3 is WeChat (wxCheckImage). It starts at 1.
     */
    private int selectedPayType = 1;

    /**
     * Each is set on the network thread just before its message (1 or 4) is posted, so the handler
     * reads the data from the order response that posted it.
     */
    VersionPayStatusBean.WxPayDataBean wxPayData;
    AliPayPayBean.AlipayDataBean alipayData;


    private void initViews() {
        rightTextView = (TextView) findViewById(R.id.tv_right);
        backImage = (ImageView) findViewById(R.id.im_back);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        saveCheckImage = (ImageView) findViewById(R.id.iv_save_check);
        alipayCheckImage = (ImageView) findViewById(R.id.iv_zhi_check);
        wxCheckImage = (ImageView) findViewById(R.id.iv_weixin_check);
        priceTextView = (TextView) findViewById(R.id.tv_version_price);
        buyTextView = (TextView) findViewById(R.id.tv_buy);
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);


        gridView = (MyGridView) findViewById(R.id.my_gv);
        titleBtnLayout.setOnClickListener(this);
        rightTextView.setVisibility(View.VISIBLE);
        titleTextView.setText("购买版本");
        rightTextView.setText("版本详情");

        // The adapter starts empty; items arrive through setPayInfos when message 6 is handled.
        payAdapter = new PayModeAdapter(this);
        gridView.setAdapter(payAdapter);
        rightTextView.setOnClickListener(this);
        wxCheckImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        alipayCheckImage.setOnClickListener(this);
        saveCheckImage.setOnClickListener(this);
        buyTextView.setOnClickListener(this);


    }


    private void initData() {
        sharedPreferences = SharedPrefsUtils.getPrefs(getApplicationContext());
        token = SharedPrefsUtils.getString(sharedPreferences, "TOKEN");
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // shop_id from the intent extras takes precedence. Preferences are consulted only when the
        // intent carries no extras at all.
        if (bundle != null) {
            if (bundle.getString("shop_id") != null) {
                shopId = bundle.getString("shop_id");
            }
        } else {
            shopId = SharedPrefsUtils.getString(sharedPreferences, "SHOPID");
        }


        // Selecting a grid cell updates the highlight, the productId sent with the next order and
        // the displayed price together, so the three stay in step.
        payAdapter.setOnItemClickListener(new PayModeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                payAdapter.setSelectedIndex(position);
                productId = payItems.get(position).getId();
                priceTextView.setText(payItems.get(position).getPrice());
            }
        });

        // Started last, once the click listener and shopId are in place; the reply arrives
        // asynchronously.
        requestProductList();
    }

    /**
     * Runs on the OkHttp callback thread, so it only stores data and posts a message. Code "1"
     * means success, and message 6 then fills the grid on the main thread. A null code or
     * malformed JSON throws, and the caller catches the exception and prints it.
     */
    private void handlePayInfo(String responseString) {
        Gson gson = new Gson();
        PayInfoBean pib = gson.fromJson(responseString, PayInfoBean.class);
        if (pib.getCode().equals("1")) {
            payItems = pib.getData();
            handler.sendEmptyMessage(6);
        } else {
            handler.sendEmptyMessage(7);
        }
    }


    /**
     * Created while the activity is constructed on the main thread, so its messages run on the
     * main looper. That lets the network and payment threads update views and start SDK calls.
     * Handled codes are 1 (start WeChat pay), 3 (show the Alipay result), 4 (start Alipay) and 6
     * (show the product list).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3: {
                    try {
                        Map<String, String> rawResult = (Map<String, String>) msg.obj;
                        // AliPayResultBean wraps the map returned by payV2, and only its
                        // resultStatus is checked.
                        AliPayResultBean alipayRes = new AliPayResultBean((Map<String, String>) msg.obj);
                        alipayRes.getResult();
                        String resultStatus = alipayRes.getResultStatus();
                        // resultStatus 为“9000”代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            Toast.makeText(BuyVersionActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(BuyVersionActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The screen closes after either outcome, and also when reading the result
                    // throws.
                    finish();
                }
                break;
                case 4: {

                    // Rebuilds the order string from the server's fields as key=value pairs joined
                    // by &. The sign value also comes from the server response, so every value is
                    // passed through as received, in this fixed key order.
                    StringBuffer orderParams = new StringBuffer();
                    orderParams.append(QueryPair.buildParam("app_id", alipayData.getApp_id(), true)).append("&");
                    orderParams.append(QueryPair.buildParam("version", alipayData.getVersion(), true)).append("&");
                    orderParams.append(QueryPair.buildParam("sign_type", alipayData.getSign_type(), true)).append("&");
                    orderParams.append(QueryPair.buildParam("method", alipayData.getMethod(), true)).append("&");
                    orderParams.append(QueryPair.buildParam("timestamp", alipayData.getTimestamp(), true)).append("&");
                    orderParams.append(QueryPair.buildParam("notify_url", alipayData.getNotify_url(), true)).append("&");
                    orderParams.append(QueryPair.buildParam("charset", alipayData.getCharset(), true)).append("&");
                    orderParams.append(QueryPair.buildParam("biz_content", alipayData.getBiz_content(), true)).append("&");
                    orderParams.append(QueryPair.buildParam("sign", alipayData.getSign(), true));

                    // PayTask.payV2 blocks until the user finishes in the Alipay UI, so it runs on
                    // a new thread and returns its result map to the handler as message 3. The
                    // true argument asks the SDK to show its loading view.
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(BuyVersionActivity.this);
                            Map<String, String> result = alipay.payV2(orderParams.toString(), true);
                            Message msg = new Message();
                            msg.what = 3;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                    break;
                }
                case 1:
                    // Copies the server's prepay fields into a WeChat PayReq, converting the
                    // timestamp to a string because PayReq holds it as a String. sendReq only
                    // launches WeChat, and the activity closes straight away without waiting for
                    // the payment outcome.
                    PayReq req = new PayReq();
                    req.appId = wxPayData.getAppId();
                    req.partnerId = wxPayData.getPartnerId();
                    req.prepayId = wxPayData.getPrepayId();
                    req.nonceStr = wxPayData.getNonceStr();
                    req.timeStamp = String.valueOf(wxPayData.getTimeStamp());
                    req.packageValue = wxPayData.getPackageX();
                    req.sign = wxPayData.getSign();
                    wxApi.sendReq(req);
                    finish();
                    break;

                // Preselects the first item so that a purchase made without touching the grid
                // still carries a productId and shows a price.
                case 6:
                    payAdapter.setPayInfos(payItems);
                    payAdapter.notifyDataSetChanged();
                    if (payItems != null && payItems.size() > 0) {
                        productId = payItems.get(0).getId();
                        priceTextView.setText(payItems.get(0).getPrice());
                    }


                    break;
            }
        }

    };


    /**
     * Follows the same pattern as handlePayInfo: code "1" stores the WeChat prepay data and posts
     * message 1, and anything else posts 2.
     */
    private void handleWxPayResponse(String responseString) {
        Gson gson = new Gson();
        VersionPayStatusBean psb = gson.fromJson(responseString, VersionPayStatusBean.class);
        if (psb.getCode().equals("1")) {
            wxPayData = psb.getWxPayData();
            handler.sendEmptyMessage(1);
        } else {
            handler.sendEmptyMessage(2);
        }
    }


    private void requestProductList() {
        // The same timestamp goes into the time field and, with the job name, into Md5Utils.sign,
        // so both must come from this one value. The job string passed to sign must also equal the
        // job field.
        timeStamp = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.store.example/index/index", new FormEncodingBuilder()
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timeStamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.system.product.list.get", timeStamp))
                .add("job", "ixvetor.system.product.list.get")
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override

            public void onResponse(Response response) {
                try {
                    String responseString = response.body().string();
                    Log.e("********change", responseString);
                    handlePayInfo(responseString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Code "1" stores the Alipay order fields and posts message 4, which builds the order string
     * and launches the payment; anything else posts 5.
     */
    private void handleAlipayResponse(String responseString) {
        Gson gson = new Gson();
        AliPayPayBean apb = gson.fromJson(responseString, AliPayPayBean.class);
        if (apb.getCode().equals("1")) {
            alipayData = apb.getAlipayData();
            handler.sendEmptyMessage(4);
        } else {
            handler.sendEmptyMessage(5);
        }
    }


    /**
     * 请求微信订单信息
     */
    private void requestWxOrder() {
        // Sends the same request as requestAlipayOrder except for pay_type. productId comes from
        // the grid selection or from the first item preselected by message 6.
        timeStamp = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.store.example/index/index", new FormEncodingBuilder()
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timeStamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.system.order.add", timeStamp))
                .add("job", "ixvetor.system.order.add")
                .add("shop_id", shopId)
                .add("product_id", productId)
                .add("pay_type", "Wechat")
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override

            public void onResponse(Response response) {
                try {
                    String responseString = response.body().string();
                    Log.e("********change", responseString);
                    handleWxPayResponse(responseString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 请求支付宝订单信息
     */
    private void requestAlipayOrder() {
        timeStamp = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.store.example/index/index", new FormEncodingBuilder()
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timeStamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.system.order.add", timeStamp))
                .add("job", "ixvetor.system.order.add")
                .add("shop_id", shopId)
                .add("product_id", productId)
                .add("pay_type", "Alipay")
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override

            public void onResponse(Response response) {
                try {
                    String responseString = response.body().string();
                    Log.e("********change", responseString);
                    handleAlipayResponse(responseString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clears all three payment check images so that only the newly chosen one is shown checked
     * after each selection.
     */
    private void resetPayChecks() {
        saveCheckImage.setImageResource(R.mipmap.unchecked);
        wxCheckImage.setImageResource(R.mipmap.unchecked);
        alipayCheckImage.setImageResource(R.mipmap.unchecked);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                Jump.toActivity(this, VersionDetailActivity.class);
                break;
            case R.id.iv_save_check:
                selectedPayType = 1;
                resetPayChecks();
                saveCheckImage.setImageResource(R.mipmap.checked);
                break;
            case R.id.iv_zhi_check:
                selectedPayType = 2;
                resetPayChecks();
                alipayCheckImage.setImageResource(R.mipmap.checked);
                break;
            case R.id.iv_weixin_check:
                selectedPayType = 3;
                resetPayChecks();
                wxCheckImage.setImageResource(R.mipmap.checked);
                break;
            // Only codes 2 and 3 start an order; code 1, the default, just shows a "后续开发中" toast.
            case R.id.tv_buy:
                if (selectedPayType == 2) {
                    requestAlipayOrder();
                } else if (selectedPayType == 3) {
                    requestWxOrder();
                } else {
                    Toast.makeText(this, "后续开发中", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.title_btn_layout:
                this.finish();
                break;
            case R.id.im_back:
                this.finish();
                break;
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_version);
        initViews();
        initData();
        MyApplication.getInstance().addActivity(this);
        // The WeChat API object is created after initData. It is first used in message 1, which
        // needs a finished order request, so it exists by then.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");
    }


}

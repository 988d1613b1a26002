/*
 * Shows one coupon passed in by the lookup screen and lets the user consume it on the store API.
 * onCreate calls initViews before bindData because bindData fills the views found there and
 * compares against the time string captured there. bindData reads the "DATA" coupon and "code"
 * extras and fills the title, type, value and validity. It disables the button when a term-based
 * coupon has run out and loads the token from prefs. A tap on the write-off view posts a signed
 * consume request, whose JSON reply handleResult turns into message 1, 4, 5 or 6. messageHandler
 * then shows the outcome, finishes, or clears login state and opens LoginActivity.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.VericationDetailbean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.DateUtils2;
import com.ixvetor.dianguanjiaphone.utils.FormatUtils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class VerificationDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView subtitleText;
    private TextView typeText;
    private TextView dataText;
    private TextView titleText;
    private ImageView backButton;
    private TextView writeOffButton;
    private TextView valueText;
    private LoadingDialog loadingDialog;
    private VericationDetailbean.DataBean couponData;
    private String token;
    /**
     * Formatted "now" taken once in initViews; the remaining-days count is measured against it,
     * not against the moment bindData runs.
     */
    private String currentTime;
    private SharedPreferences prefs;
    private String shopId;
    private String timeStamp;
    private String errorMessage;
    /**
     * Stays empty unless the intent carries a "code" extra; whatever it holds is what consume
     * sends.
     */
    private String couponCode = "";
    private LinearLayout titleBtnLayout;

    private void initViews() {
        writeOffButton = (TextView) findViewById(R.id.tv_hexiao);
        dataText = (TextView) findViewById(R.id.kaquan_data);
        valueText = (TextView) findViewById(R.id.kaquan_count);
        subtitleText = (TextView) findViewById(R.id.kaquan_second_title);
        typeText = (TextView) findViewById(R.id.kaquan_title);
        titleText = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.im_back);
        titleText.setText("卡券");
        currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        writeOffButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleBtnLayout.setOnClickListener(this);
    }

    /**
     * Same request shape as the lookup screen but with the consume job; the sign and "time" share
     * one timestamp.
     */
    private void consumeCode(String code) {
        timeStamp = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.store.example/index/index", new FormEncodingBuilder()
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timeStamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.wechat.card.code.consume", timeStamp))
                .add("job", "ixvetor.wechat.card.code.consume")
                .add("code", code)
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Transport failures, and read or parse errors caught in onResponse, both end as
                // message 1.
                messageHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String result = response.body().string();
                    Log.i("********111*****", result);
                    handleResult(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    messageHandler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Created during construction on the main thread, so its cases may touch views, start
     * activities and finish this one.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    dismissLoading();
                    ToastUtils.showNetworkError(VerificationDetailActivity.this);
                    break;
                case 4:
                    dismissLoading();
                    // Only a "1" reply reaches this case; the activity closes after the toast.
                    Toast.makeText(VerificationDetailActivity.this, "卡券试用成功", Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case 5: {
                    dismissLoading();
                    String errorMessage = (String) msg.obj;
                    Toast.makeText(VerificationDetailActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    break;
                }
                case 6:
                    // Token, auto-login flag, credentials and shop values are cleared in prefs
                    // before the jump; errorMessage was set by handleResult just before message 6
                    // was posted.
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(VerificationDetailActivity.this, LoginActivity.class, true);
                    Toast.makeText(VerificationDetailActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    private void bindData() {
        Bundle extras = getIntent().getExtras();
        // The coupon is expected under "DATA", where the lookup screen puts it with
        // putSerializable.
        couponData = (VericationDetailbean.DataBean) getIntent().getSerializableExtra("DATA");
        subtitleText.setText(couponData.getTitle());

        // A card type not listed here leaves the type label and value view as the layout set them.
        switch (couponData.getCard_type()) {
            case "DISCOUNT":
                typeText.setText("折扣券");
                valueText.setVisibility(View.VISIBLE);
                // Discount is divided by 10 to two decimals, half-up: "85" gives 8.50, whose
                // double prints as "8.5" before the discount unit.
                Double zhekouValue = Double.valueOf(couponData.getDiscount());
                BigDecimal zhekouBigDecimal = new BigDecimal(zhekouValue);
                BigDecimal zhekouBigDecimal2 = new BigDecimal(Double.toString(10));
                double discountd = zhekouBigDecimal.divide(zhekouBigDecimal2, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
                valueText.setText(discountd + "折");
                break;
            case "CASH":
                typeText.setText("代金券");
                valueText.setVisibility(View.VISIBLE);
                // Reduce cost is divided by 100 to two decimals, half-up: "1050" gives 10.50,
                // shown as "10.5" before the yuan unit, and "1" gives 0.01.
                Double cashvalue = Double.valueOf(couponData.getReduce_cost());
                BigDecimal cashBigDecimal = new BigDecimal(cashvalue);
                BigDecimal cashBigDecimal2 = new BigDecimal(Double.toString(100));
                double cached = cashBigDecimal.divide(cashBigDecimal2, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
                valueText.setText(cached + "元");
                break;
            case "GROUPON":
                typeText.setText("团购券");
                valueText.setVisibility(View.GONE);
                break;
            case "GIFT":
                typeText.setText("兑换券");
                valueText.setVisibility(View.GONE);
                break;
            case "GENERAL_COUPON":
                typeText.setText("优惠券");
                valueText.setVisibility(View.GONE);
                break;
        }
        // Fixed-range coupons show begin and end dates; every other date type is treated as a term
        // in days counted from the receive time.
        if (couponData.getDate_info().getType().equals("DATE_TYPE_FIX_TIME_RANGE")) {
            // Integer.valueOf needs each timestamp to be plain digits within int range, or a
            // NumberFormatException leaves bindData.
            String startDate = FormatUtils.formatDateOnly(Integer.valueOf(couponData.getDate_info().getBegin_timestamp()));
            String endDate = FormatUtils.formatDateOnly(Integer.valueOf(couponData.getDate_info().getEnd_timestamp()));
            dataText.setText("有效期:" + startDate + "-" + endDate);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String receiveTime = DateUtils2.formatDateTime(couponData.getReceive_time());
            GregorianCalendar gcNow = new GregorianCalendar();
            GregorianCalendar gcBet = new GregorianCalendar();
            java.util.Date dateNow = null;
            java.util.Date dateBet = null;
            try {
                dateNow = sdf.parse(currentTime);
                dateBet = sdf.parse(receiveTime);
                gcNow.setTime(dateNow);
                gcBet.setTime(dateBet);
                // Whole days since receipt, truncated: a coupon received 10.5 days before
                // currentTime gives between = 10.
                long between = (gcNow.getTimeInMillis() - gcBet.getTimeInMillis()) / (1000 * 60 * 60 * 24);
                // The term is fixed_term minus fixed_begin_term; with 30 and 0 and between 10,
                // residue 30 > 10, so the label shows 20 days left. Residue equal to or below
                // between shows the coupon as expired.
                int residue = Integer.valueOf(couponData.getDate_info().getFixed_term()) - Integer.valueOf(couponData.getDate_info().getFixed_begin_term());
                if (residue > between) {
                    dataText.setText("有效期还剩" + (residue - between) + "天");
                } else {
                    dataText.setText("已过期");
                    // Disabling and greying the button keeps an expired coupon from being sent to
                    // consume.
                    writeOffButton.setEnabled(false);
                    writeOffButton.setClickable(false);
                    writeOffButton.setBackgroundResource(R.drawable.btn_backgroud3_hui);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // A missing bundle or "code" key leaves couponCode empty.
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            if (bd.getString("code") != null) {
                couponCode = bd.getString("code");
            }
        }
        // The token is read here, so bindData must run before any write-off tap sends consume.
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
    }

    /**
     * Called from the response callback, so it only posts messages: "1" posts 4, "-3001" stores
     * info in errorMessage then posts 6, any other code posts 5 with info in msg.obj. A null code
     * throws and onResponse reports it as message 1.
     */
    private void handleResult(String result) {
        Gson gson = new Gson();
        VericationDetailbean vericationDetailbean = gson.fromJson(result, VericationDetailbean.class);
        if (vericationDetailbean.getCode().equals("1")) {
            messageHandler.sendEmptyMessage(4);
        } else if (vericationDetailbean.getCode().equals("-3001")) {
            errorMessage = vericationDetailbean.getInfo();
            messageHandler.sendEmptyMessage(6);
        } else {
            Message msg = messageHandler.obtainMessage();
            msg.what = 5;
            msg.obj = vericationDetailbean.getInfo();
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Created lazily and reused until dismissLoading nulls the field.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Jump.toActivity(this, FirstActivity.class, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The request is posted before the dialog is shown, but its reply goes through
            // messageHandler on the main thread and cannot be handled until this click returns, so
            // the dialog is up before it is dismissed.
            case R.id.tv_hexiao:
                consumeCode(couponCode);
                showLoading();
                break;
            case R.id.title_btn_layout:
                // Both the title area and the back icon open FirstActivity instead of only
                // finishing.
                Jump.toActivity(this, FirstActivity.class, true);
                break;
            case R.id.im_back:
                Jump.toActivity(this, FirstActivity.class, true);
                break;
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_detail);
        MyApplication.getInstance().addActivity(this);
        initViews();
        bindData();
    }
}

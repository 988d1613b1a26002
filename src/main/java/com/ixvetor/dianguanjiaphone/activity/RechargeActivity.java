/*
 * Lets the user enter an amount to add to a member's balance, re-enter the stored login password,
 * pick a payment method, and send a balance-add request to the backend. Control runs from the
 * confirm button through showPasswordDialog and confirmPayment to submitRecharge, and only the
 * cash option reaches submitRecharge. The HTTP callback parses the reply in handleResponse and
 * hands each outcome to messageHandler as a what code from 1 to 4, so view work happens on the
 * main thread. The methods share state through fields: payWay comes from onCheckedChanged, amount
 * from the confirm click, token and memberId from initViews, and errorInfo from handleResponse.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.JsonBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Registers itself as the RadioGroup listener so onCheckedChanged keeps payWay matched to the
 * checked radio button.
 */
public class RechargeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private String token;
    /**
     * Payment code set by onCheckedChanged: 1 for the alipay button, 2 for wechat, 3 for cash, and
     * 0 otherwise, which covers the bank button and the state before any selection.
     */
    private int payWay;
    /**
     * Member id read from the Intent extra "ID". It is sent as the id form field and passed under
     * the same key to VIPDetailActivity on success.
     */
    private String memberId;
    /**
     * Last amount accepted by the confirm button, with leading zeros stripped. The success dialog
     * for message 2 shows this value.
     */
    private String amount;
    private RadioGroup payWayGroup;
    private RadioButton alipayButton;
    private RadioButton cashButton;
    private RadioButton wechatButton;
    private RadioButton bankButton;
    private EditText amountInput;
    private TextView confirmButton;
    private LinearLayout titleBackLayout;

    private ImageView backButton;
    private TextView titleView;
    private LoadingDialog loadingDialog;
    private SharedPreferences preferences;

    private EditText passwordInput;

    /**
     * Built on the first showPasswordDialog call and reused on every later one.
     */
    View dialogView;
    Dialog dialog;
    private TextView dialogCancel;
    private TextView dialogConfirm;
    private TextView dialogTitle;

    /**
     * Written on the HTTP callback thread just before message 4 is sent and read when the handler
     * processes that message, so the message queue orders the write before the read.
     */
    private String errorInfo;
    private String timestamp;

    // Handler 返回消息处理
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread because the Handler is created while the activity is being
            // constructed. Code 1 means network or parse failure, 2 success, 3 a server error code
            // carried in obj, and 4 a -3001 reply.
            switch (msg.what) {
                case 1:
                    hideLoading();
                    ToastUtils.showNetworkError(RechargeActivity.this);
                    break;
                case 2:
                    hideLoading();
                    // Shows the recharged amount. OK opens the member detail screen for memberId
                    // and finishes this screen.
                    AlertDialog alertDialog = new AlertDialog.Builder(RechargeActivity.this)
                            .setTitle("现金充值成功")
                            .setMessage("会员充值金额为：" + amount + "元")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 跳到 VIP 详情页面
                                    Intent intent = new Intent(RechargeActivity.this, VIPDetailActivity.class);
                                    intent.putExtra("ID", memberId);
                                    startActivity(intent);
                                    finish();
                                }
                            })
                            .show();

                    break;
                case 3:
                    hideLoading();
                    // handleResponse put the server's code string in obj.
                    String code = (String) msg.obj;
                    ToastUtils.showErrorCode(RechargeActivity.this, code);
                    break;
                case 4:
                    // 清除登录信息，回到登录页面
                    SharedPrefsUtils.putString(preferences, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(preferences, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(preferences, "USERNAME", "");
                    SharedPrefsUtils.putString(preferences, "PASSWORD", "");
                    SharedPrefsUtils.putString(preferences, "SHOPID", "");
                    SharedPrefsUtils.putString(preferences, "SHOPNAME", "");

                    Jump.toActivity(RechargeActivity.this, LoginActivity.class, true);

                    // errorInfo holds the info text from the -3001 reply, read in handleResponse.
                    Toast.makeText(RechargeActivity.this, errorInfo, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    private void initViews() {
        // The token and member id are read once here, so later requests use the values from when
        // the screen opened.
        preferences = SharedPrefsUtils.getPrefs(getApplicationContext());
        token = SharedPrefsUtils.getString(preferences, "TOKEN");
        memberId = getIntent().getStringExtra("ID");

        backButton = (ImageView) findViewById(R.id.im_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("充值");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        amountInput = (EditText) findViewById(R.id.et_number);
        confirmButton = (TextView) findViewById(R.id.btn_conform);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 去掉字符串中开头的数字 0
                 */
                amount = amountInput.getText().toString().trim().replaceAll("^0*", "");
                // Example: "0050" becomes "50", while "000" and "0" both become "" and are
                // rejected here. "0.5" becomes ".5", which still parses as 0.5 later.
                if (amount.equals("") || amount.equals("0")) {
                    Toast.makeText(RechargeActivity.this, "请正确输入金额！", Toast.LENGTH_SHORT).show();
                    amountInput.setText("");
                } else {
                    // Passes the current payWay, but confirmPayment tests the field rather than
                    // this argument for the unselected case.
                    showPasswordDialog(payWay, amount);
                }
            }
        });
        payWayGroup = (RadioGroup) findViewById(R.id.rg_paway);
        alipayButton = (RadioButton) findViewById(R.id.rb_alipay);
        wechatButton = (RadioButton) findViewById(R.id.rb_wechat);
        cashButton = (RadioButton) findViewById(R.id.rb_cash);
        bankButton = (RadioButton) findViewById(R.id.rb_yinhangka);

        titleBackLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // setCompoundDrawables draws each drawable at its own bounds, so bounds must be set first.
        // The left drawable is the payment logo and the right one is the payway_selecotr
        // indicator. Bounds 10..70 give a 60-pixel icon shifted by 10 pixels.
        Drawable drawable1 = getResources().getDrawable(R.drawable.payway_selecotr);
        drawable1.setBounds(0, 0, 60, 60);
        Drawable drawable2 = getResources().getDrawable(R.mipmap.zhifubao_2);
        drawable2.setBounds(10, 10, 70, 70);
        alipayButton.setCompoundDrawables(drawable2, null, drawable1, null);


        Drawable drawable3 = getResources().getDrawable(R.drawable.payway_selecotr);
        drawable3.setBounds(0, 0, 60, 60);
        Drawable drawable4 = getResources().getDrawable(R.mipmap.weixin_2);
        drawable4.setBounds(10, 10, 70, 70);
        wechatButton.setCompoundDrawables(drawable4, null, drawable3, null);

        Drawable drawable5 = getResources().getDrawable(R.drawable.payway_selecotr);
        drawable5.setBounds(0, 0, 60, 60);
        Drawable drawable6 = getResources().getDrawable(R.mipmap.cashpay);
        // The cash icon keeps 0..60 bounds, with no 10-pixel shift.
        drawable6.setBounds(0, 0, 60, 60);
        cashButton.setCompoundDrawables(drawable6, null, drawable5, null);

        Drawable drawable7 = getResources().getDrawable(R.drawable.payway_selecotr);
        drawable7.setBounds(0, 0, 60, 60);
        Drawable drawable8 = getResources().getDrawable(R.mipmap.bank);
        drawable8.setBounds(10, 10, 70, 70);
        bankButton.setCompoundDrawables(drawable8, null, drawable7, null);

        // Registered last, so payWay stays 0 until the user checks a button.
        payWayGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Views are looked up and listeners reattached on every call, so the confirm click captures
     * this call's payWay and amount even though the dialog object is reused.
     */
    private void showPasswordDialog(final int payWay, final String amoount) {
        if (dialogView == null) {
            dialogView = getLayoutInflater().inflate(R.layout.dialog_edit_classify, null, true);
            dialog = new Dialog(this, R.style.defined_dialog);
            dialog.setContentView(dialogView);
        }

        dialogTitle = (TextView) dialogView.findViewById(R.id.tv_edit_title);
        passwordInput = (EditText) dialogView.findViewById(R.id.et_edit_manager);
        dialogCancel = (TextView) dialogView.findViewById(R.id.tv_cancle);
        dialogConfirm = (TextView) dialogView.findViewById(R.id.tv_confirm);

        dialogTitle.setText("请输入登录密码");
        passwordInput.setText("");
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the trimmed entry with the PASSWORD preference. A match goes on to
                // confirmPayment and a mismatch only shows a toast. The dialog closes either way,
                // so retrying means pressing the confirm button again.
                String password = SharedPrefsUtils.getString(preferences, "PASSWORD");
                if (passwordInput.getText().toString().trim().equals(password)) {
                    confirmPayment(payWay, amoount);
                } else {
                    Toast.makeText(RechargeActivity.this, "您输入的密码错误，请重试", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });

        // Pins the dialog to the top of the screen at full width and content height.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.TOP);
        int width = WindowManager.LayoutParams.MATCH_PARENT;  //设置宽度
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setLayout(width, height);
        dialog.show();

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // rb_yinhangka has no case, so the bank button falls to 0 and confirmPayment treats it as
        // no selection.
        switch (checkedId) {
            case R.id.rb_alipay:
                payWay = 1;
                break;
            case R.id.rb_wechat:
                payWay = 2;
                break;
            case R.id.rb_cash:
                payWay = 3;
                break;
            default:
                payWay = 0;
                break;
        }
    }

    /**
     * The same timestamp string goes into the time field and, with the job name, into
     * Md5Utils.sign, so both fields come from this one value.
     */
    private void submitRecharge(final String amount) {
        timestamp = System.currentTimeMillis() + "";
        RequestBody body = new FormEncodingBuilder().add("job", "ixvetor.member.balance.add")
                .add("id", memberId)
                .add("money", amount)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timestamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.member.balance.add", timestamp))
                .build();

        // 同步锁
        String url = "https://api.shop-backend.example/index/index";
        // The lock covers only the postAsync call itself. The callback methods run whenever
        // postAsync invokes them and reach the UI only through messageHandler.
        synchronized (RechargeActivity.class) {
            HttpUtils.postAsync(url, body, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // Transport failure shows the network error toast and dismisses the loading
                    // dialog.
                    messageHandler.sendEmptyMessage(1);
                }

                @Override
                public void onResponse(Response response) {
                    String result = null;
                    try {
                        // Any exception here is caught and shown as message 1. That includes a
                        // body that is not valid JSON, or one whose code is missing so that
                        // code.equals throws.
                        result = response.body().string();
                        response.code();
                        handleResponse(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        messageHandler.sendEmptyMessage(1);
                    }
                }
            });
        }
    }

    /**
     * Reuses one dialog until hideLoading clears the field.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(RechargeActivity.this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    /**
     * 确认支付
     *
     */
    private void confirmPayment(int payWay, final String amount) {
        // Checks run in order and stop at the first failure. Example: with cash selected, "2500"
        // parses but 2500 > 2000 shows the limit toast, while "2000" passes and reaches the cash
        // confirmation.
        if (RechargeActivity.this.payWay == 0) {
            Toast.makeText(RechargeActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
        } else if (amount.trim().length() == 0) {
            Toast.makeText(RechargeActivity.this, "请输入充值金额", Toast.LENGTH_SHORT).show();
        } else if (!isValidAmount(amount)) {
            Toast.makeText(RechargeActivity.this, "请正确输入金额！", Toast.LENGTH_SHORT).show();
        } else if (Double.parseDouble(amount) > 2000) {
            Toast.makeText(RechargeActivity.this, "一次最多只能充值2000元", Toast.LENGTH_SHORT).show();
        } else if (payWay != 2) {
            switch (payWay) {
                case 1:
                    break;
                case 3:
                    // 现金支付
                    AlertDialog alertDialog = new AlertDialog.Builder(RechargeActivity.this)
                            .setTitle("现金充值金额确认")
                            .setMessage("会员充值金额为：" + amount + "元")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The request starts, then the loading dialog appears. Handler
                                    // codes 1 to 3 dismiss it through hideLoading.
                                    submitRecharge(amount);
                                    showLoading();
                                }
                            }).setNegativeButton("取消", null)
                            .show();

                    break;
                default:
                    Toast.makeText(RechargeActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
        }
    }

    /**
     * Accepts any string Double.parseDouble accepts. For example, ".5" gives 0.5 and "1e3" gives
     * 1000, which then passes the 2000 limit.
     */
    private boolean isValidAmount(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Only posts messages, so it works off the main thread. Code "1" is success, "-3001" stores
     * the info text and triggers the logout path, and any other code goes out as message 3 after a
     * 2000 ms delay.
     */
    private void handleResponse(String result) {
        Gson gson = new Gson();
        JsonBean jsonBean = gson.fromJson(result, JsonBean.class);
        String code = jsonBean.code;

        if (code.equals("1")) { // 充值成功
            messageHandler.sendEmptyMessage(2);
        } else if (code.equals("-3001")) {
            errorInfo = jsonBean.getInfo();
            messageHandler.sendEmptyMessage(4);
        } else {
            Message message = messageHandler.obtainMessage();
            message.obj = jsonBean.code;
            message.what = 3;
            messageHandler.sendMessageDelayed(message, 2000);
        }
    }

    /**
     * Clearing the field makes the next showLoading build a fresh dialog. Calling this with no
     * dialog does nothing.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initViews, because initViews looks up views by id in
        // this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        MyApplication.getInstance().addActivity(this);
        initViews();
    }
}

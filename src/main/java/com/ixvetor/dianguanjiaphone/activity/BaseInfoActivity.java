/*
 * Shows a shop member's basic details (name, phone and whether a pay password is set) and lets the
 * user change the phone number or pay password, or open another screen to change the name.
 * Starting values come from the launching intent's extras, while the shop id and access token come
 * from shared preferences and are sent with each update request. The phone and pay-password
 * dialogs check their input, show a loading dialog and post a signed form asynchronously. The
 * OkHttp callbacks parse the reply on a worker thread and report back through uiHandler message
 * codes 0 to 3, which update views on the main thread.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.BaseBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.PreferenceHelper;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.PhoneValidator;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Also serves as the click listener for the title button and the info rows, telling them apart by
 * view id in onClick.
 */
public class BaseInfoActivity extends BaseActivity implements View.OnClickListener {

    private SharedPreferences prefs;
    /**
     * 认证token
     */
    private String accessToken;

    /**
     * 店铺ID
     */
    private String shopId;
    private TextView titleView;
    private LinearLayout titleBtnLayout;

    private TextView weixinBindView;
    private TextView phoneView;
    private TextView nameView;
    private RelativeLayout remarkLayout;
    private RelativeLayout weixinLayout;
    private RelativeLayout phoneLayout;
    private RelativeLayout nameLayout;
    private RelativeLayout payPwdLayout;


    private TextView payPwdView;

    /**
     * One Bundle kept for the whole activity, so each name-row click writes the same "name" and
     * "id" keys into it again before jumping.
     */
    Bundle jumpBundle = new Bundle();
    private String userName;
    private String userId;
    private String userPhone;
    private LoadingDialog loadingDialog;
    private PreferenceHelper prefsHelper;

    private View phoneDialogView;
    private Dialog phoneDialog;
    //手机号对话框
    private TextView dialogTitle;
    private EditText phoneInput;
    private TextView phoneCancelView;
    private TextView phoneConfirmView;

    private View payPwdDialogView;
    private Dialog payPwdDialog;
    //支付密码对话框
    private EditText payPwdInput;
    private EditText rePwdInput;
    private TextView payCancelView;
    private TextView payConfirmView;

    /**
     * Holds the "pwd" extra: "1" means a pay password already exists and is shown masked; any
     * other value, or null when there were no extras, shows an empty field.
     */
    private String payPwdFlag;
    /**
     * Written on the OkHttp callback thread just before message 2 is sent, then read by uiHandler
     * when it shows the server's error text.
     */
    private String errorMessage;
    /**
     * Built with no Looper argument, so it is bound to the thread that creates the activity (the
     * main thread); callbacks post codes here so views are only touched on that thread: 0 network
     * or parse failure, 1 phone saved, 2 server refusal, 3 pay password saved.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    dismissLoading();
                    ToastUtils.showNetworkError(BaseInfoActivity.this);
                    break;
                case 1:
                    // Takes the number from the dialog's input when the message is handled, not
                    // from the request, and saves it as "vipPhone" so onResume shows the same
                    // value later.
                    phoneView.setText(phoneInput.getText().toString().trim());
                    prefsHelper.putString("vipPhone", phoneInput.getText().toString().trim());
                    Toast.makeText(BaseInfoActivity.this,"绑定手机号成功",Toast.LENGTH_SHORT).show();
                    dismissLoading();
                    break;
                case 2:
                    dismissLoading();
                    Toast.makeText(BaseInfoActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    dismissLoading();
                    Toast.makeText(BaseInfoActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
                    payPwdView.setText("***********");
            }
        }
    };

    /**
     * Also creates prefsHelper on the "initUserData" store, which the handler and onResume depend
     * on, so it must run before either can fire.
     */
    private void initViews() {
        prefsHelper = new PreferenceHelper(this, "initUserData");
        titleView = (TextView) findViewById(R.id.tv_title);
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);

        weixinBindView = (TextView) findViewById(R.id.tv_info_weixin_bind);
        phoneView = (TextView) findViewById(R.id.tv_info_phoneNo);
        nameView = (TextView) findViewById(R.id.tv_info_name);

        remarkLayout = (RelativeLayout) findViewById(R.id.rl_info_remark);
        weixinLayout = (RelativeLayout) findViewById(R.id.rl_info_weixin);
        phoneLayout = (RelativeLayout) findViewById(R.id.rl_info_phone_num);
        nameLayout = (RelativeLayout) findViewById(R.id.rl_info_name);

        payPwdView = (TextView) findViewById(R.id.tv_pay_pwd);
        payPwdLayout = (RelativeLayout) findViewById(R.id.rl_pay_pwd);

        titleView.setText("基本信息");

        // Each extra defaults to "" when missing; when there are no extras at all the fields stay
        // null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userName = bundle.getString("name", "");
            userPhone = bundle.getString("phone", "");
            userId = bundle.getString("id", "");
            payPwdFlag = bundle.getString("pwd","");
        }
        if (payPwdFlag !=null){
            if (payPwdFlag.equals("1")){
                payPwdView.setText("***********");
            }else{
                payPwdView.setText("");
            }
        }else{
            payPwdView.setText("");
        }

        nameView.setText(userName);
        // An empty phone extra shows a prompt to bind a number instead of a blank field.
        if (userPhone .equals(""))
            phoneView.setText("点击绑定");
        else
            phoneView.setText(userPhone);
    }

    /**
     * 修改手机号码
     */
    private void updateMobile(final String phone) {
        // The same timestamp goes into both the "time" field and the sign, so both describe one
        // request; the sign is built from the job name and this timestamp only.
        String timestamp = "" + System.currentTimeMillis();
        HttpUtils.postAsync("https://api.shopadmin.example/index/index",

                new FormEncodingBuilder()
                        .add("job", "ixvetor.member.info.modify")
                        .add("version", "1.0")
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token", accessToken)
                        .add("time", timestamp)
                        .add("shop_id", shopId)
                        .add("id", userId)
                        .add("mobile", phone)
                        .add("sign", Md5Utils.sign("ixvetor.member.info.modify", timestamp))
                        .build(),
                new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // A transport failure is reported the same way as a bad reply: code 0
                        // closes the loading dialog and shows the network-error toast.
                        uiHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Response response) {
                        try {
                            // Runs on an OkHttp worker thread; any exception while reading or
                            // parsing the body becomes code 0, like a network failure.
                            String result = response.body().string();
                            onMobileUpdateResult(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            uiHandler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    /**
     * 初始化店铺信息
     */
    private void initShopInfo() {
        // Reads the "SHOPID" and "TOKEN" values that every update request sends; onCreate calls
        // this before binding listeners, so no click can send a request before they are loaded.
        prefs = SharedPrefsUtils.getPrefs(this.getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        accessToken = SharedPrefsUtils.getString(prefs, "TOKEN");
    }

    /**
     * 修改手机号码结果
     */
    private void onMobileUpdateResult(String result) {
        // Called on the worker thread; a code of "1" sends message 1, any other code keeps the
        // server's info text in errorMessage and sends message 2.
        Gson gson = new Gson();
        BaseBean baseBean = gson.fromJson(result, BaseBean.class);
        if (baseBean.getCode().equals("1")) {
            uiHandler.sendEmptyMessage(1);
        } else {
            errorMessage = baseBean.getInfo();
            uiHandler.sendEmptyMessage(2);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_info_layout);
        // Hands this activity to MyApplication's addActivity before the views are set up.
        MyApplication.getInstance().addActivity(this);
        initViews();
        initShopInfo();
        bindClickListeners();
    }

    private void bindClickListeners() {
        titleBtnLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        remarkLayout.setOnClickListener(this);
        payPwdLayout.setOnClickListener(this);
    }

    /**
     * 修改支付密码
     */
    private void updatePayPassword(final String pwd) {
        // Same request as updateMobile with the same job name, but it sends "pay_password" instead
        // of "mobile", and its reply goes to onPayPwdUpdateResult.
        String timestamp = "" + System.currentTimeMillis();
        HttpUtils.postAsync("https://api.shopadmin.example/index/index",

                new FormEncodingBuilder()
                        .add("job", "ixvetor.member.info.modify")
                        .add("version", "1.0")
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token", accessToken)
                        .add("time", timestamp)
                        .add("shop_id", shopId)
                        .add("id", userId)
                        .add("pay_password", pwd)
                        .add("sign", Md5Utils.sign("ixvetor.member.info.modify", timestamp))
                        .build(),
                new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        uiHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Response response) {
                        try {
                            String result = response.body().string();
                            onPayPwdUpdateResult(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            uiHandler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    /**
     * 显示修改手机号码对话框
     */
    private void showPhoneDialog() {

        // The dialog is inflated once and reused; its views are looked up and its listeners set
        // again on every show, replacing the previous listeners.
        if (phoneDialogView == null) {
            phoneDialogView = (View) getLayoutInflater().inflate(R.layout.dialog_edit_classify, null, true);
            phoneDialog = new Dialog(this, R.style.defined_dialog);
            phoneDialog.setContentView(phoneDialogView);
        }
        dialogTitle = (TextView) phoneDialogView.findViewById(R.id.tv_edit_title);
        phoneInput = (EditText) phoneDialogView.findViewById(R.id.et_edit_manager);
        phoneCancelView = (TextView) phoneDialogView.findViewById(R.id.tv_cancle);
        phoneConfirmView = (TextView) phoneDialogView.findViewById(R.id.tv_confirm);

        dialogTitle.setText("修改手机号");
        // The current number appears as a hint, so the field starts empty and the user types a
        // whole new number.
        phoneInput.setHint(userPhone);
        phoneCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneDialog.dismiss();
            }
        });
        phoneConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a number accepted by PhoneValidator starts a request. The loading dialog
                // opens before the request is sent, so uiHandler always finds one to close.
                if (PhoneValidator.isValidPhone(phoneInput.getText().toString().trim())) {
                    showLoading();
                    updateMobile(phoneInput.getText().toString().trim());
                    phoneDialog.dismiss();
                } else
                    Toast.makeText(BaseInfoActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            }
        });

        // Pins the dialog to the top of the screen at full width, with its height fitted to its
        // content.
        Window dialogWindow = phoneDialog.getWindow();
        dialogWindow.setGravity(Gravity.TOP);//设置属性
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        phoneDialog.show();
    }

    /**
     * 修改支付密码结果
     */
    private void onPayPwdUpdateResult(String result) {
        // Same parsing as onMobileUpdateResult, except success sends code 3, which masks the
        // password field instead of updating the phone.
        Gson gson = new Gson();
        BaseBean baseBean = gson.fromJson(result, BaseBean.class);
        if (baseBean.getCode().equals("1")) {
            uiHandler.sendEmptyMessage(3);
        } else {
            errorMessage = baseBean.getInfo();
            uiHandler.sendEmptyMessage(2);
        }
    }

    /**
     * 显示支付密码对话框
     */
    private void showPayPwdDialog() {
        // Inflated lazily and reused, as with the phone dialog; both layouts use the same ids for
        // their cancel and confirm buttons.
        if (payPwdDialogView == null) {
            payPwdDialogView = (View) getLayoutInflater().inflate(R.layout.dialog_edit_pwd, null, true);
            payPwdDialog = new Dialog(this, R.style.defined_dialog);
            payPwdDialog.setContentView(payPwdDialogView);
        }
        payPwdInput = (EditText) payPwdDialogView.findViewById(R.id.et_pwd);
        rePwdInput = (EditText) payPwdDialogView.findViewById(R.id.et_re_pwd);
        payCancelView = (TextView) payPwdDialogView.findViewById(R.id.tv_cancle);
        payConfirmView = (TextView) payPwdDialogView.findViewById(R.id.tv_confirm);

        payCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payPwdDialog.dismiss();
            }
        });
        payConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = payPwdInput.getText().toString().trim();
                String rePwd = rePwdInput.getText().toString().trim();
                // An empty password is rejected before the two entries are compared; for example
                // "1234" and "1243" give the mismatch toast, and no request is sent.
                if (!pwd.equals("")){
                    if (pwd.equals(rePwd)){
                        // The request is sent before showLoading, but its result reaches uiHandler
                        // only after this click handler returns on the main thread, so the loading
                        // dialog is already visible when dismissLoading runs.
                        updatePayPassword(pwd);
                        showLoading();
                        payPwdDialog.dismiss();
                    }else{
                        Toast.makeText(BaseInfoActivity.this,"请输入一致的密码",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(BaseInfoActivity.this,"请输入密码",Toast.LENGTH_SHORT).show();
                }

            }
        });

        Window dialogWindow = payPwdDialog.getWindow();
        dialogWindow.setGravity(Gravity.TOP);//设置属性
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        payPwdDialog.show();
    }

    /**
     * 显示LoadingDialog
     */
    private void showLoading() {
        // Creates the dialog only when none is held; because dismissLoading clears the field, each
        // request after a finished one gets a new dialog.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    /**
     * 关闭LoadingDialog
     */
    private void dismissLoading() {
        // Does nothing when no dialog is held, so a repeated failure message cannot fail here.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    @Override
    public void onClick(View v) {
        // The name row passes the current name and member id on to InfoNameActivity. The remark
        // row opens RemarkInfoActivity with no extras. The phone and pay-password rows open their
        // dialogs, and the title button closes this screen.
        switch (v.getId()) {
            case R.id.title_btn_layout:
                finish();
                break;
            case R.id.rl_info_name:
                jumpBundle.putString("name", userName);
                jumpBundle.putString("id", userId);
                Jump.toActivity(this, InfoNameActivity.class, jumpBundle);
                break;
            case R.id.rl_info_remark:
                Jump.toActivity(this, RemarkInfoActivity.class);
                break;
            case R.id.rl_info_phone_num:
                showPhoneDialog();
                break;
            case R.id.rl_pay_pwd:
                showPayPwdDialog();
                break;

        }
    }

    /**
     * Runs after onCreate and each time the user returns, for example from InfoNameActivity, and
     * replaces the name and phone text with the "vipName" and "vipPhone" preference values, which
     * default to "".
     */
    @Override
    protected void onResume() {
        super.onResume();
        nameView.setText(prefsHelper.getString2("vipName",""));
        phoneView.setText(prefsHelper.getString2("vipPhone",""));
    }
}

/*
 * Lets a new user register with a phone number, an SMS verification code and a password. The
 * get-code and next-step clicks validate the inputs, then start signed HTTP requests whose
 * callbacks parse the reply into a BaseBean. Each callback sends a numeric code, with the server
 * message as obj on failure, to messageHandler on the main thread. That handler dismisses the
 * loading dialog and shows a toast, or on a successful registration forwards the phone and
 * password to RebuildShopActivity. onCreate only sets up the views, the listeners and the stored
 * shop id and token.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.BaseBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.PhoneValidator;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private TextView nextStepView;
    private TextView getCodeView;
    private EditText noteEdit;
    private EditText phoneEdit;
    private EditText pwdEdit;
    private ImageView backImage;
    private TextView titleView;
    private LoadingDialog loadingDialog;
    /**
     * Carries "num" and "pwd" to RebuildShopActivity after a successful registration.
     */
    Bundle bundle = new Bundle();
    /**
     * Set in onClick and read by messageHandler case 3, so the forwarded number is the one entered
     * at the last click.
     */
    private String phone;
    private String token;
    /**
     * Each request overwrites this just before signing, so the signed value matches the "time"
     * field sent with it.
     */
    private String timestamp;
    private String shopId;
    private SharedPreferences prefs;
    /**
     * Captured from pwdEdit on the next-step click and forwarded as "pwd" once registration
     * succeeds.
     */
    private String password;
    private LinearLayout titleBtnLayout;

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        backImage = (ImageView) findViewById(R.id.im_back);
        nextStepView = (TextView) findViewById(R.id.tv_next_step);
        getCodeView = (TextView) findViewById(R.id.tv_get_code);
        noteEdit = (EditText) findViewById(R.id.et_note);
        phoneEdit = (EditText) findViewById(R.id.tv_phone_num);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);


        titleView.setText("注册");
        backImage.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        nextStepView.setOnClickListener(this);
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleBtnLayout.setOnClickListener(this);

    }

    /**
     * Runs on the HTTP callback thread. Code "1" sends message 3, and any other code sends message
     * 4 carrying the server's info string for the toast.
     */
    private void handleRegisterResponse(String response){

        BaseBean registerBean = new Gson().fromJson(response, BaseBean.class);

        if (registerBean.getCode().equals("1")) {
            messageHandler.sendEmptyMessage(3);
        } else {
            Message message = messageHandler.obtainMessage();
            message.what = 4;
            message.obj = registerBean.getInfo();
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Sends the phone, SMS code and password in one signed form post. A failure, or an exception
     * while reading or parsing the body, becomes message 0.
     */
    private void register(String phone, String smsCode, String password){
        timestamp = System.currentTimeMillis() + "";

        HttpUtils.postAsync("https://api.service.example/index/index",
                new FormEncodingBuilder()
                        .add("job", "ixvetor.service.reg")
                        .add("appid", "YOUR_APP_ID")
                        .add("mobile",phone)
                        .add("smscode",smsCode)
                        .add("password", password)
                        .add("time", timestamp)
                        .add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.service.reg", timestamp))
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
                            // Logs the raw response body before it is parsed.
                            Log.i("***nn***",json);
                            handleRegisterResponse(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                            messageHandler.sendEmptyMessage(0);
                        }
                    }
                }
        );
    }

    /**
     * Loads the stored shop id and token. The register and code requests shown here do not send
     * them.
     */
    private void initPrefs() {
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
    }


    /**
     * Asks the server to send a registration code to the given number. The reply goes through
     * handleSmsResponse, and failures become message 0.
     */
    private void requestSmsCode(String phone){
        timestamp = System.currentTimeMillis() + "";

        HttpUtils.postAsync("https://api.service.example/index/index",
                new FormEncodingBuilder()
                        .add("job", "ixvetor.service.sms.reg")
                        .add("appid", "YOUR_APP_ID")
                        .add("mobile",phone)
                        .add("time", timestamp)
                        .add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.service.sms.reg", timestamp))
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
                            Log.i("***register",json);
                            handleSmsResponse(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                            messageHandler.sendEmptyMessage(0);
                        }
                    }
                }
        );
    }


    /**
     * The dialog is created once and reused until hideLoading clears the reference.
     */
    private void showLoading() {

        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    /**
     * Code "1" sends message 1, and any other code sends message 2 with the server's info string
     * as obj.
     */
    private void handleSmsResponse(String response) {

        BaseBean registerBean = new Gson().fromJson(response, BaseBean.class);

        if (registerBean.getCode().equals("1")) {
            messageHandler.sendEmptyMessage(1);
        } else {
            Message message = messageHandler.obtainMessage();
            message.what = 2;
            message.obj = registerBean.getInfo();
            messageHandler.sendMessage(message);
        }
    }


    /**
     * Code meanings: 0 network or parse error, 1 and 2 code request success and failure, 3 and 4
     * registration success and failure. Every case dismisses the loading dialog first. The failure
     * cases toast msg.obj, which the response handlers set to the server info.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0: // 网络错误
                    hideLoading();
                    ToastUtils.showNetworkError(RegisterActivity.this);
                    break;
                case 1: // 获取验证码成功
                    hideLoading();
                    Toast.makeText(RegisterActivity.this, "获取验证码成功", Toast.LENGTH_LONG).show();
                    break;
                case 2: //获取验证码失败
                    hideLoading();
                    String str = (String) msg.obj;
                    Toast.makeText(RegisterActivity.this, str, Toast.LENGTH_LONG).show();
                    break;
                case 3: // 注册成功

                    hideLoading();
                    // Uses the phone and password fields captured at the last next-step click.
                    bundle.putString("num", phone);
                    bundle.putString("pwd", password);
                    Jump.toActivity(RegisterActivity.this, RebuildShopActivity.class,bundle);
                    break;
                case 4: // 注册失败
                    hideLoading();
                    String str_reg = (String) msg.obj;
                    Toast.makeText(RegisterActivity.this, str_reg, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    private void hideLoading() {

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    /**
     * Both submit paths check the phone in the same order: it must not be empty, then it must be
     * exactly 11 characters and pass PhoneValidator. For example, a 10-digit number fails the
     * length test before the validator is called. The next-step click also requires a non-empty
     * code and password.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.im_back:
                finish();
                break;
            case R.id.title_btn_layout:
                finish();
                break;
            case R.id.tv_get_code:
                phone = phoneEdit.getText().toString().trim();
                if (phone==null || phone.equals("")){
                    Toast.makeText(this, "输入手机号为空", Toast.LENGTH_LONG).show();
                    return;
                }
                if (phone.length()!=11 || !PhoneValidator.isValidPhone(phone)){
                    Toast.makeText(this,"请输入正确格式的手机号",Toast.LENGTH_LONG).show();
                    return;
                }
                // The request starts before the dialog is shown. This is harmless because the
                // handler that hides the dialog runs later on the main thread.
                requestSmsCode(phone);
                showLoading();
                break;
            case R.id.tv_next_step:
                phone = phoneEdit.getText().toString().trim();
                String note = noteEdit.getText().toString().trim();
                password = pwdEdit.getText().toString().trim();
                if (phone==null || phone.equals("")){
                    Toast.makeText(this, "输入手机号为空", Toast.LENGTH_LONG).show();
                    return;
                }
                if (phone.length()!=11 || !PhoneValidator.isValidPhone(phone)){
                    Toast.makeText(this,"请输入正确格式的手机号",Toast.LENGTH_LONG).show();
                    return;
                }
                if (note==null || note.equals("")){
                    Toast.makeText(this, "输入验证码为空", Toast.LENGTH_LONG).show();
                    return;
                }
                if (password==null || password.equals("")){
                    Toast.makeText(this,"请输入密码",Toast.LENGTH_LONG).show();
                    return;
                }
                showLoading();
                register(phone,note,password);
                break;
        }

    }

    /**
     * initPrefs runs after initViews, and nothing in this screen reads the prefs values before
     * then.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        MyApplication.getInstance().addActivity(this);
        initViews();
        initPrefs();
    }
}

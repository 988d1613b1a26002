/*
 * Lets the user type or scan a coupon code, looks it up on the store API and then opens the coupon
 * detail screen. A tap on the confirm view stores the code, shows a loading dialog and posts a
 * signed form request. The response callback parses the JSON in handleResult, which only posts a
 * numbered message to messageHandler. The handler runs on the main thread and closes the dialog.
 * It then does one of three things: forwards the code and coupon to VerificationDetailActivity,
 * shows the server's text, or clears the stored login values and returns to LoginActivity.
 * couponData and errorMessage carry results from the callback to the handler, so they are set
 * before the message is posted.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.VericationDetailbean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class VerificationActivity extends BaseActivity implements View.OnClickListener {
    private EditText codeInput;
    private TextView confirmButton;
    private ImageView backButton;
    private TextView titleText;
    private LoadingDialog loadingDialog;
    private InputMethodManager inputMethodManager;
    /**
     * Set by handleResult when the lookup returns "1" and read by message 4; until then it is
     * null.
     */
    private VericationDetailbean.DataBean couponData;
    /**
     * The code last submitted, kept so message 4 passes on exactly what was sent even if the field
     * is edited while the request runs.
     */
    private String currentCode = "";
    private SharedPreferences prefs;
    private String token;
    private String shopId;
    /**
     * Server text for code -3001, written before message 6 is posted and shown by that case.
     */
    private String errorMessage;
    private String timeStamp;
    private LinearLayout titleBtnLayout;

    /**
     * token and shopId are read once here, so every later request in this activity uses the values
     * stored at onCreate.
     */
    private void initViews() {
        codeInput = (EditText) findViewById(R.id.tv_result);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        backButton = (ImageView) findViewById(R.id.im_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        titleText.setText("核销");
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleBtnLayout.setOnClickListener(this);
    }

    private void verifyCode(String code) {
        // One millisecond time string goes into both the "time" field and the sign, so the two
        // match for each request.
        timeStamp = System.currentTimeMillis() + "";
        // The job name picks the lookup on the server, and the sign is built from that same job
        // name and the same time.
        HttpUtils.postAsync("https://api.store.example/index/index", new FormEncodingBuilder()
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timeStamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.wechat.card.code.info.get", timeStamp))
                .add("job", "ixvetor.wechat.card.code.info.get")
                .add("code", code)
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Any transport failure becomes message 1, the network-error toast.
                messageHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                // A read or JSON error is printed here and reported through message 1.
                try {
                    String result = response.body().string();
                    handleResult(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    messageHandler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Called from the response callback, so it touches no views and only posts messages: "1" sets
     * couponData and posts 4, "-3001" sets errorMessage and posts 6, any other code posts 5 with
     * the info text in msg.obj. A null code throws here and onResponse reports it as message 1.
     */
    private void handleResult(String result) {
        Gson gson = new Gson();
        Log.i("*********result", result);
        VericationDetailbean vericationDetailbean = gson.fromJson(result, VericationDetailbean.class);
        if (vericationDetailbean.getCode().equals("1")) {
            couponData = vericationDetailbean.getData();
            messageHandler.sendEmptyMessage(4);
        } else if (
                vericationDetailbean.getCode().equals("-3001")) {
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
     * Built in a field initializer while the activity is constructed on the main thread, so
     * handleMessage runs there and may update views and start activities.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtils.showNetworkError(VerificationActivity.this);
                    dismissLoading();
                    break;
                case 3:
                    dismissLoading();
                    break;
                case 4:
                    dismissLoading();
                    // extras is one Bundle field reused for each success, so a later lookup
                    // overwrites the "code" and "DATA" keys.
                    extras.putString("code", currentCode);
                    extras.putSerializable("DATA", couponData);
                    Jump.toActivity(VerificationActivity.this, VerificationDetailActivity.class, extras, true);
                    break;
                case 5: {
                    dismissLoading();
                    // Case 5 takes its text from msg.obj; the local name hides the field, which
                    // only case 6 reads.
                    String errorMessage = (String) msg.obj;
                    Toast.makeText(VerificationActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    break;
                }
                case 6:
                    dismissLoading();
                    // Token, auto-login flag, credentials and shop values are blanked in prefs
                    // before the jump, so none of the previous session's values remain stored.
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(VerificationActivity.this, LoginActivity.class, true);
                    Toast.makeText(VerificationActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * The dialog is created lazily and reused until dismissLoading clears the field.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    Bundle extras = new Bundle();

    /**
     * Nulling the field makes the next showLoading build a new dialog; with no dialog this does
     * nothing.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        MyApplication.getInstance().addActivity(this);
        initViews();
    }

    /**
     * 隐藏软键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches no view consumed, so a tap on empty screen
        // area hides the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // Only an exactly empty string is rejected; a code of spaces passes and is sent as
                // typed.
                if (codeInput.getText().toString().equals("")) {
                    Toast.makeText(this, "输入卡券不能为空", Toast.LENGTH_LONG).show();
                } else {
                    currentCode = codeInput.getText().toString();
                    showLoading();
                    verifyCode(codeInput.getText().toString());
                }
                break;
            case R.id.title_btn_layout:
                finish();
                break;
            case R.id.im_back:
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that are not from a scan, and those go to
        // super; a scan with null contents, as when cancelled, leaves the field unchanged.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() != null) {
                String data = result.getContents();
                // The scanned text only fills the field; the lookup still waits for the confirm
                // tap.
                codeInput.setText(data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
}

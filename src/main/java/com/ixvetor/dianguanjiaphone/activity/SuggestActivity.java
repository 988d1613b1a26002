/*
 * Collects a free-text suggestion, posts it as a signed form request to the shop service and
 * reacts to the reply on the main thread. submitFeedback checks the input, shows the loading
 * dialog and sends the request. The OkHttp callback hands the JSON to handleSuggestResponse, which
 * stores any server message in responseMessage and posts a numbered message to handler. Only the
 * handler updates the UI after the request: it dismisses the loading dialog, then closes the
 * screen, shows an error, or clears the stored login and jumps to the login screen.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.JsonBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class SuggestActivity extends BaseActivity {

    private EditText feedbackInput;
    private Button commitButton;
    private TextView titleView;
    private ImageView backButton;
    private LinearLayout titleBtnLayout;
    private LoadingDialog loadingDialog;
    private SharedPreferences prefs;
    /**
     * Holds the server's info text for message codes 2 and 3. It is written on the callback thread
     * just before the message is sent, so the handler reads the value set for that reply.
     */
    private String responseMessage;

    /**
     * Created with the activity on the main thread through the no-argument constructor, so it is
     * bound to the main looper. Messages sent from OkHttp callback threads are handled where
     * views, toasts and finish() may be used. Codes: 0 transport or parse failure, 1 success, 2
     * server code -3001, 3 any other server code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dismissLoading();
                    ToastUtils.showNetworkError(SuggestActivity.this);
                    break;
                case 1:
                    Toast.makeText(SuggestActivity.this, "意见返回成功", Toast.LENGTH_SHORT).show();
                    // finish() only schedules the teardown, so dismissLoading below still runs and
                    // closes the dialog.
                    finish();
                    dismissLoading();
                    break;
                // Reached only for server code -3001. prefs was assigned in submitFeedback before
                // the request went out, so the writes below have a target.
                case 2:
                    dismissLoading();
                    // Clear the stored login data and return to the login screen
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(SuggestActivity.this, LoginActivity.class, true);
                    // The server's info text is shown after the jump to the login screen has been
                    // started.
                    Toast.makeText(SuggestActivity.this, responseMessage, Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    dismissLoading();
                    Toast.makeText(SuggestActivity.this, responseMessage, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        MyApplication.getInstance().addActivity(this);
        initViews();
    }

    private void initViews() {
        feedbackInput = (EditText) findViewById(R.id.et_suggest);
        commitButton = (Button) findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitFeedback();
            }
        });
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("意见反馈");
        backButton = (ImageView) findViewById(R.id.im_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Creates the dialog lazily and reuses it while it exists. dismissLoading nulls the field, so
     * the first call after a dismissal builds a new dialog.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(SuggestActivity.this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    /**
     * Does nothing when no dialog exists, so any handler branch can call it whatever the current
     * state.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Input that is empty or only whitespace becomes empty after trim; it produces a prompt toast
     * and no request. The token and shop id are read from shared preferences on each submit.
     */
    private void submitFeedback() {
        String content = feedbackInput.getText().toString().trim();
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        String token = SharedPrefsUtils.getString(SharedPrefsUtils.getPrefs(getApplicationContext()), "TOKEN");
        String shopId = SharedPrefsUtils.getString(SharedPrefsUtils.getPrefs(getApplicationContext()), "SHOPID");
        if (content.length() == 0) {
            Toast.makeText(SuggestActivity.this, "请输入建议内容", Toast.LENGTH_SHORT).show();
        } else {
            showLoading();
            // This is milliseconds since the epoch as a decimal string. The same value goes into
            // the time field and into the sign computed with the job name, so both must come from
            // this one variable.
            String timestamp = System.currentTimeMillis() + "";
            RequestBody requestBody = new FormEncodingBuilder()
                    .add("job", "ixvetor.service.feedback")
                    .add("content", content)
                    .add("shop_id", shopId)
                    .add("appid", "YOUR_APP_ID")
                    .add("time", timestamp)
                    .add("version", "1.0")
                    .add("sign", Md5Utils.sign("ixvetor.service.feedback", timestamp))
                    .add("access_token", token)
                    .build();

            // The callbacks below run on an OkHttp worker thread, so they report only through
            // handler messages.
            HttpUtils.postAsync("https://api.shop-service.example/index/index", requestBody, new Callback() {

                @Override
                public void onFailure(Request request, IOException e) {
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onResponse(Response response) {
                    // Any failure while reading or parsing the body is reported as message 0, the
                    // same as a transport failure. This includes a null code that makes
                    // handleSuggestResponse throw.
                    try {
                        String responseValue = response.body().string();
                        handleSuggestResponse(responseValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(0);
                    }
                }
            });
        }
    }

    /**
     * Maps the parsed code to a handler message: "1" gives 1, "-3001" gives 2, and anything else
     * gives 3. For 2 and 3 the info text is stored first. Example: {"code":"0","info":"x"} sets
     * responseMessage to "x" and sends 3.
     */
    private void handleSuggestResponse(String responseValue) {
        Gson gson = new Gson();
        JsonBean jsonBean = gson.fromJson(responseValue, JsonBean.class);
        if (jsonBean.code.equals("1")) {
            handler.sendEmptyMessage(1);
        } else if(jsonBean.code.equals("-3001")) {
            responseMessage = jsonBean.info;
            handler.sendEmptyMessage(2);
        } else {
            responseMessage = jsonBean.info;
            handler.sendEmptyMessage(3);
        }

    }
}

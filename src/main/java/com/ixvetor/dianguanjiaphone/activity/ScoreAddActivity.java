/*
 * Lets the user add score points to one member, whose id arrives in the launching intent's "ID"
 * extra. The entered amount is confirmed in a dialog and then posted as a signed form request;
 * OkHttp calls back off the main thread. The callback parses the reply with Gson and reports
 * through `handler` with codes 1 to 4: network failure, success, server error code, and expired
 * login. Success opens the member detail screen, and code -3001 clears the stored login and
 * returns to the login screen.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class ScoreAddActivity extends BaseActivity {
    private EditText numberInput;
    private ImageView backButton;
    private TextView titleView;
    private String token;
    private String memberId;
    private String timestamp;
    private LoadingDialog loadingDialog;
    private String loginMessage;
    private Button confirmButton;
    private String scoreValue;
    private LinearLayout titleBtnLayout;
    private SharedPreferences prefs;
    /**
     * A no-argument Handler binds to the thread that creates it, here the main thread, so each
     * case can touch views and dialogs even though the messages are sent from the HTTP callback
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 1 is sent both for transport failure and for any exception while reading or
                // parsing the reply.
                case 1:
                    hideLoading();
                    ToastUtils.showNetworkError(ScoreAddActivity.this);
                    break;
                // Success dialog has only a positive button. Confirming it opens the detail screen
                // for the same memberId and finishes this screen, so back does not return to the
                // add form.
                case 2:
                    new AlertDialog.Builder(ScoreAddActivity.this).setTitle("积分充值成功确认")
                            .setMessage("会员充值积分为：" + scoreValue)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    Intent intent = new Intent(ScoreAddActivity.this, VIPDetailActivity.class);
                                    intent.putExtra("ID", memberId);
                                    startActivity(intent);
                                    finish();

                                }
                            }).show();

                    hideLoading();
                    break;
                // Here msg.obj is the server's code string, set by `handleResponse`, not a full
                // JSON body.
                case 3:
                    hideLoading();
                    String errorJson = (String) msg.obj;
                    ToastUtils.showErrorCode(ScoreAddActivity.this, errorJson);
                    break;
                // Login expired: the stored token, auto-login flag, credentials and shop fields
                // are blanked before jumping to login. `loginMessage` was written by
                // `handleResponse` just before code 4 was sent.
                case 4:
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(ScoreAddActivity.this, LoginActivity.class, true);
                    Toast.makeText(ScoreAddActivity.this, loginMessage, Toast.LENGTH_LONG).show();
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_add);
        MyApplication.getInstance().addActivity(this);
        initViews();
    }

    private void initViews() {
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        // Used both as the request's "id" field and as the extra passed on to the detail screen
        // after success.
        memberId = getIntent().getStringExtra("ID");
        backButton = (ImageView) this.findViewById(R.id.im_back);
        titleView = (TextView) this.findViewById(R.id.tv_title);
        titleView.setText("积分");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        numberInput = (EditText) findViewById(R.id.et_number);
        confirmButton = (Button) findViewById(R.id.btn_conform);
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trims the input and strips leading zeros, so "007" becomes "7" and "000" becomes
                // "". An all-zero entry is therefore treated the same as an empty one and only
                // shows the prompt toast.
                scoreValue = numberInput.getText().toString().trim().replaceAll("^0*", "");
                if (scoreValue.isEmpty()) {
                    Toast.makeText(ScoreAddActivity.this, "请输入积分", Toast.LENGTH_SHORT).show();
                } else {
                    new AlertDialog.Builder(ScoreAddActivity.this).setTitle("积分增加确认")
                            .setMessage("会员新增积分为：" + scoreValue)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The request is queued first and the loading dialog shown
                                    // after. Every handler case except code 4 hides it again.
                                    addScore(scoreValue);
                                    showLoading();
                                }
                            }).setNegativeButton("取消", null).show();
                }

            }
        });

    }

    private void addScore(String scoreValue) {
        // Milliseconds since the epoch as a string. The same value feeds both the "time" field and
        // the sign, so they must come from this one read.
        timestamp = System.currentTimeMillis()+"";
        RequestBody body = new FormEncodingBuilder()
                .add("job", "ixvetor.member.score.add")
                .add("id", memberId)
                .add("score", scoreValue)
                .add("appid", "YOUR_APP_ID")
                .add("access_token",token)
                .add("time", timestamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.member.score.add", timestamp))
                .build();

        synchronized (ScoreAddActivity.class) {
            HttpUtils.postAsync("https://api.shop-backend.example/index/index", body, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        // The response body can only be read once, so it is read into a string
                        // here and passed on. Any exception, including a reply Gson cannot map,
                        // ends in code 1.
                        String json = response.body().string();
                        response.code();
                        handleResponse(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(1);
                    }
                }

            });
        }
    }

    private void showLoading() {
        // Created lazily and reused while shown. `hideLoading` drops the instance, so the next
        // call builds a fresh dialog.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    /**
     * Code "1" means success and "-3001" means the login has expired. Any other code is shown
     * through message 3, delayed 2000 ms.
     */
    private void handleResponse(String json) {
        Gson gson = new Gson();
        JsonBean jsonBean = gson.fromJson(json, JsonBean.class);
        if (jsonBean.code.equals("1")) {
            handler.sendEmptyMessage(2);
        } else if (jsonBean.code.equals("-3001")) {
            loginMessage = jsonBean.getInfo();
            handler.sendEmptyMessage(4);
        } else {
            Message msg = handler.obtainMessage();
            msg.obj = jsonBean.code;
            msg.what = 3;
            handler.sendMessageDelayed(msg, 2000);
        }
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}

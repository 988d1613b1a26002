/*
 * Builds a form that either creates a new courier account or edits an existing one, then sends it
 * to the store's web API. initViews picks the mode from the launch extras and fills in the fields
 * in edit mode, initPrefs loads the shop id and token, and onClick checks the input before calling
 * addCourier or modifyCourier. Those post form-encoded requests, parse the JSON reply in
 * handleAddResponse or handleModifyResponse, and report back through handler with message codes 1,
 * 2 and 0. The fields statusValue, errorMessage, mode and timestamp are shared by the click path,
 * the network callbacks and the handler.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.BaseBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.PhoneValidator;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.FormEncodingBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

//添加配送员
public class AddCourierActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout titleBtnLayout;
    private TextView titleText;
    private TextView rightText;

    private EditText loadNameEdit;
    private TextView statusText;
    private TextView nextBtn;

    private List<String> statusList;

    private String courierId = "";
    private String status;
    private String username;
    private String realName;

    Bundle bundle = new Bundle();

    /**
     * Both an index into statusList and the value sent as the status parameter: 0 shows 正常 and 1
     * shows 禁用. The picker sets it to the chosen row, and edit mode parses it from the status
     * extra.
     */
    private int statusValue = 0;

    /**
     * Set from the server's info text just before message 2 is sent, so the toast in handleMessage
     * shows the server's own reason.
     */
    private String errorMessage = "";


    private LinearLayout loadLayout;

    private String shopId;
    private String accessToken;
    private SharedPreferences prefs;

    private EditText realNameEdit;
    private EditText passwordEdit;
    private EditText passwordReEdit;
    private EditText mobileEdit;
    private String mobile;
    /**
     * Created while the activity is constructed, so handleMessage runs on the main thread even
     * though the OkHttp callbacks send from a worker thread. Code 1 means the server accepted the
     * request, 2 means it returned a code other than "1", and 0 means the request failed or its
     * reply could not be read or parsed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    dismissLoadingDialog();
                    // mode only picks the wording; both kinds of request end here, and finish()
                    // closes the form.
                    if (mode == 1) {
                        ToastUtils.show(AddCourierActivity.this, "添加成功");
                    } else {
                        ToastUtils.show(AddCourierActivity.this, "修改成功");
                    }
                    finish();
                    break;
                case 2:
                    dismissLoadingDialog();
                    ToastUtils.show(AddCourierActivity.this, errorMessage);
                    break;
                case 0:
                    dismissLoadingDialog();
                    ToastUtils.showNetworkError(AddCourierActivity.this);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(AddCourierActivity.this);
        setContentView(R.layout.activity_add_cashier);
        // Views must be bound before setListeners attaches click handlers to them, and initViews
        // also sets mode, which the title and later clicks depend on.
        initViews();
        initPrefs();
        setListeners();
    }



    /**
     * 按下时若点击位置在当前输入框之外，则隐藏软键盘
     * @param event
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is inspected. The keyboard is hidden but focus stays on the field, and
        // the event still goes to super so the touched view receives it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * 判断点击位置是否在当前输入框之外
     * @param view
     * @param event
     * @return
     */
    private boolean isTouchOutsideEditText(View view, MotionEvent event) {
        if (view != null && (view instanceof EditText)) {
            // The field's window position is compared with event.getX and getY, which at this
            // level are relative to the window. The bounds are strict, so with left 40 and width
            // 200 (right 240), a touch at x 240 counts as outside and hides the keyboard. A
            // focused view that is not an EditText, or no focused view at all, yields false.
            int[] l = {0, 0};
            view.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + view.getHeight(),
                    right = left + view.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private LoadingDialog loadingDialog;
    /**
     * 1 means add and 2 means edit; only initViews switches it to 2.
     */
    private int mode = 1;

    private void initViews() {
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleText = (TextView) findViewById(R.id.tv_title);
        rightText = (TextView) findViewById(R.id.tv_right);
        loadLayout = (LinearLayout) findViewById(R.id.ll_load);
        loadNameEdit = (EditText) findViewById(R.id.et_load_name);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        realNameEdit = (EditText) findViewById(R.id.et_real_name);
        passwordReEdit = (EditText) findViewById(R.id.et_password_re);
        statusText = (TextView) findViewById(R.id.tv_status);
        nextBtn = (TextView) findViewById(R.id.btn_next);
        mobileEdit = (EditText) findViewById(R.id.et_mobile);


        // List position equals the status code, position 0 normal and 1 disabled, which
        // onOptionsSelect relies on when it stores the picked index.
        statusList = new ArrayList<>();
        statusList.add(0, "正常");
        statusList.add(1, "禁用");

        Bundle extras = getIntent().getExtras();
        // Edit mode needs all three of real, status and id; username and mobile fall back to an
        // empty string when absent.
        if (extras != null && extras.getString("real") != null && extras.getString("status") != null && extras.getString("id") != null) {
            mode = 2;
            realName = extras.getString("real");
            status = extras.getString("status");
            courierId = extras.getString("id");
            username = extras.getString("username", "");
            mobile = extras.getString("mobile", "");

            realNameEdit.setText(realName);
            loadNameEdit.setText(username);
            mobileEdit.setText(mobile);
            // The status extra must be a numeric string, or valueOf throws. Any value other than
            // "0" is shown as 禁用 but sent back unchanged: "2" keeps statusValue at 2 unless the
            // picker is used.
            statusValue = Integer.valueOf(status);
            if (status.equals("0")) {
                statusText.setText("正常");
            } else {
                statusText.setText("禁用");
            }
        }

        if (mode == 1) {
            titleText.setText("添加配送员");
        } else {
            titleText.setText("修改配送员");
        }


    }

    /**
     * 初始化SharedPreferences类，获取token和shopId
     */
    private void initPrefs() {
        // Both values are read once here and sent with every request, so a later change to the
        // stored token is not seen by this screen.
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        accessToken = SharedPrefsUtils.getString(prefs, "TOKEN");
    }

    /**
     * 设置监听事件
     */
    private void setListeners() {
        titleBtnLayout.setOnClickListener(this);
        statusText.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

    }

    /**
     * 处理添加配送员的返回结果
     * @param request
     */
    private void handleAddResponse(String request) {
        // A reply without a code field, or an empty body that makes fromJson return null, throws
        // NullPointerException here, and the caller's catch turns that into message 0.
        Gson gson = new Gson();
        BaseBean baseBean = gson.fromJson(request, BaseBean.class);
        String code = baseBean.getCode();
        if (code.equals("1")) {
            handler.sendEmptyMessage(1);
        } else {
            errorMessage = baseBean.getInfo();
            handler.sendEmptyMessage(2);
        }
    }
    /**
     * 请求的时间戳
     */
    private String timestamp;
    /**
     * The timestamp is kept in a field so the same value goes into both the time parameter and the
     * signature. Md5Utils.sign takes the job name and that timestamp, so the job string must match
     * in both places. The status sent is whatever statusValue holds at call time.
     */
    private void addCourier(String username, String password, String name, String mobile) {
        timestamp = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.store-admin.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.shop.courier.add")
                .add("version", "1.0")
                .add("shop_id", shopId)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", accessToken)
                .add("time", timestamp)
                .add("username", username)
                .add("password", password)
                .add("real_name", name)
                .add("mobile", mobile)
                .add("status", statusValue + "")
                .add("sign", Md5Utils.sign("ixvetor.shop.courier.add", timestamp))
                .build(),
                new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Response response) {
                        // UI work goes through handler rather than being done here. If reading or
                        // parsing the response throws, the exception is printed and the network
                        // error message is sent.
                        try {
                            String resp = response.body().string();
                            handleAddResponse(resp);

                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }
    /**
     * 处理修改配送员的返回结果
     * @param request
     */
    private void handleModifyResponse(String request) {
        // Same contract as handleAddResponse: code "1" leads to message 1, and any other code
        // copies info into errorMessage and sends 2.
        Gson gson = new Gson();
        BaseBean baseBean = gson.fromJson(request, BaseBean.class);
        String code = baseBean.getCode();
        if (code.equals("1")) {
            handler.sendEmptyMessage(1);

        } else {
            errorMessage = baseBean.getInfo();
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Sends the same request as addCourier under the modify job, plus the id from the launch
     * extras. The password may be empty here, because edit-mode checks only require the two
     * password fields to match.
     */
    private void modifyCourier(String username, String password, String name, String mobile) {
        timestamp = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.store-admin.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.shop.courier.modify")
                .add("version", "1.0")
                .add("shop_id", shopId)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", accessToken)
                .add("time", timestamp)
                .add("username", username)
                .add("password", password)
                .add("real_name", name)
                .add("mobile", mobile)
                .add("id", courierId)
                .add("status", statusValue + "")
                .add("sign", Md5Utils.sign("ixvetor.shop.courier.modify", timestamp))
                .build(),
                new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Response response) {
                        try {
                            String resp = response.body().string();
                            handleModifyResponse(resp);

                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }
    /**
     * 取消加载框
     */
    private void dismissLoadingDialog() {
        // Clearing the reference makes repeated calls harmless, since every handler case calls
        // this before its toast.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_layout:
                finish();
                break;
            case R.id.tv_status:
                // A new picker is built on each tap, and options1 is the row index, stored
                // directly as statusValue and used to look up the label.
                OptionsPickerView pvOptions = new OptionsPickerView.Builder(AddCourierActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        statusValue = options1;
                        statusText.setText(statusList.get(options1));
                    }
                }).build();
                pvOptions.setPicker(statusList);
                pvOptions.show();
                break;
            case R.id.btn_next:
                String name = loadNameEdit.getText().toString().trim();
                String passwordStr = passwordEdit.getText().toString().trim();
                String passwordReStr = passwordReEdit.getText().toString().trim();
                String infoName = realNameEdit.getText().toString().trim();
                String mobile = mobileEdit.getText().toString().trim();
                // Add mode checks, in order, the login name, a non-empty password, a matching
                // confirmation, the real name and the phone number, and stops with a toast at the
                // first failure. Inputs are trimmed first, so a field of only spaces counts as
                // empty.
                if (mode == 1) {
                    if (!name.equals("")) {
                        if (!passwordStr.equals("")) {
                            if (passwordStr.equals(passwordReStr)) {
                                if (!infoName.equals("")) {

                                    if (PhoneValidator.isValidPhone(mobile)) {
                                        addCourier(name, passwordStr, infoName, mobile);
                                    } else {
                                        ToastUtils.show(AddCourierActivity.this, "请输入正确的手机号码");
                                    }

                                } else {
                                    Toast.makeText(this, "请输入真实姓名", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(this, "两次输入密码不同", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "请输入登录账号", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Edit mode drops the non-empty password check, so leaving both password
                    // fields blank passes; the PhoneValidator check applies in both modes.
                    if (!name.equals("")) {
                        if (passwordStr.equals(passwordReStr)) {
                            if (!infoName.equals("")) {

                                if (PhoneValidator.isValidPhone(mobile)) {
                                    modifyCourier(name, passwordStr, infoName, mobile);
                                } else {
                                    ToastUtils.show(AddCourierActivity.this, "请输入正确的手机号码");
                                }

                            } else {
                                Toast.makeText(this, "请输入真实姓名", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "两次输入密码不同", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "请输入登录账号", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
}

/*
 * Lets the user look up a member's coupons by mobile number. Pressing Enter in the search box
 * posts a signed form request, and the reply is parsed into the coupons list and shown through
 * CouponListAdapter. The OkHttp callback runs off the UI thread, so it only stores results in
 * coupons or errorMessage and sends a code to handler, which updates the views on the main thread:
 * 1 for a network failure, 2 for a success, 3 for a data or server error. Touching outside the
 * focused edit box, or pressing Enter, also hides the soft keyboard.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.CouponListAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.CouponListBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

public class CouponListActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout titleBackLayout;
    private TextView titleText;
    private LinearLayout searchLayout;
    private EditText searchEdit;
    private LinearLayout noDataLayout;
    private TextView noDataText;
    private PullToRefreshListView listView;
    private TextView rightText;

    private SharedPreferences prefs;
    private String shopId;
    private String accessToken;
    /**
     * Set again for each request and fed into both the time field and the sign, so the two always
     * come from the same value within one call.
     */
    private String timestamp;

    /**
     * Written on the HTTP callback thread by parseResponse and read by handler after message 2. It
     * can be null when the reply carries no data.
     */
    private List<CouponListBean.DataBean> coupons;
    private CouponListAdapter couponAdapter;
    private String errorMessage;
    private LoadingDialog loadingDialog;

    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs on the
     * UI thread. After a request, this is where the views get changed.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    dismissLoading();
                    // Network failure reported by onFailure: the empty-state panel is reused to
                    // show an error text.
                    noDataLayout.setVisibility(View.VISIBLE);
                    noDataText.setText("网络异常，请重试");
                    ToastUtils.showNetworkError(CouponListActivity.this);
                    break;

                case 2:
                    dismissLoading();
                    // Clears any earlier error text, then shows the empty panel for a null or
                    // empty list. For example, 0 coupons leaves the panel visible and 3 coupons
                    // hides it.
                    noDataText.setText("");
                    if (coupons != null) {
                        if (coupons.size() > 0) {
                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    // The adapter is given the new list in every case, null included.
                    couponAdapter.setCoupons(coupons);
                    break;

                case 3:
                    dismissLoading();
                    noDataLayout.setVisibility(View.VISIBLE);
                    noDataText.setText("数据异常，请重试");
                    // errorMessage holds the server's info text from the last non-success
                    // response, or a generic text when the response could not be read.
                    Toast.makeText(CouponListActivity.this,errorMessage,Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        // ADJUST_PAN keeps the layout size fixed and pans the window when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_coupon_list);
        initViews();
        initPrefs();
        bindListeners();
    }

    private void initViews() {
        titleBackLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleText = (TextView) findViewById(R.id.tv_title);
        // Hides the title text and shows the search row instead.
        titleText.setVisibility(View.GONE);
        searchEdit = (EditText) findViewById(R.id.et_search_shop);
        searchEdit.setHint("请输入会员手机号进行搜索");
        searchLayout = (LinearLayout) findViewById(R.id.ll_search_shop);
        searchLayout.setVisibility(View.VISIBLE);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data);
        noDataLayout.setVisibility(View.GONE);
        noDataText = (TextView) findViewById(R.id.tv_no_data);
        listView = (PullToRefreshListView) findViewById(R.id.prlv_nomal);
        // Pull-to-refresh is disabled, so the list changes only when a search completes.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        rightText = (TextView) findViewById(R.id.tv_right);

        couponAdapter = new CouponListAdapter(this);
        // The adapter starts out empty, and no request is sent until the user searches.
        listView.setAdapter(couponAdapter);
    }

    private void bindListeners() {
        titleBackLayout.setOnClickListener(this);
    }

    /**
     * Reads the shop id and token once in onCreate, and every later search sends these same
     * values.
     */
    private void initPrefs() {
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        accessToken = SharedPrefsUtils.getString(prefs, "TOKEN");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 回车键触发按手机号搜索
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager inputManager = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            if (event.getAction() == KeyEvent.ACTION_UP) requestCoupons(searchEdit.getText().toString().trim());
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * window rectangle. The comparisons are strict, so a touch exactly on an edge counts as
     * outside. Example: a box at (20,100) sized 300x50 spans x 20..320 and y 100..150, so a touch
     * at (400,120) fails the x test and returns true. Any other focused view, or no focus, returns
     * false.
     */
    private boolean isTouchOutside(View v, MotionEvent event) {
        final boolean isOutside;
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            // 获取编辑框位置[leftTop[0],leftTop[1]]
            v.getLocationInWindow(leftTop);
            // 获取编辑框的宽度和高度
            int height = v.getHeight(), width = v.getWidth();
            // 计算[left,top,right,bottom]矩形
            final int left = leftTop[0], top = leftTop[1], bottom = top + height, right = left + width;
            // 点击位置X坐标是否在编辑框的X坐标范围内
            final boolean withinH = event.getX() > left && event.getX() < right;
            // 点击位置Y坐标是否在编辑框的Y坐标范围内
            final boolean withinV = event.getY() > top && event.getY() < bottom;
            // 如果点击事件不在编辑框的矩形内，则点击外部
            isOutside = !(withinH && withinV);
        } else {
            isOutside = false;
        }
        return isOutside;
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked for hiding the keyboard, and it still goes through the
        // normal dispatch afterward.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final View v = getCurrentFocus();
            // 点击其它区域是否隐藏软键盘
            if (isTouchOutside(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // Other actions are offered to the window first and fall back to onTouchEvent when the
        // window does not consume them.
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }
    /**
     * Posts the search as a form. The job name is sent as a field and also passed into the
     * signature together with the same timestamp. status is sent as JSON array text with one
     * element. The callback never touches views itself and reports only through handler.
     */
    private void requestCoupons(String mobile) {
        timestamp = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.storeapp.example/index/index", new FormEncodingBuilder()
                .add("job","ixvetor.member.coupon.list.get")
                .add("appid", "YOUR_APP_ID")
                .add("time", timestamp)
                .add("shop_id", shopId)
                .add("access_token", accessToken)
                .add("version", "1.0")
                .add("mobile", mobile)
                .add("status","[\"0\"]")
                .add("sign",Md5Utils.sign("ixvetor.member.coupon.list.get",timestamp))
                .build(), new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                // A connection or I/O failure maps to message 1.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response res) {
                // Read or parse failures, including a missing code, are printed and reported to
                // the handler as a data error.
                try {
                    String result = res.body().string();
                    parseResponse(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = "数据异常，请重试";
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * Runs on the callback thread. Code "1" means success and leads to message 2. Any other code
     * keeps the server's info text for the toast and sends message 3.
     */
    private void parseResponse(String result) {
        Gson gson = new Gson();
        CouponListBean couponListBean = gson.fromJson(result, CouponListBean.class);
        if (couponListBean.getCode().equals("1")) {
            coupons = couponListBean.getData();
            // coupons is assigned before the message is sent, so handler reads the new list.
            handler.sendEmptyMessage(2);
        } else {
            errorMessage = couponListBean.getInfo();
            handler.sendEmptyMessage(3);
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back area closes the screen, and it is the only view registered with this
            // listener.
            case R.id.title_btn_layout:
                finish();
                break;
            default:
                break;
        }
    }
}

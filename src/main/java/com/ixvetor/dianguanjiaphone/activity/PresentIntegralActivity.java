/*
 * Shows a member's points history as a pull-to-refresh list that is loaded page by page from a
 * remote endpoint. initData reads the member id from the launching intent and the token from
 * shared preferences, then sends the first request. Pulling down restarts from an empty cursor,
 * and pulling up sends lastId, the id of the last item received. Network callbacks parse the reply
 * off the main thread and post a what code to the handler. On the main thread the handler updates
 * the adapter, the empty view and the cursor, or clears the stored login and opens the login
 * screen.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.PresentIntegralAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.PresentIntegralBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

public class PresentIntegralActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    private TextView titleView;
    private ImageView backButton;
    private PullToRefreshListView listView;
    private SharedPreferences prefs;
    private String shopId;
    private String accessToken;
    PresentIntegralAdapter adapter;
    private LoadingDialog loadingDialog;
    /**
     * Paging cursor. It is empty before the first load, becomes the id of the last item of the
     * latest non-empty page, and is sent as last_id on pull-up.
     */
    private String lastId = "";
    /**
     * Taken from the "ID" extra. It stays null when the intent carries no extras.
     */
    private String memberId;
    private LinearLayout titleBtnLayout;
    /**
     * Written by parseResponse on the network thread before it posts what 3, then read by the
     * handler for the toast.
     */
    private String loginErrorMessage;
    private RelativeLayout noDataLayout;
    /**
     * Built without a Looper argument, so it runs on the thread that creates the activity, the
     * main thread. The what codes are: 1 appends a page, 2 replaces the list, 3 is the login
     * error, 4 is a failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://加载更多
                    dismissLoading();
                    listView.onRefreshComplete();
                    List<PresentIntegralBean.DataBean> data = (List<PresentIntegralBean.DataBean>) msg.obj;
                    // An empty page only shows the toast. lastId is left unchanged, so the next
                    // pull-up asks with the same cursor. A page whose last item has id 57 sets
                    // lastId to "57".
                    if (data.size() == 0) {
                        Toast.makeText(PresentIntegralActivity.this, "已经没有更多的数据了", Toast.LENGTH_LONG).show();
                    }
                    if (data.size() != 0) {
                        lastId = String.valueOf(data.get(data.size() - 1).getId());
                    }
                    adapter.addItems(data);
                    break;
                case 2:
                    dismissLoading();
                    listView.onRefreshComplete();
                    data = (List<PresentIntegralBean.DataBean>) msg.obj;
                    // The empty-state layout is shown only when a replacing load returns no items.
                    // Any non-empty page hides it again.
                    if (data.size() != 0) {
                        noDataLayout.setVisibility(View.GONE);
                        lastId = String.valueOf(data.get(data.size() - 1).getId());
                    } else {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    adapter.setItems(data);
                    break;
                case 3:
                    // Resets the stored token, auto-login flag, user name, password, shop id and
                    // shop name, then opens LoginActivity.
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(PresentIntegralActivity.this, LoginActivity.class, true);
                    Toast.makeText(PresentIntegralActivity.this, loginErrorMessage, Toast.LENGTH_LONG).show();
                    break;
                // The request failed or returned an unexpected code. Stops the loading indicators.
                case 4:
                    dismissLoading();
                    listView.onRefreshComplete();
                    Toast.makeText(PresentIntegralActivity.this, "加载失败", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    private void initViews() {
        noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata);
        noDataLayout.setVisibility(View.GONE);
        backButton = (ImageView) findViewById(R.id.im_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (PullToRefreshListView) findViewById(R.id.pr_lv);
        // This activity is the listener for both pull directions and for clicks.
        listView.setOnRefreshListener(PresentIntegralActivity.this);
        backButton.setOnClickListener(PresentIntegralActivity.this);

        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleBtnLayout.setOnClickListener(PresentIntegralActivity.this);
    }

    /**
     * Runs on the network callback thread. An index of 0 replaces the list, and any other value
     * appends to it. Code "1" is success and "-3001" is the login error. Any other code posts
     * the failure message.
     */
    private void parseResponse(String responseResult, int index) {
        // An empty body makes fromJson return null, and the exception that follows reaches the
        // catch in onResponse, which posts what 4.
        PresentIntegralBean presentIntegralBean = new Gson().fromJson(responseResult, PresentIntegralBean.class);
        List<PresentIntegralBean.DataBean> data = presentIntegralBean.getData();
        // The message is filled only on the success branch. The other branches send empty messages
        // and leave it unused.
        Message mMessage = handler.obtainMessage();
        if (presentIntegralBean.getCode().equals("1")) {
            if (index == 0) {//下拉刷新
                mMessage.obj = data;
                mMessage.what = 2;
            } else {//上拉加载更多
                mMessage.obj = data;
                mMessage.what = 1;
            }
            handler.sendMessage(mMessage);
        } else if (presentIntegralBean.getCode().equals("-3001")) {
            loginErrorMessage = presentIntegralBean.getInfo();
            handler.sendEmptyMessage(3);
        } else {
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * index is passed unchanged to parseResponse and decides whether the result replaces the list
     * (0) or is appended (any other value).
     */
    private void requestHistory(String id, String last_id, final int index) {
        // The timestamp is captured once, so the time field and the value passed to Md5Utils.sign
        // are the same string.
        long time = System.currentTimeMillis();
        String postTime = "" + time;
        HttpUtils.postAsync("https://api.shop.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.member.score.history.get")
                .add("appid", "YOUR_APP_ID")
                .add("access_token", accessToken)
                .add("time", postTime)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.member.score.history.get", postTime))
                .add("mem_id", id)
                .add("last_id", last_id)
                .add("page_size", "")
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Runs on the network thread, so the failure is reported through the handler and
                // never touches views directly.
                handler.sendEmptyMessage(4);
            }

            @Override
            public void onResponse(Response response) {
                // The body is read and parsed off the main thread. A read or JSON failure is
                // printed and the failure message is posted.
                try {
                    String responseResult = response.body().string();
                    parseResponse(responseResult, index);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(4);
                }
            }
        });
    }

    /**
     * Must run after initViews, because it uses titleView and listView. The first request goes out
     * with lastId still empty, the same as a pull-down.
     */
    private void initData() {
        if (getIntent().getExtras() != null) {
            memberId = getIntent().getExtras().getString("ID");
        }
        titleView.setText("当前积分");
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        accessToken = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        adapter = new PresentIntegralAdapter(this);
        listView.setAdapter(adapter);
        showLoading();
        requestHistory(memberId, lastId, 0);
    }

    /**
     * The dialog is created lazily. Because dismissLoading sets the field to null, every load
     * after a dismissal builds a new dialog.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    private void dismissLoading() {
        // The null check lets handler cases call this when no dialog was shown, as happens after a
        // pull refresh.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
        // Sends an empty cursor instead of lastId so paging restarts from the first page. Index 0
        // makes the handler replace the list.
        requestHistory(memberId, "", 0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
        // Continues from lastId. Index 1 makes the handler append the page and advance the cursor.
        requestHistory(memberId, lastId, 1);
    }

    @Override
    public void onClick(View v) {
        // The back image and the title area both close the screen.
        switch (v.getId()) {
            case R.id.title_btn_layout:
                finish();
                break;
            case R.id.im_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_detail_child_layout);
        MyApplication.getInstance().addActivity(this);
        // initViews has to run before initData, which sets the title and the adapter on the views
        // it finds.
        initViews();
        initData();
    }
}

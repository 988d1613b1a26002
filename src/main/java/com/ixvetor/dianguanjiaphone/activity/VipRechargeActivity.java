/*
 * Shows a member's recharge history in a pull-to-refresh list, paging through a signed API with a
 * last-record cursor. onCreate builds the views, then initData reads the member id from the intent
 * and the token from preferences, shows a loading dialog and requests the first page. Pull-down
 * requests again from an empty cursor and replaces the rows; pull-up sends lastId and appends.
 * Responses are parsed on the OkHttp thread and posted to the handler, which hides the dialog,
 * ends the refresh animation, moves lastId and feeds the adapter, or clears the stored login on
 * code -3001.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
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
import com.ixvetor.dianguanjiaphone.adapter.VipBalanceAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.VipBalanceBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.Jump;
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

public class VipRechargeActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2
{
    private ImageView backButton;
    private TextView tvTitle;
    private LinearLayout titleBtnLayout;
    /**
     * Pull-up cursor: the id, as text, of the last record in the most recent non-empty page. It
     * starts empty for the first request.
     */
    private String lastId = ""; //上次请求最后一条的id
    /**
     * Server info text passed from parseBalanceResult to handler case 3.
     */
    private String errorMessage;
    private String memberId;

    private String shopId;
    private String token;

    private SharedPreferences sharedPreferences;

    private LoadingDialog loadingDialog;

    private int type;
    private RelativeLayout noDataLayout;
    private PullToRefreshListView listView;
    private VipBalanceAdapter adapter;

    /**
     * Bound to the main thread at construction. Codes: 0 error toast, 1 page to append, 2 page
     * that replaces the list, 3 login reset. Cases 1 and 2 read the page from msg.obj.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                    hideLoading();
                    listView.onRefreshComplete();
                    ToastUtils.showNetworkError(VipRechargeActivity.this);
                    break;
                case 1:
                    hideLoading();
                    List<VipBalanceBean.DataBean> temp = (List<VipBalanceBean.DataBean>) msg.obj;
                    // An empty page leaves lastId as it was, so the next pull-up sends the same
                    // last_id again.
                    if (temp.size() == 0)
                    {
                        Toast toast = Toast.makeText(VipRechargeActivity.this, "已经没有更多的数据了", Toast.LENGTH_LONG);
                        toast.show();
                        listView.onRefreshComplete();
                    }
                    if (temp.size() != 0)
                    {
                        // Example: if the page's last record has id 21, lastId becomes "21" and
                        // the next pull-up sends last_id=21.
                        lastId = String.valueOf(temp.get(temp.size() - 1).getId());
                        listView.onRefreshComplete();
                    }
                    // Runs for empty and non-empty pages alike.
                    adapter.appendRecords(temp);
                    break;
                case 2:
                    hideLoading();
                    listView.onRefreshComplete();
                    List<VipBalanceBean.DataBean> lists = (List<VipBalanceBean.DataBean>) msg.obj;
                    // A non-empty page resets the cursor from its last record. An empty one shows
                    // the no-data layout and keeps the previous lastId.
                    if (lists.size() != 0)
                    {
                        noDataLayout.setVisibility(View.GONE);
                        lastId = String.valueOf(lists.get(lists.size() - 1).getId());
                    }
                    else
                    {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    // Replaces the rows rather than appending, because type 0 covers both the
                    // initial load and pull-down.
                    adapter.setRecords(lists);
                    break;
                case 3:
                    //清除登录信息并跳转登录页
                    SharedPrefsUtils.putString(sharedPreferences, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(sharedPreferences, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(sharedPreferences, "USERNAME", "");
                    SharedPrefsUtils.putString(sharedPreferences, "PASSWORD", "");
                    SharedPrefsUtils.putString(sharedPreferences, "SHOPID", "");
                    SharedPrefsUtils.putString(sharedPreferences, "SHOPNAME", "");
                    Jump.toActivity(VipRechargeActivity.this, LoginActivity.class, true);
                    Toast toast = Toast.makeText(VipRechargeActivity.this, errorMessage, Toast.LENGTH_LONG);
                    toast.show();
                    break;
            }
        }
    };

    private void initView()
    {
        noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata);
        noDataLayout.setVisibility(View.GONE);

        backButton = (ImageView) findViewById(R.id.im_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        listView = (PullToRefreshListView) findViewById(R.id.pr_lv);
        listView.setOnRefreshListener(this);
        // BOTH enables pull-down, which calls onPullDownToRefresh, and pull-up, which calls
        // onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        backButton.setOnClickListener(this);
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleBtnLayout.setOnClickListener(this);
    }

    /**
     * type picks the handler code: 0 sends 2 (replace) and any other value sends 1 (append). A
     * server code other than 1 or -3001 is shown with the same toast as a network failure.
     */
    private void parseBalanceResult(String response, int type)
    {
        VipBalanceBean bean = new Gson().fromJson(response, VipBalanceBean.class);
        List<VipBalanceBean.DataBean> dataBeanList = bean.getData();
        // obtainMessage takes a pooled Message already targeted at this handler, so sendMessage
        // delivers it here.
        Message msg = handler.obtainMessage();
        if (bean.getCode().equals("1"))
        {
            if (type == 0)
            {
                msg.obj = dataBeanList;
                msg.what = 2;
            }
            else
            {
                msg.obj = dataBeanList;
                msg.what = 1;
            }
            handler.sendMessage(msg);
        }
        else if (bean.getCode().equals("-3001"))
        {
            errorMessage = bean.getInfo();
            handler.sendEmptyMessage(3);
        }
        else
        {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * The parameters lastId and type shadow the fields, so callers pass the cursor and mode
     * explicitly. type is final so the anonymous Callback can read it.
     */
    private void fetchBalanceHistory(String id, String lastId, final int type)
    {
        // The same time string is sent as time and used in the sign.
        String time = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.shop-service.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.member.balance.add.history.get")
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", time)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.member.balance.add.history.get", time))
                .add("mem_id", id)
                .add("last_id", lastId)
                .add("page_size", "")
                .build(), new Callback()
        {
            @Override
            public void onFailure(Request request, IOException e)
            {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response)
            {
                //请求到结果
                try
                {
                    // Any exception from reading the body or parsing it is routed to code 0.
                    String result = response.body().string();
                    parseBalanceResult(result, type);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    private void initData()
    {
        // Without extras, memberId stays null and type keeps its default of 0.
        if (getIntent().getExtras() != null)
        {
            memberId = getIntent().getExtras().getString("ID");
            type = getIntent().getExtras().getInt("TYPE");
        }
        tvTitle.setText("充值记录");
        sharedPreferences = SharedPrefsUtils.getPrefs(getApplicationContext());
        token = SharedPrefsUtils.getString(sharedPreferences, "TOKEN");
        shopId = SharedPrefsUtils.getString(sharedPreferences, "SHOPID");
        adapter = new VipBalanceAdapter(this);
        // The adapter goes on the inner ListView wrapped by the pull-to-refresh view.
        listView.getRefreshableView().setAdapter(adapter);
        // Only the initial load shows the loading dialog. Pull gestures rely on the list's own
        // indicator.
        showLoading();
        // First page: the cursor is still empty and type is 0, so the result replaces the list.
        fetchBalanceHistory(memberId, lastId, 0);
    }

    private void showLoading()
    {
        // A new dialog is built whenever hideLoading has released the previous one.
        if (loadingDialog == null)
        {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    private void hideLoading()
    {
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
            // Clearing the reference makes later calls from pull results do nothing, and lets
            // showLoading build a fresh dialog.
            loadingDialog = null;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView)
    {
        // Stamps the pull header with the current date and time in abbreviated form.
        String label = DateUtils.formatDateTime(getApplicationContext(),
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // The empty cursor restarts from the first page, and type 0 replaces the adapter's rows.
        fetchBalanceHistory(memberId, "", 0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView)
    {
        String label = DateUtils.formatDateTime(getApplicationContext(),
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Continues after the last loaded record, and type 1 appends.
        fetchBalanceHistory(memberId, lastId, 1);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.im_back:
                finish();
                break;
            case R.id.title_btn_layout:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_detail_child_layout);
        MyApplication.getInstance().addActivity(this);
        // initView must come first, because initData uses tvTitle and listView.
        initView();
        initData();
    }
}

/*
 * Shows a scrolling list of payment records for the stored shop, loaded page by page from a remote
 * form-post endpoint and filtered by payment status and payment way chosen in two drop-down
 * popups. requestPayRecords sends the current filters plus a cursor, which is the last shown order
 * number or empty for the first page. Its network callback runs off the main thread, so
 * handleRecordsResponse turns the parsed reply into Handler messages, and all list and view
 * changes happen in the Handler on the main thread. The needReload flag, payStatus, payWay and
 * lastOrderNo are shared by the click handlers, the refresh and load-more listeners and the
 * Handler. onCreate runs initViews before initData, and onResume reloads the first page every time
 * the screen resumes.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.PayRecordAdapter2;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.PayListBean;
import com.ixvetor.dianguanjiaphone.bean.PayRecordeBean;
import com.ixvetor.dianguanjiaphone.ui.AnimRFLinearLayoutManager;
import com.ixvetor.dianguanjiaphone.ui.AnimRFRecyclerView;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One onClick serves the refund link, the title button, both filter bars and the five pay-way
 * popup options, switching on view id; the status popup's options use their own anonymous
 * listeners instead.
 */
public class PayRecordActivity extends BaseActivity implements View.OnClickListener{


    private ImageView backImage;
    private TextView titleText;
    private AnimRFRecyclerView recyclerView;
    private PayRecordAdapter2 adapter;
    private SharedPreferences preferences;
    private List<PayRecordeBean> payRecords;
    private String token;
    private String shopId;
    private LoadingDialog loadingDialog;
    private LinearLayout payStateLayout;
    private LinearLayout payWayLayout;

    private LinearLayout allOption;
    private LinearLayout cashOption;
    private LinearLayout balanceOption;
    private LinearLayout weixinOption;
    private LinearLayout zhifubaoOption;

    private LinearLayout allPayOption;
    private LinearLayout unpaidOption;
    private LinearLayout paidOption;

    private TextView titleRightText;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Paging cursor: empty asks the server for the first page; after a successful load that leaves
     * the list non-empty, it holds the order_no of the last record in payRecords.
     */
    private String lastOrderNo = "";
    private String payStatus = "";   // "", "0", "1"
    private String payWay = "";   // "", "Wechat", "Cash", "Alipay", "Balance"
    private TextView statueText;
    private TextView payWayText;
    private LinearLayout titleLayout;
    private PopupWindow payWayPopup;
    /**
     * Tell whether each filter popup is open, so a second tap on its bar closes it instead of
     * reopening it; the popups' dismiss listeners also set these back to false.
     */
    private boolean payWayShown = false;
    private boolean payStatusShown = false;
    private TextView statueDetailText;
    private TextView payDetailText;
    private View payWayPopupView;
    View payStatusView;
    private PopupWindow payStatusPopup;
    private View payWayLine;
    private View payStatusLine;
    private LinearLayout titleButton;
    /**
     * Written on the network thread when the reply code is -3001 and read by Handler case 4 for
     * the toast shown after logging out.
     */
    private String errorMessage;
    private Drawable arrowDrawable;
    // when set, the next successful response replaces the list instead of appending to it
    private boolean needReload;

    /**
     * Posts one page request with the given cursor and filters; nothing is returned, and the
     * result reaches the screen only as a Handler message (1 for network or parse failure, 2 for
     * data, 3 for other codes, 4 for an expired session).
     */
    private void requestPayRecords(String lastNo, String payway, String status){
        // The same millisecond timestamp string is sent as the time field and passed to the
        // signature, so the two always match.
        String time = System.currentTimeMillis() + "";

        HttpUtils.postAsync("https://api.storeapp.example/index/index"
                , new FormEncodingBuilder()
                .add("job", "ixvetor.receipt.order.list.get")
                .add("last_order_no", lastNo)
                .add("pay_way",payway)
                .add("status",status)
                .add("shop_id", shopId)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", time)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.receipt.order.list.get", time)).build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Runs on the OkHttp callback thread, so it only posts message 1 and leaves view
                // work to the Handler.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                String rawResposne = null;
                try {
                    rawResposne = response.body().string();
                    Log.e("PayRecordActivity.class", rawResposne);
                    // Any exception while reading the body or parsing it, for example a reply
                    // whose code is null, is caught below and ends in message 1, the network-error
                    // path.
                    handleRecordsResponse(rawResposne);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }


    /**
     * Maps the reply code to a Handler message: "1" sends the data list as message 2, "-3001"
     * stores the server info and sends 4, and any other code sends 3 after a one-second delay.
     */
    private void handleRecordsResponse(String response) {
        PayListBean payListBean = new Gson().fromJson(response, PayListBean.class);
        if (payListBean.code.equals("1")) {
            Message message = handler.obtainMessage(2, payListBean.data);
            handler.sendMessage(message);
        } else if (payListBean.code.equals("-3001")) {
            errorMessage = payListBean.info;
            handler.sendEmptyMessage(4);
        } else {
            Message message = handler.obtainMessage();
            message.obj = payListBean.code;
            message.what = 3;
            // The code is attached as obj, but case 3 does not read it; that case only hides the
            // loading dialog.
            handler.sendMessageDelayed(message, 1000);
        }
    }

    /**
     * Created as a field on the main thread, so every message from the network callback is handled
     * there and may touch views and payRecords.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every outcome, including errors, stops the pull-to-refresh spinner.
            refreshLayout.setRefreshing(false);
            recyclerView.setFocusable(true);
            recyclerView.hasFocus();
            switch (msg.what) {
                case 1:
                    hideLoading();
                    // Ends the load-more state so scrolling to the bottom can ask for another page
                    // later.
                    recyclerView.loadMoreComplete();
                    ToastUtils.showNetworkError(PayRecordActivity.this);
                    break;

                case 2:

                    hideLoading();
                    // needReload is set by refresh, onResume and every filter choice, so their
                    // first page replaces the list; load-more leaves it false, so pages are
                    // appended. The flag is cleared here, so only the first successful reply after
                    // the flag was set replaces the list.
                    if (needReload) {
                        needReload = false;
                        payRecords.clear();
                    }
                    // A reply with null data adds nothing, but still refreshes the list and the
                    // cursor below.
                    if (msg.obj != null) payRecords.addAll((List<PayRecordeBean>) msg.obj);
                    recyclerView.getAdapter().notifyDataSetChanged();
                    recyclerView.loadMoreComplete();
                    // Moves the cursor to the last record, e.g. with 20 records loaded the
                    // order_no at index 19 becomes last_order_no for the next load-more. An empty
                    // list leaves lastOrderNo unchanged.
                    if (payRecords.size() >= 1){
                        lastOrderNo = payRecords.get(payRecords.size() - 1).order_no;
                    }
                    // Hands the live list to the adapter, which was constructed before payRecords
                    // existed.
                    adapter.setRecords(payRecords);

                    break;

                case 3:
                    hideLoading();
                    break;

                case 4:
                    // Case 4 clears the stored session and login details so the login screen does
                    // not sign in again automatically.
                    SharedPrefsUtils.putString(preferences, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(preferences, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(preferences, "USERNAME", "");
                    SharedPrefsUtils.putString(preferences, "PASSWORD", "");
                    SharedPrefsUtils.putString(preferences, "SHOPID", "");
                    SharedPrefsUtils.putString(preferences, "SHOPNAME", "");

                    // Opens the login screen with the flag set to true, then shows the server's
                    // message from the -3001 reply.
                    Jump.toActivity(PayRecordActivity.this, LoginActivity.class, true);
                    Toast.makeText(PayRecordActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };
    private List<String> payStatusList;
    private List<String> payWayList;
    private int selectedStatusIndex = -1;
    private int selectedWayIndex = -1;
    private View footerView;


    /**
     * Reads the access token and shop id that each request sends, creates the record list and
     * shows the loading dialog; it must run after initViews, and before any request, since the
     * refresh listener and the Handler use payRecords.
     */
    private void initData() {
        // 获取TOKEN和shopid
        preferences = SharedPrefsUtils.getPrefs(getApplicationContext());
        token = SharedPrefsUtils.getString(preferences, "TOKEN");
        shopId = SharedPrefsUtils.getString(preferences, "SHOPID");
        // 收款记录数据对象
        payRecords = new ArrayList<>();

        payStatusList = new ArrayList<>();
        payWayList = new ArrayList<>();

        initPayOptions();

        // page 1 is loaded by onResume
        showLoading();

    }

    /**
     * Fills the label lists: three status labels and five pay-way labels, each with the
     * all-records label last.
     */
    private void initPayOptions() {
        payStatusList.add("未支付");
        payStatusList.add("已支付");
        payStatusList.add("全部");

        payWayList.add("微信");
        payWayList.add("支付宝");
        payWayList.add("现金");
        payWayList.add("余额");
        payWayList.add("全部");
    }

    /**
     * Binds the title bar, filter bars, refresh layout and list, and wires every listener; the
     * filter underline views start hidden and are shown only while their popup is open.
     */
    private void initViews() {
        // 初始化标题栏
        backImage = (ImageView) findViewById(R.id.im_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("收款记录");
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        payStateLayout = (LinearLayout) findViewById(R.id.ll_pay_state);
        titleRightText = (TextView) findViewById(R.id.tv_right);
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText("退款账单");
        payWayLayout = (LinearLayout) findViewById(R.id.ll_pay_way);
        statueText = (TextView) findViewById(R.id.tv_statue);
        payWayText = (TextView) findViewById(R.id.tv_payway);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.sl_refresh);
        recyclerView = (AnimRFRecyclerView) findViewById(R.id.rl_vip_list);
        payDetailText = (TextView) findViewById(R.id.tv_pay_detail);
        titleLayout = (LinearLayout) findViewById(R.id.ll_title);
        payWayLine = findViewById(R.id.view_pay_way);
        payStatusLine = findViewById(R.id.view_pay_status);
        payWayLine.setVisibility(View.GONE);
        payStatusLine.setVisibility(View.GONE);
        statueDetailText = (TextView) findViewById(R.id.tv_statue_detail);


        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The request is sent before needReload is set, which still works because the
                // reply can only be handled on the main thread after this listener returns.
                requestPayRecords("", payWay, payStatus);
                needReload = true;
                // Empties the list at once so old records vanish while the first page loads; the
                // reply's own clear then finds nothing to remove.
                payRecords.clear();
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });

        footerView = View.inflate(PayRecordActivity.this,
                R.layout.footerview, null);
        recyclerView.addFooterView(footerView);
        recyclerView.setLayoutManager(new AnimRFLinearLayoutManager(this));
        // payRecords is still null here because initData runs after initViews; Handler case 2
        // passes the real list through setRecords after each successful load.
        adapter = new PayRecordAdapter2(this, payRecords);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadDataListener(new AnimRFRecyclerView.OnLoadDataListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Uses the cursor from the last successful load and leaves needReload false, so
                // the next page is appended to the current one.
                requestPayRecords(lastOrderNo, payWay, payStatus);
            }
        });

        arrowDrawable = getResources().getDrawable(R.mipmap.arrowdown);

        statueText.setOnClickListener(this);
        payWayText.setOnClickListener(this);
        titleButton = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleButton.setOnClickListener(this);

        payStateLayout.setOnClickListener(this);
        payWayLayout.setOnClickListener(this);
        titleRightText.setOnClickListener(this);

    }

    /**
     * Shows the pay-way filter under the title bar, full width and height; the view and
     * PopupWindow are created on the first call and reused after that.
     */
    private void showPayWayPopup() {
        if (null == payWayPopupView) {
            payWayPopupView = getLayoutInflater().inflate(R.layout.layout_payrecorde, null);
            payWayPopup = new PopupWindow(payWayPopupView);
        }

        // Looked up again on each call; the same views come back because the inflated view is
        // reused. These fields must be set before resetPayMethodBackgrounds can run.
        allOption = (LinearLayout) payWayPopupView.findViewById(R.id.ll_all);
        cashOption = (LinearLayout) payWayPopupView.findViewById(R.id.ll_cash);
        balanceOption = (LinearLayout) payWayPopupView.findViewById(R.id.ll_balance);
        weixinOption = (LinearLayout) payWayPopupView.findViewById(R.id.ll_weixin);
        zhifubaoOption = (LinearLayout) payWayPopupView.findViewById(R.id.ll_zhifubao);


        allOption.setOnClickListener(this);
        cashOption.setOnClickListener(this);
        balanceOption.setOnClickListener(this);
        weixinOption.setOnClickListener(this);
        zhifubaoOption.setOnClickListener(this);

        payWayPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        payWayPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        payWayPopup.showAsDropDown(titleLayout);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Window alpha is set to 1.0 both here and on dismiss, so the window keeps its full
        // opacity.
        layoutParams.alpha = 1.0f;
        getWindow().setAttributes(layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Runs on every dismissal, including after an option is chosen, so payWayShown always
        // returns to false once the popup closes.
        payWayPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                payWayShown = false;
                layoutParams.alpha = 1.0f;
                getWindow().setAttributes(layoutParams);
            }
        });
    }

    /**
     * Shows the status filter under the title bar; the inflated view is kept across calls, but a
     * new PopupWindow is created on each call and replaces payStatusPopup.
     */
    private void showPayStatePopup() {
        if (null == payStatusView){
            payStatusView = getLayoutInflater().inflate(R.layout.dialog_screen_record_pay_way, null);
        }

        payStatusPopup = new PopupWindow(payStatusView);
        allPayOption = (LinearLayout) payStatusView.findViewById(R.id.ll_all_pay);
        unpaidOption = (LinearLayout) payStatusView.findViewById(R.id.ll_weizhifu);
        paidOption = (LinearLayout) payStatusView.findViewById(R.id.ll_yizhifu);

        allPayOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each option clears all three highlights, marks itself, sets payStatus, shows its
                // label and reloads from the first page with the current pay way kept.
                resetPayStatusBackgrounds();
                allPayOption.setBackgroundResource(R.drawable.btn_pay_type_select);
                payStatus = "";
                statueDetailText.setText("(全部)");

                // Here needReload is set before the request; either order is safe, because the
                // reply is handled on the main thread only after this click returns.
                needReload = true;
                requestPayRecords("", payWay, payStatus);

                payStatusPopup.dismiss();
                payStatusLine.setVisibility(View.GONE);
                statueText.setTextColor(Color.parseColor("#444444"));
                statueDetailText.setTextColor(Color.parseColor("#444444"));
            }
        });

        unpaidOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPayStatusBackgrounds();
                unpaidOption.setBackgroundResource(R.drawable.btn_pay_type_select);
                payStatus = "0";
                statueDetailText.setText("(未支付)");

                needReload = true;
                requestPayRecords("", payWay, payStatus);

                payStatusLine.setVisibility(View.GONE);
                statueText.setTextColor(Color.parseColor("#444444"));
                statueDetailText.setTextColor(Color.parseColor("#444444"));
                payStatusPopup.dismiss();

            }
        });

        paidOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPayStatusBackgrounds();
                paidOption.setBackgroundResource(R.drawable.btn_pay_type_select);
                payStatus = "1";
                statueDetailText.setText("(已支付)");

                needReload = true;
                requestPayRecords("", payWay, payStatus);

                payStatusLine.setVisibility(View.GONE);
                statueText.setTextColor(Color.parseColor("#444444"));
                statueDetailText.setTextColor(Color.parseColor("#444444"));
                payStatusPopup.dismiss();
            }
        });


        payStatusPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        payStatusPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        if (!payStatusPopup.isShowing()){
            payStatusPopup.showAsDropDown(titleLayout);
        }
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 1.0f;
        getWindow().setAttributes(layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        payStatusPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                payStatusShown = false;
                layoutParams.alpha = 1.0f;
                getWindow().setAttributes(layoutParams);
            }
        });
    }




    /**
     * Creates the dialog on demand; hideLoading nulls it, so each later showLoading builds a new
     * one.
     */
    private void showLoading() {
        if (null == loadingDialog) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Uses the option views looked up in showPayWayPopup, so it may only run after that popup has
     * been shown once.
     */
    public void resetPayMethodBackgrounds(){
        allOption.setBackgroundResource(R.drawable.btn_pay_type_unselect);
        cashOption.setBackgroundResource(R.drawable.btn_pay_type_unselect);
        balanceOption.setBackgroundResource(R.drawable.btn_pay_type_unselect);
        weixinOption.setBackgroundResource(R.drawable.btn_pay_type_unselect);
        zhifubaoOption.setBackgroundResource(R.drawable.btn_pay_type_unselect);
    }
    /**
     * Same rule for the status options, which are set in showPayStatePopup.
     */
    public void resetPayStatusBackgrounds(){
        allPayOption.setBackgroundResource(R.drawable.btn_pay_type_unselect);
        unpaidOption.setBackgroundResource(R.drawable.btn_pay_type_unselect);
        paidOption.setBackgroundResource(R.drawable.btn_pay_type_unselect);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.tv_right:
                Jump.toActivity(PayRecordActivity.this, ReBackOrderActivity.class);
                break;

            case R.id.ll_pay_state:

                if (!payStatusShown){
                    showPayStatePopup();
                    // Only one filter popup stays open: opening the status popup closes the
                    // pay-way popup and resets its colours, underline and flag.
                    if (null != payWayPopup && payWayPopup.isShowing()){
                        payWayPopup.dismiss();
                        payWayText.setTextColor(Color.parseColor("#444444"));
                        payDetailText.setTextColor(Color.parseColor("#444444"));
                        payWayLine.setVisibility(View.GONE);
                        payWayShown = false;
                    }

                    payStatusShown = true;
                    payStatusLine.setVisibility(View.VISIBLE);
                    statueText.setTextColor(Color.parseColor("#EC3F53"));
                    statueDetailText.setTextColor(Color.parseColor("#EC3F53"));

                } else {

                    payStatusLine.setVisibility(View.GONE);
                    statueText.setTextColor(Color.parseColor("#444444"));
                    statueDetailText.setTextColor(Color.parseColor("#444444"));

                    if (null != payStatusPopup){
                        payStatusPopup.dismiss();
                    }
                    payStatusShown = false;


                }
                break;

            case R.id.ll_pay_way:

                if (!payWayShown){

                    showPayWayPopup();
                    // Same rule in reverse: opening the pay-way popup closes the status popup
                    // first.
                    if (null != payStatusPopup && payStatusPopup.isShowing()){
                        payStatusPopup.dismiss();
                        statueText.setTextColor(Color.parseColor("#444444"));
                        statueDetailText.setTextColor(Color.parseColor("#444444"));
                        payStatusLine.setVisibility(View.GONE);
                        payStatusShown = false;
                    }
                    payWayShown = true;
                    payWayLine.setVisibility(View.VISIBLE);
                    payWayText.setTextColor(Color.parseColor("#EC3F53"));
                    payDetailText.setTextColor(Color.parseColor("#EC3F53"));

                } else {
                    payWayLine.setVisibility(View.GONE);
                    payWayText.setTextColor(Color.parseColor("#444444"));
                    payDetailText.setTextColor(Color.parseColor("#444444"));

                    if (null != payWayPopup){
                        payWayPopup.dismiss();
                    }
                    payWayShown = false;
                }

                break;


            case R.id.ll_weixin:
                resetPayMethodBackgrounds();
                weixinOption.setBackgroundResource(R.drawable.btn_pay_type_select);
                payWay = "Wechat";
                payDetailText.setText("(" + "微信" + ")");
                // Sends the first-page request with the new pay way and the current status;
                // needReload is set right after, before any reply can be handled.
                requestPayRecords("", payWay, payStatus);
                needReload = true;

                payWayText.setTextColor(Color.parseColor("#444444"));
                payDetailText.setTextColor(Color.parseColor("#444444"));
                payWayLine.setVisibility(View.GONE);
                // Dismissing fires the listener set in showPayWayPopup, which resets payWayShown
                // to false.
                payWayPopup.dismiss();
                break;


            case R.id.ll_cash:
                resetPayMethodBackgrounds();
                cashOption.setBackgroundResource(R.drawable.btn_pay_type_select);
                payWay = "Cash";
                payDetailText.setText("(" + "现金" + ")");
                requestPayRecords("", payWay, payStatus);
                needReload = true;

                payWayText.setTextColor(Color.parseColor("#444444"));
                payDetailText.setTextColor(Color.parseColor("#444444"));
                payWayLine.setVisibility(View.GONE);
                payWayPopup.dismiss();
                break;

            case R.id.ll_zhifubao:
                resetPayMethodBackgrounds();
                zhifubaoOption.setBackgroundResource(R.drawable.btn_pay_type_select);
                payWay = "Alipay";
                payDetailText.setText("(" + "支付宝" + ")");
                requestPayRecords("", payWay, payStatus);
                needReload = true;

                payWayText.setTextColor(Color.parseColor("#444444"));
                payDetailText.setTextColor(Color.parseColor("#444444"));
                payWayLine.setVisibility(View.GONE);
                payWayPopup.dismiss();
                break;

            case R.id.ll_balance:
                resetPayMethodBackgrounds();
                balanceOption.setBackgroundResource(R.drawable.btn_pay_type_select);
                payWay = "Balance";
                payDetailText.setText("(" + "余额" + ")");
                requestPayRecords("", payWay, payStatus);
                needReload = true;

                payWayText.setTextColor(Color.parseColor("#444444"));
                payDetailText.setTextColor(Color.parseColor("#444444"));
                payWayLine.setVisibility(View.GONE);
                payWayPopup.dismiss();
                break;

            case R.id.ll_all:
                resetPayMethodBackgrounds();
                allOption.setBackgroundResource(R.drawable.btn_pay_type_select);
                // An empty pay way sends no pay-way filter value, as the empty first-page cursor
                // does for paging.
                payWay = "";
                payDetailText.setText("(" + "全部" + ")");
                requestPayRecords("", payWay, payStatus);
                needReload = true;

                payWayPopup.dismiss();
                payWayText.setTextColor(Color.parseColor("#444444"));
                payDetailText.setTextColor(Color.parseColor("#444444"));
                payWayLine.setVisibility(View.GONE);
                break;

            case R.id.title_btn_layout:
                this.finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_record);
        MyApplication.getInstance().addActivity(PayRecordActivity.this);
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        needReload = true;
        requestPayRecords("", payWay, payStatus);
    }
}

/*
 * Shows one order's header from the OrderBean passed in the starting intent, loads its line items
 * from the server, and lets the shop cancel, accept, complete or check out the order. Each request
 * posts a signed form asynchronously through HttpUtils. Its callback parses the reply off the main
 * thread and posts a numbered message to the handler, which then updates the views or finishes the
 * activity. Results leave through setResult with a "page" extra naming what happened. onCreate
 * must run initViews before initData, because the detail request reads orderBean and also needs
 * the shop id and token loaded from shared preferences.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.OrderDetailRecyclerAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.JsonBean;
import com.ixvetor.dianguanjiaphone.bean.OrderBean;
import com.ixvetor.dianguanjiaphone.bean.OrderDetailBean;
import com.ixvetor.dianguanjiaphone.bean.OrderDetailList;
import com.ixvetor.dianguanjiaphone.bean.OrderDetailListBean;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.PreferenceHelper;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.ixvetor.dianguanjiaphone.utils.DateUtils2;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.OrderLabelUtils;
import com.ixvetor.dianguanjiaphone.printer.ReceiptPrinter;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OderDetailActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout titleBtnLayout;
    private TextView titleView;
    private TextView orderNumView;
    private TextView statusView;
    private TextView timeView;
    private TextView nameView;
    private TextView phoneView;
    private TextView addressView;
    private TextView payWayView;
    private TextView memoView;
    private TextView totalView;
    private LinearLayout bottomButtons;
    private TextView countView;
    private RecyclerView detailList;
    /**
     * Order passed in with the "orderbean" extra; read in initViews and used by every request and
     * by the status checks in onClick.
     */
    private OrderBean orderBean;
    /**
     * Line items shown in the list; replaced by the parsed detail list just before message 2 hands
     * it to the adapter.
     */
    private List<OrderDetailList> details;
    private TextView shopNameView;
    private Button cancelButton;
    private Button confirmButton;
    private Button printButton;
    private ImageView backButton;
    private SharedPreferences prefs;
    private String token;
    private String shopId;
    /**
     * Timestamp of the most recent request, shared by all three request methods; each one
     * overwrites it just before building its form.
     */
    private String requestTime;
    Bundle extras = new Bundle();
    PreferenceHelper requestHelper;
    private ReceiptPrinter printHelper;
    private LoadingDialog loadingDialog;

    private OrderDetailBean orderDetail;
    private OrderDetailRecyclerAdapter detailAdapter;
    /**
     * Last parsed detail reply. parseOrderDetail sets the code before reading data, so the code is
     * still available when data parsing fails.
     */
    private OrderDetailListBean detailResponse;
    /**
     * Server message for code -3001, stored by a background parse and shown by message 6.
     */
    private String errorInfo;

    // 1: request failed, 2: details loaded, 3: error code, 4: order cancelled,
    // 5: order action done, 6: login required
    private Handler handler = new Handler() {
        // Runs on the thread that built the activity, so network callbacks, which run elsewhere,
        // reach the views only through these messages. Message 3 carries the server code in obj.
        // Message 5 picks the result page from the status the order had before the action: status
        // 1 becomes jiedan and status 2 becomes succ.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadingDialog.dismiss();
                    ToastUtils.showNetworkError(OderDetailActivity.this);
                    break;
                case 2:
                    // Shows the item count followed by the unit 项, so three items show as 3项.
                    countView.setText(details.size() + "项");
                    detailAdapter.setData(details);
                    loadingDialog.dismiss();
                    break;
                case 3:
                    String result = (String) msg.obj;
                    ToastUtils.showErrorCode(OderDetailActivity.this, result);
                    loadingDialog.dismiss();
                    break;
                case 4:
                    Toast.makeText(OderDetailActivity.this, "订单已取消", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("page", "cancel");
                    setResult(RESULT_OK, intent);
                    finish();
                    loadingDialog.dismiss();
                    break;
                case 5:
                    loadingDialog.dismiss();
                    Intent intent0 = new Intent();
                    // Status 1 was just accepted and status 2 just completed; any other status
                    // returns the intent without a page extra.
                    if (orderBean.status.equals("1")) {
                        intent0.putExtra("page", "jiedan");
                    } else if (orderBean.status.equals("2")) {
                        intent0.putExtra("page", "succ");
                    }

                    setResult(RESULT_OK, intent0);
                    finish();
                    break;
                case 6:
                    // Code -3001 sends the user to the login screen and shows the server's reason
                    // as a long toast.
                    Jump.toActivity(OderDetailActivity.this, LoginActivity.class);
                    Toast.makeText(OderDetailActivity.this, errorInfo , Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Loads the shop id, token and shop name from shared preferences, then starts the detail
     * request and shows the loading dialog until a handler message dismisses it. The adapter is
     * first built over an empty list, so the RecyclerView has a source before the reply arrives.
     */
    private void initData() {
        requestHelper = new PreferenceHelper(this, "initUserData");
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        details = new ArrayList<>();
        detailAdapter = new OrderDetailRecyclerAdapter(this, details);
        fetchOrderDetail();
        shopNameView.setText(SharedPrefsUtils.getString(prefs, "SHOPNAME"));
        loadingDialog = LoadingDialog.create(this);
        loadingDialog.show();
        detailList.setLayoutManager(new LinearLayoutManager(this));
        detailList.setAdapter(detailAdapter);
    }

    /**
     * Turns a detail reply into a handler message. Code 1 publishes the items through message 2,
     * -3001 routes to login, and any other code is shown through a delayed message 3. For example,
     * a reply with code -3001 and no data throws while reading data, but its code is neither null
     * nor 1, so it still reaches the login branch.
     */
    private void handleDetailResponse(String result) {
        try {
            parseOrderDetail(result);
        } catch (JSONException e) {
            e.printStackTrace();
            // Error replies carry no data, so only a missing code or a success without data fails.
            if (detailResponse.code == null || detailResponse.code.equals("1")) {
                handler.sendEmptyMessage(1);
                return;
            }
        }
        // Also reached after a parse failure with a non-null code other than 1, so the branches
        // below use only the code and info.
        if (detailResponse.code.equals("1")){
            orderDetail = detailResponse.data;
            details = orderDetail.detail;
            handler.sendEmptyMessage(2);
        }else if(detailResponse.code.equals("-3001")){
            errorInfo = detailResponse.info;
            handler.sendEmptyMessage(6);
        }else {
            Message msg = handler.obtainMessage();
            msg.obj = detailResponse.code;
            msg.what = 3;
            // The error toast and the dismissal of the loading dialog both happen 2000 ms later.
            handler.sendMessageDelayed(msg, 2000);
        }
    }

    /**
     * Posts the full-info request for orderBean.order_no. The signature is built from the job name
     * and the same timestamp sent in the time field, so both come from one requestTime value. A
     * transport failure and an unreadable body both end in message 1.
     */
    private void fetchOrderDetail() {
        requestTime = System.currentTimeMillis() + "";
        RequestBody formBody = new FormEncodingBuilder()
                .add("job", "ixvetor.order.fullinfo.get")
                .add("shop_id", shopId)
                .add("order_no", orderBean.order_no)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", requestTime)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.order.fullinfo.get", requestTime))
                .build();
        HttpUtils.postAsync("https://api.shop.example/index/index", formBody, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                String result = null;
                try {
                    result = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                    return;
                }
                handleDetailResponse(result);
            }
        });
    }

    /**
     * Sends a state change for the current order; action is the job name, either the confirm job
     * or the finish job chosen in onClick. The reply goes to handleActionResult, and failures end
     * in message 1.
     */
    private void requestOrderAction(String action) {
        requestTime = System.currentTimeMillis() + "";
        RequestBody formBody = new FormEncodingBuilder()
                .add("job", action)
                .add("shop_id", shopId)
                .add("order_no", orderBean.order_no)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", requestTime)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign(action, requestTime))
                .build();
        HttpUtils.postAsync("https://api.shop.example/index/index", formBody, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                String result = null;
                try {
                    result = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                    return;
                }
                handleActionResult(result);
            }
        });
    }

    /**
     * Reads the order from the intent before binding any views, because bindOrderInfo and every
     * later request depend on it. Cancel, confirm, print and the title layout all route to this
     * activity's onClick, while the back image finishes directly.
     */
    private void initViews() {
        orderBean = (OrderBean) getIntent().getSerializableExtra("orderbean");
        backButton = (ImageView) findViewById(R.id.im_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText("订单详情");
        orderNumView = (TextView) findViewById(R.id.tv_ordernum);
        statusView = (TextView) findViewById(R.id.tv_order_statue);
        timeView = (TextView) findViewById(R.id.tv_time);
        nameView = (TextView) findViewById(R.id.tv_name);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        addressView = (TextView) findViewById(R.id.tv_address);
        memoView = (TextView) findViewById(R.id.tv_message);
        payWayView = (TextView) findViewById(R.id.tv_payway);
        totalView = (TextView) findViewById(R.id.tv_totle);
        shopNameView = (TextView) findViewById(R.id.tv_shop_detail_name);
        detailList = (RecyclerView) findViewById(R.id.rl_order_detail);
        cancelButton = (Button) findViewById(R.id.btn_cancle2);
        confirmButton = (Button) findViewById(R.id.btn_conform2);
        printButton = (Button) findViewById(R.id.btn_printer);
        bottomButtons = (LinearLayout) findViewById(R.id.ll_btn2);
        countView = (TextView) findViewById(R.id.tv_count);
        printHelper = new ReceiptPrinter(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleBtnLayout.setOnClickListener(this);
        printButton.setOnClickListener(this);
        bindOrderInfo();
    }

    /**
     * Parses the action reply with Gson into JsonBean, reading only code and info. Code 1 posts
     * message 5, -3001 posts message 6, and any other code posts a delayed message 3 that carries
     * the code.
     */
    private void handleActionResult(String result) {
        Gson gson = new Gson();
        JsonBean response = gson.fromJson(result, JsonBean.class);
        if (response.code.equals("1")) {
            handler.sendEmptyMessage(5);
        }else if(response.code.equals("-3001")){
            errorInfo = response.info;
            handler.sendEmptyMessage(6);
        }else {
            Message msg = handler.obtainMessage();
            msg.obj = response.code;
            msg.what = 3;
            handler.sendMessageDelayed(msg, 2000);
        }
    }

    /**
     * Fills the header from the OrderBean alone, without waiting for the server. The status picks
     * the label and the confirm button's text: -1 shows checkout, 1 shows accept and 2 shows
     * complete, each with the cancel and confirm row visible, while 4 and -4 hide that row. Status
     * 3 sets only its label and leaves the row as the layout defines it.
     */
    private void bindOrderInfo() {
        if (orderBean.status.equals("3")) {
            statusView.setText("配送中");
        }
        if (orderBean.status.equals("-1")) {
            statusView.setText("待处理");
            bottomButtons.setVisibility(View.VISIBLE);
            confirmButton.setText("结账");
        } else if (orderBean.status.equals("4")) {
            statusView.setText("成功");
            bottomButtons.setVisibility(View.GONE);
        } else if (orderBean.status.equals("-4")) {
            statusView.setText("退单");
            bottomButtons.setVisibility(View.GONE);
        } else if (orderBean.status.equals("1")) {
            statusView.setText("待接单");
            bottomButtons.setVisibility(View.VISIBLE);
            confirmButton.setText("接单");
        } else if (orderBean.status.equals("2")) {
            statusView.setText("已接单");
            bottomButtons.setVisibility(View.VISIBLE);
            confirmButton.setText("完成");
        }
        // Order type 2 shows table number and diner count, hiding each when it is null or empty,
        // and hides address and payment. Type 1 shows contact, phone, address and the payment name
        // looked up from pay_type.
        if (orderBean.order_type.equals("2")) {
            nameView.setText("桌号：" + orderBean.table_number);
            if (orderBean.table_number == null || orderBean.table_number.equals("")) {
                nameView.setVisibility(View.GONE);
            }
            addressView.setVisibility(View.GONE);
            // INVISIBLE hides the payment row but keeps its space in the layout.
            payWayView.setVisibility(View.INVISIBLE);
            phoneView.setText("就餐人数：" + orderBean.people_number);
            if (orderBean.people_number == null || orderBean.people_number.equals("")) {
                phoneView.setVisibility(View.GONE);
            }
        } else if (orderBean.order_type.equals("1")) {
            nameView.setText("联系人：" + orderBean.name);
            phoneView.setText("电话：" + orderBean.mobile);
            addressView.setVisibility(View.VISIBLE);
            addressView.setText("收货地址：" + orderBean.address);
            payWayView.setVisibility(View.VISIBLE);
            payWayView.setText(OrderLabelUtils.getPaymentName(orderBean.pay_type));
        }
        orderNumView.setText("订单号：" + orderBean.order_no);
        timeView.setText("下单时间：" + DateUtils2.formatTime(orderBean.getCreate_time()));
        memoView.setText("备注：" + orderBean.memo);
        totalView.setText("总额： ￥" + orderBean.pay_amt);
    }

    /**
     * Same mapping as handleActionResult, except that success posts message 4, which reports the
     * cancellation with page cancel.
     */
    private void handleCancelResult(String result) {
        Gson gson = new Gson();
        JsonBean response = gson.fromJson(result, JsonBean.class);
        if (response.code.equals("1")) {
            handler.sendEmptyMessage(4);
        }else if(response.code.equals("-3001")){
            errorInfo = response.info;
            handler.sendEmptyMessage(6);
        }else {
            Message msg = handler.obtainMessage();
            msg.obj = response.code;
            msg.what = 3;
            handler.sendMessageDelayed(msg, 2000);
        }
    }

    /**
     * Unlike the other two requests, the cancel form carries no shop_id. The sign is still built
     * from the job name and this request's timestamp.
     */
    private void cancelOrder() {
        requestTime = System.currentTimeMillis() + "";
        RequestBody formBody = new FormEncodingBuilder()
                .add("job", "ixvetor.order.cancel")
                .add("order_no", orderBean.order_no)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", requestTime)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.order.cancel", requestTime))
                .build();
        HttpUtils.postAsync("https://api.shop.example/index/index", formBody, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                String result = null;
                try {
                    result = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                    return;
                }
                handleCancelResult(result);
            }
        });
    }

    /**
     * Builds detailResponse by hand from the JSON text. getString and getJSONObject throw
     * JSONException when a key is absent, so every listed field of data and of each detail item
     * must be present. Only info uses optString, which gives an empty string when the key is
     * missing. The code is stored first so that it survives a failure further down.
     */
    private void parseOrderDetail(String result) throws JSONException {
        detailResponse = new OrderDetailListBean();
        JSONObject jsonObject = new JSONObject(result);
        detailResponse.setCode(jsonObject.getString("code"));
        detailResponse.setInfo(jsonObject.optString("info"));
        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
        OrderDetailBean orderDetail = new OrderDetailBean();
        orderDetail.setAddress(jsonObject1.getString("address"));
        orderDetail.setAppointment_time(jsonObject1.getString("appointment_time"));
        orderDetail.setCancel_time(jsonObject1.getString("cancel_time"));
        orderDetail.setCancel_type(jsonObject1.getString("cancel_type"));
        orderDetail.setConfirm_time(jsonObject1.getString("confirm_time"));
        orderDetail.setCreate_time(jsonObject1.getString("create_time"));
        orderDetail.setDay_number(jsonObject1.getString("day_number"));
        orderDetail.setFailure_time(jsonObject1.getString("failure_time"));
        orderDetail.setFinish_time(jsonObject1.getString("finish_time"));
        orderDetail.setLat(jsonObject1.getString("lat"));
        orderDetail.setLon(jsonObject1.getString("lon"));
        orderDetail.setMemo(jsonObject1.getString("memo"));
        orderDetail.setMobile(jsonObject1.getString("mobile"));
        orderDetail.setName(jsonObject1.getString("name"));
        orderDetail.setOrder_amt(jsonObject1.getString("order_amt"));
        orderDetail.setOrder_nature(jsonObject1.getString("order_nature"));
        orderDetail.setOrder_no(jsonObject1.getString("order_no"));
        orderDetail.setOrder_score(jsonObject1.getString("order_score"));
        orderDetail.setOrder_type(jsonObject1.getString("order_type"));
        orderDetail.setOrder_way(jsonObject1.getString("order_way"));
        orderDetail.setPack_amt(jsonObject1.getString("pack_amt"));
        orderDetail.setPay_amt(jsonObject1.getString("pay_amt"));
        orderDetail.setPay_type(jsonObject1.getString("pay_type"));
        orderDetail.setPeople_number(jsonObject1.getString("people_number"));
        orderDetail.setPrint_state(jsonObject1.getString("print_state"));
        orderDetail.setRefund_time(jsonObject1.getString("refund_time"));
        orderDetail.setSendout_amt(jsonObject1.getString("sendout_amt"));
        orderDetail.setShop_id(jsonObject1.getString("shop_id"));
        orderDetail.setStatus(jsonObject1.getString("status"));
        orderDetail.setTable_number(jsonObject1.getString("table_number"));

        // Converts each element of detail into an OrderDetailList in array order, so the list
        // keeps the server's item order.
        JSONArray jsonArray = jsonObject1.getJSONArray("detail");
        List<OrderDetailList> detail = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            OrderDetailList orderDetailChild = new OrderDetailList();
            JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
            orderDetailChild.setIs_nature(jsonObject2.getString("is_nature"));
            orderDetailChild.setNum(jsonObject2.getString("num"));
            orderDetailChild.setPrice(jsonObject2.getString("price"));
            orderDetailChild.setPrice1(jsonObject2.getString("price1"));
            orderDetailChild.setProduct_id(jsonObject2.getString("product_id"));
            orderDetailChild.setProduct_name(jsonObject2.getString("product_name"));
            orderDetailChild.setSize(jsonObject2.getString("size"));
            detail.add(orderDetailChild);
        }
        orderDetail.setDetail(detail);
        detailResponse.setData(orderDetail);
    }

    /**
     * Request code 2000 is the checkout screen started from onClick. When it returns RESULT_OK,
     * this screen reports page succ to its own caller and closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2000:
                    Intent intent = new Intent();
                    intent.putExtra("page", "succ");
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Cancel asks for confirmation in a dialog and sends the request only on the positive button.
     * Confirm picks its request from the order status: status 1 sends the confirm job, status 2
     * sends the finish job, and -1 opens the checkout screen with the order number, amount and
     * order. Statuses with no branch do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancle2:
                new AlertDialog.Builder(this).setTitle("请确定取消当前订单").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelOrder();
                    }
                }).setNegativeButton("取消", null).show();
                break;
            case R.id.btn_conform2:
                if (orderBean != null) {
                    if (orderBean.status.equals("1")) {
                        requestOrderAction("ixvetor.order.confirm");
                    } else if(orderBean.status.equals("2")){
                        requestOrderAction("ixvetor.order.finish");
                    }else if(orderBean.status.equals("-1")){
                        Intent intent = new Intent(OderDetailActivity.this, OrderpayActivity.class);
                        intent.putExtra("ID", orderBean.order_no);
                        intent.putExtra("PAY", orderBean.pay_amt);
                        intent.putExtra("orderbean", orderBean);
                        finish();
                        OderDetailActivity.this.startActivityForResult(intent, 2000);
                    }
                } else {
                    Toast.makeText(this, "数据为请求到，请稍后再试", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_printer:
                Toast.makeText(this, "后续更新中", Toast.LENGTH_LONG).show();
                break;
            case R.id.title_btn_layout:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Registers with the application's activity list, then builds views before data, because
     * initData uses views and orderBean that initViews sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_statue);
        MyApplication.getInstance().addActivity(this);
        initViews();
        initData();
    }
}

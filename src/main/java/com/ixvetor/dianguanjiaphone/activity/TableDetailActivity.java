/*
 * Shows one table order's details and lets staff urge it, return dishes, cancel or refund it, or
 * go on to collect payment. The order bean passed in the intent fills a first view at creation.
 * Each resume then sends a detail request and a reminder-history request. Their callbacks parse
 * the reply, store the results in fields and send a numbered message to the handler, and only the
 * handler updates views from replies. Fields written from the detail reply, such as payStatus,
 * payAmount, dayNumber and confirmTime, are read later by the dialogs, the payment jump and
 * printing.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.ExpandableOrderDetailAdapter;
import com.ixvetor.dianguanjiaphone.adapter.OrderRecordAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.BackApplyBean;
import com.ixvetor.dianguanjiaphone.bean.BaseBean;
import com.ixvetor.dianguanjiaphone.bean.JsonBean;
import com.ixvetor.dianguanjiaphone.bean.OrderDetailBean;
import com.ixvetor.dianguanjiaphone.bean.OrderDetailList;
import com.ixvetor.dianguanjiaphone.bean.OrderDetailListBean;
import com.ixvetor.dianguanjiaphone.bean.OrderRecordBean;
import com.ixvetor.dianguanjiaphone.bean.TableOrderListBean;
import com.ixvetor.dianguanjiaphone.ui.CustomExpandableListView;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.ui.ScrollViewForLv;
import com.ixvetor.dianguanjiaphone.utils.DateUtils2;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.OrderLabelUtils;
import com.ixvetor.dianguanjiaphone.utils.PreferenceHelper;
import com.ixvetor.dianguanjiaphone.utils.PrinterManager;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单的详细信息界面
 */
public class TableDetailActivity extends BaseActivity implements View.OnClickListener{
    private TextView titleText;
    private View dashLine;
    private TextView rightText;
    private RelativeLayout detailLayout;
    private LinearLayout titleButtonLayout;
    private TextView orderTitleText;/*店铺的名称*/
    private TextView tableNumText/*桌号*/, orderNoText/*订单号*/, orderTimeText
            , peopleNumText/*预计人数*/, productNumText/*菜品数量*/
            , totalPriceText/*总价*/, accountTypeText/*结账方式*/, payTypeText/*付款方式*/
            , backText/*取消返回按钮*/, completeText/*确定按钮*/, statusText, exactPriceText;

    private ImageView statusImage/*状态图*/, detailArrow, recordArrow;
    private RelativeLayout payTypeLayout, managerLayout, recordLayout, payLayout;
    private LinearLayout productContent, recordContent;
    private CustomExpandableListView productDetailList, recordList;
    private View recordDashLine;
    private int counter = 0;
    /**
     * Each flag is true while its section is hidden, meaning the next tap on that header opens it;
     * the flag becomes false once the section is shown, matching the sections hidden in initView.
     */
    private boolean detailExpanded = true, recordExpanded = true;
    /**
     * Starts empty and is filled from pay_amt of the detail reply. The refund request sends it as
     * the amount, and the pay row falls back to the list bean's pay_amt while it is still empty.
     */
    private String payAmount = "";
    /**
     * Set from pay_status in each detail reply. On confirm, the delete dialog requests a refund
     * for 2 and a plain cancel otherwise, so it stays 1 and uses cancel until the first reply
     * arrives.
     */
    private int payStatus = 1;//1代表未支付，2代表已支付;
    private ExpandableOrderDetailAdapter productAdapter;
    private OrderRecordAdapter recordAdapter;
    private Dialog editDialog, deleteDialog;
    private View editDialogView, deleteDialogView;
    private ScrollViewForLv scrollView;
    /**
     * Read from the "orderBean" extra in initView; showOrderInfo, requestOrderDetail and
     * requestCancel all read it, so the activity expects that extra to be present.
     */
    private TableOrderListBean.DataBean orderBean;
    /**
     * An empty list from initData until the detail reply replaces it with the parsed dishes; it is
     * handed as a Serializable to the reminder and dish-return screens.
     */
    private List<OrderDetailList> productList;
    /**
     * Filled by the history reply and may be null when the reply has no data; message 9 handles
     * null, empty and non-empty cases separately.
     */
    private List<OrderRecordBean.DataBean> recordItems;
    private String orderNo;
    private OrderDetailBean orderDetail;
    private PreferenceHelper preferenceHelper;
    private String shopId, token, manufacturer, model, timestamp, shopName;//品牌机型
    private SharedPreferences prefs;
    private LoadingDialog loadingDialog;
    private String tableName = "";//桌台名称
    /**
     * Both are copied from the detail reply in message 2 and passed on to the reminder and
     * dish-return screens and to the urge printout.
     */
    private String dayNumber = "";
    /**
     * Rebuilt by every parseOrderDetail call. handleOrderDetail reads it next, and message 14
     * reads it again for printing, so the printout uses the most recently parsed detail.
     */
    private OrderDetailListBean detailListBean;
    /**
     * Carries the server's info text from a reply handler to the handler case that shows it in a
     * toast.
     */
    private String message;
    private String confirmTime;
    /**
     * One Bundle kept for the activity's life and reused by every dialog jump, so keys put by an
     * earlier choice remain in it for later jumps.
     */
    private Bundle extras = new Bundle();
    /**
     * Created with no looper argument while the activity is being built, so its messages run on
     * that thread. Reply handlers send one of these codes instead of touching views themselves.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String code;
            // Codes sent in this class: 1 network or read failure, 2 detail loaded, 3 server error
            // code, 4 cancel done, 6 login expired, 7 refund submitted, 8 refund refused, 9
            // history loaded, 10 history failed, 14 urge done, 15 urge failed.
            switch (msg.what) {
                // Sent by every request's onFailure, by any exception while reading or handling a
                // reply, and by a detail reply that cannot be parsed and has no code or a success
                // code.
                case 1:
                    hideLoading();
                    ToastUtils.showNetworkError(TableDetailActivity.this);
                    break;
                case 2://回显数据
                    // A new adapter is bound on each detail load, so after a resume the dish list
                    // is built from the latest reply alone.
                    productAdapter = new ExpandableOrderDetailAdapter(TableDetailActivity.this, productDetailList);
                    productDetailList.setAdapter(productAdapter);
                    productAdapter.setGroups(productList);
                    // Shows "无" when table_number is empty; any other table_number leads to the
                    // table_name value being shown.
                    tableNumText.setText(orderDetail.getTable_number().equals("") ? "无" : orderDetail.getTable_name());
                    dayNumber = orderDetail.getDay_number();
                    confirmTime = orderDetail.getConfirm_time();
                    peopleNumText.setText(orderDetail.getPeople_number());
                    // Counts top-level dish entries, not portions: two dishes with num "3" each
                    // show "2".
                    productNumText.setText(productList.size() + "");
                    payAmount = orderDetail.getPay_amt();
                    exactPriceText.setText("￥" + orderDetail.getPay_amt());
                    priceText.setText(orderDetail.getPay_amt());
                    totalPriceText.setText("￥" + orderDetail.getOrder_amt());
                    // An empty or "0" pay_status counts as unpaid, so the pay row is shown and
                    // payStatus becomes 1, and the delete dialog will cancel. Any other value, for
                    // example "1", shows the paid image and payment type and sets 2, so the delete
                    // dialog will request a refund instead.
                    if ("0".equals(orderDetail.getPay_status()) || "".equals(orderDetail.getPay_status())) {
                        statusImage.setImageResource(R.mipmap.weizhifu);
                        payTypeLayout.setVisibility(View.GONE);
                        payLayout.setVisibility(View.VISIBLE);
                        payAmount = orderDetail.getPay_amt();
                        payStatus = 1;
                    } else {
                        statusImage.setImageResource(R.mipmap.yizhifu);
                        payTypeLayout.setVisibility(View.VISIBLE);
                        payLayout.setVisibility(View.GONE);
                        payAmount = orderDetail.getPay_amt();
                        payStatus = 2;
                        // Shows "无" for an empty pay_type and otherwise the name OrderLabelUtils
                        // maps it to.
                        payTypeText.setText(orderDetail.getPay_type().equals("") ? "无" : OrderLabelUtils.getPaymentName(orderDetail.getPay_type()));
                    }
                    hideLoading();
                    break;
                case 3://服务器返回请求失败
                    // The sender stores the server's code string in obj, and ToastUtils turns it
                    // into the shown error.
                    code = (String) msg.obj;
                    ToastUtils.showErrorCode(TableDetailActivity.this, code);
                    hideLoading();
                    break;
                case 4://订单取消
                    Toast.makeText(TableDetailActivity.this, "订单已取消", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("page", "cancel");
                    // Returns "cancel" as the page extra so the screen that started this one can
                    // tell how it ended, then closes.
                    TableDetailActivity.this.setResult(RESULT_OK, intent);
                    finish();
                    hideLoading();
                    break;
                case 5:
                    hideLoading();
                    Intent intent1 = new Intent();
                    // Status 1 returns page "jiedan" and status 2 returns "succ"; any other status
                    // still returns RESULT_OK but with no page extra.
                    if (String.valueOf(orderBean.getStatus()).equals("1")) {
                        intent1.putExtra("page", "jiedan");
                    } else if (String.valueOf(orderBean.getStatus()).equals("2")) {
                        intent1.putExtra("page", "succ");
                    }
                    TableDetailActivity.this.setResult(RESULT_OK, intent1);
                    finish();
                    break;
                case 6://登录失效
                    hideLoading();
                    // Blanks the stored token, auto-login flag, user name, password, shop id and
                    // shop name before opening LoginActivity, so a later start cannot reuse the
                    // expired login.
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(TableDetailActivity.this, LoginActivity.class, true);
                    // message holds the info text of the reply that triggered the logout.
                    Toast.makeText(TableDetailActivity.this, message, Toast.LENGTH_LONG).show();
                    break;
                case 7://申请退款
                    hideLoading();
                    Intent intent2 = new Intent();
                    // A submitted refund is reported to the caller as "cancel", like a plain
                    // cancel, before the toast is shown.
                    intent2.putExtra("page", "cancel");
                    TableDetailActivity.this.setResult(RESULT_OK, intent2);
                    finish();
                    Toast.makeText(TableDetailActivity.this, "申请已提交", Toast.LENGTH_SHORT).show();
                    break;
                case 8:
                    hideLoading();
                    Toast.makeText(TableDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                    break;
                case 9://催菜历史数据
                    hideLoading();
                    recordAdapter = new OrderRecordAdapter(TableDetailActivity.this, recordList);
                    recordList.setAdapter(recordAdapter);
                    // Three outcomes: a non-empty list sets the count, feeds the adapter and shows
                    // the row; an empty list only hides the row; null hides the row and sets the
                    // count to "0".
                    if (recordItems!=null){
                        if (recordItems.size()>0){
                            recordCountText.setText(recordItems.size()+"");
                            recordAdapter.setOrders(recordItems);
                            recordLayout.setVisibility(View.VISIBLE);
                        }else {
                            recordLayout.setVisibility(View.GONE);
                        }
                    }else {
                        recordLayout.setVisibility(View.GONE);
                        recordCountText.setText("0");
                    }
                    break;
                case 10:
                    Toast.makeText(TableDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                    break;
                case 14://催单成功
                    // Printing happens only when the "isCuiPrint" preference is true. It uses the
                    // latest parsed detail together with tableName, dayNumber and confirmTime; the
                    // toast is shown either way.
                    Boolean b = preferenceHelper.getBoolean("isCuiPrint", false);
                    hideLoading();
                    if (b){
                        PrinterManager manager = new PrinterManager();
                        manager.init(getApplicationContext(), "", 9100, false, detailListBean, 2, null, tableName, dayNumber, confirmTime,null,null);
                    }
                    Toast.makeText(TableDetailActivity.this, "催单成功", Toast.LENGTH_SHORT).show();
                    break;
                case 15://催单请求失败
                    hideLoading();
                    Toast.makeText(TableDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Dismisses the dialog and drops it so the next showLoading builds a new one; with no dialog
     * it does nothing, so every handler case can call it whether or not loading was shown.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private TextView priceText, savePriceText/*已优惠*/;

    /**
     * Binds the views, attaches empty adapters, hides both foldable sections and the history row,
     * reads the extras, then shows the list bean's values so the header is filled before the
     * detail reply. It must run before initData, which writes to orderTitleText found here.
     */
    private void initView() {
        Intent intent = getIntent();
        titleText = (TextView) findViewById(R.id.tv_title);
        dashLine = findViewById(R.id.dash_line);
        dashLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        rightText = (TextView) findViewById(R.id.tv_right);
        rightText.setText("打印");
        detailLayout = (RelativeLayout) findViewById(R.id.rl_order_detail);
        titleButtonLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        orderTitleText = (TextView) findViewById(R.id.tv_order_title);
        tableNumText = (TextView) findViewById(R.id.tv_order_table_num);
        peopleNumText = (TextView) findViewById(R.id.tv_order_people_num);
        payTypeText = (TextView) findViewById(R.id.tv_pay_type);
        totalPriceText = (TextView) findViewById(R.id.tv_all_price);
        accountTypeText = (TextView) findViewById(R.id.tv_account_type);
        savePriceText = (TextView) findViewById(R.id.tv_order_save_price);
        exactPriceText = (TextView) findViewById(R.id.tv_order_exact_price);
        productNumText = (TextView) findViewById(R.id.tv_order_priduct_num);
        priceText = (TextView) findViewById(R.id.tv_order_price);
        orderNoText = (TextView) findViewById(R.id.tv_order_tracking_num);
        orderTimeText = (TextView) findViewById(R.id.tv_order_time);
        backText = (TextView) findViewById(R.id.tv_back);
        completeText = (TextView) findViewById(R.id.tv_complete);
        productDetailList = (CustomExpandableListView) findViewById(R.id.lv_product_detail);
        detailArrow = (ImageView) findViewById(R.id.iv_open);
        statusText = (TextView) findViewById(R.id.tv_order_status);
        statusImage = (ImageView) findViewById(R.id.iv_order_status);
        scrollView = (ScrollViewForLv) findViewById(R.id.scrollView);
        payTypeLayout = (RelativeLayout) findViewById(R.id.rl_pay_type);
        productContent = (LinearLayout) findViewById(R.id.ll_content_product);
        recordContent = (LinearLayout) findViewById(R.id.ll__product_record);
        recordCountText = (TextView) findViewById(R.id.tv_order_product_record);
        recordList = (CustomExpandableListView) findViewById(R.id.lv_product_record);
        recordArrow = (ImageView) findViewById(R.id.iv_open_record);
        managerLayout = (RelativeLayout) findViewById(R.id.rl_order_manager);
        payLayout = (RelativeLayout) findViewById(R.id.rl_pay);
        recordDashLine = findViewById(R.id.dash_line_record);
        recordLayout = (RelativeLayout) findViewById(R.id.rl_order_record);
        recordDashLine.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        // Empty adapters are attached now; messages 2 and 9 replace them with adapters built from
        // the replies.
        recordAdapter = new OrderRecordAdapter(TableDetailActivity.this, recordList);
        recordList.setAdapter(recordAdapter);
        // Both sections start hidden, matching detailExpanded and recordExpanded starting as true.
        recordContent.setVisibility(View.GONE);
        productContent.setVisibility(View.GONE);
        recordLayout.setVisibility(View.GONE);

        productAdapter = new ExpandableOrderDetailAdapter(TableDetailActivity.this, productDetailList);
        productDetailList.setAdapter(productAdapter);
        titleText.setText("订单详情");
        // orderNo and tableName are set only when the extra exists; tableName falls back to an
        // empty string when "table_name" is absent.
        if (intent.getSerializableExtra("orderBean") != null) {
            orderBean = (TableOrderListBean.DataBean) intent.getSerializableExtra("orderBean");
            orderNo = orderBean.getOrder_no();
            tableName = intent.getExtras().getString("table_name","");
        }
        // Fills the placeholders from the list bean; the detail reply later overwrites most of
        // them in message 2.
        showOrderInfo();
    }

    /**
     * 退款申请的返回结果
     */
    private void handleRefundResult(String json) {
        // Code "1" leads to message 7, which reports success and closes the screen. Any other code
        // keeps the info text for message 8. Malformed JSON throws to the caller's catch, which
        // sends message 1.
        BackApplyBean apply = new Gson().fromJson(json, BackApplyBean.class);
        if (apply.getCode().equals("1")) {
            handler.sendEmptyMessage(7);
        } else {
            message = apply.getInfo();
            handler.sendEmptyMessage(8);
        }
    }

    /**
     * Loads the stored shop id, token and shop name, plus device make and model. shopId and token
     * go into every request, and onCreate runs this before onResume sends the first ones.
     */
    private void initData() {
        preferenceHelper = new PreferenceHelper(this, "initUserData");
        manufacturer = preferenceHelper.getString2("manufacturer", "");
        model = preferenceHelper.getString2("model", "");
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        // Gives the dialogs a non-null dish list to pass on before the first detail reply arrives.
        productList = new ArrayList<>();
        shopName = SharedPrefsUtils.getString(prefs, "SHOPNAME");
        orderTitleText.setText(shopName);
    }

    private void handleOrderDetail(String json) {
        try {
            // parseOrderDetail sets the code before reading data, so after an exception
            // detailListBean still holds whatever code was read. The check below uses that code.
            parseOrderDetail(json);
        } catch (JSONException e) {
            e.printStackTrace();
            // Error replies carry no data, so only a missing code or a success without data fails.
            if (detailListBean.code == null || detailListBean.code.equals("1")) {
                handler.sendEmptyMessage(1);
                return;
            }
        }
        // Reached after a clean parse or after a failed parse with a non-success code. For
        // example, a reply with code "-3001" and no data throws when data is read, keeps "-3001",
        // and takes the logout path through message 6.
        if (detailListBean.code.equals("1")) {
            orderDetail = detailListBean.data;
            productList = orderDetail.detail;
            handler.sendEmptyMessage(2);
        } else if (detailListBean.code.equals("-3001")) {
            message = detailListBean.info;
            handler.sendEmptyMessage(6);
        } else {
            //服务器返回请求失败
            Message message = handler.obtainMessage();
            message.obj = detailListBean.code;
            message.what = 3;
            // The error toast and hideLoading run two seconds later, not at once.
            handler.sendMessageDelayed(message, 2 * 1000);
        }
    }

    private void initListener() {
        // Taps on the back area, both section headers, the management row and the pay row all go
        // to onClick.
        titleButtonLayout.setOnClickListener(this);
        detailLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        managerLayout.setOnClickListener(this);
        payLayout.setOnClickListener(this);
    }

    private void handleCancelResult(String json) {
        // Same three-way split as the detail reply: "1" closes with a cancel result, "-3001" logs
        // out, and any other code is shown two seconds later.
        JsonBean jsonBean = new Gson().fromJson(json, JsonBean.class);
        if (jsonBean.code.equals("1")) {
            handler.sendEmptyMessage(4);
        } else if (jsonBean.code.equals("-3001")) {
            message = jsonBean.info;
            handler.sendEmptyMessage(6);
        } else {
            //服务器返回请求失败
            Message message = handler.obtainMessage();
            message.obj = jsonBean.code;
            message.what = 3;
            handler.sendMessageDelayed(message, 2 * 1000);
        }
    }

    private TextView recordCountText;

    /**
     * Uses only the list bean. Table and people count show "无" until message 2 replaces them with
     * reply values.
     */
    private void showOrderInfo() {
        orderNoText.setText(orderBean.getOrder_no());
        orderTimeText.setText(DateUtils2.formatTime(orderBean.getCreate_time() + ""));
        tableNumText.setText("无");
        peopleNumText.setText("无");
        statusText.setText(OrderLabelUtils.getOrderStateName(orderBean.getStatus()));
        totalPriceText.setText("￥" + orderBean.getOrder_amt());
        exactPriceText.setText("￥" + orderBean.getPay_amt());
        priceText.setText(orderBean.getPay_amt());
    }


    /*
    *设置历史菜品数据
    * */
    private void handleRecordResult(String json){
        // Code "1" stores the list, which may be null or empty, for message 9; any other code
        // keeps the info text for message 10.
        OrderRecordBean record = new Gson().fromJson(json, OrderRecordBean.class);
        if (record.getCode().equals("1")) {
            recordItems = record.getData();
            handler.sendEmptyMessage(9);
        } else {
            message = record.getInfo();
            handler.sendEmptyMessage(10);
        }
    }

    /**
     * The view and dialog are built on the first call and kept; the row listeners are set again on
     * every show, replacing the previous ones.
     */
    private void showEditDialog() {
        if (null == editDialogView) {
            editDialogView = getLayoutInflater().inflate(R.layout.dialog_edit_order, null);
            editDialog = new Dialog(this, R.style.defined_dialog);
            editDialog.setContentView(editDialogView);
        }
        LinearLayout backLayout = (LinearLayout) editDialogView.findViewById(R.id.ll_back);
        LinearLayout backAllLayout = (LinearLayout) editDialogView.findViewById(R.id.ll_back_all);
        LinearLayout cuiLayout = (LinearLayout) editDialogView.findViewById(R.id.ll_cui);
        LinearLayout cuiAllLayout = (LinearLayout) editDialogView.findViewById(R.id.ll_cui_all);
        // The history screen receives only orderNo, though the shared extras may still hold keys
        // from earlier choices.
        editDialogView.findViewById(R.id.ll_cui_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
                extras.putString("orderNo", orderNo);
                Jump.toActivity(TableDetailActivity.this, ReminderRecordActivity.class, extras);
            }
        });
        cuiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
                // Passes the current dish list and the table, day number and confirm time from the
                // last detail reply, so before that reply these are the empty list and empty
                // strings.
                extras.putSerializable("bean", (Serializable) productList);
                extras.putString("orderNo", orderNo);
                extras.putString("tableName", tableName);
                extras.putString("day_number", dayNumber);
                extras.putString("create_time", confirmTime);
                Jump.toActivity(TableDetailActivity.this, ReminderActivity.class, extras);
            }
        });

        // Shows loading before the urge request; messages 14, 15 and 1 each hide it again.
        cuiAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
                showLoading();
                requestUrge();
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
                // The dish-return screen receives the same data as the reminder screen; onResume
                // reloads the detail when this screen comes back.
                extras.putSerializable("bean", (Serializable) productList);
                extras.putString("orderNo", orderNo);
                extras.putString("tableName", tableName);
                extras.putString("day_number", dayNumber);
                extras.putString("create_time", confirmTime);
                Jump.toActivity(TableDetailActivity.this, FoodBackActivity.class, extras);
            }
        });

        // A whole-order return goes through the confirmation dialog, which chooses between cancel
        // and refund.
        backAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
                showDeleteDialog();
            }
        });
        // Places the dialog at the top of the screen, full width and as tall as its content.
        Window window = editDialog.getWindow();
        window.setGravity(Gravity.TOP);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        editDialog.show();
    }


    /**
     * @Description 使用原生的解析
     */
    private void parseOrderDetail(String json) throws JSONException {
        // org.json's getString throws JSONException when a key is missing, so every key read here
        // is required; only info uses optString, which gives "" when it is absent. A new bean is
        // made per call, so no values carry over from an earlier reply.
        detailListBean = new OrderDetailListBean();

        JSONObject jsonObject = new JSONObject(json);
        detailListBean.setCode(jsonObject.getString("code"));
        detailListBean.setInfo(jsonObject.optString("info"));

        // Error replies without data throw here, after code and info are already stored.
        JSONObject data = jsonObject.getJSONObject("data");
        OrderDetailBean bean = new OrderDetailBean();
        bean.setAddress(data.getString("address"));
        bean.setAppointment_time(data.getString("appointment_time"));
        bean.setCancel_time(data.getString("cancel_time"));
        bean.setCancel_type(data.getString("cancel_type"));
        bean.setConfirm_time(data.getString("confirm_time"));
        bean.setCreate_time(data.getString("create_time"));
        bean.setDay_number(data.getString("day_number"));
        bean.setFailure_time(data.getString("failure_time"));
        bean.setFinish_time(data.getString("finish_time"));
        bean.setLat(data.getString("lat"));
        bean.setLon(data.getString("lon"));
        bean.setMemo(data.getString("memo"));
        bean.setMobile(data.getString("mobile"));
        bean.setName(data.getString("name"));
        bean.setOrder_amt(data.getString("order_amt"));
        bean.setOrder_nature(data.getString("order_nature"));
        bean.setOrder_no(data.getString("order_no"));
        bean.setOrder_score(data.getString("order_score"));
        bean.setOrder_type(data.getString("order_type"));
        bean.setOrder_way(data.getString("order_way"));
        bean.setPack_amt(data.getString("pack_amt"));
        bean.setPay_amt(data.getString("pay_amt"));
        bean.setPay_status(data.getString("pay_status"));
        bean.setPay_type(data.getString("pay_type"));
        bean.setPeople_number(data.getString("people_number"));
        bean.setPrint_state(data.getString("print_state"));
        bean.setRefund_time(data.getString("refund_time"));
        bean.setSendout_amt(data.getString("sendout_amt"));
        bean.setShop_id(data.getString("shop_id"));
        bean.setStatus(data.getString("status"));
        bean.setTable_number(data.getString("table_number"));
        bean.setOrder_from(data.getString("order_from"));
        bean.setOut_order_no(data.getString("out_order_no"));
        bean.setThird_day_number(data.getString("third_day_number"));
        bean.setTable_name(data.getString("table_name"));

        JSONArray detail = data.getJSONArray("detail");
        List<OrderDetailList> beanList = new ArrayList<OrderDetailList>();
        for (int i = 0; i < detail.length(); i++) {
            OrderDetailList detailItem = new OrderDetailList();
            // Each entry of the detail array is expected to be an object; it is cast without a
            // check.
            JSONObject detailObj = (JSONObject) detail.opt(i);
            detailItem.setNum(detailObj.getString("num"));
            detailItem.setPrice(detailObj.getString("price"));
            detailItem.setProduct_id(detailObj.getString("product_id"));
            detailItem.setProduct_name(detailObj.getString("product_name"));
            detailItem.setNatures_name(detailObj.getString("natures_name"));
            detailItem.setImg(detailObj.getString("img"));
            detailItem.setProduct_type(detailObj.getString("product_type"));
            detailItem.setDetail_id(detailObj.getString("detail_id"));
            detailItem.setSpecification(detailObj.getString("specification"));
            detailItem.setType_id(detailObj.getString("type_id"));
            detailItem.setCombos_json(detailObj.getString("combos_json"));

            //自己解析二级列表
            String combosJson = detailItem.getCombos_json();
            // org.json's getString turns a JSON null into the text "null", hence that check. For
            // example, "null" or "" leaves the combos unset, "[]" sets an empty list, and an array
            // of one object yields one CombosBeans.
            if (combosJson != null && !combosJson.equals("null") && !combosJson.equals("")) {
                List<OrderDetailList.CombosBeans> comboList = new ArrayList<OrderDetailList.CombosBeans>();
                // combos_json is itself JSON text for an array, so it is parsed a second time
                // here.
                JSONArray combo = new JSONArray(combosJson);
                for (int j = 0; j < combo.length(); j++) {
                    OrderDetailList.CombosBeans subItem = new OrderDetailList.CombosBeans();
                    JSONObject comboObj = (JSONObject) combo.opt(j);
                    subItem.setDetail_id(comboObj.getString("detail_id"));
                    subItem.setProduct_id(comboObj.getString("product_id"));
                    subItem.setChild_product_id(comboObj.getString("child_product_id"));
                    subItem.setChild_product_name(comboObj.getString("child_product_name"));
                    subItem.setProduct_num(comboObj.getString("product_num"));
                    subItem.setChild_product_type_id(comboObj.getString("child_product_type_id"));
                    comboList.add(subItem);
                }
                detailItem.setCombosBeen(comboList);
            }
            beanList.add(detailItem);
        }
        bean.setDetail(beanList);
        detailListBean.setData(bean);
    }

    /**
     * Like the edit dialog, the view is built once and its listeners are set again on each show.
     */
    private void showDeleteDialog() {
        if (null == deleteDialogView) {
            deleteDialogView = getLayoutInflater().inflate(R.layout.dialog_delete, null);
            deleteDialog = new Dialog(this, R.style.defined_dialog);
            deleteDialog.setContentView(deleteDialogView);
        }
        TextView confirm = (TextView) deleteDialogView.findViewById(R.id.tv_confirm);
        TextView cancle = (TextView) deleteDialogView.findViewById(R.id.tv_cancle);
        TextView tv_dele = (TextView) deleteDialogView.findViewById(R.id.tv_delete_title);
        tv_dele.setText("请确定取消当前订单");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                // A paid order (payStatus 2) is refunded with loading shown; any other status
                // sends a plain cancel.
                if (payStatus == 2) {
                    showLoading();
                    requestRefund();
                } else {
                    requestCancel();
                }
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        Window window = deleteDialog.getWindow();
        window.setGravity(Gravity.TOP);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        deleteDialog.show();
    }

    /**
     * Reuses the current dialog if there is one, so repeated calls do not stack dialogs.
     */
    private void showLoading(){
        if (null == loadingDialog) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    /**
     * 申请退款
     */
    private void requestRefund() {
        // The same timestamp goes into the "time" field and into the signature, so both must come
        // from this one value.
        String time = System.currentTimeMillis() + "";
        // Asks for a refund of the whole order, sending payAmount as money and auto_audit "1"; the
        // reply goes to handleRefundResult.
        HttpUtils.postAsync("https://api.ordering.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.order.refund.apply")
                .add("shop_id", shopId)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", time)
                .add("trade_type", "Trade")
                .add("order_no", orderNo)
                .add("remark", "整单退款")
                .add("auto_audit", "1")
                .add("money", payAmount)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.order.refund.apply", time))
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // Reading the body and handling it both sit inside the try, so any exception,
                    // including a Gson parse error, ends in message 1.
                    String json = response.body().string();
                    handleRefundResult(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * 请求订单详情
     */
    private void requestOrderDetail() {
        // timestamp is shared with the cancel and history requests, but each form is built right
        // after the field is written, so each request signs the value it just stored.
        timestamp = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.ordering.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.order.fullinfo.get")
                .add("shop_id", shopId)
                .add("order_no", orderBean.getOrder_no())
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timestamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.order.fullinfo.get", timestamp))
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String json = response.body().string();
                    // Parsing and the choice of handler message happen in handleOrderDetail.
                    handleOrderDetail(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * 取消订单
     */
    private void requestCancel() {
        // Sends the order number, token and signature with no shop id; the reply goes to
        // handleCancelResult.
        timestamp = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.ordering.example/index/index", new FormEncodingBuilder()
                        .add("job", "ixvetor.order.cancel")
                        .add("order_no", orderBean.getOrder_no())
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token", token)
                        .add("time", timestamp)
                        .add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.order.cancel", timestamp))
                        .build()
                ,
                new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(Response response) {
                        try {
                            String json = response.body().string();
                            handleCancelResult(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(1);
                        }
                    }
                });
    }


    /*
    * 获取历史催单
    * */
    private void requestModifyHistory() {
        // Loads the reminder and change history for the order; the reply goes to
        // handleRecordResult and then to message 9 or 10.
        timestamp = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.ordering.example/index/index", new FormEncodingBuilder()
                        .add("job", "ixvetor.order.detail.modify.history.get")
                        .add("shop_id", shopId)
                        .add("order_no", orderNo)
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token", token)
                        .add("time", timestamp)
                        .add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.order.detail.modify.history.get", timestamp))
                        .build()
                ,
                new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(Response response) {
                        try {
                            String json = response.body().string();
                            handleRecordResult(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(1);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 2000 with RESULT_OK is acted on: it returns page "succ" and closes. Other
        // request codes and results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2000://收款成功
                    Intent intent = new Intent();
                    intent.putExtra("page","succ");
                    TableDetailActivity.this.setResult(RESULT_OK, intent);
                    finish();
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initView reads the intent and shows the list bean, initData loads the
        // credentials and writes to views found by initView, and initListener binds views found by
        // initView.
        setContentView(R.layout.activity_table_detail);
        MyApplication.getInstance().addActivity(this);
        initView();
        initData();
        initListener();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests run on every resume, including after returning from the reminder,
        // dish-return or history screens, so the detail and history are reloaded each time.
        requestOrderDetail();
        /*请求历史订单*/
        requestModifyHistory();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_order_detail:
                //点击商品明细
                if (detailExpanded) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.arrow_rotate);
                    LinearInterpolator lin = new LinearInterpolator();
                    animation.setInterpolator(lin);
                    // The second setFillAfter call overrides the first, so the arrow always keeps
                    // its final rotation after the animation ends.
                    animation.setFillAfter(animation.getFillAfter() ? false : true);
                    animation.setFillAfter(true);  //图片停留在此状态
                    detailArrow.startAnimation(animation);
                    productContent.setVisibility(View.VISIBLE);
                    // The scroll is queued rather than run at once, so it happens after this click
                    // handler returns and the section has been made visible.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                    Animation detail = AnimationUtils.loadAnimation(this, R.anim.push_top_enter);
                    productContent.startAnimation(detail);
                    detailExpanded = false;
                } else {
                    // Closing hides the section at once, resets the flag, turns the arrow back and
                    // plays the exit animation on the section.
                    productContent.setVisibility(View.GONE);
                    detailExpanded = true;
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.arrow_rotate_recover);
                    LinearInterpolator lin = new LinearInterpolator();
                    animation.setInterpolator(lin);
                    animation.setFillAfter(animation.getFillAfter() ? false : true);
                    animation.setFillAfter(true);  //图片停留在此状态
                    detailArrow.startAnimation(animation);
                    Animation detail = AnimationUtils.loadAnimation(this, R.anim.push_top_exit);
                    productContent.startAnimation(detail);
                }
                break;
            case R.id.rl_order_record:
                //点击催单记录
                if (recordExpanded) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.arrow_rotate);
                    LinearInterpolator lin = new LinearInterpolator();
                    animation.setInterpolator(lin);
                    animation.setFillAfter(animation.getFillAfter() ? false : true);
                    animation.setFillAfter(true);  //图片停留在此状态
                    recordArrow.startAnimation(animation);
                    recordContent.setVisibility(View.VISIBLE);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                    Animation detail = AnimationUtils.loadAnimation(this, R.anim.push_top_enter);
                    recordContent.startAnimation(detail);
                    recordExpanded = false;
                } else {
                    recordContent.setVisibility(View.GONE);
                    recordExpanded = true;
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.arrow_rotate_recover);
                    LinearInterpolator lin = new LinearInterpolator();
                    animation.setInterpolator(lin);
                    animation.setFillAfter(animation.getFillAfter() ? false : true);
                    animation.setFillAfter(true);  //图片停留在此状态
                    recordArrow.startAnimation(animation);
                    Animation detail = AnimationUtils.loadAnimation(this, R.anim.push_top_exit);
                    recordContent.startAnimation(detail);
                }
                break;
            case R.id.rl_order_manager:
                //点击订单管理,弹出对话框
                showEditDialog();
                break;
            case R.id.rl_pay:
                //收款   跳转收款界面
                if (orderBean != null) {
                    Intent intent = new Intent(this, ReceiptChooseActivity.class);
                    intent.putExtra("ID", orderBean.getOrder_no());
                    intent.putExtra("PAY", payAmount.isEmpty() ? orderBean.getPay_amt() : payAmount);
                    intent.putExtra("orderBean", orderBean);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(this, "数据为请求到，请稍后再试", Toast.LENGTH_SHORT).show();
                }
                break;

            // The title back area closes the screen without setting a result.
            case R.id.title_btn_layout:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 整单催单
     */
    private void requestUrge() {
        String time = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.ordering.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.order.urge.request.add")
                .add("shop_id", shopId)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", time)
                .add("type", "Full")
                .add("status", "1")
                .add("order_no", orderNo)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.order.urge.request.add", time))
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String json = response.body().string();
                    handleUrgeResult(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }


    private void handleUrgeResult(String json) {
        // Code "1" leads to message 14, which may print and shows success. Any other code keeps
        // the info text for message 15. A parse error throws to the caller's catch, which sends
        // message 1.
        BaseBean bean = new Gson().fromJson(json, BaseBean.class);
        if (bean.getCode().equals("1")) {
            handler.sendEmptyMessage(14);
        } else {
            message = bean.getInfo();
            handler.sendEmptyMessage(15);
        }
    }


}

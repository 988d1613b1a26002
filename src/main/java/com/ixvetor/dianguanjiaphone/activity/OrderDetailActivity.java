/*
 * Shows one order's details and runs the staff actions on it: accept, finish, check out, urge,
 * partial or whole refund, cancel and print. The serialized bean in the launching intent fills the
 * labels at once. Each onResume then posts signed requests for the full detail and the
 * modification history. Network callbacks only parse replies into fields such as detailListBean,
 * recordList and info, then post numbered messages to the Handler, which does all view work.
 * Successful actions set a result with a "page" extra and finish; printing uses ReceiptPrinter on
 * one device model, and otherwise sends ESC bytes and GBK text to the printer from the bound
 * Bluetooth service.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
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
import android.widget.TextView;
import android.widget.Toast;

import com.device.reader.DeviceReader;
import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.ExpandableOrderDetailAdapter;
import com.ixvetor.dianguanjiaphone.adapter.OrderRecordAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.BackApplyBean;
import com.ixvetor.dianguanjiaphone.bean.BaseBean;
import com.ixvetor.dianguanjiaphone.bean.JsonBean;
import com.ixvetor.dianguanjiaphone.bean.OrderBean;
import com.ixvetor.dianguanjiaphone.bean.OrderDetailBean;
import com.ixvetor.dianguanjiaphone.bean.OrderDetailList;
import com.ixvetor.dianguanjiaphone.bean.OrderDetailListBean;
import com.ixvetor.dianguanjiaphone.bean.OrderRecordBean;
import com.ixvetor.dianguanjiaphone.printer.ReceiptPrinter;
import com.ixvetor.dianguanjiaphone.ui.CustomExpandableListView;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.ui.ScrollViewForLv;
import com.ixvetor.dianguanjiaphone.utils.BlueToothConnService;
import com.ixvetor.dianguanjiaphone.utils.BluetoothPrinter;
import com.ixvetor.dianguanjiaphone.utils.DateUtils2;
import com.ixvetor.dianguanjiaphone.utils.FormatUtils;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.OrderLabelUtils;
import com.ixvetor.dianguanjiaphone.utils.PreferenceHelper;
import com.ixvetor.dianguanjiaphone.utils.PrintCommands;
import com.ixvetor.dianguanjiaphone.utils.PrinterManager;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks from the six registered views all land in the single onClick below, which dispatches on
 * the view id. State such as payAction, refundFlag and source is set once from the intent bean in
 * updateOrderView, and later the click branches read it.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 标题
     */
    private TextView tvTitle;
    /**
     * 标题返回按钮
     */
    private LinearLayout titleBtnLayout;
    /**
     * 店铺名称
     */
    private TextView tvOrderTitle;
    /**
     * 桌号
     */
    private TextView tvTableNum;
    /**
     * 人数
     */
    private TextView tvPeopleNum;
    /**
     * 支付方式
     */
    private TextView tvPayType;
    /**
     * 订单金额
     */
    private TextView tvAllPrice;
    private TextView tvAccountType;
    private TextView tvSavePrice;
    /**
     * 实付金额
     */
    private TextView tvExactPrice;
    /**
     * 商品数量
     */
    private TextView tvProductNum;
    private TextView tvOrderPrice;
    /**
     * 订单状态
     */
    private TextView tvOrderStatus;
    /**
     * 订单编号
     */
    private TextView tvTrackingNum;
    /**
     * 下单时间
     */
    private TextView tvOrderTime;
    /**
     * 支付状态图标
     */
    private ImageView ivOrderStatus;
    /**
     * 点击展开
     */
    private ImageView ivOpen;
    private CustomExpandableListView lvProductDetail;

    /**
     * 店铺名称
     */
    private String shopName;
    /**
     * Order bean from the "orderbean" extra. It stays null when the activity was opened with an
     * "orderBean" detail bean instead, so code that reads it checks for null first or relies on
     * source.
     */
    private OrderBean orderBean;
    private TextView tvBack;
    /**
     * 接单\结账\完成
     */
    private TextView tvComplete;
    /**
     * Scrolled to the bottom after either expandable section opens.
     */
    private ScrollViewForLv scrollView;
    /**
     * Product lines of the latest successful detail response. Null until message 2 first arrives.
     * It is cast to Serializable and passed to the urge and partial-refund screens.
     */
    private List<OrderDetailList> detailList;
    /**
     * Whole parsed detail reply, including code and info. parseOrderDetail replaces it with a new
     * object on every call and fills code before data, so a parse that fails midway leaves a code
     * but no data.
     */
    private OrderDetailListBean detailListBean;
    /**
     * Data part of the last reply whose code was "1". While it is null, printing and checkout show
     * a please-retry toast instead of acting.
     */
    private OrderDetailBean detailBean;
    /**
     * 支付方式布局
     */
    private RelativeLayout rlPayType;
    /**
     * Null whenever no loading dialog is held: showLoading creates one and dismissLoading drops
     * it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Replaced by a fresh adapter each time message 2 refreshes the detail.
     */
    private ExpandableOrderDetailAdapter detailAdapter;
    private LinearLayout llContentProduct;
    private TextView tvRight;
    private LinearLayout llBottom;
    /**
     * Inflated on the first showDeleteDialog call and reused afterwards, together with
     * deleteDialog.
     */
    View deleteDialogView;
    /**
     * 修改记录数据
     */
    private List<OrderRecordBean.DataBean> recordList;
    private View dashLine;
    private TextView tvDeleteTitle;
    private TextView tvCancel;
    private TextView tvConfirm;
    private RelativeLayout rlOrderDetail;
    private RelativeLayout rlOrderManager;
    private RelativeLayout rlPay;
    private LinearLayout llProductRecord;
    /**
     * 商品修改记录数量
     */
    private TextView tvProductRecord;
    private ImageView ivOpenRecord;
    private CustomExpandableListView lvProductRecord;
    /**
     * 商品修改记录布局
     */
    private RelativeLayout rlOrderRecord;
    /**
     * Replaced by a fresh adapter each time message 9 refreshes the records.
     */
    private OrderRecordAdapter recordAdapter;
    private View dashLineRecord;
    /**
     * 备注
     */
    private TextView tvRemark;
    private boolean printUrge;
    /**
     * 桌号
     */
    private String tableName = "";
    /**
     * 当天单号
     */
    private String dayNumber = "";
    /**
     * 接单时间
     */
    private String confirmTime;
    Dialog deleteDialog;
    /**
     * Inflated once by showManagerDialog and reused. Its click listeners are set again on every
     * show, replacing the previous ones.
     */
    View manageDialogView;
    Dialog manageDialog;
    /**
     * 展开标记
     */
    private boolean detailFolded = true;
    /**
     * True while the modification record list is collapsed. The rl_order_record click flips it
     * together with the arrow animation.
     */
    private boolean recordFolded = true;
    /**
     * 接单标记：0 接单，1 结账，2 完成
     */
    private int payAction = 0;
    /**
     * 为4时取消订单走整单退款
     */
    private int refundFlag = 0;
    /**
     * Order number sent by every request. It is set from the intent bean in initViews so the first
     * onResume requests can run, then overwritten from each successful detail reply.
     */
    private String orderNo = "";
    /**
     * 支付金额（退款时使用）
     */
    private String payAmount = "";
    /**
     * Detail bean from the "orderBean" extra. Null when the activity was opened with the list-item
     * bean.
     */
    OrderDetailBean intentDetailBean;
    /**
     * A single Bundle reused by all manager-dialog actions. Keys put by one action stay in it when
     * a later action passes it on.
     */
    Bundle bundle = new Bundle();
    /**
     * 数据来源：1 = intent 中的 "orderbean"，2 = intent 中的 "orderBean"
     */
    private int source = 1;
    /**
     * 蓝牙服务
     */
    BlueToothConnService.LocalBinder binder;
    /**
     * Bound in onCreate and unbound in onDestroy. Once connected, it registers a status callback
     * so that the printer field follows the Bluetooth service.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The cast requires the binder to be the service's LocalBinder.
            binder = (BlueToothConnService.LocalBinder) service;
            binder.getService().setCallback(
                    new BlueToothConnService.StatusCallback() {

                        @Override
                        public void updateStatus(
                                BluetoothPrinter printer) {
                            // Each status update replaces the printer. printOrder reads this field
                            // and treats null, or any state other than 3, as not connected.
                            OrderDetailActivity.this.printer = printer;
                        }

                    });
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }

    };
    /**
     * Set from the "device_name" data of message 11.
     */
    private String deviceName = null;
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Stays null until the service callback first reports a printer.
     */
    private BluetoothPrinter printer = null;
    private DeviceReader deviceReader = null;
    /**
     * Message text written by the response handlers just before they post messages 6, 8, 10 or 15.
     * The Handler reads it back when it shows the toast.
     */
    private String info;
    /**
     * Default preferences holding login data. Read in initData and blanked by message 6.
     */
    private SharedPreferences prefs;
    /**
     * 登录令牌
     */
    private String token;
    private String shopId;
    /**
     * The "initUserData" preferences file. It supplies manufacturer and model, the print options
     * size and isCuiPrint, and the "devices" entry that is cleared after a print failure.
     */
    private PreferenceHelper userConfig;
    /**
     * Compared in the print click, together with model, to choose between ReceiptPrinter and
     * printOrder.
     */
    private String manufacturer;
    private String model;
    /**
     * Shared by several request builders. Each builder reads it while building its own form, so
     * the back-to-back requests in onResume each send and sign the value they just set.
     */
    private String timestamp;
    /**
     * 接收消息处理
     */
    private Handler handler = new Handler() {

        // Created on the activity's thread, so this method is the only place where network results
        // touch views. Codes: 1 network or parse failure, 2 detail loaded, 3 server error code, 4
        // cancelled, 5 action done, 6 token expired, 7 and 8 whole-refund result, 9 and 10 record
        // result, 14 and 15 urge result, 11, 12 and 100 toasts.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only closes the loading dialog; no message is shown to the user.
                case 1:
                    // 联网请求失败
                    dismissLoading();
                    break;
                // A new adapter is built and bound on every refresh. The product count shown is
                // the number of lines, not the sum of their quantities.
                case 2: {
                    // 刷新订单详情
                    detailAdapter = new ExpandableOrderDetailAdapter(OrderDetailActivity.this, lvProductDetail);
                    lvProductDetail.setAdapter(detailAdapter);
                    detailBean.getPay_status();
                    detailAdapter.setGroups(detailList);
                    detailAdapter.refreshView();
                    tvProductNum.setText("" + detailList.size());
                    // 等于零为未支付
                    if (detailBean.getPay_status().equals("0")) {
                        rlPayType.setVisibility(View.GONE);
                    } else {
                        // An empty pay type shows 无; any other value goes through
                        // OrderLabelUtils.getPaymentName.
                        String type = detailBean.getPay_type();
                        tvPayType.setText(type.equals("") ? "无" : OrderLabelUtils.getPaymentName(type));
                        rlPayType.setVisibility(View.VISIBLE);
                    }
                    // These values come from the server and replace those taken from the intent;
                    // later refunds, urges and receipts use them. Status, table and people labels
                    // set from the intent bean are not updated here.
                    orderNo = detailBean.getOrder_no();
                    payAmount = detailBean.getPay_amt();
                    dayNumber = detailBean.getDay_number();
                    confirmTime = detailBean.getConfirm_time();
                    tvExactPrice.setText("￥" + detailBean.getPay_amt());
                    tvOrderPrice.setText(detailBean.getPay_amt());
                    tvAllPrice.setText("￥" + detailBean.getOrder_amt());
                    tvRemark.setText(detailBean.getMemo());
                    break;
                }
                // msg.obj is the server's code string, shown as it is. It arrives two seconds
                // after the reply because the senders post it with a delay.
                case 3: {
                    // 接口返回错误码
                    String code = (String) msg.obj;
                    ToastUtils.show(OrderDetailActivity.this, code);
                    dismissLoading();
                    break;
                }
                // The "cancel" page extra tells the caller which list to show. The cancel path
                // shows no loading dialog, so dismissLoading here usually finds none and returns.
                case 4: {
                    // 取消订单成功
                    Toast.makeText(OrderDetailActivity.this, "订单已取消", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("page", "cancel");
                    //返回订单列表
                    setResult(RESULT_OK, intent);
                    finish();
                    dismissLoading();
                    break;
                }
                // Status comes from the intent bean, not from the refreshed detail. For example,
                // an order opened with status "1" returns page "un" and one with status "2"
                // returns "succ". Any other status returns RESULT_OK with no page extra.
                case 5: {
                    // 接单或完成订单成功
                    dismissLoading();
                    Intent intent = new Intent();
                    //返回订单列表
                    String status = orderBean != null ? orderBean.status : intentDetailBean.getStatus();
                    if (status.equals("1")) {
                        intent.putExtra("page", "un");
                    } else if (status.equals("2")) {
                        intent.putExtra("page", "succ");
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                }
                // Server code -3001 arrives here. The stored token, user name, password and shop
                // fields are blanked, auto-login is turned off and LoginActivity opens. The toast
                // shows the server's info text.
                case 6:
                    // 令牌失效，清除登录信息
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(OrderDetailActivity.this, LoginActivity.class, true);
                    Toast.makeText(OrderDetailActivity.this, info, Toast.LENGTH_LONG).show();
                    break;
                // Whole refund accepted. The caller gets the same "cancel" result as for a plain
                // cancel, then a submitted toast is shown.
                case 7: {
                    // 整单退款申请成功
                    dismissLoading();
                    Intent intent = new Intent();
                    intent.putExtra("page", "cancel");
                    setResult(RESULT_OK, intent);
                    finish();
                    Toast.makeText(OrderDetailActivity.this, "申请已提交", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Any code other than "1" from the refund request ends here with the server's
                // info, including -3001.
                case 8:
                    // 整单退款申请失败
                    dismissLoading();
                    Toast.makeText(OrderDetailActivity.this, info, Toast.LENGTH_SHORT).show();
                    break;
                // The record adapter is rebuilt each time. The record row is shown only when the
                // list is non-null and non-empty, with the list size as its count.
                case 9:
                    // 刷新商品修改记录
                    recordAdapter = new OrderRecordAdapter(OrderDetailActivity.this, lvProductRecord);
                    lvProductRecord.setAdapter(recordAdapter);
                    if (recordList != null) {
                        if (recordList.size() > 0) {
                            tvProductRecord.setText("" + recordList.size());
                            recordAdapter.setOrders(recordList);
                            rlOrderRecord.setVisibility(View.VISIBLE);
                        } else {
                            rlOrderRecord.setVisibility(View.GONE);
                        }
                    } else {
                        rlOrderRecord.setVisibility(View.GONE);
                    }
                    break;
                // Shows info. It is set either by a failed record request or by
                // handleDetailResponse when a detail reply could not be parsed.
                case 10:
                    Toast.makeText(OrderDetailActivity.this, info, Toast.LENGTH_SHORT).show();
                    break;
                // Keeps the connected device name and announces it in a toast.
                case 11: {
                    deviceName = msg.getData().getString("device_name");
                    Toast.makeText(getApplicationContext(),
                            "Connected to " + deviceName, Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
                // Shows the "toast" string carried in the message's data bundle.
                case 12: {
                    Toast.makeText(getApplicationContext(),
                            msg.getData().getString("toast"),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                case 13:
                    deviceReader.onRead((byte[]) msg.obj, msg.arg1);
                    break;
                // Whole-order urge accepted. When the isCuiPrint option is on, an urge slip is
                // also sent through PrinterManager before the toast.
                case 14: {
                    // 催单成功
                    boolean isCuiPrint = userConfig.getBoolean("isCuiPrint", false);
                    dismissLoading();
                    if (isCuiPrint) {
                        PrinterManager printerManager = new PrinterManager();
                        // Receives the cached detail reply plus the table name, day number and
                        // confirm time from the latest detail refresh. The literal arguments are
                        // passed as they stand.
                        printerManager.init(getApplicationContext(), "", 9100, false,
                                detailListBean, 2, null, tableName, dayNumber, confirmTime,
                                null, null);

                    }
                    Toast.makeText(OrderDetailActivity.this, "催单成功", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Urge rejected; info holds the server's text.
                case 15:
                    // 催单失败
                    dismissLoading();
                    Toast.makeText(OrderDetailActivity.this, info, Toast.LENGTH_SHORT).show();
                    break;
                // Shows a read-failure toast only when arg1 is 2 and arg2 is 0; every other
                // combination is ignored.
                case 100: {
                    if (msg.arg1 == 2) {
                        if (msg.arg2 == 0) {
                            Toast.makeText(getApplicationContext(), "MSR reading failure", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Order matters here. initViews reads the intent and sets orderNo. initData then loads shopId
     * and token and writes the shop name into a view that initViews found. Only after both does
     * onResume send requests that need all three. The Bluetooth service is bound here so that a
     * printer can arrive before the first print click.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets application-wide flags every time this screen is created.
        MyApplication.isTestMode = true;
        MyApplication.isSpeechEnabled = false;
        setContentView(R.layout.activity_oder_detail);
        MyApplication.getInstance().addActivity(this);
        // BIND_AUTO_CREATE starts the service if needed; the binding lasts until onDestroy.
        bindService(new Intent(this, BlueToothConnService.class), serviceConnection, this.BIND_AUTO_CREATE);
        // 初始化控件
        initViews();
        // 初始化数据
        initData();
        // Listeners are attached last, once initViews has found every view.
        bindListeners();
    }


    @Override
    protected void onDestroy() {
        // Matches the bindService call in onCreate.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Runs on first show and again whenever the user returns, for example from the urge or
        // partial-refund screens, so both sections reflect server-side changes.
        super.onResume();
        // 请求订单详情
        requestOrderDetail();
        // 请求商品修改记录
        requestModifyHistory();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Finds every view and hides the expandable sections until data arrives and the user
        // clicks, then fills labels from whichever bean the intent carries. If both extras are
        // present, the second block runs last, so its bean, orderNo and source win.
        Intent intent = getIntent();
        tvTitle = (TextView) findViewById(R.id.tv_title);
        dashLine = findViewById(R.id.dash_line);
        dashLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);//必须加上这句，否则虚线会无效
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        // 查看商品详情
        rlOrderDetail = (RelativeLayout) findViewById(R.id.rl_order_detail);
        // 查看商品修改记录
        rlOrderRecord = (RelativeLayout) findViewById(R.id.rl_order_record);
        tvRight.setText("打印");
        // 标题按钮
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        // 店铺名称
        tvOrderTitle = (TextView) findViewById(R.id.tv_order_title);
        tvTableNum = (TextView) findViewById(R.id.tv_order_table_num);
        tvPeopleNum = (TextView) findViewById(R.id.tv_order_people_num);
        tvPayType = (TextView) findViewById(R.id.tv_pay_type);
        tvAllPrice = (TextView) findViewById(R.id.tv_all_price);
        tvAccountType = (TextView) findViewById(R.id.tv_account_type);
        tvSavePrice = (TextView) findViewById(R.id.tv_order_save_price);
        tvExactPrice = (TextView) findViewById(R.id.tv_order_exact_price);
        tvProductNum = (TextView) findViewById(R.id.tv_order_priduct_num);
        tvOrderPrice = (TextView) findViewById(R.id.tv_order_price);
        tvTrackingNum = (TextView) findViewById(R.id.tv_order_tracking_num);
        tvOrderTime = (TextView) findViewById(R.id.tv_order_time);
        tvBack = (TextView) findViewById(R.id.tv_back);
        // 接单\结账\完成
        tvComplete = (TextView) findViewById(R.id.tv_complete);
        // 可展开的商品listview
        lvProductDetail = (CustomExpandableListView) findViewById(R.id.lv_product_detail);
        ivOpen = (ImageView) findViewById(R.id.iv_open);
        tvOrderStatus = (TextView) findViewById(R.id.tv_order_status);
        ivOrderStatus = (ImageView) findViewById(R.id.iv_order_status);
        // 滚动布局
        scrollView = (ScrollViewForLv) findViewById(R.id.scrollView);
        // 支付方式布局
        rlPayType = (RelativeLayout) findViewById(R.id.rl_pay_type);
        // 订单管理布局
        rlOrderManager = (RelativeLayout) findViewById(R.id.rl_order_manager);
        // 接单\结账布局
        rlPay = (RelativeLayout) findViewById(R.id.rl_pay);
        // 商品详情可隐藏主布局
        llContentProduct = (LinearLayout) findViewById(R.id.ll_content_product);
        // 底部接单\结算
        llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        // 商品修改记录布局
        llProductRecord = (LinearLayout) findViewById(R.id.ll__product_record);
        // 商品修改记录数量
        tvProductRecord = (TextView) findViewById(R.id.tv_order_product_record);
        // 备注
        tvRemark = (TextView) findViewById(R.id.tv_remark);
        lvProductRecord = (CustomExpandableListView) findViewById(R.id.lv_product_record);
        ivOpenRecord = (ImageView) findViewById(R.id.iv_open_record);
        // 下划线
        dashLineRecord = findViewById(R.id.dash_line_record);
        dashLineRecord.setLayerType(View.LAYER_TYPE_SOFTWARE, null);//必须加上这句，否则虚线会无效

        // Empty adapters keep both lists valid before any reply arrives; messages 2 and 9 later
        // replace them.
        recordAdapter = new OrderRecordAdapter(this, lvProductRecord);
        lvProductRecord.setAdapter(recordAdapter);
        // Both expandable bodies and the record row start hidden. The row appears only after
        // message 9 finds records.
        llProductRecord.setVisibility(View.GONE);
        llContentProduct.setVisibility(View.GONE);
        rlOrderRecord.setVisibility(View.GONE);
        detailAdapter = new ExpandableOrderDetailAdapter(this, lvProductDetail);
        lvProductDetail.setAdapter(detailAdapter);
        tvTitle.setText("订单详情");
        // 传入的是订单列表项
        if (intent.getSerializableExtra("orderbean") != null) {
            // Order number, pay amount and table name are taken now, so the first requests and
            // dialogs have them before the detail reply arrives.
            orderBean = (OrderBean) intent.getSerializableExtra("orderbean");
            orderNo = orderBean.getOrder_no();
            payAmount = orderBean.getPay_amt();
            tableName = orderBean.getTable_name();
            updateOrderView(1);
            source = 1;
        }
        // 传入的是订单详情
        if (intent.getSerializableExtra("orderBean") != null) {
            intentDetailBean = (OrderDetailBean) intent.getSerializableExtra("orderBean");
            orderNo = intentDetailBean.getOrder_no();
            payAmount = intentDetailBean.getPay_amt();
            tableName = intentDetailBean.getTable_name();
            // source later decides which bean the checkout screen receives.
            source = 2;
            updateOrderView(2);
        }

    }

    /**
     * 更新订单状态及支付方式等标签
     *
     * @param type
     */
    private void updateOrderView(int type) {
        // type 1 reads orderBean and any other value reads intentDetailBean; both branches apply
        // the same rules. Status "-4" hides the bottom bar. Status "4" keeps the bar, hides the
        // pay button and sets refundFlag 4. Status "1" or "-1" shows 接单 (payAction 0). Otherwise
        // pay_status "0" gives 结账 (1) and any other value gives 完成 (2). Example: status "2" with
        // pay_status "1" gives 完成, payAction 2 and refundFlag 4.
        if (type == 1) {
            tvTrackingNum.setText(orderBean.getOrder_no());
            tvOrderTime.setText(DateUtils2.formatDateTime(orderBean.getCreate_time()));
            tvTableNum.setText(orderBean.getTable_name().equals("") ? "无" : orderBean.getTable_name());
            tvPeopleNum.setText(orderBean.getPeople_number().equals("") ? "无" : orderBean.getPeople_number());
            tvOrderStatus.setText(OrderLabelUtils.getOrderStateName(orderBean.getStatus()));
            // 等于零为未支付
            if (orderBean.getPay_status().equals("0")) {
                rlPayType.setVisibility(View.GONE);
            } else {
                String type1 = orderBean.getPay_type();
                tvPayType.setText(type1.equals("") ? "无" : OrderLabelUtils.getPaymentName(type1));
                rlPayType.setVisibility(View.VISIBLE);
            }

            tvExactPrice.setText("￥" + orderBean.getPay_amt());
            tvOrderPrice.setText(orderBean.getPay_amt());
            tvAllPrice.setText("￥" + orderBean.getOrder_amt());
            // pay_status "1" also sets refundFlag 4, so confirming cancel on a paid order requests
            // a whole refund instead of a cancel. Values other than "0" and "1" get the third
            // icon.
            if (orderBean.pay_status.equals("0")) {
                ivOrderStatus.setImageResource(R.mipmap.weizhifu);
            } else if (orderBean.pay_status.equals("1")) {
                ivOrderStatus.setImageResource(R.mipmap.yizhifu);
                refundFlag = 4;
            } else {
                ivOrderStatus.setImageResource(R.mipmap.yituikuan);
            }
            // refundFlag is only ever set to 4, here and above, and never reset. Once either rule
            // fires, it stays set for the life of this activity.
            if (orderBean.getStatus().equals("-4")) {
                llBottom.setVisibility(View.GONE);
            } else {
                if (orderBean.getStatus().equals("4")) {
                    llBottom.setVisibility(View.VISIBLE);
                    rlPay.setVisibility(View.GONE);
                    refundFlag = 4;
                } else {
                    llBottom.setVisibility(View.VISIBLE);
                    if (orderBean.getStatus().equals("1") || orderBean.getStatus().equals("-1")) {
                        tvComplete.setText("接单");
                        payAction = 0;
                    } else {
                        if (orderBean.getPay_status().equals("0")) {
                            payAction = 1;
                            tvComplete.setText("结账");
                        } else {
                            payAction = 2;
                            tvComplete.setText("完成");
                        }
                    }
                }
            }
        } else {
            // Same rules as the branch above, applied to the detail bean from the intent.
            tvTrackingNum.setText(intentDetailBean.getOrder_no());
            tvOrderTime.setText(DateUtils2.formatDateTime(intentDetailBean.getCreate_time()));
            tvTableNum.setText(intentDetailBean.getTable_name().equals("") ? "无" : intentDetailBean.getTable_name());
            tvPeopleNum.setText(intentDetailBean.getPeople_number().equals("") ? "无" : intentDetailBean.getPeople_number());
            tvOrderStatus.setText(OrderLabelUtils.getOrderStateName(intentDetailBean.getStatus()));
            // 等于零为未支付
            if (intentDetailBean.getPay_status().equals("0")) {
                rlPayType.setVisibility(View.GONE);
            } else {
                String payType = intentDetailBean.getPay_type();
                tvPayType.setText(payType.equals("") ? "无" : OrderLabelUtils.getPaymentName(payType));
                rlPayType.setVisibility(View.VISIBLE);
            }

            tvExactPrice.setText("￥" + intentDetailBean.getPay_amt());
            tvOrderPrice.setText(intentDetailBean.getPay_amt());
            tvAllPrice.setText("￥" + intentDetailBean.getOrder_amt());
            if (intentDetailBean.pay_status.equals("0")) {
                ivOrderStatus.setImageResource(R.mipmap.weizhifu);
            } else if (intentDetailBean.pay_status.equals("1")) {
                ivOrderStatus.setImageResource(R.mipmap.yizhifu);
                refundFlag = 4;
            } else {
                ivOrderStatus.setImageResource(R.mipmap.yituikuan);
            }
            if (intentDetailBean.getStatus().equals("-4")) {
                llBottom.setVisibility(View.GONE);
            } else {
                if (intentDetailBean.getStatus().equals("4")) {
                    llBottom.setVisibility(View.VISIBLE);
                    rlPay.setVisibility(View.GONE);
                    refundFlag = 4;
                } else {
                    llBottom.setVisibility(View.VISIBLE);
                    if (intentDetailBean.getStatus().equals("1") || intentDetailBean.getStatus().equals("-1")) {
                        tvComplete.setText("接单");
                        payAction = 0;
                    } else {
                        if (intentDetailBean.getPay_status().equals("0")) {
                            payAction = 1;
                            tvComplete.setText("结账");
                        } else {
                            payAction = 2;
                            tvComplete.setText("完成");
                        }
                    }
                }
            }
        }

    }

    /**
     * 发送ESC命令到打印机
     */
    private void writeBytes(byte[] Bytes) {
        // Skips empty arrays. printer must be non-null here; printOrder checks that before any
        // write.
        if (Bytes.length > 0) {
            printer.write(Bytes);
        }
    }

    /**
     * 获取系统型号和登录信息
     */
    private void initData() {
        // Loads device info and print options from "initUserData", and shopId, token and shop name
        // from the default preferences. It must run after initViews because it writes the shop
        // name label.
        userConfig = new PreferenceHelper(this, "initUserData");
        manufacturer = userConfig.getString2("manufacturer", "");
        model = userConfig.getString2("model", "");

        printUrge = userConfig.getBoolean("PrintUrge", false);
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopName = SharedPrefsUtils.getString(prefs, "SHOPNAME");
        tvOrderTitle.setText(shopName);
    }

    /**
     * 处理整单退款
     *
     * @param res
     */
    private void handleCancelResponse(String res) {
        // Gson maps the refund reply. Code "1" posts 7; any other code stores info and posts 8. A
        // reply that cannot be mapped throws, and the caller's catch posts 1.
        BackApplyBean jsonBean = new Gson().fromJson(res, BackApplyBean.class);
        if (jsonBean.getCode().equals("1")) {
            handler.sendEmptyMessage(7);
        } else {
            info = jsonBean.getInfo();
            handler.sendEmptyMessage(8);
        }
    }

    /**
     * 初始化点击事件
     */
    private void bindListeners() {
        // Only these six views report to onClick; the dialog buttons get their own listeners.
        titleBtnLayout.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        rlOrderDetail.setOnClickListener(this);
        rlOrderManager.setOnClickListener(this);
        rlPay.setOnClickListener(this);
        rlOrderRecord.setOnClickListener(this);
    }

    /**
     * 处理催单
     *
     * @param res
     */
    private void handleUrgeResponse(String res) {
        // Code "1" posts 14; otherwise the server's info goes out with message 15.
        BaseBean jsonBean = new Gson().fromJson(res, BaseBean.class);
        if (jsonBean.getCode().equals("1")) {
            handler.sendEmptyMessage(14);
        } else {
            info = jsonBean.getInfo();
            handler.sendEmptyMessage(15);
        }
    }

    /**
     * 显示催单和退单dialog
     */
    private void showManagerDialog() {
        // Builds the dialog once, then on every call rebinds its five actions and shows the dialog
        // full width at the top. The partial urge and partial refund actions need detailList,
        // dayNumber and confirmTime from a detail reply. Until one arrives, detailList and
        // confirmTime are null and dayNumber is empty.
        if (manageDialogView == null) {
            manageDialogView = getLayoutInflater().inflate(R.layout.dialog_edit_order, null);
            manageDialog = new Dialog(this, R.style.defined_dialog);
            manageDialog.setContentView(manageDialogView);
        }
        LinearLayout back = (LinearLayout) manageDialogView.findViewById(R.id.ll_back);
        LinearLayout backAll = (LinearLayout) manageDialogView.findViewById(R.id.ll_back_all);
        LinearLayout cui = (LinearLayout) manageDialogView.findViewById(R.id.ll_cui);
        LinearLayout cuiAll = (LinearLayout) manageDialogView.findViewById(R.id.ll_cui_all);

        // 催单记录
        LinearLayout cuiRecord = (LinearLayout) manageDialogView.findViewById(R.id.ll_cui_record);
        // The record screen is given only the order number.
        cuiRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                manageDialog.dismiss();
                bundle.putString("orderNo", orderNo);
                Jump.toActivity(OrderDetailActivity.this, ReminderRecordActivity.class, bundle);
            }
        });

        // 点击部分催单
        cui.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                manageDialog.dismiss();
                // The product lines go out with the order number, table name and day number.
                // confirmTime is stored under the key create_time.
                bundle.putSerializable("bean", (Serializable) detailList);
                bundle.putString("orderNo", orderNo);
                bundle.putString("tableName", tableName);
                bundle.putString("day_number", dayNumber);
                bundle.putString("create_time", confirmTime);
                Jump.toActivity(OrderDetailActivity.this, ReminderActivity.class, bundle);
            }
        });

        // 点击整单催单
        cuiAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Whole-order urge needs no selection, so it posts at once. The loading dialog
                // stays up until message 14, 15 or 1.
                manageDialog.dismiss();
                //整单催单
                showLoading();
                urgeOrder();
            }
        });

        // 点击退部分菜品
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                manageDialog.dismiss();
                bundle.putSerializable("bean", (Serializable) detailList);
                bundle.putString("orderNo", orderNo);
                bundle.putString("tableName", tableName);
                bundle.putString("day_number", dayNumber);
                bundle.putString("create_time", confirmTime);
                Jump.toActivity(OrderDetailActivity.this, FoodBackActivity.class, bundle);
            }
        });

        // 点击退整单
        backAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A whole cancel or refund always goes through a confirmation dialog before any
                // request is sent.
                manageDialog.dismiss();
                showDeleteDialog();
            }
        });

        // Top gravity and full width are applied again on every show.
        Window wdw = manageDialog.getWindow();
        wdw.setGravity(Gravity.TOP);
        wdw.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        manageDialog.show();
    }

    /**
     * 处理商品修改记录
     *
     * @param res
     */
    private void handleRecordResponse(String res) {
        // On code "1" the record list is stored before message 9 reads it; any other code posts 10
        // with info.
        OrderRecordBean jsonBean = new Gson().fromJson(res, OrderRecordBean.class);
        if (jsonBean.getCode().equals("1")) {
            recordList = jsonBean.getData();
            handler.sendEmptyMessage(9);
        } else {
            info = jsonBean.getInfo();
            handler.sendEmptyMessage(10);
        }
    }

    /**
     * 显示取消订单确认dialog
     */
    private void showDeleteDialog() {
        // Reuses one dialog. The confirm button uses refundFlag to choose between a whole refund
        // and a plain cancel.
        if (deleteDialogView == null) {
            deleteDialogView = getLayoutInflater().inflate(R.layout.dialog_delete, null);
            deleteDialog = new Dialog(this, R.style.defined_dialog);
            deleteDialog.setContentView(deleteDialogView);
        }
        tvConfirm = (TextView) deleteDialogView.findViewById(R.id.tv_confirm);
        tvCancel = (TextView) deleteDialogView.findViewById(R.id.tv_cancle);
        tvDeleteTitle = (TextView) deleteDialogView.findViewById(R.id.tv_delete_title);
        tvDeleteTitle.setText("请确定取消当前订单");

        tvConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                // Only the refund path shows the loading dialog. The cancel path reports back
                // through messages 4, 6 or 3.
                if (refundFlag == 4) {
                    //整单退款
                    showLoading();
                    refundWholeOrder();
                } else {
                    //取消订单
                    cancelOrder();
                }

            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

        Window wdw = deleteDialog.getWindow();
        wdw.setGravity(Gravity.TOP);
        wdw.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        deleteDialog.show();
    }

    /**
     * 处理订单详情请求
     *
     * @param res
     */
    private void handleDetailResponse(String res) {
        // Parses the detail reply and routes it by code. "1" stores data and posts 2, "-3001"
        // posts 6, and any other code posts 3 after two seconds.
        try {
            parseOrderDetail(res);
        } catch (JSONException e1) {
            e1.printStackTrace();
            // A parse error stops here only when the code was never read or was "1"; otherwise the
            // code is still routed. Example: {"code":"-3001","info":"..."} with no data throws at
            // getJSONObject("data") after the code is set, so it still reaches message 6.
            if (detailListBean.code == null || detailListBean.code.equals("1")) {
                info = "订单详情加载失败";
                handler.sendEmptyMessage(10);
                return;
            }
        }
        if (detailListBean.code.equals("1")) {
            detailBean = detailListBean.data;
            detailList = detailBean.detail;
            handler.sendEmptyMessage(2);
        } else if (detailListBean.code.equals("-3001")) {
            info = detailListBean.info;
            handler.sendEmptyMessage(6);
        } else {
            // obtainMessage takes a Message from the pool. The delay postpones the toast and the
            // dialog dismissal by two seconds.
            Message msg = handler.obtainMessage();
            msg.obj = detailListBean.code;
            msg.what = 3;
            //延时2秒提示
            handler.sendMessageDelayed(msg, 2000);
        }
    }

    /**
     * 整单退款
     */
    private void refundWholeOrder() {
        // Requests a refund of the whole order for payAmount with auto_audit "1"; the reply goes
        // through handleCancelResponse. The same time string is sent in the time field and passed
        // to the signature.
        String time = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.shop-service.example/index/index", new FormEncodingBuilder()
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
                // Reading the body or parsing it can throw. Any exception becomes message 1, so
                // the loading dialog still closes.
                try {
                    String data = response.body().string();
                    handleCancelResponse(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }

            }
        });
    }

    /**
     * 解析订单详情
     */
    private void parseOrderDetail(String result) throws JSONException {
        // Builds the detail bean field by field with org.json. getString throws when a key is
        // missing, so every listed key must be present in data and in each detail item. Numbers
        // come back as strings, and a JSON null comes back as the text "null".
        detailListBean = new OrderDetailListBean();
        JSONObject jsonpObject = new JSONObject(result);
        // code is stored before data is touched; handleDetailResponse relies on this when the rest
        // of the parse fails.
        String code = jsonpObject.getString("code");
        detailListBean.setCode(code);
        detailListBean.setInfo(jsonpObject.optString("info"));
        JSONObject data1 = jsonpObject.getJSONObject("data");
        OrderDetailBean bean1 = new OrderDetailBean();
        bean1.setAddress(data1.getString("address"));
        bean1.setAppointment_time(data1.getString("appointment_time"));
        bean1.setCancel_time(data1.getString("cancel_time"));
        bean1.setCancel_type(data1.getString("cancel_type"));
        bean1.setConfirm_time(data1.getString("confirm_time"));
        bean1.setCreate_time(data1.getString("create_time"));
        bean1.setDay_number(data1.getString("day_number"));
        bean1.setFailure_time(data1.getString("failure_time"));
        bean1.setFinish_time(data1.getString("finish_time"));
        bean1.setLat(data1.getString("lat"));
        bean1.setLon(data1.getString("lon"));
        bean1.setMemo(data1.getString("memo"));
        bean1.setMobile(data1.getString("mobile"));
        bean1.setName(data1.getString("name"));
        bean1.setOrder_amt(data1.getString("order_amt"));
        bean1.setOrder_nature(data1.getString("order_nature"));
        bean1.setOrder_no(data1.getString("order_no"));
        bean1.setOrder_score(data1.getString("order_score"));
        bean1.setOrder_type(data1.getString("order_type"));
        bean1.setOrder_way(data1.getString("order_way"));
        bean1.setPack_amt(data1.getString("pack_amt"));
        bean1.setPay_amt(data1.getString("pay_amt"));
        bean1.setPay_status(data1.getString("pay_status"));
        bean1.setPay_type(data1.getString("pay_type"));
        bean1.setPeople_number(data1.getString("people_number"));
        bean1.setPrint_state(data1.getString("print_state"));
        bean1.setRefund_time(data1.getString("refund_time"));
        bean1.setSendout_amt(data1.getString("sendout_amt"));
        bean1.setShop_id(data1.getString("shop_id"));
        bean1.setStatus(data1.getString("status"));
        bean1.setTable_number(data1.getString("table_number"));
        bean1.setOrder_from(data1.getString("order_from"));
        bean1.setOut_order_no(data1.getString("out_order_no"));
        bean1.setThird_day_number(data1.getString("third_day_number"));
        bean1.setTable_name(data1.getString("table_name"));
        bean1.setIs_invoice(data1.getString("is_invoice"));
        bean1.setInvoice_title(data1.getString("invoice_title"));
        bean1.setInvoice_taypayer_id(data1.getString("invoice_taypayer_id"));
        // Each element of detail becomes one OrderDetailList. opt returns the element, which is
        // cast to JSONObject.
        JSONArray jsonArray1 = data1.getJSONArray("detail");
        List<OrderDetailList> mlist1 = new ArrayList<OrderDetailList>();
        for (int i = 0; i < jsonArray1.length(); i++) {
            OrderDetailList item = new OrderDetailList();
            JSONObject product2 = (JSONObject) jsonArray1.opt(i);
            item.setNum(product2.getString("num"));
            item.setPrice(product2.getString("price"));
            item.setProduct_id(product2.getString("product_id"));
            item.setProduct_name(product2.getString("product_name"));
            item.setNatures_name(product2.getString("natures_name"));
            item.setImg(product2.getString("img"));
            item.setProduct_type(product2.getString("product_type"));
            item.setDetail_id(product2.getString("detail_id"));
            item.setSpecification(product2.getString("specification"));
            item.setType_id(product2.getString("type_id"));
            item.setCombos_json(product2.getString("combos_json"));
            String combosJson = item.getCombos_json();
            // combos_json holds a nested JSON array as text. It is skipped when null, empty or the
            // literal "null"; otherwise each entry becomes a CombosBeans. A malformed string
            // throws JSONException out of the whole parse.
            if (combosJson != null && !combosJson.equals("null") && !combosJson.equals("")) {
                List<OrderDetailList.CombosBeans> mList = new ArrayList<>();
                JSONArray combos = new JSONArray(combosJson);
                for (int j = 0; j < combos.length(); j++) {
                    OrderDetailList.CombosBeans comboBean = new OrderDetailList.CombosBeans();
                    JSONObject combo = (JSONObject) combos.opt(j);
                    comboBean.setDetail_id(combo.getString("detail_id"));
                    comboBean.setProduct_id(combo.getString("product_id"));
                    comboBean.setChild_product_id(combo.getString("child_product_id"));
                    comboBean.setChild_product_name(combo.getString("child_product_name"));
                    comboBean.setProduct_num(combo.getString("product_num"));
                    comboBean.setChild_product_type_id(combo.getString("child_product_type_id"));
                    mList.add(comboBean);
                }
                item.setCombosBeen(mList);
            }
            mlist1.add(item);
        }
        bean1.setDetail(mlist1);
        detailListBean.setData(bean1);
    }

    /**
     * 整单催单
     */
    private void urgeOrder() {
        // Urges the whole order with type Full and status 1; the reply goes through
        // handleUrgeResponse.
        String time = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.shop-service.example/index/index", new FormEncodingBuilder()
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
                    String data = response.body().string();
                    handleUrgeResponse(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }

            }
        });
    }

    /**
     * 接单、完成订单等接口
     *
     * @param job
     */
    private void sendOrderAction(String job) {
        // Posts the given job for the current order with the shared auth fields. It is used for
        // confirm and finish, whose replies go through handleOrderActionResponse.
        timestamp = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.shop-service.example/index/index", new FormEncodingBuilder()
                .add("job", job)
                .add("shop_id", shopId)
                .add("order_no", orderNo)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timestamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign(job, timestamp))
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String data = response.body().string();
                    handleOrderActionResponse(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }

            }
        });
    }

    /**
     * 读取商品修改记录
     */
    private void requestModifyHistory() {
        // Fetches the modification history for orderNo; the reply goes through
        // handleRecordResponse.
        timestamp = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.shop-service.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.order.detail.modify.history.get")
                .add("shop_id", shopId)
                .add("order_no", orderNo)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timestamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.order.detail.modify.history.get", timestamp))
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String data = response.body().string();
                    handleRecordResponse(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }

            }
        });
    }

    /**
     * 处理接单、完成订单结果
     *
     * @param res
     */
    private void handleOrderActionResponse(String res) {
        // Code "1" posts 5, "-3001" posts 6 with info, and anything else posts 3 with the code
        // after two seconds.
        JsonBean jsonBean = new Gson().fromJson(res, JsonBean.class);
        if (jsonBean.code.equals("1")) {
            handler.sendEmptyMessage(5);
        } else if (jsonBean.code.equals("-3001")) {
            //令牌相应信息发给主线程，获取到之后处理
            info = jsonBean.info;
            handler.sendEmptyMessage(6);
        } else {
            //message使用obtain方式获取避免重复创建对象提高效率
            Message msg = handler.obtainMessage();
            msg.obj = jsonBean.code;
            msg.what = 3;
            //延时2秒提示
            handler.sendMessageDelayed(msg, 2000);
        }
    }

    /**
     * 请求订单详情
     */
    private void requestOrderDetail() {
        // Fetches the full detail for orderNo; the reply goes through handleDetailResponse. It is
        // called from onResume, so it runs again after every return to this screen.
        timestamp = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.shop-service.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.order.fullinfo.get")
                .add("shop_id", shopId)
                .add("order_no", orderNo)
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
                    String data = response.body().string();
                    handleDetailResponse(data);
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
    private void cancelOrder() {
        // Cancels orderNo; the reply goes through handleCancelOrderResponse. The delete dialog
        // calls it only when refundFlag is not 4.
        timestamp = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.shop-service.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.order.cancel")
                .add("order_no", orderNo)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timestamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.order.cancel", timestamp))
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String data = response.body().string();
                    handleCancelOrderResponse(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }

            }
        });
    }

    /**
     * 处理取消订单消息
     *
     * @param res
     */
    private void handleCancelOrderResponse(String res) {
        // Same routing as handleOrderActionResponse, except that success posts 4.
        JsonBean jsonBean = new Gson().fromJson(res, JsonBean.class);
        if (jsonBean.code.equals("1")) {
            handler.sendEmptyMessage(4);
        } else if (jsonBean.code.equals("-3001")) {
            //令牌相应信息发给主线程，获取到之后处理
            info = jsonBean.info;
            handler.sendEmptyMessage(6);
        } else {
            //message使用obtain方式获取避免重复创建对象提高效率
            Message msg = handler.obtainMessage();
            msg.obj = jsonBean.code;
            msg.what = 3;
            //延时2秒提示
            handler.sendMessageDelayed(msg, 2000);
        }
    }

    /**
     * 显示加载中dialog
     */
    private void showLoading() {
        // Creates a dialog when none is held. Because dismissLoading drops the reference, each
        // show after a dismiss gets a fresh dialog.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    /**
     * 取消dialog
     */
    private void dismissLoading() {
        // The null check makes repeated calls, and calls with no dialog shown, do nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Writes a receipt to the Bluetooth printer: init, standard mode and charset commands first,
     * then text lines wrapped in size or alignment commands. order_type "3" prints the takeout
     * layout with the third-party day number and promotions. Other types print the store layout,
     * adding delivery details for type "1" and the table for type "2". Exceptions, such as a
     * non-numeric quantity, propagate to the catch in the print click.
     */
    public void printOrder(OrderDetailBean info) {
        // 3 为已连接
        if (printer == null || printer.getState() != 3) {
            Toast.makeText(this, "没有连接到蓝牙设备", Toast.LENGTH_SHORT).show();
        } else {
            String addparkdes;
            String waibu;
            String line;
            // size 0 picks the longer rule lines and any other value the shorter ones. The same
            // size is also passed to padThreeColumns and to the payment padLine call.
            int size = userConfig.getInt("size");
            if (size == 0) {
                addparkdes = "------------------------------------------------";
                line = "************************************************";
                waibu = "----------------------" + "其他" + "----------------------";
            } else {
                addparkdes = "--------------------------------";
                line = "********************************";
                waibu = "-------------" + "其他" + "---------------";
            }
            if (info.order_type.equals("3")) {
                writeBytes(PrintCommands.initPrinter);
                writeBytes(PrintCommands.standardMode);
                writeBytes(PrintCommands.CHARSET);
                writeBytes(PrintCommands.doubleSize);
                printText("商家小票\n");
                writeBytes(PrintCommands.normalSize);
                printText(addparkdes + "\n");
                writeBytes(PrintCommands.alignCenter);
                writeBytes(PrintCommands.doubleSize);
                // The header joins the third-party day number with OrderLabelUtils.getTakeoutName
                // of order_from.
                printText("**#" + info.getThird_day_number() + OrderLabelUtils.getTakeoutName(info.getOrder_from()) + "**\n");
                writeBytes(PrintCommands.normalSize);
                printText(SharedPrefsUtils.getString(prefs, "SHOPNAME") + "\n\n");
                // appointment_time "0" or empty prints 立即送达. Otherwise the formatted time is
                // printed at double size between 期望 and 送达.
                if (!info.appointment_time.equals("0") && !info.appointment_time.equals("")) {
                    printText("期望");
                    writeBytes(PrintCommands.doubleSize);
                    printText("今日" + DateUtils2.formatTime(info.getAppointment_time()));
                    writeBytes(PrintCommands.normalSize);
                    printText("送达" + "\n");
                } else {
                    writeBytes(PrintCommands.doubleSize);
                    printText("立即送达" + "\n");
                }
                writeBytes(PrintCommands.normalSize);
                writeBytes(PrintCommands.alignLeft);
                printText(addparkdes + "\n");
                printText("下单时间：" + DateUtils2.formatDateTime(info.create_time) + "\n");
                printText("外卖单号：" + info.getOut_order_no() + "\n");
                printText(addparkdes + "\n");
                // 订单备注
                if (info.getMemo() != null && !info
                        .getMemo().equals("")) {
                    // The memo prints at double size, followed by a star line and a blank line,
                    // only when it is non-null and non-empty.
                    writeBytes(PrintCommands.doubleSize);
                    printText("备注：" + info.memo + "\n");
                    writeBytes(PrintCommands.normalSize);
                    printText(line + "\n\n");
                }
                writeBytes(PrintCommands.normalSize);
                printText(FormatUtils.padThreeColumns("商品名称", "数量", "价格", size) + "\n");
                printText(addparkdes + "\n");
                List<OrderDetailList> prolist = info.getDetail();
                for (int i = 0; i < prolist.size(); i++) {
                    // The line amount is quantity times unit price as doubles. Example: num "2"
                    // and price "12.5" give 25.0 before formatting to two decimals.
                    Double n = Double.valueOf(prolist.get(i).getNum());
                    Double j = Double.valueOf(prolist.get(i).getPrice());
                    String needmoney = String.valueOf(FormatUtils.formatTwoDecimals(n * j));
                    // 商品详情
                    if (info.getDetail().get(i).getProduct_type().equals("2")) {
                        // Type "2" lines append the specification and, when non-empty, the
                        // natures. Example: specification 大 with natures 加辣 gives name(大,加辣); with
                        // empty natures it gives name(大).
                        String detail;
                        String nature = info.getDetail().get(i).natures_name;
                        if (nature.equals("")) {
                            detail = "(" + info.getDetail().get(i).specification + ")";
                        } else {
                            detail = "(" + info.getDetail().get(i).specification + "," + info.getDetail().get(i).natures_name + ")";
                        }
                        String goodsName = prolist.get(i).getProduct_name() + detail;
                        printText(FormatUtils.padThreeColumns(goodsName, "*" + prolist.get(i).getNum(), needmoney, size) + "\n");
                    } else {
                        String goodsName = prolist.get(i).getProduct_name();
                        printText(FormatUtils.padThreeColumns(goodsName, "*" + prolist.get(i).getNum(), needmoney, size) + "\n");
                    }

                }
                printText(waibu + "\n");
                // 判断根据是否有餐盒费进行打印
                if (info.getPack_amt() != null && !info.getPack_amt().equals("")) {
                    // The pack fee line prints only when present. Like the delivery fee line, it
                    // passes 1 to padLine instead of size.
                    printText(FormatUtils.padLine("餐盒费：", info.getPack_amt(), 1) + "\n");
                }
                printText(FormatUtils.padLine("配送费：", info.getSendout_amt(), 1) + "\n");
                printText(line + "\n");
                writeBytes(PrintCommands.alignRight);
                // order_from "MT" prints each activity's promotion name and remark; other sources
                // print each order activity's name and amount. Either list is skipped when
                // getThird() is null or the list is empty.
                if (info.getOrder_from().equals("MT")) {
                    if (info.getThird() != null && info.getThird().getActivitiesdBeen().size() > 0) {
                        for (int i = 0; i < info.getThird().getActivitiesdBeen().size(); i++) {
                            printText(OrderLabelUtils.getPromotionName(info.getThird()
                                    .getActivitiesdBeen().get(i).getType()) + "\n");
                            printText(info.getThird().getActivitiesdBeen().get(i)
                                    .getRemark() + "\n\n");
                        }
                    }
                } else {
                    if (info.getThird() != null && info.getThird().getOrderActivitiesdBeen().size() > 0) {
                        for (int i = 0; i < info.getThird().getOrderActivitiesdBeen().size(); i++) {
                            printText(info.getThird().getOrderActivitiesdBeen().get(i)
                                    .getName() + "\n");
                            printText(info.getThird().getOrderActivitiesdBeen().get(i)
                                    .getAmount() + "\n\n");
                        }
                    }
                }
                writeBytes(PrintCommands.alignLeft);
                // The payment line pairs the payment name with pay_amt, padded with size.
                printText(FormatUtils.padLine(OrderLabelUtils.getPaymentName(info
                        .getPay_type()), info.pay_amt, size) + "\n");
                printText(addparkdes + "\n");


                // 打印第三方外卖地址信息
                writeBytes(PrintCommands.doubleSize);
                // Address, phone and name print back to back at double size, with a newline only
                // after the name.
                printText(info.address);
                printText(info.mobile);
                printText(info.name + "\n");

                writeBytes(PrintCommands.normalSize);
                printText(addparkdes + "\n");
                writeBytes(PrintCommands.alignCenter);
                printText("谢谢惠顾，欢迎下次光临！");
                printText("\n\n\n");
                writeBytes(PrintCommands.feedLines);

            } else {
                // Store layout: doubleSize is followed straight by normalSize before the welcome
                // line.
                writeBytes(PrintCommands.initPrinter);
                writeBytes(PrintCommands.standardMode);
                writeBytes(PrintCommands.CHARSET);
                writeBytes(PrintCommands.doubleSize);
                writeBytes(PrintCommands.normalSize);
                printText("欢迎光临" + "\n");
                writeBytes(PrintCommands.normalSize);
                printText(addparkdes + "\n");
                writeBytes(PrintCommands.alignCenter);
                writeBytes(PrintCommands.doubleSize);
                // order_type "1" prefixes the day number with A and labels it takeout; every other
                // type is labelled dine-in.
                if (info.order_type.equals("1")) {
                    printText("**" + "A" + info.getDay_number() + "外卖订单" + "**\n");
                } else {
                    printText("**" + info.getDay_number() + "堂食订单" + "**\n");
                }
                writeBytes(PrintCommands.defaultLineSpacing);
                writeBytes(PrintCommands.normalSize);
                // 判断订单为外卖or堂食
                if (info.order_type.equals("1")) {
                    // 外卖配送时间
                    if (!info.appointment_time
                            .equals("0") && !info.appointment_time
                            .equals("")) {
                        printText("配送时间：" + "期望");
                        writeBytes(PrintCommands.normalSize);
                        printText("今日"
                                + DateUtils2.formatTime(info
                                .getAppointment_time()));
                        writeBytes(PrintCommands.normalSize);
                        printText("送达" + "\n");
                    } else {
                        writeBytes(PrintCommands.normalSize);
                        printText("配送时间：" + "立即送达" + "\n");
                    }
                    // A null memo prints as an empty note.
                    printText("订单备注：" + (info.memo == null ? "" : info.memo) + "\n");
                } else if (info.order_type.equals("2")) {
                    // 堂食桌名
                    String strNum = info.table_name;
                    printText("订单桌号：" + strNum + "\n");
                    printText("订单备注：" + (info.memo == null ? "" : info.memo) + "\n");
                }
                printText(addparkdes + "\n");
                printText("订单编号：" + info.order_no + "\n");
                printText("交易时间：" + DateUtils2.formatDateTime(info.create_time) + "\n");
                printText("收 银 员：" + SharedPrefsUtils.getString(prefs, "USERNAME") + "\n\n\n");
                printText(FormatUtils.padThreeColumns("商品名称", "数量", "价格", size) + "\n");
                printText(addparkdes + "\n");
                List<OrderDetailList> prolist = info.getDetail();
                // Same amount calculation as the takeout branch, but quantities get an x prefix
                // and amounts a ￥ prefix.
                for (int i = 0; i < prolist.size(); i++) {
                    Double n = Double.valueOf(prolist.get(i).getNum());
                    Double j = Double.valueOf(prolist.get(i).getPrice());
                    String needmoney = String.valueOf(FormatUtils.formatTwoDecimals(n * j));
                    // 商品详情
                    if (info.getDetail().get(i).getProduct_type().equals("2")) {
                        String detail;
                        String nature = info.getDetail().get(i).natures_name;
                        if (nature.equals("")) {
                            detail = "(" + info.getDetail().get(i).specification + ")";
                        } else {
                            detail = "(" + info.getDetail().get(i).specification + "," + info.getDetail().get(i).natures_name + ")";
                        }
                        String goodsName = prolist.get(i).getProduct_name() + detail;
                        printText(FormatUtils.padThreeColumns(goodsName, "x" + prolist.get(i).getNum(), "￥" + needmoney, size) + "\n");
                    } else {
                        String goodsName = prolist.get(i).getProduct_name();
                        printText(FormatUtils.padThreeColumns(goodsName, "x" + prolist.get(i).getNum(), "￥" + needmoney, size) + "\n");
                    }
                }
                printText(addparkdes + "\n");
                writeBytes(PrintCommands.defaultLineSpacing);
                // The total prints pay_amt after doubleSize and BOLD, and normalSize follows it.
                printText("合计金额：");
                writeBytes(PrintCommands.doubleSize);
                writeBytes(PrintCommands.BOLD);
                printText("￥" + info.pay_amt + "\n");
                writeBytes(PrintCommands.normalSize);
                // The delivery fee prints only for type "1"; the payment method prints only for
                // type "2" with pay_status "1".
                if (info.order_type.equals("1")) {
                    writeBytes(PrintCommands.alignLeft);
                    printText("配 送 费：");
                    writeBytes(PrintCommands.alignRight);
                    printText(info.getSendout_amt() + "\n");
                }
                if (info.order_type.equals("2")
                        && info.getPay_status().equals("1")) {
                    writeBytes(PrintCommands.alignLeft);
                    printText("支付方式：");
                    writeBytes(PrintCommands.alignRight);
                    printText(OrderLabelUtils.getPaymentName(info
                            .getPay_type()) + "\n");
                }
                writeBytes(PrintCommands.alignLeft);
                printText(addparkdes + "\n");
                // Type "1" receipts end with the customer's name, address and phone, followed by a
                // rule line.
                if (info.order_type.equals("1")) {
                    printText("姓名：" + info.name + "\n");
                    printText("地址：" + info.address + "\n");
                    printText("联系电话：" + info.mobile + "\n");
                    printText(addparkdes + "\n");
                }
                writeBytes(PrintCommands.alignCenter);
                printText("谢谢惠顾，欢迎下次光临！");
                printText("\n\n\n");
                writeBytes(PrintCommands.feedLines);
            }
        }

    }

    /**
     * Encodes the text as GBK before writing. If the encoding is unavailable, send stays empty and
     * nothing is written.
     */
    public void printText(String string) {
        byte[] send = {};

        try {
            send = string.toString().getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] buff = send;

        if (buff.length != 0) {
            writeBytes(buff);
        }
    }

    /**
     * A RESULT_OK result for request code 2000 closes this screen and returns page "succ" to the
     * caller. Other codes and non-OK results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2000:
                    Intent intent3 = new Intent();
                    intent3.putExtra("page", "succ");
                    setResult(RESULT_OK, intent3);
                    finish();
                    break;
            }
        }
    }

    /**
     * Dispatches the six registered views by id. Print and checkout need detailBean from a detail
     * reply; the other branches use state set in initViews and updateOrderView.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_btn_layout:
                finish();
                break;
            case R.id.tv_right:
                Toast.makeText(OrderDetailActivity.this, "开始打印", Toast.LENGTH_SHORT).show();
                // The manufacturer and model read from initUserData choose ReceiptPrinter for one
                // device model; every other device uses printOrder. Both paths need detailBean.
                // Any exception clears the saved "devices" entry and shows a no-connected-device
                // toast.
                try {
                    // V1打印
                    if (manufacturer.equals("SUNMI") && model.contains("V1")) {
                        if (detailBean == null) {
                            Toast.makeText(OrderDetailActivity.this, "数据未请求到，请稍后再试", Toast.LENGTH_SHORT).show();
                        } else {
                            new ReceiptPrinter(OrderDetailActivity.this).printOrderDetail(shopName, detailBean);
                        }
                    } else if (detailBean == null) {
                        Toast.makeText(OrderDetailActivity.this, "数据未请求到，请稍后再试", Toast.LENGTH_SHORT).show();
                    } else {
                        printOrder(detailBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    userConfig.putString("devices", "");
                    Toast.makeText(OrderDetailActivity.this, "没有连接的设备", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_order_detail:
                // Expanding rotates the arrow, binds the current product list, shows the body,
                // animates it in and scrolls to the bottom. Collapsing hides the body at once,
                // then runs the exit animation and the reverse arrow animation.
                if (detailFolded) {
                    //图片的旋转动画
                    Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.arrow_rotate);
                    LinearInterpolator lir = new LinearInterpolator();
                    loadAnimation.setInterpolator(lir);
                    // The setFillAfter(true) call that follows decides the result, leaving the
                    // arrow at its end angle after the animation.
                    loadAnimation.setFillAfter(loadAnimation
                            .getFillAfter() ? false : true);
                    //保持图片的在终位置
                    loadAnimation.setFillAfter(true);
                    ivOpen.startAnimation(loadAnimation);
                    // Rebinds the latest detailList every time the section opens.
                    detailAdapter.setGroups(detailList);
                    llContentProduct.setVisibility(View.VISIBLE);
                    handler.post(new Runnable() {    //滚动到底部
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                            //fullScroll需要在布局刷新之后执行，所以放在消息队列的最后面
                        }
                    });
                    Animation layoutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_top_enter);  //设置动画效果
                    llContentProduct.startAnimation(layoutAnimation);
                    detailFolded = false;

                } else {
                    //界面消失动画
                    llContentProduct.setVisibility(View.GONE);
                    detailFolded = true;
                    //图片的旋转动画
                    Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.arrow_rotate_recover);
                    LinearInterpolator lir = new LinearInterpolator();
                    loadAnimation.setInterpolator(lir);
                    loadAnimation.setFillAfter(loadAnimation
                            .getFillAfter() ? false : true);
                    //保持图片的在终位置
                    loadAnimation.setFillAfter(true);
                    ivOpen.startAnimation(loadAnimation);
                    Animation layoutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_top_exit);  //设置动画效果
                    llContentProduct.startAnimation(layoutAnimation);
                }
                break;
            case R.id.rl_order_record:
                // Same expand and collapse behaviour as the product section, applied to the record
                // list, without rebinding its data.
                if (recordFolded) {
                    //图片的旋转动画
                    Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.arrow_rotate);
                    LinearInterpolator lir = new LinearInterpolator();
                    loadAnimation.setInterpolator(lir);
                    loadAnimation.setFillAfter(loadAnimation
                            .getFillAfter() ? false : true);
                    //保持图片的在终位置
                    loadAnimation.setFillAfter(true);
                    ivOpenRecord.startAnimation(loadAnimation);
                    llProductRecord.setVisibility(View.VISIBLE);
                    handler.post(new Runnable() {    //滚动到底部
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                            //fullScroll需要在布局刷新之后执行，所以放在消息队列的最后面
                        }
                    });
                    Animation layoutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_top_enter);  //设置动画效果
                    llProductRecord.startAnimation(layoutAnimation);
                    recordFolded = false;

                } else {
                    //界面消失动画
                    llProductRecord.setVisibility(View.GONE);
                    recordFolded = true;
                    //图片的旋转动画
                    Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.arrow_rotate_recover);
                    LinearInterpolator lir = new LinearInterpolator();
                    loadAnimation.setInterpolator(lir);
                    loadAnimation.setFillAfter(loadAnimation
                            .getFillAfter() ? false : true);
                    //保持图片的在终位置
                    loadAnimation.setFillAfter(true);
                    ivOpenRecord.startAnimation(loadAnimation);
                    Animation layoutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_top_exit);  //设置动画效果
                    llProductRecord.startAnimation(layoutAnimation);
                }
                break;
            case R.id.rl_order_manager:
                showManagerDialog();
                break;
            // payAction from updateOrderView picks the step. 0 sends confirm and 2 sends finish,
            // both through sendOrderAction without a loading dialog; 1 opens checkout.
            case R.id.rl_pay:
                // 点击接单
                if (payAction == 0) {
                    // 确认订单
                    sendOrderAction("ixvetor.order.confirm");
                } else if (payAction == 2) {
                    // 完成订单
                    sendOrderAction("ixvetor.order.finish");
                } else if (payAction == 1) {
                    //点击结账
                    //跳转到收银界面
                    if (detailBean == null) {
                        Toast.makeText(OrderDetailActivity.this, "数据未请求到，请稍后再试", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Checkout receives the order number and pay amount from the server detail,
                    // plus the intent bean under the key that matches source. This activity
                    // finishes before checkout starts.
                    Intent intent = new Intent(OrderDetailActivity.this, ReceiptChooseActivity.class);
                    intent.putExtra("ID", detailBean.order_no);
                    intent.putExtra("PAY", detailBean.pay_amt);
                    if (source == 1) {
                        intent.putExtra("orderbean", orderBean);
                    } else {
                        intent.putExtra("orderDetailBean", intentDetailBean);
                    }
                    finish();
                    startActivity(intent);
                }
                break;
            default:
                break;
        }

    }
}

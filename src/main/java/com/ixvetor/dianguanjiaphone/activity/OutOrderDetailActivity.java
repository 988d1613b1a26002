/*
 * Shows one takeout order's details and runs the actions on it: accepting, dispatching, cancelling
 * or refunding, urging, and printing a receipt. The OrderBean passed in the intent fills the
 * screen first. Each onResume then posts the full-info and modify-history requests. Every HTTP
 * callback runs off the main thread: it parses the reply, stores the result in fields such as
 * detailResponse, recordData or message, and posts a numbered message to handler, which updates
 * the views on the main thread. Receipts go either to ReceiptPrinter or, through the connection
 * reported by the bound BlueToothConnService, as raw printer command bytes and GBK-encoded text.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bluetooth.device.DataWriter;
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
import com.ixvetor.dianguanjiaphone.ui.ListViewForScrollView;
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
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Callback;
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
 * Screen for one takeout order. Besides its views, it holds the order state that the request,
 * handler and print methods share.
 */
public class OutOrderDetailActivity extends BaseActivity implements OnClickListener {
	private TextView titleText;
	private TextView rightButton;
	private TextView orderTitleText;
	private TextView peopleNumText;
	private TextView customerNameText;
	private TextView totalPriceText;
	private TextView accountTypeText; // 账户类型
	private TextView saveAmountText; // 节省金额
	private TextView exactPriceText; //实际金额
	private TextView productNumText;
	private TextView orderPriceText;
	private TextView trackingNumText;
	private TextView orderTimeText;
	private TextView addressText;
	private TextView statusText;
	private TextView backButton;
	private TextView completeButton;
	private TextView remarkText;
	private TextView orderFromText;
	private TextView appointmentText;
	private TextView recordCountText;
	private TextView payTypeText;
	/**
	 * Set from the "device_name" bundle value when handler receives message 11, and shown in a
	 * toast.
	 */
	private String deviceName = null;
	private BluetoothAdapter bluetoothAdapter = null;
	private CustomExpandableListView productList;
	private CustomExpandableListView recordList;
	private ListViewForScrollView couponList;
	private ListViewForScrollView expressList;
	private ImageView detailOpenArrow;
	private ImageView statusIcon;
	private ScrollViewForLv scrollView;
	private RelativeLayout payTypeLayout;
	private View dashLine;
	private LinearLayout productContentLayout;
	private RelativeLayout orderDetailLayout;
	private LinearLayout titleButtonLayout;
	private RelativeLayout payLayout;
	private RelativeLayout managerLayout; // 管理订单
	View deleteDialogView;
	Dialog deleteDialog;
	private TextView cancelText;
	private TextView confirmText;
	private TextView deleteTitleText;
	private LoadingDialog loadingDialog;

	private LinearLayout bottomLayout;

	// blue tooth
	BlueToothConnService.LocalBinder bluetoothBinder;
	/**
	 * Stays null until the bound service's StatusCallback reports a connection. printOrder and
	 * writeBytes use it directly.
	 */
	private BluetoothPrinter printerConnection = null;
	/**
	 * Written to by handler message 13, which passes the byte array from msg.obj and the length
	 * from arg1.
	 */
	private DataWriter printer = null;

	private ExpandableOrderDetailAdapter productAdapter;
	/**
	 * Product groups from the last parsed full-info reply. They fill productAdapter and are put
	 * into the bundles for the reminder and food-back screens.
	 */
	private List<OrderDetailList> detailList;
	/**
	 * The parsed order data from the server. It stays null until message 2 has been posted, so
	 * printing checks it on one path.
	 */
	private OrderDetailBean orderDetail;
	/**
	 * The whole parsed full-info reply. handleOrderDetailResponse reads its code and data, and the
	 * accept and urge printing paths pass it to PrinterManager.
	 */
	private OrderDetailListBean detailResponse;
	private OrderBean order;
	/**
	 * Chooses what the pay button does in onClick: 0 sends the confirm job, 2 opens the dispatch
	 * dialog, 1 opens ReceiptChooseActivity. fillOrderViews sets it from the order status.
	 */
	private int payAction = 0;
	/**
	 * Becomes 4 when the order is paid or its status is "4". Cancelling from the confirm dialog
	 * then sends a refund request instead of a cancel request.
	 */
	private int statusCode = 0;
	/**
	 * Order number sent in most requests. It starts from the intent's OrderBean and is replaced by
	 * the server value in message 2.
	 */
	private String orderNo = "";

	// 编辑订单 dialog
	Dialog editDialog;
	View editDialogView;
	Dialog expressDialog;
	View expressDialogView;

	// 配送相关
	private RelativeLayout sendLayout;
	private ExpressAdapter expressAdapter;

	// 编辑记录
	private boolean recordCollapsed = true;
	private RelativeLayout recordHeaderLayout;
	private LinearLayout recordContentLayout;
	private ImageView recordOpenArrow;
	private OrderRecordAdapter recordAdapter;
	private OrderActivitiesAdapter orderActivitiesAdapter;
	private ActivitiesAdapter activitiesAdapter;
	private View recordDashLine;
	private List<OrderRecordBean.DataBean> recordData;

	// 跳转携带值
	private Bundle jumpBundle = new Bundle();
	/**
	 * Table name from the intent order. It goes to the reminder screen and to the urge print call.
	 */
	private String tableName = "";
	private String dayNumber="";
	private String createTime;

	/**
	 * Server info text that a callback sets just before it sends message 6, 8, 10, 15 or 17, whose
	 * handlers toast it.
	 */
	private String message; // 提示信息
	private String token;
	private String shopId;
	private String timestamp;
	private String shopName;
	/**
	 * True while the product section is hidden. The rl_order_detail click flips it and picks the
	 * expand or collapse animation.
	 */
	private boolean detailCollapsed = true;
	private boolean printUrge;
	/**
	 * Amount sent as "money" in the refund request. It starts from the intent order's pay_amt and
	 * is replaced by the fetched pay_amt.
	 */
	private String payAmount = "";
	private SharedPreferences sharedPrefs;
	/**
	 * Per-app settings: print toggles, the printer paper size ("size") and the device manufacturer
	 * and model.
	 */
	private PreferenceHelper preferences;
	private String manufacturer;
	private String model;

	/**
	 * Courier details picked on the courier screen and delivered through onActivityResult. Every
	 * send-out request includes them, and they stay empty until a courier is picked.
	 */
	private String courierMobile="";
	private String courierName="";
	private TextView phoneText; //电话

	/**
	 * Binding callback for BlueToothConnService. Once connected, it registers a status callback so
	 * that printerConnection follows the service's current printer connection.
	 */
	ServiceConnection serviceConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast works only because the service returns its LocalBinder from onBind. The
			// binder exposes the service instance that receives the callback.
			bluetoothBinder = (BlueToothConnService.LocalBinder) service;
			bluetoothBinder.getService().setCallback(new BlueToothConnService.StatusCallback() {
				@Override
				public void updateStatus(BluetoothPrinter connection) {
					// Replaced on every status update, so printOrder always uses the latest
					// connection the service reported.
					printerConnection = connection;
				}
			});
		}
	};

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs on the UI thread. Background callbacks therefore only store data and send a code, and
	 * every view change happens here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 1 is the common failure path for network errors and parse exceptions. It only
			// closes the loading dialog.
			case 1:
				dismissLoading();
				break;
			// Code 2 runs after handleOrderDetailResponse has set orderDetail and detailList. It
			// rebuilds the product adapter and overwrites the intent-based values with the
			// server's values.
			case 2: // 订单详情
				productAdapter = new ExpandableOrderDetailAdapter(OutOrderDetailActivity.this, productList);
				productList.setAdapter(productAdapter);
				productAdapter.setGroups(detailList);
				// Shows the number of product groups, not the summed quantities. For example, two
				// lines of 3 items each show "2".
				productNumText.setText("" + detailList.size());
				// Pay status "0" hides the payment row. Any other value shows the payment name, or
				// "无" (none) when pay_type is empty.
				if (orderDetail.getPay_status().equals("0")) {
					payTypeLayout.setVisibility(View.GONE);
				} else {
					payTypeText.setText(orderDetail.getPay_type().equals("")?"无":OrderLabelUtils.getPaymentName(orderDetail.getPay_type()));
					payTypeLayout.setVisibility(View.VISIBLE);
				}
				// These fields feed later requests, refunds and prints, so they switch to the
				// fetched values here.
				orderNo = orderDetail.getOrder_no();
				payAmount = orderDetail.getPay_amt();
				dayNumber = orderDetail.getDay_number();
				createTime = orderDetail.getConfirm_time();
				exactPriceText.setText("￥" + orderDetail.getPay_amt());
				orderPriceText.setText(orderDetail.getPay_amt());
				totalPriceText.setText("￥" + orderDetail.getOrder_amt());
				remarkText.setText(orderDetail.getMemo());
				phoneText.setText(orderDetail.getMobile());
				// The source label is set only when order_from is present, so a null source keeps
				// the text already in the view.
				if (orderDetail.getOrder_from()!=null) {
					orderFromText.setText(OrderLabelUtils.getTakeoutName(orderDetail.getOrder_from()));
				}
				// An appointment time of "0" or "" means immediate delivery. Any other value is
				// formatted by DateUtils2.formatTime inside the "expect ... delivery" text.
				if (orderDetail.appointment_time.equals("0")||orderDetail.appointment_time.equals("")) {
					appointmentText.setText("立即送达");
				} else {
					appointmentText.setText("期待" + DateUtils2.formatTime(orderDetail.getAppointment_time()) + "送达");
				}
				// Only order type "3" carries third-party promotions. Depending on
				// third.getFrom(), they go to ActivitiesAdapter or OrderActivitiesAdapter. Other
				// types leave couponList without an adapter.
				if (orderDetail.getOrder_type().equals("3")) {
					OrderDetailBean.ThirdBean third = orderDetail.getThird();
					if (third != null && third.getFrom().equals("MT")) {
						if (third.getActivitiesdBeen() != null) {
							if (third.getActivitiesdBeen().size()>0) {
								activitiesAdapter = new ActivitiesAdapter(OutOrderDetailActivity.this, third.getActivitiesdBeen());
								couponList.setAdapter(activitiesAdapter);
							}
						}
					} else if (third != null && third.getFrom().equals("EleMe")){
						orderActivitiesAdapter = new OrderActivitiesAdapter(OutOrderDetailActivity.this, third.getOrderActivitiesdBeen());
						couponList.setAdapter(orderActivitiesAdapter);
					}
				}
				// The delivery section is made visible only when at least one express entry
				// exists. This code never hides it again.
				if (orderDetail.getExpress()!=null) {
					if (orderDetail.getExpress().size()>0) {
						sendLayout.setVisibility(View.VISIBLE);
					}
				}
				// Set even when the express list is empty or null, because ExpressAdapter.getCount
				// returns 0 for null.
				expressAdapter = new ExpressAdapter(OutOrderDetailActivity.this, orderDetail.getExpress());
				expressList.setAdapter(expressAdapter);
				break;
			// Code 3 toasts msg.obj. That is either a fixed "data not received" text or, after a
			// delay, the raw server code from a failed reply.
			case 3:
				String backMsg = (String) msg.obj;
				ToastUtils.show(OutOrderDetailActivity.this, backMsg);
				dismissLoading();
				break;
			// Code 4 follows a successful cancel. It returns page "cancel" so the caller can show
			// that list, then finishes.
			case 4:
				Toast.makeText(OutOrderDetailActivity.this, "订单已取消", Toast.LENGTH_SHORT).show();
				Intent successIntent1 = new Intent();
				successIntent1.putExtra("page", "cancel");
				setResult(RESULT_OK, successIntent1);
				finish();
				dismissLoading();
				break;
			// Code 5 follows a successful confirm. Status "1" returns page "un" and may auto-print
			// once; status "2" returns "succ". Any other status returns an intent without a page
			// extra.
			case 5: // 打印
			 dismissLoading();
				// The auto-print switch is read at the moment the confirm succeeds, so a changed
				// setting applies on the next accept.
				Boolean isPrint=preferences.getBoolean("isOrderPrint", false);
				Intent successIntent = new Intent();
				if (order.status.equals("1")) {
					successIntent.putExtra("page", "un");
					if (isPrint) {//开启接单打印时自动打印一次
						// Auto-print on accept passes the fetched detailResponse with 1 as its
						// sixth argument. The urge path passes 2 there, together with table, day
						// number and time.
						PrinterManager printerManager=new PrinterManager();
						printerManager.init(getApplicationContext(),"", 9100, false, detailResponse,1, null,null, null,"",null,null);
					}
				} else if (order.status.equals("2")) {
					successIntent.putExtra("page", "succ");
				}
				setResult(RESULT_OK, successIntent);
				finish();
				break;
			// Code 6 handles the login-expired code "-3001": it clears every stored credential and
			// shop value, opens LoginActivity and shows the server's message.
			case 6: // 登录过期
				SharedPrefsUtils.putString(sharedPrefs, "TOKEN", "");
				SharedPrefsUtils.putBoolean(sharedPrefs, "ISAUTOLOGIN", false);
				SharedPrefsUtils.putString(sharedPrefs, "USERNAME", "");
				SharedPrefsUtils.putString(sharedPrefs, "PASSWORD", "");
				SharedPrefsUtils.putString(sharedPrefs, "SHOPID", "");
				SharedPrefsUtils.putString(sharedPrefs, "SHOPNAME", "");
				Jump.toActivity(OutOrderDetailActivity.this, LoginActivity.class, true);
				Toast.makeText(OutOrderDetailActivity.this, message, Toast.LENGTH_LONG).show();
				break;
			// Code 7 follows a refund request that returned code "1". The caller gets page
			// "cancel" before the toast.
			case 7: // 退款申请
				dismissLoading();
				Intent intent = new Intent();
				intent.putExtra("page", "cancel");
				setResult(RESULT_OK, intent);
				finish();
				Toast.makeText(OutOrderDetailActivity.this, "申请已提交", Toast.LENGTH_SHORT).show();
				break;
			// Code 8 covers both a refused refund and a refund reply that could not be read.
			// message holds the server info or a fixed text.
			case 8: // 退款申请失败
				dismissLoading();
				Toast.makeText(OutOrderDetailActivity.this, message, Toast.LENGTH_SHORT).show();
				break;
			// Code 9 rebuilds the record adapter from recordData. The record header shows only
			// when at least one entry exists, with the count beside it.
			case 9: // 修改记录
				recordAdapter = new OrderRecordAdapter(OutOrderDetailActivity.this, recordList);
				recordList.setAdapter(recordAdapter);
				if (recordData != null) {
					if (recordData.size() > 0) {
						recordCountText.setText("" + recordData.size());
						recordAdapter.setOrders(recordData);
						recordHeaderLayout.setVisibility(View.VISIBLE);
					} else {
						recordHeaderLayout.setVisibility(View.GONE);
					}
				} else {
					recordHeaderLayout.setVisibility(View.GONE);
					recordCountText.setText("0");
				}
				break;
			case 10:
				Toast.makeText(OutOrderDetailActivity.this, message, Toast.LENGTH_SHORT).show();
				break;

			case 11:
				deviceName =  msg.getData().getString("device_name");
				Toast.makeText(getApplicationContext(), "Connected to "+ deviceName, Toast.LENGTH_SHORT).show();
				break;

			// Code 100 toasts only when arg1 is 2 and arg2 is 0. Every other combination is
			// ignored.
			case 100:
				switch (msg.arg1) {
					case 2:
						if (msg.arg2 == 0) {
							Toast.makeText(getApplicationContext(), "MSR reading failure", Toast.LENGTH_SHORT).show();
						}
						break;
				}
				break;
			case 12:
				Toast.makeText(getApplicationContext(), msg.getData().getString("toast"),Toast.LENGTH_SHORT).show();
				break;
			// Forwards raw bytes to the DataWriter, with arg1 as the length argument.
			case 13:
				printer.write((byte[])msg.obj, msg.arg1);
				break;
			// Code 14 follows a successful whole-order urge. When "isCuiPrint" is on, it prints an
			// urge slip from detailResponse with the table, day number and confirm time.
			case 14: // 催单 printer
				Boolean isCuiPrint=preferences.getBoolean("isCuiPrint", false);
				dismissLoading();
				if (isCuiPrint) {
				    PrinterManager printerManager=new PrinterManager();
                     printerManager.init(getApplicationContext(),"", 9100, false, detailResponse, 2,null,tableName,dayNumber,createTime,null,null);
                  
				}
				Toast.makeText(OutOrderDetailActivity.this, "催单成功", Toast.LENGTH_SHORT).show();
				break;
			case 15: // 催单失败
				dismissLoading();
				Toast.makeText(OutOrderDetailActivity.this, message, Toast.LENGTH_SHORT).show();
				break;
			// Code 16 follows a successful send-out. It returns page "express" so the caller can
			// show the delivery list, then finishes.
			case 16: // 配送成功
				dismissLoading();
				Intent successIntent2 = new Intent();
				successIntent2.putExtra("page", "express");
				setResult(RESULT_OK, successIntent2);
				finish();
				break;
			case 17: // 配送失败
				dismissLoading();
				Toast.makeText(OutOrderDetailActivity.this, message, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Binds every view, gives both expandable lists empty adapters (messages 2 and 9 replace them
	 * later), hides both collapsible sections, then fills the screen from the intent's OrderBean.
	 */
	private void initViews() {
		Intent intent = getIntent();
		titleText = (TextView) findViewById(R.id.tv_title);
		dashLine = findViewById(R.id.dash_line);
		// Forces software rendering for the dash line view. The record dash line gets the same
		// call below.
		dashLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		rightButton = (TextView) findViewById(R.id.tv_right);
		orderDetailLayout = (RelativeLayout) findViewById(R.id.rl_order_detail);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("打印");
		titleButtonLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
		orderTitleText = (TextView) findViewById(R.id.tv_order_title);
		peopleNumText = (TextView) findViewById(R.id.tv_order_people_num); // 人数
		payTypeText = (TextView) findViewById(R.id.tv_pay_type); // 支付方式
		customerNameText = (TextView) findViewById(R.id.tv_order_name);
		totalPriceText = (TextView) findViewById(R.id.tv_all_price);
		accountTypeText = (TextView) findViewById(R.id.tv_account_type);
		saveAmountText = (TextView) findViewById(R.id.tv_order_save_price);
		exactPriceText = (TextView) findViewById(R.id.tv_order_exact_price);
		productNumText = (TextView) findViewById(R.id.tv_order_priduct_num);
		orderPriceText = (TextView) findViewById(R.id.tv_order_price);
		trackingNumText = (TextView) findViewById(R.id.tv_order_tracking_num);
		orderTimeText = (TextView) findViewById(R.id.tv_order_time);
		addressText = (TextView) findViewById(R.id.tv_order_address);
		statusText = (TextView) findViewById(R.id.tv_order_status);
		backButton = (TextView) findViewById(R.id.tv_back);
		completeButton = (TextView) findViewById(R.id.tv_complete);
		productList = (CustomExpandableListView) findViewById(R.id.lv_product_detail);
		detailOpenArrow = (ImageView) findViewById(R.id.iv_open);
		statusIcon = (ImageView) findViewById(R.id.iv_order_status);
		scrollView = (ScrollViewForLv) findViewById(R.id.scrollView);
		payTypeLayout = (RelativeLayout) findViewById(R.id.rl_pay_type);
		productContentLayout = (LinearLayout) findViewById(R.id.ll_content_product);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		managerLayout = (RelativeLayout) findViewById(R.id.rl_order_manager);
		payLayout = (RelativeLayout) findViewById(R.id.rl_pay); // 确认

		recordContentLayout = (LinearLayout) findViewById(R.id.ll__product_record);
		recordCountText = (TextView) findViewById(R.id.tv_order_product_record);
		remarkText = (TextView) findViewById(R.id.tv_remark);
		orderFromText = (TextView) findViewById(R.id.tv_order_from);
		recordList = (CustomExpandableListView) findViewById(R.id.lv_product_record);
		recordOpenArrow = (ImageView) findViewById(R.id.iv_open_record);
		recordDashLine = findViewById(R.id.dash_line_record);
		recordHeaderLayout = (RelativeLayout) findViewById(R.id.rl_order_record);
		appointmentText = (TextView) findViewById(R.id.tv_appointment_time);
		recordDashLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		recordAdapter = new OrderRecordAdapter(OutOrderDetailActivity.this, recordList);
		phoneText = (TextView) findViewById(R.id.tv_phone_num);
		couponList = (ListViewForScrollView)  findViewById(R.id.lv_coupon);
		recordList.setAdapter(recordAdapter);
		// The product and record sections start hidden, which matches detailCollapsed and
		// recordCollapsed starting as true.
		recordContentLayout.setVisibility(View.GONE);
		productContentLayout.setVisibility(View.GONE);
		recordHeaderLayout.setVisibility(View.GONE);
		productAdapter = new ExpandableOrderDetailAdapter(OutOrderDetailActivity.this, productList);
		expressList = (ListViewForScrollView) findViewById(R.id.lv_express);
		sendLayout = (RelativeLayout) findViewById(R.id.rl_send);
		productList.setAdapter(productAdapter);
		titleText.setText("订单详情");
		// fillOrderViews reads order without a check, so this screen expects the caller to pass an
		// "orderbean" extra.
		if (intent.getSerializableExtra("orderbean") != null) {
			order = (OrderBean) intent.getSerializableExtra("orderbean");
			orderNo = order.getOrder_no();
			payAmount = order.getPay_amt();
			tableName=order.getTable_name();
		}
		// Runs before initUserData, so the shop name is set on the title afterwards.
		fillOrderViews();
	}

	/**
	 * Shared confirm dialog for two actions. action 1 confirms a dispatch by expressType; any
	 * other action cancels or refunds the whole order. The view and Dialog are built once and
	 * reused.
	 */
	private void showConfirmDialog (final int action, final String expressType) {
		if (deleteDialogView == null) {
			deleteDialogView = OutOrderDetailActivity.this.getLayoutInflater().inflate( R.layout.dialog_delete, null);
			deleteDialog = new Dialog(OutOrderDetailActivity.this, R.style.defined_dialog);
			deleteDialog.setContentView(deleteDialogView);
		}
		// Views and listeners are bound again on every call, so each click handler captures the
		// action and expressType of the current call, not of the first one.
		confirmText = (TextView)deleteDialogView.findViewById(R.id.tv_confirm);
		cancelText = (TextView)deleteDialogView.findViewById(R.id.tv_cancle);
		deleteTitleText = (TextView)deleteDialogView.findViewById(R.id.tv_delete_title);
		if (action == 1) {
			deleteTitleText.setText("是否确定配送？");
		} else {
			deleteTitleText.setText("请确定取消当前订单");
		}
		confirmText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
				if (action == 1) {
					// Express type "0" opens the courier picker with request code 11. The picked
					// courier returns through onActivityResult with result code 22, which then
					// sends type "0". Types "1" to "3" are sent right away.
					if (expressType.equals("0")) {
						Intent intent  = new Intent(OutOrderDetailActivity.this, CourierManagerActivity.class);
						intent.putExtra("type", 1);
						startActivityForResult(intent, 11);
					} else {
						requestSendOut(expressType);
					}
				} else {
					// A paid order (statusCode 4) is refunded in full, and only that path shows
					// the loading dialog. Otherwise a plain cancel request is sent.
					if (statusCode == 4) {
						showLoading();
						requestRefund();
					} else {
						requestCancelOrder(); 
					}
				}
				
			}
		});
		cancelText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});
		// Anchors the dialog at the top of the screen at full width, as the edit and express
		// dialogs are.
		Window dialogWindow = deleteDialog.getWindow();
		dialogWindow.setGravity(Gravity.TOP);
		dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		deleteDialog.show();
	}
	

	/**
	 * Skips empty arrays, so printText can pass the empty result of a failed encoding without
	 * writing anything.
	 */
	private void writeBytes(byte[] bytes) {
		if (bytes.length > 0) {
			printerConnection.write(bytes);
		}
	}

	/**
	 * Loads the print settings, the device manufacturer and model, and the shop id, token and shop
	 * name that every request signs with. onCreate calls it before onResume issues the first
	 * requests.
	 */
	private void initUserData() {
		preferences = new PreferenceHelper(this, "initUserData");
		printUrge = preferences.getBoolean("PrintUrge", false);
		manufacturer = preferences.getString2("manufacturer", "");
		model = preferences.getString2("model", "");
		sharedPrefs = SharedPrefsUtils.getPrefs(OutOrderDetailActivity.this.getApplicationContext());
		shopId = SharedPrefsUtils.getString(sharedPrefs, "SHOPID");
		token = SharedPrefsUtils.getString(sharedPrefs, "TOKEN");
		shopName = SharedPrefsUtils.getString(sharedPrefs, "SHOPNAME");
		orderTitleText.setText(shopName);
	}

	/**
	 * Parses the full-info reply and picks a handler code. A JSONException is only logged, and the
	 * checks that follow then see whatever parseOrderDetail had set before it failed.
	 */
	private void handleOrderDetailResponse(String json) {
		try {
			parseOrderDetail(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// parseOrderDetail creates detailResponse first. If the text is not valid JSON, code stays
		// null. If code was "1" but a later field was missing, data stays null. Either case posts
		// message 3 with a fixed text instead of reading data.
		if (detailResponse.code == null || (detailResponse.data == null && detailResponse.code.equals("1"))) {
			Message errorMsg = handler.obtainMessage();
			errorMsg.obj = "数据未请求到，请稍后再试";
			errorMsg.what = 3;
			handler.sendMessage(errorMsg);
			return;
		}
		// With code "1" the fields are set on this background thread before message 2 is sent, so
		// the handler reads complete values.
		if (detailResponse.code.equals("1")) {
			orderDetail = detailResponse.data;
			detailList = orderDetail.detail;
			handler.sendEmptyMessage(2);
		} else {
			if (detailResponse.code.equals("-3001")) { // 登录过期
				message = detailResponse.info;
				handler.sendEmptyMessage(6);
			} else {
				// Any other code is toasted by message 3 after a 2000 ms delay, with the raw code
				// as the text. For example, "0" shows "0".
				Message msg = handler.obtainMessage();
				msg.obj = detailResponse.code;
				msg.what = 3;
				handler.sendMessageDelayed(msg, 2000);
			}
		}
	}

	/**
	 * Code "1" leads to message 14 (possible print and success toast). Any other code stores the
	 * info text and sends 15.
	 */
	private void handleUrgeResult(String json) {
		BaseBean urgeResponse = new Gson().fromJson(json, BaseBean.class);
		if (urgeResponse.getCode().equals("1")) {
			handler.sendEmptyMessage(14);
		} else {
			message = urgeResponse.getInfo();
			handler.sendEmptyMessage(15);
		}
	}

	/**
	 * Only these six views route to onClick. Dialog items have their own anonymous listeners.
	 */
	private void bindClickListeners() {
		titleButtonLayout.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		orderDetailLayout.setOnClickListener(this);
		managerLayout.setOnClickListener(this);
		payLayout.setOnClickListener(this);
		recordHeaderLayout.setOnClickListener(this);
	}

	/**
	 * Builds OrderDetailListBean by hand from the full-info JSON. Every key is read with
	 * getString, so any missing key throws and leaves data unset. Nested promotion and combo lists
	 * arrive as JSON text and are parsed a second time.
	 */
	private void parseOrderDetail(String json) throws JSONException {
		JSONObject resultObject;
		// Assigned before parsing, so the caller always finds an object, even when the next line
		// throws on bad JSON.
		detailResponse = new OrderDetailListBean();
		resultObject = new JSONObject(json);
		detailResponse.setCode(resultObject.getString("code"));
		// The data object is fetched after the code is set. A reply without "data" therefore keeps
		// its code and has null data.
		JSONObject data = resultObject.getJSONObject("data"); // 订单数据
		OrderDetailBean bean = new OrderDetailBean();
		bean.setAddress(data.getString("address"));
		bean.setAppointment_time(data.getString("appointment_time"));
		bean.setCancel_time(data.getString("cancel_time"));
		bean.setCancel_type(data.getString("cancel_type"));
		bean.setConfirm_time(data.getString("confirm_time"));
		bean.setCreate_time(data.getString("create_time"));
		bean.setDay_number((data.getString("day_number")));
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
		bean.setOrder_from(data.getString("order_from"));
		bean.setTable_number(data.getString("table_number"));
		bean.setOut_order_no(data.getString("out_order_no"));
		bean.setThird_day_number(data.getString("third_day_number"));//外卖订单号
		bean.setTable_name(data.getString("table_name"));
		bean.setIs_invoice(data.getString("is_invoice"));
		bean.setInvoice_title(data.getString("invoice_title"));
		bean.setInvoice_taypayer_id(data.getString("invoice_taypayer_id"));

		JSONArray detailArray = data.getJSONArray("detail");
		JSONArray expressArray = data.getJSONArray("express");
		// Third-party promotions are read only for order type "3". For other types, third stays
		// unset.
		if (bean.getOrder_type().equals("3")) {
		if (data.getJSONObject("third") != null) {
			JSONObject thirdObject = data.getJSONObject("third");
			OrderDetailBean.ThirdBean thirdBean = new OrderDetailBean.ThirdBean();
			thirdBean.setFrom(thirdObject.getString("from"));
			thirdBean.setActivities(thirdObject.getString("activities"));
			String activitiesString = thirdBean.getActivities();
			if (thirdBean.getFrom().equals("MT")) {
			// getString turns a JSON null into the text "null", so the literal check and the empty
			// check both count as "no promotions".
			if (activitiesString != null&&!activitiesString.equals("null")&&!activitiesString.equals("")) {
					List<OrderDetailBean.ActivitiesdBean> activitiesdBeen = new ArrayList<>();
					// The activities value is itself a JSON array encoded as a string, so it is
					// parsed again here.
					JSONArray activitiesArray = new JSONArray(activitiesString);
					if(activitiesArray.length() > 0) {
						for(int j = 0; j < activitiesArray.length(); j ++) {
							OrderDetailBean.ActivitiesdBean activitiesdBean=new OrderDetailBean.ActivitiesdBean();
							JSONObject activitiesObject = (JSONObject) activitiesArray.opt(j);
							activitiesdBean.setRemark(activitiesObject.getString("remark"));
							activitiesdBean.setType(activitiesObject.getString("type"));
							activitiesdBeen.add(activitiesdBean);
						}	
					}
					// third is stored only when activities text was present. A third-party order
					// without promotions keeps a null third.
					thirdBean.setActivitiesdBeen(activitiesdBeen);
					bean.setThird(thirdBean);
				}
			} else if (thirdBean.getFrom().equals("EleMe")) {
			if (activitiesString != null&&!activitiesString.equals("null")&&!activitiesString.equals("")) {
				List<OrderDetailBean.orderActivitiesBean> orderActivities = new ArrayList<>();
					JSONArray activitiesArray = new JSONArray(activitiesString);
					if (activitiesArray.length() > 0) {
						for (int j = 0; j < activitiesArray.length(); j ++) {
							OrderDetailBean.orderActivitiesBean orderActivitiesBean = new OrderDetailBean.orderActivitiesBean();
							JSONObject activitiesObject = (JSONObject) activitiesArray.opt(j);
							orderActivitiesBean.setName(activitiesObject.getString("name"));
							orderActivitiesBean.setAmount(activitiesObject.getString("amount"));
							orderActivities.add(orderActivitiesBean);
						}	
					}
					thirdBean.setOrderActivitiesdBeen(orderActivities);
					bean.setThird(thirdBean);
				}
			}
		  }
		}
		// One OrderDetailList per element of "detail", in server order. Each element is cast to
		// JSONObject, so a non-object entry fails the cast.
		List<OrderDetailList> orderDetailLists = new ArrayList<>();
		for (int i = 0; i < detailArray.length(); i++) {
			OrderDetailList orderDetailList = new OrderDetailList();
			JSONObject detailJson = (JSONObject) detailArray.opt(i);
			orderDetailList.setNum(detailJson.getString("num"));
			orderDetailList.setPrice(detailJson.getString("price"));
			orderDetailList.setProduct_id(detailJson.getString("product_id"));
			orderDetailList.setProduct_name(detailJson.getString("product_name"));
			orderDetailList.setNatures_name(detailJson.getString("natures_name"));
			orderDetailList.setImg(detailJson.getString("img"));
			orderDetailList.setProduct_type(detailJson.getString("product_type"));
			orderDetailList.setDetail_id(detailJson.getString("detail_id"));
			orderDetailList.setSpecification(detailJson.getString("specification"));
			orderDetailList.setType_id(detailJson.getString("type_id"));
			orderDetailList.setCombos_json(detailJson.getString("combos_json"));
			String combosString = orderDetailList.getCombos_json();
			// Same "null" and empty handling as for promotions: combo children come from a second
			// JSON parse of combos_json and are attached only when that text holds an array.
			if (combosString != null&&!combosString.equals("null")&&!combosString.equals("")) {
				List<OrderDetailList.CombosBeans> combosBeen = new ArrayList<>();
				JSONArray combosArray = new JSONArray(combosString);
				for (int j = 0; j < combosArray.length(); j ++) {
					OrderDetailList.CombosBeans combosBean = new OrderDetailList.CombosBeans();
					JSONObject combosObject = (JSONObject) combosArray.opt(j);
					combosBean.setDetail_id(combosObject.getString("detail_id"));
					combosBean.setProduct_id(combosObject.getString("product_id"));
					combosBean.setChild_product_id(combosObject.getString("child_product_id"));
					combosBean.setChild_product_name(combosObject.getString("child_product_name"));
					combosBean.setProduct_num(combosObject.getString("product_num"));
					combosBean.setChild_product_type_id(combosObject.getString("child_product_type_id"));
					combosBeen.add(combosBean);
				}
				orderDetailList.setCombosBeen(combosBeen);
			}
			orderDetailLists.add(orderDetailList);
		}
		bean.setDetail(orderDetailLists);
		// The express list is always set, possibly empty, so ExpressAdapter and the size check in
		// message 2 see a list.
		List<OrderDetailBean.ExpressBean> expressBeans = new ArrayList<>();
		for (int i = 0; i < expressArray.length(); i++) {
			OrderDetailBean.ExpressBean expressBean = new OrderDetailBean.ExpressBean();
			JSONObject expressJson = (JSONObject) expressArray.opt(i);
			expressBean.setExpress_name(expressJson.getString("express_name"));
			expressBean.setCourier_name(expressJson.getString("courier_name"));
			expressBean.setCourier_mobile(expressJson.getString("courier_mobile"));
			expressBean.setExpress_price(expressJson.getString("express_price"));
			expressBean.setStatus(expressJson.getString("status"));
			expressBean.setStatus_title(expressJson.getString("status_title"));
			expressBean.setTime(expressJson.getString("time"));
			expressBean.setRemark(expressJson.getString("remark"));
			expressBeans.add(expressBean);
		}
		bean.setExpress(expressBeans);
		detailResponse.setData(bean);
	}

	/**
	 * Handles the reply to requestJob. "1" leads to message 5, "-3001" to the login reset, and any
	 * other code to a delayed toast of that code.
	 */
	private void handleConfirmResult(String json) {
		Gson gson = new Gson();
		JsonBean confireJsonBean = gson.fromJson(json, JsonBean.class);
		if (confireJsonBean.code.equals("1")) {
			handler.sendEmptyMessage(5);
		} else {
			if (confireJsonBean.code.equals("-3001")) { // 登录过期
				message = confireJsonBean.info;
				handler.sendEmptyMessage(6);
			} else {
				Message msg = handler.obtainMessage();
				msg.obj = confireJsonBean.code;
				msg.what = 3;
				handler.sendMessageDelayed(msg, 2000);
			}
		}

	}

	/**
	 * Same three-way split as the confirm reply, with message 4 on success.
	 */
	private void handleCancelResult(String json) {
		Gson gson = new Gson();
		JsonBean cancelJsonBean = gson.fromJson(json, JsonBean.class);
		if (cancelJsonBean.code.equals("1")) {
			 handler.sendEmptyMessage(4);
		} else {
			if (cancelJsonBean.code.equals("-3001")) { // 登录过期
				 message = cancelJsonBean.info;
				 handler.sendEmptyMessage(6);
			 } else {
				 Message msg = handler.obtainMessage();
				 msg.obj = cancelJsonBean.code;
				 msg.what = 3;
				 handler.sendMessageDelayed(msg, 2000);
			 }
		}
	}

	/**
	 * Code "1" leads to message 16, which finishes with page "express". Otherwise the info text is
	 * toasted by message 17.
	 */
	private void handleSendOutResult(String json) {
		BaseBean baseBean = new Gson().fromJson(json, BaseBean.class);
		if (baseBean.getCode().equals("1")) {
			handler.sendEmptyMessage(16);
		} else {
			message = baseBean.getInfo();
			handler.sendEmptyMessage(17);
		}
	}

	/**
	 * Code "1" leads to message 7. Any other code stores the info text for message 8.
	 */
	private void handleRefundResult(String json) {
		BackApplyBean refundBean = new Gson().fromJson(json,
				BackApplyBean.class);
		if (refundBean.getCode().equals("1")) {
			handler.sendEmptyMessage(7);
		} else {
			message = refundBean.getInfo();
			handler.sendEmptyMessage(8);
		}
	}

	/**
	 * Fills the screen from the intent's OrderBean before any request returns, and sets statusCode
	 * and payAction from its pay status and order status.
	 */
	private void fillOrderViews() {
		trackingNumText.setText(order.getOrder_no());
		orderTimeText.setText(DateUtils2.formatDateTime(order.getCreate_time()));
		peopleNumText.setText(order.getPeople_number().equals("")?"无":order.getPeople_number());
		addressText.setText(order.getAddress());
		totalPriceText.setText("￥" + order.getOrder_amt());
		exactPriceText.setText("￥" + order.getPay_amt());
		orderPriceText.setText(order.getPay_amt());
		customerNameText.setText(order.getName());
		statusText.setText(OrderLabelUtils.getOrderStateName(order.getStatus()));
		// Pay status "0" shows the unpaid icon. "1" shows the paid icon and marks statusCode 4 so
		// cancelling becomes a refund. Any other value shows the refunded icon.
		if (order.pay_status.equals("0")) {
			statusIcon.setImageResource(R.mipmap.weizhifu);
		} else if (order.pay_status.equals("1")) {
			statusIcon.setImageResource(R.mipmap.yizhifu);
			statusCode = 4; // 已支付标示: 4
		} else {
			statusIcon.setImageResource(R.mipmap.yituikuan);
		}
		if (order.getPay_status().equals("0")) {
			payTypeLayout.setVisibility(View.GONE);
		} else {
			payTypeText.setText(OrderLabelUtils.getPaymentName(order.getPay_type()));
			payTypeLayout.setVisibility(View.VISIBLE);
		}
		// Status "-4" hides the whole bottom action bar.
		if (order.getStatus().equals("-4")) {
			bottomLayout.setVisibility(View.GONE);
		} else {
			// Status "4" keeps the bar but hides the pay button, and also forces refund handling
			// through statusCode 4.
			if (order.getStatus().equals("4")) {
				bottomLayout.setVisibility(View.VISIBLE);
				payLayout.setVisibility(View.GONE);
				statusCode = 4;
			} else {
				bottomLayout.setVisibility(View.VISIBLE);
				// Status "1" or "-1" turns the button into accept (payAction 0). "2" and "3" turn
				// it into dispatch (payAction 2). Other statuses keep the layout's default text
				// and payAction 0.
				if (order.getStatus().equals("1") || order.getStatus().equals("-1")) {
					completeButton.setText("接单");
					payAction = 0;
				} else if (order.getStatus().equals("2")) {
					completeButton.setText("配送");
					payAction = 2;
				} else if (order.getStatus().equals("3")) {
					completeButton.setText("配送");
					payAction = 2;
				}
			}
		}
	}
	
	
	//确认
	private void requestJob(String job) {
		// Posts the given job for the current orderNo. The timestamp is milliseconds as text, and
		// Md5Utils.sign combines the job name with that same timestamp, so both must match the
		// form fields.
		timestamp = "" + System.currentTimeMillis();
		HttpUtils.postAsync("https://api.orderdesk.example/index/index", new FormEncodingBuilder().add("job", job)
				.add("shop_id", shopId).add("order_no", orderNo)
				.add("appid", "YOUR_APP_ID")
				.add("access_token", token).add("time", timestamp)
				.add("version", "1.0")
				.add("sign", Md5Utils.sign(job, timestamp))
				.build(), new Callback() {
			
			@Override
			public void onFailure(Request arg0, IOException arg1) {
				handler.sendEmptyMessage(1);
			}
			
			@Override
			public void onResponse(Response arg0) {
				// Reading the body or parsing it may throw on this background thread. Any
				// exception ends in message 1 instead of crashing.
				try {
					String json = arg0.body().string();
					handleConfirmResult(json);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		});
	}
	
	/**
	 * Order-management menu with five entries: the reminder record, a partial urge screen, a
	 * whole-order urge, a partial food return and a whole-order return. Listeners are rebound on
	 * each call, so they see the current detailList and orderNo.
	 */
	private void showEditOrderDialog() {
		if (editDialogView == null) {
			editDialogView = OutOrderDetailActivity.this.getLayoutInflater().inflate( R.layout.dialog_edit_order, null);
			editDialog = new Dialog(OutOrderDetailActivity.this, R.style.defined_dialog);
			editDialog.setContentView(editDialogView);
		}
		LinearLayout backLayout = (LinearLayout) editDialogView.findViewById(R.id.ll_back);
		LinearLayout backAllLayout = (LinearLayout) editDialogView.findViewById(R.id.ll_back_all);
		LinearLayout cuiLayout = (LinearLayout) editDialogView.findViewById(R.id.ll_cui);
		LinearLayout cuiAllLayout = (LinearLayout) editDialogView.findViewById(R.id.ll_cui_all);
		LinearLayout cuiRecordLayout = (LinearLayout) editDialogView.findViewById(R.id.ll_cui_record);
		// Only the order number is needed, but the shared jumpBundle may still hold keys from
		// earlier jumps.
		cuiRecordLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editDialog.dismiss();
				jumpBundle.putString("orderNo", orderNo);
				Jump.toActivity(OutOrderDetailActivity.this, ReminderRecordActivity.class, jumpBundle);
			}
		});
		// Opens the item-level urge screen with the fetched product list. detailList stays null
		// until the full-info reply arrives.
		cuiLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editDialog.dismiss();
				jumpBundle.putSerializable("bean", (Serializable)detailList);
				jumpBundle.putString("orderNo", orderNo);
				jumpBundle.putString("tableName", tableName);
				jumpBundle.putString("day_number", dayNumber);
				jumpBundle.putString("create_time", createTime);
				Jump.toActivity(OutOrderDetailActivity.this, ReminderActivity.class, jumpBundle);
			}
		});
		// Urges the whole order directly. Its reply ends in message 14 or 15, and both close the
		// loading dialog shown here.
		cuiAllLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editDialog.dismiss();
				showLoading();
				requestUrge();
			}
		});
		backLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jumpBundle.putSerializable("bean", (Serializable)detailList);
				jumpBundle.putString("orderNo", orderNo);
				Jump.toActivity(OutOrderDetailActivity.this, FoodBackActivity.class, jumpBundle);
				editDialog.dismiss();
			}
		});
		// Returning the whole order reuses the confirm dialog with action 0. That becomes a refund
		// for paid orders and a cancel otherwise.
		backAllLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editDialog.dismiss();
				showConfirmDialog(0, "");
			}
		});
		Window dialogWindow = editDialog.getWindow();
		dialogWindow.setGravity(Gravity.TOP);
		dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		editDialog.show();
	}

	/**
	 * Dispatch menu. Its four entries send express types "0" to "3" through the confirm dialog,
	 * and only "0" goes through the courier picker first.
	 */
	private void showExpressDialog() {
		if (expressDialogView == null) {
			expressDialogView = OutOrderDetailActivity.this.getLayoutInflater().inflate( R.layout.dialog_edit_express, null);
			expressDialog = new Dialog(OutOrderDetailActivity.this, R.style.defined_dialog);
			expressDialog.setContentView(expressDialogView);
		}
		LinearLayout shopLayout = (LinearLayout) expressDialogView.findViewById(R.id.ll_shop);
		LinearLayout daLayout = (LinearLayout) expressDialogView.findViewById(R.id.ll_da);
		LinearLayout uuLayout = (LinearLayout) expressDialogView.findViewById(R.id.ll_cui_uu);
		LinearLayout birdLayout = (LinearLayout) expressDialogView.findViewById(R.id.ll_bird);
		shopLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				expressDialog.dismiss();
				showConfirmDialog(1, "0");
			}
		});
		daLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				expressDialog.dismiss();
				showConfirmDialog(1, "1");
			}
		});
		uuLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				expressDialog.dismiss();
				showConfirmDialog(1, "2");
			}
		});
		birdLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				expressDialog.dismiss();
				showConfirmDialog(1, "3");
			}
		});
		Window dialogWindow = expressDialog.getWindow();
		dialogWindow.setGravity(Gravity.TOP);
		dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		expressDialog.show();
	}
	
	/**
	 * Fetches the full order info. The reply goes through handleOrderDetailResponse to message 2,
	 * 3 or 6. It runs on every onResume, so the screen refreshes after returning from another
	 * screen.
	 */
	private void requestOrderDetail() {
		timestamp = "" + System.currentTimeMillis();
		HttpUtils.postAsync("https://api.orderdesk.example/index/index",
				new FormEncodingBuilder()
						.add("job", "ixvetor.order.fullinfo.get")
						.add("shop_id", shopId)
						.add("order_no", orderNo)
						.add("appid", "YOUR_APP_ID")
						.add("access_token", token).add("time", timestamp)
						.add("version", "1.0")
						.add("sign", Md5Utils.sign("ixvetor.order.fullinfo.get", timestamp))
						.build(), new Callback() {
					@Override
					public void onFailure(Request arg0, IOException arg1) {
						handler.sendEmptyMessage(1);
					}
					
					@Override
					public void onResponse(Response arg0) {
						try {
							String json = arg0.body().string();
							handleOrderDetailResponse(json);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1);
						}
					}
				});
	}
	
	// 获取修改记录
	private void requestModifyHistory() {
		// Fetches the item change history for this order. The reply goes through
		// handleModifyHistoryResult to message 9 or 10.
		timestamp = "" + System.currentTimeMillis();
		HttpUtils.postAsync("https://api.orderdesk.example/index/index",
				new FormEncodingBuilder()
						.add("job", "ixvetor.order.detail.modify.history.get")
						.add("shop_id", shopId)
						.add("order_no", orderNo)
						.add("appid", "YOUR_APP_ID")
						.add("access_token", token).add("time", timestamp)
						.add("version", "1.0")
						.add("sign", Md5Utils.sign("ixvetor.order.detail.modify.history.get", timestamp))
						.build(), new Callback() {
			@Override
			public void onFailure(Request arg0, IOException arg1) {
				handler.sendEmptyMessage(1);
			}
			
			@Override
			public void onResponse(Response arg0) {
				try {
					handleModifyHistoryResult(arg0.body().string());
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		});
	}

	/**
	 * Requests a whole-order refund of payAmount, with auto_audit "1" and a fixed remark. It uses
	 * its own local timestamp, and the sign uses the same value.
	 */
	private void requestRefund() {
		String time = System.currentTimeMillis() + "";
		HttpUtils.postAsync("https://api.orderdesk.example/index/index",
				new FormEncodingBuilder()
						.add("job", "ixvetor.order.refund.apply")
						.add("shop_id", shopId)
						.add("appid", "YOUR_APP_ID")
						.add("access_token", token)
						.add("time", time)
						.add("trade_type", "Trade")
						.add("order_no", orderNo)
						.add("remark", "整单退款").add("auto_audit", "1")
						.add("money", payAmount).add("version", "1.0")
						.add("sign", Md5Utils.sign("ixvetor.order.refund.apply", time))
						.build(), new Callback() {
					@Override
					public void onFailure(Request arg0, IOException arg1) {
						handler.sendEmptyMessage(1);
					}
					
					@Override
					public void onResponse(Response arg0) {
						try {
							String json = arg0.body().string();
							handleRefundResult(json);
						} catch (Exception e) {
							e.printStackTrace();
							// A reply that cannot be read still ends the loading dialog, through
							// message 8 with a fixed message.
							message = "数据未请求到，请稍后再试";
							handler.sendEmptyMessage(8);
						}
					}
				});
	}
	
	/**
	 * Sends the cancel job with the intent order's order_no and no shop_id, unlike the other
	 * requests, which send orderNo.
	 */
	private void requestCancelOrder() {
		timestamp = "" + System.currentTimeMillis();
		HttpUtils.postAsync("https://api.orderdesk.example/index/index",
				new FormEncodingBuilder()
						.add("job", "ixvetor.order.cancel")
						.add("order_no", order.order_no)
						.add("appid", "YOUR_APP_ID")
						.add("access_token", token).add("time", timestamp)
						.add("version", "1.0")
						.add("sign", Md5Utils.sign("ixvetor.order.cancel", timestamp))
						.build(), new Callback() {
					@Override
					public void onFailure(Request arg0, IOException arg1) {
						handler.sendEmptyMessage(1);
					}

					@Override
					public void onResponse(Response arg0) {
						try {
							String json = arg0.body().string();
							handleCancelResult(json);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1);
						}
					}
				});
	}

	/**
	 * Posts a whole-order urge (type "Full", status "1") for orderNo.
	 */
	private void requestUrge() {
		String time = System.currentTimeMillis() + "";
		HttpUtils.postAsync("https://api.orderdesk.example/index/index",
				new FormEncodingBuilder()
						.add("job", "ixvetor.order.urge.request.add")
						.add("shop_id", shopId)
						.add("appid", "YOUR_APP_ID")
						.add("access_token", token).add("time", time)
						.add("type", "Full").add("status", "1")
						.add("order_no", orderNo).add("version", "1.0")
						.add("sign", Md5Utils.sign("ixvetor.order.urge.request.add", time))
						.build(), new Callback() {
					@Override
					public void onFailure(Request arg0, IOException arg1) {
						handler.sendEmptyMessage(1);
					}
					
					@Override
					public void onResponse(Response arg0) {
						try {
							String json = arg0.body().string();
							handleUrgeResult(json);
						} catch (Exception e) {
							e.printStackTrace();
							message = "数据未请求到，请稍后再试";
							handler.sendEmptyMessage(15);
						}
					}
				});
	}
  
	
	/**
	 * Posts the dispatch with the chosen express type and the current courier fields. Its
	 * parameters go under bracketed body[...] form keys.
	 */
	private void requestSendOut(String expressType) {
		final String time = System.currentTimeMillis() + "";
		HttpUtils.postAsync("https://api.orderdesk.example/index/index",
				new FormEncodingBuilder()
						.add("job", "ixvetor.order.send.out")
						.add("appid", "YOUR_APP_ID")
						.add("access_token", token).add("time", time)
						.add("version", "1.0")
						.add("sign", Md5Utils.sign("ixvetor.order.send.out", time))
						.add("body[shop_id]", shopId).add("body[order_no]", orderNo)
                        .add("body[express_type]", expressType)
						.add("body[courier_name]", courierName).add("body[courier_mobile]", courierMobile)
						.build(), new Callback() {
					@Override
					public void onFailure(Request arg0, IOException arg1) {
						handler.sendEmptyMessage(1);
					}
					
					@Override
					public void onResponse(Response arg0) {
						try {
							String json = arg0.body().string();
						    handleSendOutResult(json);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1);
						}
					}
				});
	}
	
	

	
	/**
	 * 处理修改记录响应
	 * @param json
	 */
	private void handleModifyHistoryResult(String json) {
		// Code "1" stores the history list for message 9. Any other code stores the info for the
		// toast in message 10.
		Gson gson=new Gson();
		OrderRecordBean resultBean=gson.fromJson(json, OrderRecordBean.class);
		if (resultBean.getCode().equals("1")) {
			recordData=resultBean.getData();
			handler.sendEmptyMessage(9);
		} else {
			message=resultBean.getInfo();
			handler.sendEmptyMessage(10);
		}
	}

	/**
	 * One dispatcher for the title back button, the print button, the pay button, the manage entry
	 * and the two collapsible section headers.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right:
			Toast.makeText(OutOrderDetailActivity.this, "开始打印", Toast.LENGTH_SHORT).show();
		    try {
		    	// The manufacturer and model saved in preferences choose the printer. A matching
		    	// device prints through ReceiptPrinter once the details are loaded; any other
		    	// device writes to the Bluetooth connection.
		    	if (manufacturer.equals("SUNMI")&&model.contains("V1")) {
                    if (orderDetail==null) {
                    	Toast.makeText(OutOrderDetailActivity.this, "数据为请求到，请稍后再试", Toast.LENGTH_SHORT).show();
                    	return;
                    }
		    		new ReceiptPrinter(OutOrderDetailActivity.this).printOrderDetail(shopName, orderDetail);
		    	} else {	
		    		printOrder(orderDetail);		
				}	
			} catch (Exception e) {
				// Any exception while printing ends in the "no connected device" toast. That
				// includes a printerConnection that the service has not reported yet.
				e.toString();
				e.printStackTrace();
				Toast.makeText(OutOrderDetailActivity.this, "没有连接的设备", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.title_btn_layout:
			finish();
			break;
		// payAction decides: accept with the confirm job, choose a dispatch method, or go to
		// checkout.
		case R.id.rl_pay:
			if (payAction == 0) {
				requestJob("ixvetor.order.confirm");
			} else if (payAction == 2) {
				showExpressDialog();
			} else if (payAction == 1) {
				Intent checkoutIntent = new Intent(OutOrderDetailActivity.this,
						ReceiptChooseActivity.class);
				checkoutIntent.putExtra("ID", order.order_no);
				checkoutIntent.putExtra("PAY", order.pay_amt);
				checkoutIntent.putExtra("orderbean", order);
				// finish() is called before startActivity, so the checkout screen replaces this
				// screen instead of stacking on top of it.
				finish();
				startActivity(checkoutIntent);
			}
			break;
		case R.id.rl_order_manager:
			showEditOrderDialog();
			break;
		// Expands or collapses the product section. The arrow animation is chosen by
		// detailCollapsed, which is flipped afterwards.
		case R.id.rl_order_detail:
			if (detailCollapsed) { // 收缩态
				Animation animation=AnimationUtils.loadAnimation(OutOrderDetailActivity.this, R.anim.arrow_rotate);
		    	LinearInterpolator lin = new LinearInterpolator();
		    	animation.setInterpolator(lin);
		    	// Whatever the toggle yields, the next line sets fillAfter to true, so the arrow
		    	// keeps its rotated end position after the animation.
		    	animation.setFillAfter(!animation.getFillAfter());
				animation.setFillAfter(true);
		    	detailOpenArrow.startAnimation(animation);
		    	productContentLayout.setVisibility(View.VISIBLE);
				// Posted so that the scroll runs after the newly visible section has been laid
				// out. fullScroll then reaches its real bottom.
				handler.post(new Runnable() {  
	                public void run() {  
	                    scrollView.fullScroll(View.FOCUS_DOWN);
	                }  
	            });
		    	Animation pushAnimation=AnimationUtils.loadAnimation(this, R.anim.push_top_enter);
		    	productContentLayout.startAnimation(pushAnimation);
		    	detailCollapsed=false;
			} else {
		    	// Collapsing hides the content at once, and the exit animation is then played on
		    	// the hidden view.
		    	productContentLayout.setVisibility(View.GONE);
		    	detailCollapsed=true;
		    	Animation animation=AnimationUtils.loadAnimation(OutOrderDetailActivity.this, R.anim.arrow_rotate_recover);
		    	LinearInterpolator lin = new LinearInterpolator();
		    	animation.setInterpolator(lin);
		    	animation.setFillAfter(!animation.getFillAfter()?true:false);
				animation.setFillAfter(true);
		    	detailOpenArrow.startAnimation(animation);
		    	Animation exitAnimation=AnimationUtils.loadAnimation(this, R.anim.push_top_exit);
		    	productContentLayout.startAnimation(exitAnimation);
			}
			break;
		// Same expand and collapse handling for the change-record section, driven by
		// recordCollapsed.
		case R.id.rl_order_record:
			if (recordCollapsed) {
		    	Animation animation=AnimationUtils.loadAnimation(OutOrderDetailActivity.this, R.anim.arrow_rotate);
		    	LinearInterpolator lin = new LinearInterpolator();
		    	animation.setInterpolator(lin);
		    	animation.setFillAfter(!animation.getFillAfter());
				animation.setFillAfter(true);
		    	recordOpenArrow.startAnimation(animation);
		    	recordContentLayout.setVisibility(View.VISIBLE);
				handler.post(new Runnable() {  
	                public void run() {  
	                    scrollView.fullScroll(View.FOCUS_DOWN);
	                }  
	            });
		    	Animation pushAnimation=AnimationUtils.loadAnimation(this, R.anim.push_top_enter);
		    	recordContentLayout.startAnimation(pushAnimation);
				recordCollapsed=false;
			} else {
				recordContentLayout.setVisibility(View.GONE);
				recordCollapsed=true;
		    	Animation animation=AnimationUtils.loadAnimation(OutOrderDetailActivity.this, R.anim.arrow_rotate_recover);
		    	LinearInterpolator lin = new LinearInterpolator();
		    	animation.setInterpolator(lin);
		    	animation.setFillAfter(!animation.getFillAfter()?true:false);
				animation.setFillAfter(true);
		    	recordOpenArrow.startAnimation(animation);
		    	Animation exitAnimation=AnimationUtils.loadAnimation(this, R.anim.push_top_exit);
		    	recordContentLayout.startAnimation(exitAnimation);
			}
			break;
		default:
			break;
		}
	}
	

	
	/**
	 * Writes a receipt to the Bluetooth connection as command bytes and GBK text. Third-party
	 * orders (type "3") get a merchant layout; other types get a takeout or dine-in layout.
	 * Nothing is written when the connection state is not 3.
	 */
	public void printOrder(OrderDetailBean order) {
		String dashString1;
		String dashString2;
		String dashString3;
		// Reads printerConnection without a null check. When called from onClick, an exception
		// here is caught there.
		if (printerConnection.getState() != 3) {
			Toast.makeText(this, "没有连接到蓝牙设备", Toast.LENGTH_SHORT).show();
		} else {
			// A "size" of 0 picks the longer separator lines. Any other value picks the shorter
			// ones. The same value also sets the column padding in FormatUtils.
			int spaceSize = preferences.getInt("size");
			if (spaceSize == 0) {
				dashString1 = "------------------------------------------------";
				dashString2 ="************************************************";
				dashString3 ="----------------------其他----------------------";
			} else {
				dashString1 = "--------------------------------";
				dashString2 = "********************************";
				dashString3 = "-------------其他---------------";
			}
			
			// Third-party layout: a double-size "#" plus the third-party day number and the source
			// name, then the delivery time, the out order number, an optional remark, the item
			// lines, fees, promotions and the customer block.
			if (order.order_type.equals("3")) {
								
				writeBytes(PrintCommands.initPrinter);
				writeBytes(PrintCommands.defaultLineSpacing);
				writeBytes(PrintCommands.CHARSET);
				writeBytes(PrintCommands.doubleSize);
				printText("商家小票\n");
				writeBytes(PrintCommands.normalSize);
				printText(dashString1 + "\n");
				
				writeBytes(PrintCommands.alignCenter);
				writeBytes(PrintCommands.doubleSize);
				printText("**#" + order.getThird_day_number() + OrderLabelUtils.getTakeoutName(order.getOrder_from())
						+ "**\n");
				writeBytes(PrintCommands.normalSize);
				printText(SharedPrefsUtils.getString(sharedPrefs,
						"SHOPNAME") + "\n\n");
                // "0" or an empty appointment prints "立即送达" (immediate delivery) in double size.
                // Otherwise the formatted time is double size between normal-size words.
                if (order.appointment_time.equals("0")||order.appointment_time.equals("")) {
                	writeBytes(PrintCommands.doubleSize);
                	printText("立即送达" + "\n");
				} else {
					printText("期望");
					writeBytes(PrintCommands.doubleSize);
					printText("今日" + DateUtils2.formatTime(order.getAppointment_time()));
					writeBytes(PrintCommands.normalSize);
					printText("送达\n");
				}

			   writeBytes(PrintCommands.normalSize);
			   writeBytes(PrintCommands.alignLeft);
			   printText(dashString1 + "\n");
			   printText("下单时间：" + DateUtils2.formatDateTime(order.create_time) + "\n");
			   printText("外卖单号：" + order.getOut_order_no() + "\n");
			   printText(dashString1 + "\n");
			   // The remark is printed only when it is non-empty, in double size, followed by a
			   // row of asterisks.
			   if (order.getMemo() != null&&!order.getMemo().equals("")) {
			   	writeBytes(PrintCommands.doubleSize);
			   	printText("备注：" + order.memo + "\n");
			   	writeBytes(PrintCommands.normalSize);
			   	printText(dashString2 + "\n\n");
			  }
			   writeBytes(PrintCommands.normalSize);
			   printText(FormatUtils.padThreeColumns("商品名称", "数量", "价格", spaceSize) + "\n");
			   printText(dashString1 + "\n");
			   List<OrderDetailList> detailBeens = order.getDetail();
			   
			   // Line totals are quantity times unit price, formatted by
			   // FormatUtils.formatTwoDecimals. For example, num "2" and price "12.5" give 2 ×
			   // 12.5 = 25.0. A non-numeric num or price throws NumberFormatException.
			   for (int i = 0; i < detailBeens.size(); i++) {
					Double num = Double.valueOf(detailBeens.get(i).getNum());
					Double price =  Double.valueOf(detailBeens.get(i).getPrice());
					String totalMoney = String.valueOf(FormatUtils.formatTwoDecimals(num * price));
					String name;
					// Product type "2" appends the specification, plus the nature names when
					// present. For example, "Rice" with spec "big" and natures "spicy" prints
					// "Rice(big,spicy)".
					if (order.getDetail().get(i).getProduct_type().equals("2")) {
						String string;
						if (order.getDetail().get(i).natures_name.equals("")) {
							string = "(" + order.getDetail().get(i).specification + ")";
						} else {
							string = "(" + order.getDetail().get(i).specification + "," + order.getDetail().get(i).natures_name
									+ ")";
						}
						name = detailBeens.get(i).getProduct_name() + string;
					} else {
						name = detailBeens.get(i).getProduct_name();
					}
					printText(FormatUtils.padThreeColumns(name, "*" + detailBeens.get(i).getNum(),
							totalMoney, spaceSize) + "\n");
				}
			   printText(dashString3 + "\n");
			   // The packing fee line is printed only when it is present. The delivery fee line is
			   // printed always.
			   if (order.getPack_amt()!=null&&!order.getPack_amt().equals("")) {
				   printText(FormatUtils.padLine("餐盒费：", order.getPack_amt(), 1) + "\n");
			 }
			   printText(FormatUtils.padLine("配送费：", order.getSendout_amt(), 1) + "\n");
			   printText(dashString2 + "\n");
			   writeBytes(PrintCommands.alignRight);
			   // One source code reads the activity list (type and remark); every other source
			   // reads the order-activities list (name and amount). Both are printed only when
			   // third is not null.
			   if (order.getOrder_from().equals("MT")) {
				   	if (order.getThird() != null) {
					if (order.getThird().getActivitiesdBeen().size() > 0) {
					for (int i = 0; i < order.getThird().getActivitiesdBeen().size(); i ++) {
						printText(OrderLabelUtils.getPromotionName(order.getThird().getActivitiesdBeen().get(i).getType()) + "\n");
						printText(order.getThird().getActivitiesdBeen().get(i).getRemark() + "\n\n");
					  }
					} 
				}	 
			  } else {
				   if (order.getThird() != null) {
						if (order.getThird().getOrderActivitiesdBeen().size() > 0) {
						for (int i = 0; i < order.getThird().getOrderActivitiesdBeen().size(); i ++) {
							printText(order.getThird().getOrderActivitiesdBeen().get(i).getName() + "\n");
							printText(order.getThird().getOrderActivitiesdBeen().get(i).getAmount() + "\n\n");
						  }
						} 
					}	  
			  }	 
			   writeBytes(PrintCommands.alignLeft);
			   // The payment name and the paid amount are padded to one line with spaceSize.
			   printText(FormatUtils.padLine(OrderLabelUtils.getPaymentName(order.getPay_type()), order.pay_amt, spaceSize) + "\n");
			   printText(dashString1 + "\n");
			   writeBytes(PrintCommands.doubleSize);
			   printText(order.address);
			   printText(order.mobile);
			   printText(order.name + "\n");
			   writeBytes(PrintCommands.normalSize);
			   printText(dashString1 + "\n");
			   writeBytes(PrintCommands.alignCenter);
			   printText("谢谢惠顾，欢迎下次光临！");
			   printText("\n\n\n");
			   writeBytes(PrintCommands.feedLines);
			} else {
			   // Non-third-party layout: a header, the day number titled as takeout (type "1") or
			   // dine-in, then type-specific delivery time, table and remark, order info, items,
			   // the total and the customer block.
			   writeBytes(PrintCommands.initPrinter);
			   writeBytes(PrintCommands.defaultLineSpacing);
			   writeBytes(PrintCommands.CHARSET);
			   writeBytes(PrintCommands.doubleSize);
			   writeBytes(PrintCommands.normalSize);
				printText("欢迎光临" + "\n");
				writeBytes(PrintCommands.normalSize);
				printText(dashString1 + "\n");
				writeBytes(PrintCommands.alignCenter);
				writeBytes(PrintCommands.doubleSize);
				// Type "1" prints "#" plus the day number as a takeout order. Every other type
				// prints "A" plus the day number as a dine-in order.
				if (order.order_type.equals("1")) {
					printText("**#" + order.getDay_number() + "外卖订单**\n");
		     	} else {
					printText("**A" + order.getDay_number() + "堂食订单**\n");
		     	}
				writeBytes(PrintCommands.BOLD);
				writeBytes(PrintCommands.normalSize);
				// Only type "1" prints the delivery time and remark; type "2" prints the table
				// name and remark. Other types print neither.
				if (order.order_type.equals("1")) {
					if (order.appointment_time.equals("0")||order.appointment_time.equals("")) {
						writeBytes(PrintCommands.normalSize);
						printText("配送时间：立即送达" + "\n");
					} else {
						printText("配送时间：期望");
						writeBytes(PrintCommands.normalSize);
						printText("今日" + DateUtils2.formatTime(order.getAppointment_time()));
						writeBytes(PrintCommands.normalSize);
						printText("送达\n");
					}

					printText("订单备注：" + (order.memo == null ? "" : order.memo) + "\n");
				} else if (order.order_type.equals("2")) {
					printText("订单桌号：" + order.table_name + "\n");
					printText("订单备注：" + (order.memo == null ? "" : order.memo) + "\n");
				}

				printText(dashString1 + "\n");
				printText("订单编号：" + order.order_no + "\n");
				printText("交易时间：" + DateUtils2.formatDateTime(order.create_time) + "\n");
				printText("收 银 员："
						+ SharedPrefsUtils.getString(sharedPrefs,
								"USERNAME") + "\n\n\n");
				printText(FormatUtils.padThreeColumns("商品名称", "数量", "价格", spaceSize) + "\n");
				printText(dashString1 + "\n");
				List<OrderDetailList> detailBeens = order.getDetail();
				// Same item formatting as the third-party layout, except that the quantity is
				// prefixed with "x" and the amount with "￥".
				for (int i = 0; i < detailBeens.size(); i++) {
					Double num = Double.valueOf(detailBeens.get(i).getNum());
					Double price =  Double.valueOf(detailBeens.get(i).getPrice());
					String totalMoney = String.valueOf(FormatUtils.formatTwoDecimals(num * price));
					String name;
					if (order.getDetail().get(i).getProduct_type().equals("2")) {
						String string;
						if (order.getDetail().get(i).natures_name
								.equals("")) {
							string = "("
									+ order.getDetail().get(i).specification
									+ ")";
						} else {
							string = "("
									+ order.getDetail().get(i).specification
									+ ","
									+ order.getDetail().get(i).natures_name
									+ ")";
						}
						name = detailBeens.get(i).getProduct_name() + string;
					} else {
						name = detailBeens.get(i).getProduct_name();
					}
					printText(FormatUtils.padThreeColumns(name,
							"x" + detailBeens.get(i).getNum(), "￥" + totalMoney,
							spaceSize) + "\n");
				}
				printText(dashString1 + "\n");
				// The label is bold and normal size; the amount is double size without bold. Size
				// then returns to normal for the following lines.
				writeBytes(PrintCommands.BOLD);
				printText("合计金额：");
				writeBytes(PrintCommands.BOLD_CANCEL);
				writeBytes(PrintCommands.doubleSize);
				printText("￥" + order.pay_amt + "\n");
				writeBytes(PrintCommands.normalSize);

				if (order.order_type.equals("1")) {
					writeBytes(PrintCommands.alignLeft);
					printText("配 送 费：");
					writeBytes(PrintCommands.alignRight);
					printText( order.getSendout_amt() + "\n");
				}
				// The payment method is printed only for dine-in orders that are paid (pay_status
				// "1").
				if (order.order_type.equals("2") && order.getPay_status().equals("1")) {
				   writeBytes(PrintCommands.alignLeft);
				   printText(FormatUtils.padLine("支付方式：", OrderLabelUtils.getPaymentName(order.getPay_type()), spaceSize) + "\n");
			  }
				writeBytes(PrintCommands.alignLeft);
				printText(dashString1 + "\n");
				if (order.order_type.equals("1")) {
					printText("姓名：" + order.name + "\n");
					printText("地址：" + order.address + "\n");
					printText("联系电话：" + order.mobile + "\n");
					printText(dashString1 + "\n");
				}
				writeBytes(PrintCommands.alignCenter);
				printText("谢谢惠顾，欢迎下次光临！");
				printText("\n\n\n");
				writeBytes(PrintCommands.feedLines);
			}
		}
	}

	
	/**
	 * Encodes text as GBK for the printer. If the charset is unsupported, the array stays empty
	 * and nothing is written.
	 */
	public void printText(String msg) {
		byte[] send = new byte[0];
		try {
			send = msg.toString().getBytes("gbk");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		if (send.length != 0) {
			writeBytes(send);
		}
	}

	/**
	 * Handles results by resultCode first. RESULT_OK with request 2000 finishes with page "succ".
	 * Result code 22 comes from the courier picker and dispatches with type "0".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 2000:
				Intent successIntent = new Intent();
				successIntent.putExtra("page", "succ");
				setResult(RESULT_OK, successIntent);
				finish();
				break;
			}
			break;
		// The courier fields are updated and the loading dialog is shown only when extras exist.
		// The send-out request is posted either way, using whatever courier values are stored.
		case 22:
			Bundle extras=data.getExtras();
			if (extras!=null) {
				showLoading();
				courierName=extras.getString("courier_name","");
				courierMobile=extras.getString("courier_mobile", "");
			}
            requestSendOut("0");
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the layout, registers the activity, binds the Bluetooth service, then builds the views,
	 * loads the user data and binds the listeners. The first requests wait for onResume, after
	 * shopId and token are set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oder_detail_out);
		// Sets these two global MyApplication flags whenever this screen is created.
		MyApplication.isSpeechEnabled = false;
		MyApplication.isTestMode = true;
		MyApplication.getInstance().addActivity(this);
		Intent intent = new Intent(this, BlueToothConnService.class);
		// BIND_AUTO_CREATE starts the service if it is not running. printerConnection stays null
		// until onServiceConnected and the first status callback.
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		initViews();
		initUserData();
		bindClickListeners();
	}

	@Override
	protected void onDestroy() {
		// Unbinds the connection bound in onCreate before the activity is destroyed.
		unbindService(serviceConnection);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both requests run on each resume. Their messages can arrive in either order because they
		// update separate views.
		requestOrderDetail();
		requestModifyHistory();
	}

	/**
	 * Creates the dialog lazily. dismissLoading drops it, so every show after a dismiss creates a
	 * fresh one.
	 */
	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.create(this);
			loadingDialog.setMessage("加载中……");
		}
		loadingDialog.show();
	}

	/**
	 * Safe to call repeatedly: several handler codes call it even when no dialog was shown.
	 */
	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	
	/**
	 * List adapter for one source's promotions. Each row shows an activity name and its amount,
	 * using the coupon row layout.
	 */
	private class OrderActivitiesAdapter extends BaseAdapter{
		private List<OrderDetailBean.orderActivitiesBean> orderActivities;
		private Context context;
		private LayoutInflater inflater;
		
		public OrderActivitiesAdapter(Context context,List<OrderDetailBean.orderActivitiesBean> orderActivities) {
				this.context=context;
				this.orderActivities = orderActivities;
				inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the adapter can be set before or without promotion
			// data.
			return orderActivities != null ? orderActivities.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return orderActivities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows through the holder kept in the view's tag. Row views are looked up
		 * once per inflation.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OrderActivityHolder holder; 
			if (convertView == null) {
				holder = new  OrderActivityHolder();
				convertView = inflater.inflate(R.layout.item_order_coupon_list, null);//设置填充
				holder.typeText = (TextView) convertView.findViewById(R.id.tv_coupon_type);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_coupon_name);
				convertView.setTag(holder);  //设置立即缓存
			} else {
				holder=(OrderActivityHolder) convertView.getTag();
			}
			holder.typeText.setText(orderActivities.get(position).getName());
			holder.nameText.setText(orderActivities.get(position).getAmount());
			return convertView;  
		}

	}
	
	/**
	 * List adapter for the other source's promotions. Each row shows a promotion name, from
	 * OrderLabelUtils.getPromotionName(type), and its remark.
	 */
	public class ActivitiesAdapter extends BaseAdapter{
		private List<OrderDetailBean.ActivitiesdBean> activities;
		private Context context;
		private LayoutInflater inflater;
		
		public ActivitiesAdapter(Context context,List<OrderDetailBean.ActivitiesdBean> activities) {
			this.activities=activities;
			this.context=context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return activities != null ? activities.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return activities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ActivityHolder holder; 
			if (convertView == null) {
				holder = new  ActivityHolder();
				convertView = inflater.inflate(R.layout.item_order_coupon_list, null);//设置填充
				holder.typeText = (TextView) convertView.findViewById(R.id.tv_coupon_type);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_coupon_name);
				convertView.setTag(holder);  //设置立即缓存
			} else {
				holder=(ActivityHolder) convertView.getTag();
			}         
			holder.typeText.setText(OrderLabelUtils.getPromotionName(activities.get(position).getType()));
			holder.nameText.setText(activities.get(position).getRemark());
			return convertView;  
		}
	}
	
	/**
	 * Caches the seven text views of one delivery row so that recycled rows skip the findViewById
	 * lookups.
	 */
	public class ExpressHolder {
		 TextView expressName;
		 TextView courierName;
		 TextView courierMobile;
		 TextView expressPrice;
		 TextView remarkText;
		 TextView statusTitle;
		 TextView timeText;
	}
	
	/**
	 * Shows each delivery record of the order: express name, courier name and phone, price,
	 * remark, status title and formatted time.
	 */
	private class ExpressAdapter extends BaseAdapter{
		private List<OrderDetailBean.ExpressBean> expresses;
		private Context context;
		private LayoutInflater inflater;
		
		public ExpressAdapter(Context context,List<OrderDetailBean.ExpressBean> expresses) {
			this.context=context;
			this.expresses = expresses;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return expresses != null ? expresses.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return expresses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ExpressHolder holder; 
			if (convertView == null) {
				holder = new  ExpressHolder();
				convertView = inflater.inflate(R.layout.item_express_layout, null);//设置填充
				holder.expressName = (TextView) convertView.findViewById(R.id.tv_express_name);
				holder.courierName = (TextView) convertView.findViewById(R.id.tv_courier_name);
				holder.courierMobile = (TextView) convertView.findViewById(R.id.tv_courier_mobile);
				holder.expressPrice = (TextView) convertView.findViewById(R.id.tv_express_price);
				holder.remarkText = (TextView) convertView.findViewById(R.id.tv_remark);
				holder.statusTitle = (TextView) convertView.findViewById(R.id.tv_status_title);
				holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);  //设置立即缓存
			} else {
				holder=(ExpressHolder) convertView.getTag();
			}   
			holder.expressName.setText(expresses.get(position).getExpress_name());
			holder.courierName.setText(expresses.get(position).getCourier_name());
			holder.courierMobile.setText(expresses.get(position).getCourier_mobile());
			holder.expressPrice.setText(expresses.get(position).getExpress_price());
			holder.remarkText.setText(expresses.get(position).getRemark());
			holder.statusTitle.setText(expresses.get(position).getStatus_title());
			// The raw time value is formatted by DateUtils2.formatDateTime, as the order time is
			// in the header.
			holder.timeText.setText(DateUtils2.formatDateTime(expresses.get(position).getTime()));
			return convertView;  
		}

	}

   
   /**
    * Row holder for ActivitiesAdapter: the promotion name and its remark.
    */
   public class ActivityHolder {
	   TextView typeText;
	   TextView nameText;
   }
   
   /**
    * Row holder for OrderActivitiesAdapter: the activity name and its amount.
    */
   public class OrderActivityHolder {
	   TextView typeText;
	   TextView nameText;
   }

}

/*
 * Shows a refund record passed in the intent extras, prints a refund receipt, or opens the detail
 * screen for the related trade. initViews binds to a Bluetooth connection service, and onDestroy
 * unbinds it. The service's status callback stores the current printer, which receives every byte
 * that printReceipt writes. Printing uses ReceiptPrinter when the stored manufacturer is "SUNMI"
 * and the model contains "V1"; otherwise it sends GBK text and command bytes to the Bluetooth
 * printer. Any exception while printing shows a no-device toast.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.RebackOrderBean;
import com.ixvetor.dianguanjiaphone.printer.ReceiptPrinter;
import com.ixvetor.dianguanjiaphone.utils.BlueToothConnService;
import com.ixvetor.dianguanjiaphone.utils.BluetoothPrinter;
import com.ixvetor.dianguanjiaphone.utils.DateUtils2;
import com.ixvetor.dianguanjiaphone.utils.FormatUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.OrderLabelUtils;
import com.ixvetor.dianguanjiaphone.utils.PreferenceHelper;
import com.ixvetor.dianguanjiaphone.utils.PrintCommands;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

import java.io.UnsupportedEncodingException;

public class BackDetailActivity extends BaseActivity implements View.OnClickListener {
	private SharedPreferences prefs;
	private String shopId,token;
	private RebackOrderBean.DataBean bean;
	private TextView titleView;
	private LinearLayout backLayout;
	private TextView printView;
	private TextView screenDetailView;
	private TextView createTimeView;
	private TextView finishTimeView;
	private TextView refundNoView;
	private TextView payNoView;
	private TextView outTradeNoView;
	private TextView causeView;
	private TextView payMoneyView;
	private TextView moneyView;
	private ImageView statusView;
	/**
	 * Reused for every navigation to the detail screen, so each press overwrites the same keys;
	 * the local extras in initViews is a separate Bundle.
	 */
	Bundle extras=new Bundle();
	private TextView orderPriceView;
	private TextView orderTitleView;
	BlueToothConnService.LocalBinder bluetoothBinder;
	/**
	 * Replaced every time the service reports a status through the callback registered in
	 * onServiceConnected.
	 */
	private BluetoothPrinter printerConnection = null;

	private PreferenceHelper userPrefs;
	private String  manufacturer,model;

	/**
	 * On connect, keeps the binder and registers a status callback. Disconnect does nothing, so
	 * the last printer reference remains.
	 */
	ServiceConnection bluetoothConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			bluetoothBinder = (BlueToothConnService.LocalBinder) service;
			bluetoothBinder.getService().setCallback(new BlueToothConnService.StatusCallback() {
				@Override
				public void updateStatus(BluetoothPrinter printer) {
					printerConnection = printer;
				}
			});
		}
	};
	/**
	 * Empty arrays are skipped; anything else is written straight to the current printer.
	 */
	private void sendBytes(byte[] bytes) {
		if (bytes.length > 0) {
			printerConnection.write(bytes);
		}
	}
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_back_detail);
		initViews();
		initData();
		bindListeners();
	}
	@Override
	protected void onDestroy() {
		// Unbinding must match the bindService call made in initViews.
		unbindService(bluetoothConnection);
		super.onDestroy();
	}
	private void initViews() {
		// BIND_AUTO_CREATE starts the service if needed; the connection arrives asynchronously, so
		// printerConnection is set only after the service reports a status.
		Intent intent = new Intent(this, BlueToothConnService.class);
		bindService(intent, bluetoothConnection, Context.BIND_AUTO_CREATE);
		backLayout= (LinearLayout) findViewById(R.id.title_btn_layout);
		titleView= (TextView) findViewById(R.id.tv_title);
		orderPriceView= (TextView) findViewById(R.id.tv_order_price);
		orderTitleView= (TextView) findViewById(R.id.tv_order_title);
		statusView= (ImageView) findViewById(R.id.iv_order_status);
		createTimeView= (TextView) findViewById(R.id.create_time);
		finishTimeView= (TextView) findViewById(R.id.finish_time);
		refundNoView= (TextView) findViewById(R.id.refund_no);
		payNoView= (TextView) findViewById(R.id.pay_no);
		outTradeNoView= (TextView) findViewById(R.id.out_trade_no);
		causeView= (TextView) findViewById(R.id.cause);
		payMoneyView= (TextView) findViewById(R.id.pay_money);
		moneyView= (TextView) findViewById(R.id.money);
		printView= (TextView) findViewById(R.id.tv_print);
		screenDetailView= (TextView) findViewById(R.id.tv_screen_detail);
		titleView.setText("退款详情");
		Bundle extras=getIntent().getExtras();
		if (extras!=null){
			if (extras.getSerializable("bean")!=null){
				bean= (RebackOrderBean.DataBean) extras.getSerializable("bean");
				createTimeView.setText(DateUtils2.formatDateTime(bean.getCreate_time()));
				// The finish time is formatted only when it is not empty; otherwise the view keeps
				// its layout text.
				if(!bean.getFinish_time().equals("")){
					finishTimeView.setText(DateUtils2.formatDateTime(bean.getFinish_time()));
				}
				refundNoView.setText(bean.getRefund_no());
				payNoView.setText(bean.getPay_no());
				outTradeNoView.setText(bean.getOut_trade_no());
				causeView.setText(bean.getCause());
				payMoneyView.setText(bean.getPay_money());
				moneyView.setText(bean.getMoney());
				orderPriceView.setText(bean.getPay_money());
				// Status "3" shows the success icon; every other status shows the in-progress
				// icon.
				if (bean.getStatus().equals("3")){
					statusView.setImageResource(R.mipmap.back_sucess);
				}else {
					statusView.setImageResource(R.mipmap.back_in);
				}
			}
		}
	}

	private void initData() {
		prefs=SharedPrefsUtils.getPrefs(getApplicationContext());
		shopId=SharedPrefsUtils.getString(prefs,"SHOPID");
		token=SharedPrefsUtils.getString(prefs,"TOKEN");
		orderTitleView.setText(SharedPrefsUtils.getString(prefs,"SHOPNAME"));
		// This preference store supplies the manufacturer and model used to choose a printer, and
		// also the "size" value that sets the divider width.
		userPrefs= new PreferenceHelper(this,"initUserData");
		manufacturer = userPrefs.getString2("manufacturer", "");
		model = userPrefs.getString2("model", "");
	}

	private void bindListeners() {
		backLayout.setOnClickListener(this);
		printView.setOnClickListener(this);
		screenDetailView.setOnClickListener(this);
	}


	private void printOrder() {
		Toast.makeText(this, "开始打印", Toast.LENGTH_SHORT).show();
		try {
			if (manufacturer.equals("SUNMI") && model.contains("V1")) {
				new ReceiptPrinter(this).printRefund(bean);
			} else {
				printReceipt();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "没有连接的设备", Toast.LENGTH_SHORT).show();
		}
	}
	public void printReceipt() {
		// Only state 3 goes on to print; any other state shows a toast and sends nothing.
		if (printerConnection.getState() != 3) {
			Toast.makeText(this, "没有连接到蓝牙设备", Toast.LENGTH_SHORT).show();
		} else {
			sendBytes(PrintCommands.initPrinter);
			sendBytes(PrintCommands.alignCenterAlt);
			String receiptDivider;
			// A size of 0 selects the longer divider line; any other value selects the shorter
			// one.
			if (userPrefs.getInt("size") == 0) {
				receiptDivider = "------------------------------------------------";
			} else {
				receiptDivider = "--------------------------------";
			}
			// Each command byte sequence is sent before the text it formats, and normal size is
			// restored after the shop name so later lines print at regular size.
			sendBytes(PrintCommands.alignCenter);
			sendBytes(PrintCommands.doubleSize);
			printText(SharedPrefsUtils.getString(prefs, "SHOPNAME") + "\n");
			sendBytes(PrintCommands.normalSize);
			printText("欢迎光临" + "\n\n");
			sendBytes(PrintCommands.alignLeftAlt);
			printText("支付单号：" + bean.getPay_no() + "\n");
			printText("交易单号：" + bean.getOut_trade_no() + "\n");
			printText("退款单号：" + bean.getRefund_no() + "\n");
			printText("交易时间：" +DateUtils2.formatDateTime(bean.getCreate_time()) + "\n");
			printText("收 银 员：" +SharedPrefsUtils.getString(prefs, "USERNAME") + "\n");
			printText(receiptDivider + "\n");
			// Each amount, status and reason line is built by FormatUtils.padLine from a label and
			// a value.
			printText(FormatUtils.padLine("收款金额：", bean.getPay_money(), 1) + "\n");
			printText(FormatUtils.padLine("退款金额：", bean.getMoney(), 1) + "\n");
			printText(FormatUtils.padLine("退款状态：", OrderLabelUtils.getRefundStatusText(bean.getStatus()), 1) + "\n");
			printText(FormatUtils.padLine("退款原因：", bean.getCause(), 1) + "\n");
			printText(receiptDivider + "\n");
			// Blank lines and the feed command advance the paper past the last divider.
			printText("\n\n\n\n");
			sendBytes(PrintCommands.feedLines);
		}
	}
	/**
	 * Text is encoded as GBK so the Chinese labels reach the printer in that charset; if the
	 * encoding is unsupported, send stays empty and nothing is written.
	 */
	public void printText(String data) {
		byte[] send = new byte[0];
		try {
			send = data.toString().getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (send.length != 0) {
			sendBytes(send);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.title_btn_layout:
				finish();
				break;
			//打印
			case R.id.tv_print:
				printOrder();
				break;
			//查看订单详情
			case R.id.tv_screen_detail:
				// Passes the trade number under "orderNo" with type 3 to RecordDetailActivity.
				extras.putString("orderNo",bean.getOut_trade_no());
				extras.putInt("type",3);
				Jump.toActivity(this,RecordDetailActivity.class,extras);
				break;
			default:
				break;
		}
	}
}

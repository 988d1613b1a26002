/*
 * Collects a cash refund amount and a refund reason for the order passed in the intent extras,
 * then submits a refund request. A twelve-key on-screen keypad edits a StringBuffer that is copied
 * into a TextView. The pay button checks the displayed amount against the order price before a
 * confirmation dialog starts an asynchronous form POST. The network callback turns each outcome
 * into a message code (0, 1 or 2) for the Handler, which hides the loading dialog and then shows
 * an error or opens the payment record screen. errorMessage is set in the callback before message
 * 2 is sent, and the handler reads it when that message arrives.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.NewCountAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.BackApplyBean;
import com.ixvetor.dianguanjiaphone.bean.RecordDetailBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BackCashActivity extends BaseActivity implements View.OnClickListener {
	private SharedPreferences prefs;
	private String errorMessage;
	private RecyclerView numberList;
	private List<String> numbers;
	private NewCountAdapter numberAdapter;
	private RecordDetailBean.DataBean bean;
	private LoadingDialog loadingDialog;
	private EditText reasonEdit;
	private TextView titleView;
	private LinearLayout backLayout;
	private LinearLayout deleteBtn;
	private TextView priceView;
	private TextView amountView;
	private TextView cleanBtn;//清空键盘
	private TextView payBtn;
	private TextView confirmBtn;
	private View dialogView;
	private Dialog dialog;
	private TextView cancelBtn;
	/**
	 * Holds the amount being typed and is copied to amountView after each change; the pay button
	 * reads amountView's text, not this buffer.
	 */
	private StringBuffer amountBuffer;
	private String shopId,token;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_back_cash);
		//设置弹出输入法的模式
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// initViews must run before bindListeners, which attaches listeners to the views it looks
		// up; initPrefs fills shopId and token, which are read only when a refund is submitted.
		initViews();
		initPrefs();
		bindListeners();
	}

	private void initViews() {
		amountBuffer = new StringBuffer();
		backLayout= (LinearLayout) findViewById(R.id.title_btn_layout);
		titleView= (TextView) findViewById(R.id.tv_title);
		numbers = buildNumberList();
		numberAdapter = new NewCountAdapter(this, numbers);

		numberList = (RecyclerView) findViewById(R.id.rl_number);
		reasonEdit = (EditText) findViewById(R.id.et_back_reason);
		deleteBtn = (LinearLayout) findViewById(R.id.btn_delete);
		priceView= (TextView) findViewById(R.id.tv_price);
		amountView= (TextView) findViewById(R.id.et_real_price);
		cleanBtn = (TextView) findViewById(R.id.btn_clean);
		payBtn = (TextView) findViewById(R.id.btn_pay);

		numberList.setLayoutManager(new GridLayoutManager(this, 3));
		numberList.setAdapter(numberAdapter);
		titleView.setText("现金退款");
		Bundle extras=getIntent().getExtras();
		if (extras!=null){
			if (extras.getSerializable("bean")!=null){
				bean= (RecordDetailBean.DataBean) extras.getSerializable("bean");
				// The order's paid amount fills both the price label and the editable amount, so
				// the refund defaults to the full payment and keypad edits continue from that
				// text.
				priceView.setText(bean.getPay_money());
				amountBuffer.append(bean.getPay_money());
				amountView.setText(bean.getPay_money());
			}
		}
		numberAdapter.setListener(new NewCountAdapter.OnNewCountClickListener() {
			@Override
			public void onItemClick(int position) {
				// Positions 0 to 11 are the twelve keys from buildNumberList; any other position
				// is ignored.
				if (position <12) {
					appendDigit(position);
					amountView.setText(amountBuffer);
				}
			}
		});
	}

	/**
	 * Maps a keypad position to text: positions 0 to 8 append the digits 1 to 9, 9 appends a
	 * decimal point, 10 appends "0" and 11 appends "00".
	 */
	private void appendDigit(int position) {
		//按键盘位置追加数字或小数点，超出长度时不再追加
		if ((amountBuffer.indexOf(".") != -1) && (amountBuffer.length() - amountBuffer.indexOf(".") > 2)) {
			return;
		}
		String input = amountBuffer.toString();
		if ((amountBuffer.length() == 3) && (input.startsWith("."))) {
			return;
		}
		switch (position) {
			case 9:
				// Only one decimal point is kept, so pressing the point key again does nothing.
				if (amountBuffer.indexOf(".") == -1) {
					amountBuffer.append(".");
				}
				break;
			case 10:
				// Pressing "0" or "00" when the text is exactly "0" or "0.0" is ignored, so "0"
				// cannot become "00".
				if (amountBuffer.toString().equals("0") || amountBuffer.toString().equals("0.0")) {
					return;
				}
				amountBuffer.append("0");
				break;
			case 11:
				if (amountBuffer.toString().equals("0") || amountBuffer.toString().equals("0.0")) {
					return;
				}
				amountBuffer.append("00");
				break;
			case 0:
				amountBuffer.append("1");
				break;
			case 1:
				amountBuffer.append("2");
				break;
			case 2:
				amountBuffer.append("3");
				break;
			case 3:
				amountBuffer.append("4");
				break;
			case 4:
				amountBuffer.append("5");
				break;
			case 5:
				amountBuffer.append("6");
				break;
			case 6:
				amountBuffer.append("7");
				break;
			case 7:
				amountBuffer.append("8");
				break;
			case 8:
				amountBuffer.append("9");
				break;
		}
	}
	//确认退款对话框
	private void showRefundDialog(final String amount){
		if (dialogView==null) {
			dialogView = getLayoutInflater().inflate(R.layout.dialog_delete, null, true);
			dialog = new Dialog(this, R.style.defined_dialog);
			dialog.setContentView(dialogView);
		}
		((TextView) dialogView.findViewById(R.id.tv_delete_title)).setText("是否确定退款？");
		cancelBtn= (TextView) dialogView.findViewById(R.id.tv_cancle);
		confirmBtn= (TextView)dialogView.findViewById(R.id.tv_confirm);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				submitRefund(amount);
				dialog.dismiss();
			}
		});
		//调整dialog背景大小
		Window window = dialog.getWindow();
		window.setGravity(Gravity.TOP);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}
	private void initPrefs() {
		prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
		shopId =SharedPrefsUtils.getString(prefs,"SHOPID");
		token =SharedPrefsUtils.getString(prefs,"TOKEN");
	}
	private void submitRefund(String amount){
		// The same millisecond timestamp is sent as "time" and passed to the signature, so both
		// fields must come from this one value.
		String time=System.currentTimeMillis()+"";
		// The request runs asynchronously; every outcome is passed to handler as a message code
		// instead of updating views inside the callback.
		HttpUtils.postAsync(
				"https://api.shop.example/index/index", new FormEncodingBuilder()
						.add("job", "ixvetor.order.refund.apply")
						.add("shop_id", shopId)
						.add("appid", "YOUR_APP_ID")
						.add("access_token", token)
						.add("time", time)
						.add("trade_type", "Receipt")
						.add("order_no", bean.getOrder_no())
						.add("remark", reasonEdit.getText().toString().trim())
						.add("auto_audit", "1")
						.add("money", amount)
						.add("version", "1.0")
						.add("sign", Md5Utils.sign("ixvetor.order.refund.apply",time))
						.build(), new Callback() {
					@Override
					public void onFailure(Request request, IOException e) {
						handler.sendEmptyMessage(0);
					}
					@Override
					public void onResponse(Response response) {
						try {
							final String json = response.body().string();
							// A body that fails to read or parse, or any exception in
							// handleRefundResponse, ends in the same code 0 as a network failure.
							handleRefundResponse(json);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(0);
						}

					}
				});
	}
	private void bindListeners(){
		backLayout.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		cleanBtn.setOnClickListener(this);
		payBtn.setOnClickListener(this);
	}
	private void handleRefundResponse(String string){
		Gson gson = new Gson();
		BackApplyBean backBean = gson.fromJson(string, BackApplyBean.class);
		// A code of "1" means success. Any other code stores the server's info text for the
		// handler's case 2. A null code throws, and the exception is caught by onResponse, which
		// sends code 0.
		if(backBean.getCode().equals("1")){
			handler.sendEmptyMessage(1);
		}else{
			errorMessage = backBean.getInfo();
			handler.sendEmptyMessage(2);
		}
	}
	/**
	 * Code 0 shows a network error, code 1 opens PayRecordActivity and shows a submitted toast,
	 * and code 2 shows errorMessage; each case first hides the loading dialog.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 0:
					hideLoading();
					ToastUtils.showNetworkError(BackCashActivity.this);
					break;
				case 1:
					hideLoading();
					Jump.toActivity(BackCashActivity.this,PayRecordActivity.class,true);
					Toast.makeText(BackCashActivity.this,"申请已提交",Toast.LENGTH_SHORT).show();
					break;
				case 2:
					hideLoading();
					Toast.makeText(BackCashActivity.this,errorMessage,Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	/**
	 * Builds "1" to "9", ".", "0" and "00" in this order, twelve items whose indexes are the
	 * positions handled by appendDigit.
	 */
	private List<String> buildNumberList() {
		final List<String> items = new ArrayList<>();
		for (int i = 1; i < 10; ++i) {
			items.add(i + "");
		}
		items.add(".");
		items.add("0");
		items.add("00");
		return items;
	}

	private void showLoading(){
		if (loadingDialog==null){
			loadingDialog = LoadingDialog.create(this);
			loadingDialog.setMessage("加载中……");
		}
		loadingDialog.show();
	}
	/**
	 * The field is cleared after dismissal, so the next showLoading creates a new dialog.
	 */
	private void hideLoading(){
		if (loadingDialog!=null){
			loadingDialog.dismiss();
			loadingDialog=null;
		}
	}

	@Override
	public void onClick(View v) {
		String amountString;
		float orderMoney;
		switch (v.getId()){
			case R.id.title_btn_layout:
				finish();
				break;
			case R.id.btn_clean:
				// Clearing replaces the buffer with a new empty one instead of editing the old
				// one.
				amountBuffer=new StringBuffer();
				amountView.setText("");
				break;
			case R.id.btn_delete:
				// Delete removes the last character and does nothing on an empty buffer.
				if (amountBuffer.length() > 0) {
					amountBuffer.deleteCharAt(amountBuffer.length() - 1);
					amountView.setText(amountBuffer);
				}
				break;
			case R.id.btn_pay:
				// A blank reason stops the request before any amount is checked.
				if (reasonEdit.getText().toString().trim().equals("")){
					Toast.makeText(this,"请输入退款原因",Toast.LENGTH_SHORT).show();
				}else {
					amountString = amountView.getText().toString().trim();
					float amount;
					// Empty text or a lone "." counts as 0; other text is parsed as a float, so
					// "12.5" becomes 12.5.
					if (amountString.equals("") || amountString.equals(".")) {
						amount = 0;
					} else {
						amount = Float.valueOf(amountString);
					}
					amountString = priceView.getText().toString().trim();
					if (amountString.equals("") || amountString.equals(".")) {
						orderMoney = 0;
					} else {
						orderMoney = Float.valueOf(amountString);
					}
					// A zero amount is not rejected; it opens the dialog with an empty money
					// value.
					if (amount==0){
						showRefundDialog("");
					}else {
						// Amounts below 0.01 are rejected, and so are amounts above the order
						// price; for example, 12.5 against a price of 10 shows the exceeds-order
						// toast.
						if (amount * 100 < 1) {
							Toast.makeText(this, "金额小于0.01，请重新输入", Toast.LENGTH_SHORT).show();
						} else if (amount > orderMoney) {
							Toast.makeText(this, "退款金额不能大于订单金额", Toast.LENGTH_SHORT).show();
						} else {
							// The money field gets the float's string form, so 12.5f is sent as
							// "12.5".
							showRefundDialog(amount+"");
						}
					}
				}
				break;
		}
	}
}

/*
 * Lets staff return part of an ordered dish. The order's items come in through the intent extras,
 * and tapping an item's refund control stores its position and opens a quantity dialog. Confirming
 * posts the item's detail_id and count to the order server asynchronously. handleResponse runs on
 * the HTTP callback thread and signals the main-thread handler with code 1, 2, 3 or 5.
 * selectedPosition, currentNum, backNum and messageInfo are set before the request or message so
 * the handler can read them.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.OrderRefundAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.BaseBean;
import com.ixvetor.dianguanjiaphone.bean.OrderDetailList;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.PreferenceHelper;
import com.ixvetor.dianguanjiaphone.utils.PrinterManager;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

public class FoodBackActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout titleBackLayout;
	private TextView titleText;
	private List<OrderDetailList> orderDetails;
	private PreferenceHelper userPrefs;
	private TextView backButton;
	private ListView productListView;
	private OrderRefundAdapter productAdapter;
	private String orderNo;
	private String dayNumber,createTime,tableName;
	private SharedPreferences sharedPreferences;
	private String shopId;
	private String accessToken;
	private String requestTime;
	private int backNum;
	private int currentNum;
	private int selectedPosition;
	private String messageInfo;
	/**
	 * Runs on the main thread: 1 is a network or parsing failure, 2 a successful return, 3 a
	 * server message to show, and 5 an expired login.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					ToastUtils.showNetworkError(FoodBackActivity.this);
					break;
				case 2:
					// Example: with currentNum 3, returning 2 leaves quantity "1", while returning
					// all 3 sets it to "0".
					if (backNum == currentNum) {
						orderDetails.get(selectedPosition).setNum("0");
						productAdapter.setOrders(orderDetails);
					} else {
						currentNum = currentNum - backNum;
						orderDetails.get(selectedPosition).setNum(currentNum + "");
						productAdapter.setOrders(orderDetails);
					}
					// A return slip is printed only when the "isBackOrder" preference is on, after
					// the quantity above has already been updated, and gets the returned item and
					// backNum as a string.
					if (userPrefs.getBoolean("isBackOrder", false)) {
						PrinterManager pm = new PrinterManager();
						pm.init(FoodBackActivity.this.getApplicationContext(),
								"", 9100, false, null, 3, orderDetails.get(selectedPosition), tableName, dayNumber, createTime, null, backNum + "");
					}
					Toast.makeText(FoodBackActivity.this, "退菜成功", Toast.LENGTH_LONG).show();
					break;
				case 3:
					Toast.makeText(FoodBackActivity.this, messageInfo, Toast.LENGTH_LONG).show();
					break;
				case 5:
					// Clears the stored token, auto-login flag, credentials and shop before
					// opening LoginActivity.
					SharedPrefsUtils.putString(sharedPreferences, "TOKEN", "");
					SharedPrefsUtils.putBoolean(sharedPreferences, "ISAUTOLOGIN", false);
					SharedPrefsUtils.putString(sharedPreferences, "USERNAME", "");
					SharedPrefsUtils.putString(sharedPreferences, "PASSWORD", "");
					SharedPrefsUtils.putString(sharedPreferences, "SHOPID", "");
					SharedPrefsUtils.putString(sharedPreferences, "SHOPNAME", "");
					Jump.toActivity(FoodBackActivity.this, LoginActivity.class, true);
					Toast.makeText(FoodBackActivity.this, messageInfo, Toast.LENGTH_LONG).show();
					break;
			}
		}
	};
	private void initViews() {
		userPrefs=new PreferenceHelper(this, "initUserData");
		titleBackLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
		titleText = (TextView) findViewById(R.id.tv_title);
		productListView = (ListView) findViewById(R.id.prlv_nomal);
		backButton = (TextView) findViewById(R.id.btn_back);
		titleText.setText("菜品退回");
		Bundle extras = getIntent().getExtras();
		// The adapter is created only when the extras carry a "bean" list; initData relies on it.
		if (extras != null) {
			if (extras.getSerializable("bean") != null) {
				orderDetails = (List<OrderDetailList>) extras.getSerializable("bean");
				orderNo = extras.getString("orderNo");
				dayNumber=extras.getString("day_number","");
				createTime=extras.getString("create_time","");
				tableName=extras.getString("tableName","");
				productAdapter = new OrderRefundAdapter(this, orderDetails);
			}
		}
		productListView.setAdapter(productAdapter);
	}
	View deleteDialogView;
	Dialog deleteDialog;
	private void showDeleteDialog(final int position) {
		// num is the item's current quantity; the stepper starts at that full amount and stays
		// between 1 and it.
		final String num = orderDetails.get(position).getNum();
		if (deleteDialogView == null) {
			deleteDialogView = getLayoutInflater().inflate(
					R.layout.dialog_delete_product, null);
			//初始化视图
			deleteDialog = new Dialog(this, R.style.defined_dialog);
			deleteDialog.setContentView(deleteDialogView);
		}
		ImageView iv_jian = (ImageView) deleteDialogView.findViewById(R.id.iv_jian);
		ImageView iv_jia = (ImageView) deleteDialogView.findViewById(R.id.iv_jia);
		TextView btn_cancle = (TextView) deleteDialogView.findViewById(R.id.btn_cancle);
		final TextView tv_product_num = (TextView) deleteDialogView.findViewById(R.id.tv_product_num);
		final TextView tv_back_num = (TextView) deleteDialogView.findViewById(R.id.btn_back_num);
		tv_product_num.setText(num);
		tv_back_num.setText("退" + num + "份");
		// A one-element array lets the anonymous listeners change the count, and currentNum keeps
		// the quantity at dialog open for the handler's subtraction. Example: with num "3", minus
		// goes 3, 2, 1 and stops, while plus stops at 3.
		final int[] cuNum ={Integer.valueOf(num)};
		final int maxNum = currentNum = cuNum[0];
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				deleteDialog.dismiss();
			}
		});
		iv_jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (cuNum[0] > 1) {
					cuNum[0]--;
					tv_product_num.setText(cuNum[0] + "");
					tv_back_num.setText("退" + cuNum[0] + "份");
				}
			}
		});
		iv_jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (cuNum[0] < maxNum) {
					cuNum[0]++;
					tv_product_num.setText(cuNum[0] + "");
					tv_back_num.setText("退" + cuNum[0] + "份");
				}
			}
		});
		tv_back_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				deleteDialog.dismiss();
				// backNum is set before the request so the handler's success case knows how many
				// were returned.
				backNum = cuNum[0];
				removeProduct(orderDetails.get(position).getDetail_id(), cuNum[0] + "");
			}
		});
		Window window = deleteDialog.getWindow();
		window.setGravity(Gravity.TOP);
		window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		deleteDialog.show();
	}
	private void handleResponse(String json) {
		// Code "1" means success, "-3001" an expired login, anything else a server message;
		// messageInfo is set before sending so the handler can show it.
		BaseBean baseBean = new Gson().fromJson(json,
				BaseBean.class);
		if (baseBean.getCode().equals("1")) {
			handler.sendEmptyMessage(2);
		} else if (baseBean.getCode().equals("-3001")) {
			messageInfo = baseBean.getInfo();
			handler.sendEmptyMessage(5);
		} else {
			messageInfo = baseBean.getInfo();
			handler.sendEmptyMessage(3);
		}
	}
	// 菜品退回
	private void removeProduct(String detail_Id, String num) {
		// The JSON array is built by concatenation, so detail_id 12 and num 2 give
		// [{"detail_id":"12","num":"2"}]; the sign is computed from the job name and the same
		// requestTime sent as "time".
		String msg = "[{\"detail_id\":\"" + detail_Id + "\",\"num\":\"" + num + "\""
				+ "}]";
		requestTime = System.currentTimeMillis() + "";
		RequestBody formBody = new FormEncodingBuilder()
				.add("job", "ixvetor.order.remove.product")
				.add("appid", "YOUR_APP_ID")
				.add("access_token", accessToken)
				.add("time",requestTime)
				.add("version", "1.0").add("shop_id", shopId)
				.add("order_no", orderNo).add("product_remove", msg)
				.add("sign",
						Md5Utils.sign(
								"ixvetor.order.remove.product",
								requestTime)).build();
		HttpUtils.postAsync("https://api.orders.example/index/index", formBody,
				new Callback() {
					@Override
					public void onFailure(Request request, final IOException e) {
						handler.sendEmptyMessage(1);
					}
					@Override
					public void onResponse(Response response)
							throws IOException {
						// Failures while reading or parsing the body are reported like network
						// failures, as code 1.
						try {
							String responseBodyStr = response.body().string();
							handleResponse(responseBodyStr);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1);
						}
					}
				});
	}
	private void initData() {
		// shopId and accessToken are read once here and sent with each return request.
		sharedPreferences = SharedPrefsUtils.getPrefs(getApplicationContext());
		shopId = SharedPrefsUtils.getString(sharedPreferences,"SHOPID");
		accessToken = SharedPrefsUtils.getString(sharedPreferences,"TOKEN");
		// Must run after initViews, which creates productAdapter.
		productAdapter.setListener(new OrderRefundAdapter.OnRefundClickListener() {
			@Override
			public void onRefund(int position) {
				selectedPosition = position;
				showDeleteDialog(position);
			}
		});
	}
	private void setListeners() {
		titleBackLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		// The bottom back button and the title's back area both close the screen.
		switch (view.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.title_btn_layout:
				finish();
				break;
		}
	}
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with MyApplication's activity list before the views are built.
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_food_back);
		initViews();
		initData();
		setListeners();
	}

}

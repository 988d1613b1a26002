/*
 * Loads and lists the urge history of one order. The order number comes from the intent, and a
 * single signed form request fetches the list as soon as the screen opens. The network callback
 * parses the reply and stores the records and message in fields, then posts a numbered message.
 * The handler hides the loading dialog, fills the adapter, switches the empty-state view, or logs
 * the user out on code "-3001". Pull-to-refresh is turned off, so the list loads only once per
 * screen visit.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.ReminderRecordAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.ReminderRecordBean;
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
import java.util.List;

/**
 * 催菜记录
 */

public class ReminderRecordActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView  titleView;
	/**
	 * Its mode is set to DISABLED in initViews, so neither pull gesture triggers a reload.
	 */
	private PullToRefreshListView listView;
	private ReminderRecordAdapter adapter;
	private LinearLayout titleBtnLayout, noDataView;
	private SharedPreferences prefs;
	private String shopId;
	private String accessToken;
	private String message = "";
	private String requestTime;
	/**
	 * Written on the network callback thread and then read in the handler's success branch. It may
	 * be null if the reply carries no data.
	 */
	private List<ReminderRecordBean.DataBean> records;
	private LoadingDialog loadingDialog; //加载等待框

	private void initViews() {
		titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("催菜记录");
		listView =  (PullToRefreshListView) findViewById(R.id.prlv_nomal);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		noDataView = (LinearLayout) findViewById(R.id.no_data);
		adapter = new ReminderRecordAdapter(this);
		listView.setAdapter(adapter);
		// The empty-state view starts hidden and is shown only after a successful reply with no
		// records.
		noDataView.setVisibility(View.GONE);
	}

	/**
	 * Requests the urge list for the given order with status "1". Every outcome, including an
	 * exception while reading or parsing the body, is reported through the handler.
	 */
	private void requestRecords(String orderNo) {
		requestTime = System.currentTimeMillis() + "";
		HttpUtils
				.postAsync(
						"https://api.service.example/index/index",
						new FormEncodingBuilder()
								.add("job", "ixvetor.order.urge.request.list.get")
								.add("shop_id", shopId)
								.add("appid", "YOUR_APP_ID")
								.add("access_token", accessToken)
								.add("time", requestTime)
								.add("status", "1")
								.add("order_no", orderNo)
								.add("version", "1.0")
								.add("sign",
										Md5Utils.sign(
												"ixvetor.order.urge.request.list.get",
												requestTime)).build(),
						new Callback() {

							@Override
							public void onFailure(Request request, IOException e) {
								handler.sendEmptyMessage(1);
							}

							@Override
							public void onResponse(Response response) {
								try {
									String responseString = response
											.body().string();
									handleResponse(responseString);
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(1);
								}
							}
						});
	}

	/**
	 * The request is sent only when the intent has extras. A missing "orderNo" is sent as an empty
	 * string rather than skipped.
	 */
	private void initData() {
		prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
		shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
		accessToken = SharedPrefsUtils.getString(prefs, "TOKEN");
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String orderNo = extras.getString("orderNo", "");
			requestRecords(orderNo);
			// The dialog is shown right after the request is queued. This still works because the
			// reply is handled later, through the handler on the main thread.
			showLoading();
		}
	}

	/**
	 * Success stores the records before posting message 2, so the handler always sees the data
	 * from this reply.
	 */
	private void handleResponse(String responseString) {
		Gson gson = new Gson();
		ReminderRecordBean bean = gson.fromJson(responseString,
				ReminderRecordBean.class);
		if (bean.getCode().equals("1")) {
			records = bean.getData();
			handler.sendEmptyMessage(2);
		} else if (bean.getCode().equals("-3001")) {
			message = bean.getInfo();
			handler.sendEmptyMessage(5);
		} else {
			message = bean.getInfo();
			handler.sendEmptyMessage(3);
		}
	}

	private void setListeners() {
		titleBtnLayout.setOnClickListener(this);
	}
	
	/**
	 * Creates the dialog only once and reuses it until hideLoading dismisses it and clears the
	 * field.
	 */
	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.create(ReminderRecordActivity.this);
			loadingDialog.setMessage("加载中……");
		}
		loadingDialog.show();
	}

	private void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Runs on the main thread, so it is the only place that touches views, toasts and navigation
	 * after a request.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				hideLoading();
				ToastUtils.showNetworkError(ReminderRecordActivity.this);
				break;

			case 2:
				hideLoading();
				// Both a null list and an empty list show the no-data view. For example, a reply
				// with 0 records shows it, and one with 3 records hides it.
				if (records == null) {
					noDataView.setVisibility(View.VISIBLE);
				} else if (records.size() > 0) {
					noDataView.setVisibility(View.GONE);
				} else {
					noDataView.setVisibility(View.VISIBLE);
				}
				// The list, possibly null, is handed to the adapter in every success case, and a
				// success toast is shown even when there are no records.
				adapter.setRecords(records);
				Toast.makeText(ReminderRecordActivity.this, "数据获取成功", Toast.LENGTH_LONG)
				.show();
				break;

			case 3:
				hideLoading();
				Toast.makeText(ReminderRecordActivity.this, message, Toast.LENGTH_LONG)
				.show();
				break;
				
			// Clears the stored token, credentials and shop fields and turns off auto-login. Then
			// it jumps to the login screen and shows the server's message.
			case 5:
				hideLoading();
				// 退出清除用户信息
				SharedPrefsUtils.putString(prefs, "TOKEN", "");
				SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
				SharedPrefsUtils.putString(prefs, "USERNAME", "");
				SharedPrefsUtils.putString(prefs, "PASSWORD", "");
				SharedPrefsUtils.putString(prefs, "SHOPID", "");
				SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
				Jump.toActivity(ReminderRecordActivity.this, LoginActivity.class, true);
				Toast.makeText(ReminderRecordActivity.this, message, Toast.LENGTH_LONG)
						.show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_layout:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * The layout must be set before initViews. initData must follow initViews, because the success
	 * path uses the adapter and the empty-state view that initViews creates.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_nomal_lv);
		initViews();
		initData();
		setListeners();
	}
}

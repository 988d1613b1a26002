/*
 * Shows the dishes of one order, passed in as a serialized list, and lets staff send an urge
 * request for a single dish. Tapping a dish's urge control stores its position, shows a loading
 * dialog and posts a signed form request. The network callback parses the reply and posts a
 * numbered message to the handler, which does all dialog, toast, printing and navigation work. A
 * reply code of "1" counts as success and may print an urge slip. A code of "-3001" clears the
 * stored login and opens the login screen. Any other code shows the server's info text.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.ProductDetailAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.BaseBean;
import com.ixvetor.dianguanjiaphone.bean.OrderDetailList;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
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
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

/**
 * 催菜
 */

public class ReminderActivity extends BaseActivity implements View.OnClickListener {

	private TextView backButton, titleView;
	private ListView listView;
	private ProductDetailAdapter adapter;
	private LinearLayout titleButtonLayout;
	private String shopId;
	private String accessToken;
	private SharedPreferences prefs;
	private PreferenceHelper userPrefs;
	private List<OrderDetailList> orderDetails;
	private String orderNo;
	/**
	 * Row of the most recent urge. The success branch in the handler reads it to pick which dish
	 * to print, so it must be set before the request is sent.
	 */
	private int selectedPosition;
	private LoadingDialog loadingDialog; // 加载等待框
	/**
	 * Info text from the last failed reply. It is written on the network callback and then read by
	 * the handler when it shows the toast.
	 */
	private String message;
	/**
	 * Set fresh for each request and used both as the "time" field and as input to the signature.
	 */
	private String requestTime;
	private String tableName;
	private String dayNumber;
	private String createTime;

	private void initViews() {
		userPrefs = new PreferenceHelper(this, "initUserData");
		titleButtonLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
		titleView = (TextView) findViewById(R.id.tv_title);
		listView = (ListView) findViewById(R.id.prlv_nomal);
		backButton = (TextView) findViewById(R.id.btn_back);
		titleView.setText("催菜");

		// The adapter is built only when a "bean" list is present. Without it the adapter stays
		// null, and initData then skips the urge listener.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getSerializable("bean") != null) {
				orderDetails = (List<OrderDetailList>) extras
						.getSerializable("bean");
				orderNo = extras.getString("orderNo");
				// These three values default to empty strings and are used only for the printed
				// urge slip.
				tableName = extras.getString("tableName","");
				dayNumber = extras.getString("day_number","");
				createTime = extras.getString("create_time","");
				adapter = new ProductDetailAdapter(this, orderDetails);
			}
		}

		listView.setAdapter(adapter);

	}

	/**
	 * Sends one urge for one order detail, with type "Single" and status "1". The callback never
	 * touches views directly. Every outcome is posted to the handler as message 1, 2, 3 or 5.
	 */
	private void requestUrge(String detailId) {
		requestTime = System.currentTimeMillis() + "";
		HttpUtils
				.postAsync(
						"https://api.service.example/index/index",
						new FormEncodingBuilder()
								.add("job", "ixvetor.order.urge.request.add")
								.add("shop_id", shopId)
								.add("appid", "YOUR_APP_ID")
								.add("access_token", accessToken)
								.add("time", requestTime)
								.add("type", "Single")
								.add("status", "1")
								.add("order_no", orderNo)
								.add("detail_id", detailId)
								.add("version", "1.0")
								.add("sign",
										Md5Utils.sign(
												"ixvetor.order.urge.request.add",
												requestTime)).build(),
						new Callback() {

							@Override
							public void onFailure(Request request, IOException e) {
								handler.sendEmptyMessage(1);
							}

							@Override
							public void onResponse(Response response) {
								// A failure while reading the body or parsing the reply is
								// reported the same way as a network failure (message 1), so the
								// loading dialog is still dismissed.
								try {
									String responseString = response.body()
											.string();
									handleResponse(responseString);
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(1);
								}
							}
						});
	}

	/**
	 * Must run after initViews, because it uses the adapter that initViews may create. Shop id and
	 * token are read once here and reused for every urge request.
	 */
	private void initData() {
		prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
		shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
		accessToken = SharedPrefsUtils.getString(prefs, "TOKEN");
		if (adapter != null) {
			adapter.setUrgeListener(new ProductDetailAdapter.UrgeListener() {

				@Override
				public void onUrge(int position) {
					selectedPosition = position;
					showLoading();
					// The list index is used both to remember the row and to look up its
					// detail_id. It assumes the adapter's positions match orderDetails.
					requestUrge(orderDetails.get(position).getDetail_id());
				}
			});
		}
	}

	/**
	 * The "-3001" check comes before the generic failure branch, so that reply logs the user out
	 * rather than only showing a toast.
	 */
	private void handleResponse(String responseString) {
		Gson gson = new Gson();
		BaseBean baseBean = gson.fromJson(responseString, BaseBean.class);
		if (baseBean.getCode().equals("1")) {
			handler.sendEmptyMessage(2);
		} else if (baseBean.getCode().equals("-3001")) {
			message = baseBean.getInfo();
			handler.sendEmptyMessage(5);
		} else {
			message = baseBean.getInfo();
			handler.sendEmptyMessage(3);
		}
	}

	private void setListeners() {
		titleButtonLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	/**
	 * Reuses the existing dialog if one is open, and creates a new one only after hideLoading has
	 * cleared it.
	 */
	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.create(ReminderActivity.this);
			loadingDialog.setMessage("加载中……");
		}
		loadingDialog.show();
	}

	private void hideLoading() {
		// Setting the field to null after dismiss makes a second hide harmless and lets the next
		// showLoading build a fresh dialog.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * This Handler is created when the activity is constructed on the main thread. Messages from
	 * the network callback therefore run on that thread, so they can update the UI.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				hideLoading();
				ToastUtils.showNetworkError(ReminderActivity.this);
				break;
			case 2:
				// Whether to print an urge slip is read from the "initUserData" preferences each
				// time an urge succeeds, so a change to the setting takes effect without reopening
				// this screen.
				Boolean isCuiPrint = userPrefs.getBoolean("isCuiPrint", false);
				hideLoading();
				if (isCuiPrint){
					// Prints the dish at selectedPosition together with the table name, day number
					// and order creation time taken from the intent.
					new PrinterManager().init(getApplicationContext(), "", 9100, false,
							null, 3, orderDetails.get(selectedPosition),
							tableName, dayNumber, createTime,null,null);
				}
				Toast.makeText(ReminderActivity.this, "催菜成功",
						Toast.LENGTH_LONG).show();
				break;

			case 3:
				hideLoading();
				Toast.makeText(ReminderActivity.this, message,
						Toast.LENGTH_LONG).show();
				break;

			// Blanks the token, credentials and shop fields and turns off auto-login. Then it
			// opens the login screen and shows the server's message.
			case 5:
				hideLoading();
				// 退出清除用户信息
				SharedPrefsUtils.putString(prefs, "TOKEN", "");
				SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
				SharedPrefsUtils.putString(prefs, "USERNAME", "");
				SharedPrefsUtils.putString(prefs, "PASSWORD", "");
				SharedPrefsUtils.putString(prefs, "SHOPID", "");
				SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
				Jump.toActivity(ReminderActivity.this, LoginActivity.class, true);
				Toast.makeText(ReminderActivity.this, message,
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.title_btn_layout:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Registers the activity with the application before building views. The order initViews,
	 * initData, setListeners matters because each step uses fields set by the one before.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_food_back);
		initViews();
		initData();
		setListeners();
	}
}

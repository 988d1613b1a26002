/*
 * Shows the cart passed in from DianZongGuanActivity as an expandable list, lets staff change
 * quantities, table, VIP member, head count and remark, then submits the order over HTTP. onCreate
 * runs initViews (views plus intent extras), then initData (builds cartProducts from productList,
 * wires quantity callbacks, totals the cart), then bindClickListeners. The confirm button calls
 * submitOrder, whose callback goes through handleSubmitResult, then loadOrderDetail,
 * handleOrderDetailResponse and parseOrderDetail. OkHttp callbacks only set fields and send
 * handler messages, and the handler does the UI work on the main thread. Leaving the screen sends
 * the edited productList and form fields back to DianZongGuanActivity.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.ProductExpandableAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.database.StanderDao;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.OrderDetailBean;
import com.ixvetor.dianguanjiaphone.bean.OrderDetailList;
import com.ixvetor.dianguanjiaphone.bean.OrderDetailListBean;
import com.ixvetor.dianguanjiaphone.bean.OrderNumBean;
import com.ixvetor.dianguanjiaphone.bean.ProductBean;
import com.ixvetor.dianguanjiaphone.bean.SpecificationsBean;
import com.ixvetor.dianguanjiaphone.bean.StanderBeanDetail;
import com.ixvetor.dianguanjiaphone.bean.TextbeanDetail;
import com.ixvetor.dianguanjiaphone.bean.VIPListBean;
import com.ixvetor.dianguanjiaphone.ui.CustomExpandableListView;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.PreferenceHelper;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.PreferenceListStore;
import com.ixvetor.dianguanjiaphone.utils.OrderLabelUtils;
import com.ixvetor.dianguanjiaphone.utils.PrinterManager;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the click listener for the views registered in bindClickListeners, and
 * onClick tells them apart by view id.
 */
public class DZGOrderDetailActivity extends BaseActivity implements OnClickListener {

	private ImageView backImage;          // 返回
	private TextView titleText;           // 标题
	private TextView rightText;           // 右上角文本
	private ImageView  rightImage;         // 右上角向上的半角形
	private RelativeLayout remarkLayout;  // 整单备注部分
	private CustomExpandableListView detailList;// 列表

	/**
	 * Cart handed over under the "ListOrder" extra and handed back on exit. The quantity callbacks
	 * edit it in place, removing type "1" items and changing StanderBeanDetail counts, so the
	 * previous screen gets the edited state.
	 */
	private List<ProductBean> productList; // 菜品列表
	private StanderDao dbHelper;
	private ProductExpandableAdapter productAdapter;
	// 最后根据价格选择整理好后将不同价格的 同一个菜品放到集合中
	private List<ProductBean> cartProducts;

	private TextView confirmButton;
	private SharedPreferences prefs;
	private String shopId;
	private String token;
	private String timestamp;
	/**
	 * Carries results from OkHttp callback threads to the main thread. 1 is a network or read
	 * failure, 2 an order created, 3 a server error, 4 an expired login, 5 the order detail loaded
	 * and 6 the detail failing. It is created while the activity is built on the main thread, so
	 * it posts to that thread's looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					hideLoading();
					ToastUtils.showNetworkError(DZGOrderDetailActivity.this);
					break;
				case 2:
					// orderNo was set by handleSubmitResult before this message was sent. The
					// loading dialog stays up until message 1, 5 or 6 hides it.
					loadOrderDetail(orderNo);
					Toast.makeText(DZGOrderDetailActivity.this, "提交成功",
							Toast.LENGTH_SHORT).show();
					List<ProductBean> zidingyilist = (List<ProductBean>) cache.getList("orderList");
					if (zidingyilist != null)
						cache.putList("orderList", null);
					// Clears the cached "orderList" and the HasProduct flag so the ordering screen
					// starts with an empty cart after a successful submit.
					cache.putList("orderList", null);
					settings.putBoolean("HasProduct", false);
					break;
				case 3:
					hideLoading();
					String info3 = (String) msg.obj;
					// Shows the message field, which handleSubmitResult fills from the server's
					// info before sending 3.
					Toast.makeText(DZGOrderDetailActivity.this, message,
							Toast.LENGTH_LONG).show();
					break;
				case 4:
					hideLoading();
					// The server answered -3001. Stored token, auto-login flag and credentials are
					// wiped so the login screen cannot log straight back in, then the app jumps to
					// LoginActivity.
					SharedPrefsUtils.putString(prefs, "TOKEN", "");
					SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
					SharedPrefsUtils.putString(prefs, "USERNAME", "");
					SharedPrefsUtils.putString(prefs, "PASSWORD", "");
					SharedPrefsUtils.putString(prefs, "SHOPID", "");
					SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
					Jump.toActivity(DZGOrderDetailActivity.this, LoginActivity.class, true);
					Toast.makeText(DZGOrderDetailActivity.this, message,
							Toast.LENGTH_LONG).show();
					break;
				case 5:
					hideLoading();
					// Printing happens only when the "zidongdanyin" setting is on, and it uses the
					// response parsed by parseOrderDetail.
					if (settings.getBoolean("zidongdanyin", false)) {
						new PrinterManager().init(
								getApplicationContext(),
								"",
								9100,
								false, orderDetailResponse, 1, null, null, null, "", null, null
						);
					}
					// orderDetail was assigned in handleOrderDetailResponse just before message 5,
					// so the next screen receives the fresh server copy of the order.
					extraBundle.putSerializable("orderBean",orderDetail);
					Jump.toActivity(DZGOrderDetailActivity.this, OrderDetailActivity.class,
							extraBundle,true);
					break;
				case 6:
					hideLoading();
					// The print failure toast appears only when auto printing is enabled.
					// Otherwise the dialog just closes and the user stays on this screen.
					if (settings.getBoolean("zidongdanyin", false))
						Toast.makeText(DZGOrderDetailActivity.this, "打印失败",
								Toast.LENGTH_LONG).show();
					break;
			}
		}
	};
	/**
	 * Gson result of the order submission, read by handleSubmitResult.
	 */
	private OrderNumBean orderNumResult;
	/**
	 * Order number returned on a successful submit and used to fetch the full order.
	 */
	private String orderNo;
	private TextView totalText;

	// 餐台剔除之类
	private ImageView tableCloseImage;
	private TextView tableText;
	private RelativeLayout tableLayout;
	private TextView tableDetailText;
	LoadingDialog loadingDialog;
	private String remarkText = "";
	private String message;
	/**
	 * Running total for non-members. updateTotal changes it by one unit price at a time, and
	 * recalcTotals rebuilds it from scratch.
	 */
	private double totalAmount = 0;
	/**
	 * Total used when isVipMode is true. recalcTotals sums the same unit prices into it, and
	 * submitOrder sends it instead of totalAmount.
	 */
	private double totalVipAmount = 0;
	/**
	 * True while a member is attached, either from a non-empty mem_id extra or a VIP picked in the
	 * search screen. It decides which total is shown and submitted.
	 */
	private boolean isVipMode = false;
	private RelativeLayout vipLayout;// 选择vip
	private TextView vipText;
	private ImageView vipCloseImage;
	private String vipMobile;
	private LinearLayout titleBtnLayout;// title线性布局对象
	private EditText peopleNumInput;
	private TextView messageText;
	private LinearLayout chooseLayout;
	private LinearLayout vipChooseLayout;// vip选择布局对象
	private RelativeLayout vipChooseContainer;// vip选择点击布局
	private RelativeLayout vipPanel;
	private View blankView;// 空白点击区域
	private TextView countText;
	private ImageView rightImage2;
	private String tableName;

	boolean printAll;
	boolean printSingle;
	Bundle extraBundle = new Bundle();
	private OrderDetailListBean orderDetailResponse;
	/**
	 * Sent as mem_id on submit; an empty string means no member.
	 */
	private String memberId = "";
	private PreferenceListStore cache;
	private String peopleNum;
	private String vipName;
	private String remark;
	/**
	 * Table id returned by TablePlatformActivity under "table_num". The table name shown in
	 * tableDetailText is kept separately.
	 */
	private String tableNumber="";
	/**
	 * Read from the "type" extra and defaults to 1 when absent.
	 */
	private int orderType = 1;//点单部传递的值
	private int dzgType;
	private List<OrderDetailList> orderDetails;
	private OrderDetailBean orderDetail;
	private PreferenceHelper settings;
	/**
	 * Connected in onStart and disconnected in onStop around the App Indexing start and end calls.
	 */
	private GoogleApiClient apiClient;

	/**
	 * JSONObject.quote wraps the text in double quotes and escapes quotes, backslashes and control
	 * characters. Dropping the first and last character leaves just the escaped body, because
	 * buildProductsJson writes its own quotes. Example: a"b is quoted as "a\"b", so a\"b is
	 * returned.
	 */
	private static String escapeJson(String s) {
		String quoted = JSONObject.quote(s);
		return quoted.substring(1, quoted.length() - 1);
	}

	/**
	 * Builds the products JSON array by hand, one object per cart row, with every value written as
	 * a string. Type "2" rows take their price from the bean and their specification and natures
	 * from mMapAdapter. Other rows take specification id, price and name from the first
	 * SpecificationsBean and send an empty natureList.
	 */
	private String buildProductsJson(List<ProductBean> productList) {
		StringBuilder productsJson = new StringBuilder();
		productsJson.append("[");
		for (int i = 0; i < productList.size(); i++) {

			productsJson.append("{");
			productsJson.append("\"id\":");
			productsJson.append("\"" + productList.get(i).getProduct_id()
					+ "\",");
			productsJson.append("\"name\":");
			productsJson.append("\"" + escapeJson(productList.get(i).getName()) + "\",");
			productsJson.append("\"product_type\":");
			productsJson.append("\"" + productList.get(i).getProduct_type()
					+ "\",");
			productsJson.append("\"is_modify_price\":");
			// Fixed values: the price is never flagged as modified.
			productsJson.append("\"0\",");
			productsJson.append("\"num\":");
			productsJson.append("\"" + productList.get(i).getOrdercount()
					+ "\",");
			// 带规格和属性的菜品
			if (productList.get(i).getProduct_type().equals("2")) {
				productsJson.append("\"price\":");
				productsJson.append("\"" + productList.get(i).getPrice()
						+ "\",");
				// Entries other than "规格" go into two parallel lists, so key.get(j) and
				// value.get(j) describe the same nature. The map's iteration order decides the
				// order in nature_name and natureList.
				Map<String, TextbeanDetail> listTextbeanDetail = productList
						.get(i).getmMapAdapter();
				List<String> key = new ArrayList<String>();
				List<TextbeanDetail> value = new ArrayList<TextbeanDetail>();
				Iterator iter = listTextbeanDetail.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					// The "规格" entry becomes specification_name and specification_id. If the map
					// has no such key, this item carries neither field.
					if (!entry.getKey().equals("规格")) {
						key.add((String) entry.getKey());
						value.add((TextbeanDetail) entry.getValue());
					} else {
						productsJson.append("\"specification_name\":");
						productsJson.append("\""
								+ escapeJson(((TextbeanDetail) entry.getValue()).getName())
								+ "\",");
						productsJson.append("\"specification_id\":");
						productsJson.append("\""
								+ ((TextbeanDetail) entry.getValue()).getId()
								+ "\",");
					}
				}
				productsJson.append("\"nature_name\":");
				productsJson.append("\"");
				// Joins the nature keys with commas and no trailing comma: keys [x, y] give "x,y",
				// and no keys give "".
				for (int j = 0; j < key.size(); j++) {
					if (j == key.size() - 1) {
						productsJson.append(escapeJson(key.get(j)));
					} else {
						productsJson.append(escapeJson(key.get(j)) + ",");
					}
				}
				productsJson.append("\",");
				productsJson.append("\"natureList\":");
				productsJson.append("[");
				// One object per nature, in the same order as nature_name. The comma is left off
				// the last one so the array stays valid.
				for (int j = 0; j < key.size(); j++) {
					productsJson.append("{\"id\":");
					productsJson.append("\"" + value.get(j).getId() + "\",");
					productsJson.append("\"value\":");
					productsJson.append("\"" + escapeJson(value.get(j).getValue()) + "\",");
					productsJson.append("\"name\":");
					productsJson.append("\"" + escapeJson(value.get(j).getName()) + "\"");
					if (j == key.size() - 1) {
						productsJson.append("}");
					} else {
						productsJson.append("},");
					}
				}
				productsJson.append("],");
			} else {
				productsJson.append("\"natureList\":");
				productsJson.append("[],");
				productsJson.append("\"specification_id\":");
				// Assumes the product has at least one specification, because get(0) is read
				// without a size check.
				productsJson.append("\""
						+ ((SpecificationsBean) productList.get(i).getSpecifications().get(0)).getId()
						+ "\",");
				productsJson.append("\"price\":");
				productsJson.append("\""
						+ ((SpecificationsBean) productList.get(i).getSpecifications().get(0))
								.getPrice() + "\",");
				productsJson.append("\"specification_name\":");
				productsJson.append("\""
						+ escapeJson(((SpecificationsBean) productList.get(i).getSpecifications().get(0))
								.getName()) + "\",");
			}
			productsJson.append("\"remark\":");
			productsJson.append("\"\",");
			productsJson.append("\"original_price\":");
			productsJson.append("\"\",");
			productsJson.append("\"box_num\":");
			productsJson.append("\"0\",");
			productsJson.append("\"box_price\":");
			// The last object closes without a comma. An empty cart produces "[]".
			if (i == productList.size() - 1) {
				productsJson.append("\"0\"}");
			} else {
				productsJson.append("\"0\"},");
			}

		}
		productsJson.append("]");
		// Logs the full payload before it is sent.
		Log.i("*********", productsJson.toString());
		return productsJson.toString();
	}

	/**
	 * Adjusts totalAmount by one unit of the row's price: type 1 adds it, -1 subtracts it, and any
	 * other value changes nothing. Type "2" rows use their own price (the detail price set in
	 * buildCartProducts); other rows use the first specification's price. Example: total 30 with
	 * unit price 12.5 and type 1 becomes 42.5. Only totalAmount changes here, and submitOrder
	 * recalculates both totals before sending.
	 */
	private void updateTotal(int type, int index) {
		double price = Double.parseDouble(cartProducts.get(index).product_type
				.equals("2") ? cartProducts.get(index).getPrice()
				: ((SpecificationsBean) cartProducts.get(index).getSpecifications().get(0)).getPrice());
		if (type == 1) {
			totalAmount = OrderLabelUtils.addMoney(totalAmount, price);
		} else if (type == -1) {
			totalAmount = OrderLabelUtils.subtractMoney(totalAmount, price);
		}

		// countText copies totalText including the "￥" prefix, whereas recalcTotals writes the
		// bare number to countText.
		totalText.setText("￥" + totalAmount);// 计价单位

		countText.setText(totalText.getText().toString());
	}

	/**
	 * Runs on the OkHttp callback thread, so it only stores fields and sends handler messages.
	 * Code "1" stores the order number and sends 2, "-3001" sends 4 so the user logs out, and any
	 * other code sends 3 with the server's info. A parse failure throws into onResponse's catch,
	 * which sends 3.
	 */
	private void handleSubmitResult(String response) {
		Gson gson = new Gson();
		this.orderNumResult = (OrderNumBean) gson.fromJson(response,
				OrderNumBean.class);
		if (this.orderNumResult.getCode().equals("1")) {
			this.orderNo = this.orderNumResult.getOrder_no();
			this.handler.sendEmptyMessage(2);
			return;
		}
		if (this.orderNumResult.getCode().equals("-3001")) {
			this.message = this.orderNumResult.getInfo();
			this.handler.sendEmptyMessage(4);
			return;
		}
		this.message = this.orderNumResult.getInfo();
		this.handler.sendEmptyMessage(3);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lands outside its
	 * on-window rectangle. It returns false for null or other views. Edges are exclusive. Example:
	 * a field at (100,200) sized 300x50 gives false for a touch at (150,220) and true for one at
	 * (50,220) or exactly at x=100.
	 */
	private boolean isTouchOutsideEditText(View v, MotionEvent event) {
		boolean outside = false;
		if (v != null && (v instanceof EditText)) {
			int[] loc = new int[] { 0, 0 };
			v.getLocationInWindow(loc);
			int left = loc[0];
			int top = loc[1];
			int bottom = v.getHeight() + top;
			int right = left + v.getWidth();
			outside = true;
			if ((event.getX() > left)
					&& ((event.getX() < right))
					&& ((event.getY() > top))
					&& ((event.getY() < bottom))) {
				outside = false;
			}
		}
		return outside;
	}

	/**
	 * Must run before initData, which needs productList from the extras and the total text views
	 * found here. Listeners that start other screens or return to DianZongGuanActivity are
	 * attached inline; the rest go through bindClickListeners.
	 */
	private void initViews() {
		this.cache = new PreferenceListStore(this, "dgj");
		this.settings = new PreferenceHelper(this, "initUserData");

		// Print preferences read from the "initUserData" store.
		printAll = settings.getBoolean("PrintAll", false);
		printSingle = settings.getBoolean("PrintSingle", false);
		this.backImage = (ImageView) findViewById(R.id.im_back);
		this.titleText = (TextView) findViewById(R.id.tv_title);
		this.rightImage2 = (ImageView) findViewById(R.id.im_right2);
		this.rightImage = (ImageView) findViewById(R.id.im_right);
		this.rightText = (TextView) findViewById(R.id.tv_right);
		this.vipCloseImage = (ImageView) findViewById(R.id.iv_vip_close);
		this.chooseLayout = (LinearLayout) findViewById(R.id.ll_choose_layout);
		this.vipChooseLayout = (LinearLayout) findViewById(R.id.ll_choose_vip);
		this.vipChooseContainer = (RelativeLayout) findViewById(R.id.rl_choose_vip);
		this.vipPanel = (RelativeLayout) findViewById(R.id.rl_vip_layout);
		this.tableCloseImage = (ImageView) findViewById(R.id.iv_table_close);
		this.tableText = (TextView) findViewById(R.id.tv_table);
		this.detailList = (CustomExpandableListView) findViewById(R.id.lv_detail);
		// Draws the dash line view with a software layer, which dashed shapes commonly need for
		// their dashes to show.
		findViewById(R.id.dash_line).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		this.vipPanel.setVisibility(View.GONE);
		this.rightImage.setImageResource(R.mipmap.up);
		this.blankView = findViewById(R.id.blank_view);

		this.rightText.setText("选择优惠");
		this.titleText.setText("点单详情");
		this.dzgType = this.settings.getInt("DZGType");
		// The table close icon is shown only while a table name is displayed. The same check
		// repeats whenever a table is picked or cleared.
		this.tableDetailText = (TextView) findViewById(R.id.tv_table_detail);
		//判断是否有值，有值才能显示出来
		if(this.tableDetailText.getText().toString().trim().equals("")){
			this.tableCloseImage.setVisibility(View.GONE);
		}else{
			this.tableCloseImage.setVisibility(View.VISIBLE);
		}

		this.tableLayout = (RelativeLayout) findViewById(R.id.rl_table);
		this.peopleNumInput = (EditText) findViewById(R.id.et_num);
		this.messageText = (TextView) findViewById(R.id.et_message);
		this.totalText = (TextView) findViewById(R.id.tv_total_detail);
		this.confirmButton = (TextView) findViewById(R.id.btn_conform);
		// The loading dialog is shown before the request starts; the handler hides it on the
		// outcome.
		this.confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View mView) {
				DZGOrderDetailActivity.this.showLoading();
				DZGOrderDetailActivity.this.submitOrder();
			}
		});

		this.vipText = (TextView) findViewById(R.id.tv_vip_detail);
		this.vipLayout = (RelativeLayout) findViewById(R.id.rl_vip_layout);
		this.remarkLayout = (RelativeLayout) findViewById(R.id.rl_zhengdanbeizhu);
		// Opens the remark editor pre-filled with the current text. Request code 14 is handled in
		// onActivityResult.
		this.remarkLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View mView) {
				Intent intent = new Intent(DZGOrderDetailActivity.this,
						RemarksActivity.class);
				intent.putExtra("remarkinfo", DZGOrderDetailActivity.this.messageText
						.getText().toString().trim());
				DZGOrderDetailActivity.this.startActivityForResult(intent, 14);
			}
		});
		this.countText = (TextView) findViewById(R.id.text_count);
		this.titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
		// Packs productList and the current form state under the same keys read from the extras
		// below, restarts DianZongGuanActivity and finishes, so the ordering screen resumes with
		// the edited cart.
		this.backImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View mView) {
				Intent intent = new Intent(DZGOrderDetailActivity.this,
						DianZongGuanActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("ListOrder",
						(Serializable) DZGOrderDetailActivity.this.productList);
				bundle.putString("table", DZGOrderDetailActivity.this.tableDetailText
						.getText().toString().trim());
				bundle.putString("num", DZGOrderDetailActivity.this.peopleNumInput
						.getText().toString().trim());
				bundle.putString("vip", DZGOrderDetailActivity.this.vipText
						.getText().toString().trim());
				bundle.putString("mem_id", DZGOrderDetailActivity.this.memberId);
				bundle.putString("num_table",DZGOrderDetailActivity.this.tableNumber);
				bundle.putString("remark", DZGOrderDetailActivity.this.remarkText);
				intent.putExtras(bundle);
				DZGOrderDetailActivity.this.startActivity(intent);

				DZGOrderDetailActivity.this.finish();

			}
		});
		// The whole title area behaves exactly like the back icon.
		this.titleBtnLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View mView) {
				Intent intent = new Intent(DZGOrderDetailActivity.this,
						DianZongGuanActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("ListOrder",
						(Serializable) DZGOrderDetailActivity.this.productList);
				bundle.putString("table", DZGOrderDetailActivity.this.tableDetailText
						.getText().toString().trim());
				bundle.putString("num", DZGOrderDetailActivity.this.peopleNumInput
						.getText().toString().trim());
				bundle.putString("vip", DZGOrderDetailActivity.this.vipText
						.getText().toString().trim());
				bundle.putString("mem_id", DZGOrderDetailActivity.this.memberId);
				bundle.putString("num_table",DZGOrderDetailActivity.this.tableNumber);
				bundle.putString("remark", DZGOrderDetailActivity.this.remarkText);
				intent.putExtras(bundle);
				DZGOrderDetailActivity.this.startActivity(intent);
				
				DZGOrderDetailActivity.this.finish();
			}
		});

			// initData reads productList without a null check, so this screen expects to be
			// started with a "ListOrder" extra.
			Bundle b = this.getIntent().getExtras();
			if (b != null) {
				this.productList = (List<ProductBean>) b.getSerializable("ListOrder");
				this.tableName = b.getString("table", "");//表号
				this.peopleNum = b.getString("num", "");
				this.vipName = b.getString("vip", "");
				this.memberId = b.getString("mem_id", "");
				// VIP mode follows from whether a member id came in, which decides which total is
				// summed and sent.
				this.isVipMode = !this.memberId.equals("");
				this.remark = b.getString("remark", "");
				this.tableNumber = b.getString("num_table", "");
				this.orderType = b.getInt("type", 1);
				// Empty extras leave the layout's own text in place.
				if (!this.tableName.equals("")) {
					this.tableDetailText.setText(this.tableName);
				}
				if (!this.peopleNum.equals("")) {
					this.peopleNumInput.setText(this.peopleNum);
				}
				if (!this.vipName.equals("")) {
					vipLayout.setVisibility(View.VISIBLE);
					this.vipText.setText(this.vipName);
				}
				if (!this.remark.equals("")) {
					this.messageText.setText(this.remark);
					// remarkText is the value submitted; messageText only displays it.
					this.remarkText = this.remark;
				}
			}
	}

	/**
	 * Posts the fullinfo job for one order. The signature is derived by Md5Utils from the job name
	 * and a fresh timestamp stored in the shared timestamp field. A network failure or an
	 * exception while reading or handling the body sends message 1.
	 */
	private void loadOrderDetail(String orderNum) {
		this.timestamp = "" + System.currentTimeMillis();
		HttpUtils.postAsync("https://api.ordering-service.example/index" + "/index",
				new FormEncodingBuilder()
						.add("job", "ixvetor.order.fullinfo.get")
						.add("shop_id", shopId).add("order_no", orderNum)
						.add("appid", "YOUR_APP_ID")
						.add("access_token", token)
						.add("time", this.timestamp)
						.add("version", "1.0")
						.add("sign",
								Md5Utils.sign("ixvetor.order.fullinfo.get",
										this.timestamp)).build(), new Callback() {
					@Override
					public void onFailure(Request request, IOException exception) {
						handler.sendEmptyMessage(1);
					}

					@Override
					public void onResponse(Response response) {
						try {
							// Reads the body on the callback thread. handleOrderDetailResponse
							// then answers with message 5 or 6.
							String resData = response.body().string();
							DZGOrderDetailActivity.this
									.handleOrderDetailResponse(resData);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1);
							return;
						}
					}
				});
	}

	/**
	 * Loads the spec DAO, shop id and token, expands productList into cartProducts, removes
	 * zero-quantity rows, attaches the adapter and its quantity callbacks, then totals the cart.
	 */
	private void initData() {
		this.dbHelper = new StanderDao(getApplicationContext());
		this.prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
		this.cartProducts = new ArrayList<ProductBean>();
		this.shopId = SharedPrefsUtils.getString(this.prefs, "SHOPID");
		this.token = SharedPrefsUtils.getString(this.prefs, "TOKEN");
		this.buildCartProducts();
		// Zero-count indices are collected first and removed from highest to lowest so earlier
		// removals don't shift the pending ones. Example: zeros [1,3] removes row 3, then row 1.
		List<Integer> zeros = new ArrayList<Integer>();
		for (int i = 0; i < this.cartProducts.size(); i++) {
			if (this.cartProducts.get(i).getOrdercount() == 0) {
				zeros.add(i);
			}
		}
		for (int i = zeros.size() - 1; i >= 0; i--) {
			this.cartProducts.remove(this.cartProducts.get(zeros.get(i)));
		}
		this.productAdapter = new ProductExpandableAdapter(this,
				this.cartProducts);
		this.detailList.setAdapter(this.productAdapter);
		// Going by the code, onAddClick lowers a row's quantity and onDeleteClick raises it.
		this.productAdapter
				.setListener(new ProductExpandableAdapter.OnGroupButtonClickListener() {

					@Override
					public void onAddClick(TextView countText, int position) {
						if (cartProducts != null
								&& cartProducts.get(position) != null) {
							// Taking a row from 1 to 0 removes it completely. A type "2" row also
							// loses its StanderBeanDetail, matched by name against newCode, from
							// the source product, so productList no longer lists that spec.
							if (cartProducts.get(position).getOrdercount() == 1) {
								cartProducts.get(position).setOrdercount(0);
								if (cartProducts.get(position).product_type
										.equals("2")) {
									for (int i = 0; i < productList.size(); i++) {
										ProductBean bean = productList.get(i);
										if (bean.getProduct_id().equals(
												cartProducts.get(position)
														.getProduct_id())) {
											List<StanderBeanDetail> details = bean
													.getStanderBeanDetails();
											for (int j = 0; j < details.size(); j++) {
												StanderBeanDetail detail = details
														.get(j);
												if (detail.name
														.equals(cartProducts.get(position).newCode)) {
													details.remove(detail);
												}
											}
										}
									}
								}
								if (cartProducts.get(position).product_type
										.equals("1")) {
									// A type "1" cart row is the same object held in productList
									// (buildCartProducts adds it directly), so this drops it from
									// the list sent back.
									productList.remove(cartProducts
											.get(position));
								}
								// The total is updated before the row is removed, because
								// updateTotal reads the row at this position.
								updateTotal(-1, position);
								countText.setText(""
										+ cartProducts.get(position)
												.getOrdercount());
								cartProducts.remove(cartProducts.get(position));
							} else {
								// A quantity that is already zero or negative is left alone and
								// nothing is redrawn.
								if (cartProducts.get(position).getOrdercount() == 0
										|| cartProducts.get(position)
												.getOrdercount() < 0) {
									return;
								}
								// 同步对应规格的数量
								if (cartProducts.get(position).product_type
										.equals("2")) {
									// Type "2" cart rows are new beans built from the details, so
									// the matching detail's count is lowered separately to keep
									// productList in step.
									for (int i = 0; i < productList.size(); i++) {
										ProductBean bean = productList.get(i);
										if (bean.getProduct_id().equals(
												cartProducts.get(position)
														.getProduct_id())) {
											List<StanderBeanDetail> details = bean
													.getStanderBeanDetails();
											for (int j = 0; j < details.size(); j++) {
												StanderBeanDetail detail = details
														.get(j);
												if (detail.name
														.equals(cartProducts
																.get(position).newCode)) {
													detail.setCountNums(detail
															.getCountNums() - 1);
												}
											}
										}
									}
								}
								// One unit comes off the row, and its price comes off the total.
								cartProducts.get(position).setOrdercount(
										cartProducts.get(position)
												.getOrdercount() - 1);
								updateTotal(-1, position);
								countText.setText(""
										+ cartProducts.get(position)
												.getOrdercount());
							}
							productAdapter.replaceProducts(cartProducts);
						}

					}

					@Override
					public void onDeleteClick(TextView countText, int position) {
						// Raises the quantity by one. For type "2" rows the matching detail count
						// is raised too. Other rows share their object with productList, so the
						// new count is visible there directly.
						if (cartProducts.get(position).product_type
								.equals("2")) {
							for (int i = 0; i < productList.size(); i++) {
								ProductBean bean = productList.get(i);
								if (bean.getProduct_id().equals(
										cartProducts.get(position)
												.getProduct_id())) {
									List<StanderBeanDetail> details = bean
											.getStanderBeanDetails();
									for (int j = 0; j < details.size(); j++) {
										StanderBeanDetail detail = details
												.get(j);
										if (detail.name.equals(cartProducts
												.get(position).newCode)) {
											detail.setCountNums(detail
													.getCountNums() + 1);
										}
									}
								}
							}
						}
						cartProducts.get(position).setOrdercount(
								cartProducts.get(position).getOrdercount() + 1);
						countText.setText(""
								+ cartProducts.get(position).getOrdercount());
						// Example: a row at 2 × 12.5 goes to 3, and the total grows by 12.5.
						updateTotal(1, position);
						productAdapter.setProducts(cartProducts);
					}
				});
		// recalcTotals writes both totals, then countText is overwritten with totalText's
		// "￥"-prefixed value.
		recalcTotals();
		countText.setText(totalText.getText().toString());

	}

	/**
	 * A JSON error while parsing sends 6. A response with code "1" stores the order and its detail
	 * rows, then sends 5 so the handler prints and moves on. Any other code sends 6.
	 */
	private void handleOrderDetailResponse(String response) {
		try {
			this.parseOrderDetail(response);
		} catch (JSONException e) {
			e.printStackTrace();
			this.handler.sendEmptyMessage(6);
			return;
		}
		if (this.orderDetailResponse.code.equals("1")) {
			this.orderDetail = this.orderDetailResponse.data;
			this.orderDetails = this.orderDetail.detail;
			this.handler.sendEmptyMessage(5);
			return;
		}
		this.handler.sendEmptyMessage(6);
	}

	/**
	 * Must run after initViews has found these views. All of them are handled in onClick.
	 */
	private void bindClickListeners() {
		this.rightText.setOnClickListener(this);

		this.blankView.setOnClickListener(this);
		this.rightImage.setOnClickListener(this);
		this.vipChooseContainer.setOnClickListener(this);
		this.tableText.setOnClickListener(this);
		this.tableDetailText.setOnClickListener(this);
		this.tableCloseImage.setOnClickListener(this);
		this.vipCloseImage.setOnClickListener(this);
	}

	/**
	 * Every field is read with getString, so a missing key throws JSONException and
	 * handleOrderDetailResponse sends message 6. combos_json arrives as a string containing a JSON
	 * array and is parsed in its own step.
	 */
	private void parseOrderDetail(String response) throws JSONException {
		this.orderDetailResponse = new OrderDetailListBean();
		JSONObject mResponse = new JSONObject(response);
		this.orderDetailResponse.setCode(mResponse.getString("code"));
		JSONObject data = mResponse.getJSONObject("data");
		OrderDetailBean orderDetail = new OrderDetailBean();
		orderDetail.setAddress(data.getString("address"));
		orderDetail.setAppointment_time(data.getString("appointment_time"));
		orderDetail.setCancel_time(data.getString("cancel_time"));
		orderDetail.setCancel_type(data.getString("cancel_type"));
		orderDetail.setConfirm_time(data.getString("confirm_time"));
		orderDetail.setCreate_time(data.getString("create_time"));
		orderDetail.setDay_number(data.getString("day_number"));
		orderDetail.setFailure_time(data.getString("failure_time"));
		orderDetail.setFinish_time(data.getString("finish_time"));
		orderDetail.setLat(data.getString("lat"));
		orderDetail.setLon(data.getString("lon"));
		orderDetail.setMemo(data.getString("memo"));
		orderDetail.setMobile(data.getString("mobile"));
		orderDetail.setName(data.getString("name"));
		orderDetail.setOrder_amt(data.getString("order_amt"));
		orderDetail.setOrder_nature(data.getString("order_nature"));
		orderDetail.setOrder_no(data.getString("order_no"));
		orderDetail.setOrder_score(data.getString("order_score"));
		orderDetail.setOrder_type(data.getString("order_type"));
		orderDetail.setOrder_way(data.getString("order_way"));
		orderDetail.setPack_amt(data.getString("pack_amt"));
		orderDetail.setPay_amt(data.getString("pay_amt"));
		orderDetail.setPay_status(data.getString("pay_status"));
		orderDetail.setPay_type(data.getString("pay_type"));
		orderDetail.setPeople_number(data.getString("people_number"));
		orderDetail.setPrint_state(data.getString("print_state"));
		orderDetail.setRefund_time(data.getString("refund_time"));
		orderDetail.setSendout_amt(data.getString("sendout_amt"));
		orderDetail.setShop_id(data.getString("shop_id"));
		orderDetail.setStatus(data.getString("status"));
		// 餐台号
		orderDetail.setTable_number(data.getString("table_number"));
		orderDetail.setOrder_from(data.getString("order_from"));
		orderDetail.setOut_order_no(data.getString("out_order_no"));
		orderDetail.setThird_day_number(data.getString("third_day_number"));
		orderDetail.setTable_name(data.getString("table_name"));
		JSONArray detail_list = data.getJSONArray("detail");
		List<OrderDetailList> detailList = new ArrayList<OrderDetailList>();
		for (int i = 0; i < detail_list.length(); i++) {
			OrderDetailList dBean = new OrderDetailList();
			JSONObject obj = (JSONObject) detail_list.opt(i);
			dBean.setNum(obj.getString("num"));
			dBean.setPrice(obj.getString("price"));
			dBean.setProduct_id(obj.getString("product_id"));

			dBean.setProduct_name(obj.getString("product_name"));
			dBean.setNatures_name(obj.getString("natures_name"));
			dBean.setImg(obj.getString("img"));
			dBean.setProduct_type(obj.getString("product_type"));
			dBean.setDetail_id(obj.getString("detail_id"));
			// 规格
			dBean.setSpecification(obj.getString("specification"));
			// 套餐
			dBean.setType_id(obj.getString("type_id"));
			dBean.setCombos_json(obj.getString("combos_json"));
			String comboJson = dBean.getCombos_json();
			// getString turns a JSON null into the text "null", so that string counts as "no
			// combos" along with null and empty.
			if (!(comboJson == null) && !(comboJson.equals("null"))
					&& !(comboJson.equals(""))) {
				List<OrderDetailList.CombosBeans> combos = new ArrayList<OrderDetailList.CombosBeans>();
				JSONArray comboArray = new JSONArray(comboJson);
				for (int j = 0; j < comboArray.length(); j++) {
					OrderDetailList.CombosBeans comboBean = new OrderDetailList.CombosBeans();
					JSONObject combo = (JSONObject) comboArray.opt(j);
					comboBean.setDetail_id(combo.getString("detail_id"));
					comboBean.setProduct_id(combo.getString("product_id"));
					comboBean.setChild_product_id(combo
							.getString("child_product_id"));
					comboBean.setChild_product_name(combo
							.getString("child_product_name"));
					comboBean.setProduct_num(combo.getString("product_num"));
					comboBean.setChild_product_type_id(combo
							.getString("child_product_type_id"));
					combos.add(comboBean);
				}
				dBean.setCombosBeen(combos);
			}
			detailList.add(dBean);
		}
		orderDetail.setDetail(detailList);
		this.orderDetailResponse.setData(orderDetail);
	}

	/**
	 * Types "1" and "3" are copied in as the same objects. Any other type is expanded into one new
	 * row per StanderBeanDetail whose name, split on "A", gives one more piece than the product's
	 * natures map has entries. Each piece after the first is looked up through
	 * dbHelper.queryValue("stander", …), and the results are joined into a second name such as
	 * "Name(v1,v2)". Details with any other piece count produce no row.
	 */
	private void buildCartProducts() {
		this.cartProducts.clear();
		for (int i = 0; i < this.productList.size(); i++) {
			if (!this.productList.get(i).product_type.equals("1")
					&& !this.productList.get(i).product_type.equals("3")) {
				List<StanderBeanDetail> standerBeanDetails = this.productList
						.get(i).getStanderBeanDetails();
				// Non-1/3 products must carry a natures map, because its size is read here without
				// a null check.
				int specCount = this.productList.get(i).natures.mMap.size();
				if (standerBeanDetails != null && standerBeanDetails.size() > 0) {
					for (int j = 0; j < standerBeanDetails.size(); j++) {
						StanderBeanDetail detail = standerBeanDetails.get(j);
						String code = detail.getName();
						Log.e("DZGOrderDetailActivity", code);
						StringBuilder secName = new StringBuilder();
						String[] codes = code.split("A");
						Log.e("DZGOrderDetailActivity", "" + codes.length);
						if (codes.length == specCount + 1) {
							ProductBean bean = new ProductBean();
							secName.append(this.productList.get(i).getName()
									+ "(");
							for (int k = 1; k < codes.length; k++) {
								String codeValue = this.dbHelper.queryValue("stander",
										codes[k]);
								if (k != codes.length - 1) {
									secName.append(codeValue);
									secName.append(",");
								} else if (k == codes.length - 1) {
									secName.append(codeValue);
								}
							}
							secName.append(")");
							ProductBean xBean = this.productList.get(i);
							bean.setName(xBean.getName());
							bean.setPrice(xBean.getPrice());
							bean.setProduct_type(xBean.getProduct_type());
							bean.setCode(xBean.getCode());
							bean.setProduct_type(xBean.getProduct_type());
							bean.setIs_vip_price(xBean.getIs_vip_price());
							bean.setProduct_id(xBean.getProduct_id());
							bean.setType_id(xBean.getType_id());
							// The row's price comes from the detail, not the product. updateTotal,
							// recalcTotals and buildProductsJson all use this value.
							bean.price = detail.getPridetal() + "";
							bean.setOrdercount(detail.getCountNums());
							bean.setmMapAdapter(detail.getmMapAdapter());
							// The full detail name is kept as newCode so the quantity callbacks
							// can find the same StanderBeanDetail again.
							bean.newCode = code;
							bean.setSecondName(secName.toString());
							this.cartProducts.add(bean);
						}
					}
				}
			} else {
				this.cartProducts.add(this.productList.get(i));
			}
		}
		// Removes zero-count rows and repeated rows before initData's own zero pass.
		this.filterCartProducts();
	}

	/**
	 * For each position, drops a zero-count row and then removes later rows that equal the current
	 * one, keeping the first occurrence. Removing at i shifts the next row into i.
	 */
	private void filterCartProducts() {
		for (int i = 0; i < this.cartProducts.size(); i++) {
			if (this.cartProducts.get(i).getOrdercount() == 0) {
				this.cartProducts.remove(i);
			}
			// Scans from the end back toward i, so removing at j doesn't disturb the indices still
			// to be checked.
			for (int j = this.cartProducts.size() - 1; i < j; j--) {
				if (this.cartProducts.get(i).equals(this.cartProducts.get(j))) {
					this.cartProducts.remove(j);
				}
			}
		}
	}

	/**
	 * Recalculates totals first so the amount sent matches the current quantities. The VIP or
	 * regular total goes into both order_pay and order_total. The result is handled by
	 * handleSubmitResult; network failures send 1, and failures while reading or handling the body
	 * send 3.
	 */
	private void submitOrder() {
		this.recalcTotals();
		String total = "";
		if (this.isVipMode) {
			total = this.totalVipAmount + "";
		} else {
			total = this.totalAmount + "";
		}
		this.timestamp = "" + System.currentTimeMillis();
		this.timestamp = "" + System.currentTimeMillis();
		// The signature depends only on the job name and the timestamp, as in loadOrderDetail. The
		// products field is the JSON text from buildProductsJson over cartProducts.
		RequestBody form = new FormEncodingBuilder()
				.add("job", "ixvetor.order.add")
				.add("shop_id", this.shopId)
				.add("appid", "YOUR_APP_ID")
				.add("access_token", this.token)
				.add("time", this.timestamp)
				.add("version", "1.0")
				.add("send_money", "0")
				.add("mem_id", this.memberId)
				.add("shop_id", this.shopId)
				.add("order_pay", total)
				.add("order_total", total)
				.add("time", this.timestamp)
				.add("type", "2")
				.add("table_number", tableNumber)// 餐台号
				.add("people_number", this.peopleNumInput.getText().toString().trim()) // 人数
				.add("products", this.buildProductsJson(this.cartProducts))
				.add("remark", this.remarkText)
				.add("sign", Md5Utils.sign("ixvetor.order.add", this.timestamp))
				.build();
		HttpUtils.postAsync("https://api.ordering-service.example/index" + "/index",
                form, new Callback() {
                    @Override
                    public void onFailure(Request request, IOException exception) {
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(Response response) {
                        try {
                            String resData = response.body().string();
                            DZGOrderDetailActivity.this
                                    .handleSubmitResult(resData);
                            Log.e("DZGOrderDetailActivity", resData);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(3);
                            return;
                        }
                    }
                });
    }

	/**
	 * Resets both totals and sums unit price × quantity into the one that matches isVipMode,
	 * writing the texts after each row so the last write shows the full sum. Example: 12.5×2 then
	 * 8×1 gives 25, then 33. An empty cart zeroes the fields but leaves the texts untouched.
	 */
	private void recalcTotals() {
		this.totalAmount = 0;
		this.totalVipAmount = 0;
		for (int i = 0; i < this.cartProducts.size(); i++) {
			ProductBean bean = this.cartProducts.get(i);
			// Same price rule as updateTotal: the row price for type "2", the first
			// specification's price otherwise.
			double price = bean.product_type.equals("2") ? Double
					.parseDouble(bean.getPrice())
					: Double.parseDouble(((SpecificationsBean) bean.getSpecifications().get(0))
							.getPrice());
			int count = bean.getOrdercount();
			if (!this.isVipMode) {
				this.totalAmount = OrderLabelUtils.addMoney(this.totalAmount,
						price * count);
				this.totalText.setText("￥" + this.totalAmount);
				this.countText.setText(this.totalAmount + "");
			}
			if (this.isVipMode) {
				this.totalVipAmount = OrderLabelUtils.addMoney(
						this.totalVipAmount,
						price * count);

				this.totalText.setText("￥" + this.totalVipAmount);
				this.countText.setText(this.totalVipAmount + "");
			}
		}
	}

	/**
	 * Creates the dialog lazily and reuses it until hideLoading drops it.
	 */
	private void showLoading() {
		if (this.loadingDialog == null) {
			this.loadingDialog = LoadingDialog.create(this);
			this.loadingDialog.setMessage("加载中……");
		}
		this.loadingDialog.show();
	}

	/**
	 * Dismisses and clears the dialog so the next showLoading builds a new one; it does nothing
	 * when no dialog exists.
	 */
	private void hideLoading() {
		if (this.loadingDialog != null) {
			this.loadingDialog.dismiss();
			this.loadingDialog = null;
		}
	}

	/**
	 * Builds the schema.org ViewAction for this page that onStart and onStop pass to the App
	 * Indexing start and end calls.
	 */
	public Action getIndexAction() {
		Thing thing = new Thing.Builder().setName("DZGOrderDetail Page")
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();
		return new Action.Builder("http://schema.org/ViewAction").setObject(thing)
				.setActionStatus("http://schema.org/CompletedActionStatus").build();
	}

	/**
	 * On ACTION_DOWN, hides the soft keyboard when the touch falls outside the focused EditText,
	 * then dispatches normally. Other actions go to the window first and fall back to onTouchEvent
	 * when nothing consumed them.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean flag = true;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = this.getCurrentFocus();
			if (this.isTouchOutsideEditText(v, ev)) {
				InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					// v is non-null here, because isTouchOutsideEditText returns true only for a
					// focused EditText.
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		if (!this.getWindow().superDispatchTouchEvent(ev)) {
			flag = this.onTouchEvent(ev);
		}
		return flag;
	}

	/**
	 * Request 12 brings back a picked VIP and request 14 an edited remark, both with RESULT_OK.
	 * The table picker is recognised by result code 10 whatever the request code, and expects
	 * non-null extras.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("DZGOrderDetailActivity", "是否执行4444");
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 12:
					Bundle b = data.getExtras();
					if (b != null) {
						Log.e("DZGOrderDetailActivity", "是否执行");
						VIPListBean.DataBean vipDetail = (VIPListBean.DataBean) b
								.getSerializable("VIP");
						if (vipDetail != null) {
							Log.e("DZGOrderDetailActivity", "是否执行222");
							// Only members whose vip is "1" are attached. Characters 3 to 6 of the
							// mobile number are masked: 12345678901 is shown as 123****8901. The
							// chooser panel is closed at the same time.
							if (vipDetail.getVip().equals("1")) {
								Log.e("DZGOrderDetailActivity", "是否执行333");
								vipMobile = vipDetail.getMobile();
								memberId = vipDetail.getId();
								StringBuilder secmobile = new StringBuilder();
								secmobile.append(vipMobile);
								secmobile.replace(3, 7, "****");
								// Switches totalling to totalVipAmount. The new total is computed
								// when recalcTotals next runs, at submit.
								isVipMode = true;
								vipText.setText(secmobile.toString());
								vipLayout.setVisibility(View.VISIBLE);
								vipChooseLayout.setVisibility(View.GONE);
								rightImage.setVisibility(View.GONE);
								rightText.setVisibility(View.VISIBLE);
							}
						}
					}
					break;
				case 14:
					// A missing remark clears both the stored and the displayed text.
					String remark = data.getStringExtra("remark");
					if (remark != null) {
						this.remarkText = remark;
					} else
						this.remarkText = "";
					this.messageText.setText(remark == null ? "" : remark);
					break;
			}
		} else 
		//餐台
		if (resultCode == 10) {
			// Stores the table id used for submit and shows the table name, then updates the close
			// icon to match.
			if (data.getExtras().getString("table_num")!=null) {
				tableNumber = data.getExtras().getString("table_num");//table_num 餐台Id
			}
			if (data.getExtras().getString("table_name")!=null) {
				String name = data.getExtras().getString("table_name");
				tableDetailText.setText(name);
			}
			//判断是否有值，有值才能显示出来
			if(this.tableDetailText.getText().toString().trim().equals("")){
				this.tableCloseImage.setVisibility(View.GONE);
			}else{
				this.tableCloseImage.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Hands off the same way as the back icon, returning productList and the form fields to
	 * DianZongGuanActivity instead of using default back navigation.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this,DianZongGuanActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("ListOrder",(Serializable) this.productList);
		bundle.putString("table", this.tableDetailText.getText().toString().trim());
		bundle.putString("num", this.peopleNumInput .getText().toString().trim());
		bundle.putString("vip", this.vipText .getText().toString().trim());
		bundle.putString("remark", this.remarkText);
		bundle.putString("num_table", this.tableNumber);
		intent.putExtras(bundle);
		startActivity(intent);
		DZGOrderDetailActivity.this.finish();
	}

	/**
	 * tv_right opens the VIP chooser and swaps in the up arrow; im_right and blank_view close it
	 * again. The table views clear or pick a table, and the VIP views clear or search for a
	 * member.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_right:
			vipChooseLayout.setVisibility(View.GONE);
			rightImage.setVisibility(View.GONE);
			rightText.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_table_close:
			this.tableDetailText.setText("");
			tableNumber = "";
            //判断是否有值，有值才能显示出来
            if(this.tableDetailText.getText().toString().trim().equals("")){
                this.tableCloseImage.setVisibility(View.GONE);
            }else{
                this.tableCloseImage.setVisibility(View.VISIBLE);
            }
			break;
		case R.id.tv_table_detail:
			// The picker is started with request 100, but its result is recognised in
			// onActivityResult by result code 10.
			Intent it = new Intent(this,TablePlatformActivity.class);
			it.putExtra("type",2);
			startActivityForResult(it, 100);
			break;
		case R.id.iv_vip_close:
			vipText.setText("");
			vipMobile="";
			// With memberId empty, submit sends no member and recalcTotals returns to the regular
			// total.
			memberId = "";//清空后置为空
			isVipMode = false;
			vipLayout.setVisibility(View.GONE);
			break;
		case R.id.blank_view:
			vipChooseLayout.setVisibility(View.GONE);
			rightImage.setVisibility(View.GONE);
			rightText.setVisibility(View.VISIBLE);
			break;
		case R.id.rl_choose_vip:
			Intent intent = new Intent(this,VIpsearchActivity.class);
			startActivityForResult(intent, 12);
			break;
		case R.id.tv_right:
			rightImage.setVisibility(View.VISIBLE);
			rightText.setVisibility(View.GONE);
			vipChooseLayout.setVisibility(View.VISIBLE);
			break;
		}

	}

	/**
	 * Order matters: initViews finds the views and reads the extras, initData builds the cart from
	 * them, and bindClickListeners needs the views in place.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dzgorder_detail);
		MyApplication.getInstance().addActivity(this);
		this.initViews();
        this.initData();
		this.bindClickListeners();
		apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	/**
	 * Connects the App Indexing client and starts the view action; onStop ends it and disconnects.
	 */
	@Override
	public void onStart() {
		super.onStart();

		apiClient.connect();
		AppIndex.AppIndexApi.start(apiClient, getIndexAction());
	}

	@Override
	public void onStop() {
		super.onStop();
		AppIndex.AppIndexApi.end(apiClient, getIndexAction());
		apiClient.disconnect();
	}
}

/*
 * Shows a shop's product categories and the products in the selected category, and lets the user
 * take products off sale or put them back. onCreate wires the views and starts the category
 * request; each HTTP callback parses its reply off the UI thread and posts a numbered message to
 * the shared handler, which updates the adapters, the loading dialog and the empty-state layout.
 * The category reply auto-selects the first category and chains a product request for it.
 * productList, selectedTypeId, selectedTypeName and errorInfo are fields shared between the
 * parsers, the handler and the dialogs, so the handler must only run after the matching parser has
 * filled them.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.ProductAdapter;
import com.ixvetor.dianguanjiaphone.adapter.ProductTypeAdapter2;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.CombosBean;
import com.ixvetor.dianguanjiaphone.bean.GuqingProductChangeBean;
import com.ixvetor.dianguanjiaphone.bean.Natures;
import com.ixvetor.dianguanjiaphone.bean.ProductBean;
import com.ixvetor.dianguanjiaphone.bean.ProductFirstTypeBean;
import com.ixvetor.dianguanjiaphone.bean.ProductListBean;
import com.ixvetor.dianguanjiaphone.bean.ProductTypeListBean;
import com.ixvetor.dianguanjiaphone.bean.SpecificationsBean;
import com.ixvetor.dianguanjiaphone.bean.TextbeanDetail;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductManagerActivity extends BaseActivity implements View.OnClickListener {
	private TextView rightView, titleView, addProductView;
	private TextView tvReBack;
	private LinearLayout titleBtnLayout;
	private List<ProductFirstTypeBean> typeList;
	List<ProductBean> productList;
	ProductListBean productListBean;
	private ProductTypeAdapter2 typeAdapter;
	private ProductAdapter productAdapter;
	private ListView typeListView;
	private ListView productListView;
	private RelativeLayout noDataLayout;
	private View dialogView;
	private Dialog deleteDialog;
	private TextView cancelView, confirmView, deleteTitleView;
	private SharedPreferences preferences;
	private String token, shopId, timestamp;
	/**
	 * Empty until a category reply or a tap sets it; onResume sends it as type_id, so a resume
	 * before any category loads requests with an empty id.
	 */
	private String selectedTypeId = "";//选中的类目id;
	private String selectedTypeName = "";// 选中类目的name
	private LoadingDialog loadingDialog;

	private GoogleApiClient googleApiClient;

	private String errorInfo;
	/**
	 * Rebuilt for every product in parseProducts, so after parsing it holds only the last
	 * product's specification details.
	 */
	private List<TextbeanDetail> detailList;
	/**
	 * Reused across clicks; only the category-management jump puts a value into it.
	 */
	Bundle bundle = new Bundle();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_manager);
		// initViews must run first because setupAdapters attaches adapters and listeners to the
		// list views it looks up.
		initViews();
		setupAdapters();
		MyApplication.getInstance().addActivity(this);
		// Connected in onStart and disconnected in onStop around the App Indexing view action.
		googleApiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	private void initViews() {
		rightView = (TextView) findViewById(R.id.tv_right);
		titleView = (TextView) findViewById(R.id.tv_title);
		typeListView = (ListView) findViewById(R.id.rl_type);
		productListView = (ListView) findViewById(R.id.rl_product);
		noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata);
		addProductView = (TextView) findViewById(R.id.tv_add_product);
		rightView.setVisibility(View.VISIBLE);
		rightView.setText("分类管理");
		titleView.setText("商品管理");
		tvReBack = (TextView) findViewById(R.id.tv_re_back);

		titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
		titleBtnLayout.setOnClickListener(this);

		rightView.setOnClickListener(this);
		addProductView.setOnClickListener(this);
		tvReBack.setOnClickListener(this);
	}

	private void setupAdapters() {
		typeAdapter = new ProductTypeAdapter2(this);
		typeListView.setAdapter(typeAdapter);
		productAdapter = new ProductAdapter(this);
		productListView.setAdapter(productAdapter);
		preferences = SharedPrefsUtils.getPrefs(getApplicationContext());
		shopId = SharedPrefsUtils.getString(preferences, "SHOPID");
		token = SharedPrefsUtils.getString(preferences, "TOKEN");
		requestTypeList();
		// The dialog stays up through the chained product request and is hidden by whichever
		// handler message ends that chain.
		showLoading();

		titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
		titleBtnLayout.setOnClickListener(this);
		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks the tapped row in the category adapter; the products for that category
				// then load asynchronously and replace the list on message 3 or 4.
				typeAdapter.setSelected(position);
				typeAdapter.notifyDataSetChanged();
				selectedTypeId = typeList.get(position).type_id;
				requestProductList(typeList.get(position).type_id);
				// The name is stored after the request is sent; the handler reads it only when the
				// reply arrives, by which time this line has run.
				selectedTypeName = typeList.get(position).getName();
			}
		});

		productAdapter.setStatusListener(new ProductAdapter.OnStatusClickListener() {
			@Override
			public void onStatusClick(int position) {
				// Status "1" means on sale here, so tapping asks to set "0"; any other value asks
				// to set "1".
				if (productList.get(position).getStatus().equals("1")) {
					showConfirmDialog(position, "0");
				} else {
					showConfirmDialog(position, "1");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_btn_layout:
				finish();
				break;
			case R.id.tv_right:
				// The category screen is told to open in "modify" mode through the shared bundle.
				bundle.putString("type", "modify");
				Jump.toActivity(this, ClassifyManagerActivity.class, bundle);
				break;
			case R.id.tv_add_product:
				Jump.toActivity(this, NewProductDetailActivity.class);
				break;
			case R.id.tv_re_back:
				Jump.toActivity(this, ReBackProductActivity.class);
				break;
		}
	}

	private void requestTypeList() {
		// Each request builds a fresh timestamp, and the sign is derived from the job name plus
		// that same timestamp, so the two fields must come from one value.
		timestamp = System.currentTimeMillis() + "";
		HttpUtils.postAsync("https://api.shop-service.example/index/index", new FormEncodingBuilder()
				.add("job", "ixvetor.product.type.list").add("shop_id", shopId)
				.add("appid", "YOUR_APP_ID")
				.add("access_token", token)
				.add("time", timestamp)
				.add("version", "1.0")
				.add("sign", Md5Utils.sign("ixvetor.product.type.list", timestamp)).build(), new Callback() {

			@Override
			public void onFailure(Request request, IOException e) {
				// Message 0 shows the network-error toast and hides the loading dialog.
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onResponse(Response response) {
				try {
					// Parsing failures, including a null body or malformed JSON from Gson, land in
					// the catch and become message 6.
					String result = response.body().string();
					handleTypeListResponse(result);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(6);
				}
			}
		});
	}

	/**
	 * Public so other code can reload a category; second_type_id is always sent empty, so only the
	 * first-level category filters the list.
	 */
	public void requestProductList(String typeId) {
		timestamp = System.currentTimeMillis() + "";
		HttpUtils.postAsync("https://api.shop-service.example/index/index", new FormEncodingBuilder().add("job", "ixvetor.product.list.get").add("shop_id", shopId).add("type_id", typeId).add("second_type_id", "").add("appid", "YOUR_APP_ID").add("access_token", token)
				.add("time", timestamp)
				.add("version", "1.0")
				.add("sign", Md5Utils.sign("ixvetor.product.list.get", timestamp)).build(), new Callback() {

					@Override
					public void onFailure(Request request, IOException e) {
						handler.sendEmptyMessage(0);
					}

					@Override
					public void onResponse(Response response) {
						try {
							String result = response.body().string();
							// Exceptions thrown by sorting as well as parsing surface here,
							// because handleProductListResponse calls sortProducts outside its own
							// try.
							handleProductListResponse(result);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(6);
						}
					}
				});
	}

	/**
	 * Rebuilds productList and productListBean from scratch, so a failure midway leaves a partly
	 * filled list; only the code is copied into productListBean, not info. Every getString or
	 * getJSONArray here throws JSONException when a key is missing, aborting the whole parse.
	 */
	private void parseProducts(String result) throws JSONException {
		productList = new ArrayList<ProductBean>();
		productListBean = new ProductListBean();
		JSONObject object = new JSONObject(result);
		productListBean.setCode(object.getString("code"));
		// The reply text is parsed a second time to reach the data array.
		JSONArray data = new JSONObject(result).getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			ProductBean bean = new ProductBean();
			// opt returns null for a non-object entry, which makes the next line throw a
			// NullPointerException instead of a JSONException.
			JSONObject object1 = (JSONObject) data.opt(i);
			bean.setCode(object1.getString("code"));
			bean.setImg_url(object1.getString("img_url"));
			bean.setProduct_type(object1.getString("product_type"));
			bean.setSecond_type_id(object1.getString("second_type_id"));
			bean.setStatus(object1.getString("status"));
			bean.setType_id(object1.getString("type_id"));
			bean.setName(object1.getString("name"));
			bean.setBox_nums(object1.getString("box_nums"));
			bean.setBox_price(object1.getString("box_price"));
			bean.setProduct_id(object1.getString("product_id"));
			bean.setIs_hot(object1.getString("is_hot"));
			bean.setUnit(object1.getString("unit"));
			bean.setHot_order(object1.getString("hot_order"));
			bean.setIs_discount(object1.getString("is_discount"));
			bean.setIs_modify_price(object1.getString("is_modify_price"));
			bean.setIs_stock(object1.getString("is_stock"));
			bean.setIs_score(object1.getString("is_score"));
			bean.setDescription(object1.getString("description"));
			bean.setIs_present(object1.getString("is_present"));
			bean.setWaiter_profit(object1.getString("waiter_profit"));
			bean.setIs_vip_price(object1.getString("is_vip_price"));

			//保存布局规格列表
			JSONArray specification = object1.getJSONArray("specifications");
			List<SpecificationsBean> specificationsBeanList = new ArrayList<SpecificationsBean>();
			// Each specification is recorded twice: as a SpecificationsBean on the product and as
			// a TextbeanDetail whose name and value are both the specification name, for the
			// natures map below.
			detailList = new ArrayList<TextbeanDetail>();
			for (int j = 0; j < specification.length(); j++) {
				SpecificationsBean specificationsBean = new SpecificationsBean();
				TextbeanDetail textbeanDetail = new TextbeanDetail();
				JSONObject jsonObject1 = specification.getJSONObject(j);
				specificationsBean.setId(jsonObject1.getString("id"));
				specificationsBean.setPid(jsonObject1.getString("pid"));
				specificationsBean.setName(jsonObject1.getString("name"));
				specificationsBean.setPrice(jsonObject1.getString("price"));
				specificationsBean.setVip_price(jsonObject1.getString("vip_price"));
				specificationsBean.setScore(jsonObject1.getString("score"));
				specificationsBean.setStock(jsonObject1.getString("stock"));
				specificationsBeanList.add(specificationsBean);

				textbeanDetail.setId(jsonObject1.getString("id"));
				textbeanDetail.setName(jsonObject1.getString("name"));
				textbeanDetail.setValue(jsonObject1.getString("name"));
				textbeanDetail.setPrice(jsonObject1.getString("price"));
				textbeanDetail.setVipprice(jsonObject1.getString("vip_price"));
				detailList.add(textbeanDetail);
			}
			// Every product gets a specification list, possibly empty.
			bean.setSpecifications(specificationsBeanList);

			//保存套餐的数据
			JSONArray combos = object1.getJSONArray("combos");
			List<CombosBean> combosBeanList = new ArrayList<CombosBean>();
			for (int j = 0; j < combos.length(); j++) {
				CombosBean combosBean = new CombosBean();
				JSONObject jsonObject1 = combos.getJSONObject(j);
				combosBean.setProduct_id(jsonObject1.getString("product_id"));
				combosBean.setChild_product_id(jsonObject1.getString("child_product_id"));
				combosBean.setChild_specification_id(jsonObject1.getString("child_specification_id"));
				combosBean.setProduct_number(jsonObject1.getString("product_number"));
				combosBean.setProduct_name(jsonObject1.getString("product_name"));
				combosBean.setProduct_image(jsonObject1.getString("product_image"));
				combosBean.setProduct_price(jsonObject1.getString("product_price"));
				combosBeanList.add(combosBean);
			}
			// Every product gets a combo list, possibly empty.
			bean.setCombos(combosBeanList);

			//保存商品属性的数据
			if (object1.getString("product_type").equals("2")) {
				Natures natures = new Natures();
				// Strips brackets so an empty JSON array "[]" becomes "" and takes the else
				// branch; a non-empty value must then be a JSON object keyed by attribute name, or
				// getJSONObject throws.
				if (!(object1.getString("natures").replace("[", "").replace("]", "").equals(""))) {
					JSONObject jsonArray = object1.getJSONObject("natures");
					Iterator<String> it = jsonArray.keys();
					Map<String, List<TextbeanDetail>> mMap = new HashMap<String, List<TextbeanDetail>>();
					// Specifications, when present, go into the map under the 规格 key alongside the
					// attribute keys added below.
					if (detailList.size() > 0) {
						mMap.put("规格", detailList);
						natures.detailList = detailList;
					}
					// Each attribute key maps to its list of options; natures.detailList is
					// reassigned on every key, so it ends up holding the list of the last key the
					// iterator returns.
					while (it.hasNext()) {
						String key = it.next().toString();//key的名称
						List<TextbeanDetail> mvalueList = new ArrayList<TextbeanDetail>();//每个键值下面的属性的集合
						JSONArray mArray = jsonArray.getJSONArray(key);//每个键的值
						// getJSONArray throws rather than returning null, so a non-array value
						// aborts the parse before this check.
						if (mArray != null) {
							for (int k = 0; k < mArray.length(); k++) {
								TextbeanDetail textbean = new TextbeanDetail();
								JSONObject jsonObject1 = (JSONObject) mArray.opt(k);
								textbean.setId(jsonObject1.getString("id"));
								textbean.setVipprice(jsonObject1.getString("vipprice"));
								textbean.setPrice(jsonObject1.getString("price"));
								textbean.setValue(jsonObject1.getString("value"));
								textbean.setName(jsonObject1.getString("name"));
								mvalueList.add(textbean);
							}
							mMap.put(key, mvalueList);
						}
						natures.detailList = mvalueList;
					}

					natures.mMap = mMap;
					bean.setNatures(natures);
				} else {
					// With no attributes, a natures object is attached only when the product has
					// at least one specification; otherwise the product gets none.
					Map<String, List<TextbeanDetail>> mMap = new HashMap<String, List<TextbeanDetail>>();
					if (detailList.size() > 0) {
						mMap.put("规格", detailList);
						natures.detailList = detailList;
						natures.mMap = mMap;
						bean.setNatures(natures);
					}
				}
			}
			productList.add(bean);
		}
	}

	/**
	 * Gson maps the whole reply onto ProductTypeListBean; a null code would throw here and end as
	 * message 6 in the caller's catch.
	 */
	private void handleTypeListResponse(String result) {
		Gson gson = new Gson();
		ProductTypeListBean typeListBean = gson.fromJson(result, ProductTypeListBean.class);
		if (typeListBean.code.equals("1")) {
			typeList = typeListBean.data;
			// Message 1 fills the category list and chains the product request for the first
			// category.
			handler.sendEmptyMessage(1);
		} else if (typeListBean.code.equals("-3001")) {
			errorInfo = typeListBean.info;
			// -3001 routes to message 7, which clears the stored login and opens the login screen
			// with this info as the toast.
			handler.sendEmptyMessage(7);
		} else {
			// Any other code is posted as message 2 with the code string, shown as a toast after a
			// 2000 ms delay.
			Message msg = handler.obtainMessage();
			msg.obj = typeListBean.code;
			msg.what = 2;
			handler.sendMessageDelayed(msg, 2000);
		}
	}

	private void handleProductListResponse(String result) {
		Log.i("********product********", result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Reads data as a string and re-parses it, so a missing or non-array data field throws
			// and ends as message 6.
			JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
			// An empty array shows the no-data layout via message 4 without calling parseProducts,
			// leaving productList as it was.
			if (jsonArray.length() <= 0) {
				handler.sendEmptyMessage(4);
				return;
			}
			parseProducts(result);
			if (productList.size() <= 0) {
				handler.sendEmptyMessage(4);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(6);
			return;
		}
		// Only code "1" shows the list; -3001 goes to message 7, and any other code posts no
		// message, so a loading dialog already showing stays up.
		if (productListBean.code != null) {
			if (productListBean.code.equals("1")) {
				sortProducts(productList);
				handler.sendEmptyMessage(3);
			} else if (productListBean.code.equals("-3001")) {
				errorInfo = productListBean.info;
				handler.sendEmptyMessage(7);
			}
		}

	}

	/**
	 * Sorts in place by numeric type_id, then numeric product_id; e.g. two products of type 2 with
	 * ids 5 and 3 give 5 - 3 = 2, so id 3 comes first. Non-numeric ids make Integer.parseInt
	 * throw.
	 */
	private void sortProducts(List<ProductBean> productList) {
		Collections.sort(productList, new Comparator() {
			@Override
			public int compare(Object arg0, Object arg1) {
				ProductBean s1 = (ProductBean) arg0;
				ProductBean s2 = (ProductBean) arg1;
				if (!s1.getType_id().equals(s2.getType_id())) {
					return Integer.parseInt(s1.getType_id()) - Integer.parseInt(s2.getType_id());
				} else {
					return Integer.parseInt(s1.getProduct_id()) - Integer.parseInt(s2.getProduct_id());
				}
			}
		});
	}

	/**
	 * 确认处理
	 */
	private void showConfirmDialog(final int position, final String status) {
		// The dialog view is inflated once and reused; its listeners are reset on every call so
		// they capture the current position.
		if (dialogView == null) {
			dialogView = getLayoutInflater().inflate(R.layout.dialog_delete, null, true);
			deleteDialog = new Dialog(this, R.style.defined_dialog);
			deleteDialog.setContentView(dialogView);
		}
		cancelView = (TextView) dialogView.findViewById(R.id.tv_cancle);
		deleteTitleView = (TextView) dialogView.findViewById(R.id.tv_delete_title);
		confirmView = (TextView) dialogView.findViewById(R.id.tv_confirm);

		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				deleteDialog.dismiss();
			}
		});
		// The prompt is chosen from the product's current status, matching the direction the
		// confirm button will send.
		if (productList.get(position).getStatus().equals("1")) {
			deleteTitleView.setText("确定下架该商品吗？");
		} else {
			deleteTitleView.setText("确定上架该商品吗？");
		}

		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showLoading();
				// The target status is recomputed from the current status rather than taken from
				// the status argument, so both paths give the same value.
				if (productList.get(position).getStatus().equals("1")) {
					changeProductStatus(productList.get(position).getProduct_id(), "0", position);
				} else {
					changeProductStatus(productList.get(position).getProduct_id(), "1", position);
				}
				deleteDialog.dismiss();
			}
		});

		// Shown at the top of the screen, full width and wrapped height.
		Window dialogWindow = deleteDialog.getWindow();
		dialogWindow.setGravity(Gravity.TOP);
		dialogWindow.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		deleteDialog.show();
	}

	/**
	 * position is carried through the callback so message 5 can flip the same list entry once the
	 * server accepts the change.
	 */
	private void changeProductStatus(String product_id, String status, final int position) {
		timestamp = System.currentTimeMillis() + "";
		Log.i("******************", status);
		HttpUtils.postAsync("https://api.shop-service.example/index/index", new FormEncodingBuilder().add("appid", "YOUR_APP_ID").add("access_token", token)
				.add("time", timestamp)
				.add("version", "1.0").add("sign", Md5Utils.sign("ixvetor.product.status", timestamp))
				.add("job", "ixvetor.product.status")
				.add("shop_id", shopId)
				.add("product_id", product_id)
				.add("status", status)
				.build(), new Callback() {

			@Override
			public void onFailure(Request request, IOException e) {
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onResponse(Response response) {
				try {
					String result = response.body().string();
					Log.e("********change", result);
					handleChangeResponse(result, position);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(6);
				}
			}
		});
	}

	private void handleChangeResponse(String response, int position) {
		Gson gson = new Gson();
		GuqingProductChangeBean changeBean = gson.fromJson(response, GuqingProductChangeBean.class);
		// A null code from the reply would throw here and reach the caller's catch as message 6.
		if (changeBean.getCode().equals("1")) {
			Message msg = handler.obtainMessage();
			// The position travels in msg.obj as an Integer and is unboxed in case 5.
			msg.obj = position;
			msg.what = 5;
			handler.sendMessage(msg);
		} else if (changeBean.getCode().equals("-3001")) {
			errorInfo = changeBean.getInfo();
			handler.sendEmptyMessage(7);
		} else {
			// Any other code is treated as a failed request and shows the retry toast.
			handler.sendEmptyMessage(6);
		}
	}

	/**
	 * Created on the UI thread as a field initializer, so messages posted from the HTTP callbacks
	 * run on the UI thread, where the views and adapters may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					ToastUtils.showNetworkError(ProductManagerActivity.this);
					hideLoading();
					break;
				case 1:
					// An empty or missing category list just hides the loading dialog; the product
					// pane keeps its current content.
					if (typeList != null && typeList.size() > 0) {
						typeAdapter.setTypes(typeList);
						typeAdapter.notifyDataSetChanged();

						// Auto-selects the first category and loads its products; the dialog stays
						// up until that reply's message.
						selectedTypeId = typeList.get(0).type_id;
						requestProductList(typeList.get(0).type_id);
						selectedTypeName = typeList.get(0).getName();
					} else {
						hideLoading();
					}
					break;
				case 2:
					hideLoading();
					String code = (String) msg.obj;
					ToastUtils.show(ProductManagerActivity.this, code);
					break;
				case 3:
					hideLoading();
					noDataLayout.setVisibility(View.GONE);
					// The adapter receives the shared productList, so later status flips and
					// onActivityResult edits to that list show after notifyDataSetChanged.
					productAdapter.setData(productList, selectedTypeName);
					productAdapter.notifyDataSetChanged();
					break;
				case 4:
					hideLoading();
					productAdapter.clear();
					productAdapter.notifyDataSetChanged();
					noDataLayout.setVisibility(View.VISIBLE);
					break;
				case 5:
					hideLoading();
					int pos = (Integer) msg.obj;
					// Mirrors the status sent to the server: "1" becomes "0" and anything else
					// becomes "1", without reloading the list.
					if (productList.get(pos).getStatus().equals("1")) {
						Log.i("******************" + pos, productList.get(pos).getStatus());
						productList.get(pos).setStatus("0");
					} else {
						Log.i("******************" + pos, productList.get(pos).getStatus());
						productList.get(pos).setStatus("1");
					}
					productAdapter.notifyDataSetChanged();
					break;
				case 6:
					hideLoading();
					Toast.makeText(ProductManagerActivity.this, "请求失败，请重试", Toast.LENGTH_LONG).show();
					break;
				case 7:
					// -3001: clear the saved login and go back to the login screen
					SharedPrefsUtils.putString(preferences, "TOKEN", "");
					SharedPrefsUtils.putBoolean(preferences, "ISAUTOLOGIN", false);
					SharedPrefsUtils.putString(preferences, "USERNAME", "");
					SharedPrefsUtils.putString(preferences, "PASSWORD", "");
					SharedPrefsUtils.putString(preferences, "SHOPID", "");
					SharedPrefsUtils.putString(preferences, "SHOPNAME", "");
					// The stored values are cleared before the jump so the login screen starts
					// without saved credentials.
					Jump.toActivity(ProductManagerActivity.this, LoginActivity.class, true);
					Toast.makeText(ProductManagerActivity.this, errorInfo, Toast.LENGTH_LONG).show();
					break;
			}
		}

		;
	};

	/**
	 * Reuses the current dialog if one exists, otherwise creates one with the loading text.
	 */
	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.create(this);
			loadingDialog.setMessage("加载中……");
		}
		loadingDialog.show();
	}

	/**
	 * Drops the reference after dismissing, so the next showLoading builds a new dialog; calling
	 * it with no dialog showing is a no-op.
	 */
	private void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * App Indexing view action for this page.
	 */
	public Action getAction() {
		Thing object = new Thing.Builder()
				.setName("ProductManager Page")
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
				.build();
		return new Action.Builder(Action.TYPE_VIEW)
				.setObject(object)
				.setActionStatus(Action.STATUS_TYPE_COMPLETED)
				.build();
	}

	@Override
	public void onStart() {
		super.onStart();

		googleApiClient.connect();
		AppIndex.AppIndexApi.start(googleApiClient, getAction());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 修改商品后，更新商品列表相应项目
		if (resultCode == 11) {
			if(data != null) {
				ProductBean bean = (ProductBean) data.getSerializableExtra("bean");
				int pos = data.getIntExtra("pos", -1);
				// A missing pos defaults to -1 and is ignored, as is a result arriving before any
				// product list was parsed.
				if (pos >= 0 && productList != null) {
					productList.set(pos, bean);
					productAdapter.setData(productList, selectedTypeName);
					productAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the selected category's products and shows the loading dialog only when
		// MyApplication.backgroundCount equals 1.
		if(MyApplication.backgroundCount == 1) {
			requestProductList(selectedTypeId);
			showLoading();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Ends the view action before disconnecting, the reverse of the order used in onStart.
		AppIndex.AppIndexApi.end(googleApiClient, getAction());
		googleApiClient.disconnect();
	}

}

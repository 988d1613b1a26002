/*
 * Lists the shop's deleted products and lets the user restore one, after which the list is fetched
 * again. Loading goes onCreate → initData → requestDeletedProducts. The reply is handled by
 * handleListResponse and parseProducts on the OkHttp callback thread, and the outcome reaches the
 * UI as a Handler message code. A restore tap goes from the adapter's RestoreListener to
 * recoverProduct, then handleRecoverResponse, then message 4, which calls requestDeletedProducts
 * again. The loading dialog is shown before each request and dismissed by the handler case that
 * ends the flow, so it stays up across a restore and the reload that follows.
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
import com.ixvetor.dianguanjiaphone.adapter.ProductBackAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.BaseBean;
import com.ixvetor.dianguanjiaphone.bean.CombosBean;
import com.ixvetor.dianguanjiaphone.bean.Natures;
import com.ixvetor.dianguanjiaphone.bean.ProductBean;
import com.ixvetor.dianguanjiaphone.bean.ProductListBean;
import com.ixvetor.dianguanjiaphone.bean.SpecificationsBean;
import com.ixvetor.dianguanjiaphone.bean.TextbeanDetail;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.PreferenceHelper;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description :商品恢复
 */

public class ReBackProductActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView listView;
    private TextView titleText;
    private LinearLayout titleBtnLayout;
    private LinearLayout noDataLayout;

    /**
     * Rebuilt by parseProducts on the callback thread and shown by message 2. The restore listener
     * treats adapter positions as indexes into this same list.
     */
    List<ProductBean> productList;
    /**
     * First filled by Gson from the whole reply. When the data array is non-empty, parseProducts
     * replaces it with a new bean that carries the code read from the JSON.
     */
    ProductListBean productListBean;
    private ProductBackAdapter adapter;
    private SharedPreferences preferences;
    private String shopId;
    private String errorInfo;
    private String token;
    /**
     * Shared by both requests. Each request assigns it before building its form, then sends it as
     * "time" and passes it to Md5Utils.sign.
     */
    private String timestamp;
    private LoadingDialog loadingDialog;
    private PreferenceHelper userDataLoader;
    private int selectedPosition;
    /**
     * Rebuilt for every product in parseProducts. The specification loop fills it, and the natures
     * block of the same product reuses it under the key 规格.
     */
    private List<TextbeanDetail> specDetails;

    /**
     * Codes: 1 is a network or parse failure, 2 shows the parsed list, 3 shows the server text, 4
     * is a successful restore, 5 forces a new login and 6 means no products.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    hideLoading();
                    ToastUtils.showNetworkError(ReBackProductActivity.this);
                    break;
                case 2://处理商品列表
                    hideLoading();
                    adapter.setProducts(productList);
                    break;
                case 3:
                    hideLoading();
                    Toast.makeText(ReBackProductActivity.this, errorInfo, Toast.LENGTH_LONG).show();
                    break;
                case 4://恢复成功
                    // The dialog is not hidden here. It stays visible until the reload's own reply
                    // reaches a case that calls hideLoading.
                    requestDeletedProducts();
                    Toast.makeText(ReBackProductActivity.this,"恢复成功", Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    hideLoading();
                    SharedPrefsUtils.putString(preferences, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(preferences, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(preferences, "USERNAME", "");
                    SharedPrefsUtils.putString(preferences, "PASSWORD", "");
                    SharedPrefsUtils.putString(preferences, "SHOPID", "");
                    // Blanks the stored token, credentials and shop fields and turns auto-login
                    // off before opening LoginActivity.
                    SharedPrefsUtils.putString(preferences, "SHOPNAME", "");
                    Jump.toActivity(ReBackProductActivity.this, LoginActivity.class, true);
                    Toast.makeText(ReBackProductActivity.this, errorInfo, Toast.LENGTH_LONG).show();
                    break;
                case 6:
                    hideLoading();
                    // Passing null to setProducts empties the list, and the no-data view is then
                    // shown.
                    adapter.setProducts(null);
                    noDataLayout.setVisibility(View.VISIBLE);
                    break;
            }

        }

    };

    private void initViews() {
        userDataLoader = new PreferenceHelper(this, "initUserData");
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleText = (TextView) findViewById(R.id.tv_title);
        listView = (PullToRefreshListView) findViewById(R.id.prlv_nomal);//不需要刷新
        // Refresh is disabled and no refresh listener is set, so the list reloads only on start
        // and after a restore.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        noDataLayout = (LinearLayout) this.findViewById(R.id.no_data);
        adapter = new ProductBackAdapter(this);
        listView.setAdapter(adapter);

        titleText.setText("商品恢复");
    }

    /**
     * Parameters for the job go in body[...] form keys. The signature is computed from the job
     * name and the same timestamp that is sent as "time".
     */
    private void recoverProduct(String productId) {
        timestamp = System.currentTimeMillis() + "";

        FormEncodingBuilder formBody;
        formBody = new FormEncodingBuilder()
                .add("job", "ixvetor.product.deleted.recovery")
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timestamp)
                .add("version", "1.0")
                //body传入以下参数
                .add("body[shop_id]", shopId)
                .add("body[product_id]", productId)
                .add("sign", Md5Utils.sign("ixvetor.product.deleted.recovery", timestamp));

        HttpUtils.postAsync("https://api.shop-backend.example/index/index", formBody.build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                String responseBody;
                try {
                    responseBody = response.body().string();
                    handleRecoverResponse(responseBody);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });

    }

    private void initData() {
        preferences = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(preferences, "SHOPID");
        token = SharedPrefsUtils.getString(preferences, "TOKEN");
        showLoading();
        requestDeletedProducts();
        // The listener is registered after the first request has started. It fires only on user
        // taps, which can only hit rows the adapter received from productList.
        adapter.setRestoreListener(new ProductBackAdapter.RestoreListener() {
            @Override
            public void onRestore(int position) {
                selectedPosition = position;
                showLoading();
                // Example: tapping the third row sends productList.get(2)'s product_id as
                // body[product_id].
                recoverProduct(productList.get(position).getProduct_id());
            }
        });
    }

    /**
     * Code "1" sends 4, which reloads the list. Every other code, including "-3001", shows the
     * server's info text through case 3.
     */
    private void handleRecoverResponse(String response) {
        Gson gson = new Gson();
        BaseBean bean = gson.fromJson(response, BaseBean.class);
        if (bean.getCode().equals("1")) {
            handler.sendEmptyMessage(4);
        } else {
            errorInfo = bean.getInfo();
            handler.sendEmptyMessage(3);
        }
    }

    private void setListeners() {
        titleBtnLayout.setOnClickListener(this);
    }

    /**
     * The reply is parsed twice. Gson gives the code and info, and org.json walks "data". An empty
     * array sends 6. A non-empty array is handed to parseProducts. If "data" is not an array, new
     * JSONArray throws before parsing is set, the exception is only logged, and control falls
     * through to the code checks. For example, an error reply whose data is an object ends in 5 or
     * 3.
     */
    private void handleListResponse(String response) {
        productListBean = new Gson().fromJson(response, ProductListBean.class);
        // The flag separates failures inside parseProducts, which send 1 and stop, from failures
        // while reading "data", which fall through to the code checks.
        boolean parsing = false;
        try {
            JSONObject object = new JSONObject(response);
            JSONArray array = new JSONArray(object.getString("data"));
            if (array.length() > 0) {
                parsing = true;
                parseProducts(response);
                parsing = false;
                // Reached only when parseProducts finished without throwing.
                if (productList.size() <= 0) {
                    handler.sendEmptyMessage(6);
                    return;
                }
            } else {
                handler.sendEmptyMessage(6);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (parsing) {
                handler.sendEmptyMessage(1);
                return;
            }
        }

        // On the success path this is the bean built by parseProducts. If code is null, no message
        // is sent.
        if (productListBean.code != null) {
            if (productListBean.code.equals("1")) {
                handler.sendEmptyMessage(2);
            } else if (productListBean.code.equals("-3001")) {
                errorInfo = productListBean.info;
                handler.sendEmptyMessage(5);
            } else {
                errorInfo = productListBean.info;
                handler.sendEmptyMessage(3);
            }
        }

    }

    private void requestDeletedProducts() {
        timestamp = System.currentTimeMillis() + "";

        FormEncodingBuilder formBody;
        formBody = new FormEncodingBuilder()
                .add("job", "ixvetor.product.deleted.list.get")
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timestamp)
                .add("version", "1.0")
                //body传入以下参数
                .add("body[shop_id]", shopId)
                .add("sign", Md5Utils.sign("ixvetor.product.deleted.list.get", timestamp));

        HttpUtils.postAsync("https://api.shop-backend.example/index/index", formBody.build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                String responseBody;
                try {
                    responseBody = response.body().string();
                    handleListResponse(responseBody);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });

    }

    /**
     * Every field is read with getString or getJSONArray, so a missing key throws JSONException
     * and abandons the whole reply. productList is reassigned first, so on such a failure it holds
     * only the products parsed before the error.
     */
    private void parseProducts(String response) throws JSONException {
        productList = new ArrayList<ProductBean>();
        productListBean = new ProductListBean();

        JSONObject object = new JSONObject(response);
        productListBean.setCode(object.getString("code"));

        JSONArray array = new JSONObject(response).getJSONArray("data");
        for (int i = 0; i < array.length(); i++) {
            ProductBean product = new ProductBean();
            // opt(i) is cast to JSONObject. An element that is not an object throws
            // ClassCastException, which handleListResponse's catch (Exception) also handles.
            JSONObject jsonObject = (JSONObject) array.opt(i);

            product.setCode(jsonObject.getString("code"));
            product.setImg_url(jsonObject.getString("img_url"));
            product.setProduct_type(jsonObject.getString("product_type"));
            product.setSecond_type_id(jsonObject.getString("second_type_id"));
            product.setStatus(jsonObject.getString("status"));
            product.setType_id(jsonObject.getString("type_id"));
            product.setName(jsonObject.getString("name"));
            product.setBox_nums(jsonObject.getString("box_nums"));
            product.setBox_price(jsonObject.getString("box_price"));
            product.setProduct_id(jsonObject.getString("product_id"));
            product.setIs_hot(jsonObject.getString("is_hot"));
            product.setUnit(jsonObject.getString("unit"));
            product.setHot_order(jsonObject.getString("hot_order"));
            product.setIs_discount(jsonObject.getString("is_discount"));
            product.setIs_modify_price(jsonObject.getString("is_modify_price"));
            product.setIs_stock(jsonObject.getString("is_stock"));
            product.setIs_score(jsonObject.getString("is_score"));
            product.setDescription(jsonObject.getString("description"));
            product.setIs_present(jsonObject.getString("is_present"));
            product.setWaiter_profit(jsonObject.getString("waiter_profit"));
            product.setIs_vip_price(jsonObject.getString("is_vip_price"));
            //解析规格
            JSONArray array_spec = jsonObject.getJSONArray("specifications");
            List<SpecificationsBean> specList = new ArrayList<SpecificationsBean>();
            specDetails = new ArrayList<TextbeanDetail>();
            for (int j = 0; j < array_spec.length(); j++) {
                SpecificationsBean specBean = new SpecificationsBean();
                TextbeanDetail detail = new TextbeanDetail();
                JSONObject json = array_spec.getJSONObject(j);
                specBean.setId(json.getString("id"));
                specBean.setPid(json.getString("pid"));
                specBean.setName(json.getString("name"));
                specBean.setPrice(json.getString("price"));
                specBean.setVip_price(json.getString("vip_price"));
                specBean.setScore(json.getString("score"));
                specBean.setStock(json.getString("stock"));
                specList.add(specBean);
                //解析属性
                detail.setId(json.getString("id"));
                detail.setName(json.getString("name"));
                // The value is copied from "name", so a specification option's value matches its
                // name.
                detail.setValue(json.getString("name"));
                detail.setPrice(json.getString("price"));
                detail.setVipprice(json.getString("vip_price"));
                specDetails.add(detail);
            }
            product.setSpecifications(specList);
            //解析组合
            JSONArray array_combo = jsonObject.getJSONArray("combos");
            List<CombosBean> comboList = new ArrayList<CombosBean>();
            for (int j = 0; j < array_combo.length(); j++) {
                CombosBean bean = new CombosBean();
                JSONObject json = array_combo.getJSONObject(j);
                bean.setProduct_id(json.getString("product_id"));
                bean.setChild_product_id(json.getString("child_product_id"));
                bean.setChild_specification_id(json.getString("child_specification_id"));
                bean.setProduct_number(json.getString("product_number"));
                bean.setProduct_name(json.getString("product_name"));
                bean.setProduct_image(json.getString("product_image"));
                comboList.add(bean);
            }
            product.setCombos(comboList);
            //解析做法
            if (jsonObject.getString("product_type").equals("2")) {
                Natures natures = new Natures();
                // Square brackets are stripped from the raw natures string. If nothing remains, as
                // with "[]", the map holds only the specifications, and with no specifications the
                // natures are never set.
                if (jsonObject.getString("natures").replace("[", "").replace("]", "").equals("")) {
                    Map<String, List<TextbeanDetail>> mmMap = new HashMap<String, List<TextbeanDetail>>();
                    if (specDetails != null && specDetails.size() > 0) {
                        mmMap.put("规格", specDetails);
                        natures.detailList = specDetails;
                        natures.mMap = mmMap;
                        product.setNatures(natures);
                    }
                } else {
                    // Otherwise "natures" must be a JSON object, and each key maps to an array of
                    // option objects with id, vipprice, price, value and name.
                    JSONObject json = jsonObject.getJSONObject("natures");
                    Iterator ite = json.keys();
                    Map<String, List<TextbeanDetail>> mMap = new HashMap<String, List<TextbeanDetail>>();
                    if (specDetails != null && specDetails.size() > 0) {
                        mMap.put("规格", specDetails);
                        natures.detailList = specDetails;
                    }
                    while (ite.hasNext()) {
                        List<TextbeanDetail> textbeanDetails = new ArrayList<TextbeanDetail>();
                        String key = (String) ite.next();
                        JSONArray jsonArray = json.getJSONArray(key);
                        if (jsonArray == null) {
                            continue;
                        }
                        for (int k = 0; k < jsonArray.length(); k++) {
                            TextbeanDetail detail = new TextbeanDetail();
                            JSONObject jsonObject1 = (JSONObject) jsonArray.opt(k);
                            detail.setId(jsonObject1.getString("id"));
                            detail.setVipprice(jsonObject1.getString("vipprice"));
                            detail.setPrice(jsonObject1.getString("price"));
                            detail.setValue(jsonObject1.getString("value"));
                            detail.setName(jsonObject1.getString("name"));
                            textbeanDetails.add(detail);
                        }
                        mMap.put(key, textbeanDetails);
                        // Overwritten on every key, so detailList ends as the list of the last key
                        // iterated. It stays specDetails only when natures has no keys.
                        natures.detailList = textbeanDetails;
                    }
                    natures.mMap = mMap;
                    product.setNatures(natures);

                }
            }
            productList.add(product);

        }
    }

    /**
     * The dialog is created lazily and reused while it exists. hideLoading sets it to null, so the
     * next show creates a fresh one.
     */
    private void showLoading() {
        if (null == loadingDialog) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Nulling the field means a second hideLoading does nothing, and the next showLoading
            // builds a new dialog.
            loadingDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_layout:
                this.finish();
                break;
        }
    }

    /**
     * initViews must run before initData, which starts the request and uses adapter to register
     * the restore listener.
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

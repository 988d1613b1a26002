/*
 * Shows a shop's product categories beside the products of the selected category, and lets the
 * user switch each product's status between "1" and another value through the server. onCreate
 * calls initViews and then initData. initData reads the shop id and token, requests the categories
 * and then wires the click listeners. Every request runs on an OkHttp thread. Its handle* method
 * parses the reply and posts a numbered message, and the handler then updates the lists on the
 * main thread. The fields firstTypes, parsedProducts, productListBean, timestamp and loginMessage
 * are written on those threads and read later in the handler. The product shown list, productList,
 * is only replaced in the handler.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.ProductListAdapter2;
import com.ixvetor.dianguanjiaphone.adapter.ProductTypeAdapter2;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.GuqingProductChangeBean;
import com.ixvetor.dianguanjiaphone.bean.Natures;
import com.ixvetor.dianguanjiaphone.bean.ProductBean;
import com.ixvetor.dianguanjiaphone.bean.ProductFirstTypeBean;
import com.ixvetor.dianguanjiaphone.bean.ProductListBean;
import com.ixvetor.dianguanjiaphone.bean.ProductTypeListBean;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 沽清界面
 */

public class GuqingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private LinearLayout titleBtnLayout;
    private ListView productListView;
    private ListView typeListView;

    private ProductTypeAdapter2 typeAdapter;
    private ProductListAdapter2 productAdapter;

    /**
     * Written by handleTypeList when the reply code is "1". Row position i in the category list is
     * index i here, which both case 1 and the category click listener depend on.
     */
    private List<ProductFirstTypeBean> firstTypes;
    /**
     * The list the product adapter currently shows. It is replaced only in case 3, and status taps
     * index into it by adapter position.
     */
    List<ProductBean> productList;
    /**
     * Rebuilt as a new ArrayList on every parseProducts call. A list already handed to the handler
     * is therefore not changed by a later parse.
     */
    List<ProductBean> parsedProducts;
    /**
     * Only its code is filled in, by parseProducts.
     */
    ProductListBean productListBean;

    /**
     * Created on demand by showLoading and set back to null by hideLoading, so each show after a
     * hide builds a new dialog.
     */
    LoadingDialog loadingDialog;

    private TextView titleView;
    private RelativeLayout noDataLayout;

    private SharedPreferences preferences;
    private String token;
    /**
     * Overwritten before each request. The same string goes out as "time" and into the sign, so
     * the two always match within one request.
     */
    private String timestamp;
    private String shopId;
    /**
     * Holds the server's info text for code "-3001". It is set before message 7 is posted, and
     * case 7 shows it.
     */
    private String loginMessage;

    /**
     * Every network callback runs off the main thread and only posts here. Codes: 0 network
     * failure, 1 categories parsed, 2 server error code, 3 products parsed, 4 nothing to show, 5
     * status change accepted (obj is the tapped product), 6 status change rejected, 7 login expired.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    hideLoading();
                    ToastUtils.showNetworkError(GuqingActivity.this);
                    break;
                case 1:
                    // The adapter is updated before the empty check, so an empty or null reply
                    // still reaches the category list.
                    typeAdapter.setTypes(firstTypes);
                    typeAdapter.notifyDataSetChanged();
                    //没有分类时显示无数据
                    if (firstTypes == null || firstTypes.isEmpty()) {
                        // This goes through the handler rather than showing the empty view
                        // directly, so case 4 also dismisses the loading dialog left open by
                        // initData.
                        handler.sendEmptyMessage(4);
                        break;
                    }
                    //加载商品列表
                    loadProducts(firstTypes.get(0).type_id);
                    break;
                case 2:
                    hideLoading();
                    String code = (String) msg.obj;
                    ToastUtils.showErrorCode(GuqingActivity.this, code);
                    break;
                case 3:
                    hideLoading();
                    noDataLayout.setVisibility(View.GONE);
                    // From here on, status taps index into this new list. A tap made before the
                    // reply arrives still used the old list.
                    productList = (List<ProductBean>) msg.obj;
                    productAdapter.setProducts(productList);
                    productAdapter.notifyDataSetChanged();
                    break;
                case 4:
                    hideLoading();
                    noDataLayout.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    hideLoading();
                    // The server has already accepted the change, so the product is flipped the
                    // same way onStatusClick chose: "1" becomes "0", anything else becomes "1".
                    ProductBean p = (ProductBean) msg.obj;
                    if (p.getStatus().equals("1")){
                        Log.i("******************"+p.getProduct_id(),p.getStatus());
                        p.setStatus("0");
                    }else {
                        Log.i("******************"+p.getProduct_id(),p.getStatus());
                        p.setStatus("1");
                    }
                    productAdapter.notifyDataSetChanged();
                    break;
                case 6:
                    hideLoading();
                    Toast.makeText(GuqingActivity.this,"请求失败，请重试",Toast.LENGTH_LONG).show();
                    break;
                case 7:
                    // Empties the stored token, login name, password and shop details, and turns
                    // off auto login, before opening LoginActivity.
                    SharedPrefsUtils.putString(preferences,"TOKEN","");
                    SharedPrefsUtils.putBoolean(preferences,"ISAUTOLOGIN",false);
                    SharedPrefsUtils.putString(preferences, "USERNAME", "");
                    SharedPrefsUtils.putString(preferences, "PASSWORD", "");
                    SharedPrefsUtils.putString(preferences, "SHOPID", "");
                    SharedPrefsUtils.putString(preferences, "SHOPNAME", "");
                    Jump.toActivity(GuqingActivity.this,LoginActivity.class);
                    Toast.makeText(GuqingActivity.this,loginMessage,Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Must run after setContentView. The back image and the title layout both go to onClick, which
     * finishes the activity.
     */
    private void initViews() {
        productListView = (ListView) findViewById(R.id.rl_product);
        typeListView = (ListView) findViewById(R.id.rl_type);
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.im_back);
        noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata);
        backButton.setOnClickListener(this);
        titleView.setText("沽清");
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleBtnLayout.setOnClickListener(this);

    }

    private void initData() {
        // The adapters are attached here, before loadTypes is sent, so case 1 always finds them
        // ready.
        typeAdapter = new ProductTypeAdapter2(this);
        typeListView.setAdapter(typeAdapter);
        productAdapter = new ProductListAdapter2(this);
        productListView.setAdapter(productAdapter);

        // The shop id and token are read once. Every later request in this screen sends these same
        // values.
        preferences = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(preferences, "SHOPID");
        token = SharedPrefsUtils.getString(preferences, "TOKEN");


        loadTypes();
        // Showing the dialog after starting the request is still in time, because the reply only
        // reaches the screen through the handler on the main thread, and that runs after onCreate
        // returns.
        showLoading();
        //列表点击事件绑定
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //设置当前选中的项
                typeAdapter.setSelected(position);
                //刷新
                typeAdapter.notifyDataSetChanged();
                loadProducts(firstTypes.get(position).type_id);
            }
        });
        productAdapter.setListener(new ProductListAdapter2.OnStatusClickListener() {
            @Override
            public void onStatusClick(int position) {
                // A status of "1" asks the server for "0", and any other value asks for "1". The
                // local status is left alone here and only flips in case 5 once the server agrees.
                if (productList.get(position).getStatus().equals("1")){
                    changeProductStatus(productList.get(position).getProduct_id(),"0",productList.get(position));
                }else {
                    changeProductStatus(productList.get(position).getProduct_id(),"1",productList.get(position));
                }

            }
        });
    }

    /**
     * Runs on the OkHttp thread. Code "1" stores the categories, "-3001" ends the login, and any
     * other code is posted as message 2 after a 2000 ms delay. If Gson cannot parse the text, or
     * code is null, the exception reaches the catch in loadTypes' onResponse and becomes message
     * 0.
     */
    private void handleTypeList(String message){
        Gson gson = new Gson();
        ProductTypeListBean productTypeListBean = gson.fromJson(message, ProductTypeListBean.class);
        if (productTypeListBean.code.equals("1")) {
            firstTypes = productTypeListBean.data;
            handler.sendEmptyMessage(1);
        } else if (productTypeListBean.code.equals("-3001")){
            loginMessage = productTypeListBean.info;
            handler.sendEmptyMessage(7);
        }else {
            Message msg = handler.obtainMessage();
            msg.obj = productTypeListBean.code;
            msg.what = 2;
            handler.sendMessageDelayed(msg, 2000);
        }
    }

    /**
     * Requests the category list. The sign is made by Md5Utils from the job name and the same
     * timestamp sent as "time".
     */
    private void loadTypes() {
        timestamp = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.shop.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.product.type.list")
                .add("shop_id", shopId)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timestamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.product.type.list", timestamp))
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // Errors while reading or parsing the response are printed here and reported
                    // as a network failure.
                    String message = response.body().string();
                    Log.e("********guqing",message);
                    handleTypeList(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Checks the code with org.json before full parsing. "-3001" ends the login, and any other
     * code other than "1" is posted as message 2 at once, unlike the 2000 ms delay used for
     * categories. An empty data array gives message 4.
     */
    private void handleProductList(String json){
        Log.i("********product********",json);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            String code = jsonObject.getString("code");
            if (code.equals("-3001")) {
                loginMessage = jsonObject.optString("info");
                handler.sendEmptyMessage(7);
                return;
            } else if (!code.equals("1")) {
                Message msg = handler.obtainMessage();
                msg.obj = code;
                msg.what = 2;
                handler.sendMessage(msg);
                return;
            }
            // "data" is read as a string and parsed again as an array. If data is not an array,
            // this throws and the catch below sends message 0.
            JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
            if (jsonArray.length()<=0){
                handler.sendEmptyMessage(4);
                return;
            }
            // parseProducts reads the whole reply a second time and fills parsedProducts and
            // productListBean. A missing field in any product throws JSONException, which is
            // caught below as message 0.
            parseProducts(json);
            if (parsedProducts.size()<=0){
                handler.sendEmptyMessage(4);
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(0);
            return;
        }

            //根据json是成功还是失败进行不同的处理
            if (productListBean.code.equals("1")) {
                Message msg = handler.obtainMessage();
                msg.obj = parsedProducts;
                msg.what = 3;
                handler.sendMessage(msg);
            } else if (productListBean.code.equals("-3001")){
                loginMessage = productListBean.info;
                handler.sendEmptyMessage(7);
            }

    }

    /**
     * The tapped product is passed through, so case 5 flips that product even if another category
     * is shown by then.
     */
    private void handleStatusResult(String json,ProductBean product){
        Gson gson = new Gson();
        GuqingProductChangeBean statusBean = gson.fromJson(json, GuqingProductChangeBean.class);
        if (statusBean.getCode().equals("1")){
            Message msg = handler.obtainMessage();
            msg.obj= product;
            msg.what = 5;
            handler.sendMessage(msg);
        } else if (statusBean.getCode().equals("-3001")){
            loginMessage = statusBean.getInfo();
            handler.sendEmptyMessage(7);
        }else {
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * status is the target value chosen in onStatusClick. product is final so the callback can
     * pass that same object on to the handler.
     */
    private void changeProductStatus(String productId,final String status,final ProductBean product){
        timestamp = System.currentTimeMillis() + "";
        Log.i("******************",status);
        HttpUtils.postAsync("https://api.shop.example/index/index", new FormEncodingBuilder()
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timestamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.product.status", timestamp))
                .add("job", "ixvetor.product.status")
                .add("shop_id", shopId)
                .add("product_id",productId)
                .add("status",status)
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String message = response.body().string();
                    Log.e("********change", message);
                    handleStatusResult(message,product);

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }


    /**
     * 解析商品列表
     * @param json
     * @throws JSONException
     */
    private void parseProducts(String json) throws JSONException {
        parsedProducts = new ArrayList<>();
        productListBean = new ProductListBean();
        JSONObject jsonObject = new JSONObject(json);
        productListBean.setCode(jsonObject.getString("code"));

        JSONObject jsonObject1 = new JSONObject(json);
        JSONArray jsonArray = jsonObject1.getJSONArray("data");
        for (int i = 0; i < jsonArray.length(); i++) {
            ProductBean product = new ProductBean();
            JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
            product.setCode(jsonObject2.getString("code"));
            product.setImg_url(jsonObject2.getString("img_url"));
            product.setName(jsonObject2.getString("name"));
            product.setProduct_type(jsonObject2.getString("product_type"));
            product.setProduct_id(jsonObject2.getString("product_id"));
            product.setSecond_type_id(jsonObject2.getString("second_type_id"));
            product.setStatus(jsonObject2.getString("status"));
            product.setType_id(jsonObject2.getString("type_id"));
            product.setIs_vip_price(jsonObject2.getString("is_vip_price"));
            // Only when is_natures is "1" does the product get a Natures object. Its mMap maps
            // each key of the "natures" object to that key's list of option entries, each with id,
            // vipprice, price and value.
            if (jsonObject2.getString("is_natures").equals("1")) {
                Natures textBean = new Natures();
                JSONObject jo = jsonObject2.getJSONObject("natures");
                Iterator<String> iterator = jo.keys();
                Map<String, List<TextbeanDetail>> map = new HashMap<>();
                while(iterator.hasNext()){
                    String key = iterator.next();
                    List<TextbeanDetail> list = new ArrayList<>();
                    JSONArray ja = jo.getJSONArray(key);
                    if (ja!=null){
                        for (int j = 0; j < ja.length(); j++) {
                            TextbeanDetail textbeanDetail = new TextbeanDetail();
                            JSONObject jsonO = (JSONObject) ja.opt(j);
                            textbeanDetail.setId(jsonO.getString("id"));
                            textbeanDetail.setVipprice(jsonO.getString("vipprice"));
                            textbeanDetail.setPrice(jsonO.getString("price"));
                            textbeanDetail.setValue(jsonO.getString("value"));
                            list.add(textbeanDetail);
                        }
                        map.put(key,list);
                    }
                    textBean.detailList = list;
                }
                textBean.mMap = map;
                product.setNatures(textBean);
            }

            parsedProducts.add(product);

        }
    }

    /**
     * 列表数据加载
     */
     public void loadProducts(String typeId) {
        timestamp = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.shop.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.product.list.get")
                .add("shop_id", shopId)
                .add("type_id", typeId)
                .add("second_type_id","")
                .add("appid","YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timestamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.product.list.get", timestamp))
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String message = response.body().string();
                    handleProductList(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Reuses the current dialog if one exists, so two calls in a row do not stack dialogs.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    /**
     * Does nothing when no dialog is up. This matters because cases 0, 2 and 4 can run when no
     * dialog is open.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_layout:
                finish();
                break;
            case R.id.im_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guqing);
        MyApplication.getInstance().addActivity(this);
        initViews();
        initData();
    }
}

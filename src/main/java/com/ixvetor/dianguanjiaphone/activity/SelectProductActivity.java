/*
 * Lets the user pick products for an order. It loads the shop's product types, then the products
 * of a chosen type, and keeps a cart of selections that it returns to the calling screen on
 * confirm. Network callbacks post numbered messages to a main-thread Handler, which refreshes the
 * type list, the product list and the empty-state view. Products behave by product_type: '1' is
 * counted directly, '2' is counted per option combination chosen in a bottom popup, and other
 * values such as '3' are set products shown in their own dialog. The cart keeps the bean objects
 * it is given, counts are copied back by name whenever the product list is rebuilt, and
 * updateSummary recomputes the footer from the cart after each change.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.CartAdapter;
import com.ixvetor.dianguanjiaphone.adapter.DetailGridAdapter;
import com.ixvetor.dianguanjiaphone.adapter.ProductTypeAdapter;
import com.ixvetor.dianguanjiaphone.adapter.ProductListAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.CombosBean;
import com.ixvetor.dianguanjiaphone.bean.Natures;
import com.ixvetor.dianguanjiaphone.bean.ProductBean;
import com.ixvetor.dianguanjiaphone.bean.ProductFirstTypeBean;
import com.ixvetor.dianguanjiaphone.bean.ProductListBean;
import com.ixvetor.dianguanjiaphone.bean.ProductTypeListBean;
import com.ixvetor.dianguanjiaphone.bean.SpecificationsBean;
import com.ixvetor.dianguanjiaphone.bean.StanderBean;
import com.ixvetor.dianguanjiaphone.bean.StanderBeanDetail;
import com.ixvetor.dianguanjiaphone.bean.TextbeanDetail;
import com.ixvetor.dianguanjiaphone.database.StanderDao;
import com.ixvetor.dianguanjiaphone.ui.DividerItemDecoration;
import com.ixvetor.dianguanjiaphone.ui.MyGridView;
import com.ixvetor.dianguanjiaphone.utils.FormatUtils;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.OrderLabelUtils;
import com.ixvetor.dianguanjiaphone.utils.PreferenceHelper;
import com.ixvetor.dianguanjiaphone.utils.ScreenAdapter;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.Serializable;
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

/**
 * One onClick handles the title, search, cart, cart-background and confirm buttons, because
 * initViews registers this activity as their listener.
 */
public class SelectProductActivity extends BaseActivity implements View.OnClickListener {


    private TextView mText_Cancel, mTotle, mTotalCount, mOk;
    private LinearLayout mTitle_Btn, mTvLayout;
    private EditText mSearch_Content;
    private ListView mPopuListView;
    private TextView mPopuName, mPopuPrace, mTvConform;
    private ImageView mPopuClose, mPopuAdd, mPopuDele, mShopCart;

    /**
     * Product types from the type request. Null until the first successful response; positions in
     * the type ListView index into it.
     */
    private List<ProductFirstTypeBean> firstTypes;
    /**
     * products holds the beans of the currently loaded type and is replaced by parseProducts on
     * every load. cartList holds the selected beans and is created in initViews. fetchedProducts
     * is read only when productMode is 1.
     */
    private List<ProductBean> products, cartList, fetchedProducts;
    /**
     * Scratch list rebuilt per product in parseProducts: that product's specifications mirrored as
     * TextbeanDetail, so they can join its natures map under the 规格 key.
     */
    private List<TextbeanDetail> specDetails;
    private SharedPreferences sharedPrefs;
    /**
     * timeStamp is refreshed before each request and is both sent and signed. errorInfo carries
     * the server message from the parsing code to handler case 5.
     */
    private String shopId, keyword = "", token, timeStamp, errorInfo;
    private int page = 1;
    private StanderDao dao;
    /**
     * Set by refreshPrice to the product the spec popup is editing. The popup's confirm button
     * passes it to updateCart.
     */
    private ProductBean productBean;
    private ProductListBean productListBean;
    /**
     * Selected option per group (group name to chosen detail) for the open spec popup. Each new
     * StanderAdapter replaces it.
     */
    private Map<String, TextbeanDetail> resultMap;
    /**
     * Index into products of the item last tapped. refreshPrice, updateCart for type '2' and the
     * popup buttons all read it, so it must be set before showSpecDialog runs.
     */
    private int selectedPosition;
    /**
     * Combination keys mapped to a count. refreshPrice adds each new key with 0 and hands the
     * whole map to the selected product.
     */
    private Map<String, Integer> newMap = new HashMap<String, Integer>();

    /**
     * Combination records touched in the current spec popup, with the counts added in this
     * session. The close button subtracts them to undo the session; confirm and clearCart empty
     * the list.
     */
    public List<StanderBeanDetail> detail = new ArrayList<StanderBeanDetail>();
    private GoogleApiClient client;
    private ViewGroup anim_mask_layout;
    View mainView;

    private ImageView imageView;
    /**
     * Window coordinates of the tapped add button. getLocationInWindow fills them, and they are
     * the start point of the fly-to-cart animation.
     */
    private int[] startLocation = new int[2];

    private ListView lvType;//类型ListView
    private ListView lvProduct;//商品ListView
    private ProductTypeAdapter productTypeAdapter = null;
    private ProductListAdapter productListAdapter = null;

    private RelativeLayout mLayoutNoNetWork;
    /**
     * productMode and shopCartMode switch on the extra merges in handleProductResponse and handler
     * case 3. Both start at 0.
     */
    private int productMode = 0;
    private int shopCartMode = 0;
    private SwipeRefreshLayout srl;//下拉刷新

    private CartAdapter cartAdapter;//购物车数据适配
    private LinearLayout ll_shopcartdetail;//购物车详单
    private RecyclerView rv_detail;//购物车详情内容
    private TextView mClearAll;//清空购物车
    private TextView tv_backgroud;
    private PreferenceHelper userStorage;
    /**
     * Whether the cart detail panel is open. The cart icon opens or closes the panel according to
     * this flag.
     */
    private boolean Visible = false;
    /**
     * Rows shown in the cart panel. Single and set products are the cart's own beans; type '2'
     * rows are new beans that buildCartItems builds per option combination.
     */
    private List<ProductBean> productBeans = new ArrayList<>();
    private ImageView mTitleLeftIcon, mTitleRightIcon1, mTitleRightIcon2;
    private TextView mTitle;
    InputMethodManager inputManager;

    /**
     * 子线程传过来的message
     */
    private Handler handler = new Handler() {
        // Runs on the main thread, because the Handler was created while the activity was
        // constructed there. Every message first stops the refresh spinner. Codes: 0 network
        // failure, 1 types loaded, 2 server error code in msg.obj, 3 products ready, 4 no
        // products, 5 login expired.
        @Override
        public void handleMessage(final Message msg) {
            srl.setRefreshing(false);
            switch (msg.what) {
                case 0:
                    ToastUtils.showNetworkError(SelectProductActivity.this);
                    break;
                case 1:
                    // Case 1 has no break. After setting the types and requesting the first type's
                    // products, it continues into case 3 and redraws the list with whatever
                    // products holds at that moment. The requested products arrive later as their
                    // own message 3.
                    if (productTypeAdapter != null) {
                        if (firstTypes != null && firstTypes.size() > 0) {
                            productTypeAdapter.setTypes(firstTypes);
                            loadProducts(firstTypes.get(0).type_id);//加载第一个类型下的商品
                        }
                    }
                case 3:
                    mLayoutNoNetWork.setVisibility(View.GONE);
                    srl.setVisibility(View.VISIBLE);
                    // In productMode 1 the footer is computed from fetchedProducts, and that list
                    // then becomes the cart itself.
                    if (productMode == 1) {
                        updateSummary(fetchedProducts);
                        cartList = fetchedProducts;
                    }
                    // Copies cart counts onto the loaded products, matching by name; a name found
                    // in several cart entries ends with the last entry's count. Example: the cart
                    // holds 'Tea' with count 2, so the freshly parsed 'Tea' bean shows 2.
                    for (int i = 0; i < products.size(); i++) {
                        for (int j = 0; j < cartList.size(); j++) {
                            //将购物车中的数量同步到商品列表
                            if (products.get(i).getName().equals(cartList.get(j).getName())) {
                                products.get(i).setOrdercount(cartList.get(j).getOrdercount());
                            }
                        }
                    }
                    productListAdapter.setData(products, firstTypes);
                    break;
                case 2:
                    // The server code is shown by ToastUtils.showErrorCode; the sender delays this
                    // message by one or two seconds.
                    String info = (String) msg.obj;
                    ToastUtils.showErrorCode(SelectProductActivity.this, info);
                    break;
                case 4:
                    // Shows the no-data view and empties the product adapter. The type list stays,
                    // so the user can pick another type.
                    mLayoutNoNetWork.setVisibility(View.VISIBLE);
                    productListAdapter.clearProducts();
                    productTypeAdapter.notifyDataSetChanged();
                    srl.setVisibility(View.GONE);
                    break;
                case 5:
                    // The session has expired: clears the stored token, auto-login flag,
                    // credentials and shop, then opens LoginActivity and shows the server's
                    // message.
                    SharedPrefsUtils.putString(sharedPrefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(sharedPrefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(sharedPrefs, "USERNAME", "");
                    SharedPrefsUtils.putString(sharedPrefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(sharedPrefs, "SHOPID", "");
                    SharedPrefsUtils.putString(sharedPrefs, "SHOPNAME", "");
                    Jump.toActivity(SelectProductActivity.this, LoginActivity.class, true);
                    Toast.makeText(SelectProductActivity.this, errorInfo, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * 创建动画层
     */
    private ViewGroup createAnimLayout() {
        // Adds a transparent full-window LinearLayout on top of the decor view to host the flying
        // dot. setAnim calls this on each add tap, so each tap attaches a new layer.
        ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setId(Integer.MAX_VALUE);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * 将View添加到动画层
     */
    private View addViewToAnimLayout(final ViewGroup vg, final View view,
                                     int[] location) {
        // Turns window coordinates into left and top margins, so the view starts exactly over the
        // tapped button. The view must already be a child of the layer.
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * 加入购物车的动画
     */
    private void setAnim(final ImageView v, int[] start) {
        // Moves a new dot from the tapped button toward the cart icon. The dot is placed in a
        // fresh animation layer, two translations run together, and the dot is hidden when they
        // end.
        anim_mask_layout = null;
        anim_mask_layout = createAnimLayout();
        anim_mask_layout.removeAllViews();
        anim_mask_layout.addView(v);
        final View view = addViewToAnimLayout(anim_mask_layout, v, start);

        int[] mShopCartLocation = new int[2];
        mShopCart.getLocationInWindow(mShopCartLocation);//获取购物车的位置
        // X ends 40 pixels from the window's left edge and Y ends at the cart icon's top. Example:
        // a button at (600, 300) and a cart at y 1700 give endX -560 and endY 1400.
        int endX = 0 - start[0] + 40;// 动画位移的X坐标
        int endY = mShopCartLocation[1] - start[1];// 动画位移的y坐标
        // A linear X with an accelerating Y makes the dot fall in a curve. AnimationSet(false)
        // keeps each child's own interpolator, while the set's 800 ms duration applies to both.
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationY.setFillAfter(true);

        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.setDuration(800);// 动画的执行时间
        view.startAnimation(set);
        // 动画监听事件
        set.setAnimationListener(new Animation.AnimationListener() {
            // 动画的开始
            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // 动画的结束
            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the dot at the end removes it from view at the cart, instead of leaving
                // it where the fill would hold it.
                v.setVisibility(View.GONE);
            }
        });

    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Looks up the views and registers the click listeners. It must run before initData, which
        // reads lvType, lvProduct and rv_detail, and before any handler message, since case 3
        // iterates the cartList created here.
        userStorage = new PreferenceHelper(this, "initUserData");
        mTitleLeftIcon = (ImageView) findViewById(R.id.im_back);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mTitleRightIcon1 = (ImageView) findViewById(R.id.im_right);
        mTitleRightIcon2 = (ImageView) findViewById(R.id.im_right2);
        mLayoutNoNetWork = (RelativeLayout) findViewById(R.id.rl_nodata);
        mText_Cancel = (TextView) findViewById(R.id.tv_right);
        mTvLayout = (LinearLayout) findViewById(R.id.ll_search_shop);
        mSearch_Content = (EditText) findViewById(R.id.et_search_shop);

        mTitleRightIcon1.setImageResource(R.mipmap.fangdajing);
        mTitleRightIcon2.setImageResource(R.mipmap.dianzongguan3);
        mTotle = (TextView) findViewById(R.id.tv_totle_pay);
        mTotalCount = (TextView) findViewById(R.id.tv_count);
        mOk = (TextView) findViewById(R.id.btn_conform);
        mText_Cancel.setText("取消");
        cartList = new ArrayList<ProductBean>();
        mLayoutNoNetWork.setVisibility(View.GONE);
        // Records in user storage that nothing is chosen yet; clearCart writes the same value.
        userStorage.putBoolean("HasProduct", false);
        mTitle.setText("店总管");

        mTitle_Btn = (LinearLayout) findViewById(R.id.title_btn_layout);
        mTitle_Btn.setOnClickListener(this);
        lvType = (ListView) findViewById(R.id.rl_type);
        lvProduct = (ListView) findViewById(R.id.rl_product);

        srl = (SwipeRefreshLayout) findViewById(R.id.sl_refresh);
        // The product area stays hidden until handler case 3 shows it, so an empty list is not
        // shown while loading.
        srl.setVisibility(View.GONE);
        mShopCart = (ImageView) findViewById(R.id.im_shopcart);
        ll_shopcartdetail = (LinearLayout) findViewById(R.id.ll_shopcartdetail);
        mClearAll = (TextView) findViewById(R.id.tv_clear);
        rv_detail = (RecyclerView) findViewById(R.id.rl_detail);
        tv_backgroud = (TextView) findViewById(R.id.ll_backgroud);

        // 注册按钮监听
        mTitleLeftIcon.setOnClickListener(this);
        mTitleRightIcon1.setOnClickListener(this);
        mTitleRightIcon2.setOnClickListener(this);
        mOk.setOnClickListener(this);
        mShopCart.setOnClickListener(this);//购物车内容列表
        tv_backgroud.setOnClickListener(this);//购物车背景色
        mText_Cancel.setOnClickListener(this);
    }

    /**
     * 加载类型，返回时默认选择第一个类型，加载其对应的商品
     */
    private void loadTypes() {
        // Posts the type-list request asynchronously. The signature is computed from the job name
        // and the same timestamp sent as time, so both must come from this one value.
        timeStamp = System.currentTimeMillis() + "";
        final String url = "https://api.shop-service.example/index/index";
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("job", "ixvetor.product.type.list")
                .add("shop_id", shopId)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timeStamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.product.type.list", timeStamp));
        HttpUtils.postAsync(url, params.build(),
                new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    // Runs on the HTTP client's background thread, so the parsing code only stores
                    // data and posts messages. Any exception, including bad JSON, is reported as
                    // message 0.
                    @Override
                    public void onResponse(Response response) {
                        try {
                            String result = response.body().string();
                            handleTypeResponse(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    /**
     * 处理类型列表返回数据
     */
    private void handleTypeResponse(String data) {


        // Parses with Gson on the callback thread. Code '1' stores the types and posts 1; '-3001'
        // keeps the server message and posts 5; any other code is posted as message 2 after two
        // seconds.
        Gson gson = new Gson();
        ProductTypeListBean bean = gson.fromJson(data, ProductTypeListBean.class);
        if (bean.code.equals("1")) {
            firstTypes = bean.data;
            handler.sendEmptyMessage(1);
        } else if (bean.code.equals("-3001")) {
            //登录过期
            errorInfo = bean.info;
            handler.sendEmptyMessage(5);
        } else {
            Message message = handler.obtainMessage();
            message.obj = bean.code;
            message.what = 2;
            handler.sendMessageDelayed(message, 2 * 1000);
        }
    }

    /**
     * 根据类型加载商品列表
     */
    private void loadProducts(final String typeId) {
        // Requests the products of typeId with an empty second_type_id, signed the same way as
        // loadTypes. The body is read on the background thread but parsed on the UI thread via
        // runOnUiThread, because parsing replaces products and touches cartList and the adapters.
        timeStamp = System.currentTimeMillis() + "";
        final String url = "https://api.shop-service.example/index/index";
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("job", "ixvetor.product.list.get")
                .add("type_id", typeId)
                .add("second_type_id", "")
                .add("access_token", token)
                .add("shop_id", shopId)
                .add("appid", "YOUR_APP_ID")
                .add("time", timeStamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.product.list.get", timeStamp));
        HttpUtils.postAsync(url, params.build(),
                new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Response response) {
                        try {
                            final String result = response.body().string();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        handleProductResponse(result);
                                    } catch (Exception e) {
                                        // Exceptions from parsing, sorting or saving are only
                                        // printed, so the list then keeps its previous content.
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * 处理商品列表数据
     */
    private void handleProductResponse(String data) {


        // The hand parser runs first, and a missing or empty data array posts 4. If data is not a
        // JSON array or a product lacks a field, the JSONException drops to a Gson parse of the
        // whole response, so the code and info fields still reach the error branches.
        try {
            JSONObject object = new JSONObject(data);
            JSONArray detailArray = new JSONArray(object.getString("data"));
            if (detailArray == null) {
                handler.sendEmptyMessage(4);
                return;
            }
            if (detailArray.length() <= 0) {
                handler.sendEmptyMessage(4);
                return;
            }
            parseProducts(data);
            if (products.size() <= 0) {
                handler.sendEmptyMessage(4);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            productListBean = new Gson().fromJson(data, ProductListBean.class);
        }

        // On code '1', counts are synced and products sorted before message 3 is posted. That
        // message is handled only after this method returns, since this runs on the main thread,
        // so the redraw sees the sorted and merged list.
        if (productListBean.code.equals("1")) {

            sortProducts(products);
            if (productMode == 1) {
                mergeCounts(fetchedProducts);
            }
            if (shopCartMode == 2) {
                mergeCounts(cartList);
            }

            handler.sendEmptyMessage(3);
            // Saves each option detail of type '2' products in the stander table once per id.
            // buildCartItems later looks up display values by id with dao.queryValue, even after
            // another type has been loaded.
            for (int i = 0; i < products.size(); i++) {
                ProductBean bean = products.get(i);
                if (bean.product_type.equals("2")) {
                    Map<String, List<TextbeanDetail>> map = bean.natures.mMap;
                    for (Map.Entry<String, List<TextbeanDetail>> entry : map.entrySet()) {
                        List<TextbeanDetail> details = entry.getValue();
                        for (int j = 0; j < details.size(); j++) {
                            TextbeanDetail textbeanDetail = details.get(j);
                            String id = textbeanDetail.getId();
                            if (!dao.exists("stander", id)) {
                                dao.insert(textbeanDetail);
                            }
                        }

                    }
                }
            }
        } else if (productListBean.code.equals("-3001")) {
            //登录过期
            errorInfo = productListBean.info;
            handler.sendEmptyMessage(5);
        } else {
            // Any other code is shown as a toast after one second through handler case 2.
            Message message = handler.obtainMessage();
            message.obj = productListBean.code;
            message.what = 2;
            handler.sendMessageDelayed(message, 1 * 1000);
        }
    }

    /**
     * 用列表中相同id的商品替换商品列表中的对应项，并移除数量为零的项
     */
    private void mergeCounts(List<ProductBean> beans) {
        // Replaces each product with the bean of the same product_id from beans, so both lists
        // then share that object and later count changes show in both. Afterwards it removes
        // entries whose count is zero from beans.
        for (int i = 0; i < products.size(); i++) {
            for (int j = 0; j < beans.size(); j++) {
                if (products.get(i).getProduct_id().equals(beans.get(j).getProduct_id())) {
                    products.set(i, beans.get(j));
                }
            }
        }
        for (int i = 0; i < beans.size(); i++) {
            //移除数量为零的商品
            if (beans.get(i).getOrdercount() == 0) {
                beans.remove(i);
            }
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // Creates products and the dao before loadTypes. It then reads the shop id and token saved
        // at login and builds both adapters while firstTypes is still null. The type response
        // reaches the adapters only through the handler, which runs after onCreate returns.
        products = new ArrayList<ProductBean>();
        dao = new StanderDao(getApplicationContext());
        getIntent();

        sharedPrefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(sharedPrefs, "SHOPID");
        token = SharedPrefsUtils.getString(sharedPrefs, "TOKEN");

        loadTypes();
        //适配
        productTypeAdapter = new ProductTypeAdapter(this, firstTypes);
        lvType.setAdapter(productTypeAdapter);
        productListAdapter = new ProductListAdapter(this, products, firstTypes);
        lvProduct.setAdapter(productListAdapter);

        //列表的点击监听
        lvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Loads the tapped type's products, jumps the product list to the top and
                // highlights the type at once, without waiting for the response.
                ProductFirstTypeBean bean = firstTypes.get(i);
                String typeId = bean.type_id;
                loadProducts(typeId);

                lvProduct.setSelection(0);
                productTypeAdapter.setSelectedPosition(i);
                productTypeAdapter.notifyDataSetChanged();
            }
        });

        //商品列表滑动监听
        lvProduct.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // i is the first visible position, used as an index into products; that product's
                // type is highlighted on the left. Position 0 is skipped, so scrolling back to the
                // top keeps the last highlight. Example: item 5 has type_id '7' and firstTypes[2]
                // is '7', so entry 2 is highlighted.
                if (i > 0) {
                    String type_id = products.get(i).getType_id();
                    int j = 0;
                    for (; j < firstTypes.size(); j++) {
                        ProductFirstTypeBean bean = firstTypes.get(j);
                        if (bean.type_id.equals(type_id)) {
                            break;
                        }
                    }
                    //未找到对应类型时选中第一个
                    if (j >= firstTypes.size()) {
                        j = 0;
                    }

                    productTypeAdapter.setSelectedPosition(j);
                    productTypeAdapter.notifyDataSetChanged();
                }
            }
        });


        //单个商品的规格监听
        productListAdapter.setListener(new ProductListAdapter.OnProductActionListener() {
            @Override
            public void onSpecClick(int position) {
                // Spec taps always open the option popup for that product; selectedPosition is set
                // first because the popup reads it.
                selectedPosition = position;
                showSpecDialog(products.get(position));
            }

            @Override
            public void onAddClick(final int position, ImageView view) {
                // Type '2' needs an option combination, so it opens the popup. Type '1' is counted
                // here. Other types cannot be added from the list.
                selectedPosition = position;
                if (products.get(position).product_type.equals("2")) {

                    showSpecDialog(products.get(position));

                } else if (products.get(position).product_type.equals("1")) {

                    // Takes the count from the cart entry with the same name before adding one, so
                    // a freshly loaded bean continues from the cart's count.
                    for (int i = 0; i < cartList.size(); i++) {
                        if (products.get(position).getName().equals(cartList.get(i).getName())) {
                            products.get(position).setOrdercount(cartList.get(i).getOrdercount());
                        }
                    }

                    products.get(position).setOrdercount(products.get(position).getOrdercount() + 1);
                    productListAdapter.setProducts(products);
                    productListAdapter.setData(products, firstTypes);

                    // A new red dot is created for each tap and flown from the tapped button to
                    // the cart icon.
                    imageView = new ImageView(SelectProductActivity.this);
                    imageView.setImageResource(R.drawable.red_cricle);
                    view.getLocationInWindow(startLocation);
                    setAnim(imageView, startLocation);
                    updateCart(products.get(position), 1);
                } else {
                    Toast.makeText(SelectProductActivity.this, "您不可以选择套餐商品", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDeleteClick(int position) {
                // Type '2' opens the popup, since its counts live per combination. Other types
                // drop by one, and updateCart(-1) removes the cart entry once it reaches zero.
                selectedPosition = position;
                if (products.get(position).product_type.equals("2")) {
                    showSpecDialog(products.get(position));
                } else if (products.get(position).product_type.equals("1")) {
                    products.get(position).setOrdercount(products.get(position).getOrdercount() - 1);
                    productListAdapter.setProducts(products);
                    productListAdapter.setData(products, firstTypes);
                    updateCart(products.get(position), -1);
                } else {
                    products.get(position).setOrdercount(products.get(position).getOrdercount() - 1);
                    productListAdapter.setProducts(products);
                    productListAdapter.setData(products, firstTypes);
                    updateCart(products.get(position), -1);
                }
            }
        });

        //监听商品查看大图
        productListAdapter.setImageListener(new ProductListAdapter.OnProductImageListener() {
            @Override
            public void onImageClick(int position, ImageView imageView) {
                // Image taps open the option popup for type '2', the single-product dialog for '1'
                // and the set dialog for anything else.
                selectedPosition = position;
                if (products.get(position).product_type.equals("2")) {
                    showSpecDialog(products.get(position));
                } else if (products.get(position).product_type.equals("1")) {

                    showProductDialog(position, imageView);
                } else {
                    showSetDialog(position, imageView);
                }
            }
        });

        // The cart adapter is bound to productBeans once. buildCartItems later refills that same
        // list object.
        cartAdapter = new CartAdapter(this, productBeans);
        rv_detail.setLayoutManager(new LinearLayoutManager(this));
        rv_detail.addItemDecoration(new DividerItemDecoration(this, 1));
        rv_detail.setAdapter(cartAdapter);
    }

    /**
     * 解析商品列表
     */
    private void parseProducts(String jsonString) throws JSONException {
        // Rebuilds products from the raw JSON and sets productListBean to carry only the response
        // code. Every field is read with getString or getJSONArray, so any missing key throws
        // JSONException and the caller falls back to Gson.
        products = new ArrayList<ProductBean>();
        productListBean = new ProductListBean();
        JSONObject object = new JSONObject(jsonString);
        productListBean.setCode(object.getString("code"));
        JSONObject jsonObject = new JSONObject(jsonString);
        JSONArray jsonArray = jsonObject.getJSONArray("data");

        for (int i = 0; i < jsonArray.length(); i++) {
            ProductBean bean = new ProductBean();
            JSONObject product = (JSONObject) jsonArray.opt(i);
            bean.setCode(product.getString("code"));
            bean.setImg_url(product.getString("img_url"));
            bean.setProduct_type(product.getString("product_type"));
            bean.setSecond_type_id(product.getString("second_type_id"));
            bean.setStatus(product.getString("status"));
            bean.setType_id(product.getString("type_id"));
            bean.setName(product.getString("name"));
            bean.setProduct_id(product.getString("product_id"));
            bean.setIs_vip_price(product.getString("is_vip_price"));
            JSONArray specArray = product.getJSONArray("specifications");
            List<SpecificationsBean> specificationsBeans = new ArrayList<SpecificationsBean>();
            specDetails = new ArrayList<>();
            for (int j = 0; j < specArray.length(); j++) {
                SpecificationsBean specificationsBean = new SpecificationsBean();
                TextbeanDetail detail = new TextbeanDetail();
                JSONObject specObject = specArray.getJSONObject(j);
                specificationsBean.setId(specObject.getString("id"));
                specificationsBean.setPid(specObject.getString("pid"));
                specificationsBean.setName(specObject.getString("name"));
                specificationsBean.setPrice(specObject.getString("price"));
                specificationsBean.setVip_price(specObject.getString("vip_price"));
                specificationsBean.setScore(specObject.getString("score"));
                specificationsBean.setStock(specObject.getString("stock"));
                specificationsBeans.add(specificationsBean);


                detail.setId(specObject.getString("id"));
                detail.setName(specObject.getString("name"));
                // The spec name is also stored as the value, so spec options display the same way
                // as nature values.
                detail.setValue(specObject.getString("name"));
                detail.setPrice(specObject.getString("price"));
                detail.setVipprice(specObject.getString("vip_price"));
                specDetails.add(detail);
            }
            bean.setSpecifications(specificationsBeans);
            JSONArray comboArray = product.getJSONArray("combos");
            List<CombosBean> combosBeans = new ArrayList<CombosBean>();
            for (int j = 0; j < comboArray.length(); j++) {
                CombosBean combosBean = new CombosBean();
                JSONObject combo = comboArray.getJSONObject(j);
                combosBean.setProduct_id(combo.getString("product_id"));
                combosBean.setChild_product_id(combo.getString("child_product_id"));
                combosBean.setChild_specification_id(combo.getString("child_specification_id"));
                combosBean.setProduct_number(combo.getString("product_number"));
                combosBean.setProduct_name(combo.getString("product_name"));
                combosBean.setProduct_image(combo.getString("product_image"));
                combosBean.setProduct_price(combo.getString("product_price"));
                combosBean.setSpecification_name(combo.getString("specification_name"));
                combosBeans.add(combosBean);
            }
            bean.setCombos(combosBeans);


            if (product.getString("product_type").equals("2")) {
                Natures natures = new Natures();
                String stander = product.getString("natures");
                // Stripping brackets tests for an empty value: an empty array '[]' becomes '' and
                // takes the else branch. Anything else is read as an object whose keys are group
                // names, and a non-empty array here makes getJSONObject throw.
                String standerString = stander.replace("[", "").replace("]", "");
                if (!standerString.equals("")) {
                    JSONObject standerObject = product.getJSONObject("natures");
                    Iterator<String> iterator = standerObject.keys();
                    Map<String, List<TextbeanDetail>> map = new HashMap<>();

                    // Specifications go in first under the 规格 key, so the popup shows them as one
                    // more group and each combination key includes a spec id.
                    if (specDetails.size() > 0) {
                        map.put("规格", specDetails);
                        natures.detailList = specDetails;
                    }
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        List<TextbeanDetail> details = new ArrayList<>();
                        JSONArray jsonArray1 = standerObject.getJSONArray(key);
                        if (jsonArray1 != null) {
                            for (int k = 0; k < jsonArray1.length(); k++) {
                                TextbeanDetail detail = new TextbeanDetail();
                                JSONObject jsonObject1 = (JSONObject) jsonArray1.opt(k);
                                detail.setId(jsonObject1.getString("id"));
                                detail.setVipprice(jsonObject1.getString("vipprice"));
                                detail.setPrice(jsonObject1.getString("price"));
                                detail.setValue(jsonObject1.getString("value"));
                                detail.setName(jsonObject1.getString("name"));
                                details.add(detail);
                            }
                            map.put(key, details);
                        }
                        // detailList is overwritten for each group, so it ends as the list of the
                        // last group iterated.
                        natures.detailList = details;
                    }
                    natures.mMap = map;
                    bean.setNatures(natures);
                } else {
                    // Without natures, a product still gets a natures map when it has
                    // specifications. With neither, bean.natures stays unset.
                    Map<String, List<TextbeanDetail>> map = new HashMap<>();

                    if (specDetails.size() > 0) {
                        map.put("规格", specDetails);
                        natures.detailList = specDetails;
                        natures.mMap = map;
                        bean.setNatures(natures);
                    }
                }

            }

            products.add(bean);
        }
    }

    /**
     * 同步已选数量并对商品排序
     */
    private void sortProducts(List<ProductBean> beans) {
        //将商品列表和已选中的商品配对，得到数量
        for (int i = 0; i < beans.size(); i++) {
            // Copies counts from the cart by name, as handler case 3 does, and drops zero-count
            // cart entries along the way.
            for (int j = 0; j < cartList.size(); j++) {
                if (beans.get(i).getName().equals(cartList.get(j).getName())) {
                    beans.get(i).setOrdercount(cartList.get(j).getOrdercount());
                }
            }
            for (int j = 0; j < cartList.size(); j++) {
                //移除数量为零的商品
                if (cartList.get(j).getOrdercount() == 0) {
                    cartList.remove(cartList.get(j));
                }
            }
        }
        // Sorts numerically by type_id, then by product_id, so type '3' comes before '10' (3 - 10
        // = -7). Both must be integer strings; a NumberFormatException ends handleProductResponse
        // before message 3 is posted.
        Collections.sort(beans, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                ProductBean pb1 = (ProductBean) o1;
                ProductBean pb2 = (ProductBean) o2;
                if (!pb1.getType_id().equals(pb2.getType_id())) {
                    return Integer.parseInt(pb1.getType_id()) - Integer.parseInt(pb2.getType_id());
                } else {
                    return Integer.parseInt(pb1.getProduct_id()) - Integer.parseInt(pb2.getProduct_id());
                }
            }
        });
    }

    /**
     * The set dialog and its view are created on first use and then reused.
     */
    Dialog mDialog;

    /**
     * 套餐商品的选择
     */
    public void showSetDialog(final int position, ImageView imageView) {
        // Shows a set product's components with its count and price. The content view is inflated
        // once, and each call rebinds the adapter, texts and click listeners to the given
        // position, so the buttons act on the last opened product.
        if (mainView == null) {
            mainView = getLayoutInflater().inflate(R.layout.dialog_set_product_add, null, true);
            mDialog = new Dialog(this, R.style.defined_dialog);
            mDialog.setContentView(mainView);
        }
        ImageView iv_Set_close = (ImageView) mainView.findViewById(R.id.iv_set_close);
        final TextView tv_Name = (TextView) mainView.findViewById(R.id.tv_set_num);
        final TextView tv_Count = (TextView) mainView.findViewById(R.id.tv_set_price);
        final ImageView iv_Delete = (ImageView) mainView.findViewById(R.id.iv_set_delete);
        final ImageView iv_Add = (ImageView) mainView.findViewById(R.id.iv_set_add);
        ListView lv_Set = (ListView) mainView.findViewById(R.id.lv_set_product);
        CombosAdapter adapter = new CombosAdapter(this, products.get(position).getCombos());
        lv_Set.setAdapter(adapter);
        tv_Name.setText(products.get(position).getOrdercount() + "");
        // The price shown is the first specification's price, so the set needs at least one
        // specification.
        tv_Count.setText("￥" + products.get(position).getSpecifications().get(0).getPrice());
        // At zero the minus button and count are hidden, so the count cannot be driven below zero
        // from this dialog.
        if (products.get(position).getOrdercount() == 0) {
            iv_Delete.setVisibility(View.GONE);
            tv_Name.setVisibility(View.GONE);
        } else {
            iv_Delete.setVisibility(View.VISIBLE);
            tv_Name.setVisibility(View.VISIBLE);
        }
        iv_Set_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        iv_Delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                products.get(position).setOrdercount(products.get(position).getOrdercount() - 1);
                productListAdapter.setProducts(products);
                productListAdapter.setData(products, firstTypes);
                tv_Name.setText(products.get(position).getOrdercount() + "");
                if (products.get(position).getOrdercount() == 0) {
                    iv_Delete.setVisibility(View.GONE);
                    tv_Name.setVisibility(View.GONE);
                }
                updateCart(products.get(position), -1);
            }
        });
        iv_Add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_Delete.setVisibility(View.VISIBLE);
                tv_Name.setVisibility(View.VISIBLE);
                // Continues from the cart's count for this name, as onAddClick does, before adding
                // one and updating the cart.
                for (int i = 0; i < cartList.size(); i++) {
                    if (products.get(position).getName().equals(cartList.get(i).getName())) {
                        products.get(position).setOrdercount(cartList.get(i).getOrdercount());
                    }
                }
                products.get(position).setOrdercount(products.get(position).getOrdercount() + 1);
                productListAdapter.setProducts(products);
                productListAdapter.setData(products, firstTypes);
                tv_Name.setText(products.get(position).getOrdercount() + "");
                updateCart(products.get(position), 1);
            }
        });

        Window dialogWindow = mDialog.getWindow();
        // The dialog sits at the top of the screen at full width.
        dialogWindow.setGravity(Gravity.TOP);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.show();
    }

    Dialog mProductDialog;
    View mainView1;

    /**
     * 显示单个商品
     */
    public void showProductDialog(final int position, ImageView imageView) {
        // Same pattern as showSetDialog for a single product, with its picture loaded from img_url
        // into the Fresco view. The view and dialog are built once and rebound on each call.
        if (mainView1 == null) {
            mainView1 = getLayoutInflater().inflate(R.layout.dialog_product_add, null, true);
            mProductDialog = new Dialog(this, R.style.defined_dialog);
            mProductDialog.setContentView(mainView1);
        }
        RelativeLayout rl_bg = (RelativeLayout) mainView1.findViewById(R.id.rl_product_bg);
        ImageView iv_Set_close = (ImageView) mainView1.findViewById(R.id.iv_set_close);
        SimpleDraweeView iv_image = (SimpleDraweeView) mainView1.findViewById(R.id.iv_set_product);
        ScreenAdapter.scaleView(iv_image, 377,487, this, null);
        ScreenAdapter.scaleView(rl_bg,0,500,this,null);
        final TextView tv_Name = (TextView) mainView1.findViewById(R.id.tv_set_name);
        final TextView tv_Count = (TextView) mainView1.findViewById(R.id.tv_set_num);
        final TextView tv_Price = (TextView) mainView1.findViewById(R.id.tv_set_price);
        final ImageView iv_Delete = (ImageView) mainView1.findViewById(R.id.iv_set_delete);
        final ImageView iv_Add = (ImageView) mainView1.findViewById(R.id.iv_set_add);
        tv_Name.setText(products.get(position).getName());
        iv_image.setImageURI(Uri.parse(products.get(position).getImg_url()));
        tv_Count.setText(products.get(position).getOrdercount() + "");
        if (products.get(position).getOrdercount() == 0) {
            iv_Delete.setVisibility(View.GONE);
            tv_Count.setVisibility(View.GONE);
        } else {
            iv_Delete.setVisibility(View.VISIBLE);
            tv_Count.setVisibility(View.VISIBLE);
        }
        iv_Set_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mProductDialog.dismiss();
            }
        });

        iv_Delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The minus button is only visible while the count is above zero, and it hides
                // itself when the count returns to zero.
                products.get(position).setOrdercount(products.get(position).getOrdercount() - 1);
                productListAdapter.setProducts(products);
                productListAdapter.setData(products, firstTypes);
                tv_Count.setText(products.get(position).getOrdercount() + "");
                if (products.get(position).getOrdercount() == 0) {
                    iv_Delete.setVisibility(View.GONE);
                    tv_Count.setVisibility(View.GONE);
                }
                updateCart(products.get(position), -1);
            }
        });
        iv_Add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_Delete.setVisibility(View.VISIBLE);
                tv_Count.setVisibility(View.VISIBLE);
                for (int i = 0; i < cartList.size(); i++) {
                    if (products.get(position).getName().equals(cartList.get(i).getName())) {
                        products.get(position).setOrdercount(cartList.get(i).getOrdercount());
                    }
                }
                products.get(position).setOrdercount(products.get(position).getOrdercount() + 1);
                tv_Count.setText(products.get(position).getOrdercount() + "");
                productListAdapter.setProducts(products);
                productListAdapter.setData(products, firstTypes);
                updateCart(products.get(position), 1);
            }
        });

        Window dialogWindow = mProductDialog.getWindow();
        dialogWindow.setGravity(Gravity.TOP);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mProductDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Each case is keyed by the id of a view registered in initViews.
        switch (v.getId()) {
            case R.id.tv_right:
                // Closes search mode and restores the title. inputManager is null until search has
                // been opened once, hence the check.
                mTvLayout.setVisibility(View.GONE);
                mText_Cancel.setVisibility(View.GONE);
                mTitleRightIcon1.setVisibility(View.VISIBLE);
                mTitle.setVisibility(View.VISIBLE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(SelectProductActivity.this.getWindow().getDecorView().getWindowToken(), 0);
                }
                break;
            case R.id.im_right:
                mTitleRightIcon1.setVisibility(View.GONE);
                mText_Cancel.setVisibility(View.VISIBLE);
                mTitle.setVisibility(View.GONE);
                mTvLayout.setVisibility(View.VISIBLE);
                // Opens search mode, focuses the field and toggles the soft keyboard.
                mSearch_Content.setFocusable(true);
                mSearch_Content.setFocusableInTouchMode(true);
                mSearch_Content.requestFocus();
                inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.ll_backgroud:
                //购物车背景
                ll_shopcartdetail.setVisibility(View.GONE);
                tv_backgroud.setVisibility(View.GONE);
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_exit);
                ll_shopcartdetail.startAnimation(animation);
                Visible = false;
                final WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                break;
            case R.id.btn_conform:
                // Drops zero-count entries before deciding whether anything is selected.
                for (int i = 0; i < cartList.size(); i++) {
                    //移除数量为零的商品
                    if (cartList.get(i).getOrdercount() == 0) {
                        cartList.remove(cartList.get(i));
                    }
                }
                if (cartList.size() == 0) {
                    Toast.makeText(SelectProductActivity.this, "当前选择为空，请选择", Toast.LENGTH_SHORT).show();
                    break;
                }
                for (int i = 0; i < cartList.size(); i++) {
                    //移除数量为零的商品
                    if (cartList.get(i).getOrdercount() == 0) {
                        cartList.remove(cartList.get(i));
                    }
                }
                // The cart is returned as a Serializable under 'ListOrder' with result code 110.
                // The cast needs the list's runtime class to be Serializable, which holds for the
                // ArrayList created in initViews.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("ListOrder", (Serializable) cartList);
                intent.putExtras(bundle);
                setResult(110, intent);
                finish();
                break;
            case R.id.title_btn_layout:
                finish();
                break;
            case R.id.im_back:
                finish();
                break;
            case R.id.im_shopcart:
                // Drops zero-count entries first, so a cart holding only zeros counts as empty.
                for (int i = 0; i < cartList.size(); i++) {
                    //移除数量为零的商品
                    if (cartList.get(i).getOrdercount() == 0) {
                        cartList.remove(cartList.get(i));
                    }
                }
                if (!Visible) {
                    if (cartList.size() <= 0) {
                        Toast.makeText(SelectProductActivity.this, "当前购物车为空，请先点餐", Toast.LENGTH_SHORT).show();
                        // return leaves onClick without opening the panel or changing Visible.
                        return;
                    }

                    Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.push_enter);
                    ll_shopcartdetail.startAnimation(loadAnimation);
                    ll_shopcartdetail.setVisibility(View.VISIBLE);
                    tv_backgroud.setVisibility(View.VISIBLE);
                    tv_backgroud.setAlpha(0.3f);
                    // showCart rebuilds the rows from cartList each time the panel opens.
                    showCart();//显示购物车内容
                    Visible = true;
                } else {
                    //隐藏购物车背景
                    ll_shopcartdetail.setVisibility(View.GONE);
                    tv_backgroud.setVisibility(View.GONE);
                    Visible = false;
                    Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.push_exit);
                    ll_shopcartdetail.startAnimation(animation1);
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 1f;
                    getWindow().setAttributes(params);
                    // Closing the panel clears the rows; the next open rebuilds them.
                    productBeans.clear();
                }
                break;
        }
    }


    /**
     * 显示购物车内容
     */
    private void showCart() {
        // Builds the panel rows from the cart, drops zero rows and binds the +/- listener. The
        // listener is set again on each open.
        buildCartItems();//获取要显示的购物车商品
        //清空数量为零的商品
        for (int i = 0; i < productBeans.size(); i++) {
            if (productBeans.get(i).getOrdercount() == 0) {
                productBeans.remove(i);
            }
        }
        cartAdapter.setItems(productBeans);//添加数据

        cartAdapter.setCartCountListener(new CartAdapter.CartCountListener() {
            @Override
            public void onIncrease(final TextView textView, final int position) {
                // For type '2' the row is a bean built per combination. The matching record in the
                // cart entry, found by product_id and the row's key in newCode, must also change,
                // since updateSummary counts those records.
                if (productBeans.get(position).product_type.equals("2")) {
                    for (int i = 0; i < cartList.size(); i++) {
                        ProductBean bean = cartList.get(i);
                        if (bean.getProduct_id().equals(productBeans.get(position).getProduct_id())) {
                            List<StanderBeanDetail> details = bean.getStanderBeanDetails();
                            for (int j = 0; j < details.size(); j++) {
                                StanderBeanDetail detail = details.get(j);
                                if (detail.name.equals(productBeans.get(position).newCode)) {
                                    detail.setCountNums(detail.getCountNums() + 1);
                                }
                            }
                        }
                    }
                }

                // For types '1' and '3' the row is the cart bean itself, so this line also raises
                // the cart count.
                productBeans.get(position).setOrdercount(productBeans.get(position).getOrdercount() + 1);
                textView.setText(productBeans.get(position).getOrdercount() + "");
                //清空数量为零的商品
                for (int i = 0; i < productBeans.size(); i++) {
                    if (productBeans.get(i).getOrdercount() == 0) {
                        productBeans.remove(i);
                    }
                }
                cartAdapter.setItems(productBeans);
                // The footer is recomputed from cartList, not from the rows. The product list is
                // redrawn because it shares beans with the cart.
                updateSummary(cartList);
                productListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDecrease(TextView textView, final int position) {

                //数量为1时直接删除当前项
                if (productBeans.get(position).getOrdercount() == 1) {
                    productBeans.get(position).setOrdercount(0);
                    if (productBeans.get(position).product_type.equals("2")) {
                        for (int i = 0; i < cartList.size(); i++) {
                            ProductBean bean = cartList.get(i);
                            if (bean.getProduct_id().equals(productBeans.get(position).getProduct_id())) {
                                List<StanderBeanDetail> details = bean.getStanderBeanDetails();
                                for (int j = 0; j < details.size(); j++) {
                                    StanderBeanDetail detail = details.get(j);
                                    if (detail.name.equals(productBeans.get(position).newCode)) {
                                        details.remove(detail);
                                    }
                                }
                            }
                        }
                    }
                    if (productBeans.get(position).product_type.equals("1") || productBeans.get(position).product_type.equals("3")) {

                        cartList.remove(productBeans.get(position));
                    }
                    productBeans.remove(productBeans.get(position));


                } else if (productBeans.get(position).getOrdercount() == 0 || productBeans.get(position).getOrdercount() < 0) {
                    return;
                } else {
                    // Above 1, the combination record (type '2') and the row both drop by one.
                    if (productBeans.get(position).product_type.equals("2")) {
                        for (int i = 0; i < cartList.size(); i++) {
                            ProductBean bean = cartList.get(i);
                            if (bean.getProduct_id().equals(productBeans.get(position).getProduct_id())) {
                                List<StanderBeanDetail> details = bean.getStanderBeanDetails();
                                for (int j = 0; j < details.size(); j++) {
                                    StanderBeanDetail detail = details.get(j);
                                    if (detail.name.equals(productBeans.get(position).newCode)) {
                                        detail.setCountNums(detail.getCountNums() - 1);
                                    }
                                }
                            }
                        }
                    }
                    productBeans.get(position).setOrdercount(productBeans.get(position).getOrdercount() - 1);
                    textView.setText(productBeans.get(position).getOrdercount() + "");
                }
                cartAdapter.setItems(productBeans);
                updateSummary(cartList);
                productListAdapter.notifyDataSetChanged();
            }
        });

        mClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing from the panel empties the cart and resets every loaded product.
                clearCart();
            }
        });
    }

    /**
     * 清空购物车
     */
    private void clearCart() {
        // Empties the cart and the panel rows, resets the count and combination list of every
        // loaded product, and clears the popup session list.
        cartList.clear();
        productBeans.clear();
        updateSummary(cartList);
        ll_shopcartdetail.setVisibility(View.GONE);
        tv_backgroud.setVisibility(View.GONE);
        cartAdapter.setItems(productBeans);
        // Hidden after updateSummary, which always makes the count visible. The total text is then
        // set to the zero total.
        mTotalCount.setVisibility(View.GONE);
        Visible = false;
        mTotle.setText("总计：0.0");
        for (int i = 0; i < products.size(); i++) {
            products.get(i).setOrdercount(0);
        }
        userStorage.putBoolean("HasProduct", false);
        for (int i = 0; i < products.size(); i++) {
            products.get(i).setStanderBeanDetails(new ArrayList<StanderBeanDetail>());
        }
        detail.clear();
        productListAdapter.notifyDataSetChanged();
    }

    /**
     * 生成购物车中显示的商品项
     */
    private void buildCartItems() {
        //清除之前的数据
        productBeans.clear();
        // Single and set products are added as the cart's own beans. Each type '2' entry instead
        // expands into one new row per complete option combination.
        for (int i = 0; i < cartList.size(); i++) {
            //单品或套餐直接加入
            if (cartList.get(i).product_type.equals("1") || cartList.get(i).product_type.equals("3")) {
                productBeans.add(cartList.get(i));
            } else {
                List<StanderBeanDetail> details = cartList.get(i).getStanderBeanDetails();
                //规格数量
                int standerNum = cartList.get(i).natures.mMap.size();
                if (details != null && details.size() > 0) {
                    for (int j = 0; j < details.size(); j++) {
                        StanderBeanDetail bean = details.get(j);
                        //截取当前明细的字符串数据
                        String name = bean.getName();
                        StringBuilder builder = new StringBuilder();
                        // Example: key '12A5A9A' splits into ['12', '5', '9'], since split drops
                        // the trailing empty string. With two groups that is 2 + 1 = 3 parts, so
                        // it counts as complete.
                        String[] strings = name.split("A");

                        //判断选中的数量与规格的数量是否一样,一样则表示为一种完整的搭配
                        if (strings.length == standerNum + 1) {
                            ProductBean productBean = new ProductBean();
                            builder.append(cartList.get(i).getName() + "(");
                            for (int k = 1; k < strings.length; k++) {

                                //加载字符串
                                String s = dao.queryValue("stander", strings[k]);
                                if (k != strings.length - 1) {
                                    builder.append(s);
                                    builder.append(",");
                                } else {
                                    builder.append(s);
                                }
                            }
                            StringBuilder productName = builder.append(")");
                            ProductBean cartBean = cartList.get(i);
                            productBean.setName(cartBean.getName());
                            productBean.setPrice(cartBean.getSpecifications().get(0).getPrice());
                            productBean.setProduct_type(cartBean.getProduct_type());
                            productBean.setCode(cartBean.getCode());
                            productBean.setIs_vip_price(cartBean.getIs_vip_price());
                            productBean.setProduct_id(cartBean.getProduct_id());
                            productBean.setType_id(cartBean.getType_id());
                            // The row's price is the combination's summed option price, and its
                            // count is the combination's count.
                            productBean.price = bean.getPridetal() + "";//规格价格
                            productBean.Ordercount = bean.getCountNums();//数量
                            productBean.setmMapAdapter(bean.getmMapAdapter());
                            // The key is kept so that onIncrease and onDecrease can find the same
                            // combination record in the cart.
                            productBean.newCode = name;
                            productBean.setSecondName(productName.toString());
                            productBeans.add(productBean);
                        }
                    }
                }
            }
        }

        removeDuplicateItems();
    }

    /**
     * 删除重复的商品
     */
    private void removeDuplicateItems() {
        // Removes zero-count rows and, for each row, any later row equal to it by
        // ProductBean.equals. The inner loop scans from the end, so removals do not shift the
        // positions it has yet to visit.
        for (int i = 0; i < productBeans.size(); i++) {
            //判断是否已选择
            if (productBeans.get(i).getOrdercount() == 0) {
                productBeans.remove(i);
            }
            for (int j = productBeans.size() - 1; i < j; j--) {
                if (productBeans.get(i).equals(productBeans.get(j))) {
                    productBeans.remove(j);
                }
            }
        }
    }

    /**
     * 增加数量
     */
    private void incrementCount(String position, List<StanderBeanDetail> detailBeens, Map<String, TextbeanDetail> standerMap) {
        // position is a combination key, not an index. The method adds one to the matching record
        // and stores the option map on it; buildCartItems copies that map to the cart row. It then
        // shows the number and minus button, since the count is now above zero.
        for (int j = 0; j < detailBeens.size(); j++) {
            if (detailBeens.get(j).getName().equals(position)) {
                detailBeens.get(j).setCountNums(detailBeens.get(j).getCountNums() + 1);
                detailBeens.get(j).setmMapAdapter(standerMap);
            }
        }

        for (int i = 0; i < cartList.size(); i++) {
            //移除数量为零的商品
            if (cartList.get(i).getOrdercount() == 0) {
                cartList.remove(cartList.get(i));
            }
        }

        popupNumber.setVisibility(View.VISIBLE);
        mPopuDele.setVisibility(View.VISIBLE);
    }

    /**
     * 减少数量
     */
    private void decrementCount(String position, List<StanderBeanDetail> detailBeens) {
        // position is a combination key. The method lowers the matching record by one without
        // going below zero and writes the new count into the popup.
        for (int j = 0; j < detailBeens.size(); j++) {
            if (detailBeens.get(j).getName().equals(position)) {
                int count = detailBeens.get(j).getCountNums();
                if (count > 0) {
                    count--;
                    popupNumber.setText(count + "");
                    detailBeens.get(j).setCountNums(count);
                }
            }
        }

        // The number and minus button are hidden when the text reads 0. The caller then rewrites
        // the text with the product's own count.
        if (popupNumber.getText().equals("0")) {
            popupNumber.setVisibility(View.GONE);
            mPopuDele.setVisibility(View.GONE);
        } else {
            popupNumber.setVisibility(View.VISIBLE);
            mPopuDele.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 规格弹窗内容的适配器
     */
    public class StanderAdapter extends BaseAdapter {
        /**
         * Lists one row per option group in the spec popup, each with a grid of options. A tapped
         * option updates the shared resultMap and the price through refreshPrice.
         */
        private Context context;
        private List<StanderBean> standerBeens;
        private TextbeanDetail textbeanDetail;
        /**
         * This field shadows the activity's selectedPosition. Inside the adapter it is the option
         * index last tapped, while refreshPrice still reads the activity's product index.
         */
        private int selectedPosition;

        /**
         * Replaces the shared resultMap and preselects the first option of each group, calling
         * refreshPrice after each one. With two groups this records a partial key like '12A5A' and
         * then the full '12A5A9A'. Every group needs at least one option, and mPopuPrace and
         * popupNumber must already be bound.
         */
        public StanderAdapter(List<StanderBean> stander, Context cxt) {
            standerBeens = stander;
            context = cxt;
            resultMap = new HashMap<>();
            for (int i = 0; i < standerBeens.size(); i++) {

                //默认让所有的选择规格项在显示时都选择第一个
                textbeanDetail = standerBeens.get(i).detailList.get(0);
                String key = standerBeens.get(i).type;
                resultMap.put(key, textbeanDetail);
                refreshPrice(mPopuPrace, resultMap);


            }
        }

        public Map<String, TextbeanDetail> getSelectedMap() {
            return resultMap;
        }

        @Override
        public int getCount() {
            return standerBeens != null && standerBeens.size() > 0 ? standerBeens.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return standerBeens.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are not used by this list, so every row reports 0.
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            if (standerBeens != null && standerBeens.size() > 0) {
                StanderViewHolder holder;
                if (view == null) {
                    holder = new StanderViewHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.item_layout_standard, viewGroup, false);
                    holder.title = (TextView) view.findViewById(R.id.tv_name);
                    holder.grid = (MyGridView) view.findViewById(R.id.rl_type);
                    view.setTag(holder);
                } else {
                    holder = (StanderViewHolder) view.getTag();
                }
                holder.title.setText(standerBeens.get(i).type);
                // A new grid adapter is made on every bind, with the group index i, so a recycled
                // row shows the right group's options.
                final DetailGridAdapter adapter = new DetailGridAdapter(standerBeens.get(i).detailList, context, i);
                holder.grid.setAdapter(adapter);
                holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // Stores the tapped option for this group, then recomputes the key and
                        // price for the new combination and highlights the option.
                        textbeanDetail = standerBeens.get(i).detailList.get(position);
                        String key = standerBeens.get(i).type;
                        resultMap.put(key, textbeanDetail);
                        refreshPrice(mPopuPrace, resultMap);
                        selectedPosition = position;
                        adapter.setSelectedPosition(selectedPosition);
                        adapter.notifyDataSetChanged();
                    }
                });
                holder.grid.setSelection(selectedPosition);
            }

            return view;
        }

        class StanderViewHolder {
            public TextView title;
            public MyGridView grid;
        }

    }

    /**
     * 根据选中的规格刷新价格和数量，并记录该规格组合
     */
    private void refreshPrice(TextView textView, Map<String, TextbeanDetail> map) {
        // Builds the key of the current selection, sums its prices and shows the total. It also
        // makes sure the product's combination list, the session list and newMap hold an entry for
        // that key, and shows the count of an existing combination.
        productBean = products.get(selectedPosition);

        List<StanderBeanDetail> standerBeanDetails;
        if (products.get(selectedPosition).getStanderBeanDetails() != null) {
            standerBeanDetails = products.get(selectedPosition).getStanderBeanDetails();
        } else {
            standerBeanDetails = new ArrayList<>();
        }

        StringBuffer buffer = new StringBuffer();
        boolean isContainSame = false;
        boolean isContainSame1 = false;
        // 确定唯一标识，商品id+规格id+规格id+规格id
        buffer.append(products.get(selectedPosition).getProduct_id());
        buffer.append("A");
        double price = 0;
        double vipPrice = 0;
        // Option prices are added up and passed through FormatUtils.formatTwoDecimals after each
        // step; VIP prices are summed directly. Example: options at 12.5 and 3 give a combination
        // price of 15.5.
        for (Map.Entry<String, TextbeanDetail> entry : map.entrySet()) {
            double priceDetail = Double.parseDouble(entry.getValue().getPrice());
            price = FormatUtils.formatTwoDecimals(price + priceDetail);
            vipPrice += Double.valueOf(entry.getValue().getVipprice());

            buffer.append(entry.getValue().getId());
            buffer.append("A");
        }
        //先判断列表中是否有相同属性的商品
        for (int i = 0; i < standerBeanDetails.size(); i++) {
            if (standerBeanDetails.get(i).name.equals(buffer.toString())) {
                isContainSame = true;
                popupNumber.setText(standerBeanDetails.get(i).countNums + "");
            }

        }
        // A new combination is recorded with its price and VIP price, so the add button has a
        // record to count.
        if (!isContainSame) {
            StanderBeanDetail detail1 = new StanderBeanDetail();
            detail1.name = buffer.toString();
            detail1.pridetal = price;
            detail1.vippridetal = vipPrice;
            standerBeanDetails.add(detail1);
        }


        //判断是否有相同属性的商品
        if (standerBeanDetails != null && standerBeanDetails.size() > 0) {
            for (int i = 0; i < detail.size(); i++) {
                if (standerBeanDetails.size() >= i + 1) {
                    if (detail.get(i) != null) {
                        if (detail.get(i).name.equals(buffer.toString())) {
                            isContainSame1 = true;
                        }
                    }
                }
            }
        }

        // The session list gets its own record for the key, with its own count, so the close
        // button knows what this popup added.
        if (!isContainSame1) {
            StanderBeanDetail detail2 = new StanderBeanDetail();
            detail2.name = buffer.toString();
            detail2.pridetal = price;
            detail.add(detail2);
        }

        // The combination list is written back to the product, so a product that had none now
        // keeps the new list.
        products.get(selectedPosition).setStanderBeanDetails(standerBeanDetails);


        if (newMap.get(buffer.toString()) == null) {
            newMap.put(buffer.toString(), 0);
        }
        products.get(selectedPosition).setmCountMap(newMap);

        textView.setText("￥" + price);
        Map<String, Integer> hashMap = products.get(selectedPosition).getmCountMap();
        if (hashMap != null) {
            if (hashMap.get(buffer) != null) {
                popupNumber.setText(hashMap.get(buffer) + "");

            }
        }
    }

    /**
     * Count text of the open spec popup. Each showSpecDialog rebinds it to the new popup's view,
     * and the count helpers write into it.
     */
    private TextView popupNumber;


    /**
     * 显示规格弹出框
     */
    private void showSpecDialog(final ProductBean bean) {
        // Opens the bottom popup for choosing options and counts of a type '2' product.
        // bean.natures must be set, since its map supplies one StanderBean per group.
        View conentView = View.inflate(SelectProductActivity.this, R.layout.layout_standard, null);
        final List<StanderBean> standerBeen = new ArrayList<>();
        Map<String, List<TextbeanDetail>> map = new HashMap<>();
        for (Map.Entry<String, List<TextbeanDetail>> entry : bean.natures.mMap.entrySet()) {
            StanderBean standerBean = new StanderBean();
            standerBean.type = entry.getKey();
            standerBean.detailList = entry.getValue();
            standerBeen.add(standerBean);
        }

        mPopuListView = (ListView) conentView.findViewById(R.id.lv_list);
        mPopuName = (TextView) conentView.findViewById(R.id.tv_name);
        mPopuPrace = (TextView) conentView.findViewById(R.id.tv_price);
        mTvConform = (TextView) conentView.findViewById(R.id.btn_conform);
        popupNumber = (TextView) conentView.findViewById(R.id.tv_count);
        mPopuClose = (ImageView) conentView.findViewById(R.id.im_close);
        mPopuAdd = (ImageView) conentView.findViewById(R.id.im_add);
        mPopuDele = (ImageView) conentView.findViewById(R.id.im_delete);
        // At zero the count and minus button start hidden; the add button shows them again.
        if (bean.getOrdercount() == 0) {
            popupNumber.setVisibility(View.GONE);
            mPopuDele.setVisibility(View.GONE);
        } else {
            popupNumber.setText(bean.getOrdercount() + "");

        }

        // The popup is focusable and sits at the bottom at full width, over a window dimmed to 0.3
        // opacity until it is dismissed.
        final PopupWindow popupWindow = new PopupWindow(conentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.backcolorhui));
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        //实现半透明效果
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        //弹窗消失时恢复透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });


        //添加确定按钮
        mTvConform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finds the cart entry with this product's id, keeping the last match.
                boolean isExist = false;
                int position = 0;
                for (int i = 0; i < cartList.size(); i++) {
                    if (cartList.get(i).getProduct_id().equals(products.get(selectedPosition).getProduct_id())) {
                        isExist = true;
                        position = i;
                    }
                }
                // Passing 2 to updateCart matches neither branch, so it only refreshes the footer.
                // The entry is then replaced by the current product, and updateCart(+1) recounts
                // its total from its combinations.
                if (isExist) {
                    updateCart(productBean, 2);
                    cartList.set(position, products.get(selectedPosition));
                    updateCart(products.get(selectedPosition), 1);
                } else {
                    cartList.add(products.get(selectedPosition));
                    updateCart(products.get(selectedPosition), 1);
                }
                // Clearing the session list makes this popup's changes permanent, because close
                // only undoes what the list still holds.
                detail.clear();
                popupWindow.dismiss();
            }

        });

        mPopuClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undoes this popup's changes by subtracting each session count from the product's
                // record with the same key. Example: a record at 3 after two adds in this session
                // (session count 2) returns to 1.
                if (products.get(selectedPosition).standerBeanDetails != null && products.get(selectedPosition).standerBeanDetails.size() > 0) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("A");
                    Iterator<Map.Entry<String, TextbeanDetail>> iterator = resultMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, TextbeanDetail> next = iterator.next();
                        buffer.append(next.getValue().getId()).append("A");


                    }
                    //撤销本次弹窗中增加的数量
                    List<StanderBeanDetail> detailBeens = products.get(selectedPosition).standerBeanDetails;
                    for (int i = 0; i < detailBeens.size(); i++) {
                        StanderBeanDetail bean = detailBeens.get(i);


                        for (int j = 0; j < detail.size(); j++) {
                            StanderBeanDetail beanDetail = detail.get(j);
                            if (bean.getName().equals(beanDetail.getName())) {
                                bean.setCountNums(bean.getCountNums() - beanDetail.getCountNums());
                            }
                        }

                    }
                    detail.clear();
                }
                popupWindow.dismiss();
            }
        });
        mPopuAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds one to the current combination in both the product's list and the session
                // list, then shows the product's count.
                if (products.get(selectedPosition).standerBeanDetails != null && products.get(selectedPosition).standerBeanDetails.size() > 0) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(products.get(selectedPosition).getProduct_id());
                    buffer.append("A");
                    Iterator<Map.Entry<String, TextbeanDetail>> iterator = resultMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, TextbeanDetail> next = iterator.next();
                        buffer.append(next.getValue().getId()).append("A");


                    }
                    List<StanderBeanDetail> detailBeens = products.get(selectedPosition).standerBeanDetails;
                    incrementCount(buffer.toString(), detailBeens, resultMap);
                    incrementCount(buffer.toString(), detail, resultMap);
                    // The number is rewritten with the product's own total for this key.
                    for (int i = 0; i < detailBeens.size(); i++) {
                        if (detailBeens.get(i).getName().equals(buffer.toString())) {
                            popupNumber.setText(detailBeens.get(i).getCountNums() + "");
                        }
                    }
                } else {
                    // This toast only appears when the product has no combination records, which
                    // cannot happen once the adapter's constructor has recorded at least one
                    // group.
                    Toast.makeText(SelectProductActivity.this, "请选择规格", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mPopuDele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (products.get(selectedPosition).standerBeanDetails != null && products.get(selectedPosition).standerBeanDetails.size() > 0) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(products.get(selectedPosition).getProduct_id());
                    buffer.append("A");
                    Iterator<Map.Entry<String, TextbeanDetail>> iterator = resultMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, TextbeanDetail> next = iterator.next();
                        buffer.append(next.getValue().getId()).append("A");


                    }
                    // Removes one from the current combination in both lists, mirroring the add
                    // button.
                    List<StanderBeanDetail> detailBeens = products.get(selectedPosition).standerBeanDetails;
                    decrementCount(buffer.toString(), detailBeens);
                    decrementCount(buffer.toString(), detail);

                    // Resets the number to the product's count, since the second decrementCount
                    // call wrote the session count.
                    for (int i = 0; i < detailBeens.size(); i++) {
                        if (detailBeens.get(i).getName().equals(buffer.toString())) {
                            popupNumber.setText(detailBeens.get(i).getCountNums() + "");
                        }

                    }
                } else {
                    Toast.makeText(SelectProductActivity.this, "请选择规格", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The adapter is created last because its constructor calls refreshPrice, which writes
        // into mPopuPrace and popupNumber bound above.
        StanderAdapter adapterPop = new StanderAdapter(standerBeen, this);
        mPopuListView.setAdapter(adapterPop);
        adapterPop.getSelectedMap();
    }

    /**
     * i is 1 to add and -1 to remove; any other value only recomputes the footer. For type '2',
     * bean must be products[selectedPosition], since the recount is written there.
     */
    private void updateCart(ProductBean bean, int i) {
        int count = bean.getOrdercount();
        if (i == 1) {
            // Types '1' and '3' add one to the cart entry with the same name, or join the cart
            // with count 1.
            if (bean.product_type.equals("1") || bean.product_type.equals("3")) {
                //直接付款商品更新已选择数量
                boolean isExist = false;
                for (int j = 0; j < cartList.size(); j++) {
                    if (cartList.get(j).getName().equals(bean.getName())) {
                        cartList.get(j).setOrdercount(cartList.get(j).getOrdercount() + 1);
                        isExist = true;
                    }
                }
                if (!isExist) {
                    bean.setOrdercount(1);
                    cartList.add(bean);
                } else {
                    // count++ passes the value read on entry. Example: bean at 2 is also the cart
                    // entry, so the line above makes it 3 and this line sets it back to 2. A
                    // separate cart bean with that name keeps its +1.
                    bean.setOrdercount(count++);
                }
            }
            // Type '2' totals the counts of the combinations whose key contains the product id.
            // Example: '12A5A9A' at 2 and '12A6A9A' at 1 give ordercount 3.
            if (bean.product_type.equals("2")) {
                int total = 0;

                List<StanderBeanDetail> mDetails = bean.getStanderBeanDetails();
                if (mDetails != null && mDetails.size() > 0) {
                    for (int j = 0; j < mDetails.size(); j++) {
                        if (mDetails.get(j).getName().contains(bean.getProduct_id())) {
                            total = total + mDetails.get(j).getCountNums();
                        }
                    }
                }
                products.get(selectedPosition).setStanderBeanDetails(mDetails);
                products.get(selectedPosition).setOrdercount(total);
                productListAdapter.setProducts(products);
                productListAdapter.setData(products, firstTypes);
            }
        }
        if (i == -1) {
            // Same-name cart entries at zero are removed. Entries above one take the bean's new
            // count, so an entry already lowered by the caller stays in step.
            for (int j = 0; j < cartList.size(); j++) {
                if (cartList.get(j).getName().equals(bean.getName())) {
                    if (cartList.get(j).getOrdercount() == 0) {
                        cartList.remove(cartList.get(j));
                    } else if (cartList.get(j).getOrdercount() > 1) {
                        cartList.get(j).setOrdercount(bean.getOrdercount());
                    }
                }
            }

            // A single or set bean that reached zero is also removed from the cart by identity.
            if (bean.product_type.equals("1") || bean.product_type.equals("3")) {
                double price = Double.parseDouble(bean.getSpecifications().get(0).getPrice());
                double pay = 0 - price;
                if (bean.getOrdercount() == 0) {
                    cartList.remove(bean);
                }
            }
        }
        updateSummary(cartList);
    }

    /**
     * 更新底部的总数量和总价
     */
    private void updateSummary(List<ProductBean> cartBeans) {
        // Totals count and price over the given list. Types '1' and '3' use the first
        // specification's price times the count; other types sum each combination's price times
        // its count. Example: 8.5 × 2 plus 15.5 × 1 is 32.5, formatted to two decimals by
        // OrderLabelUtils. An empty list shows 0.0.
        int sum = 0;
        double pay = 0;
        String string = "0.0";
        for (int i = 0; i < cartBeans.size(); i++) {
            if (cartBeans.get(i).product_type.equals("1") || cartBeans.get(i).product_type.equals("3")) {
                ProductBean bean = cartBeans.get(i);
                sum = sum + bean.getOrdercount();
                double price = Double.parseDouble(bean.getSpecifications().get(0).getPrice());
                pay = OrderLabelUtils.addMoney((price * bean.getOrdercount()), pay);
                string = OrderLabelUtils.formatDecimal(pay, 2);
            } else {
                ProductBean bean = cartBeans.get(i);
                List<StanderBeanDetail> detailBeens = bean.getStanderBeanDetails();
                if (detailBeens != null && detailBeens.size() > 0) {
                    for (int j = 0; j < detailBeens.size(); j++) {

                        StanderBeanDetail beanDetail = detailBeens.get(j);

                        sum = sum + beanDetail.getCountNums();
                        pay = OrderLabelUtils.addMoney((beanDetail.getPridetal() * beanDetail.getCountNums()), pay);
                        string = OrderLabelUtils.formatDecimal(pay, 2);
                    }
                }
            }
        }
        mTotalCount.setVisibility(View.VISIBLE);
        mTotalCount.setText(sum + "");
        mTotle.setText("总计：" + string);
    }

    public Action buildIndexAction() {
        // Describes this screen as a completed view action for app indexing. onStart and onStop
        // each build it anew.
        Thing object = new Thing.Builder()
                .setName("DianZongGuan Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are set up before data, because initData binds adapters to the views found in
        // initViews and the handler reads cartList.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dian_zong_guan);

        MyApplication.getInstance().addActivity(this);
        initViews();
        initData();

        // The indexing client is built once here, connected in onStart and disconnected in onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onStart() {
        super.onStart();

        // The client is connected before the view action is started.
        client.connect();
        AppIndex.AppIndexApi.start(client, buildIndexAction());
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The view action is ended before the client disconnects.
        AppIndex.AppIndexApi.end(client, buildIndexAction());
        client.disconnect();
    }


    /**
     * 详情中套餐商品的适配器
     */
    private class CombosAdapter extends BaseAdapter {
        /**
         * Lists the components of a set product in showSetDialog, with picture, name, quantity and
         * price.
         */
        private LayoutInflater inflater;
        private Context context;
        private List<CombosBean> combos;

        public CombosAdapter(SelectProductActivity selectProductActivity, List<CombosBean> combosBeens) {
            combos = combosBeens;
            context = selectProductActivity;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null component list shows as empty instead of failing.
            return combos != null ? combos.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return combos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ComboViewHolder holder;
            if (view == null) {
                holder = new ComboViewHolder();
                // Rows are inflated once and reused through the holder stored in the view's tag.
                view = inflater.inflate(R.layout.item_lv_set_product, null);
                holder.image = (SimpleDraweeView) view.findViewById(R.id.iv_product);
                holder.name = (TextView) view.findViewById(R.id.tv_name);
                holder.num = (TextView) view.findViewById(R.id.tv_num);
                holder.price = (TextView) view.findViewById(R.id.tv_price);
                view.setTag(holder);
            } else {
                holder = (ComboViewHolder) view.getTag();
            }

            holder.image.setImageURI(Uri.parse(combos.get(i).getProduct_image()));
            // The quantity is shown as X followed by the number, and the component's own price is
            // labelled 原价.
            holder.num.setText("X" + combos.get(i).getProduct_number());
            holder.price.setText("原价：" + combos.get(i).getProduct_price());
            holder.name.setText(combos.get(i).getProduct_name());
            return view;
        }

        private class ComboViewHolder {
            SimpleDraweeView image;
            TextView name;
            TextView price;
            TextView num;

        }
    }

}

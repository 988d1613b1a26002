/*
 * Runs an ordering screen: a category list on the left, the chosen category's products on the
 * right, and a cart held in cartList that every add, minus, spec popup, dialog and cart-panel
 * action edits. Startup runs initViews, then initData, then requestTypeList. The category reply
 * posts message 1, whose handler requests the first category's products. That reply is parsed on
 * the UI thread into productBeanList before message 3 redraws the list. Spec products keep one
 * StanderBeanDetail per option combination, keyed by a code of ids joined with "A". The cart is
 * saved in onDestroy and restored in initViews for Type 1, and checkout hands it to
 * DZGOrderDetailActivity.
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
import com.ixvetor.dianguanjiaphone.adapter.ProductListAdapter;
import com.ixvetor.dianguanjiaphone.adapter.ProductTypeAdapter;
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
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.ui.MyGridView;
import com.ixvetor.dianguanjiaphone.utils.FormatUtils;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.OrderLabelUtils;
import com.ixvetor.dianguanjiaphone.utils.PreferenceHelper;
import com.ixvetor.dianguanjiaphone.utils.PreferenceListStore;
import com.ixvetor.dianguanjiaphone.utils.ScreenAdapter;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店总管点餐界面
 */
public class DianZongGuanActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Default app preferences from SharedPrefsUtils, assigned in initData. They hold SHOPID and
     * TOKEN for requests, and the -3001 logout branch of the handler blanks them.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Preference file "initUserData". initViews writes DZGType (1 or 2). HasProduct is set by
     * onDestroy when a cart is saved and cleared by clearCart, and initViews reads it to decide
     * whether to restore.
     */
    private PreferenceHelper preferenceHelper;
    private ImageView backImageView;
    private TextView titleTextView;
    private ImageView rightImageView, headerImageView;
    private RelativeLayout noTableLayout;
    private TextView cancelTextView;
    private LinearLayout searchLayout;
    private EditText searchEditText;
    /**
     * Token and shop id are read from preferences once, in initData. requestTime is reset to the
     * current epoch milliseconds before each request and goes into both the form and the Md5Utils
     * signature, so both must use the same value.
     */
    private String accessToken, shopId, requestTime;
    private ListView leftListView;
    /**
     * Category list from the type reply. It is still null when initData builds the adapters, and
     * parseTypeListResponse fills it on the network thread before message 1 hands it to
     * typeAdapter.
     */
    private List<ProductFirstTypeBean> firstTypeBeanList;
    private ProductTypeAdapter typeAdapter;
    private ListView rightListView;
    /**
     * Products of the category last fetched; parseProducts swaps in a new list on each reply.
     * Adapter positions, selectedIndex and the dialogs' posi all index into it, so a position
     * taken before a new category loads refers to the new list.
     */
    private List<ProductBean> productBeanList;
    private ProductListAdapter productListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView shopcarImageView;
    private ImageView flyImageView;
    private ViewGroup animLayer;
    private RecyclerView cartRecyclerView;
    private CartAdapter cartAdapter;
    /**
     * Rows shown in the cart panel, rebuilt from cartList by buildCartItems. Plain and combo
     * products appear as the cart objects themselves, while each spec combination of a type "2"
     * product becomes a new ProductBean row.
     */
    private List<ProductBean> cartItems = new ArrayList<>();
    /**
     * Reused two-int buffer: getLocationInWindow writes the tapped plus icon's window x and y
     * here, and these are the start point of the fly-to-cart dot.
     */
    private int[] shopCartLoc = new int[2];
    /**
     * Product-list reply. parseProducts creates it with only its code filled; when the JSON can't
     * be read, the catch in parseProductListResponse refills it from Gson instead.
     */
    private ProductListBean response;
    private LinearLayout cartDetailLayout;
    private TextView backgroundTextView;
    /**
     * True while the cart panel is shown. The cart icon toggles it, and the dim background and
     * clearCart set it back to false.
     */
    private boolean isOpened = false;
    private TextView totalPayTextView, submitTextView, cartCountTextView;
    private StanderDao standerDao;
    InputMethodManager imm;
    private TextView clearTextView;
    Dialog productDialog, comboDialog;
    View comboView, productView;
    LoadingDialog loadingDialog;
    /**
     * The cart. initViews sets it to an empty list or the restored one, so later code reads it
     * without null checks. The add paths put the same ProductBean instances from productBeanList
     * into it, and applyCartToProducts puts cart instances into productBeanList, so a count
     * changed in one list shows in the other.
     */
    private List<ProductBean> cartList;
    private PreferenceListStore preferenceListStore;
    TextView stockTextView;
    /**
     * is_stock of the product shown in the spec popup; "0" makes StandardAdapter blank the stock
     * label instead of showing the amount.
     */
    private String isStockFlag = "";
    /**
     * is_stock read by increaseStandardCount. The popup's plus handler sets it just before each
     * call, and that handler is the only caller.
     */
    private String selectedIsStock;
    /**
     * Option combinations touched in the current spec popup, each holding the count added in this
     * session. Confirm empties it. Close first subtracts these counts from the product's own
     * entries, which undoes the session's taps.
     */
    public List<StanderBeanDetail> classList = new ArrayList<>();
    /**
     * Table number. It is empty by default, overwritten from the num_table extra in initData and
     * passed on at checkout.
     */
    private String tableNumber = "";
    private String remark;
    /**
     * 1 by default; initViews sets it to 2 when the intent carries table_number. Only Type 1
     * restores the saved cart and reads incoming order extras, and Type 2 sends tableName and type
     * 2 at checkout.
     */
    private int Type = 1;
    private List<TextbeanDetail> textbeanList;
    /**
     * Chosen option for each attribute group of the popup product, keyed by group name.
     * StandardAdapter's constructor replaces it with a fresh map of defaults. The plus, minus and
     * close handlers and updatePriceDisplay all build the combination code by iterating this map.
     */
    private Map<String, TextbeanDetail> selectSpec;
    private String tableName;
    private List<ProductBean> listParceBean;
    private String vip;
    private String memberId;
    private String num, table;
    /**
     * Maps a combination code to a count; one map serves the whole activity. updatePriceDisplay
     * adds a 0 entry for each new code and attaches this same map to whichever product is
     * selected.
     */
    private Map<String, Integer> countMap = new HashMap<>();
    /**
     * Index into productBeanList of the product last tapped. The popup handlers,
     * updatePriceDisplay and the type "2" branch of changeOrderCount read it instead of taking the
     * product as an argument.
     */
    private int selectedIndex;
    /**
     * The product captured by updatePriceDisplay. The confirm button passes it to changeOrderCount
     * with via 2, which matches neither branch there, so that call only recomputes the totals.
     */
    private ProductBean proBean;
    /**
     * Stock of the last option read. StandardAdapter sets it from spec options, and buildCartItems
     * reuses it for each cart row. A negative value means unlimited in increaseStandardCount, and
     * an empty stock string leaves the previous value in place.
     */
    private int stockCount;
    /**
     * Set to 1 in initData when a Type 1 intent carries extras. Then applyCartToProducts and
     * handler message 3 use listParceBean as the cart.
     */
    private int isData = 0;
    /**
     * Set to 2 when initViews restored a saved cart, so that each product reply overlays those
     * cart objects onto the fresh products.
     */
    private int restoreFlag = 0;
    /**
     * Server info text from a -3001 reply, shown as a toast after the handler logs out.
     */
    private String errorMessage;
    /**
     * Created on the main thread while the activity is constructed, so every message below runs on
     * the UI thread even when an OkHttp callback sends it. Codes: 0 network failure, 1 categories
     * loaded, 2 server error code in obj, 3 products loaded, 4 empty category, 5 a -3001 reply.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Stops the pull-to-refresh spinner, whatever the message.
            swipeRefreshLayout.setRefreshing(false);
            switch (msg.what) {
                case 0:
                    hideLoading();
                    ToastUtils.showNetworkError(DianZongGuanActivity.this);
                    break;
                case 1:
                    // Skips a null or empty category list. Otherwise it fills the left list and
                    // requests the first category's products.
                    if (typeAdapter != null && firstTypeBeanList != null && firstTypeBeanList.size() > 0) {
                        typeAdapter.setTypes(firstTypeBeanList);
                        requestProductList(firstTypeBeanList.get(0).type_id);
                    }
                    // 继续刷新商品列表
                case 3:
                    // Reached for message 3 and also by fall-through from message 1, since case 1
                    // has no break. On that fall-through the product request has only just been
                    // sent, so this pass works on the previous productBeanList, which at startup
                    // is the empty one from initData.
                    hideLoading();
                    noTableLayout.setVisibility(View.GONE);

                    // When there is incoming order data, every pass replaces the cart with
                    // listParceBean, and the totals are recomputed from it first.
                    if (isData == 1){
                        updateCartView(listParceBean);
                        cartList = listParceBean;
                    }

                    // Copies each cart count onto the product with the same name. Matching is by
                    // name, not product id, and the last matching cart entry wins. Example: the
                    // cart holds "Tea" with 3, so the list row for "Tea" shows 3.
                    for (int i = 0; i < productBeanList.size(); i++) {
                        for (int j = 0; j < cartList.size(); j++) {
                            if (productBeanList.get(i).getName().equals(cartList.get(j).getName())) {
                                productBeanList.get(i).setOrdercount(cartList.get(j).getOrdercount());
                            }
                        }
                    }
                    productListAdapter.setData(productBeanList, firstTypeBeanList);
                    break;
                case 2:
                    hideLoading();
                    // The server code string placed in obj by parseTypeListResponse or
                    // parseProductListResponse, which send it after a delay of 2000 ms or 1000 ms.
                    String code = (String) msg.obj;
                    ToastUtils.showErrorCode(DianZongGuanActivity.this, code);
                    break;
                case 4:
                    hideLoading();
                    // Empty category: shows the no-data layout and clears the product adapter. The
                    // left list is only redrawn, so the categories stay.
                    noTableLayout.setVisibility(View.VISIBLE);
                    productListAdapter.clearProducts();
                    typeAdapter.notifyDataSetChanged();
                    swipeRefreshLayout.setVisibility(View.GONE);
                    break;
                case 5:
                    hideLoading();
                    //回退到登陆界面
                    SharedPrefsUtils.putString(sharedPreferences, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(sharedPreferences, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(sharedPreferences, "USERNAME", "");
                    SharedPrefsUtils.putString(sharedPreferences, "PASSWORD", "");
                    SharedPrefsUtils.putString(sharedPreferences, "SHOPID", "");
                    SharedPrefsUtils.putString(sharedPreferences, "SHOPNAME", "");
                    Jump.toActivity(DianZongGuanActivity.this, LoginActivity.class, true);
                    Toast.makeText(DianZongGuanActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * App indexing client: built in onCreate, connected in onStart and disconnected in onStop.
     */
    private GoogleApiClient client;

    //飘到购物车的动画效果
    private View positionView(ViewGroup viewgroup, View view, int[] location) {
        // Places the view at the given window coordinates by turning them into the left and top
        // margins of fresh LinearLayout params. It matches the full-screen LinearLayout that
        // createAnimLayer supplies.
        int i = location[0];
        int j = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = i;
        lp.topMargin = j;
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * 点击加号的动画
     */
    private void flyToCart(final ImageView iv, int[] loc) {
        //获取动画layer
        animLayer = null;
        // Each tap makes a new transparent full-screen layer on the decor view, and the dot is the
        // only child of that layer. removeAllViews acts on the new layer only.
        animLayer = createAnimLayer();
        animLayer.removeAllViews();
        animLayer.addView(iv);
        View view = positionView(animLayer, iv, loc);
        int[] location2 = new int[2];
        shopcarImageView.getLocationInWindow(location2);
        // End offsets: X brings the dot to 40 px from the left edge wherever it starts, and Y
        // brings it level with the cart icon. Example: a plus icon at (600, 500) with the cart
        // icon at y 1800 gives toX -560 and toY 1300.
        int toX = 0 - loc[0] + 40;
        int toY = location2[1] - loc[1];
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, toX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);
        translateAnimationX.setFillAfter(true);
        //y轴
        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, toY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);
        translateAnimationY.setFillAfter(true);
        // false keeps each child's own interpolator, and the 800 ms duration set on the set
        // applies to both moves.
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.setDuration(800);
        view.startAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                iv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv.setVisibility(View.GONE);

            }
        });

    }

    /**
     * Builds the combination code for the current selection and keeps the selected product's
     * entries, classList and countMap in step with it. The code is product_id and "A", then each
     * chosen option id followed by "A": product 12 with options 5 and 9 gives "12A5A9A". The price
     * sums option prices, rounding after each add, so "3.5" plus "2" shows ￥5.5. A code not yet
     * among the product's entries is appended with that price and the vip sum. A code not in
     * classList is appended with the price only.
     */
    private void updatePriceDisplay(TextView textView, Map<String, TextbeanDetail> selecitonMap) {
        proBean = productBeanList.get(selectedIndex);
        List<StanderBeanDetail> classStander = new ArrayList<>();
        // A product with no entries yet gets a new list, attached to it further down, so the first
        // selection creates its first entry.
        if (productBeanList.get(selectedIndex).getStanderBeanDetails() != null) {
            classStander = productBeanList.get(selectedIndex).getStanderBeanDetails();
        }

        boolean isSame2 = false;
        boolean isHave = false;
        StringBuffer sb = new StringBuffer();
        sb.append(productBeanList.get(selectedIndex).getProduct_id());
        double price = 0.0;
        sb.append("A");
        double pricePeople = 0;
        // Id order in the code follows the map's iteration order. The plus and minus handlers
        // rebuild the code from the same map, which is what lets their codes match these entries.
        for (Map.Entry<String, TextbeanDetail> entry : selecitonMap.entrySet()) {
            // Double.parseDouble throws on a price that isn't numeric, which ends this call before
            // any entry is stored.
            double i = (Double.parseDouble(entry.getValue().getPrice()));
            double v = Double.parseDouble(entry.getValue().getPrice());
            price = FormatUtils.formatTwoDecimals(price + i);
            pricePeople += Double.valueOf(entry.getValue().getVipprice());
            sb.append(entry.getValue().getId());
            sb.append("A");
        }

        // If the combination already has an entry, the popup shows its stored count.
        for (int i = 0; i < classStander.size(); i++) {
            if (classStander.get(i).name.equals(sb.toString())) {
                isSame2 = true;
                countTextView.setText(classStander.get(i).countNums + "");
            }
        }
        if (isSame2 == false) {
            StanderBeanDetail detail = new StanderBeanDetail();
            detail.name = sb.toString();
            detail.pridetal = price;
            detail.vippridetal = pricePeople;
            classStander.add(detail);
        }
        if (classStander != null && classStander.size() > 0) {
            // Looks for the code among this session's combinations, scanning only as many as the
            // product has entries.
            for (int i = 0; i < classList.size(); i++) {
                if (classStander.size() >= i + 1 && classList.get(i) != null) {
                    if (classList.get(i).name.equals(sb.toString())) {
                        isHave = true;
                    }
                }
            }

        }

        if (isHave == false) {
            StanderBeanDetail detail = new StanderBeanDetail();
            detail.name = sb.toString();
            detail.pridetal = price;
            classList.add(detail);
        }

        productBeanList.get(selectedIndex).setStanderBeanDetails(classStander);
        // New codes start at 0, and this step never resets an existing count.
        if (countMap.get(sb.toString()) == null) {
            countMap.put(sb.toString(), 0);
        }

        // The activity-wide countMap is attached to the product, so every product passed through
        // here holds the same map.
        productBeanList.get(selectedIndex).setmCountMap(countMap);
        textView.setText("￥" + price);

        Map<String, Integer> map = productBeanList.get(selectedIndex).getmCountMap();
        if (map != null) {
            if (map.get(sb) != null) {
                countTextView.setText(map.get(sb).toString());
            }
        }

    }


    private ImageView closeTextView;
    private TextView nameTextView, priceTextView, submitStanderTextView, countTextView;

    /**
     * 商品添加规格点击事件
     *
     * @param productBean
     */
    private void showStandardPopup(final ProductBean productBean) {
        // Opens the spec picker for a type "2" product. It shows one row per attribute group from
        // natures.mMap, lets StandardAdapter pick the defaults, and wires plus, minus, confirm and
        // close buttons that edit the product's per-combination counts. natures must be set, which
        // parseProducts does for type "2" products that have specs or natures.
        View view = View.inflate(this, R.layout.layout_standard, null);
        List<StanderBean> standerBeanList = new ArrayList<StanderBean>();
        Map<String, List<TextbeanDetail>> s = new HashMap<>();
        Set<Map.Entry<String, List<TextbeanDetail>>> entrySet = productBean.natures.mMap.entrySet();
        for (Iterator<Map.Entry<String, List<TextbeanDetail>>> it = entrySet.iterator(); it.hasNext(); ) {
            StanderBean standerBean = new StanderBean();
            Map.Entry<String, List<TextbeanDetail>> entry = it.next();
            standerBean.type = entry.getKey();
            standerBean.detailList = entry.getValue();
            standerBeanList.add(standerBean);
        }

        isStockFlag = productBean.getIs_stock();//该商品是否开启库存

        specList = (ListView) view.findViewById(R.id.lv_list);
        nameTextView = (TextView) view.findViewById(R.id.tv_name);
        priceTextView = (TextView) view.findViewById(R.id.tv_price);
        submitStanderTextView = (TextView) view.findViewById(R.id.btn_conform);
        countTextView = (TextView) view.findViewById(R.id.tv_count);
        closeTextView = (ImageView) view.findViewById(R.id.im_close);
        addImageView = (ImageView) view.findViewById(R.id.im_add);
        deleteImageView = (ImageView) view.findViewById(R.id.im_delete);
        stockTextView = (TextView) view.findViewById(R.id.tv_num);//库存
        // A product not yet ordered opens with the count and minus hidden. Otherwise its total
        // count shows until a selection replaces it.
        if (productBean.getOrdercount() == 0) {
            countTextView.setVisibility(View.GONE);
            deleteImageView.setVisibility(View.GONE);
        } else {
            countTextView.setText(productBean.getOrdercount() + "");
        }

        // Full-width popup anchored to the bottom. Because it is focusable and has a background
        // set, back or an outside tap closes it, which triggers the dismiss listener below.
        final PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        popupWindow.setFocusable(true);
        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.backcolorhui));
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Dims the activity window to 30% while the popup is open. The dismiss listener sets alpha
        // back to 1, whichever button closed the popup.
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.3f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1f;
                getWindow().setAttributes(params); //设置透明度

            }
        });

        //点击确定规格按钮回调
        submitStanderTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds the product in the cart by product id; with several matches, the last
                // index wins.
                boolean isOder = false;
                int position = 0;
                for (int i = 0; i < cartList.size(); i++) {
                    if (cartList.get(i).getProduct_id().equals(productBeanList.get(selectedIndex).getProduct_id())) {
                        isOder = true;//购物车是否有该商品
                        position = i;
                    }
                }
                // If the product is already in the cart, its entry is replaced by the list object
                // and counted again; if not, the list object is added. changeOrderCount with 1
                // then sums the product's combination counts into its ordercount and redraws the
                // list.
                if (isOder == true) {
                    changeOrderCount(proBean, 2);

                    cartList.set(position, productBeanList.get(selectedIndex));
                    changeOrderCount(productBeanList.get(selectedIndex), 1);

                } else {
                    cartList.add(productBeanList.get(selectedIndex));
                    changeOrderCount(productBeanList.get(selectedIndex), 1);
                }

                // Confirm keeps the session's counts, so the session list is simply emptied for
                // the next popup.
                classList.clear();
                popupWindow.dismiss();
            }
        });
        closeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel subtracts each session count from the product's entry with the same code,
                // which undoes this popup's taps. Example: an entry at 2 gets 3 added in the
                // session and reads 5; the session entry holds 3, and 5 - 3 restores 2.
                if (productBeanList.get(selectedIndex).standerBeanDetails != null && productBeanList.get(selectedIndex).standerBeanDetails.size() > 0) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("A");
                    for (Iterator<Map.Entry<String, TextbeanDetail>> it = selectSpec.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<String, TextbeanDetail> entry = it.next();
                        sb.append(entry.getValue().getId());
                        sb.append("A");
                    }
                    List<StanderBeanDetail> standerBeanDetails = productBeanList.get(selectedIndex).standerBeanDetails;
                    for (int i = 0; i < standerBeanDetails.size(); i++) {
                        StanderBeanDetail property = standerBeanDetails.get(i);
                        for (int j = 0; j < classList.size(); j++) {
                            StanderBeanDetail item = classList.get(j);
                            if (property.getName().equals(item.getName())) {
                                property.setCountNums(property.getCountNums() - item.getCountNums());
                            }
                        }
                    }
                    classList.clear();
                }
                popupWindow.dismiss();
            }
        });
        addImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs at least one combination entry. StandardAdapter's constructor creates one
                // through updatePriceDisplay, so the toast shows only when none was made.
                if (productBeanList.get(selectedIndex).standerBeanDetails != null && productBeanList.get(selectedIndex).standerBeanDetails.size() > 0) {
                    selectedIsStock = productBeanList.get(selectedIndex).getIs_stock();
                    // Builds the same code that updatePriceDisplay builds: the product id, then
                    // each selected option id, each followed by "A".
                    StringBuffer sb = new StringBuffer();
                    sb.append(productBeanList.get(selectedIndex).getProduct_id());
                    sb.append("A");
                    for (Iterator<Map.Entry<String, TextbeanDetail>> it = selectSpec.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<String, TextbeanDetail> entry = it.next();
                        sb.append(entry.getValue().getId());
                        sb.append("A");
                    }
                    List<StanderBeanDetail> standerBeanDetails = productBeanList.get(selectedIndex).standerBeanDetails;
                    //遍历点开菜单数组
                    increaseStandardCount(sb.toString(), standerBeanDetails, selectSpec);

                    // The session entry gets the same increment as the product's entry, and the
                    // close button relies on that to undo it.
                    increaseStandardCount(sb.toString(), classList, selectSpec);

                    // Shows the product's count for this code, since increaseStandardCount doesn't
                    // touch the label.
                    for (int i = 0; i < standerBeanDetails.size(); i++) {
                        if (standerBeanDetails.get(i).getName().equals(sb.toString())) {
                            countTextView.setText(standerBeanDetails.get(i).getCountNums() + "");
                        }
                    }

                } else {
                    Toast.makeText(DianZongGuanActivity.this, "请选择规格", Toast.LENGTH_SHORT).show();
                }
            }
        });
        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //selectSpec 是存当前商品的所有规格
                // standerBeanDetails 是当前商品的规格数组  classList 是点击菜单后的当前商品的数据列表
                if (productBeanList.get(selectedIndex).standerBeanDetails != null && productBeanList.get(selectedIndex).standerBeanDetails.size() > 0) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(productBeanList.get(selectedIndex).getProduct_id());
                    sb.append("A");
                    for (Iterator<Map.Entry<String, TextbeanDetail>> it = selectSpec.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<String, TextbeanDetail> entry = it.next();
                        sb.append(entry.getValue().getId());
                        sb.append("A");
                    }
                    List<StanderBeanDetail> standerBeanDetails = productBeanList.get(selectedIndex).standerBeanDetails;
                    // Decrements the product's entry, then the session entry. Each call writes its
                    // own new count to the label, so after both calls the label holds the session
                    // count.
                    decreaseStandardCount(sb.toString(), standerBeanDetails);

                    decreaseStandardCount(sb.toString(), classList);

                    // Puts the product's count back on the label after the session call overwrote
                    // it.
                    for (int i = 0; i < standerBeanDetails.size(); i++) {
                        if (standerBeanDetails.get(i).getName().equals(sb.toString())) {
                            countTextView.setText(standerBeanDetails.get(i).getCountNums() + "");
                        }
                    }
                } else {
                    Toast.makeText(DianZongGuanActivity.this, "请选择规格", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Must come after the findViewById calls above, because the constructor picks the default
        // options and writes through stockTextView, priceTextView and countTextView.
        StandardAdapter standardAdapter = new StandardAdapter(standerBeanList, this);
        specList.setAdapter(standardAdapter);

        standardAdapter.getSelectedSpecs();
    }

    /**
     * 减规格数量购物车联动
     *
     * @param sb          当前选中规格的组合编码
     * @param detailsList 当前商品的规格数量详情列表
     */
    private void decreaseStandardCount(String sb, List<StanderBeanDetail> detailsList) {
        // Lowers the entry whose name equals the code by one, never below 0, and writes the new
        // count to the popup label. The label text then decides whether the count and minus stay
        // visible. Example: a count of 1 becomes 0 and both hide; a code already at 0 is left as
        // is, and only the visibility check runs.
        for (int i = 0; i < detailsList.size(); i++) {
            if (detailsList.get(i).getName().equals(sb)) {
                int countNums = detailsList.get(i).getCountNums();
                if (countNums > 0) {
                    int newCount = countNums - 1;
                    countTextView.setText(newCount + "");
                    detailsList.get(i).setCountNums(newCount);
                }
            }
        }
        if (countTextView.getText().equals("0")) {
            countTextView.setVisibility(View.GONE);
            deleteImageView.setVisibility(View.GONE);
        } else {
            countTextView.setVisibility(View.VISIBLE);
            deleteImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加规格数量购物车联动
     *
     * @param sb          当前选中规格的组合编码
     * @param detailsList 当前商品的规格数量详情列表
     */
    private void increaseStandardCount(String sb, List<StanderBeanDetail> detailsList, Map<String, TextbeanDetail> selectSpec) {
        // Raises the entry for the code by one and records the selection map on it. When stock is
        // off ("0") or stockCount is negative, the add has no limit. Otherwise stockCount must be
        // above the entry's count: stock 3 with count 2 goes to 3, while stock 3 with count 3
        // shows the shortage toast. Afterwards zero-count products leave the cart, and the count
        // and minus are shown.
        for (int i = 0; i < detailsList.size(); i++) {
            if (detailsList.get(i).getName().equals(sb)) {
                if (selectedIsStock.equals("0") || stockCount < 0) {
                    detailsList.get(i).setCountNums(detailsList.get(i).getCountNums() + 1);
                    detailsList.get(i).setmMapAdapter(selectSpec);
                } else {
                    if (stockCount > detailsList.get(i).getCountNums()) {
                        detailsList.get(i).setCountNums(detailsList.get(i).getCountNums() + 1);
                        detailsList.get(i).setmMapAdapter(selectSpec);
                    } else {
                        ToastUtils.show(this, "库存不足，无法添加");
                    }

                }
            }
        }

        for (int i = 0; i < cartList.size(); i++) {
            if (cartList.get(i).getOrdercount() == 0) {
                cartList.remove(cartList.get(i));
            }
        }
        countTextView.setVisibility(View.VISIBLE);
        deleteImageView.setVisibility(View.VISIBLE);
    }

    //修改购物车中商品数量
    private void changeOrderCount(ProductBean productBean, int via) {
        // Updates cartList after a product's count changed by one (via 1 for add, -1 for remove;
        // other values only recompute totals), then refreshes the totals with updateCartView.
        // Callers change the product's own ordercount first, except for type "2", whose count is
        // derived here from its combination entries.
        int ordercount = productBean.getOrdercount();

        //点击加号的时候
        if (via == 1) {
            // Plain and combo products: every cart entry with the same name gets one more. If
            // there is none, the product joins the cart with count 1.
            if (productBean.product_type.equals("1") || productBean.product_type.equals("3")) {
                int i = 0;
                boolean isHave = false;
                for (; i < cartList.size(); i++) {
                    if (cartList.get(i).getName().equals(productBean.getName())) {
                        int ordercount1 = cartList.get(i).getOrdercount();
                        cartList.get(i).setOrdercount(ordercount1 + 1);
                        isHave = true;
                    }
                }

                if (isHave == false) {
                    productBean.setOrdercount(1);
                    cartList.add(productBean);
                } else {
                    // Post-increment stores the count read on entry. When the cart entry is this
                    // same object, the loop above already added one more, and this line takes it
                    // back. Example: the caller raised 2 to 3, the loop made it 4, and this line
                    // sets 3.
                    productBean.setOrdercount(ordercount++);
                }
            }

            //商品所有数量
            if (productBean.product_type.equals("2")) {
                // Total for a spec product: the sum of the counts of entries whose code contains
                // the product id. Example: "12A5A" at 2 and "12A6A" at 1 give 3. The result goes
                // on the product at selectedIndex, and the list is redrawn.
                int countNuber = 0;
                List<StanderBeanDetail> standerBeanDetails = productBean.getStanderBeanDetails();
                if (standerBeanDetails != null && standerBeanDetails.size() > 0) {
                    for (int i = 0; i < standerBeanDetails.size(); i++) {
                        if (standerBeanDetails.get(i).getName().contains(productBean.getProduct_id())) {
                            countNuber = countNuber + standerBeanDetails.get(i).getCountNums();
                        }
                    }
                }
                productBeanList.get(selectedIndex).setStanderBeanDetails(standerBeanDetails);
                productBeanList.get(selectedIndex).setOrdercount(countNuber);

                productListAdapter.setProducts(productBeanList);
                productListAdapter.setData(productBeanList, firstTypeBeanList);
            }
        }
        if (via == -1) {
            // A cart entry with the same name is removed when it is at 0. Otherwise, if it held
            // more than 1, it takes the product's count.
            for (int i = 0; i < cartList.size(); i++) {
                if (cartList.get(i).getName().equals(productBean.getName())) {
                    if (cartList.get(i).getOrdercount() == 0) {
                        cartList.remove(cartList.get(i));
                    } else {
                        if (cartList.get(i).getOrdercount() > 1) {
                            cartList.get(i).setOrdercount(productBean.getOrdercount());
                        }
                    }
                }
            }
            // A plain or combo product that reached 0 is also removed from the cart by object.
            if (productBean.product_type.equals("1") || productBean.product_type.equals("3")) {
                double pay = -Double.parseDouble(productBean.getSpecifications().get(0).getPrice());
                if (productBean.getOrdercount() == 0)
                    cartList.remove(productBean);

            }

        }

        /**
         * 计算数量和总金额
         */
        updateCartView(cartList);
    }

    /**
     * 请求分类下面的商品数据
     *
     * @param typeId
     */
    private void requestProductList(String typeId) {
        // Fetches one category's products with a form POST: job ixvetor.product.list.get, the
        // category id, an empty second-level id, credentials, time and signature. A failure posts
        // message 0. The body is read on the callback thread and parsed on the UI thread, so
        // productBeanList is replaced only on the thread the adapters read it from.
        requestTime = System.currentTimeMillis() + "";
        RequestBody body = new FormEncodingBuilder().add("job", "ixvetor.product.list.get")//接口名称
                .add("type_id", typeId)//商品类型ID
                .add("second_type_id", "")//商品二级分类ID
                .add("access_token", accessToken)
                .add("shop_id", shopId)
                .add("appid", "YOUR_APP_ID")
                .add("time", requestTime)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.product.list.get", requestTime))
                .build();

        HttpUtils.postAsync("https://api.order-platform.example/index/index", body, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response httpResponse) {
                try {
                    final String string = httpResponse.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                parseProductListResponse(string);
                            } catch (Exception e) {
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

    //同步购物车数量并按分类和商品ID排序
    private void sortProducts(List<ProductBean> productBeanList) {
        // Copies cart counts onto products with the same name and drops zero-count cart entries.
        // It then sorts by numeric type_id, then by numeric product_id. Example: (type 2, id 7)
        // against (type 2, id 3) compares 7 - 3 = 4, so id 3 comes first. Integer.parseInt throws
        // on a non-numeric id.
        for (int i = 0; i < productBeanList.size(); i++) {
            for (int j = 0; j < cartList.size(); j++) {
                if (productBeanList.get(i).getName().equals(cartList.get(j).getName())) {
                    productBeanList.get(i).setOrdercount(cartList.get(j).getOrdercount());
                }
            }
            for (int j = 0; j < cartList.size(); j++) {
                if (cartList.get(j).getOrdercount() == 0) {
                    cartList.remove(cartList.get(j));
                }
            }
        }
        Collections.sort(productBeanList, new Comparator<ProductBean>() {
            @Override
            public int compare(ProductBean o1, ProductBean o2) {
                if (!o1.getType_id().equals(o2.getType_id())) {
                    return Integer.parseInt(o1.getType_id()) - Integer.parseInt(o2.getType_id());
                } else {
                    return Integer.parseInt(o1.getProduct_id()) - Integer.parseInt(o2.getProduct_id());
                }
            }
        });
    }

    /**
     * 初始化view
     */
    private void initViews() {
        // Binds the title bar, search bar, cart bar and list views, reads the table extras that
        // decide Type, and restores a saved cart. It must run before initData, which reads Type
        // and uses the list views found here.
        preferenceHelper = new PreferenceHelper(this, "initUserData");
        backImageView = (ImageView) findViewById(R.id.im_back);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        rightImageView = (ImageView) findViewById(R.id.im_right);
        headerImageView = (ImageView) findViewById(R.id.im_right2);
        noTableLayout = (RelativeLayout) findViewById(R.id.rl_nodata);
        cancelTextView = (TextView) findViewById(R.id.tv_right);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search_shop);
        searchEditText = (EditText) findViewById(R.id.et_search_shop);
        rightImageView.setImageResource(R.mipmap.fangdajing);
        headerImageView.setImageResource(R.mipmap.dianzongguan3);
        totalPayTextView = (TextView) findViewById(R.id.tv_totle_pay);
        cartCountTextView = (TextView) findViewById(R.id.tv_count);//购物车商品数量
        submitTextView = (TextView) findViewById(R.id.btn_conform);


        // When table_number is present the order is table-bound: Type becomes 2 and DZGType is
        // stored as 2. Otherwise DZGType is 1.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getString("table_number") != null) {
                tableNumber = getIntent().getExtras().getString("table_number");
                tableName = getIntent().getExtras().getString("table_name");
                Type = 2;
                preferenceHelper.putInt("DZGType", 2);
            } else {
                preferenceHelper.putInt("DZGType", 1);
            }
        } else {
            preferenceHelper.putInt("DZGType", 1);
        }
        cancelTextView.setText("取消");
        // Starts with an empty cart, so cartList is non-null even when nothing is restored.
        cartList = new ArrayList<>();
        noTableLayout.setVisibility(View.GONE);
        preferenceListStore = new PreferenceListStore(this, "dgj");
        boolean isExists = preferenceHelper.getBoolean("HasProduct", false);
        // Restores only for Type 1, and only after onDestroy saved a non-empty cart under
        // orderList and set HasProduct. restoreFlag 2 then makes each product reply reuse these
        // objects.
        if (Type == 1 && isExists && (List) preferenceListStore.getList("orderList") != null) {
            cartList = (List<ProductBean>) preferenceListStore.getList("orderList");
            updateCartView(cartList);
            restoreFlag = 2;
        }

        titleTextView.setText("店总管");
        leftBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        leftBtnLayout.setOnClickListener(this);
        leftListView = (ListView) findViewById(R.id.rl_type);
        rightListView = (ListView) findViewById(R.id.rl_product);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.sl_refresh);
        swipeRefreshLayout.setVisibility(View.GONE);
        shopcarImageView = (ImageView) findViewById(R.id.im_shopcart);
        cartDetailLayout = (LinearLayout) findViewById(R.id.ll_shopcartdetail);
        clearTextView = (TextView) findViewById(R.id.tv_clear);
        cartRecyclerView = (RecyclerView) findViewById(R.id.rl_detail);
        backgroundTextView = (TextView) findViewById(R.id.ll_backgroud);
        backImageView.setOnClickListener(this);
        rightImageView.setOnClickListener(this);
        headerImageView.setOnClickListener(this);
        submitTextView.setOnClickListener(this);
        shopcarImageView.setOnClickListener(this);
        backgroundTextView.setOnClickListener(this);
        cancelTextView.setOnClickListener(this);
    }

    /**
     * Handles a product-list reply on the UI thread. data must be a JSON array; an empty array
     * means message 4, otherwise parseProducts builds productBeanList and response. Code "1"
     * sorts, overlays incoming or restored cart objects, posts message 3 and caches spec options.
     * "-3001" logs out, and other codes go to message 2 after 1 s. If data isn't an array, the
     * JSONException path reads the whole reply with Gson and keeps the old product list.
     */
    private void parseProductListResponse(String string) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(string);
            // getString on an array value returns its JSON text, which is parsed again here.
            JSONArray jsonArray1 = new JSONArray(jsonObject.getString("data"));

            if (jsonArray1 == null) {
                handler.sendEmptyMessage(4);
                return;
            } else {
                if (jsonArray1.length() <= 0) {
                    handler.sendEmptyMessage(4);
                    return;
                } else {
                    parseProducts(string);
                    if (productBeanList.size() <= 0) {
                        handler.sendEmptyMessage(4);
                        return;
                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
            response = new Gson().fromJson(string, ProductListBean.class);
        }

        // response was set either by parseProducts or, in the catch, by Gson.
        if (response.code.equals("1")) {
            sortProducts(productBeanList);
            if (isData == 1)
                applyCartToProducts(listParceBean);
            if (restoreFlag == 2)
                applyCartToProducts(cartList);

            // This runs on the UI thread, so message 3 is handled only after this method returns,
            // which is after the database caching below.
            handler.sendEmptyMessage(3);
            //把规格缓存到数据库
            for (int i = 0; i < productBeanList.size(); i++) {
                ProductBean bean = productBeanList.get(i);
                if (bean.product_type.equals("2")) {

                    for (Map.Entry<String, List<TextbeanDetail>> entry : bean.natures.mMap.entrySet()) {
                        List<TextbeanDetail> list = entry.getValue();
                        for (int ii = 0; ii < list.size(); ii++) {
                            TextbeanDetail standerBean1 = list.get(ii);
                            String id = standerBean1.getId();
                            boolean exists = standerDao.exists("stander", id);
                            if (exists == false) {
                                standerDao.insert(standerBean1);
                            }

                        }
                    }
                }
            }
        } else if (response.code.equals("-3001")) {
            errorMessage = response.info;
            handler.sendEmptyMessage(5);
        } else {
            Message message = handler.obtainMessage();
            message.obj = response.code;
            message.what = 2;
            handler.sendMessageDelayed(message, 1000);
        }
    }

    //用购物车中的商品替换列表中的同一商品，并移除数量为0的项
    private void applyCartToProducts(List<ProductBean> list) {
        // Puts the given cart's objects into productBeanList in place of products with the same
        // product id, so the list and the cart share those objects. Then it removes zero-count
        // items from the given list.
        int i = 0;
        for (int j = 0; j < productBeanList.size(); j++) {
            for (int k = 0; k < list.size(); k++) {
                if (productBeanList.get(j).getProduct_id().equals(list.get(k).getProduct_id())) {
                    productBeanList.set(j, list.get(k));
                }
            }
        }
        for (; i < list.size(); i++) {
            if (list.get(i).getOrdercount() == 0) {
                list.remove(i);
            }
        }
    }


    /**
     * Runs on the OkHttp callback thread. Gson fills the type bean. Code "1" stores the categories
     * and posts message 1, "-3001" posts the logout, and other codes post message 2 after 2 s.
     */
    private void parseTypeListResponse(String string) {
        Gson gson = new Gson();
        ProductTypeListBean productTypeListBean = gson.fromJson(string, ProductTypeListBean.class);

        if (productTypeListBean.code.equals("1")) {
            firstTypeBeanList = productTypeListBean.data;
            handler.sendEmptyMessage(1);
        } else if (productTypeListBean.code.equals("-3001")) {
            errorMessage = productTypeListBean.info;
            handler.sendEmptyMessage(5);
        } else {
            Message message = handler.obtainMessage();
            message.obj = productTypeListBean.code;
            message.what = 2;
            handler.sendMessageDelayed(message, 2000);
        }
    }

    /**
     * Sets up data after initViews: shows loading, reads incoming order extras for Type 1, loads
     * credentials, starts the category request and wires the adapters and listeners. The request
     * can go out before the adapters exist because its result reaches them through the handler,
     * which runs only after onCreate returns.
     */
    private void initData() {
        showLoading();
        productBeanList = new ArrayList<>();
        standerDao = new StanderDao(getApplicationContext());

        Bundle bundle = getIntent().getExtras();
        // Reads the same keys that the checkout branch of onClick writes into its bundle. isData
        // becomes 1 whenever such extras exist.
        if (Type == 1 && bundle != null) {
            if (bundle.getSerializable("ListOrder") != null)
                listParceBean = (List<ProductBean>) bundle.getSerializable("ListOrder");
            table = bundle.getString("table","");
            num = bundle.getString("num","");
            vip = bundle.getString("vip","");
            memberId = bundle.getString("mem_id","");
            tableNumber = bundle.getString("num_table","");
            remark = bundle.getString("remark","");
            isData = 1;
        }

        sharedPreferences = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(sharedPreferences, "SHOPID");
        accessToken = SharedPrefsUtils.getString(sharedPreferences, "TOKEN");
        requestTypeList();
        typeAdapter = new ProductTypeAdapter(DianZongGuanActivity.this, firstTypeBeanList);
        leftListView.setAdapter(typeAdapter);
        productListAdapter = new ProductListAdapter(DianZongGuanActivity.this, productBeanList, firstTypeBeanList);
        rightListView.setAdapter(productListAdapter);
        //左边分类点击事件
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String typeId = firstTypeBeanList.get(i).type_id;
                requestProductList(typeId);
                //右侧自动滚到顶
                rightListView.setSelection(0);
                typeAdapter.setSelectedPosition(i);
                typeAdapter.notifyDataSetChanged();
            }
        });

        //监听右侧滑动事件
        rightListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem > 0 && firstVisibleItem < productBeanList.size()) {
                    String typeId = productBeanList.get(firstVisibleItem).getType_id();
                    int position = 0;
                    for (int i = 0; i < firstTypeBeanList.size(); i++) {
                        if (firstTypeBeanList.get(i).type_id.equals(typeId)) {
                            position = i;
                            break;
                        }
                    }
                    //左侧跟着改变
                    typeAdapter.setSelectedPosition(position);
                    typeAdapter.notifyDataSetChanged();
                }
            }
        });

        //商品规格、加号、减号点击事件
        productListAdapter.setListener(new ProductListAdapter.OnProductActionListener() {
            @Override
            public void onSpecClick(int position) {
                selectedIndex = position;
                showStandardPopup(productBeanList.get(position));
            }

            // Plus on a row: spec products open the picker, and other products follow the stock
            // rules. is_stock "0" or a negative first-spec stock means no limit; otherwise the
            // current count must be below the stock, so stock 5 with count 5 shows the shortage
            // toast. An accepted add syncs the count from the cart by name, adds one, redraws,
            // flies a dot from the plus icon and updates the cart.
            @Override
            public void onAddClick(int position, ImageView addImageView) {
                /**
                 * 点击加号的时候
                 */
                selectedIndex = position;
                if (productBeanList.get(position).product_type.equals("2")) {
                    showStandardPopup(productBeanList.get(position));
                } else {
                    String isStock = productBeanList.get(position).getIs_stock();
                    if (isStock.equals("0")) {
                        for (int i = 0; i < cartList.size(); i++) {
                            if (productBeanList.get(position).getName().equals(cartList.get(i).getName())) {
                                productBeanList.get(position).setOrdercount(cartList.get(i).getOrdercount());
                            }
                        }
                        productBeanList.get(position).setOrdercount(productBeanList.get(position).getOrdercount() + 1);
                        productListAdapter.setProducts(productBeanList);
                        productListAdapter.setData(productBeanList, firstTypeBeanList);
                        flyImageView = new ImageView(DianZongGuanActivity.this);
                        flyImageView.setImageResource(R.drawable.red_cricle);
                        addImageView.getLocationInWindow(shopCartLoc);
                        flyToCart(flyImageView, shopCartLoc);
                        changeOrderCount(productBeanList.get(position), 1);
                    } else {
                        List<SpecificationsBean> specifications = productBeanList.get(position).getSpecifications();
                        String stringCount = specifications.get(0).getStock();
                        int intStock = Integer.valueOf(stringCount);
                        if (intStock < 0) {
                            for (int i = 0; i < cartList.size(); i++) {
                                if (productBeanList.get(position).getName().equals(cartList.get(i).getName())) {
                                    productBeanList.get(position).setOrdercount(cartList.get(i).getOrdercount());
                                }
                            }
                            productBeanList.get(position).setOrdercount(productBeanList.get(position).getOrdercount() + 1);
                            productListAdapter.setProducts(productBeanList);
                            productListAdapter.setData(productBeanList, firstTypeBeanList);
                            flyImageView = new ImageView(DianZongGuanActivity.this);
                            flyImageView.setImageResource(R.drawable.red_cricle);
                            addImageView.getLocationInWindow(shopCartLoc);
                            flyToCart(flyImageView, shopCartLoc);
                            changeOrderCount(productBeanList.get(position), 1);
                        } else {
                            // The stock check uses the row's count before it is synced from the
                            // cart.
                            if (intStock > productBeanList.get(position).getOrdercount()) {
                                for (int i = 0; i < cartList.size(); i++) {
                                    if (productBeanList.get(position).getName().equals(cartList.get(i).getName())) {
                                        productBeanList.get(position).setOrdercount(cartList.get(i).getOrdercount());
                                    }
                                }
                                productBeanList.get(position).setOrdercount(productBeanList.get(position).getOrdercount() + 1);
                                productListAdapter.setProducts(productBeanList);
                                productListAdapter.setData(productBeanList, firstTypeBeanList);
                                flyImageView = new ImageView(DianZongGuanActivity.this);
                                flyImageView.setImageResource(R.drawable.red_cricle);
                                addImageView.getLocationInWindow(shopCartLoc);
                                flyToCart(flyImageView, shopCartLoc);
                                changeOrderCount(productBeanList.get(position), 1);
                            } else {
                                ToastUtils.show(DianZongGuanActivity.this, "库存不足，无法添加");
                            }

                        }
                    }
                }
            }

            @Override
            public void onDeleteClick(int position) {
                /**
                 * 点击减号的时候
                 */
                selectedIndex = position;
                if (productBeanList.get(position).product_type.equals("2")) {
                    showStandardPopup(productBeanList.get(position));
                } else if (productBeanList.get(position).product_type.equals("1")) {
                    productBeanList.get(position).setOrdercount(productBeanList.get(position).getOrdercount() - 1);
                    productListAdapter.setProducts(productBeanList);
                    productListAdapter.setData(productBeanList, firstTypeBeanList);
                    changeOrderCount(productBeanList.get(position), -1);
                } else {
                    productBeanList.get(position).setOrdercount(productBeanList.get(position).getOrdercount() - 1);
                    productListAdapter.setProducts(productBeanList);
                    productListAdapter.setData(productBeanList, firstTypeBeanList);
                    changeOrderCount(productBeanList.get(position), -1);
                }
            }
        });
        //产品图片点击事件
        productListAdapter.setImageListener(new ProductListAdapter.OnProductImageListener() {
            // Image tap: spec products open the picker, plain products (type "1") open the product
            // dialog, and any other type opens the combo dialog.
            @Override
            public void onImageClick(int position, final ImageView addImageView) {
                selectedIndex = position;

                if (productBeanList.get(position).product_type.equals("2")) {
                    showStandardPopup(productBeanList.get(position));
                } else if (productBeanList.get(position).product_type.equals("1")) {
                    showProductDialog(position, addImageView);
                } else {
                    showAddDialog(position, addImageView);
                }
            }
        });

        // The cart panel adapter starts with cartItems, which showCartDetail refills when the
        // panel opens.
        cartAdapter = new CartAdapter(DianZongGuanActivity.this, cartItems);
        cartRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        cartRecyclerView.addItemDecoration(new DividerItemDecoration(DianZongGuanActivity.this, 1));
        cartRecyclerView.setAdapter(cartAdapter);
    }

    /**
     * Recomputes and shows the cart count and total. Plain and combo products add their count
     * times their first spec price, and others add each combination's count times its stored
     * price. Example: 2 × "12.5" plus one combination at 5.5 gives count 3 and a total of 30.5
     * before formatting. With nothing counted, the total text stays "0.0".
     */
    private void updateCartView(List<ProductBean> cartList2) {
        double totalPrice = 0;
        String moneyString = "0.0";
        int itemNumber = 0;
        for (int i = 0; i < cartList2.size(); i++) {
            ProductBean productBean = cartList2.get(i);
            if (productBean.product_type.equals("1")||productBean.product_type.equals("3")) {
                itemNumber = itemNumber + productBean.getOrdercount();
                String price = productBean.getSpecifications().get(0).getPrice();
                double moneyA = Double.parseDouble(price);
                totalPrice = OrderLabelUtils.addMoney(productBean.getOrdercount() * moneyA, totalPrice);
                moneyString = OrderLabelUtils.formatDecimal(totalPrice, 2);
            } else {
                List<StanderBeanDetail> standerBeanDetails = productBean.getStanderBeanDetails();
                if (standerBeanDetails != null && standerBeanDetails.size() > 0) {
                    for (int ii = 0; ii < standerBeanDetails.size(); ii++) {
                        StanderBeanDetail standerBeanDetail = standerBeanDetails.get(ii);
                        itemNumber = itemNumber + standerBeanDetail.getCountNums();
                        totalPrice = OrderLabelUtils.addMoney(standerBeanDetail.getPridetal() * standerBeanDetail.getCountNums(), totalPrice);
                        moneyString = OrderLabelUtils.formatDecimal(totalPrice, 2);

                    }
                }
            }
        }
        cartCountTextView.setVisibility(View.VISIBLE);
        cartCountTextView.setText(itemNumber + "");
        totalPayTextView.setText("总计：" + moneyString);
    }

    //解析商品列表数据
    private void parseProducts(String string) throws JSONException {
        // Converts the product-list JSON into a new productBeanList and response. Every field is
        // read with getString or getJSONArray, so a missing key throws JSONException and leaves
        // the list partly built. Each spec is stored twice: as a SpecificationsBean for prices and
        // stock, and as a TextbeanDetail option for the spec picker.
        JSONObject jsonObject = null;
        SpecificationsBean specificationsBean;
        ProductBean productBean;
        CombosBean combosBean;
        TextbeanDetail standerBean;
        productBeanList = new ArrayList<>();
        response = new ProductListBean();


        jsonObject = new JSONObject(string);
        response.setCode(jsonObject.getString("code"));

        jsonObject = new JSONObject(string);
        JSONArray jsonArray1 = jsonObject.getJSONArray("data");

        for (int i = 0; i < jsonArray1.length(); i++) {
            productBean = new ProductBean();
            JSONObject objectA = (JSONObject) jsonArray1.opt(i);
            productBean.setCode(objectA.getString("code"));
            productBean.setImg_url(objectA.getString("img_url"));
            productBean.setProduct_type(objectA.getString("product_type"));
            productBean.setSecond_type_id(objectA.getString("second_type_id"));
            productBean.setStatus(objectA.getString("status"));
            productBean.setType_id(objectA.getString("type_id"));
            productBean.setName(objectA.getString("name"));
            productBean.setProduct_id(objectA.getString("product_id"));
            productBean.setIs_stock(objectA.getString("is_stock"));
            productBean.setIs_vip_price(objectA.getString("is_vip_price"));

            JSONArray jsonArray2 = objectA.getJSONArray("specifications");
            List<SpecificationsBean> listSpecificationsBean = new ArrayList<>();
            // textbeanList is a field but is rebuilt for each product, so each product gets its
            // own option list.
            textbeanList = new ArrayList<>();
            for (int ii = 0; ii < jsonArray2.length(); ii++) {
                specificationsBean = new SpecificationsBean();
                standerBean = new TextbeanDetail();
                JSONObject objectB = jsonArray2.getJSONObject(ii);
                specificationsBean.setId(objectB.getString("id"));
                specificationsBean.setPid(objectB.getString("pid"));
                specificationsBean.setName(objectB.getString("name"));
                specificationsBean.setPrice(objectB.getString("price"));
                specificationsBean.setVip_price(objectB.getString("vip_price"));
                specificationsBean.setScore(objectB.getString("score"));
                specificationsBean.setStock(objectB.getString("stock"));
                listSpecificationsBean.add(specificationsBean);

                standerBean.setId(objectB.getString("id"));
                standerBean.setName(objectB.getString("name"));
                standerBean.setValue(objectB.getString("name"));
                standerBean.setPrice(objectB.getString("price"));
                standerBean.setVipprice(objectB.getString("vip_price"));
                standerBean.setStock(objectB.getString("stock"));
                textbeanList.add(standerBean);
            }
            // Moves an option that is in stock, or that has no stock value, to the front, so
            // StandardAdapter's default first option can be ordered when such an option exists.
            // Each match swaps into index 0, so the last match ends up first: stocks [0, 5, 3]
            // become [5, 0, 3] and then [3, 0, 5]. With nothing in stock, the order is unchanged.
            for (int iii = 0; iii < textbeanList.size(); iii++) {
                if (textbeanList.get(iii).getStock().equals("") || Integer.valueOf(textbeanList.get(iii).getStock()) != 0) {
                    Collections.swap(textbeanList, 0, iii);
                }
            }

            productBean.setSpecifications(listSpecificationsBean);
            JSONArray jsonArrayCombos = objectA.getJSONArray("combos");
            List<CombosBean> listCombos = new ArrayList<>();
            for (int iiii = 0; iiii < jsonArrayCombos.length(); iiii++) {
                combosBean = new CombosBean();
                JSONObject objectC = jsonArrayCombos.getJSONObject(iiii);
                combosBean.setProduct_id(objectC.getString("product_id"));
                combosBean.setChild_product_id(objectC.getString("child_product_id"));
                combosBean.setChild_specification_id(objectC.getString("child_specification_id"));
                combosBean.setProduct_number(objectC.getString("product_number"));
                combosBean.setProduct_name(objectC.getString("product_name"));
                combosBean.setProduct_image(objectC.getString("product_image"));
                combosBean.setProduct_price(objectC.getString("product_price"));
                combosBean.setSpecification_name(objectC.getString("specification_name"));
                listCombos.add(combosBean);
            }
            productBean.setCombos(listCombos);

            // Spec products get a Natures map from attribute group to options. The specs go under
            // the key "规格", which buildCartItems reads back, and each key of a non-empty natures
            // object adds its own group. A natures text of "[]" is empty once the brackets are
            // removed, and then only the "规格" group is used.
            if (objectA.getString("product_type").equals("2")) {
                Natures natures = new Natures();
                String naturesText = objectA.getString("natures").replace("[", "").replace("]", "");
                if (!naturesText.equals("")) {
                    JSONObject objectD = objectA.getJSONObject("natures");
                    Iterator<String> keys = objectD.keys();
                    List<TextbeanDetail> list = null;
                    Map<String, List<TextbeanDetail>> map = new HashMap<>();
                    if (textbeanList.size() > 0) {
                        map.put("规格", textbeanList);
                        natures.detailList = textbeanList;
                    }


                    while (keys.hasNext()) {
                        String keysSpecificati = keys.next();
                        list = new ArrayList<>();
                        JSONArray jsonArray11 = objectD.getJSONArray(keysSpecificati);
                        if (jsonArray11 != null) {
                            for (int x = 0; x < jsonArray11.length(); x++) {
                                TextbeanDetail textbeanDetail = new TextbeanDetail();
                                JSONObject objectE = (JSONObject) jsonArray11.opt(x);
                                textbeanDetail.setId(objectE.getString("id"));
                                textbeanDetail.setVipprice(objectE.getString("vipprice"));
                                textbeanDetail.setPrice(objectE.getString("price"));
                                textbeanDetail.setValue(objectE.getString("value"));
                                textbeanDetail.setName(objectE.getString("name"));
                                list.add(textbeanDetail);
                            }
                            map.put(keysSpecificati, list);
                        }

                        // detailList ends up holding the last group parsed.
                        natures.detailList = list;
                    }
                    natures.mMap = map;
                    productBean.setNatures(natures);
                } else {
                    Map<String, List<TextbeanDetail>> mMap = new HashMap<>();
                    if (textbeanList.size() > 0) {
                        mMap.put("规格", textbeanList);
                        natures.detailList = textbeanList;
                        natures.mMap = mMap;
                        productBean.setNatures(natures);
                    }
                }
            }

            productBeanList.add(productBean);
        }
    }

    /**
     * 请求分类信息
     */
    private void requestTypeList() {
        // Fetches the shop's categories with job ixvetor.product.type.list. The reply is parsed
        // directly on the callback thread. A failure, or any exception while reading or parsing,
        // posts message 0.
        requestTime = System.currentTimeMillis() + "";
        RequestBody body = new FormEncodingBuilder().add("job", "ixvetor.product.type.list")
                .add("shop_id", shopId)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", accessToken)
                .add("time", requestTime)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.product.type.list", requestTime))
                .build();

        HttpUtils.postAsync("https://api.order-platform.example/index/index", body, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response httpResponse) {
                try {
                    String string = httpResponse.body().string();
                    parseTypeListResponse(string);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    private ImageView deleteImageView, addImageView;
    private LinearLayout leftBtnLayout;
    private ListView specList;

    /**
     * 购物车界面中间控制
     */
    private void showCartDetail() {
        // Fills the cart panel from cartList and sets its plus, minus and clear handlers. Plain
        // and combo rows are the cart objects, so changing a row changes the cart. Spec rows are
        // copies, so their handlers also change the matching combination entry in cartList, which
        // is what updateCartView totals.
        buildCartItems();
        for (int i = 0; i < cartItems.size(); i++) {
            if (cartItems.get(i).getOrdercount() == 0) {
                cartItems.remove(i);
            }
        }
        cartAdapter.setItems(cartItems);
        cartAdapter.setCartCountListener(new CartAdapter.CartCountListener() {
            @Override
            public void onIncrease(final TextView countView, final int position) {//加号
                // Spec row: with stock off, the entry whose code equals the row's newCode gains
                // one, and then the row does. With stock on, the row's stock from buildCartItems
                // is checked: a stock of 0 or more that isn't above the row count blocks the add,
                // as with stock 2 and 2 ordered; a negative stock allows it.
                if (cartItems.get(position).product_type.equals("2")) {
                    String isStock = cartItems.get(position).getIs_stock();
                    if (isStock.equals("0")) {
                        for (int i = 0; i < cartList.size(); i++) {
                            final ProductBean productBean = cartList.get(i);
                            if (productBean.getProduct_id().equals(cartItems.get(position).getProduct_id())) {
                                List<StanderBeanDetail> standerBeanDetails = productBean.getStanderBeanDetails();
                                for (int ii = 0; ii < standerBeanDetails.size(); ii++) {
                                    StanderBeanDetail standerBeanDetailA = standerBeanDetails.get(ii);
                                    if (standerBeanDetailA.name.equals(cartItems.get(position).newCode)) {
                                        standerBeanDetailA.setCountNums(standerBeanDetailA.getCountNums() + 1);
                                    }
                                }
                            }
                        }
                        cartItems.get(position).setOrdercount(cartItems.get(position).getOrdercount() + 1);

                    } else {
                        int value = cartItems.get(position).getStock();
                        if (value >= 0 && value <= cartItems.get(position).getOrdercount()) {
                            ToastUtils.show(DianZongGuanActivity.this, "库存不足，无法添加");
                        } else {
                            for (int i = 0; i < cartList.size(); i++) {
                                final ProductBean productBean = cartList.get(i);
                                if (productBean.getProduct_id().equals(cartItems.get(position).getProduct_id())) {
                                    List<StanderBeanDetail> standerBeanDetails = productBean.getStanderBeanDetails();
                                    for (int ii = 0; ii < standerBeanDetails.size(); ii++) {
                                        StanderBeanDetail standerBeanDetailA = standerBeanDetails.get(ii);
                                        if (standerBeanDetailA.name.equals(cartItems.get(position).newCode)) {
                                            standerBeanDetailA.setCountNums(standerBeanDetailA.getCountNums() + 1);
                                        }
                                    }
                                }
                            }
                            cartItems.get(position).setOrdercount(cartItems.get(position).getOrdercount() + 1);


                        }

                    }
                } else {
                    // Plain or combo row: the same rule, using the first spec's stock string;
                    // stock off means no limit.
                    String isStock = cartItems.get(position).getIs_stock();
                    if (isStock.equals("0")) {
                        cartItems.get(position).setOrdercount(cartItems.get(position).getOrdercount() + 1);
                    } else {
                        Integer stock = Integer.valueOf(cartItems.get(position).getSpecifications().get(0).getStock());
                        if (stock >= 0 && stock <= cartItems.get(position).getOrdercount()) {
                            ToastUtils.show(DianZongGuanActivity.this, "库存不足，无法添加");
                        } else {
                            cartItems.get(position).setOrdercount(cartItems.get(position).getOrdercount() + 1);

                        }
                    }
                }
                // Shows the new count, drops zero rows, redraws the panel, recomputes the totals
                // from cartList and redraws the product list.
                countView.setText(cartItems.get(position).getOrdercount() + "");
                for (int i = 0; i < cartItems.size(); i++) {
                    if (cartItems.get(i).getOrdercount() == 0) {
                        cartItems.remove(i);
                    }
                }
                cartAdapter.setItems(cartItems);
                updateCartView(cartList);
                productListAdapter.notifyDataSetChanged();

            }

            @Override
            public void onDecrease(TextView productCountTextView, int position) {//减号事件

                // Last unit: the row is set to 0, a spec product loses its combination entry, a
                // plain or combo product leaves the cart, and the row is removed.
                if (cartItems.get(position).getOrdercount() == 1) {
                    cartItems.get(position).setOrdercount(0);
                    if (cartItems.get(position).product_type.equals("2")) {
                        for (int i = 0; i < cartList.size(); i++) {
                            ProductBean productBean = cartList.get(i);
                            if (productBean.getProduct_id().equals(cartItems.get(position).getProduct_id())) {
                                List<StanderBeanDetail> standerBeanDetails = productBean.getStanderBeanDetails();
                                for (int ii = 0; ii < standerBeanDetails.size(); ii++) {
                                    StanderBeanDetail standerBeanDetailA = standerBeanDetails.get(ii);
                                    if (standerBeanDetailA.name.equals(cartItems.get(position).newCode)) {
                                        standerBeanDetails.remove(standerBeanDetailA);
                                    }
                                }
                            }
                        }
                    }
                    if (cartItems.get(position).product_type.equals("1") || cartItems.get(position).product_type.equals("3")) {
                        cartList.remove(cartItems.get(position));
                    }
                    cartItems.remove(cartItems.get(position));
                } else {
                    // Rows at 0 or below return without any redraw.
                    if (cartItems.get(position).getOrdercount() == 0) {
                        return;
                    } else if (cartItems.get(position).getOrdercount() < 0) {
                        return;
                    } else {
                        // Otherwise the matching combination entry and the row both lose one.
                        if (cartItems.get(position).product_type.equals("2")) {
                            for (int i = 0; i < cartList.size(); i++) {
                                ProductBean productBean = cartList.get(i);
                                if (productBean.getProduct_id().equals(cartItems.get(position).getProduct_id())) {
                                    List<StanderBeanDetail> standerBeanDetails = productBean.getStanderBeanDetails();
                                    for (int ii = 0; ii < standerBeanDetails.size(); ii++) {
                                        StanderBeanDetail standerBeanDetailA = standerBeanDetails.get(ii);
                                        if (standerBeanDetailA.name.equals(cartItems.get(position).newCode)) {
                                            standerBeanDetailA.setCountNums(standerBeanDetailA.getCountNums() - 1);
                                        }
                                    }
                                }
                            }
                        }

                        cartItems.get(position).setOrdercount(cartItems.get(position).getOrdercount() - 1);
                        productCountTextView.setText(cartItems.get(position).getOrdercount() + "");

                    }
                }
                cartAdapter.setItems(cartItems);
                updateCartView(cartList);
                productListAdapter.notifyDataSetChanged();
            }
        });

        //清空事件
        clearTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCart();
            }
        });

    }

    /**
     * 清空购物车
     */
    private void clearCart() {
        // Empties the cart everywhere: both lists, the totals, the counts and combination lists of
        // every loaded product, the session list, the HasProduct flag and the saved list. Then it
        // closes the panel.
        cartList.clear();
        cartItems.clear();
        updateCartView(cartList);
        cartDetailLayout.setVisibility(View.GONE);
        backgroundTextView.setVisibility(View.GONE);
        cartAdapter.setItems(cartItems);

        cartCountTextView.setVisibility(View.GONE);
        isOpened = false;
        totalPayTextView.setText("总计：0.0");
        for (int i = 0; i < productBeanList.size(); i++) {
            productBeanList.get(i).setOrdercount(0);
        }
        preferenceHelper.putBoolean("HasProduct", false);

        // A fresh store under the same "dgj" name; clear runs only when a saved list exists.
        preferenceListStore = new PreferenceListStore(DianZongGuanActivity.this, "dgj");
        if ((List) preferenceListStore.getList("orderList") != null) {
            preferenceListStore.clear();
        }

        for (int ii = 0; ii < productBeanList.size(); ii++) {
            productBeanList.get(ii).setStanderBeanDetails(new ArrayList<StanderBeanDetail>());
        }

        classList.clear();
        productListAdapter.notifyDataSetChanged();
    }

    /**
     * 购物车的数据转化
     */
    private void buildCartItems() {
        // Turns cartList into panel rows, one per fully chosen combination of a spec product. Code
        // "12A5A9A" splits on "A" into [12, 5, 9], since split drops the trailing empty string.
        // With two groups, 3 = 2 + 1 matches, while a partial code such as "12A5A" is skipped. The
        // row name is the product name followed, in brackets, by values looked up in standerDao by
        // option id.
        ProductBean productBean;
        cartItems.clear();
        for (int i = 0; i < cartList.size(); i++) {
            if (!cartList.get(i).product_type.equals("1") && !cartList.get(i).product_type.equals("3")) {
                List<StanderBeanDetail> standerBeanDetails = cartList.get(i).getStanderBeanDetails();
                int sizeC = cartList.get(i).natures.mMap.size();
                List<TextbeanDetail> standerBeanDetailList = cartList.get(i).natures.mMap.get("规格");
                if (standerBeanDetails != null && standerBeanDetails.size() > 0) {
                    for (int ii = 0; ii < standerBeanDetails.size(); ii++) {
                        StanderBeanDetail standerBeanDetail = standerBeanDetails.get(ii);
                        String name = standerBeanDetail.getName();

                        StringBuilder sbStringBuilder = new StringBuilder();

                        String[] strings = name.split("A");
                        List<String> stringList = Arrays.asList(strings);

                        if (strings.length == sizeC + 1) {

                            productBean = new ProductBean();

                            sbStringBuilder.append(cartList.get(i).getName() + "(");
                            for (int j = 1; j < strings.length; j++) {
                                String name1 = standerDao.queryValue("stander", strings[j]);
                                if (j != strings.length - 1) {
                                    sbStringBuilder.append(name1);
                                    sbStringBuilder.append(",");
                                } else {
                                    sbStringBuilder.append(name1);
                                }
                            }
                            sbStringBuilder.append(")");
                            ProductBean pro = cartList.get(i);
                            productBean.setName(pro.getName());//品名

                            //取所选规格的库存
                            for (int p = 0; p < stringList.size(); p++) {
                                for (int q = 0; q < standerBeanDetailList.size(); q++) {
                                    if (stringList.get(p).equals(standerBeanDetailList.get(q).getId()) && !standerBeanDetailList.get(q).getStock().equals("")) {
                                        stockCount = Integer.valueOf(standerBeanDetailList.get(q).getStock());
                                    }
                                }
                            }
                            productBean.setPrice(pro.getSpecifications().get(0).getPrice());//原价
                            productBean.setProduct_type(pro.getProduct_type());//产品类型（普通产品不需要规格）
                            productBean.setCode(pro.getCode());
                            productBean.setIs_vip_price(pro.getIs_vip_price());
                            productBean.setProduct_id(pro.getProduct_id());
                            productBean.setType_id(pro.getType_id());
                            // Price and count come from the combination entry, not from the
                            // product's spec list. newCode keeps the code so the panel handlers
                            // can find the entry again.
                            productBean.price = standerBeanDetail.getPridetal() + "";//规格价格
                            productBean.Ordercount = standerBeanDetail.getCountNums();//规格数量
                            productBean.setmMapAdapter(standerBeanDetail.getmMapAdapter());
                            productBean.newCode = name;//规格组合编码
                            productBean.setStock(stockCount);
                            productBean.setIs_stock(pro.getIs_stock());//商品是否开启库存
                            productBean.setSecondName(sbStringBuilder.toString());
                            cartItems.add(productBean);
                        }
                    }
                }

            } else {
                cartItems.add(cartList.get(i));
            }
        }

        removeDuplicateItems();
    }

    //去除相同数据
    private void removeDuplicateItems() {
        // Drops zero-count rows and, for each row, any later rows equal to it by
        // ProductBean.equals, scanning from the end back toward it.
        for (int i = 0; i < cartItems.size(); i++) {
            if (cartItems.get(i).getOrdercount() == 0) {
                cartItems.remove(i);
            }
            for (int j = cartItems.size() - 1; i < j; j--) {
                if (cartItems.get(i).equals(cartItems.get(j))) {
                    cartItems.remove(j);
                }
            }
        }
    }

    /**
     * The dialog is created lazily; hideLoading drops it, so the next call builds a fresh one.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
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
     * App indexing view action, reported in onStart and ended in onStop.
     */
    public Action getAppIndexAction() {
        Thing object = new Thing.Builder()
                .setName("DianZongGuan Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    //套餐商品加减弹框
    public void showAddDialog(final int posi, final ImageView addImageView) {
        // Combo product dialog for row posi: lists the bundled items and shows the count and
        // first-spec price. Its plus and minus follow the same stock rules as the list's plus. The
        // view and dialog are made once and reused; each open binds new listeners, which replace
        // those from the previous open.
        if (comboView == null) {
            comboView = getLayoutInflater().inflate(R.layout.dialog_set_product_add, null, true);
            comboDialog = new Dialog(this, R.style.defined_dialog);
            comboDialog.setContentView(comboView);
        }
        ImageView imgImageView = (ImageView) comboView.findViewById(R.id.iv_set_close);
        final TextView numTextView = (TextView) comboView.findViewById(R.id.tv_set_num);
        TextView priceTextView = (TextView) comboView.findViewById(R.id.tv_set_price);
        final ImageView deleteImageView = (ImageView) comboView.findViewById(R.id.iv_set_delete);
        ImageView addImageView2 = (ImageView) comboView.findViewById(R.id.iv_set_add);
        ComboAdapter comboAdapter = new ComboAdapter(this, productBeanList.get(posi).getCombos());
        ListView setListView = (ListView) comboView.findViewById(R.id.lv_set_product);
        setListView.setAdapter(comboAdapter);
        numTextView.setText(productBeanList.get(posi).getOrdercount() + "");
        priceTextView.setText("￥" + productBeanList.get(posi).getSpecifications().get(0).getPrice());
        // Count and minus hide at 0, so minus can't take the count below 0 from this dialog.
        if (productBeanList.get(posi).getOrdercount() == 0) {
            deleteImageView.setVisibility(View.GONE);
            numTextView.setVisibility(View.GONE);
        } else {
            deleteImageView.setVisibility(View.VISIBLE);
            numTextView.setVisibility(View.VISIBLE);
        }

        imgImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comboDialog.dismiss();
            }
        });
        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                productBeanList.get(posi).setOrdercount(productBeanList.get(posi).getOrdercount() - 1);
                productListAdapter.setProducts(productBeanList);
                productListAdapter.setData(productBeanList, firstTypeBeanList);
                numTextView.setText(productBeanList.get(posi).getOrdercount() + "");
                if (productBeanList.get(posi).getOrdercount() == 0) {
                    deleteImageView.setVisibility(View.GONE);
                    numTextView.setVisibility(View.GONE);
                }
                changeOrderCount(productBeanList.get(posi), -1);
            }
        });
        addImageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stock off: syncs the count from the cart by name, adds one, redraws and updates
                // the cart.
                if (productBeanList.get(posi).getIs_stock().equals("0")) {
                    deleteImageView.setVisibility(View.VISIBLE);
                    numTextView.setVisibility(View.VISIBLE);
                    for (int i = 0; i < cartList.size(); i++) {
                        if (productBeanList.get(posi).getName().equals(cartList.get(i).getName())) {
                            productBeanList.get(posi).setOrdercount(cartList.get(i).getOrdercount());
                        }
                    }
                    productBeanList.get(posi).setOrdercount(productBeanList.get(posi).getOrdercount() + 1);
                    numTextView.setText(productBeanList.get(posi).getOrdercount() + "");
                    productListAdapter.setProducts(productBeanList);
                    productListAdapter.setData(productBeanList, firstTypeBeanList);
                    changeOrderCount(productBeanList.get(posi), 1);
                } else {
                    List<SpecificationsBean> specifications = productBeanList.get(posi).getSpecifications();
                    String stringCount = specifications.get(0).getStock();
                    int intStock = Integer.valueOf(stringCount);
                    // A negative stock counts as no limit.
                    if (intStock < 0) {
                        deleteImageView.setVisibility(View.VISIBLE);
                        numTextView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < cartList.size(); i++) {
                            if (productBeanList.get(posi).getName().equals(cartList.get(i).getName())) {
                                productBeanList.get(posi).setOrdercount(cartList.get(i).getOrdercount());
                            }
                        }
                        productBeanList.get(posi).setOrdercount(productBeanList.get(posi).getOrdercount() + 1);
                        numTextView.setText(productBeanList.get(posi).getOrdercount() + "");
                        productListAdapter.setProducts(productBeanList);
                        productListAdapter.setData(productBeanList, firstTypeBeanList);
                        changeOrderCount(productBeanList.get(posi), 1);
                    } else {
                        // Limited stock: the count is synced from the cart before the check, so
                        // stock 3 with 3 already in the cart shows the shortage toast.
                        for (int i = 0; i < cartList.size(); i++) {
                            if (productBeanList.get(posi).getName().equals(cartList.get(i).getName())) {
                                productBeanList.get(posi).setOrdercount(cartList.get(i).getOrdercount());
                            }
                        }

                        if (intStock > productBeanList.get(posi).getOrdercount()) {
                            deleteImageView.setVisibility(View.VISIBLE);
                            numTextView.setVisibility(View.VISIBLE);
                            for (int i = 0; i < cartList.size(); i++) {
                                if (productBeanList.get(posi).getName().equals(cartList.get(i).getName())) {
                                    productBeanList.get(posi).setOrdercount(cartList.get(i).getOrdercount());
                                }
                            }
                            productBeanList.get(posi).setOrdercount(productBeanList.get(posi).getOrdercount() + 1);
                            numTextView.setText(productBeanList.get(posi).getOrdercount() + "");
                            productListAdapter.setProducts(productBeanList);
                            productListAdapter.setData(productBeanList, firstTypeBeanList);
                            changeOrderCount(productBeanList.get(posi), 1);
                        } else {

                            ToastUtils.show(DianZongGuanActivity.this, "库存不足，无法添加");

                        }
                    }
                }


            }
        });
        // Top-aligned, full-width dialog.
        Window window = comboDialog.getWindow();
        window.setGravity(Gravity.TOP);//顶端对齐
        // 设置宽度为屏幕的宽度
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        comboDialog.show();
    }

    /**
     * Plain product dialog: image, name, count and first-spec price, with plus and minus that work
     * like the combo dialog's. The view is made once and reused, and the image and its background
     * are sized through ScreenAdapter on each open.
     */
    public void showProductDialog(final int posi, final ImageView addImageView) {
        if (productView == null) {
            productView = getLayoutInflater().inflate(R.layout.dialog_product_add, null, true);
            productDialog = new Dialog(this, R.style.defined_dialog);
            productDialog.setContentView(productView);

        }

        RelativeLayout imBgImageView = (RelativeLayout) productView.findViewById(R.id.rl_product_bg);
        ImageView imgImageView = (ImageView) productView.findViewById(R.id.iv_set_close);
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) productView.findViewById(R.id.iv_set_product);
        ScreenAdapter.scaleView(simpleDraweeView, 377, 487, this, null);
        ScreenAdapter.scaleView(imBgImageView, 0, 500, this, null);
        TextView nameTextView = (TextView) productView.findViewById(R.id.tv_set_name);
        final TextView numTextView = (TextView) productView.findViewById(R.id.tv_set_num);
        TextView priceTextView = (TextView) productView.findViewById(R.id.tv_set_price);
        final ImageView deleteImageView = (ImageView) productView.findViewById(R.id.iv_set_delete);

        ImageView addImageView2 = (ImageView) productView.findViewById(R.id.iv_set_add);


        nameTextView.setText(productBeanList.get(posi).getName());
        simpleDraweeView.setImageURI(Uri.parse(productBeanList.get(posi).getImg_url()));
        numTextView.setText(productBeanList.get(posi).getOrdercount() + "");
        priceTextView.setText("￥" + productBeanList.get(posi).getSpecifications().get(0).getPrice());
        if (productBeanList.get(posi).getOrdercount() == 0) {
            deleteImageView.setVisibility(View.GONE);
            numTextView.setVisibility(View.GONE);
        } else {
            deleteImageView.setVisibility(View.VISIBLE);
            numTextView.setVisibility(View.VISIBLE);
        }

        imgImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productDialog.dismiss();
            }
        });
        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productBeanList.get(posi).setOrdercount(productBeanList.get(posi).getOrdercount() - 1);
                productListAdapter.setProducts(productBeanList);
                productListAdapter.setData(productBeanList, firstTypeBeanList);
                numTextView.setText(productBeanList.get(posi).getOrdercount() + "");
                if (productBeanList.get(posi).getOrdercount() == 0) {
                    deleteImageView.setVisibility(View.GONE);
                    numTextView.setVisibility(View.GONE);
                }
                changeOrderCount(productBeanList.get(posi), -1);


            }
        });
        addImageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same three stock cases as the combo dialog: stock off, a negative stock (no
                // limit), or a synced count below the stock.
                if (productBeanList.get(posi).getIs_stock().equals("0")) {
                    deleteImageView.setVisibility(View.VISIBLE);
                    numTextView.setVisibility(View.VISIBLE);
                    for (int i = 0; i < cartList.size(); i++) {
                        if (productBeanList.get(posi).getName().equals(cartList.get(i).getName())) {
                            productBeanList.get(posi).setOrdercount(cartList.get(i).getOrdercount());
                        }
                    }
                    productBeanList.get(posi).setOrdercount(productBeanList.get(posi).getOrdercount() + 1);
                    numTextView.setText(productBeanList.get(posi).getOrdercount() + "");
                    productListAdapter.setProducts(productBeanList);
                    productListAdapter.setData(productBeanList, firstTypeBeanList);
                    changeOrderCount(productBeanList.get(posi), 1);
                } else {
                    List<SpecificationsBean> specifications = productBeanList.get(posi).getSpecifications();
                    String stringCount = specifications.get(0).getStock();
                    int intStock = Integer.valueOf(stringCount);
                    if (intStock < 0) {
                        deleteImageView.setVisibility(View.VISIBLE);
                        numTextView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < cartList.size(); i++) {
                            if (productBeanList.get(posi).getName().equals(cartList.get(i).getName())) {
                                productBeanList.get(posi).setOrdercount(cartList.get(i).getOrdercount());
                            }
                        }
                        productBeanList.get(posi).setOrdercount(productBeanList.get(posi).getOrdercount() + 1);
                        numTextView.setText(productBeanList.get(posi).getOrdercount() + "");
                        productListAdapter.setProducts(productBeanList);
                        productListAdapter.setData(productBeanList, firstTypeBeanList);
                        changeOrderCount(productBeanList.get(posi), 1);
                    } else {
                        for (int i = 0; i < cartList.size(); i++) {
                            if (productBeanList.get(posi).getName().equals(cartList.get(i).getName())) {
                                productBeanList.get(posi).setOrdercount(cartList.get(i).getOrdercount());
                            }
                        }
                        if (intStock > productBeanList.get(posi).getOrdercount()) {


                            deleteImageView.setVisibility(View.VISIBLE);
                            numTextView.setVisibility(View.VISIBLE);
                            for (int i = 0; i < cartList.size(); i++) {
                                if (productBeanList.get(posi).getName().equals(cartList.get(i).getName())) {
                                    productBeanList.get(posi).setOrdercount(cartList.get(i).getOrdercount());
                                }
                            }
                            productBeanList.get(posi).setOrdercount(productBeanList.get(posi).getOrdercount() + 1);
                            numTextView.setText(productBeanList.get(posi).getOrdercount() + "");
                            productListAdapter.setProducts(productBeanList);
                            productListAdapter.setData(productBeanList, firstTypeBeanList);
                            changeOrderCount(productBeanList.get(posi), 1);
                        } else {

                            ToastUtils.show(DianZongGuanActivity.this, "库存不足，无法添加");
                        }
                    }
                }
            }
        });
        Window window = productDialog.getWindow();
        window.setGravity(Gravity.TOP);//顶端对齐
        // 设置宽度为屏幕的宽度
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        productDialog.show();
    }

    /**
     * 重写点击事件
     *
     * @param v
     */

    @Override
    public void onClick(View v) {
        // Handles clicks on the title bar, search, cart bar and checkout.
        switch (v.getId()) {
            case R.id.im_back:
                finish();
                break;
            // Search mode: swaps the title for the search bar, focuses the field and toggles the
            // soft keyboard.
            case R.id.im_right:
                rightImageView.setVisibility(View.GONE);
                cancelTextView.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                searchEditText.setFocusable(true);
                searchEditText.setFocusableInTouchMode(true);
                searchEditText.requestFocus();
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.tv_right:
                searchLayout.setVisibility(View.GONE);
                cancelTextView.setVisibility(View.GONE);
                rightImageView.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.VISIBLE);
                // imm is set only once search mode has opened, hence the null check.
                if (imm != null) {
                    imm.hideSoftInputFromWindow(DianZongGuanActivity.this.getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘
                }
                break;
            case R.id.title_btn_layout:
                finish();
                break;
            // The cart icon toggles the panel. Zero-count entries are pruned first. Opening needs
            // a non-empty cart and rebuilds the rows, and closing also clears cartItems.
            case R.id.im_shopcart:
                for (int i = 0; i < cartList.size(); i++) {
                    if (cartList.get(i).getOrdercount() == 0) {
                        cartList.remove(cartList.get(i));
                    }
                }
                if (!isOpened) {
                    if (cartList.size() > 0) {
                        Animation push_enter = AnimationUtils.loadAnimation(this, R.anim.push_enter);
                        cartDetailLayout.startAnimation(push_enter);
                        cartDetailLayout.setVisibility(View.VISIBLE);
                        backgroundTextView.setVisibility(View.VISIBLE);
                        backgroundTextView.setAlpha(0.3f);
                        //初始化购物页面
                        showCartDetail();
                        isOpened = true;

                    } else {
                        Toast.makeText(DianZongGuanActivity.this, "当前购物车为空，请先点餐", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    cartDetailLayout.setVisibility(View.GONE);
                    backgroundTextView.setVisibility(View.GONE);
                    isOpened = false;
                    Animation push_exit = AnimationUtils.loadAnimation(this, R.anim.push_exit);
                    cartDetailLayout.startAnimation(push_exit);
                    final WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 1f;
                    getWindow().setAttributes(params);
                    cartItems.clear();
                }
                break;
            // Tapping the dim background closes the panel but keeps cartItems.
            case R.id.ll_backgroud:
                cartDetailLayout.setVisibility(View.GONE);
                backgroundTextView.setVisibility(View.GONE);
                isOpened = false;
                Animation push_exit1 = AnimationUtils.loadAnimation(this, R.anim.push_exit);
                cartDetailLayout.startAnimation(push_exit1);
                WindowManager.LayoutParams params1 = getWindow().getAttributes();
                params1.alpha = 1f;
                getWindow().setAttributes(params1);
                break;
            case R.id.btn_conform:
                /**
                 * 点击去结算跳转到订单明细页
                 */

                for (int i = 0; i < cartList.size(); i++) {
                    if (cartList.get(i).getOrdercount() == 0) {
                        cartList.remove(cartList.get(i));
                    }
                }
                if (cartList.size() == 0) {
                    Toast.makeText(DianZongGuanActivity.this, "当前购物车为空，请点餐", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    for (int i = 0; i < cartList.size(); i++) {
                        if (cartList.get(i).getOrdercount() == 0) {
                            cartList.remove(cartList.get(i));
                        }
                    }
                }
                Intent intent = new Intent(DianZongGuanActivity.this, DZGOrderDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("ListOrder", (Serializable) cartList);
                bundle.putString("num", num);
                bundle.putString("vip", vip);
                bundle.putString("mem_id", memberId);
                bundle.putString("remark", remark);
                bundle.putString("num_table", tableNumber);
                // Table orders send the table name from the intent and type 2; others pass on the
                // table extra they arrived with.
                if (Type == 2) {
                    bundle.putString("table", tableName);
                    bundle.putInt("type", 2);
                } else {
                    bundle.putString("table", table);
                }
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * List adapter for the bundled items of a combo product, using a view holder; a null list
     * shows no rows.
     */
    private class ComboAdapter extends BaseAdapter {

        private List<CombosBean> list;
        private Context context;
        private LayoutInflater inflater;

        public ComboAdapter(DianZongGuanActivity dianZongGuanActivity, List<CombosBean> list) {
            this.list = list;
            this.context = dianZongGuanActivity;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ComboViewHolder holder;
            if (convertView == null) {
                holder = new ComboViewHolder();
                convertView = inflater.inflate(R.layout.item_lv_set_product, null);
                holder.productImageView = (SimpleDraweeView) convertView.findViewById(R.id.iv_product);
                holder.nameTextView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.numTextView = (TextView) convertView.findViewById(R.id.tv_num);
                holder.priceTextView = (TextView) convertView.findViewById(R.id.tv_price);
                convertView.setTag(holder);
            } else {
                holder = (ComboViewHolder) convertView.getTag();
            }
            // Each row shows the item image, "X" with its quantity, and the original price.
            holder.productImageView.setImageURI(Uri.parse(list.get(position).getProduct_image()));
            holder.numTextView.setText("X" + list.get(position).getProduct_number());
            holder.priceTextView.setText("原价：" + list.get(position).getProduct_price());
            holder.nameTextView.setText(list.get(position).getProduct_name());
            return convertView;
        }

        private class ComboViewHolder {
            SimpleDraweeView productImageView;
            TextView nameTextView;
            TextView priceTextView;
            TextView numTextView;
        }
    }

    /**
     * A full-screen transparent LinearLayout added to the decor view with id Integer.MAX_VALUE, to
     * carry the fly-to-cart dot.
     */
    private ViewGroup createAnimLayer() {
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
     * Rows of the spec picker, one per attribute group, each with a grid of options. It writes the
     * activity's selectSpec, stockCount and labels directly, and calls updatePriceDisplay after
     * each change.
     */
    public class StandardAdapter extends BaseAdapter {

        /**
         * One selected index shared by all groups; getView applies it to every group's grid.
         */
        private int selected;
        private List<StanderBean> list;
        private Context context;
        private TextbeanDetail selectedDetail;

        public StandardAdapter(List<StanderBean> list, Context context) {
            this.list = list;
            this.context = context;
            // Picks the first option of every group as the default. updatePriceDisplay runs once
            // per group, so with two groups the first call sees only one choice and stores a
            // partial code such as "12A5A", which buildCartItems skips.
            selectSpec = new HashMap<>();
            for (int ii = 0; ii < list.size(); ii++) {
                selectedDetail = list.get(ii).detailList.get(0);
                String typeName = list.get(ii).type;
                selectSpec.put(typeName, selectedDetail);
                // The stock label shows the default option's stock unless stock is off for the
                // product.
                if (list.get(ii).detailList.get(0).getStock() != null && !list.get(ii).detailList.get(0).getStock().equals("")) {
                    stockCount = Integer.valueOf(list.get(ii).detailList.get(0).getStock());
                    if (isStockFlag.equals("0")) {
                        stockTextView.setText("");

                    } else {
                        stockTextView.setText("(库存:" + stockCount + ")");
                    }
                }


                updatePriceDisplay(priceTextView, selectSpec);
            }
        }

        public Map<String, TextbeanDetail> getSelectedSpecs() {
            return selectSpec;
        }

        @Override
        public int getCount() {
            return list != null && list.size() > 0 ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            StandardViewHolder holder;
            if (list != null && list.size() > 0) {
                if (convertView == null) {
                    holder = new StandardViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_layout_standard, parent, false);
                    holder.nameTextView = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.grid = (MyGridView) convertView.findViewById(R.id.rl_type);
                    convertView.setTag(holder);
                } else {
                    holder = (StandardViewHolder) convertView.getTag();
                }
                //店总管规格设置
                holder.nameTextView.setText(list.get(position).type);
                // A new grid adapter for each bind. position is the group index, which the click
                // listener below captures.
                final DetailGridAdapter gridViewAdapter = new DetailGridAdapter(list.get(position).detailList, context, position);
                holder.grid.setAdapter(gridViewAdapter);
                holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position1, long id) {
                        // Only the first group is stock-checked: an option with stock 0 shows a
                        // toast and stays unselected, and an empty stock string counts as
                        // available.
                        if (position == 0) {//第一组规格需要检查库存
                            if (list.get(position).detailList.get(position1).getStock() != null && !list.get(position).detailList.get(position1).getStock().equals("")) {
                                int stockNumber = Integer.valueOf(list.get(position).detailList.get(position1).getStock());
                                if (stockNumber == 0) {
                                    Toast.makeText(context, "该商品库存不足", Toast.LENGTH_SHORT).show();
                                } else {
                                    selectedDetail = list.get(position).detailList.get(position1);
                                    String typeName = list.get(position).type;
                                    selectSpec.put(typeName, selectedDetail);
                                    updatePriceDisplay(priceTextView, selectSpec);
                                    selected = position1;
                                    if (list.get(position).detailList.get(position1).getStock() != null && !list.get(position).detailList.get(position1).getStock().equals("")) {
                                        stockCount = Integer.valueOf(list.get(position).detailList.get(position1).getStock());
                                        if (isStockFlag.equals("0")) {
                                            stockTextView.setText("");
                                        } else {
                                            stockTextView.setText("(库存:" + stockCount + ")");
                                        }
                                    }
                                    gridViewAdapter.setSelectedPosition(position1);
                                    gridViewAdapter.notifyDataSetChanged();
                                }

                            } else {
                                selectedDetail = list.get(position).detailList.get(position1);
                                String typeName = list.get(position).type;
                                selectSpec.put(typeName, selectedDetail);
                                updatePriceDisplay(priceTextView, selectSpec);
                                selected = position1;
                                if (list.get(position).detailList.get(position1).getStock() != null && !list.get(position).detailList.get(position1).getStock().equals("")) {
                                    stockCount = Integer.valueOf(list.get(position).detailList.get(position1).getStock());
                                    if (isStockFlag.equals("0")) {
                                        stockTextView.setText("");
                                    } else {
                                        stockTextView.setText("(库存:" + stockCount + ")");
                                    }
                                }
                                gridViewAdapter.setSelectedPosition(position1);
                                gridViewAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Other groups: records the choice, refreshes the price and highlights
                            // it. stockCount changes only when the option has a stock value.
                            selectedDetail = list.get(position).detailList.get(position1);
                            String typeName = list.get(position).type;
                            if (list.get(position).detailList.get(position1).getStock() != null && !list.get(position).detailList.get(position1).getStock().equals("")) {
                                stockCount = Integer.valueOf(list.get(position).detailList.get(position1).getStock());
                                if (isStockFlag.equals("0")) {
                                    stockTextView.setText("");
                                } else {
                                    stockTextView.setText("(库存:" + stockCount + ")");
                                }
                            }
                            selectSpec.put(typeName, selectedDetail);
                            updatePriceDisplay(priceTextView, selectSpec);
                            selected = position1;
                            gridViewAdapter.setSelectedPosition(position1);
                            gridViewAdapter.notifyDataSetChanged();
                        }

                    }
                });
                holder.grid.setSelection(selected);
            }
            return convertView;
        }

        class StandardViewHolder {
            public TextView nameTextView;
            public MyGridView grid;

        }
    }

    /**
     * Sets the layout and registers with MyApplication, then runs initViews before initData, since
     * initData reads Type and the views set up there. The app indexing client is built last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dian_zong_guan);
        MyApplication.getInstance().addActivity(this);
        initViews();
        initData();
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Saves a non-empty cart under orderList and sets HasProduct, which initViews uses to restore
     * the cart on the next Type 1 open.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cartList.size() > 0 && cartList != null) {
            preferenceListStore.putList("orderList", cartList);
            preferenceHelper.putBoolean("HasProduct", true);
        }
    }

    /**
     * Connects the indexing client and starts the view action; onStop ends it and disconnects.
     */
    @Override
    public void onStart() {
        super.onStart();
        client.connect();
        AppIndex.AppIndexApi.start(client, getAppIndexAction());
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppIndex.AppIndexApi.end(client, getAppIndexAction());
        client.disconnect();
    }
}

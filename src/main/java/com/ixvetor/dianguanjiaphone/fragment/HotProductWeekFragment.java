/*
 * Shows a shop's best-selling products for one Monday-to-Sunday week, using the same three top
 * slots and list as the month screen. initData moves weekStart to the Monday of the current week
 * and weekEnd to six days later, writes both into the two date labels and requests that range. The
 * arrows shift both calendars by seven days and request again. loadSales posts the request,
 * parseResponse sorts the reply by its code, and the Handler updates the widgets, while requestSeq
 * drops the callbacks of superseded requests.
 */
package com.ixvetor.dianguanjiaphone.fragment;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.LoginActivity;
import com.ixvetor.dianguanjiaphone.adapter.HotProductAdapter;
import com.ixvetor.dianguanjiaphone.bean.HotProductBean;
import com.ixvetor.dianguanjiaphone.ui.ListViewForScrollView;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.DateUtils2;
import com.ixvetor.dianguanjiaphone.utils.FormatUtils;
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 周热销商品的Fragment
 */
public class HotProductWeekFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The one shared instance, handed out by getInstance and cleared in onDestroy.
     */
    private static HotProductWeekFragment instance;
    /**
     * Incremented by each loadSales. A callback whose stored number differs from the current value
     * returns early, so only the newest week's reply reaches the Handler. It is volatile so
     * callback code reads the latest increment.
     */
    private volatile int requestSeq;
    private SimpleDraweeView imageTwo;
    private TextView startDateText;
    private SimpleDraweeView imageOne;
    private SimpleDraweeView imageThree;
    private TextView endDateText;
    private TextView centerText;
    private ImageView nextIcon;
    private ImageView backIcon;
    private TextView oneNameText;
    private TextView twoNameText;
    private TextView threeNameText;
    private TextView oneNumText;
    private TextView twoNumText;
    private TextView threeNumText;
    private ListViewForScrollView listView;
    //一周的开始和结束日期
    private Calendar weekStart;
    /**
     * Always six days after weekStart: initData sets it from the same Monday plus six, and every
     * arrow moves both by the same step.
     */
    private Calendar weekEnd;
    private String shopId;//商铺ID
    private String token;//令牌
    /**
     * Info text from a reply whose code was not 1. It is set before message 2 or 3 is sent, and
     * the Handler shows it.
     */
    private String message;
    private HotProductBean response;
    //商品列表
    private List<HotProductBean.DataBean> products;
    //适配器
    private HotProductAdapter adapter;
    //前三名之后的商品
    private List<HotProductBean.DataBean> topProducts;
    private LoadingDialog loadingDialog;
    //声明一个Handler来更新Ui
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://服务器异常或者断网了
                    hideLoading();
                    ToastUtils.showNetworkError(activity);
                    break;
                case 1://拿到数据，加载出来
                    hideLoading();
                    // Rebuilt on each success, so list rows from an earlier week never remain.
                    topProducts = new ArrayList<HotProductBean.DataBean>();
                    if (products != null && products.size() > 0) {
                        // Indexes 0 to 2 go to the top slots and the rest go to topProducts.
                        // Example: with four products the list gets one item, the product at index
                        // 3.
                        for (int i = 0; i < products.size(); i++) {
                            if (i == 0) {
                                imageOne.setImageURI(Uri.parse(products.get(0).getImages()));
                                oneNameText.setText(products.get(0).getName());
                                oneNumText.setText("销售量：" + FormatUtils.trimTrailingZeros(products.get(0).getAll_num()));

                            }
                            if (i == 1) {
                                imageTwo.setImageURI(Uri.parse(products.get(1).getImages()));
                                twoNameText.setText(products.get(1).getName());
                                twoNumText.setText("销售量：" + FormatUtils.trimTrailingZeros(products.get(1).getAll_num()));
                            }
                            if (i == 2) {
                                imageThree.setImageURI(Uri.parse(products.get(2).getImages()));
                                threeNameText.setText(products.get(2).getName());
                                threeNumText.setText("销售量：" + FormatUtils.trimTrailingZeros(products.get(2).getAll_num()));
                            }
                            if (i > 2) {
                                topProducts.add(products.get(i));
                            }
                        }
                        // Pictures, names and counts of top slots that got no product are cleared.
                        if (products.size() == 1) {
                            imageTwo.setImageURI("");
                            imageThree.setImageURI("");
                            twoNameText.setText("");
                            twoNumText.setText("");
                            threeNameText.setText("");
                            threeNumText.setText("");
                        }
                        if (products.size() == 2) {
                            imageThree.setImageURI("");
                            threeNameText.setText("");
                            threeNumText.setText("");
                        }
                    } else {
                        imageTwo.setImageURI("");
                        imageOne.setImageURI("");
                        imageThree.setImageURI("");
                        oneNameText.setText("");
                        twoNameText.setText("");
                        threeNameText.setText("");
                        oneNumText.setText("");
                        twoNumText.setText("");
                        threeNumText.setText("");
                    }
                    // Called in the empty case as well, so the list is cleared when a week has no
                    // data.
                    adapter.setHotProducts(topProducts);
                    break;
                case 2://获取的数据有问题
                    hideLoading();
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    break;
                case 3://用户过期
                    // Case 3 blanks the stored login values and the shop, then opens LoginActivity
                    // and shows the reply's info text.
                    hideLoading();
                    //清除相关的数据
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    //跳转到登陆界面，重新登陆
                    Jump.toActivity(activity, LoginActivity.class, true);
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();//吐司具体的内容
                    break;
            }
        }
    };

    /**
     * 解析服务器返回来的数据
     */
    private void parseResponse(String json) {
        // Malformed JSON, or a reply that leaves the code null, throws here and is turned into
        // message 0 by the catch in onResponse.
        response = new Gson().fromJson(json, HotProductBean.class);
        // "1" is success and "-3001" goes to case 3; any other code goes to case 2.
        if (response.getCode().equals("1")) {
            // Set before the message so the Handler reads this reply's list.
            products = response.getData();
            //发送handler告诉用户面页面商品列表数据请求成功
            handler.sendEmptyMessage(1);
        } else if (response.getCode().equals("-3001")) {//用户登陆过期
            //吐司
            message = response.getInfo();
            //发送handler前往登陆页面，重新登陆，并提示
            handler.sendEmptyMessage(3);
        } else {//其他原因Code非1的时候
            //吐司
            message = response.getInfo();
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * 网络获取商品列表的数据
     */
    private void loadSales(String startDate, String endDate) {
        // Pre-increment gives this request a number that later calls will supersede.
        final int seq = ++requestSeq;
        // The same timestamp is used as time and for Md5Utils.sign.
        String timestamp = System.currentTimeMillis() + "";//当前时间戳(毫秒)
        HttpUtils.postAsync("https://api.store.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.product.sales.statistics")
                .add("shop_id", shopId)
                .add("date_start", startDate)
                .add("date_end", endDate)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timestamp)
                .add("sort", "NUM_DESC")
                .add("limit", "10")
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.product.sales.statistics", timestamp))//签名
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A superseded request's failure is ignored, so it can't close the dialog or toast
                // over a newer load.
                if (seq != requestSeq) return;
                //发送handler告诉用户面页面网络异常，请求失败
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                // The same check before the body is read.
                if (seq != requestSeq) return;
                // A body that fails to read or parse is logged and reported as a failed request.
                try {
                    // Parsing stays inside the try, so a bad body ends as message 0.
                    String json = response.body().string();//解析服务器返回来的数据
                    parseResponse(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * 返回该类的实例
     */
    public static HotProductWeekFragment getInstance() {
        // Created on the first call and reused until onDestroy clears it.
        if (instance == null) {
            instance = new HotProductWeekFragment();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only clears the field when this object is still the shared one, so a newer instance
        // survives an older one's destruction.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * 显示加载提示
     */
    private void showLoading() {
        // The dialog is created lazily and reused by repeated calls until hideLoading drops it.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(activity);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    /**
     * 取消加载提示
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing it lets the next showLoading create a new dialog and makes a repeat
            // hideLoading do nothing.
            loadingDialog = null;
        }
    }

    @Override
    public View createView() {
        // Starts empty so the list is non-null before the first reply.
        topProducts = new ArrayList<HotProductBean.DataBean>();
        View view = View.inflate(activity, R.layout.fragment_hot_product, null);
        imageTwo = (SimpleDraweeView) view.findViewById(R.id.iv_two);
        startDateText = (TextView) view.findViewById(R.id.tv_date_back);
        imageOne = (SimpleDraweeView) view.findViewById(R.id.iv_one);
        imageThree = (SimpleDraweeView) view.findViewById(R.id.iv_three);
        endDateText = (TextView) view.findViewById(R.id.tv_date_next);
        centerText = (TextView) view.findViewById(R.id.tv_center);
        nextIcon = (ImageView) view.findViewById(R.id.iv_date_next);
        backIcon = (ImageView) view.findViewById(R.id.iv_date_back);
        oneNameText = (TextView) view.findViewById(R.id.tv_one);
        twoNameText = (TextView) view.findViewById(R.id.tv_two);
        threeNameText = (TextView) view.findViewById(R.id.tv_three);
        oneNumText = (TextView) view.findViewById(R.id.tv_one_num);
        twoNumText = (TextView) view.findViewById(R.id.tv_two_num);
        threeNumText = (TextView) view.findViewById(R.id.tv_three_num);
        listView = (ListViewForScrollView) view.findViewById(R.id.lv_product);
        return view;
    }

    @Override
    public void initData() {
        // prefs is also used by Handler case 3 to clear the login, so it is set before the first
        // load.
        prefs = SharedPrefsUtils.getPrefs(activity.getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        weekStart = Calendar.getInstance();
        // With Monday as the first day, setting DAY_OF_WEEK selects the Monday of the week that
        // holds today; with a Sunday-first week, a Sunday would move forward one day instead of
        // back six.
        weekStart.setFirstDayOfWeek(Calendar.MONDAY);
        // 2 is the value of Calendar.MONDAY. Example: on a Thursday this moves back three days.
        weekStart.set(Calendar.DAY_OF_WEEK, 2);
        // These times are zeroed, but the request is built from the formatted label text, not from
        // these fields.
        weekStart.set(Calendar.HOUR_OF_DAY, 0);
        weekStart.set(Calendar.MINUTE, 0);
        weekStart.set(Calendar.SECOND, 0);
        // Repeats the same steps so weekEnd starts from the same Monday as weekStart.
        weekEnd = Calendar.getInstance();
        weekEnd.setFirstDayOfWeek(Calendar.MONDAY);
        weekEnd.set(Calendar.DAY_OF_WEEK, 2);
        weekEnd.set(Calendar.HOUR_OF_DAY, 0);
        weekEnd.set(Calendar.MINUTE, 0);
        weekEnd.set(Calendar.SECOND, 0);
        // Monday plus six days gives Sunday, the last day of the range.
        weekEnd.add(Calendar.DATE, 6);
        // The loads parse these same label strings back, so what the labels show is what is
        // requested.
        startDateText.setText(FormatUtils.formatDate(weekStart.getTime()));
        endDateText.setText(FormatUtils.formatDate(weekEnd.getTime()));
        backIcon.setOnClickListener(this);
        nextIcon.setOnClickListener(this);
        //动态加载列表数据适配器
        adapter = new HotProductAdapter(activity);
        listView.setAdapter(adapter);
        //得到日期
        Date date1 = DateUtils2.parseDate(startDateText.getText().toString());
        // Both ends come back from the label text. getDayBoundary gets 0 for the start and 1 for
        // the end, and formatDateTime renders each result as a request value.
        Date date2 = DateUtils2.parseDate(endDateText.getText().toString());
        //加载商品列表的数据
        loadSales(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date1, 0)), FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date2, 1)));
        // The request starts before the dialog shows. hideLoading only runs from a queued Handler
        // message, so while the Handler shares this thread's looper, the dialog still appears
        // first and closes after.
        showLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //上一周
            case R.id.iv_date_back:
                // Both ends move back seven days together, keeping the range Monday to Sunday; add
                // rolls months and years as needed.
                weekStart.add(Calendar.DATE, -7);
                weekEnd.add(Calendar.DATE, -7);
                startDateText.setText(FormatUtils.formatDate(weekStart.getTime()));
                endDateText.setText(FormatUtils.formatDate(weekEnd.getTime()));
                // The same parse-and-boundary steps as initData, applied to the new labels.
                Date date1 = DateUtils2.parseDate(startDateText.getText().toString());
                Date date2 = DateUtils2.parseDate(endDateText.getText().toString());
                //加载商品列表的数据
                loadSales(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date1, 0)), FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date2, 1)));
                // Same ordering as initData: request first, then the dialog, which the queued
                // Handler message later closes.
                showLoading();
                break;
            //下一周
            case R.id.iv_date_next:
                // The same steps as the back arrow, moving both ends forward seven days.
                weekStart.add(Calendar.DATE, 7);
                weekEnd.add(Calendar.DATE, 7);
                startDateText.setText(FormatUtils.formatDate(weekStart.getTime()));
                endDateText.setText(FormatUtils.formatDate(weekEnd.getTime()));
                Date date3 = DateUtils2.parseDate(startDateText.getText().toString());
                Date date4 = DateUtils2.parseDate(endDateText.getText().toString());
                //加载商品列表的数据
                loadSales(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date3, 0)), FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date4, 1)));
                showLoading();
                break;
        }
    }
}

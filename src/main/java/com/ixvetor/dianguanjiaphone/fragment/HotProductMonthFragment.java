/*
 * Shows a shop's best-selling products for one calendar month: the top three fill picture, name
 * and sales slots, and the rest fill a list below. initData reads the shop ID and token from
 * preferences, builds the month picker and requests the current month. The back and next arrows,
 * the picker's confirm button and its date button each rewrite dateText, move calendar to that
 * month and call loadSales with the month's first and last day. loadSales posts the request,
 * parseResponse sorts the reply by its code, and the Handler applies the result to the widgets.
 * The fields products and message carry data from parsing to the Handler, and requestSeq lets only
 * the newest request reach it.
 */
package com.ixvetor.dianguanjiaphone.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 月热销商品的界面
 */
public class HotProductMonthFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The one shared instance, handed out by getInstance and cleared in onDestroy.
     */
    private static HotProductMonthFragment instance;
    /**
     * Counts loadSales calls. Each request keeps its own number, and its callbacks stop unless
     * that number is still the latest, so switching months quickly can't let an older reply
     * overwrite a newer month. It is volatile so callback code reads the latest increment.
     */
    private volatile int requestSeq;
    private SimpleDraweeView imageTwo;
    private SimpleDraweeView imageOne;
    private SimpleDraweeView imageThree;
    private TextView nextDateText;
    private TextView centerText;
    private TextView dateText;
    private ImageView nextIcon;
    private ImageView backIcon;
    private TextView oneNameText;
    private TextView twoNameText;
    private TextView threeNameText;
    private TextView oneNumText;
    private TextView twoNumText;
    private TextView threeNumText;
    private ListViewForScrollView listView;
    /**
     * Holds the month on screen. The arrows step it, and every load resets it from dateText, so an
     * arrow press continues from whichever month the picker or an arrow last chose.
     */
    private Calendar calendar;//声明一个日历
    /**
     * Pattern yyyy-MM, the same text form that the loads parse back and append day numbers to.
     */
    private SimpleDateFormat monthFormat;
    private TimePickerView timePicker;
    private String shopId;//商铺ID
    private String token;//令牌
    /**
     * Info text from the last reply whose code was not 1. parseResponse sets it before sending the
     * message, and the Handler shows it in cases 2 and 3.
     */
    private String message;
    //商品列表
    private List<HotProductBean.DataBean> products;
    //适配器
    private HotProductAdapter adapter;
    private HotProductBean response;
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
                    // A fresh list on each success, so products past the third from an earlier
                    // month never carry over into the adapter.
                    topProducts = new ArrayList<HotProductBean.DataBean>();
                    if (products != null && products.size() > 0) {
                        // Indexes 0, 1 and 2 fill the three top slots in order, and everything
                        // from index 3 on goes to topProducts. Example: with five products the
                        // slots show items 0 to 2 and the list gets items 3 and 4; with three
                        // products the list is set empty.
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
                        // Pictures, names and counts of top slots that got no product are cleared,
                        // so an earlier result's products don't stay on screen.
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
                        // An empty or null data list clears all three slots, and the list below
                        // is set empty.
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
                    // Runs on every success, the empty case included, so the list always matches
                    // the latest reply.
                    adapter.setHotProducts(topProducts);
                    break;
                case 2://获取的数据有问题
                    hideLoading();
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    break;
                case 3://用户过期
                    // Before the jump to LoginActivity, the stored token, auto-login flag, user
                    // name, password, shop ID and shop name are blanked, so nothing of the expired
                    // login stays in preferences.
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
        // Gson maps the whole body onto HotProductBean. Malformed JSON, or a reply that leaves the
        // code null, throws here; the try in onResponse catches it and sends message 0.
        response = new Gson().fromJson(json, HotProductBean.class);
        // Code "1" is success, "-3001" leads to the login reset in case 3, and any other code
        // shows the reply's info text.
        if (response.getCode().equals("1")) {
            // products is written before the message is sent, so the Handler reads this reply's
            // list.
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
            // The info text is kept in message and shown when the dialog is hidden.
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * 网络获取商品列表的数据
     */
    private void loadSales(String startDate, String endDate) {
        // Pre-increment: the first call gets 1, and each later call makes the callbacks of every
        // earlier request return early.
        final int seq = ++requestSeq;
        // One millisecond timestamp is sent as time and also passed to Md5Utils.sign, so both
        // values in a request agree.
        String timestamp = System.currentTimeMillis() + "";//当前时间戳(毫秒)
        // The form carries the shop, the date range, the token, the timestamp and its signature,
        // with NUM_DESC sort and a limit of 10. The Handler treats the returned order as the rank,
        // so the first item fills slot one.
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
                // A failure from a superseded request is dropped; otherwise its message 0 would
                // hide the dialog of the request still running and show a network error.
                if (seq != requestSeq) return;
                //发送handler告诉用户面页面网络异常，请求失败
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                // The same staleness check as onFailure, made before the body is read.
                if (seq != requestSeq) return;
                // A body that fails to read or parse is logged and reported like a failed request.
                try {
                    // Reading and parsing happen inside the try, so an exception from
                    // parseResponse ends up as message 0 too.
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
    public static HotProductMonthFragment getInstance() {
        // Created on the first call and reused until onDestroy clears it.
        if (instance == null) {
            instance = new HotProductMonthFragment();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the current shared instance clears the field, so destroying an older instance
        // leaves a newer one in place.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * 初始化日期选择器
     */
    private void initTimePicker() {
        //选中时间
        final Calendar today = Calendar.getInstance();
        //可选范围的开始时间
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so this is 1 January 2000. It is the earliest month the
        // picker allows, and today is the latest.
        startDate.set(2000, 0, 1);
        // Year-and-month picker with today preselected. Its custom layout wires three buttons:
        // confirm calls returnData to deliver the selection to onTimeSelect, cancel only
        // dismisses, and the date button jumps to the current month and loads it. The listeners
        // use timePicker, which is assigned when build returns, before any button can be pressed.
        timePicker = new TimePickerView.Builder(activity, new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, View v) {
                //选择完时间后的回传，转成String类型放到TextView中显示
                dateText.setText(FormatUtils.formatMonth(date));
                //点击时间选择器上的确定按钮后，去加载数据
                showLoading();
                // The month is read back from dateText rather than from date, so calendar and the
                // request both follow the text exactly as shown.
                Date date1 = DateUtils2.parseMonth(dateText.getText().toString());
                calendar.setTime(date1);
                // Calendar.MONTH is zero-based, so +1 turns January's 0 into 1, the month number
                // passed to getDaysInMonth.
                int date_mouth_begin = calendar.get(Calendar.MONTH) + 1;
                int date_month_end = DateUtils2.getDaysInMonth(calendar.get(Calendar.YEAR), date_mouth_begin);
                // The range runs from day 1 to date_month_end of the shown month. Days are
                // appended without padding, so the start is the month text followed by -1.
                loadSales(dateText.getText().toString().trim() + "-" + "1", dateText.getText().toString().trim() + "-" + date_month_end);
            }
        }).setSubmitColor(Color.parseColor("#EC3F53")).setBgColor(Color.WHITE).setTitleColor(Color.parseColor("#444444")).setDate(today)
                .setRangDate(startDate, today).setLayoutRes(R.layout.dialog_day_time_select, new CustomListener() {
                    @Override
                    public void customLayout(View view) {
                        TextView confirm = (TextView) view.findViewById(R.id.tv_confirm);
                        TextView date = (TextView) view.findViewById(R.id.tv_date);
                        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
                        confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                timePicker.returnData();
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {//关闭掉底部的时间选择器
                                timePicker.dismiss();
                            }
                        });
                        date.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {//回到当前日期，并关闭掉底部的时间选择器
                                // today was captured when the picker was built, so this returns to
                                // the month that was current at that moment, not at click time.
                                dateText.setText(FormatUtils.formatMonth(today.getTime()));
                                // This path dismisses the picker itself and loads directly,
                                // without going through returnData and onTimeSelect.
                                timePicker.dismiss();
                                Date date = DateUtils2.parseMonth(dateText.getText().toString());
                                calendar.setTime(date);
                                showLoading();
                                int date_mouth_begin = calendar.get(Calendar.MONTH) + 1;
                                int date_month_end = DateUtils2.getDaysInMonth(calendar.get(Calendar.YEAR), date_mouth_begin);
                                loadSales(dateText.getText().toString().trim() + "-" + "1", dateText.getText().toString().trim() + "-" + date_month_end);
                            }
                        });
                    }
                }).setType(TimePickerView.Type.YEAR_MONTH).build();
    }

    /**
     * 显示加载提示
     */
    private void showLoading() {
        // A dialog is created on first use and reused by repeated calls until hideLoading drops
        // it.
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
            // Clearing the field makes the next showLoading build a new dialog and makes a second
            // hideLoading do nothing.
            loadingDialog = null;
        }
    }

    @Override
    public View createView() {
        // Starts empty so the list is non-null before the first reply arrives.
        topProducts = new ArrayList<HotProductBean.DataBean>();
        View view = View.inflate(activity, R.layout.fragment_hot_product, null);
        imageTwo = (SimpleDraweeView) view.findViewById(R.id.iv_two);
        imageOne = (SimpleDraweeView) view.findViewById(R.id.iv_one);
        imageThree = (SimpleDraweeView) view.findViewById(R.id.iv_three);
        nextDateText = (TextView) view.findViewById(R.id.tv_date_next);
        centerText = (TextView) view.findViewById(R.id.tv_center);
        dateText = (TextView) view.findViewById(R.id.tv_date_back);
        nextIcon = (ImageView) view.findViewById(R.id.iv_date_next);
        backIcon = (ImageView) view.findViewById(R.id.iv_date_back);
        oneNameText = (TextView) view.findViewById(R.id.tv_one);
        twoNameText = (TextView) view.findViewById(R.id.tv_two);
        threeNameText = (TextView) view.findViewById(R.id.tv_three);
        oneNumText = (TextView) view.findViewById(R.id.tv_one_num);
        twoNumText = (TextView) view.findViewById(R.id.tv_two_num);
        threeNumText = (TextView) view.findViewById(R.id.tv_three_num);
        listView = (ListViewForScrollView) view.findViewById(R.id.lv_product);
        // The shared layout's second date label and middle label are hidden; this screen shows one
        // month in tv_date_back, which opens the picker.
        nextDateText.setVisibility(View.GONE);
        centerText.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void initData() {
        // prefs is also used by Handler case 3 to clear the login, so it has to be set here before
        // any load can finish.
        prefs = SharedPrefsUtils.getPrefs(activity.getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        //初始化美化过的日期选择器
        initTimePicker();
        // calendar is assigned after initTimePicker, which is fine because only the picker's
        // callbacks read it, and they fire after initData returns.
        calendar = Calendar.getInstance();
        monthFormat = new SimpleDateFormat("yyyy-MM");
        String str = monthFormat.format(calendar.getTime());
        dateText.setText(str);//初始化一个数据
        dateText.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        nextIcon.setOnClickListener(this);
        //动态加载列表数据适配器
        adapter = new HotProductAdapter(activity);
        // The adapter must exist before a reply arrives, since Handler case 1 calls setHotProducts
        // on it.
        listView.setAdapter(adapter);
        //加载商品列表的数据
        showLoading();
        //得到日期
        Date date1 = DateUtils2.parseMonth(dateText.getText().toString());
        // The same text-to-range steps as the picker: parse dateText, set calendar, then build day
        // 1 and the last day for loadSales.
        calendar.setTime(date1);
        int date_mouth_begin = calendar.get(Calendar.MONTH) + 1;
        int date_month_end = DateUtils2.getDaysInMonth(calendar.get(Calendar.YEAR), date_mouth_begin);
        //加载商品列表的数据
        loadSales(dateText.getText().toString().trim() + "-" + "1", dateText.getText().toString().trim() + "-" + date_month_end);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //上一个月
            case R.id.iv_date_back:
                // Steps one month back. add rolls the year, so going back from January lands on
                // December of the previous year.
                calendar.add(Calendar.MONTH, -1);
                dateText.setText(monthFormat.format(calendar.getTime()));
                Date date = DateUtils2.parseMonth(dateText.getText().toString());
                // Resetting calendar from the text just written keeps it equal to the month shown,
                // and the next arrow press starts from there.
                calendar.setTime(date);
                showLoading();
                // 加载数据
                int date_mouth_begin = calendar.get(Calendar.MONTH) + 1;
                int date_month_end = DateUtils2.getDaysInMonth(calendar.get(Calendar.YEAR), date_mouth_begin);
                loadSales(dateText.getText().toString().trim() + "-" + "1", dateText.getText().toString().trim() + "-" + date_month_end);
                break;
            //点击时间让时间选择器显示
            case R.id.tv_date_back:
                // Only opens the picker; the load happens in onTimeSelect or in the picker's date
                // button.
                timePicker.show();
                break;
            //下一个月
            case R.id.iv_date_next:
                // The same steps as the back arrow with +1; December rolls into January of the
                // next year.
                calendar.add(Calendar.MONTH, 1);
                dateText.setText(monthFormat.format(calendar.getTime()));
                Date date1 = DateUtils2.parseMonth(dateText.getText().toString());
                calendar.setTime(date1);
                showLoading();
                int date_mouth_begin1 = calendar.get(Calendar.MONTH) + 1;
                int date_month_end1 = DateUtils2.getDaysInMonth(calendar.get(Calendar.YEAR), date_mouth_begin1);
                loadSales(dateText.getText().toString().trim() + "-" + "1", dateText.getText().toString().trim() + "-" + date_month_end1);
                break;
        }
    }
}

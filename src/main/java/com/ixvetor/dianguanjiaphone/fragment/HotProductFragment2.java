/*
 * Shows a shop's best-selling products for a chosen date range. The first three results fill fixed
 * image, name and sales-count slots, and any further results go to a list adapter. initData reads
 * the shop id and token from preferences, sets a default range ending today and sends the first
 * request. Tapping either date text opens a calendar popup, and a pick there updates that end of
 * the range and requests again. requestStatistics posts asynchronously, parseResponse decodes the
 * reply on the callback thread into fields, and the Handler built in the constructor applies it to
 * the views using message codes 0 to 3.
 */
package com.ixvetor.dianguanjiaphone.fragment;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.ixvetor.dianguanjiaphone.ui.MonthDateView;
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
 * 热销商品Fragment
 */
public class HotProductFragment2 extends BaseFragment implements View.OnClickListener {

    /**
     * Shared instance handed out by getInstance; onDestroy clears it only while it still points at
     * the fragment being destroyed.
     */
    private static HotProductFragment2 instance;
    private SimpleDraweeView imageOne, imageTwo, imageThree;
    private TextView oneText, twoText, threeText, oneNumText, twoNumText, threeNumText;
    private TextView dateBackText;
    private TextView dateNextText;
    private TextView centerText;
    private ImageView dateBackIcon;
    private ImageView dateNextIcon;
    Handler handler;
    /**
     * Written by parseResponse on the HTTP callback thread just before codes 2 and 3 are posted,
     * then shown as a toast by the handler.
     */
    private String message;//错误信息
    private ListViewForScrollView productList;
    private SimpleDateFormat dateFormat;
    /**
     * Overwritten in initData and by calendar picks; the request itself reads both dates back from
     * the two date text views.
     */
    private String startDate = "2016-10-1";
    private String endDate = "2016-10-30";
    private String token;
    private String shopId;
    private HotProductAdapter productAdapter;
    /**
     * Last decoded reply; on a success code its data list is assigned to products, which the
     * handler then reads.
     */
    private HotProductBean response;
    private List<HotProductBean.DataBean> products;
    private LoadingDialog loadingDialog;
    private LinearLayout noDataLayout;
    /**
     * Results from index 3 onward, the ones not shown in the three top slots; this is the list
     * handed to productAdapter.
     */
    private List<HotProductBean.DataBean> extraProducts;

    /**
     * 日历控件的按钮
     */
    private ImageView leftArrow;
    private ImageView rightArrow;
    private MonthDateView calendarView;
    private TextView dateText;
    private TextView weekText;
    private TextView todayText;


    public HotProductFragment2() {
        // A no-argument Handler binds to the looper of the thread running the constructor, so
        // replies from the network thread update views there. Codes: 0 network or parse failure, 1
        // success, 2 server error with its text in message, 3 server code -3001.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0://请求出错
                        dismissLoading();
                        ToastUtils.showNetworkError(activity);
                        break;
                    case 1://请求成功
                        dismissLoading();
                        // Rebuilt on every success so rows from an earlier range don't linger in
                        // the adapter. With five products, indexes 0, 1 and 2 fill the slots and 3
                        // and 4 end up here.
                        extraProducts = new ArrayList<>();
                        if (products != null && products.size() > 0) {
                            noDataLayout.setVisibility(View.GONE);
                            for (int i = 0; i < products.size(); i++) {
                                if (i == 0) {
                                    imageOne.setImageURI(Uri.parse(products.get(0).getImages()));
                                    oneText.setText(products.get(0).getName());
                                    oneNumText.setText("销售量：" + FormatUtils.trimTrailingZeros(products.get(0).getAll_num()));
                                }
                                if (i == 1) {
                                    imageTwo.setImageURI(Uri.parse(products.get(1).getImages()));
                                    twoText.setText(products.get(1).getName());
                                    twoNumText.setText("销售量：" + FormatUtils.trimTrailingZeros(products.get(1).getAll_num()));
                                }
                                if (i == 2) {
                                    imageThree.setImageURI(Uri.parse(products.get(2).getImages()));
                                    threeText.setText(products.get(2).getName());
                                    threeNumText.setText("销售量：" + FormatUtils.trimTrailingZeros(products.get(2).getAll_num()));
                                }
                                if (i > 2) {
                                    extraProducts.add(products.get(i));
                                }
                            }
                            // With fewer than three results the unused slots would still show the
                            // previous range's products, so they are blanked: one result clears
                            // slots two and three, two results clear slot three.
                            if (products.size() == 1) {
                                imageTwo.setImageURI("");
                                imageThree.setImageURI("");
                                twoText.setText("");
                                twoNumText.setText("");
                                threeText.setText("");
                                threeNumText.setText("");
                            }
                            if (products.size() == 2) {
                                imageThree.setImageURI("");
                                threeText.setText("");
                                threeNumText.setText("");
                            }
                        } else {
                            // Null or empty data shows the no-data layout and blanks all three
                            // slots; the adapter then gets the empty extraProducts list.
                            noDataLayout.setVisibility(View.VISIBLE);
                            imageTwo.setImageURI("");
                            imageOne.setImageURI("");
                            imageThree.setImageURI("");
                            oneText.setText("");
                            twoText.setText("");
                            threeText.setText("");
                            oneNumText.setText("");
                            twoNumText.setText("");
                            threeNumText.setText("");
                        }
                        productAdapter.setHotProducts(extraProducts);
                        break;
                    case 2://服务器返回错误
                        noDataLayout.setVisibility(View.VISIBLE);
                        dismissLoading();
                        // extraProducts is created in createView, so this clear works even if no
                        // success has arrived yet.
                        extraProducts.clear();
                        productAdapter.setHotProducts(extraProducts);
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        break;
                    case 3:
                        dismissLoading();
                        // Logs the user out locally by clearing the token, auto-login flag, stored
                        // credentials and shop keys before opening LoginActivity.
                        SharedPrefsUtils.putString(prefs, "TOKEN", "");
                        SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                        SharedPrefsUtils.putString(prefs, "USERNAME", "");
                        SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                        SharedPrefsUtils.putString(prefs, "SHOPID", "");
                        SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                        Jump.toActivity(activity, LoginActivity.class, true);
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        break;
                }
            }
        };
    }

    /**
     * type 1 edits the start date and any other value edits the end date. The popup and its widget
     * fields are rebuilt and rebound on every call.
     */
    private void showCalendar(final int type) {
        // Fixed day numbers handed to the calendar view's days-has-thing list; they do not come
        // from the fetched data.
        List<Integer> list = new ArrayList<>();
        list.add(10);
        list.add(12);
        list.add(15);
        list.add(16);
        View view = View.inflate(activity, R.layout.layout_calendar, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //找到Calendar对应的控件
        leftArrow = (ImageView) view.findViewById(R.id.iv_left);
        rightArrow = (ImageView) view.findViewById(R.id.iv_right);
        calendarView = (MonthDateView) view.findViewById(R.id.monthDateView);
        dateText = (TextView) view.findViewById(R.id.date_text);
        weekText = (TextView) view.findViewById(R.id.week_text);
        todayText = (TextView) view.findViewById(R.id.tv_today);
        //设置显示日期和星期的控件
        calendarView.bindTextViews(dateText, weekText);
        calendarView.setDaysHasThingList(list);
        calendarView.setDateClick(new MonthDateView.OnDateClickListener() {
            @Override
            public void onDateClick() {
                if (type == 1) {
                    // The string is built without zero padding, and the selected month value is
                    // shifted by one: month value 9 and day 5 give a string ending in -10-5.
                    startDate = calendarView.getmSelYear() + "-" + (calendarView.getmSelMonth() + 1) + "-" + calendarView.getmSelDay();
                    dateBackText.setText(startDate);
                    popupWindow.dismiss();
                    // Both range ends are read back from the text views rather than from startDate
                    // and endDate. The start text is passed to getDayBoundary with 0 and the end
                    // text with 1, and each result is then formatted by formatDateTime.
                    requestStatistics(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(DateUtils2.parseDate(dateBackText.getText().toString().trim()), 0)), FormatUtils.formatDateTime(FormatUtils.getDayBoundary(DateUtils2.parseDate(dateNextText.getText().toString().trim()), 1)));
                } else {
                    //设置结束日期
                    endDate = calendarView.getmSelYear() + "-" + (calendarView.getmSelMonth() + 1) + "-" + calendarView.getmSelDay();
                    dateNextText.setText(endDate);
                    // Unlike the start branch, exceptions from parsing or from the request call
                    // are caught and printed here, so the popup below is still dismissed.
                    try {
                        requestStatistics(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(DateUtils2.parseDate(dateBackText.getText().toString().trim()), 0)), FormatUtils.formatDateTime(FormatUtils.getDayBoundary(DateUtils2.parseDate(dateNextText.getText().toString().trim()), 1)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    popupWindow.dismiss();
                }
            }
        });
        bindCalendarButtons();
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.backcolorhui));
        popupWindow.setOutsideTouchable(true);
        // The popup is shown centred over the activity's decor view, and the window is dimmed to
        // 0.3 alpha until popupDismissListener restores it on dismissal, including dismissal by an
        // outside touch.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        final WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.alpha = 0.3f;
        activity.getWindow().setAttributes(attributes);
        popupWindow.setOnDismissListener(new popupDismissListener());
    }

    //PopupWindow的OnDismissListener
    class popupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            // Undoes the dimming applied in showCalendar by setting the window alpha back to 1
            // when the calendar popup closes.
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            attributes.alpha = 1f;
            activity.getWindow().setAttributes(attributes);
        }
    };

    /**
     * Runs on the OkHttp callback thread, where it only stores fields and posts a code. Code "1"
     * posts 1, "-3001" posts 3, and anything else posts 2 with the server's info text. A malformed
     * body or a null code throws, and the catch in onResponse turns that into code 0.
     */
    private void parseResponse(String resultString) {
        Gson gson = new Gson();
        response = gson.fromJson(resultString, HotProductBean.class);
        if (response.getCode().equals("1")) {
            products = response.getData();
            handler.sendEmptyMessage(1);
        } else if (response.getCode().equals("-3001")) {
            message = response.getInfo();
            handler.sendEmptyMessage(3);
        } else {
            message = response.getInfo();
            handler.sendEmptyMessage(2);
        }
    }

    private void requestStatistics(String start, String end) {
        // The same timestamp goes into the time field and into the Md5Utils.sign input, so both
        // must come from this one value.
        String requestTime = "" + System.currentTimeMillis();
        // Asks for up to 10 products for this shop, sorted as NUM_DESC; start and end arrive
        // already formatted as boundary strings.
        HttpUtils.postAsync("https://api.store-manager.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.product.sales.statistics")
                .add("shop_id", shopId)
                .add("date_start", start)
                .add("date_end", end)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", requestTime)
                .add("sort", "NUM_DESC")
                .add("limit", "10")
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.product.sales.statistics", requestTime))
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure posts code 0, which dismisses the loading dialog and shows the
                // network error toast.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String resultString = response.body().string();
                    parseResponse(resultString);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }

            }
        });
    }

    /**
     * Creates the shared fragment lazily; a call after onDestroy has cleared the field gets a new
     * instance.
     */
    public static HotProductFragment2 getInstance() {
        if (instance == null) {
            instance = new HotProductFragment2();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the field only while this is still the shared instance, so destroying an older
        // copy cannot drop a newer one.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * 初始化日历监听器
     */
    private void bindCalendarButtons() {
        // The arrows page the calendar by month and the today text calls showToday. All three act
        // on calendarView, so this must run after showCalendar has bound the popup's views.
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.showPreviousMonth();
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.showNextMonth();
            }
        });

        todayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.showToday();
            }
        });
    }

    private void showLoading() {
        // The dialog is created lazily and set to null in dismissLoading, so each showLoading
        // after a dismissal builds a new dialog.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(activity);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public View createView() {
        // Initialised before any reply so handler code 2 never meets a null list.
        extraProducts = new ArrayList<>();
        View view = View.inflate(activity, R.layout.fragment_hot_product, null);
        imageTwo = (SimpleDraweeView) view.findViewById(R.id.iv_two);
        dateBackText = (TextView) view.findViewById(R.id.tv_date_back);
        imageOne = (SimpleDraweeView) view.findViewById(R.id.iv_one);
        imageThree = (SimpleDraweeView) view.findViewById(R.id.iv_three);
        dateNextText = (TextView) view.findViewById(R.id.tv_date_next);
        centerText = (TextView) view.findViewById(R.id.tv_center);
        dateNextIcon = (ImageView) view.findViewById(R.id.iv_date_next);
        dateBackIcon = (ImageView) view.findViewById(R.id.iv_date_back);
        oneText = (TextView) view.findViewById(R.id.tv_one);
        twoText = (TextView) view.findViewById(R.id.tv_two);
        threeText = (TextView) view.findViewById(R.id.tv_three);
        oneNumText = (TextView) view.findViewById(R.id.tv_one_num);
        twoNumText = (TextView) view.findViewById(R.id.tv_two_num);
        threeNumText = (TextView) view.findViewById(R.id.tv_three_num);
        productList = (ListViewForScrollView) view.findViewById(R.id.lv_product);
        noDataLayout = (LinearLayout) view.findViewById(R.id.no_data);
        // The date icons are hidden, so only the two date texts open the calendar through onClick.
        dateBackIcon.setVisibility(View.GONE);
        dateNextIcon.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void initData() {
        prefs = SharedPrefsUtils.getPrefs(activity.getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Default range: the end is today and the start is 29 days earlier, so the range spans 30
        // days with both ends included.
        endDate = dateFormat.format(new Date());
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -29);
        startDate = dateFormat.format(calendar.getTime());
        dateBackText.setText(startDate);
        dateNextText.setText(endDate);
        dateBackIcon.setOnClickListener(this);
        dateNextIcon.setOnClickListener(this);
        dateBackText.setOnClickListener(this);
        dateNextText.setOnClickListener(this);
        productAdapter = new HotProductAdapter(activity);
        productList.setAdapter(productAdapter);
        // The dates are parsed back from the texts just set, the same way calendar picks are
        // handled.
        Date startInt = DateUtils2.parseDate(dateBackText.getText().toString());
        Date endInt = DateUtils2.parseDate(dateNextText.getText().toString());
        requestStatistics(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(startInt,0)), FormatUtils.formatDateTime(FormatUtils.getDayBoundary(endInt,1)));
        // The dialog is shown after the asynchronous request is queued; each of handler codes 0 to
        // 3 dismisses it.
        showLoading();
    }

    @Override
    public void onClick(View v) {
        // tv_date_back opens the calendar for the start date (type 1) and tv_date_next for the end
        // date (type 0).
        switch (v.getId()) {
            case R.id.tv_date_back:
                showCalendar(1);
                break;
            case R.id.tv_date_next:
                showCalendar(0);
                break;
        }
    }
}

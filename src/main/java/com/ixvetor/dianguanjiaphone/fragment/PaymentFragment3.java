/*
 * Shows a shop's income over a date range, split across five payment methods, as a column chart, a
 * total and a list of amounts with percentages. initData reads the shop id and token from shared
 * preferences, sets a 30-day range ending today and calls requestIncome. The OkHttp callback
 * passes the JSON body to parseResponse, which stores totalData or message and posts a code from 0
 * to 3 to messageHandler, where the views are updated. Tapping either date label opens a calendar
 * popup through showDatePicker, and picking a day sends a new request. createView must run before
 * initData, because initData uses the views it looks up.
 */
package com.ixvetor.dianguanjiaphone.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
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

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.LoginActivity;
import com.ixvetor.dianguanjiaphone.adapter.OrderFromAdapter;
import com.ixvetor.dianguanjiaphone.bean.OrderFromBean;
import com.ixvetor.dianguanjiaphone.bean.PaymentBean;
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
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * Description：收入fragment
 */
public class PaymentFragment3 extends BaseFragment implements View.OnClickListener {
    /**
     * Single shared instance, created lazily by getInstance and cleared in onDestroy only when it
     * is this fragment.
     */
    private static PaymentFragment3 instance;
    private TextView startDateText;
    private TextView endDateText;
    private ColumnChartView chartView;
    private ColumnChartData chartData;
    /**
     * hasLabels (false) and filled (true) are passed to every column in drawChart, so value labels
     * show on all columns, not just the selected one.
     */
    private boolean hasLabels = false;
    private boolean filled = true;
    private ImageView calendarLeft, calendarRight;
    private TextView dateText;
    private TextView weekText;
    private TextView todayButton;
    private MonthDateView monthDateView;
    private LoadingDialog loadingDialog;
    private String shopId;
    private String token;
    private TextView totalText;
    /**
     * The order is alipay, wechat, balance, cash, gift, matching x-axis positions 0 to 4 in
     * drawChart.
     */
    List<Float> percentValues; //各种支付方式的金额
    /**
     * initData replaces these placeholders with the real range before any request is made.
     */
    private String startDate = "2016-10-1";
    private String endDate = "2016-10-30";
    private PaymentBean.TotalDataBean totalData;
    private SimpleDateFormat dateFormat;
    /**
     * Info text from the server, written by parseResponse on the network thread before it posts
     * code 2 or 3, and read by the handler for those codes.
     */
    private String message;
    private LinearLayout emptyView;
    private LinearLayout contentView;
    private TextView centerText;
    private ImageView dateNextButton;
    private ImageView dateBackButton;
    ListViewForScrollView orderList;
    private OrderFromAdapter orderAdapter;
    private List<OrderFromBean> orderItems;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * results from the network thread are handled there. Codes: 0 is a network or read failure, 1
     * is success, 2 is a server error, 3 is a server code of -3001.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    dismissLoading();
                    ToastUtils.showNetworkError(activity);
                    break;

                case 1:
                    dismissLoading();
                    // totalData is null when the server returns code 1 without total_data, and the
                    // empty view is shown instead.
                    if (totalData != null) {
                        emptyView.setVisibility(View.GONE);
                        contentView.setVisibility(View.VISIBLE);


                        // Each amount is converted to a float for the chart, which needs exactly
                        // five entries because drawChart reads indexes 0 to 4.
                        percentValues = new ArrayList<Float>();
                        percentValues.add(0, Float.valueOf(totalData.getAlipay())); //支付宝
                        percentValues.add(1, Float.valueOf(totalData.getWechat())); //微信
                        percentValues.add(2, Float.valueOf(totalData.getBalance()));//余额
                        percentValues.add(3, Float.valueOf(totalData.getCash())); //现金
                        percentValues.add(4, Float.valueOf(totalData.getZengsong()));//赠送

                        drawChart(percentValues);

                        //计算总收入
                        Double totolIncoming = Double.valueOf(totalData.getAlipay()) + Double.valueOf(totalData.getWechat()) + Double.valueOf(totalData.getBalance())
                                + Double.valueOf(totalData.getCash()) + Double.valueOf(totalData.getZengsong());

                        // For example, alipay 30, wechat 20 and the rest 0 give a total of 50,
                        // shown after formatTwoDecimals.
                        totalText.setText("" + FormatUtils.formatTwoDecimals(totolIncoming));

                        //计算百分比
                        Double alipayPercent, wechatPercent, yueePercent, cashPercent, giftPercent;

                        // The zero check avoids dividing by zero, which for doubles would give NaN
                        // or Infinity in the percent text. With the numbers above, alipay is 30 *
                        // 100 / 50 = 60.0 and wechat is 40.0.
                        if (totolIncoming == 0) {
                            alipayPercent = 0.0;
                            wechatPercent = 0.0;
                            yueePercent = 0.0;
                            cashPercent = 0.0;
                            giftPercent = 0.0;
                        } else {
                            alipayPercent = FormatUtils.formatTwoDecimals(Double.valueOf(Double.valueOf(totalData.getAlipay()) * 100 / totolIncoming));
                            wechatPercent = FormatUtils.formatTwoDecimals(Double.valueOf(Double.valueOf(totalData.getWechat()) * 100 / totolIncoming));
                            yueePercent = FormatUtils.formatTwoDecimals(Double.valueOf(Double.valueOf(totalData.getBalance()) * 100 / totolIncoming));
                            cashPercent = FormatUtils.formatTwoDecimals(Double.valueOf(Double.valueOf(totalData.getCash()) * 100 / totolIncoming));
                            giftPercent = FormatUtils.formatTwoDecimals(Double.valueOf(Double.valueOf(totalData.getZengsong()) * 100 / totolIncoming));

                        }

                        // Each item is inserted at index 0, so the list ends up as gift, cash,
                        // balance, wechat, alipay, the reverse of the chart's column order.
                        orderItems = new ArrayList<>();

                        OrderFromBean orderFromBean1 = new OrderFromBean();
                        orderFromBean1.setName("支付宝");
                        orderFromBean1.setPrice(totalData.getAlipay());
                        orderFromBean1.setPercent("" + alipayPercent);
                        orderItems.add(0, orderFromBean1);


                        OrderFromBean orderFromBean2 = new OrderFromBean();
                        orderFromBean2.setName("微信");
                        orderFromBean2.setPrice(totalData.getWechat());
                        orderFromBean2.setPercent("" + wechatPercent);
                        orderItems.add(0, orderFromBean2);

                        OrderFromBean orderFromBean3 = new OrderFromBean();
                        orderFromBean3.setName("余额");
                        orderFromBean3.setPrice(totalData.getBalance());
                        orderFromBean3.setPercent("" + yueePercent);
                        orderItems.add(0, orderFromBean3);


                        OrderFromBean orderFromBean4 = new OrderFromBean();
                        orderFromBean4.setName("现金");
                        orderFromBean4.setPrice(totalData.getCash());
                        orderFromBean4.setPercent("" + cashPercent);
                        orderItems.add(0, orderFromBean4);

                        OrderFromBean orderFromBean5 = new OrderFromBean();
                        orderFromBean5.setName("赠送");
                        orderFromBean5.setPrice(totalData.getZengsong());
                        orderFromBean5.setPercent("" + giftPercent);
                        orderItems.add(0, orderFromBean5);

                        // The adapter gets a new list on every success, so earlier results are
                        // replaced rather than appended.
                        orderAdapter.setItems(orderItems);

                    } else {
                        contentView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;

                case 2:

                    // A server error hides the content and shows the empty view, with the server's
                    // info text as a long toast.
                    contentView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    dismissLoading();
                    break;

                case 3: //-3001
                    dismissLoading();
                    //清除sharePreferences中保存的账号密码等项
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

    @SuppressLint("InflateParams")
    private void showDatePicker(final int type) {
        List<Integer> list = new ArrayList<>();
        list.add(10);
        list.add(12);
        list.add(15);
        list.add(16);
        View view = View.inflate(activity, R.layout.layout_calendar, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        calendarLeft = (ImageView) view.findViewById(R.id.iv_left);
        calendarRight = (ImageView) view.findViewById(R.id.iv_right);
        monthDateView = (MonthDateView) view.findViewById(R.id.monthDateView);
        dateText = (TextView) view.findViewById(R.id.date_text);
        weekText = (TextView) view.findViewById(R.id.week_text);
        todayButton = (TextView) view.findViewById(R.id.tv_today);
        // The calendar view writes its selected date and weekday into these two labels from the
        // popup layout.
        monthDateView.bindTextViews(dateText, weekText);
        monthDateView.setDaysHasThingList(list);
        monthDateView.setDateClick(new MonthDateView.OnDateClickListener() {
            @Override
            public void onDateClick() {
                if (type == 1) {
                    // The picker builds the date by string concatenation with no zero padding and
                    // adds one to the month it returns. Picker requests, like initData, send
                    // formatted day-boundary values.
                    startDate = monthDateView.getmSelYear() + "-" + (monthDateView.getmSelMonth() + 1) + "-" + monthDateView.getmSelDay();
                    startDateText.setText(startDate);

                    popupWindow.dismiss();
                    // The start branch dismisses the popup before requesting and does not catch
                    // exceptions. The end branch requests inside a try, then dismisses, so the
                    // popup closes even if parsing or the request throws. Neither branch calls
                    // showLoading. dismissLoading does nothing when loadingDialog is null, so the
                    // handler still works.
                    requestIncome(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(DateUtils2.parseDate(startDateText.getText().toString().trim()), 0)), FormatUtils.formatDateTime(FormatUtils.getDayBoundary(DateUtils2.parseDate(endDateText.getText().toString().trim()), 1)));
                } else {
                    endDate = monthDateView.getmSelYear() + "-" + (monthDateView.getmSelMonth() + 1) + "-" + monthDateView.getmSelDay();
                    endDateText.setText(endDate);

                    try {
                        requestIncome(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(DateUtils2.parseDate(startDateText.getText().toString().trim()), 0)), FormatUtils.formatDateTime(FormatUtils.getDayBoundary(DateUtils2.parseDate(endDateText.getText().toString().trim()), 1)));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    popupWindow.dismiss();
                }
            }
        });
        // This must follow the findViewById calls above, because it uses the calendar fields just
        // assigned from this popup's view.
        bindCalendarButtons();
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.backcolorhui));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // While the popup is open the window is dimmed to alpha 0.3, and the dismiss listener sets
        // the same attributes object back to 1.
        final WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.alpha = 0.3f;
        activity.getWindow().setAttributes(attributes);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                attributes.alpha = 1f;
                activity.getWindow().setAttributes(attributes);
            }
        });
    }


    /**
     * Runs on the OkHttp callback thread. Fields are set before the handler message is sent, so
     * the handler sees the new totalData or message. If the bean or its code is null, the
     * NullPointerException is caught in onResponse and becomes code 0.
     */
    private void parseResponse(String result) {

        PaymentBean paymentBean = new Gson().fromJson(result, PaymentBean.class);
        if (paymentBean.getCode().equals("1")) {

            totalData = paymentBean.getTotal_data();
            //成功
            messageHandler.sendEmptyMessage(1);
        } else if (paymentBean.getCode().equals("-3001")) {
            message = paymentBean.getInfo();
            messageHandler.sendEmptyMessage(3);
        } else {
            //失败
            message = paymentBean.getInfo();
            messageHandler.sendEmptyMessage(2);

        }
    }


    @SuppressLint("SimpleDateFormat")
    private void requestIncome(String date_start, String date_end) {

        // The same millisecond timestamp is signed together with the job name and sent as the time
        // field, so sign and time stay paired.
        String time = System.currentTimeMillis() + "";
        String sign = Md5Utils.sign("ixvetor.income.count", time);
        RequestBody requestBody = new FormEncodingBuilder()
                .add("job", "ixvetor.income.count")
                .add("shop_id", shopId)
                .add("date_start", date_start)
                .add("date_end", date_end)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", time)
                .add("version", "1.0")
                .add("sign", sign)
                .build();
        // Returns without waiting. Results arrive only through the callback, which reports back
        // through messageHandler.
        HttpUtils.postAsync("https://api.shop-admin.example/index/index", requestBody, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                // An IOException from the call, such as no connection, becomes code 0, the
                // network-error toast.
                messageHandler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {

                // If reading the body or parsing it throws, the exception is printed and the
                // handler is sent the failure code 0.
                String result;
                try {
                    result = response.body().string();
                    parseResponse(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    messageHandler.sendEmptyMessage(0);
                }

            }
        });
    }

    private boolean hasAxes = true;
    private boolean hasAxesNames = true;

    /**
     * Builds one column per payment method, each with a single value in the same darkened blue,
     * then fixes the visible vertical range from the largest value.
     */
    private void drawChart(List<Float> list) {

        //List<Column> 柱子  属性：个数
        List<Column> columnList = new ArrayList<Column>();
        //List<SubcolumnValue> 点 属性：柱子上的值，颜色
        List<SubcolumnValue> subcolumnValues;
        //轴线1
        List<AxisValue> axisXValues = new ArrayList<AxisValue>();
        axisXValues.add(new AxisValue(0).setLabel("支付宝"));
        axisXValues.add(new AxisValue(1).setLabel("微信"));
        axisXValues.add(new AxisValue(2).setLabel("余额"));
        axisXValues.add(new AxisValue(3).setLabel("现金"));
        axisXValues.add(new AxisValue(4).setLabel("赠送"));

        //五根柱子，每根一个值
        int numColumns = 5;
        for (int i = 0; i < numColumns; ++i) {

            subcolumnValues = new ArrayList<SubcolumnValue>();
            // This inner loop runs once, so each column holds exactly one subcolumn value.
            for (int j = 0; j < 1; ++j) {
                subcolumnValues.add(new SubcolumnValue(list.get(i), ChartUtils.darkenColor(Color.parseColor("#81AFED"))));
            }

            Column column = new Column(subcolumnValues);
            column.setHasLabels(filled);
            column.setHasLabelsOnlyForSelected(hasLabels);
            columnList.add(column);
        }
        chartData = new ColumnChartData(columnList);
        // A fill ratio of 0.3 makes each column take about 30% of its slot, leaving wide gaps
        // between the five bars.
        chartData.setFillRatio((float) 0.3);
        Axis axisX = new Axis().setHasLines(true);
        axisX.setMaxLabelChars(5);

        // The left y axis uses the variable named axisX: it has grid lines and labels of at most 5
        // characters. The labeled axis goes at the bottom.
        chartData.setAxisYLeft(axisX);
        Axis axisXLabel = new Axis(axisXValues);
        chartData.setAxisXBottom(axisXLabel);
        //最大值
        float max;

        float alipayPercentage = list.get(0);
        float wechatPercentage = list.get(1);
        float yuePercentage = list.get(2);
        float cashPercentage = list.get(3);
        float giftPercentage = list.get(4);

        max = Math.max(Math.max(Math.max(Math.max(alipayPercentage, wechatPercentage),
                yuePercentage), cashPercentage), giftPercentage);


        int axisMaxValue;
        if (max > 0) {
            // This rounds up to the next multiple of 10, always adding headroom: 47 gives
            // floor(4.7)+1 = 5, so 50; exactly 50 gives 60; 0.5 gives 10. Any maximum of zero or
            // below uses 100.
            axisMaxValue = (int) ((Math.floor(max / 10) + 1) * 10);
        } else {
            axisMaxValue = 100;
        }
        // Data is set before the viewport is read, so the viewport reflects the new columns. Only
        // top is then replaced, and setting both the maximum and the current viewport locks the
        // vertical range to axisMaxValue.
        chartView.setColumnChartData(chartData);
        Viewport viewport = chartView.getCurrentViewport();
        viewport.top = axisMaxValue;

        chartView.setMaximumViewport(viewport);
        chartView.setCurrentViewport(viewport);

    }

    /**
     * Tapping a column shows a short toast with the selected value. Deselection does nothing.
     */
    private class ValueTouchListener implements ColumnChartOnValueSelectListener {

        @Override
        public void onValueDeselected() {

        }

        @Override
        public void onValueSelected(int columnIndex, int valueIndex, SubcolumnValue value) {
            Toast.makeText(getActivity(), "Selected: " + value, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Lazily creates the shared instance on first call. The check-then-create has no
     * synchronization.
     */
    public static PaymentFragment3 getInstance() {
        if (instance == null) {
            instance = new PaymentFragment3();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Comparing with this keeps a newer instance from being cleared when an older fragment is
        // destroyed.
        if (instance == this) {
            instance = null;
        }
    }


    /**
     * 绑定日历按钮事件
     */
    private void bindCalendarButtons() {
        calendarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthDateView.showPreviousMonth();
            }
        });
        calendarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthDateView.showNextMonth();
            }
        });
        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthDateView.showToday();
            }
        });
    }


    private void showLoading() {
        // A dialog is created only when none is held. dismissLoading sets the field to null, so
        // each showLoading after a dismiss creates a new dialog.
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
        View view = View.inflate(activity, R.layout.fragment_pay_ment, null);
        startDateText = (TextView) view.findViewById(R.id.tv_date_back);
        endDateText = (TextView) view.findViewById(R.id.tv_date_next);
        centerText = (TextView) view.findViewById(R.id.tv_center);
        dateNextButton = (ImageView) view.findViewById(R.id.iv_date_next);
        dateBackButton = (ImageView) view.findViewById(R.id.iv_date_back);


        chartView = (ColumnChartView) view.findViewById(R.id.chart);
        chartView.setOnValueTouchListener(new PaymentFragment3.ValueTouchListener());
        orderList = (ListViewForScrollView) view.findViewById(R.id.lv_order);
        totalText = (TextView) view.findViewById(R.id.tv_total);
        emptyView = (LinearLayout) view.findViewById(R.id.no_data);
        contentView = (LinearLayout) view.findViewById(R.id.ll_content);

        // The previous and next arrows are hidden, so the range changes only through the date
        // labels and the picker.
        dateBackButton.setVisibility(View.GONE);
        dateNextButton.setVisibility(View.GONE);

        // Set default zoom type horizontal
        chartView.setZoomType(ZoomType.HORIZONTAL);


        return view;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void initData() {
        //SP中保存的数据
        prefs = SharedPrefsUtils.getPrefs(activity.getApplicationContext());
        // shopId and token are read once here and used by every later requestIncome, so createView
        // and initData must both run before any picker request.
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");

        orderAdapter = new OrderFromAdapter(activity);
        orderList.setAdapter(orderAdapter);


        dateFormat = new SimpleDateFormat("yyyy-MM-dd");


        // The end is today and the start is 29 days earlier, giving 30 days including both ends.
        // For example, if today is day 30 of a month, the start is day 1.
        endDate = dateFormat.format(new Date());

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -29); //得到29天前的日期
        startDate = dateFormat.format(calendar.getTime());

        startDateText.setText(startDate);//一开始的起始日期
        endDateText.setText(endDate); //一开始的结束日期


        // The label text is parsed back into dates, so the request uses exactly what is displayed
        // in the same yyyy-MM-dd form.
        Date date1 = DateUtils2.parseDate(startDateText.getText().toString());
        Date date2 = DateUtils2.parseDate(endDateText.getText().toString());


        requestIncome(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date1, 0)),
                FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date2, 1)));
        showLoading();

        // Click listeners are attached only after the first request has started, so a picker
        // request cannot be sent before the initial one.
        startDateText.setOnClickListener(this);
        endDateText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // tv_date_back is the start-date label and opens the picker with type 1. tv_date_next
            // is the end-date label and opens it with type 0.
            case R.id.tv_date_back:
                showDatePicker(1);
                break;
            case R.id.tv_date_next:
                showDatePicker(0);
                break;
            default:
                break;
        }
    }
}

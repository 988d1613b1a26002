/*
 * Shows a shop's order totals split into four sources (lobby, takeout and two platform sources)
 * for a date range, as a list and a bar chart. initData reads the shop id and token from
 * preferences, sets a default 30-day range ending today and calls requestOrderStats. The HTTP
 * callback passes the body to handleResponse, which fills the response, totalData and message
 * fields and posts a code to messageHandler. The handler updates the views on its own thread,
 * calling renderChart on success. Tapping either date label opens a calendar popup that changes
 * one end of the range and requests again.
 */
package com.ixvetor.dianguanjiaphone.fragment;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.ixvetor.dianguanjiaphone.bean.ProductSalesBean;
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

public class OrderFromFragment3 extends BaseFragment implements View.OnClickListener{
    /**
     * Cached by getInstance and cleared in onDestroy only when the destroyed fragment is this
     * cached one.
     */
    private static OrderFromFragment3 instance;
    private ColumnChartData chartData;
    /**
     * Both flags are applied to every column in renderChart: labels always show, not only when a
     * bar is selected.
     */
    private boolean hasLabels = true;
    private boolean hasLabelsOnlyForSelected=false;
    private ColumnChartView chartView;

    //widget
    private TextView startDateText,endDateText,centerText,totalAmountText,totalCountText;
    private ImageView dateNextIcon,dateBackIcon;
    private OrderFromAdapter adapter;
    ListViewForScrollView orderListView;
    private LinearLayout contentLayout,noDataLayout;
    //calendar
    private ImageView prevButton, nextButton;//上下月按钮
    private TextView dateText, weekText, todayButton;
    private MonthDateView monthView;
    //utils
    private String shopId,accessToken,message,startDate = "2016-10-1",endDate = "2016-10-30";
    private SimpleDateFormat dateFormat;
    private boolean isFirstLoad=true,isDataLoaded=true;
    private LoadingDialog loadingDialog;
    /**
     * Rebuilt on each successful load, in the fixed order lobby, takeout, then the two platform
     * sources, matching the chart columns.
     */
    private List<OrderFromBean> orderFromList;
    /**
     * Order counts at indices 0 to 3 in the same source order; renderChart reads exactly these
     * four positions.
     */
    List<Integer> orderCounts;
    private ProductSalesBean.TotalDataBean totalData;
    /**
     * Written on the HTTP callback thread in handleResponse and read later by handler case 1 on
     * the handler's thread.
     */
    private ProductSalesBean response;
    /**
     * type 1 edits the start date; any other value edits the end date. The calendar views are
     * inflated again on each call and stored in fields, so bindCalendarButtons works on the newest
     * popup.
     */
    private void showDatePicker(final int type) {
        List<Integer> setDaysHas = new ArrayList<>();
        setDaysHas.add(10);
        setDaysHas.add(12);
        setDaysHas.add(15);
        setDaysHas.add(16);
        // Days 10, 12, 15 and 16 are handed to the calendar through setDaysHasThingList.
        View rootView = View.inflate(activity, R.layout.layout_calendar, null);
        final PopupWindow popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        prevButton = (ImageView) rootView.findViewById(R.id.iv_left);
        nextButton = (ImageView) rootView.findViewById(R.id.iv_right);
        monthView = (MonthDateView) rootView.findViewById(R.id.monthDateView);
        dateText = (TextView) rootView.findViewById(R.id.date_text);
        weekText = (TextView) rootView.findViewById(R.id.week_text);
        todayButton = (TextView) rootView.findViewById(R.id.tv_today);
        monthView.bindTextViews(dateText, weekText);
        monthView.setDaysHasThingList(setDaysHas);
        monthView.setDateClick(new MonthDateView.OnDateClickListener() {
            @Override
            public void onDateClick() {
                if (type == 1) {
                    // The selected month is shifted by 1 before joining, and no part is
                    // zero-padded, so the text looks like 2016-3-5 rather than 2016-03-05.
                    startDate = monthView.getmSelYear() + "-" + (monthView.getmSelMonth() + 1) + "-" + monthView.getmSelDay();
                    startDateText.setText(startDate);
                    popupWindow.dismiss();
                    // Both ends are read back from the labels, so the unchanged end keeps its
                    // displayed value. The start is turned into boundary 0 of its day and the end
                    // into boundary 1 before formatting.
                    requestOrderStats(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(DateUtils2.parseDate(startDateText.getText().toString().trim()), 0)), FormatUtils.formatDateTime(FormatUtils.getDayBoundary(DateUtils2.parseDate(endDateText.getText().toString().trim()), 1)));

                } else {
                    // Unlike the start branch, the popup stays open until the request call
                    // returns, and any exception from parsing or formatting is printed and
                    // dropped.
                    endDate = monthView.getmSelYear() + "-" + (monthView.getmSelMonth() + 1) + "-" + monthView.getmSelDay();
                    endDateText.setText(endDate);

                    try {
                        requestOrderStats(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(DateUtils2.parseDate(startDateText.getText().toString().trim()), 0)), FormatUtils.formatDateTime(FormatUtils.getDayBoundary(DateUtils2.parseDate(endDateText.getText().toString().trim()), 1)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    popupWindow.dismiss();

                }


            }
        });
        // Must run after the findViewById calls above, because it sets listeners on the fields
        // they assign.
        bindCalendarButtons();
        popupWindow.setFocusable(true);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.backcolorhui));
        popupWindow.setOutsideTouchable(true);
        // Shown centred over the activity's decor view. Touches outside the popup can dismiss it
        // because it is focusable and outside-touchable.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        // The window is dimmed to 0.3 alpha while the popup is open. onDismiss restores 1 on the
        // same attributes object, so every way of closing the popup brings the full brightness
        // back.
        final WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.alpha = 0.3f;//调节透明度
        activity.getWindow().setAttributes(attributes);//背景设为透明
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                attributes.alpha = 1f;
                activity.getWindow().setAttributes(attributes);
            }
        });

    }

    ;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. Codes: 0 for network or parse failure, 1 for success, 2 for a server error
     * with a message, 3 for a reset of the login.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    hideLoading();
                    ToastUtils.showNetworkError(activity);
                    break;
                case 1:
                    hideLoading();
                    // response is set before any code is posted, so in practice it is only null
                    // here if a later parse cleared it.
                    if (response != null) {
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                        // totalData is assigned in handleResponse before code 1 is sent, so it
                        // belongs to the same response.
                        totalAmountText.setText(totalData.getReal_all_total());
                        totalCountText.setText(totalData.getAll_count());
                        orderCounts=new ArrayList<Integer>();
                        orderCounts.add(0,totalData.getLobby().getCount());
                        orderCounts.add(1,totalData.getTakeout().getCount());
                        orderCounts.add(2,totalData.getMeituan().getCount());
                        orderCounts.add(3,totalData.getEleme().getCount());
                        // Each source total arrives as a string and is parsed to a Double, and the
                        // four are summed for the percentages.
                        Double dineInMoney = Double.valueOf(totalData.getLobby().getTotal());
                        Double takeoutMoney = Double.valueOf(totalData.getTakeout().getTotal());
                        Double meituanMoney = Double.valueOf(totalData.getMeituan().getTotal());
                        Double elemeMoney = Double.valueOf(totalData.getEleme().getTotal());
                        Double totalMoney = dineInMoney + takeoutMoney + meituanMoney + elemeMoney;
                        Double dineInPercent;
                        Double takeoutPercent;
                        Double meituanPercent;
                        Double elemePercent;
                        // A zero sum would otherwise divide by zero and give NaN, so every share
                        // is set to 0 instead.
                        if (totalMoney == 0) {
                            dineInPercent = 0d;
                            takeoutPercent = 0d;
                            meituanPercent = 0d;
                            elemePercent = 0d;
                        } else {
                            // Each share is the amount times 100 over the sum. For example, 300,
                            // 100, 100 and 0 give a sum of 500 and shares of 60, 20, 20 and 0
                            // before formatting.
                            dineInPercent = FormatUtils.formatTwoDecimals(dineInMoney * 100 / totalMoney);
                            takeoutPercent = FormatUtils.formatTwoDecimals(takeoutMoney * 100 / totalMoney);
                            meituanPercent = FormatUtils.formatTwoDecimals(meituanMoney * 100 / totalMoney);
                            elemePercent = FormatUtils.formatTwoDecimals(elemeMoney * 100 / totalMoney);
                        }
                        orderFromList = new ArrayList<>();
                        OrderFromBean dineInBean = new OrderFromBean();
                        dineInBean.setName("堂食订单");
                        // The price is the Double turned into a string, so 300 is shown as 300.0.
                        dineInBean.setPrice(dineInMoney + "");
                        dineInBean.setPercent(FormatUtils.trimTrailingZeros(dineInPercent + ""));
                        orderFromList.add(0, dineInBean);
                        OrderFromBean takeoutBean = new OrderFromBean();
                        takeoutBean.setName("外卖订单");
                        takeoutBean.setPrice(takeoutMoney + "");
                        takeoutBean.setPercent(FormatUtils.trimTrailingZeros(takeoutPercent + ""));
                        orderFromList.add(1, takeoutBean);
                        OrderFromBean meituanBean = new OrderFromBean();
                        meituanBean.setName("美团订单");
                        meituanBean.setPrice(meituanMoney + "");
                        meituanBean.setPercent(FormatUtils.trimTrailingZeros(meituanPercent + ""));
                        orderFromList.add(2, meituanBean);
                        OrderFromBean elemeBean = new OrderFromBean();
                        elemeBean.setName("饿了么订单");
                        elemeBean.setPrice(elemeMoney+"");
                        elemeBean.setPercent(FormatUtils.trimTrailingZeros(elemePercent + ""));
                        orderFromList.add(3, elemeBean);
                        // The list rows and the chart columns use the same index order, so row i
                        // and bar i describe the same source.
                        adapter.setItems(orderFromList);
                        renderChart(orderCounts);

                    } else {
                        contentLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    // Server-side failures hide the content and show the no-data layout together
                    // with the server's message.
                    contentLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    hideLoading();
                    break;
                case 3:
                    hideLoading();
                    // Code -3001 clears the stored token, auto-login flag, credentials, shop id
                    // and shop name before opening LoginActivity.
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(activity, LoginActivity.class, true);
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 处理返回的数据
     *
     * @param returnData
     */
    private void handleResponse(String returnData) {
        Gson gson = new Gson();
        response = gson.fromJson(returnData, ProductSalesBean.class);
        // Only the string "1" counts as success, and only "-3001" triggers the login reset. Every
        // other code, including unknown ones, goes to case 2.
        if (response.getCode().equals("1")) {//成功加载数据
            totalData=response.getTotal_data();
            messageHandler.sendEmptyMessage(1);
        } else if (response.getCode().equals("-3001")) {
            message = response.getInfo();
            messageHandler.sendEmptyMessage(3);
        } else {
            message = response.getInfo();
            messageHandler.sendEmptyMessage(2);
        }
    }

    /**
     * 请求服务器数据
     */
    private void requestOrderStats(final String dateStrat, final String dateEnd) {
        // The same millisecond timestamp is sent as the time field and passed to Md5Utils.sign
        // together with the job name, so both must come from this one value.
        String time = System.currentTimeMillis() + "";
        HttpUtils.postAsync(
                "https://api.shop-service.example/index/index",
                new FormEncodingBuilder()
                        .add("job", "ixvetor.order.bill.count")
                        .add("shop_id", shopId)
                        .add("date_start", dateStrat)
                        .add("date_end",dateEnd)
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token", accessToken)
                        .add("time", time)
                        .add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.order.bill.count", time))
                        .build(),
                new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // Transport failures show the generic network error through handler code
                        // 0.
                        messageHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Response httpResponse) {
                        try {
                            // The body can be read only once, so it is kept in a local variable,
                            // logged and then parsed.
                            String headerResponse=httpResponse.body().string();
                            Log.e("TAG11111",headerResponse);
                            handleResponse(headerResponse);
                        } catch (Exception e) {
                            e.printStackTrace();
                            messageHandler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    /*************************柱状图**********************/
    private void renderChart(List<Integer> numberOfFans) {

        // Expects exactly four counts. get(i) throws if the list holds fewer, and any extra
        // entries are ignored.
        List<Column> columns = new ArrayList<Column>();
        List<AxisValue> axisLabels = new ArrayList<>();

        axisLabels.add(new AxisValue(0).setLabel("堂食订单"));
        axisLabels.add(new AxisValue(1).setLabel("外卖订单"));
        axisLabels.add(new AxisValue(2).setLabel("美团订单"));
        axisLabels.add(new AxisValue(3).setLabel("饿了么订单"));
//每个柱子都用SubcolumnValue来表示
//        我们让每个柱子中都包含一个SubcolumnValue的集合，
//        这里我使用的是List<SubcolumnValue>对象，你当然可以在这个柱子中在添加一个SubcolumnValue同样也可以表示他们是在同意坐标中。
        for (int i = 0; i < 4; i++) {
            //但是我们这个集合中是用来表示在该vlues集合在Y轴的数据，如果我们想添加更多的数据量的话，我们只需要创建更多的SubcolumnValue对象，然后存入到该values中
            List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
            // The inner loop runs once, so each column holds a single bar coloured with a darkened
            // version of the given hex colour.
            for (int j = 0; j < 1; ++j) {
                values.add(new SubcolumnValue(numberOfFans.get(i), ChartUtils.darkenColor(Color.parseColor("#81AFED"))));
            }
//主要这个Column对象是用来存放以上包含了values集合的value每次在使用时都要重新创建
            Column column = new Column(values);
            column.setHasLabels(hasLabels);
            column.setHasLabelsOnlyForSelected(hasLabelsOnlyForSelected);

            columns.add(column);
        }
//最后数据和样式都已经准备好了，需要将他们组合成一个ColumnChartData，然后将ColumnChartData赋值到我们最初添加的
// ColumnChartView画布中，这样就完成了整个图表的添加
//设置图表数据
        chartData = new ColumnChartData(columns);
        // A fill ratio of 0.3 makes each bar take about 30 percent of its slot, leaving wide gaps
        // between them.
        chartData.setFillRatio(0.3F);
        // The Axis stored in axisX becomes the left value axis with grid lines. The one in axisY
        // becomes the bottom axis carrying the four source labels.
        Axis axisX = new Axis().setHasLines(true);
        axisX.setMaxLabelChars(5);
        chartData.setAxisYLeft(axisX);
        Axis axisY = new Axis(axisLabels);
        chartData.setAxisXBottom(axisY);
        // The four comparisons leave max holding the largest of the four counts.
        int max=numberOfFans.get(0);
        int a=numberOfFans.get(1);
        int b=numberOfFans.get(2);
        int d=numberOfFans.get(3);
         if(max<a){
            max=a;
        }
        if(max<b){
            max=b;
        }
        if(max<d){
            max=d;
        }
        // 纵轴上限取最大值向上取整到下一个10的倍数，无数据时为100
        if(max>0){
            // max/10 is integer division, so floor has no effect and the top becomes the next
            // multiple of 10. For example, 37 gives 40, while an exact 40 gives 50. A largest
            // count of 0 or less gives 100.
            max=(int)(10*(Math.floor(max/10)+1));
        }else{
            max=100;
        }
        // The data is set first, so the viewport read next reflects the new columns, and only its
        // top is replaced.
        chartView.setColumnChartData(chartData);
        Viewport v = chartView.getCurrentViewport();
        v.top = max;
        // The maximum viewport is widened before the current one is set, so the current viewport
        // is not clipped to an older, smaller maximum.
        chartView.setMaximumViewport(v);
        chartView.setCurrentViewport(v);
    }

    /**
     * Registered in createView. It shows a short toast with the selected value's text, and
     * deselection does nothing.
     */
    private class ChartValueListener implements ColumnChartOnValueSelectListener {
        @Override
        public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
            Toast.makeText(getActivity(), "Selected: " + value, Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onValueDeselected() {
        }
    }

    /**
     * Lazily creates one shared fragment, with no synchronisation, and hands back the same object
     * until onDestroy clears it.
     */
    public static OrderFromFragment3 getInstance() {
        if (instance == null) {
            instance = new OrderFromFragment3();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check keeps a newer cached instance when an older fragment is destroyed.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Uses the calendar view fields from the most recent showDatePicker call, so it must not run
     * before they are assigned.
     */
    private void bindCalendarButtons() {
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthView.showPreviousMonth();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthView.showNextMonth();
            }
        });
        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthView.showToday();
            }
        });
    }

    /**
     * A dialog is created only when none exists. Because hideLoading nulls the field, each
     * showLoading after a hide builds a fresh dialog.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(activity);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    /**
     * Safe to call when no dialog exists, which is why every handler case can call it without
     * checking first.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Only finds views and sets chart options. initData relies on these fields, so it needs this
     * method to have run first.
     */
    @Override
    public View createView() {
        View contentView = View.inflate(activity, R.layout.fragment_order_from, null);
        startDateText = (TextView) contentView.findViewById(R.id.tv_date_back);
        endDateText = (TextView) contentView.findViewById(R.id.tv_date_next);
        centerText = (TextView) contentView.findViewById(R.id.tv_center);
        dateNextIcon = (ImageView) contentView.findViewById(R.id.iv_date_next);
        dateBackIcon = (ImageView) contentView.findViewById(R.id.iv_date_back);
        chartView = (ColumnChartView) contentView.findViewById(R.id.chart);
        totalAmountText = (TextView) contentView.findViewById(R.id.tv_total);
        totalCountText = (TextView) contentView.findViewById(R.id.tv_total_num);
        orderListView = (ListViewForScrollView) contentView.findViewById(R.id.lv_order);
        chartView.setOnValueTouchListener(new ChartValueListener());
        contentLayout = (LinearLayout) contentView.findViewById(R.id.ll_content);
        noDataLayout = (LinearLayout) contentView.findViewById(R.id.no_data);
        chartView.setZoomType(ZoomType.HORIZONTAL);
        return contentView;
    }

    @Override
    public void initData() {
        // prefs is a field not declared here. The handler's code 3 later writes the cleared login
        // values through it.
        prefs = SharedPrefsUtils.getPrefs((activity.getApplicationContext()));
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        accessToken = SharedPrefsUtils.getString(prefs, "TOKEN");
//        初始化日期
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
//        获取今天日期
        endDate = dateFormat.format(new Date());
//        获取今天日期
        Calendar calendar = Calendar.getInstance();
//        今天日期往前推29天，共30天
        calendar.add(Calendar.DAY_OF_MONTH, -(30 - 1));
//        格式化开始日期
        startDate = dateFormat.format(calendar.getTime());
//        将开始时间显示在开始日期按钮上
        startDateText.setText(startDate);
//        将结束时间显示在结束日期按钮上
        endDateText.setText(endDate);
        // The arrow icons next to the dates are hidden, so the range changes only through the
        // labels.
        dateBackIcon.setVisibility(View.GONE);
        dateNextIcon.setVisibility(View.GONE);
        adapter = new OrderFromAdapter(activity);
        orderListView.setAdapter(adapter);
        // The first load, like the picker later, sends values derived from day boundaries of the
        // displayed dates.
        Date startNogly = DateUtils2.parseDate(startDateText.getText().toString());
        Date endNogly = DateUtils2.parseDate(endDateText.getText().toString());
        String startTime = FormatUtils.formatDateTime(FormatUtils.getDayBoundary(startNogly, 0));
        String endTime = FormatUtils.formatDateTime(FormatUtils.getDayBoundary(endNogly, 1));
        // The request is sent before the loading dialog is shown, and one of the handler's cases
        // then hides it.
        requestOrderStats(startTime,endTime);
        showLoading();
        // The date labels get their listeners only after the first request has been sent.
        startDateText.setOnClickListener(this);
        endDateText.setOnClickListener(this);

    }

    /**
     * The start label opens the picker with type 1 and the end label with type 0. Clicks from
     * other views do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_date_back:
                showDatePicker(1);
                break;
            case R.id.tv_date_next:
                showDatePicker(0);
                break;
        }


    }
}

/*
 * Shows a shop's business figures for a date range: totals, per-person and per-order averages, and
 * a two-line chart of receivable and received amounts per day. initData sets a default 30-day
 * range, fills both date labels and posts the first request. Tapping either label opens a calendar
 * popup whose pick rewrites that label and requests again. Each request runs on an OkHttp
 * background thread, parses the reply into businessData and dataList, then sends a code to the
 * handler. The handler updates views, hides the loading dialog, or clears the stored login and
 * opens the login screen.
 */
package com.ixvetor.dianguanjiaphone.fragment;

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

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.LoginActivity;
import com.ixvetor.dianguanjiaphone.bean.BusinessDailyBean;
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

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BusinessDailyFragment4 extends BaseFragment implements View.OnClickListener {


    /**
     * 加载loading
     */
    private LoadingDialog loadingDialog;
    /**
     * Server info text that parseBusinessData stores before sending code 2 or 3; the handler shows
     * it in a toast.
     */
    private String message;

    /**
     * Text of this label is the range start and tvDateNext holds the range end; every request
     * parses both labels back into dates.
     */
    private TextView tvDateBack;
    private TextView tvDateNext;
    private TextView tvCenter;

    LineChart lineChart;

    private TextView saveText;
    private ImageView ivDateNext;
    private ImageView ivDateBack;
    private ListViewForScrollView listView;

    private TextView aveOrderText;
    private TextView orderNumText;


    private String token;

    private SimpleDateFormat dateFormat; // 时间格式
    private String shopId;


    private TextView avePeopleText;
    private TextView peopleNumText;
    private TextView totalText;
    private TextView totalNumText;
    private TextView tvBack;


    /**
     * Last parsed reply; it is written on the network thread and read only after the handler
     * receives code 1.
     */
    private BusinessDailyBean businessData;;


    /**
     * Per-day rows of the last successful reply; position i in this list becomes chart x value i.
     */
    private List<BusinessDailyBean.DataBean> dataList;

    private LinearLayout contentLayout;

    private LinearLayout noDataView;

    /**
     * Shared instance returned by getInstance and cleared in onDestroy.
     */
    private static BusinessDailyFragment4 instance;
    /**
     * Range start used by the x-axis labels; initData and the calendar popup overwrite it, so
     * labels follow the latest picked start.
     */
    private String startDate = "2016-10-1";
    private String endDate = "2016-10-30";
    /**
     * Codes: 0 is a failed or unreadable response, 1 success, 2 a server error with a message, 3 a
     * reply that forces logout. Every branch hides the loading dialog first.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    hideLoading();
                    ToastUtils.showNetworkError(activity);
                    break;
                case 1:
                    hideLoading();
                    contentLayout.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                    if (businessData!=null){


                        // Totals are filled only when the reply has a total block; all its values
                        // arrive as strings.
                        if (businessData.getTotal_data()!=null){
                            totalText.setText(businessData.getTotal_data().getOrder_total());
                            totalNumText.setText(businessData.getTotal_data().getReal_total());
                            tvBack.setText(businessData.getTotal_data().getReal_total());
                            saveText.setText(businessData.getTotal_data().getDiscount_total());
                            orderNumText.setText(businessData.getTotal_data().getOrder_num());
                            peopleNumText.setText(businessData.getTotal_data().getPeople_num());
                            // The per-person average is real_total divided by people_num, so 300
                            // and 4 pass 75 to formatTwoDecimals; a zero count shows "0" instead
                            // of dividing by zero.
                            Double peopleNums = Double.valueOf(businessData.getTotal_data().getPeople_num());
                            if (peopleNums != 0){
                                double realNums =Double.valueOf(businessData.getTotal_data().getReal_total());
                                avePeopleText.setText(FormatUtils.formatTwoDecimals(realNums/ peopleNums)+"");
                            } else {
                                avePeopleText.setText("0");
                            }
                            // Same as the per-person average but divided by order_num, so 300 and
                            // 6 pass 50.
                            Double order = Double.valueOf(businessData.getTotal_data().getOrder_num());
                            if(order != 0){
                                double aveOrder = Double.valueOf(businessData.getTotal_data().getReal_total());
                                aveOrderText.setText(FormatUtils.formatTwoDecimals(aveOrder/order)+"");

                            } else {
                                aveOrderText.setText("0");
                            }
                        }
                        // The chart is built only when per-day rows came back, because
                        // updateChartData walks dataList.
                        if(null!=dataList){
                            setupChart();//这个方法为了画折线图

                        }


                    }

                    break;
                case 2:
                    hideLoading();
                    noDataView.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                    Toast.makeText(activity, message,Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    hideLoading();
                    // Clears the saved token, credentials and shop before jumping to login, so the
                    // next start does not log in again with the rejected session.
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs,"USERNAME","");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(activity, LoginActivity.class,true);

                    Toast.makeText(activity, message,Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /*******
     * 展示日历
     *
     * @param type
     * type = 1 开始日期
     * type = 0 结束日期
     *
     */

    private ImageView ivLeft; // 左键
    private ImageView ivRight; // 右键
    private TextView weekText; // 周
    private TextView dateText; // 日期
    private TextView todayText; // 今天
    private MonthDateView monthDateView; // 日历视图
    /**
     * Type 1 edits the start date and any other value edits the end date. The picked date is
     * written into the matching label and field, and a new request is sent for the range in the
     * two labels.
     */
    private void showCalendarPopup(int type) {
        // Fixed day numbers that the calendar marks as having events.
        List<Integer> list = new ArrayList<Integer>();
        list.add(10);
        list.add(12);
        list.add(15);
        list.add(16);

        View localView = View.inflate(activity, R.layout.layout_calendar, null);

        final PopupWindow popupWindow = new PopupWindow(localView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ivLeft = (ImageView) localView.findViewById(R.id.iv_left);
        ivRight = (ImageView) localView.findViewById(R.id.iv_right);

        monthDateView = (MonthDateView) localView
                .findViewById(R.id.monthDateView);
        dateText = (TextView) localView.findViewById(R.id.date_text);
        weekText = (TextView) localView.findViewById(R.id.week_text);
        todayText = (TextView) localView.findViewById(R.id.tv_today);
        // 绑定控件
        monthDateView.bindTextViews(dateText, weekText);
        // 设置哪一天有事件
        monthDateView.setDaysHasThingList(list);
        // 设置日历上的日期点击监听
        monthDateView.setDateClick(new MonthDateView.OnDateClickListener() {
            @Override
            public void onDateClick() {

                // Month is increased by one when formatted, which makes a zero-based month read as
                // 1 to 12 in the label.
                if (type == 1) {
                    // 开始时间
                    startDate = monthDateView.getmSelYear() + "-"
                            + (monthDateView.getmSelMonth() + 1) + "-"
                            + monthDateView.getmSelDay();

                    tvDateBack.setText(startDate);
                    popupWindow.dismiss();
                    // Both range ends are read from the labels, so the side that was not edited
                    // keeps its previous value. The start is taken with boundary flag 0 and the
                    // end with flag 1. No loading dialog is shown for this request.
                    requestDailyData(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(DateUtils2.parseDate(tvDateBack.getText().toString().trim()), 0)), FormatUtils.formatDateTime(FormatUtils.getDayBoundary(DateUtils2.parseDate(tvDateNext.getText().toString().trim()), 1)));
                } else {
                    // 结束时间
                    endDate = monthDateView.getmSelYear() + "-"
                            + (monthDateView.getmSelMonth() + 1) + "-"
                            + monthDateView.getmSelDay();

                    tvDateNext.setText(endDate);
                    try {

                        // For the end date, a parse or format failure is caught and printed here,
                        // and the popup is still dismissed.
                        requestDailyData(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(DateUtils2.parseDate(tvDateBack.getText().toString().trim()), 0)), FormatUtils.formatDateTime(FormatUtils.getDayBoundary(DateUtils2.parseDate(tvDateNext.getText().toString().trim()), 1)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    popupWindow.dismiss();
                }
            }
        });

        bindCalendarButtons();

        // Focusable and outside-touchable with a background set, so a tap outside the popup closes
        // it.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(WindowManager.LayoutParams.FILL_PARENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.color.backcolorhui));
        popupWindow.setOutsideTouchable(true);
        // 在指定位置显示windowpopup
        popupWindow.showAtLocation(activity.getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);
        // Dims the activity window to 30% while the popup is open; the dismiss listener below sets
        // it back.
        final WindowManager.LayoutParams attributes = activity.getWindow()
                .getAttributes();
        attributes.alpha = 0.3f;
        activity.getWindow().setAttributes(attributes);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Restores full opacity on any dismissal, whether from a date pick or an outside
                // tap.
                attributes.alpha = 1.0f;
                activity.getWindow().setAttributes(attributes);
            }
        });
    }

    /*******
     * 更新日历下面的折线图
     *
     * @param count
     * @param range
     */

    private void updateChartData(int count, float range) {

        // The first series holds order_total per day and the second holds real_total per day, both
        // indexed by list position. Each value must parse as a float; an unparsable value throws.
        ArrayList<Entry> summaryList = new ArrayList<>();

        for (int i = 0; i < dataList.size(); i++) {
            float mult = range / 2;
            float dataPoint = Float.parseFloat(dataList.get(i).getOrder_total());
            summaryList.add(new Entry(i, dataPoint));
        }

        ArrayList<Entry> summaryList2 = new ArrayList<>();

        for (int i = 0; i < dataList.size(); i++) {
            float dataPoint = Float.parseFloat(dataList.get(i).getReal_total());
            summaryList2.add(new Entry(i, dataPoint));
        }


        // When the chart already has data, the two existing sets at index 0 and 1 get new values,
        // which keeps their styling. Otherwise both sets are created.
        if (lineChart.getData() != null &&
                lineChart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
            LineDataSet set2 = (LineDataSet) lineChart.getData().getDataSetByIndex(1);
            set1.setValues(summaryList);
            set2.setValues(summaryList2);
            lineChart.getData().notifyDataChanged();
            lineChart.notifyDataSetChanged();
        } else {

            // Receivable series, plotted against the left axis in holo blue.
            LineDataSet set1 = new LineDataSet(summaryList, "应收");
            set1.setAxisDependency(  YAxis.AxisDependency.LEFT);
            set1.setColor(com.github.mikephil.charting.utils.ColorTemplate.getHoloBlue());
            set1.setCircleColor(Color.rgb(129, 175, 237));
            set1.setLineWidth(2f);
            set1.setCircleRadius(3f);
            set1.setFillAlpha(65);
            set1.setFillColor(com.github.mikephil.charting.utils.ColorTemplate.getHoloBlue());
            set1.setHighLightColor(Color.rgb(129, 175, 237));
            set1.setDrawCircleHole(false);


            LineDataSet set2 = new LineDataSet(summaryList2, "实收");
            // Received series, bound to the right axis, which setupChart hides.
            set2.setAxisDependency(YAxis.AxisDependency.RIGHT);
            set2.setColor(Color.rgb(95, 208, 226));
            set2.setCircleColor(Color.rgb(95, 208, 226));
            set2.setLineWidth(2f);
            set2.setCircleRadius(3f);
            set2.setFillAlpha(65);
            set2.setFillColor(Color.rgb(95, 208, 226));
            set2.setDrawCircleHole(false);
            set2.setHighLightColor(Color.rgb(95, 208, 226));

            // Value text size 0 keeps point values from being drawn on the lines.
            LineData dataS = new LineData(set1, set2);

            dataS.setValueTextColor(Color.GREEN);
            dataS.setValueTextSize(0f);

            lineChart.setData(dataS);
        }

    }


    /*****
     * 解析营业概况
     *
     * @param json
     */
    private void parseBusinessData(String json) {


        Gson gson = new Gson();
        // Malformed JSON, or a reply without a code, throws here; the catch in onResponse turns
        // that into handler code 0.
        businessData = gson.fromJson(json, BusinessDailyBean.class);
        // Code "1" is success and "-3001" sends the logout path; any other code is shown as a
        // server message with the no-data view.
        if (businessData.getCode().equals("1")) {
            dataList = businessData.getData();
            handler.sendEmptyMessage(1);
        } else if(businessData.getCode().equals("-3001")){
            message = businessData.getInfo();
            handler.sendEmptyMessage(3);
        }else {
            message = businessData.getInfo();
            handler.sendEmptyMessage(2);
        }
    }



    /*****
     * 请求营业日报
     *
     */
    private void requestDailyData(String startDate, String endDate) {

        // The current time in milliseconds is sent as "time" and is also signed with the job name,
        // so both must come from this same value.
        String time = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.service-host.example/index/index", new com.squareup.okhttp.FormEncodingBuilder()
                        .add("job", "ixvetor.order.daily")
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token", token)
                        .add("time", time)
                        .add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.order.daily", time))
                        .add("body[shop_id]", shopId)
                        .add("body[date_start]", startDate)
                        .add("body[date_end]", endDate)
                        .add("body[show_type]", "day")
                        .build(),

                new com.squareup.okhttp.Callback() {
                    // Transport failures go to handler code 0, a network-error toast.
                    @Override
                    public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(com.squareup.okhttp.Response response) {

                        // Reading the body and parsing both run on the OkHttp thread; only handler
                        // messages touch the views.
                        try {
                            String json = response.body().string();

                            parseBusinessData(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    /*******
     * 实例化营业日报
     *
     * @return
     */
    public static BusinessDailyFragment4 getInstance() {
        // Lazily creates one shared fragment; onDestroy clears it so the next call builds a fresh
        // one.
        if (instance == null) {
            instance = new BusinessDailyFragment4();
        }
        return instance;
    }

    /*******
     * 绑定日历按钮
     */
    private void bindCalendarButtons() {
        // Needs the popup views that showCalendarPopup has just looked up, so it must run after
        // those lookups. The buttons page the calendar by month or jump to today without closing
        // the popup.
        ivLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                monthDateView.showPreviousMonth();
            }
        });
        ivRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                monthDateView.showNextMonth();
            }
        });


        todayText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                monthDateView.showToday();
            }
        });
    }

    /*******
     * 设置折线图
     */
    private void setupChart() {
        // Runs on every successful reply, so the chart styling is reapplied each time and the data
        // is swapped in by updateChartData.
        lineChart.getDescription().setEnabled(false);
        lineChart.setTouchEnabled(true);
        lineChart.setDragDecelerationFrictionCoef(0.9f);
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);
        lineChart.setDrawGridBackground(false);
        lineChart.setHighlightPerDragEnabled(true);

        lineChart.setPinchZoom(true);
        lineChart.setDrawGridBackground(false);

        lineChart.setBorderColor(Color.parseColor("#eeeeee"));
        // Data is set before the animation and the axis setup, so the 2.5-second x animation plays
        // over the new points.
        updateChartData(20, 30.0f);

        lineChart.animateX(2500);

        Legend legend = lineChart.getLegend();

        legend.setForm(Legend.LegendForm.LINE);
        legend.setTextSize(11f);
        legend.setTextColor(Color.parseColor("#444444"));
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);

        XAxis xl = lineChart.getXAxis();
        xl.setTextSize(11f);
        xl.setTextColor(Color.parseColor("#444444"));
        xl.setGridColor(Color.parseColor("#eeeeee"));
        xl.setDrawGridLines(true);
        xl.setGranularity(1f);
        xl.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
            public int getDecimalDigits() {
                return 0;
            }

            // The label for x value v is the day of month that lies v days after startDate,
            // written with the 号 suffix from the 31-entry table. If startDate fails to parse, the
            // label is empty.
            public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {

                String[] dateStr = new String[31];
                for (int i = 0; i < dateStr.length; i++) {

                    dateStr[i] = (i + 1) + "号";
                }

                Calendar day = Calendar.getInstance();
                try {
                    day.setTime(dateFormat.parse(startDate));
                } catch (java.text.ParseException e) {
                    return "";
                }
                // If startDate is the 28th of a 30-day month and value is 3, the calendar rolls to
                // the 1st and the label is "1号".
                day.add(Calendar.DAY_OF_MONTH, (int) value);
                return dateStr[day.get(Calendar.DAY_OF_MONTH) - 1];
            }
        });
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawAxisLine(false);

        /**左侧y轴**/
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setGridColor(Color.parseColor("#eeeeee"));
        leftAxis.setTextColor(Color.parseColor("#444444"));
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(false);


        YAxis rightAxis = lineChart.getAxisRight();
        // Hides the right axis, although the 实收 series stays bound to it.
        rightAxis.setEnabled(false);

    }
    /**
     * The dialog is created on first use or after hideLoading has dropped it, then shown.
     */
    private void showLoading(){

        if(loadingDialog == null){
            loadingDialog = LoadingDialog.create(activity);
            loadingDialog.setMessage("加载中……");

        }
        loadingDialog.show();
    }
    /**
     * Dismisses the dialog and drops the reference, so repeated hides do nothing and the next show
     * builds a new dialog.
     */
    private void hideLoading(){
        if(loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
    @Override
    public View createView() {
        // Only looks up views. The day arrows are hidden, so the range changes only through the
        // calendar popup.
        View view = View.inflate(activity, R.layout.fragment_business_daily, null);
        tvDateBack = (TextView) view.findViewById(R.id.tv_date_back);
        tvDateNext = (TextView) view.findViewById(R.id.tv_date_next);
        tvCenter = (TextView) view.findViewById(R.id.tv_center);
        ivDateNext = (ImageView) view.findViewById(R.id.iv_date_next);
        ivDateBack = (ImageView) view.findViewById(R.id.iv_date_back);

        lineChart = (LineChart) view.findViewById(R.id.line_chart1);
        totalText = (TextView) view.findViewById(R.id.tv_total);
        totalNumText = (TextView) view.findViewById(R.id.tv_total_num);
        listView = (ListViewForScrollView) view.findViewById(R.id.lv_order);
        tvBack = (TextView) view.findViewById(R.id.tv_back);
        saveText = (TextView) view.findViewById(R.id.tv_save);
        orderNumText = (TextView) view.findViewById(R.id.tv_order_num);
        peopleNumText = (TextView) view.findViewById(R.id.tv_people_num);
        avePeopleText = (TextView) view.findViewById(R.id.tv_ave_people);
        aveOrderText = (TextView) view.findViewById(R.id.tv_ave_order);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
        noDataView = (LinearLayout) view.findViewById(R.id.no_data);
        ivDateBack.setVisibility(View.GONE);
        ivDateNext.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void initData() {

        // Loads the shop id and token that every request sends, then builds the default range and
        // the first request.
        prefs = SharedPrefsUtils.getPrefs(activity.getApplicationContext());
        //商铺id
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        //token
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        //设置结束时间默认为当前时间
        endDate = dateFormat.format(new Date());
        //设置开始时间为一个月前
        Calendar calendar = Calendar.getInstance();
        // Going back 29 days from today gives a 30-day range that counts both ends.
        calendar.add(Calendar.DAY_OF_MONTH, -29);
        startDate = dateFormat.format(calendar.getTime());
        tvDateBack.setText(startDate);
        tvDateNext.setText(endDate);
        /*点击时间*/
        tvDateBack.setOnClickListener(this);
        tvDateNext.setOnClickListener(this);

        // The default range goes through the same label, parse and boundary path that calendar
        // picks use.
        Date startDay = DateUtils2.parseDate(tvDateBack.getText().toString());
        Date endDay = DateUtils2.parseDate(tvDateNext.getText().toString());
        requestDailyData(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(startDay, 0)), FormatUtils.formatDateTime(FormatUtils.getDayBoundary(endDay, 1)));
        // The dialog is shown after the request is posted; hideLoading runs when the handler
        // receives the result.
        showLoading();
    }


    @Override
    public void onClick(View v) {
        // Only the two date labels are registered here: the start label opens the calendar in
        // start mode and the end label opens it in end mode.
        switch (v.getId()) {
            case R.id.tv_date_back:
                showCalendarPopup(1);
                break;
            case R.id.tv_date_next:
                showCalendarPopup(0);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared instance only if it still points at this fragment, so a newer instance
        // is kept.
        if (instance == this) {
            instance = null;
        }
    }
}

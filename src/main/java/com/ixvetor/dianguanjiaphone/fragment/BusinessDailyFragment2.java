/*
 * Shows one month of daily business figures as summary totals and a two-line chart. Every month
 * change (the initial load, the back and next arrows, a picker selection or the picker's
 * current-month shortcut) follows the same path: write the month into dateBackText, reset calendar
 * from that text, work out the last day, show the loading dialog and post an async form request.
 * The OkHttp callback parses the JSON on its own thread, stores the results in fields and sends
 * handler a message code: 0 for network failure, 1 for success, 2 for a server error and 3 for an
 * expired session. The UI is updated only in the handler. initData must run after createView,
 * because it uses the views that createView binds.
 */
package com.ixvetor.dianguanjiaphone.fragment;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.LoginActivity;
import com.ixvetor.dianguanjiaphone.bean.BusinessDailyBean;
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
 * 营业日报Fragment(折线)
 */
public class BusinessDailyFragment2 extends BaseFragment implements View.OnClickListener {
    /**
     * Cached fragment returned by getInstance; onDestroy clears it only when it still points at
     * this object.
     */
    private static BusinessDailyFragment2 instance;
    /**
     * Each request increments this and captures the new value, and callbacks drop their result
     * when the counter has moved on. With quick month taps, only the last requested month reaches
     * the screen. It is volatile because the callbacks read it on OkHttp's thread.
     */
    private volatile int requestSeq;
    private ImageView dateBackButton;
    private TextView dateBackText;
    private ImageView dateNextButton;
    private TextView dateNextText;
    private TextView centerText;
    private TextView totalText;
    private TextView totalNumText;
    private TextView backText;
    private TextView discountText;
    private TextView orderNumText;
    private TextView peopleNumText;
    private TextView avePeopleText;
    private TextView aveOrderText;
    private Calendar calendar;
    private SimpleDateFormat monthFormat;
    /**
     * Number of days in the shown month, used as the day part of date_end.
     */
    private int daysInMonth;
    private ListViewForScrollView orderListView;
    private String token;
    private String shopId;
    private TimePickerView timePicker;

    /**
     * Written by parseResponse on the network thread and read later by the handler on the main
     * thread.
     */
    private BusinessDailyBean dailyBean;
    private List<BusinessDailyBean.DataBean> dailyData;
    private String errorMessage;
    private LoadingDialog loadingDialog;
    private LineChart lineChart;

    /**
     * Every case dismisses the loading dialog first, so each request started with showLoading ends
     * with the dialog closed, whatever the outcome.
     */
    Handler handler = new Handler() {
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
                    if (dailyBean != null) {
                        // 更新UI
                        if (dailyBean.getTotal_data()
                                != null) {
                            // 更新合计的价格//合计
                            totalText.setText(dailyBean.getTotal_data().getOrder_total());
                            // 更新合计的价格//实收
                            totalNumText.setText(dailyBean.getTotal_data().getReal_total());
                            // 更新实收的价格
                            backText.setText(dailyBean.getTotal_data().getReal_total());
                            // 更新优惠的价格
                            discountText.setText(dailyBean.getTotal_data().getDiscount_total());
                            // 更新订单数量
                            orderNumText.setText(dailyBean.getTotal_data().getOrder_num());
                            // 更新用餐人数
                            peopleNumText.setText(dailyBean.getTotal_data().getPeople_num());

                            // 更新人均消费
                            Double peopleNum = Double.valueOf(dailyBean.getTotal_data().getPeople_num());
                            // Guards the division. A Double divided by zero gives Infinity or NaN
                            // rather than throwing, so the zero case is shown as "0". Example:
                            // real_total "300" and people_num "4" give 300 / 4 = 75.0, which
                            // FormatUtils then formats.
                            if (peopleNum != 0) {
                                avePeopleText.setText(FormatUtils.formatTwoDecimals
                                        (Double.valueOf(dailyBean.getTotal_data().getReal_total()) / peopleNum) + "");
                            } else {
                                avePeopleText.setText("0");
                            }

                            // 更新单笔消费
                            Double orderNum = Double.valueOf(dailyBean.getTotal_data().getOrder_num());
                            // Same guard for the average per order. Both totals must be numeric
                            // strings, or Double.valueOf throws NumberFormatException here on the
                            // main thread.
                            if (orderNum != 0) {
                                aveOrderText.setText(FormatUtils.formatTwoDecimals
                                        (Double.valueOf(dailyBean.getTotal_data().getReal_total()) / orderNum) + "");
                            } else {
                                aveOrderText.setText("0");
                            }
                        }
                        // 加载折线图
                        setupChart();
                    }
                    break;
                case 2:
                    hideLoading();
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    hideLoading();
                    // Response code -3001 ends the session. The stored token, credentials, shop
                    // and auto-login flag are cleared before the login screen opens, so a later
                    // start cannot reuse them.
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(activity, LoginActivity.class, true);
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Builds one entry per element of dailyData. x is the list index, and y is order_total for the
     * first line and real_total for the second. Example: order_totals "120", "0", "85.5" give
     * (0,120), (1,0), (2,85.5). dailyData must be non-null, and every value must parse as a float
     * or Float.parseFloat throws.
     */
    private void updateChart(int count, float range) {

        ArrayList<Entry> values1 = new ArrayList<>();
        for (int i = 0; i < dailyData.size(); i++) {
            float halfRange = range / 2;
            float val = Float.parseFloat(dailyData.get(i).getOrder_total());
            values1.add(new Entry(i, val));
        }

        ArrayList<Entry> values2 = new ArrayList<>();
        for (int i = 0; i < dailyData.size(); i++) {
            float val = Float.parseFloat(dailyData.get(i).getReal_total());
            values2.add(new Entry(i, val));
        }

        // On a reload, the chart already holds the two sets created below, at indexes 0 and 1, so
        // only their values are replaced. notifyDataChanged recomputes the data's min and max, and
        // notifyDataSetChanged makes the chart recompute its axes. Without these two calls the
        // chart keeps the old month's bounds.
        if (lineChart.getData() != null &&
                lineChart.getData().getDataSetCount() > 0) {

            LineDataSet set1 = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
            LineDataSet set2 = (LineDataSet) lineChart.getData().getDataSetByIndex(1);
            set1.setValues(values1);
            set2.setValues(values2);
            lineChart.getData().notifyDataChanged();
            lineChart.notifyDataSetChanged();
        } else {

            // Order total line, labelled as receivable in the legend and scaled on the left axis.
            LineDataSet set1 = new LineDataSet(values1, "应收");
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setColor(com.github.mikephil.charting.utils.ColorTemplate.getHoloBlue());
            set1.setCircleColor(Color.rgb(129, 175, 237));
            set1.setLineWidth(2f);
            set1.setCircleRadius(3f);
            set1.setFillAlpha(65);
            set1.setFillColor(com.github.mikephil.charting.utils.ColorTemplate.getHoloBlue());
            set1.setHighLightColor(Color.rgb(129, 175, 237));
            set1.setDrawCircleHole(false);

            LineDataSet set2 = new LineDataSet(values2, "实收");
            // Real total line, labelled as received. It is scaled on the right axis, whose labels
            // setupChart turns off.
            set2.setAxisDependency(YAxis.AxisDependency.RIGHT);
            set2.setColor(Color.rgb(95, 208, 226));
            set2.setCircleColor(Color.rgb(95, 208, 226));
            set2.setLineWidth(2f);
            set2.setCircleRadius(3f);
            set2.setFillAlpha(65);
            set2.setFillColor(Color.rgb(95, 208, 226));
            set2.setDrawCircleHole(false);
            set2.setHighLightColor(Color.rgb(95, 208, 226));

            LineData data = new LineData(set1, set2);
            data.setValueTextColor(Color.GREEN);
            // A text size of 0 keeps per-point value labels from showing, so only the lines and
            // circles are drawn.
            data.setValueTextSize(0f);

            lineChart.setData(data);
        }

    }

    /**
     * Runs on the OkHttp thread. A null body or a missing code throws here, and onResponse turns
     * that into message 0. Code "1" stores the day list for the chart. Code "-3001" and any other
     * code pass the server's info text to the handler through errorMessage.
     */
    private void parseResponse(String json) {

        Gson gson = new Gson();
        dailyBean = gson.fromJson(json, BusinessDailyBean.class);
        if (dailyBean.getCode().equals("1")) {
            dailyData = dailyBean.getData();
            handler.sendEmptyMessage(1);
        } else if (dailyBean.getCode().equals("-3001")) {
            errorMessage = dailyBean.getInfo();
            handler.sendEmptyMessage(3);
        } else {
            errorMessage = dailyBean.getInfo();
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * 请求营业日报数据
     */
    private void requestDailyData(String beginDate, String endDate) {
        // requestDailyData is only called from UI callbacks, all on the main thread, so the
        // increment does not race.
        final int seq = ++requestSeq;
        // The same millisecond string is sent as time and used in the sign, so the two must come
        // from this one value.
        String time = "" + System.currentTimeMillis();
        // The body asks for daily rows between the first and last day of the month. The dates are
        // built as the label text plus "-1" and plus "-" and daysInMonth.
        HttpUtils.postAsync("https://api.shop.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.order.daily")
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", time)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.order.daily", time))
                .add("body[shop_id]", shopId)
                .add("body[date_start]", beginDate)
                .add("body[date_end]", endDate)
                .add("body[show_type]", "day")
                .build()
                , new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // A newer request has started; the stale failure is ignored so it cannot
                        // hide the newer request's result.
                        if (seq != requestSeq) return;
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Response response) {
                        if (seq != requestSeq) return;
                        // Any exception while reading the body or parsing it is reported to the
                        // user as a network error (message 0).
                        try {
                            String s = response.body().string();
                            parseResponse(s);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }
                    }
                });

    }

    /**
     * Lazily creates the shared fragment on first use and returns the same object until it is
     * destroyed.
     */
    public static BusinessDailyFragment2 getInstance() {
        if (instance == null) {
            instance = new BusinessDailyFragment2();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the cache only when it still refers to this fragment, so a newer instance created
        // since then is kept.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Called on every successful load. It reapplies the styling, loads the data through
     * updateChart and replays the 2.5-second x animation each time.
     */
    private void setupChart() {

        lineChart.getDescription().setEnabled(false);

        // enable touch gestures
        lineChart.setTouchEnabled(true);
        // Friction near 1 lets a fling keep scrolling longer before it stops.
        lineChart.setDragDecelerationFrictionCoef(0.9f);

        // enable scaling and dragging
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);
        lineChart.setDrawGridBackground(false);
        lineChart.setHighlightPerDragEnabled(true);
        // if disabled, scaling can be done on x- and y-axis separately
        lineChart.setPinchZoom(true);


        lineChart.setDrawGridBackground(false);
        lineChart.setBorderColor(Color.parseColor("#eeeeee"));

        // add data
        updateChart(20, 30f);

        // The legend is configured after this point because, as the next comment notes, it only
        // exists once data is set.
        lineChart.animateX(2500);

        // get the legend (only possible after setting data)
        Legend l = lineChart.getLegend();

        // modify the legend ...
        l.setForm(Legend.LegendForm.LINE);
        l.setTextSize(11f);
        l.setTextColor(Color.parseColor("#444444"));
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setTextSize(11f);
        xAxis.setTextColor(Color.parseColor("#444444"));
        xAxis.setGridColor(Color.parseColor("#eeeeee"));
        xAxis.setDrawGridLines(true);
        // Granularity 1 keeps x labels on whole indexes, so each label maps to one day.
        xAxis.setGranularity(1f);
        // Turns an x index into a day label: index 0 is day 1 and index 30 is day 31. This assumes
        // dailyData holds one row per day, starting at the first of the month.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public int getDecimalDigits() {
                return 0;
            }

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // 参数是0-30，对应天数的1-31；
                String[] days = new String[31];
                for (int i = 0; i < days.length; i++) {
                    days[i] = i + 1 + "号";
                }
                // The cast truncates, so a value of 4.0 gives days[4] = "5号". Values outside 0–30
                // fall outside the 31-entry array, which is rebuilt on every call.
                return days[(int) value];
            }
        });
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setGridColor(Color.parseColor("#eeeeee"));
        leftAxis.setTextColor(Color.parseColor("#444444"));
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(false);

        YAxis rightAxis = lineChart.getAxisRight();
        // With the right axis off, only the left axis shows labels and grid lines.
        rightAxis.setEnabled(false);
    }

    /**
     * Called when the picker confirms a month. The month is written to the label and then parsed
     * back into calendar, so the arrow buttons step from the picked month. For a 30-day month, the
     * label "yyyy-MM" gives the range "yyyy-MM-1" to "yyyy-MM-30".
     */
    private TimePickerView.OnTimeSelectListener listener = new TimePickerView.OnTimeSelectListener() {
        @Override
        public void onTimeSelect(Date date, View v) {
            dateBackText.setText(FormatUtils.formatMonth(date));
            showLoading();
            Date date1 = DateUtils2.parseMonth(dateBackText.getText().toString());
            calendar.setTime(date1);
            int month = calendar.get(Calendar.MONTH) + 1;
            int year = calendar.get(Calendar.YEAR);
            daysInMonth = DateUtils2.getDaysInMonth(year, month);
            requestDailyData(dateBackText.getText().toString().trim() + "-1",
                    dateBackText.getText().toString().trim() + "-" + daysInMonth);
        }
    };

    /**
     * Built once in initData. The selectable range runs from startDate up to today, so the picker
     * cannot choose a future month. The custom layout supplies confirm, cancel and current-month
     * controls.
     */
    private void setupTimePicker() {
        final Calendar today = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so 0 here means January.
        startDate.set(2000, 0, 1);
        timePicker
                = new TimePickerView.Builder(activity, listener)
                .setSubmitColor(Color.parseColor("#EC3F53")) //确定按钮文字颜色
                .setBgColor(Color.WHITE) //确定按钮的背景色
                .setTitleColor(Color.parseColor("#444444"))//标题文字颜色
                .setDate(today)
                .setRangDate(startDate, today)
                .setLayoutRes(R.layout.dialog_day_time_select, new com.bigkoo.pickerview.listener.CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                        final TextView dateText = (TextView) v.findViewById(R.id.tv_date);
                        final TextView tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
                        tvConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes the selected month to listener.onTimeSelect.
                                timePicker.returnData();
                            }
                        });
                        tv_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                timePicker.dismiss();
                            }
                        });
                        // Jumps back to the month of today. today was captured when the picker was
                        // built, so this is the month at setup time, not at the moment of the tap.
                        dateText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dateBackText.setText(FormatUtils.formatMonth(today.getTime()));
                                timePicker.dismiss();
                                Date date1 = DateUtils2.parseMonth(dateBackText.getText().toString());
                                calendar.setTime(date1);
                                showLoading();
                                int month = calendar.get(Calendar.MONTH) + 1;
                                int year = calendar.get(Calendar.YEAR);
                                daysInMonth = DateUtils2.getDaysInMonth(year, month);
                                requestDailyData(dateBackText.getText().toString().trim() + "-1",
                                        dateBackText.getText().toString().trim() + "-" + daysInMonth);
                            }
                        });
                    }
                })
                .setType(TimePickerView.Type.YEAR_MONTH)
                .build();
    }

    /**
     * Creates the dialog lazily and reuses it while it is open. Repeated calls before hideLoading
     * show the same dialog.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(activity);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    /**
     * Dismisses the dialog and drops it, so the next showLoading builds a new one.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Inflates the layout and binds the views. The centre text and the next-date label are hidden,
     * leaving a single month label between the arrows.
     */
    @Override
    public View createView() {
        View view = View.inflate(activity, R.layout.fragment_business_daily, null);
        dateNextText = (TextView) view.findViewById(R.id.tv_date_next);
        centerText = (TextView) view.findViewById(R.id.tv_center);
        dateBackText = (TextView) view.findViewById(R.id.tv_date_back);
        dateNextButton = (ImageView) view.findViewById(R.id.iv_date_next);
        dateBackButton = (ImageView) view.findViewById(R.id.iv_date_back);
        lineChart = (LineChart) view.findViewById(R.id.line_chart1);

        totalText = (TextView) view.findViewById(R.id.tv_total);
        totalNumText = (TextView) view.findViewById(R.id.tv_total_num);
        orderListView = (ListViewForScrollView) view.findViewById(R.id.lv_order);

        backText = (TextView) view.findViewById(R.id.tv_back);
        discountText = (TextView) view.findViewById(R.id.tv_save);
        orderNumText = (TextView) view.findViewById(R.id.tv_order_num);
        peopleNumText = (TextView) view.findViewById(R.id.tv_people_num);
        avePeopleText = (TextView) view.findViewById(R.id.tv_ave_people);
        aveOrderText = (TextView) view.findViewById(R.id.tv_ave_order);

        centerText.setVisibility(View.GONE);
        dateNextText.setVisibility(View.GONE);
        return view;
    }

    /**
     * Reads the shop id and token from preferences before any request, since requestDailyData
     * sends both. It then shows the current month and loads it.
     */
    @Override
    public void initData() {
        // 初始化Preference对象
        prefs = SharedPrefsUtils.getPrefs(activity.getApplicationContext());
        // 获取当前门店对象
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        // 获取令牌
        token = SharedPrefsUtils.getString(prefs, "TOKEN");

        // 初始化时间选择器
        setupTimePicker();

        // 设置当前时间
        calendar = Calendar.getInstance();
        // The arrow handlers also format with this "yyyy-MM" pattern, and the label text is parsed
        // back with DateUtils2.parseMonth.
        monthFormat = new SimpleDateFormat("yyyy-MM");
        String nowDate = monthFormat.format(calendar.getTime());
        dateBackText.setText(nowDate);
        // 设置日期选择监听
        dateBackText.setOnClickListener(this);
        dateBackButton.setOnClickListener(this);
        dateNextButton.setOnClickListener(this);
        // 显示加载提示
        showLoading();
        // Calendar.MONTH is zero-based, so the next line adds 1 before asking DateUtils2 for the
        // length of the month.
        Date date = DateUtils2.parseMonth(dateBackText.getText().toString());
        calendar.setTime(date);
        int month = calendar.get(Calendar.MONTH) + 1;
        // 当前月一共有多少天
        daysInMonth = DateUtils2.getDaysInMonth(calendar.get(Calendar.YEAR), month);
        // 请求数据
        requestDailyData(dateBackText.getText().toString().trim() + "-1",
                dateBackText.getText().toString().trim() + "-" + daysInMonth);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the month label opens the month picker; the arrows change the month
            // directly.
            case R.id.tv_date_back:
                timePicker.show();
                break;
            case R.id.iv_date_back:
                // 日期减去一个月
                calendar.add(Calendar.MONTH, -1);
                String beforeDate = monthFormat.format(calendar.getTime());
                dateBackText.setText(beforeDate);

                // Re-parses the label so that calendar, the label and the requested range all
                // describe the same month.
                Date date = DateUtils2.parseMonth(dateBackText.getText().toString());
                calendar.setTime(date);
                showLoading();
                int month = calendar.get(Calendar.MONTH) + 1;
                daysInMonth = DateUtils2.getDaysInMonth(calendar.get(Calendar.YEAR), month);
                requestDailyData(dateBackText.getText().toString().trim() + "-1",
                        dateBackText.getText().toString().trim() + "-" + daysInMonth);
                break;
            case R.id.iv_date_next:
                // 日期加上一个月
                calendar.add(Calendar.MONTH, 1);
                String nextDate = monthFormat.format(calendar.getTime());
                dateBackText.setText(nextDate);

                Date date2 = DateUtils2.parseMonth(dateBackText.getText().toString());
                calendar.setTime(date2);
                showLoading();
                int month2 = calendar.get(Calendar.MONTH) + 1;
                // Recomputes the month length for the new month before the request, so date_end
                // matches it. Example: the label for a 31-day month ends the range at "-31".
                daysInMonth = DateUtils2.getDaysInMonth(calendar.get(Calendar.YEAR), month2);
                requestDailyData(dateBackText.getText().toString().trim() + "-1",
                        dateBackText.getText().toString().trim() + "-" + daysInMonth);
                break;
        }
    }
}

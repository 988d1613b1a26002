/*
 * Shows one shop's sales for a Monday-to-Sunday week as summary figures and a two-line chart. Two
 * Calendars hold the week, which is sent as a date range in a signed form POST; the reply is
 * parsed on the network thread. parseResponse stores the result in fields and posts a code to the
 * Handler: 0 for network or read/parse failure, 1 for success, 2 for a server error and 3 for an
 * expired login. The Handler then updates views on its own thread. The arrow clicks move the week
 * by seven days and request again, and requestSeq makes callbacks from older requests return
 * without posting anything.
 */
package com.ixvetor.dianguanjiaphone.fragment;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BusinessDailyFragment3 extends BaseFragment implements View.OnClickListener{
    /**
     * Created lazily by showLoading and set back to null by dismissLoading, so each show after a
     * dismiss builds a new dialog.
     */
    private LoadingDialog loadingDialog;

    //    日期
    private TextView dateStartText;
    private TextView dateEndText;
    private TextView centerText;

    //    控制日期的增减
    private Calendar startCalendar;
    /**
     * Kept six days after startCalendar; the two are always moved by the same amount, so the
     * window stays Monday to Sunday.
     */
    private Calendar endCalendar;
    private ImageView dateNextImage;
    private ImageView dateBackImage;

    //线性图
    LineChart lineChart;

    //    图下方的数据　总计数据
    private TextView totalText;
    //  合计
    private TextView totalNumText;
    //    实收
    private TextView realTotalText;
    //    折扣
    private TextView discountTotalText;
    //    订单数
    private TextView orderNumText;
    //  客流量
    private TextView peopleNumText;
    //    平均人均消费
    private TextView averagePeopleText;
    //    平均订单消费
    private TextView averageOrderText;
    //    订单　列表
    private ListViewForScrollView orderListView;

    /**
     * shopId and token are read from prefs in initData and sent with every request, so initData
     * must run before any requestData call.
     */
    private String shopId;
    private String token;
    /**
     * Written by parseResponse on the OkHttp callback thread, then read by the Handler in case 1.
     */
    private BusinessDailyBean dailyBean;

    /**
     * Filled from the server's info text just before message 2 or 3 is sent; both cases show it in
     * a Toast.
     */
    private String errorMessage;
    //  每日营业数据集合
    private List<BusinessDailyBean.DataBean> dailyList;
    /**
     * 解析响应数据
     *
     * @param string
     */
    private void parseResponse(String string) {
        // Runs on the callback thread inside onResponse's try block. Malformed JSON, or a null
        // code that makes equals throw, therefore ends up as message 0 rather than 2.
        Gson gson = new Gson();
        dailyBean = gson.fromJson(string, BusinessDailyBean.class);
        if (dailyBean.getCode().equals("1")) {
            // One entry per day. Each entry's list position becomes its x value in setChartData.
            dailyList = dailyBean.getData();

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
     * Made with the no-argument constructor, so it uses the Looper of the thread that constructs
     * the fragment; all view updates below run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Covers both a transport failure from onFailure and any exception thrown while
                // reading or parsing the body.
                case 0: //请求失败
                    dismissLoading();

                    ToastUtils.showNetworkError(activity);
                    break;
                case 1: //成功
                    dismissLoading();
                    if (dailyBean != null) {
                        if (dailyBean.getTotal_data() != null) {
                            // The summary strings go straight into the TextViews. The three
                            // numeric fields below must also parse as numbers, and that parsing
                            // happens on this thread, outside the try in onResponse.
                            totalText.setText(dailyBean.getTotal_data().getOrder_total());
                            totalNumText.setText(dailyBean.getTotal_data().getReal_total());
                            realTotalText.setText(dailyBean.getTotal_data().getReal_total());
                            discountTotalText.setText(dailyBean.getTotal_data().getDiscount_total());
                            orderNumText.setText(dailyBean.getTotal_data().getOrder_num());
                            peopleNumText.setText(dailyBean.getTotal_data().getPeople_num());
                            // Average spend per customer is real_total / people_num, e.g. 300 / 8
                            // = 37.5, shown through formatTwoDecimals; a count of zero shows "0"
                            // instead of dividing.
                            Double rnum = Double.valueOf(dailyBean.getTotal_data().getPeople_num());
                            if (rnum != 0) {
                                averagePeopleText.setText("" + FormatUtils.formatTwoDecimals(Double.valueOf(Double.valueOf(dailyBean.getTotal_data().getReal_total()) / rnum)));
                            } else {
                                averagePeopleText.setText("0");
                            }
                            // Average spend per order is real_total / order_num, e.g. 300 / 4 =
                            // 75, with the same zero guard as above.
                            Double donum = Double.valueOf(dailyBean.getTotal_data().getOrder_num());
                            if (donum != 0) {
                                averageOrderText.setText("" + FormatUtils.formatTwoDecimals(Double.valueOf(Double.valueOf(dailyBean.getTotal_data().getReal_total()) / donum)));
                            } else {
                                averageOrderText.setText("0");
                            }
                        }
                        // The chart is built only when the reply carried a day list, because
                        // setupChart and setChartData read dailyList directly.
                        if (dailyList != null) {
                            setupChart();
                        }
                    }
                    break;
                case 2:
                    dismissLoading();
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                    break;
                case 3: //登录失效，清除登录信息并返回登录页
                    dismissLoading();
                    // Clears the token, saved username and password, and shop, and turns off
                    // auto-login before going to the login screen, so the next launch does not
                    // reuse the expired session.
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(activity, LoginActivity.class, true);
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds two series from dailyList with x = list index and y = the parsed string, e.g. seven
     * days give x from 0 to 6. The first series is order_total and the second is real_total. The
     * first load creates both styled sets; later loads only swap their values.
     */
    private void setChartData(int count, float range) {
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        for (int i = 0; i < dailyList.size(); i++) {
            float val = (float) (range / 2);
            float y = Float.parseFloat(dailyList.get(i).getOrder_total());
            yVals1.add(new Entry(i, y));
        }

        ArrayList<Entry> yVals2 = new ArrayList<Entry>();
        for (int i = 0; i < dailyList.size(); i++) {
            float y = Float.parseFloat(dailyList.get(i).getReal_total());
            yVals2.add(new Entry(i, y));
        }

        // From the second successful load on, this branch runs. Index 1 exists because the else
        // branch always creates both sets together in one LineData.
        if (lineChart.getData() != null &&
                lineChart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
            LineDataSet set2 = (LineDataSet) lineChart.getData().getDataSetByIndex(1);
            set1.setValues(yVals1);
            set2.setValues(yVals2);
            // The LineData recomputes its min and max and the chart recalculates its axes, so the
            // new week's values are scaled correctly when redrawn.
            lineChart.getData().notifyDataChanged();
            lineChart.notifyDataSetChanged();
        } else {
            LineDataSet set1 = new LineDataSet(yVals1, "应收");
            // The expected-total line is tied to the left axis and the received line to the right
            // axis, so each is scaled against its own axis range.
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setColor(com.github.mikephil.charting.utils.ColorTemplate.getHoloBlue());
            set1.setCircleColor(Color.rgb(129, 175, 237));
            set1.setLineWidth(2.0f);
            set1.setCircleRadius(3.0f);
            set1.setFillAlpha(65);
            set1.setFillColor(com.github.mikephil.charting.utils.ColorTemplate.getHoloBlue());
            set1.setHighLightColor(Color.rgb(129, 175, 237));
            set1.setDrawCircleHole(false);

            LineDataSet set2 = new LineDataSet(yVals2, "实收");
            set2.setAxisDependency(YAxis.AxisDependency.RIGHT);
            set2.setColor(Color.rgb(95, 208, 226));
            set2.setCircleColor(Color.rgb(95, 208, 226));
            set2.setLineWidth(2.0f);
            set2.setCircleRadius(3.0f);
            set2.setFillAlpha(65);
            set2.setFillColor(Color.rgb(95, 208, 226));
            set2.setDrawCircleHole(false);
            set2.setHighLightColor(Color.rgb(95, 208, 226));

            LineData data = new LineData(set1, set2);
            data.setValueTextColor(Color.GREEN);
            data.setValueTextSize(0f);

            lineChart.setData(data);
        }
    }

    /**
     * getInstance hands out this one fragment until onDestroy clears it; the next call then
     * creates a new one.
     */
    private static BusinessDailyFragment3 instance;
    /**
     * Incremented on the main thread and read on OkHttp threads, hence volatile. For example, two
     * quick taps give seq 2 and 3, and when reply 2 arrives requestSeq is already 3, so it is
     * dropped.
     */
    private volatile int requestSeq;

    public static BusinessDailyFragment3 getInstance() {
        if (instance == null) {
            instance = new BusinessDailyFragment3();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the cache only when this object is the cached one, so destroying some other copy
        // leaves the live instance in place.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public View createView() {
        // Binds every view reference that initData, onClick and the Handler write to, so these
        // must be set before data is loaded.
        View view = View.inflate(activity, R.layout.fragment_business_daily, null);
        dateStartText = (TextView) view.findViewById(R.id.tv_date_back);
        dateEndText = (TextView) view.findViewById(R.id.tv_date_next);
        centerText = (TextView) view.findViewById(R.id.tv_center);
        dateNextImage = (ImageView) view.findViewById(R.id.iv_date_next);
        dateBackImage = (ImageView) view.findViewById(R.id.iv_date_back);
        lineChart = (LineChart) view.findViewById(R.id.line_chart1);
        totalText = (TextView) view.findViewById(R.id.tv_total);
        totalNumText = (TextView) view.findViewById(R.id.tv_total_num);
        orderListView = (ListViewForScrollView) view.findViewById(R.id.lv_order);
        realTotalText = (TextView) view.findViewById(R.id.tv_back);
        discountTotalText = (TextView) view.findViewById(R.id.tv_save);
        orderNumText = (TextView) view.findViewById(R.id.tv_order_num);
        peopleNumText = (TextView) view.findViewById(R.id.tv_people_num);
        averagePeopleText = (TextView) view.findViewById(R.id.tv_ave_people);
        averageOrderText = (TextView) view.findViewById(R.id.tv_ave_order);
        return view;
    }

    @Override
    public void initData() {
        // prefs is the inherited field that case 3 of the Handler later uses to clear the login
        // data.
        prefs = SharedPrefsUtils.getPrefs(activity.getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        //        日期从周一开始
        startCalendar = Calendar.getInstance();
        // With Monday as the first day of the week, setting DAY_OF_WEEK to 2 (Calendar.MONDAY)
        // moves to this week's Monday. A Sunday therefore goes back six days, not forward one.
        startCalendar.setFirstDayOfWeek(Calendar.MONDAY);
        startCalendar.set(Calendar.DAY_OF_WEEK, 2);
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);

        endCalendar = Calendar.getInstance();
        endCalendar.setFirstDayOfWeek(Calendar.MONDAY);
        endCalendar.set(Calendar.DAY_OF_WEEK, 2);
        endCalendar.set(Calendar.HOUR_OF_DAY, 0);
        endCalendar.set(Calendar.MINUTE, 0);
        endCalendar.set(Calendar.SECOND, 0);
        // The end is the Sunday six days later, e.g. a start on day 10 gives an end on day 16.
        // DAY_OF_MONTH addition rolls into the next month when needed.
        endCalendar.add(Calendar.DAY_OF_MONTH, 6);

        dateStartText.setText(FormatUtils.formatDate(startCalendar.getTime()));
        dateEndText.setText(FormatUtils.formatDate(endCalendar.getTime()));

        dateBackImage.setOnClickListener(this);
        dateNextImage.setOnClickListener(this);

        // The range is taken back from the displayed text, so the request matches what the user
        // sees. The first day is passed with flag 0 and the last with flag 1, then both are
        // formatted as date-time strings for date_start and date_end.
        Date start = DateUtils2.parseDate(dateStartText.getText().toString());
        Date end = DateUtils2.parseDate(dateEndText.getText().toString());
        requestData(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(start, 0)),
                FormatUtils.formatDateTime(FormatUtils.getDayBoundary(end, 1)));

        // Called after requestData, but the dismiss message goes through the Handler's queue, so
        // it cannot run until this method has returned and the dialog is showing.
        showLoading();
    }

    /**
     * 请求网络的数据
     */
    private void requestData(String start, String end) {
        // Captures this request's number so its callbacks can tell whether a newer request has
        // been issued since.
        final int seq = ++requestSeq;
        // The same millisecond timestamp is sent as time and passed to Md5Utils.sign with the job
        // name, so the two values must match.
        String time = "" + System.currentTimeMillis();
        // Business parameters use bracketed body[...] keys next to the auth fields, and show_type
        // "day" asks for data grouped per day.
        HttpUtils.postAsync("https://api.store-service.example/index/index", new com.squareup.okhttp.FormEncodingBuilder()
                .add("job", "ixvetor.order.daily")
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", time)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.order.daily", time))
                .add("body[shop_id]", shopId)
                .add("body[date_start]", start)
                .add("body[date_end]", end)
                .add("body[show_type]", "day")
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A stale failure is ignored, so it cannot hide the dialog or show an error meant
                // for the current request.
                if (seq != requestSeq) return;
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                // A stale reply is dropped before parsing, so it cannot overwrite dailyBean or
                // dailyList with another week's data.
                if (seq != requestSeq) return;
                try {
                    // Reads the whole body on the callback thread. An exception from reading it or
                    // from parseResponse becomes message 0.
                    String string = response.body().string();
                    parseResponse(string);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Runs on every successful load, so each week change reapplies the chart settings and replays
     * the animation over the new entries.
     */
    private void setupChart() {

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
        // The data is set before animateX and before the axis formatter, so the animation and the
        // labels apply to the current week's entries.
        setChartData(20, 30);
        lineChart.animateX(2500);
        Legend l = lineChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTextSize(11f);
        l.setTextColor(Color.parseColor("#444444"));
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);

        XAxis x = lineChart.getXAxis();
        x.setTextSize(11f);
        x.setTextColor(Color.parseColor("#444444"));
        x.setGridColor(Color.parseColor("#eeeeee"));
        x.setDrawGridLines(true);
        // x values are list positions, so position 0 is the Monday that starts the window. The
        // array covers positions 0 to 6, one label per day of the seven-day range.
        x.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String mDays[] = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
                return mDays[(int) value];
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setDrawAxisLine(false);

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setGridColor(Color.parseColor("#eeeeee"));
        leftAxis.setTextColor(Color.parseColor("#444444"));
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(false);
        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // Both arrows move the window by a whole week, then rebuild the request range and show the
        // loading dialog, as initData does.
        switch (v.getId()) {
            case R.id.iv_date_back: {
                // Both calendars move back seven days, e.g. days 10 to 16 become 3 to 9, so the
                // start stays a Monday.
                startCalendar.add(Calendar.DAY_OF_MONTH, -7);
                endCalendar.add(Calendar.DAY_OF_MONTH, -7);
                dateStartText.setText(FormatUtils.formatDate(startCalendar.getTime()));
                dateEndText.setText(FormatUtils.formatDate(endCalendar.getTime()));
                Date start = DateUtils2.parseDate(dateStartText.getText().toString());
                Date end = DateUtils2.parseDate(dateEndText.getText().toString());
                requestData(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(start, 0)),
                        FormatUtils.formatDateTime(FormatUtils.getDayBoundary(end, 1)));
                showLoading();
            }
            break;
            case R.id.iv_date_next: {
                // Both calendars move forward seven days; DAY_OF_MONTH addition carries the date
                // across month and year ends.
                startCalendar.add(Calendar.DAY_OF_MONTH, 7);
                endCalendar.add(Calendar.DAY_OF_MONTH, 7);
                dateStartText.setText(FormatUtils.formatDate(startCalendar.getTime()));
                dateEndText.setText(FormatUtils.formatDate(endCalendar.getTime()));
                Date start = DateUtils2.parseDate(dateStartText.getText().toString());
                Date end = DateUtils2.parseDate(dateEndText.getText().toString());
                requestData(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(start, 0)),
                        FormatUtils.formatDateTime(FormatUtils.getDayBoundary(end, 1)));
                showLoading();
            }
            break;
        }
    }

    private void showLoading() {
        // Reuses a dialog that is still open, so repeated clicks before a reply do not stack
        // several dialogs.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(activity);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Set to null so the next showLoading builds a fresh dialog and a second dismiss does
            // nothing.
            loadingDialog = null;
        }
    }
}

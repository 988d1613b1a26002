/*
 * Shows one day's business report for the stored shop: it sends a signed form POST for the chosen
 * day, parses the JSON reply on the HTTP callback thread, and hands a message code to a
 * main-thread Handler that fills the totals, computes averages and draws a two-line chart. The day
 * can be changed in several ways: picking a date, pressing the picker's today button, or tapping
 * the back and next arrows. Each of these updates tvDate and calendar and starts a new request.
 * The fields businessDailyBean, dataList and message are written by the callback thread and then
 * read by the Handler. requestSeq makes sure that only the latest request's reply is acted on.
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
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

//营业日报-fragment
public class BusinessDailyFragment extends BaseFragment implements View.OnClickListener {
    private ImageView ivDateBack;
    private ImageView ivDateNext;
    private TextView tvDate;
    private TextView tvDateNext;
    private TextView tvCenter;

    private TimePickerView timePicker;

    /**
     * The day currently shown; the arrows move it by one day and the picker overwrites it, so the
     * next arrow tap starts from the picked day.
     */
    private Calendar calendar;

    private TextView tvTotal;
    private TextView tvTotalNum;
    private LineChart lineChart;
    private TextView tvBack;
    private TextView tvSave;
    private TextView tvOrderNum;
    private TextView tvPeopleNum;
    private TextView tvAvePeople;   //人均消费
    private TextView tvAveOrder;   //单均消费
    private ListViewForScrollView listView;

    private String token;
    private String shopId;
    private LoadingDialog loadingDialog;

    private boolean isLoading=false;
    /**
     * Replaced on every parsed reply on the callback thread, then read by the Handler on the main
     * thread after message 1.
     */
    private BusinessDailyBean businessDailyBean;
    /**
     * Server info text shown by the Handler for codes 2 and 3; it is set before the message is
     * sent, so the Handler sees the matching text.
     */
    private String message;
    /**
     * Hourly rows drawn by setChartData; it is only replaced on a success reply, so after an error
     * it still holds the last good day.
     */
    private List<BusinessDailyBean.DataBean> dataList;

    private static BusinessDailyFragment instance;
    /**
     * Bumped by each requestData call; callbacks compare their captured value against it, so only
     * the newest request reaches the Handler.
     */
    private volatile int requestSeq;

    private boolean dataLoaded = false;
    private boolean needRefresh = true;
    private boolean needReload = true;


    /**
     * Returns the same cached fragment until onDestroy clears it, so callers share one instance
     * and its state.
     */
    public static BusinessDailyFragment getInstance() {
        if (instance == null) {
            instance = new BusinessDailyFragment();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the cached instance clears the slot, so destroying an older fragment does not drop
        // a newer one.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public View createView() {
        View view = View.inflate(activity, R.layout.fragment_business_daily, null);

        // The date label uses the tv_date_back id, which is why onClick opens the picker for that
        // id.
        tvDate = (TextView) view.findViewById(R.id.tv_date_back);
        tvDateNext = (TextView) view.findViewById(R.id.tv_date_next);
        tvCenter = (TextView) view.findViewById(R.id.tv_center);
        ivDateNext = (ImageView) view.findViewById(R.id.iv_date_next);
        ivDateBack = (ImageView) view.findViewById(R.id.iv_date_back);
        lineChart = (LineChart) view.findViewById(R.id.line_chart1);
        tvTotal = (TextView) view.findViewById(R.id.tv_total);
        tvTotalNum = (TextView) view.findViewById(R.id.tv_total_num);
        listView = (ListViewForScrollView) view.findViewById(R.id.lv_order);
        tvBack = (TextView) view.findViewById(R.id.tv_back);
        tvSave = (TextView) view.findViewById(R.id.tv_save);
        tvOrderNum = (TextView) view.findViewById(R.id.tv_order_num);
        tvPeopleNum = (TextView) view.findViewById(R.id.tv_people_num);
        tvAvePeople = (TextView) view.findViewById(R.id.tv_ave_people);
        tvAveOrder = (TextView) view.findViewById(R.id.tv_ave_order);

        // Only the single date label is used in this screen, so the center and second-date views
        // stay hidden.
        tvCenter.setVisibility(View.GONE);
        tvDateNext.setVisibility(View.GONE);

        return view;

    }

    @Override
    public void initData() {
        // Shop id and token are copied once here, and every later request uses these copies.
        prefs = SharedPrefsUtils.getPrefs(activity.getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");

        //时间选择器
        calendar = Calendar.getInstance();
        // The screen starts on today's date, taken from the device clock.
        tvDate.setText(FormatUtils.formatDate(calendar.getTime()));
        initTimePicker();
        tvDate.setOnClickListener(this);
        ivDateBack.setOnClickListener(this);
        ivDateNext.setOnClickListener(this);

        // The date is re-read from the formatted label, so the request covers the calendar day
        // shown rather than the exact current time; boundaries 0 and 1 become date_start and
        // date_end.
        Date date = DateUtils2.parseDate(tvDate.getText().toString());
        requestData(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date, 0)), FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date, 1)));
        // The reply is delivered through the Handler on this thread, so hideLoading cannot run
        // before this show, even though it is called after the request starts.
        showLoading();

    }

    /**
     * Created without a looper argument, so it runs on the thread that builds the fragment. Codes:
     * 1 success, 0 network or parse failure, 2 server error with text, 3 login expired.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    hideLoading();
                    //更新UI
                    if (businessDailyBean != null) {
                        if (businessDailyBean.getTotal_data() != null) {
                            //总数据
                            tvTotal.setText(businessDailyBean.getTotal_data().getOrder_total());
                            tvTotalNum.setText(businessDailyBean.getTotal_data().getReal_total());
                            tvBack.setText(businessDailyBean.getTotal_data().getReal_total());
                            tvSave.setText(businessDailyBean.getTotal_data().getDiscount_total());
                            tvOrderNum.setText(businessDailyBean.getTotal_data().getOrder_num());
                            tvPeopleNum.setText(businessDailyBean.getTotal_data().getPeople_num());
                            //人均消费判断
                            Double people_num = Double.valueOf(businessDailyBean.getTotal_data().getPeople_num());
                            if (people_num != 0) {
                                Double avePeople = Double.valueOf(businessDailyBean.getTotal_data().getReal_total()) / people_num;
                                tvAvePeople.setText(FormatUtils.formatTwoDecimals(avePeople) + "");
                            } else {
                                tvAvePeople.setText("0");
                            }
                            //单均消费判断
                            Double order_num = Double.valueOf(businessDailyBean.getTotal_data().getOrder_num());
                            // Same rule per order: real_total "300" with order_num "6" gives 50.0,
                            // and zero orders shows "0".
                            if (order_num != 0) {
                                Double aveOrder = Double.valueOf(businessDailyBean.getTotal_data().getReal_total()) / order_num;
                                tvAveOrder.setText(FormatUtils.formatTwoDecimals(aveOrder) + "");
                            } else {
                                tvAveOrder.setText("0");
                            }
                        }
                        // The chart is redrawn whenever a bean exists, even when total_data is
                        // missing, so it relies on dataList from the same success reply.
                        initChart();
                    }
                    break;
                case 0:
                    //网络失败的提示
                    hideLoading();
                    ToastUtils.showNetworkError(activity);
                    break;
                case 2:
                    hideLoading();
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    //登录失效，弹土司并跳转到登录界面
                {
                    // An expired login wipes the stored token, credentials, shop id and name, and
                    // turns off auto-login. It then opens LoginActivity, so the next start cannot
                    // reuse the old session.
                    hideLoading();
                    //SharedPrefsUtil保存默认值
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    //自动登录
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    //账号
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    //密码
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(activity, LoginActivity.class, true);
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    break;
                }

            }
        }
    };


    private void requestData(String date_start, String date_end) {
        // Captured per call so the callbacks below can tell whether a newer request has replaced
        // this one.
        final int seq = ++requestSeq;

        // One timestamp feeds both the time field and the signature, so they must come from the
        // same value.
        String time = System.currentTimeMillis() + "";
        com.squareup.okhttp.RequestBody requestBody = new com.squareup.okhttp.FormEncodingBuilder()
                .add("job", "ixvetor.order.daily")//接口路径
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)//网络验证
                .add("time", time)
                .add("version", "1.0")//接口版本
                .add("sign", Md5Utils.sign("ixvetor.order.daily", time))//签名字符串
                .add("body[shop_id]", shopId)
                .add("body[date_start]", date_start)
                .add("body[date_end]", date_end)
                .add("body[show_type]", "hour").build();

        HttpUtils.postAsync("https://api.shop-service.example/index/index", requestBody, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                // A stale failure is ignored so it cannot hide the loading dialog or show an error
                // for a newer request.
                if (seq != requestSeq) return;
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) {
                if (seq != requestSeq) return;
                try {
                    // Reading the body or parsing it can throw; any exception becomes message 0,
                    // so the user sees the network error toast.
                    String response_string = response.body().string();
                    parseResponse(response_string);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });

    }

    private void parseResponse(String response_string) {
        Gson gson = new Gson();
        // Gson returns null for an empty body, and the getCode call then throws into onResponse's
        // catch.
        businessDailyBean = gson.fromJson(response_string, BusinessDailyBean.class);

        // This runs on the HTTP callback thread, so it only stores results and signals the
        // handler. Code "1" is success and "-3001" means the login expired. Any exception thrown
        // here, such as from a body that is not JSON or has no code, is caught in onResponse,
        // which then sends message 0.
        if (businessDailyBean.getCode().equals("1")) {
            dataList = businessDailyBean.getData();
            handler.sendEmptyMessage(1);

        } else if (businessDailyBean.getCode().equals("-3001")) {
            //登录失效，发送消息给主线程
            message = businessDailyBean.getInfo();
            handler.sendEmptyMessage(3);
        } else {
            message = businessDailyBean.getInfo();
            handler.sendEmptyMessage(2);
        }
    }


    /**
     * 初始化折线图
     */
    private void initChart() {
        // The chart is reconfigured on every successful load; the styling calls repeat the same
        // values, so running them again is harmless.
        lineChart.getDescription().setEnabled(false);

        // enable touch gestures
        lineChart.setTouchEnabled(true);

        // enable scaling and dragging
        lineChart.setDragDecelerationFrictionCoef(0.9f);
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);
        lineChart.setDrawGridBackground(false);
        lineChart.setHighlightPerDragEnabled(true);
        lineChart.setPinchZoom(true);
        lineChart.setDrawGridBackground(false);
        lineChart.setBorderColor(Color.parseColor("#eeeeee"));

        // Data is set before animateX so the animation runs over the new values.
        setChartData(20, 30);

        lineChart.animateX(2500);

        // get the legend
        Legend l = lineChart.getLegend();
        // The legend shows line markers for the two series labels, placed outside the chart at its
        // top right.
        l.setForm(Legend.LegendForm.LINE);
        l.setTextSize(11f);
        l.setTextColor(Color.parseColor("#444444"));
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);

        XAxis xAxis;
        {   // // X-Axis Style // //
            xAxis = lineChart.getXAxis();
            xAxis.setTextSize(11f);
            xAxis.setTextColor(Color.parseColor("#444444"));
            xAxis.setGridColor(Color.parseColor("#eeeeee"));
            xAxis.setDrawGridLines(true);
            // X labels sit under the chart; the x values are the row indexes from setChartData,
            // not hours.
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawAxisLine(false);
        }

        YAxis leftAxis;
        {   // // Y-Axis Style // //
            leftAxis = lineChart.getAxisLeft();
            leftAxis.setGridColor(Color.parseColor("#eeeeee"));
            leftAxis.setTextColor(Color.parseColor("#444444"));
            leftAxis.setDrawGridLines(true);
            leftAxis.setDrawAxisLine(false);
        }

        YAxis rightAxis = lineChart.getAxisRight();
        // Only the left axis labels are drawn; the second series is still assigned to the right
        // axis in setChartData.
        rightAxis.setEnabled(false);

    }

    /**
     * 设置折线图数据
     */
    private void setChartData(int count, float range) {

        // 应收  LEFT
        ArrayList<Entry> yVals = new ArrayList<Entry>();

        // Each row becomes a point at x = its index with y = order_total, so rows "10", "25.5",
        // "0" give (0,10), (1,25.5), (2,0). dataList must be non-null and every value numeric.
        for (int i = 0; i < dataList.size(); i++) {
            float half = range / 2f;
            float val = Float.parseFloat(dataList.get(i).getOrder_total());//set data
            yVals.add(new Entry(i, val));
        }

        // 实收  RIGHT
        ArrayList<Entry> yVals2 = new ArrayList<Entry>();

        for (int i = 0; i < dataList.size(); i++) {
            // The second series uses real_total with the same x indexes, so both lines line up row
            // by row.
            float val = Float.parseFloat(dataList.get(i).getReal_total());//set data
            yVals2.add(new Entry(i, val));
        }

        // After the first load the two existing sets are reused: only their values are swapped and
        // the chart is notified, so the styling below is applied just once.
        if (lineChart.getData() != null &&
                ((com.github.mikephil.charting.data.LineData) lineChart.getData()).getDataSetCount() > 0) {
            LineDataSet set = (LineDataSet) ((com.github.mikephil.charting.data.LineData) lineChart.getData()).getDataSetByIndex(0);
            // Index 1 exists because the else branch always builds both sets together.
            LineDataSet set2 = (LineDataSet) ((com.github.mikephil.charting.data.LineData) lineChart.getData()).getDataSetByIndex(1);
            set.setValues(yVals);
            set2.setValues(yVals2);
            ((com.github.mikephil.charting.data.LineData) lineChart.getData()).notifyDataChanged();
            lineChart.notifyDataSetChanged();
        } else {
            LineDataSet set;

            set = new LineDataSet(yVals, "应收");
            set.setAxisDependency(YAxis.AxisDependency.LEFT);
            set.setColor(com.github.mikephil.charting.utils.ColorTemplate.getHoloBlue());
            set.setCircleColor(Color.rgb(129, 175, 237));
            set.setLineWidth(2f);
            set.setCircleRadius(3f);
            // Fill alpha is on a 0–255 scale, so 65 is a light tint.
            set.setFillAlpha(65);
            set.setFillColor(com.github.mikephil.charting.utils.ColorTemplate.getHoloBlue());
            set.setHighLightColor(Color.rgb(129, 175, 237));
            set.setDrawCircleHole(false);

            LineDataSet set2;

            set2 = new LineDataSet(yVals2, "实收");
            set2.setAxisDependency(YAxis.AxisDependency.RIGHT);
            set2.setColor(Color.rgb(95, 208, 226));
            set2.setCircleColor(Color.rgb(95, 208, 226));
            set2.setLineWidth(2f);
            set2.setCircleRadius(3f);
            set2.setFillAlpha(65);
            set2.setFillColor(Color.rgb(95, 208, 226));
            set2.setDrawCircleHole(false);
            set2.setHighLightColor(Color.rgb(95, 208, 226));

            // create a data object with the datasets
            com.github.mikephil.charting.data.LineData data = new com.github.mikephil.charting.data.LineData(set, set2);
            data.setValueTextColor(Color.GREEN);
            // A text size of 0 keeps per-point value labels out of view.
            data.setValueTextSize(0f);

            // set data
            lineChart.setData(data);
        }
    }


    /**
     * 初始化时间选择器
     */
    private void initTimePicker() {
        // now is fixed when the picker is built; it limits the selectable range and drives the
        // today button.
        final Calendar now = Calendar.getInstance();
        final Calendar mindate = Calendar.getInstance();
        // Month 0 is January in Calendar, so the earliest pickable day is 1 January 2000.
        mindate.set(2000, 0, 1);

        timePicker = new TimePickerView.Builder(activity, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View view) {

                // The picked date goes through the same format-and-parse step as initData, and
                // calendar is synced so the arrows continue from the picked day.
                tvDate.setText(FormatUtils.formatDate(date));
                Date date1 = DateUtils2.parseDate(tvDate.getText().toString());
                calendar.setTime(date1);
                requestData(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date1, 0)), FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date1, 1)));
                showLoading();
            }
        }).setSubmitColor(Color.parseColor("#EC3F53")).setBgColor(Color.WHITE).setTitleColor(Color.parseColor("#444444")).setDate(now).setRangDate(mindate, now)
                .setLayoutRes(R.layout.dialog_day_time_select, new com.bigkoo.pickerview.listener.CustomListener() {
                    @Override
                    public void customLayout(View view) {
                        final TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
                        final TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
                        final TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

                        tv_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // returnData passes the wheel's date to onTimeSelect, which
                                // reloads the report.
                                timePicker.returnData();
                            }
                        });

                        tv_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Cancel only closes the picker; the shown date and data stay as
                                // they were.
                                timePicker.dismiss();
                            }
                        });

                        tv_date.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The today button uses the now captured at build time, so it
                                // jumps to the day the picker was created on.
                                tvDate.setText(FormatUtils.formatDate(now.getTime()));
                                Date date2 = DateUtils2.parseDate(tvDate.getText().toString());
                                calendar.setTime(date2);
                                requestData(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date2, 0)), FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date2, 1)));
                                showLoading();
                                // Unlike confirm, this path loads directly and then closes the
                                // picker itself.
                                timePicker.dismiss();
                            }
                        });
                    }
                }).setType(TimePickerView.Type.YEAR_MONTH_DAY).build();

    }

    /**
     * 显示等待dialog
     */
    private void showLoading() {
        // A new dialog is created after each hideLoading, because hide drops the reference.
        if (loadingDialog == null) {

            loadingDialog = LoadingDialog.create(activity);
            loadingDialog.setMessage("加载中……");

        }
        loadingDialog.show();
    }

    /**
     * 隐藏等待dialog
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field lets a later showLoading create a fresh dialog instead of reusing
            // a dismissed one.
            loadingDialog = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_date_back:
                timePicker.show();
                break;
            case R.id.iv_date_back:
                //选择前一天的数据
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                tvDate.setText(FormatUtils.formatDate(calendar.getTime()));
                showLoading();
                // The label is re-parsed like the other paths, so the request covers the whole
                // shown day.
                Date date3 = DateUtils2.parseDate(tvDate.getText().toString());
                requestData(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date3, 0)), FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date3, 1)));
                break;
            case R.id.iv_date_next:
                //选择后一天的数据
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                tvDate.setText(FormatUtils.formatDate(calendar.getTime()));
                showLoading();
                Date date4 = DateUtils2.parseDate(tvDate.getText().toString());
                requestData(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date4, 0)), FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date4, 1)));
                break;
        }

    }
}

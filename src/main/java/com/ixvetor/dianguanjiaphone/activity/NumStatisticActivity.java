/*
 * Displays member statistics for a date range: registration and recharge totals, a per-day list
 * and a two-line chart. On create it sets the range to the last 30 days, today plus the 29 days
 * before, turns the dates into query bounds and calls queryStatistics, which posts a signed form
 * request. The OkHttp callback runs off the main thread, so parseResponse only decodes the JSON
 * and hands the outcome to the handler as a message. The handler then updates the views, rebuilds
 * the chart point lists and hides the loading dialog. Picking a date in the calendar popup reruns
 * the same query with the new range.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.NumStaticAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.NumStaticBean;
import com.ixvetor.dianguanjiaphone.ui.ListViewForScrollView;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.ui.MonthDateView;
import com.ixvetor.dianguanjiaphone.utils.FormatUtils;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class NumStatisticActivity extends BaseActivity implements View.OnClickListener{
    private TextView titleView;
    private ImageView backView;

    private TextView timeStartView;
    private TextView timeEndView;

    private boolean showStartDate = true;
    private boolean showEndDate = true;

    private LineChartView chartView;
    private TextView rechargeView;
    private TextView registerView;

    /**
     * Displayed range in yyyy-MM-dd form. initDates replaces both values before any request, and
     * each calendar pick rewrites one of them.
     */
    private String startDate = "2016-10-1";
    private String endDate = "2016-10-30";

    private LinearLayout titleBtnLayout;


    int counterA = 0;
    int counterB = 0;
    int counterC = 0;


    /**
     * True while the chart is hidden. The arrow click flips it, and the handler reads it after
     * each redraw to decide whether the chart is shown.
     */
    private boolean analysisExpanded = true;
    private ImageView analysisArrow;

    private String token;
    /**
     * VIP 列表
     */
    private ListViewForScrollView vipListView;
    private SharedPreferences prefs;
    /**
     * 开始时间与结束时间布局
     */
    private RelativeLayout salesTime1Layout;
    private RelativeLayout salesTime2Layout;

    /**
     * Chart buffers shared by the handler and drawChart. The handler clears all three before each
     * refill, and index i in each list refers to the same day.
     */
    private List<PointValue> registerPoints = new ArrayList<>();
    private List<PointValue> rechargePoints = new ArrayList<>();
    private List<AxisValue> axisLabels = new ArrayList<>();

    NumStaticAdapter adapter;
    List<NumStaticBean.DataBean.RegisterRechargeDayListBean> registerList;


    //日历翻页按钮
    private ImageView prevMonthButton;
    private ImageView nextMonthButton;

    //日历控件
    private MonthDateView monthDateView;
    private TextView dateText;
    private TextView weekText;
    private TextView todayButton;

    /**
     * 日期格式化器
     */
    private SimpleDateFormat dateFormat;

    /**
     * Created on demand by showLoading and set back to null by hideLoading, so a show after a hide
     * always builds a fresh dialog.
     */
    private LoadingDialog loadingDialog;

    /**
     * Day-boundary strings sent as date_start and date_end. They are derived from startDate and
     * endDate with FormatUtils.getDayBoundary, using flag 0 for the start and 1 for the end.
     */
    private String queryStartDate = "2016-10-1";
    private String queryEndDate = "2016-10-30";

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        timeStartView = (TextView) findViewById(R.id.tv_time1);
        timeEndView = (TextView) findViewById(R.id.tv_time2);
        backView = (ImageView) findViewById(R.id.im_back);
        rechargeView = (TextView) findViewById(R.id.tv_rechargd);
        registerView = (TextView) findViewById(R.id.tv_register);
        vipListView = (ListViewForScrollView) findViewById(R.id.lv_vip);
        analysisArrow = (ImageView) findViewById(R.id.open_analysis);
        chartView = (LineChartView) findViewById(R.id.line_chart);
        salesTime1Layout = (RelativeLayout) findViewById(R.id.rl_sales_time1);
        salesTime2Layout = (RelativeLayout) findViewById(R.id.rl_sales_time2);

        // The chart stays hidden until data arrives and the user expands the analysis section.
        chartView.setVisibility(View.GONE);
        titleView.setText("会员统计");
        analysisArrow.setOnClickListener(this);
        backView.setOnClickListener(this);

        salesTime1Layout.setOnClickListener(this);
        salesTime2Layout.setOnClickListener(this);

        // Starts empty; the handler replaces it with the server's day list on every successful
        // response.
        registerList = new ArrayList<>();
        adapter = new NumStaticAdapter(this);
        vipListView.setAdapter(adapter);

        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleBtnLayout.setOnClickListener(this);

    }

    /**
     * 弹出日历,并设置相关事件
     * int target 开始时间与结束时间
     */
    private void showCalendarPopup(final int target) {
        final View contentView;
        contentView = View.inflate(this,R.layout.layout_calendar,null);

        //初始化PopupWindow
        final PopupWindow popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,   WindowManager.LayoutParams.WRAP_CONTENT);


        // A fixed list of day numbers passed to setDaysHasThingList; it does not depend on the
        // fetched data.
        List<Integer> list = new ArrayList<Integer>();
        list.add(10);
        list.add(12);
        list.add(15);
        list.add(16);

        prevMonthButton = (ImageView) contentView.findViewById(R.id.iv_left);
        nextMonthButton = (ImageView) contentView.findViewById(R.id.iv_right);
        monthDateView = (MonthDateView) contentView.findViewById(R.id.monthDateView);
        dateText = (TextView) contentView.findViewById(R.id.date_text);
        weekText = (TextView) contentView.findViewById(R.id.week_text);
        todayButton = (TextView) contentView.findViewById(R.id.tv_today);
        monthDateView.bindTextViews(dateText, weekText);
        monthDateView.setDaysHasThingList(list);
        monthDateView.setDateClick(new MonthDateView.OnDateClickListener() {
            @Override
            public void onDateClick() {
                // target 1 edits the start date and any other value edits the end date. Both
                // branches recompute both query bounds, because the request always carries the
                // full range.
                if (target == 1) {
                    // Adds one to the selected month value and uses no zero padding, e.g. month
                    // value 2 and day 5 give year-3-5. The yyyy-MM-dd parser still reads this,
                    // because SimpleDateFormat accepts single-digit fields.
                    startDate = monthDateView.getmSelYear() + "-" + (monthDateView.getmSelMonth() + 1) + "-" + monthDateView.getmSelDay();
                    timeStartView.setText(startDate);
                    popupWindow.dismiss();
                    try {
                        // If parsing fails, the exception is only logged; the query is skipped and
                        // the previous data stays on screen.
                        queryStartDate = FormatUtils.formatDateTime(FormatUtils.getDayBoundary(dateFormat.parse(startDate), 0));
                        queryEndDate = FormatUtils.formatDateTime(FormatUtils.getDayBoundary(dateFormat.parse(endDate), 1));
                        queryStatistics(queryStartDate, queryEndDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    endDate = monthDateView.getmSelYear() + "-" + (monthDateView.getmSelMonth() + 1) + "-" + monthDateView.getmSelDay();
                    timeEndView.setText(endDate);
                    try {
                        queryStartDate = FormatUtils.formatDateTime(FormatUtils.getDayBoundary(dateFormat.parse(startDate), 0));
                        queryEndDate = FormatUtils.formatDateTime(FormatUtils.getDayBoundary(dateFormat.parse(endDate), 1));
                        queryStatistics(queryStartDate, queryEndDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    popupWindow.dismiss();
                }
            }
        });
        // Must follow the lookups above, since it attaches listeners to the month buttons and the
        // today button found there.
        bindCalendarListeners();
        // Being focusable, with a background drawable set and outside touches allowed, the popup
        // closes on a tap outside it or on the back key; either way the dismiss listener below
        // runs.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(WindowManager.LayoutParams.FILL_PARENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.backcolorhui));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // 当弹出Popupwindow时，背景变半透明
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.3f;
        getWindow().setAttributes(params);
        // 设置Popupwindow关闭监听，当Popupwindow关闭，背景恢复1f
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * 设置两条折线的数据点
     */
    private void setChartPoints(int[] points, float[] points1) {
        // Each x value is the array index, so both lines share x positions with the labels from
        // setAxisLabels. Points are appended, so callers must clear the lists first, as the
        // handler does.
        for (int i = 0; i < points.length; i++) {
            PointValue pointValue = new PointValue(i, points[i]);
            registerPoints.add(pointValue);
        }

        for (int i = 0; i < points1.length; i++) {
            PointValue pointValue = new PointValue(i, points1[i]);
            rechargePoints.add(pointValue);
        }

    }

    /**
     * 设置坐标
     */
    private void setAxisLabels(String[] lables) {
        Log.i("*****", lables.toString());
        // Label j is attached to x value j, which lines it up with the point at the same index.
        for (int j = 0; j < lables.length; j++) {
            AxisValue av = new AxisValue(j).setLabel(lables[j]);
            axisLabels.add(av);
        }
    }

    /**
     * 初始化日期
     */
    private void initDates() {
        // This formatter formats the dates shown on screen and parses them back before each query;
        // the calendar popup relies on it being set here.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        endDate = dateFormat.format(new Date());
        Calendar calendar = Calendar.getInstance();
        // Going back 29 days gives an inclusive 30-day range ending today, e.g. if today is day 30
        // of a month, the start is day 1.
        calendar.add(Calendar.DAY_OF_MONTH, -29);
        startDate = dateFormat.format(calendar.getTime());
        timeStartView.setText(startDate);
        timeEndView.setText(endDate);
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        // Only this first query shows the loading dialog; the handler hides it on both the data
        // message and the error message.
        showLoading();
        try {
            queryStartDate = FormatUtils.formatDateTime(FormatUtils.getDayBoundary(dateFormat.parse(startDate), 0));
            queryEndDate = FormatUtils.formatDateTime(FormatUtils.getDayBoundary(dateFormat.parse(endDate), 1));
            queryStatistics(queryStartDate, queryEndDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void parseResponse(String s) {
        Log.i("****", s);
        Gson gson = new Gson();
        NumStaticBean numStaticBean = gson.fromJson(s, NumStaticBean.class);

        // The message is obtained up front but sent only for codes 1 and -1.
        Message msg = handler.obtainMessage();

        // Code 1 carries the data, -3001 triggers re-login and -1 carries a server error text. A
        // null bean or code throws here, and the caller's catch turns that into a parse-failure
        // message.
        if (numStaticBean.getCode().equals("1")) {
            msg.what = 2;
            msg.obj = numStaticBean.getData();
            handler.sendMessage(msg);
        } else if (numStaticBean.getCode().equals("-3001")) {
            // 提示信息须在消息处理前设置好
            message = numStaticBean.getInfo();
            handler.sendEmptyMessage(5);
        } else if (numStaticBean.getCode().equals("-1")) {
            msg.what = 4;
            msg.obj = numStaticBean.getInfo();
            handler.sendMessage(msg);
        }

    }

    /**
     * Called by showCalendarPopup after the popup views are looked up. Each button only moves the
     * calendar display and does not change the chosen dates.
     */
    private void bindCalendarListeners() {

        prevMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthDateView.showPreviousMonth();
            }
        });
        nextMonthButton.setOnClickListener(new View.OnClickListener() {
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

    /**
     * 绘制图表
     */
    private void drawChart() {
        //注册量
        Line line = new Line(registerPoints).setColor(Color.parseColor("#FFCD41"));
        // The register count line and the recharge total line get different colors. Both are built
        // from the point lists as they are when drawChart is called.
        Line line2 = new Line(rechargePoints).setColor(Color.parseColor("#EC3F53"));
        List<Line> lines = new ArrayList<>();
        line.setShape(ValueShape.CIRCLE);
        // Cubic smoothing, with a label and a circle point drawn on every value.
        line.setCubic(true);
        line.setFilled(false);
        line.setHasLabels(true);
        line.setHasLines(true);
        line.setHasPoints(true);
        line.setPointRadius(5);
        //充值量
        line2.setShape(ValueShape.CIRCLE);
        line2.setCubic(true);
        line2.setFilled(false);
        line2.setHasLabels(true);
        line2.setHasLines(true);
        line2.setHasPoints(true);
        line2.setPointRadius(5);

        lines.add(line);
        lines.add(line2);
        LineChartData data = new LineChartData();
        data.setLines(lines);

        //坐标轴

        Axis axisX = new Axis();  //X轴

        axisX.setHasTiltedLabels(false);
        axisX.setName("日期");
        axisX.setTextSize(12);

        axisX.setMaxLabelChars(3);
        axisX.setValues(axisLabels);
        data.setAxisXBottom(axisX);//把X轴设置到Data里
        data.setAxisYLeft(new Axis());  //Y轴,不设置名字

        chartView.setInteractive(true);
        // Horizontal zoom up to 2x, plus horizontal scrolling, lets the user move across the whole
        // range while the viewport set below starts narrow.
        chartView.setZoomType(ZoomType.HORIZONTAL);
        chartView.setMaxZoom((float) 2);
        chartView.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        chartView.setLineChartData(data);
        chartView.setVisibility(View.VISIBLE);
        //以最大视口为基础，当前视口只显示横轴0到7的范围
        Viewport port = new Viewport(chartView.getMaximumViewport());
        port.left = 0;
        port.right = 7;
        chartView.setCurrentViewport(port);
    }

    /**
     * 显示加载
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    /**
     * 隐藏加载
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there. It handles what
     * 2 (data in obj), 4 (error text in obj) and 5 (session expired, text in the message field).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    NumStaticBean.DataBean result = (NumStaticBean.DataBean) msg.obj;
                    rechargeView.setText(result.getRecharge());
                    registerView.setText(result.getRegister());
                    // The list view gets the new day list before the chart is rebuilt.
                    registerList = result.getRegister_recharge_day_list();
                    adapter.setItems(registerList);
                    adapter.notifyDataSetChanged();
                    //清空上次的数据
                    axisLabels.clear();
                    registerPoints.clear();
                    rechargePoints.clear();
                    List<NumStaticBean.DataBean.RegisterRechargeDayListBean> beanList = result.getRegister_recharge_day_list();
                    if (beanList != null) {
                        // Parallel arrays indexed by day. Register counts are parsed as integers
                        // and recharge totals as floats, e.g. the strings 3 and 120.5 become 3 and
                        // 120.5f.
                        int[] registerCount = new int[beanList.size()];
                        float[] rechargeTotal = new float[beanList.size()];
                        String[] axisLabels = new String[beanList.size()];
                        for (int i = 0; i < beanList.size(); i++) {
                            registerCount[i] = Integer.valueOf(beanList.get(i).getRegister());
                            rechargeTotal[i] = Float.valueOf(beanList.get(i).getRecharge());
                            axisLabels[i] = formatDayLabel(beanList.get(i).getDay());
                        }
                        setAxisLabels(axisLabels);
                        setChartPoints(registerCount, rechargeTotal);
                    }
                    // drawChart runs even when the day list is null and then draws no points. Its
                    // VISIBLE setting is overridden by the next line, so the chart follows the
                    // collapsed state.
                    drawChart();
                    chartView.setVisibility(analysisExpanded ? View.GONE : View.VISIBLE);
                    hideLoading();
                    break;
                case 5:
                    // Clears the stored session and login fields, then sends the user to the login
                    // screen and shows the server's info text.
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");// 用户令牌
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);// 自动登录
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");// 用户名
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");// 用户密码
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");// 门店编号
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");// 门店名称
                    Jump.toActivity(NumStatisticActivity.this, LoginActivity.class, true);
                    Toast.makeText(NumStatisticActivity.this, message, Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    hideLoading();
                    // One specific server text about the maximum query range is replaced with a
                    // fuller message. Any other text, including the local network-failure and
                    // parse-failure texts, is shown as it is.
                    if (((String) msg.obj).equals("最大查询区间为30天")) {
                        Toast.makeText(NumStatisticActivity.this,"日期查询错误，最大查询区间为30天",Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(NumStatisticActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };
    /**
     * Written by parseResponse on the network thread just before message 5 is sent, and read by
     * the handler for the toast.
     */
    private String message;

    /**
     * 日期数据格式化处理
     *
     * @param day
     * @return
     */
    public String formatDayLabel(String day) {
        // Returns the last five characters, e.g. a yyyy-MM-dd day gives MM-dd. The day must have
        // at least five characters, or substring throws.
        int len = day.length();
        return day.substring(len - 5, len);
    }

    /**
     * 会员日期统计公用
     *
     * @param queryStartDate
     * @param queryEndDate
     */
    public void queryStatistics(String queryStartDate, String queryEndDate) {
        // The same millisecond timestamp is sent as time and fed to Md5Utils.sign together with
        // the job name, so both fields must come from one value.
        String timestamp = "" + System.currentTimeMillis();
        HttpUtils.postAsync("https://api.backend.example/index/index",
                new FormEncodingBuilder()
                        .add("job", "ixvetor.member.count")
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token", token)
                        .add("time", timestamp)
                        .add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.member.count", timestamp))
                        .add("methods", "register,recharge,register_recharge_day_list")
                        .add("date_start", queryStartDate)
                        .add("date_end", queryEndDate)
                        .build(), new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        Log.i("*******", "failure");
                        // On network failure, message 4 shows the error text and hides the loading
                        // dialog.
                        handler.obtainMessage(4, "网络请求失败").sendToTarget();
                    }

                    @Override
                    public void onResponse(Response response) {
                        Log.i("*******", "sucess");
                        try {
                            String results = response.body().string();
                            // Any exception while reading the body or parsing it is reported as a
                            // parse failure through message 4.
                            parseResponse(results);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.obtainMessage(4, "数据解析失败").sendToTarget();
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_sales_time1:
                showCalendarPopup(1);
                break;
            case R.id.rl_sales_time2:
                showCalendarPopup(2);
                break;
            case R.id.open_analysis:
                // analysisExpanded true means the chart is currently hidden, so this branch
                // rotates the arrow and shows the chart.
                if (analysisExpanded) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.arrow_rotate);
                    animation.setInterpolator(new LinearInterpolator());
                    // The second setFillAfter call fixes the value at true, so the arrow keeps the
                    // animation's end rotation.
                    animation.setFillAfter(!animation.getFillAfter());
                    animation.setFillAfter(true);
                    analysisArrow.startAnimation(animation);
                    chartView.setVisibility(View.VISIBLE);
                    analysisExpanded = false;
                } else {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.arrow_rotate_recover);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setFillAfter(!animation.getFillAfter());
                    animation.setFillAfter(true);
                    analysisArrow.startAnimation(animation);
                    chartView.setVisibility(View.GONE);
                    analysisExpanded = true;
                }
                break;
            // Both the title button area and the back icon close the screen.
            case R.id.title_btn_layout:
                finish();
                break;
            case R.id.im_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_num_statistic);
        MyApplication.getInstance().addActivity(this);
        // initViews must come first, because initDates writes to the time text views and starts a
        // query whose result the handler writes into chartView and the adapter.
        initViews();
        initDates();
    }
}

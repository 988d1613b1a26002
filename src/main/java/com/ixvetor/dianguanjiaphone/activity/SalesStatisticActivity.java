/*
 * Shows a shop's sales totals for a date range, with a per-day list and a collapsible two-line
 * chart. On create, initData sets a default range ending today, reads the token and shop id from
 * shared preferences, and posts the query through requestStatistic. The network callback hands the
 * JSON to handleResponse, which turns the server's result code into a message for messageHandler;
 * only that handler touches the views. The date popup from showDatePicker updates startDate or
 * endDate, and picking an end date runs the query again. The countPoints, amountPoints and
 * axisLabels lists are rebuilt on each successful reply and then read by drawChart.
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
import android.view.ViewGroup;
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
import com.ixvetor.dianguanjiaphone.adapter.SalesStaticAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.SalesStaticBean;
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

public class SalesStatisticActivity extends BaseActivity implements View.OnClickListener{
    private TextView titleText,totalAllText,numBackText,totalBackText,totalDiscountText,numValidText,totalValidText;
    private ImageView backButton;
    private ListViewForScrollView orderList;
    private  String token;
    private RelativeLayout startTimeLayout,endTimeLayout;
    private TextView startTimeText,endTimeText;
    private ImageView openArrow;
    private LineChartView chart;
    /**
     * True means the chart is hidden. onClick flips it, and the success branch of messageHandler
     * reads it so a reload keeps whatever the arrow last set.
     */
    private boolean chartCollapsed = true;
    /**
     * These three lists are index-aligned: entry i of each belongs to the i-th day of the last
     * reply, and all three are cleared before being refilled.
     */
    private List<PointValue> countPoints = new ArrayList<>();
    private List<PointValue> amountPoints = new ArrayList<>();
    private List<AxisValue> axisLabels = new ArrayList<>();
    private boolean initialized = true;
    /**
     * The pattern is yyyy-MM-dd, and parsing ignores padding, so unpadded strings like those built
     * by the picker, such as a month "10" and day "1", still parse.
     */
    private SimpleDateFormat dateFormat;
    private String startDate = "2016-10-1";
    private String endDate = "2016-10-30";
    private SharedPreferences prefs;
    private String shopId;
    /**
     * These hold the formatted range bounds that are actually sent to the server, derived from
     * startDate and endDate.
     */
    private String queryStart = "2016-10-1";
    private String queryEnd = "2016-10-30";
    private LoadingDialog loadingDialog;
    private SalesStaticAdapter adapter;
    private LinearLayout titleBtnLayout;
    private String errorInfo;
    private ImageView nextMonthButton;
    private ImageView prevMonthButton;
    private TextView dateText;
    private TextView weekText;
    private TextView todayText;
    private MonthDateView monthView;
    int nums=0;
    int timeFlag = 0;
    int pageIndex = 0;
    private final int retryLimit = 3;
    private void initViews()
    {
        titleText =(TextView)findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.im_back);
        totalAllText = (TextView)findViewById(R.id.tv_total_all);
        numBackText=(TextView)findViewById(R.id.tv_num_back);
        totalBackText=(TextView)findViewById(R.id.tv_charge_back);
        totalDiscountText=(TextView)findViewById(R.id.tv_total_discount);
        numValidText=(TextView)findViewById(R.id.tv_num_valid);
        totalValidText=(TextView)findViewById(R.id.tv_total_valid);
        orderList=(ListViewForScrollView)findViewById(R.id.rl_order_count);
        startTimeLayout = (RelativeLayout)findViewById(R.id.rl_sales_time1);
        endTimeLayout = (RelativeLayout)findViewById(R.id.rl_sales_time2);
        startTimeText=(TextView)findViewById(R.id.tv_time1);
        endTimeText=(TextView)findViewById(R.id.tv_time2);
        openArrow = (ImageView)findViewById(R.id.im_open);
        chart = (LineChartView)findViewById(R.id.chart);
        adapter=new SalesStaticAdapter(this);
        titleText.setText("销售统计");
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        openArrow.setOnClickListener(this);
        //设置监听
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SalesStatisticActivity.this.finish();
            }
        });
    }
    /**
     * timeFlags 1 edits the start date and any other value edits the end date. Only choosing an
     * end date sends a request, and it reuses whatever startDate holds at that time. The popup
     * dims the window to 0.3 alpha, and its dismiss listener restores 1.0.
     */
    private void  showDatePicker(final int timeFlags) {
        List<Integer> list = new ArrayList<>();
        list.add(10);
        list.add(12);
        list.add(15);
        list.add(16);
        View contentView = View.inflate(this, R.layout.layout_calendar, null) ;
        final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) ;
        prevMonthButton = (ImageView) contentView.findViewById(R.id.iv_left);
        nextMonthButton = (ImageView) contentView.findViewById(R.id.iv_right);
        monthView = (MonthDateView) contentView.findViewById(R.id.monthDateView);
        dateText = (TextView) contentView.findViewById(R.id.date_text);
        weekText = (TextView) contentView.findViewById(R.id.week_text);
        todayText = (TextView) contentView.findViewById(R.id.tv_today);
        // These views are looked up from this popup's own layout and stored in fields, because
        // bindCalendarButtons reads them from the fields. That call must therefore come after
        // these lookups.
        monthView.bindTextViews(dateText,weekText);
        monthView.setDaysHasThingList(list);
        monthView.setDateClick(new MonthDateView.OnDateClickListener() {
            @Override
            public void onDateClick() {
                if (timeFlags==1) {
                    // The month from the view gets 1 added before it is joined, so the string
                    // follows the form that dateFormat parses.
                    startDate=monthView.getmSelYear() + "-" + (monthView.getmSelMonth() + 1) + "-" + monthView.getmSelDay() ;
                    startTimeText.setText(startDate);
                    popup.dismiss();
                }else {
                    endDate=monthView.getmSelYear() + "-" + (monthView.getmSelMonth() + 1) + "-" + monthView.getmSelDay();
                    endTimeText.setText(endDate);
                    try {
                    // Both ends go through the same FormatUtils helpers as in initData: flag 0 for
                    // the start day and flag 1 for the end day. If a date fails to parse, no
                    // request is sent, but the popup still closes.
                    queryStart = FormatUtils.formatDateTime(FormatUtils.getDayBoundary(dateFormat.parse(startDate), 0));
                     queryEnd = FormatUtils.formatDateTime(FormatUtils.getDayBoundary(dateFormat.parse(endDate), 1));
                    requestStatistic(queryStart,queryEnd);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    popup.dismiss();
                 }

            }
        });
        bindCalendarButtons();
        //需要设置一下此参数，点击外边可消失
        popup.setFocusable(true);
        popup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        //设置点击menu以外其他地方以及返回键退出
        popup.setBackgroundDrawable(getResources().getDrawable(R.color.backcolorhui));
        popup.setOutsideTouchable(true);
        popup.showAtLocation(SalesStatisticActivity.this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        final WindowManager.LayoutParams attributes =  SalesStatisticActivity.this.getWindow().getAttributes() ;
        attributes.alpha=0.3f;
         SalesStatisticActivity.this.getWindow().setAttributes(attributes);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener(){
            @Override
            public void onDismiss() {
                attributes.alpha=1f;
               SalesStatisticActivity.this.getWindow().setAttributes(attributes);
            }});
    }

    /**
     * The request is asynchronous, so this returns at once. Results come back only as messages: 5
     * on a transport failure, or on any exception while reading or handling the body.
     */
    private void requestStatistic(String startTime,String endTime){
        String time = System.currentTimeMillis()+"";
        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("job", "ixvetor.order.count")
                .add("shop_id", shopId)
                .add("date_start", startTime)
                .add("date_end", endTime)
                .add("appid","YOUR_APP_ID")
                .add("access_token", token)
                .add("time",time)
                .add("version","1.0")
                .add("sign", Md5Utils.sign("ixvetor.order.count",time))
                .add("methods","total_all,total_valid,num_valid,total_discount,total_back,num_back,day_list");
        HttpUtils.postAsync("https://api.shop-server.example/index/index", builder.build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Failures are sent to the handler rather than shown here, because all view work
                // stays on the handler's thread.
                messageHandler.sendEmptyMessage(5);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String info=response.body().string();
                    Log.e("TAG11111",info);
                    // handleResponse runs inside this try block. A JSON parse error or a null code
                    // therefore also ends up as message 5.
                    handleResponse(info);
                }catch (Exception e){
                    e.printStackTrace();
                    messageHandler.sendEmptyMessage(5);
                }
            }
        });
    }

    /**
     * Each value becomes a point at x = its array index. The points are appended, so the caller
     * must clear the lists first; the success branch does this.
     */
    private void fillChartPoints(int[] counts,float[] amounts){
        for (int i=0;i<counts.length;i++) {
            countPoints.add(new PointValue(i,counts[i]));
        }
        for (int i=0;i<amounts.length;i++) {
            amountPoints.add(new PointValue(i,amounts[i]));
        }
    }
    /**
     * Label i is attached to x = i, which lines it up with the points from fillChartPoints when
     * both arrays come from the same day list.
     */
    private void fillAxisLabels(String[] value){
        Log.i("*****",value.toString());
        for(int i=0;i<value.length;i++) {
            axisLabels.add(new AxisValue(i).setLabel(value[i]));
        }
    }
    private void initData(){
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        endDate = dateFormat.format(date);
        Calendar calendar = Calendar.getInstance();
        // Going back 29 days and counting today gives 30 calendar days. For example, if today is
        // the 30th of a month, the start is the 1st. This matches the 30-day limit that
        // handleResponse checks for.
        calendar.add(Calendar.DAY_OF_MONTH,-29);
        date = calendar.getTime();
        startDate = dateFormat.format(date);
        startTimeText.setText(startDate);
        endTimeText.setText(endDate);
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        token = SharedPrefsUtils.getString(prefs,"TOKEN");
        shopId = SharedPrefsUtils.getString(prefs,"SHOPID");
        try {
            // The query needs token and shopId, so they must be read first; those lines come just
            // above.
            queryStart = FormatUtils.formatDateTime(FormatUtils.getDayBoundary(dateFormat.parse(startDate),0));
            queryEnd = FormatUtils.formatDateTime(FormatUtils.getDayBoundary(dateFormat.parse(endDate),1));
            requestStatistic(queryStart,queryEnd);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // This is called after the request is posted, yet the dialog still appears before any
        // reply is handled. The handler is bound to the main thread's looper, so its messages run
        // only after onCreate returns.
        showLoading();
    }
    /**
     * The result code decides the message: "1" sends 2 with the data bean, "-3001" stores the
     * server text in errorInfo and sends 4, and "-1" with the 30-day limit text sends 3.
     */
    private void handleResponse(String info){
        Gson gson=new Gson();
        SalesStaticBean staticBean=gson.fromJson(info,SalesStaticBean.class);
        Message message=messageHandler.obtainMessage();
        if (staticBean.getCode().equals("1")) {
            message.what=2;
            message.obj=staticBean.getData();
            messageHandler.sendMessage(message);
        }else if(staticBean.getCode().equals("-3001")){
            // errorInfo is written before the message is sent, so the branch that handles 4 can
            // read it from the field.
            errorInfo=staticBean.getInfo();
            messageHandler.sendEmptyMessage(4);
        }else if(staticBean.getCode().equals("-1") && staticBean.getInfo().equals("最大查询区间为30天")){
            message.what=3;
            messageHandler.sendMessage(message);
        }
    }
    /**
     * The handler is created while the activity is being built on the main thread, so it runs
     * there. Message codes: 2 means data, 3 means the range was too long, 4 goes to the login
     * screen, and 5 means the load failed.
     */
    Handler messageHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                      hideLoading();
                    SalesStaticBean.DataBean dataBean= (SalesStaticBean.DataBean)msg.obj;
                    totalAllText.setText("￥"+dataBean.getTotal_all());
                    numBackText.setText(dataBean.getNum_back());
                    totalDiscountText.setText("￥"+dataBean.getTotal_discount());
                    totalValidText.setText("￥"+dataBean.getTotal_valid());
                    totalBackText.setText("￥"+dataBean.getTotal_back());
                    numValidText.setText(dataBean.getNum_valid());
                    adapter.setDays(dataBean.getDay_list());
                    orderList.setAdapter(adapter);
                    axisLabels.clear();
                    countPoints.clear();
                    amountPoints.clear();
                    List<SalesStaticBean.DataBean.DayListBean> listBeen = dataBean.getDay_list();
                    if (listBeen!=null) {
                        int[] counts = new int[listBeen.size()];
                        float[] amount = new float[listBeen.size()];
                        String[] axis = new String[listBeen.size()];
                        for (int i = 0; i < listBeen.size(); i++) {
                            // The per-day fields come as strings and are parsed here. The valid
                            // order count goes on the first line and the day's total_all goes on
                            // the second.
                            counts[i] = Integer.valueOf(listBeen.get(i).getNum_valid());
                            amount[i] = Float.valueOf(listBeen.get(i).getTotal_all());
                            axis[i] = toMonthDay(listBeen.get(i).getDay());
                        }
                        fillAxisLabels(axis);
                        fillChartPoints(counts, amount);
                    }
                    // drawChart sets the chart VISIBLE. This line restores the state last set by
                    // the arrow toggle.
                    drawChart();
                    chart.setVisibility(chartCollapsed ? View.GONE : View.VISIBLE);
                    break;
                case 3:
                    hideLoading();
                    Toast.makeText(SalesStatisticActivity.this,"日期查询错误，最大查询区间为30天",Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    hideLoading();
                    Jump.toActivity(SalesStatisticActivity.this,LoginActivity.class);
                    Toast.makeText(SalesStatisticActivity.this, errorInfo,Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    hideLoading();
                    Toast.makeText(SalesStatisticActivity.this,"加载失败",Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * This wires the popup's previous-month, next-month and today controls to monthView. It needs
     * the fields that showDatePicker sets just before.
     */
    private void bindCalendarButtons() {
        prevMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthView.showPreviousMonth();
            }
        });

        nextMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthView.showNextMonth();
            }
        });

        todayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthView.showToday();
            }
        });
    }
    private void drawChart(){
        // Both lines share the single left Y axis, so counts and amounts are drawn on one scale.
        Line countLine = new Line(countPoints).setColor(Color.parseColor("#FFCD41"));
        Line amountLine = new Line(amountPoints).setColor(Color.parseColor("#EC3F53"));
        List<Line> lines = new ArrayList<>();
        countLine.setShape(ValueShape.CIRCLE);
        countLine.setCubic(true);
        countLine.setFilled(false);
        countLine.setHasLabels(true);
        countLine.setHasLines(true);
        countLine.setHasPoints(true);
        countLine.setPointRadius(3);
        amountLine.setShape(ValueShape.CIRCLE);
        amountLine.setCubic(true);
        amountLine.setFilled(false);
        amountLine.setHasLabels(true);
        amountLine.setHasLines(true);
        amountLine.setHasPoints(true);
        amountLine.setPointRadius(3);
        lines.add(countLine);
        lines.add(amountLine);
        LineChartData data = new LineChartData();
        data.setLines(lines);
        Axis axisX = new Axis(); //X轴
        axisX.setHasTiltedLabels(false);
        axisX.setName("日期");
        axisX.setTextSize(12);
        // This allows at most three characters per X label. The labels come from toMonthDay in
        // MM-dd form.
        axisX.setMaxLabelChars(3);
        axisX.setValues(axisLabels);  //填充X轴的坐标名称
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(new Axis());
        chart.setInteractive(true);
        chart.setZoomType(ZoomType.HORIZONTAL);
        chart.setMaxZoom((float) 2);//最大放大比例
        chart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        chart.setLineChartData(data);
        chart.setVisibility(View.VISIBLE);

        // The viewport starts from the chart's full extent and narrows X to 0 through 7, so the
        // first eight days show. Later days are reached by horizontal scrolling; zoom is capped at
        // 2.
        Viewport v = new Viewport(chart.getMaximumViewport());
        v.left = 0;
        v.right = 7;
        chart.setCurrentViewport(v);

    }

    private void showLoading(){
        if(loadingDialog == null){
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    /**
     * The reference is cleared after dismissing, so the next showLoading builds a new dialog.
     */
    private void hideLoading(){
        if(loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
    /**
     * This returns the last five characters, so a yyyy-MM-dd day becomes MM-dd. The input must be
     * at least five characters long.
     */
    public String toMonthDay(String day){
        int i=day.length();
        return day.substring(i-5,i);
    }


    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.rl_sales_time1:
                showDatePicker(1);
                break;
            case R.id.rl_sales_time2:
                showDatePicker(2);
                break;
            case R.id.im_open:
                if (chartCollapsed){
                    Animation animation = AnimationUtils.loadAnimation(this,R.anim.arrow_rotate);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setFillAfter(!animation.getFillAfter());
                    // This final setFillAfter(true) decides the result: the arrow holds its
                    // rotated end angle after the animation.
                    animation.setFillAfter(true);
                    openArrow.startAnimation(animation);
                    chart.setVisibility(View.VISIBLE);
                    chartCollapsed=false;
                }else {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.arrow_rotate_recover);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setFillAfter(!animation.getFillAfter());
                    animation.setFillAfter(true);
                    openArrow.startAnimation(animation);
                    chart.setVisibility(View.GONE);
                    chartCollapsed=true;
                }
                break;
            default:break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiao_shou_statistic);
        MyApplication.getInstance().addActivity(this);
        // initViews must run first, because initData writes to startTimeText and endTimeText and
        // starts the request.
        initViews();
        initData();
    }
}

/*
 * Shows a ranking of up to three service staff for a chosen date range, as a podium of avatars, a
 * list and a pie chart of each one's share. createView finds the views, then initData reads the
 * shop and token from shared preferences, sets a 30-day range ending today and calls
 * loadProfitData; the tab and date clicks call it again with the current sortOrder and date texts.
 * The OkHttp callback parses the JSON in handleResponse on its own thread, stores the rows or the
 * server message in fields, and posts a code to handler, which updates the views and builds
 * orderList and the pie chart. The loading dialog shown by initData and the tab clicks is
 * dismissed by each handler branch.
 */
package com.ixvetor.dianguanjiaphone.fragment;

import android.graphics.Color;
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
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.LoginActivity;
import com.ixvetor.dianguanjiaphone.adapter.OrderFromAdapter;
import com.ixvetor.dianguanjiaphone.bean.OrderFromBean;
import com.ixvetor.dianguanjiaphone.bean.StarCashierBean;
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
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.FormEncodingBuilder;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StarCashierFragment3 extends BaseFragment implements View.OnClickListener {

    /**
     * Lazily created shared instance handed out by getInstance and cleared in onDestroy.
     */
    private static StarCashierFragment3 instance;
    private SimpleDraweeView secondAvatar;
    private LinearLayout totalLayout;
    private SimpleDraweeView thirdAvatar;
    private SimpleDraweeView firstAvatar;
    private TextView startDateText;
    private TextView centerText;
    private TextView endDateText;
    private PieChart pieChart;
    private TextView firstNameText;
    private TextView firstNumText;
    private ImageView dateBackIcon;
    private ImageView dateNextIcon;
    private TextView secondNameText;
    private TextView secondNumText;
    private TextView thirdNameText;
    private TextView thirdNumText;
    private LinearLayout numLayout;
    private TextView totalText;
    private TextView numText;
    private LinearLayout contentLayout;
    private TextView contentText;
    private LinearLayout noDataLayout;
    private ListViewForScrollView orderListView;
    private View firstIndicator;
    private View secondIndicator;


    private OrderFromAdapter orderAdapter;
    private List<OrderFromBean> orderList;
    private LoadingDialog loadingDialog;




    private String token;
    private String shopId;
    /**
     * Sent as body[sort] and read again by handler and setupPieChart; onClick sets it to
     * Total_DESC for order totals or NUM_DESC for order counts, which picks both the ranking and
     * the field the percentages are based on.
     */
    private String sortOrder="Total_DESC";
    //开始结束时间
    private String startDate = "2016-10-1";
    /**
     * These defaults are replaced in initData by today and the day 29 days earlier, and the date
     * picker overwrites them afterwards.
     */
    private String endDate = "2016-10-30";
    private SimpleDateFormat dateFormat;
    /**
     * Server info text, written on the callback thread in handleResponse before handler is posted,
     * and shown as a toast in cases 2 and 3.
     */
    private String message;
    private StarCashierBean response;
    /**
     * Rows of the latest successful reply; at most three are requested (body[limit] is 3) and
     * handler reads only indices 0 to 2.
     */
    private List<StarCashierBean.DataBean> dataList;


    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that created the fragment; the OkHttp callback posts here to get back to that thread for
     * view changes. Codes: 0 network or parse failure, 1 success with dataList, 2 other server
     * error with message, 3 server code -3001, which logs the user out.
     */
    Handler handler = new Handler() {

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
                    // orderList is rebuilt on each reply so rows from a previous range or sort do
                    // not linger.
                    orderList = new ArrayList<>();
                    if(dataList!=null&&dataList.size()>0) {
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                        // 按当前排序字段求和，用于计算占比
                        double total = 0.00;
                        // Each partial sum goes through FormatUtils.formatTwoDecimals; with
                        // Total_DESC and order totals 300, 150 and 50 the total is 500.
                        for (int i = 0; i < dataList.size(); i++) {
                            if(sortOrder.equals("Total_DESC")){
                                total = FormatUtils.formatTwoDecimals(total + Double.valueOf(dataList.get(i).getOrder_total()));
                            }else{
                                total = FormatUtils.formatTwoDecimals(total+Double.valueOf(dataList.get(i).getOrder_num()));
                            }

                        }

                        // The first podium slot is filled unconditionally because this branch
                        // already checked the list is non-empty; its subtitle shows the order
                        // count whatever the sort.
                        firstAvatar.setImageURI(Uri.parse(dataList.get(0).getHeadimg()));
                        firstNumText.setText("服务桌位：" + dataList.get(0).getOrder_num());
                        firstNameText.setText(dataList.get(0).getRealname());
                        OrderFromBean orderFromBean = new OrderFromBean();
                        orderFromBean.setName(dataList.get(0).getRealname());
                        if (sortOrder.equals("Total_DESC")) {
                            if(total==0){
                                orderFromBean.setPercent("0");
                            }else{
                                // Example: 300 / 500 * 100 gives the first row a share of 60; when
                                // total is 0 the share is set to "0" instead of dividing by zero.
                                orderFromBean.setPercent(FormatUtils.formatTwoDecimals(Double.valueOf(dataList.get(0).getOrder_total()) / total * 100) + "");
                            }
                            orderFromBean.setPrice(dataList.get(0).getOrder_total());
                        } else {
                            if(total==0){
                                orderFromBean.setPercent("0");
                            }else{
                                orderFromBean.setPercent(FormatUtils.formatTwoDecimals(Double.valueOf(dataList.get(0).getOrder_num()) / total * 100) + "");
                            }

                            orderFromBean.setPrice(dataList.get(0).getOrder_num());
                        }
                        // Rows are added at 0, 1 and 2 in turn, each later one only when the
                        // earlier exists, so the indices always match append positions and
                        // orderList keeps the ranking order of dataList.
                        orderList.add(0, orderFromBean);


                        // With fewer than two rows the second slot is reset so the previous
                        // reply's staff member is not left showing.
                        if (dataList.size() > 1) {
                            secondAvatar.setImageURI(Uri.parse(dataList.get(1).getHeadimg()));
                            secondNameText.setText(dataList.get(1).getRealname());
                            secondNumText.setText("服务桌位：" + dataList.get(1).getOrder_num());
                            OrderFromBean orderFromBean1 = new OrderFromBean();
                            orderFromBean1.setName(dataList.get(1).getRealname());
                            if (sortOrder.equals("Total_DESC")) {
                                if(total==0){
                                    orderFromBean1.setPercent("0");
                                }else{
                                    orderFromBean1.setPercent(FormatUtils.formatTwoDecimals(Double.valueOf(dataList.get(1).getOrder_total()) / total * 100) + "");
                                }

                                orderFromBean1.setPrice(dataList.get(1).getOrder_total());
                            } else {
                                if(total==0){
                                    orderFromBean1.setPercent("0");
                                }else{
                                    orderFromBean1.setPercent(FormatUtils.formatTwoDecimals(Double.valueOf(dataList.get(1).getOrder_num()) / total * 100) + "");

                                }

                                orderFromBean1.setPrice(dataList.get(1).getOrder_num());

                            }
                            orderList.add(1, orderFromBean1);
                        } else {
                            secondAvatar.setImageURI("");
                            secondNameText.setText("");
                            secondNumText.setText("");
                        }
                        // Same pattern for the third slot, filled only when three rows came back.
                        if (dataList.size() > 2) {
                            thirdAvatar.setImageURI(Uri.parse(dataList.get(2).getHeadimg()));
                            thirdNameText.setText(dataList.get(2).getRealname());
                            thirdNumText.setText("服务桌位：" + dataList.get(2).getOrder_num());
                            OrderFromBean orderFromBean1 = new OrderFromBean();
                            orderFromBean1.setName(dataList.get(2).getRealname());
                            if (sortOrder.equals("Total_DESC")) {
                                if(total==0){
                                    orderFromBean1.setPercent("0");
                                }else{
                                    orderFromBean1.setPercent(FormatUtils.formatTwoDecimals(Double.valueOf(dataList.get(2).getOrder_total()) / total * 100) + "");
                                }

                                orderFromBean1.setPrice(dataList.get(2).getOrder_total());
                            } else {
                                if(total==0){
                                    orderFromBean1.setPercent("0");
                                }else{
                                    orderFromBean1.setPercent(FormatUtils.formatTwoDecimals(Double.valueOf(dataList.get(2).getOrder_num()) / total * 100) + "");
                                }
                                orderFromBean1.setPrice(dataList.get(2).getOrder_num());
                            }
                            orderList.add(2, orderFromBean1);
                        } else {
                            thirdAvatar.setImageURI("");
                            thirdNameText.setText("");
                            thirdNumText.setText("");
                        }
                        // The adapter and the pie chart share orderList; createPieData reads the
                        // field directly, so it must be filled before this call.
                        orderAdapter.setItems(orderList);
                        PieData pieView = createPieData(orderList.size(), 100);
                        setupPieChart(pieChart,pieView);
                    }else{
                        // An empty or missing data array counts as no data, not as an error.
                        contentLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    dismissLoading();
                    // orderList may still be null here if no successful reply has arrived yet.
                    if (orderList == null) {
                        orderList = new ArrayList<>();
                    }
                    orderList.clear();
                    orderAdapter.setItems(orderList);
                    contentLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(activity,message,Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    dismissLoading();
                    // Clears the stored token, auto-login flag, credentials and shop keys before
                    // opening LoginActivity, so the next start does not reuse them.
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

    /**
     * Builds pie entries from the percent strings in orderList, labelled by staff name, with a
     * fixed color per rank position; the handler passes the row count and 100 as count and range.
     */
    private PieData createPieData(int count, float range) {

        ArrayList<String> xValues = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            xValues.add("fugkhkhkhh");
        }
        ArrayList<PieEntry> yValues = new ArrayList<PieEntry>();
        PieDataSet dataSet = new PieDataSet(yValues, "");
        dataSet.setSliceSpace(0f);
        ArrayList<Integer> colors = new ArrayList<Integer>();

        // Percent strings come from the handler as formatted numbers or "0", so Float.parseFloat
        // can read them.
        if(orderList.size()>0){
            float percent1 = Float.parseFloat(orderList.get(0).getPercent());
            yValues.add(new PieEntry(percent1, orderList.get(0).getName()));
            colors.add(Color.rgb(198, 211, 227));
        }else{
            yValues.add(new PieEntry(0f, ""));
            colors.add(Color.rgb(198, 211, 227));
        }
        if(orderList.size()>1){
            colors.add(Color.rgb(250, 176, 17));
            float percent2 = Float.parseFloat(orderList.get(1).getPercent());
            yValues.add(new PieEntry(percent2, orderList.get(1).getName()));
        }else{
            colors.add(Color.rgb(250, 176, 17));
        }
        if(orderList.size()>2){
            colors.add(Color.rgb(248, 167, 111));
            float percent3 = Float.parseFloat(orderList.get(2).getPercent());
            yValues.add(new PieEntry(percent3, orderList.get(2).getName()));
        }else{
            yValues.add(new PieEntry(0f, ""));
        }

        dataSet.setColors(colors);
        // Converts 5 dp to pixels for how far a selected slice moves out: at 480 dpi this is 480 /
        // 160 * 5 = 15 px.
        dataSet.setSelectionShift(getResources().getDisplayMetrics().densityDpi
                / 160f * 5);
        // A value text size of 0 keeps the numbers off the slices.
        dataSet.setValueTextSize(0f);

        PieData pieData = new PieData(dataSet);

        return pieData;
    }

    /**
     * Opens a centered calendar popup; type 1 edits the start date and any other value the end
     * date. Picking a day writes it to the matching field and TextView, dismisses the popup and
     * reloads with the dates of both TextViews, so the other end of the range stays as it was.
     */
    private void showDatePopup(final int type) {
        List<Integer> daysList = new ArrayList<Integer>();
        daysList.add(10);
        daysList.add(12);
        daysList.add(15);
        daysList.add(16);

        View popView = View.inflate(activity, R.layout.layout_calendar, null);

        final PopupWindow popupWindow = new PopupWindow(popView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // These fields are reassigned on every popup, so they always refer to the newest popup's
        // views.
        prevMonthButton = (ImageView) popView.findViewById(R.id.iv_left);
        nextMonthButton = (ImageView) popView.findViewById(R.id.iv_right);
        monthDateView = (MonthDateView) popView.findViewById(R.id.monthDateView);
        dateText = (TextView) popView.findViewById(R.id.date_text);
        weekText = (TextView) popView.findViewById(R.id.week_text);
        todayText = (TextView) popView.findViewById(R.id.tv_today);
        monthDateView.bindTextViews(dateText, weekText);
        monthDateView.setDaysHasThingList(daysList);
        monthDateView.setDateClick(new MonthDateView.OnDateClickListener() {
            @Override
            public void onDateClick() {

                if (type == 1) {
                    startDate = monthDateView.getmSelYear() + "-" + (monthDateView.getmSelMonth() + 1) + "-" + monthDateView.getmSelDay();
                    startDateText.setText(startDate);
                    popupWindow.dismiss();
                    // Both boundaries are read back from the TextViews through
                    // DateUtils2.parseDate, not from the fields; the start goes through
                    // getDayBoundary with 0 and the end with 1.
                    loadProfitData(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(DateUtils2.parseDate(startDateText.getText().toString()), 0)), FormatUtils.formatDateTime(FormatUtils.getDayBoundary(DateUtils2.parseDate(endDateText.getText().toString()), 1)));
                } else {
                    endDate = monthDateView.getmSelYear() + "-" + (monthDateView.getmSelMonth() + 1) + "-" + monthDateView.getmSelDay();
                    endDateText.setText(endDate);
                    // Any exception while parsing or sending is printed, and the popup is still
                    // dismissed afterwards.
                    try {
                        loadProfitData(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(DateUtils2.parseDate(startDateText.getText().toString()), 0)), FormatUtils.formatDateTime(FormatUtils.getDayBoundary(DateUtils2.parseDate(endDateText.getText().toString()), 1)));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    popupWindow.dismiss();
                }
            }
        });

        // Must run after the findViewById calls above, since it attaches listeners to those
        // fields.
        bindCalendarButtons();
        //使PopUpWindow外部背景暗下
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.backcolorhui));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        final WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        // Dims the activity window to 30% opacity while the popup is open; the dismiss listener
        // sets alpha back to 1 on the same attributes object however the popup is closed.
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
     * Applies the chart style and the new data; the center text names the active sort.
     */
    private void setupPieChart(PieChart mChart,PieData pieView) {
        mChart.setHoleRadius(60f);
        mChart.setTransparentCircleRadius(64f);

        mChart.getDescription().setEnabled(false);
        mChart.setDrawCenterText(true);
        mChart.setDrawHoleEnabled(true);
        mChart.setDrawSliceText(false);
        mChart.setRotationAngle(90);

        mChart.setRotationEnabled(true);
        // Entries already hold percentages worked out in the handler, so the chart shows them as
        // given rather than converting raw values to percent.
        mChart.setUsePercentValues(false);

        mChart.setCenterText(sortOrder.equals("Total_DESC") ? "销售总额" : "服务桌位");
        mChart.setData(pieView);
        Legend l = mChart.getLegend();
        l.setPosition( Legend.LegendPosition.LEFT_OF_CHART_CENTER);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(15f);

        // Animates both axes over 1000 ms each time new data is set.
        mChart.animateXY(1000, 1000);

    }

    /**
     * Runs on the OkHttp callback thread, so it only parses and stores results in fields and
     * leaves all view work to handler. Code "1" stores the rows, "-3001" leads to case 3, any
     * other code to case 2 with the server info; a parse failure or null code throws into the
     * catch in onResponse, which posts case 0.
     */
    private void handleResponse(String json) {
        Gson gson = new Gson();
        response = gson.fromJson(json, StarCashierBean.class);
        if (response.getCode().equals("1")) {
            dataList = response.getData();
            handler.sendEmptyMessage(1);
        } else if (response.getCode().equals("-3001")) {
            message=response.getInfo();
            handler.sendEmptyMessage(3);
        }else{
            message=response.getInfo();
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Posts the ranking request asynchronously; the form carries the job name, token, a
     * millisecond timestamp, a signature over job and timestamp, the shop, both date boundaries,
     * the current sortOrder and a limit of 3 that matches the three podium slots.
     */
    private void loadProfitData(String startDate, String endDate) {
        long currentTimeMillis = System.currentTimeMillis();
        String time = currentTimeMillis + "";
        HttpUtils.postAsync("https://api.shop-service.example/index/index",
                new FormEncodingBuilder()
                        .add("job", "ixvetor.waiter.profit.count")
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token", token)
                        .add("time", time)
                        .add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.waiter.profit.count", time))
                        .add("body[shop_id]", shopId)
                        .add("body[date_start]", startDate)
                        .add("body[date_end]", endDate)
                        .add("body[sort]", sortOrder)
                        .add("body[limit]", "3")
                        .build(),
                new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // Transport failures show the generic network error toast.
                        handler.sendEmptyMessage(0);

                    }

                    @Override
                    public void onResponse(Response response) {
                        try {
                            // The body is read on the callback thread; any exception from reading
                            // or parsing also ends in case 0.
                            String resultString = response.body().string();

                            handleResponse(resultString);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }
                    }
                }
        );
    }

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static StarCashierFragment3 getInstance() {
        if (instance == null) {
            instance = new StarCashierFragment3();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared instance only if it is this fragment, so destroying an older instance
        // does not drop a newer one.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public View createView() {
        View view = View.inflate(activity, R.layout.fragment_star_cashier, null);

        secondAvatar = (SimpleDraweeView) view.findViewById(R.id.iv_two);
        startDateText = (TextView) view.findViewById(R.id.tv_date_back);
        firstAvatar = (SimpleDraweeView) view.findViewById(R.id.iv_one);
        thirdAvatar = (SimpleDraweeView) view.findViewById(R.id.iv_three);
        endDateText = (TextView) view.findViewById(R.id.tv_date_next);
        centerText = (TextView) view.findViewById(R.id.tv_center);
        dateNextIcon = (ImageView) view.findViewById(R.id.iv_date_next);
        dateBackIcon = (ImageView) view.findViewById(R.id.iv_date_back);
        pieChart = (PieChart) view.findViewById(R.id.pie_chart);
        firstNameText = (TextView) view.findViewById(R.id.tv_one);
        firstNumText = (TextView) view.findViewById(R.id.tv_one_num);
        secondNameText = (TextView) view.findViewById(R.id.tv_two);
        secondNumText = (TextView) view.findViewById(R.id.tv_two_num);
        thirdNameText = (TextView) view.findViewById(R.id.tv_three);
        thirdNumText = (TextView) view.findViewById(R.id.tv_three_num);
        totalLayout = (LinearLayout) view.findViewById(R.id.ll_total);
        numLayout = (LinearLayout) view.findViewById(R.id.ll_num);
        totalText = (TextView) view.findViewById(R.id.tv_total);
        numText = (TextView) view.findViewById(R.id.tv_num);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
        orderListView = (ListViewForScrollView) view.findViewById(R.id.lv_order);
        contentText = (TextView) view.findViewById(R.id.tv_content);
        noDataLayout = (LinearLayout) view.findViewById(R.id.no_data);
        firstIndicator=view.findViewById(R.id.view_01);
        secondIndicator=view.findViewById(R.id.view_02);


        secondAvatar.setImageURI("");
        firstAvatar.setImageURI("");
        thirdAvatar.setImageURI("");
        numLayout.setOnClickListener(this);
        totalLayout.setOnClickListener(this);

        dateBackIcon.setVisibility(View.GONE);
        dateNextIcon.setVisibility(View.GONE);
        startDateText.setOnClickListener(this);
        endDateText.setOnClickListener(this);

        return view;
    }

    @Override
    public void initData() {
        prefs = SharedPrefsUtils.getPrefs(activity.getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        dateFormat=new SimpleDateFormat("yyyy-MM-dd");

        endDate=dateFormat.format(new Date());
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE,-29);
        startDate=dateFormat.format(calendar.getTime());
        startDateText.setText(startDate);
        endDateText.setText(endDate);
        orderAdapter=new OrderFromAdapter(activity);
        orderListView.setAdapter(orderAdapter);
        Date start = DateUtils2.parseDate(startDateText.getText().toString());
        Date end = DateUtils2.parseDate(endDateText.getText().toString());
        loadProfitData(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(start, 0)), FormatUtils.formatDateTime(FormatUtils.getDayBoundary(end, 1)));
        // The dialog appears once the request is queued; its dismissal comes through handler when
        // the reply or failure arrives.
        showLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_date_back:

                showDatePopup(1);
                break;
            case R.id.tv_date_next:

                showDatePopup(0);
                break;
            case R.id.ll_total:
                totalText.setTextColor(Color.parseColor("#EC3F53"));
                firstIndicator.setVisibility(View.VISIBLE);
                numText.setTextColor(Color.parseColor("#4A4A4A"));
                secondIndicator.setVisibility(View.GONE);
                sortOrder="Total_DESC";
                showLoading();
                contentText.setText("服务金额");
                Date date1 = DateUtils2.parseDate(startDateText.getText().toString());
                Date date2 = DateUtils2.parseDate(endDateText.getText().toString());
                loadProfitData(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date1, 0)), FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date2, 1)));
                break;
            case R.id.ll_num:

                numText.setTextColor(Color.parseColor("#EC3F53"));
                secondIndicator.setVisibility(View.VISIBLE);
                totalText.setTextColor(Color.parseColor("#4A4A4A"));
                firstIndicator.setVisibility(View.GONE);
                sortOrder="NUM_DESC";
                showLoading();
                contentText.setText("服务桌位");
                Date date11 = DateUtils2.parseDate(startDateText.getText().toString());
                Date date22 = DateUtils2.parseDate(endDateText.getText().toString());
                loadProfitData(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date11, 0)), FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date22, 1)));
                break;
        }
    }
    /**
     * Views of the most recent calendar popup, found in showDatePopup and wired by
     * bindCalendarButtons.
     */
    private ImageView prevMonthButton, nextMonthButton;
    private MonthDateView monthDateView;
    private TextView dateText, weekText,todayText;

    /**
     * 绑定控件<br>
     */
    private void bindCalendarButtons() {
        // Wires month navigation and the today button to monthDateView; the fields must already
        // point at the current popup's views.
        prevMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                monthDateView.showPreviousMonth();
            }
        });
        nextMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                monthDateView.showNextMonth();
            }
        });
        todayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                monthDateView.showToday();
            }
        });
    }
    /**
     * Creates the dialog lazily and reuses it until dismissLoading drops the reference.
     */
    private void showLoading() {

        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(activity);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();

    }

    /**
     * Dismisses and drops the dialog so the next showLoading builds a new one; does nothing when
     * no dialog exists.
     */
    private void dismissLoading() {

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

}

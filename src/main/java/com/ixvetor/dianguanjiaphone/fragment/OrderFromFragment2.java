/*
 * Shows a store's order statistics by source for one Monday-to-Sunday week, using a total, a
 * four-row list and a four-column chart. initData sets up the current week and sends the first
 * request, and the back and next arrows shift the week by seven days and request again.
 * requestStats posts a signed form, and handleResponse parses the JSON reply and posts a message
 * code to uiHandler. uiHandler hides the loading dialog and then updates the views, keeps the old
 * figures, or logs the user out. A sequence counter drops replies that belong to a request that
 * has since been replaced.
 */
package com.ixvetor.dianguanjiaphone.fragment;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * 营业数据--订单来源-lecho用的
 */
public class OrderFromFragment2 extends BaseFragment implements View.OnClickListener {


    /**
     * Shared instance handed out by getInstance; onDestroy clears it only when the destroyed
     * fragment is this same object.
     */
    private static OrderFromFragment2 instance;
    /**
     * Incremented once per request. Each callback captures its own value and returns early if a
     * newer request has started, so only the reply for the latest week reaches uiHandler. It is
     * volatile so that callback threads read the latest value.
     */
    private volatile int requestSeq;
    private String shopId;
    private String token;
    private TextView startDateText;
    private TextView endDateText;
    private TextView centerText;
    private ImageView backButton;
    private ImageView nextButton;

    /**
     * Both calendars start on the shown week's Monday at 00:00:00, and endCalendar is then moved
     * to the Sunday six days later. onClick always moves the two together by the same seven days,
     * so they stay one week apart.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;
    private TextView totalView;
    private TextView totalNumView;
    ListViewForScrollView orderListView;
    private OrderFromAdapter orderAdapter;
    private LoadingDialog loadingDialog;
    /**
     * Holds the last parsed reply. totalData is taken from it only when the reply code is "1".
     */
    private ProductSalesBean salesBean;
    private List<OrderFromBean> orderFromList;
    /**
     * Server message saved for code -3001 and shown as a toast after the logout in case 3.
     */
    private String errorInfo;
    private ProductSalesBean.TotalDataBean totalData;
    private ColumnChartView chartView;
    /**
     * Order counts per source, in the fixed order dine-in, takeout, then the two platform sources,
     * at indices 0 to 3. drawChart reads exactly these four indices.
     */
    List<Integer> orderCounts;
    private lecho.lib.hellocharts.model.ColumnChartData chartData;
    private boolean labelsEnabled = true;
    private boolean valuesVisible = true;
    /**
     * Applied to every column in drawChart: value labels are shown on all columns, not only on the
     * selected one.
     */
    private boolean hasLabels = true;
    private boolean labelsOnlySelected = false;

    /**
     * 消息机制
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message codes: 0 is a network or reading failure, 1 is success, 2 is any other
            // server code, and 3 is code -3001. Every case first dismisses the loading dialog.
            switch (msg.what) {
                // 获取的URL失败
                case 0:
                    hideLoading();

                    ToastUtils.showNetworkError(activity);
                    break;

                // 服务端返回的文字信息字符串
                case 1:
                    hideLoading();

                    // handleResponse sets totalData before it posts code 1, so totalData is filled
                    // by the time this branch reads it.
                    if (salesBean != null) {
// *************************以下是处理页面显示的逻辑**********************************************//
                        totalView.setText(totalData.getReal_all_total());
                        totalNumView.setText(totalData.getAll_count()); //总单数
                        // 更新自定义柱状图
                        orderCounts = new ArrayList<>();
                        // These indices must match the axis labels in drawChart and the list rows
                        // built below, or bars and rows will show the wrong source.
                        orderCounts.add(0, totalData.getLobby().getCount()); // 每个订单来源的单数
                        orderCounts.add(1, totalData.getTakeout().getCount());
                        orderCounts.add(2, totalData.getMeituan().getCount());
                        orderCounts.add(3, totalData.getEleme().getCount());

                        // 更新ListView
                        Double pay0 = Double.valueOf(totalData.getLobby().getTotal()); //每个订单来源的总金额
                        Double pay1 = Double.valueOf(totalData.getTakeout().getTotal());
                        Double pay2 = Double.valueOf(totalData.getMeituan().getTotal());
                        Double pay3 = Double.valueOf(totalData.getEleme().getTotal());
                        // Sum of the four source totals, used as the denominator for each share.
                        // For totals of 60, 30, 10 and 0 the sum is 100, which gives shares of 60,
                        // 30, 10 and 0 percent.
                        Double totalPay = pay0 + pay1 + pay2 + pay3;
                        Double percent0;
                        Double percent1;
                        Double percent2;
                        Double percent3;
                        // With a zero sum, 0 * 100 / 0 would give NaN as a double for every share,
                        // so all four shares are set to zero instead.
                        if (totalPay == 0) { //接口返回的是空数据
                            percent0 = 0.00;
                            percent1 = 0.00;
                            percent2 = 0.00;
                            percent3 = 0.00;
                        } else {
                            // 计算每个订单来源占比
                            percent0 = FormatUtils.formatTwoDecimals(pay0 * 100 / totalPay);
                            // The raw ratio is passed to FormatUtils.formatTwoDecimals. For
                            // example, 30 * 100 / 90 gives 33.333… before formatting.
                            percent1 = FormatUtils.formatTwoDecimals(pay1 * 100 / totalPay);
                            percent2 = FormatUtils.formatTwoDecimals(pay2 * 100 / totalPay);
                            percent3 = FormatUtils.formatTwoDecimals(pay3 * 100 / totalPay);
                        }

                        // The list is rebuilt from scratch on each success. The price is the
                        // Double's string form, so a total of 60 appears as "60.0". Each percent
                        // string goes through trimTrailingZeros before display.
                        orderFromList = new ArrayList<OrderFromBean>();
                        OrderFromBean orderFrom = new OrderFromBean();
                        orderFrom.setName("堂食订单");
                        orderFrom.setPrice(pay0 + "");
                        orderFrom.setPercent(FormatUtils.trimTrailingZeros(percent0 + ""));
                        orderFromList.add(0, orderFrom);

                        orderFrom = new OrderFromBean();
                        orderFrom.setName("外卖订单");
                        orderFrom.setPrice(pay1 + "");
                        orderFrom.setPercent(FormatUtils.trimTrailingZeros(percent1 + ""));
                        orderFromList.add(1, orderFrom);

                        orderFrom = new OrderFromBean();
                        orderFrom.setName("美团订单");
                        orderFrom.setPrice(pay2 + "");
                        orderFrom.setPercent(FormatUtils.trimTrailingZeros(percent2 + ""));
                        orderFromList.add(2, orderFrom);

                        orderFrom = new OrderFromBean();
                        orderFrom.setName("饿了么订单");
                        orderFrom.setPrice(pay3 + "");
                        orderFrom.setPercent(FormatUtils.trimTrailingZeros(percent3 + ""));
                        orderFromList.add(3, orderFrom);

                        // Replaces the adapter's rows and then redraws the chart with the same
                        // four counts.
                        orderAdapter.setItems(orderFromList);
                        drawChart(orderCounts);
                    }


                    break;
                // For any other server code, only the dialog is dismissed, so the previous week's
                // figures stay on screen.
                case 2:
                    hideLoading();

                    break;
                // Clears every stored login and shop value, so automatic login cannot reuse them.
                // It then goes to the login screen and shows the server's message.
                case 3:
                    hideLoading();

                    // 清空存储的TOKEN
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    // 取消自动登录
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    // 清空存储的用户名
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    // 清空存储的密码
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    // 清空存储的门店ID
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    // 清空存储的门店名称
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(activity, LoginActivity.class, true);
                    Toast.makeText(activity, errorInfo, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * 处理返回的json数据，知道返回值的data内有哪些内容
     *
     * @param responses
     */
    private void handleResponse(String responses) {

// **************************使用Gson框架，jar包解析就可以将JSon解析成对应的类对象了**********************************//
        Gson gson = new Gson();
        // Parses the whole reply. The code field is compared as a string, so "1" and "-3001" must
        // match the server's text exactly.
        salesBean = gson.fromJson(responses, ProductSalesBean.class);


         // 请求成功
        if (salesBean.getCode().equals("1")) {
            // totalData is assigned before the message is posted, because the handler reads it as
            // soon as it handles code 1.
            totalData=salesBean.getTotal_data();
            uiHandler.sendEmptyMessage(1);
        } else if (salesBean.getCode().equals("-3001")) {
            // errorInfo is stored before code 3 is posted, since that case shows it in a toast.
            errorInfo = salesBean.getInfo();
            uiHandler.sendEmptyMessage(3);
        } else {//其他错误
            // Any code other than "1" or "-3001" ends here and leaves the displayed data
            // unchanged.
            uiHandler.sendEmptyMessage(2);
        }
    }


    /**
     * 营业数据-订单来源统计
     *
     * @param startDate 开始时间
     * @param endDate   结束时间
     */
    private void requestStats(String startDate, String endDate) {
        // The new value becomes current at once, so any reply still pending from an earlier week
        // is dropped when it arrives.
        final int seq = ++requestSeq;

        // The same millisecond timestamp is sent as the time field and is also passed with the job
        // name to Md5Utils.sign, so the signature matches the request it travels with.
        String time = System.currentTimeMillis() + "";
        // Posts the job name, shop ID, date range, app ID, access token, time, version and
        // signature as a form.
        HttpUtils.postAsync("https://api.shop-service.example/index/index",
                new FormEncodingBuilder()
                        .add("job", "ixvetor.order.bill.count")//要做的动作（接口）
                        .add("shop_id", shopId)//门店ID
                        .add("date_start", startDate)//订单开始时间
                        .add("date_end", endDate)//订单结束时间
                        .add("appid", "YOUR_APP_ID")//APP的id，在API注册处分配
                        .add("access_token", token)
                        .add("time", time)
                        .add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.order.bill.count", time))
                        .build(),
                new Callback() {

                    @Override
                    public void onFailure(Request call, IOException e) {
                        // A failure for a request that has been superseded is ignored, so it
                        // cannot show an error over the newer request's result.
                        if (seq != requestSeq) return;

                        uiHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Response response) {
                        if (seq != requestSeq) return;
                        try {
                            // Any exception while reading the body or parsing it in handleResponse
                            // posts code 0, so the loading dialog is still dismissed.
                            String responses = response.body().string();
                            Log.e("TAG11111", responses);
                            handleResponse(responses);
                        } catch (Exception e) {
                            e.printStackTrace();
                            uiHandler.sendEmptyMessage(0);
                        }
                    }
                });
    }


    /**
     * Needs at least four values. It builds one column per source at x positions 0 to 3, labelled
     * in the same order as orderCounts.
     */
    private void drawChart(List<Integer> values) {//values是orderCounts对象，也是list类型的

        List<lecho.lib.hellocharts.model.Column> lines = new ArrayList<lecho.lib.hellocharts.model.Column>();
        List<lecho.lib.hellocharts.model.AxisValue> axisXValues = new ArrayList<lecho.lib.hellocharts.model.AxisValue>();
        axisXValues.add(new lecho.lib.hellocharts.model.AxisValue(0).setLabel("堂食订单"));
        axisXValues.add(new lecho.lib.hellocharts.model.AxisValue(1).setLabel("外卖订单"));
        axisXValues.add(new lecho.lib.hellocharts.model.AxisValue(2).setLabel("美团订单"));
        axisXValues.add(new lecho.lib.hellocharts.model.AxisValue(3).setLabel("饿了么订单"));

        // Each of the four columns holds a single subcolumn, coloured with a darkened version of
        // the fixed blue.
        for (int y = 0; y < 4; ++y) {//共四列
            List<lecho.lib.hellocharts.model.SubcolumnValue> points = new ArrayList<lecho.lib.hellocharts.model.SubcolumnValue>();
            for (int x = 0; x < 1; ++x) {//每列1个值
                // 设置列的值
                lecho.lib.hellocharts.model.SubcolumnValue point = new lecho.lib.hellocharts.model.SubcolumnValue(values.get(y),
                        lecho.lib.hellocharts.util.ChartUtils.darkenColor(Color.parseColor("#81AFED")));
                points.add(point);
            }

            // 设置列对象
            lecho.lib.hellocharts.model.Column line = new lecho.lib.hellocharts.model.Column(points);
            line.setHasLabels(hasLabels);//是否显示值
            line.setHasLabelsOnlyForSelected(labelsOnlySelected);

            lines.add(line);
        }

        // 设置图表数据
        chartData = new lecho.lib.hellocharts.model.ColumnChartData(lines);
        // Columns fill 30 percent of the width of their slot, which leaves the rest as gaps
        // between them.
        chartData.setFillRatio(0.3f);//列间距 （width of line space column）

        // 设置Y轴
        lecho.lib.hellocharts.model.Axis axisY = new lecho.lib.hellocharts.model.Axis().setHasLines(true);
        // Reserves room for up to five characters in the Y axis labels.
        axisY.setMaxLabelChars(5);
        chartData.setAxisYLeft(axisY);

        // 设置X轴
        lecho.lib.hellocharts.model.Axis axisX = new lecho.lib.hellocharts.model.Axis(axisXValues);
        chartData.setAxisXBottom(axisX);

        // 设置最大显示值
        int count0 = values.get(0);
        int count1 = values.get(1);
        int count2 = values.get(2);
        int count3 = values.get(3);
        // Finds the largest of the four counts: the first three are compared with each other, and
        // count3 is then checked against the winner. For counts 12, 7, 30 and 5, the first two
        // tests fail, so the maximum is 30, and 5 does not replace it.
        int maxCount = 0;
        if (count0 >= count1 && count0 >= count2)
            maxCount = count0;
        else if (count1 >= count0 && count1 >= count2) 
            maxCount = count1;
        else maxCount = count2;
        if (count3 > maxCount) {
            maxCount = count3;
        }
        if (maxCount > 0) {//对于第一次打开APP，全是空数据，就不用加了
            // Rounds up to the next multiple of ten above the count: 37 gives 3 + 1 = 4 and then
            // 40, and 30 also gives 40. The integer division happens before Math.floor.
            maxCount = (int) ((Math.floor(maxCount / 10) + 1) * 10);
        } else {
            // When every count is zero, a range of 0 to 100 is used so the empty chart still has a
            // usable Y axis.
            maxCount = 100;
        }


        // 设置图表数据
        chartView.setColumnChartData(chartData);
        
        // Set max range
        Viewport v = chartView.getCurrentViewport();
        // The viewport is adjusted after the data is attached to the chart. Its top is replaced
        // with maxCount and then used as both the maximum and the current viewport, so the chart
        // opens fully zoomed out, and horizontal zooming cannot go past this height.
        v.top = maxCount;
        chartView.setMaximumViewport(v);

        // Set current range
        chartView.setCurrentViewport(v);
    }


    /**
     * 点击每列的监听
     */
    private class ValueTouchListener implements lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener {

        /**
         * Shows the string form of the touched subcolumn value in a short toast.
         */
        @Override
        public void onValueSelected(int lineIndex, int pointIndex, lecho.lib.hellocharts.model.SubcolumnValue value) {
            // 显示的提示语
            Toast.makeText(OrderFromFragment2.this.getActivity(), "Selected: " + value, Toast.LENGTH_SHORT).show();
        }

        /**
         * Deselecting a value does nothing.
         */
        @Override
        public void onValueDeselected() {

        }

    }


    /**
     * Returns the shared fragment. It creates a new one on the first call, or after onDestroy has
     * cleared the field.
     */
    public static OrderFromFragment2 getInstance() {
        if (instance == null) {
            instance = new OrderFromFragment2();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is only cleared when the destroyed fragment is the shared one, so destroying
        // any other copy leaves the shared one in place.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Android recreates fragments through a public no-argument constructor.
     */
    public OrderFromFragment2() {

    }

    /**
     * 显示加载提示
     */
    private void showLoading() {
        // The dialog is created lazily. hideLoading discards it, so each show that follows a hide
        // builds a new dialog.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(activity);
            loadingDialog.setMessage("加载中……");
        }

        loadingDialog.show();
    }

    /**
     * 隐藏加载提示
     */
    private void hideLoading() {
        // The null check lets hideLoading run when no dialog exists, for example when two replies
        // arrive in a row.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public View createView() {
        // initData sets text, listeners and an adapter on these views, so they must be bound here
        // first.
        View view = View.inflate(activity, R.layout.fragment_order_from, null);
        startDateText = (TextView) view.findViewById(R.id.tv_date_back);
        endDateText = (TextView) view.findViewById(R.id.tv_date_next);
        centerText = (TextView) view.findViewById(R.id.tv_center);
        nextButton = (ImageView) view.findViewById(R.id.iv_date_next);
        backButton = (ImageView) view.findViewById(R.id.iv_date_back);
        chartView = (ColumnChartView) view.findViewById(R.id.chart);
        totalView = (TextView) view.findViewById(R.id.tv_total);
        totalNumView = (TextView) view.findViewById(R.id.tv_total_num);
        orderListView = (ListViewForScrollView) view.findViewById(R.id.lv_order);

        // 柱状图点击监听与横向缩放
        chartView.setOnValueTouchListener(new ValueTouchListener());
        // Only horizontal zooming is enabled, and it is limited to the viewport set in drawChart.
        chartView.setZoomType(ZoomType.HORIZONTAL);
        return view;
    }

    @Override
    public void initData() {
        // 获取SP对象
        prefs = SharedPrefsUtils.getPrefs(activity.getApplicationContext());
        // 获取门店ID
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        // 获取登录TOKEN
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        
        // 设置开始时间默认为本周一
        startCalendar = Calendar.getInstance();
        // With Monday as the first day of the week, setting DAY_OF_WEEK to Monday goes back to
        // this week's Monday even on a Sunday. With Sunday as the first day, a Sunday would move
        // forward to the next Monday.
        startCalendar.setFirstDayOfWeek(Calendar.MONDAY);
        startCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);

        // 设置结束时间默认为周日
        endCalendar = Calendar.getInstance();
        endCalendar.setFirstDayOfWeek(Calendar.MONDAY);
        endCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        endCalendar.set(Calendar.HOUR_OF_DAY, 0);
        endCalendar.set(Calendar.MINUTE, 0);
        endCalendar.set(Calendar.SECOND, 0);
        // Adding six days turns the Monday into that week's Sunday. add rolls over into the next
        // month, so a Monday on the 29th of a 30-day month gives Sunday the 5th.
        endCalendar.add(Calendar.DAY_OF_MONTH, 6);

        // The shown text is parsed back into dates below, so the requested range always matches
        // what the user sees.
        startDateText.setText(FormatUtils.formatDate(startCalendar.getTime()));
        endDateText.setText(FormatUtils.formatDate(endCalendar.getTime()));

        // 设置监听
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // 初始化列表
        orderAdapter = new OrderFromAdapter(activity);
        orderListView.setAdapter(orderAdapter);

        Date startDate = DateUtils2.parseDate(startDateText.getText().toString());
        Date endDate = DateUtils2.parseDate(endDateText.getText().toString());
        // The start and end days are turned into request strings through getDayBoundary, with 0
        // for the start day and 1 for the end day.
        String startStr = FormatUtils.formatDateTime(FormatUtils.getDayBoundary(startDate, 0));
        String endStr = FormatUtils.formatDateTime(FormatUtils.getDayBoundary(endDate, 1));
        // The request is sent first and the loading dialog shown after it; the dialog is dismissed
        // by whichever message code comes back.
        requestStats(startStr, endStr);
        showLoading();
    }

    /**
     * 切换
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 切换上一周
            case R.id.iv_date_back:
                // Both calendars move back seven days together, keeping the Monday-to-Sunday span,
                // and the new dates are shown and requested the same way as in initData.
                startCalendar.add(Calendar.DAY_OF_MONTH, -7);
                endCalendar.add(Calendar.DAY_OF_MONTH, -7);
                startDateText.setText(FormatUtils.formatDate(startCalendar.getTime()));
                endDateText.setText(FormatUtils.formatDate(endCalendar.getTime()));

                // 执行加载方法
                Date startDate1 = DateUtils2.parseDate(startDateText.getText().toString());
                Date endDate1 = DateUtils2.parseDate(endDateText.getText().toString());
                String startStr1 = FormatUtils.formatDateTime(FormatUtils.getDayBoundary(startDate1, 0));
                String endStr1 = FormatUtils.formatDateTime(FormatUtils.getDayBoundary(endDate1, 1));
                requestStats(startStr1, endStr1);
                showLoading();
                break;

            // 切换下一周
            case R.id.iv_date_next:
                // Both calendars move forward seven days together. The new range is then
                // requested, and any reply still pending for the old week will be ignored because
                // of the sequence counter.
                startCalendar.add(Calendar.DAY_OF_MONTH, 7);
                endCalendar.add(Calendar.DAY_OF_MONTH, 7);
                startDateText.setText(FormatUtils.formatDate(startCalendar.getTime()));
                endDateText.setText(FormatUtils.formatDate(endCalendar.getTime()));

                // 执行加载方法
                Date startDate2 = DateUtils2.parseDate(startDateText.getText().toString());
                Date endDate2 = DateUtils2.parseDate(endDateText.getText().toString());
                String startStr2 = FormatUtils.formatDateTime(FormatUtils.getDayBoundary(startDate2, 0));
                String endStr2 = FormatUtils.formatDateTime(FormatUtils.getDayBoundary(endDate2, 1));
                requestStats(startStr2, endStr2);
                showLoading();
                break;
        }
    }
}

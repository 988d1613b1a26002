/*
 * Shows one week's payment income for the current shop as a column chart, a total and a list with
 * percentage shares. The income is split into five channels: Alipay, WeChat, balance, cash and
 * gifted. initData picks the Monday-to-Sunday week that contains today, and the arrow buttons
 * shift both ends by seven days; each change builds a date range from the displayed text and calls
 * loadIncomeData. That method posts a signed form request, and its OkHttp callbacks pass results
 * to messageHandler as message codes, so chart, list and dialog updates run on the handler's
 * thread rather than the network thread. A sequence counter shared by all requests lets only the
 * newest request's reply reach the handler, and a server code of -3001 clears stored login data
 * and opens the login screen.
 */
package com.ixvetor.dianguanjiaphone.fragment;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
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

public class PaymentFragment2 extends BaseFragment implements View.OnClickListener {


    //调用支付收入
    private static final String JOB_INCOME = "ixvetor.income.count";
    //平台ID
    private static final String APPID = "YOUR_APP_ID";


    /**
     * First day of the displayed week, Monday at midnight; onClick moves it by seven days in step
     * with endCalendar.
     */
    private Calendar startCalendar;

    /**
     * Last day of the displayed week, six days after startCalendar.
     */
    private Calendar endCalendar;

    private ImageView dateNextView, dateBackView;

    private TextView dateStartView;
    private TextView centerText;
    private TextView dateEndView;

    private ColumnChartView chartView;
    private TextView totalText;
    private ColumnChartData columnData;

    private boolean enabled = true;
    private boolean visible = true;
    private boolean hasLabels = true;
    private boolean labelsOnlyForSelected = false;
    /**
     * Totals from the last successful reply; written on the network callback thread in
     * parsePaymentResponse and read in messageHandler after the message sent following that write.
     */
    private PaymentBean.TotalDataBean totalData;


    /**
     * Token and shop id are read once in initData and sent with every request, so a change in the
     * stored values only takes effect when initData runs again.
     */
    private String token;

    private String shopId;


    //金额列
    List<Float> amounts;

    /**
     * Cached by getInstance and cleared in onDestroy.
     */
    private static PaymentFragment2 instance;
    /**
     * Incremented for each request; a callback whose captured number no longer matches belongs to
     * an older week and is dropped. It is volatile because callbacks read it on OkHttp's thread.
     */
    private volatile int requestSeq;

    /**
     * Created lazily by showLoading and discarded on dismiss, so the next showLoading builds a
     * fresh dialog.
     */
    private LoadingDialog loadingDialog;


    /**
     * Server info text for the -3001 case, set before message 3 is sent and shown as a toast by
     * the handler.
     */
    private String message;

    private OrderFromAdapter orderAdapter;

    /**
     * Built in reverse of the chart order, because each row is inserted at index 0.
     */
    private List<OrderFromBean> orderItems;
    ListViewForScrollView orderList;

    /**
     * Returns the cached fragment, creating it on the first call or after the cached one was
     * destroyed.
     */
    public static PaymentFragment2 getInstance() {
        if (instance == null) {
            instance = new PaymentFragment2();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the cached fragment clears the cache, so destroying a separately created instance
        // leaves it in place.
        if (instance == this) {
            instance = null;
        }
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(activity);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Nulling the reference means a later showLoading creates a new dialog instead of
            // reshowing this one.
            loadingDialog = null;
        }
    }


    @Override
    public View createView() {
        View view = View.inflate(activity, R.layout.fragment_pay_ment, null);
        dateStartView = (TextView) view.findViewById(R.id.tv_date_back);
        dateEndView = (TextView) view.findViewById(R.id.tv_date_next);
        centerText = (TextView) view.findViewById(R.id.tv_center);
        dateNextView = (ImageView) view.findViewById(R.id.iv_date_next);
        dateBackView = (ImageView) view.findViewById(R.id.iv_date_back);
        chartView = (ColumnChartView) view.findViewById(R.id.chart);
        // Tapping a column shows the selected value in a toast.
        chartView.setOnValueTouchListener(new ValueTouchListener());
        orderList = (ListViewForScrollView) view.findViewById(R.id.lv_order);
        totalText = (TextView) view.findViewById(R.id.tv_total);
        chartView.setZoomType(ZoomType.HORIZONTAL); // 设置缩放类型
        return view;
    }

    @Override
    public void initData() {
        prefs = SharedPrefsUtils.getPrefs(activity
                .getApplicationContext());

        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");

        token = SharedPrefsUtils.getString(prefs, "TOKEN");

        //适配器
        orderAdapter = new OrderFromAdapter(activity);
        orderList.setAdapter(orderAdapter);

        //设置开始日期
        startCalendar = Calendar.getInstance();
        // The Monday chosen is the one in the current week, with the week taken to start on
        // Monday. The end is built the same way, so both start on the same
        // Monday.
        startCalendar.setFirstDayOfWeek(Calendar.MONDAY);
        startCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // Time is set to midnight and milliseconds are left as they were, but the request range is
        // rebuilt from the formatted date text rather than from this Calendar's exact time.
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);

        //设置结束日期
        endCalendar = Calendar.getInstance();
        endCalendar.setFirstDayOfWeek(Calendar.MONDAY);
        endCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        endCalendar.set(Calendar.HOUR_OF_DAY, 0);
        endCalendar.set(Calendar.MINUTE, 0);
        endCalendar.set(Calendar.SECOND, 0);
        // Six days after the Monday gives the Sunday of the same week.
        endCalendar.add(Calendar.DAY_OF_MONTH, 6);

        dateStartView.setText(FormatUtils.formatDate(startCalendar.getTime()));
        dateEndView.setText(FormatUtils.formatDate(endCalendar.getTime()));

        //时间切换上一周点击事件
        dateBackView.setOnClickListener(this);

        //时间切换下一周点击事件
        dateNextView.setOnClickListener(this);

        // The request range comes from the displayed text: each date is formatted and parsed back.
        // It is then passed to getDayBoundary, with 0 for the start and 1 for the end, and
        // formatted as a date-time string.
        Date dateStart = DateUtils2.parseDate(dateStartView.getText().toString());
        Date dateEnd = DateUtils2.parseDate(dateEndView.getText().toString());
        loadIncomeData(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(dateStart, 0)),FormatUtils.formatDateTime(FormatUtils.getDayBoundary(dateEnd, 1)));
        // The dialog is shown after the request is queued; the handler dismisses it when the
        // matching reply arrives.
        showLoading();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            //切换到上一周
            case R.id.iv_date_back:
                // Both ends move together, so the range stays seven days long, Monday to Sunday.
                startCalendar.add(Calendar.DAY_OF_MONTH, -7);
                endCalendar.add(Calendar.DAY_OF_MONTH, -7);
                dateStartView.setText(FormatUtils.formatDate(startCalendar.getTime()));
                dateEndView.setText(FormatUtils.formatDate(endCalendar.getTime()));
                Date startDate = DateUtils2.parseDate(dateStartView.getText().toString());
                Date endDate = DateUtils2.parseDate(dateEndView.getText().toString());
                loadIncomeData(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(startDate, 0)),FormatUtils.formatDateTime(FormatUtils.getDayBoundary(endDate, 1)));
                showLoading();
                break;

            //切换到下一周
            case R.id.iv_date_next:
                // Same steps as the back arrow with the opposite shift; there is no upper limit,
                // so future weeks can be requested.
                startCalendar.add(Calendar.DAY_OF_MONTH, 7);
                endCalendar.add(Calendar.DAY_OF_MONTH, 7);
                dateStartView.setText(FormatUtils.formatDate(startCalendar.getTime()));
                dateEndView.setText(FormatUtils.formatDate(endCalendar.getTime()));
                Date dateStart1 = DateUtils2.parseDate(dateStartView.getText().toString());
                Date dateEnd1 = DateUtils2.parseDate(dateEndView.getText().toString());
                loadIncomeData(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(dateStart1, 0)),FormatUtils.formatDateTime(FormatUtils.getDayBoundary(dateEnd1, 1)));
                showLoading();
                break;
        }
    }

    /**
     * 获取日期收入账单数据
     *
     * @param startDate
     * @param endDate
     */
    private void loadIncomeData(String startDate,String endDate) {
        // Taking the new number before sending means any reply still in flight for an earlier week
        // is ignored.
        final int seq = ++requestSeq;
        // One timestamp feeds both the time field and the sign computed from the job name, so the
        // two values sent agree.
        String timestamp = System.currentTimeMillis() + "";
        RequestBody body = new FormEncodingBuilder()
                .add("job", JOB_INCOME)
                .add("shop_id", shopId)
                .add("date_start", startDate)
                .add("date_end", endDate)
                .add("appid", APPID)
                .add("access_token", token)
                .add("time", timestamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign(JOB_INCOME, timestamp))
                .build();
        HttpUtils.postAsync("https://api.shop-manager.example/index/index", body, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Stale failures are dropped without touching the dialog; the newer request's
                // reply dismisses it.
                if (seq != requestSeq) return;
                messageHandler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                if (seq != requestSeq) return;
                // Any failure while reading or parsing is reported as a network error through
                // message 0. This includes a null bean from an empty body, which raises a
                // NullPointerException in parsePaymentResponse.
                try {
                    String result = response.body().string();
                    parsePaymentResponse(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    messageHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Maps the server's code to a handler message: 1 stores total_data and sends 1, -3001 stores
     * info and sends 3, and any other code sends 2. It runs on the callback thread, so it only
     * records data and leaves UI work to the handler.
     */
    private void parsePaymentResponse(String result) {
        Gson gson = new Gson();
        PaymentBean bean = gson.fromJson(result, PaymentBean.class);
        if (bean.getCode().equals("1")) {
            totalData = bean.getTotal_data();
            messageHandler.sendEmptyMessage(1);
        } else if (bean.getCode().equals("-3001")) {
            message = bean.getInfo();
            messageHandler.sendEmptyMessage(3);
        }else {
            messageHandler.sendEmptyMessage(2);
        }
    }




    /**
     * 处理请求结果
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes: 0 network or parse error, 1 data loaded, 2 other server code, 3
            // session rejected. Each case dismisses the loading dialog.
            switch (msg.what) {
                //网络出错
                case 0:
                    dismissLoading();
                    ToastUtils.showNetworkError(activity);
                    break;

                //支付收入账单加载成功
                case 1:
                    dismissLoading();
                    // A success reply without total_data only dismisses the dialog and leaves the
                    // previous chart and list on screen.
                    if (totalData != null) {
                        // The index order here (Alipay, WeChat, balance, cash, gifted) must match
                        // the x-axis labels in drawChart.
                        amounts = new ArrayList<>();
                        amounts.add(0, Float.valueOf(totalData.getAlipay()));
                        amounts.add(1, Float.valueOf(totalData.getWechat()));
                        amounts.add(2, Float.valueOf(totalData.getBalance()));
                        amounts.add(3, Float.valueOf(totalData.getCash()));
                        amounts.add(4, Float.valueOf(totalData.getZengsong()));

                        //柱状图绘图
                        drawChart(amounts);
                        Double a = Double.valueOf(totalData.getAlipay());
                        Double b = Double.valueOf(totalData.getWechat());
                        Double d = Double.valueOf(totalData.getBalance());
                        Double c = Double.valueOf(totalData.getCash());
                        Double e = Double.valueOf(totalData.getZengsong());
                        // Example: Alipay 30 and WeChat 70 with the rest 0 give a total of 100,
                        // shown with two decimals.
                        Double total1 = a + b + d + c + e;
                        totalText.setText(FormatUtils.formatTwoDecimals(total1) + "");
                        //总和
                        Double money = a + b + d + c + e;
                        Double pe1 = 0.0;
                        Double pe2 = 0.0;
                        Double pe3 = 0.0;
                        Double pe4 = 0.0;
                        Double pe5 = 0.0;
                        // A zero total would divide by zero, so all shares are shown as 0 in that
                        // case.
                        if (money == 0) {
                            pe1 = 0.0;
                            pe2 = 0.0;
                            pe3 = 0.0;
                            pe4 = 0.0;
                            pe5 = 0.0;
                        } else {
                            // Each share is its amount times 100 over the total, rounded by
                            // formatTwoDecimals; in the example above Alipay gets 30.0 and WeChat
                            // 70.0. Because of the rounding, the five shares need not sum to
                            // exactly 100.
                            pe1 = FormatUtils.formatTwoDecimals((a * 100) / money);
                            pe2 = FormatUtils.formatTwoDecimals((b * 100) / money);
                            pe3 = FormatUtils.formatTwoDecimals((d * 100) / money);
                            pe4 = FormatUtils.formatTwoDecimals((c * 100) / money);
                            pe5 = FormatUtils.formatTwoDecimals((e * 100) / money);
                        }

                        //列表数据展示
                        orderItems = new ArrayList<>();
                        OrderFromBean bean0 = new OrderFromBean();
                        bean0.setName("支付宝");
                        bean0.setPrice(totalData.getAlipay());
                        bean0.setPercent(pe1 + "");
                        orderItems.add(0, bean0);
                        OrderFromBean bean1 = new OrderFromBean();
                        bean1.setName("微信");
                        bean1.setPrice(totalData.getWechat());
                        bean1.setPercent(pe2 + "");
                        orderItems.add(0, bean1);

                        OrderFromBean bean2 = new OrderFromBean();
                        bean2.setName("余额");
                        bean2.setPrice(totalData.getBalance());
                        bean2.setPercent(pe3 + "");
                        orderItems.add(0, bean2);

                        OrderFromBean bean3 = new OrderFromBean();
                        bean3.setName("现金");
                        bean3.setPrice(totalData.getCash());
                        bean3.setPercent(pe4 + "");
                        orderItems.add(0, bean3);

                        OrderFromBean bean4 = new OrderFromBean();
                        bean4.setName("赠送");
                        bean4.setPrice(totalData.getZengsong());
                        bean4.setPercent(pe5 + "");
                        orderItems.add(0, bean4);
                        // Replaces the adapter's rows with the new week's five entries.
                        orderAdapter.setItems(orderItems);
                    }
                    break;
                //支付收入账单加载失败
                case 2:
                    // Other server codes only close the dialog; no message is shown and the old
                    // data stays.
                    dismissLoading();
                    break;

                //清除登录信息并跳转到登录页
                case 3:
                    dismissLoading();
                    // Clears the saved token, auto-login flag, credentials and shop, so a later
                    // start does not reuse the rejected session; then it opens the login screen
                    // and shows the server's info text.
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN",
                            false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(activity, LoginActivity.class, true);
                    Toast.makeText(activity, message,
                            Toast.LENGTH_LONG).show();
                    break;

            }

        }
    };

    /**
     * 绘制柱状图
     *
     * @param amounts
     */
    private void drawChart(List<Float> amounts) {
        // Builds five columns from amounts in index order, labels the x axis by the same indices,
        // and sets the y range from the largest amount. amounts must hold at least five values.
        List<Column> lines = new ArrayList<Column>();
        List<AxisValue> values = new ArrayList<AxisValue>();
        values.add(new AxisValue(0).setLabel("支付宝"));
        values.add(new AxisValue(1).setLabel("微信"));
        values.add(new AxisValue(2).setLabel("余额"));
        values.add(new AxisValue(3).setLabel("现金"));
        values.add(new AxisValue(4).setLabel("赠送"));

        for (int i = 0; i < 5; ++i) {
            List<SubcolumnValue> vls = new ArrayList<SubcolumnValue>();
            // Runs once, so each column has a single bar.
            for (int j = 0; j < 1; ++j) {
                vls.add(new SubcolumnValue(amounts.get(i), ChartUtils.darkenColor(Color.parseColor("#81AFED"))));
            }
            Column line = new Column(vls);
            // With hasLabels true and labelsOnlyForSelected false, every bar shows its value
            // label.
            line.setHasLabels(hasLabels);
            line.setHasLabelsOnlyForSelected(labelsOnlyForSelected);
            lines.add(line);
        }

        columnData = new ColumnChartData(lines);
        // Each bar fills 30% of its column slot.
        columnData.setFillRatio(0.3F);

        Axis axisY = new Axis().setHasLines(true);
        axisY.setMaxLabelChars(5);
        columnData.setAxisYLeft(axisY);
        Axis axisX = new Axis(values);
        columnData.setAxisXBottom(axisX);
        float mount1 = 0.0f,
                mount2 = 0.0f,
                mount3 = 0.0f,
                mount4 = 0.0f,
                mount5 = 0.0f;
        mount1 = amounts.get(0);
        mount2 = amounts.get(1);
        mount3 = amounts.get(2);
        mount4 = amounts.get(3);
        mount5 = amounts.get(4);
        //找金额最大值，作为纵轴的最大值。
        float max = Math.max(mount1, mount2);
        max = Math.max(max, mount3);
        max = Math.max(max, mount4);
        max = Math.max(max, mount5);

        int Max = (int) 100;
        //判断是否最大值不为零。
        if (max > 0.0f) {
            // Rounds the top up to the next multiple of ten above the maximum: 47.5 gives
            // floor(4.75)+1 = 5, so 50, while exactly 50 gives 60. All-zero or negative data keeps
            // the top at 100.
            Max = (int) ((Math.floor(max / 10.0f) + 1) * 10);
        }

        chartView.setColumnChartData(columnData);
        // The viewport is read after the data is set, so only its top changes; using it as both
        // the maximum and the current viewport keeps zoom and scroll within that height.
        Viewport v = chartView.getCurrentViewport();
        v.top = Max;
        chartView.setMaximumViewport(v);
        chartView.setCurrentViewport(v);
    }

    /**
     * 图表点击监听
     */
    private class ValueTouchListener implements ColumnChartOnValueSelectListener {

        @Override
        public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
            // Shows the SubcolumnValue's string form; deselection does nothing.
            Toast.makeText(getActivity(), "Selected: " + value, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onValueDeselected() {

        }

    }
}

/*
 * Shows a shop's income for one month, split by payment method, as a five-column bar chart, a list
 * with percentages and a total. Each month change (initData, the back and next arrows, or the
 * month picker) shows a loading dialog and calls requestIncome with the month's first and last
 * day. The OkHttp callback parses the reply in parseResponse, stores the result in fields and
 * posts a numbered message to handler. handleMessage then hides the dialog and does one of three
 * things: it fills the chart and list, reports a network error, or clears the stored login and
 * opens LoginActivity. A sequence counter drops replies from requests that a newer one has
 * superseded.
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

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

public class IncomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Single shared instance handed out by getInstance and cleared in onDestroy.
     */
    private static IncomeFragment instance;
    /**
     * Incremented by each requestIncome call on the UI thread and read on OkHttp callback threads,
     * hence volatile. A callback whose captured number no longer matches belongs to a superseded
     * month request and is ignored.
     */
    private volatile int requestSeq;
    /**
     * Written by parseResponse on the callback thread just before message 1 is posted;
     * handleMessage reads it after that.
     */
    private PaymentBean.TotalDataBean totalData;
    private TextView nextText;
    private TextView centerText;
    private TextView dateText;
    private ImageView nextButton;
    private ImageView backButton;
    private ColumnChartView chartView;
    private lecho.lib.hellocharts.model.ColumnChartData chartData;
    private boolean showBack = true, showNext = true, showTotal = true;
    private boolean smooth = false;
    ListViewForScrollView listView;
    /**
     * The five amounts in chart order, rebuilt on each successful reply.
     */
    List<Float> values;
    private OrderFromAdapter adapter;
    private List<OrderFromBean> orders;
    private TextView totalText;
    private TimePickerView timePicker;
    /**
     * Holds the displayed month; the arrows step it, and each month change resets it from the
     * parsed date text.
     */
    private Calendar calendar;
    private SimpleDateFormat monthFormat;
    private String shopId, accessToken;
    private LoadingDialog loadingDialog;
    /**
     * Server text from a -3001 reply, shown as a toast after the switch to login.
     */
    private String message;

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that builds the
     * fragment. Message codes are 0 for request or parse failure, 1 for data ready, 2 for other
     * reply codes and 3 for a rejected session.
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
                    if (totalData != null) try {
                        // Index order must match the x-axis labels in updateChart (0 支付宝 … 4 赠送).
                        // Each field must be a numeric string; otherwise Float.valueOf throws and
                        // the catch below ends the update.
                        values = new ArrayList<>();
                        values.add(0, Float.valueOf(totalData.getAlipay()));
                        values.add(1, Float.valueOf(totalData.getWechat()));
                        values.add(2, Float.valueOf(totalData.getBalance()));
                        values.add(3, Float.valueOf(totalData.getCash()));
                        values.add(4, Float.valueOf(totalData.getZengsong()));
                        updateChart(values);

                        //列表中的百分比
                        Double alippay = FormatUtils.formatTwoDecimals(Double.valueOf(totalData.getAlipay()));
                        Double wechat = FormatUtils.formatTwoDecimals(Double.valueOf(totalData.getWechat()));
                        Double balance = FormatUtils.formatTwoDecimals(Double.valueOf(totalData.getBalance()));
                        Double cash = FormatUtils.formatTwoDecimals(Double.valueOf(totalData.getCash()));
                        Double zengsong = FormatUtils.formatTwoDecimals(Double.valueOf(totalData.getZengsong()));
                        // The total is the sum of the five already-rounded amounts, rounded again,
                        // so it can differ slightly from the raw sum.
                        Double total = FormatUtils.formatTwoDecimals(alippay + wechat + balance +
                                cash + zengsong);
                        totalText.setText(FormatUtils.formatTwoDecimals(total) + "");
                        //百分比
                        Double alipayPercent = 0.0;
                        Double wechatPercent = 0.0;
                        Double balancePercent = 0.0;
                        Double cashPercent = 0.0;
                        Double zengsongPercent = 0.0;
                        // A zero total leaves every percentage at 0.0 instead of dividing by zero.
                        // Example: alipay 30 and wechat 70 give a total of 100, so the percentages
                        // are 30.0 and 70.0.
                        if (total != 0) {
                            alipayPercent = FormatUtils.formatTwoDecimals(alippay * 100 / total);
                            wechatPercent = FormatUtils.formatTwoDecimals(wechat * 100 / total);
                            balancePercent = FormatUtils.formatTwoDecimals(balance * 100 / total);
                            cashPercent = FormatUtils.formatTwoDecimals(cash * 100 / total);
                            zengsongPercent = FormatUtils.formatTwoDecimals(zengsong * 100 / total);
                        }

                        // Each entry is inserted at index 0, so the list ends up in the reverse of
                        // chart order: 赠送, 现金, 余额, 微信, 支付宝. Each price is the raw server string,
                        // not the rounded value.
                        orders = new ArrayList<>();
                        OrderFromBean alippay_O = new OrderFromBean();
                        alippay_O.setName("支付宝");
                        alippay_O.setPrice(totalData.getAlipay());
                        alippay_O.setPercent(alipayPercent + "");
                        orders.add(0, alippay_O);
                        OrderFromBean wechat_O = new OrderFromBean();
                        wechat_O.setName("微信");
                        wechat_O.setPrice(totalData.getWechat());
                        wechat_O.setPercent(wechatPercent + "");
                        orders.add(0, wechat_O);
                        OrderFromBean balance_O = new OrderFromBean();
                        balance_O.setName("余额");
                        balance_O.setPrice(totalData.getBalance());
                        balance_O.setPercent(balancePercent + "");
                        orders.add(0, balance_O);
                        OrderFromBean cash_O = new OrderFromBean();
                        cash_O.setName("现金");
                        cash_O.setPrice(totalData.getCash());
                        cash_O.setPercent(cashPercent + "");
                        orders.add(0, cash_O);
                        OrderFromBean zengsong_O = new OrderFromBean();
                        zengsong_O.setName("赠送");
                        zengsong_O.setPrice(totalData.getZengsong());
                        zengsong_O.setPercent(zengsongPercent + "");
                        orders.add(0, zengsong_O);

                        // Replaces the adapter's rows with the five entries.
                        adapter.setItems(orders);
                    } catch (NumberFormatException e) {
                        // A non-numeric amount throws before updateChart runs, so the chart, total
                        // and list keep their previous contents.
                        e.printStackTrace();
                    }
                    break;
                // Other reply codes only dismiss the dialog, and the figures already on screen
                // stay shown.
                case 2:
                    hideLoading();
                    break;

                case 3:
                    hideLoading();
                    // Code -3001 wipes the saved token, auto-login flag, credentials, shop id and
                    // shop name, opens LoginActivity and then shows the server's message.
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
     * Runs on the OkHttp callback thread. The fields are written before each message is posted, so
     * handleMessage sees them. A null bean or code throws here, and onResponse catches it as a
     * failure.
     */
    private void parseResponse(String string) {
        Gson gson = new Gson();
        PaymentBean bean = gson.fromJson(string, PaymentBean.class);
        if (bean.getCode().equals("1")) {
            totalData = bean.getTotal_data();
            handler.sendEmptyMessage(1);
        } else if (bean.getCode().equals("-3001")) {
            message = bean.getInfo();
            handler.sendEmptyMessage(3);
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Posts the income-count job for the shop between start and end. Callers build these as
     * <yyyy-MM>-1 and <yyyy-MM>-<days>. Each call takes a new sequence number before sending,
     * which makes any earlier in-flight request stale.
     */
    private void requestIncome(String start, String end) {
        final int seq = ++requestSeq;
        // The same time string goes into both the time field and the sign, so the two must stay
        // paired.
        String time = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.storeadmin.example/index/index",
                new com.squareup.okhttp.FormEncodingBuilder()
                        .add("job", "ixvetor.income.count")
                        .add("shop_id", shopId)
                        .add("date_start", start)
                        .add("date_end", end)
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token", accessToken)
                        .add("time", time)
                        .add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.income.count", time))
                        .build(),
                new com.squareup.okhttp.Callback() {
                    @Override
                    public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                        // Failures of superseded requests are dropped; otherwise they would
                        // dismiss the loading dialog of the newer request early.
                        if (seq != requestSeq) return;
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(com.squareup.okhttp.Response response) {
                        // Stale replies are dropped before parsing, so they never overwrite
                        // totalData for the month now displayed.
                        if (seq != requestSeq) return;
                        // Unreadable bodies and parse errors are printed here and reported to the
                        // handler as a failed request, which hides the loading dialog.
                        try {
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
     * Builds one column per index 0–4 of values, so the list needs at least five entries. It
     * labels the x axis with the payment names in the same order and then sets the y range.
     */
    private void updateChart(List<Float> values) {
        lecho.lib.hellocharts.model.Column column;
        List<lecho.lib.hellocharts.model.Column> columns = new ArrayList<>();
        List<lecho.lib.hellocharts.model.SubcolumnValue> subcolumnValues;
        for (int i = 0; i < 5; ++i) {
            subcolumnValues = new ArrayList<>();
            // This inner loop runs once, giving one bar per column.
            for (int j = 0; j < 1; ++j) {
                subcolumnValues.add(new lecho.lib.hellocharts.model.SubcolumnValue(values.get(i),
                        lecho.lib.hellocharts.util.ChartUtils.darkenColor(Color.parseColor("#81AFED"))));
            }

            column = new lecho.lib.hellocharts.model.Column(subcolumnValues);
            // With showTotal true and smooth false, each bar always shows its value label, not
            // only when it is selected.
            column.setHasLabels(showTotal);
            column.setHasLabelsOnlyForSelected(smooth);
            columns.add(column);
        }

        //设置标签
        List<lecho.lib.hellocharts.model.AxisValue> xAxisValues_Payment = new ArrayList<lecho.lib.hellocharts.model.AxisValue>();
        xAxisValues_Payment.add(new lecho.lib.hellocharts.model.AxisValue(0f).setLabel("支付宝"));
        xAxisValues_Payment.add(new lecho.lib.hellocharts.model.AxisValue(1f).setLabel("微信"));
        xAxisValues_Payment.add(new lecho.lib.hellocharts.model.AxisValue(2f).setLabel("余额"));
        xAxisValues_Payment.add(new lecho.lib.hellocharts.model.AxisValue(3f).setLabel("现金"));
        xAxisValues_Payment.add(new lecho.lib.hellocharts.model.AxisValue(4f).setLabel("赠送"));
        chartData = new lecho.lib.hellocharts.model.ColumnChartData(columns);
        // Bars take 30% of their slot width.
        chartData.setFillRatio(0.3f);
        //设置坐标
        lecho.lib.hellocharts.model.Axis axisX = new lecho.lib.hellocharts.model.Axis()
                .setHasLines(true);
        // The Axis named axisX carries grid lines and is attached as the left value axis. The
        // labelled Axis named axisY becomes the bottom axis.
        axisX.setMaxLabelChars(5);
        chartData.setAxisYLeft(axisX);
        lecho.lib.hellocharts.model.Axis axisY = new lecho.lib.hellocharts.model.Axis(xAxisValues_Payment);
        chartData.setAxisXBottom(axisY);
        chartView.setColumnChartData(chartData);
        //设置Y轴最大值
        float maxValue = 0, aliPay, wechat, balance, cash, zengsong;
        aliPay = values.get(0);
        wechat = values.get(1);
        balance = values.get(2);
        cash = values.get(3);
        zengsong = values.get(4);
        maxValue = Math.max(Math.max(Math.max(Math.max(aliPay, wechat), balance), cash), zengsong);
        // The top defaults to 100 when no amount is above zero. Otherwise it rounds up to the next
        // multiple of ten strictly above the maximum: 237.5 gives floor(23.75)+1 = 24, so 240, and
        // exactly 240 gives 250.
        int max = 100;
        if (maxValue > 0) {
            max = (int) ((Math.floor(maxValue / 10) + 1) * 10);
        }
        // Setting the maximum and the current viewport to the same top stops the user from moving
        // above it.
        Viewport v = chartView.getCurrentViewport();
        v.top = max;
        chartView.setMaximumViewport(v);
        chartView.setCurrentViewport(v);
    }

    /**
     * Creation is lazy and not synchronized; callers share one fragment until it is destroyed.
     */
    public static IncomeFragment getInstance() {
        if (instance == null) {
            instance = new IncomeFragment();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static reference is cleared only if it still points here, so a newer instance is not
        // lost.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Builds the year-month picker once; tapping the date text shows it. Its callbacks read
     * calendar when they fire, and initData assigns calendar just after calling this method.
     */
    private void showDatePicker() {
        Calendar today = Calendar.getInstance();
        Calendar begin = Calendar.getInstance();
        // Calendar months start at 0, so month 0 here is January.
        begin.set(2000, 0, 1);
        timePicker = new TimePickerView.Builder(activity, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                dateText.setText(FormatUtils.formatMonth(date));
                showLoading();
                //获取指定月份的天数
                Date da = DateUtils2.parseMonth(dateText.getText().toString());
                calendar.setTime(da);
                // Calendar.MONTH starts at 0, and getDaysInMonth is given the month counted from
                // 1, hence the +1.
                int month = calendar.get(Calendar.MONTH) + 1;
                int year = calendar.get(Calendar.YEAR);
                int days = DateUtils2.getDaysInMonth(year, month);
                requestIncome(dateText.getText().toString().trim() + "-1",
                        dateText.getText().toString().trim() + "-" + days);
            }
        }).setSubmitColor(Color.parseColor("#EC3F53")).setBgColor(Color.WHITE).setTitleColor(Color.parseColor("#444444"))
                .setDate(today).setRangDate(begin, today)
                .setLayoutRes(R.layout.dialog_day_time_select, new com.bigkoo.pickerview.listener.CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                        final TextView tvDay = (TextView) v.findViewById(R.id.tv_date);
                        final TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                        tvConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData passes the current wheel selection to onTimeSelect.
                                timePicker.returnData();

                            }
                        });
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                timePicker.dismiss();
                            }
                        });
                        tvDay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Jumps straight to the month of today as captured when the picker
                                // was built, requests it without reading the wheels, and closes
                                // the picker.
                                dateText.setText(FormatUtils.formatMonth(today.getTime()));
                                //获取指定月份的天数
                                Date da = DateUtils2.parseMonth(dateText.getText().toString());
                                calendar.setTime(da);
                                showLoading();
                                int month = calendar.get(Calendar.MONTH) + 1;
                                int year = calendar.get(Calendar.YEAR);
                                int days = DateUtils2.getDaysInMonth(year, month);
                                requestIncome(dateText.getText().toString().trim() + "-1",
                                        dateText.getText().toString().trim() + "-" + days);

                                timePicker.dismiss();
                            }
                        });
                    }
                })
                .setType(TimePickerView.Type.YEAR_MONTH)
                .build();

    }

    /**
     * A dialog is reused only while one exists. hideLoading discards it, so after each reply the
     * next call creates a fresh one.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(activity);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    /**
     * Does nothing when no dialog exists, for example when a reply arrives after another reply has
     * already closed it.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public View createView() {
        // Only inflates the layout, finds the views and attaches the chart listener. initData
        // attaches the data and the other listeners, and it relies on these fields already being
        // set.
        View view = View.inflate(activity, R.layout.fragment_pay_ment, null);
        nextText = (TextView) view.findViewById(R.id.tv_date_next);
        centerText = (TextView) view.findViewById(R.id.tv_center);
        dateText = (TextView) view.findViewById(R.id.tv_date_back);
        nextButton = (ImageView) view.findViewById(R.id.iv_date_next);
        backButton = (ImageView) view.findViewById(R.id.iv_date_back);
        chartView = (ColumnChartView) view.findViewById(R.id.chart);
        chartView.setOnValueTouchListener(new ChartTouchListener());
        listView = (ListViewForScrollView) view.findViewById(R.id.lv_order);
        totalText = (TextView) view.findViewById(R.id.tv_total);
        // Zoom is limited to the horizontal direction, so the y range from updateChart stays
        // fixed.
        chartView.setZoomType(ZoomType.HORIZONTAL);
        // This screen hides the center label and the next-date text.
        centerText.setVisibility(View.GONE);
        nextText.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void initData() {
        //获取shopId、accessToken
        prefs = SharedPrefsUtils.getPrefs(activity.getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        accessToken = SharedPrefsUtils.getString(prefs, "TOKEN");
        //时间的加载
        showDatePicker();
        calendar = Calendar.getInstance();
        // The month text is always yyyy-MM, and every caller appends -1 and -<days> to it to form
        // the day range.
        monthFormat = new SimpleDateFormat("yyyy-MM");
        String date = monthFormat.format(calendar.getTime());
        dateText.setText(date);
        dateText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        //设置数量列表的数据
        adapter = new OrderFromAdapter(activity);
        listView.setAdapter(adapter);

        // Loads the current month on first display.
        showLoading();
        //获取指定月份的天数
        Date da = DateUtils2.parseMonth(dateText.getText().toString());
        calendar.setTime(da);
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        int days = DateUtils2.getDaysInMonth(year, month);
        requestIncome(dateText.getText().toString().trim() + "-1",
                dateText.getText().toString().trim() + "-" + days);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_date_back:
                // Steps back one month and writes it to dateText. It then resets calendar from
                // that text, so calendar and the label agree before the request.
                calendar.add(Calendar.MONTH, -1);
                dateText.setText(monthFormat.format(calendar.getTime()));
                //获取指定月份的天数
                Date da = DateUtils2.parseMonth(dateText.getText().toString());
                calendar.setTime(da);
                showLoading();
                int month = calendar.get(Calendar.MONTH) + 1;
                int year = calendar.get(Calendar.YEAR);
                int days = DateUtils2.getDaysInMonth(year, month);
                requestIncome(dateText.getText().toString().trim() + "-1",
                        dateText.getText().toString().trim() + "-" + days);
                break;
            case R.id.tv_date_back:
                // Tapping the month text opens the picker built in initData.
                timePicker.show();
                break;
            case R.id.iv_date_next:
                // Works like the back arrow, but one month forward.
                calendar.add(Calendar.MONTH, 1);
                dateText.setText(monthFormat.format(calendar.getTime()));
                //获取指定月份的天数
                Date date = DateUtils2.parseMonth(dateText.getText().toString());
                calendar.setTime(date);
                showLoading();
                int month1 = calendar.get(Calendar.MONTH) + 1;
                int year1 = calendar.get(Calendar.YEAR);
                int days1 = DateUtils2.getDaysInMonth(year1, month1);
                requestIncome(dateText.getText().toString().trim() + "-1",
                        dateText.getText().toString().trim() + "-" + days1);
                break;
            default:
                break;
        }
    }


    /**
     * 报表的点击监听
     */
    private class ChartTouchListener implements lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener {

        /**
         * Deselection needs no action.
         */
        @Override
        public void onValueDeselected() {

        }

        @Override
        public void onValueSelected(int i, int i1, lecho.lib.hellocharts.model.SubcolumnValue columnValue) {
            // Shows the selected bar's SubcolumnValue as text in a short toast; the column and
            // subcolumn indices are not used.
            Toast.makeText(getActivity(), "Selected: " + columnValue, Toast.LENGTH_SHORT).show();
        }

    }
}

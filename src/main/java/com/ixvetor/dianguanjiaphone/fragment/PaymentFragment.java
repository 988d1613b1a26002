/*
 * Shows one day's income for the stored shop, split across five payment channels, as a column
 * chart and as a list with each channel's share. A chosen day, from the back or next arrows, the
 * date picker or its today button, becomes a pair of day boundaries that loadIncome sends as a
 * signed form request. The asynchronous callback hands the body to handleResponse, which parses
 * the JSON and posts a message code to the handler. The handler fills the chart through showChart
 * and the list adapter, shows an error toast, or on code 3 blanks the stored login data and opens
 * the login screen. The calendar field and dateText hold the selected day between these steps, and
 * requestSeq makes sure only the newest request's answer is used.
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
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * One instance is shared through getInstance; initData depends on the views found in createView,
 * so it must run after it.
 */
public class PaymentFragment extends BaseFragment implements View.OnClickListener {
    private ImageView dateBackIcon;
    private TextView dateText;
    private ImageView dateNextIcon;
    /**
     * Holds the day currently shown; the arrows shift it by one day and the picker overwrites it.
     */
    private Calendar calendar;
    private TextView nextDateText;
    private ColumnChartView chartView;
    private lecho.lib.hellocharts.model.ColumnChartData chartData;
    private TextView centerText;
    private boolean hasAxesX = true;
    private boolean hasAxesY = true;
    private boolean hasLabels = true;
    private boolean hasSelectedLabelsOnly = false;
    private TimePickerView timePicker;                                               //时间选择
    private String shopId;
    private String token;
    /**
     * Written by handleResponse inside the HTTP callback and read by the handler under code 1; a
     * later failure leaves the last successful result in place.
     */
    private PaymentBean.TotalDataBean totalData;
    /**
     * Server info text saved just before code 3 is sent, then shown as a long toast after the jump
     * to login.
     */
    private String message;
    private LoadingDialog loadingDialog;
    /**
     * Incremented by each loadIncome call; each callback compares its own copy with this value and
     * drops its result if a newer request has started since. Volatile because it is written by the
     * caller and read inside the HTTP callback.
     */
    private volatile int requestSeq;
    private List<OrderFromBean> orderList;
    private OrderFromAdapter orderAdapter;
    ListViewForScrollView orderListView;
    /**
     * Despite its name it holds the five raw amounts in chart order, indices 0 to 4, not
     * percentages.
     */
    List<Float> percentValues;
    private TextView totalText;

    /**
     * Creates the dialog lazily and reuses it until dismissLoading nulls it, so each load after a
     * dismissal gets a fresh dialog.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(activity);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    private static PaymentFragment instance;

    /**
     * Returns the shared instance, creating it on first use or after onDestroy has cleared it.
     */
    public static PaymentFragment getInstance() {
        if (instance == null) {
            instance = new PaymentFragment();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared reference only if it still points here, so a newer instance created
        // later is not dropped.
        if (instance == this) {
            instance = null;
        }
    }
    @Override
    public View createView() {
        // Looks up every view used later; horizontal zoom lets the user stretch and pan along the
        // channel axis only, and the centre and next-date labels stay hidden.
        View view = View.inflate(activity, R.layout.fragment_pay_ment, null);
        dateText = (TextView) view.findViewById(R.id.tv_date_back);
        nextDateText = (TextView) view.findViewById(R.id.tv_date_next);
        centerText = (TextView) view.findViewById(R.id.tv_center);
        dateNextIcon = (ImageView) view.findViewById(R.id.iv_date_next);
        dateBackIcon = (ImageView) view.findViewById(R.id.iv_date_back);
        chartView = (ColumnChartView) view.findViewById(R.id.chart);
        orderListView = (ListViewForScrollView) view.findViewById(R.id.lv_order);
        totalText = (TextView) view.findViewById(R.id.tv_total);
        chartView.setOnValueTouchListener(new ChartValueListener());
        chartView.setZoomType(ZoomType.HORIZONTAL);
        centerText.setVisibility(View.GONE);
        nextDateText.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void initData() {
        // Shop id and token are read once here, so every later loadIncome call sends these values
        // until initData runs again.
        prefs = SharedPrefsUtils.getPrefs(activity.getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        calendar = Calendar.getInstance();
        dateText.setText(FormatUtils.formatDate(calendar.getTime()));
        initTimePicker();
        dateText.setOnClickListener(this);
        dateBackIcon.setOnClickListener(this);
        dateNextIcon.setOnClickListener(this);
        orderAdapter = new OrderFromAdapter(activity);
        orderListView.setAdapter(orderAdapter);
        // The date is formatted and then parsed back, so the request boundaries come from the same
        // day that dateText shows; boundary 0 becomes date_start and boundary 1 date_end.
        Date d = DateUtils2.parseDate(dateText.getText().toString());
        loadIncome(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(d, 0)), FormatUtils.formatDateTime(FormatUtils.getDayBoundary(d, 1)));
        showLoading();
    }



    private void loadIncome(final String date_start, String date_end) {
        // The same millisecond timestamp goes into the time field and into the signature, so both
        // must come from this one value.
        String time = System.currentTimeMillis() + "";
        // Captures this request's number for the staleness checks in both callbacks.
        final int seq = ++requestSeq;
        String url = "https://api.shop.example/index/index";
        final String incomeCount = "ixvetor.income.count";
        // Every value is sent as a form field; sign is computed only from the job name and the
        // timestamp, not from the dates, shop or token.
        com.squareup.okhttp.FormEncodingBuilder params = new com.squareup.okhttp.FormEncodingBuilder()
                .add("job", incomeCount)
                .add("shop_id", shopId)
                .add("date_start", date_start)
                .add("date_end", date_end)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", time)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign(incomeCount, time));
        HttpUtils.postAsync(url, params.build(), new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {
                // A stale failure is ignored as well, so it cannot close the dialog or show a
                // toast while a newer request is running.
                if (seq != requestSeq) return;
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                if (seq != requestSeq) return;
                try {
                    // Reading the body and parsing it both happen inside the try: an I/O error,
                    // unparsable JSON or a response with no code all end as message 0, the network
                    // error toast.
                    String result = response.body().string();
                    handleResponse(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }

        });
    }

    /**
     * Runs each message on the looper of the thread that created the fragment, where the views are
     * touched; every branch closes the loading dialog first.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    dismissLoading();
                    if (totalData != null) {
                        // Values go in the fixed order 0 to 4, matching the axis labels built in
                        // showChart.
                        percentValues = new ArrayList<>();
                        percentValues.add(0, Float.valueOf(totalData.getAlipay()));
                        percentValues.add(1, Float.valueOf(totalData.getWechat()));
                        percentValues.add(2, Float.valueOf(totalData.getBalance()));
                        percentValues.add(3, Float.valueOf(totalData.getCash()));
                        percentValues.add(4, Float.valueOf(totalData.getZengsong()));
                        showChart(percentValues);

                        double t0 = Double.valueOf(totalData.getAlipay());
                        double t1 = Double.valueOf(totalData.getWechat());
                        double t2 = Double.valueOf(totalData.getBalance());
                        double t3 = Double.valueOf(totalData.getCash());
                        double t4 = Double.valueOf(totalData.getZengsong());
                        // Example: amounts 30, 50, 20, 0 and 0 give a total of 100 and shares of
                        // 30.0, 50.0, 20.0, 0.0 and 0.0.
                        double total = t0 + t1 + t2 + t3 + t4;

                        totalText.setText(FormatUtils.formatTwoDecimals(total) + "");

                        double td0, td1, td2, td3, td4;
                        // A zero total would make each share 0/0, which is NaN for doubles, so
                        // every share is set to 0 instead.
                        if (total == 0) {
                            td0 = 0;
                            td1 = 0;
                            td2 = 0;
                            td3 = 0;
                            td4 = 0;
                        } else {
                            td0 = FormatUtils.formatTwoDecimals(t0 * 100 / total);
                            td1 = FormatUtils.formatTwoDecimals(t1 * 100 / total);
                            td2 = FormatUtils.formatTwoDecimals(t2 * 100 / total);
                            td3 = FormatUtils.formatTwoDecimals(t3 * 100 / total);
                            td4 = FormatUtils.formatTwoDecimals(t4 * 100 / total);
                        }

                        // Each entry is inserted at index 0, so the finished list runs in reverse
                        // of the chart: 赠送, 现金, 余额, 微信, 支付宝.
                        orderList = new ArrayList<>();
                        OrderFromBean order010 = new OrderFromBean();
                        order010.setName("支付宝");
                        order010.setPrice(totalData.getAlipay());
                        order010.setPercent(td0 + "");
                        orderList.add(0, order010);

                        OrderFromBean order011 = new OrderFromBean();
                        order011.setName("微信");
                        order011.setPrice(totalData.getWechat());
                        order011.setPercent(td1 + "");
                        orderList.add(0, order011);

                        OrderFromBean order012 = new OrderFromBean();
                        order012.setName("余额");
                        order012.setPrice(totalData.getBalance());
                        order012.setPercent(td2 + "");
                        orderList.add(0, order012);

                        OrderFromBean order013 = new OrderFromBean();
                        order013.setName("现金");
                        order013.setPrice(totalData.getCash());
                        order013.setPercent(td3 + "");
                        orderList.add(0, order013);

                        OrderFromBean order014 = new OrderFromBean();
                        order014.setName("赠送");
                        order014.setPrice(totalData.getZengsong());
                        order014.setPercent(td4 + "");
                        orderList.add(0, order014);
                        // Replaces the adapter contents with a freshly built list on every
                        // success.
                        orderAdapter.setItems(orderList);
                    }
                    break;
                // Sent for a request failure or for any exception while reading or parsing the
                // response.
                case 0:
                    dismissLoading();
                    ToastUtils.showNetworkError(activity);
                    break;
                // Any code other than 1 or -3001: the dialog closes with no message, and the old
                // chart and list stay as they were.
                case 2:
                    dismissLoading();
                    break;
                // Code -3001: the stored token, auto-login flag, user name, password, shop id and
                // shop name are blanked, the login screen opens, and the server's info text is
                // shown.
                case 3:
                    dismissLoading();
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs,"USERNAME","");
                    SharedPrefsUtils.putString(prefs,"PASSWORD","");
                    SharedPrefsUtils.putString(prefs,"SHOPID","");
                    SharedPrefsUtils.putString(prefs,"SHOPNAME","");
                    Jump.toActivity(activity, LoginActivity.class, true);
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    break;
            }

        }
    };

    /**
     * Maps the JSON to PaymentBean and picks the message: code 1 stores total_data and sends 1,
     * -3001 stores info and sends 3, any other code sends 2. The field is set before the message
     * is sent, so the handler reads the new value.
     */
    private void handleResponse(String result) {
        Gson gson = new Gson();
        PaymentBean paymentBean = gson.fromJson(result, PaymentBean.class);
        if (paymentBean.getCode().equals("1")) {
            totalData = paymentBean.getTotal_data();
            handler.sendEmptyMessage(1);
        } else if (paymentBean.getCode().equals("-3001")) {
            message = paymentBean.getInfo();
            handler.sendEmptyMessage(3);
        } else {
            handler.sendEmptyMessage(2);
        }

    }

    /**
     * Builds five single-bar columns from the amounts, labels them on the bottom axis, and sets
     * the top of the value axis just above the largest amount.
     */
    private void showChart(List<Float> percentValues) {
        List<lecho.lib.hellocharts.model.Column> columns = new ArrayList<>();
        List<lecho.lib.hellocharts.model.AxisValue> axisXValues = new ArrayList<>();
        axisXValues.add(new lecho.lib.hellocharts.model.AxisValue(0).setLabel("支付宝"));
        axisXValues.add(new lecho.lib.hellocharts.model.AxisValue(1).setLabel("微信"));
        axisXValues.add(new lecho.lib.hellocharts.model.AxisValue(2).setLabel("余额"));
        axisXValues.add(new lecho.lib.hellocharts.model.AxisValue(3).setLabel("现金"));
        axisXValues.add(new lecho.lib.hellocharts.model.AxisValue(4).setLabel("赠送"));
        for (int i = 0; i < 5; ++i) {
            List<lecho.lib.hellocharts.model.SubcolumnValue> values = new ArrayList<>();
            // Runs once, so each column has a single bar, all in the same darkened colour.
            for (int j = 0; j < 1; ++j) {
                values.add(new lecho.lib.hellocharts.model.SubcolumnValue(percentValues.get(i), lecho.lib.hellocharts.util.ChartUtils.darkenColor(Color.parseColor("#81AFED"))));
            }
            lecho.lib.hellocharts.model.Column column = new lecho.lib.hellocharts.model.Column(values);
            column.setHasLabels(hasLabels);
            column.setHasLabelsOnlyForSelected(hasSelectedLabelsOnly);
            columns.add(column);
        }

        chartData = new lecho.lib.hellocharts.model.ColumnChartData(columns);
        // Each bar fills 30 percent of its slot width.
        chartData.setFillRatio(0.3f);

        // The axis named axisX has grid lines and no fixed values and becomes the left value axis,
        // with labels of at most 5 characters; axisY, holding the five channel labels, becomes the
        // bottom axis.
        lecho.lib.hellocharts.model.Axis axisX = new lecho.lib.hellocharts.model.Axis().setHasLines(true);
        axisX.setMaxLabelChars(5);
        chartData.setAxisYLeft(axisX);


        lecho.lib.hellocharts.model.Axis axisY = new lecho.lib.hellocharts.model.Axis(axisXValues);

        chartData.setAxisXBottom(axisY);

        float P0 = percentValues.get(0);
        float P1 = percentValues.get(1);
        float P2 = percentValues.get(2);
        float P3 = percentValues.get(3);
        float P4 = percentValues.get(4);

        float max = Math.max(P0, P1);
        max = Math.max(max, P2);
        max = Math.max(max, P3);
        max = Math.max(max, P4);

        int yAxis;
        if (max > 0) {
            // Rounds up to the next multiple of 10 strictly above the maximum: 37.5 gives
            // floor(3.75) + 1 = 4, so 40, while exactly 40 gives 5, so 50.
            int p = (int) (Math.floor(max / 10) + 1);
            yAxis = 10 * p;
        } else {
            // When no amount is above zero the top is fixed at 100.
            yAxis = 100;
        }

        // Set data
        chartView.setColumnChartData(chartData);

        // The viewport is read after the data is set, so its other edges come from the new data;
        // only the top is replaced, and setting it as the maximum keeps zooming and panning inside
        // it.
        Viewport v = chartView.getCurrentViewport();
        v.top = yAxis;
        chartView.setMaximumViewport(v);
        chartView.setCurrentViewport(v);
    }

    private class ChartValueListener implements lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener {


        @Override
        public void onValueSelected(int i, int i1, lecho.lib.hellocharts.model.SubcolumnValue o1) {
            // Shows the touched value's string form as a short toast; the column and subcolumn
            // indexes are not used.
            Toast.makeText(getActivity(), "Selected: " + o1, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onValueDeselected() {

        }
    }

    private void initTimePicker() {//选择时间的工具
        // now is captured once, when the picker is built, so the range end and the today button
        // use that moment, not the time of a later click.
        Calendar now = Calendar.getInstance();  //当前时间
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so this is 1 January 2000. The picker range ends at
        // now, so future days cannot be chosen.
        startDate.set(2000, 0, 1);
        timePicker = new TimePickerView.Builder(activity, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View view) {
                // A picked date updates both the label and calendar, so the arrows then step from
                // the picked day.
                dateText.setText(FormatUtils.formatDate(date));
                calendar.setTime(date);
                loadIncome(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date, 0)), FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date, 1)));
            }
        }).setSubmitColor(Color.parseColor("#EC3F53")).setBgColor(Color.WHITE).setTitleColor(Color.parseColor("#444444")).setDate(now).setRangDate(startDate, now).setLayoutRes(R.layout.dialog_day_time_select, new com.bigkoo.pickerview.listener.CustomListener() {
            @Override
            public void customLayout(View v) {
                // These ids come from the custom layout; confirm calls returnData, which delivers
                // the chosen date to onTimeSelect above, and cancel only dismisses.
                TextView tvSubmit = (TextView) v.findViewById(R.id.tv_confirm);
                TextView tvDate = (TextView) v.findViewById(R.id.tv_date);
                TextView dateCancel = (TextView) v.findViewById(R.id.tv_cancel);
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timePicker.returnData();
                    }
                });
                 dateCancel.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         timePicker.dismiss();
                     }
                 });

                tvDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The today button does not go through onTimeSelect; it repeats the same
                        // steps itself with the captured now.
                        dateText.setText(FormatUtils.formatDate(now.getTime()));
                        Date d = DateUtils2.parseDate(dateText.getText().toString());
                        calendar.setTime(d);
                        loadIncome(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(d, 0)), FormatUtils.formatDateTime(FormatUtils.getDayBoundary(d, 1)));
                        timePicker.dismiss();
                    }
                });
            }
        }).setType(TimePickerView.Type.YEAR_MONTH_DAY).build();
    }

    /**
     * Nulling the field makes the next showLoading build a new dialog; with no dialog this does
     * nothing.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_date_back:
                calendar.add(Calendar.DATE, -1);
                dateText.setText(FormatUtils.formatDate(calendar.getTime()));
                Date d = DateUtils2.parseDate(dateText.getText().toString());
                loadIncome(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(d, 0)), FormatUtils.formatDateTime(FormatUtils.getDayBoundary(d, 1)));
                showLoading();
                break;
            case R.id.tv_date_back:
                timePicker.show();
                break;
            case R.id.iv_date_next:
                calendar.add(Calendar.DATE, 1);
                dateText.setText(FormatUtils.formatDate(calendar.getTime()));
                Date d1 = DateUtils2.parseDate(dateText.getText().toString());
                showLoading();
                loadIncome(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(d1, 0)), FormatUtils.formatDateTime(FormatUtils.getDayBoundary(d1, 1)));
                break;
        }

    }
}

/*
 * Shows one month's orders split across four channels: a column chart of order counts, and a list
 * of amounts with each channel's share of the money. initData reads the shop id and token from
 * preferences, builds the month picker and requests the current month. The arrows and the picker
 * each work out the month's first and last day and call requestBillCount. parseResponse runs on
 * the HTTP callback thread, stores the parsed bean in fields and posts a result code to handler,
 * which updates the views. getInstance keeps one shared fragment, which onDestroy clears.
 */
package com.ixvetor.dianguanjiaphone.fragment;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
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
import java.text.SimpleDateFormat;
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
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * 消费渠道
 */
public class OrderFromFragment extends BaseFragment implements OnClickListener {

    /**
     * Shared fragment returned by getInstance; onDestroy resets it to null only when the destroyed
     * fragment is this one.
     */
    private static OrderFromFragment instance;
    /**
     * Raised on each request; a callback whose captured number no longer matches belongs to an
     * older month and is dropped.
     */
    private volatile int requestSeq;
    /**
     * Created lazily by showLoading and set back to null by dismissLoading, so every load after a
     * dismiss builds a new dialog.
     */
    private LoadingDialog loadingDialog;
    private TextView dateText;//日期
    private TextView centerText;
    private TextView nextText;
    private TimePickerView timePicker;
    /**
     * Holds the shown month; after every change it is reset from the parsed month text, so arrow
     * steps start from that month's value.
     */
    private Calendar calendar;
    private SimpleDateFormat monthFormat;
    private ImageView backButton;
    private ImageView nextButton;
    private ColumnChartView chartView;
    private TextView totalText;
    private TextView totalNumText;
    ListViewForScrollView listOrder;
    private OrderFromAdapter adapter;
    /**
     * http返回的message
     */
    private String message;
    /**
     * 店id
     */
    private String shopId;
    /**
     * 用于请求数据的token
     */
    private String token;
    /**
     * 柱状图属性
     */
    private ColumnChartData chartData;
    /**
     * Applied to every column in drawChart, so each bar shows its value label all the time rather
     * than only when selected.
     */
    private boolean hasLabels = true;
    private boolean hasLabelsOnlyForSelected = false;
    private boolean hasAxes = true;
    private boolean hasAxesNames = true;
    /**
     * 柱状图数据
     */
    List<Integer> counts;
    /**
     * 处理请求结果
     */
    Handler handler = new Handler() {
        // Runs on the looper of the thread that built the fragment, so view updates happen there
        // and not on the HTTP thread. Codes: 0 is a network or read/parse failure, 1 is success, 2
        // is any other server code, 3 is code -3001. Each case first hides the loading dialog.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    dismissLoading();
                    ToastUtils.showNetworkError(activity);
                    break;
                case 1:
                    dismissLoading();
                    // productSales and totalData were set by parseResponse just before message 1
                    // was sent.
                    if (productSales != null){
                        totalText.setText(totalData.getReal_all_total());
                        totalNumText.setText(totalData.getAll_count());
                        // Index order 0 to 3 must match the x-axis labels in drawChart and the
                        // list rows below, because drawChart reads counts by position.
                        counts = new ArrayList<>();
                        counts.add(0,totalData.getLobby().getCount());
                        counts.add(1,totalData.getTakeout().getCount());
                        counts.add(2,totalData.getMeituan().getCount());
                        counts.add(3,totalData.getEleme().getCount());
                        // Each channel total is parsed from text, so a non-numeric value would
                        // throw here on the handler thread.
                        Double lobby = Double.valueOf(totalData.getLobby().getTotal());
                        Double takeout = Double.valueOf(totalData.getTakeout().getTotal());
                        Double meituan = Double.valueOf(totalData.getMeituan().getTotal());
                        Double eleme = Double.valueOf(totalData.getEleme().getTotal());
                        Double total = lobby + takeout + meituan + eleme;
                        Double lobbyPercent = 0.0;
                        Double takeoutPercent = 0.0;
                        Double meituanPercent = 0.0;
                        Double elemePercent = 0.0;
                        // Guards the division below. With totals 30, 70, 0 and 0, the sum is 100
                        // and the shares are 30, 70, 0 and 0 before two-decimal rounding.
                        if (total == 0.0){
                            lobbyPercent = 0.0;
                            takeoutPercent = 0.0;
                            meituanPercent = 0.0;
                            elemePercent = 0.0;
                        }else {
                            lobbyPercent = FormatUtils.formatTwoDecimals(lobby*100/total);
                            takeoutPercent = FormatUtils.formatTwoDecimals(takeout*100/total);
                            meituanPercent = FormatUtils.formatTwoDecimals(meituan*100/total);
                            elemePercent = FormatUtils.formatTwoDecimals(eleme*100/total);
                        }
                        orderFromList = new ArrayList<>();
                        OrderFromBean orderFromBean = new OrderFromBean();
                        orderFromBean.setName("堂食订单");
                        // Concatenating a Double gives Java's default text, so a total of 30 shows
                        // as "30.0".
                        orderFromBean.setPrice(lobby + "");
                        orderFromBean.setPercent(FormatUtils.trimTrailingZeros(lobbyPercent + ""));
                        orderFromList.add(0, orderFromBean);
                        OrderFromBean orderFromBean2 = new OrderFromBean();
                        orderFromBean2.setName("外卖订单");
                        orderFromBean2.setPrice(takeout + "");
                        orderFromBean2.setPercent(FormatUtils.trimTrailingZeros(takeoutPercent + ""));
                        orderFromList.add(1, orderFromBean2);
                        OrderFromBean orderFromBean3 = new OrderFromBean();
                        orderFromBean3.setName("美团订单");
                        orderFromBean3.setPrice(meituan + "");
                        orderFromBean3.setPercent(FormatUtils.trimTrailingZeros(meituanPercent + ""));
                        orderFromList.add(2, orderFromBean3);
                        OrderFromBean orderFromBean4 = new OrderFromBean();
                        orderFromBean4.setName("饿了么订单");
                        orderFromBean4.setPrice(eleme + "");
                        orderFromBean4.setPercent(FormatUtils.trimTrailingZeros(elemePercent + ""));
                        orderFromList.add(3, orderFromBean4);
                        // Replaces the adapter's rows with the four channel rows built above.
                        adapter.setItems(orderFromList);
                        /**设置柱状图**/
                        drawChart(counts);
                    }
                    break;
                case 2:
                    dismissLoading();
                    break;
                case 3:
                    dismissLoading();
                    // Code -3001 clears the stored token, credentials and shop, turns off
                    // auto-login, opens LoginActivity and shows the server's info text.
                    SharedPrefsUtils.putString(prefs,"TOKEN","");
                    SharedPrefsUtils.putBoolean(prefs,"ISAUTOLOGIN",false);
                    SharedPrefsUtils.putString(prefs,"USERNAME","");
                    SharedPrefsUtils.putString(prefs,"PASSWORD","");
                    SharedPrefsUtils.putString(prefs,"SHOPID","");
                    SharedPrefsUtils.putString(prefs,"SHOPNAME","");
                    Jump.toActivity(activity,LoginActivity.class,true);
                    Toast.makeText(activity,message,Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    /**
     * 自定义实体类属性
     */
    private ProductSalesBean productSales;
    private ProductSalesBean.TotalDataBean totalData;
    private List<OrderFromBean> orderFromList;

    /**
     * 实体类解析
     *
     * @param response http请求返回值
     */
    private void parseResponse(String response) {
        // Called from onResponse on the HTTP thread. It only stores results in fields and hands
        // display work to handler. Any exception thrown here, for example from a null code, is
        // caught in onResponse and reported as message 0.
        Gson gson = new Gson();
        productSales = gson.fromJson(response, ProductSalesBean.class);
        if (productSales.getCode().equals("1")) {
            totalData = productSales.getTotal_data();
            handler.sendEmptyMessage(1);
        } else if (productSales.getCode().equals("-3001")) {
            message = productSales.getInfo();
            handler.sendEmptyMessage(3);
        } else {
            handler.sendEmptyMessage(2);
        }
    }
    /**
     *  http请求数据
     */
    private void requestBillCount(String date_start, String date_end) {
        // seq is captured by both callbacks; a newer call raises requestSeq, so results of a
        // superseded month never reach the handler.
        final int seq = ++requestSeq;
        // The same timestamp goes into both the time field and the sign input, so the two must
        // stay equal.
        String time = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.store-admin.example/index/index",
                new FormEncodingBuilder()
                        .add("job", "ixvetor.order.bill.count")
                        .add("shop_id",shopId)
                        .add("date_start",date_start)
                        .add("date_end",date_end)
                        .add("appid", "YOUR_APP_ID").add("access_token", token)
                        .add("time", time).add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.order.bill.count", time)).build(),
                new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        if (seq != requestSeq) return;
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Response response) {
                        if (seq != requestSeq) return;
                        try {
                            // Reading the body or parsing can throw; the catch turns either
                            // failure into message 0 so the loading dialog is still dismissed.
                            String json = response.body().string();
                            Log.e("TAG11111",json);
                            parseResponse(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }
    /**
     * 绘制柱状图
     * @param counts
     */
    private void drawChart(List<Integer> counts) {
        // Builds four single-subcolumn columns from counts, indices 0 to 3 in the channel order
        // used by the handler. counts must therefore hold at least four entries.
        int numSubcolumns = 1;
        int numColumns = 4;
        // Column can have many subcolumns, here i use 1 to have simple column chart.
        List<Column> columns = new ArrayList<Column>();
        List<AxisValue> axisValues = new ArrayList<AxisValue>();
        //获取 x 轴名字
        axisValues.add(new AxisValue((float) 0).setLabel("堂食订单"));
        axisValues.add(new AxisValue((float) 1).setLabel("外卖订单"));
        axisValues.add(new AxisValue((float) 2).setLabel("美团订单"));
        axisValues.add(new AxisValue((float) 3).setLabel("饿了么订单"));
        for (int i = 0; i < numColumns; ++i) {
            List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
            for (int j = 0; j < numSubcolumns; ++j) {
                // Every bar uses the same darkened blue.
                values.add(new SubcolumnValue(counts.get(i), lecho.lib.hellocharts.util.ChartUtils.darkenColor(Color.parseColor("#81AFED"))));
            }
            Column column = new Column(values);
            column.setHasLabels(hasLabels);
            column.setHasLabelsOnlyForSelected(hasLabelsOnlyForSelected);
            columns.add(column);
        }
        chartData = new ColumnChartData(columns);
        chartData.setFillRatio(0.3f);
        Axis axisX = new Axis().setHasLines(true);
        axisX.setMaxLabelChars(5);
        // This axis, named axisX, is installed as the left Y axis with grid lines; its labels are
        // capped at five characters.
        chartData.setAxisYLeft(axisX);
        // 将X轴名称放入chartData
        Axis axisX2 = new Axis(axisValues);
        chartData.setAxisXBottom(axisX2);
        int lobbyCount = counts.get(0);
        int takeoutCount = counts.get(1);
        int meituanCount = counts.get(2);
        int elemeCount = counts.get(3);
        // The largest of the four counts sets the height of the vertical axis.
        int maxCount = Math.max(Math.max(lobbyCount, takeoutCount), Math.max(meituanCount, elemeCount));
        int y = 100;
        //判断 y 轴单位数值
        if (maxCount > 0) {
            // maxCount / 10 is integer division, so 37 gives (3 + 1) * 10 = 40 and an exact 40
            // gives 50. The top always stays above the tallest bar. A maximum of 0 keeps the
            // default of 100.
            y = (int) ((Math.floor(maxCount / 10) + 1) * 10);
        }
        //绘制柱状图
        chartView.setColumnChartData(chartData);
        // The viewport is read after the data is set, its top is raised to y, and it is applied as
        // both maximum and current viewport. Horizontal zoom then keeps that height.
        Viewport v = chartView.getCurrentViewport();
        v.top = y;
        chartView.setMaximumViewport(v);
        chartView.setCurrentViewport(v);
    }

    /**
     * Lazily creates the shared fragment; the null check is not synchronized, so it assumes calls
     * on one thread.
     */
    public static OrderFromFragment getInstance() {
        if (instance == null) {
            instance = new OrderFromFragment();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * 显示时间选择器
     */
    private void showDatePicker() {
        // Builds the year-month picker once, from initData; it is only shown later from onClick.
        // Choices run from minDate up to now, with now preselected.
        Calendar currentDate = Calendar.getInstance();//获取当前日期作为初始化时间
        Calendar minDate = Calendar.getInstance();//最小时间范围
        // Calendar months are zero-based, so 0 is January.
        minDate.set(2000, 0, 1);
        timePicker = new TimePickerView.Builder(activity, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The chosen month goes into dateText and is parsed back, so calendar and the
                // request range come from the same text.
                dateText.setText(FormatUtils.formatMonth(date));
                showLoading();
                Date selectedMonth = DateUtils2.parseMonth(dateText.getText().toString());
                calendar.setTime(selectedMonth);
                // Adding 1 converts the zero-based Calendar month into the 1-based month passed to
                // getDaysInMonth.
                int maxMonth = calendar.get(Calendar.MONTH) + 1;
                int months = DateUtils2.getDaysInMonth(calendar.get(Calendar.YEAR),maxMonth);
                // The range is the month text plus "-1" to the month text plus the day count, so a
                // 30-day month ends at "-30".
                requestBillCount(dateText.getText().toString().trim() + "-1",dateText.getText().toString().trim() + "-" + months);
            }
        }).setSubmitColor(Color.parseColor("#EC3F53")).setBgColor(Color.WHITE).setTitleColor(Color.parseColor("#444444")).setDate(currentDate).setRangDate(minDate, currentDate).setLayoutRes(R.layout.dialog_day_time_select, new com.bigkoo.pickerview.listener.CustomListener() {
            @Override
            public void customLayout(View v) {
                // The custom layout replaces the picker's own buttons, so confirm must call
                // returnData to deliver the date to onTimeSelect.
                final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_confirm);
                final TextView tvDate = (TextView) v.findViewById(R.id.tv_date);
                final TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                tvSubmit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timePicker.returnData();
                    }
                });
                tvCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timePicker.dismiss();
                    }
                });
                tvDate.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The date button skips the wheel and jumps back to the current month,
                        // then requests it the same way as a normal selection.
                        dateText.setText(FormatUtils.formatMonth(currentDate.getTime()));
                        timePicker.dismiss();
                        Date selectedMonth = DateUtils2.parseMonth(dateText.getText().toString());
                        calendar.setTime(selectedMonth);
                        showLoading();
                        int maxMonth = calendar.get(Calendar.MONTH) + 1;
                        int months = DateUtils2.getDaysInMonth(calendar.get(Calendar.YEAR),maxMonth);
                        requestBillCount(dateText.getText().toString().trim() + "-1",dateText.getText().toString().trim() + "-" + months);
                    }
                });
            }
        }).setType(TimePickerView.Type.YEAR_MONTH).build();
    }

    /**
     * 显示加载框
     */
    private void showLoading() {
        // Builds a dialog only when none exists; dismissLoading drops the reference, so later
        // calls create a fresh one.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(activity);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    /**
     * 解除加载框
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Inflates the layout and binds the views; initData relies on these fields being set first.
     * The center and next text views are hidden, leaving the back text view as the month display.
     */
    @Override
    public View createView() {
        View v = View.inflate(activity, R.layout.fragment_order_from, null);
        nextText = (TextView) v.findViewById(R.id.tv_date_next);
        centerText = (TextView) v.findViewById(R.id.tv_center);
        dateText = (TextView) v.findViewById(R.id.tv_date_back);
        nextButton = (ImageView) v.findViewById(R.id.iv_date_next);
        backButton = (ImageView) v.findViewById(R.id.iv_date_back);
        chartView = (ColumnChartView) v.findViewById(R.id.chart);
        totalText = (TextView) v.findViewById(R.id.tv_total);
        totalNumText = (TextView) v.findViewById(R.id.tv_total_num);
        listOrder = (ListViewForScrollView) v.findViewById(R.id.lv_order);
        // Touching a bar shows a toast through ValueTouchListener; only horizontal zoom is
        // enabled.
        chartView.setOnValueTouchListener(new ValueTouchListener());
        chartView.setZoomType(ZoomType.HORIZONTAL);
        centerText.setVisibility(View.GONE);
        nextText.setVisibility(View.GONE);
        return v;
    }

    /**
     * Needs createView to have run, since it sets views. showDatePicker is called before calendar
     * is assigned; that works only because the picker reads calendar on selection, not when it is
     * built.
     */
    @Override
    public void initData() {
        prefs = SharedPrefsUtils.getPrefs(activity.getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        //日期选择器
        showDatePicker();
        calendar = Calendar.getInstance();
        monthFormat = new SimpleDateFormat("yyyy-MM");
        // Fixes the month text as yyyy-MM, the form later parsed by DateUtils2.parseMonth and
        // extended with day numbers for the request.
        String date = monthFormat.format(calendar.getTime());
        dateText.setText(date);
        dateText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        adapter = new OrderFromAdapter(activity);
        listOrder.setAdapter(adapter);
        // Parsing the text resets calendar to the parsed month value before the first request.
        Date selectedMonth = DateUtils2.parseMonth(dateText.getText().toString());
        calendar.setTime(selectedMonth);
        showLoading();
        int maxMonth = calendar.get(Calendar.MONTH) + 1;
        int months = DateUtils2.getDaysInMonth(calendar.get(Calendar.YEAR),maxMonth);
        requestBillCount(dateText.getText().toString().trim() + "-1",dateText.getText().toString().trim() + "-" + months);
    }

    /**
     * The arrows step calendar one month back or forward, rewrite the month text and request that
     * month's first-to-last-day range. Tapping the month text opens the picker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_date_back:
                // Calendar.add rolls the year when needed, so stepping back from January gives
                // December of the year before.
                calendar.add(Calendar.MONTH,-1);
                dateText.setText(monthFormat.format(calendar.getTime()));
                Date selectedMonth = DateUtils2.parseMonth(dateText.getText().toString());
                // Resetting calendar from the parsed text keeps the next arrow step based on the
                // displayed month.
                calendar.setTime(selectedMonth);
                showLoading();
                int maxMonth = calendar.get(Calendar.MONTH) + 1;
                int months = DateUtils2.getDaysInMonth(calendar.get(Calendar.YEAR),maxMonth);
                requestBillCount(dateText.getText().toString().trim() + "-1",dateText.getText().toString().trim() + "-" + months);
                break;
            case R.id.tv_date_back:
                // The picker was built in initData through showDatePicker, so it exists by the
                // time this is tapped.
                timePicker.show();
                break;
            case R.id.iv_date_next:
                // The forward step has no upper limit, unlike the picker, which stops at the
                // current month.
                calendar.add(Calendar.MONTH,1);
                dateText.setText(monthFormat.format(calendar.getTime()));
                Date selectedMonth2 = DateUtils2.parseMonth(dateText.getText().toString());
                calendar.setTime(selectedMonth2);
                showLoading();
                int maxMonth2 = calendar.get(Calendar.MONTH) + 1;
                int months2 = DateUtils2.getDaysInMonth(calendar.get(Calendar.YEAR),maxMonth2);
                requestBillCount(dateText.getText().toString().trim() + "-1",dateText.getText().toString().trim() + "-" + months2);
                break;
        }
    }
    /**
     * Reacts only to selection, with a toast of the subcolumn value; deselection does nothing.
     */
    private class ValueTouchListener implements ColumnChartOnValueSelectListener {

        @Override
        public void onValueSelected(int selectedValue, int selectedPage, SubcolumnValue label) {
            // Shows the SubcolumnValue object's own string form.
            Toast.makeText(getActivity(), "Selected: " + label, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onValueDeselected() {

        }

    }
}

/*
 * Shows one day's order totals split into lobby, takeout, meituan and eleme sources, as a column
 * chart of order counts plus a list of amounts and percentage shares. initData, the day picker and
 * the previous/next arrows each turn the chosen day into start and end boundaries and call
 * requestSalesData, which posts a signed form request. The OkHttp callback parses the reply off
 * the main thread and signals the handler with a message code, and the handler fills the totals,
 * list adapter and chart. The field calendar holds the selected day shared by the picker and
 * arrows, and requestSeq makes callbacks of superseded requests drop their replies.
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

public class OrderSourceFragment extends BaseFragment implements View.OnClickListener {

    private static OrderSourceFragment instance;
    /**
     * Incremented for each request, and each callback compares its captured number against it.
     * Example: tapping the back arrow twice issues 1 and 2; if reply 1 arrives after 2 was taken,
     * its callback returns early and only reply 2 reaches the handler. It is volatile because the
     * callbacks read it on another thread.
     */
    private volatile int requestSeq;

    public static OrderSourceFragment getInstance(){
        if(instance == null){
            instance = new OrderSourceFragment();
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

    private ImageView backArrow, nextArrow;
    private TextView dateText;
    private TextView nextDateText;
    private TextView centerText;
    private TimePickerView timePicker;
    private Calendar calendar;
    private String shopId, accessToken;
    private ProductSalesBean salesResult;
    private LoadingDialog loadingDialog;
    private String errorMessage;
    private ColumnChartView chartView;
    /**
     * Rebuilt on every drawChart call; the label flags below are read only there.
     */
    private lecho.lib.hellocharts.model.ColumnChartData columnData;
    private boolean hasAxisX = true;
    private boolean hasAxisY = true;
    private boolean hasLabels = true;
    private boolean labelsOnlyForSelected = false;
    /**
     * Column heights for the chart, in order 0 lobby, 1 takeout, 2 meituan, 3 eleme; replaced with
     * a new list on each successful load.
     */
    List<Integer> counts;
    private TextView totalAmountText;
    private ListViewForScrollView orderListView;
    private TextView totalCountText;
    private OrderFromAdapter sourceAdapter;
    private List<OrderFromBean> sourceList;
    /**
     * Set by parseResponse on the callback thread before message 1 is sent, then read by the
     * handler.
     */
    ProductSalesBean.TotalDataBean totalData;

    // 0: request failed, 1: data loaded, 2: other error code, 3: token expired
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the Looper the handler was bound to when the field was initialised; each of
            // the four branches first dismisses the loading dialog.
            switch (msg.what){
                case 0:
                    hideLoading();
                    ToastUtils.showNetworkError(activity);
                    break;
                case 1:
                    hideLoading();
                    // parseResponse sends 1 only after a non-null result has reported code "1", so
                    // this check passes on that path.
                    if(salesResult!=null){
                        totalAmountText.setText(totalData.getReal_all_total());
                        totalCountText.setText(totalData.getAll_count());
                        counts = new ArrayList<>();
                        counts.add(0, totalData.getLobby().getCount());
                        counts.add(1, totalData.getTakeout().getCount());
                        counts.add(2, totalData.getMeituan().getCount());
                        counts.add(3, totalData.getEleme().getCount());
                        // Source totals arrive as strings and are parsed here; text that is not a
                        // number makes Double.valueOf throw.
                        Double lobbyPrice = Double.valueOf(totalData.getLobby().getTotal());
                        Double takeoutPrice = Double.valueOf(totalData.getTakeout().getTotal());
                        Double meituanPrice = Double.valueOf(totalData.getMeituan().getTotal());
                        Double elemePrice = Double.valueOf(totalData.getEleme().getTotal());
                        Double countPrice = lobbyPrice+takeoutPrice+meituanPrice+elemePrice;
                        Double lobbyPercent;
                        Double takeoutPercent;
                        Double meituanPercent;
                        Double elemePercent;
                        // With no sales at all every share would be 0.0/0.0, which is NaN in
                        // double arithmetic, so all four shares are set to 0 instead.
                        if(countPrice == 0){
                            lobbyPercent=0.00;
                            takeoutPercent = 0.00;
                            meituanPercent = 0.00;
                            elemePercent = 0.00;
                        }else{
                            // Each share is that source's total times 100 divided by the sum,
                            // rounded by formatTwoDecimals. Example: lobby 30, takeout 70 and the
                            // others 0 give a sum of 100, so lobby becomes 30.0 and takeout 70.0
                            // before formatting.
                            lobbyPercent= FormatUtils.formatTwoDecimals((lobbyPrice*100)/countPrice);
                            takeoutPercent = FormatUtils.formatTwoDecimals((takeoutPrice*100)/countPrice);
                            meituanPercent = FormatUtils.formatTwoDecimals((meituanPrice*100)/countPrice);
                            elemePercent = FormatUtils.formatTwoDecimals((elemePrice*100)/countPrice);
                        }

                        // Rows are added in the same 0–3 order as counts and the chart's axis
                        // labels, so list row i and column i describe the same source. Prices are
                        // the parsed doubles turned back into text, so a total of 12 shows as
                        // "12.0".
                        sourceList = new ArrayList<>();
                        OrderFromBean lobbyBean = new OrderFromBean();
                        lobbyBean.setName("堂食订单");
                        lobbyBean.setPrice(lobbyPrice+"");
                        lobbyBean.setPercent(FormatUtils.trimTrailingZeros(lobbyPercent+""));
                        sourceList.add(0,lobbyBean);

                        OrderFromBean takeoutBean = new OrderFromBean();
                        takeoutBean.setName("外卖订单");
                        takeoutBean.setPrice(takeoutPrice+"");
                        takeoutBean.setPercent(FormatUtils.trimTrailingZeros(takeoutPercent+""));
                        sourceList.add(1,takeoutBean);

                        OrderFromBean meituanBean = new OrderFromBean();
                        meituanBean.setName("美团订单");
                        meituanBean.setPrice(meituanPrice+"");
                        meituanBean.setPercent(FormatUtils.trimTrailingZeros(meituanPercent+""));
                        sourceList.add(2,meituanBean);

                        OrderFromBean elemeBean = new OrderFromBean();
                        elemeBean.setName("饿了么订单");
                        elemeBean.setPrice(elemePrice+"");
                        elemeBean.setPercent(FormatUtils.trimTrailingZeros(elemePercent+""));
                        sourceList.add(3,elemeBean);

                        sourceAdapter.setItems(sourceList);
                        // The list is refreshed first, then the chart is rebuilt from the counts
                        // gathered above.
                        drawChart(counts);

                    }
                    break;
                // Any code other than "1" or "-3001" only closes the dialog and leaves the screen
                // unchanged.
                case 2:
                    hideLoading();
                    break;
                case 3:
                    hideLoading();
                    // Expired token: the saved token, auto-login flag, username, password, shop id
                    // and shop name are all cleared before moving to LoginActivity.
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(activity, LoginActivity.class, true);
                    // errorMessage was copied from the server's info field in parseResponse before
                    // message 3 was sent.
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Called on the OkHttp callback thread; it only sets fields and sends handler messages,
     * leaving all view work to the handler. Code "1" means success, "-3001" an expired token, and
     * anything else a generic error. If Gson can't parse the body, the exception goes back to
     * onResponse, which reports it as message 0.
     */
    private void parseResponse(String result) {
        //解析数据
        Gson gson = new Gson();
        salesResult = gson.fromJson(result, ProductSalesBean.class);
        if (salesResult.getCode().equals("1")) {
            // Assigned before the message is sent, so the handler reads the fresh totals.
            totalData=salesResult.getTotal_data();
            handler.sendEmptyMessage(1);//刷新界面
        } else if (salesResult.getCode().equals("-3001")) {
            errorMessage = salesResult.getInfo();
            handler.sendEmptyMessage(3);
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    private void requestSalesData(String dateBack, String dateNext) {
        // Captures this request's number for the stale-reply checks in both callbacks.
        final int seq = ++requestSeq;
        // One timestamp feeds both the time field and the signature, so the two always agree.
        String time = System.currentTimeMillis() + "";
        // The form carries the job name, shop id, the day's start and end, app id, token, time,
        // API version and a signature from Md5Utils.sign over the job name and time.
        HttpUtils.postAsync("https://api.example/index/index", new FormEncodingBuilder()
                        .add("job", "ixvetor.order.bill.count")
                        .add("shop_id", shopId)
                        .add("date_start", dateBack)
                        .add("date_end", dateNext)
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token", accessToken)
                        .add("time", time)
                        .add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.order.bill.count", time))
                        .build(),
                new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // A failure for a superseded request is dropped, so it can't close the
                        // newer request's dialog or show an error for it.
                        if (seq != requestSeq) return;
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Response response) {
                        if (seq != requestSeq) return;
                        // Reading the body and parsing both happen here; any exception becomes
                        // message 0, the same as a network failure.
                        try {
                            String result = response.body().string();
                            Log.e("TAG11111", result);
                            parseResponse(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    /**
     * data needs at least four counts in source order; count i becomes column i above axis label
     * i. Each column gets exactly one subcolumn, because the inner loop runs once.
     */
    private void drawChart(List<Integer> data) {
        List<lecho.lib.hellocharts.model.Column> columns = new ArrayList<>();
        List<lecho.lib.hellocharts.model.AxisValue> axisValues = new ArrayList<>();
        axisValues.add(new lecho.lib.hellocharts.model.AxisValue(0f).setLabel("堂食订单"));
        axisValues.add(new lecho.lib.hellocharts.model.AxisValue(1f).setLabel("外卖订单"));
        axisValues.add(new lecho.lib.hellocharts.model.AxisValue(2f).setLabel("美团订单"));
        axisValues.add(new lecho.lib.hellocharts.model.AxisValue(3f).setLabel("饿了么订单"));

        for (int i = 0; i < 4; i++) {
            List<lecho.lib.hellocharts.model.SubcolumnValue> values = new ArrayList<>();
            for (int j = 0; j < 1; ++j) {
                values.add(new lecho.lib.hellocharts.model.SubcolumnValue(data.get(i),
                        lecho.lib.hellocharts.util.ChartUtils.darkenColor(Color.parseColor("#81AFED"))));
            }
            lecho.lib.hellocharts.model.Column column = new lecho.lib.hellocharts.model.Column(values);
            column.setHasLabels(hasLabels);
            column.setHasLabelsOnlyForSelected(labelsOnlyForSelected);
            columns.add(column);
        }
        columnData = new lecho.lib.hellocharts.model.ColumnChartData(columns);
        // Each column fills 30% of its slot, leaving gaps between the four bars.
        columnData.setFillRatio(0.3f);

        lecho.lib.hellocharts.model.Axis axisY = new lecho.lib.hellocharts.model.Axis().setHasLines(true);
        axisY.setMaxLabelChars(5);
        columnData.setAxisYLeft(axisY);
        lecho.lib.hellocharts.model.Axis axisX = new lecho.lib.hellocharts.model.Axis(axisValues);
        columnData.setAxisXBottom(axisX);
        // The nested comparisons pick the largest of the first three counts, then the fourth is
        // checked separately. Example: 3, 8, 5, 12 gives 3<8, 8 not below 5, so max is 8, then
        // 12>8 makes it 12.
        int max1= data.get(0);
        int max2= data.get(1);
        int max3= data.get(2);
        int max4= data.get(3);
        int max = 0;
        if(max1<max2){
            if(max2<max3){
                max= max3;
            }else{
                max= max2;
            }
        }else{
            if(max1<max3){
                max= max3;
            }else{
                max=max1;
            }
        }
        if(max4>max){
            max= max4;
        }
        // round the chart top up to the next multiple of ten
        int count = 100;
        if(max>0){
            // max/10 is integer division, so floor has nothing left to round. Examples: 12 gives
            // (1+1)*10 = 20, and an exact multiple still moves up, so 20 gives 30. When every
            // count is zero the top stays at 100.
            count =(int)((double)(Math.floor(max/10)+1)*10);
        }

        chartView.setColumnChartData(columnData);
        // The current viewport's top is set to that height and installed as both the maximum and
        // the current viewport, so the whole range shows at once and zooming stays inside it.
        Viewport v = chartView.getCurrentViewport();
        v.top = count;
        chartView.setMaximumViewport(v);
        chartView.setCurrentViewport(v);
    }

    /**
     * Builds the picker once. The local calendar hides the field of the same name and holds the
     * moment the picker was built, which serves as the initial date and the upper end of the range
     * that starts at startDate.
     */
    private void initDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        startDate.set(2000, 0, 1);
        timePicker = new TimePickerView.Builder(activity, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                dateText.setText(FormatUtils.formatDate(date));
                // Updating the shared calendar as well as the label makes later arrow taps step
                // from the picked day.
                OrderSourceFragment.this.calendar.setTime(date);
                requestSalesData(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date, 0)),
                        FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date, 1)));
            }
        })
                .setSubmitColor(Color.parseColor("#EC3F53"))
                .setBgColor(Color.WHITE)
                .setTitleColor(Color.DKGRAY)
                .setDate(calendar)
                .setRangDate(startDate, calendar)
                .setLayoutRes(R.layout.dialog_day_time_select, new com.bigkoo.pickerview.listener.CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView ensureText = (TextView) v.findViewById(R.id.tv_confirm);
                        final TextView centerText = (TextView) v.findViewById(R.id.tv_date);
                        final TextView cancelText = (TextView) v.findViewById(R.id.tv_cancel);
                        ensureText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData hands the currently picked date to onTimeSelect
                                // above.
                                timePicker.returnData();
                            }
                        });
                        cancelText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                timePicker.dismiss();
                            }
                        });
                        centerText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The center button uses the captured local calendar, so it jumps
                                // to the day the picker was built, then updates the label and
                                // shared calendar, requests that day and closes the picker.
                                dateText.setText(FormatUtils.formatDate(calendar.getTime()));
                                OrderSourceFragment.this.calendar.setTime(calendar.getTime());
                                Date stringToDate = DateUtils2.parseDate(dateText.getText().toString());
                                requestSalesData(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(stringToDate, 0)),
                                        FormatUtils.formatDateTime(FormatUtils.getDayBoundary(stringToDate, 1)));
                                timePicker.dismiss();
                            }
                        });
                    }
                })
                .setType(TimePickerView.Type.YEAR_MONTH_DAY)
                .build();
    }

    /**
     * Created only when none exists; hideLoading discards the dialog, so each load builds a fresh
     * one.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(activity);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Nulling the field makes a second hideLoading call do nothing and lets showLoading
            // create a new dialog.
            loadingDialog = null;
        }
    }

    @Override
    public View createView() {
        // Starting with empty lists means counts and sourceList are never null before the first
        // reply arrives.
        counts = new ArrayList<>();
        sourceList = new ArrayList<>();
        View view = View.inflate(activity, R.layout.fragment_order_from, null);
        dateText = (TextView) view.findViewById(R.id.tv_date_back);
        nextDateText = (TextView) view.findViewById(R.id.tv_date_next);
        centerText = (TextView) view.findViewById(R.id.tv_center);
        nextArrow = (ImageView) view.findViewById(R.id.iv_date_next);
        backArrow = (ImageView) view.findViewById(R.id.iv_date_back);

        chartView = (ColumnChartView) view.findViewById(R.id.chart);

        totalAmountText = (TextView) view.findViewById(R.id.tv_total);
        orderListView = (ListViewForScrollView) view.findViewById(R.id.lv_order);
        totalCountText = (TextView) view.findViewById(R.id.tv_total_num);

        // Chart taps go to ChartValueTouchListener, and zoom is limited to the horizontal axis.
        chartView.setOnValueTouchListener(new ChartValueTouchListener());
        chartView.setZoomType(ZoomType.HORIZONTAL);
        // Only the single-day label and the two arrows stay visible.
        centerText.setVisibility(View.GONE);
        nextDateText.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void initData() {
        // prefs, shopId and accessToken are read once here and reused by every later request and
        // by the logout branch of the handler.
        prefs = SharedPrefsUtils.getPrefs(activity.getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        accessToken = SharedPrefsUtils.getString(prefs, "TOKEN");
        calendar = Calendar.getInstance();
        // The label starts at today's date, taken from the fresh shared calendar.
        dateText.setText(FormatUtils.formatDate(calendar.getTime()));
        initDatePicker();
        dateText.setOnClickListener(this);
        backArrow.setOnClickListener(this);
        nextArrow.setOnClickListener(this);

        sourceAdapter = new OrderFromAdapter(activity);
        orderListView.setAdapter(sourceAdapter);

        // As on every request path, the day range is computed from the label text parsed back into
        // a Date, so the request matches the displayed day. Boundary offsets 0 and 1 become
        // date_start and date_end.
        Date stringToDate = DateUtils2.parseDate(dateText.getText().toString());
        requestSalesData(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(stringToDate, 0)),
                FormatUtils.formatDateTime(FormatUtils.getDayBoundary(stringToDate, 1)));
        // The dialog opens after the asynchronous request starts; the handler dismisses it when a
        // non-superseded reply arrives.
        showLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_date_back:
                timePicker.show();
                break;
            case R.id.iv_date_back:
                // Moves the shared calendar one day back, and Calendar.add carries the change
                // across month and year ends, then the label and data are refreshed for the new
                // day.
                calendar.add(calendar.DATE, -1);
                dateText.setText(FormatUtils.formatDate(calendar.getTime()));
                Date stringToDate = DateUtils2.parseDate(dateText.getText().toString());
                requestSalesData(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(stringToDate, 0)),
                        FormatUtils.formatDateTime(FormatUtils.getDayBoundary(stringToDate, 1)));
                showLoading();
                break;
            case R.id.iv_date_next:
                // Same as the back arrow but one day forward. The dialog is shown before the
                // request here, and the order makes no difference because the reply only reaches
                // the UI later, through the handler.
                calendar.add(calendar.DATE, +1);
                dateText.setText(FormatUtils.formatDate(calendar.getTime()));
                Date stringToDate1 = DateUtils2.parseDate(dateText.getText().toString());
                showLoading();
                requestSalesData(FormatUtils.formatDateTime(FormatUtils.getDayBoundary(stringToDate1, 0)),
                        FormatUtils.formatDateTime(FormatUtils.getDayBoundary(stringToDate1, 1)));
                break;

        }
    }

    /**
     * Attached in createView: selecting a column shows a short toast with the value, and
     * deselecting does nothing.
     */
    private class ChartValueTouchListener implements lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener {

        @Override
        public void onValueSelected(int columnIndex, int subcolumnIndex, lecho.lib.hellocharts.model.SubcolumnValue value) {
            Toast.makeText(getActivity(), "Selected: " + value, Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onValueDeselected() {

        }

    }
}

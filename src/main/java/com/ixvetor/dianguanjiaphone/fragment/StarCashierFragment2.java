/*
 * Shows a weekly top-three waiter ranking with podium slots, a list and a pie chart. weekStart and
 * sortKey are shared state that every reload reads. initData calls showThisWeek, which runs
 * selectSort, then showWeekText, then loadData. The HTTP callback parses the reply on its own
 * thread and sends a message code to handler, which updates the UI through showRanking. requestSeq
 * makes sure only the newest request's reply gets through.
 */
package com.ixvetor.dianguanjiaphone.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ixvetor.dianguanjiaphone.utils.FormatUtils;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 明星服务员 周排行: 一周(周一到周日)内按营业额(Total_DESC)或服务桌位(NUM_DESC)排前三名
 */
public class StarCashierFragment2 extends BaseFragment implements View.OnClickListener {

    private SimpleDraweeView firstAvatar;
    private SimpleDraweeView secondAvatar;
    private SimpleDraweeView thirdAvatar;
    private TextView firstNameText;
    private TextView firstNumText;
    private TextView secondNameText;
    private TextView secondNumText;
    private TextView thirdNameText;
    private TextView thirdNumText;
    private TextView dateText;
    private TextView nextDateText;
    private TextView centerText;
    private ImageView dateBackIcon;
    private ImageView dateNextIcon;
    private LinearLayout totalLayout;
    private LinearLayout numLayout;
    private TextView totalText;
    private TextView numText;
    private View totalIndicator;
    private View numIndicator;
    private LinearLayout contentLayout;
    private LinearLayout noDataLayout;
    private TextView contentText;
    private ListViewForScrollView orderListView;
    private PieChart pieChart;

    private OrderFromAdapter adapter;
    private List<OrderFromBean> orderList;
    /**
     * Written by parseResponse on the callback thread and read by showRanking only after message 1
     * arrives.
     */
    private List<StarCashierBean.DataBean> dataList;
    private LoadingDialog loadingDialog;
    private String shopId;
    private String token;
    /**
     * The info of the last reply; shown as a toast on the logout path.
     */
    private String message;
    //所选周的周一
    private Calendar weekStart;
    /**
     * Either Total_DESC or NUM_DESC; it is sent as body[sort] and tells getValue which figure to
     * read.
     */
    private String sortKey = "Total_DESC";

    /**
     * The shared instance returned by getInstance until this fragment is destroyed.
     */
    private static StarCashierFragment2 instance;
    /**
     * Raised by each loadData call, and callbacks compare it with their captured value. Example:
     * tapping "total" and then "num" gives seq 1 and 2; when the reply for 1 arrives late, 1 != 2
     * and it is dropped. It is volatile because callbacks read it off the main thread.
     */
    private volatile int requestSeq;

    public static StarCashierFragment2 getInstance() {
        if (instance == null) {
            instance = new StarCashierFragment2();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check stops an older instance from clearing a newer one.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Created with the looper of the thread that builds the fragment, so handleMessage runs there
     * and does the UI work that callbacks must not do.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 0 is a network or parse failure, 1 is success, 2 is any other code, and 3 is the
            // logout branch.
            switch (msg.what) {
                case 0:
                    hideLoading();
                    ToastUtils.showNetworkError(activity);
                    break;
                case 1:
                    hideLoading();
                    showRanking();
                    break;
                // Only hides the dialog, so the previous ranking stays on screen.
                case 2:
                    hideLoading();
                    break;
                case 3:
                    hideLoading();
                    // Clears the stored login, credentials and shop, then opens LoginActivity and
                    // shows the server's info.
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
     * 显示前三名头像、列表和饼图
     */
    private void showRanking() {
        // Rebuilt on every call so createPieData sees only this reply's entries.
        orderList = new ArrayList<OrderFromBean>();
        // With no rows, only the layouts switch; the podium and chart keep their old content
        // hidden.
        if (dataList == null || dataList.size() <= 0) {
            contentLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            return;
        }
        contentLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        // Sums the current measure over every row, rounding to two decimals at each step. Example:
        // "120.5", "80" and "49.5" give 250.0.
        double totalAll = 0.0;
        for (int i = 0; i < dataList.size(); i++) {
            totalAll = FormatUtils.formatTwoDecimals(totalAll + Double.valueOf(getValue(dataList.get(i))));
        }
        SimpleDraweeView[] avatars = {firstAvatar, secondAvatar, thirdAvatar};
        TextView[] names = {firstNameText, secondNameText, thirdNameText};
        TextView[] nums = {firstNumText, secondNumText, thirdNumText};
        // Always visits three slots: rows fill the first ones and the rest are cleared. For
        // example, two rows leave the third slot empty.
        for (int i = 0; i < 3; i++) {
            if (i < dataList.size()) {
                StarCashierBean.DataBean data = dataList.get(i);
                avatars[i].setImageURI(Uri.parse(data.getHeadimg()));
                names[i].setText(data.getRealname());
                // Always shows order_num, whatever the sort.
                nums[i].setText("服务桌位：" + data.getOrder_num());
                OrderFromBean bean = new OrderFromBean();
                bean.setName(data.getRealname());
                // A zero total would make every share NaN, so it falls back to "0". Otherwise, for
                // example, 120.5 / 250 * 100 gives 48.2.
                if (totalAll == 0) {
                    bean.setPercent("0");
                } else {
                    bean.setPercent(FormatUtils.formatTwoDecimals(Double.valueOf(getValue(data)) / totalAll * 100) + "");
                }
                bean.setPrice(getValue(data));
                orderList.add(bean);
            } else {
                avatars[i].setImageURI("");
                names[i].setText("");
                nums[i].setText("");
            }
        }
        adapter.setItems(orderList);
        styleChart(createPieData());
    }

    //按当前排序方式取营业额或桌位数
    private String getValue(StarCashierBean.DataBean data) {
        // Total_DESC reads order_total; any other key reads order_num.
        return sortKey.equals("Total_DESC") ? data.getOrder_total() : data.getOrder_num();
    }

    private PieData createPieData() {
        ArrayList<PieEntry> values = new ArrayList<PieEntry>();
        ArrayList<Integer> colors = new ArrayList<Integer>();
        int[] rankColors = {Color.rgb(198, 211, 227), Color.rgb(250, 176, 17), Color.rgb(248, 167, 111)};
        // orderList holds at most three entries, which matches the three rank colors, so slice i
        // takes the color of rank i.
        for (int i = 0; i < orderList.size(); i++) {
            values.add(new PieEntry(Float.parseFloat(orderList.get(i).getPercent()), orderList.get(i).getName()));
            colors.add(rankColors[i]);
        }
        PieDataSet dataSet = new PieDataSet(values, "");
        dataSet.setSliceSpace(0f);
        dataSet.setColors(colors);
        // Converts 5dp to pixels; for example, 480 dpi gives 480 / 160 * 5 = 15 px.
        dataSet.setSelectionShift(getResources().getDisplayMetrics().densityDpi / 160f * 5f);
        return new PieData(dataSet);
    }

    private void styleChart(PieData data) {
        pieChart.setHoleRadius(60f);
        pieChart.setTransparentCircleRadius(64f);
        pieChart.getDescription().setEnabled(false);
        pieChart.setDrawCenterText(true);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setDrawSliceText(false);
        pieChart.setRotationAngle(90);
        pieChart.setRotationEnabled(true);
        // Off because the entries already hold percentages.
        pieChart.setUsePercentValues(false);
        pieChart.setCenterText(sortKey.equals("Total_DESC") ? "销售总额" : "服务桌位");
        pieChart.setData(data);
        pieChart.getLegend().setPosition(Legend.LegendPosition.LEFT_OF_CHART_CENTER);
        pieChart.animateXY(1000, 1000);
    }

    /**
     * Runs on the callback thread and only posts message codes. "1" stores the rows, "-3001" leads
     * to logout, and anything else goes to code 2. A null reply or code throws, and onResponse
     * catches that and sends 0.
     */
    private void parseResponse(String json) {
        StarCashierBean response = new Gson().fromJson(json, StarCashierBean.class);
        message = response.getInfo();
        if (response.getCode().equals("1")) {
            dataList = response.getData();
            handler.sendEmptyMessage(1);
        } else if (response.getCode().equals("-3001")) {
            handler.sendEmptyMessage(3);
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * 请求所选周(周一0点到下周一0点)的排行
     */
    private void loadData() {
        // Captured before the request so both callbacks can tell whether a newer load has started.
        final int seq = ++requestSeq;
        showLoading();
        String dateStart = FormatUtils.formatDateTime(FormatUtils.getDayBoundary(weekStart.getTime(), 0));
        String dateEnd = FormatUtils.formatDateTime(FormatUtils.getDayBoundary(weekStart.getTime(), 7));
        // The same timestamp goes into time and into sign, so the two always agree.
        String timestamp = System.currentTimeMillis() + "";
        // body[limit] is 3, which matches the three podium slots.
        HttpUtils.postAsync("https://api.service.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.waiter.profit.count")
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timestamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.waiter.profit.count", timestamp))
                .add("body[shop_id]", shopId)
                .add("body[date_start]", dateStart)
                .add("body[date_end]", dateEnd)
                .add("body[sort]", sortKey)
                .add("body[limit]", "3")
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (seq != requestSeq) return;
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                if (seq != requestSeq) return;
                try {
                    // Parsing inside try turns an unreadable body into message 0 instead of an
                    // exception on the HTTP thread.
                    parseResponse(response.body().string());
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    //显示周的起止日期
    private void showWeekText() {
        // Clones weekStart so it does not move, then adds six days to reach Sunday; a Monday on
        // day 3 shows day 3 to day 9.
        Calendar weekEnd = (Calendar) weekStart.clone();
        weekEnd.add(Calendar.DATE, 6);
        dateText.setText(FormatUtils.formatDate(weekStart.getTime()) + "~" + FormatUtils.formatDate(weekEnd.getTime()));
    }

    /**
     * Changes only the sort state and the tab look; callers must call loadData afterwards.
     */
    private void selectSort(String key) {
        sortKey = key;
        boolean total = key.equals("Total_DESC");
        totalText.setTextColor(Color.parseColor(total ? "#EC3F53" : "#4A4A4A"));
        totalIndicator.setVisibility(total ? View.VISIBLE : View.GONE);
        numText.setTextColor(Color.parseColor(total ? "#4A4A4A" : "#EC3F53"));
        numIndicator.setVisibility(total ? View.GONE : View.VISIBLE);
        contentText.setText(total ? "服务金额" : "服务桌位");
    }

    private void showLoading() {
        // The dialog is created lazily, and hideLoading drops it so the next load builds a fresh
        // one.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(activity);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public View createView() {
        View view = View.inflate(activity, R.layout.fragment_star_cashier, null);
        firstAvatar = (SimpleDraweeView) view.findViewById(R.id.iv_one);
        secondAvatar = (SimpleDraweeView) view.findViewById(R.id.iv_two);
        thirdAvatar = (SimpleDraweeView) view.findViewById(R.id.iv_three);
        dateText = (TextView) view.findViewById(R.id.tv_date_back);
        nextDateText = (TextView) view.findViewById(R.id.tv_date_next);
        centerText = (TextView) view.findViewById(R.id.tv_center);
        dateBackIcon = (ImageView) view.findViewById(R.id.iv_date_back);
        dateNextIcon = (ImageView) view.findViewById(R.id.iv_date_next);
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
        totalIndicator = view.findViewById(R.id.view_01);
        numIndicator = view.findViewById(R.id.view_02);

        // This tab has no center or next-date labels; tapping dateText returns to the current
        // week.
        centerText.setVisibility(View.GONE);
        nextDateText.setVisibility(View.GONE);
        numLayout.setOnClickListener(this);
        totalLayout.setOnClickListener(this);
        dateBackIcon.setOnClickListener(this);
        dateNextIcon.setOnClickListener(this);
        dateText.setOnClickListener(this);
        return view;
    }

    @Override
    public void initData() {
        // prefs is inherited; shop id and token are read once here, so a later token change is not
        // picked up until initData runs again. orderListView must already be bound by createView.
        prefs = SharedPrefsUtils.getPrefs(activity.getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        adapter = new OrderFromAdapter(activity);
        orderListView.setAdapter(adapter);
        showThisWeek();
    }

    //回到本周
    private void showThisWeek() {
        weekStart = Calendar.getInstance();
        // Setting Monday as the first day before setting DAY_OF_WEEK makes a Sunday resolve to the
        // Monday six days earlier rather than the next day.
        weekStart.setFirstDayOfWeek(Calendar.MONDAY);
        weekStart.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        selectSort("Total_DESC");
        showWeekText();
        loadData();
    }

    @Override
    public void onClick(View v) {
        // A sort tap keeps the week, while moving to another week resets the sort to Total_DESC.
        switch (v.getId()) {
            case R.id.ll_total:
                selectSort("Total_DESC");
                loadData();
                break;
            case R.id.ll_num:
                selectSort("NUM_DESC");
                loadData();
                break;
            case R.id.iv_date_back:
                // Steps of whole weeks keep weekStart on a Monday.
                weekStart.add(Calendar.DATE, -7);
                selectSort("Total_DESC");
                showWeekText();
                loadData();
                break;
            case R.id.iv_date_next:
                weekStart.add(Calendar.DATE, 7);
                selectSort("Total_DESC");
                showWeekText();
                loadData();
                break;
            case R.id.tv_date_back:
                showThisWeek();
                break;
        }
    }
}

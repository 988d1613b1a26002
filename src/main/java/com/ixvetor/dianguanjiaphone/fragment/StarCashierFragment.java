/*
 * Shows a monthly ranking of a shop's top three staff, fetched from a backend and shown as three
 * podium slots, a list and a pie chart. The selected month lives in calendar and dateText, and the
 * sort key lives in sortType. Every month change or tab tap updates these, shows the loading
 * dialog and calls requestOrders with the first and last day of that month. The network callback
 * drops replies from superseded requests, parses the JSON into fields and posts a message code to
 * handler, which updates the views on its looper thread. Code 3 wipes stored login data and opens
 * the login screen.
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

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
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

/**
 * 明星收银员排行
 */

public class StarCashierFragment extends BaseFragment implements View.OnClickListener {
    //头像
    private SimpleDraweeView avatarOne;
    /**
     * Second and third podium avatars; set to an empty URI when the ranking has fewer rows, so a
     * previous month's faces do not stay visible.
     */
    private SimpleDraweeView avatarTwo;
    private SimpleDraweeView avatarThree;

    //中间文字
    private TextView centerText;
    //当前月份，点击弹出日期选择器
    private TextView dateText;
    //下一个月
    private TextView dateNextText;
    //下一个月按钮
    private ImageView dateNextButton;
    //前一个月按钮
    private ImageView dateBackButton;
    //饼状图
    private PieChart pieChart;
    //店内前三名
    private TextView oneNumText;
    /**
     * Name and served-table text for each podium slot, filled in handler case 1; slots two and
     * three are blanked when the reply has too few rows.
     */
    private TextView oneNameText;
    private TextView twoNumText;
    private TextView twoNameText;
    private TextView threeNumText;
    private TextView threeNameText;
    //按照营业额排序按钮
    private LinearLayout totalLayout;
    //按照服务桌位排序按钮
    private LinearLayout numLayout;
    //顶部 营业额tab
    private TextView totalTabText;
    //顶部服务桌位tab
    private TextView numTabText;
    // 营业额tab横线
    private View totalIndicator;
    // 服务桌位tab横线
    private View numIndicator;
    //数据view
    private LinearLayout contentLayout;
    //顶部服务桌位，营业额排行
    private TextView contentText;

    //桌位排行榜列表
    private ListViewForScrollView listView;

    //店铺id
    private String shopId;
    //token
    private String accessToken;

    //加载框
    private LoadingDialog loadingDialog;

    //用于接收后台数据
    private StarCashierBean response;

    //排行列表数据集
    private List<StarCashierBean.DataBean> dataList;

    //adapter
    private OrderFromAdapter adapter;
    //用于显示的数据集
    private List<OrderFromBean> orderList;
    //时间选择器
    private TimePickerView timePicker;
    //月份展示格式
    private SimpleDateFormat dateFormat;
    //日期
    private Calendar calendar;

    //后台返回的提示信息
    private String message;

    //页面暂无数据提示布局
    private LinearLayout noDataLayout;

    //传向后台的排序方式
    private String sortType = "Total_DESC";

    // 单例
    private static StarCashierFragment instance;
    /**
     * Each requestOrders call increments this and captures the new value; a callback whose
     * captured value no longer matches drops its result, so only the latest month or sort reaches
     * the handler.
     */
    private volatile int requestSeq;
    /**
     * Message codes: 0 is a network or parse failure, 1 is success, 2 is a backend error with text
     * in message, 3 is backend code -3001. Each case hides the loading dialog first. The
     * no-argument Handler binds to the looper of the thread that constructs the fragment.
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
                //成功
                case 1:
                    hideLoading();
                    // A fresh list on each success, so rows from an earlier month or sort never
                    // carry over into the adapter or chart.
                    orderList = new ArrayList<>();
                    //有数据
                    if (dataList != null && dataList.size() > 0) {
                        noDataLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        // Sums order_total or order_num over all returned rows, depending on
                        // sortType, passing each running sum through formatTwoDecimals. Example:
                        // totals "120.5", "80" and "49.5" give 250.
                        double total = 0;
                        for (int i = 0; i < dataList.size(); i++) {
                            if (sortType.equals("Total_DESC")) {
                                total = FormatUtils.formatTwoDecimals(total + Double.valueOf(dataList.get(i).getOrder_total()));
                            } else {
                                total = FormatUtils.formatTwoDecimals(total + Double.valueOf(dataList.get(i).getOrder_num()));
                            }
                        }
                        // Slot one shows the served-table count even when ranking by amount.
                        avatarOne.setImageURI(Uri.parse(dataList.get(0).getHeadimg()));
                        oneNumText.setText("服务桌位：" + dataList.get(0).getOrder_num());
                        oneNameText.setText(dataList.get(0).getRealname());
                        OrderFromBean oneBean = new OrderFromBean();
                        oneBean.setName(dataList.get(0).getRealname());
                        // Share = value / total * 100, e.g. 120.5 / 250 * 100 = 48.2. A zero total
                        // is special-cased because 0 / 0 would give NaN, which the pie chart could
                        // not use.
                        if (sortType.equals("Total_DESC")) {
                            if (total == 0) {
                                oneBean.setPercent("0");
                            } else {
                                oneBean.setPercent("" + FormatUtils.formatTwoDecimals(Double.valueOf(dataList.get(0).getOrder_total()) / total * 100));
                            }
                            oneBean.setPrice(dataList.get(0).getOrder_total());
                        } else {
                            if (total == 0){
                                oneBean.setPercent("0");
                            } else {
                                oneBean.setPercent("" + FormatUtils.formatTwoDecimals(Double.valueOf(dataList.get(0).getOrder_num()) / total * 100));
                            }
                            oneBean.setPrice(dataList.get(0).getOrder_num());
                        }
                        // List order follows dataList; the request asks the server for at most
                        // three rows sorted by sortType, so ranking comes from the server.
                        orderList.add(0, oneBean);
                        // Slot two is filled only when at least two rows came back.
                        if (dataList.size() > 1) {
                            avatarTwo.setImageURI(Uri.parse(dataList.get(1).getHeadimg()));
                            twoNameText.setText(dataList.get(1).getRealname());
                            twoNumText.setText("服务桌位：" + dataList.get(1).getOrder_num());
                            OrderFromBean twoBean = new OrderFromBean();
                            twoBean.setName(dataList.get(1).getRealname());
                            if (sortType.equals("Total_DESC")) {
                                if (total == 0){
                                    twoBean.setPercent("0");
                                } else {
                                    twoBean.setPercent("" + FormatUtils.formatTwoDecimals(Double.valueOf(dataList.get(1).getOrder_total()) / total * 100));
                                }
                                twoBean.setPrice(dataList.get(1).getOrder_total());
                            } else {
                                if (total == 0){
                                    twoBean.setPercent("0");
                                } else {
                                    twoBean.setPercent("" + FormatUtils.formatTwoDecimals(Double.valueOf(dataList.get(1).getOrder_num()) / total * 100));
                                }
                                twoBean.setPrice(dataList.get(1).getOrder_num());
                            }
                            orderList.add(1, twoBean);
                        } else {
                            // Blanks slot two so a shorter result does not leave the previous
                            // slot-two entry showing.
                            avatarTwo.setImageURI("");
                            twoNameText.setText("");
                            twoNumText.setText("");
                        }
                        // Same handling for slot three, which needs at least three rows.
                        if (dataList.size() > 2) {
                            avatarThree.setImageURI(Uri.parse(dataList.get(2).getHeadimg()));
                            threeNameText.setText(dataList.get(2).getRealname());
                            threeNumText.setText("服务桌位：" + dataList.get(2).getOrder_num());
                            OrderFromBean threeBean = new OrderFromBean();
                            threeBean.setName(dataList.get(2).getRealname());
                            if (sortType.equals("Total_DESC")) {
                                if (total == 0){
                                    threeBean.setPercent("0");
                                } else {
                                    threeBean.setPercent("" + FormatUtils.formatTwoDecimals(Double.valueOf(dataList.get(2).getOrder_total()) / total * 100));
                                }
                                threeBean.setPrice(dataList.get(2).getOrder_total());
                            } else {
                                if (total == 0){
                                    threeBean.setPercent("0");
                                } else {
                                    threeBean.setPercent("" + FormatUtils.formatTwoDecimals(Double.valueOf(dataList.get(2).getOrder_num()) / total * 100));
                                }
                                threeBean.setPrice(dataList.get(2).getOrder_num());
                            }
                            orderList.add(2, threeBean);
                        } else {
                            avatarThree.setImageURI("");
                            threeNameText.setText("");
                            threeNumText.setText("");
                        }

                        // Must come after the percent strings are set, because buildPieData parses
                        // them from orderList; the count argument only sizes an unused label list.
                        adapter.setItems(orderList);
                        PieData pieData = buildPieData(orderList.size(), 100);
                        setupPieChart(pieChart, pieData);
                    } else {
                        // A null or empty data array shows the no-data layout instead of the
                        // chart.
                        contentLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                // Any backend code other than 1 or -3001 lands here; message holds the server's
                // info text set in parseResponse.
                case 2:
                    hideLoading();
                    contentLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    break;
                //清除登录信息，跳转到登录界面
                case 3:
                    // Clears the stored token, auto-login flag, credentials and shop keys before
                    // leaving for LoginActivity, so the next start does not reuse them.
                    hideLoading();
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
     * 创建饼形图
     *
     * @param count 分割的份数
     * @param range 范围
     */
    private PieData buildPieData(int count, float range) {

        // 模拟一些输入值
        ArrayList<String> xVals = new ArrayList<String>();

        for (int i = 0; i < count; i++) {
            xVals.add("fugkhkhkhh");
        }


        // One entry per ranking slot, valued by its percent string. Missing slots become
        // zero-valued unlabelled entries. Example: percents "48.2", "32" and "19.8" give three
        // slices summing to 100.
        ArrayList<PieEntry> yVals1 = new ArrayList<PieEntry>();
        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(0f);

        // Colours are fixed by rank position, in order: first, second and third slice colour.
        ArrayList<Integer> colors = new ArrayList<Integer>();
        if (orderList.size() > 0) {
            float mult = Float.parseFloat(orderList.get(0).getPercent());
            yVals1.add(new PieEntry(mult, orderList.get(0).getName()));
            colors.add(Color.rgb(198, 211, 227));
        } else {
            yVals1.add(new PieEntry(0, ""));
            colors.add(Color.rgb(198, 211, 227));
        }
        if (orderList.size() > 1) {
            colors.add(Color.rgb(250, 176, 17));
            float mult = Float.parseFloat(orderList.get(1).getPercent());
            yVals1.add(new PieEntry(mult, orderList.get(1).getName()));
        } else {
            colors.add(Color.rgb(250, 176, 17));
        }
        if (orderList.size() > 2) {
            colors.add(Color.rgb(248, 167, 111));
            float mult = Float.parseFloat(orderList.get(2).getPercent());
            yVals1.add(new PieEntry(mult, orderList.get(2).getName()));
        } else {
            yVals1.add(new PieEntry(0, ""));
        }

        dataSet.setColors(colors);
        // Selection shift of 5 dp converted to pixels (densityDpi / 160 * 5), e.g. 480 dpi gives
        // 15 px.
        dataSet.setSelectionShift(getResources().getDisplayMetrics().densityDpi / 160f * 5f);
        // Text size 0 hides the numeric labels on the slices.
        dataSet.setValueTextSize(0f);
        PieData data = new PieData(dataSet);

        return data;
    }

    /**
     * Applies hole, rotation and legend settings, binds the data and starts a one-second animation
     * on both axes; called again on every successful load.
     */
    private void setupPieChart(PieChart chart, PieData pieData) {
        chart.setHoleRadius(60f);
        chart.setTransparentCircleRadius(64f);
        // 设置描述文本
        chart.getDescription().setEnabled(false);
        chart.setDrawCenterText(true);
        chart.setDrawHoleEnabled(true);
        chart.setDrawSliceText(false);
        chart.setRotationAngle(90f);
        chart.setRotationEnabled(true);
        //显示的是否是百分比
        chart.setUsePercentValues(false);
        // Centre label names the metric that sortType currently ranks by.
        chart.setCenterText(sortType.equals("Total_DESC") ? "销售总额" : "服务桌位");

        chart.setData(pieData);
        Legend mLegend = chart.getLegend();
        mLegend.setPosition(Legend.LegendPosition.LEFT_OF_CHART_CENTER);
        mLegend.setXEntrySpace(7f);
        mLegend.setYEntrySpace(15f);

        chart.animateXY(1000, 1000);
    }

    /**
     * 解析后台传回的json数据
     *
     * @param jsonStr
     */
    private void parseResponse(String jsonStr) {
        // Runs on the callback thread. Fields are written before the message is sent, so the
        // handler reads this reply's data. Gson returns null for an empty body, and the resulting
        // exception is caught in onResponse and reported as code 0.
        Gson gson = new Gson();
        response = gson.fromJson(jsonStr, StarCashierBean.class);
        // Code "1" is success and stores the rows; "-3001" takes the logout path; anything else
        // shows the info text.
        if (response.getCode().equals("1")) {
            dataList = response.getData();
            handler.sendEmptyMessage(1);
        } else if (response.getCode().equals("-3001")) {
            message = response.getInfo();
            handler.sendEmptyMessage(3);
        } else {
            message = response.getInfo();
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * 与后台交互，获取桌位排行数据
     *
     * @param dateStart 开始日期
     * @param dateEnd   结束日期
     */
    private void requestOrders(String dateStart, String dateEnd) {
        // Captured by both callbacks below to detect whether a newer request has started.
        final int seq = ++requestSeq;
        // Millisecond timestamp, sent as a field and also fed with the job name into
        // Md5Utils.sign, so both must use the same value.
        String time = System.currentTimeMillis() + "";

        String url = "https://api.example/index/index";

        // The form carries the shop, token, date range and sort. Limit 3 asks only for the top
        // three, which matches the three podium slots.
        HttpUtils.postAsync(url, new FormEncodingBuilder()
                .add("job", "ixvetor.waiter.profit.count")
                .add("appid", "YOUR_APP_ID")
                .add("access_token", accessToken)
                .add("time", time)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.waiter.profit.count", time))
                .add("body[shop_id]", shopId)
                .add("body[date_start]", dateStart)
                .add("body[date_end]", dateEnd)
                .add("body[sort]", sortType)
                .add("body[limit]", "3")
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A stale failure is ignored so it cannot hide the loading dialog of a newer
                // request.
                if (seq != requestSeq) return;
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                // A stale success is dropped before parsing so it cannot overwrite dataList from a
                // newer request.
                if (seq != requestSeq) return;
                try {
                    // Reading the body or parsing may throw; any exception is reported as a
                    // network error through code 0.
                    String jsonStr = response.body().string();
                    parseResponse(jsonStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });

    }

    /**
     * 返回实例
     * @return 使用单例
     */
    public static StarCashierFragment getInstance() {
        // Creates the shared fragment on first call and returns the same one until onDestroy
        // clears it.
        if (instance == null) {
            instance = new StarCashierFragment();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference only when the destroyed fragment is the one held, so a later
        // getInstance builds a new fragment.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * 初始化日期选择器
     */
    private void showDatePicker() {
        //设置时间
        Calendar selectedDate = Calendar.getInstance();//用来显示当天的时间
        // The selectable range runs from startDate to today, and the picker opens on today.
        Calendar startDate = Calendar.getInstance();

        // Calendar months are zero-based, so month 0 here is January.
        startDate.set(2000, 0, 1);

        //时间选择器
        timePicker = new TimePickerView.Builder(activity, new TimePickerView.OnTimeSelectListener() {
            // Called with the wheel selection. It writes the month text, resets to amount ranking,
            // re-syncs calendar from that text so the arrow buttons step from the chosen month,
            // then requests the whole month.
            @Override
            public void onTimeSelect(Date date, View view) {
                //回调函数，点击了时间选择器中的确定
                dateText.setText(FormatUtils.formatMonth(date));
                showLoading();
                totalTabText.setTextColor(Color.parseColor("#EC3F53"));
                totalIndicator.setVisibility(View.VISIBLE);
                numTabText.setTextColor(Color.parseColor("#4A4A4A"));
                numIndicator.setVisibility(View.GONE);
                sortType = "Total_DESC";
                contentText.setText("服务金额");

                Date date1 = DateUtils2.parseMonth(dateText.getText().toString());
                calendar.setTime(date1);
                // Calendar.MONTH is zero-based, hence +1 before getDaysInMonth.
                int month = calendar.get(Calendar.MONTH) + 1;
                int year = calendar.get(Calendar.YEAR);
                int days = DateUtils2.getDaysInMonth(year, month);
                // Range is "yyyy-MM-1" to "yyyy-MM-<days>", unpadded. Example: a February in a
                // leap year gives days 29 and end "yyyy-02-29".
                requestOrders(dateText.getText().toString().trim() + "-1", dateText.getText().toString().trim() + "-" + days);
            }
        }).setSubmitColor(Color.parseColor("#EC3F53")).setBgColor(Color.WHITE).setTitleColor(Color.parseColor("#444444"))
                .setDate(selectedDate).setRangDate(startDate, selectedDate)
                .setLayoutRes(R.layout.dialog_day_time_select, new CustomListener() {

                    // Wires the buttons of the custom picker layout: confirm, cancel and a date
                    // label that jumps to the current month.
                    @Override
                    public void customLayout(View v) {
                        TextView btn_confirm = (TextView) v.findViewById(R.id.tv_confirm);
                        TextView tv_date = (TextView) v.findViewById(R.id.tv_date);
                        TextView btn_cancel = (TextView) v.findViewById(R.id.tv_cancel);

                        btn_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes the wheel selection to onTimeSelect above.
                                timePicker.returnData();
                            }
                        });

                        btn_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                timePicker.dismiss();
                            }
                        });
                        // Jumps back to the month captured in selectedDate when the picker was
                        // built. It resets to amount ranking, reloads, and closes the picker
                        // itself because no onTimeSelect runs.
                        tv_date.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dateText.setText(FormatUtils.formatMonth(selectedDate.getTime()));
                                Date date = DateUtils2.parseMonth(dateText.getText().toString());
                                calendar.setTime(date);
                                showLoading();
                                totalTabText.setTextColor(Color.parseColor("#EC3F53"));
                                totalIndicator.setVisibility(View.VISIBLE);
                                numTabText.setTextColor(Color.parseColor("#4A4A4A"));
                                numIndicator.setVisibility(View.GONE);
                                sortType = "Total_DESC";
                                contentText.setText("服务金额");
                                int month = calendar.get(Calendar.MONTH) + 1;
                                int year = calendar.get(Calendar.YEAR);
                                int days = DateUtils2.getDaysInMonth(year, month);
                                requestOrders(dateText.getText().toString().trim() + "-1", dateText.getText().toString().trim() + "-" + days);
                                timePicker.dismiss();
                            }
                        });

                    }
                }).setType(TimePickerView.Type.YEAR_MONTH).build();
    }

    /**
     * 展示菊花加载框
     */
    private void showLoading() {
        // Built lazily. hideLoading nulls it, so each show after a hide makes a new dialog, while
        // repeated shows reuse the one already open.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(activity);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    /**
     * 隐藏菊花加载框
     */
    private void hideLoading() {
        // Safe to call when nothing is showing. The stale-request checks keep superseded replies
        // from hiding the dialog of the request still loading.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Inflates the layout and binds every view field. It hides the centre text and next-month
     * label, blanks the avatars, and wires the two sort tabs; the date listeners are wired later
     * in initData.
     */
    @Override
    public View createView() {
        View view = View.inflate(activity, R.layout.fragment_star_cashier, null);
        avatarTwo = (SimpleDraweeView) view.findViewById(R.id.iv_two);
        avatarOne = (SimpleDraweeView) view.findViewById(R.id.iv_one);
        avatarThree = (SimpleDraweeView) view.findViewById(R.id.iv_three);

        dateNextText = (TextView) view.findViewById(R.id.tv_date_next);
        centerText = (TextView) view.findViewById(R.id.tv_center);
        dateText = (TextView) view.findViewById(R.id.tv_date_back);

        dateNextButton = (ImageView) view.findViewById(R.id.iv_date_next);
        dateBackButton = (ImageView) view.findViewById(R.id.iv_date_back);
        pieChart = (PieChart) view.findViewById(R.id.pie_chart);

        pieChart = (PieChart) view.findViewById(R.id.pie_chart);
        oneNameText = (TextView) view.findViewById(R.id.tv_one);
        oneNumText = (TextView) view.findViewById(R.id.tv_one_num);
        twoNameText = (TextView) view.findViewById(R.id.tv_two);
        twoNumText = (TextView) view.findViewById(R.id.tv_two_num);
        threeNameText = (TextView) view.findViewById(R.id.tv_three);
        threeNumText = (TextView) view.findViewById(R.id.tv_three_num);

        totalLayout = (LinearLayout) view.findViewById(R.id.ll_total);
        numLayout = (LinearLayout) view.findViewById(R.id.ll_num);
        totalTabText = (TextView) view.findViewById(R.id.tv_total);
        numTabText = (TextView) view.findViewById(R.id.tv_num);


        contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);

        listView = (ListViewForScrollView) view.findViewById(R.id.lv_order);

        contentText = (TextView) view.findViewById(R.id.tv_content);

        noDataLayout = (LinearLayout) view.findViewById(R.id.no_data);
        totalIndicator = view.findViewById(R.id.view_01);
        numIndicator = view.findViewById(R.id.view_02);

        centerText.setVisibility(View.GONE);
        dateNextText.setVisibility(View.GONE);
        avatarTwo.setImageURI("");
        avatarOne.setImageURI("");
        avatarThree.setImageURI("");

        numLayout.setOnClickListener(this);
        totalLayout.setOnClickListener(this);
        return view;
    }

    @Override
    public void initData() {
        // shopId and accessToken feed every requestOrders call, so they must be read before the
        // first request below.
        prefs = SharedPrefsUtils.getPrefs(activity.getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        accessToken = SharedPrefsUtils.getString(prefs, "TOKEN");

        // 初始化时间选择器
        showDatePicker();

        calendar = Calendar.getInstance();
        // yyyy-MM is the format that parseMonth reads back and that the "-1" and "-<days>"
        // suffixes extend; the arrow buttons reuse it.
        dateFormat = new SimpleDateFormat("yyyy-MM");
        String tradeDate = dateFormat.format(calendar.getTime());//通过日期格式转换为字符串
        dateText.setText(tradeDate);

        dateText.setOnClickListener(this);
        dateBackButton.setOnClickListener(this);
        dateNextButton.setOnClickListener(this);

        adapter = new OrderFromAdapter(activity);
        listView.setAdapter(adapter);

        // Sets calendar from the displayed text so it agrees with dateText before the first
        // request.
        Date date = DateUtils2.parseMonth(dateText.getText().toString());
        calendar.setTime(date);
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        showLoading();
        int days = DateUtils2.getDaysInMonth(year, month);
        requestOrders(dateText.getText().toString().trim() + "-1", dateText.getText().toString().trim() + "-" + days);
    }

    /**
     * 设置点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Every loading branch updates the tab styling and sortType, shows loading, derives the
        // day count from calendar and requests the full displayed month.
        switch (v.getId()) {
            //按服务桌位排序
            case R.id.ll_num:
                numTabText.setTextColor(Color.parseColor("#EC3F53"));
                numIndicator.setVisibility(View.VISIBLE);
                totalTabText.setTextColor(Color.parseColor("#4A4A4A"));
                totalIndicator.setVisibility(View.GONE);
                sortType = "NUM_DESC";
                showLoading();
                contentText.setText("服务桌位");
                showLoading();
                int month1 = calendar.get(Calendar.MONTH) + 1;
                int year1 = calendar.get(Calendar.YEAR);
                int days1 = DateUtils2.getDaysInMonth(year1, month1);
                requestOrders(dateText.getText().toString().trim() + "-1", dateText.getText().toString().trim() + "-" + days1);
                break;
            //点击日期选择按钮，显示日期选择器
            case R.id.tv_date_back:
                timePicker.show();
                break;
            //点击下一个月
            case R.id.iv_date_next:
                totalTabText.setTextColor(Color.parseColor("#EC3F53"));
                totalIndicator.setVisibility(View.VISIBLE);
                numTabText.setTextColor(Color.parseColor("#4A4A4A"));
                numIndicator.setVisibility(View.GONE);
                sortType = "Total_DESC";
                contentText.setText("服务金额");
                // dateText is rewritten from calendar right after, so the request and display use
                // the new month.
                calendar.add(Calendar.MONTH, 1);
                dateText.setText(dateFormat.format(calendar.getTime()));
                showLoading();
                int month2 = calendar.get(Calendar.MONTH) + 1;
                int year2 = calendar.get(Calendar.YEAR);
                int days2 = DateUtils2.getDaysInMonth(year2, month2);
                requestOrders(dateText.getText().toString().trim() + "-1", dateText.getText().toString().trim() + "-" + days2);
                break;
            //点击上一个月
            case R.id.iv_date_back:
                totalTabText.setTextColor(Color.parseColor("#EC3F53"));
                totalIndicator.setVisibility(View.VISIBLE);
                numTabText.setTextColor(Color.parseColor("#4A4A4A"));
                numIndicator.setVisibility(View.GONE);
                sortType = "Total_DESC";
                contentText.setText("服务金额");
                // Same as the next-month branch but one month back, e.g. January -1 becomes
                // December of the previous year.
                calendar.add(Calendar.MONTH, -1);
                dateText.setText(dateFormat.format(calendar.getTime()));
                showLoading();
                int month3 = calendar.get(Calendar.MONTH) + 1;
                int year3 = calendar.get(Calendar.YEAR);
                int days3 = DateUtils2.getDaysInMonth(year3, month3);
                requestOrders(dateText.getText().toString().trim() + "-1", dateText.getText().toString().trim() + "-" + days3);
                break;
            //按营业额排序
            case R.id.ll_total:
                totalTabText.setTextColor(Color.parseColor("#EC3F53"));
                totalIndicator.setVisibility(View.VISIBLE);
                numTabText.setTextColor(Color.parseColor("#4A4A4A"));
                numIndicator.setVisibility(View.GONE);
                sortType = "Total_DESC";
                showLoading();
                contentText.setText("服务金额");
                showLoading();
                int month4 = calendar.get(Calendar.MONTH) + 1;
                int year4 = calendar.get(Calendar.YEAR);
                int days4 = DateUtils2.getDaysInMonth(year4, month4);
                requestOrders(dateText.getText().toString().trim() + "-1", dateText.getText().toString().trim() + "-" + days4);
                break;
            default:
                break;
        }
    }
}

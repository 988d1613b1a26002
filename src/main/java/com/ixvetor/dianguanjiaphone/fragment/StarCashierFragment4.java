/*
 * Shows a one-day ranking of up to three staff entries, ordered by sales total or by tables
 * served, as a podium of avatars, a list and a donut pie chart. Arrow taps, the date picker and
 * the two sort tabs set the day and sortKey, then call loadData, which posts a signed form request
 * and ignores any reply that a newer request has overtaken. parseResponse maps the JSON onto
 * StarCashierBean, stores dataList or message in fields, and sends a code to the Handler. The
 * Handler fills the views, the adapter and the chart from those fields. Server code -3001 wipes
 * saved login data and opens LoginActivity.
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One onClick serves the arrows, the date label and both sort tabs. The shared instance comes from
 * getInstance.
 */
public class StarCashierFragment4 extends BaseFragment implements View.OnClickListener {

    private SimpleDraweeView secondAvatar;
    private TextView totalText;
    private TextView dateText;
    private LinearLayout totalLayout;
    private LinearLayout numLayout;
    /**
     * Day currently shown. The arrows move it by one day and the picker sets it, but reloads read
     * the day back from dateText rather than from this field.
     */
    private Calendar calendar;
    private TimePickerView timePicker;
    private SimpleDraweeView firstAvatar;
    private View totalIndicator;
    private View numIndicator;
    private TextView numText;
    private String shopId;
    private ListViewForScrollView orderListView;
    private TextView secondNumText;
    private TextView secondNameText;
    private TextView thirdNumText;
    private TextView thirdNameText;
    private SimpleDraweeView thirdAvatar;
    private OrderFromAdapter adapter;
    private List<OrderFromBean> orderList;
    private TextView nextDateText;
    private ImageView dateNextIcon;
    /**
     * Last parsed reply. Its data goes to dataList and its info text to message before the Handler
     * is signalled.
     */
    private StarCashierBean response;
    /**
     * Written by parseResponse on the OkHttp callback thread and read by the Handler for message
     * 1. If it is null or empty, the no-data layout is shown instead of the content.
     */
    private List<StarCashierBean.DataBean> dataList;
    private TextView firstNameText;
    private TextView firstNumText;
    private TextView centerText;
    private LoadingDialog loadingDialog;
    /**
     * Info text from the server, shown by the Handler for codes 2 and 3.
     */
    private String message;
    private LinearLayout contentLayout;
    private String token;
    private ImageView dateBackIcon;

    // 销售总额、服务桌位排序标志
    private String sortKey = "Total_DESC";
    private TextView contentText;
    private LinearLayout noDataLayout;
    private PieChart pieChart;

    /**
     * Created without a Looper argument, so messages run on the looper of the thread that built
     * the fragment. what is 0 for a network failure or unreadable body, 1 for success with
     * dataList set, 2 for another server error and 3 for a login that is no longer valid. Each
     * branch first hides the loading dialog.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 0:
                    // 网络请求失败或超时
                    hideLoading();
                    ToastUtils.showNetworkError(activity);
                    break;
                case 1:
                    // 网络请求成功
                    hideLoading();
                    // A new list per reply, so rows from an earlier day or sort never carry over
                    // into the adapter or chart.
                    orderList = new ArrayList<OrderFromBean>();
                    if (dataList == null || dataList.size() <= 0) {
                        contentLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                        // totalAll is the base for every percentage: the sum of order totals under
                        // Total_DESC, otherwise the sum of table counts. Each value is parsed with
                        // Double.valueOf, and the running sum passes through formatTwoDecimals at
                        // each step. Example under NUM_DESC with counts 5, 3 and 2: totalAll is
                        // 10, and the rows get 50.0, 30.0 and 20.0.
                        double totalAll = 0.0;
                        for (int i = 0; i < dataList.size(); i++) {
                            if (sortKey.equals("Total_DESC")) {
                                totalAll = FormatUtils.formatTwoDecimals(
                                        totalAll + Double.valueOf(dataList.get(i).getOrder_total()));
                            } else {
                                totalAll = FormatUtils.formatTwoDecimals(
                                        totalAll + Double.valueOf(dataList.get(i).getOrder_num()));
                            }
                        }
                        // get(0) cannot fail here because the empty case was handled above. The
                        // second line under each podium avatar shows the table count whatever the
                        // sort.
                        firstAvatar.setImageURI(Uri.parse(dataList.get(0).getHeadimg()));
                        firstNumText.setText("服务桌位：" + dataList.get(0).getOrder_num());
                        firstNameText.setText(dataList.get(0).getRealname());
                        OrderFromBean bean = new OrderFromBean();
                        bean.setName(dataList.get(0).getRealname());
                        if (sortKey.equals("Total_DESC")) {
                            // A zero sum, where every ranked value is 0, stores "0" instead of
                            // dividing by zero.
                            if (totalAll == 0) {
                                bean.setPercent("0");
                            } else {
                                // The ratio is multiplied by 100 and then rounded. For example,
                                // order totals of 60, 30 and 10 sum to 100, the first ratio is
                                // 0.6, and the percent string reads "60.0". createPieData parses
                                // that string back with Float.parseFloat.
                                bean.setPercent(FormatUtils.formatTwoDecimals(Double.valueOf(dataList.get(0)
                                        .getOrder_total())
                                        / totalAll * 100) + "");
                            }
                            // Price carries the ranking value for the current sort: the order
                            // total for sales, the table count otherwise.
                            bean.setPrice(dataList.get(0).getOrder_total());
                        } else {
                            if (totalAll == 0) {
                                bean.setPercent("0");
                            } else {
                                bean.setPercent(FormatUtils.formatTwoDecimals(Double.valueOf(dataList.get(0)
                                        .getOrder_num())
                                        / totalAll * 100) + "");
                            }
                            bean.setPrice(dataList.get(0).getOrder_num());
                        }
                        orderList.add(0, bean);
                        // The second and third slots are blanked first, so a reply with fewer than
                        // three rows leaves no names or avatars from the previous reply.
                        secondAvatar.setImageURI("");
                        secondNameText.setText("");
                        secondNumText.setText("");
                        thirdAvatar.setImageURI("");
                        thirdNameText.setText("");
                        thirdNumText.setText("");
                        // The second and third rows are handled only when the list is long enough.
                        // Their percentages still use totalAll, summed over the whole list.
                        if (dataList.size() > 1) {
                            secondAvatar.setImageURI(Uri.parse(dataList.get(1).getHeadimg()));
                            secondNameText.setText(dataList.get(1).getRealname());
                            secondNumText.setText("服务桌位：" + dataList.get(1).getOrder_num());

                            OrderFromBean bean1 = new OrderFromBean();
                            bean1.setName(dataList.get(1).getRealname());
                            if (sortKey.equals("Total_DESC")) {
                                if (totalAll == 0) {
                                    bean1.setPercent("0");
                                } else {
                                    bean1.setPercent(FormatUtils.formatTwoDecimals(Double.valueOf(dataList.get(1)
                                            .getOrder_total())
                                            / totalAll * 100) + "");
                                }
                                bean1.setPrice(dataList.get(1).getOrder_total());
                            } else {
                                if (totalAll == 0) {
                                    bean1.setPercent("0");
                                } else {
                                    bean1.setPercent(FormatUtils.formatTwoDecimals(Double.valueOf(dataList.get(1)
                                            .getOrder_num())
                                            / totalAll * 100) + "");
                                }
                                bean1.setPrice(dataList.get(1).getOrder_num());
                            }
                            // Explicit indexes keep orderList in rank order, which createPieData
                            // reads position by position.
                            orderList.add(1, bean1);
                        }

                        if (dataList.size() > 2) {
                            thirdAvatar.setImageURI(Uri.parse(dataList.get(2).getHeadimg()));
                            thirdNameText.setText(dataList.get(2).getRealname());
                            thirdNumText.setText("服务桌位：" + dataList.get(2).getOrder_num());

                            OrderFromBean bean2 = new OrderFromBean();
                            bean2.setName(dataList.get(2).getRealname());
                            if (sortKey.equals("Total_DESC")) {
                                if (totalAll == 0) {
                                    bean2.setPercent("0");
                                } else {
                                    bean2.setPercent(FormatUtils.formatTwoDecimals(Double.valueOf(dataList.get(2)
                                            .getOrder_total())
                                            / totalAll * 100) + "");
                                }
                                bean2.setPrice(dataList.get(2).getOrder_total());
                            } else {
                                if (totalAll == 0) {
                                    bean2.setPercent("0");
                                } else {
                                    bean2.setPercent(FormatUtils.formatTwoDecimals(Double.valueOf(dataList.get(2)
                                            .getOrder_num())
                                            / totalAll * 100) + "");
                                }
                                bean2.setPrice(dataList.get(2).getOrder_num());
                            }
                            orderList.add(2, bean2);
                        }
                        adapter.setItems(orderList);
                        // The chart is rebuilt right after the adapter is given orderList, so the
                        // list and the slices show the same rows.
                        PieData mData = createPieData(orderList.size(), 100);
                        styleChart(pieChart, mData);

                    }
                    break;
                case 2:
                    // 服务端返回其他错误
                    hideLoading();
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // 清除登录信息并返回登录页
                    hideLoading();
                    // These keys are blanked before moving to LoginActivity: the token, the
                    // auto-login flag, the stored user name and password, and the shop id and
                    // name. None of them remain for the next start.
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(activity, LoginActivity.class, true);
                    // The toast is shown after the jump and uses the activity as its context.
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    break;

            }
        }

        ;
    };

    /**
     * Builds one data set from orderList. Slice values are the percent strings parsed with
     * Float.parseFloat, and labels are the names. The first entry is always present (zero and
     * unnamed if orderList is empty), the second only with two or more rows, and the third slot
     * holds the third row or a zero, unnamed entry. The first and second colours are always added
     * and the third only with three rows; the data set reuses the colours in turn. Example: two
     * rows give three entries (both rows plus a zero one) with two colours.
     */
    private PieData createPieData(int count, float range) {
        ArrayList<String> xValues = new ArrayList<String>();
        for (int i = 0; i < count; i++)
            xValues.add("fugkhkhkhh");
        ArrayList<PieEntry> yValues = new ArrayList<PieEntry>();
        PieDataSet pieDataSet = new PieDataSet(yValues, "");
        pieDataSet.setSliceSpace(0f);
        ArrayList<Integer> colors = new ArrayList<Integer>();

        // 饼图颜色
        if (orderList.size() > 0) {
            float value = Float.parseFloat(orderList.get(0).getPercent());
            yValues.add(new PieEntry(value, orderList.get(0).getName()));
            colors.add(Color.rgb(198, 211, 227));
        } else {
            yValues.add(new PieEntry(0, ""));
            colors.add(Color.rgb(198, 211, 227));
        }

        if (orderList.size() > 1) {
            colors.add(Color.rgb(250, 176, 17));
            float value1 = Float.parseFloat(orderList.get(1).getPercent());
            yValues.add(new PieEntry(value1, orderList.get(1).getName()));
        } else {
            colors.add(Color.rgb(250, 176, 17));
        }

        if (orderList.size() > 2) {
            colors.add(Color.rgb(248, 167, 111));
            float value2 = Float.parseFloat(orderList.get(2).getPercent());
            yValues.add(new PieEntry(value2, orderList.get(2).getName()));
        } else {
            yValues.add(new PieEntry(0, ""));
        }

        pieDataSet.setColors(colors);
        // Converts 5 dp to pixels for how far a tapped slice moves out. For example, densityDpi
        // 480 gives 480 / 160 * 5 = 15 px.
        pieDataSet.setSelectionShift(getResources().getDisplayMetrics().densityDpi / 160f * 5f);
        // A text size of zero keeps the numbers off the slices. setDrawSliceText(false) in
        // styleChart keeps the names off too, so names show only in the legend.
        pieDataSet.setValueTextSize(0f);
        return new PieData(pieDataSet);
    }

    /**
     * Applies a fixed look and then sets the data, and it runs on each successful reply. The hole
     * takes 60 percent of the radius inside a 64 percent translucent ring, and the description
     * label is turned off.
     */
    private void styleChart(PieChart mChart, PieData data) {
        mChart.setHoleRadius(60f);
        mChart.setTransparentCircleRadius(64f);
        mChart.getDescription().setEnabled(false);
        mChart.setDrawCenterText(true);
        mChart.setDrawHoleEnabled(true);
        mChart.setDrawSliceText(false);
        mChart.setRotationAngle(90);
        mChart.setRotationEnabled(true);
        mChart.setUsePercentValues(false);
        // The centre label follows sortKey, matching which value the Handler used for the slice
        // percentages.
        mChart.setCenterText(sortKey.equals("Total_DESC") ? "销售总额" : "服务桌位");
        mChart.setData(data);
        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.LEFT_OF_CHART_CENTER);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(15f);
        // Animates both axes over 1000 ms each, which also redraws the chart with the new data.
        mChart.animateXY(1000, 1000);
    }

    /**
     * Runs on the OkHttp callback thread. Fields are written before the code is sent, so the
     * Handler reads the data that belongs to its message. An empty body, JSON that Gson cannot
     * map, or a missing code throws here; onResponse catches that and sends message 0.
     */
    private void parseResponse(String response2) {
        Gson gson = new Gson();
        response = gson.fromJson(response2, StarCashierBean.class);
        if (response.getCode().equals("1")) {
            this.dataList = response.getData();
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
     * Posts a form request for one time range with the current sortKey and a limit of three rows.
     * The sign is computed from the job name and the same timestamp sent as time, so both must
     * come from one value. seq is taken before the call, and each callback returns early if a
     * later loadData has raised requestSeq. Example: two quick arrow taps send seq 4 and 5, and a
     * late reply to 4 is dropped.
     */
    private void loadData(String date1, String date2) {
        final int seq = ++requestSeq;
        String timestamp = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.service.example/index/index", new com.squareup.okhttp.FormEncodingBuilder().add("job", "ixvetor.waiter.profit.count")
                        .add("appid", "YOUR_APP_ID").add("access_token", token)
                        .add("time", timestamp).add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.waiter.profit.count", timestamp))
                        .add("body[shop_id]", shopId).add("body[date_start]", date1)
                        .add("body[date_end]", date2).add("body[sort]", sortKey).add("body[limit]", "3")
                        .build(),
                new Callback() {

                    @Override
                    public void onFailure(Request request, IOException e) {
                        // An overtaken request is ignored here. The newer request's reply is the
                        // one that hides the loading dialog.
                        if (seq != requestSeq) return;
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Response response) {
                        if (seq != requestSeq) return;
                        // Any exception while reading or parsing the body is caught, printed and
                        // reported to the handler as a failed request.
                        try {
                            String response2 = response.body().string();
                            parseResponse(response2);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }
                    }

                });
    }

    /**
     * Shared by getInstance and cleared in onDestroy, so a destroyed fragment is not handed out
     * again.
     */
    private static StarCashierFragment4 instance;
    /**
     * Raised by each loadData call and read on OkHttp callback threads. volatile makes the newest
     * value visible there.
     */
    private volatile int requestSeq;

    /**
     * Returns the shared fragment, creating it on the first call or after the previous one was
     * destroyed.
     */
    public static StarCashierFragment4 getInstance() {
        if (instance == null) {
            instance = new StarCashierFragment4();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared reference only while it still points at this fragment.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Builds the date picker. The selectable range runs from startDate (Calendar months count from
     * 0) up to selectedDate, the moment the picker is built, which is also the date it opens on.
     * Each way of choosing a date here resets the sort to sales total and reloads that whole day.
     */
    private void initTimePicker() {
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        startDate.set(2000, 0, 1);
        timePicker = new TimePickerView.Builder(activity, new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, View v) {
                // dateText is updated before the reload, because the arrow and tab handlers later
                // read the day back from it.
                dateText.setText(FormatUtils.formatDate(date));
                calendar.setTime(date);
                showLoading();
                totalText.setTextColor(Color.parseColor("#EC3F53"));
                totalIndicator.setVisibility(View.VISIBLE);
                numText.setTextColor(Color.parseColor("#4A4A4A"));
                numIndicator.setVisibility(View.GONE);
                sortKey = "Total_DESC";
                contentText.setText("服务金额");
                // The range sent to loadData comes from getDayBoundary with offsets 0 and 1 for
                // the chosen date, each formatted by formatDateTime.
                String dateStart = FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date, 0));
                String dateEnd = FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date, 1));
                loadData(dateStart, dateEnd);
            }
        }).setSubmitColor(Color.parseColor("#EC3F53")).setBgColor(Color.WHITE).setTitleColor(Color.parseColor("#444444"))
                .setDate(selectedDate).setRangDate(startDate, selectedDate).setLayoutRes(R.layout.dialog_day_time_select, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        TextView todayText = (TextView) v.findViewById(R.id.tv_confirm);
                        // This local dateText is the picker's own view. It shadows the field,
                        // which is why the handler below names the fragment's view through
                        // StarCashierFragment4.this.
                        TextView dateText = (TextView) v.findViewById(R.id.tv_date);
                        TextView cancelText = (TextView) v.findViewById(R.id.tv_cancel);

                        todayText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData makes the picker pass its current wheel date to
                                // onTimeSelect above.
                                timePicker.returnData();
                            }
                        });

                        cancelText.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                timePicker.dismiss();
                            }
                        });

                        dateText.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Jumps to selectedDate, the date captured when the picker was
                                // built. The date is formatted into the label and parsed back, so
                                // calendar and the request use the same day the label shows.
                                StarCashierFragment4.this.dateText
                                        .setText(FormatUtils.formatDate(selectedDate.getTime()));
                                Date date = DateUtils2.parseDate(StarCashierFragment4.this.dateText
                                        .getText().toString());
                                calendar.setTime(date);
                                showLoading();
                                totalText.setTextColor(Color.parseColor("#EC3F53"));
                                totalIndicator.setVisibility(View.VISIBLE);
                                numText.setTextColor(Color.parseColor("#4A4A4A"));
                                numIndicator.setVisibility(View.GONE);
                                sortKey = "Total_DESC";
                                contentText.setText("服务金额");
                                String dateStart = FormatUtils
                                        .formatDateTime(FormatUtils.getDayBoundary(date,
                                                0));
                                String dateEnd = FormatUtils.formatDateTime(FormatUtils
                                        .getDayBoundary(date, 1));
                                loadData(dateStart, dateEnd);
                                timePicker.dismiss();
                            }
                        });
                    }
                }).setType(TimePickerView.Type.YEAR_MONTH_DAY).build();
    }

    /**
     * Creates the dialog on demand. Because hideLoading drops the reference, a show after a hide
     * builds a new dialog.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(activity);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();

    }

    /**
     * Does nothing if no dialog exists, so each Handler branch can call it.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Binds the views and sets the first state: the centre text and next-date label hidden and all
     * three avatars cleared. The picker is built here because it needs the activity and the bound
     * dateText.
     */
    @Override
    public View createView() {
        orderList = new ArrayList<OrderFromBean>();
        View view = View.inflate(activity, R.layout.fragment_star_cashier, null);
        secondAvatar = (SimpleDraweeView) view.findViewById(R.id.iv_two);
        dateText = (TextView) view.findViewById(R.id.tv_date_back);
        firstAvatar = (SimpleDraweeView) view.findViewById(R.id.iv_one);
        thirdAvatar = (SimpleDraweeView) view.findViewById(R.id.iv_three);
        nextDateText = (TextView) view.findViewById(R.id.tv_date_next);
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
        totalIndicator = view.findViewById(R.id.view_01);
        numIndicator = view.findViewById(R.id.view_02);

        centerText.setVisibility(View.GONE);
        nextDateText.setVisibility(View.GONE);
        secondAvatar.setImageURI("");
        firstAvatar.setImageURI("");
        thirdAvatar.setImageURI("");

        numLayout.setOnClickListener(this);
        totalLayout.setOnClickListener(this);

        initTimePicker();

        return view;
    }

    /**
     * Reads the shop id and token that each request sends, shows today's date, and wires the date
     * controls and the list, then loads today's range.
     */
    @Override
    public void initData() {
        prefs = SharedPrefsUtils.getPrefs(activity.getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");

        calendar = Calendar.getInstance();
        dateText.setText(FormatUtils.formatDate(calendar.getTime()));

        dateText.setOnClickListener(this);
        dateBackIcon.setOnClickListener(this);
        dateNextIcon.setOnClickListener(this);

        // The adapter must exist before the first reply arrives, because the Handler calls
        // adapter.setItems.
        adapter = new OrderFromAdapter(activity);
        orderListView.setAdapter(adapter);

        // The day is parsed back from the label, the same round trip the click handlers use.
        Date date = DateUtils2.parseDate(dateText.getText().toString());
        String dateStart = FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date, 0));
        String dateEnd = FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date, 1));
        loadData(dateStart, dateEnd);
        showLoading();
    }

    /**
     * The two tabs change only sortKey and reload the shown day. The arrows move calendar by one
     * day and switch back to the sales sort, and tapping the date label opens the picker.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_num:
                numText.setTextColor(Color.parseColor("#EC3F53"));
                numIndicator.setVisibility(View.VISIBLE);
                totalText.setTextColor(Color.parseColor("#4A4A4A"));
                totalIndicator.setVisibility(View.GONE);
                // NUM_DESC ranks by table count. The Handler's percentages and prices and the
                // chart's centre text switch on this value.
                sortKey = "NUM_DESC";
                showLoading();
                contentText.setText("服务桌位");
                Date date1 = DateUtils2.parseDate(dateText.getText().toString());
                String dateStart1 = FormatUtils
                        .formatDateTime(FormatUtils.getDayBoundary(date1, 0));
                String dateEnd1 = FormatUtils.formatDateTime(FormatUtils.getDayBoundary(
                        date1, 1));
                loadData(dateStart1, dateEnd1);
                break;

            case R.id.tv_date_back:
                timePicker.show();
                break;

            case R.id.iv_date_back:

                totalText.setTextColor(Color.parseColor("#EC3F53"));
                totalIndicator.setVisibility(View.VISIBLE);
                numText.setTextColor(Color.parseColor("#4A4A4A"));
                numIndicator.setVisibility(View.GONE);
                sortKey = "Total_DESC";
                contentText.setText("服务金额");

                // calendar.add rolls the month and year as needed. For example, stepping back from
                // the first day of a month lands on the last day of the month before.
                calendar.add(Calendar.DATE, -1);
                dateText.setText(FormatUtils.formatDate(calendar.getTime()));
                showLoading();
                // The request day is parsed from the label just set, so it matches calendar.
                Date date2 = DateUtils2.parseDate(dateText.getText().toString());
                String dateStart2 = FormatUtils
                        .formatDateTime(FormatUtils.getDayBoundary(date2, 0));
                String dateEnd2 = FormatUtils.formatDateTime(FormatUtils.getDayBoundary(
                        date2, 1));
                loadData(dateStart2, dateEnd2);

                break;

            case R.id.iv_date_next:

                totalText.setTextColor(Color.parseColor("#EC3F53"));
                totalIndicator.setVisibility(View.VISIBLE);
                numText.setTextColor(Color.parseColor("#4A4A4A"));
                numIndicator.setVisibility(View.GONE);
                sortKey = "Total_DESC";
                contentText.setText("服务金额");
                calendar.add(Calendar.DATE, 1);
                dateText.setText(FormatUtils.formatDate(calendar.getTime()));
                showLoading();
                Date date3 = DateUtils2.parseDate(dateText.getText().toString());
                String dateStart3 = FormatUtils
                        .formatDateTime(FormatUtils.getDayBoundary(date3, 0));
                String dateEnd3 = FormatUtils.formatDateTime(FormatUtils.getDayBoundary(
                        date3, 1));
                loadData(dateStart3, dateEnd3);

                break;

            case R.id.ll_total:
                totalText.setTextColor(Color.parseColor("#EC3F53"));
                totalIndicator.setVisibility(View.VISIBLE);
                numText.setTextColor(Color.parseColor("#4A4A4A"));
                numIndicator.setVisibility(View.GONE);
                sortKey = "Total_DESC";
                showLoading();
                contentText.setText("服务金额");
                Date date4 = DateUtils2.parseDate(dateText.getText().toString());
                String dateStart4 = FormatUtils
                        .formatDateTime(FormatUtils.getDayBoundary(date4, 0));
                String dateEnd4 = FormatUtils.formatDateTime(FormatUtils.getDayBoundary(
                        date4, 1));
                loadData(dateStart4, dateEnd4);

                break;
        }
    }

}

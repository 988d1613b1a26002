/*
 * Shows, for a date range, how the shop's orders split across five payment methods: a pie chart of
 * order-count shares, plus a count and a total text for each method. initData sets a default
 * 30-day range, turns it into day-boundary strings and calls requestPayStatistic. That method's
 * OkHttp callback parses the JSON in handleResponse and posts a numbered Message to handler. On
 * the main thread, handler then fills the texts and rebuilds the chart, shows an error, or clears
 * the stored login and opens LoginActivity. The calendar popup edits the range, and tapping a
 * method row opens PayOrderDetailActivity for that method and range.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.PayStaticBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.ui.MonthDateView;
import com.ixvetor.dianguanjiaphone.utils.FormatUtils;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 支付汇总页面
 */
public class PayStatisticActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView titleText;
	private LinearLayout titleBtnLayout;
	private PieChart pieChart;
	RelativeLayout alipayLayout, wechatLayout, balanceLayout,
			cashLayout, afterLayout;
	private TextView alipayNum, alipayTotal, weixinTotal, balanceNum,
			balanceTotal, cashNum, cashTotal, afterNum, afterTotal, weixinNum;
	private ImageView calendarLeftBtn, calendarRightBtn;
	private MonthDateView monthDateView;
	private TextView dateText;
	private TextView weekText;
	private TextView todayText;
	private TextView time1Text;
	private TextView time2Text;
	private boolean startPicked = true;
	private boolean endPicked = true;
	/**
	 * Uses the pattern yyyy-MM-dd and is created in initData; the calendar callback parses with it
	 * too, so initData must run before any date is picked.
	 */
	private SimpleDateFormat dateFormat;
	/**
	 * startDate and endDate are the picked days as displayed and as passed to the detail page;
	 * initData replaces these initial values before any request.
	 */
	private String startDate = "2016-10-1";
	private String endDate = "2016-10-30";
	/**
	 * These are the boundary strings actually sent to the server, and onResume re-sends whatever
	 * pair is stored here.
	 */
	private String queryStartDate = "2016-10-1";
	private String queryEndDate = "2016-10-30";
	private LoadingDialog loadingDialog;
	private SharedPreferences prefs;
	private String token, shopId, errorInfo;
	/**
	 * Holds only the entries with a non-zero order count; case 2 rebuilds it on every successful
	 * response.
	 */
	List<PayStaticBean.DataBean> payDataList;
	RelativeLayout salesTime1Layout, salesTime2Layout;
	int zeroCount = 0, hitCount = 0, index = 0;

	/**
	 * Message codes: 1 means the range is over the server limit, 2 is success with the list in
	 * obj, 3 is a session error with its text in errorInfo, and 4 is any other failure with its
	 * text in obj. Codes 1, 2 and 4 close the loading dialog; code 3 leaves it open and clears the
	 * stored login before leaving.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PieData pieData;
			switch (msg.what) {
			case 1:
				dismissLoading();
				Toast.makeText(PayStatisticActivity.this,
						"日期查询错误，最大查询区间为30天", Toast.LENGTH_LONG).show();
				break;
			case 2:
				dismissLoading();
				payDataList = new ArrayList<>();
				// The cast holds because handleResponse puts bean.getData() into obj only for code
				// 2.
				List<PayStaticBean.DataBean> dataList = (List<PayStaticBean.DataBean>) msg.obj;
				// The summary texts get the full list, so a method with zero orders still has its
				// count and total shown.
				updateSummary(dataList);
				// Order counts are compared as strings, so only the exact text "0" is dropped from
				// the chart list.
				for (int i = 0; i < dataList.size();i++){
					if (!dataList.get(i).getOrder_num().equals("0")){
						payDataList.add(dataList.get(i));
					}
				}

				// When every count is "0", or the list is empty, the full list goes to
				// createPieData, which sums to 0 and draws the five equal placeholder slices.
				if(payDataList.size()==0){
					pieData = createPieData(dataList.size(), 100,dataList);
					setupPieChart(pieChart, pieData);
					pieData = createPieData(dataList.size(), 100,dataList);
					setupPieChart(pieChart, pieData);
				}else {
					pieData = createPieData(payDataList.size(), 100,payDataList);
					setupPieChart(pieChart, pieData);
				}

				break;
			case 3:
				SharedPrefsUtils.putString(prefs, "TOKEN", "");
				SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
				SharedPrefsUtils.putString(prefs, "USERNAME", "");
				SharedPrefsUtils.putString(prefs, "PASSWORD", "");
				SharedPrefsUtils.putString(prefs, "SHOPID", "");
				SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
				Jump.toActivity(PayStatisticActivity.this, LoginActivity.class, true);
				Toast.makeText(PayStatisticActivity.this, errorInfo,
						Toast.LENGTH_LONG).show();
				break;
			case 4:
				dismissLoading();
				Toast.makeText(PayStatisticActivity.this, (String) msg.obj,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Sums order_num over dataList and gives each known pay type one slice of its percent share;
	 * for example, Alipay 3 and Wechat 1 give a total of 4 and slices of 75 and 25. Every
	 * order_num must parse as an int. A pay type outside the five names adds no slice but still
	 * counts toward the total, so the slices can then sum to less than 100.
	 */
	private PieData createPieData(int count, float range,List<PayStaticBean.DataBean> dataList) {
		float charTmp = 0;
		int total = 0;

		List<String> xValues = new ArrayList<String>();
		ArrayList<PieEntry> yValues = new ArrayList<PieEntry>();
		ArrayList<Integer> colors = new ArrayList<Integer>();
		for (int i = 0; i < dataList.size(); i++) {
			total = total + Integer.valueOf(dataList.get(i).getOrder_num());
		}
		// A zero total would make every share a division by zero, so fixed equal slices in their
		// own colours are drawn instead.
		if (total == 0) {
			xValues.add("支付宝");
			xValues.add("微信");
			xValues.add("余额");
			xValues.add("现金");
			xValues.add("货到付款");

			yValues.add(new PieEntry(20, "支付宝"));
			yValues.add(new PieEntry(20, "微信"));
			yValues.add(new PieEntry(20, "余额"));
			yValues.add(new PieEntry(20, "现金"));
			yValues.add(new PieEntry(20, "货到付款"));
			colors.add(Color.parseColor("#579ddc"));
			colors.add(Color.parseColor("#81D34A"));
			colors.add(Color.parseColor("#EED15C"));
			colors.add(Color.parseColor("#E76F7E"));
			colors.add(Color.parseColor("#FB653C"));
		} else {
			// Labels and colours are appended together with each entry, so the colours list stays
			// aligned with the slices in list order.
			for (int i = 0; i < dataList.size(); i++) {
				if (dataList.get(i).getPay_type().equals("Alipay")) {
					xValues.add("支付宝");
					charTmp = (Integer.valueOf(dataList.get(i)
							.getOrder_num()) * 100f) / total;
					yValues.add(new PieEntry(charTmp, "支付宝"));
					colors.add(Color.rgb(0, 238, 0));
				} else if (dataList.get(i).getPay_type().equals("Wechat")) {
					xValues.add("微信");
					charTmp = (Integer.valueOf(dataList.get(i)
							.getOrder_num())* 100f) / total;
					yValues.add(new PieEntry(charTmp, "微信"));
					colors.add(Color.rgb(255, 0, 0));
				} else if (dataList.get(i).getPay_type().equals("Balance")) {
					xValues.add("余额");
					charTmp = (Integer.valueOf(dataList.get(i)
							.getOrder_num()) * 100f)/ total;
					yValues.add(new PieEntry(charTmp, "余额"));
					colors.add(Color.rgb(30, 144, 255));
				} else if (dataList.get(i).getPay_type().equals("Cash")) {
					xValues.add("现金");
					charTmp = (Integer.valueOf(dataList.get(i)
							.getOrder_num()) * 100f)/ total;
					yValues.add(new PieEntry(charTmp, "现金"));
					colors.add(Color.rgb(255, 215, 0));
				} else if (dataList.get(i).getPay_type().equals("After")) {
					xValues.add("货到付款");
					charTmp = (Integer.valueOf(dataList.get(i)
							.getOrder_num()) * 100f)/ total;
					yValues.add(new PieEntry(charTmp, "货到付款"));
					colors.add(Color.rgb(255, 110, 180));
				}
			}
		}

		PieDataSet pieDataSet = new PieDataSet(yValues, "");
		pieDataSet.setSliceSpace(0f);
		pieDataSet.setColors(colors);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Converts 5 dp to pixels; at 480 dpi that is 5 * 3 = 15 px of outward shift for a
		// selected slice.
		float px = 5 * (metrics.densityDpi / 160f);
		pieDataSet.setSelectionShift(px);

		PieData pieData = new PieData(
				pieDataSet);
		pieData.setValueTextSize(12f);
		// With percent values turned on in setupPieChart, the chart shows each slice as a share of
		// the slice sum, which is why values already scaled to 0-100 display unchanged.
		pieData.setValueFormatter(new PercentFormatter());
		pieData.setValueTextColor(Color.WHITE);

		return pieData;
	}

	/**
	 * Looks up every view this screen writes to and wires the clicks: the five method rows and the
	 * back button go to onClick, and the two date rows open the calendar in start mode (1) or end
	 * mode (2).
	 */
	private void initViews() {
		pieChart = (PieChart) findViewById(R.id.pie_chart);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("支付汇总");
		pieChart.setUsePercentValues(true);

		alipayNum = (TextView) findViewById(R.id.tv_alipay_num);
		alipayTotal = (TextView) findViewById(R.id.tv_alipay_tatal);
		weixinNum = (TextView) findViewById(R.id.tv_weixin_num);
		weixinTotal = (TextView) findViewById(R.id.tv_weixin_total);
		balanceNum = (TextView) findViewById(R.id.tv_balance_num);
		balanceTotal = (TextView) findViewById(R.id.tv_balance_total);
		cashNum = (TextView) findViewById(R.id.tv_cash_nums);
		cashTotal = (TextView) findViewById(R.id.tv_cash_total);
		afterNum = (TextView) findViewById(R.id.tv_after_num);
		afterTotal = (TextView) findViewById(R.id.tv_after_total);
		alipayLayout = (RelativeLayout) findViewById(R.id.rl_alipay);
		wechatLayout = (RelativeLayout) findViewById(R.id.rl_weixin);
		balanceLayout = (RelativeLayout) findViewById(R.id.rl_banlance);
		cashLayout = (RelativeLayout) findViewById(R.id.rl_cash);
		afterLayout = (RelativeLayout) findViewById(R.id.rl_after);

		time1Text = (TextView) findViewById(R.id.tv_time1);
		time2Text = (TextView) findViewById(R.id.tv_time2);

		salesTime1Layout = (RelativeLayout) findViewById(R.id.rl_sales_time1);
		salesTime2Layout = (RelativeLayout) findViewById(R.id.rl_sales_time2);

		alipayLayout.setOnClickListener(this);
		wechatLayout.setOnClickListener(this);
		balanceLayout.setOnClickListener(this);
		cashLayout.setOnClickListener(this);
		afterLayout.setOnClickListener(this);

		titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
		titleBtnLayout.setOnClickListener(this);

		salesTime1Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCalendarPopup(1);
			}
		});
		salesTime2Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCalendarPopup(2);
			}
		});
	}

	/**
	 * Builds a new popup on each call and rebinds the calendar fields to its views. Mode 1 only
	 * stores and shows startDate. Any other mode stores endDate, then converts both dates and
	 * re-queries. So a new start date alone changes the label while the data keeps the old range
	 * until an end date is picked.
	 */
	private void showCalendarPopup(final int type) {
		List<Integer> daysHasThingList = new ArrayList<Integer>();
		// These day numbers are handed to MonthDateView exactly as they are.
		daysHasThingList.add(10);
		daysHasThingList.add(12);
		daysHasThingList.add(15);
		daysHasThingList.add(16);
		View view = View.inflate(this, R.layout.layout_calendar, null);
		final PopupWindow popupWindow = new PopupWindow(view,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		calendarLeftBtn = (ImageView) view.findViewById(R.id.iv_left);
		calendarRightBtn = (ImageView) view.findViewById(R.id.iv_right);
		monthDateView = (MonthDateView) view
				.findViewById(R.id.monthDateView);
		dateText = (TextView) view.findViewById(R.id.date_text);
		weekText = (TextView) view.findViewById(R.id.week_text);
		todayText = (TextView) view.findViewById(R.id.tv_today);
		monthDateView.bindTextViews(dateText, weekText);
		monthDateView.setDaysHasThingList(daysHasThingList);
		monthDateView.setDateClick(new MonthDateView.OnDateClickListener() {
			@Override
			public void onDateClick() {
				if (type == 1) {
					// The parts are joined without zero padding; parsing with yyyy-MM-dd still
					// accepts one-digit month and day fields.
					startDate = monthDateView.getmSelYear()
							+ "-"
							+ (monthDateView.getmSelMonth() + 1)
							+ "-"
							+ monthDateView.getmSelDay();
					time1Text.setText(startDate);
					popupWindow.dismiss();
				} else {
					endDate = monthDateView.getmSelYear()
							+ "-"
							+ (monthDateView.getmSelMonth() + 1)
							+ "-"
							+ monthDateView.getmSelDay();
					time2Text.setText(endDate);

					try {
						// The start day is converted with flag 0 and the end day with flag 1, the
						// same flags initData uses.
						queryStartDate = FormatUtils
								.formatDateTime(FormatUtils
										.getDayBoundary(
												dateFormat
														.parse(startDate),
												0));
						queryEndDate = FormatUtils
								.formatDateTime(FormatUtils
										.getDayBoundary(dateFormat
														.parse(endDate),
												1));
						// No loading dialog is shown for this request, though the handler's
						// dismiss call is harmless when none exists.
						requestPayStatistic(queryStartDate, queryEndDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					popupWindow.dismiss();
				}

			}
		});
		setCalendarListeners();
		popupWindow.setFocusable(true);
		popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(this.getResources().getDrawable(
				R.color.backcolorhui));
		popupWindow.setOutsideTouchable(true);

		popupWindow.showAtLocation(this.getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);

		// Dims the activity window to 0.3 alpha while the popup is open; the dismiss listener
		// reuses this same attributes object to restore 1.
		final WindowManager.LayoutParams attributes = this.getWindow()
				.getAttributes();
		attributes.alpha = 0.3f;
		this.getWindow().setAttributes(attributes);
		popupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						attributes.alpha = 1f;
						PayStatisticActivity.this.getWindow().setAttributes(
								attributes);
					}
				});

	}

	/**
	 * Applies display settings and then the data: a hole of 30 percent of the radius with no
	 * translucent ring, no description or centre text, a start angle of 90 degrees, rotation
	 * enabled, a left-centred legend and a one-second animation on both axes.
	 */
	private void setupPieChart(PieChart chart, PieData pieData) {
		chart.setHoleRadius(30);
		chart.setTransparentCircleRadius(0f);
		chart.getDescription().setEnabled(false);
		chart.setUsePercentValues(true);
		chart.setDrawCenterText(false);
		chart.setDrawHoleEnabled(true);
		chart.setRotationAngle(90f);
		chart.setRotationEnabled(true);
		chart.setData(pieData);

		Legend mLegend = chart.getLegend(); // 设置比例图
		mLegend.setPosition(Legend.LegendPosition.LEFT_OF_CHART_CENTER);
		mLegend.setXEntrySpace(2f);
		mLegend.setYEntrySpace(2f);

		chart.animateXY(1000, 1000);// 设置动画
	}

	/**
	 * Runs on the OkHttp callback thread, so it touches no views and only posts messages. A null
	 * code from parsing throws here, and onResponse turns that into message 4.
	 */
	private void handleResponse(String response) {
		Log.i("*************", response);
		PayStaticBean bean = new Gson()
				.fromJson(response, PayStaticBean.class);
		// The message is taken before the branches; the session-error branch does not use it and
		// sends an empty message 3 instead.
		Message msg = handler.obtainMessage();
		if (bean.getCode().equals("1")) {
			msg.what = 2;
			msg.obj = bean.getData();
			handler.sendMessage(msg);
		} else if (bean.getCode().equals("-3001")) {
			errorInfo = bean.getInfo();
			handler.sendEmptyMessage(3);
		} else if (bean.getCode().equals("-1")
				&& bean.getInfo().equals("最大查询区间为30天")) {
			msg.what = 1;
			handler.sendMessage(msg);
		} else {
			msg.what = 4;
			msg.obj = bean.getInfo();
			handler.sendMessage(msg);
		}
	}

	// 默认查询最近30天的支付汇总
	private void initData() {
		// Sets the default range: endDate is today and startDate is 29 days earlier, which is 30
		// days counting today, the limit named in message 1.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		endDate = dateFormat.format(new Date());
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -29);
		startDate = dateFormat.format(calendar.getTime());

		time1Text.setText(startDate);
		time2Text.setText(endDate);

		// token and shopId have to be loaded before requestPayStatistic reads them into the form.
		prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
		token = SharedPrefsUtils.getString(prefs, "TOKEN");
		shopId = SharedPrefsUtils.getString(prefs, "SHOPID");

		try {
			queryStartDate = FormatUtils
					.formatDateTime(FormatUtils.getDayBoundary(
							dateFormat.parse(startDate), 0));
			queryEndDate = FormatUtils
					.formatDateTime(FormatUtils.getDayBoundary(
							dateFormat.parse(endDate), 1));
			requestPayStatistic(queryStartDate, queryEndDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The response can only arrive through a posted main-thread message or runnable, which
		// runs after onCreate returns, so dismissal never comes before this show.
		showLoading();

	}

	private void setCalendarListeners() {
		calendarLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				monthDateView.showPreviousMonth();
			}
		});
		calendarRightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				monthDateView.showNextMonth();
			}
		});
		todayText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				monthDateView.showToday();
			}
		});
	}

	/**
	 * Creates the dialog lazily; dismissLoading sets it back to null, so the next show builds a
	 * new one.
	 */
	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.create(this);
			loadingDialog.setMessage("加载中……");
		}

		loadingDialog.show();
	}

	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Posts a form with the API name, credentials, a millisecond timestamp, a signature from
	 * Md5Utils over the API name and that timestamp, the shop id and the two boundary strings. A
	 * network failure hops to the UI thread itself; a response goes through handleResponse's
	 * messages.
	 */
	public void requestPayStatistic(String dateStart, String dateEnd) {
		String apiStr = "ixvetor.order.pay.count";
		// The same timestamp string is both sent and signed, so it is computed once.
		String time = Long.toString(System.currentTimeMillis());
		String url = "https://api.store.example/index/index";
		HttpUtils.postAsync(url, new FormEncodingBuilder()
				.add("job", apiStr)
				.add("appid", "YOUR_APP_ID")
				.add("access_token", token)
				.add("time", time)
				.add("version", "1.0")
				.add("sign", Md5Utils.sign(apiStr, time))
				.add("shop_id", shopId)
				.add("date_start", dateStart).add("date_end", dateEnd).build(),
				new Callback() {
					@Override
					public void onFailure(Request request, IOException e) {
						runOnUiThread(new Runnable() { public void run() { // onFailure runs off the UI thread
						dismissLoading();
						Toast.makeText(PayStatisticActivity.this, "网络错误，请重试",
								Toast.LENGTH_LONG).show();
						}});
					}

					@Override
					public void onResponse(Response response) {
						try {
							// Reads the whole body as text; an IOException here or any exception
							// thrown from handleResponse becomes message 4 with a generic
							// network-error text.
							String info = response.body()
									.string();
							handleResponse(info);
						} catch (Exception e) {
							e.printStackTrace();
							handler.obtainMessage(4, "网络错误，请重试").sendToTarget();
						}
					}
				});
	}

	/**
	 * Matches pay types by exact string; a method missing from the list keeps whatever text its
	 * views already had.
	 */
	public void updateSummary(List<PayStaticBean.DataBean> dataBeanList) {
		for (int i = 0; i < dataBeanList.size(); i++) {
			if (dataBeanList.get(i).getPay_type().equals("Alipay")) {
				alipayNum.setText(dataBeanList.get(i).getOrder_num());
				alipayTotal.setText(dataBeanList.get(i).getPay_total());
			} else if (dataBeanList.get(i).getPay_type().equals("Wechat")) {
				weixinNum.setText(dataBeanList.get(i).getOrder_num());
				weixinTotal.setText(dataBeanList.get(i).getPay_total());
			} else if (dataBeanList.get(i).getPay_type().equals("Balance")) {
				balanceNum.setText(dataBeanList.get(i).getOrder_num());
				balanceTotal.setText(dataBeanList.get(i).getPay_total());
			} else if (dataBeanList.get(i).getPay_type().equals("Cash")) {
				cashNum.setText(dataBeanList.get(i).getOrder_num());
				cashTotal.setText(dataBeanList.get(i).getPay_total());
			} else if (dataBeanList.get(i).getPay_type().equals("After")) {
				afterNum.setText(dataBeanList.get(i).getOrder_num());
				afterTotal.setText(dataBeanList.get(i).getPay_total());
			}
		}
	}

	/**
	 * Each method row passes its pay-type string together with startDate and endDate in their
	 * displayed form, not the boundary strings used for the query; the back button closes the
	 * page.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.rl_alipay:
			intent = new Intent(this, PayOrderDetailActivity.class);
			intent.putExtra("pay_type", "Alipay");
			intent.putExtra("date_start", startDate);
			intent.putExtra("date_end", endDate);
			startActivity(intent);
			break;
		// 微信支付
		case R.id.rl_weixin:
			intent = new Intent(this, PayOrderDetailActivity.class);
			intent.putExtra("pay_type", "Wechat");
			intent.putExtra("date_start", startDate);
			intent.putExtra("date_end", endDate);
			startActivity(intent);
			break;
		// 余额支付
		case R.id.rl_banlance:
			intent = new Intent(this, PayOrderDetailActivity.class);
			intent.putExtra("pay_type", "Balance");
			intent.putExtra("date_start", startDate);
			intent.putExtra("date_end", endDate);
			startActivity(intent);
			break;
		// 现金支付
		case R.id.rl_cash:
			intent = new Intent(this, PayOrderDetailActivity.class);
			intent.putExtra("pay_type", "Cash");
			intent.putExtra("date_start", startDate);
			intent.putExtra("date_end", endDate);
			startActivity(intent);
			break;
		// 货到付款
		case R.id.rl_after:
			intent = new Intent(this, PayOrderDetailActivity.class);
			intent.putExtra("pay_type", "After");
			intent.putExtra("date_start", startDate);
			intent.putExtra("date_end", endDate);
			startActivity(intent);
			break;
		case R.id.title_btn_layout:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_statistic);
		// Registers this activity with the application instance before the views are built.
		MyApplication.getInstance().addActivity(this);
		// initViews must come first because initData writes the dates into time1Text and
		// time2Text.
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, and again whenever the page comes back from a
		// detail screen, re-querying the last stored boundary pair each time.
		requestPayStatistic(queryStartDate, queryEndDate);
		showLoading();
	}
}

/*
 * Shows a shop's product sales for one chosen day: three ranked slots with image, name and count,
 * and a list for the rest. Every control that changes the day (the back and next arrows, the
 * picker's confirm, its today button) updates calendar and dateBackText, then calls loadStatistics
 * with bounds parsed back from that label. loadStatistics sends a signed form request, and its
 * callback parses the reply in handleResponse. That stores products or message in fields and posts
 * a code to handler, which changes the views. createView must run before initData, which sets the
 * listeners and issues the first request.
 */
package com.ixvetor.dianguanjiaphone.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.LoginActivity;
import com.ixvetor.dianguanjiaphone.adapter.HotProductAdapter;
import com.ixvetor.dianguanjiaphone.bean.HotProductBean;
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

public class HotProductFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The one cached instance handed out by getInstance; onDestroy clears it so a destroyed
     * fragment is not handed out again.
     */
    private static HotProductFragment instance;
    /**
     * Counts loadStatistics calls. Each call captures its own number, and its callbacks drop their
     * result once a newer call has raised this. It is volatile so a callback running on another
     * thread reads the latest value.
     */
    private volatile int requestSeq;
    /**
     * The selected day. The arrows step it by one day and the picker and its today button
     * overwrite it, so later arrow steps start from the last picked day.
     */
    private Calendar calendar;
    private TextView dateNextText;
    private TextView dateBackText;
    private TextView oneNameText;
    private ImageView dateNextButton;
    private ImageView dateBackButton;
    private TextView twoNameText;
    private TextView threeNameText;
    private TextView oneNumText;
    private TextView twoNumText;
    private TextView threeNumText;
    private ListViewForScrollView productList;
    private TextView centerText;
    private String shopId;
    private String accessToken;
    private TimePickerView timePicker;
    private HotProductAdapter productAdapter;
    private HotProductBean response;
    /**
     * The info text of the last failed reply, shown by handler cases 2 and 3.
     */
    private String message;
    private SimpleDraweeView imageOne;
    private SimpleDraweeView imageTwo;
    private SimpleDraweeView imageThree;
    /**
     * The whole data list of the last successful reply, written by handleResponse before it posts
     * code 1 and read by handler case 1.
     */
    private List<HotProductBean.DataBean> products;
    /**
     * Products from index 3 onwards, rebuilt for each successful reply and handed to the adapter.
     */
    private List<HotProductBean.DataBean> extraProducts;
    /**
     * Null while no dialog is up; hideLoading clears it so the next showLoading builds a new one.
     */
    private LoadingDialog loadingDialog;

    /**
     * Creates the shared instance on the first call and returns that same one until onDestroy
     * clears it.
     */
    public static HotProductFragment getInstance() {
        if (instance == null){
            instance = new HotProductFragment();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the cache only when it still points to this fragment, so a newer instance created
        // meanwhile stays cached.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public View createView() {
        // Starts empty so the field is not null before the first reply arrives.
        extraProducts = new ArrayList<>();
        View view = View.inflate(activity, R.layout.fragment_hot_product, null);
        imageTwo = (SimpleDraweeView)view.findViewById(R.id.iv_two);
        dateBackText = (TextView)view.findViewById(R.id.tv_date_back);
        imageOne = (SimpleDraweeView)view.findViewById(R.id.iv_one);
        imageThree = (SimpleDraweeView)view.findViewById(R.id.iv_three);
        dateNextText = (TextView)view.findViewById(R.id.tv_date_next);
        centerText = (TextView)view.findViewById(R.id.tv_center);
        dateNextButton = (ImageView)view.findViewById(R.id.iv_date_next);
        dateBackButton = (ImageView)view.findViewById(R.id.iv_date_back);
        oneNameText = (TextView)view.findViewById(R.id.tv_one);
        twoNameText = (TextView)view.findViewById(R.id.tv_two);
        threeNameText = (TextView)view.findViewById(R.id.tv_three);
        oneNumText = (TextView)view.findViewById(R.id.tv_one_num);
        twoNumText = (TextView)view.findViewById(R.id.tv_two_num);
        threeNumText = (TextView)view.findViewById(R.id.tv_three_num);
        productList = (ListViewForScrollView)view.findViewById(R.id.lv_product);

        /********************隐藏数据********************/
        centerText.setVisibility(View.GONE);
        // Only dateBackText shows the date; the next arrow image still gets a click listener in
        // initData even though its text is hidden.
        dateNextText.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void initData() {
        // Shop id and token are read once here and reused by every loadStatistics call.
        prefs = SharedPrefsUtils.getPrefs((activity.getApplicationContext()));
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        accessToken = SharedPrefsUtils.getString(prefs, "TOKEN");

        calendar = Calendar.getInstance();
        // The label starts at today. Every request parses its bounds back from this label, so the
        // day it shows is the day queried.
        dateBackText.setText(FormatUtils.formatDate(calendar.getTime()));

        // The picker is built before the listeners are set, since a tap on dateBackText shows it.
        initTimePicker();

        dateBackText.setOnClickListener(this);
        dateBackButton.setOnClickListener(this);
        dateNextButton.setOnClickListener(this);

        // The adapter is attached before the first request is sent, so handler case 1 finds it
        // when it calls setHotProducts.
        productAdapter = new HotProductAdapter(activity);
        productList.setAdapter(productAdapter);

        // The label is parsed back to a Date. getDayBoundary with 0 and with 1 gives the two
        // values sent as date_start and date_end.
        Date date = DateUtils2.parseDate(dateBackText.getText().toString());
        loadStatistics(
                FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date, 0)),
                FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date, 1))
        );

        // The dialog is shown after the request is started; each handler case hides it again.
        showLoading();
    }

    //时间选择控件
    private void initTimePicker() {
        // Captured once, when the picker is built. It is both the end of the range and the day the
        // today button selects, so both keep the build time, not the time of the tap.
        final Calendar now = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // Calendar months count from 0, so this sets the earliest selectable day to 1 January
        // 2000. The range ends at now, so future days cannot be picked.
        startDate.set(2000, 0, 1);
        timePicker = new TimePickerView.Builder(activity, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The picked day replaces calendar so the arrows continue from it.
                calendar.setTime(date);
                dateBackText.setText(FormatUtils.formatDate(date));
                Date date2 = DateUtils2.parseDate(dateBackText.getText().toString());
                loadStatistics(
                        FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date2, 0)),
                        FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date2, 1))
                );

                showLoading();
            }
        })
                .setSubmitColor(Color.parseColor("#EC3F53"))
                .setBgColor(Color.WHITE)
                .setTitleColor(Color.parseColor("#444444"))
                .setDate(now)
                .setRangDate(startDate, now)
                .setLayoutRes(R.layout.dialog_day_time_select, new com.bigkoo.pickerview.listener.CustomListener() {
                    @Override
                    public void customLayout(View v) {

                        // The custom layout brings its own confirm, today and cancel views, so
                        // each needs its own listener here.
                        final TextView ok = (TextView)v.findViewById(R.id.tv_confirm);
                        final TextView today = (TextView)v.findViewById(R.id.tv_date);
                        final TextView cancel = (TextView)v.findViewById(R.id.tv_cancel);

                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes the wheel selection to onTimeSelect above, which sets the
                                // day and loads it.
                                timePicker.returnData();
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                timePicker.dismiss();
                            }
                        });
                        today.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Selects the day held in now without going through onTimeSelect,
                                // so it repeats that method's steps itself and also closes the
                                // picker.
                                calendar.setTime(now.getTime());
                                dateBackText.setText(FormatUtils.formatDate(now.getTime()));
                                timePicker.dismiss();

                                Date date2 = DateUtils2.parseDate(dateBackText.getText().toString());
                                loadStatistics(
                                        FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date2, 0)),
                                        FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date2, 1))
                                );

                                showLoading();
                            }
                        });
                    }
                })
                .setType(TimePickerView.Type.YEAR_MONTH_DAY)
                .build();
    }

    //请求统计接口
    Handler handler = new Handler() {
        // The no-argument Handler runs handleMessage on the looper of the thread that creates the
        // fragment, and the views are changed there.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Codes come from the request callbacks: 0 is a network or parse failure, 1 is success
            // with products set, 2 is a server error with message set, and 3 is an expired login
            // with message set. Every case first hides the loading dialog.
            switch (msg.what) {
                case  0:
                    hideLoading();
                    ToastUtils.showNetworkError(activity);
                    break;
                case  1:
                    hideLoading();

                    // A new list for each reply, so products from an earlier day never carry over
                    // into the adapter.
                    extraProducts = new ArrayList<>();
                    if (products != null && products.size() > 0) {
                        // Indices 0 to 2 fill the three fixed slots and later ones go to the list.
                        // For example, with five products the slots get indices 0, 1 and 2, and
                        // the list gets 3 and 4.
                        for (int i = 0; i < products.size(); i ++) {
                            if (i == 0) {
                                imageOne.setImageURI(Uri.parse(products.get(0).getImages()));
                                oneNameText.setText(products.get(0).getName());
                                oneNumText.setText("销售量：" + FormatUtils.trimTrailingZeros(products.get(0).getAll_num()));
                            }
                            if (i == 1) {
                                imageTwo.setImageURI(Uri.parse(products.get(1).getImages()));
                                twoNameText.setText(products.get(1).getName());
                                twoNumText.setText("销售量：" + FormatUtils.trimTrailingZeros(products.get(1).getAll_num()));
                            }
                            if (i == 2) {
                                imageThree.setImageURI(Uri.parse(products.get(2).getImages()));
                                threeNameText.setText(products.get(2).getName());
                                threeNumText.setText("销售量：" + FormatUtils.trimTrailingZeros(products.get(2).getAll_num()));
                            }
                            if (i > 2) {
                                extraProducts.add(products.get(i));
                            }
                        }

                        // Slots with no product for this date have their images, names and counts
                        // blanked, so products from an earlier date are not left showing.
                        if (products.size() == 1) {
                            imageTwo.setImageURI("");
                            imageThree.setImageURI("");
                            twoNameText.setText("");
                            twoNumText.setText("");
                            threeNameText.setText("");
                            threeNumText.setText("");
                        }

                        if (products.size() == 2) {
                            imageThree.setImageURI("");
                            threeNameText.setText("");
                            threeNumText.setText("");
                        }
                    } else {
                        // An empty or null list blanks all three slots. extraProducts stays empty,
                        // so the list below is cleared too.
                        imageOne.setImageURI("");
                        imageTwo.setImageURI("");
                        imageThree.setImageURI("");
                        oneNameText.setText("");
                        twoNameText.setText("");
                        threeNameText.setText("");
                        oneNumText.setText("");
                        twoNumText.setText("");
                        threeNumText.setText("");
                    }

                    productAdapter.setHotProducts(extraProducts);

                    break;
                case 2:
                    hideLoading();
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    hideLoading();
                    // An expired login wipes the stored token, auto-login flag, credentials and
                    // shop, then opens the login screen and shows the server's info text.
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

    private void loadStatistics(String starDate, String endDate) {
        // Captures this call's number; once a later call raises requestSeq, this call's callbacks
        // return without touching the UI.
        final int seq = ++requestSeq;

        //1、获取时间戳
        String time = System.currentTimeMillis() + "";

        //2、生成签名
        String sign = Md5Utils.sign("ixvetor.product.sales.statistics", time);

        //3、调用请求接口
        String url = "https://api.service.example/index/index";
        // The form carries the same time value that went into the sign, along with the shop, the
        // day bounds and the token read in initData; sort and limit are fixed values.
        RequestBody body = new FormEncodingBuilder()
                .add("job", "ixvetor.product.sales.statistics")
                .add("shop_id", shopId)
                .add("date_start", starDate)
                .add("date_end", endDate)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", accessToken)
                .add("time", time)
                .add("sort", "NUM_DESC")
                .add("limit", "10")
                .add("version", "1.0")
                .add("sign", sign)
                .build();

        HttpUtils.postAsync(url, body, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A superseded request's failure is dropped; the newer request's own reply closes
                // the dialog.
                if (seq != requestSeq) return;
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                if (seq != requestSeq) return;
                // Any exception while reading the body or inside handleResponse, such as malformed
                // JSON or a reply without a code, is reported as code 0, the same as a network
                // failure.
                try {
                    String json = response.body().string();
                    handleResponse(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });

    }

    private void handleResponse(String json) {
        // Stores results in fields and posts a code, leaving every view change to handler.
        response = new Gson().fromJson(json, HotProductBean.class);
        // Codes are compared as strings: "1" is success and "-3001" forces a new login. Everything
        // else closes the loading dialog and shows the info text.
        if (response.getCode().equals("1")) {

            // Stored before code 1 is posted, so handler case 1 reads this reply's list.
            products = response.getData();
            handler.sendEmptyMessage(1);
        } else if (response.getCode().equals("-3001")) {
            message = response.getInfo();
            handler.sendEmptyMessage(3);
        } else {
            message = response.getInfo();
            handler.sendEmptyMessage(2);
        }
    }

    private void showLoading() {
        // Reuses a dialog that is already open, so overlapping requests share one dialog and the
        // first reply handled dismisses it.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(activity);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        // Does nothing when no dialog is open.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_date_back:
                // Steps one day back. The label is updated first because the request bounds are
                // parsed from it.
                calendar.add(Calendar.DATE, -1);
                dateBackText.setText(FormatUtils.formatDate(calendar.getTime()));

                showLoading();

                Date date = DateUtils2.parseDate(dateBackText.getText().toString());
                loadStatistics(
                        FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date, 0)),
                        FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date, 1))
                );
                break;
            case R.id.tv_date_back:
                // Tapping the date opens the picker; data loads only after a day is chosen there.
                timePicker.show();
                break;
            case R.id.iv_date_next:
                // Steps one day forward, with the same label-then-request order as the back arrow.
                calendar.add(Calendar.DATE, 1);
                dateBackText.setText(FormatUtils.formatDate(calendar.getTime()));

                showLoading();

                Date date2 = DateUtils2.parseDate(dateBackText.getText().toString());
                loadStatistics(
                        FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date2, 0)),
                        FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date2, 1))
                );
                break;
        }
    }

}

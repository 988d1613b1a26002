/*
 * Collects order filters and hands them to the order list screen: a start and end date, payment
 * methods, order types, received or refunded flags, and a tip text. Each option click toggles a
 * value in `payTypes` or `orderTypes`, or flips a boolean, and swaps the option's background
 * between the selected and unselected drawables, so lists, flags and backgrounds change together.
 * Pressing the screen button turns the lists and flags into JSON-style string arrays in
 * StringBuffers and puts them with the dates and tip into `params`. It then finishes and jumps to
 * ScreenOrderActivity. Touch dispatch hides the soft keyboard when a tap lands outside the focused
 * EditText.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.utils.FormatUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ScreenActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Carries every filter value to ScreenOrderActivity, using the keys "start", "end", "tip",
     * "pay", "deal" and "order_type".
     */
    Bundle params = new Bundle();
    private LinearLayout titleBtnLayout;
    private TextView titleView;
    private SharedPreferences prefs;
    private RelativeLayout startTimeLayout;
    private RelativeLayout endTimeLayout;
    private TextView startTimeView, endTimeView;
    private LinearLayout cashLayout;
    private LinearLayout wechatLayout;
    private LinearLayout alipayLayout;
    private LinearLayout balanceLayout;
    private String token;
    private LinearLayout afterLayout;
    /**
     * Text built from `payTypes` on the screen click, such as ["Cash","Alipay"]. It stays empty
     * when no payment method is selected.
     */
    private StringBuffer payBuffer;
    private TextView screenView;
    private TextView resetView;
    /**
     * Text built from the two money flags on the screen click. It stays empty when neither flag is
     * set.
     */
    private StringBuffer dealBuffer;
    private TextView receiveMoneyView;
    private TextView backMoneyView;
    private boolean receiveMoneyChecked = false;
    private boolean backMoneyChecked = false;
    private String shopId;
    private LinearLayout screenSearchLayout;
    private EditText searchInput;
    /**
     * Payment method keys in the order they were selected. Because a toggle only adds a key when
     * it is absent, no key appears twice.
     */
    private ArrayList<String> payTypes;
    /**
     * Mixes numeric type codes ("1", "2", "3") with platform names ("EleMe", "MeiTuan"). All of
     * them are sent together under "order_type".
     */
    private ArrayList<String> orderTypes;
    /**
     * Start and end bounds sent as "start" and "end". Both are formatted with `formatDateTime`
     * from `FormatUtils.getDayBoundary`, using offset 0 for the start and 1 for the end.
     */
    private String startTime;
    private String endTime;
    TextView thirdView, outView, lobbyView;
    private StringBuffer orderTypeBuffer;
    private TextView elemeView;
    private TextView meituanView;
    private EditText tipInput;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_layout);
        MyApplication.getInstance().addActivity(this);
        // Views must be found before `initData` writes the date labels and before listeners are
        // bound.
        initViews();
        initData();
        bindClickListeners();
    }

    private void initViews() {
        payBuffer = new StringBuffer();
        dealBuffer = new StringBuffer();
        orderTypeBuffer = new StringBuffer();
        payTypes = new ArrayList<>();
        orderTypes = new ArrayList<>();
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        startTimeLayout = (RelativeLayout) findViewById(R.id.rl_start_time);
        endTimeLayout = (RelativeLayout) findViewById(R.id.rl_end_time);
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        cashLayout = (LinearLayout) findViewById(R.id.ll_cash);
        wechatLayout = (LinearLayout) findViewById(R.id.ll_wexin);
        alipayLayout = (LinearLayout) findViewById(R.id.ll_zhifubao);
        balanceLayout = (LinearLayout) findViewById(R.id.ll_balance);
        screenView = (TextView) findViewById(R.id.tv_screen);
        resetView = (TextView) findViewById(R.id.tv_resert);
        receiveMoneyView = (TextView) findViewById(R.id.tv_receriver_money);
        backMoneyView = (TextView) findViewById(R.id.tv_back_money);
        screenSearchLayout = (LinearLayout) findViewById(R.id.ll_screen_search);
        searchInput = (EditText) findViewById(R.id.et_search_screen);
        afterLayout = (LinearLayout) findViewById(R.id.ll_after);
        thirdView = (TextView) findViewById(R.id.tv_third);
        outView = (TextView) findViewById(R.id.tv_out);
        lobbyView = (TextView) findViewById(R.id.tv_lobby);
        elemeView = (TextView) findViewById(R.id.tv_ele);
        meituanView = (TextView) findViewById(R.id.tv_mt);
        tipInput = (EditText) findViewById(R.id.et_tip);
        titleView.setText("订单筛选");
    }

    private void initData() {
        prefs = SharedPrefsUtils.getPrefs(this.getApplicationContext());
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        // Both labels start on today's date. The query bounds are built from today with offsets 0
        // and 1, the same offsets the date pickers use later.
        Date date = new Date(System.currentTimeMillis());
        startTimeView.setText(FormatUtils.formatDate(date));
        endTimeView.setText(FormatUtils.formatDate(date));
        startTime = FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date, 0));
        endTime = FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date, 1));
    }

    private void bindClickListeners() {
        titleBtnLayout.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        cashLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        balanceLayout.setOnClickListener(this);
        screenView.setOnClickListener(this);
        resetView.setOnClickListener(this);
        receiveMoneyView.setOnClickListener(this);
        backMoneyView.setOnClickListener(this);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        afterLayout.setOnClickListener(this);
        lobbyView.setOnClickListener(this);
        outView.setOnClickListener(this);
        thirdView.setOnClickListener(this);
        elemeView.setOnClickListener(this);
        meituanView.setOnClickListener(this);
    }

    /**
     * 重置所有筛选项
     */
    public void resetFilters() {
        // Clears the flags and lists together with every option background so they stay in step.
        // The dates, tip text and StringBuffers keep their current values.
        backMoneyChecked = false;
        receiveMoneyChecked = false;
        payTypes.clear();
        orderTypes.clear();
        afterLayout.setBackgroundResource(R.drawable.btn_pay_type_unselect);
        balanceLayout.setBackgroundResource(R.drawable.btn_pay_type_unselect);
        alipayLayout.setBackgroundResource(R.drawable.btn_pay_type_unselect);
        cashLayout.setBackgroundResource(R.drawable.btn_pay_type_unselect);
        wechatLayout.setBackgroundResource(R.drawable.btn_pay_type_unselect);
        receiveMoneyView.setBackgroundResource(R.drawable.btn_pay_type_unselect);
        backMoneyView.setBackgroundResource(R.drawable.btn_pay_type_unselect);
        meituanView.setBackgroundResource(R.drawable.btn_pay_type_unselect);
        elemeView.setBackgroundResource(R.drawable.btn_pay_type_unselect);
        outView.setBackgroundResource(R.drawable.btn_pay_type_unselect);
        thirdView.setBackgroundResource(R.drawable.btn_pay_type_unselect);
        lobbyView.setBackgroundResource(R.drawable.btn_pay_type_unselect);
    }

    /**
     * 点击空白处让软键盘隐藏
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN only, hides the keyboard when the focused view is an EditText and the
        // touch lies outside it, then dispatches normally. Other actions go to the window first
        // and fall back to `onTouchEvent` when the window does not consume them.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v
                            .getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        } else if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * 判断是否点击那个焦点之外的区域
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // Returns false when nothing has focus or the focus is not an EditText, so the keyboard is
        // left alone then. Example: an EditText at (40,300) sized 200x50 spans x 40 to 240 and y
        // 300 to 350. A tap at (100,320) is inside and gives false; a tap at (100,400) gives true.
        // The comparisons are strict, so a tap exactly on an edge counts as outside.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;

    }

    /**
     * 按钮的点击事件监听
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_start_time:
                // Year-month-day picker. It opens on the current date rather than on the earlier
                // choice, and a pick updates both the label and `startTime`, using offset 0.
                TimePickerView pvTime = new TimePickerView.Builder(ScreenActivity.this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        startTimeView.setText(FormatUtils.formatDate(date));
                        startTime = (FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date, 0)));

                    }
                }).setType(TimePickerView.Type.YEAR_MONTH_DAY).build();
                pvTime.setDate(Calendar.getInstance());
                pvTime.show();
                break;
            case R.id.tv_end_time:
                TimePickerView pvTime1 = new TimePickerView.Builder(ScreenActivity.this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        endTimeView.setText(FormatUtils.formatDate(date));
                        // The end bound uses offset 1, matching the end value set in `initData`.
                        endTime = (FormatUtils.formatDateTime(FormatUtils.getDayBoundary(date, 1)));
                    }
                }).setType(TimePickerView.Type.YEAR_MONTH_DAY).build();
                pvTime1.setDate(Calendar.getInstance());
                pvTime1.show();
                break;
            // Toggle pattern shared by each payment and order-type option: if the key is present,
            // remove it and show the unselected background; otherwise add it and show the selected
            // one.
            case R.id.ll_cash:
                if (payTypes.contains("Cash")) {
                    cashLayout.setBackgroundResource(R.drawable.btn_pay_type_unselect);
                    payTypes.remove("Cash");
                } else {
                    payTypes.add("Cash");
                    cashLayout.setBackgroundResource(R.mipmap.select);

                }
                break;
            case R.id.ll_wexin:
                if (payTypes.contains("Wechat")) {
                    wechatLayout.setBackgroundResource(R.drawable.btn_pay_type_unselect);
                    payTypes.remove("Wechat");
                } else {
                    payTypes.add("Wechat");
                    wechatLayout.setBackgroundResource(R.mipmap.select);

                }
                break;
            case R.id.ll_zhifubao:
                if (payTypes.contains("Alipay")) {
                    alipayLayout.setBackgroundResource(R.drawable.btn_pay_type_unselect);
                    payTypes.remove("Alipay");
                } else {
                    payTypes.add("Alipay");
                    alipayLayout.setBackgroundResource(R.mipmap.select);

                }
                break;
            case R.id.ll_balance:
                if (payTypes.contains("Balance")) {
                    balanceLayout.setBackgroundResource(R.drawable.btn_pay_type_unselect);
                    payTypes.remove("Balance");
                } else {
                    payTypes.add("Balance");
                    balanceLayout.setBackgroundResource(R.mipmap.select);

                }
                break;
            case R.id.ll_after:
                if (payTypes.contains("After")) {
                    afterLayout.setBackgroundResource(R.drawable.btn_pay_type_unselect);
                    payTypes.remove("After");
                } else {
                    payTypes.add("After");
                    afterLayout.setBackgroundResource(R.mipmap.select);

                }
                break;
            // Received and refunded are booleans rather than list entries; they are turned into
            // the "deal" array when the screen button is pressed.
            case R.id.tv_receriver_money:
                if (receiveMoneyChecked) {
                    receiveMoneyView.setBackgroundResource(R.drawable.btn_pay_type_unselect);
                    receiveMoneyChecked = false;
                } else {
                    receiveMoneyChecked = true;
                    receiveMoneyView.setBackgroundResource(R.mipmap.select);
                }
                break;
            case R.id.tv_back_money:
                if (backMoneyChecked) {
                    backMoneyView.setBackgroundResource(R.drawable.btn_pay_type_unselect);
                    backMoneyChecked = false;
                } else {
                    backMoneyChecked = true;
                    backMoneyView.setBackgroundResource(R.mipmap.select);
                }
                break;
            // The lobby, out and third options store the codes "2", "1" and "3" in `orderTypes`.
            case R.id.tv_lobby:
                if (orderTypes.contains("2")) {
                    lobbyView.setBackgroundResource(R.drawable.btn_pay_type_unselect);
                    orderTypes.remove("2");
                } else {
                    orderTypes.add("2");
                    lobbyView.setBackgroundResource(R.mipmap.select);

                }
                break;
            case R.id.tv_out:
                if (orderTypes.contains("1")) {
                    outView.setBackgroundResource(R.drawable.btn_pay_type_unselect);
                    orderTypes.remove("1");
                } else {
                    orderTypes.add("1");
                    outView.setBackgroundResource(R.mipmap.select);

                }
                break;
            case R.id.tv_third:
                if (orderTypes.contains("3")) {
                    thirdView.setBackgroundResource(R.drawable.btn_pay_type_unselect);
                    orderTypes.remove("3");
                } else {
                    orderTypes.add("3");
                    thirdView.setBackgroundResource(R.mipmap.select);

                }
                break;
            case R.id.tv_ele:
                if (orderTypes.contains("EleMe")) {
                    elemeView.setBackgroundResource(R.drawable.btn_pay_type_unselect);
                    orderTypes.remove("EleMe");
                } else {
                    orderTypes.add("EleMe");
                    elemeView.setBackgroundResource(R.mipmap.select);

                }
                break;
            case R.id.tv_mt:
                if (orderTypes.contains("MeiTuan")) {
                    meituanView.setBackgroundResource(R.drawable.btn_pay_type_unselect);
                    orderTypes.remove("MeiTuan");
                } else {
                    orderTypes.add("MeiTuan");
                    meituanView.setBackgroundResource(R.mipmap.select);

                }
                break;
            case R.id.tv_resert:
                resetFilters();
                break;
            case R.id.tv_screen:
                // Writes a bracketed, quoted list. For example, payTypes [Cash, Wechat] appends
                // "\"Cash\"," at i=0 and "\"Wechat\"]" at i=1, giving ["Cash","Wechat"]. Entries
                // keep their selection order.
                if (this.payTypes != null && this.payTypes.size() > 0) {
                    payBuffer.append("[");
                    for (int i = 0; i < this.payTypes.size(); i++) {
                        if (i == this.payTypes.size() - 1) {
                            payBuffer.append("\"" + this.payTypes.get(i) + "\"]");
                        } else {
                            payBuffer.append("\"" + this.payTypes.get(i) + "\",");
                        }
                    }
                }
                if (this.orderTypes != null && this.orderTypes.size() > 0) {
                    orderTypeBuffer.append("[");
                    for (int i = 0; i < this.orderTypes.size(); i++) {
                        if (i == this.orderTypes.size() - 1) {
                            orderTypeBuffer.append("\"" + this.orderTypes.get(i) + "\"]");
                        } else {
                            orderTypeBuffer.append("\"" + this.orderTypes.get(i) + "\",");
                        }
                    }
                }
                // The three cases do not overlap. Both flags give ["0","1"], refunded only gives
                // ["1"], and received only gives ["0"]. With neither set the buffer stays empty,
                // so "deal" is sent as "".
                if (backMoneyChecked && receiveMoneyChecked) {
                    dealBuffer.append("[\"0\",\"1\"]");
                }
                if (backMoneyChecked && !receiveMoneyChecked) {
                    dealBuffer.append("[\"1\"]");

                }
                if (receiveMoneyChecked && !backMoneyChecked) {

                    dealBuffer.append("[\"0\"]");
                }
                params.putString("start", startTime);
                params.putString("end", endTime);
                // The tip is passed as typed after trimming, and may be empty.
                params.putString("tip", tipInput.getText().toString().trim());
                params.putString("pay", payBuffer.toString());
                params.putString("deal", dealBuffer.toString());
                params.putString("order_type", orderTypeBuffer.toString());
                // This screen finishes first and then jumps to the results screen carrying
                // `params`.
                finish();
                Jump.toActivity(this, ScreenOrderActivity.class, params, true);
                break;
            case R.id.title_btn_layout:
                finish();
                break;
            default:
                break;
        }
    }

}

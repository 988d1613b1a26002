/*
 * Lets a cashier settle an order. It shows the bill amount passed in the launching intent and
 * takes a discount typed on a twelve-key pad, either as a whole percent or as a price. It can also
 * apply a chosen member or coupon, whose server-computed receivable totals compete with the
 * discount for the lowest amount shown as the real price. Network calls run through OkHttp
 * callbacks that parse on a worker thread, store results in fields and post numbered messages to a
 * main-thread Handler, which updates the views and dismisses the loading dialog. onCreate must run
 * initViews before initData, because initData parses the bill amount from priceView and attaches a
 * listener to the keypad adapter that initViews builds. Payment types are fetched once at start,
 * filtered to the enabled ones, and offered in a bottom dialog that forwards the displayed real
 * price to OrderpayActivity.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.NewCountAdapter;
import com.ixvetor.dianguanjiaphone.adapter.PayTypeAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.CouponListBean;
import com.ixvetor.dianguanjiaphone.bean.OrderBean;
import com.ixvetor.dianguanjiaphone.bean.OrderDetailBean;
import com.ixvetor.dianguanjiaphone.bean.PayTypeBean;
import com.ixvetor.dianguanjiaphone.bean.RelationMemberBean;
import com.ixvetor.dianguanjiaphone.bean.TableOrderListBean;
import com.ixvetor.dianguanjiaphone.bean.VIPListBean;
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
import java.util.List;

public class ReceiptChooseActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout titleBackLayout;
    private TextView titleView;
    private RecyclerView numberRecycler;
    private TextView couponButton;
    private LinearLayout vipLayout;
    private RelativeLayout chooseVipLayout;
    private RelativeLayout couponLayout;
    private RelativeLayout vipNumLayout;
    private RelativeLayout vipCardLayout;
    private RelativeLayout percentLayout;
    private RelativeLayout accountPriceLayout;
    private TextView vipNumView;
    private TextView priceView;
    private TextView realPriceView;
    private TextView accountPercentView;
    private TextView accountPriceView;
    /**
     * Digits typed in percent mode. The text is parsed with Integer.valueOf, so it must hold only
     * digits; inputPercentKey keeps it that way by never appending a dot in percent mode.
     */
    private StringBuffer percentInput;
    /**
     * Digits typed in price mode, with at most one dot. It is parsed with Double.valueOf, so forms
     * such as "12." are read as 12.0.
     */
    private StringBuffer priceInput;
    private View blankView;
    /**
     * Mirrors vipLayout's visibility so the tv_right click can toggle it; every path that hides
     * the panel sets this back to true.
     */
    private boolean vipPanelHidden = true;
    private TextView cleanButton;
    private LinearLayout deleteButton;
    private NewCountAdapter keypadAdapter;
    private List<String> numberKeys;
    private TextView payButton;
    private String vipId;
    private String vipMobile;
    private String orderId;
    private String payAmount;
    /**
     * Bill amount parsed from priceView in initData. It is the base for percent discounts, the
     * ceiling for typed prices, and the real price shown when nothing else applies.
     */
    private double totalPrice;
    /**
     * Only the one of order, tableOrder and orderDetail that matches orderSource is forwarded by
     * showPayDialog; the others may stay null.
     */
    private OrderBean order;
    private OrderDetailBean orderDetail;
    private String orderNo;
    private TableOrderListBean.DataBean tableOrder;
    /**
     * Kept after the coupon picker returns so that handler message 4 can show its name once the
     * server total arrives.
     */
    private CouponListBean.DataBean coupon;
    private TextView vipCardView;
    /**
     * Empty means no coupon has been applied; the price branches test this string, not
     * couponTotal, to decide whether the coupon takes part. It is set on the worker thread in
     * parseCouponRelation before message 4 is posted.
     */
    private String couponReceivable = "";
    /**
     * Set by the rl_percent and rl_account_price clicks. The keypad listener, the clean button and
     * the delete button all branch on it to pick which buffer they edit.
     */
    private int inputMode = 1;
    // 输入模式，1是百分比，2是价格
    private String timestamp;
    private String token;
    private String shopId;
    private SharedPreferences prefs;
    private LoadingDialog loadingDialog;
    /**
     * Raw list from the last successful pay-type response, assigned on the worker thread and read
     * by handler message 6.
     */
    private List<PayTypeBean.DataBean> payTypes;
    /**
     * Pay types whose status is "1". Message 6 appends to it without clearing it, and
     * showPayDialog indexes it by the tapped grid position to get the pay code.
     */
    private List<PayTypeBean.DataBean> enabledPayTypes;
    /**
     * Created together with popupView on the first showPayDialog call and reused afterwards.
     */
    Dialog payDialog;
    View popupView;
    private int orderSource = 1;// 订单来源：1 OrderBean，2 TableOrderListBean.DataBean，3 OrderDetailBean
    /**
     * Member receivable total as text, filled from memberReceivable by handler message 2. Empty
     * means no member is applied, and the price branches test this string instead of memberTotal.
     */
    private String memberTotalStr = "";
    /**
     * Numeric form of the member total. The keypad, clean and delete branches consult it, and
     * couponTotal, only when memberTotalStr or couponReceivable is non-empty.
     */
    private double memberTotal = 0;
    /**
     * Scratch value that holds the displayed real price while messages 2 and 4 decide whether the
     * new total replaces it.
     */
    private double currentPay = 0;
    private double couponTotal = 0;
    /**
     * Written on the OkHttp thread by parseMemberRelation and copied into memberTotalStr on the
     * main thread by message 2, so views are touched only from the Handler.
     */
    private String memberReceivable;
    /**
     * Server info text shared by messages 3, 5 and 7; each parse method sets it just before
     * posting the message that shows it.
     */
    private String message;

    /**
     * Created while the activity is constructed on the main thread, so it runs there; the OkHttp
     * callbacks post here instead of touching views. Every message first dismisses the loading
     * dialog, so codes 1 to 8 all end the spinner started before a request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading();
            super.handleMessage(msg);
            switch (msg.what) {
                // Network failure, or any exception thrown while reading or parsing a response
                // body.
                case 1:
                    ToastUtils.showNetworkError(ReceiptChooseActivity.this);
                    break;
                // Member relation succeeded. The member total replaces the displayed real price
                // only when it is not higher: showing ￥170.0 with a member total of 150.0 gives
                // ￥150.0, while a total of 180.0 leaves ￥170.0 in place.
                case 2:
                    memberTotalStr = memberReceivable;
                    if (!memberTotalStr.equals("")) {
                        memberTotal = Double.valueOf(memberTotalStr);
                    }
                    // Strips the currency sign so the shown text parses back to a double;
                    // currentPay keeps its previous value if the view is empty.
                    String real2 = realPriceView.getText().toString().trim().replace("￥", "");
                    if (!real2.equals("")) {
                        currentPay = Double.valueOf(real2);
                    }
                    if (memberTotal <= currentPay) {
                        realPriceView.setText("￥" + memberTotal);
                    }
                    break;
                // Coupon relation succeeded. It reveals the coupon row with the coupon name, then
                // applies the same not-higher rule as the member case against the current real
                // price.
                case 3:
                    Toast.makeText(ReceiptChooseActivity.this, message, Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    vipCardLayout.setVisibility(View.VISIBLE);
                    if (coupon != null) {
                        vipCardView.setText(coupon.getName());
                    }
                    if (!couponReceivable.equals("")) {
                        couponTotal = Double.valueOf(couponReceivable);
                    }
                    String real1 = realPriceView.getText().toString().trim().replace("￥", "");
                    if (!real1.equals("")) {
                        currentPay = Double.valueOf(real1);
                    }
                    if (couponTotal <= currentPay) {
                        realPriceView.setText("￥" + couponTotal);
                    }
                    break;
                case 5:
                    Toast.makeText(ReceiptChooseActivity.this, message, Toast.LENGTH_SHORT).show();
                    break;
                // Only status "1" entries reach enabledPayTypes, so the pay dialog lists no
                // others.
                case 6:
                    hideLoading();

                    for (int i = 0; i < payTypes.size(); i++) {
                        if (payTypes.get(i).getStatus().equals("1")) {
                            enabledPayTypes.add(payTypes.get(i));
                        }
                    }
                    break;
                // Code -3001 from the pay-type request. It wipes the stored token, auto-login
                // flag, credentials and shop fields, opens LoginActivity and shows the server's
                // message.
                case 7:
                    hideLoading();
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(ReceiptChooseActivity.this, LoginActivity.class, true);
                    Toast.makeText(ReceiptChooseActivity.this, message, Toast.LENGTH_LONG).show();
                    break;
                // Any other pay-type response code only ends the loading dialog.
                case 8:
                    hideLoading();
                    break;
            }

        }
    };


    /**
     * Binds every view, fills the keypad and reads the launch extras. It must run before initData,
     * which parses priceView's text and sets the keypad adapter's listener.
     */
    private void initViews() {
        enabledPayTypes = new ArrayList<>();
        percentInput = new StringBuffer();
        priceInput = new StringBuffer();
        titleBackLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        numberRecycler = (RecyclerView) findViewById(R.id.rl_number);
        couponButton = (TextView) findViewById(R.id.tv_right);
        vipLayout = (LinearLayout) findViewById(R.id.ll_choose_vip);
        chooseVipLayout = (RelativeLayout) findViewById(R.id.rl_choose_vip);
        couponLayout = (RelativeLayout) findViewById(R.id.rl_sao);
        vipNumLayout = (RelativeLayout) findViewById(R.id.rl_vip_num);
        vipNumView = (TextView) findViewById(R.id.et_choose_num);
        priceView = (TextView) findViewById(R.id.tv_price);
        realPriceView = (TextView) findViewById(R.id.et_real_price);
        accountPercentView = (TextView) findViewById(R.id.et_account_percent);
        accountPriceView = (TextView) findViewById(R.id.et_account_price);
        percentLayout = (RelativeLayout) findViewById(R.id.rl_percent);
        accountPriceLayout = (RelativeLayout) findViewById(R.id.rl_account_price);
        vipCardView = (TextView) findViewById(R.id.et_vip_card);
        vipCardLayout = (RelativeLayout) findViewById(R.id.rl_vip_card);
        cleanButton = (TextView) findViewById(R.id.btn_clean);
        deleteButton = (LinearLayout) findViewById(R.id.btn_delete);
        payButton = (TextView) findViewById(R.id.btn_pay);
        blankView = findViewById(R.id.blank_view);

        // The member/coupon panel and the coupon row start hidden; the tv_right title button
        // toggles the panel.
        vipLayout.setVisibility(View.GONE);
        vipCardLayout.setVisibility(View.GONE);
        couponButton.setVisibility(View.VISIBLE);
        couponButton.setText("选择优惠");
        titleView.setText("收款");

        // Twelve keys in a three-column grid give four rows; a key's position is the index passed
        // to inputPercentKey and inputPriceKey.
        numberKeys = buildKeypadKeys();
        keypadAdapter = new NewCountAdapter(this, numberKeys);
        numberRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        numberRecycler.setAdapter(keypadAdapter);

        // ID becomes orderId, which the relation requests send as order_no; PAY is the bill
        // amount.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            orderId = bundle.getString("ID", "");
            payAmount = bundle.getString("PAY", "");
            // The three extras are checked in this order, so if more than one is present the last
            // one found decides orderNo and orderSource. showPayDialog uses orderSource to forward
            // the same object.
            if (getIntent().getSerializableExtra("orderbean") != null) {
                order = (OrderBean) getIntent().getSerializableExtra("orderbean");
                orderNo = order.getOrder_no();
                orderSource = 1;
            }
            if (getIntent().getSerializableExtra("orderBean") != null) {
                tableOrder = (TableOrderListBean.DataBean) getIntent().getSerializableExtra("orderBean");
                orderNo = tableOrder.getOrder_no();
                orderSource = 2;
            }
            if (getIntent().getSerializableExtra("orderDetailBean") != null) {
                orderDetail = (OrderDetailBean) getIntent().getSerializableExtra("orderDetailBean");
                orderNo = orderDetail.getOrder_no();
                orderSource = 3;
            }
            // priceView holds the bare amount that initData parses, while the real price view
            // carries the "￥" prefix that other code strips or prepends.
            priceView.setText(payAmount);
            realPriceView.setText("￥" + payAmount);
        }
    }

    /**
     * Maps a keypad position to a percent digit: positions 0 to 8 append "1" to "9", 10 appends
     * "0" and 11 appends "00". The dot at position 9 is appended only when inputMode is not 1, and
     * the keypad listener calls this method only in mode 1, so the percent buffer stays whole
     * digits for Integer.valueOf.
     */
    private void inputPercentKey(int key) {
        switch (key) {
            case 0:
                percentInput.append("1");
                break;
            case 1:
                percentInput.append("2");
                break;
            case 2:
                percentInput.append("3");
                break;
            case 3:
                percentInput.append("4");
                break;
            case 4:
                percentInput.append("5");
                break;
            case 5:
                percentInput.append("6");
                break;
            case 6:
                percentInput.append("7");
                break;
            case 7:
                percentInput.append("8");
                break;
            case 8:
                percentInput.append("9");
                break;
            case 9:
                if (inputMode != 1 && percentInput.indexOf(".") == -1) {
                    percentInput.append(".");
                }
                break;
            // A buffer that is exactly "0" is not extended, so pressing "0" twice still gives "0";
            // any other buffer, including an empty one, gets the digit.
            case 10:
                if (!percentInput.toString().equals("0") && !percentInput.toString().equals("0.0")) {
                    percentInput.append("0");
                }
                break;
            // "00" is refused after a lone zero or after a buffer containing "0.". For example,
            // "5" becomes "500", while "0" stays "0".
            case 11:
                String oldPrice = percentInput.toString();
                if (!oldPrice.equals("0") && !oldPrice.contains("0.")) {
                    percentInput.append("00");
                }
                break;
        }
    }


    /**
     * Asks the server for the order's receivable total with the member applied. Both callbacks run
     * off the main thread and report only through handler messages.
     */
    private void loadMemberRelation(String mem_id) {
        timestamp = System.currentTimeMillis() + "";
        // The sign value is derived from the job name and the timestamp sent in the time field,
        // both taken from the same variable; the field timestamp is reassigned on every call.
        HttpUtils.postAsync("https://api.shop.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.order.relation.member")
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timestamp)
                .add("version", "1.0")
                .add("shop_id", shopId)
                .add("order_no", orderId)
                .add("mem_id", mem_id)
                .add("sign", Md5Utils.sign("ixvetor.order.relation.member", timestamp))
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                // The body is read and parsed on OkHttp's worker thread. Parse errors are
                // printed and reported through handler message 1.
                try {
                    String json = response.body().string();
                    parseMemberRelation(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Gson maps the body. Code "1" stores receivable_total for message 2, and any other code
     * stores info for message 3. Exceptions propagate to onResponse, which reports them as message
     * 1.
     */
    private void parseMemberRelation(String json) {
        RelationMemberBean bean = (new Gson()).fromJson(json, RelationMemberBean.class);
        if (bean.getCode().equals("1")) {
            memberReceivable = bean.getReceivable_total();
            handler.sendEmptyMessage(2);
        } else {
            message = bean.getInfo();
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Same request shape as loadMemberRelation, with the coupon job and coupon_id; results arrive
     * as message 4 or 5, or as 1 on failure.
     */
    private void loadCouponRelation(String coupon_id) {
        timestamp = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.shop.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.order.relation.coupon")
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timestamp)
                .add("version", "1.0")
                .add("shop_id", shopId)
                .add("order_no", orderId)
                .add("coupon_id", coupon_id)
                .add("sign", Md5Utils.sign("ixvetor.order.relation.coupon", timestamp))
                .build(), new Callback() {
            // Connection failures, like body or parse errors caught in onResponse, end as message
            // 1, the network-error toast.
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String json = response.body().string();
                    parseCouponRelation(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Reuses RelationMemberBean for the coupon response. Code "1" sets couponReceivable, which
     * turns the coupon on for the price branches, and posts message 4.
     */
    private void parseCouponRelation(String json) {
        RelationMemberBean bean = (new Gson()).fromJson(json, RelationMemberBean.class);
        if (bean.getCode().equals("1")) {
            couponReceivable = bean.getReceivable_total();
            handler.sendEmptyMessage(4);
        } else {
            message = bean.getInfo();
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * Price-mode counterpart of inputPercentKey, except that the dot at position 9 is allowed
     * once: a buffer that already contains "." ignores further dots. For example, "12", then the
     * dot, then "5" gives "12.5".
     */
    private void inputPriceKey(int key) {
        switch (key) {
            case 0:
                priceInput.append("1");
                break;
            case 1:
                priceInput.append("2");
                break;
            case 2:
                priceInput.append("3");
                break;
            case 3:
                priceInput.append("4");
                break;
            case 4:
                priceInput.append("5");
                break;
            case 5:
                priceInput.append("6");
                break;
            case 6:
                priceInput.append("7");
                break;
            case 7:
                priceInput.append("8");
                break;
            case 8:
                priceInput.append("9");
                break;
            case 9:
                if (priceInput.indexOf(".") == -1) {
                    priceInput.append(".");
                }
                break;
            case 10:
                if (!priceInput.toString().equals("0") && !priceInput.toString().equals("0.0")) {
                    priceInput.append("0");
                }
                break;
            // Same "00" rule as the percent buffer, so a buffer such as "10.5", which contains
            // "0.", also refuses "00".
            case 11:
                String oldPrice = priceInput.toString();
                if (!oldPrice.equals("0") && !oldPrice.contains("0.")) {
                    priceInput.append("00");
                }
                break;
        }
    }

    /**
     * Reads the shop id and token from preferences, parses the bill amount, wires the keypad to
     * recompute the discount and real price on each press, and starts the pay-type request.
     */
    private void initData() {
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        // Taken from the view rather than from payAmount, so it is whatever initViews displayed; a
        // non-numeric text makes Double.valueOf throw NumberFormatException during onCreate.
        totalPrice = Double.valueOf(priceView.getText().toString().trim());
        keypadAdapter.setListener(new NewCountAdapter.OnNewCountClickListener() {
            @Override
            public void onItemClick(int position) {
                // With twelve keys this check always passes.
                if (position < 12) {
                    if (inputMode == 1) {
                        // Reads the displayed percent, not the buffer, so once it shows two
                        // characters further presses are ignored until clean or delete shortens
                        // it; a "00" press on one digit still reaches three.
                        if (accountPercentView.getText().toString().trim().length() < 2) {
                            inputPercentKey(position);
                            // An empty buffer here means the key added nothing, as happens with
                            // the dot in percent mode on an empty buffer; the buffer is simply
                            // reset.
                            if (!percentInput.toString().equals("") && !percentInput.toString().equals(".")) {
                                accountPercentView.setText(percentInput.toString());
                                // Percent 85 on a total of 200.0 gives accountPrice 200.0 * 0.85 =
                                // 170.0. The float arithmetic can leave small rounding, which
                                // formatTwoDecimals handles for the displayed price.
                                int percent = Integer.valueOf(percentInput.toString());
                                if (percent != 0) {
                                    float accountPrice = (float) (totalPrice * ((float) percent / 100));
                                    String priceStr = String.valueOf(FormatUtils.formatTwoDecimals(accountPrice));
                                    accountPriceView.setText(priceStr);
                                    // Picks the lowest of the discounted price, the member total
                                    // and the coupon total, counting only those that are set. With
                                    // price 170, member 180 and coupon 150, the member >= price
                                    // branch is taken, then coupon <= price, so ￥150.0 shows.
                                    if (memberTotalStr.equals("")) {
                                        if (couponReceivable.equals("")) {
                                            realPriceView.setText("￥" + priceStr);
                                        } else {
                                            if (couponTotal >= accountPrice) {
                                                realPriceView.setText("￥" + priceStr);
                                            } else {
                                                realPriceView.setText("￥" + couponTotal);
                                            }
                                        }
                                    } else {
                                        if (couponReceivable.equals("")) {
                                            if (memberTotal > accountPrice) {
                                                realPriceView.setText("￥" + priceStr);
                                            } else {
                                                realPriceView.setText("￥" + memberTotalStr);
                                            }
                                        } else {
                                            if (memberTotal >= accountPrice) {
                                                if (couponTotal <= accountPrice) {
                                                    realPriceView.setText("￥" + couponTotal);
                                                } else {
                                                    realPriceView.setText("￥" + priceStr);
                                                }
                                            } else {
                                                if (memberTotal <= couponTotal) {
                                                    realPriceView.setText("￥" + memberTotalStr);
                                                } else {
                                                    realPriceView.setText("￥" + couponTotal);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Percent 0, typed as "0" or "00", clears the discount. The
                                    // real price falls back to the lower of the applied server
                                    // totals, or to the bill total when neither a member nor a
                                    // coupon is set.
                                    accountPriceView.setText("");
                                    if (memberTotalStr.equals("")) {
                                        if (couponReceivable.equals("")) {
                                            realPriceView.setText("￥" + totalPrice);
                                        } else {
                                            realPriceView.setText("￥" + couponTotal);
                                        }
                                    } else {
                                        if (couponReceivable.equals("")) {
                                            realPriceView.setText("￥" + memberTotal);
                                        } else {
                                            if (memberTotal > couponTotal) {
                                                realPriceView.setText("￥" + couponTotal);
                                            } else {
                                                realPriceView.setText("￥" + memberTotal);
                                            }
                                        }
                                    }
                                }
                            } else {
                                percentInput = new StringBuffer("");
                            }
                        }
                    } else {
                        // Price mode has no length limit; the typed amount itself is the discount
                        // price, and the percent view is derived from it.
                        inputPriceKey(position);
                        if (!priceInput.toString().equals("") && !priceInput.toString().equals(".")) {
                            accountPriceView.setText(priceInput.toString());
                            Double accountPrice = Double.valueOf(priceInput.toString());
                            // A price above the bill is refused with a toast: the percent view is
                            // cleared and the real price reset to the no-discount fallback, while
                            // the typed text stays in accountPriceView and in the buffer.
                            if (accountPrice > totalPrice) {
                                Toast.makeText(ReceiptChooseActivity.this, "输入的折扣价格大于账单金额", Toast.LENGTH_LONG).show();
                                accountPercentView.setText("");
                                if (memberTotalStr.equals("")) {
                                    if (couponReceivable.equals("")) {
                                        realPriceView.setText("￥" + totalPrice);
                                    } else {
                                        realPriceView.setText("￥" + couponTotal);
                                    }
                                } else {
                                    if (couponReceivable.equals("")) {
                                        realPriceView.setText("￥" + memberTotal);
                                    } else {
                                        if (couponTotal > memberTotal) {
                                            realPriceView.setText("￥" + memberTotal);
                                        } else {
                                            realPriceView.setText("￥" + couponTotal);
                                        }
                                    }
                                }
                            } else if (accountPrice > 0) {
                                // The percent is truncated, so 170 of 200 gives 85 and 33.33 of
                                // 100 gives 33.
                                accountPercentView.setText((int) (accountPrice * (float) 100 / totalPrice) + "");
                                // Like the percent branch, this shows the lowest of the set
                                // values, except that with only a coupon set the coupon total is
                                // shown without comparing it to the typed price.
                                if (memberTotalStr.equals("")) {
                                    if (couponReceivable.equals("")) {
                                        realPriceView.setText("￥" + accountPrice);
                                    } else {
                                        realPriceView.setText("￥" + couponTotal);
                                    }
                                } else {
                                    if (couponReceivable.equals("")) {
                                        if (memberTotal > accountPrice) {
                                            realPriceView.setText("￥" + accountPrice);
                                        } else {
                                            realPriceView.setText("￥" + memberTotalStr);
                                        }
                                    } else {
                                        if (memberTotal > accountPrice) {
                                            if (couponTotal >= accountPrice) {
                                                realPriceView.setText("￥" + accountPrice);
                                            } else {
                                                realPriceView.setText("￥" + couponTotal);
                                            }
                                        } else {
                                            if (couponTotal <= memberTotal) {
                                                realPriceView.setText("￥" + couponTotal);
                                            } else {
                                                realPriceView.setText("￥" + memberTotalStr);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Zero, such as "0" or "0.0", behaves like an empty discount: the
                                // no-discount fallback is shown and the percent view is blanked.
                                if (memberTotalStr.equals("")) {
                                    if (couponReceivable.equals("")) {
                                        realPriceView.setText("￥" + totalPrice);
                                    } else {
                                        realPriceView.setText("￥" + couponTotal);
                                    }
                                } else {
                                    if (couponReceivable.equals("")) {
                                        realPriceView.setText("￥" + memberTotal);
                                    } else {
                                        if (couponTotal <= memberTotal) {
                                            realPriceView.setText("￥" + couponTotal);
                                        } else {
                                            realPriceView.setText("￥" + memberTotal);
                                        }
                                    }
                                }
                                accountPercentView.setText("");
                            }
                        } else {
                            // Only an empty buffer or a lone "." reaches here; a lone dot is
                            // discarded, so the next digit starts a fresh number.
                            priceInput = new StringBuffer("");
                        }
                    }
                }
            }
        });
        // The request is asynchronous, and its handler message can only be handled after onCreate
        // returns to the main looper. So the loading dialog shown next is in place before message
        // 1, 6, 7 or 8 dismisses it.
        loadPayTypes();

        showLoading();
    }

    /**
     * Every clickable row and button routes to this activity's onClick, which dispatches on view
     * id.
     */
    private void bindClickListeners() {
        titleBackLayout.setOnClickListener(this);
        couponButton.setOnClickListener(this);
        chooseVipLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        blankView.setOnClickListener(this);
        payButton.setOnClickListener(this);
        accountPriceLayout.setOnClickListener(this);
        percentLayout.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Fetches the shop's payment types. Unlike the relation calls, it sends the shop id as
     * body[shop_id] and uses a local timestamp, leaving the field untouched.
     */
    private void loadPayTypes() {
        String timestamp = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.shop.example/index/index", new FormEncodingBuilder()
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timestamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.shop.paytype.list.get", timestamp))
                .add("job", "ixvetor.shop.paytype.list.get")
                .add("body[shop_id]", shopId)
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String json = response.body().string();
                    parsePayTypeResult(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Code "1" keeps the list for message 6, "-3001" keeps the info text for message 7, and any
     * other code posts message 8.
     */
    private void parsePayTypeResult(String json) {
        PayTypeBean bean = (new Gson()).fromJson(json, PayTypeBean.class);
        if (bean.getCode().equals("1")) {
            payTypes = bean.getData();
            handler.sendEmptyMessage(6);
        } else if (bean.getCode().equals("-3001")) {
            message = bean.getInfo();
            handler.sendEmptyMessage(7);
        } else {
            handler.sendEmptyMessage(8);
        }
    }

    /**
     * The dialog and its view are built on first use and reused; the grid adapter and click
     * listener are rebuilt on every call from the current enabledPayTypes.
     */
    private void showPayDialog() {
        if (popupView == null) {
            popupView = getLayoutInflater().inflate(R.layout.pop_choose_pay, null, true);
            payDialog = new Dialog(this, R.style.defined_dialog);
            payDialog.setContentView(popupView);
        }

        GridView payTypeGV = (GridView) popupView.findViewById(R.id.gv);
        payTypeGV.setAdapter(new PayTypeAdapter(ReceiptChooseActivity.this, enabledPayTypes));
        payTypeGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                payDialog.dismiss();
                Intent intent = new Intent(ReceiptChooseActivity.this, OrderpayActivity.class);
                intent.putExtra("ID", orderId);
                // Forwards the displayed real price text, "￥" sign included, not the bill amount.
                intent.putExtra("PAY", realPriceView.getText().toString().trim());
                // orderSource picks the extra key that matches the one this activity was launched
                // with; any value other than 1 or 2 is sent as orderDetailBean.
                if (orderSource == 1) {
                    intent.putExtra("orderbean", order);
                } else if (orderSource == 2) {
                    intent.putExtra("orderBean", tableOrder);
                } else {
                    intent.putExtra("orderDetailBean", orderDetail);
                }
                intent.putExtra("payType", enabledPayTypes.get(position).getCode());
                // The activity finishes right after launching the payment screen, so it is no
                // longer on the back stack behind it.
                startActivityForResult(intent, 2000);
                finish();
            }
        });

        // Full-width window anchored to the bottom of the screen, so the dialog appears as a
        // sheet.
        Window dialogWindow = payDialog.getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.BOTTOM);
        payDialog.show();
    }

    /**
     * Creates a dialog on demand; because hideLoading drops the reference, each show after a hide
     * builds a new one.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    /**
     * The null check lets handler cases 6, 7 and 8 call this a second time after handleMessage
     * already did. Clearing the reference makes showLoading build a fresh dialog.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Returns "1" to "9", ".", "0" and "00" in that order; indexes 0 to 11 must stay aligned with
     * the switch cases in inputPercentKey and inputPriceKey.
     */
    private List<String> buildKeypadKeys() {
        List<String> keypad = new ArrayList<>();

        for (int i = 1; i < 10; i++) {
            keypad.add(i + "");
        }
        keypad.add(".");
        keypad.add("0");
        keypad.add("00");

        return keypad;
    }

    /**
     * Only RESULT_OK results are handled. Request 12 comes from VIpsearchActivity and 13 from
     * CouponListActivity, both started in onClick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 12:
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // The picked member's mobile is shown and its id sent with the relation
                        // request. The panel is closed, and the loading dialog covers the wait for
                        // message 2 or 3.
                        VIPListBean.DataBean member = (VIPListBean.DataBean) bundle.getSerializable("VIP");
                        if (member != null) {
                            vipMobile = member.getMobile();
                            vipId = member.getId();
                            vipNumView.setText(vipMobile);
                            vipNumLayout.setVisibility(View.VISIBLE);
                            vipPanelHidden = true;
                            vipLayout.setVisibility(View.GONE);
                            showLoading();
                            loadMemberRelation(vipId);
                        }
                    }

                    break;
                case 13:
                    Bundle couponbundle = data.getExtras();
                    // The coupon must be present in the result; its id drives the relation
                    // request, whose answer arrives as message 4 or 5.
                    if (couponbundle != null && couponbundle.getSerializable("coupon") != null) {
                        coupon = (CouponListBean.DataBean) couponbundle.getSerializable("coupon");
                        showLoading();
                        loadCouponRelation(coupon.getCoupon_id());
                        vipLayout.setVisibility(View.GONE);
                    }
                    break;

            }
        }
    }

    /**
     * Dispatches every bound click by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                if (vipPanelHidden) {
                    vipLayout.setVisibility(View.VISIBLE);
                    vipPanelHidden = false;
                } else {
                    vipLayout.setVisibility(View.GONE);
                    vipPanelHidden = true;
                }
                break;
            // Switches the keypad to percent mode and highlights its row. Neither buffer is
            // cleared, so switching back resumes where typing stopped.
            case R.id.rl_percent:
                inputMode = 1;
                percentLayout.setBackgroundColor(Color.parseColor("#eeeeee"));
                accountPriceLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                break;
            // Clears only the active mode's buffer but both result views, then shows the
            // no-discount fallback: the lower of the member and coupon totals when both are set,
            // whichever one is set, or else the bill total.
            case R.id.btn_clean:
                if (inputMode == 1) {
                    percentInput = new StringBuffer("");
                    accountPercentView.setText("");
                    accountPriceView.setText("");
                } else {
                    priceInput = new StringBuffer("");
                    accountPercentView.setText("");
                    accountPriceView.setText("");
                }
                if (memberTotalStr.equals("")) {
                    if (couponReceivable.equals("")) {
                        realPriceView.setText("￥" + totalPrice);
                    } else {
                        realPriceView.setText("￥" + couponTotal);
                    }
                } else {
                    if (couponReceivable.equals("")) {
                        realPriceView.setText("￥" + memberTotal);
                    } else {
                        if (couponTotal <= memberTotal) {
                            realPriceView.setText("￥" + couponTotal);
                        } else {
                            realPriceView.setText("￥" + memberTotal);
                        }
                    }
                }
                break;
            // Percent mode drops the last digit and recomputes as the keypad listener does, except
            // that the real price shows the raw float accountPrice rather than the formatted
            // string.
            case R.id.btn_delete:
                if (inputMode == 1) {
                    if (percentInput.length() > 0) {
                        percentInput.deleteCharAt(percentInput.length() - 1);
                    }
                    accountPercentView.setText(percentInput.toString());
                    // An emptied buffer counts as 0 and takes the no-discount fallback.
                    int percent = 0;
                    if (!percentInput.toString().equals("")) {
                        percent = Integer.valueOf(percentInput.toString());
                    }
                    if (percent != 0) {
                        float accountPrice = (float) (totalPrice * ((float) percent / 100));
                        accountPriceView.setText(String.valueOf(FormatUtils.formatTwoDecimals(accountPrice)));
                         // Lowest of the discounted price, the member total and the coupon total
                         // among those that are set, using the same comparisons as the keypad
                         // listener.
                         if (memberTotalStr.equals("")) {
                            if (couponReceivable.equals("")) {
                                realPriceView.setText("￥" + accountPrice);
                            } else {
                                if (couponTotal >= accountPrice) {
                                    realPriceView.setText("￥" + accountPrice);
                                } else {
                                    realPriceView.setText("￥" + couponTotal);
                                }
                            }
                        } else {
                            if (couponReceivable.equals("")) {
                                if (memberTotal > accountPrice) {
                                    realPriceView.setText("￥" + accountPrice);
                                } else {
                                    realPriceView.setText("￥" + memberTotalStr);
                                }
                            } else {
                                if (memberTotal > accountPrice) {
                                    if (accountPrice <= couponTotal) {
                                        realPriceView.setText("￥" + accountPrice);
                                    } else {
                                        realPriceView.setText("￥" + couponTotal);
                                    }
                                } else {
                                    if (memberTotal <= couponTotal) {
                                        realPriceView.setText("￥" + memberTotalStr);
                                    } else {
                                        realPriceView.setText("￥" + couponTotal);
                                    }
                                }
                            }
                        }

                    } else {
                        accountPriceView.setText("");
                        if (memberTotalStr.equals("")) {
                            if (couponReceivable.equals("")) {
                                realPriceView.setText("￥" + totalPrice);
                            } else {
                                realPriceView.setText("￥" + couponTotal);
                            }
                        } else {
                            if (couponReceivable.equals("")) {
                                realPriceView.setText("￥" + memberTotal);
                            } else {
                                if (memberTotal > couponTotal) {
                                    realPriceView.setText("￥" + couponTotal);
                                } else {
                                    realPriceView.setText("￥" + memberTotal);
                                }
                            }
                        }
                    }
                } else {
                    // Price mode drops the last character; "12.5" becomes "12.", which
                    // Double.valueOf reads as 12.0.
                    if (priceInput.length() > 0) {
                        priceInput.deleteCharAt(priceInput.length() - 1);
                    }
                    Double price = null;
                    if (!priceInput.toString().equals("")) {
                        price = Double.valueOf(priceInput.toString());
                    }
                    if (price != null) {
                        // Over the bill: a toast and the fallback; the clearing of
                        // accountPriceView here is overwritten by the final setText below.
                        if (price > totalPrice) {
                            Toast.makeText(ReceiptChooseActivity.this, "输入的折扣价格大于账单金额", Toast.LENGTH_LONG).show();
                            accountPriceView.setText("");
                            if (memberTotalStr.equals("")) {
                                if (couponReceivable.equals("")) {
                                    realPriceView.setText("￥" + totalPrice);
                                } else {
                                    realPriceView.setText("￥" + couponTotal);
                                }
                            } else {
                                if (couponReceivable.equals("")) {
                                    realPriceView.setText("￥" + memberTotal);
                                } else {
                                    if (memberTotal > couponTotal) {
                                        realPriceView.setText("￥" + couponTotal);
                                    } else {
                                        realPriceView.setText("￥" + memberTotal);
                                    }
                                }
                            }
                        } else if (price > 0) {
                            // Same truncated percent and lowest-value choice as the keypad
                            // listener's price branch, including showing the coupon total alone
                            // when only a coupon is set.
                            accountPercentView.setText((int) (price * (float) 100 / totalPrice) + "");
                            if (memberTotalStr.equals("")) {
                                if (couponReceivable.equals("")) {
                                    realPriceView.setText("￥" + price);
                                } else {
                                    realPriceView.setText("￥" + couponTotal);
                                }
                            } else {
                                if (couponReceivable.equals("")) {
                                    if (memberTotal > price) {
                                        realPriceView.setText("￥" + price);
                                    } else {
                                        realPriceView.setText("￥" + memberTotalStr);
                                    }
                                } else {
                                    if (memberTotal > price) {
                                        if (price <= couponTotal) {
                                            realPriceView.setText("￥" + price);
                                        } else {
                                            realPriceView.setText("￥" + couponTotal);
                                        }
                                    } else {
                                        if (memberTotal <= couponTotal) {
                                            realPriceView.setText("￥" + memberTotalStr);
                                        } else {
                                            realPriceView.setText("￥" + couponTotal);
                                        }
                                    }
                                }
                            }
                        } else {
                            if (memberTotalStr.equals("")) {
                                if (couponReceivable.equals("")) {
                                    realPriceView.setText("￥" + totalPrice);
                                } else {
                                    realPriceView.setText("￥" + couponTotal);
                                }
                            } else {
                                if (couponReceivable.equals("")) {
                                    realPriceView.setText("￥" + memberTotal);
                                } else {
                                    if (memberTotal > couponTotal) {
                                        realPriceView.setText("￥" + couponTotal);
                                    } else {
                                        realPriceView.setText("￥" + memberTotal);
                                    }
                                }
                            }
                            accountPercentView.setText("");
                        }
                    } else {
                        // Nothing is left in the buffer, so both result views are cleared and the
                        // fallback total is shown.
                        accountPercentView.setText("");
                        accountPriceView.setText("");
                        if (memberTotalStr.equals("")) {
                            if (couponReceivable.equals("")) {
                                realPriceView.setText("￥" + totalPrice);
                            } else {
                                realPriceView.setText("￥" + couponTotal);
                            }
                        } else {
                            if (couponReceivable.equals("")) {
                                realPriceView.setText("￥" + memberTotal);
                            } else {
                                if (memberTotal > couponTotal) {
                                    realPriceView.setText("￥" + couponTotal);
                                } else {
                                    realPriceView.setText("￥" + memberTotal);
                                }
                            }
                        }
                    }
                    // Runs after every price-mode branch, so the price view always ends up showing
                    // what remains in the buffer.
                    accountPriceView.setText(priceInput.toString());
                }
                break;
            case R.id.btn_pay:
                showPayDialog();
                break;
            // Request code 12 is handled in onActivityResult.
            case R.id.rl_choose_vip:
                startActivityForResult(new Intent(this, VIpsearchActivity.class), 12);
                break;
            case R.id.rl_sao:
                startActivityForResult(new Intent(this, CouponListActivity.class), 13);
                break;
            // Tapping the blank area closes the member/coupon panel.
            case R.id.blank_view:
                vipLayout.setVisibility(View.GONE);
                vipPanelHidden = true;
                break;
            // Switches the keypad to price mode, mirroring the percent case.
            case R.id.rl_account_price:
                inputMode = 2;
                accountPriceLayout.setBackgroundColor(Color.parseColor("#eeeeee"));
                percentLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                break;
            case R.id.title_btn_layout:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Registers with the application object and sets the layout with pan-mode soft input. It then
     * runs the three init steps in the order they depend on each other.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_receipt_choose);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initViews();
        initData();
        bindClickListeners();
    }
}

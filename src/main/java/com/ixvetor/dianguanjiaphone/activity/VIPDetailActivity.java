/*
 * Shows one member's details from a remote service and lets staff open related screens, switch the
 * member's VIP flag, and freeze or unfreeze the member. Each of the three requests (detail fetch,
 * VIP toggle, status update) posts a signed form, parses the JSON reply with Gson on the OkHttp
 * callback thread, and passes the outcome to a main-thread Handler as a message code; only the
 * Handler changes views. The member id comes from the launching intent, and the detail is fetched
 * at creation, again in every onResume, and after each successful status change. Fields such as
 * vipName, phone, memberId, status and vipState hold the last detail reply and are read later by
 * the click handlers and the confirm dialog. A session-expired reply from any request clears the
 * stored login and opens the login screen.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.JsonBean;
import com.ixvetor.dianguanjiaphone.bean.UpdateVipBean;
import com.ixvetor.dianguanjiaphone.bean.VipDetailBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.OrderLabelUtils;
import com.ixvetor.dianguanjiaphone.utils.PreferenceHelper;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

//vip详情页
public class VIPDetailActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout nameLayout;
    private RelativeLayout consumeRecordLayout;
    private String errorInfo;
    private LinearLayout titleButtonLayout;
    private TextView confirmView;
    private TextView numPer;
    private TextView cardType;
    private TextView cardNo;
    private TextView accountPercent;
    private LinearLayout cardDetailLayout;
    private RelativeLayout rechargeRecordLayout;
    private RelativeLayout integrationRecordLayout;

    private ImageView vipIcon;

    private String vipState;
    private ImageView backButton;
    private TextView titleView;
    private TextView rightView;

    private LinearLayout consumeLayout;
    private LinearLayout rechargeLayout;
    private LinearLayout balanceLayout;
    private TextView nameView;
    private TextView phoneView;
    private TextView wechatView;
    private TextView balanceView;
    private TextView rechargeView;
    private TextView consumeView;
    private TextView statusView;
    private Button rechargeButton;
    private Button refundButton;
    private Button addCollectionButton;
    private Button freezeButton;
    private String cardStatus;
    private ImageView addCardIcon;

    private String phone;
    private String memberId;
    private VipDetailBean.DataBean vipData;
    private int position;
    private LoadingDialog loadingDialog;
    private String vipName;
    private String vipId;
    private String status;
    private SharedPreferences prefs;
    private String time;
    private String token;
   private String payPassword;
    private PreferenceHelper prefsHelper;
    private TextView dialogTitle;
    private TextView cancelView;
    Dialog dialog;
    View dialogView;

    /**
     * One Bundle is reused for every navigation click below, so keys put by an earlier click are
     * still in it when a later click sends it.
     */
    Bundle extras = new Bundle();
    /**
     * Created while the activity is built on the main thread, so it runs on the main looper.
     * Codes: 1 detail or status request failed, 2 detail loaded into vipData, 3 server message in
     * obj, 4 status change accepted, 5 VIP change accepted with the new flag in obj, 6 VIP change
     * failed, 7 session expired.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dismissLoading();
                    ToastUtils.showNetworkError(VIPDetailActivity.this);
                    break;
                case 2:
                    dismissLoading();
                    // vipData was set by parseDetail on the callback thread before message 2 was
                    // sent, so it is current here; the copies also go to the "initUserData"
                    // preferences opened in initView.
                    vipName = vipData.name;
                    phone = vipData.mobile;
                    memberId = vipData.id;
                    payPassword=vipData.getIsset_pay_password();
                    prefsHelper.putString("vipName", vipName);
                    prefsHelper.putString("vipPhone", phone);
                    prefsHelper.putString("vipId", memberId);
                    fillDetail(vipData);
                    break;
                case 3:
                    dismissLoading();
                    String msgString = (String) msg.obj;
                    ToastUtils.show(VIPDetailActivity.this, msgString);

                    break;
                case 4:
                    dismissLoading();
                    // A status change is confirmed by fetching the whole detail again, so the
                    // status label and freeze button are redrawn from server data rather than
                    // guessed.
                    requestDetail(vipId);
                    break;
                case 5:
                    dismissLoading();
                    // The flag comes from the server reply, not from the value that was sent;
                    // storing it in vipState means the next toggle starts from it.
                    vipState = (String) msg.obj;
                    Log.i("*********vip", "" + vipState);
                    if (vipState.equals("1")) {

                        refundButton.setText("撤销VIP");
                        vipIcon.setBackgroundResource(R.mipmap.vip_already);
                    } else {
                        refundButton.setText("升级VIP");
                        vipIcon.setBackgroundResource(R.mipmap.vip_not);
                    }
                    break;
                case 6:
                    dismissLoading();
                    Toast.makeText(VIPDetailActivity.this, "请求失败，请重试", Toast.LENGTH_LONG).show();
                    break;
                case 7:
                    dismissLoading();
                    //清除sharepreference中保存的信息
                    SharedPrefsUtils.putString(prefs, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(prefs, "USERNAME", "");
                    SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                    SharedPrefsUtils.putString(prefs, "SHOPID", "");
                    SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                    Jump.toActivity(VIPDetailActivity.this, LoginActivity.class, true);
                    Toast.makeText(VIPDetailActivity.this, errorInfo, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Requires launch extras, because bundle.getString is called without a null check. A missing
     * "position" reads as -1 and sets foregroundCount to 1; any passed position, for example 3, is
     * stored in the field and sets foregroundCount to 0.
     */
    private void initView() {
        prefsHelper = new PreferenceHelper(this, "initUserData");
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        vipId = bundle.getString("ID");
        int postion = bundle.getInt("position", -1);

        if (postion == -1) {
            MyApplication.foregroundCount = 1;
        } else {
            position = intent.getIntExtra("position", 0);
            MyApplication.foregroundCount = 0;
        }
        consumeLayout = (LinearLayout) findViewById(R.id.consume);
        rechargeLayout = (LinearLayout) findViewById(R.id.recharge);
        balanceLayout = (LinearLayout) findViewById(R.id.balance);
        nameLayout = (RelativeLayout) findViewById(R.id.name);
        consumeRecordLayout = (RelativeLayout) findViewById(R.id.rl_consume_record);
        rechargeRecordLayout = (RelativeLayout) findViewById(R.id.rl_recharge_record);
        integrationRecordLayout = (RelativeLayout) findViewById(R.id.rl_integration_record);
        vipIcon = (ImageView) findViewById(R.id.iv_vip);
        numPer = (TextView) findViewById(R.id.tv_num_per);
        cardNo = (TextView) findViewById(R.id.tv_card_no);
        cardType = (TextView) findViewById(R.id.tv_card_type);
        accountPercent = (TextView) findViewById(R.id.tv_account_percent);

        cardDetailLayout = (LinearLayout) findViewById(R.id.ll_card_detail);
        addCardIcon = (ImageView) findViewById(R.id.add_card);


        consumeLayout.setOnClickListener(this);
        rechargeLayout.setOnClickListener(this);
        balanceLayout.setOnClickListener(this);
        rechargeRecordLayout.setOnClickListener(this);
        integrationRecordLayout.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.im_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        // The back arrow returns result code 20 with the current name and the list position it was
        // opened with; vipName is still null if no detail has arrived yet.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("mName", vipName);
                intent.putExtra("position", position);
                setResult(20, intent);
                finish();
            }
        });
        rightView = (TextView) findViewById(R.id.tv_right);
        titleView.setText("会员详情");
        nameView = (TextView) findViewById(R.id.tv_name_detail);
        phoneView = (TextView) findViewById(R.id.tv_phone_detail);
        wechatView = (TextView) findViewById(R.id.tv_wechat_detail);
        balanceView = (TextView) findViewById(R.id.tv_balance_detail);
        rechargeView = (TextView) findViewById(R.id.tv_recharge_detail);
        consumeView = (TextView) findViewById(R.id.tv_consume_detail);
        statusView = (TextView) findViewById(R.id.tv_statue_detail);
        rechargeButton = (Button) findViewById(R.id.btn_recharge);
        refundButton = (Button) findViewById(R.id.btn_refund);
        addCollectionButton = (Button) findViewById(R.id.btn_add_collectin);
        freezeButton = (Button) findViewById(R.id.btn_freeze);
        rechargeButton.setOnClickListener(this);
        refundButton.setOnClickListener(this);
        addCollectionButton.setOnClickListener(this);
        freezeButton.setOnClickListener(this);
        titleButtonLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleButtonLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        consumeRecordLayout.setOnClickListener(this);

        // The card area starts hidden and the add-card icon shown until a detail reply reports
        // that a card exists.
        cardDetailLayout.setVisibility(View.GONE);
        addCardIcon.setVisibility(View.VISIBLE);

        // The loading dialog is shown only for this first request; onResume sends a second detail
        // request at launch, and whichever reply comes first dismisses the dialog while the other
        // finds it already null.
        if (vipId != null) {
            requestDetail(vipId);
            showLoading();
        }


    }

    //type为1时确认切换VIP状态，否则确认切换会员冻结状态
    private void showConfirmDialog(final int type) {
        if (dialogView == null) {
            dialogView = this.getLayoutInflater().inflate(R.layout.dialog_delete, null, true);
            dialog = new Dialog(this, R.style.defined_dialog);
            dialog.setContentView(dialogView);
        }
        cancelView = (TextView) dialogView.findViewById(R.id.tv_cancle);
        dialogTitle = (TextView) dialogView.findViewById(R.id.tv_delete_title);
      if(type==1){
          dialogTitle.setText("确定改变VIP状态?");
      }else{
          dialogTitle.setText("确定更改会员状态?");
      }
        confirmView = (TextView) dialogView.findViewById(R.id.tv_confirm);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              if(type==1){
                  toggleVipStatus();
              }else{
                  // status is the value from the last detail reply and is not changed here, so at
                  // most one of these two checks sends a request: "1" sends "0" and "0" sends "1".
                  // Values "2" and "3" send nothing, but the dialog still closes.
                  if (status.equals("1")){
                      updateStatus("0");
                  }
                  if (status.equals("0")){
                      updateStatus("1");
                  }
              }

                dialog.dismiss();
            }
        });
        // The dialog is pinned to the top of the screen, full width, with height set by its
        // content.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.TOP);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();


    }


    /**
     * Runs on the main thread from message 2. status and vipState are kept for the confirm dialog,
     * and vipState "1" picks the revoke label and the VIP icon.
     */
    private void fillDetail(VipDetailBean.DataBean dataBean) {

        status = dataBean.status;
        vipState =dataBean.vip;

        if(vipState.equals("1")){
           vipIcon.setBackgroundResource(R.mipmap.vip_already);
            refundButton.setText("撤销VIP");
        }else{
            vipIcon.setBackgroundResource(R.mipmap.vip_not);
            refundButton.setText("升级VIP");
        }
        nameView.setText(dataBean.name);

        phoneView.setText(dataBean.mobile);
        // The WeChat line is a fixed text and does not read any field of the reply.
        wechatView.setText("已绑定");
        balanceView.setText(dataBean.balance);
        rechargeView.setText(dataBean.score);

        // card_status "0" means no card, so only the add icon shows; any other value shows the
        // card block and keeps the value for the card-detail click.
        if (dataBean.getCard_status().equals("0")) {
            addCardIcon.setVisibility(View.VISIBLE);
            cardDetailLayout.setVisibility(View.GONE);
        } else {
            addCardIcon.setVisibility(View.GONE);
            cardDetailLayout.setVisibility(View.VISIBLE);
            cardStatus = dataBean.getCard_status();
            accountPercent.setText(dataBean.getCard_info().getTeam_name());
            if (dataBean.getCard_info().getTeam_privilege_type() != null) {
                cardType.setText(OrderLabelUtils.getMemberDiscountName(dataBean.getCard_info().getTeam_privilege_type()));
            }
            cardNo.setText(dataBean.getCard_number());
            if (dataBean.getCard_info().getDiscount() != null && !dataBean.getCard_info().getDiscount().equals("")) {
                // A dot goes after the first character of the discount, so "85" becomes "8.5" and
                // "9" becomes "9."; the check above keeps an empty string from reaching insert.
                StringBuffer stringBuffer = new StringBuffer(dataBean.getCard_info().getDiscount());
                stringBuffer.insert(1, ".");
                numPer.setText(stringBuffer.toString());
            }
        }
        consumeView.setText(dataBean.consume_amount);

        // "0" shows the normal label in green with the button offering to freeze; "1" shows frozen
        // in pink with the button offering to restore; "2" shows frozen but leaves the button text
        // as it was; "3" shows the blacklist label and keeps the previous colour.
        if (status.equals("0")) {
            statusView.setText("正常");
            freezeButton.setText("冻结");
            statusView.setTextColor(Color.parseColor("#7FCA90"));
        }
        if (status.equals("1")) {
            statusView.setText("冻结");
            freezeButton.setText("正常");
            statusView.setTextColor(Color.parseColor("#FF4081"));
        }
        if (status.equals("2")) {
            statusView.setText("冻结");

            statusView.setTextColor(Color.parseColor("#FF4081"));
        }
        if (status.equals("3")) {
            statusView.setText("黑名单");
        }
    }

    /**
     * Each request writes the shared time field and uses it for both the "time" and the "sign"
     * values, so the signature matches the sent time. The reply is handled off the main thread; a
     * network failure or any exception while reading or parsing both end as message 1.
     */
    private void requestDetail(String vipId) {
        time = "" + System.currentTimeMillis();
        HttpUtils.postAsync("https://api.shop.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.member.info.get")
                .add("id", vipId)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", time)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.member.info.get", time))
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String json = response.body().string();
                    Log.e("VIPDetailActivity.class", json);
                    parseDetail(json);

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }

            }
        });
    }

    /**
     * Run after initView has found both views. Both get the click listener whatever their
     * visibility, and fillDetail makes sure only one of them is visible.
     */
    private void bindCardListeners(){
        addCardIcon.setOnClickListener(this);
        cardDetailLayout.setOnClickListener(this);
    }



    /**
     * Code "1" stores the data before sending message 2. "-3001" is treated as an expired session.
     * Any other code shows the server's info text after a one-second delay. A Gson failure or
     * missing code throws into the caller's catch and becomes message 1.
     */
    private void parseDetail(String json) {
        Gson gson = new Gson();
        VipDetailBean bean = gson.fromJson(json, VipDetailBean.class);

        if (bean.code.equals("1")) {
            vipData = bean.getData();
            handler.sendEmptyMessage(2);

        } else if (bean.getCode().equals("-3001")) {

            errorInfo = bean.getInfo();
            handler.sendEmptyMessage(7);

        } else {
            Message msg = handler.obtainMessage();
            msg.obj = bean.getInfo();
            msg.what = 3;
            handler.sendMessageDelayed(msg, 1000);
        }
    }


    private void toggleVipStatus() {
        // Flips "1" to "0" and "0" to "1"; any other value is sent unchanged. For example,
        // vipState "1" sends is_vip "0".
        String targetState = vipState;
        if (vipState.equals("1")) {
            targetState = "0";
        } else if (vipState.equals("0")) {
            targetState = "1";
        }

        time = "" + System.currentTimeMillis();
        Log.i("******************", "输入" + targetState);
        HttpUtils.postAsync("https://api.shop.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.member.vip.status.update")
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", time)
                .add("version", "1.0")
                .add("id", vipId)
                .add("is_vip", targetState)
                .add("sign", Md5Utils.sign("ixvetor.member.vip.status.update", time))
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(6);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String json = response.body().string();
                    parseVipUpdate(json);

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(6);
                }

            }
        });
    }

    /**
     * On success the server's is_vip goes to message 5. Any code other than "1" or "-3001" shows a
     * fixed failure toast through message 6, and the server's info text is not used.
     */
    private void parseVipUpdate(String json) {
        Gson gson = new Gson();
        UpdateVipBean bean = gson.fromJson(json, UpdateVipBean.class);
        String is_vip = bean.getIs_vip();
        Message msg = handler.obtainMessage();
        if (bean.getCode().equals("1")) {
            msg.obj = is_vip;
            msg.what = 5;
            handler.sendMessage(msg);
        } else if (bean.getCode().equals("-3001")) {

            errorInfo = bean.getInfo();
            handler.sendEmptyMessage(7);


        } else {
            msg.what = 6;
            handler.sendMessage(msg);
        }
    }

    /**
     * The dialog is created lazily, and dismissLoading sets it to null, so each showLoading after
     * a reply builds a new one.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }


    /**
     * The status argument hides the field of the same name: it is the target value to send, while
     * the field keeps the last value read from the server.
     */
    private void updateStatus(String status) {
        time = "" + System.currentTimeMillis();
        HttpUtils.postAsync("https://api.shop.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.member.status.update")
                .add("id", vipId)
                .add("status", status)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", time)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.member.status.update", time))
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Failures here reuse code 1, so the user sees the same network-error toast as for
                // the detail request.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String json = response.body().string();
                    Log.e("VIPDetailActivity.class", json);
                    parseStatusUpdate(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }

            }
        });
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Success sends message 4, which fetches the detail again; other codes follow the same split
     * as parseDetail, including the one-second delay before the info text is shown.
     */
    private void parseStatusUpdate(String json) {
        Gson gson = new Gson();
        JsonBean json1 = gson.fromJson(json, JsonBean.class);
        if (json1.code.equals("1")) {
            handler.sendEmptyMessage(4);

        } else if (json1.code.equals("-3001")) {

            errorInfo = json1.info;
            handler.sendEmptyMessage(7);

        } else {
            Message msg = handler.obtainMessage();
            msg.obj = json1.info;
            msg.what = 3;
            handler.sendMessageDelayed(msg, 1000);
        }
    }

    /**
     * Puts the same result as the back arrow and the title button, and sets it before
     * super.onBackPressed finishes the activity, so the caller receives it.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("mName", vipName);
        setResult(20, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The basic-info screen gets memberId and the pay-password flag from the detail reply,
            // not the id the screen was launched with.
            case R.id.name:
                //基本信息

                extras.putString("name", vipName);
                extras.putString("phone", phone);
                extras.putString("id", memberId);
                extras.putString("pwd",payPassword);
                Jump.toActivity(this, BaseInfoActivity.class, extras);
                break;

            case R.id.add_card:
                //若状态为0，点击跳转至新增会员卡页
                extras.putString("name", vipName);
                extras.putString("phone", phone);
                extras.putString("vipId", memberId);
                Jump.toActivity(this, VipCardActivity.class, extras);
                break;

            case R.id.ll_card_detail:
                //跳转至会员卡详情页

                extras.putString("name", vipName);
                extras.putString("phone", phone);
                extras.putString("vipId", memberId);
                // Card number and team name are read back from the views that fillDetail set, so
                // they are empty if no card detail has been shown.
                extras.putString("cardNo", cardNo.getText().toString().trim());
                extras.putString("teamName", accountPercent.getText().toString().trim());
                extras.putString("card_status", cardStatus);
                Jump.toActivity(this, VipCardActivity.class, extras);

                break;

            // The record screens receive vipId, the id from the launching intent, under the same
            // "ID" key this activity reads.
            case R.id.rl_consume_record:
                //消费记录
                Intent intent4 = new Intent(this, VipConsumeActivity.class);
                intent4.putExtra("ID", vipId);

                startActivity(intent4);

                break;
            case R.id.rl_recharge_record:
                //充值记录
                Intent intent5 = new Intent(this, VipRechargeActivity.class);
                intent5.putExtra("ID", vipId);

                startActivity(intent5);
                break;
            case R.id.rl_integration_record:
                //积分
                Intent intent6 = new Intent(this, PresentIntegralActivity.class);
                intent6.putExtra("ID", vipId);

                startActivity(intent6);
                break;

            case R.id.btn_recharge:
                Intent intent1 = new Intent(this, RechargeActivity.class);
                intent1.putExtra("ID", vipId);
                startActivity(intent1);
                break;
            case R.id.btn_add_collectin:
                Intent intent2 = new Intent(this, ScoreAddActivity.class);
                intent2.putExtra("ID", vipId);
                startActivity(intent2);
                break;
            // This button carries the VIP revoke or upgrade label, so it opens the VIP confirm
            // (type 1) rather than anything about refunds.
            case R.id.btn_refund:
                //弹出提示框点击确定
                showConfirmDialog(1);

                break;
            case R.id.btn_freeze:
                showConfirmDialog(2);
                break;

            // The title button area returns the same result as the back arrow and then closes the
            // screen.
            case R.id.title_btn_layout:
                Intent intent3 = new Intent();
                intent3.putExtra("position", position);
                intent3.putExtra("mName", vipName);
                setResult(20, intent3);
                finish();
                break;


        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vipdetail);
        // Views must be found in initView before bindCardListeners sets listeners on the card
        // views.
        initView();
        bindCardListeners();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches the detail each time the screen comes back, so balance, score, card and status
        // reflect changes made in the screens opened from here.
        if (vipId != null) {
            requestDetail(vipId);
        }

    }
}

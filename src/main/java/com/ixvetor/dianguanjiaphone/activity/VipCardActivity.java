/*
 * Lets staff add or edit a member's card and switch its reported-lost state, using three form
 * posts to one endpoint. onCreate runs initViews, which fills the screen from intent extras and
 * switches to edit mode when a card number and team name arrive. It then runs initData, which
 * reads the shop id and token and starts the team-list request. Each OkHttp callback parses its
 * JSON off the main thread, stores any result in fields and posts a numbered message to the
 * handler, which closes the loading dialog and updates the views. initViews must run first because
 * the team-list reply reads mode and the team name on screen.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.lib.WheelView;
import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.BaseBean;
import com.ixvetor.dianguanjiaphone.bean.VipGrouPManagerBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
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

/**
 * 修改会员卡
 */

public class VipCardActivity extends BaseActivity implements View.OnClickListener {

        private LinearLayout titleBtnLayout;
        private TextView titleView;
        private TextView nameView;
        private TextView phoneView;
        private EditText cardNumEdit;
        private EditText pwdEdit;
        private EditText rePwdEdit;
        private TextView typeView;
        private LinearLayout typeLayout;
        private TextView saveView;
        private TextView lossView;
        /**
         * Timestamp of the latest request. Each request builder rewrites it, then sends it as the
         * time field and passes it into the signature.
         */
        private String time;
        private SharedPreferences prefs;
        private LoadingDialog loadingDialog;
        private String token;
        private List<String> teamNames;
        private com.bigkoo.pickerview.OptionsPickerView teamPicker;
        /**
         * Member id from the intent, sent as mem_id by both the card and loss requests; it is
         * empty when the extra is missing.
         */
        private String vipId;
        /**
         * Id of the chosen team, sent with the card. It stays empty until the team list arrives
         * and a name is resolved, so a save before then posts an empty team_id.
         */
        private String teamId = "";
        /**
         * 1 means adding a card and 2 means editing one. initViews sets it to 2, and message 5
         * reads it to choose how teamId is picked.
         */
        private int mode = 1;
        private String shopId;
        private String cardStatus;
        /**
         * Team list from the last successful reply. It is written on the network thread before
         * message 5 is posted, and teamNames holds its names in the same order.
         */
        private List<VipGrouPManagerBean.DataBean> teams;
        //请求异常
        private String errorInfo;
        //挂失与取消挂失
        private String lossMethod;


        /**
         * Binds the views and, when extras exist, fills in name and phone and hides the loss
         * button. Edit mode starts only when both cardNo and teamName are present: it prefills
         * those fields and shows the button with the action that matches card_status.
         */
        private void initViews() {
            titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
            titleView = (TextView) findViewById(R.id.tv_title);
            nameView = (TextView) findViewById(R.id.et_name);
            phoneView = (TextView) findViewById(R.id.et_phone);
            cardNumEdit = (EditText) findViewById(R.id.tv_vip_card_num);
            pwdEdit = (EditText) findViewById(R.id.et_pwd);
            rePwdEdit = (EditText) findViewById(R.id.et_re_pwd);
            typeView = (TextView) findViewById(R.id.tv_type);
            typeLayout = (LinearLayout) findViewById(R.id.ll_type);
            saveView = (TextView) findViewById(R.id.tv_save);
            lossView = (TextView) findViewById(R.id.tv_loss);
            if (getIntent().getExtras() != null) {
                Bundle bundle = getIntent().getExtras();
                String name = bundle.getString("name", "");
                String phone = bundle.getString("phone", "");
                vipId = bundle.getString("vipId", "");
                nameView.setText("" + name);
                phoneView.setText("" + phone);
                lossView.setVisibility(View.GONE);
                //表示为编辑状态
                if (bundle.getString("cardNo") != null && bundle.getString("teamName") != null) {
                    String cardNo = bundle.getString("cardNo");
                    String teamName = bundle.getString("teamName");
                    cardNumEdit.setText("" + cardNo);
                    typeView.setText("" + teamName);
                    mode = 2;
                    lossView.setVisibility(View.VISIBLE);
                    cardStatus = bundle.getString("card_status");
                    // A status other than "1" or "-1" leaves lossMethod null, so the visible
                    // button does nothing when clicked.
                    if (cardStatus.equals("1")) {
                        lossView.setText("挂 失");
                        lossMethod = "loss";
                        cardNumEdit.setEnabled(false);
                    } else if (cardStatus.equals("-1")) {
                        lossMethod = "cancel";
                        lossView.setText("取消挂失");
                        cardNumEdit.setEnabled(true);
                    }
                }
            }
            titleView.setText("会员卡");
        }

        /**
         * Maps the save reply to a handler message. Code "1" posts 2, which closes the screen;
         * "-3001" stores the server text and posts 4, which forces a logout; any other code posts
         * 3. A parse exception propagates to onResponse, which posts 1.
         */
        private void handleCardResponse(String json) {
            Gson gson = new Gson();
            BaseBean baseBean = gson.fromJson(json, BaseBean.class);
            if (baseBean.getCode().equals("1")) {
                handler.sendEmptyMessage(2);
            } else if (baseBean.getCode().equals("-3001")) {
                errorInfo = baseBean.getInfo();
                handler.sendEmptyMessage(4);
            } else {
                handler.sendEmptyMessage(3);
            }

        }

        /**
         * Compares the touch point, in window coordinates, with the focused EditText's bounds from
         * getLocationInWindow. For a field at (40, 200) sized 300 by 60, a touch at (100, 230) is
         * inside and returns false, while (100, 300) returns true. The comparisons are strict, so
         * a touch exactly on an edge counts as outside. A null view or a focused view that is not
         * an EditText returns false, so the keyboard is left alone.
         */
        private boolean isTouchOutsideEditText(View v, MotionEvent event) {
            if ((v != null) && (v instanceof EditText)) {
                int[] l = {0, 0};
                v.getLocationInWindow(l);
                int left = l[0],
                        top = l[1],
                        bottom = top + v.getHeight(),
                        right = left + v.getWidth();
                return !(event.getX() > left && event.getX() < right
                        && event.getY() > top && event.getY() < bottom);
            }
            // If no view or not an EditText has focus
            return false;
        }

        /**
         * Reads the shop id and token before loadTeamList because the request sends them. The
         * loading dialog is closed by whichever handler message the reply produces.
         */
        private void initData() {
            teamNames = new ArrayList<>();
            prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
            shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
            token = SharedPrefsUtils.getString(prefs, "TOKEN");
            loadTeamList();
            showLoading();
        }

        /**
         * Uses only code and info from the loss reply. "1" posts 7, which flips the button to the
         * opposite action; "-3001" posts 4; other codes post 8.
         */
        private void handleLossResponse(String json) {
            Gson gson = new Gson();
            VipGrouPManagerBean vipGrouPManagerBean = gson.fromJson(json, VipGrouPManagerBean.class);
            if (vipGrouPManagerBean.getCode().equals("1")) {
                handler.sendEmptyMessage(7);
            } else if (vipGrouPManagerBean.getCode().equals("-3001")) {
                errorInfo = vipGrouPManagerBean.getInfo();
                handler.sendEmptyMessage(4);
            } else {
                handler.sendEmptyMessage(8);
            }
        }

        private void bindClickListeners() {
            titleBtnLayout.setOnClickListener(this);
            typeLayout.setOnClickListener(this);
            saveView.setOnClickListener(this);
            lossView.setOnClickListener(this);
        }

        /**
         * On code "1" it stores the list in teams before posting 5, so the handler sees it.
         * "-3001" posts 4 and other codes post 6, leaving teams and teamNames unchanged.
         */
        private void handleTeamListResponse(String json) {
            Gson gson = new Gson();
            VipGrouPManagerBean vipGrouPManagerBean = gson.fromJson(json, VipGrouPManagerBean.class);
            if (vipGrouPManagerBean.getCode().equals("1")) {
                teams = vipGrouPManagerBean.getData();
                handler.sendEmptyMessage(5);
            } else if (vipGrouPManagerBean.getCode().equals("-3001")) {
                errorInfo = vipGrouPManagerBean.getInfo();
                handler.sendEmptyMessage(4);
            } else {
                handler.sendEmptyMessage(6);
            }
        }

        /**
         * 修改或者新增会员卡信息
         */
        private void submitCardInfo() {
            // The same time value is sent in the form and passed with the job name to
            // Md5Utils.sign, so both are taken from this single call.
            time = "" + System.currentTimeMillis();
            // The card number is sent as typed, without trimming, while the password is trimmed.
            HttpUtils.postAsync("https://api.shop.example/index/index", new FormEncodingBuilder()
                            .add("job", "ixvetor.member.set.vipcard")
                            .add("sign", Md5Utils.sign("ixvetor.member.set.vipcard", time))
                            .add("appid", "YOUR_APP_ID")
                            .add("access_token", token)
                            .add("version", "1.0")
                            .add("time", time)
                            .add("shop_id", shopId)
                            .add("card_number", cardNumEdit.getText().toString().toString())
                            .add("team_id", teamId)
                            .add("mem_id", vipId)
                            .add("card_password", pwdEdit.getText().toString().trim())
                            .build(),
                    new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            // A connection failure posts 1, which closes the dialog and shows the
                            // network-error toast.
                            handler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onResponse(Response response) {
                            // Reading the body or parsing the JSON can throw, and either case is
                            // reported as message 1, the same as a network failure.
                            try {
                                String json = response.body().string();
                                handleCardResponse(json);

                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(1);
                            }
                        }

                    });
        }

        /**
         * Built while the activity is constructed on the main thread, so it handles messages on
         * the main looper. Every view change caused by a network reply goes through here, and
         * every case closes the loading dialog first.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        dismissLoading();
                        ToastUtils.showNetworkError(VipCardActivity.this);
                        break;
                    case 2:
                        dismissLoading();
                        finish();
                        Toast.makeText(VipCardActivity.this, "操作成功", Toast.LENGTH_LONG).show();
                        break;
                    case 3:
                        dismissLoading();
                        Toast.makeText(VipCardActivity.this, "操作失败", Toast.LENGTH_LONG).show();
                        break;
                    // Code -3001 clears the stored token, auto-login flag, credentials and shop
                    // entries. It then opens LoginActivity with the flag true and shows the
                    // server's message from errorInfo.
                    case 4:
                        dismissLoading();
                        SharedPrefsUtils.putString(prefs, "TOKEN", "");
                        SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", false);
                        SharedPrefsUtils.putString(prefs, "USERNAME", "");
                        SharedPrefsUtils.putString(prefs, "PASSWORD", "");
                        SharedPrefsUtils.putString(prefs, "SHOPID", "");
                        SharedPrefsUtils.putString(prefs, "SHOPNAME", "");
                        Jump.toActivity(VipCardActivity.this, LoginActivity.class, true);
                        Toast.makeText(VipCardActivity.this, errorInfo, Toast.LENGTH_LONG).show();
                        break;
                    case 5:
                        dismissLoading();
                        // In add mode the first team becomes the default. In edit mode, the team
                        // whose name equals the text on screen sets teamId, and if names repeat
                        // the last match wins. If no name matches, teamId stays empty.
                        if (mode == 1) {
                            if (teams != null && teams.size() > 0) {
                                teamId = teams.get(0).getId();
                                typeView.setText(teams.get(0).getTeam_name());
                                for (int i = 0; i < teams.size(); i++) {
                                    // teamNames is filled in the same order as teams, so one
                                    // picker index points to the same position in both lists.
                                    teamNames.add(i, teams.get(i).getTeam_name());
                                }
                            }
                        } else {
                            if (teams != null && teams.size() > 0) {
                                for (int i = 0; i < teams.size(); i++) {
                                    teamNames.add(i, teams.get(i).getTeam_name());
                                    if (typeView.getText().toString().trim().equals(teams.get(i).getTeam_name())) {
                                        teamId = teams.get(i).getId();
                                    }

                                }
                            }
                        }
                        break;
                    case 6:
                        dismissLoading();
                        Toast.makeText(VipCardActivity.this, "获取会员卡类型列表失败", Toast.LENGTH_LONG).show();
                        break;
                    case 7:
                        dismissLoading();
                        Toast.makeText(VipCardActivity.this, "操作成功", Toast.LENGTH_LONG).show();
                        // A successful cancel means the card is active again, so the button
                        // switches to report-lost and the card number is locked. A successful loss
                        // does the reverse and unlocks the number for editing.
                        if (lossMethod.equals("cancel")) {
                            lossView.setText("挂 失");
                            lossMethod = "loss";
                            cardNumEdit.setEnabled(false);
                        } else {
                            lossView.setText("取消挂失");
                            lossMethod = "cancel";
                            cardNumEdit.setEnabled(true);
                        }
                        break;
                    case 8:
                        dismissLoading();
                        Toast.makeText(VipCardActivity.this, "操作失败", Toast.LENGTH_LONG).show();

                        break;
                }
            }
        };

        /**
         * 显示会员类型选择器
         */
        private void showTeamPicker() {
            // A new picker is built on each tap from the current teamNames. Before the team list
            // arrives that list is empty, and a selection returns early.
            teamPicker = new com.bigkoo.pickerview.OptionsPickerView.Builder(this, new com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener() {

                //选择器完成时回调函数
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // options1 is the wheel index into teamNames. teamId is then looked up by name
                    // in teams, so duplicate names resolve to the last matching team.
                    if (teamNames.isEmpty()) return;
                    typeView.setText(teamNames.get(options1));
                    for (int i = 0; i < teams.size(); i++) {
                        if (teamNames.get(options1).equals(teams.get(i).getTeam_name())) {
                            teamId = teams.get(i).getId();
                        }
                    }
                }
            }).setLayoutRes(R.layout.pickerview_custom_options, new com.bigkoo.pickerview.listener.CustomListener() {

                @Override
                public void customLayout(View v) {
                    TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancle);
                    TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                    tvConfirm.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // returnData passes the current wheel position to onOptionsSelect
                            // above. Cancel only closes the picker and keeps the previous
                            // selection.
                            teamPicker.returnData();
                        }
                    });

                    tvCancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            teamPicker.dismiss();
                        }
                    });

                }
            }).setDividerColor(Color.parseColor("#EC3F53")).setDividerType(WheelView.DividerType.FILL)
                    .build();
            teamPicker.setPicker(teamNames);
            teamPicker.show();
        }

        /**
         * 挂失与解挂失
         */
        private void reportCardLoss() {
            // Sends lossMethod as the method field. The request therefore reports a loss or
            // cancels one according to the button state set in initViews or after the last
            // success.
            time = "" + System.currentTimeMillis();
            HttpUtils.postAsync("https://api.shop.example/index/index", new FormEncodingBuilder()
                            .add("appid", "YOUR_APP_ID")
                            .add("access_token", token)
                            .add("time", time)
                            .add("version", "1.0")
                            .add("shop_id", shopId)
                            .add("mem_id", vipId)
                            .add("method", lossMethod)
                            .add("job", "ixvetor.member.vipcard.loss")
                            .add("sign", Md5Utils.sign("ixvetor.member.vipcard.loss", time))
                            .build(),
                    new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            handler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onResponse(Response response) {
                            try {
                                String json = response.body().string();
                                handleLossResponse(json);
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(1);
                            }
                        }

                    });
        }


        /**
         * 加载分组列表
         */
        private void loadTeamList() {
            // Called once from initData; its reply fills teams and teamNames through message 5.
            time = "" + System.currentTimeMillis();
            HttpUtils.postAsync("https://api.shop.example/index/index", new FormEncodingBuilder()
                            .add("job", "ixvetor.member.vip.team.list.get")
                            .add("appid", "YOUR_APP_ID")
                            .add("access_token", token)
                            .add("time", time)
                            .add("version", "1.0")
                            .add("shop_id", shopId)
                            .add("sign", Md5Utils.sign("ixvetor.member.vip.team.list.get", time))
                            .build(),
                    new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            handler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onResponse(Response response) {
                            try {
                                String json = response.body().string();
                                handleTeamListResponse(json);
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(1);
                            }
                        }

                    });
        }

        /**
         * Creates a dialog only when none is held, so repeated calls reuse one dialog until
         * dismissLoading drops it.
         */
        private void showLoading() {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.create(this);
                loadingDialog.setMessage("加载中……");
            }
            loadingDialog.show();
        }

        /**
         * Nulls the field after dismissing. The next showLoading then builds a fresh dialog, and
         * extra dismiss calls from later replies do nothing.
         */
        private void dismissLoading() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }


        /**
         * On ACTION_DOWN it hides the soft keyboard if the touch lands outside the focused
         * EditText, then dispatches normally. Other actions go to the window and then to
         * onTouchEvent, the same path Activity.dispatchTouchEvent takes for them.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (isTouchOutsideEditText(v, event)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // v cannot be null here, because isTouchOutsideEditText returns false for
                        // null.
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    }
                }
                return super.dispatchTouchEvent(event);
            }
            if (getWindow().superDispatchTouchEvent(event)) {
                return true;
            }
            return onTouchEvent(event);
        }

        @Override
        public void onClick(View v) {
            // Save only checks that the two trimmed password fields match. Both empty also passes
            // and sends an empty card_password, and the card number is not checked.
            switch (v.getId()) {
                case R.id.title_btn_layout:
                    finish();
                    break;
                case R.id.tv_save:
                    String cardNum = cardNumEdit.getText().toString().trim();
                    String pwd = pwdEdit.getText().toString().trim();
                    String rePwd = rePwdEdit.getText().toString().trim();
                    //两次均未填
                    if (pwd.equals("") && rePwd.equals("")) {
                        showLoading();
                        submitCardInfo();
                    } else if (pwd.equals(rePwd)) {
                        showLoading();
                        submitCardInfo();
                    } else {
                        Toast.makeText(VipCardActivity.this, "您两次输入的密码不一致，请确认", Toast.LENGTH_SHORT).show();
                    }

                    break;
                case R.id.ll_type:
                    showTeamPicker();
                    break;
                case R.id.tv_loss:
                    // lossMethod is null in add mode or for an unknown status, so no request is
                    // sent.
                    if (lossMethod == null) {
                        break;
                    }
                    showLoading();
                    reportCardLoss();
                    break;
            }
        }

        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            MyApplication.getInstance().addActivity(this);
            setContentView(R.layout.activity_vip_card);
            initViews();
            initData();
            bindClickListeners();
        }
    }

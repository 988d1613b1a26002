/*
 * Creates a new shop member from a name and phone number, then attaches a member card with card
 * number, member group and optional password. On start it fetches the group list for the group
 * picker. Saving posts an add-member request; only after its response supplies the member id does
 * a second request set the card, because that request needs the id. Each network callback parses
 * its JSON off the UI thread, stores results in shared fields such as memId, TeamList and
 * errorInfo, and sends a numbered message to the handler, which does all UI work.
 */
package com.ixvetor.dianguanjiaphone.activity;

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
import com.ixvetor.dianguanjiaphone.utils.PhoneValidator;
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

public class VipBuildActivity extends BaseActivity implements View.OnClickListener{

    private TextView titleView;
    /**
     * Group list from the last successful team-list response; read by the picker callback to turn
     * a chosen name back into a group id.
     */
    List<VipGrouPManagerBean.DataBean> TeamList;
    private LinearLayout titleBtnLayout;
    private SharedPreferences sharedPreferences;
    private String shopId;
    private String token;
    private String timestamp;
    private EditText nameEdit;
    private EditText phoneEdit;
    private LinearLayout typeLayout;
    private TextView typeView;
    private com.bigkoo.pickerview.OptionsPickerView pickerView;
    private List<String> teamNames;
    /**
     * Stays empty until a group is picked in the wheel, and is sent as team_id as it stands.
     */
    private String teamId="";
    /**
     * Written on the network thread just before messages 3, 4 or 8 are sent, so the handler shows
     * the server's own text.
     */
    private String errorInfo;
    /**
     * Set from the add-member response and then used both as mem_id in the card request and as the
     * "ID" extra for the detail screen.
     */
    private String memId="";
    private TextView saveView;
    private EditText priceEdit;
    private EditText cardNumEdit;
    private EditText pwdEdit;
    private EditText rePwdEdit;
    Bundle bundle =new Bundle();
    private LoadingDialog loadingDialog;

    /**
     * A no-argument Handler binds to the thread that creates it, here the main thread during
     * activity construction, so every case below can touch views safely.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 1 comes from any of the three requests, on transport failure or on any
                // exception while reading or parsing the body.
                case 1://网络异常
                    dismissLoading();
                    ToastUtils.showNetworkError(VipBuildActivity.this);
                    break;
                // Card set succeeded: this screen is closed and the new member's detail screen is
                // opened with memId.
                case 2:
                    dismissLoading();
                    finish();

                    Toast.makeText(VipBuildActivity.this, "操作成功",Toast.LENGTH_LONG).show();
                    bundle.putString("ID", memId);
                    Jump.toActivity(VipBuildActivity.this, VIPDetailActivity.class, bundle);

                    break;
                // Card set failed, but the member was already created by the first request, so the
                // detail screen is still opened after showing the server message.
                case 3:
                    dismissLoading();
                    finish();
                    Toast.makeText(VipBuildActivity.this,errorInfo,Toast.LENGTH_LONG).show();
                    bundle.putString("ID", memId);
                    Jump.toActivity(VipBuildActivity.this, VIPDetailActivity.class, bundle);

                    break;
                // Any response code -3001 ends up here: stored login data is cleared and the user
                // is sent to the login screen.
                case 4:
                    dismissLoading();

                    SharedPrefsUtils.putString(sharedPreferences, "TOKEN", "");

                    SharedPrefsUtils.putBoolean(sharedPreferences, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(sharedPreferences, "USERNAME", "");
                    SharedPrefsUtils.putString(sharedPreferences, "PASSWORD", "");
                    SharedPrefsUtils.putString(sharedPreferences, "SHOPID", "");
                    SharedPrefsUtils.putString(sharedPreferences, "SHOPNAME", "");
                    Jump.toActivity(VipBuildActivity.this, LoginActivity.class, true);
                    Toast.makeText(VipBuildActivity.this, errorInfo, Toast.LENGTH_LONG).show();

                    break;
                // Names are inserted at the same index as in TeamList, so picker position i and
                // TeamList entry i describe the same group.
                case 5:
                    dismissLoading();
                    if(TeamList!=null&&TeamList.size()>0) {
                        for (int i = 0; i < TeamList.size(); i++) {
                            teamNames.add(i, TeamList.get(i).getTeam_name());
                        }
                    }
                    break;
                // Reached only after a successful add; reads the password fields here because
                // EditText access must happen on the UI thread, not in the callback.
                case 7:
                    String password = pwdEdit.getText().toString().trim();
                    String rePassword = rePwdEdit.getText().toString().trim();
                    if (password.equals(rePassword)) {
                        setVipCard(password);
                    } else {
                        // On mismatch the card is still set with an empty password, so card number
                        // and group are kept while the typed password is dropped.
                        setVipCard("");
                        Toast.makeText(VipBuildActivity.this, "您输入的密码不一致，设置的密码无效", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Other error codes only show a toast; the user stays on this screen and can
                // retry.
                case 8:
                    dismissLoading();
                    Toast.makeText(VipBuildActivity.this, errorInfo, Toast.LENGTH_LONG).show();
                    break;

            }
        }
    };



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with the application-wide activity list.
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_vip_build);
        initViews();
        initData();
        bindListeners();

    }
    private void initViews() {
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView=(TextView)findViewById(R.id.tv_title);
        rePwdEdit=(EditText)findViewById(R.id.et_re_pwd);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        cardNumEdit = (EditText) findViewById(R.id.tv_vip_card_num);
        typeView=(TextView)findViewById(R.id.tv_type);
        typeLayout=(LinearLayout)findViewById(R.id.ll_type);
        phoneEdit=(EditText)findViewById(R.id.et_phone);
        nameEdit=(EditText)findViewById(R.id.et_name);
        saveView=(TextView)findViewById(R.id.tv_save);
        priceEdit=(EditText)findViewById(R.id.tv_price);
        teamNames=new ArrayList<>();
        titleView.setText("新建会员");
    }
    private void initData() {
        sharedPreferences = SharedPrefsUtils.getPrefs(getApplicationContext());
        //获取shopId和token
        shopId=SharedPrefsUtils.getString(sharedPreferences, "SHOPID");
        token=SharedPrefsUtils.getString(sharedPreferences, "TOKEN");

        // Showing the dialog right after starting the request is fine: its result reaches the
        // handler on the main thread, which is busy in onCreate, so dismissLoading cannot run
        // before showLoading.
        requestTeamList();
        showLoading();

    }

    /**
     * True only when the focused view is an EditText and the touch lies outside its window bounds.
     * Example: left 100, width 200 gives right 300; x 150 is inside, while x 100 or 300 counts as
     * outside because the checks are strict.
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v != null && v instanceof EditText) {
            int[] leftTop = { 0, 0 };
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only a finger-down can hide the keyboard; the event is then dispatched normally, so the
        // tapped view still receives it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v is non-null here, since isTouchOutsideEditText returns true only for a
                    // non-null EditText.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // Other actions go to the window first and fall back to the activity's own onTouchEvent
        // when no view consumes them.
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    private void bindListeners() {
        titleBtnLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        saveView.setOnClickListener(this);
    }
    /**
     * A new picker is built on every tap from the current teamNames, so if the group list has not
     * arrived yet the wheel is empty.
     */
    private void showTeamPicker() {
        pickerView = new com.bigkoo.pickerview.OptionsPickerView.Builder(VipBuildActivity.this, new com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //检索当前选中的会员组
                if (teamNames.isEmpty()) return;
                typeView.setText(teamNames.get(options1));


                //检索当前选中的会员组的id
                for (int i=0;i<TeamList.size();i++){
                    if (teamNames.get(options1).equals(TeamList.get(i).getTeam_name())){
                        teamId=TeamList.get(i).getId();
                    }
                }

            }
        }).setLayoutRes(R.layout.pickerview_custom_options, new com.bigkoo.pickerview.listener.CustomListener() {
            @Override
            public void customLayout(View v) {
                final TextView tvCancle = (TextView) v.findViewById(R.id.tv_cancle);
                final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_confirm);
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData makes the library call onOptionsSelect with the current wheel
                        // positions.
                        pickerView.returnData();

                    }
                });
                tvCancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pickerView.dismiss();
                    }
                });
            }
        }).setDividerColor(Color.parseColor("#EC3F53")).setDividerType(WheelView.DividerType.FILL).build();
        pickerView.setPicker(teamNames);
        pickerView.show();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_layout:
                finish();
                break;
            case R.id.ll_type:

                showTeamPicker();
                break;
            // Name must be non-empty after trimming; phone must be exactly 11 characters and pass
            // PhoneValidator, otherwise a toast is shown and nothing is sent.
            case R.id.tv_save:
                String name=nameEdit.getText().toString().trim();
                String phone=phoneEdit.getText().toString().trim();
                if (!name.equals("")){
                    if (phone.length()!=11|| PhoneValidator.isValidPhone(phone)==false){
                        Toast.makeText(this,"请输入正确手机号",Toast.LENGTH_SHORT).show();
                    }else {
                        addMember(name,phone);
                    }
                }else {
                    Toast.makeText(this,"请输入会员名",Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }
    /**
     * 添加会员
     */
    private void addMember(String name,String mobile){
        // The same timestamp string is sent as time and fed into the sign, so both fields must
        // come from this one value.
        timestamp = "" + System.currentTimeMillis();
        HttpUtils.postAsync("https://api.shopadmin.example/index/index",
                new FormEncodingBuilder()
                        .add("job", "ixvetor.member.add")
                        .add("sign", Md5Utils.sign("ixvetor.member.add",timestamp))
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token",token)
                        .add("version","1.0")
                        .add("time",timestamp)
                        .add("shop_id",shopId)
                        .add("name",name)
                        .add("mobile",mobile)

                        .build(),
                new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(Response response) {
                        try {
                            String str = response.body().string();
                            handleAddResponse(str);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(1);
                        }
                    }
                });
    }

    private void handleAddResponse(String str) {
        Gson gson = new Gson();
        // A code of "1" means success; the member id returned here is what the card request needs.
        BaseBean baseBean = gson.fromJson(str, BaseBean.class);
        if(baseBean.getCode().equals("1")){
            memId=baseBean.getMem_id();
            // Goes through message 7 instead of calling setVipCard directly, so the password
            // fields are read on the UI thread.
            handler.sendEmptyMessage(7);

        }else if (baseBean.getCode().equals("-3001")) {//token过期
            errorInfo = baseBean.getInfo();
            handler.sendEmptyMessage(4);
        } else {
            errorInfo = baseBean.getInfo();

            handler.sendEmptyMessage(8);
        }
    }
    /**
     * Sends the card number text, the picked group id (empty if none was chosen), memId from the
     * add step and the given password, which may be empty.
     */
    private void setVipCard(String password) {
        timestamp = "" + System.currentTimeMillis();
        HttpUtils.postAsync("https://api.shopadmin.example/index/index",
                new FormEncodingBuilder()
                        .add("job", "ixvetor.member.set.vipcard")
                        .add("sign", Md5Utils.sign("ixvetor.member.set.vipcard",timestamp))
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token",token)
                        .add("version","1.0")
                        .add("time",timestamp)
                        .add("shop_id",shopId)
                        .add("card_number",cardNumEdit.getText().toString().toString())
                        .add("team_id",teamId)
                        .add("mem_id",memId)
                        .add("card_password",password)
                        .build(),
                new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(Response response) {
                        try {
                            String str = response.body().string();

                            handleSetCardResponse(str);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(1);
                        }
                    }
                });
    }

    private void handleSetCardResponse(String str) {
        Gson gson = new Gson();
        BaseBean baseBean = gson.fromJson(str, BaseBean.class);
        // Success leads to message 2, -3001 to the logout path, and any other code to message 3,
        // which still opens the new member's details.
        if(baseBean.getCode().equals("1")){
            handler.sendEmptyMessage(2);
        }else if (baseBean.getCode().equals("-3001")) {//token过期
            errorInfo = baseBean.getInfo();
            handler.sendEmptyMessage(4);
        } else {
            errorInfo = baseBean.getInfo();

            handler.sendEmptyMessage(3);
        }
    }

    //请求获取会员组列表
    private void requestTeamList() {
        // Fetches the member groups for the shop; the result only fills teamNames and sets no
        // field on screen.
        timestamp = "" + System.currentTimeMillis();
        HttpUtils.postAsync("https://api.shopadmin.example/index/index",
                new FormEncodingBuilder()
                        .add("job", "ixvetor.member.vip.team.list.get")
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token",token)
                        .add("time",timestamp)
                        .add("version","1.0")
                        .add("shop_id",shopId)
                        .add("sign", Md5Utils.sign("ixvetor.member.vip.team.list.get",timestamp))
                        .build(),
                new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(Response response) {
                        try {
                            String str = response.body().string();

                            handleTeamListResponse(str);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(1);
                        }
                    }
                });
    }

    /**
     * On success TeamList is replaced and message 5 copies its names for the picker; failures
     * reuse the same logout and toast paths as the other requests.
     */
    private void handleTeamListResponse(String str) {
        Gson gson = new Gson();
        VipGrouPManagerBean teamBean=gson.fromJson(str, VipGrouPManagerBean.class);
        if (teamBean.getCode().equals("1")){
            TeamList=teamBean.getData();
            handler.sendEmptyMessage(5);
        } else if (teamBean.getCode().equals("-3001")) {//token过期
            errorInfo = teamBean.getInfo();
            handler.sendEmptyMessage(4);
        }else {
            errorInfo = teamBean.getInfo();
            handler.sendEmptyMessage(8);
        }
    }
    /***
     * 显示加载中dialog
     */
    private void showLoading() {
        // The dialog is created lazily and reused while it is showing.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    /***
     * 取消dialog
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Cleared after dismissing, so the next showLoading builds a fresh dialog and repeated
            // dismiss calls do nothing.
            loadingDialog = null;
        }
    }
}

/*
 * Creates a new member group or edits an existing one, with a name, a discount type, a
 * free-delivery choice and an optional discount rate. The screen starts in add mode. When the
 * starting intent carries extras, it switches to edit mode and fills the form from the passed
 * group. The two wheel pickers change only label texts; the save button turns those labels back
 * into the codes the server expects, then posts an add or modify request. Replies are parsed in
 * the callback and posted as numbered messages to handler, with message holding the server text.
 * Success closes the screen, and code -3001 clears the stored login and opens LoginActivity.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.lib.WheelView;
import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.VipBuildGroupBean;
import com.ixvetor.dianguanjiaphone.bean.VipGrouPManagerBean;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.OrderLabelUtils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

//新建会员分组类

public class BuildVipGroupActivity extends BaseActivity implements View.OnClickListener{

    //返回按钮
    private LinearLayout titleBtnLayout;
    /**
     * Row that opens the free-delivery picker. The chosen label is shown in statusText.
     */
    private LinearLayout statusLayout;
    //标题
    private TextView titleView;
    //选项
    private LinearLayout saveTypeLayout;
    //保存按钮
    private TextView saveButton;

    /**
     * Filled in initData from shared preferences and sent with every add or modify request.
     */
    private SharedPreferences preferences;
    private String shopId;
    private String token;
    //信息
    private String message;
    //请求时间
    private String requestTime;

    //输入组名称
    private EditText nameEdit;
    //优惠类型
    private List<String> saveTypeOptions;
    //免配送费选项
    private List<String> freeExpressOptions;
    /**
     * Rebuilt on each showOptionPicker call. It is kept as a field so the custom layout's buttons
     * can reach the instance that is currently showing.
     */
    private com.bigkoo.pickerview.OptionsPickerView pickerView;
    private TextView saveTypeText;
    private TextView statusText;
    private EditText percentEdit;
    /**
     * Visible only while the discount type is 整单折扣. percentEdit inside it holds the discount rate.
     */
    private RelativeLayout discountLayout;
    /**
     * Set only in edit mode, from the intent extras.
     */
    private VipGrouPManagerBean.DataBean groupData;

    /**
     * Codes sent to the server. Privilege type is 0 for no discount, 1 for whole-order discount
     * and 2 for member price; free express is 0 or 1. onClick recomputes both from the label texts
     * on every save.
     */
    private String privilegeType="0";
    private String isFreeExpress="0";
    /**
     * Stays empty in add mode. In edit mode it holds the group id that is sent as team_id.
     */
    private String teamId="";
    //模式  1. 添加分组 2.修改分组
    private int mode=1;

    private void initViews(){
        titleBtnLayout=(LinearLayout)findViewById(R.id.title_btn_layout);
        titleView=(TextView)findViewById(R.id.tv_title);
        nameEdit=(EditText)findViewById(R.id.et_name);
        saveButton=(TextView)findViewById(R.id.btn_save);
        saveTypeText=(TextView)findViewById(R.id.save_type);
        saveTypeLayout=(LinearLayout)findViewById(R.id.ll_save_type);
        statusLayout=(LinearLayout)findViewById(R.id.ll_status);
        percentEdit=(EditText)findViewById(R.id.et_percent);
        discountLayout=(RelativeLayout)findViewById(R.id.rl_disCount);
        // Hidden by default. Edit mode shows it again when the group's type is "1".
        discountLayout.setVisibility(View.GONE);
        statusText=(TextView) findViewById(R.id.tv_status);
        titleView.setText("新建分组");
        //优惠类型
        saveTypeOptions =new ArrayList<>();
        // The list index order matches privilege codes 0, 1 and 2. The saved code, however, is
        // derived from the selected text, not from the index.
        saveTypeOptions.add(0,"无优惠");
        saveTypeOptions.add(1,"整单折扣");
        saveTypeOptions.add(2,"会员价");

        freeExpressOptions=new ArrayList<>();
        freeExpressOptions.add(0,"不免配送费");
        freeExpressOptions.add(1,"免配送费");
        // Any non-null extras bundle switches to edit mode. The bundle must then hold a
        // VipGrouPManagerBean.DataBean under the key dataBean.
        if(getIntent().getExtras()!=null){
            titleView.setText("修改分组");
            groupData=(VipGrouPManagerBean.DataBean) getIntent().getExtras().getSerializable("dataBean");
            mode=2;
            nameEdit.setText(groupData.getTeam_name());
            // On save this label is matched against 整单折扣 and 会员价. It must equal one of the option
            // texts, or the type falls back to "0".
            saveTypeText.setText(OrderLabelUtils.getDiscountTypeName(groupData.getTeam_privilege_type()));
            privilegeType=groupData.getTeam_privilege_type();
            teamId=groupData.getId();
            // Uses the same two strings as freeExpressOptions, so the save step can map them back.
            // Any value other than "0" shows as free delivery.
            statusText.setText(groupData.getIs_free_express().equals("0")?"不免配送费":"免配送费");
            if(groupData.getTeam_privilege_type().equals("1")){
                discountLayout.setVisibility(View.VISIBLE);
                percentEdit.setText(groupData.getDiscount());
            }else{
                discountLayout.setVisibility(View.GONE);
            }
        }
    }

    //选项picker
    private void showOptionPicker(final int type){
        // type 1 picks the discount type, and any other value picks free delivery. A selection
        // only updates the label, plus the discount row's visibility for type 1.
        pickerView=new com.bigkoo.pickerview.OptionsPickerView.Builder(this, new com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                if(type==1)
                {
                    saveTypeText.setText(saveTypeOptions.get(options1));
                    // Visibility depends on the option text. Renaming 整单折扣 needs matching changes
                    // here, in initViews and in onClick.
                    if(saveTypeOptions.get(options1).equals("整单折扣")){
                        discountLayout.setVisibility(View.VISIBLE);
                    }else{
                        discountLayout.setVisibility(View.GONE);

                    }
                }
                else
                statusText.setText(freeExpressOptions.get(options1));
            }
        }).setLayoutRes(R.layout.pickerview_custom_options, new com.bigkoo.pickerview.listener.CustomListener() {
            @Override
            public void customLayout(View v) {
                // The custom layout replaces the picker's own buttons, so confirm and cancel must
                // be wired by hand here.
                final TextView cancle = (TextView) v.findViewById(R.id.tv_cancle);
                final TextView confirm=(TextView)v.findViewById(R.id.tv_confirm);
                View.OnClickListener listener=new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData passes the current wheel positions to the select listener
                        // above, which updates the label.
                        pickerView.returnData();
                    }
                };
                confirm.setOnClickListener(listener);
                cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickerView.dismiss();
                    }
                });
            }
        }).setDividerColor(Color.parseColor("#EC3F53")).setDividerType(WheelView.DividerType.FILL).build();

        // The wheel is filled with the list that matches type, so options1 in the listener indexes
        // that same list.
        if(type==1)
        pickerView.setPicker(saveTypeOptions);
        else
            pickerView.setPicker(freeExpressOptions);
        pickerView.show();
    }

    private void requestAddGroup(String name){
        // requestTime is a field shared by both requests. It is set just before building the form,
        // so time and sign get the same value.
        requestTime=""+System.currentTimeMillis();
        // privilegeType and isFreeExpress must already be set by onClick. The discount is read
        // from percentEdit whatever the type, so when the discount row is hidden it sends whatever
        // text is left in the field.
        HttpUtils.postAsync("https://api.shop-service.example/index/index", new FormEncodingBuilder()
                .add("job","ixvetor.member.vip.team.add")
                .add("appid", "YOUR_APP_ID")
                .add("access_token",token)
                .add("time",requestTime)
                .add("version","1.0")
                .add("shop_id",shopId)
                .add("team_name",name)
                .add("team_privilege_type",privilegeType)
                .add("is_free_express",isFreeExpress)
                .add("discount",percentEdit.getText().toString().trim())
                .add("sign",Md5Utils.sign("ixvetor.member.vip.team.add",requestTime))
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                try{
                    String json=response.body().string();
                    handleAddGroupResponse(json);
                }catch (Exception e){
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    //修改组请求
    private void requestModifyGroup(String name){
        // Same fields as the add request plus team_id, which comes from the group passed in edit
        // mode.
        requestTime=""+System.currentTimeMillis();
        HttpUtils.postAsync("https://api.shop-service.example/index/index", new FormEncodingBuilder()
                .add("job","ixvetor.member.vip.team.modify")
                .add("appid", "YOUR_APP_ID")
                .add("access_token",token)
                .add("time",requestTime)
                .add("version","1.0")
                .add("shop_id",shopId)
                .add("team_name",name)
                .add("team_id",teamId)
                .add("team_privilege_type",privilegeType)
                .add("is_free_express",isFreeExpress)
                .add("discount",percentEdit.getText().toString().trim())
                .add("sign",Md5Utils.sign("ixvetor.member.vip.team.modify",requestTime))
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                try{
                    String json=response.body().string();
                    handleModifyGroupResponse(json);
                }catch (Exception e){
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * The message numbers differ from those in BindMeiActivity: here 3 is the re-login path. The
     * handler binds to the looper of the thread that constructs the activity, so toasts and finish
     * run there.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Network failures only show a toast and keep the form as it is, so the user can
                // save again.
                case 0:
                    ToastUtils.showNetworkError(BuildVipGroupActivity.this);
                    break;
                case 1:
                    Toast.makeText(BuildVipGroupActivity.this,message,Toast.LENGTH_LONG).show();
                    break;
                // Used for both add and modify success. finish closes this screen.
                case 2:
                    Toast.makeText(BuildVipGroupActivity.this,"操作成功",Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case 3:
                    // Clears the token, saved credentials, shop id, shop name and auto-login flag,
                    // then opens LoginActivity.
                    SharedPrefsUtils.putString(preferences,"TOKEN","");
                    SharedPrefsUtils.putBoolean(preferences,"ISAUTOLOGIN",false);
                    SharedPrefsUtils.putString(preferences,"USERNAME","");
                    SharedPrefsUtils.putString(preferences,"PASSWORD","");
                    SharedPrefsUtils.putString(preferences,"SHOPID","");
                    SharedPrefsUtils.putString(preferences,"SHOPNAME","");
                    Jump.toActivity(BuildVipGroupActivity.this,LoginActivity.class,true);
                    Toast.makeText(BuildVipGroupActivity.this,message,Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    //处理添加组响应
    private void handleAddGroupResponse(String json){
        // Code "1" posts message 2, "-3001" posts message 3, and any other code posts message 1
        // with the server text. A null body or code throws, and onResponse catches that as message
        // 0.
        VipBuildGroupBean baseBean=new Gson().fromJson(json,VipBuildGroupBean.class);
        if(baseBean.getCode().equals("1")){
            handler.sendEmptyMessage(2);
        }else if(baseBean.getCode().equals("-3001")){
            message=baseBean.getInfo();
            handler.sendEmptyMessage(3);
        }else{
            message=baseBean.getInfo();
            handler.sendEmptyMessage(1);
        }
    }

    //处理修改组响应
    private void handleModifyGroupResponse(String json){
        // Same mapping as the add response, so both paths end on the same handler messages.
        VipBuildGroupBean baseBean=new Gson().fromJson(json,VipBuildGroupBean.class);
        if(baseBean.getCode().equals("1")){
            handler.sendEmptyMessage(2);
        }else if(baseBean.getCode().equals("-3001")){
            message=baseBean.getInfo();
            handler.sendEmptyMessage(3);
        }else{
            message=baseBean.getInfo();
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN checks whether to hide the keyboard. The event then goes through the
        // normal dispatch, so the touched view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (shouldHideKeyboard(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 其他事件交给窗口分发，未处理时交给onTouchEvent
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    private boolean shouldHideKeyboard(View v, MotionEvent event) {
        // Returns true only when the focused view is an EditText and the touch lies outside its
        // rectangle in the window.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // Example: a field at left 40, top 200, width 600 and height 100 gives right 640 and
            // bottom 300. A touch at (300, 250) is inside and keeps the keyboard; a touch at (300,
            // 320) is outside and hides it. The comparisons are strict, so a touch exactly on an
            // edge counts as outside.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        // No focus, or focus on a non-text view, never hides the keyboard.
        return false;
    }

    private void initData(){
        preferences= SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId= SharedPrefsUtils.getString(preferences,"SHOPID");
        token= SharedPrefsUtils.getString(preferences,"TOKEN");
    }


    private void setListeners(){
        titleBtnLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        saveTypeLayout.setOnClickListener(this);
        statusLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ll_save_type:
                showOptionPicker(1);
                break;
            case R.id.ll_status:
                showOptionPicker(2);
                break;
            case R.id.btn_save:
                // Labels are turned back into codes on every save, so the codes follow what the
                // user last picked or what edit mode filled in.
                String name=nameEdit.getText().toString().trim();
                String saveType=saveTypeText.getText().toString().trim();
                String status=statusText.getText().toString().trim();
                // Text other than 整单折扣 or 会员价, including a label that matches neither, maps to
                // "0".
                if(saveType.equals("整单折扣"))
                    privilegeType="1";
                else if(saveType.equals("会员价"))
                    privilegeType="2";
                else
                    privilegeType="0";

                if(status.equals("免配送费"))
                    isFreeExpress="1";
                else
                    isFreeExpress="0";

                // An empty or all-space name stops here and sends no request, though the codes
                // above are already updated.
                if(name.equals("")) {
                    Toast.makeText(this, "请输入分组名称", Toast.LENGTH_SHORT).show();
                    break;
                }
                // mode is 2 only when the intent carried extras; otherwise a new group is added.
                if(mode==1)
                    requestAddGroup(name);
                else
                    requestModifyGroup(name);
                break;
            case R.id.title_btn_layout:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_build_group_vip);
        // setListeners needs the views from initViews. initData only reads preferences, which are
        // needed before any save click.
        initViews();
        initData();
        setListeners();
    }
}

/*
 * Collects a cashier's login account, password, real name and status, either to add a new cashier
 * or to edit an existing one, and passes them to the shop-selection screen. initView reads the
 * launching intent's extras to choose the mode; in edit mode it hides the account row and
 * pre-fills the name and status. The next button checks the fields for that mode, puts them into
 * the shared bundle field and opens SelectShopActivity. dispatchTouchEvent hides the soft keyboard
 * when a press lands outside the focused text field.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加，修改收银员页面
 */

public class AddCashierActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backLayout;
    private TextView titleView;
    private SharedPreferences prefs;
    private String shopId;
    private String token;
    private EditText loadNameEdit;//登录账号编辑
    private EditText passwordEdit;//密码
    private EditText realNameEdit;//真实名
    private EditText passwordRepeatEdit;//重复密码
    private TextView statusView;//状态
    private TextView nextButton;//下一步
    private LinearLayout mobileLayout;//手机号布局
    private LinearLayout loadLayout;//账号布局
    private TextView rightView;//右上角选项
    /**
     * Picker labels; the list index doubles as the status code, 0 for "正常" and 1 for "禁用".
     */
    private List<String> statusOptions;
    /**
     * Index into statusOptions, sent on as a string, so 1 becomes "1".
     */
    private int selectedStatus = 0;
    private int mode = 1;//1为添加收银员界面，2为修改收银员界面
    /**
     * Stays empty in add mode; edit mode fills it from the "id" extra.
     */
    private String id = "";//收银员id，修改时必须传递
    private String realName;//传递过来的真实名
    private String status;//传递过来的状态
    ArrayList<String> shopList;//传递过来绑定的门店列表
    /**
     * One bundle lives for the whole activity, so each press of next overwrites the same keys, and
     * values put earlier stay unless a later press replaces them.
     */
    Bundle bundle = new Bundle();

    private void initView() {
        backLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        rightView = (TextView) findViewById(R.id.tv_right);

        loadLayout = (LinearLayout) findViewById(R.id.ll_load);
        loadNameEdit = (EditText) findViewById(R.id.et_load_name);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        realNameEdit = (EditText) findViewById(R.id.et_real_name);
        passwordRepeatEdit = (EditText) findViewById(R.id.et_password_re);
        statusView = (TextView) findViewById(R.id.tv_status);
        nextButton = (TextView) findViewById(R.id.btn_next);
        mobileLayout = (LinearLayout) findViewById(R.id.ll_mobile);
        // The mobile row is hidden in both modes.
        mobileLayout.setVisibility(View.GONE);
        //初始化收银员状态选项

        statusOptions = new ArrayList<>();
        statusOptions.add(0, "正常");
        statusOptions.add(1, "禁用");

        Bundle extras = getIntent().getExtras();
        //判断是否为修改
        if (extras != null) {
            // "real", "status" and "id" must all be non-null for edit mode; if any one is missing
            // the screen stays in add mode, whatever other extras exist.
            if (extras.getString("real")!=null&&extras.getString("status")!=null&&extras.getString("id")!=null){
                mode = 2;
                //初始化数据
                realName=extras.getString("real");
                status=extras.getString("status");
                id=extras.getString("id");
                // The shop list is optional and may be null; in edit mode it is forwarded as
                // received.
                shopList=extras.getStringArrayList("shop");
                loadLayout.setVisibility(View.GONE);
                realNameEdit.setText(realName);
                // status must be a decimal integer string or Integer.valueOf throws; "0" shows
                // "正常", and any other value, e.g. "1", shows "禁用".
                selectedStatus=Integer.valueOf(status);
                if (status.equals("0")){
                    statusView.setText("正常");
                }else {
                    statusView.setText("禁用");
                }
            }
        }
        if (mode == 1) {
            titleView.setText("添加收银员");
        } else {

            titleView.setText("修改收银员");
        }
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * rectangle on screen; a null view or one that is not an EditText gives false.
     */
    private boolean isOutsideEditText(View view, MotionEvent event) {
        boolean isTouch = false;
        if (view != null && view instanceof EditText) {
            int[] location = new int[]{0, 0};
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            // Event coordinates at activity level are relative to the window, matching
            // getLocationInWindow. The comparisons are strict, so a touch exactly on an edge, e.g.
            // x equal to left, counts as outside.
            boolean isTouchLeft = event.getX() > left;
            boolean isTouchRight = event.getX() < right;
            boolean isTouchTop = event.getY() > top;
            boolean isTouchBottom = event.getY() < bottom;
            if (isTouchLeft && isTouchRight && isTouchTop && isTouchBottom) {
                isTouch = false;
            } else {
                isTouch = true;
            }
        }
        return isTouch;
    }

    private void loadShopInfo() {
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");

    }

    private void setListeners() {
        backLayout.setOnClickListener(this);
        statusView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press-down checks whether to hide the keyboard, and the press still goes through
        // normal dispatch afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //获得当前得到焦点的View
            View view = getCurrentFocus();
            if (isOutsideEditText(view, ev)) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    // view is non-null here because isOutsideEditText returns false for null.
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions take the same path as Activity's default dispatch: the window's view tree
        // first, then onTouchEvent if nothing consumed the event.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_btn_layout:
                finish();
                break;
            case R.id.tv_status:

                //状态选择
                OptionsPickerView optionsPickerView = new OptionsPickerView.Builder(this,
                        new OptionsPickerView.OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                                        // options1 is the chosen row, so picking "禁用" sets
                                        // selectedStatus to 1.
                                        selectedStatus = options1;
                                statusView.setText(statusOptions.get(options1));
                            }
                        }).build();
                optionsPickerView.setPicker(statusOptions);
                optionsPickerView.show();

                break;
            case R.id.btn_next:
                String loadName = loadNameEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                String passwordRe = passwordRepeatEdit.getText().toString().trim();
                String realName = realNameEdit.getText().toString().trim();
                // Add mode checks the account, then the password, then that the repeat matches,
                // then the real name. It shows a toast for the first failure and goes no further.
                if (mode == 1) {
                    if (!loadName.equals("")) {
                        if (!password.equals("")) {
                            if (password.equals(passwordRe)) {
                                if (!realName.equals("")) {
                                    // 跳转到绑定门店
                                    bundle.putString("load", loadName);
                                    bundle.putString("pwd", password);
                                    bundle.putString("real", realName);
                                    // ""+selectedStatus turns the index into the string code, so 0
                                    // becomes "0".
                                    bundle.putString("status", ""+selectedStatus);
                                    // Add mode puts no "type" or "id" key into the bundle.
                                    Jump.toActivity(AddCashierActivity.this, SelectShopActivity.class, bundle);
                                } else {
                                    Toast.makeText(AddCashierActivity.this, "请输入真实姓名", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(AddCashierActivity.this, "两次输入密码不同", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(AddCashierActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                        }


                    } else {
                        Toast.makeText(AddCashierActivity.this, "请输入登录账号", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //修改收银员没有账号
                    if (password.equals(passwordRe)) {
                        bundle.putString("pwd", password);
                        bundle.putString("real", realName);
                        bundle.putString("status", ""+selectedStatus);
                        bundle.putString("type","2");//修改
                        bundle.putString("id",id);
                        // shopList is null here if the launching intent carried no "shop" list.
                        bundle.putStringArrayList("shop",shopList);
                        Jump.toActivity(AddCashierActivity.this, SelectShopActivity.class, bundle);
                    } else {
                        Toast.makeText(AddCashierActivity.this, "两输入密码不同", Toast.LENGTH_SHORT).show();
                    }


                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_add_cashier);
        // initView runs first so the mode and view fields are set before loadShopInfo and
        // setListeners.
        initView();
        loadShopInfo();

        setListeners();
    }
}

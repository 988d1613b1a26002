/*
 * Hosts two editing tabs for a product in the R.id.content container: ProductEditFragment for
 * normal info and ProductEditFragment2 for set products. initViews recovers fragments by tag and
 * opens the first tab. When the launch extras carry a productBean, it locks both tab rows and
 * opens the tab matching the product type, passing the bean, name and position as fragment
 * arguments. showTab performs every switch in a single transaction that hides both fragments and
 * then adds or shows the chosen one. dispatchTouchEvent closes the soft keyboard when a press
 * lands outside the focused EditText.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.app.Service;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.ProductBean;
import com.ixvetor.dianguanjiaphone.fragment.ProductEditFragment;
import com.ixvetor.dianguanjiaphone.fragment.ProductEditFragment2;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

/**
 * 添加商品
 */
public class NewProductDetailActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout titleBtnLayout;
    private TextView titleView;
    private SharedPreferences prefs;
    private String token;
    private String shopId;
    private LinearLayout normalInfoLayout;
    private LinearLayout setProductLayout;
    /**
     * normalSelected and setSelected record which tab showTab last opened.
     */
    private boolean normalSelected = false;
    private boolean setSelected = false;
    ProductEditFragment normalInfoFragment;
    ProductEditFragment2 setProductFragment;
    private TextView normalProductView;
    private TextView setProductView;
    private View normalLine;
    private View setLine;
    private FragmentManager fragmentManager;
    private ProductBean productBean;
    private String productName;
    private int position;
    private boolean hasProductArg = false;//查看是否获取到了商品数据

    /**
     * A single bundle shared by both tabs; whichever fragment gets arguments receives this same
     * instance with the same three keys.
     */
    Bundle argsBundle = new Bundle();

    private void initViews() {
        fragmentManager = getSupportFragmentManager();
        // After a configuration change the FragmentManager restores fragments under these tags;
        // picking them up here lets showTab show them instead of adding a second copy.
        normalInfoFragment = (ProductEditFragment) fragmentManager.findFragmentByTag("normalInfo");
        setProductFragment = (ProductEditFragment2) fragmentManager.findFragmentByTag("setProduct");
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("商品添加");
        normalInfoLayout = (LinearLayout) findViewById(R.id.ll_normal_info);
        setProductLayout = (LinearLayout) findViewById(R.id.ll_set_product);
        normalProductView = (TextView) findViewById(R.id.tv_normal_product);
        setProductView = (TextView) findViewById(R.id.tv_set_product);
        normalLine = findViewById(R.id.view_line_1);
        setLine = findViewById(R.id.view_line_2);

        Bundle bundle = getIntent().getExtras();
        // This call runs before the extras are read, so hasProductArg is still false and no
        // arguments are attached.
        showTab(0);
        if(bundle != null && bundle.getSerializable("productBean") != null){
            productBean = (ProductBean) bundle.getSerializable("productBean");
            productName = bundle.getString("name", "");
            position = bundle.getInt("pos", -1);
            hasProductArg = true;

            // Disabled rows deliver no clicks, so an existing product stays on the tab chosen by
            // its type.
            setProductLayout.setEnabled(false);
            normalInfoLayout.setEnabled(false);
            // Only type "3" opens the set tab; any other value lands on the normal tab.
            if(productBean.getProduct_type().equals("3"))  //套餐数据
            {
                showTab(1);
            }else{              //普通数据
                showTab(0);
            }
        }
    }

    private void showTab(int index) {

        // Hiding both fragments first means only the chosen one is visible once the transaction
        // commits.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        hideFragments(fragmentTransaction);
        switch (index){
            case 0:
                normalSelected = true;
                setSelected = false;
                //商品切换
                normalProductView.setTextColor(Color.parseColor("#EC3F53"));
                normalLine.setVisibility(View.VISIBLE);
                setProductView.setTextColor(Color.parseColor("#666666"));
                setLine.setVisibility(View.GONE);

                // The first visit adds the fragment under its tag; later visits only show it.
                if(normalInfoFragment == null){
                    normalInfoFragment = new ProductEditFragment();
                    fragmentTransaction.add(R.id.content,normalInfoFragment,"normalInfo");
                }else{
                    fragmentTransaction.show(normalInfoFragment);
                }
                // Arguments are set only when product extras arrived and the fragment is not yet
                // added.
                if(hasProductArg && !normalInfoFragment.isAdded()) {
                    argsBundle.putSerializable("productBean", productBean);
                    argsBundle.putString("name", productName);
                    argsBundle.putInt("pos", position);
                    normalInfoFragment.setArguments(argsBundle);
                }
                break;
            case 1:
                normalSelected = false;
                setSelected = true;
                //套餐切换
                normalProductView.setTextColor(Color.parseColor("#999999"));
                setLine.setVisibility(View.VISIBLE);
                setProductView.setTextColor(Color.parseColor("#EC3F53"));
                normalLine.setVisibility(View.GONE);
                if(setProductFragment == null){
                    setProductFragment = new ProductEditFragment2();
                    fragmentTransaction.add(R.id.content,setProductFragment,"setProduct");
                }else{
                    fragmentTransaction.show(setProductFragment);
                }
                if(hasProductArg && !setProductFragment.isAdded()) {
                    argsBundle.putString("name", productName);
                    argsBundle.putInt("pos", position);
                    argsBundle.putSerializable("productBean", productBean);
                    setProductFragment.setArguments(argsBundle);
                }
                break;
        }
        fragmentTransaction.commit();

    }

    /**
     * Either fragment may still be null if its tab has not been opened yet; null fragments are
     * skipped.
     */
    private void hideFragments(FragmentTransaction fragmentTransaction) {
        if (normalInfoFragment != null) {
            fragmentTransaction.hide(normalInfoFragment);
        }
        if (setProductFragment != null) {
            fragmentTransaction.hide(setProductFragment);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press-down is checked, and the focused view is looked up at that moment.
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v,ev)){
                InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                if (imm != null){
                    // v is non-null here because the check above returns false for a null view.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }

        // Reached only when no view consumed a non-down event, which goes to the window first.
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when v is an EditText and the touch lies outside its window bounds; edges
     * count as outside because the tests are strict. Example: an EditText at left 100, top 300,
     * 400 wide and 80 high spans 100..500 by 300..380, so a touch at (50, 320) returns true and
     * one at (200, 340) returns false.
     */
    private boolean isTouchOutsideEditText(View v,MotionEvent event) {
        if (v != null && (v instanceof EditText)){
            int[] l = {0,0};
            // getLocationInWindow fills l with the view's left and top in window coordinates,
            // which are then compared with the event's x and y.
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    private void initData() {
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs,"TOKEN");
    }

    private void bindListeners() {
        titleBtnLayout.setOnClickListener(this);
        normalInfoLayout.setOnClickListener(this);
        setProductLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The tab rows switch fragments; the title button closes the screen.
        switch (view.getId()){
            case R.id.ll_normal_info:
                showTab(0);
                break;
            case R.id.ll_set_product:
                showTab(1);
                break;
            case R.id.title_btn_layout:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(NewProductDetailActivity.this);
        setContentView(R.layout.activity_product_detail_new);
        initViews();
        initData();
        bindListeners();
    }

}

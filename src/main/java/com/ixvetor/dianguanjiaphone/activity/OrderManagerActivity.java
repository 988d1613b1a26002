/*
 * Order management screen that shows five order tabs in a ViewPager, each backed by its own
 * fragment. It also sends text typed in the search box to whichever tab is showing when Enter is
 * pressed. When a result comes back, it switches tabs based on the page key in that result. The
 * fragment fields, the tabTitles and fragments lists, and the integer cases in dispatchKeyEvent
 * and onActivityResult all share one tab order, so changing the order of tabs means changing all
 * of them together.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.DetailPagerAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.fragment.AuditedOrderFragment;
import com.ixvetor.dianguanjiaphone.fragment.BaseFragment;
import com.ixvetor.dianguanjiaphone.fragment.OrderListFragment;
import com.ixvetor.dianguanjiaphone.fragment.OrderListFragment2;
import com.ixvetor.dianguanjiaphone.fragment.SoldOrderFragment;
import com.ixvetor.dianguanjiaphone.fragment.UnauditedOrderFragment;
import com.ixvetor.dianguanjiaphone.utils.Jump;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单管理  Activity
 */
public class OrderManagerActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Each tab fragment is also kept in its own field because each fragment type names its search
     * method differently: search, setKeyword or searchOrders.
     */
    UnauditedOrderFragment pendingFragment;
    AuditedOrderFragment acceptedFragment;
    OrderListFragment deliveringFragment;
    private List<String> tabTitles;
    private List<BaseFragment> fragments;
    private EditText searchInput;
    DetailPagerAdapter pagerAdapter;
    OrderListFragment2 successFragment;
    SoldOrderFragment refundFragment;
    static String pageTag=null;
    private TextView titleText;
    private ImageView backButton;
    private LinearLayout titleButtonLayout;
    private TextView filterText;

    /**
     * Finds the title bar and pager views and wires their clicks. The back image and the whole
     * title button layout both close this screen and open FirstActivity, and the right-hand text
     * opens ScreenActivity through Jump.
     */
    private void initViews() {
        searchInput = (EditText) findViewById(R.id.ev_search);
        backButton = (ImageView) findViewById(R.id.im_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        filterText = (TextView) findViewById(R.id.tv_right);
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // The right-hand title slot is reused here as the filter button.
        filterText.setText("筛选");
        filterText.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(OrderManagerActivity.this, FirstActivity.class);
                startActivity(intent);
            }
        });
        titleText.setText("订单管理");
        searchInput = (EditText) findViewById(R.id.ev_search);
        titleButtonLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(OrderManagerActivity.this, FirstActivity.class);
                startActivity(intent);
            }
        });
        filterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jump.toActivity(OrderManagerActivity.this, ScreenActivity.class);
            }
        });
    }

    /**
     * Builds two parallel lists where index i of tabTitles labels index i of fragments, for
     * example index 2 is "配送中" with deliveringFragment. That index is the one the switch
     * statements use. It reads tabLayout and viewPager, so initViews must run first.
     */
    private void initData() {
        tabTitles = new ArrayList<>();
        fragments = new ArrayList<>();
        pendingFragment = UnauditedOrderFragment.getInstance();
        acceptedFragment = AuditedOrderFragment.getInstance();
        deliveringFragment = OrderListFragment.getInstance();
        successFragment = OrderListFragment2.getInstance();
        refundFragment = SoldOrderFragment.getInstance();
        tabTitles.add("待处理");
        tabTitles.add("已接单");
        tabTitles.add("配送中");
        tabTitles.add("成功");
        tabTitles.add("退单");
        fragments.add(pendingFragment);
        fragments.add(acceptedFragment);
        fragments.add(deliveringFragment);
        fragments.add(successFragment);
        fragments.add(refundFragment);
        pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        pagerAdapter.notifyDataSetChanged();
        // Fixed mode spreads the five tabs across the full width instead of letting them scroll.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(2)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(3)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(4)));
        viewPager.setAdapter(pagerAdapter);
        // Links the tabs and pages both ways, so tapping a tab changes the page and swiping a page
        // moves the tab.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
    }

    /**
     * Handles keys before the view hierarchy sees them. Back key-down closes this screen and opens
     * FirstActivity, but the event still goes on to super, because only Enter sets flag without
     * calling super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK  && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            Intent intent = new Intent(OrderManagerActivity.this,FirstActivity.class);
            startActivity(intent);
        }
        // Enter is matched on every action, but the search runs on key-down only. It is always
        // consumed here, so it never reaches super or the focused EditText.
        if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Hides the keyboard before searching so it does not cover the refreshed list.
            InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // Forward the search text to the fragment of the current tab
            switch (viewPager.getCurrentItem()) {
                case 0:
                    // The text is trimmed before it is passed on, so "  123 " searches for "123"
                    // and blank input becomes an empty string.
                    pendingFragment.search(searchInput.getText().toString().trim());
                    break;
                case 1:
                    acceptedFragment.search(searchInput.getText().toString().trim());
                    break;
                case 2:
                    deliveringFragment.setKeyword(searchInput.getText().toString().trim());
                    break;
                case 3:
                    successFragment.searchOrders(searchInput.getText().toString().trim());
                    break;
                case 4:
                    refundFragment.search(searchInput.getText().toString().trim());
                    break;
            }
            }
            flag = true;
        }else{
            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }

    /**
     * Acts only on RESULT_OK with request code 1001. The "page" extra picks the tab: "un" gives 0,
     * "jiedan" gives 1, "express" gives 2, "succ" gives 3 and "cancel" gives 4. Any other value,
     * or a missing one, leaves the current tab unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 1001 :
                    String page = data.getStringExtra("page");
                    if("cancel".equals(page)){
                        viewPager.setCurrentItem(4);
                    }else if("jiedan".equals(page)){
                        viewPager.setCurrentItem(1);
                    }else if("express".equals(page)){
                        viewPager.setCurrentItem(2);
                    }else if("succ".equals(page)){
                        viewPager.setCurrentItem(3);
                    }else if("un".equals(page)){
                        viewPager.setCurrentItem(0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only calls the default; the back key itself is mostly handled earlier in dispatchKeyEvent.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The order of steps matters: the layout must be set before initViews looks up views, and
     * initViews must run before initData uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_manger_fragment);
        // Pan mode shifts the window so the focused search field stays visible above the keyboard
        // instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Registers this activity in MyApplication's activity list.
        MyApplication.getInstance().addActivity(this);
        initViews();
        initData();
    }
}

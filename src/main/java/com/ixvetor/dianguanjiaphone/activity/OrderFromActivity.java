/*
 * Shows an order-composition screen with four tabs, each backed by a fragment in a ViewPager.
 * initViews pairs fragments and titles by index in two lists and passes both to
 * DetailPagerAdapter. It then links the TabLayout to the pager, so selecting a tab switches pages
 * and swiping moves the tab indicator. onCreate registers the activity with MyApplication, sets
 * the layout, builds the views, reads the stored shop id and token, and makes the title button
 * close the screen.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.DetailPagerAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.fragment.BaseFragment;
import com.ixvetor.dianguanjiaphone.fragment.OrderFromFragment;
import com.ixvetor.dianguanjiaphone.fragment.OrderFromFragment2;
import com.ixvetor.dianguanjiaphone.fragment.OrderFromFragment3;
import com.ixvetor.dianguanjiaphone.fragment.OrderSourceFragment;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单来源的activity
 */
public class OrderFromActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout titleBtnLayout;
    private TextView titleView;

    private SharedPreferences prefs;
    private String shopId;
    private String token;

    /**
     * viewpager、tablayout与tab标题
     */
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private List<String> tabTitles;

    /**
     * 各页面的fragment
     */
    private List<BaseFragment> fragments;
    /**
     * Each field holds the instance returned by that fragment class's getInstance factory. The
     * list order below, not the field name, decides which tab shows it.
     */
    private OrderSourceFragment dayFragment;
    private OrderFromFragment2 weekFragment;
    private OrderFromFragment monthFragment;
    private OrderFromFragment3 customFragment;

    private DetailPagerAdapter pagerAdapter;

    private void initViews() {
        fragments = new ArrayList<>();
        tabTitles = new ArrayList<>();

        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        viewPager = (ViewPager) findViewById(R.id.vp);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        dayFragment = OrderSourceFragment.getInstance();
        weekFragment = OrderFromFragment2.getInstance();
        monthFragment = OrderFromFragment.getInstance();
        customFragment = OrderFromFragment3.getInstance();

        // This order must match tabTitles below, since the adapter pairs fragments[i] with
        // tabTitles[i].
        fragments.add(dayFragment);
        fragments.add(weekFragment);
        fragments.add(monthFragment);
        fragments.add(customFragment);

        tabTitles.add("日");
        tabTitles.add("周");
        tabTitles.add("月");
        tabTitles.add("自定义");

        pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        pagerAdapter.notifyDataSetChanged();

        // MODE_FIXED spreads the four tabs evenly across the width instead of letting them scroll.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(2)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(3)));

        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager rebuilds the tabs from the adapter's page titles and keeps tab and
        // page selection in sync, so the tabs added above are replaced by the adapter's.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);

        titleView.setText("订单构成");
    }

    private void loadPreferences(){
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
    }

    private void bindListeners() {
        titleBtnLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_btn_layout:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        // initViews needs the layout set here, because it finds the pager and tab views by id.
        setContentView(R.layout.activity_hot_product);
        initViews();
        loadPreferences();
        bindListeners();
    }
}

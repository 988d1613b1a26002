/*
 * Hosts four hot-product fragments, for day, week, month and a custom range, in a ViewPager with a
 * fixed TabLayout above it. initViews builds the fragment list and a title list in the same order
 * and gives both to DetailPagerAdapter. The tabs are then tied to the pager. Tapping the title
 * layout finishes the activity. initData reads the shop id and token from shared preferences.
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
import com.ixvetor.dianguanjiaphone.fragment.HotProductFragment;
import com.ixvetor.dianguanjiaphone.fragment.HotProductFragment2;
import com.ixvetor.dianguanjiaphone.fragment.HotProductMonthFragment;
import com.ixvetor.dianguanjiaphone.fragment.HotProductWeekFragment;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 热销菜品页面
 */
public class HotProductActivity extends BaseActivity implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LinearLayout titleBtnLayout;
    private TextView titleView;

    private HotProductFragment dayFragment;
    private HotProductWeekFragment weekFragment;
    private HotProductMonthFragment monthFragment;
    private HotProductFragment2 customFragment;
    private DetailPagerAdapter pagerAdapter ;
    /**
     * Page i shows fragments.get(i), labelled tabTitles.get(i). Both lists are filled in the same
     * order just below, and that order must stay matched.
     */
    private List<BaseFragment> fragments;


    private List<String> tabTitles ;
    private SharedPreferences preferences;
    private String token;
    private String shopId;

    private void initViews(){
        fragments = new ArrayList<>();
        tabTitles = new ArrayList<>();
        titleBtnLayout = (LinearLayout)findViewById(R.id.title_btn_layout);
        titleView = (TextView)findViewById(R.id.tv_title);
        viewPager = (ViewPager)findViewById(R.id.vp);
        tabLayout = (TabLayout)findViewById(R.id.tabs);
        // Each fragment comes from its class's getInstance. The four are added to the list in day,
        // week, month, custom order.
        dayFragment = HotProductFragment.getInstance();
        weekFragment = HotProductWeekFragment.getInstance();
        monthFragment = HotProductMonthFragment.getInstance();
        customFragment = HotProductFragment2.getInstance();
        fragments.add(dayFragment);
        fragments.add(weekFragment);
        fragments.add(monthFragment);
        fragments.add(customFragment);

        tabTitles.add("日");
        tabTitles.add("周");
        tabTitles.add("月");
        tabTitles.add("自定义");
        pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager(),fragments,tabTitles);
        pagerAdapter.notifyDataSetChanged();
        // MODE_FIXED shows all four tabs at once with shared width, without horizontal scrolling.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(2)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(3)));
        viewPager.setAdapter(pagerAdapter);
        // After this call, choosing a tab moves the pager and swiping the pager moves the tab
        // selection. The TabLayout also rebuilds its tabs from the adapter here.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        titleView.setText("热销菜品");
    }

    private void initData(){
        preferences = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(preferences, "SHOPID");
        token = SharedPrefsUtils.getString(preferences, "TOKEN");
    }

    private void bindListeners(){
        titleBtnLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_btn_layout:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is registered with the application object before its layout is set.
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_hot_product);
        // initViews must come before bindListeners, because bindListeners uses titleBtnLayout,
        // which initViews looks up.
        initViews();
        initData();
        bindListeners();
    }
}

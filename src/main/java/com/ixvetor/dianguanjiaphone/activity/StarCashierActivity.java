/*
 * Hosts a titled screen whose four fragment pages sit in a ViewPager linked to a fixed-width
 * TabLayout, labelled day, week, month and custom. onCreate registers the activity with
 * MyApplication, builds the pages and tabs, reads the shop id and token from shared preferences,
 * and wires the title layout so a tap closes the screen.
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
import com.ixvetor.dianguanjiaphone.fragment.StarCashierFragment;
import com.ixvetor.dianguanjiaphone.fragment.StarCashierFragment2;
import com.ixvetor.dianguanjiaphone.fragment.StarCashierFragment3;
import com.ixvetor.dianguanjiaphone.fragment.StarCashierFragment4;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 明星收银员
 */

public class StarCashierActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout titleBtnLayout;
    private TextView titleView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private DetailPagerAdapter pagerAdapter;
    private List<String> tabTitles;
    /**
     * Parallel to tabTitles: entry i of each list describes the same page, and both go to
     * DetailPagerAdapter, so changing the order of one without the other mislabels the pages.
     */
    private List<BaseFragment> fragments;
    private StarCashierFragment4 dayFragment;
    private StarCashierFragment2 weekFragment;
    private StarCashierFragment monthFragment;
    private StarCashierFragment3 customFragment;
    private SharedPreferences sharedPreferences;
    private String shopId;
    private String token;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_hot_product);
        initView();
        initData();
        initListener();
    }

    private void initView() {

        fragments =new ArrayList<>();
        tabTitles =new ArrayList<>();
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        viewPager = (ViewPager) findViewById(R.id.vp);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        // Each page comes from its class's getInstance factory; which class shows which period is
        // fixed only by the order of the add calls below, matched to the title order.
        dayFragment = StarCashierFragment4.getInstance();
        weekFragment = StarCashierFragment2.getInstance();
        monthFragment = StarCashierFragment.getInstance();
        customFragment = StarCashierFragment3.getInstance();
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

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(2)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(3)));
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager, and setTabsFromPagerAdapter after it, clear the tab strip and
        // rebuild it from the adapter, so the tabs shown follow the adapter rather than the four
        // addTab calls above.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);

        titleView.setText("明星服务员");

    }



    private void initData() {

        // Reads the keys SHOPID and TOKEN, the same keys the statistics screens blank on a session
        // error, so either can be an empty string here.
        sharedPreferences = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(sharedPreferences, "SHOPID");
        token = SharedPrefsUtils.getString(sharedPreferences, "TOKEN");

    }

    private void initListener() {

        titleBtnLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the title layout is registered in initListener; any other id falls to the default
        // and is ignored.
        switch (v.getId()){
            case R.id.title_btn_layout:
                finish();
                break;
            default:break;
        }
    }
}

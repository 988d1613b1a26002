/*
 * Shows a daily business report screen as four swipeable pages under a fixed tab strip titled 日,
 * 周, 月 and 自定义. onCreate inflates the layout and calls three steps in order. initViews builds the
 * fragment and title lists and binds them through DetailPagerAdapter to the ViewPager and
 * TabLayout. initData loads the shop id and token from shared preferences, and initListeners wires
 * the title-bar button to close the screen. The order matters because listeners can only be
 * attached to views that initViews has already looked up.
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
import com.ixvetor.dianguanjiaphone.fragment.BusinessDailyFragment;
import com.ixvetor.dianguanjiaphone.fragment.BusinessDailyFragment2;
import com.ixvetor.dianguanjiaphone.fragment.BusinessDailyFragment3;
import com.ixvetor.dianguanjiaphone.fragment.BusinessDailyFragment4;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.List;

public class BusinessDailyActivity extends BaseActivity implements View.OnClickListener {


    private TextView titleTextView;
    private LinearLayout titleBtnLayout;

    private SharedPreferences sharedPreferences;
    private String token;
    private String shopId;

    /**
     * fragments and tabTitles are matched by index and both go to the adapter, so reordering one
     * list without the other puts the wrong title on a page.
     */
    private List<BaseFragment> fragments;
    private List<String> tabTitles;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private BusinessDailyFragment dayFragment;
    private BusinessDailyFragment3 weekFragment;
    private BusinessDailyFragment2 monthFragment;
    private BusinessDailyFragment4 customFragment;
    private DetailPagerAdapter pagerAdapter;

    private void initViews() {
        fragments = new ArrayList<>();
        tabTitles = new ArrayList<>();

        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleTextView = (TextView) findViewById(R.id.tv_title);

        viewPager = (ViewPager) findViewById(R.id.vp);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        // The page order is not the numeric class order: the second tab, 周, shows
        // BusinessDailyFragment3, and the third, 月, shows BusinessDailyFragment2.
        dayFragment = BusinessDailyFragment.getInstance();
        weekFragment = BusinessDailyFragment3.getInstance();
        monthFragment = BusinessDailyFragment2.getInstance();
        customFragment = BusinessDailyFragment4.getInstance();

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
        // setupWithViewPager links tab taps and page swipes in both directions and repopulates the
        // tabs from the pager adapter.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);

        titleTextView.setText("营业日报");

    }

    private void initData() {
        sharedPreferences = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(sharedPreferences, "SHOPID");
        token = SharedPrefsUtils.getString(sharedPreferences, "TOKEN");
    }


    private void initListeners() {
        titleBtnLayout.setOnClickListener(this);
    }


    /**
     * Only the title-bar button is registered with this listener, and tapping it closes the
     * activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_layout:
                this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        // The layout must be set before initViews, because the findViewById calls there need the
        // inflated views.
        setContentView(R.layout.activity_hot_product);
        initViews();
        initData();
        initListeners();
    }


}

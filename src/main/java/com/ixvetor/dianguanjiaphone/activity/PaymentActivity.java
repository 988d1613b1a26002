/*
 * Shows the shop's payment breakdown as four tabbed pages (day, week, month and custom) in a
 * ViewPager. initViews fills a title list and a fragment list in the same order, hands both to
 * DetailPagerAdapter and links the TabLayout to the pager. initData then reads the shop id and
 * token from shared preferences. The title-bar button closes the screen.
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
import com.ixvetor.dianguanjiaphone.fragment.IncomeFragment;
import com.ixvetor.dianguanjiaphone.fragment.PaymentFragment;
import com.ixvetor.dianguanjiaphone.fragment.PaymentFragment2;
import com.ixvetor.dianguanjiaphone.fragment.PaymentFragment3;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.List;

//收款构成
public class PaymentActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout titleBtnLayout;
    private TextView titleView; //标题

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private DetailPagerAdapter pagerAdapter;
    /**
     * fragments and tabTitles are kept in matching order, so index i in each list describes the
     * same tab.
     */
    private List<BaseFragment> fragments;
    private List<String> tabTitles;

    private PaymentFragment dayFragment;
    private PaymentFragment2 weekFragment;
    private IncomeFragment monthFragment;
    private PaymentFragment3 customFragment;

    //sharedPrefs
    private SharedPreferences prefs;
    private String shopId;
    private String token;

    private void initViews(){
        fragments = new ArrayList<>();
        tabTitles = new ArrayList<>();

        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("收款构成");

        viewPager = (ViewPager) findViewById(R.id.vp);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        tabTitles.add("日");
        tabTitles.add("周");
        tabTitles.add("月");
        tabTitles.add("自定义");

        // Each page comes from its fragment's static getInstance factory.
        dayFragment = PaymentFragment.getInstance();
        weekFragment = PaymentFragment2.getInstance();
        // The month page is an IncomeFragment, not a payment fragment like the other three.
        monthFragment = IncomeFragment.getInstance();
        customFragment = PaymentFragment3.getInstance();

        fragments.add(dayFragment);
        fragments.add(weekFragment);
        fragments.add(monthFragment);
        fragments.add(customFragment);

        pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager(),fragments,tabTitles);
        pagerAdapter.notifyDataSetChanged();

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // setupWithViewPager below removes these tabs and rebuilds them from the adapter's page
        // titles, so the pager's titles decide what the tabs show.
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(2)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(3)));

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
    }

    private void initData(){
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs,"SHOPID");
        token = SharedPrefsUtils.getString(prefs,"TOKEN");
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
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        // This layout supplies the vp and tabs views that initViews looks up.
        setContentView(R.layout.activity_hot_product);

        initViews();
        initData();
        bindListeners();
    }

}

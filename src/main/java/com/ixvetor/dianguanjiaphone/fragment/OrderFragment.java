/*
 * Builds the order-management screen: a search box, a tab strip and a ViewPager whose five pages
 * are separate order-list fragments (pending, accepted, delivering, succeeded, refunded).
 * createView inflates the layout and binds the three views, and initData relies on those bindings.
 * initData builds parallel title and page lists, wraps them in DetailPagerAdapter and ties the
 * tabs to the pager. A static field lets getInstance return one shared object until that object is
 * destroyed.
 */
package com.ixvetor.dianguanjiaphone.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.DetailPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends BaseFragment {
    private static OrderFragment instance;

    public static OrderFragment getInstance() {
        if (instance == null) {
            instance = new OrderFragment();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the cache only when it still points at this object, so destroying an older
        // instance never drops a newer one that getInstance has since created.
        if (instance == this) {
            instance = null;
        }
    }

    private List<String> titles;
    private List<BaseFragment> fragments;
    private DetailPagerAdapter pagerAdapter;
    private UnauditedOrderFragment pendingFragment;
    private AuditedOrderFragment acceptedFragment;
    private OrderListFragment deliveringFragment;
    private OrderListFragment2 completedFragment;
    private SoldOrderFragment refundFragment;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private EditText searchInput;

    @Override
    public View createView() {
        View view = View.inflate(activity, R.layout.order_manger_fragment, null);
        searchInput= (EditText) view.findViewById(R.id.ev_search);
        tabLayout= (TabLayout) view.findViewById(R.id.sliding_tabs);
        viewPager= (ViewPager) view.findViewById(R.id.viewpager);
        return view;
    }

    @Override
    public void initData() {
        // titles and fragments are parallel lists: the title at index i labels the page at index
        // i, so both must keep the same five-entry order.
        titles=new ArrayList<String>();
        fragments=new ArrayList<BaseFragment>();
        // Each page comes from its own class's getInstance, so the pages are shared objects rather
        // than new ones on every initData call.
        pendingFragment=UnauditedOrderFragment.getInstance();
        acceptedFragment=AuditedOrderFragment.getInstance();
        deliveringFragment=OrderListFragment.getInstance();
        completedFragment=OrderListFragment2.getInstance();
        refundFragment=SoldOrderFragment.getInstance();
        titles.add("待处理");
        titles.add("已接单");
        titles.add("配送中");
        titles.add("成功");
        titles.add("退单");

        fragments.add(pendingFragment);
        fragments.add(acceptedFragment);
        fragments.add(deliveringFragment);
        fragments.add(completedFragment);
        fragments.add(refundFragment);
         // Uses the child fragment manager because the pages live inside this fragment rather than
         // directly in the activity.
         pagerAdapter= new DetailPagerAdapter(getChildFragmentManager(),fragments,titles);
        // Fixed mode spreads all five tabs across the strip's width instead of letting them
        // scroll.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(2)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(3)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(4)));
        Log.e("OrderFragment","是否执行");
        viewPager.setAdapter(pagerAdapter);
        // Links the tab strip and the pager both ways, so a tab tap changes page and a swipe moves
        // the selected tab.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);

        Log.e("OrderFragment","是否执行22");
    }
}

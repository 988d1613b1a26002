/*
 * Shows a fixed list of fragments as ViewPager pages, with each page's title taken from a parallel
 * list at the same index. instantiateItem adds a fragment to the given FragmentManager the first
 * time it is needed, attaches the fragment's view to the pager container and returns that view as
 * the page key. isViewFromObject then matches a page by that same view. The title list must be at
 * least as long as the fragment list, because getCount counts only fragments.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ixvetor.dianguanjiaphone.fragment.BaseFragment;

import java.util.List;

public class DetailPagerAdapter extends PagerAdapter
{
    private FragmentManager fragmentManager;
    private List<BaseFragment> fragments;
    private List<String> titles;

    public DetailPagerAdapter(FragmentManager fragmentManager, List<BaseFragment> fragments, List<String> titles)
    {
        this.fragments = fragments;
        this.titles = titles;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        fragmentManager.beginTransaction().remove(fragments.get(position));
    }

    @Override
    public int getCount()
    {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        BaseFragment baseFragment = fragments.get(position);
        // executePendingTransactions makes the add run now, so the fragment has created its view
        // before getView() is read below. A fragment already added skips this step.
        if(!baseFragment.isAdded())
        {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(baseFragment, baseFragment.getClass().getSimpleName());
            transaction.commitAllowingStateLoss();

            fragmentManager.executePendingTransactions();
        }

        // Adds the view only when it has no parent yet, so a page shown again is not attached to
        // the container a second time.
        if(baseFragment.getView().getParent() == null)
        {
            container.addView(baseFragment.getView());
        }

        return baseFragment.getView();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }
}

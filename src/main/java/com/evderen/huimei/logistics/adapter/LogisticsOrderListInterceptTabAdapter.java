package com.evderen.huimei.logistics.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evderen.huimei.logistics.fragment.LogisticsOrderListInterceptFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per title. Every fragment is built up front in title order, so index i picks title i,
 * fragment i and pager page i.
 */
public class LogisticsOrderListInterceptTabAdapter extends FragmentPagerAdapter {

    String[] titles;
    List<LogisticsOrderListInterceptFragment> fragments = new ArrayList<LogisticsOrderListInterceptFragment>();

    public LogisticsOrderListInterceptTabAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;

        int size = titles.length;
        for (int i = 0; i < size; i++) {
            LogisticsOrderListInterceptFragment fragment = LogisticsOrderListInterceptFragment.newInstants(i);
            fragments.add(fragment);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Asks the page at this position to reload. A position outside 0..count-1, or a page whose
     * view is not made yet (it loads itself then), is ignored instead of throwing.
     */
    public void updateData(int position) {
        if (position < 0 || position >= fragments.size() || fragments.get(position).getView() == null)
            return;
        fragments.get(position).getData();
    }

}

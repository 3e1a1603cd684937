package com.evderen.huimei.logistics.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evderen.huimei.logistics.fragment.LogisticsOrderListPrintFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per title. The fragments are built up front in title order, so the same index selects
 * the title, the fragment and the pager page.
 */
public class LogisticsOrderListPrintTabAdapter extends FragmentPagerAdapter {

    String[] titles;
    List<LogisticsOrderListPrintFragment> fragments = new ArrayList<LogisticsOrderListPrintFragment>();

    public LogisticsOrderListPrintTabAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;

        int size = titles.length;
        for (int i = 0; i < size; i++) {
            LogisticsOrderListPrintFragment fragment = LogisticsOrderListPrintFragment.newInstants(i);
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
     * A page whose view is not made yet (it loads itself then) is skipped, as after the system
     * recreates the screen.
     */
    public void updateData(int position) {
        if (position < 0 || position >= fragments.size() || fragments.get(position).getView() == null)
            return;
        fragments.get(position).getData();
    }

    /**
     * Same as updateData(int), but passes flag on to the fragment's reload. An out-of-range
     * position, or a page whose view is not made yet, does nothing.
     */
    public void updateData(int position, String flag) {
        if (position < 0 || position >= fragments.size() || fragments.get(position).getView() == null)
            return;
        fragments.get(position).getData(flag);
    }
}

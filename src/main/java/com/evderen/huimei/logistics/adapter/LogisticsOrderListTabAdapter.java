/*
 * Backs a tab pager whose pages are order list fragments, one per title, all built in the
 * constructor and then reused. Titles and fragments share indices, so getPageTitle, getItem,
 * getCount and updateData all address the same instance for a position, and the page count always
 * equals the number of titles given.
 */
package com.evderen.huimei.logistics.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evderen.huimei.logistics.fragment.LogisticsOrderListFragment;

import java.util.ArrayList;
import java.util.List;

public class LogisticsOrderListTabAdapter extends FragmentPagerAdapter {

    String[] titles;
    List<LogisticsOrderListFragment> fragments = new ArrayList<LogisticsOrderListFragment>();

    public LogisticsOrderListTabAdapter(FragmentManager fm, String[] titles, String start, String end) {
        super(fm);
        this.titles = titles;

        int size = titles.length;
        for (int i = 0; i < size; i++) {
            // Every page gets the same start and end values; only the index i differs between
            // pages.
            LogisticsOrderListFragment fragment = LogisticsOrderListFragment.newInstants(i, start, end);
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
     * Reloads one page. A position outside 0..count-1, or a page whose view is not made yet (it
     * loads itself then), is ignored.
     */
    public void updateData(int position) {
        if (position < 0 || position >= fragments.size() || fragments.get(position).getView() == null)
            return;
        fragments.get(position).getData();
    }

}

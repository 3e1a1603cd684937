/*
 * Backs the account-management pager with three fragments that are created once in the constructor
 * and kept in fields. Because of that, getItem always hands out the same instances, and updateData
 * can reach each page directly to reload it.
 */
package com.evderen.huimei.logistics.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evderen.huimei.logistics.fragment.JieSuanListFragment;
import com.evderen.huimei.logistics.fragment.TransferFragment;
import com.evderen.huimei.logistics.fragment.WeiJieSuanListFragment;

/**
 * The three account pages in the order of AccountManageActivity's titles: 0 已结算, 1 未结算,
 * 2 转账记录. The fragments are built up front, so the same index selects title, fragment and page.
 */
public class AccountManageTabAdapter extends FragmentPagerAdapter {

    private JieSuanListFragment jieSuanListFragment;
    private WeiJieSuanListFragment weiJieSuanListFragment;
    private TransferFragment transferFragment;

    public AccountManageTabAdapter(FragmentManager fm) {
        super(fm);
        // Built before the pager asks for any page, so neither getItem nor updateData ever meets a
        // null field.
        jieSuanListFragment = JieSuanListFragment.newInstants();
        weiJieSuanListFragment = WeiJieSuanListFragment.newInstants();
        transferFragment = TransferFragment.newInstants();
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return jieSuanListFragment;
            case 1:
                return weiJieSuanListFragment;
            // Every position other than 0 and 1 lands here, so the transfer page also answers an
            // out-of-range index.
            default:
                return transferFragment;
        }
    }

    @Override
    public int getCount() {
        // Has to agree with the cases in getItem and updateData; adding a page means changing all
        // three.
        return 3;
    }

    /**
     * Reloads one page. A position outside 0..count-1 is ignored.
     */
    public void updateData(int position) {
        if (position < 0 || position >= getCount())
            return;
        switch (position) {
            case 0:
                jieSuanListFragment.refreshData();
                break;
            case 1:
                weiJieSuanListFragment.refreshData();
                break;
            case 2:
                transferFragment.refreshData();
                break;
            default:
                break;
        }
    }
}

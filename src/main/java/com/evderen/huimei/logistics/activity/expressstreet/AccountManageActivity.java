/*
 * Shows three account tabs in a ViewPager with a MagicIndicator title strip above it, opening on
 * the tab index passed in the "posi" extra. onCreate reads that index, then initView sets up the
 * pager adapter, calls dealTitle to build and bind the titles, and only then selects the starting
 * page. Each later page selection asks the adapter to refresh that page through updateData.
 */
package com.evderen.huimei.logistics.activity.expressstreet;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.base.BaseActivity;
import com.evderen.huimei.logistics.adapter.AccountManageTabAdapter;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class AccountManageActivity extends BaseActivity {


    /**
     * Tab labels in display order: the label at index i belongs to pager page i, and the array
     * length sets both the title count and the offscreen page limit.
     */
    private String[] titles = {"已结算", "未结算", "转账记录"};
    private MagicIndicator mMagicIndicator;
    private ViewPager viewpager;
    private AccountManageTabAdapter fragPagerAdapter;
    // index of the tab shown first
    private int posi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_list);
        // Falls back to the first tab when the caller sends no "posi" extra.
        posi = getIntent().getIntExtra("posi", 0);
        initView();
    }

    private void initView() {
        viewpager = (ViewPager) findViewById(R.id.viewpage);
        mMagicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        fragPagerAdapter = new AccountManageTabAdapter(getSupportFragmentManager());
        viewpager.setAdapter(fragPagerAdapter);
        // With the limit equal to the tab count (3), the pager keeps pages up to three away from
        // the current one, so all three fragments stay created instead of being rebuilt on each
        // swipe.
        viewpager.setOffscreenPageLimit(titles.length);

        dealTitle();

        // This runs after dealTitle, so the bound indicator follows the jump. It also runs before
        // the listener below is added, so the initial selection does not call updateData.
        viewpager.setCurrentItem(posi);


        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the page the user lands on is refreshed, looked up by its pager position.
                fragPagerAdapter.updateData(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    public void dealTitle() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the titles across the full width instead of letting them scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // A null array is reported as zero titles.
                return titles == null ? 0 : titles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(titles[index]);
                simplePagerTitleView.setTextSize(15);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.fight_group_tab_pressed));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.huipin_tab_text));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each title view captures its own index, so a tap selects the page at the
                        // same position as its label.
                        viewpager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at the fixed 50dp width set next, not at the
                // width of the title.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(UIUtil.dip2px(context, 50));
                indicator.setYOffset(UIUtil.dip2px(context, 0));
                indicator.setColors(getResources().getColor(R.color.huipin_tab_text));
                return indicator;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        // Binding forwards the pager's scroll and selection events to the indicator, so the
        // highlighted title and underline track swipes.
        ViewPagerHelper.bind(mMagicIndicator, viewpager);
    }
}

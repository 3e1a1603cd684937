/*
 * Hosts a six-tab order list whose pages come from LogisticsOrderListTabAdapter, filtered by the
 * start and end times passed in the intent. A MagicIndicator tab strip is bound to the ViewPager.
 * Tapping a title and swiping both end in onPageSelected, which records the page in posi and asks
 * the adapter to refresh that page. posi starts from the intent's posi extra, or 0 when it is
 * absent, and onResume reloads that tab whenever the activity returns to the front.
 */
package com.evderen.huimei.logistics.activity.order;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.base.BaseActivity;
import com.evderen.huimei.logistics.adapter.LogisticsOrderListTabAdapter;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 用户订单列表
 */

public class LogisticsOrderListActivity extends BaseActivity {
    private MagicIndicator mMagicIndicator;
    private ViewPager viewpager;
    /**
     * The title at index n labels page n, and the same index is what gets passed to updateData.
     */
    private String[] titles = {"全部", "待揽件", "未录价", "已揽件", "已录价", "已取消"};
    private LogisticsOrderListTabAdapter fragPagerAdapter;
    /**
     * Index of the selected tab, shared by the title click handler, the page listener and
     * onResume.
     */
    private int posi = 0;
    /**
     * getStringExtra gives null when the intent lacks these extras, and the values go to the
     * adapter as they are.
     */
    private String start_time;
    private String end_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        posi = getIntent().getIntExtra("posi", 0);
        start_time = getIntent().getStringExtra("start_time");
        end_time = getIntent().getStringExtra("end_time");
        initView();
    }

    private void initView() {
        viewpager = findViewById(R.id.viewpage);
        mMagicIndicator = findViewById(R.id.magic_indicator);
        fragPagerAdapter = new LogisticsOrderListTabAdapter(getSupportFragmentManager(), titles, start_time, end_time);
        viewpager.setAdapter(fragPagerAdapter);
        // A limit equal to the tab count keeps every page alive, so switching tabs does not
        // recreate fragments; updateData is then what reloads them.
        viewpager.setOffscreenPageLimit(titles.length);
        dealTitle();
        // The page listener is added after this call, so the initial selection does not trigger
        // updateData from here. That tab loads itself once its view is made.
        viewpager.setCurrentItem(posi);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                posi = position;
                fragPagerAdapter.updateData(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fragPagerAdapter == null) {
            return;
        }
        // Reloads the selected tab each time the activity comes back to the front, for example
        // after another screen closes, so the list is fetched again.
        fragPagerAdapter.updateData(posi);
    }

    public void dealTitle() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Guards the count against a null title array and returns 0 in that case.
                return titles == null ? 0 : titles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView commonPagerTitleView = new SimplePagerTitleView(context);
                commonPagerTitleView.setText(titles[index]);
                commonPagerTitleView.setTextSize(15);
                commonPagerTitleView.setNormalColor(getResources().getColor(R.color.fight_group_tab_pressed));
                commonPagerTitleView.setSelectedColor(getResources().getColor(R.color.huipin_tab_text));
                commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // posi is set here as well as in onPageSelected, so it already holds the
                        // tapped index before the pager reports the change.
                        posi = index;
                        viewpager.setCurrentItem(index);
                    }
                });
                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at a fixed 50dp width rather than matching the
                // width of each title.
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                linePagerIndicator.setLineWidth(UIUtil.dip2px(context, 50));
                linePagerIndicator.setYOffset(UIUtil.dip2px(context, 0));
                linePagerIndicator.setColors(getResources().getColor(R.color.huipin_tab_text));
                return linePagerIndicator;
            }
        };
        commonNavigator.setAdapter(navigatorAdapter);
        mMagicIndicator.setNavigator(commonNavigator);
        // Binding forwards the pager's scroll and selection events to the strip so the highlight
        // follows swipes.
        ViewPagerHelper.bind(mMagicIndicator, viewpager);
    }

}

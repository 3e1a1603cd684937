/*
 * Hosts a two-tab list of intercepted orders, 拦截中 and 已拦截, through
 * LogisticsOrderListInterceptTabAdapter. The tab strip and the refresh on page selection work like
 * the general order list, but the titles are spread evenly across the width. The activity also
 * overrides touch dispatch: a tap outside a focused text field hides the soft keyboard and moves
 * focus to the title container. posi comes from the intent extra and is kept in step by title taps
 * and page changes.
 */
package com.evderen.huimei.logistics.activity.order;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.base.BaseActivity;
import com.evderen.huimei.logistics.adapter.LogisticsOrderListInterceptTabAdapter;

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
 * 用户拦截订单列表
 */

public class LogisticsOrderListInterceptActivity extends BaseActivity {
    private MagicIndicator mMagicIndicator;
    private ViewPager viewpager;
    private String[] titles = {"拦截中", "已拦截"};
    private LogisticsOrderListInterceptTabAdapter fragPagerAdapter;
    /**
     * Index of the selected tab, set from the intent and updated by title taps and page selection.
     */
    private int posi = 0;
    private static String TAG = LogisticsOrderListInterceptActivity.class.getSimpleName();
    private RelativeLayout rl_title_contain;
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list_intercept);
        posi = getIntent().getIntExtra("posi", 0);
        initView();
        // imm is set after initView and before any touch arrives, and dispatchTouchEvent still
        // checks it for null.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initView() {
        viewpager = findViewById(R.id.viewpage);
        mMagicIndicator = findViewById(R.id.magic_indicator);
        rl_title_contain = findViewById(R.id.rl_title_contain);
        fragPagerAdapter = new LogisticsOrderListInterceptTabAdapter(getSupportFragmentManager(), titles);
        viewpager.setAdapter(fragPagerAdapter);
        // A limit equal to the tab count keeps both pages alive, so switching tabs does not
        // recreate them.
        viewpager.setOffscreenPageLimit(titles.length);
        dealTitle();
        viewpager.setCurrentItem(posi);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                posi = position;
                // Every selection, whether from a swipe or a title tap, reloads the newly shown
                // tab.
                fragPagerAdapter.updateData(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void dealTitle() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode splits the strip width equally between the two titles instead of sizing each
        // one to its text.
        commonNavigator.setAdjustMode(true);
        CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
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
                        posi = index;
                        viewpager.setCurrentItem(index);
                    }
                });
                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                linePagerIndicator.setLineWidth(UIUtil.dip2px(context, 50));
                linePagerIndicator.setYOffset(UIUtil.dip2px(context, 0));
                linePagerIndicator.setColors(getResources().getColor(R.color.huipin_tab_text));
                return linePagerIndicator;
            }
        };
        commonNavigator.setAdapter(navigatorAdapter);
        mMagicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(mMagicIndicator, viewpager);
    }

    //点击空白区域 自动隐藏键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN decides whether to hide the keyboard, and it then still goes through
        // the normal Activity dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Making the title container focusable in touch mode and requesting focus
                    // takes focus away from the EditText once the keyboard is hidden.
                    rl_title_contain.setClickable(true);
                    rl_title_contain.setFocusable(true);
                    rl_title_contain.setFocusableInTouchMode(true);
                    rl_title_contain.requestFocusFromTouch();
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when v is an EditText and the touch lies strictly outside its rectangle in
     * the window; null or any other view returns false. For example, a field at (20, 300) sized
     * 200 by 60 spans x 20 to 220 and y 300 to 360, so a tap at (100, 330) gives false and one at
     * (100, 400) gives true. A tap exactly on an edge counts as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // At activity dispatch the event coordinates are relative to the window's root view,
            // which matches the frame used by getLocationInWindow.
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}

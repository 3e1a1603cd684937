/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not on Maven Central), written
 * from this app's callers: a row of page titles with an indicator under the selected one. In
 * adjust mode the titles share the width equally; otherwise they keep their own width and the
 * row scrolls sideways.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's navigator also has setters such as setScrollPivotX, setSmoothScroll,
 * setIndicatorOnTop and setSkimOver, none of which this stub offers.
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    private CommonNavigatorAdapter mAdapter;
    private boolean mAdjustMode;
    private boolean mAttached;

    private HorizontalScrollView mScrollView;
    private LinearLayout mTitleContainer;
    private IPagerIndicator mIndicator;
    private final List<IPagerTitleView> mTitleViews = new ArrayList<IPagerTitleView>();
    private final List<PositionData> mPositionDataList = new ArrayList<PositionData>();

    private int mCurrentIndex;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (mAttached) {
                init();
            }
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
    }

    /** True: the titles share the navigator's width equally. False: they keep their own width. */
    public void setAdjustMode(boolean adjustMode) {
        if (mAdjustMode == adjustMode) {
            return;
        }
        mAdjustMode = adjustMode;
        if (mAttached) {
            init();
        }
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (mAdapter == adapter) {
            return;
        }
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        if (mAttached) {
            init();
        }
    }

    @Override
    public void onAttachToMagicIndicator() {
        mAttached = true;
        init();
    }

    @Override
    public void onDetachFromMagicIndicator() {
        mAttached = false;
    }

    /** Builds the title row and the indicator from the adapter. */
    private void init() {
        removeAllViews();
        mTitleViews.clear();
        mPositionDataList.clear();
        mIndicator = null;
        mScrollView = null;

        FrameLayout content = new FrameLayout(getContext());
        mTitleContainer = new LinearLayout(getContext());
        mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);

        if (mAdjustMode) {
            content.addView(mTitleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            content.addView(mTitleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            mScrollView = new HorizontalScrollView(getContext());
            mScrollView.setHorizontalScrollBarEnabled(false);
            mScrollView.setFillViewport(true);
            mScrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        if (mAdapter == null) {
            return;
        }
        Context context = getContext();
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView titleView = mAdapter.getTitleView(context, i);
            mTitleViews.add(titleView);
            if (titleView instanceof View) {
                LinearLayout.LayoutParams lp;
                if (mAdjustMode) {
                    // Every title gets weight 1 here. The library takes each weight from the
                    // adapter's getTitleWeight, so titles can share the width unequally.
                    lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
                } else {
                    lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                mTitleContainer.addView((View) titleView, lp);
            }
        }

        mIndicator = mAdapter.getIndicator(context);
        if (mIndicator instanceof View) {
            // Added after the titles, so it is drawn over them; it takes no clicks, so taps reach
            // the titles underneath.
            content.addView((View) mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        if (count > 0 && mCurrentIndex >= count) {
            mCurrentIndex = count - 1;
        }
        if (mCurrentIndex < 0) {
            mCurrentIndex = 0;
        }
        updateTitleStates();
        if (mIndicator != null && count > 0) {
            mIndicator.onPageSelected(mCurrentIndex);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null || mTitleContainer == null) {
            return;
        }
        preparePositionData();
        if (mIndicator != null) {
            mIndicator.onPositionDataProvide(mPositionDataList);
        }
        scrollToSelected(false);
    }

    /** Reads every title's bounds; the title row and the indicator share one coordinate space. */
    private void preparePositionData() {
        mPositionDataList.clear();
        for (int i = 0; i < mTitleContainer.getChildCount(); i++) {
            View v = mTitleContainer.getChildAt(i);
            PositionData data = new PositionData();
            data.mLeft = v.getLeft();
            data.mTop = v.getTop();
            data.mRight = v.getRight();
            data.mBottom = v.getBottom();
            // Content bounds come from measuring a TextView's text. The library instead asks
            // titles that implement IMeasurablePagerTitleView for their content edges, and uses
            // the full bounds for other titles.
            if (v instanceof TextView) {
                TextView textView = (TextView) v;
                CharSequence text = textView.getText();
                int textWidth = text == null ? 0 : (int) textView.getPaint().measureText(text.toString());
                int center = data.horizontalCenter();
                data.mContentLeft = center - textWidth / 2;
                data.mContentRight = center + textWidth / 2;
            } else {
                data.mContentLeft = data.mLeft;
                data.mContentRight = data.mRight;
            }
            mPositionDataList.add(data);
        }
    }

    private void updateTitleStates() {
        int total = mTitleViews.size();
        for (int i = 0; i < total; i++) {
            IPagerTitleView titleView = mTitleViews.get(i);
            if (titleView == null) {
                continue;
            }
            if (i == mCurrentIndex) {
                titleView.onSelected(i, total);
            } else {
                titleView.onDeselected(i, total);
            }
        }
    }

    /** Without adjust mode, scrolls the row so that the selected title is centred where possible. */
    private void scrollToSelected(boolean smooth) {
        if (mScrollView == null || mCurrentIndex < 0 || mCurrentIndex >= mPositionDataList.size()) {
            return;
        }
        PositionData data = mPositionDataList.get(mCurrentIndex);
        int x = data.horizontalCenter() - mScrollView.getWidth() / 2;
        if (smooth) {
            mScrollView.smoothScrollTo(x, 0);
        } else {
            mScrollView.scrollTo(x, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only the indicator hears scroll progress here. The library also tells titles through
        // onEnter and onLeave how far they are entering or leaving, and this stub's
        // IPagerTitleView has no such calls.
        if (mIndicator != null) {
            mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentIndex = position;
        updateTitleStates();
        if (mIndicator != null) {
            mIndicator.onPageSelected(position);
        }
        scrollToSelected(mScrollState != ViewPager.SCROLL_STATE_IDLE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        if (mIndicator != null) {
            mIndicator.onPageScrollStateChanged(state);
        }
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }
}

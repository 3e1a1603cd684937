/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not on Maven Central), written
 * from this app's callers: the mark a CommonNavigator draws under the selected title.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** Hands over the bounds of every title, in title order, after each layout. */
    void onPositionDataProvide(List<PositionData> dataList);
}

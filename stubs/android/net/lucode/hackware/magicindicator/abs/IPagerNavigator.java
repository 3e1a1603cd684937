/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not on Maven Central), written
 * from this app's callers: the navigator a MagicIndicator shows and forwards the pager's events to.
 */
package net.lucode.hackware.magicindicator.abs;

/**
 * The library's interface also declares notifyDataSetChanged, which this one lacks.
 */
public interface IPagerNavigator {

    /** Called when the navigator is put into a MagicIndicator. */
    void onAttachToMagicIndicator();

    /** Called when the navigator is replaced or removed from its MagicIndicator. */
    void onDetachFromMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}

/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not on Maven Central), written
 * from this app's callers: one title of a CommonNavigator.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * The library's interface also declares onEnter and onLeave for scroll progress. This one has only
 * the selection callbacks.
 */
public interface IPagerTitleView {

    /** This title's page became the selected one. */
    void onSelected(int index, int totalCount);

    /** Another page became the selected one. */
    void onDeselected(int index, int totalCount);
}

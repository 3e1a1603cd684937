/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not on Maven Central), written
 * from this app's callers: the bounds of one title inside the navigator, in pixels.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;
    /** Bounds of the title's text (equal to the title bounds when the title is not a TextView). */
    public int mContentLeft;
    public int mContentRight;

    public int width() {
        return mRight - mLeft;
    }

    public int horizontalCenter() {
        return mLeft + width() / 2;
    }
}

/*
 * Lets ImageView measure normally, then uses the measured width as the height, ignoring the height
 * spec.
 */
package com.evderen.huimei.logistics.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height always equals its width.
 */
public class MySquareImageView extends ImageView {

    public MySquareImageView(Context context) {
        super(context);
    }

    public MySquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call has to come first so that getMeasuredWidth already reflects the width
        // spec and the drawable.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }
}

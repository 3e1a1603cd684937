/*
 * Reads numStars and rating from the android namespace of the layout attributes and sizes itself
 * from a fixed circle diameter and gap in dp. It draws the circles left to right, with the first
 * round(rating) of them filled.
 */
package com.evderen.huimei.logistics.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of round marks showing a rating: android:numStars marks (default 5), of which the first
 * android:rating (default all) are filled.
 */
public class MyRatingBar extends View {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private int numStars = 5;
    private float rating = 5;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public MyRatingBar(Context context) {
        this(context, null);
    }

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        if (attrs != null) {
            // numStars is read first and clamped to at least 1 so that it can serve as rating's
            // default; a numStars of 0 in XML becomes 1.
            numStars = Math.max(1, attrs.getAttributeIntValue(ANDROID_NS, "numStars", 5));
            rating = attrs.getAttributeFloatValue(ANDROID_NS, "rating", numStars);
        }
        fillPaint.setColor(Color.parseColor("#FFB400"));
        fillPaint.setStyle(Paint.Style.FILL);
        emptyPaint.setColor(Color.parseColor("#DDDDDD"));
        emptyPaint.setStyle(Paint.Style.FILL);
    }

    private int diameter() {
        return (int) (12 * density);
    }

    private int gap() {
        return (int) (4 * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2 the diameter is 24 px and the gap 8, so five marks with no padding want
        // 5*24 + 4*8 = 152 by 24; resolveSize then fits this to the parent's spec.
        int wantedWidth = getPaddingLeft() + getPaddingRight() + numStars * diameter() + (numStars - 1) * gap();
        int wantedHeight = getPaddingTop() + getPaddingBottom() + diameter();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int available = getHeight() - getPaddingTop() - getPaddingBottom();
        // When the view is shorter than one diameter the circles shrink to fit, while the gap
        // between them stays the same.
        float d = Math.min(diameter(), available > 0 ? available : diameter());
        float r = d / 2f;
        float cy = getPaddingTop() + (available > 0 ? available / 2f : r);
        // Math.round takes halves up: rating 3.5 fills 4 marks and 3.4 fills 3.
        int filled = Math.round(rating);
        float x = getPaddingLeft();
        for (int i = 0; i < numStars; i++) {
            canvas.drawCircle(x + r, cy, r, i < filled ? fillPaint : emptyPaint);
            x += d + gap();
        }
    }
}

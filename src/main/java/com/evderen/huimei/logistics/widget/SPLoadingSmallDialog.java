/*
 * Builds a title-less dialog showing the small loading layout, with the window's own background
 * made transparent so only that layout is visible.
 */
package com.evderen.huimei.logistics.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.evderen.huimei.logistics.R;

/**
 * Small waiting dialog: a spinner and "加载中...".
 */
public class SPLoadingSmallDialog extends Dialog {

    public SPLoadingSmallDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android refuses window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading_small);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}

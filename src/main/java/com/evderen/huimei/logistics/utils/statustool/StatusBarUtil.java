/*
 * Static helpers that change an activity's window and decor-view flags for the status bar.
 * setTranslucentStatus lets content run under the bar, and setRootViewFitsSystemWindows then
 * decides whether the root view pads itself clear of it. The colour and icon calls work on top of
 * that. Existing system UI flags are always kept by OR-ing or masking, never overwritten.
 */
package com.evderen.huimei.logistics.utils.statustool;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar helpers: transparent bar over the content, dark bar icons, bar colour. Each call is
 * guarded by the API level it needs.
 */
public class StatusBarUtil {

    /**
     * Sets fitsSystemWindows on the activity's root view (the first child of android.R.id.content).
     */
    public static void setRootViewFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        // The first child of the content frame is the view given to setContentView; with
        // fitsSystemWindows true it gets padding equal to the system window insets, such as the
        // status bar height.
        View root = content.getChildAt(0);
        if (root != null) {
            root.setFitsSystemWindows(fitSystemWindows);
        }
    }

    /**
     * Lets the content draw under a transparent (API 21+) or translucent (API 19-20) status bar.
     */
    public static void setTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag must be off, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS on, for
            // setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            // LAYOUT_FULLSCREEN lays content out under the bar; LAYOUT_STABLE keeps the insets the
            // same if the bar is hidden later.
            int options = decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(options);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Dark (true) or light status bar icons. Returns false below API 23, where the icon colour
     * cannot be set.
     */
    public static boolean setStatusBarDarkTheme(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        int visibility = decorView.getSystemUiVisibility();
        if (dark) {
            visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(visibility);
        return true;
    }

    /**
     * Colours the status bar (API 21+).
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The colour shows only while the window draws bar backgrounds and is not translucent,
            // as setTranslucentStatus arranges on API 21+.
            activity.getWindow().setStatusBarColor(color);
        }
    }
}

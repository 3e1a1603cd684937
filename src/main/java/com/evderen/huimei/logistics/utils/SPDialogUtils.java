/*
 * Shows a short toast, and does nothing when the context or the message is null, so callers need
 * not check.
 */
package com.evderen.huimei.logistics.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class SPDialogUtils {

    public static void showToast(Context context, String msg) {
        if (context == null || msg == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}

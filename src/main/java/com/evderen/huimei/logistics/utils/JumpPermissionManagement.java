/*
 * Tries three steps in turn: the app details settings page for this package, then the general
 * settings screen, and finally a toast asking the user to grant the permission in settings.
 */
package com.evderen.huimei.logistics.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens this app's system settings page, where the user can grant permissions.
 */
public class JumpPermissionManagement {

    public static void GoToSetting(Activity activity) {
        if (activity == null) {
            return;
        }
        // The package URI names this app, so the details page opens on this app's own entry.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Some systems lack the details page: fall back to the settings home.
            try {
                activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
            } catch (ActivityNotFoundException ignored) {
                SPDialogUtils.showToast(activity, "请在系统设置中开启权限");
            }
        }
    }
}

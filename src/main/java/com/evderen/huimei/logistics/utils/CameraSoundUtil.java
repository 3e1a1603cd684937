/*
 * Tests whether the camera can be used by opening it and releasing it at once; any runtime failure
 * from open counts as unusable.
 */
package com.evderen.huimei.logistics.utils;

import android.hardware.Camera;

/**
 * Camera availability check: the camera can be used when it opens (permission granted, present,
 * not held by another app).
 */
public class CameraSoundUtil {

    public static boolean isCameraCanUse() {
        Camera camera = null;
        boolean canUse;
        try {
            camera = Camera.open();
            canUse = camera != null;
        } catch (RuntimeException e) {
            canUse = false;
        } finally {
            // The release in finally frees the camera even after a failure, so other code can open
            // it afterwards; a failing release is ignored.
            if (camera != null) {
                try {
                    camera.release();
                } catch (RuntimeException ignored) {
                }
            }
        }
        return canUse;
    }
}

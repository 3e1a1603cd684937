/*
 * Stand-in for Alibaba Cloud's push SDK (com.alibaba.sdk.android.push, not on Maven Central),
 * written from this app's callers: the on-device push service. There is no push server here.
 */
package com.alibaba.sdk.android.push;

public interface CloudPushService {

    /** A stable id of this installation on this device; the app sends it along with its login. */
    String getDeviceId();

    /** Removes every notification this app shows. */
    void clearNotifications();
}

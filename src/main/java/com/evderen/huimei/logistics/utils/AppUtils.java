/*
 * Holds one process-wide int status in an eagerly created singleton; volatile makes a value set on
 * one thread visible to reads on any other thread.
 */
package com.evderen.huimei.logistics.utils;

/**
 * Process-wide app status. It is -1 until SplashActivity sets it to 1, so -1 tells a screen (or
 * the push receiver) that the process was started without passing the splash screen, e.g. after
 * the system killed and restored it.
 */
public class AppUtils {

    private static final AppUtils INSTANCE = new AppUtils();

    /**
     * Only this static instance holds the status, so every new process starts again at -1.
     */
    private volatile int appStatus = -1;

    private AppUtils() {
    }

    public static AppUtils getInstance() {
        return INSTANCE;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}

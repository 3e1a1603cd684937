/*
 * Exposes fixed values through getters; the SMS resend wait is 60 seconds, held here as a constant
 * rather than fetched.
 */
package com.evderen.huimei.logistics.utils;

/**
 * Server-side settings the app uses as constants.
 */
public class SPServerUtils {

    /** Seconds before another SMS code may be requested. */
    private static final int SMS_TIME_OUT_SECONDS = 60;

    public static int getSmsTimeOut() {
        return SMS_TIME_OUT_SECONDS;
    }
}

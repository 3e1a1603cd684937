/*
 * Groups unrelated static helpers whose only shared state is the two tap-guard timestamps. The
 * regex checks use precompiled patterns: matches requires the whole string to fit, while find
 * needs only one occurrence. The tap guards each keep the last accepted time under the class lock.
 * The URL helpers resolve relative image paths against the base host.
 */
package com.evderen.huimei.logistics.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;

import com.evderen.huimei.logistics.common.SPMobileConstants;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Assorted static helpers: order number and phone checks, tap guards, the auth-code MD5, token
 * expiry codes, image URLs, PHP (Unix seconds) time formatting, text checks, network state.
 */
public class SPUtils {

    /** Order SNs as the server issues them: digits only, 16 to 22 long. */
    private static final Pattern ORDER_SN = Pattern.compile("^\\d{16,22}$");
    /** Mainland mobile numbers. */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Matches one character in the range U+4E00 to U+9FA5, so it is used with find rather than
     * matches.
     */
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");
    private static final Pattern NUMBER = Pattern.compile("[0-9]");

    private static final long MORE_CLICK_INTERVAL_MS = 1000;
    private static final long FAST_CLICK_INTERVAL_MS = 500;
    /** Time of the last accepted tap for each guard; -1 before the first one. */
    private static long lastMoreClickTime = -1;
    /**
     * Kept separate from lastMoreClickTime, so a tap that passes one guard does not reset the
     * other.
     */
    private static long lastFastClickTime = -1;

    /**
     * True for an order serial number (all digits, 16-22 long). "HM..." send codes and waybill
     * numbers (letters, or 15 digits and fewer) are not order SNs.
     */
    public static boolean isOrderSN(String text) {
        // matches covers the whole string and nothing is trimmed, so a scanned value with a
        // trailing space or newline fails.
        return text != null && ORDER_SN.matcher(text).matches();
    }

    /**
     * Guard against repeated taps: true (drop the tap) when the last accepted tap was less than
     * 1000 ms ago. The first tap is accepted.
     */
    public static synchronized boolean isMoreClick() {
        // elapsedRealtime keeps counting in deep sleep and is unaffected by wall-clock changes.
        long now = SystemClock.elapsedRealtime();
        if (isWithin(lastMoreClickTime, now, MORE_CLICK_INTERVAL_MS)) {
            return true;
        }
        // Only accepted taps update the time, so with taps every 400 ms, the taps at 0 and 1200 ms
        // pass while those at 400 and 800 ms are dropped.
        lastMoreClickTime = now;
        return false;
    }

    /**
     * Guard against double taps: true (drop the tap) when the last accepted tap was less than
     * 500 ms ago. The first tap is accepted.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (isWithin(lastFastClickTime, now, FAST_CLICK_INTERVAL_MS)) {
            return true;
        }
        // With the 500 ms window, taps at 0, 300 and 600 ms pass the first and the third.
        lastFastClickTime = now;
        return false;
    }

    private static boolean isWithin(long last, long now, long interval) {
        // -1 marks that there has been no tap yet, so the first tap is always accepted.
        if (last < 0) {
            return false;
        }
        long elapsed = now - last;
        // A negative elapsed time is treated as outside the window, so that tap is accepted.
        return elapsed >= 0 && elapsed < interval;
    }

    /**
     * MD5 (lower-case hex) of SPMobileConstants.SP_AUTH_CODE followed by the text.
     */
    public static String md5WithAuthCode(String text) {
        String input = SPMobileConstants.SP_AUTH_CODE + (text == null ? "" : text);
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(input.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                int v = b & 0xff;
                // Integer.toHexString gives one digit for values below 16, so the zero pad keeps
                // every byte at two digits and the result at 32 characters.
                if (v < 0x10) {
                    hex.append('0');
                }
                hex.append(Integer.toHexString(v));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 not available", e);
        }
    }

    /** True for an 11-digit mainland mobile number (1[3-9] + 9 digits). */
    public static boolean isPhoneLegal(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /** True for the token codes: 4001 empty, 4002 expired, 4003 invalid. */
    public static boolean isTokenExpire(int code) {
        return code == SPMobileConstants.Response.RESPONSE_CODE_TOEKN_EMPTY
                || code == SPMobileConstants.Response.RESPONSE_CODE_TOEKN_EXPIRE
                || code == SPMobileConstants.Response.RESPONSE_CODE_TOEKN_INVALID;
    }

    /** The URL (usually getImageUrl's result) as a Uri; null for an empty URL. */
    public static Uri getImageUri(Context context, String url) {
        if (SPStringUtils.isEmpty(url)) {
            return null;
        }
        // The URL is trimmed before parsing so surrounding spaces do not end up in the Uri;
        // context is not used.
        return Uri.parse(url.trim());
    }

    /**
     * Full URLs are returned as they are; a relative path is put after SPMobileConstants.BASE_HOST.
     * "" for an empty path.
     */
    public static String getImageUrl(String path) {
        if (SPStringUtils.isEmpty(path)) {
            return "";
        }
        String p = path.trim();
        String lower = p.toLowerCase(Locale.US);
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return p;
        }
        // A scheme-relative "//host/a.png" gets "http:" put in front.
        if (p.startsWith("//")) {
            return "http:" + p;
        }
        // Exactly one slash is added when the path lacks one: "img/a.png" and "/img/a.png" both
        // become BASE_HOST + "/img/a.png".
        return SPMobileConstants.BASE_HOST + (p.startsWith("/") ? p : "/" + p);
    }

    /** Unix seconds as "yyyy-MM-dd HH:mm:ss" in the default time zone. */
    public static String convertFullTimeFromPhpTime(long seconds) {
        return convertFullTimeFromPhpTime(seconds, "yyyy-MM-dd HH:mm:ss");
    }

    /** Unix seconds formatted with the pattern, in the default time zone. */
    public static String convertFullTimeFromPhpTime(long seconds, String pattern) {
        // Multiplying seconds by 1000 gives the milliseconds that Date expects; a new formatter on
        // each call avoids sharing a SimpleDateFormat between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    /** True when the text has at least one Chinese character. */
    public static boolean isContainsChinese(String text) {
        return text != null && CHINESE.matcher(text).find();
    }

    /** True when the text has at least one digit 0-9. */
    public static boolean isContainsNumber(String text) {
        return text != null && NUMBER.matcher(text).find();
    }

    /** True when a network connection is available. */
    public static boolean isNetworkAvaiable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // Any runtime error from the system service, such as a missing permission, counts as
            // no network.
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            NetworkInfo info = manager.getActiveNetworkInfo();
            // Only the active network is checked, and isAvailable can be true before the
            // connection is fully up.
            return info != null && info.isAvailable();
        } catch (RuntimeException e) {
            return false;
        }
    }
}

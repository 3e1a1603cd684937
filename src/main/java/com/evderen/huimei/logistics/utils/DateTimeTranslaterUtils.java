/*
 * Formats and parses dates against Unix seconds. Each call creates a new SimpleDateFormat, so no
 * formatter is shared between threads. translatePassDay labels a timestamp by comparing its
 * calendar year and day-of-year with today and with yesterday.
 */
package com.evderen.huimei.logistics.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Conversions between date strings and Unix seconds (the server's PHP timestamps), in the
 * device's default time zone.
 */
public class DateTimeTranslaterUtils {

    /** Today as "yyyy.MM.dd". */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date());
    }

    /**
     * Parses the date with the pattern and gives its Unix seconds as a String
     * ("2024.05.17 00.00.00" with "yyyy.MM.dd HH.mm.ss"). Null when the text does not match the
     * pattern, so the caller sends no bound instead of a wrong one.
     */
    public static String date2Time(String date, String pattern) {
        if (date == null || pattern == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // Strict parsing rejects out-of-range parts such as month 13 instead of rolling them over
        // into the next year.
        format.setLenient(false);
        try {
            Date parsed = format.parse(date.trim());
            // getTime returns milliseconds, so dividing by 1000 gives whole seconds.
            return String.valueOf(parsed.getTime() / 1000L);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Unix seconds formatted with the pattern. */
    public static String time2Date(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    /**
     * The day of a timestamp as a label: "今天", "昨天", else "yyyy-MM-dd". Timestamps of the same
     * day always give the same label.
     */
    public static String translatePassDay(long seconds) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(seconds * 1000L);
        Calendar today = Calendar.getInstance();
        if (sameDay(day, today)) {
            return "今天";
        }
        Calendar yesterday = Calendar.getInstance();
        // Adding -1 to DAY_OF_YEAR rolls the year back as well, so on 1 January "yesterday" is 31
        // December of the previous year and sameDay still matches.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(day, yesterday)) {
            return "昨天";
        }
        return time2Date(seconds, "yyyy-MM-dd");
    }

    /**
     * Year and day-of-year together identify a calendar day; comparing day-of-year alone would
     * also match the same date in a different year.
     */
    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}

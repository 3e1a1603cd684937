/*
 * Stand-in for material-calendarview 2.x (com.prolificinteractive.materialcalendarview, not on
 * Maven Central), written from this app's callers: one calendar day backed by threetenbp's
 * LocalDate. toString() gives "yyyy.MM.dd", the form the app appends a time to and parses.
 */
package com.prolificinteractive.materialcalendarview;

import org.threeten.bp.LocalDate;

import java.util.Locale;

public final class CalendarDay {
    private final LocalDate date;

    private CalendarDay(LocalDate date) {
        this.date = date;
    }

    /** The day of the given date, or null for a null date. */
    public static CalendarDay from(LocalDate date) {
        return date == null ? null : new CalendarDay(date);
    }

    /**
     * @param month 1 (January) to 12 (December)
     */
    public static CalendarDay from(int year, int month, int day) {
        return new CalendarDay(LocalDate.of(year, month, day));
    }

    public LocalDate getDate() {
        return date;
    }

    public int getYear() {
        return date.getYear();
    }

    /** 1 (January) to 12 (December). */
    public int getMonth() {
        return date.getMonthValue();
    }

    public int getDay() {
        return date.getDayOfMonth();
    }

    public boolean isBefore(CalendarDay other) {
        return date.isBefore(other.date);
    }

    public boolean isAfter(CalendarDay other) {
        return date.isAfter(other.date);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof CalendarDay && date.equals(((CalendarDay) o).date);
    }

    @Override
    public int hashCode() {
        return date.hashCode();
    }

    /** The day as "yyyy.MM.dd", zero padded, e.g. "2024.03.05". */
    @Override
    public String toString() {
        // The library's CalendarDay.toString gives "CalendarDay{year-month-day}" with unpadded
        // numbers, not this dotted form.
        return String.format(Locale.US, "%04d.%02d.%02d", getYear(), getMonth(), getDay());
    }
}

package org.fenmevex.moml.core.framework;

import java.util.Calendar;

/**
 * Month arithmetic for a calendar grid of weeks, starting on the locale's first day of the week.
 */
public final class CalendarHelper {
    private CalendarHelper() {
    }

    public static int getDaysInMonth(Calendar calendar) {
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static int getYear(Calendar calendar) {
        return calendar.get(Calendar.YEAR);
    }

    /** 1 to 12. */
    public static int getMonth(Calendar calendar) {
        return calendar.get(Calendar.MONTH) + 1;
    }

    /** Cells before the month's first day in its first week. */
    public static int getFirstDayOffset(Calendar calendar) {
        Calendar first = (Calendar) calendar.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        return (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7;
    }

    /** Cells after the month's last day in its last week. */
    public static int getTrailingCount(Calendar calendar, int daysInMonth) {
        return (7 - (getFirstDayOffset(calendar) + daysInMonth) % 7) % 7;
    }

    /** Moves the calendar to the month's first day, so steps of a month never skip one. */
    public static void prepareCalendar(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
    }
}

package org.fenmevex.moml.core.framework;

import java.util.Calendar;

/**
 * The date a calendar shows and has picked: its month's calendar, year, month (1 to 12) and day.
 */
public final class CalendarSelection {
    public Calendar calendar;
    public int year;
    public int month;
    public int day;
}

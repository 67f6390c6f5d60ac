/*
 * Callbacks the calendar adapter fires with its shared selection: one for a current-month date,
 * one each for previous- and next-month cells.
 */
package org.fenmevex.moml.core.framework;

public interface CalendarEventListener {
	
	public void onChangedDateForCalendar(CalendarSelection calendarSelection);
	
	public void onClickedPreDateForCalendar(CalendarSelection calendarSelection);
	
	public void onClickedNextDateForCalendar(CalendarSelection calendarSelection);
}

/*
 * Holds a single replaceable CalendarEventListener, which the calendar adapter fetches with
 * getListener each time a date cell is clicked.
 */
package org.fenmevex.moml.core.framework;

public final class CalendarEventDispatcher {
    private CalendarEventListener listener;

    public CalendarEventDispatcher() {
        new ViewPlaceholder();
    }

    public final CalendarEventListener getListener() {
        return this.listener;
    }

    public final void setListener(CalendarEventListener listener) {
        this.listener = listener;
    }
}

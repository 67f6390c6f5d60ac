package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Calendar;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.ui.calendar.MOMLCalendarItem;

/**
 * Month-grid adapter. Cell positions map to days through firstDayOffset, so cells before and after
 * the month get days outside 1..daysInMonth.
 */
public final class CalendarAdapter extends WindowListAdapter {

    private ArrayList items;
    private ArrayList highlightedDays;
    private CalendarSelection selection;
    private CalendarEventDispatcher listener;

    private int year; /* Current calendar year. */
    private int month; /* Current calendar month. */
    private int cellCount;  /* Month cell count. */
    private int daysInMonth;  /* Days in current calendar month. */
    private int firstDayOffset; /* Cell index of the first day of the month. */
    private int trailingCount; /* Number of trailing cells after the month. */
    private Calendar calendar;

    public CalendarAdapter(MOMLContext context) {
        this.listener = null;
        this.selection = null;
        this.highlightedDays = null;
        context.getMomlView().getContext();
    }

    private int getTodayPosition() {
        Calendar today = Calendar.getInstance();
        if ((today.get(Calendar.YEAR) == this.year) && (1 + today.get(Calendar.MONTH) == this.month))
            return this.firstDayOffset + today.get(Calendar.DATE) - 1;
        return -1;
    }

    private void updateFromSelection(CalendarSelection calendarSelection) {
        // Works on a copy, so changes made here do not reach the selection's calendar object.
        this.calendar = ((Calendar) calendarSelection.calendar.clone());
        this.daysInMonth = CalendarHelper.getDaysInMonth(this.calendar);
        this.year = CalendarHelper.getYear(this.calendar);
        this.month = CalendarHelper.getMonth(this.calendar);
        this.firstDayOffset = CalendarHelper.getFirstDayOffset(this.calendar);
        // Leading cells plus the month's days. Example: an offset of 2 in a 31-day month gives 33.
        // getCount adds the trailing cells.
        this.cellCount = (this.firstDayOffset + this.daysInMonth);
        this.trailingCount = CalendarHelper.getTrailingCount(this.calendar, this.daysInMonth);
        CalendarHelper.prepareCalendar(this.calendar);
    }

    private boolean isHighlighted(int day) {
        // A null list means no highlighted days.
        if ((this.highlightedDays == null) || (this.highlightedDays.size() < 0)) {
            return false;
        }
        for (int i = 0;; ++i) {
            if (i >= this.highlightedDays.size()) {
                return false;
            }
            if (day == ((Integer) this.highlightedDays.get(i))
                    .intValue()) {
                return true;
            }
        }
    }

    private int positionToDay(int position) {
        // Example: with an offset of 3, position 3 is day 1 and position 0 is day -2.
        return position - this.firstDayOffset + 1;
    }

    /**
     * Must be called before the adapter is shown. getCount, getView and onItemClick read the
     * selection, calendar and items set here.
     */
    public final void setData(CalendarSelection calendarSelection, ArrayList highlightedDays, ArrayList items) {
        this.selection = calendarSelection;
        this.highlightedDays = highlightedDays;
        this.items = items;
        updateFromSelection(calendarSelection);
    }

    public final void setListener(CalendarEventDispatcher dispatcher) {
        this.listener = dispatcher;
    }

    public final int getCount() {
        //현재 월의 날수와 다음달에 앞날짜부분을 배치하기 위한 수 얻기
        return this.cellCount + this.trailingCount;
    }

    public final Object getItem(int position) {
        return this.items.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    /**
     * items must hold one MOMLCalendarItem per position up to getCount.
     */
    public final View getView(int position, View convertView,
                              ViewGroup parent) {
        //calendar item 얻기
        MOMLCalendarItem calendarItem = (MOMLCalendarItem) this.items
                .get(position);
        //day얻기
        int day = positionToDay(position);

        //해당 날짜가 today쪽인지 확인
        calendarItem.setToday(getTodayPosition() == position);

        calendarItem.setHighlighted(isHighlighted(day));
        //select의 day와 구해온 day가 일치여부
        calendarItem.setSelected(this.selection.day == day);
        //데이타 바인딩
        calendarItem.bindData();
        return calendarItem;
    }

    //calendarView에서 itemClick이벤트 처리
    public final void onItemClick(AdapterView<?> parent, View view,
                                  int position, long id) {

        //view의 tag는 이전달(0), 현재달(1), 다음달(2) 중 하나이다
        Integer tag = (Integer) view.getTag();

        // Untagged cells are ignored.
        if (tag == null) {
            return;
        }

        //day를 구함
        int day = positionToDay(position);

        switch (tag) {
            case 0:  //이전날짜일 경우

                //이전 달로 이동
                this.calendar.add(Calendar.MONTH, -1);

                this.selection.year = this.calendar.get(Calendar.YEAR);
                this.selection.month = (this.calendar.get(Calendar.MONTH) + 1);
                this.selection.calendar = this.calendar;

                // Previous-month cells give a day of 0 or less, which is stored as 1. The listener
                // runs before the day is stored at the end, so it still sees the old selection.day.
                if (day <= 0) {
                    day = 1;
                }

                this.listener.getListener().onClickedPreDateForCalendar(this.selection);
                break;

            case 1: //현재달 날짜일 경우
                // In the current month the day is set before the callback, unlike the other two
                // cases.
                this.selection.day = day;

                this.listener.getListener()
                        .onChangedDateForCalendar(this.selection);
                notifyDataSetChanged();
                break;
            case 2://다음달 날짜일 경우
                this.calendar.add(Calendar.MONTH, 1);
                this.selection.year = this.calendar.get(Calendar.YEAR);
                this.selection.month = (this.calendar.get(Calendar.MONTH) + 1);
                this.selection.calendar = this.calendar;

                // Next-month cells give days past the month. They are capped at the days of the
                // month moved to.
                if (day > CalendarHelper.getDaysInMonth(this.calendar)) {
                    day = CalendarHelper.getDaysInMonth(this.calendar);
                }
                this.listener.getListener().onClickedNextDateForCalendar(this.selection);
                break;
        }

        this.selection.day = day;
    }
}

package org.fenmevex.moml.framework.ui.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Calendar;

import org.fenmevex.moml.core.framework.CalendarHelper;

/**
 * One day cell of a month grid: the cell at a position of the month's weeks. Its tag is 0 for a day
 * of the month before, 1 for the month's own, 2 for the month after. bindData shows the day number,
 * on blue when selected, else yellow for today, else green when highlighted; other months' days in
 * grey.
 */
public class MOMLCalendarItem extends TextView
{
	private final int day;
	private boolean today;
	private boolean highlighted;

	/** month: any date in the month shown. */
	public MOMLCalendarItem(Context context, Calendar month, int position)
	{
		super(context);
		Calendar date = (Calendar) month.clone();
		date.set(Calendar.DAY_OF_MONTH, 1);
		date.add(Calendar.DAY_OF_MONTH, position - CalendarHelper.getFirstDayOffset(month));
		day = date.get(Calendar.DAY_OF_MONTH);
		int months = (date.get(Calendar.YEAR) - month.get(Calendar.YEAR)) * 12 + date.get(Calendar.MONTH) - month.get(Calendar.MONTH);
		setTag(Integer.valueOf(months + 1));
		setGravity(Gravity.CENTER);
	}

	public void setToday(boolean today)
	{
		this.today = today;
	}

	public void setHighlighted(boolean highlighted)
	{
		this.highlighted = highlighted;
	}

	public void bindData()
	{
		setText(String.valueOf(day));
		setTextColor(((Integer) getTag()).intValue() == 1 ? Color.BLACK : Color.GRAY);
		setBackgroundColor(isSelected() ? 0xFF3366CC : today ? 0xFFFFEE88 : highlighted ? 0xFFBBEEBB : Color.TRANSPARENT);
	}
}

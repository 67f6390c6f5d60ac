package org.fenmevex.moml.framework.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A frame whose one child may be larger than it both ways, and which scrolls over it both ways:
 * by scrollTo and by dragging. The scroll stays within the child.
 */
public class TwoDScrollView extends FrameLayout
{
	private final int touchSlop;
	private float lastX, lastY;
	private boolean dragging;

	public TwoDScrollView(Context context)
	{
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** The child takes the size it wants, however large. */
	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed)
	{
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	public void scrollTo(int x, int y)
	{
		View child = getChildCount() > 0 ? getChildAt(0) : null;
		int maxX = child == null ? 0 : Math.max(0, child.getWidth() - getWidth());
		int maxY = child == null ? 0 : Math.max(0, child.getHeight() - getHeight());
		super.scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = ev.getX();
			lastY = ev.getY();
			dragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !dragging) {
			dragging = Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			scrollTo(getScrollX() + (int) (lastX - ev.getX()), getScrollY() + (int) (lastY - ev.getY()));
		}
		lastX = ev.getX();
		lastY = ev.getY();
		return true;
	}
}

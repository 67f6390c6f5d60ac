package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

import org.fenmevex.moml.framework.pub.ui.MOMLUIScrollView;

/**
 * Scrolls a scrolling WINDOW's content vertically and tells the window of each scroll. A gesture that
 * starts on something that scrolls itself (a list, a web view, a scroll view) is left to it.
 */
public final class VerticalScrollContainer extends ScrollView {
    private final MOMLUIScrollView scrollView;
    private boolean innerScrolls;

    public VerticalScrollContainer(MOMLUIScrollView scrollView, Context context) {
        super(context);
        this.scrollView = scrollView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            innerScrolls = MOMLUIScrollView.checkScrollableAt(scrollView, MOMLUIScrollView.getContentWindow(scrollView), ev.getX() + getScrollX(), ev.getY() + getScrollY());
        }
        return !innerScrolls && super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        MOMLUIScrollView.requestScrollCallback(scrollView);
    }
}

package org.fenmevex.moml.core.framework;

import android.view.MotionEvent;
import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLUIList;

/**
 * Inside a scroll view, a touch on the LIST keeps its gesture from the scroll view, so the list
 * scrolls.
 */
public final class ListTouchListener implements View.OnTouchListener {
    private final MOMLUIList list;

    public ListTouchListener(MOMLUIList list) {
        this.list = list;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && MOMLUIList.isInsideScrollView(list)) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }
}

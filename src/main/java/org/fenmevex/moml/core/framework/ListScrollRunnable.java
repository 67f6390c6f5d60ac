package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIList;

/**
 * Raises a LIST's onScroll once for the scrolling since the last one, then lets the next be
 * posted. The script reads the positions from the list.
 */
public final class ListScrollRunnable implements Runnable {
    private final MOMLUIList list;

    public ListScrollRunnable(MOMLUIList list, int position, int flag) {
        this.list = list;
    }

    @Override
    public void run() {
        list.fireEvent("onScroll");
        MOMLUIList.resetScrollPending(list);
    }
}

package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIList2;

/**
 * Raises a LIST2's onScroll once for the scrolling since the last one, then lets the next be
 * posted. The script reads the positions from the list.
 */
public final class RecyclerScrollRunnable implements Runnable {
    private final MOMLUIList2 list;

    public RecyclerScrollRunnable(MOMLUIList2 list, int firstVisible, int visibleItemCount) {
        this.list = list;
    }

    @Override
    public void run() {
        list.fireEvent("onScroll");
        MOMLUIList2.resetScrollPending(list);
    }
}

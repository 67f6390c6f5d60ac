package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIScrollView;

/**
 * Raises a scrolling WINDOW's onScroll once for the scrolling since the last one, then lets the
 * next be posted. The script reads scrollX and scrollY from the window.
 */
public final class ScrollCallbackRunnable implements Runnable {
    private final MOMLUIScrollView scrollView;

    public ScrollCallbackRunnable(MOMLUIScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.fireEvent("onScroll");
        MOMLUIScrollView.resetScrollPending(scrollView);
    }
}

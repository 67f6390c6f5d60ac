/*
 * Passes each scroll callback of a LIST's ListView to MOMLUIList.dispatchScrollEvent, giving only
 * the index of the first visible row.
 */
package org.fenmevex.moml.core.framework;

import android.widget.AbsListView;

import org.fenmevex.moml.framework.pub.ui.MOMLUIList;

/**
 * A LIST's scrolling goes to its onScroll.
 */
public final class ListScrollListener implements AbsListView.OnScrollListener {
    private final MOMLUIList list;

    public ListScrollListener(MOMLUIList list) {
        this.list = list;
    }

    /**
     * A change of scroll state alone raises nothing; only a moved position reaches the list.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        MOMLUIList.dispatchScrollEvent(list, firstVisibleItem);
    }
}

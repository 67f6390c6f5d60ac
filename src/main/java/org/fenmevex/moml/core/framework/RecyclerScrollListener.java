package org.fenmevex.moml.core.framework;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.fenmevex.moml.framework.pub.ui.MOMLUIList2;

/**
 * A LIST2's scrolling goes to its onScroll, with the first visible row and the count shown.
 */
public final class RecyclerScrollListener extends RecyclerView.OnScrollListener {
    private final MOMLUIList2 list;

    public RecyclerScrollListener(MOMLUIList2 list) {
        this.list = list;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
        int first = manager.findFirstVisibleItemPosition();
        MOMLUIList2.dispatchScrollEvent(list, first, manager.findLastVisibleItemPosition() - first + 1);
    }
}

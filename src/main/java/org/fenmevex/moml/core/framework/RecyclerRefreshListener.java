package org.fenmevex.moml.core.framework;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.fenmevex.moml.framework.pub.ui.MOMLUIList2;

/**
 * A swipe down on a LIST2 raises its onRefresh; the script ends the animation with
 * stopRefreshAnimation().
 */
public final class RecyclerRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final MOMLUIList2 list;

    public RecyclerRefreshListener(MOMLUIList2 list) {
        this.list = list;
    }

    @Override
    public void onRefresh() {
        list.fireEvent("onRefresh");
    }
}

package org.fenmevex.moml.core.framework;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.fenmevex.moml.framework.pub.ui.MOMLUIList;

/**
 * A swipe down on a LIST raises its onRefresh; the script ends the animation with
 * stopRefreshAnimation().
 */
public final class ListRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final MOMLUIList list;

    public ListRefreshListener(MOMLUIList list) {
        this.list = list;
    }

    @Override
    public void onRefresh() {
        list.fireEvent("onRefresh");
    }
}

package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIList;

/**
 * Fills a LIST from its data source anew, then raises its onDataSourceChanged.
 */
public final class ListDataRunnable implements Runnable {
    private final MOMLUIList list;

    public ListDataRunnable(MOMLUIList list) {
        this.list = list;
    }

    @Override
    public void run() {
        list.createAdapter();
        MOMLUIList.notifyDataSourceChanged(list);
    }
}

package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIList2;

/**
 * Fills a LIST2 from its data source anew, then raises its onDataSourceChanged.
 */
public final class RecyclerDataRunnable implements Runnable {
    private final MOMLUIList2 list;

    public RecyclerDataRunnable(MOMLUIList2 list) {
        this.list = list;
    }

    @Override
    public void run() {
        list.adapter = new RecyclerItemAdapter(list);
        list.recyclerView.setAdapter(list.adapter);
        MOMLUIList2.notifyDataSourceChanged(list);
    }
}

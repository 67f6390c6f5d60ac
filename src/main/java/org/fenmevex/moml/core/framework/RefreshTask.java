package org.fenmevex.moml.core.framework;

/**
 * Reads the data source again with the values the refresher updated, then binds its container.
 */
public final class RefreshTask implements Runnable {
    private final DataSourceRefresher refresher;

    public RefreshTask(DataSourceRefresher refresher) {
        this.refresher = refresher;
    }

    @Override
    public void run() {
        refresher.manager.load(refresher.container);
    }
}

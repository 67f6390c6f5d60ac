/*
 * Re-evaluates every entry of a data-source manager and then asks the UI thread to refresh. For
 * each entry, run evaluates the entry's expression with its default value in a call context built
 * from the given container, and stores the result under the entry's name through
 * DataSourceManager.updateValue. After all entries are updated, a single RefreshTask is posted to
 * the main UI handler.
 */
package org.fenmevex.moml.core.framework;

import java.util.Iterator;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;

public final class DataSourceRefresher implements Runnable {
    MOMLUIContainer container;
    DataSourceManager manager;

    public DataSourceRefresher(DataSourceManager manager) {
        this.manager = manager;
    }

    /**
     * Returns this so that setting the container and posting the runnable fit in one expression;
     * run builds its CallContext from the container set here.
     */
    public final Runnable withContainer(MOMLUIContainer container) {
        this.container = container;
        return this;
    }

    @Override
    public final void run() {
        Iterator<DataSourceEntry> it = this.manager.entries.iterator();
        CallContext cc = new CallContext(this.container);
        while (it.hasNext()) {
            DataSourceEntry entry = it.next();
            // A new ScriptEvaluator is made for each entry, and defaultValue is handed to evaluate
            // together with the expression.
            String newValue = new ScriptEvaluator(DataSourceManager.getMomlContext(this.manager), cc).evaluate(entry.expression, entry.defaultValue);
            DataSourceManager.updateValue(this.manager, DataSourceManager.getMomlContext(this.manager).getId(), DataSourceManager.getMomlContext(this.manager), this.manager.managerId, entry.name, newValue);
        }
        // Posted only after the loop, so the refresh runs once per run and sees every updated
        // value.
        DataSourceManager.getMomlContext(this.manager).mainUIHandler.post(new RefreshTask(this));
    }
}

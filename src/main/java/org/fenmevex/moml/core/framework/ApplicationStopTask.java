/*
 * Wraps MOMLApplication.terminate(application, true) in a Runnable; it differs from
 * ApplicationCloseTask only in that flag.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.object.MOMLApplication;

public final class ApplicationStopTask implements Runnable {
    private MOMLApplication application;
    private final String name;

    public ApplicationStopTask(MOMLApplication application, String name) {
        this.application = application;
        this.name = name;
    }

    @Override
    public final void run() {
        MOMLApplication.terminate(this.application, true);
    }
}

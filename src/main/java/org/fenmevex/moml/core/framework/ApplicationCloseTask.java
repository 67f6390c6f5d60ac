/*
 * Wraps MOMLApplication.terminate(application, false) in a Runnable, so the close can run later on
 * whatever thread or handler executes it.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.object.MOMLApplication;

/**
 * ApplicationStopTask makes the same call but passes true as the second argument.
 */
public final class ApplicationCloseTask implements Runnable {
    private MOMLApplication application;
    private final String name;

    public ApplicationCloseTask(MOMLApplication application, String name) {
        this.application = application;
        this.name = name;
    }

    @Override
    public final void run() {
        MOMLApplication.terminate(this.application, false);
    }
}

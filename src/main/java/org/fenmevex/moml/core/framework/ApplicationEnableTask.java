/*
 * Wraps a call that enables the application in a Runnable, so the state change can be handed to a
 * handler or thread and run later.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.object.MOMLApplication;

public final class ApplicationEnableTask implements Runnable {
    private MOMLApplication application;
    private final String name;

    public ApplicationEnableTask(MOMLApplication application, String name) {
        this.application = application;
        this.name = name;
    }

    @Override
    public final void run() {
        MOMLApplication.setEnabled(this.application, true);
    }
}

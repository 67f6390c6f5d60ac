/*
 * Wraps a call that disables the application in a Runnable, so the change runs when the task is
 * executed rather than when it is created.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.object.MOMLApplication;

public final class ApplicationDisableTask implements Runnable {
    private MOMLApplication application;
    private final String name;

    public ApplicationDisableTask(MOMLApplication application, String name) {
        this.application = application;
        this.name = name;
    }

    @Override
    public final void run() {
        // ApplicationEnableTask is the counterpart and passes true.
        MOMLApplication.setEnabled(this.application, false);
    }
}

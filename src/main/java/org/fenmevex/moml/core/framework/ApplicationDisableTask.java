package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.object.MOMLApplication;

/**
 * Posted work that marks the application disabled when the handler runs it.
 */
public final class ApplicationDisableTask implements Runnable {
    private MOMLApplication application;
    private final String name;

    public ApplicationDisableTask(MOMLApplication application2, String name2) {
        this.application = application2;
        this.name = name2;
    }

    @Override
    public final void run() {
        MOMLApplication.setEnabled(this.application, false);
    }
}

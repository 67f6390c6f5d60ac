package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.webkit.pub.ui.TransitionWebViewClientDecorator;

/**
 * Some time after the first page has loaded, later loads may start transitions.
 */
public final class FirstLoadRunnable implements Runnable {
    private final TransitionWebViewClientDecorator decorator;

    public FirstLoadRunnable(TransitionWebViewClientDecorator decorator) {
        this.decorator = decorator;
    }

    @Override
    public void run() {
        TransitionWebViewClientDecorator.markNotFirstLoad(decorator);
    }
}

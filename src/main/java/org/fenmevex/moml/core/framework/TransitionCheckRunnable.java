/*
 * Wraps the decorator's checkTransitionEffect call in a Runnable so the check can be posted and
 * run later.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.webkit.pub.ui.TransitionWebViewClientDecorator;

/**
 * Looks again whether the new page has loaded.
 */
public final class TransitionCheckRunnable implements Runnable {
    /**
     * Fixed at construction, so each run checks this same decorator.
     */
    private final TransitionWebViewClientDecorator decorator;

    public TransitionCheckRunnable(TransitionWebViewClientDecorator decorator) {
        this.decorator = decorator;
    }

    @Override
    public void run() {
        decorator.checkTransitionEffect();
    }
}

package org.fenmevex.moml.core.framework;

import android.view.View;

import org.fenmevex.moml.webkit.pub.ui.TransitionWebViewClientDecorator;

/**
 * Ends a transition: the snapshot of the old page is hidden, uncovering the new one, and the
 * decorator is ready for the next.
 */
public final class TransitionFinishRunnable implements Runnable {
    private final TransitionWebViewClientDecorator decorator;

    public TransitionFinishRunnable(TransitionWebViewClientDecorator decorator) {
        this.decorator = decorator;
    }

    @Override
    public void run() {
        TransitionWebViewClientDecorator.setFinished(decorator);
        TransitionWebViewClientDecorator.snapshotLayerOf(decorator).setVisibility(View.GONE);
        TransitionWebViewClientDecorator.resetTransitionOf(decorator);
    }
}

package org.fenmevex.moml.core.framework;

/**
 * After an effect's animation: the snapshot and its wrapper go, then the caller's callback hears
 * the end.
 */
final class EffectFinishRunnable implements Runnable {
    private final EffectCallbackChain chain;

    EffectFinishRunnable(EffectCallbackChain chain) {
        this.chain = chain;
    }

    @Override
    public void run() {
        ViewEffectEngine.detachWrapper(chain.parentLayout, chain.wrapperLayout);
        if (chain.callback != null) {
            chain.callback.scheduleFinish();
        }
    }
}

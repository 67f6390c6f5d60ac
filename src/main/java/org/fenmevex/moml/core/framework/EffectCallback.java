package org.fenmevex.moml.core.framework;

/**
 * Hears a show/hide effect: onStart once the snapshot is in place and the animation starts,
 * scheduleFinish once the animation has ended. By default these are the effect's start and end.
 */
interface EffectCallback {
    default void onStart() {
        onAnimationStart();
    }

    default void scheduleFinish() {
        onAnimationEnd();
    }

    default void onAnimationStart() {
    }

    default void onAnimationEnd() {
    }
}

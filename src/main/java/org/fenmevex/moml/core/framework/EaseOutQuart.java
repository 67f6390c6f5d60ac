/*
 * Wraps EasingFunctions.easeOutQuart as an Android Interpolator, passing the time fraction through
 * unchanged and returning its result.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

/**
 * Quartic easing curve, out.
 */
final class EaseOutQuart implements Interpolator {

    @Override
    public final float getInterpolation(final float t) {
        return EasingFunctions.easeOutQuart(t);
    }
}

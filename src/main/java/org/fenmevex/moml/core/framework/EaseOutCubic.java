/*
 * Wraps EasingFunctions.easeOutCubic as an Android Interpolator, passing the time fraction through
 * unchanged and returning its result.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

/**
 * Cubic easing curve, out.
 */
final class EaseOutCubic implements Interpolator {

    @Override
    public final float getInterpolation(final float t) {
        return EasingFunctions.easeOutCubic(t);
    }
}

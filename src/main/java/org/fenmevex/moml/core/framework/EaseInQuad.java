/*
 * Wraps EasingFunctions.easeInQuad as an Android Interpolator, passing the time fraction through
 * unchanged and returning its result.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

/**
 * Quadratic easing curve, in.
 */
final class EaseInQuad implements Interpolator {

    @Override
    public final float getInterpolation(final float t) {
        return EasingFunctions.easeInQuad(t);
    }
}

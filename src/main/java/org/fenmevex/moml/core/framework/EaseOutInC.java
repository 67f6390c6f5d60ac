package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

/**
 * Easing curve C: out over the first half, in over the second half.
 */
final class EaseOutInC implements Interpolator {

    @Override
    public final float getInterpolation(final float t) {
        // Each half remaps t to 0..1 for its curve, then scales output into its half.
        if (t < 0.5f) {
            return EasingFunctions.easeOutC(2.0f * t) * 0.5f;
        } else {
            return EasingFunctions.easeInC(2.0f * (t - 0.5f)) * 0.5f + 0.5f;
        }
    }
}

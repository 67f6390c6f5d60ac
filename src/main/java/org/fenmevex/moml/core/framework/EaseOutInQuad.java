package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

/**
 * Quadratic easing curve: out over the first half, in over the second half.
 */
final class EaseOutInQuad implements Interpolator {

    @Override
    public final float getInterpolation(final float t) {
        // Each half remaps t to 0..1 for its curve, then scales output into its half.
        if (t < 0.5f) {
            return EasingFunctions.easeOutQuad(2.0f * t) * 0.5f;
        } else {
            return EasingFunctions.easeInQuad(2.0f * (t - 0.5f)) * 0.5f + 0.5f;
        }
    }
}

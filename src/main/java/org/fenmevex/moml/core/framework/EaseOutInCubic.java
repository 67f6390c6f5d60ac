package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

/**
 * Cubic easing curve: out over the first half, in over the second half.
 */
final class EaseOutInCubic implements Interpolator {

    @Override
    public final float getInterpolation(final float t) {
        // Each half remaps t to 0..1 for its curve, then scales output into its half.
        if (t < 0.5f) {
            return EasingFunctions.easeOutCubic(2.0f * t) * 0.5f;
        } else {
            return EasingFunctions.easeInCubic(2.0f * (t - 0.5f)) * 0.5f + 0.5f;
        }
    }
}

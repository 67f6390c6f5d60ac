package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

/**
 * Easing curve B: in over the first half, out over the second half.
 */
final class EaseInOutB implements Interpolator {

    @Override
    public final float getInterpolation(final float t) {
        // Each half remaps t to 0..1 for its curve, then scales output into its half.
        if (t < 0.5f) {
            return EasingFunctions.easeInB(2.0f * t) * 0.5f;
        } else {
            return EasingFunctions.easeOutB(2.0f * (t - 0.5f)) * 0.5f + 0.5f;
        }
    }
}

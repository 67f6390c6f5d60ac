package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

/**
 * Easing curve A, out.
 */
final class EaseOutA implements Interpolator {

    @Override
    public final float getInterpolation(final float t) {
        // Passes t straight through; no clamping or scaling happens here.
        return EasingFunctions.easeOutA(t);
    }
}

package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

/**
 * A triangle interpolator.  It starts at zero, reaches a value of 1.0 at time
 * 0.5, and returns to zero at time 1.0.  The curve is formed by two straight
 * lines.
 */
final class TriangleInterpolator implements Interpolator {

    /* Member functions ------------------------------------------------------- */

    /**
     * @see Interpolator#getInterpolation(float)
     */
    @Override
    public final float getInterpolation(final float t) {
        // Peaks at exactly 1.0 when t is 0.5. Both t = 0.25 and t = 0.75 give 0.5.
        if (t < 0.5f) {
            return (2.0f * t);
        } else {
            return (2.0f * (1.0f - t));
        }
    }
}

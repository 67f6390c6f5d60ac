package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

/**
 * A quadratic easing function (IN).  The <var>y</var> value gives the amount
 * of change at time <var>t</var>.
 */
final class QuadraticInInterpolator implements Interpolator {

    /* Member functions ------------------------------------------------------- */

    /**
     * @see Interpolator#getInterpolation(float)
     */
    @Override
    public final float getInterpolation(final float t) {
        // Starts flat: t = 0.5 gives 0.25, and the curve reaches 1 only at t = 1.
        return t * t;
    }
}

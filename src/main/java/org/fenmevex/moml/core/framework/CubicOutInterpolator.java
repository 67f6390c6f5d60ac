package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

/**
 * A cubic easing function (OUT).  The <var>y</var> value gives the amount
 * of change at time <var>t</var>.
 */
final class CubicOutInterpolator implements Interpolator {

    /* Member functions ------------------------------------------------------- */

    /**
     * @see Interpolator#getInterpolation(float)
     */
    @Override
    public final float getInterpolation(final float t) {
        final float t2 = t - 1.0f;

        // Equals (t-1)³ + 1. So t = 0.5 gives 0.875, and the curve flattens as t nears 1.
        return t2 * t2 * t2 + 1.0f;
    }
}

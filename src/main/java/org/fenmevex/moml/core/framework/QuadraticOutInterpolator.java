package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

/**
 * A quadratic easing function (OUT).  The <var>y</var> value gives the amount
 * of change at time <var>t</var>.
 */
final class QuadraticOutInterpolator implements Interpolator {

    /* Member functions ------------------------------------------------------- */

    /**
     * @see Interpolator#getInterpolation(float)
     */
    @Override
    public final float getInterpolation(final float t) {
        // Expands to 2t - t². So t = 0.5 gives 0.75, and the slope reaches zero at t = 1.
        return -t * (t - 2.0f);
    }
}

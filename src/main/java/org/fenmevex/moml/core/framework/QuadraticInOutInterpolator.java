package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

/**
 * A quadratic easing function (IN & OUT).  The <var>y</var> value gives the
 * amount of change at time <var>t</var>.
 */
final class QuadraticInOutInterpolator implements Interpolator {

    /* Member functions ------------------------------------------------------- */

    /**
     * @see Interpolator#getInterpolation(float)
     */
    @Override
    public final float getInterpolation(final float t) {
        float t2 = t * 2.0f;

        // First half is 2t², and the second half mirrors it. So t = 0.5 gives 0.5 and t = 0.75
        // gives 0.875.
        if (t2 < 1.0f) {
            return 0.5f * t2 * t2;
        } else {
            t2 -= 1.0f;
            return -0.5f * (t2 * (t2 - 2.0f) - 1.0f);
        }
    }
}

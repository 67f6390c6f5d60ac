package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

/**
 * A sine easing function (IN & OUT).  The <var>y</var> value gives the amount
 * of change at time <var>t</var>.
 */
final class SineInOutInterpolator implements Interpolator {

    /* Constants -------------------------------------------------------------- */

    private static final float HALF_SCALE = 0.5f;

    /* Member functions ------------------------------------------------------- */

    /**
     * @see Interpolator#getInterpolation(float)
     */
    @Override
    public final float getInterpolation(final float t) {
        // Equals (1 - cos(pi*t)) / 2. This gives 0 at t=0, 0.5 at t=0.5 and 1 at t=1, and is flat
        // at both ends.
        return -HALF_SCALE * (float) (Math.cos(Math.PI * t) - 1.0);
    }
}

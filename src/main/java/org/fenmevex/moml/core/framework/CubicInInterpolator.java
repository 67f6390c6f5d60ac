package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

/**
 * A cubic easing function (IN).  The <var>y</var> value gives the amount
 * of change at time <var>t</var>.
 */
final class CubicInInterpolator implements Interpolator {

    /* Member functions ------------------------------------------------------- */

    /**
     * @see Interpolator#getInterpolation(float)
     */
    @Override
    public final float getInterpolation(final float t) {
        // Starts very slowly: t = 0.5 gives 0.125 and t = 0.8 gives 0.512.
        return t * t * t;
    }
}

package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

/**
 * A cubic easing function (IN & OUT).  The <var>y</var> value gives the
 * amount of change at time <var>t</var>.
 */
final class CubicInOutInterpolator implements Interpolator {

    /* Member functions ------------------------------------------------------- */

    /**
     * @see Interpolator#getInterpolation(float)
     */
    @Override
    public final float getInterpolation(float t) {
        t *= 2.0;

        if (t < 1.0) {
            return 0.5f * t * t * t;
        } else {
            // The second half shifts t into -1..0 so it mirrors the first half. For example, t =
            // 0.75 gives 0.9375.
            t -= 2.0f;
            return 0.5f * (t * t * t + 2.0f);
        }
    }
}

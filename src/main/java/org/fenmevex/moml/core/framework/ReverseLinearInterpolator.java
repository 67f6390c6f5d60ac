package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

/**
 * An interpolator.  A reverse linear interpolator is a simple
 * straight line easing function (y=x) which goes backwards.  The <var>y</var>
 * value gives the amount of change at time <var>t</var>, where <var>0.0</var> is
 * in the <bold>final</bold> state.
 */
final class ReverseLinearInterpolator implements Interpolator {

    /* Member functions ------------------------------------------------------- */

    /**
     * @see Interpolator#getInterpolation(float)
     */
    @Override
    public final float getInterpolation(final float t) {
        // Runs backwards: t = 0 gives 1.0 and t = 1 gives 0, so t = 0.25 gives 0.75.
        return 1.0f - t;
    }
}

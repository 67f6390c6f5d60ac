package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

/**
 * An interpolator.  A linear interpolator is a simple straight line
 * easing function (y=x).  The <var>y</var> value gives the amount of
 * change at time <var>t</var>, where <var>0.0</var> is in the initial state.
 */
final class LinearInterpolator implements Interpolator {

    @Override
    public final float getInterpolation(final float t) {
        // Identity mapping: progress equals elapsed fraction, so t = 0.3 gives 0.3.
        return t;
    }
}

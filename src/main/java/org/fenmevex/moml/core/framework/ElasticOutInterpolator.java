package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

/**
 * An elastic easing function (OUT).  The <var>y</var> value gives the amount
 * of change at time <var>t</var>.
 */
final class ElasticOutInterpolator implements Interpolator {

    /**
     * @see Interpolator#getInterpolation(float)
     */
    @Override
    public final float getInterpolation(final float t) {
        // Endpoints are returned exactly, because the formula gives about 1.0005 at t = 1.
        if (t==0 || t==1) {
            return t;
        } else {
            final float s = 0.075f;
            return (float) (Math.pow(2,-10*t) * Math.sin((t-s)*(2*Math.PI)/0.3f) + 1);
        }
    }
}

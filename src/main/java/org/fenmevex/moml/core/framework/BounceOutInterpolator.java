package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

/**
 * A bounce easing function (OUT).  The <var>y</var> value gives the amount
 * of change at time <var>t</var>.
 */
final class BounceOutInterpolator implements Interpolator {

    /* Private member functions ----------------------------------------------- */

    /**
     * Do the bounce calculation for the various segments.
     *
     * @param t  the offset within the segment being calculated.
     * @return the parabola value for the segment.
     */
    private static float bounceSegment(final float t) {
        // Parabola 8t². At t = 0.3535 it gives about 1.0, so the first segment rises from 0 to the
        // full value.
        return (8.0f * t * t);
    }

    /* Member functions ------------------------------------------------------- */

    /**
     * @see Interpolator#getInterpolation(float)
     */
    @Override
    public final float getInterpolation(final float t) {
        // Scale time so that the last bounce segment ends at 1.0.
        final float scaled = t * 1.1226f;

        if (scaled < 0.3535f) {
            return bounceSegment(scaled);
        } else if (scaled < 0.7408f) {
            // Each later segment shifts the parabola so its low point is 0.7, 0.9 and then 0.95,
            // giving ever smaller bounces.
            return bounceSegment(scaled - 0.54719f) + 0.7f;
        } else if (scaled < 0.9644f) {
            return bounceSegment(scaled - 0.8526f) + 0.9f;
        } else {
            return bounceSegment(scaled - 1.0435f) + 0.95f;
        }
    }
}

package org.fenmevex.moml.framework.gl;

import android.view.animation.Interpolator;

import org.fenmevex.moml.core.framework.EasingFunctions;

/**
 * Easing curves by name, which the native GL library (jni-moml-gl) offered: here the
 * interpolators of EasingFunctions.
 */
public class MOMLTransitionNative {
    /** The value at t of the curve named; t itself (linear) for a name no curve has. */
    public static float interpolate(float t, String easingName) {
        Interpolator curve = EasingFunctions.forName(easingName);
        return curve == null ? t : curve.getInterpolation(t);
    }
}

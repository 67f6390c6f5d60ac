package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

import java.util.HashMap;

/**
 * Easing curves: A, B and C ease in as t to the power 2, 3 and 4 and out as their mirror images;
 * and the interpolator each easing name stands for.
 */
public final class EasingFunctions {
    private static final HashMap<String, Interpolator> CURVES = new HashMap<String, Interpolator>();

    static {
        CURVES.put("linear", new LinearInterpolator());
        CURVES.put("reverseLinear", new ReverseLinearInterpolator());
        CURVES.put("triangle", new TriangleInterpolator());
        CURVES.put("quadraticIn", new QuadraticInInterpolator());
        CURVES.put("quadraticOut", new QuadraticOutInterpolator());
        CURVES.put("quadraticInOut", new QuadraticInOutInterpolator());
        CURVES.put("cubicIn", new CubicInInterpolator());
        CURVES.put("cubicOut", new CubicOutInterpolator());
        CURVES.put("cubicInOut", new CubicInOutInterpolator());
        CURVES.put("sineInOut", new SineInOutInterpolator());
        CURVES.put("elasticOut", new ElasticOutInterpolator());
        CURVES.put("bounceOut", new BounceOutInterpolator());
        CURVES.put("easeInA", new EaseInA());
        CURVES.put("easeInB", new EaseInB());
        CURVES.put("easeInC", new EaseInC());
        CURVES.put("easeOutA", new EaseOutA());
        CURVES.put("easeOutB", new EaseOutB());
        CURVES.put("easeOutC", new EaseOutC());
        CURVES.put("easeInOutA", new EaseInOutA());
        CURVES.put("easeInOutB", new EaseInOutB());
        CURVES.put("easeInOutC", new EaseInOutC());
        CURVES.put("easeOutInA", new EaseOutInA());
        CURVES.put("easeOutInB", new EaseOutInB());
        CURVES.put("easeOutInC", new EaseOutInC());
    }

    /** The curve of an easing name, e.g. "cubicIn" or "easeOutB"; null for a name no curve has. */
    public static Interpolator forName(String name) {
        return CURVES.get(name);
    }

    static float easeInA(float t) {
        return t * t;
    }

    static float easeInB(float t) {
        return t * t * t;
    }

    static float easeInC(float t) {
        return t * t * t * t;
    }

    static float easeOutA(float t) {
        return 1f - easeInA(1f - t);
    }

    static float easeOutB(float t) {
        return 1f - easeInB(1f - t);
    }

    static float easeOutC(float t) {
        return 1f - easeInC(1f - t);
    }
}

package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

import java.util.HashMap;

/**
 * Easing curves: quad, cubic and quart (the A, B and C of the easing names) ease in as t to the
 * power 2, 3 and 4 and out as their mirror images; and the interpolator each easing name stands
 * for.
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
        CURVES.put("easeInA", new EaseInQuad());
        CURVES.put("easeInB", new EaseInCubic());
        CURVES.put("easeInC", new EaseInQuart());
        CURVES.put("easeOutA", new EaseOutQuad());
        CURVES.put("easeOutB", new EaseOutCubic());
        CURVES.put("easeOutC", new EaseOutQuart());
        CURVES.put("easeInOutA", new EaseInOutQuad());
        CURVES.put("easeInOutB", new EaseInOutCubic());
        CURVES.put("easeInOutC", new EaseInOutQuart());
        CURVES.put("easeOutInA", new EaseOutInQuad());
        CURVES.put("easeOutInB", new EaseOutInCubic());
        CURVES.put("easeOutInC", new EaseOutInQuart());
    }

    /** The curve of an easing name, e.g. "cubicIn" or "easeOutB"; null for a name no curve has. */
    public static Interpolator forName(String name) {
        return CURVES.get(name);
    }

    static float easeInQuad(float t) {
        return t * t;
    }

    static float easeInCubic(float t) {
        return t * t * t;
    }

    static float easeInQuart(float t) {
        return t * t * t * t;
    }

    static float easeOutQuad(float t) {
        return 1f - easeInQuad(1f - t);
    }

    static float easeOutCubic(float t) {
        return 1f - easeInCubic(1f - t);
    }

    static float easeOutQuart(float t) {
        return 1f - easeInQuart(1f - t);
    }
}

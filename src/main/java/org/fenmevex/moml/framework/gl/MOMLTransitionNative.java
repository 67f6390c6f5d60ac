package org.fenmevex.moml.framework.gl;

/**
 * Easing curves of the native GL library (jni-moml-gl).
 */
public class MOMLTransitionNative {
    public static native float interpolate(float t, String easingName);
}

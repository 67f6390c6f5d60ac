package org.fenmevex.moml.core.framework;

/** Switches of the image cache. */
public final class FeatureFlags {
    /** On: a slot writes its bitmap's file at most once, and never for embed: or storage: sources. */
    public static boolean enabled;
}

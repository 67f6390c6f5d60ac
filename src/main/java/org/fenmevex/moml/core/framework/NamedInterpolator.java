package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * An interpolator whose curve is given by a named easing function.
 */
final class NamedInterpolator implements Interpolator {

    /* Member variables ------------------------------------------------------- */

    /**
	 * The special ease name.
	 */
	private String easingName;

    /* Constructors ----------------------------------------------------------- */

    /**
	 * Create and initialize the named interpolator.
	 *
	 * @param name      the named easing function
	 */
    public NamedInterpolator(final String name) {
        // The name is kept as given; no lookup or validation happens at construction.
        easingName = name;
    }

    /* Member functions ------------------------------------------------------- */

    /**
     * @see Interpolator#getInterpolation(float)
     */
    @Override
    public final float getInterpolation(final float t) {
        // The curve is resolved by name on every call, not once up front.
        return MOMLMisc.parseTransitionFloat(t, easingName);
    }
}

package org.fenmevex.moml.core.framework;

import android.view.View;

/**
 * An animation of a snapshot: startOrFinal true shows it, false hides it; callback hears the end.
 */
interface ViewEffect {
    void apply(View view, boolean startOrFinal, int duration, int direction, EffectCallback callback);
}

package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * Font sizes as written in markup: a positive number in layout units.
 */
public final class FontSizeHelper {
    private FontSizeHelper() {
    }

    /** The size in pixels at the control's scale; -1 for no value or one that is not a positive number. */
    public static float parseFontSize(String value, ControlHost host) {
        if (!MOMLMisc.isNotEmpty(value) || !value.trim().matches("\\d+(\\.\\d+)?")) {
            return -1;
        }
        float size = Float.parseFloat(value.trim());
        return size > 0 ? size * host.getParentHeightRatio() : -1;
    }
}

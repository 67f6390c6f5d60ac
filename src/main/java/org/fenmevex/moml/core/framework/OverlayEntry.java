package org.fenmevex.moml.core.framework;

/**
 * A LAYOUT of a web view's OVERLAYMAP: the markup an overlay is built from.
 */
public final class OverlayEntry {
    public final WindowElement element;

    public OverlayEntry(WindowElement element) {
        this.element = element;
    }
}

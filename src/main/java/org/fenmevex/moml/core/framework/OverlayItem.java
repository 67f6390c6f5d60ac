package org.fenmevex.moml.core.framework;

import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.webkit.ui.MOMLWebViewOverlayController;

/**
 * An overlay built for a web view: its name, its container, its place and size over the page in
 * pixels, the page it belongs to, and whether it has had its initial update.
 */
public final class OverlayItem {
    public final MOMLWebViewOverlayController controller;
    public final String name;
    public View view;
    public int left;
    public int top;
    public int width;
    public int height;
    public String pageKey;
    public boolean updated;

    public OverlayItem(MOMLWebViewOverlayController controller, String name, MOMLUIContainer view, int left, int top, int width, int height, String pageKey) {
        this.controller = controller;
        this.name = name;
        this.view = view;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.pageKey = pageKey;
    }
}

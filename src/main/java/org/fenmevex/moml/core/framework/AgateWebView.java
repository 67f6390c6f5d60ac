/*
 * Creates a WebView on the given context; the constructor adds nothing beyond WebView's own setup.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.webkit.WebView;

import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;

/**
 * The WebView of an AGATEWEBVIEW.
 */
public class AgateWebView extends WebView {
    public AgateWebView(MOMLUIAgateWebView control, Context context) {
        super(context);
    }
}

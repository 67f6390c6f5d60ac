package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.fenmevex.moml.framework.pub.ui.WebViewClientDecorator;
import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;
import org.fenmevex.moml.webkit.ui.MOMLWebViewOverlayController;

/**
 * Tells the overlays which page is shown: each page that starts takes the overlays of the others
 * off.
 */
public class OverlayWebViewClient extends WebViewClientDecorator {
    private final MOMLWebViewOverlayController controller;

    public OverlayWebViewClient(MOMLUIAgateWebView control, WebViewClient client, MOMLWebViewOverlayController controller) {
        super(client);
        this.controller = controller;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        controller.setPage(url);
    }
}

package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.fenmevex.moml.framework.pub.ui.WebViewClientDecorator;
import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;

/**
 * The outermost client: a page is kept out of sight while it loads and shown once it has loaded,
 * after the view's delay for its URL, or at once with showNow.
 */
public class RootWebViewClient extends WebViewClientDecorator {
    private final MOMLUIAgateWebView control;
    private final Runnable show = new Runnable() {
        @Override
        public void run() {
            showNow();
        }
    };

    public RootWebViewClient(MOMLUIAgateWebView control, WebViewClient client) {
        super(client);
        this.control = control;
    }

    public void showNow() {
        control.removeCallbacks(show);
        control.getWebView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        control.removeCallbacks(show);
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        control.postDelayed(show, MOMLUIAgateWebView.urlDelayOf(control, url));
    }
}

package org.fenmevex.moml.core.framework;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.fenmevex.moml.framework.pub.ui.WebViewClientDecorator;
import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;

/**
 * A navigation to the history URL of html set with setHtml ("redirectbysrcwithbaseurl:" and its
 * base URL) shows that html again, from what the view keeps of it.
 */
public class AgateWebViewClient extends WebViewClientDecorator {
    private static final String SET_HTML = "redirectbysrcwithbaseurl:";
    private final MOMLUIAgateWebView control;

    public AgateWebViewClient(MOMLUIAgateWebView control, WebViewClient client) {
        super(client);
        this.control = control;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Object html = control.htmlByBaseUrl.get(url);
        if (html != null) {
            control.setHtml((String) html, url.substring(SET_HTML.length()));
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}

/*
 * Sits between a WebView and a base WebChromeClient: progress goes straight through, and each
 * alert is handled either by the base client or by its own dialog.
 */
package org.fenmevex.moml.core.framework;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;

/**
 * Hands the page's progress to the base client; a page's alert is shown with the view's
 * alertTitle as its title, or as the base client shows it for "[default]".
 */
public class AgateWebChromeClient extends WebChromeClient {
    private final MOMLUIAgateWebView control;
    private final WebChromeClient base;

    public AgateWebChromeClient(MOMLUIAgateWebView control, WebChromeClient base) {
        this.control = control;
        this.base = base;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        base.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // This is read on every alert, so a changed alertTitle applies to the next one, and
        // getAttrValue falls back to the theme's value.
        String title = control.getAttrValue("alertTitle");
        if ("[default]".equals(title)) {
            return base.onJsAlert(view, url, message, result);
        }
        // The dialog can't be cancelled, so the page waits until OK confirms the JsResult;
        // returning true tells the WebView the alert is handled here.
        new AlertDialog.Builder(control.getWindowContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
                .setCancelable(false)
                .show();
        return true;
    }
}

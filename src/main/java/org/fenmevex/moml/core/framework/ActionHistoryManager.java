package org.fenmevex.moml.core.framework;

import android.webkit.WebView;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;

/**
 * What the back key goes back through, last first: a "WEBVIEW_PAGE" action is a web view whose
 * page goes back in its own history while it can.
 */
public final class ActionHistoryManager {
    private final ArrayList<String> types = new ArrayList<String>();
    private final ArrayList<Object> targets = new ArrayList<Object>();

    public void pushAction(String actionType, Object target) {
        types.add(actionType);
        targets.add(target);
    }

    /** Goes back one step of the last action that still can; false when none can. */
    public boolean goBack() {
        while (!types.isEmpty()) {
            int last = types.size() - 1;
            if ("WEBVIEW_PAGE".equals(types.get(last))) {
                WebView webView = ((MOMLUIWebView) targets.get(last)).getWebView();
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            }
            types.remove(last);
            targets.remove(last);
        }
        return false;
    }
}

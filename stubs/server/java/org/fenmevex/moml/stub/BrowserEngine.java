// Stand-in for the browser engine behind android.webkit.WebView (Chromium on a device), as a Robolectric
// shadow set for all tests in src/test/resources/robolectric.properties: Robolectric's own WebView only
// records what it is asked. This one loads the page a WebView is pointed at (an http(s) URL, fetched, or
// the html given to loadDataWithBaseURL), and runs its inline <script>s, and the "javascript:" URLs loaded
// later, with Mozilla Rhino on one engine thread per view, as a browser runs them off the main thread,
// with the view's JavaScript interfaces bound by name. It tells the view's clients on the main thread that
// a page started, entered the history and finished (progress 100); goBack shows the page before again.
// It has no DOM: scripts see their own globals, "window" and the interfaces.
package org.fenmevex.moml.stub;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(WebView.class)
public class BrowserEngine extends ShadowWebView {
    private static final Pattern SCRIPT = Pattern.compile("<script[^>]*>(.*?)</script>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    @RealObject
    private WebView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Object> interfaces = new ConcurrentHashMap<>();
    /** The html given for a history URL, to show it again. */
    private final Map<String, String> givenPages = new HashMap<>();
    private ExecutorService engine;
    private volatile int progress;
    /** The page's globals; used on the engine thread only. */
    private ScriptableObject page;

    @Implementation
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        interfaces.put(name, object);
    }

    @Implementation
    protected void loadUrl(String url) {
        if (url.startsWith("javascript:")) {
            String code = url.substring("javascript:".length());
            engine().execute(() -> run(code));
            return;
        }
        super.loadUrl(url);
        open(url, null, true);
    }

    @Implementation
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        String url = historyUrl != null ? historyUrl : "about:blank";
        givenPages.put(url, data);
        open(url, data, true);
    }

    @Implementation
    protected void goBack() {
        boolean can = canGoBack();
        super.goBack();
        if (can) {
            open(getUrl(), givenPages.get(getUrl()), false);
        }
    }

    @Implementation
    protected int getProgress() {
        return progress;
    }

    private synchronized ExecutorService engine() {
        if (engine == null) {
            engine = Executors.newSingleThreadExecutor(task -> {
                Thread thread = new Thread(task, "browser engine");
                thread.setDaemon(true);
                return thread;
            });
        }
        return engine;
    }

    /** Loads url (or shows html for it), in the history as a new entry when push is true. */
    private void open(String url, String html, boolean push) {
        progress = 0;
        engine().execute(() -> {
            String content = html != null ? html : fetch(url);
            main.post(() -> {
                if (push) pushEntryToHistory(url);
                progress = 10;
                WebViewClient client = getWebViewClient();
                if (client != null) {
                    client.onPageStarted(view, url, null);
                    client.doUpdateVisitedHistory(view, url, false);
                }
            });
            page = null;
            Matcher scripts = SCRIPT.matcher(content);
            while (scripts.find()) {
                run(scripts.group(1));
            }
            main.post(() -> {
                progress = 100;
                WebChromeClient chrome = getWebChromeClient();
                if (chrome != null) chrome.onProgressChanged(view, 100);
                WebViewClient client = getWebViewClient();
                if (client != null) client.onPageFinished(view, url);
            });
        });
    }

    /** The text at an http(s) URL; "" for one that gives none (the browser would show its error page). */
    private static String fetch(String url) {
        if (!url.startsWith("http:") && !url.startsWith("https:")) return "";
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != 200) return "";
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return "";
        }
    }

    /** Runs code in the current page; an error in it stops that code only, as in a browser. */
    private void run(String code) {
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            if (page == null) {
                page = cx.initStandardObjects();
                page.put("window", page, page);
                for (Map.Entry<String, Object> bound : interfaces.entrySet()) {
                    page.put(bound.getKey(), page, Context.javaToJS(bound.getValue(), page));
                }
            }
            cx.evaluateString(page, code, "page", 1, null);
        } catch (RuntimeException e) {
            System.err.println("browser engine: " + e.getMessage());
        } finally {
            Context.exit();
        }
    }
}

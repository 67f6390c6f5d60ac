package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.fenmevex.moml.core.framework.ControlHost;
import org.fenmevex.moml.core.framework.WindowElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;
import org.fenmevex.moml.webkit.pub.ui.TransitionWebViewClientDecorator;

/**
 * A web page in a control: a WebView with JavaScript filling it. Its clients come from the create
 * hooks, the page transitions outermost. The url attribute (relative to the MOML page) is loaded
 * once the page is built.
 */
public class MOMLUIWebView extends ControlHost
{
	private final WebView webView;

	public MOMLUIWebView(MOMLContext context, MOMLUIFrameLayout parent, WindowElement element)
	{
		super(context, parent, element);
		webView = createWebView(getWindowContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(createWebChromeClient(new WebChromeClient()));
		webView.setWebViewClient(new TransitionWebViewClientDecorator(createWebViewClient(new WebViewClient()), this, webView));
		addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	protected WebView createWebView(Context context)
	{
		return new WebView(context);
	}

	protected WebChromeClient createWebChromeClient(WebChromeClient baseClient)
	{
		return baseClient;
	}

	protected WebViewClient createWebViewClient(WebViewClient baseClient)
	{
		return baseClient;
	}

	public WebView getWebView()
	{
		return webView;
	}

	public boolean isAgate()
	{
		return false;
	}

	/** How long after a page at url has loaded it is shown, in ms: at once. */
	protected int getUrlDelay(String url)
	{
		return 0;
	}

	/** A web view shows a page: its children are no controls of their own. */
	@Override
	public void setChildElement(WindowElement element, String name, int value)
	{
	}

	@Override
	protected void onInitialUpdate()
	{
		super.onInitialUpdate();
		String url = getAttrScriptResult("url");
		if (MOMLMisc.isNotEmpty(url)) {
			setUrl(url);
		}
	}

	/** The address of the page shown; "" before one is. */
	public String getUrl()
	{
		String url = webView.getUrl();
		return url == null ? "" : url;
	}

	public void setUrl(String url)
	{
		setAttrValue("url", url);
		webView.loadUrl(MOMLMisc.resolveUrl(uiElement.getRelativePath(), url));
	}

	private static ObjectApiInfo objApiInfo;

	public static ObjectApiInfo getObjectApiInfo()
	{
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("WEBVIEW", "1.0.0", "1.0.0", "", MOMLUIWebView.class.getSuperclass());
			objApiInfo.registerProperty("url", null, "1.0.0", "1.0.0", "");
		}
		return objApiInfo;
	}
}

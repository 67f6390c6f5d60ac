package org.fenmevex.moml.webkit.pub.ui;

import android.webkit.WebViewClient;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.WebViewClientDecorator;
import org.fenmevex.moml.framework.util.MOMLMisc;
import org.fenmevex.moml.webkit.pub.core.AgateObject;

/**
 * Holds the web view's bridge object, which pages reach as "agate" while the view's jsBridge
 * attribute is true.
 */
public class AgateBridgeWebViewClientDecorator extends WebViewClientDecorator
{
	private final AgateObject agateObject = new AgateObject();

	public AgateBridgeWebViewClientDecorator(MOMLContext context, MOMLUIAgateWebView view, WebViewClient client)
	{
		super(client);
		if (MOMLMisc.isTruthy(view.getAttrValue("jsBridge"))) {
			view.getWebView().addJavascriptInterface(agateObject, "agate");
		}
	}

	public AgateObject getAgateObject()
	{
		return agateObject;
	}
}

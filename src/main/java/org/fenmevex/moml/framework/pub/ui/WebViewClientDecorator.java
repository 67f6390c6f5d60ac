/*
 * Forwards each WebViewClient callback it overrides to a wrapped client, so decorators can be
 * stacked: a subclass overrides a callback, does its own work and calls super to pass the call
 * down the chain. Callbacks not overridden here keep WebViewClient's own default behaviour and do
 * not reach the wrapped client.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebViewClient that hands each callback on to the client it wraps; subclasses add their part
 * around the call.
 */
public class WebViewClientDecorator extends WebViewClient
{
	/**
	 * The next client in the chain, fixed at construction; each override calls it directly.
	 */
	private final WebViewClient client;

	public WebViewClientDecorator(WebViewClient client)
	{
		this.client = client;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// The wrapped client's answer is returned unchanged: true stops the WebView from loading
		// the url itself.
		return client.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
	{
		return client.shouldOverrideUrlLoading(view, request);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		client.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		client.onPageFinished(view, url);
	}

	@Override
	public void onLoadResource(WebView view, String url)
	{
		client.onLoadResource(view, url);
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
	{
		client.doUpdateVisitedHistory(view, url, isReload);
	}

	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
	{
		client.onReceivedError(view, request, error);
	}

	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale)
	{
		client.onScaleChanged(view, oldScale, newScale);
	}
}

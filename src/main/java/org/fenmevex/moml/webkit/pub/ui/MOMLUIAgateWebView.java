/*
 * Adds script-facing operations to the MOML web view: loading an HTML string, and running
 * JavaScript with its result sent back through the AgateObject held by the bridge decorator.
 * createWebViewClient builds the chain of WebViewClients and sets clientDecorator and rootClient,
 * so runJavaScript, postJavaScript with a callback, and showNow all depend on it having run.
 * Overlay LAYOUT entries found under OVERLAYMAP children are passed to a lazily built overlay
 * controller whenever setChildElement runs.
 */
package org.fenmevex.moml.webkit.pub.ui;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import org.fenmevex.moml.core.framework.WindowElement;
import org.fenmevex.moml.core.framework.AgateWebView;
import org.fenmevex.moml.core.framework.AgateWebChromeClient;
import org.fenmevex.moml.core.framework.RootWebViewClient;
import org.fenmevex.moml.core.framework.AgateWebViewClient;
import org.fenmevex.moml.core.framework.OverlayWebViewClient;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.ScriptObject;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;
import org.fenmevex.moml.framework.util.MOMLMisc;
import org.fenmevex.moml.webkit.pub.core.AgateObject;
import org.fenmevex.moml.webkit.ui.MOMLWebViewOverlayController;

public class MOMLUIAgateWebView extends MOMLUIWebView{

	public static String ATTR_BASE_URL = "baseUrl";
	public static String ATTR_ID = "id";
	public static String ATTR_CLASS = "class";
	public static String ATTR_URL = "url";

	public static String ELEMENT_OVERLAYMAP = "OVERLAYMAP";
	public static String ELEMENT_LAYOUT = "LAYOUT";

	public static ObjectApiInfo objApiInfo;
	/**
	 * Builds the API description on the first call and returns the cached one afterwards,
	 * registering setHtml with 2 arguments, runJavaScript with 1, postJavaScript with 1 and 2, and
	 * showNow with 0.
	 */
	public static ObjectApiInfo getObjectApiInfo()
	{
		if(objApiInfo == null)
		{
			objApiInfo = ObjectApiInfo.createObjectApiInfo("AGATEWEBVIEW","1.1.8","1.0.4","",MOMLUIAgateWebView.class.getSuperclass());
			objApiInfo.registerMethod("setHtml", null, 2, "1.1.4.dev","1.1.4","");
			objApiInfo.registerMethod("runJavaScript", null, 1, "1.1.4.dev","1.1.4","");
			objApiInfo.registerMethod("postJavaScript", null, 1, "1.1.7.dev","1.1.7","");
			objApiInfo.registerMethod("postJavaScript", null, 2, "1.1.7.dev","1.1.7","");
			objApiInfo.registerMethod("showNow", null, 0, "1.1.4.dev","1.1.4","");
		}
		return objApiInfo;
	}
	public MOMLUIAgateWebView(MOMLContext context, MOMLUIFrameLayout frameLayout, WindowElement we) {
		super(context, frameLayout, we);
	}
	/**
	 * Keys are the history URLs built by setHtml, and values are the HTML loaded under them, so
	 * loading again with the same base URL replaces the earlier entry.
	 */
	public HashMap htmlByBaseUrl = new HashMap();
	public void setHtml(String html, String baseUrl)
	{
		String history_url = "redirectbysrcwithbaseurl:" + baseUrl;
		htmlByBaseUrl.put(history_url, html);
		String currentUrl = getWebView().getUrl();
		String mimeType = "text/plain";
		// The search is case-sensitive and checks only all-lower and all-upper tags, so content
		// starting with "<Html>" and no script tag is loaded as text/plain.
		if(html.indexOf("<html") >= 0 || html.indexOf("<HTML") >= 0 || html.indexOf("<script") >= 0 || html.indexOf("<SCRIPT") >= 0){
			mimeType = "text/html";
		}
		getWebView().loadDataWithBaseURL(baseUrl, html, mimeType, "utf-8", history_url);
		// currentUrl was read before the load, so history is cleared only when the view showed no
		// page before this call.
		if(currentUrl == null)
		{
			getWebView().clearHistory();
		}
		// Every setHtml call records a WEBVIEW_PAGE action for this view.
		getMomlContext().getActionHistoryManager().pushAction("WEBVIEW_PAGE", this);
	}
	public void showNow()
	{
		if(rootClient!= null){
			rootClient.showNow();
		}
	}
	/**
	 * Installs a SyncReturnValue on the shared AgateObject and injects the eval wrapper. It waits
	 * up to 10 ms for the reply and falls back to r.loop() if no valid value has arrived. A null
	 * value is reported as an error and returned as "". The previous return holder is put back
	 * before returning.
	 */
	public String runJavaScript(String jsCommand)
	{
		AgateObject agateObject = clientDecorator.getAgateObject();
		AgateObject.ReturnValue returnValueHolder = agateObject.getReturnValue();
		AgateObject.SyncReturnValue r = agateObject.new SyncReturnValue();
		agateObject.setReturnValue(r);
		// Backslashes are doubled first so the ones added for quotes and line breaks are not
		// doubled again; for example x="a" becomes x=\"a\", which fits inside the double-quoted
		// eval argument.
		final String command = jsCommand.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
		// A thrown exception leaves _fret_ as '', so agate.returnJavaScriptValue is called in
		// every case.
		final String evalCommand = "javascript:{var _fret_ = ''; try{_fret_=eval(\"" + command + "\")}catch(e){} agate.returnJavaScriptValue(_fret_)}";
		getWebView().loadUrl(evalCommand);
		// A short timed wait under r's lock lets a fast reply end the call before the r.loop()
		// fallback.
		synchronized (r) {
			if (!r.isValid) {
				try {
					r.isWait = true;
					r.wait(10);
					r.isWait = false;
				} catch (InterruptedException e) {
				}
			}
		}
		if (!r.isValid) {
			r.loop();
		}
		String returnString = r.getValue();
		if (returnString == null) {
			getMomlContext().setError("agatewebview.runJavaScript", "runJavaScript error",
					"fail to make synchronized function call");
			returnString = "";
		}
		clientDecorator.getAgateObject().setReturnValue(returnValueHolder);
		return returnString;
	}
	/**
	 * Nothing is escaped, and any result is discarded.
	 */
	public void postJavaScript(String jsCommand)
	{
		getWebView().loadUrl("javascript:" + jsCommand);
	}
	/**
	 * An empty script falls back to the plain post. Otherwise an AsyncReturnValue carrying the
	 * script and the previous holder is installed, and this method does not restore that holder
	 * itself.
	 */
	public void postJavaScript(CallContext context, final String jsCommand, String script)
	{
		if (!MOMLMisc.isNotEmpty(script))
		{
			postJavaScript(jsCommand);
		}
		else
		{
			AgateObject agateObject = clientDecorator.getAgateObject();
			AgateObject.ReturnValue returnValueHolder = agateObject.getReturnValue();
			AgateObject.AsyncReturnValue r = agateObject.new AsyncReturnValue(new ScriptObject(context, script), returnValueHolder);
			agateObject.setReturnValue(r);
			
			final String command = jsCommand.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
			final String evalCommand = "javascript:{var _fret_ = ''; try{_fret_=eval(\"" + command + "\")}catch(e){} agate.returnJavaScriptValue(_fret_)}";
			
			getWebView().loadUrl(evalCommand);
		}
	}
	
	@Override
	protected final WebView createWebView(Context context)
	{
		return new AgateWebView(this, context);
	}
	
	@Override
	protected final WebChromeClient createWebChromeClient(WebChromeClient baseClient) {
		return new AgateWebChromeClient(this, super.createWebChromeClient(baseClient));
	}
	
	/**
	 * From the outside in, the chain is RootWebViewClient, then AgateWebViewClient, then
	 * OverlayWebViewClient, then the bridge decorator around the base client. The decorator and
	 * the root client are kept in fields for later calls.
	 */
	@Override
	protected final WebViewClient createWebViewClient(WebViewClient baseClient) 
	{
		WebViewClient client = super.createWebViewClient(baseClient);

		//client에 agateObject 끼워 넣는다.
		clientDecorator = new AgateBridgeWebViewClientDecorator(getMomlContext(), this, client);
		
		//오버레이 처리
		client = new OverlayWebViewClient(this, clientDecorator, getOverlayController());
		
		client = new AgateWebViewClient(this, client);
		client = rootClient = new RootWebViewClient(this, client);
		
		return client;
	}

	private RootWebViewClient rootClient;
	
	private AgateBridgeWebViewClientDecorator clientDecorator;
	private MOMLWebViewOverlayController overlayController;
	
	
	private MOMLWebViewOverlayController getOverlayController()
	{
		if (overlayController == null)
		{
			overlayController = new MOMLWebViewOverlayController(this);
		}
		return overlayController;
	}
	
	/**
	 * Scans only the direct children of parent; a null parent is ignored, and element names must
	 * match exactly.
	 */
	private void applyOverlayMap(WindowElement parent)
	{
		if(parent == null) return;
		if(parent.getItemSize() > 0){
			for(int i = 0; i<parent.getItemSize(); i++ ){
				WindowElement we = (WindowElement)parent.getItem(i);
				
				if(we.getName().equals(ELEMENT_OVERLAYMAP)){
					for(int k=0; k<we.getItemSize(); k++ ){
						WindowElement ol = (WindowElement)we.getItem(k);
						if(ol.getName().equals(ELEMENT_LAYOUT)){
							getOverlayController().addLayout(ol);
						}
					}
				}
			}
		}
	}

	@Override
	public void setChildElement(WindowElement parent, String name, int value) {
		super.setChildElement(parent, name, value);
		applyOverlayMap(parent);
	}
	
	/**
	 * jsBridge defaults to "true" and alertTitle to "[default]"; every other attribute uses the
	 * superclass default.
	 */
	@Override
	protected final String getDefaultAttrValue(String attrName) {
		if (attrName.equals("jsBridge"))
		{
			return "true";
		}
		else if(attrName.equals("alertTitle"))
		{
			return "[default]";
		}
		return super.getDefaultAttrValue(attrName);
	}
	
	@Override
	public boolean isAgate() {
		return true;
	}

	public static int urlDelayOf(MOMLUIAgateWebView view, String url) {
		return view.getUrlDelay(url);
	}

	public static MOMLWebViewOverlayController overlayControllerOf(MOMLUIAgateWebView view) {
		return view.getOverlayController();
	}
}

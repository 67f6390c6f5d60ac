/*
 * Looks up the MOML context of the given view, keeps it in a static field, and registers four
 * element names with that context's UI manager, two per webkit view class.
 */
package org.fenmevex.moml.webkit.pub.core;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.core.MOMLView;

public class MOMLWebKit {
	public static void init(MOMLView momlView)
	{	
		MOMLContext context = MOMLContextManager.getInstance().findMomlContext(momlView);
		momlContext = context;
		
		context.getUIManager().registerElementClass("AGATEWEBVIEW", "org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView");
		context.getUIManager().registerElementClass("CORDOVAWEBVIEW", "org.fenmevex.moml.webkit.pub.ui.MOMLUIPhonegapView");
		context.getUIManager().registerElementClass("WEBVIEW2", "org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView");
		context.getUIManager().registerElementClass("PHONEGAPVIEW", "org.fenmevex.moml.webkit.pub.ui.MOMLUIPhonegapView");
	}
	
	/**
	 * Holds the context from the most recent init call, and stays null until init has run once.
	 */
	public static MOMLContext momlContext;
}

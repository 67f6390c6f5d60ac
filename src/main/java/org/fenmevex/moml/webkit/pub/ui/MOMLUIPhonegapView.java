package org.fenmevex.moml.webkit.pub.ui;

import org.fenmevex.moml.core.framework.WindowElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;

/**
 * CORDOVAWEBVIEW and PHONEGAPVIEW: a web view for a Cordova page. This build carries no Cordova
 * plugins, so the page runs as in a plain web view.
 */
public class MOMLUIPhonegapView extends MOMLUIWebView
{
	public MOMLUIPhonegapView(MOMLContext context, MOMLUIFrameLayout frameLayout, WindowElement we)
	{
		super(context, frameLayout, we);
	}

	private static ObjectApiInfo objApiInfo;

	public static ObjectApiInfo getObjectApiInfo()
	{
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("PHONEGAPVIEW", "1.0.0", "1.0.0", "", MOMLUIPhonegapView.class.getSuperclass());
		}
		return objApiInfo;
	}
}

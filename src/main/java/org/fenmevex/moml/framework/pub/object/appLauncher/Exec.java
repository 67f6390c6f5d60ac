package org.fenmevex.moml.framework.pub.object.appLauncher;

import android.content.Intent;

import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * A launch's callback: it gets the launched app's result code and its result Intent as an intent:
 * URI ("" when there is none), from the root window of the launcher's view.
 */
public class Exec
{
	private final String callback;

	public Exec(String callback)
	{
		this.callback = callback;
	}

	/**
	 * Results of other requests are left alone.
	 */
	public void onActivityResult(MOMLContext context, AppLauncher launcher, int requestCode, int resultCode, Intent data)
	{
		if (requestCode != AppLauncher.REQUEST_CODE) {
			return;
		}
		launcher.finish();
		MOMLHelper.runFunction(context.getEngine().getRoot(), callback, resultCode, data == null ? "" : data.toUri(Intent.URI_INTENT_SCHEME));
	}
}

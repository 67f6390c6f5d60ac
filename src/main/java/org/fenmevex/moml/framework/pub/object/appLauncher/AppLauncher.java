package org.fenmevex.moml.framework.pub.object.appLauncher;

import android.content.Intent;

import java.net.URISyntaxException;

import org.fenmevex.moml.core.framework.AppLauncherResultHandler;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLFragmentActivity;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * The script object "appLauncher": launch(uri, callback) starts the app for a URI (a plain URI is
 * viewed; an intent: URI, as Intent.toUri writes it, gives action and extras) from the view's
 * MOMLFragmentActivity, for a result. Its result reaches the callback through an Exec; without a
 * callback there is no Exec. One launch waits at a time: a new one drops the one before.
 */
public class AppLauncher
{
	static final int REQUEST_CODE = 0x4d4c;

	private final MOMLContext momlContext;
	private AppLauncherResultHandler handler;

	public AppLauncher(MOMLContext momlContext)
	{
		this.momlContext = momlContext;
	}

	public MOMLContext getMomlContext()
	{
		return momlContext;
	}

	/**
	 * A URI that cannot be read is reported.
	 */
	public void launch(String uri, String callback)
	{
		Intent intent;
		try {
			intent = Intent.parseUri(uri, 0);
		} catch (URISyntaxException e) {
			momlContext.setError("appLauncher.uri", e.getMessage(), uri);
			return;
		}
		finish();
		handler = new AppLauncherResultHandler(this, callback.isEmpty() ? null : new Exec(callback));
		activity().addActivityResultHandler(handler);
		activity().startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * The waiting launch's handler is removed.
	 */
	void finish()
	{
		if (handler != null) {
			activity().removeActivityResultHandler(handler);
			handler = null;
		}
	}

	private MOMLFragmentActivity activity()
	{
		return (MOMLFragmentActivity) momlContext.getMomlView().getContext();
	}

	private static ObjectApiInfo objApiInfo;

	public static ObjectApiInfo getObjectApiInfo()
	{
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("appLauncher", "1.0.0", "1.0.0", "", (ObjectApiInfo) null);
			objApiInfo.registerMethod("launch", null, 2, "1.0.0", "1.0.0", "");
		}
		return objApiInfo;
	}
}

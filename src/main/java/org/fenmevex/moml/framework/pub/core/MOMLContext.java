package org.fenmevex.moml.framework.pub.core;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.util.HashMap;

import org.fenmevex.moml.core.framework.ActionHistoryManager;
import org.fenmevex.moml.core.framework.ComponentRegistry;
import org.fenmevex.moml.core.framework.FontManager;
import org.fenmevex.moml.core.framework.MOMLEngine;
import org.fenmevex.moml.core.framework.ObjectManager;
import org.fenmevex.moml.core.framework.ResFileManager;
import org.fenmevex.moml.core.framework.UiUpdateLock;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.object.MOMLApplication;

/**
 * The runtime of one MOMLView: its engine, managers, functions, components and script variables.
 */
public class MOMLContext
{
	public final Handler mainUIHandler = new Handler(Looper.getMainLooper());

	private static int lastId;
	private final int id = ++lastId;

	private final MOMLEngine engine;
	private final MOMLView momlView;
	private final UiUpdateLock uiManager;
	private final ObjectManager objectManager = new ObjectManager(this);
	private final ResFileManager resFileManager;
	private final FontManager fontManager = new FontManager();
	private final MOMLFuncManager funcManager;
	private final ComponentRegistry componentRegistry;
	private final HashMap<String, String> userVariables = new HashMap<String, String>();
	private final HashMap<String, String> globalVariables = new HashMap<String, String>();
	private final HashMap<String, DataSourceManager> dataSources = new HashMap<String, DataSourceManager>();

	public MOMLContext(MOMLEngine engine, MOMLView momlView)
	{
		this.engine = engine;
		this.momlView = momlView;
		uiManager = new UiUpdateLock(this);
		resFileManager = new ResFileManager(this);
		funcManager = new MOMLFuncManager(this);
		componentRegistry = new ComponentRegistry(this);
	}

	/** Keys the context's data-source and XPath state. */
	public int getId()
	{
		return id;
	}

	public MOMLEngine getEngine()
	{
		return engine;
	}

	public MOMLView getMomlView()
	{
		return momlView;
	}

	public UiUpdateLock getUIManager()
	{
		return uiManager;
	}

	public ObjectManager getObjectManager()
	{
		return objectManager;
	}

	public ResFileManager getResFileManager()
	{
		return resFileManager;
	}

	public FontManager getFontManager()
	{
		return fontManager;
	}

	public MOMLFuncManager getFuncManager()
	{
		return funcManager;
	}

	public ComponentRegistry getComponentRegistry()
	{
		return componentRegistry;
	}

	public MOMLApplication getApplicationInfo()
	{
		return engine.getMOMLApplicationInfo();
	}

	/** A data source with that id replaces the one before it. */
	public void addDataSource(DataSourceManager dataSource)
	{
		dataSources.put(dataSource.managerId, dataSource);
	}

	/** Null when no data source has the id. */
	public DataSourceManager getDataSource(String id)
	{
		return dataSources.get(id);
	}

	/** userVariable.* */
	public HashMap<String, String> getUserVariables()
	{
		return userVariables;
	}

	/** Names assigned while no local symbol table is active. */
	public HashMap<String, String> getGlobalVariables()
	{
		return globalVariables;
	}

	private final ActionHistoryManager actionHistoryManager = new ActionHistoryManager();

	/** What the back key goes back through. */
	public ActionHistoryManager getActionHistoryManager()
	{
		return actionHistoryManager;
	}

	/**
	 * Reports a script or loading error to the log under the tag "MOML"; the message may be null.
	 */
	public void setError(String code, String message, String detail)
	{
		Log.w("MOML", code + (message == null ? "" : ": " + message) + " [" + detail + "]");
	}

	/**
	 * A new view id, unique in the application, for a view the framework makes for an element.
	 */
	public int getGeneratedId(String elementName)
	{
		return View.generateViewId();
	}

	/**
	 * True when the app holds the permission. Otherwise the view's activity asks the user for it,
	 * errorKey is reported and false returned: the caller tries again once the user allowed it.
	 */
	public boolean requestPermission(String permission, String errorKey)
	{
		if (momlView.getContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		Activity activity = MOMLContextManager.getInstance().getActivity(momlView);
		if (activity != null) {
			activity.requestPermissions(new String[] {permission}, 0);
		}
		setError(errorKey, "permission denied", permission);
		return false;
	}
}

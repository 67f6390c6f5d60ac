package org.fenmevex.moml.framework.pub.core;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The live contexts, one for each MOMLView.
 */
public class MOMLContextManager
{
	private static final MOMLContextManager instance = new MOMLContextManager();

	private final ArrayList<MOMLContext> contexts = new ArrayList<MOMLContext>();

	public static MOMLContextManager getInstance()
	{
		return instance;
	}

	public void addMomlContext(MOMLContext context)
	{
		contexts.add(context);
	}

	public void removeMomlContext(MOMLContext context)
	{
		contexts.remove(context);
	}

	public ArrayList getMomlContextList()
	{
		return contexts;
	}

	public MOMLContext findMomlContext(MOMLView view)
	{
		for (MOMLContext context : contexts) {
			if (context.getMomlView() == view) {
				return context;
			}
		}
		return null;
	}

	/**
	 * The activity the view is shown in; null when it is not in one.
	 */
	public Activity getActivity(MOMLView view)
	{
		return view.getContext() instanceof Activity ? (Activity) view.getContext() : null;
	}
}

/*
 * Wraps a host object in a ScriptBridge created during construction, and forwards function calls
 * and attribute and property access to that bridge.
 */
package org.fenmevex.moml.framework.pub.core;

import org.fenmevex.moml.core.framework.ScriptBridge;

public class MOMLObject {

	public ScriptBridge internal;
	
	public MOMLObject(MOMLContext momlContext, Object object) {

		if(internal == null)
		{
			internal = createBridge(momlContext, object);
		}
	}

	/**
	 * Protected factory that a subclass can override to supply another bridge. It runs from the
	 * constructor, before the subclass's own fields are initialised.
	 */
	protected ScriptBridge createBridge(MOMLContext momlContext, Object object) {
		
		return new ScriptBridge(momlContext, object);
	}

	public MOMLObject getObject(String name, int index)
	{
		return null;
	}
	
	public Object functionCall(String name, Object... params) {
		
		return internal.callFunction(name, params);
	}

	public String getAttribute(String name) {

		return internal.getAttribute(name);
	}

	public void setAttribute(String name, String value) {
		
		internal.setAttribute(name, value);
	}
	
	public double getPropertyFloat(String name) {
		
		return internal.getPropertyFloat(name);
	}
	
	public void setPropertyFloat(String name, double value) {
		
		internal.setPropertyFloat(name, value);
	}

	public Object getProperty(String name) {

		return internal.getProperty(name);
	}

	public void setProperty(String name, Object value) {
		
		internal.setProperty(name, value);
	}
}

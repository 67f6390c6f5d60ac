/*
 * Base event handler that routes the events onCreate, onShow, onClick, onHide and onDestroy to
 * boolean hook methods. A hook that returns true makes onEvent answer "true"; a hook that returns
 * false, or any other event name, gives null. Every hook returns false here and onCreateChild
 * builds nothing, so subclasses override only the hooks they handle.
 */
package org.fenmevex.moml.component;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.core.MOMLUIObjectHandler;

public class DefaultUIObjectHandler  implements MOMLUIObjectHandler
{
	@Override
	public String onEvent(MOMLUIObject momlUIObject, String eventName, String... parameters) 
	{
		// Names are compared case-sensitively, so "onclick" matches no branch, and a null
		// eventName throws NullPointerException.
		if (eventName.equals("onCreate"))
		{
			if (onCreate(momlUIObject))
			{
				return "true";
			}
		}
		else if (eventName.equals("onShow"))
		{
			if (onShow(momlUIObject))
			{
				return "true";
			}
		}
		else if (eventName.equals("onClick"))
		{
			if (onClick(momlUIObject))
			{
				return "true";
			}
		}
		else if (eventName.equals("onHide"))
		{
			if (onHide(momlUIObject))
			{
				return "true";
			}
		}
		else if (eventName.equals("onDestroy"))
		{
			if (onDestroy(momlUIObject))
			{
				return "true";
			}
		}
		
		// Reached both for unknown names and for hooks that returned false, so the caller cannot
		// tell those two cases apart.
		return null;
	}
	
	public boolean onShow(MOMLUIObject momlUIObject) {
		
		return false;
	}
	
	public boolean onHide(MOMLUIObject momlUIObject) {
		
		return false;
	}
	
	public boolean onClick(MOMLUIObject momlUIObject) {
		
		return false;
	}
	
	public boolean onCreate(MOMLUIObject momlUIObject) {
		
		return false;
	}
	
	public boolean onDestroy(MOMLUIObject momlUIObject) {
		
		return false;
	}
	
	/**
	 * Returning null means this handler creates no child objects for any element.
	 */
	@Override
	public MOMLUIObject onCreateChild(MOMLUIObject momlUIParent, String momlElemName, String momlElemId) 
	{
		return null;
	}
	
}

package org.fenmevex.moml.framework.pub.core;

/**
 * Added with MOMLView.addUIObjectHandler under an object id; gets that object's events.
 */
public interface MOMLUIObjectHandler
{
	/**
	 * Returns "true" when the event was handled, so the object's own script for it does not run.
	 */
	String onEvent(MOMLUIObject object, String eventName, String... params);

	MOMLUIObject onCreateChild(MOMLUIObject parent, String elemName, String elemId);
}

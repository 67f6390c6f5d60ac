package org.fenmevex.moml.framework.pub.ui;

import org.fenmevex.moml.core.framework.WindowElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * WINDOW: a container that is a page's root or a scope of its own.
 */
public class MOMLUIWindow extends MOMLUIContainer
{
	public MOMLUIWindow(MOMLContext context, MOMLUIFrameLayout parent, WindowElement element)
	{
		super(context, parent, element);
	}

	/**
	 * A window made in code, whose element is set afterwards (a scroll view's content window).
	 */
	public MOMLUIWindow(MOMLContext context)
	{
		this(context, null, new WindowElement());
	}

	/**
	 * How the window places its children: the align value; null without one.
	 */
	public String getRealLayoutType()
	{
		return getAttrValue("align");
	}

	public void setAlign(String align)
	{
		setAttrValue("align", align);
	}

	@Override
	protected void setMOMLAttribute()
	{
		super.setMOMLAttribute();
	}

	private static ObjectApiInfo objApiInfo;

	public static ObjectApiInfo getObjectApiInfo()
	{
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("WINDOW", "1.0.0", "1.0.0", "", MOMLUIWindow.class.getSuperclass());
		}
		return objApiInfo;
	}
}

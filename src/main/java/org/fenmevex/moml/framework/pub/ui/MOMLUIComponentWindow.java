package org.fenmevex.moml.framework.pub.ui;

import org.fenmevex.moml.core.framework.PlaceholderUIComponent;
import org.fenmevex.moml.core.framework.WindowElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * Hosts the view of a registered UI component (such as ORDERLIST) for an element of that name.
 * A PlaceholderUIComponent ends the component's base chain, and stands in when the component
 * cannot be made.
 */
public class MOMLUIComponentWindow extends MOMLUIWindow
{
	private final MOMLUIComponent component;

	public MOMLUIComponentWindow(MOMLContext context, MOMLUIFrameLayout parent, WindowElement element)
	{
		super(context, parent, element);
		PlaceholderUIComponent placeholder = new PlaceholderUIComponent(this);
		MOMLUIComponent created = context.getComponentRegistry().createUIComponent(element.getName(), placeholder, getUIObject());
		if (created == null) {
			placeholder.initBase(getWindowContext(), null, null, getUIObject());
			created = placeholder;
		}
		component = created;
	}

	public MOMLUIComponent getComponent()
	{
		return component;
	}

	@Override
	protected void setMOMLAttribute()
	{
		ctrlView = component.createView(getWindowContext());
		addView(ctrlView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		component.setMOMLAttribute();
		super.setMOMLAttribute();
	}

	@Override
	protected void onInitialUpdate()
	{
		component.onInitialUpdate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		component.layout(l, t, r, b);
	}

	/**
	 * An event the window raises goes down the component's base chain first.
	 */
	@Override
	public void fireEvent(String eventName)
	{
		component.onEvent(eventName);
	}

	/**
	 * The end of the component's base chain: the handlers added for the id, then the element's script.
	 */
	public String onEventComponent(String eventName, String... args)
	{
		super.fireEvent(eventName);
		return null;
	}
}

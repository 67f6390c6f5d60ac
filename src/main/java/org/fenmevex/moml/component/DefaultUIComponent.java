/*
 * Adapter that passes each MOMLUIComponent call on to the base component supplied in initBase. It
 * also keeps the MOMLObject as a MOMLUIObject in uiObj for subclasses. The forwarding methods cast
 * baseComponent to MOMLUIComponent, so that component must implement the interface.
 */
package org.fenmevex.moml.component;

import android.content.Context;
import android.view.View;

import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.ui.MOMLUIComponent;

/**
 * MOMLUIComponent 호출을 기본 컴포넌트로 위임하는 Default class
 */
public class DefaultUIComponent extends DefaultObjectComponent implements MOMLUIComponent 
{	
	
	protected MOMLUIObject uiObj = null;
	
	@Override
	public void initBase(Context context, MOMLComponent baseComponent, Object userObj, MOMLObject obj) 
	{
		super.initBase(context, baseComponent, userObj, obj);
		// The cast happens at initialization, so a MOMLObject that is not a MOMLUIObject fails
		// here with ClassCastException.
		this.uiObj = (MOMLUIObject)obj;
	}
	
	@Override
	public View createView(Context context) 
	{
		return ((MOMLUIComponent)this.baseComponent).createView(context);
	}

	@Override
	public void onInitialUpdate() 
	{
		((MOMLUIComponent)this.baseComponent).onInitialUpdate();
	}

	@Override
	public void layout(int l, int t, int r, int b)
	{
		((MOMLUIComponent)this.baseComponent).layout(l, t, r, b);
	}

	@Override
	public String onEvent(String eventName, String... parameters) 
	{
		return ((MOMLUIComponent)this.baseComponent).onEvent(eventName, parameters);
	}

	/**
	 * Left empty and, unlike the other methods, not passed on to the base component.
	 */
	@Override
	public void setMOMLAttribute() 
	{
	}
}

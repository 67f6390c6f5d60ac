package org.fenmevex.moml.framework.pub.object;

import org.fenmevex.moml.component.DefaultObjectComponent;
import org.fenmevex.moml.core.framework.ScriptBridge;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLObject;

/**
 * The script object under a registered component's name. The component itself is made on first
 * use, with a plain DefaultObjectComponent at the end of its base chain.
 */
public class MOMLObjectComponent extends MOMLObject
{
	private MOMLContext momlContext;
	private String componentName;
	private MOMLComponent component;

	public MOMLObjectComponent(MOMLContext momlContext, String componentName)
	{
		super(momlContext, null);
		this.momlContext = momlContext;
		this.componentName = componentName;
	}

	@Override
	protected ScriptBridge createBridge(MOMLContext momlContext, Object object)
	{
		return new ScriptBridge(momlContext, this);
	}

	/**
	 * Null when the registered class cannot be made.
	 */
	public MOMLComponent getComponent()
	{
		if (component == null) {
			component = momlContext.getComponentRegistry().createComponent(componentName, new DefaultObjectComponent(), this);
		}
		return component;
	}
}

package org.fenmevex.moml.framework.pub.ui;

import org.fenmevex.moml.core.framework.ControlHost;
import org.fenmevex.moml.core.framework.WindowElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * CONTAINER: a box whose children are laid out inside it.
 */
public class MOMLUIContainer extends ControlHost
{
	public MOMLUIContainer(MOMLContext context, MOMLUIFrameLayout parent, WindowElement element)
	{
		super(context, parent, element);
	}

	private static ObjectApiInfo objApiInfo;

	public static ObjectApiInfo getObjectApiInfo()
	{
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("CONTAINER", "1.0.0", "1.0.0", "", MOMLUIContainer.class.getSuperclass());
		}
		return objApiInfo;
	}
}

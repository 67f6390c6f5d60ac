package org.fenmevex.moml.component;

import android.content.Context;

import org.fenmevex.moml.core.framework.ScriptBridge;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * The base of object components. Scripts call the public methods that createObjectApiInfo
 * registers, with String arguments converted to the parameter types.
 */
public class DefaultObjectComponent implements MOMLComponent
{
	protected Context context;
	/** The data given at registration (an Activity, a Service or a MOMLView). */
	protected Object userObj;
	protected MOMLComponent baseComponent;
	private ObjectApiInfo objectApiInfo;

	@Override
	public void initBase(Context context, MOMLComponent baseComponent, Object userObj, MOMLObject object)
	{
		this.context = context;
		this.baseComponent = baseComponent;
		this.userObj = userObj;
	}

	@Override
	public MOMLComponent getBase()
	{
		return baseComponent;
	}

	@Override
	public Context getContext()
	{
		return context;
	}

	/**
	 * Made once by createObjectApiInfo, then kept.
	 */
	@Override
	public ObjectApiInfo getObjectApiInfo()
	{
		if (objectApiInfo == null) {
			objectApiInfo = createObjectApiInfo();
		}
		return objectApiInfo;
	}

	public ObjectApiInfo createObjectApiInfo()
	{
		return ObjectApiInfo.createObjectApiInfo("baseObject", "1.0.0", "1.0.0", "", (ObjectApiInfo) null);
	}

	@Override
	public String callFunction(String name, Object... args)
	{
		return ScriptBridge.invoke(this, getObjectApiInfo(), null, name, ScriptBridge.toTextArgs(args));
	}
}

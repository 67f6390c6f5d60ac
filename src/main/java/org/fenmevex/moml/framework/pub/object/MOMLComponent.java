package org.fenmevex.moml.framework.pub.object;

import android.content.Context;

import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * A Java component that scripts reach by name. Registered classes need a public no-argument
 * constructor.
 */
public interface MOMLComponent
{
	String callFunction(String name, Object... args);

	MOMLComponent getBase();

	Context getContext();

	ObjectApiInfo getObjectApiInfo();

	void initBase(Context context, MOMLComponent baseComponent, Object data, MOMLObject object);
}

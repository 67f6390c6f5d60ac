/*
 * Swaps the label's TextView for an Android Button and gives scripts the BUTTON type, whose API
 * lookups fall back to LABEL's.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.widget.Button;
import android.widget.TextView;

import org.fenmevex.moml.core.framework.WindowElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * BUTTON: a label drawn as a button; a click raises onClick.
 */
public class MOMLUIButton extends MOMLUILabel
{
	public MOMLUIButton(MOMLContext context, MOMLUIFrameLayout parent, WindowElement element)
	{
		super(context, parent, element);
	}

	/**
	 * Runs from the MOMLUILabel constructor, before this class's own fields are set, so it must
	 * not use them.
	 */
	@Override
	protected TextView createTextView()
	{
		return new Button(getWindowContext());
	}

	private static ObjectApiInfo objApiInfo;

	public static ObjectApiInfo getObjectApiInfo()
	{
		if (objApiInfo == null) {
			// The superclass is MOMLUILabel, so a lookup of the text property on BUTTON falls
			// through to the LABEL API.
			objApiInfo = ObjectApiInfo.createObjectApiInfo("BUTTON", "1.0.0", "1.0.0", "", MOMLUIButton.class.getSuperclass());
		}
		return objApiInfo;
	}
}

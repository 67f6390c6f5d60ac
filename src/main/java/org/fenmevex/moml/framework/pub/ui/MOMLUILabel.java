/*
 * Shows the element's text in a TextView made by createTextView and styles it through a
 * TextStyleController. The label's attributes are applied before the base class's, and binding a
 * data source evaluates the text again. Scripts get one extra property, text.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.widget.TextView;

import org.fenmevex.moml.core.framework.ControlHost;
import org.fenmevex.moml.core.framework.TextStyleController;
import org.fenmevex.moml.core.framework.WindowElement;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * LABEL: text (attribute text, may hold a {script}), textColor, pressedTextColor and font.
 */
public class MOMLUILabel extends ControlHost
{
	private final TextStyleController textStyle = new TextStyleController(this);

	public MOMLUILabel(MOMLContext context, MOMLUIFrameLayout parent, WindowElement element)
	{
		super(context, parent, element);
		// ctrlView is made here, so getText and setText have a TextView from construction on;
		// subclasses choose its kind by overriding createTextView.
		ctrlView = createTextView();
		addView(ctrlView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	protected TextView createTextView()
	{
		return new TextView(getWindowContext());
	}

	@Override
	protected void setMOMLAttribute()
	{
		String text = getAttrValue("text");
		// A missing text attribute gives empty text without running a script; a present one is
		// evaluated, so a {script} in it is replaced by its result.
		setText(text == null ? "" : getAttrScriptResult("text"));
		if (getAttrValue("textColor") != null) {
			textStyle.setTextColor(getAttrValue("textColor"));
		}
		if (getAttrValue("pressedTextColor") != null) {
			textStyle.setPressedTextColor(getAttrValue("pressedTextColor"));
		}
		// Unlike the colours, font is passed even when the attribute is missing, so the controller
		// then gets null.
		textStyle.setFont(getAttrValue("font"));
		super.setMOMLAttribute();
	}

	/** The text is evaluated again, against the data source's first row. */
	@Override
	public void setDataSource(CallContext context, String value)
	{
		super.setDataSource(context, value);
		String text = getAttrValue("text");
		// Without a text attribute the view keeps what it shows.
		if (ctrlView != null && text != null) {
			setText(getAttrScriptResult("text"));
		}
	}

	public String getText()
	{
		return ((TextView) ctrlView).getText().toString();
	}

	public void setText(String text)
	{
		((TextView) ctrlView).setText(text);
	}

	private static ObjectApiInfo objApiInfo;

	public static ObjectApiInfo getObjectApiInfo()
	{
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("LABEL", "1.0.0", "1.0.0", "", MOMLUILabel.class.getSuperclass());
			// A null Java name means the script property text is served by the getText and setText
			// pair.
			objApiInfo.registerProperty("text", null, "1.0.0", "1.0.0", "");
		}
		return objApiInfo;
	}
}

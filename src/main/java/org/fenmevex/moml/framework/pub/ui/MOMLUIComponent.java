package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.view.View;

import org.fenmevex.moml.framework.pub.object.MOMLComponent;

/**
 * A component that is a control: it makes a view, which a MOMLUIComponentWindow hosts.
 */
public interface MOMLUIComponent extends MOMLComponent
{
	View createView(Context context);

	void onInitialUpdate();

	void layout(int l, int t, int r, int b);

	String onEvent(String eventName, String... params);

	void setMOMLAttribute();
}

package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * A view of the MOML tree. superView and childViews are the MOML parent and children, which stay
 * when the Android view is detached.
 */
public class MOMLUIFrameLayout extends FrameLayout
{
	public MOMLUIFrameLayout superView;
	public ArrayList childViews = new ArrayList();
	public String id = "";
	/** x, y, width and height in layout units; a negative size means auto. */
	public float[] ctrlLayoutValues = new float[4];

	public MOMLUIFrameLayout(Context context)
	{
		super(context);
	}

	/**
	 * Pixels per layout unit across; layout values are pixels.
	 */
	public float getParentWidthRatio()
	{
		return 1f;
	}

	public float getParentHeightRatio()
	{
		return 1f;
	}
}

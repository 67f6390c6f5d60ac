package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import org.fenmevex.moml.core.framework.SwitchStateListener;
import org.fenmevex.moml.core.framework.SwitchView;

/**
 * A slide switch: a SwitchView over one bitmap that is wider than the switch, the checked look on
 * its left and the unchecked look on its right. The knob travels the difference.
 */
public class MOMLBaseSwitch extends FrameLayout
{
	private final SwitchView switchView;
	private final int bitmapWidth;

	/** listener hears each change of state, made by a tap or a drag. */
	public MOMLBaseSwitch(Context context, Bitmap bitmap, SwitchStateListener listener)
	{
		super(context);
		bitmapWidth = bitmap.getWidth();
		switchView = new SwitchView(this, context, bitmap);
		switchView.setListener(listener);
		addView(switchView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/** The knob's travel in pixels: how much wider the bitmap is than the switch. */
	public static int getSlideRange(MOMLBaseSwitch view)
	{
		return view.bitmapWidth - view.getWidth();
	}

	public boolean isChecked()
	{
		return switchView.isChecked();
	}

	public void setChecked(boolean checked)
	{
		switchView.setChecked(checked);
		switchView.setOffset(checked ? getSlideRange(this) : 0);
		switchView.invalidate();
	}

	/** The knob keeps its end when the size changes. */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		setChecked(isChecked());
	}
}

package org.fenmevex.moml.core.framework;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * A button's pressed look: the darkened copy of its image, drawn in this drawable's bounds. A colour
 * filter set on it is not taken, so the darkening stays.
 */
public final class PressedStateDrawable extends Drawable {
    private final BitmapDrawable darkened;

    public PressedStateDrawable(BitmapDrawable darkenedCopy) {
        darkened = darkenedCopy;
    }

    @Override
    public void draw(Canvas canvas) {
        darkened.setBounds(getBounds());
        darkened.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        darkened.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return darkened.getOpacity();
    }

    @Override
    public int getIntrinsicWidth() {
        return darkened.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return darkened.getIntrinsicHeight();
    }
}

package org.fenmevex.moml.core.framework;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * How one slice is painted: its fill, the outline it gets when selected, its shadow (the fill
 * darkened), and whether it is flashing.
 */
final class SliceStyle {
    boolean highlighted;
    final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    SliceStyle(int color) {
        fillPaint.setColor(color);
        selectedPaint.setColor(Color.WHITE);
        selectedPaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setStrokeWidth(3);
        shadowPaint.setColor(Color.rgb(Color.red(color) * 3 / 5, Color.green(color) * 3 / 5, Color.blue(color) * 3 / 5));
    }
}

package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * A picture of a view as it draws now, width by height pixels (the view's own size where one is
 * not positive). A view not laid out yet is laid out at that size first.
 */
public final class ViewCapture {
    public static Bitmap capture(View view, int width, int height) {
        int w = Math.max(1, width > 0 ? width : view.getWidth());
        int h = Math.max(1, height > 0 ? height : view.getHeight());
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            view.layout(view.getLeft(), view.getTop(), view.getLeft() + w, view.getTop() + h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}

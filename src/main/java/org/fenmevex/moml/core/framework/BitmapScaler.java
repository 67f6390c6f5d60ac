package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;

/**
 * Stretches a bitmap to fill a size exactly.
 */
final class BitmapScaler {
    private BitmapScaler() {
    }

    static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}

package org.fenmevex.moml.core.framework;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.fenmevex.moml.framework.pub.ui.MOMLUIAccelHoleIn;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * A HOLE, GOAL or OBJECT of an ACCELHOLEIN: its place and size in the control's layout units, its
 * image, and, for holes and goals, how far the ball may stick out of it while it is in (tolerance)
 * and the script run when it is (event).
 */
public final class AccelHoleInItem {
    private final MOMLUIAccelHoleIn holeIn;
    public float x;
    public float y;
    final float width;
    final float height;
    private final String imgPath;
    public float tolerance;
    public String event;
    private ImageView imageView;

    public AccelHoleInItem(MOMLUIAccelHoleIn holeIn, float x, float y, float width, float height, String imgPath) {
        this.holeIn = holeIn;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.imgPath = imgPath;
    }

    public static ImageView getImageView(AccelHoleInItem item) {
        return item.imageView;
    }

    public static void setImageView(AccelHoleInItem item, ImageView imageView) {
        item.imageView = imageView;
    }

    /**
     * Shows the item's view at its place and asks for its image, which comes back to the control
     * as updateImage(key, ...). Nothing without a view.
     */
    public void requestImage(String key) {
        if (imageView == null) {
            return;
        }
        int w = Math.round(width * holeIn.getParentWidthRatio());
        int h = Math.round(height * holeIn.getParentHeightRatio());
        imageView.setLayoutParams(new FrameLayout.LayoutParams(w, h));
        place();
        imageView.setVisibility(View.VISIBLE);
        if (MOMLMisc.isNotEmpty(imgPath)) {
            MOMLUIAccelHoleIn.getImgCache(holeIn).requestImage(holeIn.getMomlContext(), imgPath, key, w, h, "SHOW");
        }
    }

    /** Moves the view to x, y. */
    void place() {
        imageView.setX(x * holeIn.getParentWidthRatio());
        imageView.setY(y * holeIn.getParentHeightRatio());
    }

    /** The ball lies in the item, sticking out by at most tolerance on each side. */
    boolean contains(AccelHoleInItem ball) {
        return ball.x >= x - tolerance && ball.y >= y - tolerance
                && ball.x + ball.width <= x + width + tolerance && ball.y + ball.height <= y + height + tolerance;
    }
}

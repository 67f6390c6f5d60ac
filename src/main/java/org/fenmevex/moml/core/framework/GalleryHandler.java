package org.fenmevex.moml.core.framework;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.fenmevex.moml.framework.pub.ui.MOMLUIBaseGallery;

/**
 * Moves a gallery's drag offset by its flick distance every 10 ms until the move ends. Message 0
 * turns to the next page, 1 to the previous one (a move past the first or last image snaps back);
 * 2 and 3 snap a partial drag right or left back. A turned page becomes the gallery's index, which
 * loads the images around it and raises onChange.
 */
public final class GalleryHandler extends Handler {
    public static final int NEXT = 0, PREV = 1, BACK_FROM_RIGHT = 2, BACK_FROM_LEFT = 3;
    private final MOMLUIBaseGallery gallery;

    public GalleryHandler(MOMLUIBaseGallery gallery) {
        super(Looper.getMainLooper());
        this.gallery = gallery;
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        int index = MOMLUIBaseGallery.indexOf(gallery);
        Drawable[] drawables = MOMLUIBaseGallery.drawablesOf(gallery);
        int count = drawables == null ? 0 : drawables.length;
        if (what == NEXT && index + 1 >= count) {
            what = BACK_FROM_LEFT;
        } else if (what == PREV && index <= 0) {
            what = BACK_FROM_RIGHT;
        }
        int step = Math.max(1, MOMLUIBaseGallery.flickDistanceOf(gallery));
        int width = gallery.getWidth();
        int offset = MOMLUIBaseGallery.dragOffsetOf(gallery);
        if (what == NEXT) {
            offset -= step;
            if (offset <= -width) {
                turnTo(index + 1);
                return;
            }
        } else if (what == PREV) {
            offset += step;
            if (offset >= width) {
                turnTo(index - 1);
                return;
            }
        } else if (what == BACK_FROM_RIGHT) {
            offset = Math.max(0, offset - step);
        } else {
            offset = Math.min(0, offset + step);
        }
        MOMLUIBaseGallery.setDragOffset(gallery, offset);
        gallery.invalidate();
        if (offset == 0) {
            settle();
        } else {
            sendEmptyMessageDelayed(what, 10);
        }
    }

    private void turnTo(int index) {
        MOMLUIBaseGallery.setDragOffset(gallery, 0);
        MOMLUIBaseGallery.galleryOf(gallery).setIndex(index);
        MOMLUIBaseGallery.scrollToPageOf(gallery, index);
        settle();
    }

    /** The drag is over: flicks move pages again. */
    private void settle() {
        MOMLUIBaseGallery.setDefaultFlickDistance(gallery);
        MOMLUIBaseGallery.enableFlickingMoveControl(gallery);
        gallery.invalidate();
    }
}

package org.fenmevex.moml.core.framework;

import android.view.GestureDetector;
import android.view.MotionEvent;

import org.fenmevex.moml.framework.pub.ui.MOMLUIBaseGallery;

/**
 * A double tap on a gallery zooms in to its maximum zoom, or, when zoomed in, back out to its
 * minimum.
 */
public final class GalleryGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final MOMLUIBaseGallery gallery;

    public GalleryGestureListener(MOMLUIBaseGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        float min = MOMLUIBaseGallery.minZoomOf(gallery);
        float max = MOMLUIBaseGallery.maxZoomOf(gallery);
        if (min == max) {
            return false;
        }
        MOMLUIBaseGallery.galleryOf(gallery).setZoom(MOMLUIBaseGallery.zoomOf(gallery) > min ? min : max);
        return true;
    }
}

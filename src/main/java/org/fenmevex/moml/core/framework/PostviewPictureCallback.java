package org.fenmevex.moml.core.framework;

import android.hardware.Camera;

/** The postview picture is not used; the JPEG one is. */
public final class PostviewPictureCallback implements Camera.PictureCallback {
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
    }
}

package org.fenmevex.moml.core.framework;

import android.hardware.Camera;

/** The uncompressed picture is not used; the JPEG one is. */
public final class RawPictureCallback implements Camera.PictureCallback {
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
    }
}

/*
 * Turns the open camera's preview to follow the device, checking the display rotation again on
 * each orientation event.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.view.OrientationEventListener;

/** When the device turns, the open camera's preview is turned to match the display. */
final class PreviewOrientationListener extends OrientationEventListener {
    private final CameraPreviewView preview;

    PreviewOrientationListener(CameraPreviewView preview, Context context) {
        super(context);
        this.preview = preview;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (preview.camera == null) {
            return;
        }
        int old = preview.displayRotation;
        // The rotation is read before computeDisplayRotation runs, so the camera is told only when
        // the new rotation differs from it.
        if (preview.computeDisplayRotation() != old) {
            preview.camera.setDisplayOrientation(preview.displayRotation);
        }
    }
}

/*
 * The last step of closing a camera control: it tears down any open preview and restores the idle
 * placeholder.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLUICamera;

/** Ends close(): the camera is released, its preview removed, and the camera icon shown again. */
public final class CloseCameraTask implements Runnable {
    private final MOMLUICamera camera;

    public CloseCameraTask(MOMLUICamera camera) {
        this.camera = camera;
    }

    @Override
    public void run() {
        CameraPreviewView preview = MOMLUICamera.getPreview(camera);
        // Null when no preview was opened or it was already cleared; then only the placeholder and
        // the closing flag are reset.
        if (preview != null) {
            preview.releaseCamera();
            preview.disableOrientationListener();
            camera.removeView(preview);
            MOMLUICamera.clearPreview(camera);
        }
        MOMLUICamera.getPlaceholderLayout(camera).setVisibility(View.VISIBLE);
        camera.closing = false;
    }
}

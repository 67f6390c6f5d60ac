package org.fenmevex.moml.core.framework;

import android.view.View;

/** A tap on the preview focuses the camera. */
final class PreviewClickListener implements View.OnClickListener {
    private final CameraPreviewView preview;

    PreviewClickListener(CameraPreviewView preview) {
        this.preview = preview;
    }

    @Override
    public void onClick(View v) {
        preview.autoFocus();
    }
}

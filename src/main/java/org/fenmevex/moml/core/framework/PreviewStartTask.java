package org.fenmevex.moml.core.framework;

/** Once the surface is there, the preview is laid out again, so its size is chosen and it starts. */
final class PreviewStartTask implements Runnable {
    private final CameraPreviewView preview;

    PreviewStartTask(CameraPreviewView preview) {
        this.preview = preview;
    }

    @Override
    public void run() {
        preview.refreshLayout();
    }
}

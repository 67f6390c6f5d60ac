package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLUICamera;

/** Lies over the preview: black while the camera is stopped, out of sight while its preview runs. */
public final class CameraSurface extends View {
    private final MOMLUICamera camera;

    public CameraSurface(MOMLUICamera camera, Context context) {
        super(context);
        this.camera = camera;
        setBackgroundColor(Color.BLACK);
    }

    public void startPreview() {
        setVisibility(INVISIBLE);
    }

    /** Covers the preview; done runs on the main thread afterwards. */
    public void stopPreview(Runnable done) {
        setVisibility(VISIBLE);
        camera.getMomlContext().mainUIHandler.post(done);
    }
}

package org.fenmevex.moml.core.framework;

import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLUICamera;

/** A tap on the camera icon of a closed camera opens it. */
public final class PlaceholderClickListener implements View.OnClickListener {
    private final MOMLUICamera camera;

    public PlaceholderClickListener(MOMLUICamera camera) {
        this.camera = camera;
    }

    @Override
    public void onClick(View v) {
        camera.open();
    }
}

package org.fenmevex.moml.core.framework;

import android.hardware.Camera;

/** A shutter callback makes the camera play its shutter sound; nothing else is done. */
public final class ShutterSoundCallback implements Camera.ShutterCallback {
    @Override
    public void onShutter() {
    }
}

package org.fenmevex.moml.core.framework;

import android.hardware.Camera;

/** The result of a tap to focus is not used. */
final class AutoFocusHandler implements Camera.AutoFocusCallback {
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }
}

package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.gl.MOMLUIGLControlNative;

/**
 * Raises an event the native side sent on the GL control, on the control's thread.
 */
public final class NativeEventRunnable implements Runnable {
    private final MOMLUIGLControlNative nativeControl;
    private final String event;

    public NativeEventRunnable(MOMLUIGLControlNative nativeControl, String event) {
        this.nativeControl = nativeControl;
        this.event = event;
    }

    @Override
    public void run() {
        nativeControl.control.fireEvent(event);
    }
}

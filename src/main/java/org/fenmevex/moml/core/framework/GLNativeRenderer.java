package org.fenmevex.moml.core.framework;

import javax.microedition.khronos.opengles.GL10;

import org.fenmevex.moml.framework.gl.MOMLUIGLControlNative;

/**
 * A native control that draws with the GL of the surface it was last sized on.
 */
public class GLNativeRenderer extends MOMLUIGLControlNative {
    public GL10 gl;
}

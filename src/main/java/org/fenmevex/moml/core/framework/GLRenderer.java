package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.fenmevex.moml.framework.gl.MOMLUIGLControlNative;
import org.fenmevex.moml.framework.pub.core.FunctionHandler;
import org.fenmevex.moml.framework.pub.core.FunctionHandler.Return;
import org.fenmevex.moml.framework.pub.ui.MOMLUIGLControl;

/**
 * Links GLSurfaceView renderer callbacks and script calls to a native GL control. onSurfaceCreated
 * keeps the GL handle and sets fixed state. onSurfaceChanged sets that state again, clears ready,
 * sets up the native side at the new size and clears the control's text-loading requests.
 * onDrawFrame hands each frame to the native render. uploadBitmap creates a texture from a bitmap
 * and passes its description to the native side. Touch input reaches the native side only after
 * setReady.
 */
public final class GLRenderer implements GLSurfaceView.Renderer, FunctionHandler {
    private GL10 gl;
    MOMLUIGLControl control;
    /**
     * Cleared on every surface change and set only through setReady, so touches are dropped while
     * the native side is being set up again.
     */
    private boolean ready = false;
    public MOMLUIGLControlNative nativeControl = new MOMLUIGLControlNative();

    public GLRenderer(MOMLUIGLControl control) {
        this.control = control;
        this.nativeControl.create(control);
    }

    /**
     * uploadBitmap uses the GL handle stored in onSurfaceCreated, so it has to run on the GL
     * thread after the surface exists.
     */
    public final void uploadBitmap(int type, Bitmap bmp, int reqWidth, int reqHeight) {
        // Layout passed to the native side: [type, 1, texture name, reqWidth, reqHeight], for
        // example [2, 1, 7, 256, 128]. With a null bitmap the array stays all zero.
        int[] data = new int[5];
        IntBuffer tex = IntBuffer.allocate(1);
        this.gl.glEnable(GL10.GL_TEXTURE_2D);
        this.gl.glGenTextures(1, tex);
        this.gl.glBindTexture(GL10.GL_TEXTURE_2D, tex.get(0));
        // Texture name 0 means no texture was generated, and then nothing is handed to the native
        // side.
        if (tex.get(0) != 0) {
            this.gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            this.gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            this.gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            this.gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            // Locking this serialises the scale, upload and recycle with other code that
            // synchronises on this renderer.
            synchronized (this) {
                if (bmp != null) {
                    bmp = BitmapScaler.scale(bmp, reqWidth, reqHeight);
                    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
                    data[0] = type;
                    data[1] = 1;
                    data[2] = tex.get(0);
                    data[3] = reqWidth;
                    data[4] = reqHeight;
                    // The bitmap returned by scaling is recycled right after the upload, so it
                    // must not be used again.
                    bmp.recycle();
                }
            }
            this.nativeControl.setTexture(data);
        }
    }

    /**
     * Touch events arriving before setReady, or after a surface change, are dropped.
     */
    public final void touch(String evtType, int x, int y) {
        if (this.ready) {
            this.nativeControl.onTouchEvent(evtType, x, y);
        }
    }

    public final boolean isReady() {
        return this.ready;
    }

    public final void setReady() {
        this.ready = true;
    }

    @Override
    public final boolean callObjectFunction(String function, Return r, Object[] params) {
        return this.nativeControl.callObjectFunction(function, r, params);
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        this.nativeControl.render();
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int w, int h) {
        // The GL handle is given to the native control only when it is a GLNativeRenderer.
        if (this.nativeControl instanceof GLNativeRenderer) {
            ((GLNativeRenderer) this.nativeControl).gl = gl;
        }
        gl.glDisable(GL10.GL_DITHER);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        // Clearing ready before init means touches wait until setReady is called again after the
        // native side is set up.
        this.ready = false;
        this.nativeControl.init(w, h);
        // Pending text-loading requests are cleared after every resize.
        this.control.clearTextLoadingRequest();
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The GL handle is kept here for later use by uploadBitmap.
        this.gl = gl;
        gl.glDisable(GL10.GL_DITHER);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glEnable(GL10.GL_DEPTH_TEST);
    }
}

package com.ixnefen.libp31.render;

import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

/**
 * One EGL surface (window or offscreen) made on an EglCore, which GL drawing can target.
 */
public class EglRenderer {
    protected EglCore eglCore;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    protected EglRenderer(EglCore eglCore) {
        this.eglCore = eglCore;
    }

    /**
     * @param surface a Surface or SurfaceTexture. A window backs one EGL surface at a time, so a
     *                surface made before is released first.
     */
    protected void createWindowSurface(Object surface) {
        releaseEglSurface();
        int[] attribs = {EGL14.EGL_NONE};
        eglSurface = EGL14.eglCreateWindowSurface(eglCore.eglDisplay, eglCore.eglConfig, surface, attribs, 0);
        EglCore.checkEglError("eglCreateWindowSurface");
    }

    protected void createOffscreenSurface(int width, int height) {
        int[] attribs = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        eglSurface = EGL14.eglCreatePbufferSurface(eglCore.eglDisplay, eglCore.eglConfig, attribs, 0);
        EglCore.checkEglError("eglCreatePbufferSurface");
    }

    protected void releaseEglSurface() {
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(eglCore.eglDisplay, eglSurface);
            eglSurface = EGL14.EGL_NO_SURFACE;
        }
    }

    /**
     * Binds the context and this surface to the calling thread.
     */
    public void makeCurrent() {
        if (!EGL14.eglMakeCurrent(eglCore.eglDisplay, eglSurface, eglSurface, eglCore.eglContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    /**
     * Timestamp, in nanoseconds, given to the frame swapped next (used by encoders).
     */
    public void setPresentationTime(long nsecs) {
        EGLExt.eglPresentationTimeANDROID(eglCore.eglDisplay, eglSurface, nsecs);
    }

    public void swapBuffers() {
        EGL14.eglSwapBuffers(eglCore.eglDisplay, eglSurface);
    }
}

/*
 * EGL renderer that draws into an offscreen surface of fixed size, created on construction and
 * freed by release.
 */
package com.ixnefen.libp31.render;

public class FixedSizeRenderer extends EglRenderer {
    public FixedSizeRenderer(EglCore eglCore, int width, int height) {
        super(eglCore);
        createOffscreenSurface(width, height);
    }

    public void release() {
        releaseEglSurface();
    }
}

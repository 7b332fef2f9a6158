package com.ixnefen.libp31.render;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * EglRenderer that draws into a window surface made from a Surface or a SurfaceTexture.
 */
public class SurfaceRenderer extends EglRenderer {

    private Surface surface;
    /**
     * When true, release also releases the Surface.
     */
    private boolean ownsSurface;

    public SurfaceRenderer(EglCore eglCore, Surface surface, boolean ownsSurface) {
        super(eglCore);
        createWindowSurface(surface);
        this.surface = surface;
        this.ownsSurface = ownsSurface;
    }

    /**
     * No reference to the SurfaceTexture is kept, so a renderer created this way
     * cannot move to another EglCore through {@link #recreate}.
     */
    public SurfaceRenderer(EglCore eglCore, SurfaceTexture surfaceTexture) {
        super(eglCore);
        createWindowSurface(surfaceTexture);
    }

    /**
     * Frees the EGL surface first, then the Surface if owned. Calling it a second time skips the
     * Surface part because the field is nulled.
     */
    public void release() {
        releaseEglSurface();
        if (surface != null) {
            if (ownsSurface) {
                surface.release();
            }
            surface = null;
        }
    }

    /**
     * Re-creates the window surface on another EglCore from the kept Surface. This works only for
     * the Surface constructor.
     */
    public void recreate(EglCore newEglCore) {
        if (surface == null) {
            throw new RuntimeException("not yet implemented for SurfaceTexture");
        }
        eglCore = newEglCore;
        createWindowSurface(surface);
    }
}

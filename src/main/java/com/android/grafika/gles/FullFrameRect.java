/*
 * Pairs the shared full-rectangle geometry with one texture program, so a single call covers the
 * current viewport with a texture.
 */
package com.android.grafika.gles;

/**
 * Draws a texture over the whole viewport with a Texture2dProgram.
 */
public class FullFrameRect {
    protected final Drawable2d rect = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE);
    protected Texture2dProgram program;

    public FullFrameRect(Texture2dProgram program) {
        this.program = program;
    }

    /**
     * Drops the program; with doEglCleanup it is also deleted, which needs its context current.
     * Pass false when that context is already gone.
     */
    public void release(boolean doEglCleanup) {
        if (program != null) {
            if (doEglCleanup) {
                program.release();
            }
            program = null;
        }
    }

    public void drawFrame(int textureId, float[] texMatrix) {
        // The identity position matrix leaves the strip's clip-space corners as they are, so the
        // quad fills the viewport and only texMatrix changes which part of the texture shows. Must
        // not be called after release, which sets program to null.
        program.draw(GlUtil.IDENTITY_MATRIX, rect.getVertexArray(), rect.getTexCoordArray(),
                textureId, texMatrix);
    }
}

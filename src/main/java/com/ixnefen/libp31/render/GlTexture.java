package com.ixnefen.libp31.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.android.grafika.gles.FullFrameRect;
import com.android.grafika.gles.GlUtil;

/**
 * Draws a texture into the current viewport, placed by a RenderOptions: the crop and rotation
 * pick the part of the texture shown, the scale type and sizes size the picture in the viewport.
 */
public class GlTexture extends FullFrameRect {

    /**
     * Written by setTransform on any thread and read by draw on the GL thread, so each is swapped
     * whole rather than changed in place.
     */
    volatile float[] mvpMatrix = GlUtil.IDENTITY_MATRIX;
    private volatile float[] texMatrix = GlUtil.IDENTITY_MATRIX;
    private int textureId;

    public GlTexture(TextureProgram program) {
        super(program);
    }

    /**
     * Makes a texture of the program's target (e.g. for a camera SurfaceTexture) and returns its id.
     */
    public int createTexture() {
        textureId = GlTextureUtil.createTexture(program.getTextureTarget());
        return textureId;
    }

    public void setRenderOptions(RenderOptions options) {
        setTransform(options);
    }

    /**
     * The source size is that of the picture as shown, i.e. already turned by the rotation. Until
     * sizes are set the picture fills the viewport.
     */
    public void setTransform(RenderOptions options) {
        RenderOptions.Rect2 crop = options.cropRect;
        float[] tex = new float[16];
        Matrix.setIdentityM(tex, 0);
        Matrix.translateM(tex, 0, crop.left, crop.top, 0);
        Matrix.scaleM(tex, 0, crop.right - crop.left, crop.bottom - crop.top, 1);
        // Turning the texture coordinates one way turns the picture the other way (clockwise).
        Matrix.translateM(tex, 0, 0.5f, 0.5f, 0);
        Matrix.rotateM(tex, 0, options.rotation, 0, 0, 1);
        Matrix.translateM(tex, 0, -0.5f, -0.5f, 0);

        float[] mvp = new float[16];
        Matrix.setIdentityM(mvp, 0);
        if (options.sourceSize != null && options.targetSize != null) {
            float sourceWidth = options.sourceSize.width * (crop.right - crop.left);
            float sourceHeight = options.sourceSize.height * (crop.bottom - crop.top);
            // Scales that make the source as wide, or as high, as the target.
            float widthScale = options.targetSize.width / sourceWidth;
            float heightScale = options.targetSize.height / sourceHeight;
            float scale;
            switch (options.scaleType) {
                case RenderOptions.SCALE_FIT:
                    scale = Math.min(widthScale, heightScale);
                    break;
                case RenderOptions.SCALE_FILL:
                    scale = Math.max(widthScale, heightScale);
                    break;
                case RenderOptions.SCALE_NONE:
                    scale = 1;
                    break;
                default:
                    scale = 0;
            }
            // SCALE_STRETCH keeps the quad over the whole viewport.
            if (scale != 0) {
                Matrix.scaleM(mvp, 0, scale / widthScale, scale / heightScale, 1);
            }
        }
        texMatrix = tex;
        mvpMatrix = mvp;
    }

    public void draw(int textureId) {
        program.draw(mvpMatrix, rect.getVertexArray(), rect.getTexCoordArray(), textureId, texMatrix);
    }

    /**
     * With doEglCleanup, also deletes the texture made by createTexture.
     */
    @Override
    public void release(boolean doEglCleanup) {
        if (doEglCleanup && textureId != 0) {
            GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
            textureId = 0;
        }
        super.release(doEglCleanup);
    }
}

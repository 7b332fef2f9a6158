package com.ixnefen.libp31.render;

import android.opengl.GLES20;

import com.android.grafika.gles.GlUtil;

import java.nio.ByteBuffer;

public class GlTextureUtil {

    private GlTextureUtil() {
    }

    /**
     * New texture on the target, left bound, with linear filtering and edges clamped.
     */
    static int createTexture(int target) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(target, textures[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GlUtil.checkGlError("createTexture");
        return textures[0];
    }

    /**
     * Uploads width x height pixels of the given format (e.g. GL_RGBA, one byte per channel) into a
     * new 2D texture owned by the caller.
     */
    public static int createImageTexture(ByteBuffer data, int width, int height, int format) {
        int texture = createTexture(GLES20.GL_TEXTURE_2D);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format,
                GLES20.GL_UNSIGNED_BYTE, data);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GlUtil.checkGlError("createImageTexture");
        return texture;
    }
}

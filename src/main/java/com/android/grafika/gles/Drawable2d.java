/*
 * Supplies the fixed geometry for a full-viewport draw: a four-vertex triangle strip that covers
 * clip space, and the texture coordinates that map the whole texture onto it. Every instance
 * returns the same two static buffers, so nothing is allocated per shape.
 */
package com.android.grafika.gles;

import java.nio.FloatBuffer;

/**
 * A shape drawn as a triangle strip of 2D vertices, with matching texture coordinates.
 */
public class Drawable2d {

    public enum Prefab {
        FULL_RECTANGLE
    }

    /**
     * Vertices of the strip for every prefab; each has two floats (x, y).
     */
    static final int VERTEX_COUNT = 4;

    // Clip-space corners: bottom-left, bottom-right, top-left, top-right.
    private static final FloatBuffer FULL_RECTANGLE_BUF = GlUtil.createFloatBuffer(new float[] {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    });
    /**
     * Pairs line up with the corners above by index, so texture (0,0) lands on clip (-1,-1) and
     * (1,1) lands on (1,1); a texture matrix given to the draw can still flip or crop this.
     */
    private static final FloatBuffer FULL_RECTANGLE_TEX_BUF = GlUtil.createFloatBuffer(new float[] {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    });

    private final FloatBuffer vertexArray;
    private final FloatBuffer texCoordArray;

    /**
     * The buffers are shared by all instances of a prefab and must not be written to.
     */
    public Drawable2d(Prefab shape) {
        // FULL_RECTANGLE is the only shape.
        vertexArray = FULL_RECTANGLE_BUF;
        texCoordArray = FULL_RECTANGLE_TEX_BUF;
    }

    public FloatBuffer getVertexArray() {
        return vertexArray;
    }

    public FloatBuffer getTexCoordArray() {
        return texCoordArray;
    }
}

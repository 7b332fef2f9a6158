/*
 * Builds one shader program that samples a texture, either a plain 2D texture or an external image
 * through the OES extension, and draws it over a vertex strip. The constructor compiles and links
 * the program in the current context and looks up the uniform and attribute locations once. draw
 * binds the texture to unit 0, uploads both matrices, points the two attributes at client buffers
 * and draws the strip. It then unbinds the program, the texture and the attribute arrays, so no
 * other drawing code inherits them. release deletes the program and must run in the same context.
 */
package com.android.grafika.gles;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * GL program that draws a texture, either a 2D texture or an external (camera/video) one, through
 * a position matrix and a texture-coordinate matrix. It is built in the GL context current on the
 * calling thread.
 */
public class Texture2dProgram {

    public enum ProgramType {
        TEXTURE_2D, TEXTURE_EXT
    }

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
                    + "uniform mat4 uTexMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTextureCoord;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = uMVPMatrix * aPosition;\n"
                    + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
                    + "}\n";

    /**
     * Both fragment shaders share this body and differ only in how sTexture is declared; the
     * external sampler type also needs the extension line first.
     */
    private static final String FRAGMENT_BODY =
            "varying vec2 vTextureCoord;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                    + "}\n";

    private static final String FRAGMENT_SHADER_2D =
            "precision mediump float;\n"
                    + "uniform sampler2D sTexture;\n"
                    + FRAGMENT_BODY;

    private static final String FRAGMENT_SHADER_EXT =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + FRAGMENT_BODY;

    /**
     * Not final because release replaces it with -1, so draw must not be called after release.
     */
    private int programHandle;
    private final int textureTarget;
    private final int uMVPMatrixLoc;
    private final int uTexMatrixLoc;
    private final int aPositionLoc;
    private final int aTextureCoordLoc;

    public Texture2dProgram(ProgramType programType) {
        if (programType == ProgramType.TEXTURE_EXT) {
            textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
            programHandle = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER_EXT);
        } else {
            textureTarget = GLES20.GL_TEXTURE_2D;
            programHandle = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER_2D);
        }
        // Looked up once here instead of on every frame; a name that the linked shaders do not use
        // yields -1.
        uMVPMatrixLoc = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        uTexMatrixLoc = GLES20.glGetUniformLocation(programHandle, "uTexMatrix");
        aPositionLoc = GLES20.glGetAttribLocation(programHandle, "aPosition");
        aTextureCoordLoc = GLES20.glGetAttribLocation(programHandle, "aTextureCoord");
    }

    /**
     * GL_TEXTURE_2D or GL_TEXTURE_EXTERNAL_OES, whichever the program samples.
     */
    public int getTextureTarget() {
        return textureTarget;
    }

    /**
     * Deletes the program; the GL context it was made in must be current.
     */
    public void release() {
        GLES20.glDeleteProgram(programHandle);
        programHandle = -1;
    }

    /**
     * Draws the texture over the strip of 2D vertices (one texture coordinate pair each) into the
     * current framebuffer and viewport.
     */
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, FloatBuffer texBuffer,
                     int textureId, float[] texMatrix) {
        GLES20.glUseProgram(programHandle);
        // The sampler reads unit 0 because its uniform is never set, and GL starts every sampler
        // uniform at 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureId);
        GLES20.glUniformMatrix4fv(uMVPMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(uTexMatrixLoc, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(aPositionLoc);
        // Each vertex has two floats, so the stride is 8 bytes, matching the (x, y) layout of the
        // Drawable2d buffers. GL reads these client buffers when glDrawArrays runs, so they must
        // stay valid until then.
        GLES20.glVertexAttribPointer(aPositionLoc, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(aTextureCoordLoc);
        GLES20.glVertexAttribPointer(aTextureCoordLoc, 2, GLES20.GL_FLOAT, false, 8, texBuffer);
        // Four strip vertices make two triangles that cover the rectangle.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, Drawable2d.VERTEX_COUNT);
        GLES20.glDisableVertexAttribArray(aPositionLoc);
        GLES20.glDisableVertexAttribArray(aTextureCoordLoc);
        GLES20.glBindTexture(textureTarget, 0);
        GLES20.glUseProgram(0);
        GlUtil.checkGlError("draw");
    }
}

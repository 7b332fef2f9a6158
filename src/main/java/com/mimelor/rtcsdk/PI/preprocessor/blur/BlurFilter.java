/*
 * Blurs a 2D texture on the GPU in a fixed call order within one GL context. init builds the
 * program, onOutputSizeChanged makes two framebuffer-texture pairs at the reduced size, onDraw
 * runs a horizontal pass into the first and a vertical pass into the second, and getOutputTexture
 * hands back the second. destroy releases the program and framebuffers.
 */
package com.mimelor.rtcsdk.PI.preprocessor.blur;

import android.opengl.GLES20;

import com.android.grafika.gles.GlUtil;

import java.nio.FloatBuffer;

/**
 * Gaussian blur of a 2D texture into a texture of its own, in two passes (across, then down) at a
 * quarter of the output size; drawing the small result back up blurs it further.
 */
public class BlurFilter {
    /**
     * Each side is divided by this: a 720 x 1280 output is blurred at 180 x 320, a sixteenth of
     * the pixels.
     */
    private static final int DOWNSCALE = 4;
    /**
     * Distance between taps, in texels of the reduced size.
     */
    private static final float TAP_SPREAD = 1.5f;

    /**
     * Positions pass through unchanged, so the vertex buffer must already hold clip-space
     * coordinates.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 position;\n"
                    + "attribute vec2 inputTextureCoordinate;\n"
                    + "varying vec2 textureCoordinate;\n"
                    + "void main() {\n"
                    + "    gl_Position = position;\n"
                    + "    textureCoordinate = inputTextureCoordinate;\n"
                    + "}\n";

    // Nine-tap Gaussian read with five linearly filtered samples.
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "varying vec2 textureCoordinate;\n"
                    + "uniform sampler2D inputImageTexture;\n"
                    + "uniform vec2 texelStep;\n"
                    + "void main() {\n"
                    + "    vec2 near = texelStep * 1.3846153846;\n"
                    + "    vec2 far = texelStep * 3.2307692308;\n"
                    + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate) * 0.2270270270\n"
                    + "        + (texture2D(inputImageTexture, textureCoordinate + near)\n"
                    + "            + texture2D(inputImageTexture, textureCoordinate - near)) * 0.3162162162\n"
                    + "        + (texture2D(inputImageTexture, textureCoordinate + far)\n"
                    + "            + texture2D(inputImageTexture, textureCoordinate - far)) * 0.0702702703;\n"
                    + "}\n";

    private int program;
    private int positionLoc;
    private int texCoordLoc;
    private int textureLoc;
    private int texelStepLoc;
    private boolean initialized;
    // One framebuffer and texture per pass; the second pass's texture is the output.
    private int[] frameBuffers;
    private int[] textures;
    /**
     * The reduced size, not the output size passed in.
     */
    private int width, height;

    public BlurFilter() {
    }

    /**
     * Builds the program in the current GL context.
     */
    public void init() {
        program = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionLoc = GLES20.glGetAttribLocation(program, "position");
        texCoordLoc = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        textureLoc = GLES20.glGetUniformLocation(program, "inputImageTexture");
        texelStepLoc = GLES20.glGetUniformLocation(program, "texelStep");
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * (Re)makes the pass framebuffers for an output of width x height.
     */
    public void onOutputSizeChanged(int width, int height) {
        // Deleting the old pair first means repeated size changes don't pile up GL objects.
        destroyFrameBuffers();
        // Max keeps tiny outputs from making zero-sized textures: a width of 3 gives 3 / 4 = 0,
        // raised to 1.
        this.width = Math.max(1, width / DOWNSCALE);
        this.height = Math.max(1, height / DOWNSCALE);
        frameBuffers = new int[2];
        textures = new int[2];
        GLES20.glGenFramebuffers(2, frameBuffers, 0);
        GLES20.glGenTextures(2, textures, 0);
        for (int i = 0; i < 2; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            // A null pixel pointer allocates storage without uploading anything.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.width, this.height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            // Linear filtering lets each sample blend neighbouring texels, which the shader's
            // in-between tap offsets rely on, and smooths the small result when it is drawn
            // larger.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // Clamping keeps edge taps from wrapping to the opposite side, and OpenGL ES 2.0
            // requires it for non-power-of-two textures such as 180 x 320.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, textures[i], 0);
        }
        // Unbinding stops later GL calls from changing these objects by accident.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GlUtil.checkGlError("blur framebuffers");
    }

    /**
     * Blurs the 2D texture into the output texture, drawing the given vertices (x, y pairs) with
     * the given texture coordinates. Leaves the viewport at the reduced size and the default
     * framebuffer bound.
     */
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(program);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLoc);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1i(textureLoc, 0);
        int input = textureId;
        for (int pass = 0; pass < 2; pass++) {
            // Pass 0 reads the caller's texture and writes textures[0]; pass 1 reads textures[0]
            // and writes textures[1].
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[pass]);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, input);
            if (pass == 0) {
                // The step is in normalised coordinates over the reduced width: at 180 wide it is
                // 1.5 / 180, about 0.0083, which spans 6 texels of a 720-wide source in this first
                // pass.
                GLES20.glUniform2f(texelStepLoc, TAP_SPREAD / width, 0);
            } else {
                GLES20.glUniform2f(texelStepLoc, 0, TAP_SPREAD / height);
            }
            // Each vertex is an x, y pair, so 8 floats give 4 vertices, one quad as a triangle
            // strip; textureBuffer must hold as many pairs.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, cubeBuffer.limit() / 2);
            input = textures[pass];
        }
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(0);
        GlUtil.checkGlError("blur draw");
    }

    public int getOutputTexture() {
        // Valid only after onOutputSizeChanged, and the id changes each time that method recreates
        // the textures.
        return textures[1];
    }

    /**
     * Deletes the program and framebuffers; the GL context must be current.
     */
    public void destroy() {
        GLES20.glDeleteProgram(program);
        destroyFrameBuffers();
        // Cleared so isInitialized shows that init must run again before drawing.
        initialized = false;
    }

    private void destroyFrameBuffers() {
        // Framebuffers and textures are made and deleted together, so this single null check
        // covers both and makes a second destroy harmless.
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(2, frameBuffers, 0);
            GLES20.glDeleteTextures(2, textures, 0);
            frameBuffers = null;
        }
    }
}

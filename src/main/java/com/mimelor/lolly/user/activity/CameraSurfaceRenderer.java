/*
 * Renders camera frames from an external OES texture onto the GLSurfaceView and, on request,
 * captures one frame for TakePhotoActivity. onSurfaceCreated builds the texture, the
 * SurfaceTexture that wraps it and the drawing program, then posts the SurfaceTexture to the
 * activity's handler. Each onDrawFrame latches the newest frame and draws it full screen.
 * takePicture only raises a volatile flag, which the next onDrawFrame consumes. After
 * notifyPausing, setCameraPreviewSize must be called again or frames are latched but never drawn.
 */
package com.mimelor.lolly.user.activity;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import com.android.grafika.gles.FullFrameRect;
import com.android.grafika.gles.Texture2dProgram;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the camera preview of TakePhotoActivity. It makes the SurfaceTexture the camera writes
 * into and hands it to the activity (MSG_SET_SURFACE_TEXTURE); after takePicture the next frame is
 * also drawn upright at the preview size (mIncomingHeight wide, mIncomingWidth high, as the camera
 * is rotated to portrait) and its RGBA pixels, bottom row first, go to the activity
 * (MSG_TAKE_PICTURE). All methods but takePicture run on the GL thread.
 */
class CameraSurfaceRenderer implements GLSurfaceView.Renderer {

    private final Handler handler;
    /**
     * Reused for every frame. getTransformMatrix overwrites it with the SurfaceTexture's
     * texture-coordinate transform, which both the screen draw and readFrame use.
     */
    private final float[] texMatrix = new float[16];
    private FullFrameRect fullScreen;
    private SurfaceTexture surfaceTexture;
    private int textureId;
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Volatile because takePicture sets it off the GL thread while onDrawFrame reads and clears it
     * on the GL thread.
     */
    private volatile boolean takePicture;

    /**
     * Camera preview size (landscape, as the camera reports it); -1 until known.
     */
    int mIncomingWidth = -1;
    int mIncomingHeight = -1;

    CameraSurfaceRenderer(TakePhotoActivity activity, Handler handler) {
        this.handler = handler;
    }

    void setCameraPreviewSize(int width, int height) {
        // Until both sizes are positive, onDrawFrame latches frames but draws and captures
        // nothing.
        mIncomingWidth = width;
        mIncomingHeight = height;
    }

    void takePicture() {
        takePicture = true;
    }

    /**
     * Drops the GL objects before the surface goes away; onSurfaceCreated makes them again.
     */
    void notifyPausing() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (fullScreen != null) {
            fullScreen.release(false);
            fullScreen = null;
        }
        // Back to -1, so drawing waits for setCameraPreviewSize once the surface is created again.
        mIncomingWidth = -1;
        mIncomingHeight = -1;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        fullScreen = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        // Camera frames arrive through a SurfaceTexture, which needs an external OES texture.
        // External textures only allow clamp-to-edge wrapping, hence the two WRAP settings.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        surfaceTexture = new SurfaceTexture(textureId);
        // The message carries the SurfaceTexture to the handler's thread. A new one is sent every
        // time the surface is created again.
        handler.sendMessage(handler.obtainMessage(TakePhotoActivity.MSG_SET_SURFACE_TEXTURE, surfaceTexture));
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (surfaceTexture == null) {
            return;
        }
        // updateTexImage runs before the size check, so the newest camera frame is consumed even
        // while nothing is drawn yet.
        surfaceTexture.updateTexImage();
        if (mIncomingWidth <= 0 || mIncomingHeight <= 0) {
            return;
        }
        surfaceTexture.getTransformMatrix(texMatrix);
        // The capture comes before the screen draw because readFrame leaves its own viewport set;
        // the glViewport below restores the surface size. The sizes are passed swapped, so a
        // 1280x720 preview gives a 720x1280 capture.
        if (takePicture) {
            takePicture = false;
            handler.sendMessage(handler.obtainMessage(TakePhotoActivity.MSG_TAKE_PICTURE,
                    readFrame(mIncomingHeight, mIncomingWidth)));
        }
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        fullScreen.drawFrame(textureId, texMatrix);
    }

    /**
     * Draws the current frame into an offscreen texture of the given size and reads it back.
     */
    private byte[] readFrame(int width, int height) {
        // ids[0] holds the colour texture and ids[1] the framebuffer, so one array feeds both the
        // gen and the delete calls.
        int[] ids = new int[2];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        // Null data only allocates the RGBA storage that the framebuffer renders into.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glGenFramebuffers(1, ids, 1);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[1]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, ids[0], 0);
        // Drawing with the same program and matrix into the offscreen target scales the frame to
        // exactly width by height.
        GLES20.glViewport(0, 0, width, height);
        fullScreen.drawFrame(textureId, texMatrix);
        // Four bytes per RGBA pixel, so 720x1280 needs 3,686,400 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        // Rebinding the default framebuffer before deleting makes later draws go to the screen
        // again.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, ids, 1);
        GLES20.glDeleteTextures(1, ids, 0);
        // Copied into a heap array so the message carries a plain byte[] rather than the direct
        // buffer.
        byte[] data = new byte[width * height * 4];
        pixels.get(data);
        return data;
    }
}

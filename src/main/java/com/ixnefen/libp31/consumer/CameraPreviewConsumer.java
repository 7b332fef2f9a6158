/*
 * Base for camera preview consumers that start the preview only when the camera frame size is
 * known and the surface is ready. frameSizeDetermined marks the camera as started. tryStartPreview
 * checks all three flags and calls the subclass's doStartPreview at most once until stop clears
 * them. The surface texture arrives through the creation callback and is only stored. Camera
 * frames arrive through Camera.PreviewCallback, and a pool of ten callback buffers is released on
 * destroy.
 */
package com.ixnefen.libp31.consumer;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.view.ViewGroup;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.TranscoderCallbacks;
import com.ixnefen.libp31.utils.CameraCallbackBuffers;

public abstract class CameraPreviewConsumer extends BasePrimaryFrameConsumer implements Camera.PreviewCallback,
        TranscoderCallbacks.CreateSurfaceTextureCallback {
    private static final String LOG_TAG = "libP31-PIBasePrimaryFrameConsumer";
    protected volatile SurfaceTexture surfaceTexture;
    protected final CameraCallbackBuffers callbackBuffers = new CameraCallbackBuffers(10);
    protected final int orientation;
    protected volatile boolean surfaceReady;
    private volatile boolean cameraStarted;
    private volatile boolean previewStarted;

    protected CameraPreviewConsumer(ViewGroup previewContainer, int orientation) {
        super(previewContainer);
        this.orientation = orientation;
    }

    @WorkerThread
    @Override
    public void frameSizeDetermined(int width, int height) {
        // The superclass records the size first; after that the camera counts as started and the
        // preview start is tried again.
        super.frameSizeDetermined(width, height);
        cameraStarted = true;
        tryStartPreview();
    }

    @WorkerThread
    @CallSuper
    @Override
    public void stop() {
        PSLog.s(LOG_TAG, "stop");
        // Clearing all three flags lets the next frameSizeDetermined and surface readiness start
        // the preview again. Callback buffers and the texture are kept until destroy.
        surfaceReady = false;
        cameraStarted = false;
        previewStarted = false;
        mPreviewWidth = 0;
        mPreviewHeight = 0;
        mSurfaceWidth = 0;
        mSurfaceHeight = 0;
    }

    @UiThread
    @Override
    public void destroy() {
        PSLog.s(LOG_TAG, "destroy");
        // Runs on the UI thread because it removes the display view from its container.
        mPreviewContainer.removeView(getDisplayViewContainer());
        callbackBuffers.release();
    }

    protected void tryStartPreview() {
        PSLog.s(LOG_TAG, "tryStartPreview: mCameraStarted " + cameraStarted + ", mSurfaceReady " + surfaceReady + ", mPreviewStarted " + previewStarted);
        // All three conditions are needed, and previewStarted is set before doStartPreview so a
        // repeated call does nothing.
        if (cameraStarted && surfaceReady && !previewStarted) {
            previewStarted = true;
            doStartPreview();
        }
    }

    protected abstract void doStartPreview();

    @Override
    public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
        PSLog.s(LOG_TAG, "onSurfaceTextureCreated " + surfaceTexture);
        // Only stores the texture; it does not call tryStartPreview.
        this.surfaceTexture = surfaceTexture;
    }
}

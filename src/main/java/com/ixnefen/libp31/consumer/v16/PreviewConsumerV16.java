/*
 * Shows the camera preview on a TextureView that sits inside a full-size FrameLayout added to the
 * caller's container, and passes the raw preview byte buffers to secondary consumers. When a
 * SurfaceTexture exists, start() or the availability callback marks the surface ready and calls
 * tryStartPreview. doStartPreview then hands that texture, this frame callback and the callback
 * buffers to the transcoder. Each preview frame goes, under this object's monitor, to every
 * MediaCodecConsumerV16 in the secondary list, and then its buffer goes back to the camera. Layout
 * changes and frame-size updates post a delayed center-crop resize of the TextureView.
 */
package com.ixnefen.libp31.consumer.v16;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.consumer.CameraPreviewConsumer;
import com.ixnefen.libp31.consumer.SecondaryFrameConsumer;
import com.ixnefen.libp31.utils.ThrottleLogger;

@TargetApi(16)
public class PreviewConsumerV16 extends CameraPreviewConsumer
        implements TextureView.SurfaceTextureListener, View.OnLayoutChangeListener {

    private static final String TAG = "libP31-PreviewConsumerV16";
    private final ThrottleLogger frameLogThrottle = new ThrottleLogger(125);
    private final TextureView textureView;
    private final FrameLayout container;

    private int lastWidth; // 用这两个值来忽略重复的调整事件。
    private int lastHeight;

    public PreviewConsumerV16(int orientation, ViewGroup container) {
        super(container, orientation);
        // The wrapper matches its parent (-1 is MATCH_PARENT), so it sets the visible bounds.
        // Inside it, the TextureView can be made larger than the wrapper and shifted with negative
        // margins to crop.
        this.container = new FrameLayout(container.getContext());
        this.container.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        container.addView(this.container);
        textureView = new TextureView(this.container.getContext());
        textureView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        // These callbacks deliver the SurfaceTexture that start() and doStartPreview depend on.
        textureView.setSurfaceTextureListener(this);
        this.container.addView(textureView);

        // The wrapper's size, not the TextureView's, is what adjustPreviewSize fits the frame
        // against.
        this.container.addOnLayoutChangeListener(this);
    }

    @Override
    public void start() {
        PSLog.s(TAG, "start " + surfaceTexture);
        // Resetting here makes the throttled frame count start again from each start.
        frameLogThrottle.reset();
        // If the texture already exists, preview starts at once. Otherwise
        // onSurfaceTextureAvailable starts it later.
        if (surfaceTexture != null) {
            surfaceReady = true;
            tryStartPreview();
        }
    }

    @Override
    public TextureView getDisplayView() {
        return textureView;
    }

    @Override
    public FrameLayout getDisplayViewContainer() {
        return container;
    }

    @Override
    public void frameSizeDetermined(int width, int height) {
        super.frameSizeDetermined(width, height);
        scheduleAdjust();
    }

    @Override
    public void destroy() {
        // Removed before superclass teardown so that no further layout change posts an adjust.
        container.removeOnLayoutChangeListener(this);
        super.destroy();
    }

    @Override
    protected void doStartPreview() {
        mTranscoder.setPreviewDisplayV16(surfaceTexture, this, callbackBuffers);
    }

    @Override
    public void startForward() {
        super.startForward();
        PSLog.s(TAG, "startSecondaryConsumers");
        // This takes the same monitor as onPreviewFrame, so starting the consumers and feeding
        // frames never iterate mSecondaryConsumers at the same time. The consumers get null
        // because this path has no GL context to give them.
        synchronized (PreviewConsumerV16.this) {
            for (SecondaryFrameConsumer camSecondaryConsumer : mSecondaryConsumers) {
                camSecondaryConsumer.start(null);
            }
        }

    }

    @Override
    protected void startSecondaryConsumer(SecondaryFrameConsumer consumer) {
        consumer.start(null);
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        // A skipped frame still returns its buffer to the camera, so the pool of callback buffers
        // keeps its size. For example, with mSkipFrames at 2 the next two frames are dropped this
        // way.
        if (mSkipFrames > 0) {
            mSkipFrames--;
            PSLog.s(TAG, "onPreviewFrame skipNextFrame");
            camera.addCallbackBuffer(data);
            return;
        }
        if (frameLogThrottle.log()) {
            PSLog.s(TAG, "Camera output & Preview draw " + frameLogThrottle.occurs() + " frames");
        }
        synchronized (PreviewConsumerV16.this) {
            for (SecondaryFrameConsumer consumer : mSecondaryConsumers) {
                // Only MediaCodecConsumerV16 instances receive raw bytes. Other consumer types get
                // nothing from this path.
                if (consumer instanceof MediaCodecConsumerV16) {
                    ((MediaCodecConsumerV16) consumer).feedFrame(data, data.length);
                }
            }
        }
        // feedFrame runs before the buffer goes back to the camera, which may refill that array
        // for a later frame.
        camera.addCallbackBuffer(data);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        PSLog.s(TAG, "onSurfaceTextureAvailable " + width + "*" + height);
        onSurfaceTextureCreated(st);
        // Set only after onSurfaceTextureCreated has stored the texture, so tryStartPreview sees a
        // non-null surfaceTexture.
        surfaceReady = true;
        tryStartPreview();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
        PSLog.s(TAG, "onSurfaceTextureSizeChanged " + width + "*" + height);
    }

    @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        PSLog.s(TAG, "onSurfaceTextureDestroyed");
        // Returning true lets the TextureView release the SurfaceTexture itself. Clearing the
        // field makes a later start() wait for the next availability callback.
        surfaceTexture = null;
        return true;
    }

    @Override public void onSurfaceTextureUpdated(SurfaceTexture st) {
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                               int oldTop, int oldRight, int oldBottom) {
        scheduleAdjust();
    }

    private void scheduleAdjust() {
        // Each call posts its own runnable. Runs that find the container size unchanged return
        // early through lastWidth/lastHeight.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adjustPreviewSize();
            }
        }, 50);
    }

    // 这里对视图大小的调整，应该是通过对textureView长宽变换来实现，而非container
    private void adjustPreviewSize() {
        // Nothing can be fitted until both the frame size and a laid-out container size are known.
        if (mPreviewWidth == 0 || mPreviewHeight == 0) {
            return;
        }
        if (container.getWidth() == 0 || container.getHeight() == 0) {
            return;
        }
        if (container.getWidth() == lastWidth && container.getHeight() == lastHeight) {
            return;
        }
        int parentWidth = container.getWidth();
        int parentHeight = container.getHeight();
        lastWidth = parentWidth;
        lastHeight = parentHeight;

        int videoWidth;
        int videoHeight;
        // Orientation 0 keeps the sensor's landscape width/height; other orientations swap them, treating
        // the frame as rotated by 90 degrees.
        if (orientation == 0) {
            videoWidth = mPreviewWidth;
            videoHeight = mPreviewHeight;
        } else {
            videoWidth = mPreviewHeight;
            videoHeight = mPreviewWidth;
        }
        float originRatio = (float) parentWidth / (float) parentHeight;
        float targetRatio = (float) videoWidth / (float) videoHeight;

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textureView.getLayoutParams();
        // 使用CENTER_CROP的处理逻辑
        if (targetRatio > originRatio) {
            layoutParams.height = parentHeight;
            layoutParams.width = videoWidth * parentHeight / videoHeight;
            layoutParams.leftMargin = -Math.abs(parentWidth - layoutParams.width) / 2;
            layoutParams.topMargin = 0;
        } else {
            layoutParams.width = parentWidth;
            layoutParams.height = videoHeight * parentWidth / videoWidth;
            layoutParams.topMargin = -Math.abs(parentHeight - layoutParams.height) / 2;
            layoutParams.leftMargin = 0;
        }
        PSLog.s(TAG, String.format("adjustPreviewSizeV16 parentWidth=%d, parentHeight=%d, videoWidth=%d, videoHeight=%d, orientation=%d, " +
                        "resultWidth=%d, resultHeight=%d",
                parentWidth, parentHeight,
                mPreviewWidth, mPreviewHeight,
                orientation,
                layoutParams.width, layoutParams.height
        ));
        // Setting the params again triggers the relayout with the new size and margins.
        textureView.setLayoutParams(layoutParams);
    }
}

/*
 * Feeds camera byte frames to HwAvcEncoderV16 on a separate handler thread instead of drawing
 * textures, so the texture, drain, key-frame, scale and bitrate hooks are empty. feedFrame copies
 * one frame and posts its encoding, and further frames are dropped while that post is pending.
 * This object's monitor guards running and the encoder across feedFrame, the posted task, stop and
 * release, so the encoder is not released in the middle of an encode.
 */
package com.ixnefen.libp31.consumer.v16;

import android.annotation.TargetApi;
import android.opengl.EGLContext;
import android.view.Surface;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.consumer.SecondaryFrameConsumer;
import com.ixnefen.libp31.utils.CheckUtil;
import com.ixnefen.libp31.utils.ThreadedHandler;

@TargetApi(16)
public class MediaCodecConsumerV16 extends SecondaryFrameConsumer {
    private static final String TAG = "libP31-MediaCodecConsumerV16";
    private final int configInputWidth;
    private final int configInputHeight;
    private final int orientation;
    private final boolean frontCamera;
    private final ThreadedHandler handler;
    /**
     * Reused copy of the latest frame, reallocated only when the length changes.
     */
    private volatile byte[] frameBuffer;
    /**
     * True from the copy until the posted encode finishes, so at most one frame is in flight.
     */
    private volatile boolean frameBusy;
    private volatile HwAvcEncoderV16 encoder;
    private boolean running;

    public MediaCodecConsumerV16(Config config) {
        super(config);
        this.configInputWidth = config.inputWidth();
        this.configInputHeight = config.inputHeight();
        this.orientation = config.orientation();
        this.frontCamera = config.cameraFace() == Transcoder.CAMERA_FACE_FRONT;
        this.handler = ThreadedHandler.create("MediaCodecConsumerV16");
    }

    @Override
    public Surface getEncoderSurface() {
        return null;
    }

    @Override
    public void pushSample(int textureId, int textureTarget, long timestampNs) {
    }

    @Override
    public void drainEncoder() {
    }

    @Override
    public void requestKeyFrame() {
    }

    @Override
    public void start(EGLContext eglContext) {
        PSLog.s(TAG, hashCode() + " startRecording");
        frameLimiter.reset();
        logThrottle.reset();
        int outputWidth, outputHeight;
        // Non-zero orientation swaps the output width and height; the encoder also receives
        // orientation as its rotation and front-camera status as its vertical flip.
        if (config.orientation() == 0) {
            outputWidth = this.outputWidth;
            outputHeight = this.outputHeight;
        } else {
            outputWidth = this.outputHeight;
            outputHeight = this.outputWidth;
        }
        HwAvcEncoderV16 encoder = HwAvcEncoderV16.create(this, outputWidth, outputHeight, config.bitRate(),
                config.fps(), config.iFrameInterval(), orientation, frontCamera, configInputWidth, configInputHeight);
        // If creation fails, running stays false and feedFrame ignores frames.
        if (encoder != null) {
            this.encoder = encoder;
            synchronized (this) {
                running = true;
            }
            PSLog.s(TAG, hashCode() + " start startRecording success");
        }
    }

    @Override
    public void stop() {
        PSLog.s(TAG, hashCode() + " stopRecording");
        // Shares the lock with the posted encode, so stop waits for any frame currently being
        // encoded.
        synchronized (this) {
            running = false;
            if (CheckUtil.requireNonNull(encoder)) {
                encoder.release();
                encoder = null;
            }
        }
    }

    @Override
    public void setStreamScale(int scaleMode) {
    }

    @Override
    public void changeBitRate(int bitRateKbits) {
    }

    @Override
    public void release(int reason) {
        super.release(reason);
        PSLog.s(TAG, hashCode() + " release");
        synchronized (this) {
            running = false;
            if (CheckUtil.requireNonNull(encoder)) {
                encoder.release();
                encoder = null;
            }
            handler.quit();
        }
    }

    public synchronized void feedFrame(byte[] frame, int length) {
        if (encoder == null || !running || frameBusy) {
            return;
        }
        // Here the limiter gets the wall clock in milliseconds, not a frame timestamp.
        if (hasSingleHardwareSink() && !frameLimiter.accept(System.currentTimeMillis())) {
            if (logThrottle.log()) {
                PSLog.s(TAG, hashCode() + " VideoEncoder drop " + logThrottle.occurs() + " frames(fps limit)");
            }
            return;
        }
        frameBusy = true;
        if (frameBuffer == null || frameBuffer.length != length) {
            frameBuffer = new byte[length];
        }
        // The copy lets the caller reuse frame at once; frame must hold at least length bytes.
        System.arraycopy(frame, 0, frameBuffer, 0, length);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Rechecks running because stop may have run after the post; frameBusy is cleared
                // either way so the next frame is accepted.
                synchronized (MediaCodecConsumerV16.this) {
                    if (running) {
                        encoder.encodeFrame(frameBuffer);
                        encoder.drain();
                    }
                    frameBusy = false;
                }
            }
        });
    }
}
